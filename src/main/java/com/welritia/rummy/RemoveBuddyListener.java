package com.welritia.rummy;

import android.view.View;

/**
 * Remove in the remove-buddy confirmation (BuddiesHandler, what 505): sends the removal (RB, through
 * Activity_Buddies.sendBuddyRequest, which records the id the 1075 reply takes off the lists) and
 * closes the confirmation.
 */
final class RemoveBuddyListener implements View.OnClickListener {
    final Activity_Buddies activity;
    final String friendId;

    RemoveBuddyListener(Activity_Buddies activity, String friendId) {
        this.activity = activity;
        this.friendId = friendId;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.activity.sendBuddyRequest(this.friendId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.activity.secondaryDialog != null && this.activity.secondaryDialog.isShowing()) {
            this.activity.secondaryDialog.dismiss();
        }
    }
}
