package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class PlayingActivity$18
extends TimerTask {
    private PlayingActivity activity;

    PlayingActivity$18(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Views change only on the UI thread. autoPlayTimer is cancelled and nulled so it cannot
        // fire again, then the bar is set GONE and bottomBarHideAnimation is started on it.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (PlayingActivity$18.this.activity.autoPlayTimer != null) {
                    PlayingActivity$18.this.activity.autoPlayTimer.cancel();
                    PlayingActivity$18.this.activity.autoPlayTimer = null;
                }
                PlayingActivity$18.this.activity.bottomBar.setVisibility(View.GONE);
                PlayingActivity$18.this.activity.bottomBar.startAnimation(PlayingActivity$18.this.activity.slideInTopAnim);
            }
        });
    }

}
