/*
 * Runs every reconnectPeriod on reconnectTimer after an unexpected disconnect in rejoin mode. Each
 * run spends one retry; it stops the timer once the socket is connected, otherwise drops and
 * rebuilds the connection, and opens Maintenance with value 1 when the budget is gone.
 */
package utils;

import android.content.Intent;

import com.welritia.rummy.Maintenance;

import java.util.TimerTask;

/**
 * Periodic reconnect attempt for the {@link ConnectionManager}.
 * <p>
 * Retries the connection until it is up again; when the retries are used up
 * it opens the maintenance screen.
 */
final class ReconnectTask extends TimerTask {
    final ConnectionManager manager;

    ReconnectTask(ConnectionManager connectionManager) {
        manager = connectionManager;
    }

    @Override
    public void run() {

        // The decrement comes before the check: starting from 5, runs one to five may reconnect,
        // and the sixth, about 25 seconds after the first, sees -1 and opens Maintenance.
        manager.reconnectRetries--;

        Logger.log("<<<<....ZZZZ 4");

        if (manager.reconnectRetries < 0) {
            if (manager.reconnectTimer != null) {
                manager.reconnectTimer.cancel();
                manager.reconnectTimer = null;
            }

            Logger.log("<<<<....ZZZZ 5");
            manager.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("<<<<....ZZZZ 555");

                    Intent intent = new Intent(manager.activity.getApplicationContext(), Maintenance.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("value", 1);
                    manager.activity.startActivity(intent);
                    manager.activity.finish();
                }
            });

        } else {
            Logger.log("<<<<....ZZZZ 6");

            if (manager.isConnected()) {
                if (manager.reconnectTimer != null) {
                    manager.reconnectTimer.cancel();
                    manager.reconnectTimer = null;
                }

                Logger.log("<<<<....ZZZZ 7");
            } else {
                Logger.log("<<<<....ZZZZ 8");

                // attempts goes to 0 so the next handled connect on the login screen posts 1080
                // again; connect() then builds a new socket because the old one is not connected.
                manager.gameState.attempts = 0;

                manager.disconnect();
                manager.connect();
            }
        }
    }

}
