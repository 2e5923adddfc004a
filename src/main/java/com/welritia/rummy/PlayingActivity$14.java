package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class PlayingActivity$14
extends TimerTask {
    private PlayingActivity activity;

    PlayingActivity$14(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask runs on a background thread, so view changes are posted to the UI thread.
        // chatTimers[2] is cancelled and nulled so a later message can schedule a fresh timer.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (PlayingActivity$14.this.activity.chatTimers[2] != null) {
                    PlayingActivity$14.this.activity.chatTimers[2].cancel();
                    PlayingActivity$14.this.activity.chatTimers[2] = null;
                }
                PlayingActivity$14.this.activity.chatLeft.setVisibility(View.GONE);
                PlayingActivity$14.this.activity.chatLeft.setText("");
            }
        });
    }

}
