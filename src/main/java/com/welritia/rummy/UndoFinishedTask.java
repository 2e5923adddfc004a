/*
 * Completes an undo for one seat: on the UI thread it redraws the board and hand and advances the
 * turn, and for the local player's seat it unlocks drawing and the buttons 250 ms later.
 */
package com.welritia.rummy;

import android.os.Handler;

final class UndoFinishedTask implements Runnable {
final int seat;
final PlayingActivity activity;

 UndoFinishedTask(PlayingActivity activity, int seat) {
    this.activity = activity;
    this.seat = seat;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            UndoFinishedTask.this.activity.updateBoard(true, 0, 0, "");
            UndoFinishedTask.this.activity.magnifier.reset();
            UndoFinishedTask.this.activity.layoutHand();
            UndoFinishedTask.this.activity.magnifier.show();
            // The Handler is made on the UI thread, so the delayed unlock also runs there; other
            // seats get no unlock here.
            if(UndoFinishedTask.this.seat == UndoFinishedTask.this.activity.playerIndex) {
               (new Handler()).postDelayed(new Runnable() {
                    public final void run() {
                       UndoFinishedTask.this.activity.canDraw2 = true;
                       UndoFinishedTask.this.activity.actionLocked = false;
                       UndoFinishedTask.this.activity.setButtonsState(true, 9);
                    }
                 }, 250L);
            }

            // Runs at once for every seat, so the turn moves on before the delayed unlock fires.
            UndoFinishedTask.this.activity.advanceTurn();
         }
      });
 }
}
