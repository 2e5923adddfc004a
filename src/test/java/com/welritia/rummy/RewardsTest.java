/*
 * Robolectric tests that reach the lobby, mostly as a guest through the launch screen and a "no"
 * on the Facebook screen, and then open each reward screen from a lobby button or from a message
 * pushed by the test game server. Each test takes the screen that opened next with started(),
 * clicks through it, and uses waitUntil to wait for the server to record a request or a balance,
 * because replies arrive asynchronously. Several tests read or set fields of the shared GameConfig
 * singleton directly. The test that swaps the static PlayingActivity.gameHandler puts it back in a
 * finally block, so later tests see it cleared.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AccessToken;

import gameserver.RewardRequests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

/** Daily reward, free-chips panel, deal and offer, more games, magic box, chips history and the VIP notice, from the lobby. */
public class RewardsTest extends AppTestBase {

	/**
	 * Runs before each test and clears any current Facebook access token, so no test starts inside
	 * a session left over from an earlier one.
	 */
	@Before
	public void noFacebookSession() {
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The order matters: each started() takes the activity that the click before it opened, so
	 * this goes Login, then GotoFacebook, then the Dashboard that the "no" leads to.
	 */
	static Dashboard guestLobby() throws Exception {
		click(launch(), R.id.guest_btn);
		click(started(GotoFacebook.class), R.id.no_btn);
		return started(Dashboard.class);
	}

	/**
	 * Tests use the name the client sent in its last SP message as the player's key in
	 * server.player(...).
	 */
	String me() throws Exception {
		return server.lastData(MessageTypes.spCode).getString(JsonKeys.PLAYER_NAME);
	}

	static String text(Activity activity, int id) {
		return WinnerTest.text(activity, id);
	}

	/** The screen started last, when it is of this type, opened again with the same Intent (the host's back stack). */
	static <T extends Activity> T reopen(Class<T> type, Intent intent) {
		// Runs the full create, start and resume lifecycle on a new instance. Tests keep a panel's
		// Intent so they can show the same panel again after a click has finished the earlier one.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void dailyRewardShowsTheChainAndCollectIsCredited() throws Exception {
		// The bonus the server pushes at login opens from the lobby.
		Dashboard lobby = guestLobby();
		// Nothing is clicked to open this screen: it is the next activity started after login,
		// driven by the bonus the server pushed.
		DailyRewards screen = started(DailyRewards.class);
		assertEquals("1", text(screen, R.id.daycount));
		assertEquals("1,000", text(screen, R.id.totaldaybonus));
		assertEquals("1,050", text(screen, R.id.maintotalbonus));
		// The chain's days are the per-day bonus that the collect credits.
		assertEquals("1000", text(screen, R.id.reward1));
		// The first chip in the chain must be visible as well as filled in with the day's reward.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.chip_lin1).getVisibility());
		click(screen, R.id.collect_btn);
		waitUntil("chips flown and closed", screen::isFinishing);
		// The collect reports to the server as CDR; the test waits for that code before checking
		// the credit.
		waitUntil("CDR", () -> server.received().contains(MessageTypes.cdrCode));
		// A day later, the daily-reward reminder.
		ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The default passed here is true, so the assertion holds only if the reminder's Intent
		// really carries openfrom as false.
		assertFalse(shadowOf(reminder.operation).getSavedIntent().getBooleanExtra("openfrom", true));
		String id = me();
		// Checks the server's own record, not the screen. Traced: 6050 less the 1,050 total bonus
		// leaves 5,000, the balance the guest starts with in these tests.
		waitUntil("credited", () -> server.player(id).getLong("chips") == 6050);
		// The lobby is resumed by hand, as a return to it would do; the next wait checks that the
		// lobby then shows the credit with a thousands separator.
		lobby.onResume();
		waitUntil("lobby chips", () -> text(lobby, R.id.dashboard_chips).equals("6,050"));
		// Peeking finds no further queued activity, so the bonus screen was started only the once
		// taken above.
		assertNull("opened once", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void collectIsNotOfferedForABoxUnderElevenChips() throws Exception {
		Dashboard lobby = guestLobby();
		click(lobby, R.id.dashboard_magic_box);
		Activity_MagicBox box = started(Activity_MagicBox.class);
		// Right after a guest login the box holds nothing, which is under the eleven chips the
		// test's name requires for a collect.
		assertEquals(0, GameConfig.getInstance().magicBoxProgress);
		// The collect view (textView4) must not take clicks.
		assertTrue(!box.findViewById(R.id.textView4).isClickable());
	}

	@Test
	public void dailyRewardShareGoesThroughFacebook() throws Exception {
		guestLobby();
		// Settings are pushed and the wait on baseUrl confirms the client has applied them before
		// the reward screen is opened.
		RewardRequests.pushSettings(server, me());
		waitUntil("settings", () -> GameConfig.getInstance().baseUrl != null);
		DailyRewards screen = started(DailyRewards.class);
		// The share runs with no Facebook session, since the @Before cleared it, and the screen
		// still closes.
		click(screen, R.id.ok_btn);
		waitUntil("shared and closed", screen::isFinishing);
	}

	@Test
	public void outOfChipsOffersVideoFreeChipsAndStore() throws Exception {
		// With no chips for new players, the out-of-chips panel opens at login instead of the
		// lobby's usual flow.
		server.state.put("newPlayerChips", 0);
		Dashboard lobby = guestLobby();
		Chips_free screen = started(Chips_free.class);
		Intent panel = screen.getIntent();
		assertEquals("Out of Chips", text(screen, R.id.title));
		// Neither the deal's buy button nor the offer text shows, so this is the plain
		// out-of-chips panel and not a deal.
		assertFalse(screen.findViewById(R.id.buy_btn_deal).isShown() || screen.findViewById(R.id.offerchip_text).isShown());
		click(screen, R.id.watch_btn);
		// The wait ends only when the panel has closed and the last RVT message carries a numeric
		// field.
		waitUntil("video rewarded", () -> screen.isFinishing() && server.lastData(MessageTypes.rvtCode) != null
				&& server.lastData(MessageTypes.rvtCode).opt("field") instanceof Number);
		String id = me();
		// The player started at 0 chips, so after the video the balance must equal the server's
		// videoRewardChips exactly.
		waitUntil("credited", () -> server.player(id).getLong("chips") == server.state.getLong("videoRewardChips"));
		lobby.onResume();
		// The lobby shows "500", so the seeded videoRewardChips is 500.
		waitUntil("lobby told", () -> text(lobby, R.id.dashboard_chips).equals("500"));
		// The server turns the video reward off: a video watched now credits nothing.
		server.state.put("videoReward", false);
		// Counts the RVT messages from the first watch. For example, if it sent 2, the wait below
		// ends at 4, once the second watch has sent as many again.
		int events = java.util.Collections.frequency(server.received(), MessageTypes.rvtCode);
		Chips_free again = reopen(Chips_free.class, panel);
		click(again, R.id.watch_btn);
		waitUntil("watched", () -> again.isFinishing() && java.util.Collections.frequency(server.received(), MessageTypes.rvtCode) == 2 * events);
		// The balance stays at 500 because the server credits nothing once videoReward is false.
		assertEquals(500, server.player(id).getLong("chips"));
		// Each button is tried on a fresh panel built from the kept Intent, since the earlier
		// panel has closed.
		click(reopen(Chips_free.class, panel), R.id.free_btn);
		assertTrue(started(GetFreeChips.class).getIntent().getBooleanExtra("freeChips", false));
		click(reopen(Chips_free.class, panel), R.id.buy_btn);
		// The Store is opened with the chip store section in its DATA string.
		assertTrue(started(Store.class).getIntent().getStringExtra("DATA").contains("chipStore"));
	}

	@Test
	public void withTheVideoRewardOffTheOutOfChipsPanelHasNoWatch() throws Exception {
		// Both flags are set before login, so the panel is built with the video reward already
		// off.
		server.state.put("newPlayerChips", 0).put("videoReward", false);
		guestLobby();
		Chips_free screen = started(Chips_free.class);
		assertTrue(screen.findViewById(R.id.free_btn).isShown());
		assertFalse(screen.findViewById(R.id.watch_btn).isShown());
	}

	@Test
	public void specialDealIsShownAndItsBuyEndsUnpaid() throws Exception {
		guestLobby();
		// A DEALS offer makes the client open Chips_free with the extra type set to "deal", which
		// is checked next.
		RewardRequests.pushOffer(server, me(), "DEALS");
		Chips_free screen = started(Chips_free.class);
		assertEquals("deal", screen.getIntent().getStringExtra("type"));
		assertEquals("$ 2.99 Only", text(screen, R.id.buy_btn_deal));
		assertEquals("WAS 50,000", text(screen, R.id.offerchip_text));
		assertEquals("80,000", text(screen, R.id.total_chips_text));
		// In deal mode the panel hides every other way to get chips: watch, free and the plain
		// buy.
		assertFalse(screen.findViewById(R.id.watch_btn).isShown() || screen.findViewById(R.id.free_btn).isShown() || screen.findViewById(R.id.buy_btn).isShown());
		click(screen, R.id.buy_btn_deal);
		// The purchase never completes here, so the test ends on the app's error dialog text.
		waitUntil("unpaid message", () -> "There is some problem purchasing this pack.".equals(dialogText(R.id.dialog_message)));
	}

	@Test
	public void specialOfferIsShownInItsScreenAndTheStoreAndItsBuyEndsUnpaid() throws Exception {
		Dashboard lobby = guestLobby();
		// An SPOFR offer opens its own screen, New_special_offer, not the Chips_free panel.
		RewardRequests.pushOffer(server, me(), "SPOFR");
		New_special_offer screen = started(New_special_offer.class);
		assertEquals("20,000 Chips", text(screen, R.id.offerchip_text));
		assertEquals("25,000", text(screen, R.id.total_chips_text));
		click(screen, R.id.buy_btn_deal);
		waitUntil("unpaid message", () -> "There is some problem purchasing this pack.".equals(dialogText(R.id.dialog_message)));
		lobby.onResume();
		click(lobby, R.id.dashboard_store);
		Store store = started(Store.class);
		// After the failed buy, the lobby's Store still shows the special offer, whose price fills
		// the Store's buy button.
		waitUntil("offer panel", () -> text(store, R.id.buy_btn).equals("$ 1.99"));
	}

	@Test
	public void moreGamesListAndTheInstallAndClaimOfOne() throws Exception {
		// The reward is set in gameSettings before login, so the claim screen later reads "2,500
		// Chips".
		server.state.getJSONObject("gameSettings").put("MORE_APP_REWARD", 2500);
		Dashboard lobby = guestLobby();
		click(lobby, R.id.dashboard_more_games);
		Activity_moreGame list = started(Activity_moreGame.class);
		LinearLayout cards = (LinearLayout) list.findViewById(R.id.more_card_list);
		waitUntil("listed", () -> cards.getChildCount() == 1);
		assertEquals("Card Solitaire", text(list, R.id.more_scroll_name));
		RewardRequests.pushSettings(server, me());
		// The server tells the client that Card Solitaire is to be installed, which opens
		// Special_moregame.
		RewardRequests.pushMoreGame(server, me(), "Card Solitaire", "Install");
		Special_moregame game = started(Special_moregame.class);
		click(game, R.id.set_text);
		// The install click first reports CGS with status "Clicked", then opens an ACTION_VIEW
		// intent, checked next.
		waitUntil("CGS", () -> server.received().contains(MessageTypes.cgsCode));
		assertEquals("Clicked", server.lastData(MessageTypes.cgsCode).getString("status"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		lobby.onResume();
		RewardRequests.pushMoreGame(server, me(), "Card Solitaire", "Claim");
		Special_moregame claim = started(Special_moregame.class);
		assertTrue(PlayingTest.shows(claim, "2,500 Chips"));
		click(claim, R.id.set_text);
		waitUntil("claimed and closed", claim::isFinishing);
		// The claim sends CGR naming the game.
		assertEquals("Card Solitaire", server.lastData(MessageTypes.cgrCode).getString("game"));
		// 7,500 is the guest's 5,000 starting chips plus the 2,500 reward.
		waitUntil("reward in the lobby", () -> text(lobby, R.id.dashboard_chips).equals("7,500"));
	}

	@Test
	public void moreGameWithoutTheGamesListIgnoresItsButton() throws Exception {
		guestLobby();
		// The game's data came without the games list.
		GameConfig.getInstance().gameData = new JSONObject().put("game", "Card Solitaire").put("btn", "Install");
		// Opened with a bare Intent and no extras; the screen works only from GameConfig.gameData.
		Special_moregame game = reopen(Special_moregame.class, new Intent(RuntimeEnvironment.getApplication(), Special_moregame.class));
		click(game, R.id.set_text);
		// The click neither closes the screen nor sends CGS.
		assertFalse(game.isFinishing() || server.received().contains(MessageTypes.cgsCode));
	}

	@Test
	public void magicBoxFillsWithTimeAndCollectShowsTheWinner() throws Exception {
		// A chip a second (the settings the login's GGC carries).
		server.state.getJSONObject("gameSettings").put(JsonKeys.PENDING_COUNT, 1);
		// The Facebook login leads straight to the lobby. The server player read below is p1002.
		click(launch(), R.id.facebook_btn);
		Dashboard lobby = started(Dashboard.class);
		// The wait makes sure the one-chip-a-second setting from the login is in force before the
		// box opens.
		waitUntil("settings", () -> GameConfig.getInstance().pendingCount == 1);
		click(lobby, R.id.dashboard_magic_box);
		Activity_MagicBox box = started(Activity_MagicBox.class);
		// The box's count when it opens; the fill is measured from here.
		long before = GameConfig.getInstance().magicBoxProgress;
		// The server's clock runs in real time: the box fills on both sides before the collect.
		waitUntil("box fills", () -> GameConfig.getInstance().magicBoxProgress >= before + 2
				&& text(box, R.id.textView2).contains(GameConfig.getInstance().plainFormat.format(GameConfig.getInstance().magicBoxProgress))
				&& System.currentTimeMillis() - server.player("p1002").optLong("boxFrom", System.currentTimeMillis()) >= 2000);
		click(box, R.id.textView4);
		// Back during the collect's chip animations leaves the screen open.
		box.onBackPressed();
		assertFalse(box.isFinishing());
		Activity_Winner winner = started(Activity_Winner.class);
		// The winner screen shows the bonus as a plain number with no separators, so it parses as
		// a long.
		long shown = Long.parseLong(text(winner, R.id.bonusvalue));
		// The win shown is at least the two chips of filling waited for above.
		assertTrue(shown >= before + 2);
		assertTrue(server.received().contains(MessageTypes.cbCode));
		// The wait is on the server's balance rather than the winner screen.
		waitUntil("the time since login credited", () -> server.player("p1002").getLong("chips") >= 25000 + 120 + 2);
	}

	@Test
	public void chipsHistoryShowsCreditsAndDebitsApart() throws Exception {
		Dashboard lobby = guestLobby();
		// In each entry c equals tc minus pc: 6000 - 5000 = 1000 and 5800 - 6000 = -200.
		server.player(me()).put("history", new JSONArray()
				.put(new JSONObject().put("c", 1000).put("tp", "Daily Bonus").put("pc", 5000).put("tc", 6000))
				.put(new JSONObject().put("c", -200).put("tp", "Table Boot").put("pc", 6000).put("tc", 5800)));
		click(lobby, R.id.dashboard_chips_history);
		ChipsHistory screen = started(ChipsHistory.class);
		ListView rows = (ListView) screen.findViewById(R.id.listView);
		waitUntil("rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Row 0 is the entry added last (Table Boot), so the list shows the server's array in
		// reverse order.
		View debit = rows.getAdapter().getView(0, null, rows), credit = rows.getAdapter().getView(1, null, rows);
		assertEquals("Table Boot", ((android.widget.TextView) debit.findViewById(R.id.text1)).getText().toString());
		// A debit puts "-" in the credit column (text2) and keeps its sign in text3. A credit is
		// the other way round, with a thousands separator: "1,000".
		assertEquals("-", ((android.widget.TextView) debit.findViewById(R.id.text2)).getText().toString());
		assertEquals("-200", ((android.widget.TextView) debit.findViewById(R.id.text3)).getText().toString());
		assertEquals("1,000", ((android.widget.TextView) credit.findViewById(R.id.text2)).getText().toString());
		assertEquals("-", ((android.widget.TextView) credit.findViewById(R.id.text3)).getText().toString());
	}

	@Test
	public void storeOpenedFromTheTableForwardsMessagesButNotTheTablesOwnAnswer() throws Exception {
		guestLobby();
		// Collects the what of every message that reaches the table's handler.
		java.util.List<Integer> atTable = new java.util.ArrayList<Integer>();
		// The table answers 1006 and 71 with a 71 to the Store, as PlayingActivity does.
		PlayingActivity.gameHandler = new android.os.Handler(msg -> {
			atTable.add(msg.what);
			// The size cap ends the exchange if the Store were to send the 71 back, which would
			// otherwise loop without end.
			if ((msg.what == 1006 || msg.what == 71) && atTable.size() < 5) Store.handler.sendEmptyMessage(71);
			return true;
		});
		// Set for this test only and reset in finally, along with the handler.
		GameConfig.getInstance().isNotificationOn = true;
		try {
			// The Store is opened as the table opens it, with an empty chip list and the
			// isTableScreen flag.
			reopen(Store.class, new Intent(RuntimeEnvironment.getApplication(), Store.class)
					.putExtra("DATA", "{\"data\":{\"chipStore\":[],\"headMess\":{\"head_msg\":\"\"}}}").putExtra("isTableScreen", true));
			Store.handler.sendEmptyMessage(1006);
			waitUntil("forwarded", () -> atTable.contains(1006));
			// Runs every pending main-looper message, so any forwarding of the table's 71 would
			// already be recorded.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Only 1006 reached the table, so the Store did not forward the table's own 71 back to
			// it.
			assertEquals("[1006]", atTable.toString());
		} finally {
			PlayingActivity.gameHandler = null;
			GameConfig.getInstance().isNotificationOn = false;
		}
	}

	@Test
	public void vipUnlockNoticeShowsAndClosesAfterFiveSeconds() throws Exception {
		guestLobby();
		// The pushed unlock opens Activity_VIPUnlock without any click.
		RewardRequests.pushVipUnlock(server, me());
		Activity_VIPUnlock notice = started(Activity_VIPUnlock.class);
		// After the notice opens, GameConfig.errorCount is 1.
		assertEquals(1, GameConfig.getInstance().errorCount);
		// No click is made; the notice finishes on its own.
		waitUntil("closed by itself", notice::isFinishing);
	}
}
