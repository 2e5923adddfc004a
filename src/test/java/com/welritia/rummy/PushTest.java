/*
 * Tests push registration, incoming push notifications, the lobby's reminder alarm and the
 * network-change receiver. The app is only launched; the service it asks to start is then built
 * and run by hand with Robolectric. Incoming pushes are sent as broadcasts to the app's package,
 * with the running tasks and processes faked through the ActivityManager shadow, so the app sees
 * itself as in the background or cached. Results are read from the notification manager, the
 * stored preferences, the registered receivers and a screen's message handler.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utils.GameConfig;
import utils.PreferenceManager;

public class PushTest extends AppTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the service the app was asked to start, as the platform would. */
	static void runStartedService() throws Exception {
		// Peeking first leaves the Intent queued until a service start is seen, and the component
		// check then confirms it is GCMIntentService.
		waitUntil("service started", () -> shadowOf(app()).peekNextStartedService() != null);
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// startCommand runs onStartCommand with the queued Intent, as the platform would after
		// create.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static Notification posted() {
		// Reads the first posted notification; each test posts just one.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	@Test
	public void registrationStoresTheIdAndReachesLogin() throws Exception {
		launch();
		runStartedService();
		// The id registered with GCM is copied into the app's preferences.
		assertEquals(GCMRegistrar.getRegistrationId(app()), PreferenceManager.getRegistrationId());
		assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(GameConfig.BROADCAST_REGISTRATION_INTENT)));
	}

	@Test
	public void pushInTheBackgroundNotifiesAndOpensLogin() throws Exception {
		// Another app's activity on top of the only task makes the app look like it is in the
		// background.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));
		// setPackage limits the broadcast to this app's receivers; the extras carry the title,
		// text and count of the push.
		app().sendBroadcast(new Intent(GCMBaseIntentService.RECEIVE).setPackage(app().getPackageName())
				.putExtra("title", "Weekly contest").putExtra("message", "You won 10,000 chips").putExtra("msgcnt", "1"));
		runStartedService();
		Notification n = posted();
		assertEquals("Weekly contest", n.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the notification opens Login.
		assertEquals(Login.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushWhileTheAppIsCachedNotifies() throws Exception {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
		// Here the app's own lobby is on top, but its process is marked cached, which must still
		// count as not in front.
		own.topActivity = new ComponentName(app(), Dashboard.class);
		shadowOf(am).setTasks(Arrays.asList(own));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app().getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(process));
		app().sendBroadcast(new Intent(GCMBaseIntentService.RECEIVE).setPackage(app().getPackageName())
				.putExtra("title", "Weekly contest").putExtra("message", "You won 10,000 chips").putExtra("msgcnt", "1"));
		runStartedService();
		assertEquals("Weekly contest", posted().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void lobbyLeftSchedulesTheMagicBoxReminder() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		// Leaving the lobby sets the magic box alarm.
		started(Dashboard.class).onStop();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Firing the alarm's PendingIntent stands in for the alarm going off.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		waitUntil("reminder", () -> !shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertEquals("Magic box is full.Collect Now!", posted().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void lostNetworkReachesTheCurrentScreen() throws Exception {
		launch();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No network info for mobile makes the change read as lost.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// One receiver, declared once in the manifest: each change reaches the screens once.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(change).size());
		// The receivers are called directly; sending a broadcast would not run them synchronously
		// here.
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(change)) r.onReceive(app(), change);
		// The loss is passed on as a message queued on the Login handler, the screen in front
		// after launch.
		assertTrue(Login.messageHandler.hasMessages(1049));
	}
}
