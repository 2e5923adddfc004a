/*
 * Timer callback that clears the player's own chat text: on the UI thread it cancels and nulls
 * chatTimers[0] if it is set, then hides bottomRightLabel and empties it.
 */
package com.welritia.rummy;

import android.view.View;

import java.util.TimerTask;

final class OwnChatHideTask
extends TimerTask {
    private PlayingActivity activity;

    OwnChatHideTask(PlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // TimerTask.run executes off the UI thread, and Android views must not be changed from
        // there.
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                if (OwnChatHideTask.this.activity.chatTimers[0] != null) {
                    OwnChatHideTask.this.activity.chatTimers[0].cancel();
                    OwnChatHideTask.this.activity.chatTimers[0] = null;
                }
                OwnChatHideTask.this.activity.bottomRightLabel.setVisibility(View.GONE);
                OwnChatHideTask.this.activity.bottomRightLabel.setText("");
            }
        });
    }

}
