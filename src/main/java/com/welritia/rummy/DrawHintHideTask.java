/*
 * Hides the draw hint by posting the work to the UI thread, first clearing any animation still
 * attached to it.
 */
package com.welritia.rummy;

final class DrawHintHideTask implements Runnable {
final PlayingActivity activity;

 DrawHintHideTask(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if(DrawHintHideTask.this.activity.drawHint.getAnimation() != null) {
               DrawHintHideTask.this.activity.drawHint.clearAnimation();
            }

            // 4 is View.INVISIBLE, so the hint stays hidden but keeps its layout space.
            DrawHintHideTask.this.activity.drawHint.setVisibility(4);
         }
      });
 }
}
