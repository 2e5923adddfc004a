/*
 * Closes the buddy chat with the profile's player. It clears the send flag and sends a message
 * that names that player as the target. It then resets the unread count, drops the chat adapter
 * and dismisses the chat dialog if it is still showing.
 */
package com.welritia.rummy;

import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class ProfileCloseChatListener implements View.OnClickListener {
    final Activity_Profile profile;

    ProfileCloseChatListener(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {


        // Cleared first, so a later 1090 message in ProfileMessageCallback will not reopen the
        // chat dialog.
        profile.isMessageSend = false;

        try {
            JSONObject mObj = new JSONObject();
            mObj.put(JsonKeys.targetUserId, profile.playerIdString );
            MessageSender.send(mObj, MessageTypes.gcthCode);
            // This is skipped when the put or the send above throws, so the unread count then
            // stays as it was.
            profile.displayConfig.unreadChatCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // While this is null, ProfileMessageCallback ignores incoming chat lines, and the send
        // listeners add lines to the list without refreshing any view.
        profile.chatAdapter = null;
        if (profile.buddychatDialog != null && profile.buddychatDialog.isShowing())
            profile.buddychatDialog.dismiss();


    }
}
