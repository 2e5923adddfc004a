/*
 * Robolectric tests on the inbox, the notifications and table invitations, as player p1002, whose
 * threads, requests and buddies the test server seeds. Rows are drawn straight from each list's
 * adapter with row(), so assertions do not depend on what is laid out on screen. Requests the
 * client sends are read back with sent(); another player's socket from TableSocialTest produces
 * events while p1002 is online. Screens that ask the server in onCreate are started with
 * startedBeforeReply so that replies land after onResume.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import gameserver.BuddyRequests;
import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.JsonKeys;
import utils.MessageTypes;

/** Inbox, notifications and inviting players to one's table, as the player p1002 whose state the server seeds. */
public class SocialTest extends AppTestBase {

	/**
	 * Stores p1002 first, so the launch skips the login screen and opens the lobby.
	 */
	static Dashboard lobby() throws Exception {
		LoginTest.storePlayer("p1002");
		launch();
		return started(Dashboard.class);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The row view at this position, drawn by the list's own adapter. */
	static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter draw a new row each call.
		return list.getAdapter().getView(position, null, list);
	}

	static boolean listed(AdapterView<?> list, int count) {
		// False until the screen has set its adapter, so waits can start before the data arrives.
		return list.getAdapter() != null && list.getAdapter().getCount() == count;
	}

	/**
	 * started(), with the server held until the screen is resumed: these screens ask the server in onCreate but take
	 * its replies only from onResume on, and the stand-in on loopback could answer in between.
	 */
	static <T extends Activity> T startedBeforeReply(GameServer server, Class<T> type) throws Exception {
		// The server's monitor is released as soon as started() returns, once the screen is
		// resumed.
		synchronized (server) {
			return started(type);
		}
	}

	/** Waits until the server received this request and returns its data. */
	static JSONObject sent(GameServer server, String code) throws Exception {
		waitUntil(code, () -> server.lastData(code) != null);
		return server.lastData(code);
	}

	static boolean opened(Class<? extends Activity> type) {
		// Peeking leaves the Intent in the queue, so a later getNextStartedActivity still returns
		// it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(type.getName());
	}

