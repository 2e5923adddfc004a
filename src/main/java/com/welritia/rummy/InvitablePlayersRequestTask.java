/*
 * Runnable whose only action is to call sendDataRequest on the stored PlayingActivity.
 */
package com.welritia.rummy;

final class InvitablePlayersRequestTask
implements Runnable {
    private PlayingActivity activity;

    InvitablePlayersRequestTask(PlayingActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.sendDataRequest();
    }
}
