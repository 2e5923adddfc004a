package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class PlayingActivity$13
extends TimerTask {
    private PlayingActivity activity;

    PlayingActivity$13(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask runs on a background thread, so view changes are posted to the UI thread.
        // chatTimers[1] is cancelled and nulled so a later message can schedule a fresh timer.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (PlayingActivity$13.this.activity.chatTimers[1] != null) {
                    PlayingActivity$13.this.activity.chatTimers[1].cancel();
                    PlayingActivity$13.this.activity.chatTimers[1] = null;
                }
                PlayingActivity$13.this.activity.chatRight.setVisibility(View.GONE);
                PlayingActivity$13.this.activity.chatRight.setText("");
            }
        });
    }

}
