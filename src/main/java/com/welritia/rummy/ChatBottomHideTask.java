/*
 * Timer callback that clears the bottom chat bubble: on the UI thread it cancels and nulls
 * chatTimers[3] if it is set, then hides chatBottom and empties its text.
 */
package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class ChatBottomHideTask
extends TimerTask {
    private PlayingActivity activity;

    ChatBottomHideTask(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask.run executes off the UI thread, and Android views must not be changed from
        // there.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (ChatBottomHideTask.this.activity.chatTimers[3] != null) {
                    ChatBottomHideTask.this.activity.chatTimers[3].cancel();
                    ChatBottomHideTask.this.activity.chatTimers[3] = null;
                }
                ChatBottomHideTask.this.activity.chatBottom.setVisibility(View.GONE);
                ChatBottomHideTask.this.activity.chatBottom.setText("");
            }
        });
    }

}
