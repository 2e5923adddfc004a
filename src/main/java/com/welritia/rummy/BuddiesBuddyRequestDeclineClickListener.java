/*
 * Declines a pending buddy request when the dialog button is clicked. It copies USER_ID,
 * REQUESTER_ID and REQUEST_ID from the request's DATA object into a new message, sets DECISION to
 * 0, sends it with MessageTypes.hallrCode and closes the dialog.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class BuddiesBuddyRequestDeclineClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;
  final JSONObject request;
  final Dialog dialog;

  BuddiesBuddyRequestDeclineClickListener(Activity_Buddies activity, JSONObject request, Dialog dialog)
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
      // If getJSONObject or getString fails on any of the three keys, the send is skipped before
      // MessageSender is reached, and the exception is only printed.
      JSONObject response = new JSONObject();
      response.put(JsonKeys.USER_ID, this.request.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID));
      response.put(JsonKeys.REQUESTER_ID, this.request.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUESTER_ID));
      response.put(JsonKeys.REQUEST_ID, this.request.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUEST_ID));
      response.put(JsonKeys.DECISION, 0);
      MessageSender.send(response, MessageTypes.hallrCode);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // This sits outside the try, so the dialog is closed whether or not the message went out.
    this.dialog.dismiss();
  }
}
