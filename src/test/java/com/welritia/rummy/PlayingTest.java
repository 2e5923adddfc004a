package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import utils.JsonKeys;
import utils.MessageTypes;
import utils.PreferenceManager;

public class PlayingTest extends AppTestBase {

	/** The table screen as the table lists start it, in the foreground (the pieces skip their work in the background). */
	static PlayingActivity table() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), PlayingActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		return started(PlayingActivity.class);
	}

	/** A table of the list's first kind (two decks, so a new one), opened as the table list opens it. */
	PlayingActivity fromTheList() throws Exception {
		return fromTheList("p1001");
	}

	PlayingActivity fromTheList(String player) throws Exception {
		Activity_Tables t = new TablesTest().tables(player);
		t.findViewById(R.id.radio_noknock).performClick();
		TablesTest.tap(t, 0);
		return table();
	}

	/** The list's normal kind (one deck, no 30-point opening): the live table where Amit sits. */
	PlayingActivity fromTheNormalList(String player) throws Exception {
		Activity_Tables t = new TablesTest().tables(player);
		t.findViewById(R.id.radio_normal).performClick();
		TablesTest.tap(t, 0);
		return table();
	}

	/** The table seated and dealt, the player's turn come. */
	PlayingActivity myTurn() throws Exception {
		return myTurn("p1001");
	}

	PlayingActivity myTurn(String player) throws Exception {
		PlayingActivity p = fromTheList(player);
		waitUntil("the player's turn", () -> p.isMyTurn && p.handCards.size() == 13);
		return p;
	}

	/** A tap a second after the last one (the table drops quicker taps). */
	static void press(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		v.performClick();
	}

	/** Whether a shown text of the screen reads this. */
	static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Where a deal's flight goes, from where it starts. */
	static float[] flight(android.view.animation.AnimationSet set) throws Exception {
		android.view.animation.Animation move = set.getAnimations().get(set.getAnimations().size() - 1);
		java.lang.reflect.Field x = android.view.animation.TranslateAnimation.class.getDeclaredField("mToXValue"), y = android.view.animation.TranslateAnimation.class.getDeclaredField("mToYValue");
		x.setAccessible(true);
		y.setAccessible(true);
		return new float[] {x.getFloat(move), y.getFloat(move)};
	}

	@Test
	public void aTableFromTheListSeatsThePlayerWaitsForOpponentsAndDealsASortedHand() throws Exception {
		// The stand-ins come 5 s apart, both before the round's countdown ends.
		server.state.getJSONObject("tablePlay").put("standInMs", 5000).put("nextRoundSeconds", 10);
		PlayingActivity p = fromTheList();
		waitUntil("the seat (TT)", () -> p.playerIndex >= 0);
		// While the test holds the server, no opponent comes.
		synchronized (server) {
			waitUntil("the waiting message", () -> p.messageText2.getVisibility() == View.VISIBLE
					&& "Waiting for opponent".equals(p.messageText2.getText().toString()));
		}
		assertTrue(server.received().contains(MessageTypes.ftajCode));
		// The round's countdown shows the closed deck of the table's two decks.
		waitUntil("the countdown (RTS)", () -> p.scoreText.getText().toString().startsWith(p.getString(R.string.NewGamestartsin))
				&& "108".equals(p.actionButton.getText().toString()));
		waitUntil("two opponents (JT)", () -> shows(p, "Sara") && shows(p, "Ravi"));
		// The closed deck shows what the deal left of the two decks' 108 cards (69), less those drawn since.
		waitUntil("the deal", () -> p.handCards.size() == 13 && p.actionButton.getText().toString().matches("6[0-9]"));
		List<String> sorted = new ArrayList<String>(p.handCards);
		sorted.sort((a, b) -> a.charAt(0) != b.charAt(0) ? a.charAt(0) - b.charAt(0)
				: Integer.parseInt(a.split("-")[1]) - Integer.parseInt(b.split("-")[1]));
		assertEquals(sorted, p.handCards);
		// The opponents' cards fly from the closed deck to their seats, where their draws come from (545, 726, 908 or 1088 of 1280 across, 35 of 720 down).
		int[] deck = new int[2];
		p.actionButton.getLocationOnScreen(deck);
		for (android.view.animation.AnimationSet a : new android.view.animation.AnimationSet[] {p.opponent1DealAnimation, p.opponent2DealAnimation, p.opponent3DealAnimation, p.opponent4DealAnimation})
			if (a != null) {
				float x = deck[0] + flight(a)[0] + p.config.scaleHeight(30), y = deck[1] + flight(a)[1] + p.config.scaleWidth(30);
				assertTrue(x + "," + y, java.util.stream.IntStream.of(545, 726, 908, 1088).anyMatch(seat -> Math.abs(p.config.scaleHeight(seat) - x) < 30)
						&& Math.abs(p.config.scaleWidth(35) - y) < 30);
			}
		waitUntil("the boot taken (CB)", () -> p.chipsButton.getText().toString().equals("4,800"));
		server.leaveTable("Ravi");
		waitUntil("the seat cleared (LT)", () -> !shows(p, "Ravi"));
		assertTrue(shows(p, "Sara"));
	}

	@Test
	public void onTheTurnThePlayerDrawsFromBothPilesDiscardsAndGetsExtraTime() throws Exception {
		server.state.getJSONObject("gameSettings").put("POLL_INTERVAL", 15);
		// On the one-deck table a throw needs no first spread of 30 points.
		PlayingActivity p = fromTheNormalList("p1001");
		waitUntil("the player's turn", () -> p.isMyTurn && p.handCards.size() == 13);
		// Amit, who sits first, is dealt first: that card's flight has landed when the first turn comes.
		boolean flown = false;
		for (android.view.animation.AnimationSet a : new android.view.animation.AnimationSet[] { p.opponent1DealAnimation, p.opponent2DealAnimation,
				p.opponent3DealAnimation, p.opponent4DealAnimation })
			flown |= a != null && a.getAnimations().get(0).hasEnded();
		assertTrue("the deal's flight", flown);
		assertEquals(View.VISIBLE, p.bottomUserProgressRing.getVisibility());
		press(p.actionButton);
		waitUntil("the closed deck's card (PFP)", () -> p.hasDrawn && p.handCards.size() == 14);
		String card = p.handCards.get(0);
		discardFirst(p);
		waitUntil("the discard on the pile (TCOD)", () -> p.discardCards.contains(card) && p.handCards.size() == 13);
		assertTrue(server.received().contains(MessageTypes.tcodCode));
		// Each turn opens the open pile again.
		for (int turn = 2; turn <= 3; turn++) {
			waitUntil("turn " + turn, () -> p.isMyTurn && !p.hasDrawn);
			String top = p.discardCards.get(p.discardCards.size() - 1);
			press(p.discardImage);
			waitUntil("the open pile's card (PFTC)", () -> p.handCards.contains(top) && p.handCards.size() == 14);
			if (turn == 3) break;
			String thrown = p.handCards.get(0);
			discardFirst(p);
			waitUntil("the throw", () -> p.discardCards.contains(thrown) && p.handCards.size() == 13);
		}
		waitUntil("the extra-time offer", () -> p.bottomTimer2.isShown());
		press(p.bottomTimer2);
		p.dialogGc.findViewById(R.id.btnTwo).performClick();
		waitUntil("the extra time (AT) and its fee taken (CB)", () -> server.received().contains(MessageTypes.atCode)
				&& p.chipsButton.getText().toString().equals("4,890"));
	}

	static boolean resultShown() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(ResultScreen.class.getName());
	}

	/** The winner marks (rays, glow) shown at the seats. */
	static int winnerMarks(PlayingActivity p) {
		int n = 0;
		for (int id : new int[] { R.id.rayBottom, R.id.rayLeft, R.id.rayRight, R.id.rayRighttop, R.id.raylefttop, R.id.wincbottom, R.id.wincleft,
				R.id.winclefttop, R.id.wincright, R.id.wincrighttop })
			n += p.findViewById(id).isShown() ? 1 : 0;
		return n;
	}

	/** Selects the first hand card and throws it on the pile. */
	static void discardFirst(PlayingActivity p) throws Exception {
		discard(p, 0);
	}

	/** Selects this hand card and throws it on the pile. */
	static void discard(PlayingActivity p, int i) throws Exception {
		long t0 = SystemClock.uptimeMillis();
		p.cardViews[i].dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		p.cardViews[i].dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		press(p.discardImage);
	}

	@Test
	public void aTimedOutTurnThrowsThePickAndTheRoundsEndShowsTheResultsAndTheNextCountdown() throws Exception {
		server.state.getJSONObject("gameSettings").put("POLL_INTERVAL", 3);
		server.state.getJSONObject("tablePlay").put("standInMs", 100);
		PlayingActivity p = fromTheNormalList("p1001");
		waitUntil("the player's turn", () -> p.isMyTurn && p.handCards.size() == 13);
		assertEquals(0, winnerMarks(p));
		List<String> before = new ArrayList<String>(p.handCards);
		press(p.actionButton);
		waitUntil("the draw", () -> p.handCards.size() == 14);
		List<String> picked = new ArrayList<String>(p.handCards);
		picked.removeAll(before);
		waitUntil("the time-out throw (TUT)", () -> p.handCards.size() == 13 && p.discardCards.contains(picked.get(0)));
		// Draw and throw until the closed deck runs out.
		while (!resultShown()) {
			waitUntil("a turn or the result", () -> resultShown() || p.isMyTurn && !p.hasDrawn && p.handCards.size() == 13);
			if (resultShown()) break;
			press(p.actionButton);
			waitUntil("the draw", () -> resultShown() || p.handCards.size() == 14);
			if (resultShown()) break;
			discardFirst(p);
			waitUntil("the throw", () -> resultShown() || p.handCards.size() == 13);
		}
		ResultScreen r = started(ResultScreen.class);
		assertEquals("the closed deck ran out", "", p.actionButton.getText().toString());
		assertEquals("the rays and glow at the winner's seat", 2, winnerMarks(p));
		ListView rows = (ListView) r.findViewById(R.id.lvResultItem);
		assertEquals(2, rows.getAdapter().getCount());
		View winner = rows.getAdapter().getView(0, null, rows), loser = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, winner.findViewById(R.id.winner_tag).getVisibility());
		String names = ((TextView) winner.findViewById(R.id.tvUserName)).getText() + "|" + ((TextView) loser.findViewById(R.id.tvUserName)).getText();
		assertTrue(names, names.contains("Guest1001") && names.contains("Amit"));
		waitUntil("the round's chips at the table (CB)", () -> p.chipsButton.getText().toString()
				.equals(p.config.formatNumber(server.player("p1001").getLong("chips"))));
		waitUntil("the next round's countdown", () -> r.timerText1.getText().toString().startsWith(r.getString(R.string.NewGamestartsin)));
		r.continueButton.performClick();
		assertTrue(r.isFinishing());
		assertEquals("the next round (RTS) starts without the marks", 0, winnerMarks(p));
		// Chips left short of the play-now boot (100): back in the lobby, they show and chips are offered.
		TableSocialTest.receive(MessageTypes.cbCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.balance, 50)));
		ResultScreen again = Robolectric.buildActivity(ResultScreen.class, r.getIntent()).setup().get();
		again.exitButton.performClick();
		waitUntil("the table left (LT)", () -> server.received().contains(MessageTypes.ltCode) && p.isFinishing());
		waitUntil("the lobby redrawn", () -> shows(TablesTest.lobby.findViewById(R.id.dashboard_chips), "50"));
		Chips_free lose = started(Chips_free.class);
		assertTrue(shows(lose, lose.getString(R.string.Out_of_Chips_text1)));
	}

	@Test
	public void theSideMenuSetsSoundControlsAndStandUpShowsTheTableSwitchesAndExits() throws Exception {
		PlayingActivity p = myTurn();
		press(p.backButton);
		waitUntil("the menu", () -> p.backFrame.isShown());
		// Its rows stand one under another, the last on the screen.
		int[] leave = new int[2], standUp = new int[2];
		p.exitLobbyButton.getLocationInWindow(leave);
		p.exitNewGameFrame.getLocationInWindow(standUp);
		View screen = p.getWindow().getDecorView();
		assertTrue(standUp[1] > leave[1] && standUp[0] + p.exitNewGameFrame.getWidth() <= screen.getWidth()
				&& standUp[1] + p.exitNewGameFrame.getHeight() <= screen.getHeight());
		boolean muted = PreferenceManager.isMuted();
		p.checkBox.performClick();
		assertEquals(!muted, PreferenceManager.isMuted());
		p.controlButton.performClick();
		waitUntil("the controls flag (UUS)", () -> server.received().contains(MessageTypes.uusCode));
		p.exitNewGameCheckBox.performClick();
		assertTrue(shows(p, "You will stand up after this game"));
		press(p.tableInfoButton);
		assertTrue(p.boardFrame2.isShown() && shows(p, "Table Info") && shows(p, "Boot Amount") && shows(p, "Minimum Chips"));
		synchronized (server) {
			JSONObject t = server.state.getJSONArray("liveTables").getJSONObject(server.state.getJSONArray("liveTables").length() - 1);
			assertEquals(":   " + p.config.formatNumber(t.getLong("boot")), p.infoTextAlt.getText().toString());
			assertEquals(":   " + p.config.formatNumber(t.getLong("minc")), p.minimumChipValue.getText().toString());
		}
		press(p.backButton);
		press(p.exitLobbyButton);
		waitUntil("the exit confirmation in a game", () -> "Exit Table".equals(dialogText(R.id.dialog_title)));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
		press(p.backButton);
		String first = p.config.tableInfo.id;
		press(p.switchTableButton);
		waitUntil("another table (SWT, TT)", () -> server.received().contains(MessageTypes.swtCode)
				&& server.received().lastIndexOf(MessageTypes.tableJoinedCode) > server.received().indexOf(MessageTypes.swtCode));
		// The table answers the switch's LT with an LT of its own; the player stays at the new table, where opponents come.
		waitUntil("seated at the new table with its opponents (JT)", () -> {
			synchronized (server) {
				JSONObject t = server.state.getJSONArray("liveTables").getJSONObject(server.state.getJSONArray("liveTables").length() - 1);
				return !p.isFinishing() && !t.getString("id").equals(first) && t.getString("id").equals(p.config.tableInfo.id)
						&& t.getJSONArray("seats").length() == 3 && shows(p, "Sara") && shows(p, "Ravi");
			}
		});
		press(p.backButton);
		press(p.exitLobbyButton);
		waitUntil("the table left (LT)", () -> {
			if ("Exit Table".equals(dialogText(R.id.dialog_title)) && ShadowDialog.getLatestDialog().isShowing())
				ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
			return server.received().contains(MessageTypes.ltCode) && p.isFinishing();
		});
	}

	@Test
	public void theTableOpensBuddiesNotificationsInboxThemesAndChatWhoseLineComesBack() throws Exception {
		PlayingActivity p = myTurn("p1002");
		// The Store from the table: RewardsTest.
		View[] buttons = { p.rateButton, p.notificationButton, p.messageButton, p.themeButton, p.chatButton };
		Class<?>[] screens = { Activity_Buddies.class, Activity_Notification.class, Activity_Inbox.class, Activity_ThemeSelection.class, Chat_screen.class };
		// Only the screens' starts: a screen left open would take the table's messages in the later tests.
		for (int i = 0; i < buttons.length; i++) {
			press(buttons[i]);
			String name = screens[i].getName();
			waitUntil(screens[i].getSimpleName(), () -> {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(name);
			});
		}
		ActivityController<Chat_screen> chat = Robolectric.buildActivity(Chat_screen.class, new Intent(RuntimeEnvironment.getApplication(), Chat_screen.class)).setup();
		chat.get().messageInput.setText("Good luck!");
		chat.get().sendButton.performClick();
		chat.destroy();
		waitUntil("the line in the player's bubble (COT)", () -> !p.config.chatMessages.isEmpty()
				&& "Good luck!".equals(p.config.chatMessages.get(p.config.chatMessages.size() - 1).message) && shows(p, "Good luck!"));
		// The bubble goes after a few seconds; a quick line for one player goes to that player (1068) and the sender.
		waitUntil("the bubble gone", () -> !p.bottomRightLabel.isShown());
		Intent toSara = new Intent(RuntimeEnvironment.getApplication(), Chat_screen.class).putExtra("private", true).putExtra(JsonKeys.USER_ID, "Sara");
		ActivityController<Chat_screen> whisper = Robolectric.buildActivity(Chat_screen.class, toSara).setup();
		whisper.get().chatGrid.performItemClick(null, 0, 0);
		whisper.destroy();
		waitUntil("the line for Sara (COT)", () -> server.lastData(MessageTypes.cotCode) != null
				&& "Sara".equals(server.lastData(MessageTypes.cotCode).optString(JsonKeys.TARGET_USER_ID)) && p.bottomRightLabel.isShown());
		// An opponent's line shows in its seat's bubble, and the badge counts it.
		TableSocialTest.receive(MessageTypes.cotCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("text", "Hi all").put("si", p.leftIndex).put("fu", "Sara").put("pp", "")));
		waitUntil("the opponent's line (COT)", () -> shows(p.chatLeft, "Hi all") && shows(p.chatBadgeText, "1"));
	}

	@Test
	public void aPlayerBackFromALostSessionRejoinsTheRunningGameWithItsHand() throws Exception {
		PlayingActivity first = myTurn();
		press(first.actionButton);
		waitUntil("the draw", () -> first.hasDrawn && first.handCards.size() == 14);
		List<String> hand = new ArrayList<String>(first.handCards);
		first.finish();
		// A new start of the app logs the player in again; the server offers the table it sits at (EIPT) and the lobby opens it.
		launch();
		Dashboard lobby = started(Dashboard.class);
		// The lobby's popups of this login, the daily bonus (CFDB) and the weekly winners (WLA), wait: nothing opens over the table.
		assertEquals(PlayingActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		PlayingActivity p = table();
		assertTrue(p.getIntent().hasExtra("Rejoin"));
		// The drawn turn comes back with the restore (RJT; SMC, TT, GSR): the hand shows whole at once, the open pile's top on the pile.
		waitUntil("the hand restored", () -> p.playerIndex == first.playerIndex && p.isMyTurn && p.handCards.size() == 14
				&& new ArrayList<String>(p.handCards).containsAll(hand) && p.cardViews[0].isShown() && p.cardViews[13].isShown());
		assertTrue(p.discardImage.isShown());
		// The first opponent's seat shows the cards it holds again (as the restore counts them, less the pile's cards when it threw last), not 0 or 1.
		waitUntil("the opponent's count restored", () -> p.countLeft.isShown() && Integer.parseInt(p.countLeft.getText().toString()) > 1);
		String thrown = p.handCards.get(0);
		discardFirst(p);
		waitUntil("the throw (TCOD) and the next seat's turn", () -> p.discardCards.contains(thrown) && p.handCards.size() == 13 && !p.isMyTurn);
		// The popups open with the lobby in front.
		p.finish();
		lobby.onResume();
		started(FirstTime_weekly.class);
		started(DailyRewards.class);
	}

	@Test
	public void aRefusedVipJoinShowsTheServersMessageAndClosesTheTable() throws Exception {
		TablesTest.tap(new TablesTest().tables("p1002"), 3);
		Activity_VIPTables vip = started(Activity_VIPTables.class);
		waitUntil("VIP rows", () -> TablesTest.list(vip).getAdapter() != null && TablesTest.list(vip).getAdapter().getCount() == 2);
		// The table fills after the list was shown.
		JSONObject v1 = server.state.getJSONArray("liveTables").getJSONObject(1);
		while (v1.getJSONArray("seats").length() < v1.getInt("maxPlayers"))
			v1.getJSONArray("seats").put(new JSONObject().put("id", "x" + v1.getJSONArray("seats").length()).put("name", "Other"));
		TablesTest.tap(vip, 0);
		PlayingActivity p = table();
		waitUntil("the refusal", () -> p.dialog != null && p.dialog.isShowing()
				&& "Sorry, but this table is already full.".equals(((TextView) p.dialog.findViewById(R.id.dialog_message)).getText().toString()));
		p.okButton.performClick();
		assertTrue(p.isFinishing());
		assertTrue(server.received().contains(MessageTypes.gtiCode));
	}
}
