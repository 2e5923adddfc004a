/*
 * Reveals a dealt hand one card at a time. When a card's move animation ends, its view is shown
 * with its face and the activity's shared flipAnim2 plays on it. When that flip ends, every card
 * up to this index is drawn face up, or, for the last card, the whole hand is laid out again by
 * layoutHand. All view work goes through runOnUiThread, and each step does nothing while handCards
 * is empty.
 */
package com.welritia.rummy;

import android.view.animation.Animation;

/**
 * Reveal step for card at index. When its move animation ends, the face is set and the shared
 * cardAnimation plays on that view.
 */
final class CardRevealAnimationListener implements Animation.AnimationListener {
final int index;
final PlayingActivity activity;

 CardRevealAnimationListener(PlayingActivity activity, int index) {
    this.activity = activity;
    this.index = index;
 }

 public final void onAnimationRepeat(Animation animation) {

 }

 public final void onAnimationStart(Animation animation) {

 }

 public final void onAnimationEnd(Animation animation) {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // With handCards empty there is no face to look up, so the step is skipped;
            // handCards.get(index) also needs at least index + 1 cards in the hand.
            if(CardRevealAnimationListener.this.activity.handCards.size() > 0) {
               CardRevealAnimationListener.this.activity.cardViews[CardRevealAnimationListener.this.index].setVisibility(0);
               CardRevealAnimationListener.this.activity.cardViews[CardRevealAnimationListener.this.index].setBackgroundResource(CardRevealAnimationListener.this.activity.getCardResId((String)CardRevealAnimationListener.this.activity.handCards.get(CardRevealAnimationListener.this.index)));
               CardRevealAnimationListener.this.activity.cardViews[CardRevealAnimationListener.this.index].startAnimation(CardRevealAnimationListener.this.activity.flipAnim2);
               // flipAnim2 is one Animation shared by all cards and holds a single listener, so
               // this replaces the listener a previous card set. It is set right after
               // startAnimation, which still works because the flip cannot end while this
               // UI-thread run is executing.
               CardRevealAnimationListener.this.activity.flipAnim2.setAnimationListener(new Animation.AnimationListener() {
                    public final void onAnimationEnd(Animation revealAnimation) {
                       CardRevealAnimationListener.this.activity.runOnUiThread(new Runnable() {
                            public final void run() {
                               if(CardRevealAnimationListener.this.activity.handCards.size() > 0) {
                                  int i;
                                  // Example with cardCount 13: index 4 clears the animations of
                                  // views 0 to 4 and shows them face up, while index 12 is the
                                  // last card and calls layoutHand instead.
                                  if(CardRevealAnimationListener.this.index != CardRevealAnimationListener.this.activity.cardCount - 1) {
                                     // Show every card up to the one just revealed.
                                     for(i = 0; i < CardRevealAnimationListener.this.activity.cardViews.length; ++i) {
                                        if(i <= CardRevealAnimationListener.this.index) {
                                           if(CardRevealAnimationListener.this.activity.cardViews[i].getAnimation() != null) {
                                              CardRevealAnimationListener.this.activity.cardViews[i].clearAnimation();
                                           }

                                           CardRevealAnimationListener.this.activity.cardViews[i].setVisibility(0);
                                           CardRevealAnimationListener.this.activity.cardViews[i].setBackgroundResource(CardRevealAnimationListener.this.activity.getCardResId((String)CardRevealAnimationListener.this.activity.handCards.get(i)));
                                        }
                                     }
                                  } else {
                                     CardRevealAnimationListener.this.activity.layoutHand();
                                  }

                               }
                            }
                         });
                    }

                    public final void onAnimationRepeat(Animation revealAnimation) {

                    }

                    public final void onAnimationStart(Animation revealAnimation) {

                    }
                 });
            }

         }
      });
 }
}
