package com.welritia.rummy;

import android.view.View;

/**
 * Closes the table info dialog without joining.
 */
final class Leaderboard$12 implements View.OnClickListener {
    final Leaderboard leaderboard;

    Leaderboard$12(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        leaderboard.tableInfoDialog.dismiss();
    }
}
