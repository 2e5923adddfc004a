/*
 * Handles the result of a game request dialog sent to a single user. On success with a request id,
 * it sends the recipient, the request id and a type of ask or send with MessageTypes.scfbCode. It
 * then sets enabled on each Snapshot whose name equals that user in both allFriends and
 * onlineBuddies, and refreshes the current adapter.
 */
package com.welritia.rummy;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.Snapshot;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class BuddiesChipsRequestCallback
  implements FacebookCallback
{
  final Activity_Buddies activity;
  final String userId;
  final String requestType;

  BuddiesChipsRequestCallback(Activity_Buddies activity, String userId, String requestType)
  {
    this.activity = activity;
    this.userId = userId;
    this.requestType = requestType;
  }
  
  @Override
  public final void onSuccess(Object resultObject)
  {
    com.facebook.share.widget.GameRequestDialog.Result result = (com.facebook.share.widget.GameRequestDialog.Result)resultObject;
    // Nothing is sent and no list changes unless result.getRequestId() is non-null. Cancel and error do nothing
    // at all.
    if (result.getRequestId() != null)
    {
      try
      {
        JSONObject request = new JSONObject();
        JSONArray recipients = new JSONArray();
        // The recipients array holds only this one user id.
        recipients.put(this.userId);
        request.put(JsonKeys.RECIPIENTS, recipients);
        request.put("reqId", result.getRequestId());
        // Only the exact string askfor gives t = ask, and any other requestType, including another
        // letter case, gives send.
        if (this.requestType.equals("askfor")) {
          request.put("t", "ask");
        } else {
          request.put("t", "send");
        }
        MessageSender.send(request, MessageTypes.scfbCode);
        // Mark the recipient as already requested in both lists
        for (int i = 0; i < this.activity.allFriends.size(); i++)
        {
          // Every matching entry is updated, not just the first, so duplicate entries for the same
          // user all change.
          if (this.activity.allFriends.get(i).name.equals(this.userId))
          {
            Snapshot friend = this.activity.allFriends.get(i);
            friend.enabled = true;
            this.activity.allFriends.set(i, friend);
          }
        }
        for (int i = 0; i < this.activity.onlineBuddies.size(); i++)
        {
          if (this.activity.onlineBuddies.get(i).name.equals(this.userId))
          {
            Snapshot buddy = this.activity.onlineBuddies.get(i);
            buddy.enabled = true;
            this.activity.onlineBuddies.set(i, buddy);
          }
        }
        // When currentAdapter is null, only the list entries change and nothing is redrawn here.
        if (this.activity.currentAdapter != null) {
          this.activity.currentAdapter.notifyDataSetChanged();
        }
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return;
      }
    }
  }

  @Override
  public final void onCancel()
  {}

  @Override
  public final void onError(FacebookException exception)
  {}
}
