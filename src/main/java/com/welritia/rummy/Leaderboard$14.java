package com.welritia.rummy;

import android.view.View;

/**
 * Closes the buy chips dialog without buying.
 */
final class Leaderboard$14 implements View.OnClickListener {
    final Leaderboard leaderboard;

    Leaderboard$14(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        leaderboard.buyChipsDialog.dismiss();
    }
}
