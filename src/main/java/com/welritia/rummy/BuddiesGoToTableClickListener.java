/*
 * Decides what happens when the player picks a buddy's table. With more chips than the table
 * requires, it joins the table of the user id read from the buddy's DATA object. Otherwise it
 * opens the chip special offer when the tracker's offer data has a Chips key, or shows an alert.
 * When isOnline is set, picking the player's own id shows the alert instead, and in every path it
 * then disables spareMessageText and closes the tertiary dialog.
 */
package com.welritia.rummy;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.Logger;
import utils.PreferenceManager;

final class BuddiesGoToTableClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;
  final Long requiredChips;
  final String buddyData;

  BuddiesGoToTableClickListener(Activity_Buddies activity, Long requiredChips, String buddyData)
  {
    this.activity = activity;
    this.requiredChips = requiredChips;
    this.buddyData = buddyData;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.activity.isOnline)
    {
      // The test is strict: with 500 chips and requiredChips of 500, the player goes down the
      // offer path and not to the table.
      if (this.activity.gameConfig.chips > this.requiredChips.longValue())
      {
        try
        {
          // If buddyData is not valid JSON, or lacks DATA or USER_ID, the error is caught below,
          // no table is joined, and the steps after the if still close the dialog.
          String userId = new JSONObject(this.buddyData).getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID);
          if (PreferenceManager.getPlayerId().equals(userId)) {
            this.activity.showAlertDialog();
          } else {
            this.activity.joinTable(userId);
          }
          if ((this.activity.tertiaryDialog != null) && (this.activity.tertiaryDialog.isShowing())) {
            this.activity.tertiaryDialog.dismiss();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        if ((this.activity.tertiaryDialog != null) && (this.activity.tertiaryDialog.isShowing())) {
          this.activity.tertiaryDialog.dismiss();
        }
        if (this.activity.gameConfig.tracker.offerData != null)
        {
          if (this.activity.gameConfig.tracker.offerData.has("Chips"))
          {
            Intent intent = new Intent(this.activity.getApplicationContext(), SpecialOfferDontChip.class);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
          }
          else
          {
            this.activity.showAlertDialog();
          }
        }
        else
        {
          this.activity.showAlertDialog();
        }
      }
    }
    else
    {
      try
      {
        // Unlike the online branch, this path joins without comparing the user id to the player's
        // own id.
        if (this.activity.gameConfig.chips > this.requiredChips.longValue())
        {
          Logger.log("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK");
          String userId = new JSONObject(this.buddyData).getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID);
          this.activity.joinTable(userId);
          if ((this.activity.tertiaryDialog != null) && (this.activity.tertiaryDialog.isShowing())) {
            this.activity.tertiaryDialog.dismiss();
          }
        }
        else if (this.activity.gameConfig.tracker.offerData != null)
        {
          if (this.activity.gameConfig.tracker.offerData.has("Chips"))
          {
            Intent intent = new Intent(this.activity.getApplicationContext(), SpecialOfferDontChip.class);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
          }
          else
          {
            this.activity.showAlertDialog();
          }
          if ((this.activity.tertiaryDialog != null) && (this.activity.tertiaryDialog.isShowing())) {
            this.activity.tertiaryDialog.dismiss();
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // This runs on every path, including after a caught exception.
    this.activity.spareMessageText.setEnabled(false);
    if ((this.activity.tertiaryDialog != null) && (this.activity.tertiaryDialog.isShowing())) {
      this.activity.tertiaryDialog.dismiss();
    }
  }
}
