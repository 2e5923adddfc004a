/*
 * Robolectric tests of the chip store and the rules screen, reached from the Dashboard as the
 * stored player p1001. store() stores the player, launches the app and taps the store button, then
 * returns the started Store. answer() waits for a dialog other than the one noted before the
 * action, reads its message and clicks the given button, so each call handles exactly one new
 * dialog.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

public class StoreTest extends AppTestBase {

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	Store store() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_store);
		return started(Store.class);
	}

	/** Waits for a new dialog with this button and clicks it. */
	static String answer(Dialog before, int button) throws Exception {
		// Comparing with the earlier dialog keeps an old, still-showing dialog from being taken
		// for the new one.
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		String message = text(d.findViewById(R.id.dialog_message));
		d.findViewById(button).performClick();
		return message;
	}

	@Test
	public void packsAreListedAndABuyEndsUnpaid() throws Exception {
		Store store = store();
		GridView grid = (GridView) store.findViewById(R.id.store_gride);
		assertEquals("Get up to 50% extra chips!", text(store.findViewById(R.id.upto)));
		// The grid holds one child per pack, five in all.
		assertEquals(5, grid.getChildCount());
		assertEquals("10,000", text(grid.getChildAt(0).findViewById(R.id.ad_first_chips_txt)));
		assertEquals("$ 4.99", text(grid.getChildAt(1).findViewById(R.id.ad_first_price)));
		Dialog before = ShadowDialog.getLatestDialog();
		grid.getChildAt(1).findViewById(R.id.ad_first_price).performClick();
		assertEquals(store.getString(R.string.There_is_some_problem_purchasing_this_pack), answer(before, R.id.dialog_btn1));
		// The purchase fails, yet the SD message is still sent with the pack's price; no HP
		// follows and the server still records 5000 chips for the player.
		waitUntil("SD", () -> server.lastData(MessageTypes.sdCode) != null);
		assertEquals("4.99", server.lastData(MessageTypes.sdCode).getString("price"));
		assertTrue(!server.received().contains(MessageTypes.hpCode));
		assertEquals(5000, server.player("p1001").getLong("chips"));
	}

	@Test
	public void buddyRequestInTheStoreIsAcceptedOrDeclined() throws Exception {
		Store store = store();
		// Status 1 is answered with the first button (accept), 0 with the second (decline).
		for (int status : new int[] { 1, 0 }) {
			Dialog before = ShadowDialog.getLatestDialog();
			// Clearing the record means the HALLR check only sees this round's message.
			server.received().clear();
			assertTrue(server.pushBuddyRequest("p1001", "p1002"));
			assertEquals("Test Player " + store.getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be),
					answer(before, status == 1 ? R.id.dialog_btn1 : R.id.dialog_btn2));
			waitUntil("HALLR", () -> server.received().contains(MessageTypes.hallrCode));
			assertEquals(status, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.STATUS));
			assertEquals("p1002", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.SENDER_ID));
		}
		// Only the accepted request adds a buddy, so p1002 is the first entry.
		assertEquals("p1002", server.player("p1001").getJSONArray("buddies").getString(0));
	}

	@Test
	public void tableRulesShowTheBetValueAndClose() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		// Set after launch and before the rules open, so Info reads 2500 and shows it grouped as
		// 2,500.
		GameConfig.getInstance().session.betValue = 2500;
		click(started(Dashboard.class), R.id.dashboard_rules);
		Info info = started(Info.class);
		assertEquals("(1) Bet value of this table is 2,500 chips.", text(info.findViewById(R.id.text1)));
		assertTrue(text(info.findViewById(R.id.text7)).length() > 0);
		click(info, R.id.close_btn);
		assertTrue(info.isFinishing());
	}
}
