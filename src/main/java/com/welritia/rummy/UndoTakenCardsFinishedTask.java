/*
 * Runnable that clears activity.magnifier and, when its stored seat equals activity.playerIndex,
 * sets canDraw2 and calls setButtonsState(true, 21).
 */
package com.welritia.rummy;

final class UndoTakenCardsFinishedTask
implements Runnable {
    private PlayingActivity activity;
    private int seat;

    UndoTakenCardsFinishedTask(PlayingActivity activity, int seat) {
        this.activity = activity;
        this.seat = seat;
    }

    public final void run() {
        this.activity.magnifier.clear();
        // For any other seat, only the magnifier is cleared; canDraw2 and the buttons are left
        // unchanged.
        if (this.seat == this.activity.playerIndex) {
            this.activity.canDraw2 = true;
            this.activity.setButtonsState(true, 21);
        }
    }
}
