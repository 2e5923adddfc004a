/*
 * Joins the friend's table when Yes is pressed, passing the table id that showUserInfoDialog
 * saved, then closes the info dialog if it is showing.
 */
package com.welritia.rummy;

import android.view.View;

final class LeaderboardUserInfoJoinClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardUserInfoJoinClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        // joinFriendTable may finish the activity. The dismiss still runs on the same click.
        leaderboard.joinFriendTable(leaderboard.userId);

        if (leaderboard.userInfoDialog != null) {
            if (leaderboard.userInfoDialog.isShowing()) {
                leaderboard.userInfoDialog.dismiss();
            }
        }
    }
}
