/*
 * Confirms leaving the table: clears the on-screen message and any running countdown, shows a wait
 * message, sends the LT request, closes the dialog, tells the Dashboard handler with code 5018
 * when one exists, and finally marks config as leaving.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.os.Message;
import android.view.View;

import org.json.JSONObject;

import utils.MessageSender;
import utils.MessageTypes;

final class LeaveTableClickListener implements View.OnClickListener {
final Dialog dialog;
final PlayingActivity activity;

 LeaveTableClickListener(PlayingActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
 }

 public final void onClick(View view) {
    this.activity.messageText2.setVisibility(8);
    this.activity.messageText2.setText("");
    // The score text is cleared only when a countdown was running; setting the field to null makes
    // later checks see no countdown.
    if(this.activity.countdownTimer != null) {
       this.activity.countdownTimer.cancel();
       this.activity.countdownTimer = null;
       this.activity.scoreText.setText("");
       this.activity.scoreText.setVisibility(8);
    }

    this.activity.timerRunning = false;
    this.activity.sendMessage(this.activity.getResources().getString(R.string.PleaseWait));
    MessageSender.send(new JSONObject(), MessageTypes.ltCode);
    this.dialog.dismiss();
    if(Dashboard.uiHandler != null) {
       Message message = new Message();
       message.what = 5018;
       Dashboard.uiHandler.sendMessage(message);
    }

    this.activity.config.leaving = true;
 }
}
