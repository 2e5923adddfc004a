/*
 * After a throw, turns drawing, buttons (state 3) and actions back on unless the game is over; the
 * magnifier is reset in both cases.
 */
package com.welritia.rummy;

final class ThrowFinishedTask implements Runnable {
final PlayingActivity activity;

 ThrowFinishedTask(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    if(!this.activity.gameOver) {
       this.activity.canDraw2 = true;
       this.activity.setButtonsState(true, 3);
       this.activity.actionLocked = false;
    }

    this.activity.magnifier.reset();
 }
}
