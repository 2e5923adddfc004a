/*
 * Handles a card landing at the player's seat in the chained deal on the shared backCard view. A
 * start lowers cardsPerDeal and passes it to PlayingActivity.access$1600. An end, unless
 * dealStopped is set, advances the player and total counters. It then either calls onDealFinished
 * at maxPoints or starts the next active seat's animation.
 */
package com.welritia.rummy;

import android.view.View;
import android.view.animation.Animation;

final class PlayerDealAnimationListener implements Animation.AnimationListener {
    private PlayingActivity activity;

    PlayerDealAnimationListener(PlayingActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        this.activity.cardsPerDeal = this.activity.cardsPerDeal - 1;
        PlayingActivity.access$1600(this.activity, this.activity.cardsPerDeal);
        if (this.activity.isAppForeground()) {
            SoundManager.playCardDealing();
        }
    }

    public final void onAnimationEnd(Animation animation) {
        // With dealStopped set, the chain ends here and none of the counters move.
        if (this.activity.dealStopped) {
            return;
        }
        PlayingActivity playingActivity = this.activity;
        // playerDealIndex picks which animationSets entry the other deal listeners start for the
        // player's next card, so it advances once per player card.
        playingActivity.playerDealIndex = playingActivity.playerDealIndex + 1;
        playingActivity = this.activity;
        playingActivity.dealtCardCount = playingActivity.dealtCardCount + 1;
        if (this.activity.backCard.getAnimation() != null) {
            this.activity.backCard.clearAnimation();
        }
        PlayingActivity activityForSeat = this.activity;
        activityForSeat.playerCardCount = activityForSeat.playerCardCount + 1;
        // playerCardCount is raised first, so access$8400 receives playerIndex and a count that
        // includes this card.
        PlayingActivity.access$8400(this.activity, this.activity.playerIndex, this.activity.playerCardCount);
        // Example: with maxPoints 13, a player card that brings dealtCardCount to 13 ends the
        // deal. Unlike the other seats, no updateBoard call follows a player card.
        if (this.activity.dealtCardCount >= this.activity.maxPoints) {
            this.activity.onDealFinished();
            return;
        }
        // Views tied to inactive seats are set GONE again on each step.
        if (!this.activity.leftSeatActive) {
            this.activity.countLeft.setVisibility(View.GONE);
        }
        if (!this.activity.topSeatActive) {
            this.activity.rightCardCount.setVisibility(View.GONE);
        }
        if (!this.activity.middleSeatActive) {
            this.activity.headerText.setVisibility(View.GONE);
        }
        if (!this.activity.farSeatActive) {
            this.activity.bottomScoreLabel.setVisibility(View.GONE);
        }
        // Deal the next card to the next active seat
        if (this.activity.leftSeatActive) {
            // After the player, the order is left, middle, far, then top. With no active seat,
            // nothing starts and the deal stops.
            this.activity.backCard.startAnimation(this.activity.leftDealAnimation);
            if (this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
            }
        } else if (this.activity.middleSeatActive) {
            this.activity.backCard.startAnimation(this.activity.middleDealAnimation);
            if (this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
            }
        } else if (this.activity.farSeatActive) {
            this.activity.backCard.startAnimation(this.activity.farDealAnimation);
            if (this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
            }
        } else if (this.activity.topSeatActive) {
            this.activity.backCard.startAnimation(this.activity.topDealAnimation);
            if (this.activity.isAppForeground()) {
                SoundManager.playCardDealing();
            }
        }
    }
}
