/*
 * Chains the deal animation after a card lands at the far seat. Each start lowers cardsPerDeal and
 * passes it to PlayingActivity.access$1600. Each end, unless dealStopped is set, counts the card
 * in dealtCardCount and farCardCount and passes the seat count to access$8400. It then either
 * calls onDealFinished or updates the board and animates backCard toward the next active seat.
 */
package com.welritia.rummy;

import android.view.animation.Animation;

final class FarDealAnimationListener implements Animation.AnimationListener {
   private PlayingActivity activity;

   FarDealAnimationListener(PlayingActivity activity) {
      this.activity = activity;
   }

   public final void onAnimationEnd(Animation animation) {
      // While dealStopped is set, the end callback does nothing, so no further animation is
      // chained and the deal halts.
      if(!this.activity.dealStopped) {
         PlayingActivity activityForTotal = this.activity;
         activityForTotal.dealtCardCount = activityForTotal.dealtCardCount + 1;
         // Every seat's animation runs on the same backCard view, so the finished one is cleared
         // before the next is started.
         if(this.activity.backCard.getAnimation() != null) {
            this.activity.backCard.clearAnimation();
         }

         PlayingActivity activityForSeat = this.activity;
         activityForSeat.farCardCount = activityForSeat.farCardCount + 1;
         PlayingActivity.access$8400(this.activity, this.activity.farIndex, this.activity.farCardCount);
         // Example: with maxPoints 13, the end that lifts dealtCardCount from 12 to 13 calls
         // onDealFinished and starts nothing more.
         if(this.activity.dealtCardCount >= this.activity.maxPoints) {
            this.activity.onDealFinished();
         } else {
            PlayingActivity activityForDeal = this.activity;
            activityForDeal.farDealCount = activityForDeal.farDealCount + 1;
            this.activity.updateBoard(true, 0, 0, "");
            // On every step, after the board update, views tied to inactive seats are set GONE
            // (8).
            if(!this.activity.leftSeatActive) {
               this.activity.countLeft.setVisibility(8);
            }

            if(!this.activity.topSeatActive) {
               this.activity.rightCardCount.setVisibility(8);
            }

            if(!this.activity.middleSeatActive) {
               this.activity.headerText.setVisibility(8);
            }

            if(!this.activity.farSeatActive) {
               this.activity.bottomScoreLabel.setVisibility(8);
            }

            // After far, the order is top, player, left, then middle. Only the first active seat
            // gets an animation; if none is active, nothing starts and the chain ends.
            if(this.activity.topSeatActive) {
               this.activity.backCard.startAnimation(this.activity.topDealAnimation);
               if(this.activity.isAppForeground()) {
                  SoundManager.playCardDealing();
                  return;
               }
            } else if(this.activity.playerSeatActive) {
               // The player's animation is animationSets[playerDealIndex]. Once that index reaches
               // the array length, this branch starts nothing.
               if(this.activity.playerDealIndex < this.activity.animationSets.length) {
                  this.activity.backCard.startAnimation(this.activity.animationSets[this.activity.playerDealIndex]);
                  if(this.activity.isAppForeground()) {
                     SoundManager.playCardDealing();
                     return;
                  }
               }
            } else if(this.activity.leftSeatActive) {
               this.activity.backCard.startAnimation(this.activity.leftDealAnimation);
               if(this.activity.isAppForeground()) {
                  SoundManager.playCardDealing();
                  return;
               }
            } else if(this.activity.middleSeatActive) {
               this.activity.backCard.startAnimation(this.activity.middleDealAnimation);
               if(this.activity.isAppForeground()) {
                  SoundManager.playCardDealing();
                  return;
               }
            }

         }
      }
   }

   public final void onAnimationRepeat(Animation animation) {
   }

   public final void onAnimationStart(Animation animation) {
      PlayingActivity activityForStart = this.activity;
      activityForStart.cardsPerDeal = activityForStart.cardsPerDeal - 1;
      PlayingActivity.access$1600(this.activity, this.activity.cardsPerDeal);
      if(this.activity.isAppForeground()) {
         SoundManager.playCardDealing();
      }

   }
}
