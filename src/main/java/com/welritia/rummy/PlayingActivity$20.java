package com.welritia.rummy;

final class PlayingActivity$20
implements Runnable {
    private PlayingActivity activity;

    PlayingActivity$20(PlayingActivity activity) {
        this.activity = activity;
    }

    /**
     * Issues sendDataRequest on whichever thread runs this task.
     */
    public final void run() {
        this.activity.sendDataRequest();
    }
}
