/*
 * Click handler that opens the quit dialog for the stored userId and then closes the activity's
 * secondaryDialog.
 */
package com.welritia.rummy;

import android.view.View;

final class BuddiesShowQuitDialogClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;
  final String userId;

  BuddiesShowQuitDialogClickListener(Activity_Buddies activity, String userId)
  {
    this.activity = activity;
    this.userId = userId;
  }
  
  /**
   * Opens the quit dialog for this user first, then closes the secondary dialog.
   */
  @Override
  public final void onClick(View view)
  {
    try
    {
      this.activity.showQuitDialog(this.userId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Runs even when showQuitDialog throws, because that exception is caught above, so the
    // secondary dialog closes on either outcome.
    if ((this.activity.secondaryDialog != null) && (this.activity.secondaryDialog.isShowing()))
    {
      this.activity.secondaryDialog.dismiss();
    }
  }
}
