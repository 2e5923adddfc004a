/*
 * Drives the table list and the VIP screens in Robolectric against the test server, checking what
 * they show, which screen they start and which requests reach the server. tables() opens the list
 * from the lobby for a stored player, row() reads a row and tap() taps one. game() takes the
 * intent of the playing screen, which is never built, so a test can read the join it carries. The
 * last test answers buddy requests pushed while the list is open.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

public class TablesTest extends AppTestBase {

	/** The table list opened from the lobby of a stored player, its rows loaded. */
	/** The lobby the last table list was opened from. */
	static Dashboard lobby;

	/**
	 * The lobby is saved in the static field before the tap. Returns only once the list has an
	 * adapter with a row; the adapter may still be null when the wait starts.
	 */
	Activity_Tables tables(String id) throws Exception {
		LoginTest.storePlayer(id);
		launch();
		click(lobby = started(Dashboard.class), R.id.dashboard_play);
		Activity_Tables t = started(Activity_Tables.class);
		waitUntil("rows", () -> list(t).getAdapter() != null && list(t).getAdapter().getCount() > 0);
		return t;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.activity_table_list);
	}

	/** Texts of one row: the ids given, in order. */
	static String row(Activity a, int position, int... ids) {
		// A null convertView makes the adapter build a fresh row view from its data, whether or
		// not that row is on screen.
		View v = list(a).getAdapter().getView(position, null, list(a));
		String s = "";
		// Each text ends in a bar, so four ids give for example Beginner|100|200|5| with a
		// trailing bar.
		for (int id : ids) s += ((TextView) v.findViewById(id)).getText() + "|";
		return s;
	}

	/** Taps a row, a second of app time after the last tap (the screens drop quicker taps). */
	static void tap(Activity a, int position) {
		// Idling the main looper moves Robolectric's clock one second ahead and runs the tasks
		// that fall due before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list(a).performItemClick(null, position, position);
	}

	/** Waits for the (never built) playing screen's Intent and returns its DATA extra. */
	static JSONObject game() throws Exception {
		waitUntil("PlayingActivity", () -> {
			// Peeking leaves the intent queued, so the playing screen's is still there to read
			// below; any other started screen is taken off, or it would block each later peek.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (i != null && !i.getComponent().getClassName().equals(PlayingActivity.class.getName()))
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(PlayingActivity.class.getName());
		});
		return new JSONObject(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("DATA"));
	}

	@Test
	public void tableListShowsTheServersKindsPerVariantAndTheBalance() throws Exception {
		Activity_Tables t = tables("p1001");
		assertTrue(server.received().contains(MessageTypes.gptclCode));
		int[] ids = { R.id.adapter_table_name, R.id.adapter_table_bootvalue, R.id.adapter_table_betvalue, R.id.adapter_table_players };
		assertEquals(4, list(t).getAdapter().getCount());
		assertEquals("Beginner|100|200|5|", row(t, 0, ids));
		assertEquals("5,000", ((TextView) t.findViewById(R.id.activity_table_buy_chip)).getText().toString());
		// Each variant radio changes what the rows show: row 1 under no-knock reads Pro, row 2
		// under normal reads Duel, with amounts grouped by thousands.
		t.findViewById(R.id.radio_noknock).performClick();
		assertEquals("Pro|2,000|4,000|5|", row(t, 1, ids));
		t.findViewById(R.id.radio_normal).performClick();
		assertEquals("Duel|50|100|2|", row(t, 2, ids));
	}

	/** The table screen hands its join to the playing screen unsent: DATA is {Event, data}, sent by the playing screen. */
	@Test
	public void joiningAnOpenTableHandsTheJoinToTheGame() throws Exception {
		Activity_Tables t = tables("p1001");
		t.findViewById(R.id.radio_noknock).performClick();
		tap(t, 0);
		JSONObject join = game();
		assertEquals(MessageTypes.ftajCode, join.getString("Event"));
		assertEquals("c1", join.getJSONObject(JsonKeys.data).getString(JsonKeys.tableCode));
		assertEquals(2, join.getJSONObject(JsonKeys.data).getInt("deck"));
		assertFalse(server.received().contains(MessageTypes.ftajCode));
		assertTrue(t.isFinishing());
	}

	@Test
	public void nonVipPlayerGetsTheUnlockScreenWhichEndsUnpaid() throws Exception {
		tap(tables("p1001"), 3);
		Activity_UnlockVIP unlock = started(Activity_UnlockVIP.class);
		TextView button = (TextView) unlock.findViewById(R.id.unlock_btn);
		// The price on the button comes from the plans the server answers to OPS, which is checked
		// just after.
		waitUntil("plans", () -> button.getText().toString().equals("Unlock $4.99"));
		assertTrue(server.received().contains(MessageTypes.opsCode));
		button.performClick();
		waitUntil("unpaid", () -> unlock.getString(R.string.There_is_some_problem_purchasing_this_pack).equals(dialogText(R.id.dialog_message)));
		// No HP request is sent and the server's player stays non-VIP, so the failed purchase
		// unlocks nothing.
		assertFalse(server.received().contains(MessageTypes.hpCode));
		assertFalse(GameConfig.getInstance().errorCount == 1);
		assertFalse(server.player("p1001").optBoolean("vip"));
	}

	@Test
	public void vipPlayerJoinsAVipTableInTheChosenModeButNotAFullOne() throws Exception {
		// Player p1002 has VIP, so the same row opens the VIP table list instead of the unlock
		// screen.
		tap(tables("p1002"), 3);
		Activity_VIPTables vip = started(Activity_VIPTables.class);
		waitUntil("VIP rows", () -> list(vip).getAdapter() != null && list(vip).getAdapter().getCount() == 2);
		tap(vip, 1);
		// Row 1 is a full table: the screen answers with an alert rather than starting the game.
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry, but this table is already full.", shadowOf(full).getMessage().toString());
		full.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		vip.findViewById(R.id.radio_noknock).performClick();
		tap(vip, 0);
		JSONObject join = game();
		assertEquals(MessageTypes.gtiCode, join.getString("Event"));
		JSONObject gti = join.getJSONObject(JsonKeys.data);
		assertFalse(server.received().contains(MessageTypes.gtiCode));
		assertEquals("V1", gti.getString(JsonKeys.tableId));
		assertEquals(1, gti.getInt(JsonKeys.modeKey));
		assertEquals(1, gti.getInt(JsonKeys.joinMode));
	}

	@Test
	public void buddyRequestOnTheTableListIsAnsweredWithHallr() throws Exception {
		tables("p1001");
		for (int status = 1; status >= 0; status--) {
			// Keeping the previous dialog lets the wait tell the new request's dialog from the
			// last round's, which shows the same text.
			Dialog before = ShadowDialog.getLatestDialog();
			assertTrue(server.pushBuddyRequest("p1001", "p1002"));
			waitUntil("buddy request", () -> ShadowDialog.getLatestDialog() != before
					&& "Test Player wants to be your buddy. Would you like to accept?".equals(dialogText(R.id.dialog_message)));
			// Button 1 accepts and button 2 declines, as the HALLR status checked next shows.
			ShadowDialog.getLatestDialog().findViewById(status == 1 ? R.id.dialog_btn1 : R.id.dialog_btn2).performClick();
			int s = status;
			waitUntil("HALLR", () -> server.lastData(MessageTypes.hallrCode) != null && server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.STATUS) == s);
			assertEquals("p1002", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.SENDER_ID));
		}
		assertEquals("p1002", server.player("p1001").getJSONArray("buddies").getString(0));
	}
}
