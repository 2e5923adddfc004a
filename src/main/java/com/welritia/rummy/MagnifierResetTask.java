/*
 * Resets the activity's magnifier when run, and does nothing else.
 */
package com.welritia.rummy;

final class MagnifierResetTask implements Runnable {
final PlayingActivity activity;

 MagnifierResetTask(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.magnifier.reset();
 }
}
