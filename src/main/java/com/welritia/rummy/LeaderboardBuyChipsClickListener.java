/*
 * Opens the chip store from the Leaderboard, using cached store data when it has any and a fresh
 * request when it does not.
 */
package com.welritia.rummy;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import utils.MessageSender;
import utils.MessageTypes;

/**
 * Opens Store from the cached storeData when it has any keys. Otherwise it requests the store, and
 * the reply (code 1065) opens it.
 */
final class LeaderboardBuyChipsClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;

    LeaderboardBuyChipsClickListener(Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @Override
    public final void onClick(View v) {
        // length() counts the keys of the cached store JSON, so an empty object takes the request
        // path.
        if (leaderboard.gameState.tracker.storeData.length() > 0) {
            Intent intent = new Intent(leaderboard, Store.class);
            // The store data is passed as its JSON string under DATA.
            intent.putExtra("DATA", leaderboard.gameState.tracker.storeData.toString());
            intent.putExtra("isTableScreen", false);
            leaderboard.startActivity(intent);
            leaderboard.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        } else {
            // A loading message shows while the csnew request, sent with an empty body, is
            // pending.
            leaderboard.showLoading(leaderboard.getResources().getString(R.string.PleaseWait));
            JSONObject obj = new JSONObject();
            MessageSender.send(obj, MessageTypes.csnewCode);
        }

    }
}
