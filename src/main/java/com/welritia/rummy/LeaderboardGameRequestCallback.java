/*
 * Receives the result of the game request dialog opened by Leaderboard.sendGameRequest. When the
 * result carries a request id, it reports the recipient and the request id to the server with
 * scfbCode, then reloads the friends board. Cancel and error do nothing.
 */
package com.welritia.rummy;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class LeaderboardGameRequestCallback implements FacebookCallback {
    final Leaderboard leaderboard;
    final String userId;
    final String requestType;

    LeaderboardGameRequestCallback(Leaderboard leaderboard, String userId, String requestType) {
        this.leaderboard = leaderboard;
        this.userId = userId;
        this.requestType = requestType;
    }

    @Override
    public final void onSuccess(Object obj) {
        com.facebook.share.widget.GameRequestDialog.Result result = (com.facebook.share.widget.GameRequestDialog.Result) obj;
        // Without a request id, nothing is reported or reloaded.
        if (result.getRequestId() != null) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(userId);

                object.put(JsonKeys.FRIEND_IDS, array);
                object.put("reqId", result.getRequestId());

                // Only "askfor" maps to "ask"; every other type, including an unexpected one, is
                // reported as "send".
                if (requestType.equals("askfor")) {
                    object.put("t", "ask");
                } else {
                    object.put("t", "send");
                }

                MessageSender.send(object, MessageTypes.scfbCode);
                // Reloads the friends board even if the screen was showing the global one, but
                // filterFriends is left unchanged.
                leaderboard.loadLeaderboard(JsonKeys.FILTER_FRIENDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onError(FacebookException error) {

    }
}
