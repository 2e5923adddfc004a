/*
 * Handles the keyboard's send action in the buddies chat. The trimmed text becomes a local
 * ChatMessage with the player's avatar, name and a GMT timestamp, and is appended to the message
 * list, refreshing the adapter if one exists. The same text is then sent to the server addressed
 * to the pending chat user, and the input is cleared with the keyboard hidden.
 */
package com.welritia.rummy;

import android.view.KeyEvent;
import app.config.ChatMessage;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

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

final class BuddiesChatSendActionListener implements TextView.OnEditorActionListener {
    final Activity_Buddies activity;

    BuddiesChatSendActionListener(Activity_Buddies activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 4 is the "send" IME action
        if (actionId != 4) {
            // Returning false leaves every other editor action to its default handling.
            return false;
        }
        // Blank or whitespace-only input sends nothing, but the send action is still reported as
        // handled.
        if (this.activity.messageEdit.getText().toString().trim().length() > 0) {
            ChatMessage message = new ChatMessage();
            message.imageUrl = this.activity.gameConfig.myAvatar;
            message.message = this.activity.messageEdit.getText().toString().trim();
            message.userName = PreferenceManager.getPlayerName();
            // Z in this pattern prints a numeric offset, which is always +0000 here because the
            // zone is set to GMT just below.
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
            String time = dfm.format(Calendar.getInstance().getTime());
            Logger.log("<<<<<< CURRENT TIME:: " + time);
            message.time = time;
            this.activity.messages.add(message);
            if (this.activity.messageAdapter != null) {
                this.activity.messageAdapter.notifyDataSetChanged();
            }
            JSONObject json = new JSONObject();
            try {
                json.put(JsonKeys.receiverId, this.activity.pendingChatUserId);
                json.put(JsonKeys.message, this.activity.messageEdit.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageSender.send(json, MessageTypes.pcCode);
            // Cleared only after the JSON is built, because the JSON reads the message text from
            // this field again.
            this.activity.messageEdit.setText("");
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.messageEdit.getWindowToken(), 2);
        }
        return true;
    }
}
