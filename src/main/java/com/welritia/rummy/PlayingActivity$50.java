package com.welritia.rummy;

import android.view.animation.Animation;

/**
 * Reveal step for card at index. When its move animation ends, the face is set and the shared
 * cardAnimation plays on that view.
 */
final class PlayingActivity$50 implements Animation.AnimationListener {
final int index;
final PlayingActivity activity;

 PlayingActivity$50(PlayingActivity activity, int index) {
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
            // With an empty hand nothing is shown.
            if(PlayingActivity$50.this.activity.handCards.size() > 0) {
               PlayingActivity$50.this.activity.cardViews[PlayingActivity$50.this.index].setVisibility(0);
               PlayingActivity$50.this.activity.cardViews[PlayingActivity$50.this.index].setBackgroundResource(PlayingActivity$50.this.activity.getCardResId((String)PlayingActivity$50.this.activity.handCards.get(PlayingActivity$50.this.index)));
               PlayingActivity$50.this.activity.cardViews[PlayingActivity$50.this.index].startAnimation(PlayingActivity$50.this.activity.flipAnim2);
               // The shared reveal animation gets a new listener each time, replacing the one an
               // earlier card set. Only this index is handled when it ends.
               PlayingActivity$50.this.activity.flipAnim2.setAnimationListener(new Animation.AnimationListener() {
                    public final void onAnimationEnd(Animation revealAnimation) {
                       PlayingActivity$50.this.activity.runOnUiThread(new Runnable() {
                            public final void run() {
                               if(PlayingActivity$50.this.activity.handCards.size() > 0) {
                                  int i;
                                  // Every card except the last shows views 0..index with their
                                  // faces, e.g. index 2 shows cards 0, 1 and 2. The last card
                                  // (cardCount - 1) runs a full layoutHand instead.
                                  if(PlayingActivity$50.this.index != PlayingActivity$50.this.activity.cardCount - 1) {
                                     // Show every card up to the one just revealed.
                                     for(i = 0; i < PlayingActivity$50.this.activity.cardViews.length; ++i) {
                                        if(i <= PlayingActivity$50.this.index) {
                                           // Leftover animations are cleared so each view simply
                                           // shows its face.
                                           if(PlayingActivity$50.this.activity.cardViews[i].getAnimation() != null) {
                                              PlayingActivity$50.this.activity.cardViews[i].clearAnimation();
                                           }

                                           PlayingActivity$50.this.activity.cardViews[i].setVisibility(0);
                                           PlayingActivity$50.this.activity.cardViews[i].setBackgroundResource(PlayingActivity$50.this.activity.getCardResId((String)PlayingActivity$50.this.activity.handCards.get(i)));
                                        }
                                     }
                                  } else {
                                     PlayingActivity$50.this.activity.layoutHand();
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
