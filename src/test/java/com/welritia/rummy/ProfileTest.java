package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import utils.JsonKeys;
import utils.MessageTypes;
import utils.PreferenceManager;

public class ProfileTest extends AppTestBase {

	static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	/** A second tap on the screen: the profile takes one click a second, so a second of app time passes first. */
	static void tap(Activity activity, int id) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(activity, id);
	}

	/** The own profile, opened from the lobby. */
	Activity_Profile ownProfile(String id) throws Exception {
		LoginTest.storePlayer(id);
		launch();
		click(started(Dashboard.class), R.id.dashboard_profile);
		return started(Activity_Profile.class);
	}

	@Test
	public void ownProfileFromTheLobbyShowsTheServersAnswer() throws Exception {
		Activity_Profile p = ownProfile("p1001");
		assertEquals("p1001", server.lastData(MessageTypes.mpCode).getString("uid"));
		assertEquals("Guest1001", text(p.findViewById(R.id.activity_profile_username)));
		assertEquals("5,000", text(p.findViewById(R.id.activity_profile_chips)));
		assertEquals("Level: 1", text(p.findViewById(R.id.activity_profile_level)));
		assertEquals(10, ((SeekBar) p.findViewById(R.id.activity_profile_progressbar)).getProgress());
		assertEquals("40", text(p.findViewById(R.id.activity_profile_handsplayed)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.profile_invitebtn).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.profile_addbuddy).getVisibility());
	}

	@Test
	public void renameSendsTheNameAndKeepsTheReply() throws Exception {
		Activity_Profile p = ownProfile("p1001");
		click(p, R.id.profile_changename);
		((TextView) p.findViewById(R.id.e_nameEdit)).setText("  Ace   Player ");
		tap(p, R.id.e_nameokbtn);
		waitUntil("UUN", () -> server.lastData(MessageTypes.uunCode) != null);
		assertEquals("Ace Player", server.lastData(MessageTypes.uunCode).getString(JsonKeys.newName));
		waitUntil("name shown", () -> text(p.findViewById(R.id.activity_profile_username)).equals("Ace Player"));
		assertEquals("Ace Player", PreferenceManager.getCachedPlayerId());
		assertEquals("Ace Player", server.player("p1001").getString("name"));
	}
}
