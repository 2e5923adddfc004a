/*
 * Sends a decline reply for a buddy request and closes its dialog. On click it copies the user id,
 * request id and friend name out of the request's DATA object into a new JSON object and sends it
 * as a hallr message. It then dismisses the dialog.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

/**
 * Declines a buddy request with the same fields as accepting, but ACCEPT_FLAG 0.
 */
final class LeaderboardBuddyRequestDeclineClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;
    final JSONObject requestJson;
    final Dialog dialog;

    LeaderboardBuddyRequestDeclineClickListener(Leaderboard leaderboard, JSONObject jsonObject, Dialog dialog) {
        this.leaderboard = leaderboard;
        requestJson = jsonObject;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // If DATA or any of the three keys is missing, getJSONObject or getString throws. The
            // exception is printed and nothing is sent.
            JSONObject object = new JSONObject();
            object.put(JsonKeys.USER_ID, requestJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID));
            object.put(JsonKeys.REQUEST_ID, requestJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUEST_ID));
            object.put(JsonKeys.FRIEND_NAME, requestJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.FRIEND_NAME));
            object.put(JsonKeys.ACCEPT_FLAG, 0);

            MessageSender.send(object, MessageTypes.hallrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog closes even when building or sending the reply failed.
        dialog.dismiss();
    }
}
