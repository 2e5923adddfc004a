/*
 * Closes the buddies chat. It clears the pending-message flag, sends the chat partner's id to the
 * server, zeroes the unread count, drops the message adapter and dismisses the chat dialog.
 */
package com.welritia.rummy;

import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class BuddiesChatCloseClickListener implements View.OnClickListener {
    final Activity_Buddies activity;

    BuddiesChatCloseClickListener(Activity_Buddies activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.isMessagePending = false;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(JsonKeys.chatUserId, this.activity.pendingChatUserId);
            MessageSender.send(jobj, MessageTypes.gcthCode);
            // Reached only if building and sending the JSON throw nothing, so a failure leaves the
            // unread count unchanged.
            this.activity.gameConfig.unreadChatCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling the adapter means later sends skip the notifyDataSetChanged call until a new
        // adapter is set.
        this.activity.messageAdapter = null;
        if (this.activity.messageScreenDialog != null && this.activity.messageScreenDialog.isShowing()) {
            this.activity.messageScreenDialog.dismiss();
        }
    }
}
