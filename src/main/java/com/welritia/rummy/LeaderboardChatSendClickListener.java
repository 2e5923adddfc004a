/*
 * Sends a chat message from the send button, doing the same as the editor action listener except
 * for hiding the keyboard.
 */
package com.welritia.rummy;

import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import app.config.ChatMessage;

import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;

final class LeaderboardChatSendClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardChatSendClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        // Only text that is non-blank after trimming is sent; otherwise the click does nothing.
        if (leaderboard.messageInput.getText().toString().trim().length() > 0) {
            ChatMessage cm = new ChatMessage();
            cm.imageUrl = leaderboard.gameState.myAvatar;
            cm.message = leaderboard.messageInput.getText().toString().trim();
            cm.userName = PreferenceManager.getPlayerName();

            // Timestamp in GMT with milliseconds and offset, matching the editor action listener,
            // so rows from either path format the same way.
            DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Calendar cal = Calendar.getInstance();
            String formattedTime = dateFormatter.format(cal.getTime());

            Logger.log("<<<<<< CURRENT TIME:: " + formattedTime);

            cm.time = formattedTime;

            // Shown locally before the server has seen it; the adapter is notified only if one
            // exists.
            leaderboard.messages.add(cm);

            if (leaderboard.messageAdapter != null) {
                leaderboard.messageAdapter.notifyDataSetChanged();
            }

            JSONObject data = new JSONObject();
            try {
                data.put(JsonKeys.MESSAGE_THREAD_ID, leaderboard.threadId);
                data.put(JsonKeys.MESSAGE_TEXT, leaderboard.messageInput.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            MessageSender.send(data, MessageTypes.pcCode);

            // Cleared after the send, because the text is read from the input twice above.
            leaderboard.messageInput.setText("");
        }
    }
}
