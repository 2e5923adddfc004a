/*
 * Answers a request carried in a server response with a refusal, then closes PlayingActivity's
 * buddyRequestDialog. The response JSON given at construction supplies the identifying fields, and
 * the answer goes out as a hallrCode message.
 */
package com.welritia.rummy;

import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class BuddyRequestDeclineClickListener implements View.OnClickListener {
final JSONObject response;
final PlayingActivity activity;

 BuddyRequestDeclineClickListener(PlayingActivity activity, JSONObject response) {
    this.activity = activity;
    this.response = response;
 }

 /**
  * Declines the request by echoing playerId, requestBy and requestId from the response's data
  * object, with accepted set to 0.
  */
 public final void onClick(View view) {
    try {
       JSONObject request = new JSONObject();
       // getJSONObject and getString throw on a missing key, which skips the send and goes to the
       // catch.
       request.put(JsonKeys.playerId, this.response.getJSONObject(JsonKeys.data).getString(JsonKeys.playerId));
       request.put(JsonKeys.requestBy, this.response.getJSONObject(JsonKeys.data).getString(JsonKeys.requestBy));
       request.put(JsonKeys.requestId, this.response.getJSONObject(JsonKeys.data).getString(JsonKeys.requestId));
       // 0 marks refusal; the accept listener sends the same fields with 1.
       request.put(JsonKeys.accepted, 0);
       MessageSender.send(request, MessageTypes.hallrCode);
    } catch (Exception e) {
       e.printStackTrace();
    }

    // Outside the try, so the dialog closes even when nothing was sent.
    this.activity.buddyRequestDialog.dismiss();
 }
}
