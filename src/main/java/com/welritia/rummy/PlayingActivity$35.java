package com.welritia.rummy;

final class PlayingActivity$35 implements Runnable {
final PlayingActivity activity;

 PlayingActivity$35(PlayingActivity activity) {
    this.activity = activity;
 }

 /**
  * Clears config.active and finishes on the UI thread, using R.anim.activity_gone as the exit
  * transition.
  */
 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            PlayingActivity$35.this.activity.config.active = false;
            PlayingActivity$35.this.activity.finish();
            PlayingActivity$35.this.activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
         }
      });
 }
}
