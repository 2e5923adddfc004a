/*
 * Tests the profile screens and the actions reached from them, using the base class's test server.
 * The own profile is opened from the lobby and its request (MP) is sent. Another player's profile
 * is built directly from the server's MP reply, passed as the profileJson extra. From these
 * profiles the tests drive renaming, buddy add and remove, blocking, chat, Facebook gifting,
 * reporting, picture upload through a crop screen, and buying or choosing avatars. They check the
 * messages the server records, its stored player state and the views that follow. Repeated clicks
 * on one screen go through tap(), which first advances app time by a second.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gameserver.BuddyRequests;
import gameserver.ProfileRequests;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;
import utils.PreferenceManager;

/**
 * The tests share the base class's server, whose players are changed before the screen is built.
 */
public class ProfileTest extends AppTestBase {

	/**
	 * Shortens view assertions; v must be a TextView or the cast fails.
	 */
	static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	/** A second tap on the screen: the profile takes one click a second, so a second of app time passes first. */
	static void tap(Activity activity, int id) throws Exception {
		// Advancing the main looper also runs the posted work that falls due in that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(activity, id);
	}

	/** The own profile, opened from the lobby. */
	Activity_Profile ownProfile(String id) throws Exception {
		LoginTest.storePlayer(id);
		launch();
		click(started(Dashboard.class), R.id.dashboard_profile);
		// Starting the profile sends MP for the stored player, and the views fill from the reply.
		return started(Activity_Profile.class);
	}

