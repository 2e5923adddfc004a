package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class PlayingActivity$11
extends TimerTask {
    private PlayingActivity activity;

    PlayingActivity$11(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask runs on a background thread, so view changes are posted to the UI thread.
        // chatTimers[0] is cancelled and nulled so a later message can schedule a fresh timer.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (PlayingActivity$11.this.activity.chatTimers[0] != null) {
                    PlayingActivity$11.this.activity.chatTimers[0].cancel();
                    PlayingActivity$11.this.activity.chatTimers[0] = null;
                }
                PlayingActivity$11.this.activity.bottomRightLabel.setVisibility(View.GONE);
                PlayingActivity$11.this.activity.bottomRightLabel.setText("");
            }
        });
    }

}
