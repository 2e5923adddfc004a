/*
 * Only dismisses Leaderboard's buyChipsDialog on click. That dialog is not null-checked, so it
 * must already exist.
 */
package com.welritia.rummy;

import android.view.View;

/**
 * Closes the buy chips dialog without buying.
 */
final class LeaderboardBuyChipsCancelClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardBuyChipsCancelClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        leaderboard.buyChipsDialog.dismiss();
    }
}
