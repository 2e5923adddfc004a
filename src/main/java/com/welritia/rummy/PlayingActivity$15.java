package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class PlayingActivity$15
extends TimerTask {
    private PlayingActivity activity;

    PlayingActivity$15(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask runs on a background thread, so view changes are posted to the UI thread.
        // chatTimers[3] is cancelled and nulled so a later message can schedule a fresh timer.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (PlayingActivity$15.this.activity.chatTimers[3] != null) {
                    PlayingActivity$15.this.activity.chatTimers[3].cancel();
                    PlayingActivity$15.this.activity.chatTimers[3] = null;
                }
                PlayingActivity$15.this.activity.chatBottom.setVisibility(View.GONE);
                PlayingActivity$15.this.activity.chatBottom.setText("");
            }
        });
    }

}
