package com.welritia.rummy;

import android.view.animation.Animation;

/**
 * Listener with no behaviour. Attaching it has the same effect as attaching none.
 */
final class PlayingActivity$4 implements Animation.AnimationListener {
final PlayingActivity activity;

 PlayingActivity$4(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void onAnimationRepeat(Animation animation) {

 }

 public final void onAnimationStart(Animation animation) {

 }

 public final void onAnimationEnd(Animation animation) {

 }
}
