/*
 * Closes the leaderboard from its close icon. It starts the button animation, then finishes with
 * the same exit transition that back uses.
 */
package com.welritia.rummy;

import android.view.View;

final class LeaderboardCloseClickListener implements View.OnClickListener {
    final Leaderboard owner;

    LeaderboardCloseClickListener(Leaderboard leaderboard) {
        owner = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        owner.closeImage.startAnimation(owner.buttonAnimation);
        owner.finish();
        owner.overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }
}
