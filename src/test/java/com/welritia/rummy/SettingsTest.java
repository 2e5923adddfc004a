/*
 * Tests on the settings the server sends after login and on a fresh launch after backing out of
 * the lobby. Both store player p1001 first, so the launch goes straight to the lobby.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import utils.GameConfig;
import utils.MessageTypes;

public class SettingsTest extends AppTestBase {

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void serverSettingsAfterLoginGiveTheFreeChipsRewards() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		waitUntil("settings", () -> GameConfig.getInstance().baseUrl != null);
		GetFreeChips screen = FreeChipsTest.freeChips(lobby, false);
		// The free-chips screen shows the server's share and video rewards as plain numbers, with
		// no thousands separator.
		assertEquals(String.valueOf(server.state.getLong("shareRewardChips")), text(screen, R.id.share_facebook));
		assertEquals(String.valueOf(server.state.getLong("videoRewardChips")), text(screen, R.id.watch_text));
		assertEquals("1000", text(screen, R.id.invite_facebook));
		// baseUrl points at the test server's HTTP port on loopback.
		assertEquals("http://127.0.0.1:" + server.httpPort + "/", GameConfig.getInstance().baseUrl);
	}

	@Test
	public void newLaunchAfterBackFromTheLobbyLogsInAgain() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		// A positive timeoutMs is the sign that the settings have arrived.
		waitUntil("settings", () -> GameConfig.getInstance().timeoutMs > 0);
		lobby.onBackPressed();
		assertTrue(lobby.isFinishing());
		// Remembers where the last SP message sits in the received list; a later SP after relaunch
		// shows a new login.
		int logins = server.received().lastIndexOf(MessageTypes.spCode);
		Login again = launch();
		// The relaunched login screen offers 2,000 free chips for Facebook.
		assertEquals("2,000 Free Chips", text(again, R.id.facebook_chip));
		assertEquals("Guest1001", LoginTest.shown(started(Dashboard.class), R.id.dashboard_name));
		assertTrue(server.received().lastIndexOf(MessageTypes.spCode) > logins);
	}
}
