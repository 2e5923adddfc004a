/*
 * Handles the chat dialog's close button, acting on the chat fields that Leaderboard shares with
 * the send listeners.
 */
package com.welritia.rummy;

import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

/**
 * Closing the chat clears awaitingReply first, so a late 1090 reply cannot reopen it. It sends the
 * thread request again and resets unreadChatCount.
 */
final class LeaderboardChatCloseClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardChatCloseClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        leaderboard.awaitingReply = false;

        try {
            JSONObject data = new JSONObject();
            data.put(JsonKeys.THREAD_ID, leaderboard.threadId);
            MessageSender.send(data, MessageTypes.gcthCode);
            // The unread count is reset only when building and sending the request did not throw.
            leaderboard.gameState.unreadChatCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the adapter null, the send listeners stop notifying until showMessageScreen builds
        // a new adapter.
        leaderboard.messageAdapter = null;
        if (leaderboard.buddiesMessageDialog != null) {
            if (leaderboard.buddiesMessageDialog.isShowing()) {
                leaderboard.buddiesMessageDialog.dismiss();
            }
        }
    }
}
