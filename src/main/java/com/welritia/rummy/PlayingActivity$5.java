package com.welritia.rummy;

import android.os.Handler;

final class PlayingActivity$5 implements Runnable {
final int seat;
final PlayingActivity activity;

 PlayingActivity$5(PlayingActivity activity, int seat) {
    this.activity = activity;
    this.seat = seat;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // The board is redrawn and the magnifier reset before the hand is laid out again.
            PlayingActivity$5.this.activity.updateBoard(true, 0, 0, "");
            PlayingActivity$5.this.activity.magnifier.reset();
            PlayingActivity$5.this.activity.layoutHand();
            PlayingActivity$5.this.activity.magnifier.show();
            // Only the player's own seat gets drawing unlocked, 250 ms later. advanceTurn runs at
            // once for every seat, before that delayed unlock.
            if(PlayingActivity$5.this.seat == PlayingActivity$5.this.activity.playerIndex) {
               (new Handler()).postDelayed(new Runnable() {
                    public final void run() {
                       PlayingActivity$5.this.activity.canDraw2 = true;
                       PlayingActivity$5.this.activity.actionLocked = false;
                       PlayingActivity$5.this.activity.setButtonsState(true, 9);
                    }
                 }, 250L);
            }

            PlayingActivity$5.this.activity.advanceTurn();
         }
      });
 }
}
