/*
 * Handles the OK button of the buddy message dialog by dismissing buddyDialog when it exists and
 * is showing.
 */
package com.welritia.rummy;

import android.view.View;

import org.json.JSONObject;

import utils.MessageSender;
import utils.MessageTypes;

final class BuddiesMessageDialogOkClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;
  final int mode;

  BuddiesMessageDialogOkClickListener(Activity_Buddies activity)
  {
    this.activity = activity;
    this.mode = 0;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.mode == 1)
    {
      this.activity.showNotice(this.activity.getResources().getString(R.string.PleaseWait));
      MessageSender.send(new JSONObject(), MessageTypes.rfCode);
    }
    // If buddyDialog is null or already hidden, the click does nothing further.
    if ((this.activity.buddyDialog != null) && (this.activity.buddyDialog.isShowing())) {
      this.activity.buddyDialog.dismiss();
    }
  }
}
