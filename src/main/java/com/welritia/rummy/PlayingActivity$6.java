package com.welritia.rummy;

final class PlayingActivity$6 implements Runnable {
final PlayingActivity activity;

 PlayingActivity$6(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    // Only resets the magnifier. No other state changes.
    this.activity.magnifier.reset();
 }
}
