package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import gameserver.ProfileRequests;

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

	/** Another player's profile as the buddies screen opens it: the MP reply as the profileJson extra. */
	Activity_Profile otherProfile(String me, String other, boolean facebook) throws Exception {
		if (facebook) {
			click(launch(), R.id.facebook_btn);
		} else {
			LoginTest.storePlayer(me);
			launch();
		}
		return profileFrom(started(Dashboard.class), me, other);
	}

	Activity_Profile profileFrom(Dashboard lobby, String me, String other) throws Exception {
		JSONObject reply = new JSONObject().put(MessageTypes.messageTypeKey, MessageTypes.mpCode)
				.put(JsonKeys.data, ProfileRequests.profile(server, server.player(me), server.player(other)));
		return Robolectric.buildActivity(Activity_Profile.class, new Intent(lobby, Activity_Profile.class)
				.putExtra(JsonKeys.profileJson, reply.toString())).setup().get();
	}

	static Dialog newDialog(Dialog before) throws Exception {
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void anotherPlayersProfileShowsItsRelation() throws Exception {
		server.player("p1001").put("blockedUsers", new JSONArray().put("p1002"));
		Activity_Profile p = otherProfile("p1001", "p1002", false);
		assertEquals("Test Player", text(p.findViewById(R.id.activity_profile_username)));
		assertEquals("25,000", text(p.findViewById(R.id.activity_profile_chips)));
		assertEquals("121", text(p.findViewById(R.id.activity_profile_handswon)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.profile_isvip).getVisibility());
		assertEquals(p.getString(R.string.AddBuddy), text(p.findViewById(R.id.profile_addbuddy)));
		assertEquals(p.getString(R.string.UnBlockUser), text(p.findViewById(R.id.profile_blockuser)));
		assertEquals(View.GONE, p.findViewById(R.id.profile_invitebtn).getVisibility());
		assertTrue(!p.findViewById(R.id.profile_sendgift).isEnabled());
	}

	@Test
	public void buddyIsAddedThenRemoved() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		Activity_Profile p = profileFrom(lobby, "p1001", "p1002");
		Dialog before = ShadowDialog.getLatestDialog();
		click(p, R.id.profile_addbuddy);
		newDialog(before).findViewById(R.id.dialog_btn1).performClick();
		assertTrue(p.isFinishing());
		assertEquals("p1002", server.lastData(MessageTypes.abCode).getString(JsonKeys.targetId));
		assertEquals("p1001", server.player("p1002").getJSONArray("buddyRequests").getJSONObject(0).getString(JsonKeys.SENDER_ID));
		server.player("p1001").put("buddies", new JSONArray().put("p1002"));
		server.player("p1002").put("buddies", new JSONArray().put("p1001"));
		Activity_Profile again = profileFrom(lobby, "p1001", "p1002");
		assertEquals(again.getString(R.string.RemoveBuddy), text(again.findViewById(R.id.profile_addbuddy)));
		click(again, R.id.profile_addbuddy);
		waitUntil("RB", () -> server.player("p1002").getJSONArray("buddies").length() == 0);
		assertEquals(0, server.player("p1001").getJSONArray("buddies").length());
	}

	@Test
	public void blockThenUnblock() throws Exception {
		Activity_Profile p = otherProfile("p1001", "p1002", false);
		click(p, R.id.profile_blockuser);
		waitUntil("label flip", () -> text(p.findViewById(R.id.profile_blockuser)).equals(p.getString(R.string.UnBlockUser)));
		assertEquals("p1002", server.player("p1001").getJSONArray("blockedUsers").getString(0));
		tap(p, R.id.profile_blockuser);
		waitUntil("unblocked", () -> server.player("p1001").getJSONArray("blockedUsers").length() == 0);
		assertEquals("p1002", server.lastData(MessageTypes.ubuCode).getString(JsonKeys.targetId));
	}

	@Test
	public void chatAsksTheThreadSendsAndAppends() throws Exception {
		ProfileRequests.chat(server, "p1002", "p1001", "hello there");
		Activity_Profile p = otherProfile("p1001", "p1002", false);
		Dialog before = ShadowDialog.getLatestDialog();
		click(p, R.id.profile_message);
		Dialog chat = newDialog(before);
		assertEquals("p1002", server.lastData(MessageTypes.gcthCode).getString(JsonKeys.chatUserId));
		ListView lines = (ListView) chat.findViewById(R.id.listview);
		assertEquals(1, lines.getAdapter().getCount());
		((TextView) chat.findViewById(R.id.edit)).setText("hi back");
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals(2, lines.getAdapter().getCount());
		waitUntil("PC", () -> server.lastData(MessageTypes.pcCode) != null);
		assertEquals("hi back", server.lastData(MessageTypes.pcCode).getString(JsonKeys.message));
		ProfileRequests.chat(server, "p1002", "p1001", "see you");
		waitUntil("incoming line", () -> lines.getAdapter().getCount() == 3);
		chat.findViewById(R.id.close_btn).performClick();
		assertTrue(!chat.isShowing());
	}

	@Test
	public void facebookGiftIsReportedAndReportOpensWithThePlayer() throws Exception {
		server.player("p1001").put("fbId", "100000000000009");
		Activity_Profile p = otherProfile("p1002", "p1001", true);
		click(p, R.id.profile_sendgift);
		waitUntil("SCFB", () -> server.lastData(MessageTypes.scfbCode) != null);
		assertEquals("p1001", server.lastData(MessageTypes.scfbCode).getJSONArray(JsonKeys.FRIEND_IDS).getString(0));
		assertTrue(!p.findViewById(R.id.profile_sendgift).isEnabled());
		tap(p, R.id.activity_profile_report);
		Report report = started(Report.class);
		assertEquals("p1001", report.getIntent().getStringExtra("id"));
		assertEquals("Guest1001", text(report.findViewById(R.id.report_name)));
	}
}
