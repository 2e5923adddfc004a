package com.welritia.rummy;

import android.view.View;

import org.json.JSONObject;

import utils.MessageSender;
import utils.MessageTypes;

final class ExtraTimeRequestClickListener implements View.OnClickListener {
final PlayingActivity activity;

 ExtraTimeRequestClickListener(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void onClick(View view) {
    // The extra-time button is hidden before the request (AT) is sent, then the dialog closes.
    this.activity.bottomTimer2.setVisibility(8);
    MessageSender.send(new JSONObject(), MessageTypes.atCode);
    this.activity.dialogGc.dismiss();
 }
}
