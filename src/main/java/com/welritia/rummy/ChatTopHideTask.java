/*
 * Timer callback that clears the top chat bubble: on the UI thread it cancels and nulls
 * chatTimers[4] if it is set, then hides chatTop and empties its text.
 */
package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class ChatTopHideTask
extends TimerTask {
    private PlayingActivity activity;

    ChatTopHideTask(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                // The null check skips the cancel when the slot is already empty, so a second run
                // does no harm.
                if (ChatTopHideTask.this.activity.chatTimers[4] != null) {
                    ChatTopHideTask.this.activity.chatTimers[4].cancel();
                    ChatTopHideTask.this.activity.chatTimers[4] = null;
                }
                ChatTopHideTask.this.activity.chatTop.setVisibility(View.GONE);
                ChatTopHideTask.this.activity.chatTop.setText("");
            }
        });
    }

}
