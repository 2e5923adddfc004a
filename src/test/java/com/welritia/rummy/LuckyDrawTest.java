/*
 * Opens the lucky draw from the lobby of p1001 after the game settings have arrived. It then
 * checks the status texts, claiming a picked card for the games or friends target, the buy path,
 * the shortcut to the table list and the winners tab. Tests edit the player's entry in the
 * server's luckyDraw data before open() runs, so each test starts from its own progress. Claimed
 * cards are sent to the server and come back into the held-card list.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.GameConfig;
import utils.MessageTypes;

public class LuckyDrawTest extends AppTestBase {

	static String text(Activity_LuckyDraw draw, int id) {
		return ((TextView) draw.findViewById(id)).getText().toString();
	}

	Activity_LuckyDraw open() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		// The draw's targets come with the game settings (GGC).
		waitUntil("the settings", () -> GameConfig.getInstance().shortTimeoutMs == 5);
		click(lobby, R.id.dashboard_lucky_draw);
		// The screen is captured through MiniGameTest's helper, before its status reply arrives,
		// so the wait below sees that reply land.
		Activity_LuckyDraw draw = MiniGameTest.startedBeforeTheServerAnswers(server, Activity_LuckyDraw.class);
		// A non-empty games label shows the status reply has been applied.
		waitUntil("status", () -> text(draw, R.id.luckydraw_playnow_txt).length() > 0);
		return draw;
	}

	@Test
	public void statusPickAndFreeCardForGamesThenBuyEndsUnpaid() throws Exception {
		Activity_LuckyDraw draw = open();
		assertEquals("Buy $0.99", text(draw, R.id.buybtn));
		assertEquals("Games : 5/5", text(draw, R.id.luckydraw_playnow_txt));
		assertEquals("Friends : 1/5", text(draw, R.id.luckydraw_inviteFrd_txt));
		assertEquals(draw.getString(R.string.GetFreeCard), text(draw, R.id.luckydraw_playnow));
		assertEquals(draw.getString(R.string.InviteFriends), text(draw, R.id.luckydraw_inviteFrd));
		// Spades without the K-2 the player holds.
		click(draw, R.id.rdb_spade);
		LinearLayout cards = (LinearLayout) draw.findViewById(R.id.card_list);
		// Of the 13 spades, the one the player holds is left out, so 12 show; the first card view
		// has id 41.
		assertEquals(12, cards.getChildCount());
		assertEquals(41, cards.getChildAt(0).getId());
		// The sixth card, at index 5, is the one sent as k-7 when the free card is claimed.
		cards.getChildAt(5).performClick();
		click(draw, R.id.luckydraw_playnow);
		waitUntil("CLC", () -> server.lastData(MessageTypes.clcCode) != null);
		assertEquals("k-7", server.lastData(MessageTypes.clcCode).getString("card"));
		waitUntil("the card held", () -> ((LinearLayout) draw.findViewById(R.id.mycard_list)).getChildCount() == 2);
		// After the claim the games button is disabled, the held list has two cards and the pick
		// list shrinks from 12 to 11.
		assertFalse(draw.findViewById(R.id.luckydraw_playnow).isEnabled());
		assertEquals(11, cards.getChildCount());
		// A bought card: the billing stand-in ends it unpaid, nothing reaches the server.
		cards.getChildAt(0).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		click(draw, R.id.buybtn);
		// Waits for any dialog newer than the one seen before the tap.
		waitUntil("the failure", () -> ShadowDialog.getLatestDialog() != before);
		assertEquals(draw.getString(R.string.There_is_some_problem_purchasing_this_pack), dialogText(R.id.dialog_message));
		// No purchase message reaches the server.
		assertFalse(server.received().contains(MessageTypes.hpCode));
	}

	@Test
	public void aFreeCardNeedsAPickedCardAndTheFriendsTarget() throws Exception {
		// Setting invitedFriends to 5 meets the friends target of 5, so the friends button can
		// claim a card.
		server.state.getJSONObject("luckyDraw").getJSONObject("players").getJSONObject("p1001").put("invitedFriends", 5);
		Activity_LuckyDraw draw = open();
		click(draw, R.id.luckydraw_inviteFrd);
		// With no card picked, the button only asks the player to pick one.
		assertEquals(draw.getString(R.string.please_select_lucky_card), dialogText(R.id.dialog_message));
		((LinearLayout) draw.findViewById(R.id.card_list)).getChildAt(0).performClick();
		// The prompt is dismissed by hand before the second tap.
		ShadowDialog.getLatestDialog().dismiss();
		click(draw, R.id.luckydraw_inviteFrd);
		waitUntil("CLIC", () -> server.lastData(MessageTypes.clicCode) != null);
		// The first card of the default list is sent as f-1.
		assertEquals("f-1", server.lastData(MessageTypes.clicCode).getString("card"));
		waitUntil("claimed", () -> !draw.findViewById(R.id.luckydraw_inviteFrd).isEnabled());
		assertEquals("Friends : 5/5", text(draw, R.id.luckydraw_inviteFrd_txt));
	}

	@Test
	public void playNowBelowTheGamesTargetOpensTheTableList() throws Exception {
		// A gp of 2 is below the games target of 5, so play now closes the draw and opens the
		// table list instead of claiming a card.
		server.state.getJSONObject("luckyDraw").getJSONObject("players").getJSONObject("p1001").put("gp", 2);
		Activity_LuckyDraw draw = open();
		assertEquals("Games : 2/5", text(draw, R.id.luckydraw_playnow_txt));
		click(draw, R.id.luckydraw_playnow);
		assertTrue(draw.isFinishing());
		started(Activity_Tables.class);
	}

	@Test
	public void winnersTabListsTheWinners() throws Exception {
		Activity_LuckyDraw draw = open();
		click(draw, R.id.rdb_winner);
		ListView list = (ListView) draw.findViewById(R.id.winner_listview);
		// The adapter may still be null at first, so the wait checks it before counting the two
		// winner rows.
		waitUntil("winners", () -> list.getAdapter() != null && list.getChildCount() == 2);
		assertTrue(draw.findViewById(R.id.winner_layout).isShown());
		assertEquals("Amit", ((TextView) list.getChildAt(0).findViewById(R.id.luckywinner_name)).getText().toString());
		assertEquals("50,000", ((TextView) list.getChildAt(0).findViewById(R.id.luckywinner_chips)).getText().toString());
	}
}
