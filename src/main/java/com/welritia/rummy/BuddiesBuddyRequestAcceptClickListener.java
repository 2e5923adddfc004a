/*
 * Accepts a pending buddy request when the dialog button is clicked. It copies the three ids from
 * the request's DATA object into a new message, sets DECISION to 1, sends it with
 * MessageTypes.hallrCode and then closes the dialog.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class BuddiesBuddyRequestAcceptClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;
  final JSONObject request;
  final Dialog dialog;

  BuddiesBuddyRequestAcceptClickListener(Activity_Buddies activity, JSONObject request, Dialog dialog)
  {
    this.activity = activity;
    this.request = request;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    try
    {
      JSONObject response = new JSONObject();
      response.put(JsonKeys.USER_ID, this.request.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID));
      response.put(JsonKeys.REQUESTER_ID, this.request.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUESTER_ID));
      response.put(JsonKeys.REQUEST_ID, this.request.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUEST_ID));
      // The value 1 marks acceptance, and the decline listener sends the same message with 0.
      response.put(JsonKeys.DECISION, 1);
      MessageSender.send(response, MessageTypes.hallrCode);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // This runs after the try block, so the dialog closes even when a key is missing and nothing
    // was sent.
    this.dialog.dismiss();
  }
}
