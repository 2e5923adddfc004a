/*
 * Cancels a buddy removal by dismissing the activity's secondaryDialog only when it exists and is
 * showing, with no message sent and no list changed.
 */
package com.welritia.rummy;

import android.view.View;

final class BuddiesRemoveBuddyCancelClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;

  BuddiesRemoveBuddyCancelClickListener(Activity_Buddies activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if ((this.activity.secondaryDialog != null) && (this.activity.secondaryDialog.isShowing())) {
      this.activity.secondaryDialog.dismiss();
    }
  }
}
