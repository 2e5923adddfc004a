/*
 * Ticks once a second for the maintenance countdown: each tick lowers countdownSeconds and clears
 * lowTimeWarning, then at 180 or fewer sets it again and posts 1071. At zero or below it cancels
 * itself and runs MaintenanceRedirectTask on the UI thread.
 */
package utils;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
    final ConnectionManager connectionManager;

    CountdownTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() { if (connectionManager.countdownSeconds <= 0) { cancel();

        connectionManager.activity.runOnUiThread(new MaintenanceRedirectTask(this));
    } else {
        connectionManager.countdownSeconds--;
        connectionManager.lowTimeWarning = false;

        if (connectionManager.countdownSeconds <= 180) {
            connectionManager.lowTimeWarning = true;
            ConnectionManager.sendMessage(1071, null);
        }

    }
    }
}
