package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import utils.MessageTypes;

public class LoginTest extends AppTestBase {

	@Test
	public void newPlayerGoesAsGuestToTheLobby() throws Exception {
		Login login = launch();
		click(login, R.id.guest_btn);
		click(started(GotoFacebook.class), R.id.no_btn);
		Dashboard lobby = started(Dashboard.class);
		assertTrue(server.received().contains(MessageTypes.cunCode));
		String id = server.lastData(MessageTypes.spCode).getString(utils.JsonKeys.PLAYER_NAME);
		assertEquals(server.player(id).getString("name"), ((TextView) lobby.findViewById(R.id.dashboard_name)).getText().toString());
		assertEquals("5,000", ((TextView) lobby.findViewById(R.id.dashboard_chips)).getText().toString());
	}
}
