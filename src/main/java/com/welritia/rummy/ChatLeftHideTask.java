/*
 * Timer callback that clears the left chat bubble: on the UI thread it cancels and nulls
 * chatTimers[2] if it is set, then hides chatLeft and empties its text.
 */
package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class ChatLeftHideTask
extends TimerTask {
    private PlayingActivity activity;

    ChatLeftHideTask(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                // The null check skips the cancel when the slot is already empty, so a second run
                // does no harm.
                if (ChatLeftHideTask.this.activity.chatTimers[2] != null) {
                    ChatLeftHideTask.this.activity.chatTimers[2].cancel();
                    ChatLeftHideTask.this.activity.chatTimers[2] = null;
                }
                ChatLeftHideTask.this.activity.chatLeft.setVisibility(View.GONE);
                ChatLeftHideTask.this.activity.chatLeft.setText("");
            }
        });
    }

}
