/*
 * Drives the Buddies screen as player p1002, logged in with a Facebook id, against the GameServer
 * that AppTestBase starts. Every test first calls buddies(), then taps rows, tabs and dialog
 * buttons, and checks the messages the server received, the player records it keeps, and what the
 * screen shows. answer handles confirm and notice dialogs by waiting for a dialog newer than one
 * captured before the tap.
 */
package com.welritia.rummy;

import static com.welritia.rummy.SocialTest.listed;
import static com.welritia.rummy.SocialTest.opened;
import static com.welritia.rummy.SocialTest.row;
import static com.welritia.rummy.SocialTest.sent;
import static com.welritia.rummy.SocialTest.startedBeforeReply;
import static com.welritia.rummy.SocialTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import gameserver.BuddyRequests;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;

/** The Buddies screen of p1002 (a Facebook player), whose buddies, blocked player and requests the server seeds. */
public class BuddiesTest extends AppTestBase {

	/**
	 * Every test starts here; the online tab is expected to show one buddy, so row 0 of the grid
	 * is p1004 in the tests below.
	 */
	Activity_Buddies buddies() throws Exception {
		LoginTest.storePlayer("p1002");
		// Stored before launch() so the value is already in preferences when Login starts.
		PreferenceManager.setFacebookId("100000000000001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_buddies);
		Activity_Buddies screen = startedBeforeReply(server, Activity_Buddies.class);
		waitUntil("online buddies", () -> listed(grid(screen), 1));
		return screen;
	}

	static AdapterView<?> grid(Activity_Buddies screen) {
		return (AdapterView<?>) screen.findViewById(R.id.gridView1);
	}

	/** Waits for a new dialog, checks its message and clicks one of its buttons. */
	static void answer(Dialog before, String message, int button) throws Exception {
		// Comparing with the dialog that was latest before the tap keeps an older dialog that is
		// still showing from passing as the new one.
		waitUntil(message, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(message, dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void tabsListBuddiesBlockedPlayersAndRequests() throws Exception {
		Activity_Buddies screen = buddies();
		assertEquals("Amit", text(row(grid(screen), 0).findViewById(R.id.online_name)));
		click(screen, R.id.all);
		waitUntil("all buddies", () -> listed(grid(screen), 2));
		((TextView) screen.findViewById(R.id.search)).setText("SA");
		// The search ignores case: "SA" leaves only the buddy named Sara of the two in the all
		// tab.
		waitUntil("filtered", () -> listed(grid(screen), 1));
		assertEquals("Sara", text(row(grid(screen), 0).findViewById(R.id.online_name)));

		click(screen, R.id.blocked);
		waitUntil("blocked players", () -> listed(grid(screen), 1));
		assertEquals("Ravi", text(row(grid(screen), 0).findViewById(R.id.block_username)));
		// Cleared so the wait on bulCode below is met only by a request sent after the unblock,
		// not by one sent earlier.
		server.received().clear();
		row(grid(screen), 0).findViewById(R.id.block_btn).performClick();
		assertEquals("p1006", sent(server, MessageTypes.ubuCode).getString(JsonKeys.blockedUserId));
		waitUntil("the list asked again", () -> server.received().contains(MessageTypes.bulCode));
		waitUntil("nobody blocked", () -> screen.findViewById(R.id.friend_nodata).isShown());

		// The Buddies/Requests bar is hidden in onCreate (first commit), so no tap reaches it: its click handler is called.
		screen.findViewById(R.id.request_tab).performClick();
		AdapterView<?> requests = (AdapterView<?>) screen.findViewById(R.id.listview);
		waitUntil("requests", () -> listed(requests, 1));
		assertEquals("Guest1001", text(row(requests, 0).findViewById(R.id.username)));
		row(requests, 0).findViewById(R.id.accept).performClick();
		// Accepting from the list sends accept 1; the server then records p1001 among p1002's
		// buddies.
		assertEquals(1, sent(server, MessageTypes.hallrCode).getInt(JsonKeys.accept));
		waitUntil("Guest1001 a buddy", () -> server.player("p1002").getJSONArray("buddies").toString().contains("p1001"));
	}

	@Test
	public void aPlayerIsFoundByUniqueIdAndAddedOrRemoved() throws Exception {
		Activity_Buddies screen = buddies();
		click(screen, R.id.search_id);
		TextView id = (TextView) screen.findViewById(R.id.edittext_search_data);
		id.setText("p1002");
		Dialog before = ShadowDialog.getLatestDialog();
		click(screen, R.id.search_user_search);
		answer(before, "It's your own Unique ID, please enter your friend ID!", R.id.dialog_btn1);
		// A search for the player's own id is refused on the device: the notice appears and no
		// iuCode is sent.
		assertFalse(server.received().contains(MessageTypes.iuCode));

		id.setText("p1006");
		click(screen, R.id.search_user_search);
		waitUntil("Ravi found", () -> "Ravi".equals(text(screen.findViewById(R.id.search_userusername))));
		// p1006 is not yet a buddy, so the result's button offers to add.
		assertEquals(screen.getString(R.string.AddBuddy), text(screen.findViewById(R.id.search_user_btn)));
		click(screen, R.id.search_user_btn);
		// Matching the serialised text waits until the array has a first object, that is, until
		// the request is stored.
		waitUntil("the request kept on Ravi", () -> server.player("p1006").toString().contains("buddyRequests\":[{"));
		assertEquals("p1002", server.player("p1006").getJSONArray("buddyRequests").getJSONObject(0).getString(JsonKeys.SENDER_ID));

		id.setText("p1005");
		click(screen, R.id.search_user_search);
		// p1005 is already a buddy, so the same button offers to remove instead.
		waitUntil("Sara found", () -> screen.getString(R.string.RemoveBuddy).equals(text(screen.findViewById(R.id.search_user_btn))));
		click(screen, R.id.search_user_btn);
		waitUntil("Sara removed", () -> !server.player("p1002").getJSONArray("buddies").toString().contains("p1005"));
	}

	@Test
	public void aBuddyRowOpensTheProfileSendsChipsAndJoinsTheBuddysTable() throws Exception {
		Activity_Buddies screen = buddies();
		View amit = row(grid(screen), 0);
		amit.findViewById(R.id.send_chips).performClick();
		// Chips to one buddy go out as a one-element receiverIds array, and the button is then
		// disabled.
		assertEquals("p1004", sent(server, MessageTypes.scfbCode).getJSONArray(JsonKeys.receiverIds).getString(0));
		waitUntil("send chips greyed", () -> !row(grid(screen), 0).findViewById(R.id.send_chips).isEnabled());

		amit.findViewById(R.id.image).performClick();
		// Tapping the avatar asks the server for the profile with mpCode and the buddy's uid, and
		// starts Activity_Profile.
		assertEquals("p1004", sent(server, MessageTypes.mpCode).getString("uid"));
		waitUntil("the profile", () -> opened(Activity_Profile.class));
		// Taking the profile's intent off the started queue lets the later checks meet the next
		// start instead of this one.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		amit.findViewById(R.id.info).performClick();
		// The info button shows the buddy's table details; ": 100" in ttt2 marks that dialog as
		// filled.
		waitUntil("the table info", () -> ": 100".equals(dialogText(R.id.ttt2)));
		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.yes_btn).performClick();
		// Joining asks for a confirm first; its first button goes ahead.
		answer(info, screen.getString(R.string.Are_you_sure_you_want_to_quit), R.id.dialog_btn1);
		// The join (JTOF) is handed to the table screen unsent.
		waitUntil("the table screen", () -> opened(PlayingActivity.class));
		// The join travels as the DATA extra of the intent: event jtofCode, table F2 and the buddy
		// as friend_id.
		JSONObject join = new JSONObject(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("DATA"));
		assertEquals(MessageTypes.jtofCode, join.getString("Event"));
		assertEquals("F2", join.getJSONObject(JsonKeys.data).getString(JsonKeys.tableId));
		assertEquals("p1004", join.getJSONObject(JsonKeys.data).getString("friend_id"));
	}

	@Test
	public void aBuddyIsChattedWithAndRemovedAfterTheConfirm() throws Exception {
		Activity_Buddies screen = buddies();
		row(grid(screen), 0).findViewById(R.id.message).performClick();
		waitUntil("the chat", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog chat = ShadowDialog.getLatestDialog();
		AdapterView<?> lines = (AdapterView<?>) chat.findViewById(R.id.listview);
		// The first line is already there when the dialog shows, before anything is typed.
		assertEquals("Join my table!", text(row(lines, 0).findViewById(R.id.message)));
		((TextView) chat.findViewById(R.id.edit)).setText("Coming");
		chat.findViewById(R.id.send_btn).performClick();
		JSONObject pc = sent(server, MessageTypes.pcCode);
		assertEquals("p1004", pc.getString(JsonKeys.receiverId));
		assertEquals("Coming", pc.getString(JsonKeys.message));
		// The own line is added at once, without waiting for the server: one earlier line plus the
		// one sent makes 2.
		assertEquals(2, lines.getAdapter().getCount());
		// A line from p1004 pushed by the server reaches the open dialog as the third row.
		BuddyRequests.chat(server, "p1004", "p1002", "Great");
		waitUntil("the incoming line", () -> lines.getAdapter().getCount() == 3);
		chat.findViewById(R.id.close_btn).performClick();

		Dialog before = ShadowDialog.getLatestDialog();
		row(grid(screen), 0).findViewById(R.id.block).performClick();
		// Removing a buddy asks to confirm first; after the confirm, rbCode carries the buddy's id
		// as userId.
		answer(before, screen.getString(R.string.Are_you_sure_want_to_remove), R.id.dialog_btn1);
		assertEquals("p1004", sent(server, MessageTypes.rbCode).getString(JsonKeys.userId));
		// The grid empties, and the server no longer lists p1004 among p1002's buddies.
		waitUntil("Amit off the list", () -> listed(grid(screen), 0));
		assertFalse(server.player("p1002").getJSONArray("buddies").toString().contains("p1004"));
	}

	@Test
	public void storeDataOpensOneStore() throws Exception {
		buddies();
		// What the screen does with 3 while no store data is kept.
		MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
		waitUntil("the store", () -> opened(Store.class));
		// The first Store start is taken off the queue and then none is left: the message opens
		// the store once.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertFalse(opened(Store.class));
	}

	@Test
	public void aPushedBuddyRequestIsAnsweredOnTheBuddiesAndInviteScreens() throws Exception {
		Activity_Buddies screen = buddies();
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(server.pushBuddyRequest("p1002", "p1006"));
		// The second button declines; the server sees hallrCode with decision 0.
		answer(before, "Ravi " + screen.getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be), R.id.dialog_btn2);
		waitUntil("declined", () -> server.lastData(MessageTypes.hallrCode) != null);
		assertEquals(0, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.decision));

		GameConfig.getInstance().isNotificationOn = false;
		// Invite_playscreen is built with an empty invite list, passed as a JSON string under
		// data.
		Invite_playscreen invite = Robolectric.buildActivity(Invite_playscreen.class, new Intent(RuntimeEnvironment.getApplication(), Invite_playscreen.class)
				.putExtra(JsonKeys.DATA, "{\"data\": \"[]\"}")).setup().get();
		before = ShadowDialog.getLatestDialog();
		assertTrue(server.pushBuddyRequest("p1002", "p1001"));
		// The same kind of push reaches this screen too; its first button accepts, adding p1001 to
		// p1002's buddies.
		answer(before, "Guest1001 " + invite.getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be), R.id.dialog_btn1);
		waitUntil("Guest1001 a buddy", () -> server.player("p1002").getJSONArray("buddies").toString().contains("p1001"));
		assertEquals("p1001", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.requestedBy));
	}
}
