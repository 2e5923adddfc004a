package com.welritia.rummy;

final class PlayingActivity$41 implements Runnable {
final PlayingActivity activity;

 PlayingActivity$41(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // The animation is cleared first so it stops drawing. The hint then becomes INVISIBLE
            // (4) and keeps its layout space.
            if(PlayingActivity$41.this.activity.drawHint.getAnimation() != null) {
               PlayingActivity$41.this.activity.drawHint.clearAnimation();
            }

            PlayingActivity$41.this.activity.drawHint.setVisibility(4);
         }
      });
 }
}
