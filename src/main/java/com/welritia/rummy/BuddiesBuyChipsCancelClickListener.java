/*
 * Closes the buddies screen's buy-chips dialog on click; the null and isShowing checks make the
 * click do nothing when the dialog was never created or is already closed.
 */
package com.welritia.rummy;

import android.view.View;

final class BuddiesBuyChipsCancelClickListener implements View.OnClickListener {
    final Activity_Buddies activity;

    BuddiesBuyChipsCancelClickListener(Activity_Buddies activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.buyChipsDialog != null && this.activity.buyChipsDialog.isShowing()) {
            this.activity.buyChipsDialog.dismiss();
        }
    }
}
