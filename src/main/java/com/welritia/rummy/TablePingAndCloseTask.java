/*
 * Leaves the table on the UI thread: sends a last ping, marks config inactive, finishes the
 * activity and plays the none/activity_gone exit transition.
 */
package com.welritia.rummy;

final class TablePingAndCloseTask implements Runnable {
final PlayingActivity activity;

 TablePingAndCloseTask(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            TablePingAndCloseTask.this.activity.sendPing();
            TablePingAndCloseTask.this.activity.config.active = false;
            TablePingAndCloseTask.this.activity.finish();
            TablePingAndCloseTask.this.activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
         }
      });
 }
}
