package com.welritia.rummy;

import android.view.View;

/**
 * Closes the friend table info dialog when No is pressed, if it exists and is showing, leaving the
 * leaderboard screen open.
 */
final class LeaderboardUserInfoCloseClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardUserInfoCloseClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        if (leaderboard.userInfoDialog != null) {
            if (leaderboard.userInfoDialog.isShowing()) {
                leaderboard.userInfoDialog.dismiss();
            }
        }
    }
}
