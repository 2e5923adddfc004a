/*
 * Receives the result of a game request dialog sent to one friend. When the result carries a
 * request id, it sends the friend id, the request id and whether the action was an ask or a send.
 * It then greys out and disables the profile's send-gift button. Cancel and error leave the button
 * unchanged.
 */
package com.welritia.rummy;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class ProfileFacebookCallback implements FacebookCallback<GameRequestDialog.Result> {
    final Activity_Profile profile;
    final String friendId;
    final String action;

    ProfileFacebookCallback(Activity_Profile profile, String friendId, String action) {
        this.profile = profile;
        this.friendId = friendId;
        this.action = action;
    }

    @Override
    public final void onSuccess(GameRequestDialog.Result result) {

        // Nothing is sent when the request id is null. Cancel and error are ignored as well.
        if (result.getRequestId() != null) {

            try {
                JSONObject mObj = new JSONObject();
                JSONArray fIds = new JSONArray();
                fIds.put(friendId);
                // The friend ids go out as an array, even though it only ever holds one id.
                mObj.put(JsonKeys.FRIEND_IDS, fIds);
                mObj.put("reqId", result.getRequestId());
                // Any action other than exactly "askfor" is sent as "send"; a null action throws
                // inside the try, and nothing is sent.
                if (action.equals("askfor")) {
                    mObj.put("t", "ask");
                } else {
                    mObj.put("t", "send");
                }
                MessageSender.send(mObj, MessageTypes.scfbCode);
                // The button changes only after the send call returns without throwing.
                profile.profile_sendgift.setBackgroundResource(R.drawable.p_btn_2);
                profile.profile_sendgift.setEnabled(false);

            } catch (Exception ex) {
                ex.printStackTrace();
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
