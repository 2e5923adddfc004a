/*
 * Re-enables the playing screen's back, rate and notification buttons and gives each its normal
 * background, on the UI thread, so the task can be posted from any thread.
 */
package com.welritia.rummy;

final class TopButtonsEnableTask
implements Runnable {
    final PlayingActivity activity;

    TopButtonsEnableTask(PlayingActivity playingActivity) {
        this.activity = playingActivity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The screen may already be closing when this runs, and its buttons are then left
                // alone.
                if (!TopButtonsEnableTask.this.activity.isFinishing()) {
                    TopButtonsEnableTask.this.activity.backButton.setBackgroundResource(R.drawable.playingback_btn);
                    TopButtonsEnableTask.this.activity.rateButton.setBackgroundResource(R.drawable.friend);
                    TopButtonsEnableTask.this.activity.notificationButton.setBackgroundResource(R.drawable.notification_btn1);
                    TopButtonsEnableTask.this.activity.backButton.setEnabled(true);
                    TopButtonsEnableTask.this.activity.rateButton.setEnabled(true);
                    TopButtonsEnableTask.this.activity.notificationButton.setEnabled(true);
                }
            }
        });
    }
}
