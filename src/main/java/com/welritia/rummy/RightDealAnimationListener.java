/*
 * Runs one step of the deal for the right seat. On start it lowers cardsPerDeal and plays the deal
 * sound while the app is in front. On end, unless the deal was aborted, it counts the card and
 * moves dealIndex on. It then either starts the next card's animation toward the first active seat
 * or, once maxPoints cards are out, finishes the round. Ending one animation starts the next, so
 * cards go out one at a time.
 */
package com.welritia.rummy;

import android.view.animation.Animation;

final class RightDealAnimationListener implements Animation.AnimationListener {
final PlayingActivity activity;

 RightDealAnimationListener(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void onAnimationRepeat(Animation animation) {

 }

 public final void onAnimationStart(Animation animation) {
    // The lowered count goes straight to access$1600, so that call sees the value after this card.
    this.activity.cardsPerDeal--;
    PlayingActivity.access$1600(this.activity,  this.activity.cardsPerDeal);
    if(this.activity.isAppForeground()) {
       SoundManager.playCardDealing();
    }
 }

 public final void onAnimationEnd(Animation animation) {
    // An aborted deal stops here: nothing is counted and no further animation starts, which ends
    // the chain.
    if(this.activity.dealAborted) {
       ;
    } else {
       this.activity.dealtCards++;
       if(this.activity.backCard.getAnimation() != null) {
          this.activity.backCard.clearAnimation();
       }

       this.activity.dealIndex++;
       PlayingActivity.access$8400(this.activity, this.activity.rightIndex, this.activity.dealIndex);
       // Example: with maxPoints 13 and dealtCards just raised to 13, the else branch calls
       // finishRound instead of dealing again.
       if(this.activity.dealtCards < this.activity.maxPoints) {
          this.activity.bottomCardCount = this.activity.bottomCardCount + 1;
          this.activity.advanceTurn();
          // Labels of inactive seats are hidden again on every step, not only once.
          if(!this.activity.leftSeatActive) {
             this.activity.countLeft.setVisibility(8);
          }

          if(!this.activity.rightSeatActive) {
             this.activity.rightLabel.setVisibility(8);
          }

          if(!this.activity.topSeatActive) {
             this.activity.headerText.setVisibility(8);
          }

          if(!this.activity.bottomSeatActive) {
             this.activity.bottomScoreLabel.setVisibility(8);
          }

          // Deal the next card towards the first seat that is still in play.
          if(this.activity.bottomSeatActive) {
             this.activity.backCard.startAnimation(this.activity.bottomDealAnimation);
             if(this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
             }
          } else if(this.activity.rightSeatActive) {
             this.activity.backCard.startAnimation(this.activity.rightDealAnimation);
             if(this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
             }
          } else if(this.activity.handDealActive) {
             // If handDealIndex is past the end of animationSets, no animation starts and the
             // chain stops, though the sound still plays.
             if(this.activity.handDealIndex < this.activity.animationSets.length) {
                this.activity.backCard.startAnimation(this.activity.animationSets[this.activity.handDealIndex]);
             }

             if(this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
             }
          } else if(this.activity.leftSeatActive) {
             this.activity.backCard.startAnimation(this.activity.leftDealAnimation);
             if(this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
             }
          }

       } else {
          this.activity.finishRound();
       }
    }
 }
}
