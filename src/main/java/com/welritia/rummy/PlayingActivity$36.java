package com.welritia.rummy;

final class PlayingActivity$36 implements Runnable {
final PlayingActivity activity;

 PlayingActivity$36(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // Same close sequence as the plain exit, but sendPing runs first, while the activity
            // is still running.
            PlayingActivity$36.this.activity.sendPing();
            PlayingActivity$36.this.activity.config.active = false;
            PlayingActivity$36.this.activity.finish();
            PlayingActivity$36.this.activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
         }
      });
 }
}
