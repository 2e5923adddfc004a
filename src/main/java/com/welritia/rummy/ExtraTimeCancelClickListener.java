package com.welritia.rummy;

import android.view.View;

final class ExtraTimeCancelClickListener implements View.OnClickListener {
final PlayingActivity activity;

 ExtraTimeCancelClickListener(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void onClick(View view) {
    // Cancel path: closes dialogGc without asking for the extra time.
    this.activity.dialogGc.dismiss();
 }
}
