/*
 * Drives the app through a guest login into the lobby, then tests the socket connection held by
 * the shared ConnectionManager against the test server inherited from AppTestBase. The tests move
 * the main looper's clock forward to run heartbeats and idle countdowns. They also drop or stop
 * the server, and push maintenance notices or kicks, to check which dialog or screen follows.
 * Message counts come from the server's list of received codes, read after the traffic each test
 * waits for.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

public class ConnectionTest extends AppTestBase {

	/**
	 * This is the guest path every test here starts from: tap guest on the login screen, decline
	 * the Facebook offer, and return the lobby once it has started.
	 */
	Dashboard lobby() throws Exception {
		click(launch(), R.id.guest_btn);
		click(started(GotoFacebook.class), R.id.no_btn);
		return started(Dashboard.class);
	}

	/**
	 * The received list holds one entry per message, so repeated codes each count.
	 */
	int count(String code) {
		return Collections.frequency(server.received(), code);
	}

	@Test
	public void answeredHeartbeatsKeepTheConnectionUntilTheIdleTimeout() throws Exception {
		Dashboard lobby = lobby();
		ConnectionManager cm = GameConfig.getInstance().gameServer;
		// The miss counter is private, so reflection reads it; a zero after each step shows the
		// last heartbeat was answered.
		Field misses = ConnectionManager.class.getDeclaredField("heartbeatMisses");
		misses.setAccessible(true);
		Dialog before = ShadowDialog.getLatestDialog();
		// 5 s of app time a step, each heartbeat answered before the next goes out.
		while (!SocialTest.opened(Dashboard.class)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			waitUntil("heartbeat answered", () -> misses.getInt(cm) == 0);
			// The connection must hold, with no new dialog, only while the heartbeat count is at
			// most 100; past that the loop just waits for the Dashboard to count as opened again.
			if (count(MessageTypes.hbCode) <= 100) {
				assertTrue(cm.isConnected());
				assertSame(before, ShadowDialog.getLatestDialog());
			}
		}
		// The idle timeout must not come before more than 100 heartbeats have gone out.
		assertTrue(count(MessageTypes.hbCode) > 100);
		started(Dashboard.class);
		assertFalse(cm.isConnected());
		assertEquals(lobby.getString(R.string.It_seems_you_were_Idle_for_long_times_Please_Reconnect), dialogText(R.id.dialog_message));
	}

	@Test
	public void droppedConnectionIsReestablishedThenGivesUpToMaintenance() throws Exception {
		Dashboard lobby = lobby();
		// Rejoin must be on for this test; the login count taken next is the baseline that the
		// reconnect must exceed.
		assertTrue(GameConfig.getInstance().isRejoinOn);
		int logins = count(MessageTypes.spCode);
		server.dropConnections();
		waitUntil("login again", () -> count(MessageTypes.spCode) > logins && GameConfig.getInstance().gameServer.isConnected());
		assertEquals(lobby.getString(R.string.Re_establishing_lost_connection), dialogText(R.id.progress_text));
		// With the server stopped, the next reconnect cannot succeed, and the app must land on
		// Maintenance with the internet-problem text.
		server.stop();
		Maintenance m = started(Maintenance.class);
		assertEquals(m.getString(R.string.InternetProblem1), ((TextView) m.findViewById(R.id.firstline)).getText().toString());
	}

	@Test
	public void anIdleTimeoutDuringMaintenanceDisconnectsOnce() throws Exception {
		lobby();
		server.pushMaintenanceNotice(1, 7200, "Back at noon");
		started(Maintenance.class);
		// Maintenance keeps the connection; the idle countdown runs out under it.
		int[] disconnects = {0};
		// The replacement handler consumes every message and counts those whose what is 71; the
		// one-element array lets the lambda change the count.
		ConnectionManager.setMessageHandler(new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 71) disconnects[0]++;
			return true;
		}));
		// Eleven minutes of app time run in one go, so a count of exactly one shows the message
		// was not repeated on later ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertEquals(1, disconnects[0]);
	}

	@Test
	public void maintenanceNoticeIsShownAndAKickSendsBackToLogin() throws Exception {
		lobby();
		server.pushMaintenanceNotice(3600, 7200, "Back at noon");
		waitUntil("notice", () -> "Back at noon".equals(dialogText(R.id.dialog_message)));
		// The kicked name is the one the app sent in its last login message, and kick must return
		// true.
		assertTrue(server.kick(server.lastData(MessageTypes.spCode).getString(JsonKeys.PLAYER_NAME)));
		started(Dashboard.class);
		Login login = started(Login.class);
		assertEquals(login.getString(R.string.You_logged_in_another_device), dialogText(R.id.dialog_message));
	}
}
