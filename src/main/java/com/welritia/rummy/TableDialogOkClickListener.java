/*
 * OK-button handler that dismisses activity.dialog if it is showing. When built with shouldFinish
 * true, it also clears config.isPlaying and finishes the activity with a custom exit transition.
 */
package com.welritia.rummy;

import android.view.View;

final class TableDialogOkClickListener
implements View.OnClickListener {
    private PlayingActivity activity;
    private boolean shouldFinish;

    TableDialogOkClickListener(PlayingActivity activity, boolean shouldFinish) {
        this.activity = activity;
        this.shouldFinish = shouldFinish;
    }

    public final void onClick(View view) {
        if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
            this.activity.dialog.dismiss();
        }
        if (this.shouldFinish) {
            this.activity.config.isPlaying = false;
            this.activity.finish();
            // overridePendingTransition takes effect when called right after finish(), replacing
            // the default exit animation.
            this.activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }
    }
}
