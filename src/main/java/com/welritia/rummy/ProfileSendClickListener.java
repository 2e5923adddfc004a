/*
 * Sends a chat line when the send button is tapped. Non-blank trimmed text is appended to the
 * local chat list with the player's avatar, stored name and a GMT timestamp, and the open list is
 * refreshed. The text is then sent addressed to the profile's player, and the field is cleared.
 * Unlike ProfileEditorActionListener, this leaves the keyboard open.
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

final class ProfileSendClickListener implements View.OnClickListener {
    final Activity_Profile profile;

    ProfileSendClickListener(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        // Blank or whitespace-only text does nothing at all.
        if (profile.edtMessage.getText().toString().trim().length() > 0) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.imageUrl = profile.displayConfig.myAvatar;
            chatMessage.message = profile.edtMessage.getText().toString().trim();
            chatMessage.userName = PreferenceManager.getPlayerName();

            DateFormat df;
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // Formatting in GMT makes the stamp end in +0000 on every device.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));

            String gmttime = df.format(Calendar.getInstance().getTime());
            Logger.log("<<<<<< CURRENT TIME:: " + gmttime);

            chatMessage.time = gmttime;

            profile.messageArrayList.add(chatMessage);
            // The adapter is null after ProfileCloseChatListener closes the chat; the line still
            // goes into the list.
            if (profile.chatAdapter != null) {
                profile.chatAdapter.notifyDataSetChanged();
            }
            JSONObject mObj = new JSONObject();

            try {
                mObj.put(JsonKeys.toUserId, profile.playerIdString);
                mObj.put(JsonKeys.message, profile.edtMessage.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the try, so the request goes out even if a put above threw.
            MessageSender.send(mObj, MessageTypes.pcCode);
            // Cleared only after the text has been read for both the local line and the request.
            profile.edtMessage.setText("");
        }
    }
}
