/*
 * Timer callback that, on the UI thread, cancels and nulls autoPlayTimer if it is set, hides
 * bottomBar, and then starts slideInTopAnim on it.
 */
package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class ProfilePopupHideTask
extends TimerTask {
    private PlayingActivity activity;

    ProfilePopupHideTask(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask.run executes off the UI thread, and Android views must only be changed on the
        // UI thread.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (ProfilePopupHideTask.this.activity.autoPlayTimer != null) {
                    ProfilePopupHideTask.this.activity.autoPlayTimer.cancel();
                    ProfilePopupHideTask.this.activity.autoPlayTimer = null;
                }
                ProfilePopupHideTask.this.activity.bottomBar.setVisibility(View.GONE);
                ProfilePopupHideTask.this.activity.bottomBar.startAnimation(ProfilePopupHideTask.this.activity.slideInTopAnim);
            }
        });
    }

}
