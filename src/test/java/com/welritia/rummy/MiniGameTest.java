/*
 * Robolectric tests that drive the mini-games screen, reached from the dashboard, through the
 * Hi-Lo game, the scratch card and the coin store against the server object of the base class.
 * Each test first seeds the server's state or the player record (coins, free plays, deck,
 * rewards). It then opens the screens, taps views and waits with waitUntil until the server's
 * received messages or the views reach the expected state. Assertions read both the screen's texts
 * and the server's player record: chips, coins, free plays and the game in progress.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.JsonKeys;
import utils.MessageTypes;

public class MiniGameTest extends AppTestBase {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the screen while the stand-in server waits: the screen sends its first request in onCreate and takes the
	 * answer from onResume on, as on a device where the answer takes longer than that.
	 */
	static <T extends android.app.Activity> T startedBeforeTheServerAnswers(Object server, Class<T> type) throws Exception {
		// The monitor is held only while started runs and is released when it returns or throws.
		synchronized (server) {
			return started(type);
		}
	}

	/**
	 * Stores p1001 before launch, so every later server.player("p1001") read is the record this
	 * session plays on.
	 */
	MiniGame miniGames() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_minigames);
		return started(MiniGame.class);
	}

	@Test
	public void hiLoRoundChargesAFreePlayAndShowsTheAnswer() throws Exception {
		click(miniGames(), R.id.play_hilow);
		Activity_hilow hiLo = startedBeforeTheServerAnswers(server, Activity_hilow.class);
		waitUntil("a round", () -> hiLo.findViewById(R.id.da_hilowmainFrame).isShown());
		// Read before the guess, so its id can be checked against the HLACT request's GAME_ID.
		JSONObject game = server.player("p1001").getJSONObject("hiLoGame");
		assertEquals("100", text(hiLo, R.id.da_hilowchiptxt));
		// The free count drops from 3 to 2 at the click itself, before the server answers.
		assertEquals(hiLo.getString(R.string.Free_Play_Count) + " 3", text(hiLo, R.id.da_hilowfreecount));
		click(hiLo, R.id.da_high_btn);
		assertEquals(hiLo.getString(R.string.Free_Play_Count) + " 2", text(hiLo, R.id.da_hilowfreecount));
		waitUntil("HLACT", () -> server.lastData(MessageTypes.hlactCode) != null);
		assertEquals("H", server.lastData(MessageTypes.hlactCode).getString(JsonKeys.CHOICE));
		assertEquals(game.getString("id"), server.lastData(MessageTypes.hlactCode).getString(JsonKeys.GAME_ID));
		waitUntil("the answer", () -> !hiLo.findViewById(R.id.progress).isShown());
		assertEquals(2, server.player("p1001").getInt("freeHiLo"));
		// The record still holding hiLoGame after the answer is taken as a win; then chips read
		// 5000 plus the 100 stake.
		if (server.player("p1001").has("hiLoGame")) {
			// A win: the stake credited and doubled.
			assertEquals(5100, server.player("p1001").getLong("chips"));
			assertEquals("+100", text(hiLo, R.id.da_hilow_animtext));
			// The drawn card flips over and slides to the open slot; the next guess is free.
			waitUntil("the card moved", () -> hiLo.findViewById(R.id.da_high_btn).isClickable());
		} else {
			assertEquals(hiLo.getString(R.string.Opps_Better_Luck_Next_Time), text(hiLo, R.id.da_hilow_winchips));
			// The drawn card flips over on the closed slot.
			waitUntil("the flip", () -> shadowOf(((ImageView) hiLo.findViewById(R.id.da_highlow_closecard)).getDrawable()).getCreatedFromResId() != R.drawable.card);
			// After a loss, the first frame comes back offering a free play, because 2 free plays
			// remain.
			waitUntil("play again", () -> hiLo.findViewById(R.id.da_hilowFirstFrame).isShown());
			assertEquals(hiLo.getString(R.string.Play_For_Free), text(hiLo, R.id.da_hilowtextplayfor));
		}
	}

	@Test
	public void aSmallHiLoWinCountsTheChipsUpToTheWholeAmount() throws Exception {
		// The open card is C-5 and the drawn one K-9, so the High guess below wins (9 over 5) on a
		// stake of 5.
		server.state.getJSONObject("hiLo").put("stake", 5).put("deck", new JSONArray("[\"C-5\", \"K-9\"]"));
		click(miniGames(), R.id.play_hilow);
		Activity_hilow hiLo = startedBeforeTheServerAnswers(server, Activity_hilow.class);
		waitUntil("a round", () -> hiLo.findViewById(R.id.da_hilowmainFrame).isShown());
		// animatedValue must reach 10 as well as the text, so the count-up is checked to finish
		// rather than stop short.
		click(hiLo, R.id.da_high_btn);
		// The 5 won doubles the stake to 10; the chip text counts up from 5 to it.
		waitUntil("the whole win", () -> hiLo.animatedValue >= 10 && text(hiLo, R.id.da_hilowchiptxt).equals("10"));
	}

	@Test
	public void withoutCoinsTheCoinStoreListsThePlansAndABuyEndsUnpaid() throws Exception {
		// With no coins, the Hi-Lo button refuses with a dialog instead of opening the game.
		server.player("p1001").put("coins", 0);
		MiniGame miniGame = miniGames();
		Dialog before = ShadowDialog.getLatestDialog();
		click(miniGame, R.id.play_hilow);
		assertEquals(miniGame.getString(R.string.You_do_not_have_Enough_Coins), dialogText(R.id.dialog_message));
		// The first dialog button opens the coin store and finishes the mini-games screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		Coin_per store = started(Coin_per.class);
		assertTrue(miniGame.isFinishing());
		ListView plans = (ListView) store.findViewById(R.id.coin_listview);
		// The list fills asynchronously; its children exist only once the three plans are laid
		// out.
		waitUntil("plans", () -> plans.getChildCount() == 3);
		assertEquals("150 Coins", text(store, R.id.ad_co_coins));
		assertEquals("$ 9.99", ((TextView) plans.getChildAt(0).findViewById(R.id.ad_co_per)).getText().toString());
		// Kept to tell a new dialog apart by identity after the buy tap.
		Dialog shown = ShadowDialog.getLatestDialog();
		plans.getChildAt(0).findViewById(R.id.ad_co_per).performClick();
		waitUntil("the failure", () -> ShadowDialog.getLatestDialog() != shown);
		assertEquals(store.getString(R.string.There_is_some_problem_purchasing_this_pack), dialogText(R.id.dialog_message));
		// A failed purchase must send no HP message.
		assertFalse(server.received().contains(MessageTypes.hpCode));
	}

	/** A finger drawn over the whole view. */
	static void scratch(View v) {
		// Every event shares time t. The 9×9 moves step by a width/8 share from 0 to the full size
		// inclusive, e.g. a width of 800 gives x = 0, 100, …, 800, so both edges are touched.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i <= 8; i++)
			for (int j = 0; j <= 8; j++)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.getWidth() * i / 8f, v.getHeight() * j / 8f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth(), v.getHeight(), 0));
	}

	@Test
	public void scratchCardChargesAFreeScratchRevealsTheRewardsAndAPrizeOpensTheWinner() throws Exception {
		// A single reward of 50, so the scratched card reveals 50.
		server.state.getJSONObject("scratch").put("rewards", new JSONArray("[50]"));
		click(miniGames(), R.id.play_scratch);
		Activity_scratchGame card = started(Activity_scratchGame.class);
		click(card, R.id.scr_startBtn);
		// The ticket recorded on the server must come back unchanged in the SCRES request.
		waitUntil("GSCB", () -> server.player("p1001").has("scratchCard"));
		String ticket = server.player("p1001").getJSONObject("scratchCard").getString("ticket");
		waitUntil("the card", () -> card.ticket != null);
		// Scratching the first view sends cardNumber "0"; the second view sends "1".
		scratch(card.findViewById(R.id.scratch_view1));
		waitUntil("SCRES", () -> server.lastData(MessageTypes.scresCode) != null);
		assertEquals("0", server.lastData(MessageTypes.scresCode).getString(JsonKeys.cardNumber));
		assertEquals(ticket, server.lastData(MessageTypes.scresCode).getString(JsonKeys.ticket));
		waitUntil("the rewards", () -> card.findViewById(R.id.scratch_chiptxt5).isShown());
		assertEquals("50", text(card, R.id.scratch_chiptxt3));
		// The free scratch is used up and the 50 is credited once: 5000 becomes 5050.
		assertEquals(0, server.player("p1001").getInt("freeScratch"));
		assertEquals(5050, server.player("p1001").getLong("chips"));
		// A row of the chips history; the balance the app shows counts the prize once.
		assertEquals("Scratch Card", server.player("p1001").getJSONArray("history").getJSONObject(0).getString("tp"));
		// The app's cached balance matches the server's, not 5100, so the prize is not added
		// twice.
		assertEquals(5050, utils.GameConfig.getInstance().chips);
		Activity_Winner winner = started(Activity_Winner.class);
		// The winner screen gets mode 4 and the 50 won as its bonus extra.
		assertEquals(4, winner.getIntent().getIntExtra(JsonKeys.MODE, 0));
		assertEquals(50, winner.getIntent().getIntExtra(JsonKeys.BONUS, 0));
	}

	@Test
	public void aPaidScratchWithoutAPrizeResetsTheCardAndTooFewCoinsAskToBuy() throws Exception {
		// No free scratch left, so the start is paid in coins.
		server.player("p1001").put("freeScratch", 0);
		server.state.getJSONObject("scratch").put("rewards", new JSONArray("[0]"));
		click(miniGames(), R.id.play_scratch);
		Activity_scratchGame card = started(Activity_scratchGame.class);
		click(card, R.id.scr_startBtn);
		waitUntil("the card", () -> card.ticket != null);
		scratch(card.findViewById(R.id.scratch_view2));
		waitUntil("the rewards", () -> text(card, R.id.scr_msg3).equals(card.getString(R.string.Opps_Better_Luck_Next_Time)));
		assertEquals("1", server.lastData(MessageTypes.scresCode).getString(JsonKeys.cardNumber));
		// Coins drop to 18 after the paid start.
		assertEquals(18, server.player("p1001").getLong("coins"));
		assertEquals(5000, server.player("p1001").getLong("chips"));
		waitUntil("a new card", () -> card.findViewById(R.id.scr_startBtn).isShown());
		// The next card costs 2 coins.
		assertEquals(card.getString(R.string.Play_for) + " 2", text(card, R.id.scr_txtonbtn));
		// 1 coin is below the price of 2, so the next start must be refused.
		server.player("p1001").put("coins", 1);
		Dialog before = ShadowDialog.getLatestDialog();
		click(card, R.id.scr_startBtn);
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != before);
		assertEquals(card.getString(R.string.You_do_not_have_Enough_Coins), dialogText(R.id.dialog_message));
		assertFalse(server.received().contains(MessageTypes.hpCode));
	}

	@Test
	public void hiLoChargesOnlyTheFirstGuessOfARoundAndALossBanksTheWins() throws Exception {
		// High wins on 9 over 5 and 12 over 9, then 12 against an equal 12 loses.
		server.state.getJSONObject("hiLo").put("deck", new JSONArray("[\"C-5\", \"K-9\", \"L-12\", \"F-12\"]"));
		click(miniGames(), R.id.play_hilow);
		Activity_hilow hiLo = startedBeforeTheServerAnswers(server, Activity_hilow.class);
		waitUntil("a round", () -> hiLo.findViewById(R.id.da_hilowmainFrame).isShown());
		// Three High guesses in one round; only the first takes a free play, so the count stays at
		// 2 after each.
		for (int guess = 1; guess <= 3; guess++) {
			waitUntil("the guess buttons", () -> hiLo.findViewById(R.id.da_high_btn).isClickable());
			click(hiLo, R.id.da_high_btn);
			// Copied into an effectively final local for the lambda.
			int answers = guess;
			// The number of HLACT messages received so far must equal this guess's number, so each
			// answer is awaited in turn.
			waitUntil("answer " + guess, () -> server.received().stream().filter(MessageTypes.hlactCode::equals).count() == answers
					&& !hiLo.findViewById(R.id.progress).isShown());
			assertEquals(hiLo.getString(R.string.Free_Play_Count) + " 2", text(hiLo, R.id.da_hilowfreecount));
			assertEquals(2, server.player("p1001").getInt("freeHiLo"));
		}
		// K-9 and L-12 won 100 and 200; an equal F-12 ends the round with them.
		assertEquals(5300, server.player("p1001").getLong("chips"));
		// The banked total, 100 + 200 = 300, is what the loss message reports.
		assertEquals(hiLo.getString(R.string.You_won) + " 300 " + hiLo.getString(R.string.Chips), text(hiLo, R.id.da_hilow_winchips));
		waitUntil("play again", () -> hiLo.findViewById(R.id.da_hilowFirstFrame).isShown());
		// Starting again opens a new round on the server, so hiLoGame reappears.
		click(hiLo, R.id.da_hilowstart_btn);
		waitUntil("a new round", () -> server.player("p1001").has("hiLoGame"));
	}
}
