/*
 * Dismisses whichever table info dialog code 1073 last stored on the Leaderboard, without joining,
 * finishing the screen or sending anything.
 */
package com.welritia.rummy;

import android.view.View;

/**
 * Closes the table info dialog without joining.
 */
final class LeaderboardTableInfoCloseClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardTableInfoCloseClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        leaderboard.tableInfoDialog.dismiss();
    }
}
