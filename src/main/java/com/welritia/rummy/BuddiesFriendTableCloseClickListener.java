/*
 * Closes the activity's tertiaryDialog when the bound view is clicked, reading the dialog from the
 * shared Activity_Buddies field at click time instead of keeping its own reference.
 */
package com.welritia.rummy;

import android.view.View;

final class BuddiesFriendTableCloseClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;

  BuddiesFriendTableCloseClickListener(Activity_Buddies activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Guarded so that tapping with no dialog showing does nothing.
    if ((this.activity.tertiaryDialog != null) && (this.activity.tertiaryDialog.isShowing())) {
      this.activity.tertiaryDialog.dismiss();
    }
  }
}
