package com.welritia.rummy;

import android.content.Intent;

import org.json.JSONArray;

import utils.JsonKeys;

final class PlayingActivity$42 implements Runnable {
final JSONArray array;
final PlayingActivity activity;

 PlayingActivity$42(PlayingActivity activity, JSONArray array) {
    this.activity = activity;
    this.array = array;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // Runs on the UI thread because it starts an activity and changes views.
            PlayingActivity$42.this.activity.setDropZoneVisible(false);
            // The session token is cleared on every result, even when no result screen opens.
            PlayingActivity$42.this.activity.config.session.token = "";
            // The result screen opens only while the activity is not finishing and the network is
            // connected. Otherwise the results array is not shown.
            if(!PlayingActivity$42.this.activity.isFinishing() && utils.PreferenceManager.isNetworkConnected()) {
               Intent intent = new Intent(PlayingActivity$42.this.activity, ResultScreen.class);
               intent.putExtra(JsonKeys.data, PlayingActivity$42.this.array.toString());
               PlayingActivity$42.this.activity.startActivity(intent);
               PlayingActivity$42.this.activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
               PlayingActivity$42.this.activity.setButtonsState(true, 5);
            }

            // Hand, meld groups and button state are reset in every case, whether or not the
            // result screen opened.
            PlayingActivity$42.this.activity.handCodes.clear();
            PlayingActivity$42.this.activity.groupCount = 0;
            PlayingActivity$42.this.activity.meldGroups.clear();
            PlayingActivity$42.this.activity.blockButtons = false;
            PlayingActivity$42.this.activity.resultShown = false;
            PlayingActivity$42.this.activity.backButton.setBackgroundResource(R.drawable.playingback_btn);
            PlayingActivity$42.this.activity.rateButton.setBackgroundResource(R.drawable.friend);
            PlayingActivity$42.this.activity.notificationButton.setBackgroundResource(R.drawable.notification_btn1);
            PlayingActivity$42.this.activity.backButton.setEnabled(true);
            PlayingActivity$42.this.activity.rateButton.setEnabled(true);
            PlayingActivity$42.this.activity.notificationButton.setEnabled(true);
         }
      });
 }
}
