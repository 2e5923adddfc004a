/*
 * Opens the leaderboard from a lobby where p1001 and p1002 are each other's buddies and the buddy
 * is marked online. It then checks the friends and global tabs and each row's actions: table info
 * and join, the buy-chips fallback, chat, gift and an incoming buddy request. Helpers seed the
 * server state before launch, switch tabs through the screen's radio group, and wait on the
 * screen's own dialog fields. A join is checked through the intent handed to PlayingActivity
 * rather than through server traffic.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gameserver.BuddyRequests;
import utils.JsonKeys;
import utils.MessageTypes;

public class LeaderboardTest extends AppTestBase {

	/**
	 * Casts without checking, so the view must be a TextView.
	 */
	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The leaderboard from the lobby of p1001 (or of p1002, by Facebook), whose online buddy is the other, once it asked the
	 *  global list (a reply that comes before the screen's handler is registered is lost, so tests pick a tab themselves). */
	Leaderboard open(boolean facebook) throws Exception {
		// Only one of the two ids logs in; the other becomes its online buddy, so the friends tab
		// lists exactly these two players.
		String me = facebook ? "p1002" : "p1001", buddy = facebook ? "p1001" : "p1002";
		// The state is seeded before launch so that the first server replies already carry the
		// buddy and its online flag.
		server.player(me).put("buddies", new JSONArray().put(buddy));
		server.player(buddy).put("online", true);
		if (facebook) {
			click(launch(), R.id.facebook_btn);
		} else {
			LoginTest.storePlayer(me);
			launch();
		}
		click(started(Dashboard.class), R.id.dashboard_leaderboard);
		Leaderboard board = started(Leaderboard.class);
		// The screen's first LB request must ask for the global filter.
		waitUntil("LB", () -> server.lastData(MessageTypes.lbCode) != null);
		assertEquals(JsonKeys.FILTER_GLOBAL, server.lastData(MessageTypes.lbCode).getString("Filter"));
		return board;
	}

	static ListView list(Leaderboard board) {
		return (ListView) board.findViewById(R.id.listView1);
	}

	/** Friends tab; the buddy's row (p1002 is the richer, so the first) once its buttons show. */
	View friendRow(Leaderboard board, int row) throws Exception {
		// radio0 is the friends tab; the wait needs the last LB filter to be friends, two rows,
		// and the info button showing on the wanted row.
		board.radioGroup.check(R.id.radio0);
		waitUntil("friends", () -> server.lastData(MessageTypes.lbCode).getString("Filter").equals(JsonKeys.FILTER_FRIENDS)
				&& list(board).getChildCount() == 2 && list(board).getChildAt(row).findViewById(R.id.info_btn).isShown());
		return list(board).getChildAt(row);
	}

	static Dialog tableInfo(Leaderboard board) throws Exception {
		// The dialog field starts out null, so the wait checks for null before calling isShowing.
		waitUntil("the table info", () -> board.tableInfoDialog != null && board.tableInfoDialog.isShowing());
		return board.tableInfoDialog;
	}

	static Dialog newDialog(Dialog before) throws Exception {
		// The check compares by identity with the dialog from before the action, so an older
		// dialog that is still showing does not count.
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void globalAndFriendsListsComeFromTheServer() throws Exception {
		// A stranger with only 100 chips is added to the server's players, so on the global tab it
		// sorts after the seeded players.
		server.state.getJSONArray("players").put(new JSONObject().put("id", "p1009").put("name", "Stranger").put("chips", 100).put("level", 2));
		Leaderboard board = open(false);
		View first = friendRow(board, 0);
		assertEquals("Test Player", text(first.findViewById(R.id.username)));
		assertEquals("25,000", text(first.findViewById(R.id.totle_chips)));
		assertEquals("Level : 5", text(first.findViewById(R.id.level)));
		// Row 1 is the logged-in player, marked by its visible you tag.
		assertEquals("Guest1001", text(list(board).getChildAt(1).findViewById(R.id.username)));
		assertEquals(View.VISIBLE, list(board).getChildAt(1).findViewById(R.id.youtag).getVisibility());
		board.radioGroup.check(R.id.radio1);
		// Everyone by chips: with the seeded buddies of Test Player (Amit, Sara, Ravi), the stranger comes sixth.
		waitUntil("global", () -> list(board).getAdapter().getCount() == 6);
		assertEquals("Stranger", board.names[5]);
		// On the global tab the first row hides its info button.
		assertEquals(View.GONE, list(board).getChildAt(0).findViewById(R.id.info_btn).getVisibility());
	}

	@Test
	public void joiningAFriendsTableAsksItsInfoAndHandsTheJoinToTheTable() throws Exception {
		// Live table T9 seats p1002, so the info button finds a table for the friend; its boot of
		// 100 appears in the dialog text.
		server.state.getJSONArray("liveTables").put(new JSONObject().put("id", "T9").put("code", "c1").put("title", "Beginner").put("deck", 1)
				.put("boot", 100).put("points", 10).put("minc", 1000).put("maxPlayers", 5)
				.put("seats", new JSONArray().put(new JSONObject().put("id", "p1002").put("name", "Test Player"))));
		Leaderboard board = open(false);
		View row = friendRow(board, 0);
		row.findViewById(R.id.info_btn).performClick();
		Dialog info = tableInfo(board);
		// Asking for table info sends the friend's id in a forward message, and no csnew message
		// goes out.
		assertEquals("p1002", server.lastData(MessageTypes.forward1073Code).getString(JsonKeys.FRIEND_ID));
		assertTrue(!server.received().contains(MessageTypes.csnewCode));
		assertEquals("This user is playing on a table with an initial boot value of 100.", text(info.findViewById(R.id.dialog_message)));
		info.findViewById(R.id.dialog_btn1).performClick();
		// The join (JTOF) is handed to the playing screen, which sends it.
		waitUntil("the table", () -> {
			// peek leaves the started intent in the queue, so it can be read again below.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(PlayingActivity.class.getName());
		});
		// The DATA extra holds the whole join message as JSON text; its data field carries the
		// table id under TARGET_USER_ID and the friend's id.
		JSONObject join = new JSONObject(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("DATA"));
		assertEquals(MessageTypes.jtofCode, join.getString("Event"));
		assertEquals("T9", join.getJSONObject("data").getString(JsonKeys.TARGET_USER_ID));
		assertEquals("p1002", join.getJSONObject("data").getString("friend_id"));
	}

	@Test
	public void aTableTheChipsDoNotCoverKeepsTheBuyChipsDialog() throws Exception {
		// The table's boot (5,000) is not below the player's chips; no special offer is on.
		server.state.getJSONArray("liveTables").getJSONObject(2).getJSONArray("seats").put(new JSONObject().put("id", "p1002").put("name", "Test Player"));
		Leaderboard board = open(false);
		View row = friendRow(board, 0);
		row.findViewById(R.id.info_btn).performClick();
		tableInfo(board).findViewById(R.id.dialog_btn1).performClick();
		Dialog buy = board.buyChipsDialog;
		assertTrue(buy.isShowing());
		assertEquals(board.getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table), text(buy.findViewById(R.id.dialog_message)));
		// The board stays open and no join is sent; the buy dialog's first button leads to the
		// Store.
		assertTrue(!board.isFinishing());
		assertTrue(!server.received().contains(MessageTypes.jtofCode));
		buy.findViewById(R.id.dialog_btn1).performClick();
		started(Store.class);
	}

	@Test
	public void rowChatShowsTheThreadSendsAndAppends() throws Exception {
		Leaderboard board = open(false);
		// A message from the buddy is stored before the chat opens, so the fetched thread holds
		// one line.
		BuddyRequests.chat(server, "p1002", "p1001", "hello there");
		View row = friendRow(board, 0);
		row.findViewById(R.id.chat_btn).performClick();
		waitUntil("the chat", () -> board.buddiesMessageDialog != null && board.buddiesMessageDialog.isShowing());
		Dialog chat = board.buddiesMessageDialog;
		// Opening the chat asks for the thread keyed by the buddy's id.
		assertEquals("p1002", server.lastData(MessageTypes.gcthCode).getString(JsonKeys.THREAD_ID));
		ListView lines = (ListView) chat.findViewById(R.id.listview);
		assertEquals(1, lines.getAdapter().getCount());
		((TextView) chat.findViewById(R.id.edit)).setText("hi back");
		chat.findViewById(R.id.send_btn).performClick();
		waitUntil("PC", () -> server.lastData(MessageTypes.pcCode) != null);
		assertEquals("p1002", server.lastData(MessageTypes.pcCode).getString(JsonKeys.chatUserId));
		assertEquals("hi back", server.lastData(MessageTypes.pcCode).getString(JsonKeys.message));
		// The sent line is appended on screen, giving two lines; the next incoming message makes
		// three.
		assertEquals(2, lines.getAdapter().getCount());
		BuddyRequests.chat(server, "p1002", "p1001", "see you");
		waitUntil("incoming line", () -> lines.getAdapter().getCount() == 3);
	}

	@Test
	public void facebookGiftIsReportedAndABuddyRequestAnswered() throws Exception {
		Leaderboard board = open(true);
		// In the Facebook case p1002 is logged in and is the richer player, so the buddy p1001 is
		// row 1.
		View row = friendRow(board, 1);
		row.findViewById(R.id.gift_btn).performClick();
		waitUntil("SCFB", () -> server.lastData(MessageTypes.scfbCode) != null);
		assertEquals("p1001", server.lastData(MessageTypes.scfbCode).getJSONArray(JsonKeys.FRIEND_IDS).getString(0));
		Dialog before = ShadowDialog.getLatestDialog();
		// p1002's buddies are emptied, so accepting the request shows up as p1001 becoming its
		// first buddy.
		server.player("p1002").put("buddies", new JSONArray());
		// The first argument is the player who receives the request and the second is the sender,
		// as the dialog text naming Guest1001 shows.
		assertTrue(server.pushBuddyRequest("p1002", "p1001"));
		Dialog request = newDialog(before);
		assertEquals("Guest1001 " + board.getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be), text(request.findViewById(R.id.dialog_message)));
		request.findViewById(R.id.dialog_btn1).performClick();
		waitUntil("HALLR", () -> server.lastData(MessageTypes.hallrCode) != null);
		assertEquals("p1001", server.player("p1002").getJSONArray("buddies").getString(0));
	}
}
