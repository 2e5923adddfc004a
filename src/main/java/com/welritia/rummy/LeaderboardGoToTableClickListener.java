/*
 * Handles GoToTable in the table info dialog. With enough chips it joins: from a table with
 * notifications on, the stored reply is passed to the playing screen's handler; otherwise the user
 * id is passed to Leaderboard.joinFriendTable. Without enough chips it shows the special offer
 * screen when the tracker's offer data has "Chips", or the buy-chips dialog if not.
 */
package com.welritia.rummy;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonKeys;

/**
 * The GoToTable button joins only when gameState.chips is strictly greater than bootValue.
 * Otherwise it offers chips.
 */
final class LeaderboardGoToTableClickListener implements View.OnClickListener {
    final Leaderboard leaderboard;
    final Long bootValue;
    final String responseJson;

    LeaderboardGoToTableClickListener(Leaderboard leaderboard, Long bootValue, String responseJson) {
        this.leaderboard = leaderboard;
        this.bootValue = bootValue;
        this.responseJson = responseJson;
    }

    @Override
    public final void onClick(View v) {
        if (leaderboard.isFromTable && leaderboard.gameState.isNotificationOn) {

            // Strict comparison: chips 500 against a boot of 500 does not join and goes to the
            // offer branch.
            if (leaderboard.gameState.chips > bootValue) {
                Message msg = new Message();
                msg.what = 502;
                msg.obj = responseJson;
                // Message 502 carries the raw reply string that was given to this listener.
                PlayingActivity.gameHandler.sendMessage(msg);

                leaderboard.finish();
                leaderboard.overridePendingTransition(R.anim.none, R.anim.activity_gone);
            } else {

                // If offerData is null, neither the offer nor the dialog is shown, and the click
                // only dismisses the table dialog.
                if (leaderboard.gameState.tracker.offerData != null) {
                    if (leaderboard.gameState.tracker.offerData.has("Chips")) {
                        Intent intent = new Intent(leaderboard.getApplicationContext(), SpecialOfferDontChip.class);
                        leaderboard.startActivity(intent);
                        leaderboard.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    } else {
                        leaderboard.showBuyChipsDialog();
                    }
                }
            }
        } else {
            try {
                if (leaderboard.gameState.chips > bootValue) {

                    // The user id comes from the data object of the stored reply. A parse failure
                    // is caught here and no join happens.
                    JSONObject jsonObject = new JSONObject(responseJson);
                    JSONObject jdata = jsonObject.getJSONObject(JsonKeys.DATA);
                    String uerid = jdata.getString(JsonKeys.USER_ID);

                    leaderboard.joinFriendTable(uerid);

                } else {

                    if (leaderboard.gameState.tracker.offerData != null) {
                        if (leaderboard.gameState.tracker.offerData.has("Chips")) {
                            Intent intent = new Intent(leaderboard.getApplicationContext(), SpecialOfferDontChip.class);
                            leaderboard.startActivity(intent);
                            leaderboard.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        } else {
                            leaderboard.showBuyChipsDialog();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Whichever branch ran, the dialog is dismissed; the screen finishes only on a join, so the
        // buy-chips dialog or the offer stays.
        leaderboard.tableInfoDialog.dismiss();
        if (leaderboard.gameState.chips > bootValue)
            leaderboard.finish();
    }
}
