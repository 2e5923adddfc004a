/*
 * Closes the table screen on the UI thread: marks config inactive, finishes the activity, then
 * sets the none and activity_gone animations as its exit transition.
 */
package com.welritia.rummy;

final class TableCloseTask implements Runnable {
final PlayingActivity activity;

 TableCloseTask(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            TableCloseTask.this.activity.config.active = false;
            TableCloseTask.this.activity.finish();
            TableCloseTask.this.activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
         }
      });
 }
}
