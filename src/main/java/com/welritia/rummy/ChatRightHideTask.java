/*
 * Timer callback that clears the right chat bubble: on the UI thread it cancels and nulls
 * chatTimers[1] if it is set, then hides chatRight and empties its text.
 */
package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class ChatRightHideTask
extends TimerTask {
    private PlayingActivity activity;

    ChatRightHideTask(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask.run executes off the UI thread, and Android views must not be changed from
        // there.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (ChatRightHideTask.this.activity.chatTimers[1] != null) {
                    ChatRightHideTask.this.activity.chatTimers[1].cancel();
                    ChatRightHideTask.this.activity.chatTimers[1] = null;
                }
                ChatRightHideTask.this.activity.chatRight.setVisibility(View.GONE);
                ChatRightHideTask.this.activity.chatRight.setText("");
            }
        });
    }

}
