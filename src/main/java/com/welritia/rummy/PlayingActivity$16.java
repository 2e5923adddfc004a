package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class PlayingActivity$16
extends TimerTask {
    private PlayingActivity activity;

    PlayingActivity$16(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask runs on a background thread, so view changes are posted to the UI thread.
        // chatTimers[4] is cancelled and nulled so a later message can schedule a fresh timer.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (PlayingActivity$16.this.activity.chatTimers[4] != null) {
                    PlayingActivity$16.this.activity.chatTimers[4].cancel();
                    PlayingActivity$16.this.activity.chatTimers[4] = null;
                }
                PlayingActivity$16.this.activity.chatTop.setVisibility(View.GONE);
                PlayingActivity$16.this.activity.chatTop.setText("");
            }
        });
    }

}
