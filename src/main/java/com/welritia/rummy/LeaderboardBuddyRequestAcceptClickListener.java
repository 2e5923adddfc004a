/*
 * Accepts an incoming buddy request. It builds a reply from the request's data object (user id,
 * request id and friend name), adds ACCEPT_FLAG set to 1, and sends it with hallrCode. The request
 * dialog is then closed.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class LeaderboardBuddyRequestAcceptClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;
    final JSONObject requestJson;
    final Dialog dialog;

    LeaderboardBuddyRequestAcceptClickListener(Leaderboard leaderboard, JSONObject jsonObject, Dialog dialog) {
        this.leaderboard = leaderboard;
        requestJson = jsonObject;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            JSONObject object = new JSONObject();
            // Each field is read from the request's data object; if any is missing, the catch
            // skips the send.
            object.put(JsonKeys.USER_ID, requestJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID));
            object.put(JsonKeys.REQUEST_ID, requestJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUEST_ID));
            object.put(JsonKeys.FRIEND_NAME, requestJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.FRIEND_NAME));
            object.put(JsonKeys.ACCEPT_FLAG, 1);

            MessageSender.send(object, MessageTypes.hallrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dismiss runs outside the try, so the dialog closes even when the reply could not be
        // built or sent.
        dialog.dismiss();
    }
}
