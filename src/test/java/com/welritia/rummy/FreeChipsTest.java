/*
 * Covers the Free Chips screen opened from the lobby, for guests and Facebook players: sharing,
 * inviting, the app-share chooser and a rewarded video. Guest tests start with no Facebook token
 * and come in through the guest login. Rewards are checked against the test server's player
 * record, as the 5,000 starting chips plus the reward amount kept in the server state.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.JsonKeys;
import utils.MessageTypes;

public class FreeChipsTest extends AppTestBase {

	@Before
	public void noFacebookSession() {
		AccessToken.setCurrentAccessToken(null);
	}

	Dashboard guestLobby() throws Exception {
		click(launch(), R.id.guest_btn);
		click(started(GotoFacebook.class), R.id.no_btn);
		return started(Dashboard.class);
	}

	/** Free Chips from the lobby, on the Earn tab when asked. */
	static GetFreeChips freeChips(Dashboard lobby, boolean earn) throws Exception {
		click(lobby, R.id.dashboard_free_chips);
		GetFreeChips screen = started(GetFreeChips.class);
		// When earn is false the screen stays on its opening tab.
		if (earn) click(screen, R.id.activity_gfc_e);
		return screen;
	}

	/**
	 * Reads the player id from the last login message the server received, so it works only after
	 * a login.
	 */
	String me() throws Exception {
		return server.lastData(MessageTypes.spCode).getString(JsonKeys.PLAYER_NAME);
	}

	@Test
	public void shareOnFacebookLogsInSharesAndIsCredited() throws Exception {
		GetFreeChips screen = freeChips(guestLobby(), false);
		click(screen, R.id.share_facebook_btn);
		waitUntil("shared", screen::isFinishing);
		String id = me();
		// A guest starts with 5,000 chips, so after one credit the total is 5000 plus
		// shareRewardChips; a reward of 1,000 would give 6,000.
		waitUntil("share credit", () -> server.player(id).getLong("chips") == 5000 + server.state.getLong("shareRewardChips"));
		assertEquals(JsonKeys.facebookShare, server.lastData(MessageTypes.uffCode).getString(JsonKeys.updateType));
		assertEquals(1, server.player(id).getInt(JsonKeys.facebookShare));
	}

	@Test
	public void inviteWithoutFacebookAsksForTheLoginWhichTheLobbyStarts() throws Exception {
		click(freeChips(guestLobby(), true), R.id.invite_facebook_btn);
		UnlockNewModes prompt = started(UnlockNewModes.class);
		// The size of the received list before the tap marks where new messages begin, so a login
		// code at or after that index is the new Facebook login.
		int logins = server.received().size();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		assertTrue(prompt.isFinishing());
		waitUntil("Facebook login", () -> server.received().lastIndexOf(MessageTypes.spCode) >= logins);
		assertEquals("FB", server.lastData(MessageTypes.spCode).getString(JsonKeys.LOGIN_TYPE));
	}

	@Test
	public void facebookPlayerInvitesFriends() throws Exception {
		click(launch(), R.id.facebook_btn);
		click(freeChips(started(Dashboard.class), true), R.id.invite_facebook_btn);
		Invite invite = started(Invite.class);
		GridView grid = (GridView) invite.findViewById(R.id.gridview);
		// Three friend rows must show, with Ravi in row 1.
		waitUntil("friends listed", () -> grid.getChildCount() == 3);
		assertEquals("Ravi", ((TextView) grid.getChildAt(1).findViewById(R.id.user_name_text)).getText().toString());
		// One friend's Invite, then Invite all.
		grid.getChildAt(1).findViewById(R.id.select_check).performClick();
		waitUntil("one reported", () -> server.received().contains(MessageTypes.scfbCode));
		// A single invite reports only that friend's id.
		assertEquals("[\"100000000000003\"]", server.lastData(MessageTypes.scfbCode).getJSONArray(JsonKeys.FRIEND_IDS).toString());
		click(invite, R.id.invite_selectalltext);
		// Two SCFB messages are needed: the first index being lower than the last shows the
		// invite-all report came after the single one.
		waitUntil("all reported", () -> invite.isFinishing()
				&& server.received().indexOf(MessageTypes.scfbCode) < server.received().lastIndexOf(MessageTypes.scfbCode));
		JSONArray all = server.lastData(MessageTypes.scfbCode).getJSONArray(JsonKeys.FRIEND_IDS);
		assertEquals("[\"100000000000002\",\"100000000000003\",\"100000000000004\"]", all.toString());
	}

	@Test
	public void shareAppOpensTheChooserWithTheShareText() throws Exception {
		GetFreeChips screen = freeChips(guestLobby(), true);
		click(screen, R.id.share_btn);
		// The share button starts a chooser that wraps the real share intent, which is read back
		// from EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Join me in world's largest Rummy"));
	}

	@Test
	public void watchedVideoIsRewardedByTheServerAndShownInTheLobby() throws Exception {
		Dashboard lobby = guestLobby();
		GetFreeChips screen = freeChips(lobby, false);
		click(screen, R.id.watch_btn_r);
		waitUntil("video played", screen::isFinishing);
		// The host brings the lobby back once the screen has closed.
		lobby.onResume();
		// The lobby must show 5,500, and the server must hold 5,000 plus videoRewardChips, so with
		// this test data the video reward is 500.
		waitUntil("reward in the lobby", () -> LoginTest.shown(lobby, R.id.dashboard_chips).equals("5,500"));
		assertEquals(10, server.lastData(MessageTypes.rvtCode).getInt("field"));
		assertEquals(5000 + server.state.getLong("videoRewardChips"), server.player(me()).getLong("chips"));
	}
}
