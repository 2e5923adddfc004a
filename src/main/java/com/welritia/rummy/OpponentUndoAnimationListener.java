/*
 * Animation listener whose three callbacks are all empty, so attaching it leaves how the animation
 * starts, repeats and ends unchanged.
 */
package com.welritia.rummy;

import android.view.animation.Animation;

final class OpponentUndoAnimationListener implements Animation.AnimationListener {
final PlayingActivity activity;

 OpponentUndoAnimationListener(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void onAnimationRepeat(Animation animation) {

 }

 public final void onAnimationStart(Animation animation) {

 }

 public final void onAnimationEnd(Animation animation) {

 }
}
