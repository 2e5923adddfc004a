/*
 * Sends a chat message when the keyboard's send action fires in the chat input. It appends a local
 * ChatMessage to leaderboard.messages so the message appears at once, posts the trimmed text with
 * the thread id under pcCode, clears the input and hides the keyboard. Any other editor action
 * returns false, so the default handling runs.
 */
package com.welritia.rummy;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.config.ChatMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;

final class LeaderboardChatSendActionListener implements TextView.OnEditorActionListener {
    final Leaderboard leaderboard;

    LeaderboardChatSendActionListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Blank or whitespace-only input sends nothing, but the send action is still consumed.
            if (leaderboard.messageInput.getText().toString().trim().length() > 0) {
                ChatMessage cm = new ChatMessage();
                // myAvatar marks the sender's own picture, the same way showMessageScreen does.
                cm.imageUrl = leaderboard.gameState.myAvatar;
                cm.message = leaderboard.messageInput.getText().toString().trim();
                cm.userName = PreferenceManager.getPlayerName();

                // The pattern gives milliseconds and a numeric zone offset. In GMT that offset is
                // +0000, so the stored time reads the same on every device.
                DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar cal = Calendar.getInstance();
                String formattedTime = dateFormatter.format(cal.getTime());

                Logger.log("<<<<<< CURRENT TIME:: " + formattedTime);

                cm.time = formattedTime;

                // Appended at the end, after the reversed history that showMessageScreen loaded.
                leaderboard.messages.add(cm);

                // If the chat was closed, the adapter is null and only the list grows.
                if (leaderboard.messageAdapter != null) {
                    leaderboard.messageAdapter.notifyDataSetChanged();
                }

                JSONObject data = new JSONObject();
                try {
                    data.put(JsonKeys.MESSAGE_THREAD_ID, leaderboard.threadId);
                    // The input is read and trimmed again here, so it must not be cleared before
                    // this point.
                    data.put(JsonKeys.MESSAGE_TEXT, leaderboard.messageInput.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MessageSender.send(data, MessageTypes.pcCode);

                leaderboard.messageInput.setText("");

                InputMethodManager imm = (InputMethodManager) leaderboard.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard opened for the input. The button listener does not do this.
                imm.hideSoftInputFromWindow(leaderboard.messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
        return false;
    }
}
