/*
 * Dismisses the buddies screen's user-info dialog on click, and does nothing when that dialog is
 * null or already hidden.
 */
package com.welritia.rummy;

import android.view.View;

final class BuddiesUserInfoCloseClickListener implements View.OnClickListener {
    final Activity_Buddies activity;

    BuddiesUserInfoCloseClickListener(Activity_Buddies activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.userInfoDialog != null && this.activity.userInfoDialog.isShowing()) {
            this.activity.userInfoDialog.dismiss();
        }
    }
}
