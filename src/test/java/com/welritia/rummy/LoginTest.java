/*
 * Walks the login screen through its entry paths against the test server: a new guest, a returning
 * player whose id is stored in preferences, a Facebook login, and a refused login. It also covers
 * the wake lock held while the screen is resumed, and a phone-state permission request that is
 * cancelled and later granted. The tests check which messages reached the server and what the
 * lobby shows afterwards.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import utils.AppInitializer;
import utils.JsonKeys;
import utils.MessageTypes;
import utils.PreferenceManager;

public class LoginTest extends AppTestBase {

	/**
	 * Other test classes use this to read lobby labels, so the id must belong to a TextView.
	 */
	static String shown(Dashboard lobby, int id) {
		return ((TextView) lobby.findViewById(id)).getText().toString();
	}

	/**
	 * Initializes the app's storage before writing the id, so the id is in place before launch; a
	 * stored id makes the app log in by itself, as the returning-player test shows.
	 */
	static void storePlayer(String id) {
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
		PreferenceManager.setPlayerId(id);
	}

	@Test
	public void newPlayerGoesAsGuestToTheLobby() throws Exception {
		Login login = launch();
		click(login, R.id.guest_btn);
		click(started(GotoFacebook.class), R.id.no_btn);
		Dashboard lobby = started(Dashboard.class);
		// A new guest causes a CUN message, which the returning-player test expects to be absent.
		assertTrue(server.received().contains(MessageTypes.cunCode));
		String id = server.lastData(MessageTypes.spCode).getString(JsonKeys.PLAYER_NAME);
		assertEquals(server.player(id).getString("name"), shown(lobby, R.id.dashboard_name));
		// A new guest starts with 5,000 chips, shown with a thousands separator.
		assertEquals("5,000", shown(lobby, R.id.dashboard_chips));
	}

	@Test
	public void returningPlayerLogsInByItself() throws Exception {
		storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		assertEquals("Guest1001", shown(lobby, R.id.dashboard_name));
		assertTrue(!server.received().contains(MessageTypes.cunCode));
	}

	@Test
	public void facebookLoginReachesTheLobby() throws Exception {
		click(launch(), R.id.facebook_btn);
		Dashboard lobby = started(Dashboard.class);
		assertEquals("FB", server.lastData(MessageTypes.spCode).getString(JsonKeys.LOGIN_TYPE));
		assertEquals("Test Player", shown(lobby, R.id.dashboard_name));
		assertEquals("Level: 5", shown(lobby, R.id.dashboard_level));
	}

	@Test
	public void failedLoginShowsTheServersMessage() throws Exception {
		// The server refuses the seeded account p1003 with the blocked message.
		storePlayer("p1003");
		Login login = launch();
		waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your account is blocked.", shadowOf(alert).getMessage().toString());
		// The login screen stays open after the refusal.
		assertTrue(!login.isFinishing());
	}

	@Test
	public void theScreenIsKeptOnWhileTheLoginScreenShows() throws Exception {
		// Built directly rather than through launch, so only the lifecycle drives the wake lock:
		// it is held after setup, released on pause and taken again on resume.
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		login.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		login.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aCancelledPermissionRequestAsksAgainAndTheLoginGoesOnOnceGranted() throws Exception {
		storePlayer("p1001");
		String phone = android.Manifest.permission.READ_PHONE_STATE;
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(phone);
		// As at the app's first start, the permissions are checked from the first.
		java.lang.reflect.Field index = Login.class.getDeclaredField("permissionIndex");
		index.setAccessible(true);
		// The field is static, so it is set on null; a value of 0 makes the check start from the
		// first permission.
		index.set(null, 0);
		Login login = launch();
		waitUntil("the request", () -> shadowOf(login).getLastRequestedPermission() != null);
		assertEquals(phone, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
		// Takes the pending started activity off the application's queue before the result is fed
		// back.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The request's dialog is cancelled: no permission and no result come back.
		login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode, new String[0], new int[0]);
		// After the empty result a dialog titled Stop appears; the permission is granted before
		// its first button is pressed, so the login then goes on to the lobby.
		waitUntil("the permission dialog", () -> "Stop".equals(dialogText(R.id.dialog_title)));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertEquals("Guest1001", shown(started(Dashboard.class), R.id.dashboard_name));
	}
}
