package com.welritia.rummy;

import android.view.View;

/**
 * Closes userInfoDialog if it exists and is showing; otherwise the click does nothing.
 */
final class Activity_Buddies$15 implements View.OnClickListener {
    final Activity_Buddies activity;

    Activity_Buddies$15(Activity_Buddies activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.userInfoDialog != null && this.activity.userInfoDialog.isShowing()) {
            this.activity.userInfoDialog.dismiss();
        }
    }
}
