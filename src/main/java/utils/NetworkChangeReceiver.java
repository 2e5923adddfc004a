/*
 * Reacts to connectivity broadcasts by checking the Wi-Fi and mobile networks. When neither is
 * connected, or neither is reported, it sends message 1049 through ConnectionManager with a null
 * payload. Every branch also runs the foreground check.
 */
package utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

        GameConfig scaler = GameConfig.getInstance();

        @Override
        public void onReceive(final Context context, final Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // If neither network type is reported, this counts as having no network.
            if (wifiInfo != null || dataInfo != null) {
                // A connected network of either type sends nothing.
                if ((wifiInfo != null && wifiInfo.isConnected()) || (dataInfo != null && dataInfo.isConnected())) {
                    isAppInForeground(context);
                } else {

                    // Reached when at least one network type is reported but none is connected,
                    // including when the only reported network is down.
                    ConnectionManager.sendMessage(1049, null);
                    isAppInForeground(context);
                }

            } else {
                //NO NETWORK AVAIL
                ConnectionManager.sendMessage(1049, null);
                isAppInForeground(context);
            }
        }

        /**
         * Treats the app as in front when the top activity of the first running task belongs to
         * this package, ignoring case; an empty task list gives false.
         */
        private static boolean isAppInForeground(Context context) {
           ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
           List runningTaskInfo = activityManager.getRunningTasks(2147483647);
            boolean isActivityFound = false;
            if (runningTaskInfo.size() > 0) {
                isActivityFound = ((ActivityManager.RunningTaskInfo)runningTaskInfo.get(0)).topActivity.getPackageName().toString().equalsIgnoreCase(context.getPackageName().toString());
            }

            return isActivityFound;
        }
    }
