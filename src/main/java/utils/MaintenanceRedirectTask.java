/*
 * Runs on the UI thread once the maintenance countdown reaches zero: it sets the maintenance flags
 * in the shared game state, replaces the current screen with Maintenance using value 0, and
 * finishes the current activity.
 */
package utils;

import android.content.Intent;

import com.welritia.rummy.Maintenance;

final class MaintenanceRedirectTask implements Runnable { final CountdownTask countdownTask;

    MaintenanceRedirectTask(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }

    @Override
    public void run() {
        // isMaintenanceLocked makes the connect and disconnect listeners return early. Clearing
        // messageHandler drops further UI messages after the redirect.
        countdownTask.connectionManager.gameState.isMaintenanceLocked = true;
        countdownTask.connectionManager.gameState.isServerMaintenance = true;

        Intent intent = new Intent(countdownTask.connectionManager.activity.getApplicationContext(), Maintenance.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Value 0 here, while the connection-failure redirects in ConnectionManager and
        // ReconnectTask pass 1.
        intent.putExtra("value", 0);
        countdownTask.connectionManager.activity.startActivity(intent);
        countdownTask.connectionManager.activity.finish();

        ConnectionManager.messageHandler = null;
    }
}
