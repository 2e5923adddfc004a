/*
 * Handles a tap on the chat send button of Activity_Buddies. It trims the typed text and appends
 * it to the activity's messages list as a ChatMessage stamped with the player's name, avatar and
 * GMT time. It then sends the text as a pcCode message to pendingChatUserId and empties the field.
 */
package com.welritia.rummy;

import android.view.View;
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

final class BuddiesChatSendClickListener implements View.OnClickListener {
    final Activity_Buddies activity;

    BuddiesChatSendClickListener(Activity_Buddies activity) {
        this.activity = activity;
    }

    /**
     * Send-button version of the keyboard send: same checks, timestamp, local echo and server
     * message. It does not hide the keyboard.
     */
    @Override
    public final void onClick(View v) {
        // Trimmed text that is empty, e.g. "   ", returns without adding a line or sending
        // anything.
        if (this.activity.messageEdit.getText().toString().trim().length() > 0) {
            ChatMessage message = new ChatMessage();
            message.imageUrl = this.activity.gameConfig.myAvatar;
            message.message = this.activity.messageEdit.getText().toString().trim();
            message.userName = PreferenceManager.getPlayerName();
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatted in GMT, so the Z offset is always "+0000".
            String time =dfm.format(Calendar.getInstance().getTime());
            Logger.log("<<<<<< CURRENT TIME:: " + time);
            message.time = time;
            // Added locally first; the list updates only when an adapter exists.
            this.activity.messages.add(message);
            if (this.activity.messageAdapter != null) {
                this.activity.messageAdapter.notifyDataSetChanged();
            }
            JSONObject json = new JSONObject();
            try {
                json.put(JsonKeys.receiverId, this.activity.pendingChatUserId);
                // The field is read a second time here, which works only because it is cleared
                // afterwards; moving setText("") above this would send an empty message.
                json.put(JsonKeys.message, this.activity.messageEdit.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if a put above threw, so the message can go out missing a field.
            MessageSender.send(json, MessageTypes.pcCode);
            this.activity.messageEdit.setText("");
        }
    }
}
