package com.welritia.rummy;

final class PlayingActivity$21
implements Runnable {
    final PlayingActivity activity;

    PlayingActivity$21(PlayingActivity playingActivity) {
        this.activity = playingActivity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skipped once the activity is finishing, so views of a closing screen are not
                // touched. Otherwise the back, rate and notification buttons get their active
                // images and accept clicks again.
                if (!PlayingActivity$21.this.activity.isFinishing()) {
                    PlayingActivity$21.this.activity.backButton.setBackgroundResource(R.drawable.playingback_btn);
                    PlayingActivity$21.this.activity.rateButton.setBackgroundResource(R.drawable.friend);
                    PlayingActivity$21.this.activity.notificationButton.setBackgroundResource(R.drawable.notification_btn1);
                    PlayingActivity$21.this.activity.backButton.setEnabled(true);
                    PlayingActivity$21.this.activity.rateButton.setEnabled(true);
                    PlayingActivity$21.this.activity.notificationButton.setEnabled(true);
                }
            }
        });
    }
}