	@Test
	public void inboxListsThreadsOpensChatsRepliesAndDeletes() throws Exception {
		Dashboard lobby = lobby();
		// The player's own reply is the newest line, in a read thread.
		BuddyRequests.chat(server, "p1002", "p1005", "Thanks!");
		click(lobby, R.id.dashboard_inbox);
		Activity_Inbox inbox = started(Activity_Inbox.class);
		AdapterView<?> list = (AdapterView<?>) inbox.findViewById(R.id.listView1);
		// Three threads are expected: the news, Amit and Sara.
		waitUntil("threads", () -> listed(list, 3));
		// Unread first (news, then Amit), then read (Sara); each section titled once.
		assertEquals("Rummy News", text(row(list, 0).findViewById(R.id.name)));
		assertEquals(inbox.getString(R.string.UnreadMessages), text(row(list, 0).findViewById(R.id.inbox_section)));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.inbox_section).getVisibility());
		assertEquals(inbox.getString(R.string.Inbox), text(row(list, 2).findViewById(R.id.inbox_section)));
		assertEquals("Sara", text(row(list, 2).findViewById(R.id.name)));

		// Opening Amit's thread asks the server for it (GCTH, for p1004) and shows the chat
		// dialog.
		row(list, 1).findViewById(R.id.inbox_open).performClick();
		waitUntil("the chat", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog chat = ShadowDialog.getLatestDialog();
		AdapterView<?> lines = (AdapterView<?>) chat.findViewById(R.id.listview);
		assertEquals("p1004", sent(server, MessageTypes.gcthCode).getString(JsonKeys.friendIdKey));
		assertEquals("Join my table!", text(row(lines, 0).findViewById(R.id.message)));
		((TextView) chat.findViewById(R.id.edit)).setText("On my way");
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals("On my way", sent(server, MessageTypes.pcCode).getString(JsonKeys.messageKey));
		// The sent line is appended to the dialog's list at once, as row 1.
		assertEquals("On my way", text(row(lines, 1).findViewById(R.id.message)));
		BuddyRequests.chat(server, "p1004", "p1002", "See you there");
		// A line p1004 sends while the dialog is open arrives as row 2.
		waitUntil("the incoming line", () -> lines.getAdapter().getCount() == 3);
		assertEquals("See you there", text(row(lines, 2).findViewById(R.id.message)));
		chat.findViewById(R.id.close_btn).performClick();

		row(list, 2).findViewById(R.id.inbox_delete).performClick();
		// Deleting Sara's thread sends DCM for p1005.
		assertEquals("p1005", sent(server, MessageTypes.dcmCode).getString(JsonKeys.friendIdKey));
		waitUntil("the thread deleted", () -> listed(list, 2));
		// Amit's thread, newer but read now, comes after the unread news.
		assertEquals("Rummy News", text(row(list, 0).findViewById(R.id.name)));
		assertEquals("Amit", text(row(list, 1).findViewById(R.id.name)));
		row(list, 0).findViewById(R.id.inbox_open).performClick();
		waitUntil("the news", () -> "Double chips this weekend!".equals(dialogText(R.id.dialog_message)));
	}

	@Test
	public void notificationsAreAnsweredAndTheLobbyBadgeFollows() throws Exception {
		Dashboard lobby = lobby();
		// Both lobby badges come from the seeded state: 4 notifications and 2 unread inbox
		// threads.
		waitUntil("badges", () -> "4".equals(text(lobby.findViewById(R.id.dashboard_notification_badge)))
				&& "2".equals(text(lobby.findViewById(R.id.dashboard_inbox_badge))));
		// New ones while he is online, from another player's device (a buddy request, AB; a table invitation, MJTR), count at once (NNTF).
		io.socket.client.Socket other = TableSocialTest.logIn(server, "p1001");
		TableSocialTest.request(other, MessageTypes.abCode, new JSONObject().put(JsonKeys.targetId, "p1002"));
		// Each request from the other player raises the badge by one: 5, then 6.
		waitUntil("the buddy request counted", () -> "5".equals(text(lobby.findViewById(R.id.dashboard_notification_badge))));
		TableSocialTest.request(other, MessageTypes.mjtrCode, new JSONObject().put("ReceiverIds", new org.json.JSONArray().put("p1002")).put(JsonKeys.TABLE_ID, "F2"));
		waitUntil("the invitation counted", () -> "6".equals(text(lobby.findViewById(R.id.dashboard_notification_badge))));
		// Disconnects the second player before the notifications screen opens, so no more requests
		// arrive.
		other.disconnect();
		click(lobby, R.id.dashboard_notifications);
		Activity_Notification screen = startedBeforeReply(server, Activity_Notification.class);
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.listView1);
		// All six requests are listed, including the two just sent.
		waitUntil("requests", () -> listed(list, 6));
		assertEquals("Ravi wants to be your buddy.", text(row(list, 1).findViewById(R.id.message)));
		// Accept the buddy request, acknowledge the rejection, decline the chips request.
		row(list, 1).findViewById(R.id.notification_go).performClick();
		// Accepting adds Ravi (p1006) to the player's buddies, and the HALLR names request n2.
		waitUntil("Ravi a buddy", () -> server.player("p1002").getJSONArray("buddies").toString().contains("p1006"));
		assertEquals("n2", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.requestId));
		row(list, 3).findViewById(R.id.notification_go).performClick();
		// The accepted request and then the acknowledged rejection each leave the list: 6, 5, 4.
		waitUntil("the rejection removed", () -> listed(list, 4));
		row(list, 1).findViewById(R.id.notification_decline).performClick();
		waitUntil("the chips request declined", () -> listed(list, 3));
		// A decline sends HALLR with action 0 and also NRC.
		assertEquals(0, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.action));
		assertTrue(server.received().contains(MessageTypes.nrcCode));
		// The lobby badge ends at the 3 rows left in the list.
		waitUntil("the badge", () -> "3".equals(text(lobby.findViewById(R.id.dashboard_notification_badge))));
	}

	@Test
	public void anInvitationJoinsItsTableAndAChipsRequestIsAnsweredByFacebook() throws Exception {
		click(lobby(), R.id.dashboard_notifications);
		Activity_Notification screen = startedBeforeReply(server, Activity_Notification.class);
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.listView1);
		// Only the four seeded requests are listed here.
		waitUntil("requests", () -> listed(list, 4));
		row(list, 2).findViewById(R.id.notification_go).performClick();
		JSONObject report = sent(server, MessageTypes.scfbCode);
		assertEquals("p1004", report.getJSONArray(JsonKeys.receiverIds).getString(0));
		// A chips request is answered through Facebook; the server receives an SCFB report of type
		// "ask" addressed to p1004.
		assertEquals("ask", report.getString(JsonKeys.type));
		// From the lobby the join (HALLR, action 1) is handed to the table screen unsent.
		row(list, 0).findViewById(R.id.notification_go).performClick();
		waitUntil("the table screen", () -> opened(PlayingActivity.class));
		// Takes the queued Intent; its DATA holds the unsent HALLR for the table screen.
		JSONObject join = new JSONObject(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("DATA"));
		assertEquals(MessageTypes.hallrCode, join.getString("Event"));
		assertEquals("n1", join.getJSONObject(JsonKeys.data).getString(JsonKeys.requestId));
		assertEquals(1, join.getJSONObject(JsonKeys.data).getInt(JsonKeys.action));
	}

	@Test
	public void playersAreListedFilteredAndInvitedToTheTable() throws Exception {
		// Seats p1002 at a table on their turn through PlayingTest.
		PlayingActivity p = new PlayingTest().myTurn("p1002");
		// An empty seat's picture asks for the players (IFIP); the reply (1051) opens the invite screen with them.
		PlayingTest.press(p.rightUserImageTop);
		Invite_playscreen invite = Robolectric.buildActivity(Invite_playscreen.class, TableBoardTest.next(Invite_playscreen.class)).setup().get();
		AdapterView<?> grid = (AdapterView<?>) invite.findViewById(R.id.gridview);
		// Five players are offered before any filter.
		waitUntil("players", () -> listed(grid, 5));
		((TextView) invite.findViewById(R.id.search)).setText("am");
		// Filtering by "am" leaves only Amit.
		waitUntil("filtered", () -> listed(grid, 1));
		assertEquals("Amit", text(row(grid, 0).findViewById(R.id.user_name_text)));
		// Ticking one player sends MJTR at once, addressed to that player alone.
		row(grid, 0).findViewById(R.id.select_check).performClick();
		JSONObject one = sent(server, MessageTypes.mjtrCode);
		assertEquals("[\"p1004\"]", one.getJSONArray("ReceiverIds").toString());
		assertTrue(p.config.tableInfo.id.length() > 0);
		// The invitation carries the current table's id, which must not be empty.
		assertEquals(p.config.tableInfo.id, one.getString(JsonKeys.TABLE_ID));
		((TextView) invite.findViewById(R.id.search)).setText("");
		waitUntil("all listed", () -> listed(grid, 5));
		click(invite, R.id.invite_all);
		// Invite-all sends MJTR to all five players and closes the screen.
		waitUntil("MJTR to all", () -> server.lastData(MessageTypes.mjtrCode).getJSONArray("ReceiverIds").length() == 5);
		assertTrue(invite.isFinishing());
	}
}
