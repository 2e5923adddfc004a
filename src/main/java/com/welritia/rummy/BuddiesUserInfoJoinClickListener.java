/*
 * Handles the join button in a friend's user-info dialog. When the isOnline flag is set, the
 * player's chips are compared with the table amount. Enough chips shows an alert for the player's
 * own id, or a quit dialog for the friend. Too few chips opens an offer screen or the buy-chips
 * dialog. When the flag is clear, it joins the friend's table directly.
 */
package com.welritia.rummy;

import android.content.Intent;
import android.view.View;
import utils.PreferenceManager;

final class BuddiesUserInfoJoinClickListener implements View.OnClickListener {
    final Activity_Buddies activity;

    BuddiesUserInfoJoinClickListener(Activity_Buddies activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.isOnline) {
            // The test is strictly greater, so chips equal to chipsAmount take the buy-chips
            // branch.
            if (this.activity.gameConfig.chips > this.activity.chipsAmount) {
                try {
                    if (PreferenceManager.getPlayerId().equals(this.activity.friendObjectId)) {
                        this.activity.showAlertDialog();
                    } else {
                        this.activity.showQuitDialog(this.activity.friendObjectId);
                    }
                    if (this.activity.userInfoDialog != null && this.activity.userInfoDialog.isShowing()) {
                        this.activity.userInfoDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (this.activity.userInfoDialog != null && this.activity.userInfoDialog.isShowing()) {
                    this.activity.userInfoDialog.dismiss();
                }
                // The special-offer screen opens only when offer data exists and has a Chips key;
                // in every other case the buy-chips dialog is shown.
                if (this.activity.gameConfig.tracker.offerData == null) {
                    this.activity.showBuyChipsDialog();
                } else if (this.activity.gameConfig.tracker.offerData.has("Chips")) {
                    Intent intent = new Intent(this.activity.getApplicationContext(), SpecialOfferDontChip.class);
                    this.activity.startActivity(intent);
                    this.activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                } else {
                    this.activity.showBuyChipsDialog();
                }
            }
        } else {
            this.activity.joinTable(this.activity.friendObjectId);
        }
        // Repeats the dismiss so the direct-join path, and a path where an exception skipped the
        // earlier dismiss, also close the dialog.
        if (this.activity.userInfoDialog != null && this.activity.userInfoDialog.isShowing()) {
            this.activity.userInfoDialog.dismiss();
        }
    }
}
