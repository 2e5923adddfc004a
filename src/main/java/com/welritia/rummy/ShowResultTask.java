/*
 * Closes a round on the UI thread. It hides the drop zone, clears the session token and opens
 * ResultScreen with the result array as JSON text. It then resets the table screen's hand codes,
 * meld groups and top buttons for the next round.
 */
package com.welritia.rummy;

import android.content.Intent;

import org.json.JSONArray;

import utils.JsonKeys;

final class ShowResultTask implements Runnable {
final JSONArray array;
final PlayingActivity activity;

 ShowResultTask(PlayingActivity activity, JSONArray array) {
    this.activity = activity;
    this.array = array;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            ShowResultTask.this.activity.setDropZoneVisible(false);
            ShowResultTask.this.activity.config.session.token = "";
            // ResultScreen opens only while this screen is not finishing and the network is
            // connected. The reset below runs in every case, so the table is reset even when the
            // result is not shown.
            if(!ShowResultTask.this.activity.isFinishing() && utils.PreferenceManager.isNetworkConnected()) {
               Intent intent = new Intent(ShowResultTask.this.activity, ResultScreen.class);
               intent.putExtra(JsonKeys.data, ShowResultTask.this.array.toString());
               ShowResultTask.this.activity.startActivity(intent);
               ShowResultTask.this.activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
               ShowResultTask.this.activity.setButtonsState(true, 5);
            }

            ShowResultTask.this.activity.handCodes.clear();
            ShowResultTask.this.activity.groupCount = 0;
            ShowResultTask.this.activity.meldGroups.clear();
            ShowResultTask.this.activity.blockButtons = false;
            ShowResultTask.this.activity.resultShown = false;
            // The back, rate and notification buttons get back their normal images and are enabled
            // again, whatever state the round left them in.
            ShowResultTask.this.activity.backButton.setBackgroundResource(R.drawable.playingback_btn);
            ShowResultTask.this.activity.rateButton.setBackgroundResource(R.drawable.friend);
            ShowResultTask.this.activity.notificationButton.setBackgroundResource(R.drawable.notification_btn1);
            ShowResultTask.this.activity.backButton.setEnabled(true);
            ShowResultTask.this.activity.rateButton.setEnabled(true);
            ShowResultTask.this.activity.notificationButton.setEnabled(true);
         }
      });
 }
}
