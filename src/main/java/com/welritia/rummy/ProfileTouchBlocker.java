/*
 * Consumes every touch on the view it is set on by returning true, so that view's own touch
 * handling never receives the event.
 */
package com.welritia.rummy;

import android.view.MotionEvent;
import android.view.View;

final class ProfileTouchBlocker implements View.OnTouchListener {
    final Activity_Profile profile;

    ProfileTouchBlocker(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final boolean onTouch(View circularindicator, MotionEvent event) {
        return true;
    }
}
