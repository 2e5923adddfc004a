/*
 * Robolectric tests of what happens when the app starts, each run against the test server from
 * AppTestBase, which is set up before launch to report a newer version, a forced update,
 * maintenance, or with the device left without a network. launchOnTop fills the activity manager's
 * task list so that Login is reported as the top task, then launches the app. updateDialog and
 * waitForLoginButtons poll with waitUntil, because the dialog and the enabled buttons appear only
 * after the server has answered.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends AppTestBase {

	/** Launches Login with the device reporting it as the top task (Robolectric lists none by itself). */
	private static Login launchOnTop() {
		// Without this task entry the shadow ActivityManager reports no running tasks, so Login
		// would not be seen as the top activity.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), Login.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		return launch();
	}

	private static AlertDialog updateDialog() throws Exception {
		// Polls because the update dialog is shown only after the version reply arrives.
		waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitForLoginButtons(Login login) throws Exception {
		// The login screen counts as ready only once the default screen is GONE and both the guest
		// and Facebook buttons are enabled.
		waitUntil("login buttons", () -> login.findViewById(R.id.default_screen).getVisibility() == View.GONE
				&& login.findViewById(R.id.guest_btn).isEnabled() && login.findViewById(R.id.facebook_btn).isEnabled());
	}

	@Test
	public void newerServerVersionOffersAnUpdateWhoseCancelGoesOnAndIsRemembered() throws Exception {
		server.setServerVersion("1.0.1", false);
		Login login = launchOnTop();
		AlertDialog dialog = updateDialog();
		// While the update dialog is up, guest login stays disabled.
		assertFalse(login.findViewById(R.id.guest_btn).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForLoginButtons(login);
		// A new launch (new process, server up again) with the same server version: no dialog this time.
		stopServer();
		startServer();
		server.setServerVersion("1.0.1", false);
		waitForLoginButtons(launchOnTop());
		// The latest dialog is still the first one, so the relaunch with the same version created
		// no new dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdateOffersOnlyTheDownload() throws Exception {
		server.setServerVersion("1.0.1", true);
		Login login = launchOnTop();
		AlertDialog dialog = updateDialog();
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		// Not cancelable, so the forced dialog cannot be dismissed with back or an outside touch.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(login.findViewById(R.id.guest_btn).isEnabled());
	}

	@Test
	public void serverInMaintenanceShowsTheCountdown() throws Exception {
		server.setMaintenance(true, 7200);
		launch();
		Maintenance screen = started(Maintenance.class);
		TextView timer = screen.findViewById(R.id.Timer);
		// 7200 seconds is 02:00:00, so once the countdown has ticked it reads 01:59:5x; matching
		// only the prefix leaves the exact second open.
		waitUntil("countdown", () -> timer.isShown() && timer.getText().toString().startsWith("Rummy Game wil be up in  01:59:5"));
		assertEquals(screen.getString(R.string.maintenance_msg), ((TextView) screen.findViewById(R.id.firstline)).getText().toString());
	}

	@Test
	public void withoutNetworkTryAgainSaysNoInternet() throws Exception {
		// A null active network info makes the device report no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		launch();
		Maintenance screen = started(Maintenance.class);
		assertEquals(screen.getString(R.string.InternetProblem1), ((TextView) screen.findViewById(R.id.firstline)).getText().toString());
		// Try again with the network still down (the dialog's OK would end the process: not pressed).
		click(screen, R.id.button_ok);
		assertEquals(screen.getString(R.string.No_Internet_Connection),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}
}