	@Test
	public void ownProfileFromTheLobbyShowsTheServersAnswer() throws Exception {
		Activity_Profile p = ownProfile("p1001");
		assertEquals("p1001", server.lastData(MessageTypes.mpCode).getString("uid"));
		assertEquals("Guest1001", text(p.findViewById(R.id.activity_profile_username)));
		assertEquals("5,000", text(p.findViewById(R.id.activity_profile_chips)));
		assertEquals("Level: 1", text(p.findViewById(R.id.activity_profile_level)));
		// Progress 10 and level 1 come from the server's reply for a fresh guest.
		assertEquals(10, ((SeekBar) p.findViewById(R.id.activity_profile_progressbar)).getProgress());
		assertEquals("40", text(p.findViewById(R.id.activity_profile_handsplayed)));
		// On the own profile, invite is offered while add-buddy and report are hidden.
		assertEquals(View.VISIBLE, p.findViewById(R.id.profile_invitebtn).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.profile_addbuddy).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.activity_profile_report).getVisibility());
	}

	@Test
	public void renameSendsTheNameAndKeepsTheReply() throws Exception {
		Activity_Profile p = ownProfile("p1001");
		click(p, R.id.profile_changename);
		((TextView) p.findViewById(R.id.e_nameEdit)).setText("  Ace   Player ");
		// The second click on this profile goes through tap() so the one-click-a-second limit lets
		// it through.
		tap(p, R.id.e_nameokbtn);
		waitUntil("UUN", () -> server.lastData(MessageTypes.uunCode) != null);
		assertEquals("Ace Player", server.lastData(MessageTypes.uunCode).getString(JsonKeys.newName));
		waitUntil("name shown", () -> text(p.findViewById(R.id.activity_profile_username)).equals("Ace Player"));
		// The reply is kept in the local preferences as well as on the server.
		assertEquals("Ace Player", PreferenceManager.getPlayerName());
		assertEquals("Ace Player", server.player("p1001").getString("name"));
	}

	/** Another player's profile as the buddies screen opens it: the MP reply as the profileJson extra. */
	Activity_Profile otherProfile(String me, String other, boolean facebook) throws Exception {
		// The Facebook path signs in from the login screen instead of a stored player id; me is
		// then used only to build the reply.
		if (facebook) {
			click(launch(), R.id.facebook_btn);
		} else {
			LoginTest.storePlayer(me);
			launch();
		}
		return profileFrom(started(Dashboard.class), me, other);
	}

	Activity_Profile profileFrom(Dashboard lobby, String me, String other) throws Exception {
		// The reply is built with the server's own profile builder, seen from me, so relation
		// flags (buddy, blocked) match the server state.
		JSONObject reply = new JSONObject().put(MessageTypes.messageTypeKey, MessageTypes.mpCode)
				.put(JsonKeys.data, ProfileRequests.profile(server, server.player(me), server.player(other)));
		return Robolectric.buildActivity(Activity_Profile.class, new Intent(lobby, Activity_Profile.class)
				.putExtra(JsonKeys.profileJson, reply.toString())).setup().get();
	}

	static Dialog newDialog(Dialog before) throws Exception {
		// Compared by identity with the dialog that existed before, so a dialog still showing from
		// an earlier step does not count.
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void anotherPlayersProfileShowsItsRelation() throws Exception {
		// Blocking is set before the profile is built, so the block button starts as Unblock.
		server.player("p1001").put("blockedUsers", new JSONArray().put("p1002"));
		Activity_Profile p = otherProfile("p1001", "p1002", false);
		assertEquals("Test Player", text(p.findViewById(R.id.activity_profile_username)));
		assertEquals("25,000", text(p.findViewById(R.id.activity_profile_chips)));
		assertEquals("121", text(p.findViewById(R.id.activity_profile_handswon)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.profile_isvip).getVisibility());
		assertEquals(p.getString(R.string.AddBuddy), text(p.findViewById(R.id.profile_addbuddy)));
		assertEquals(p.getString(R.string.UnBlockUser), text(p.findViewById(R.id.profile_blockuser)));
		assertEquals(View.GONE, p.findViewById(R.id.profile_invitebtn).getVisibility());
		// Gifting is disabled on this profile.
		assertTrue(!p.findViewById(R.id.profile_sendgift).isEnabled());
	}

	@Test
	public void buddyIsAddedThenRemoved() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		Activity_Profile p = profileFrom(lobby, "p1001", "p1002");
		// Kept so newDialog can tell the confirmation apart from any earlier dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		click(p, R.id.profile_addbuddy);
		newDialog(before).findViewById(R.id.dialog_btn1).performClick();
		// Confirming the add sends AB and closes the profile.
		assertTrue(p.isFinishing());
		assertEquals("p1002", server.lastData(MessageTypes.abCode).getString(JsonKeys.targetId));
		assertEquals("p1001", server.player("p1002").getJSONArray("buddyRequests").getJSONObject(0).getString(JsonKeys.SENDER_ID));
		// Both buddy lists are set directly, as if the request had been accepted, so the next
		// profile shows Remove.
		server.player("p1001").put("buddies", new JSONArray().put("p1002"));
		server.player("p1002").put("buddies", new JSONArray().put("p1001"));
		Activity_Profile again = profileFrom(lobby, "p1001", "p1002");
		assertEquals(again.getString(R.string.RemoveBuddy), text(again.findViewById(R.id.profile_addbuddy)));
		// This is the first click on a new profile, so no tap() delay is needed.
		click(again, R.id.profile_addbuddy);
		waitUntil("RB", () -> server.player("p1002").getJSONArray("buddies").length() == 0);
		// Removing (RB) clears the buddy from both players' lists.
		assertEquals(0, server.player("p1001").getJSONArray("buddies").length());
		// The request is among Test Player's notifications, where it is accepted.
		Dashboard theirs = SocialTest.lobby();
		// The badge counts five notifications, and the buddy request is the fifth, so its row is
		// index 4.
		waitUntil("the badge", () -> "5".equals(text(theirs.findViewById(R.id.dashboard_notification_badge))));
		click(theirs, R.id.dashboard_notifications);
		AdapterView<?> list = (AdapterView<?>) SocialTest.startedBeforeReply(server, Activity_Notification.class).findViewById(R.id.listView1);
		waitUntil("the request", () -> SocialTest.listed(list, 5));
		assertEquals("Guest1001 wants to be your buddy.", text(SocialTest.row(list, 4).findViewById(R.id.message)));
		SocialTest.row(list, 4).findViewById(R.id.notification_go).performClick();
		// Accepting from the notification adds the buddy back on the server.
		waitUntil("buddies", () -> server.player("p1001").getJSONArray("buddies").toString().contains("p1002"));
	}

	@Test
	public void blockThenUnblock() throws Exception {
		Activity_Profile p = otherProfile("p1001", "p1002", false);
		click(p, R.id.profile_blockuser);
		waitUntil("label flip", () -> text(p.findViewById(R.id.profile_blockuser)).equals(p.getString(R.string.UnBlockUser)));
		assertEquals("p1002", server.player("p1001").getJSONArray("blockedUsers").getString(0));
		// A second click on the same profile, so tap() waits out the one-second limit.
		tap(p, R.id.profile_blockuser);
		waitUntil("unblocked", () -> server.player("p1001").getJSONArray("blockedUsers").length() == 0);
		assertEquals("p1002", server.lastData(MessageTypes.ubuCode).getString(JsonKeys.targetId));
	}

	@Test
	public void chatAsksTheThreadSendsAndAppends() throws Exception {
		// One earlier line from p1002 is on the server before the chat opens.
		BuddyRequests.chat(server, "p1002", "p1001", "hello there");
		Activity_Profile p = otherProfile("p1001", "p1002", false);
		click(p, R.id.profile_message);
		waitUntil("the chat", () -> p.buddychatDialog != null && p.buddychatDialog.isShowing());
		Dialog chat = p.buddychatDialog;
		// Opening the chat asks for the thread (GCTH) with the other player's id.
		assertEquals("p1002", server.lastData(MessageTypes.gcthCode).getString(JsonKeys.chatUserId));
		ListView lines = (ListView) chat.findViewById(R.id.listview);
		assertEquals(1, lines.getAdapter().getCount());
		((TextView) chat.findViewById(R.id.edit)).setText("hi back");
		chat.findViewById(R.id.send_btn).performClick();
		// The sent line is added to the list at once, before the server has the PC message.
		assertEquals(2, lines.getAdapter().getCount());
		waitUntil("PC", () -> server.lastData(MessageTypes.pcCode) != null);
		assertEquals("hi back", server.lastData(MessageTypes.pcCode).getString(JsonKeys.message));
		BuddyRequests.chat(server, "p1002", "p1001", "see you");
		// A line pushed while the chat is open is added to the same list.
		waitUntil("incoming line", () -> lines.getAdapter().getCount() == 3);
		chat.findViewById(R.id.close_btn).performClick();
		assertTrue(!chat.isShowing());
	}

	@Test
	public void facebookGiftIsReportedAndReportOpensWithThePlayer() throws Exception {
		// Gifting over Facebook needs a Facebook id on the receiving player.
		server.player("p1001").put("fbId", "100000000000009");
		Activity_Profile p = otherProfile("p1002", "p1001", true);
		click(p, R.id.profile_sendgift);
		waitUntil("SCFB", () -> server.lastData(MessageTypes.scfbCode) != null);
		// The gift (SCFB) names the receiver by player id in FRIEND_IDS.
		assertEquals("p1001", server.lastData(MessageTypes.scfbCode).getJSONArray(JsonKeys.FRIEND_IDS).getString(0));
		assertTrue(!p.findViewById(R.id.profile_sendgift).isEnabled());
		// The report button is a second click on this profile, so tap() is used.
		tap(p, R.id.activity_profile_report);
		Report report = started(Report.class);
		// The report screen gets the reported player's id and name from the profile.
		assertEquals("p1001", report.getIntent().getStringExtra("id"));
		assertEquals("Guest1001", text(report.findViewById(R.id.report_name)));
	}

	@Test
	public void galleryPictureIsCroppedUploadedAndShown() throws Exception {
		Activity_Profile p = ownProfile("p1001");
		click(p, R.id.activity_profile_changeavatar);
		// The gallery choice of the picture dialog fires an ACTION_PICK for a result.
		click(newDialogOf(p), R.id.dialog_btn11);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(p.getFilesDir(), "picked.png");
		// A real 60x40 PNG is written so the crop screen has a decodable image.
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
		// Built from the crop Intent, the crop screen finishes during setup; its result is fed
		// back to the profile by hand.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		assertTrue(cropper.isFinishing());
		shadowOf(p).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitUntil("UA", () -> server.lastData(MessageTypes.uaCode) != null);
		// The server stores the upload under its own name; the recorded upload must hold a
		// non-empty body.
		assertEquals("uploads/picture1.jpg", server.player("p1001").getString("avatar"));
		assertTrue(server.state.getJSONArray("uploads").getJSONObject(0).getInt("bytes") > 0);
		assertEquals("uploads/picture1.jpg", GameConfig.getInstance().myAvatar);
		waitUntil("spinner hidden", () -> p.findViewById(R.id.profile_progress).getVisibility() == View.GONE);
		// The profile opened again loads the new picture (its spinner goes once the picture is in); the pick and crop screens are gone.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		Activity_Profile again = ownProfile("p1001");
		waitUntil("the new picture shown", () -> again.findViewById(R.id.profile_progress).getVisibility() == View.GONE);
	}

	/** Own profile, "choose an avatar": the list is asked for (AA) and the avatar screen opens on its store tab. */
	Activity_AvtarSelection avatars() throws Exception {
		Activity_Profile p = ownProfile("p1001");
		click(p, R.id.activity_profile_changeavatar);
		// The avatar choice of the picture dialog asks for the avatar list (AA), opens the avatar
		// screen and finishes the profile.
		click(newDialogOf(p), R.id.dialog_btn21);
		Activity_AvtarSelection a = started(Activity_AvtarSelection.class);
		assertTrue(server.received().contains(MessageTypes.aaCode));
		assertTrue(p.isFinishing());
		return a;
	}

	static GridView grid(Activity_AvtarSelection a) {
		return (GridView) a.findViewById(R.id.activity_avatar_gridview);
	}

	static void pick(Activity_AvtarSelection a, int position) {
		// performItemClick passes the child view, position and id (the id is given as the
		// position), as a real tap on that tile would.
		grid(a).performItemClick(grid(a).getChildAt(position), position, position);
	}

	@Test
	public void anAvatarIsBoughtThenChosen() throws Exception {
		Activity_AvtarSelection a = avatars();
		// The store tab lists three avatars; tile 1 costs 2000 and tile 2 costs more than the
		// chips.
		waitUntil("store avatars", () -> grid(a).getChildCount() == 3);
		assertEquals("2,000", text(grid(a).getChildAt(1).findViewById(R.id.avatar_price)));
		Dialog before = ShadowDialog.getLatestDialog();
		pick(a, 1);
		newDialog(before).findViewById(R.id.dialog_btn1).performClick();
		// After a purchase, the screen switches to the own-avatars tab, which then holds the one
		// bought avatar.
		waitUntil("my avatars", () -> ((RadioButton) a.findViewById(R.id.activity_avatar_myavtarchk)).isChecked() && grid(a).getChildCount() == 1);
		assertEquals("a2", server.lastData(MessageTypes.paCode).getString("AvatarId"));
		// 5000 starting chips minus the 2000 price leaves 3000, both on the server and in the
		// client config.
		assertEquals(3000, server.player("p1001").getLong("chips"));
		assertEquals(3000, GameConfig.getInstance().chips);
		before = ShadowDialog.getLatestDialog();
		pick(a, 0);
		newDialog(before).findViewById(R.id.dialog_btn1).performClick();
		// Choosing an owned avatar saves it and closes the screen.
		waitUntil("closed", a::isFinishing);
		assertEquals("uploads/avatars/tiger.png", server.player("p1001").getString("avatar"));
		ListView history = (ListView) Robolectric.buildActivity(ChipsHistory.class).setup().get().findViewById(R.id.listView);
		waitUntil("the debit in the chips history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
		// The purchase appears in the chips history as a single negative entry.
		assertEquals("-2,000", text(history.getAdapter().getView(0, null, history).findViewById(R.id.text3)));
	}

	@Test
	public void anAvatarTheChipsDoNotCoverOpensTheStore() throws Exception {
		Activity_AvtarSelection a = avatars();
		waitUntil("store avatars", () -> grid(a).getChildCount() == 3);
		Dialog before = ShadowDialog.getLatestDialog();
		// Tile 2 costs more than the 5000 chips, so confirming opens the store and no purchase
		// (PA) is sent.
		pick(a, 2);
		newDialog(before).findViewById(R.id.dialog_btn1).performClick();
		started(Store.class);
		assertTrue(!server.received().contains(MessageTypes.paCode));
	}

	static Dialog newDialogOf(Activity_Profile p) throws Exception {
		// The picture dialog is a field of the profile, so it is read there rather than from the
		// latest shown dialog.
		waitUntil("the picture dialog", () -> p.photoChoiceDialog != null && p.photoChoiceDialog.isShowing());
		return p.photoChoiceDialog;
	}

	/**
	 * Same name as the base class's click, but for views inside a dialog.
	 */
	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}
}
