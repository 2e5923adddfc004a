/*
 * Animation listener whose three callbacks are all empty, so attaching it changes nothing when an
 * animation starts, repeats or ends.
 */
package com.welritia.rummy;

import android.view.animation.Animation;

final class OwnUndoAnimationListener implements Animation.AnimationListener {
    private PlayingActivity activity;

    OwnUndoAnimationListener(PlayingActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
    }
}
