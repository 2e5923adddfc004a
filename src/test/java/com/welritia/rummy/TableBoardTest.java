package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import utils.JsonKeys;
import utils.MessageTypes;

/** The playing screen's board side: the meld rules, sorting, seat taps (issue 11). */
public class TableBoardTest extends AppTestBase {

	static Intent next(Class<?> type) throws Exception {
		waitUntil(type.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (i != null && !i.getComponent().getClassName().equals(type.getName())) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(type.getName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A meld check of the table's, on these cards. */
	static boolean meld(PlayingActivity table, String check, String... cards) throws Exception {
		java.lang.reflect.Method m = PlayingActivity.class.getDeclaredMethod(check, ArrayList.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(table, new ArrayList<String>(java.util.Arrays.asList(cards)));
	}

	@Test
	public void runsAndSetsAreCheckedAsTheTableChecksThem() throws Exception {
		PlayingActivity t = org.robolectric.Robolectric.buildActivity(PlayingActivity.class).get();
		// Runs: three or more of one suit in sequence, the ace also after Q-K, at most one joker.
		assertTrue(meld(t, "isValidRun", "c-3-1", "c-4-1", "c-5-1"));
		assertTrue(meld(t, "isValidRun", "k-12-1", "k-13-1", "k-1-2"));
		assertTrue(meld(t, "isValidRun", "f-7-1", "j-1-1", "f-9-1"));
		assertFalse(meld(t, "isValidRun", "c-3-1", "c-4-1"));
		assertFalse(meld(t, "isValidRun", "c-3-1", "f-4-1", "c-5-1"));
		assertFalse(meld(t, "isValidRun", "c-3-1", "c-5-1", "c-6-1"));
		assertFalse(meld(t, "isValidRun", "c-3-1", "j-1-1", "j-2-1"));
		// Sets: three or four of a rank in different suits, at most one joker, never a run.
		assertTrue(meld(t, "isRun", "c-5-1", "f-5-1", "k-5-1"));
		assertTrue(meld(t, "isRun", "c-5-1", "f-5-1", "k-5-1", "l-5-1"));
		assertTrue(meld(t, "isRun", "c-5-1", "j-1-1", "f-5-1"));
		assertFalse(meld(t, "isRun", "c-5-1", "c-5-2", "f-5-1"));
		assertFalse(meld(t, "isRun", "c-5-1", "f-5-1", "k-6-1"));
		assertFalse(meld(t, "isRun", "c-5-1", "f-5-1", "k-5-1", "l-5-1", "c-5-2"));
		assertFalse(meld(t, "isRun", "c-3-1", "c-4-1", "c-5-1"));
	}

	@Test
	public void aThemeBoughtInTheThemeShopIsAppliedToTheTable() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn("p1002");
		click(new ShopTest().themeShop(1), R.id.activity_themebuy_btn);
		waitUntil("the theme at the table (CTT, 1061)", () -> "t2".equals(p.config.themeId)
				&& p.chipsButton.getText().toString().equals(utils.GameConfig.formatLargeNumber(server.player("p1002").getLong("chips"))));
	}

	static boolean onBoard(PlayingActivity p, String card) {
		for (String[] row : p.boardCards) if (java.util.Arrays.asList(row).contains(card)) return true;
		return false;
	}

	@Test
	public void autoMeldLaysTheRunAndUndoAndUndoAllTakeItBack() throws Exception {
		server.stackDeck("c-3-1", "c-4-1", "c-5-1", "f-9-1", "c-11-1", "f-2-1", "k-6-1", "l-13-1", "f-12-1", "k-1-1", "l-7-1", "k-8-1", "l-10-1");
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		PlayingTest.press(p.autoButton);
		waitUntil("the run on the board (DC, 75)", () -> onBoard(p, "c-3-1") && onBoard(p, "c-5-1") && p.handCards.size() == 11);
		PlayingTest.press(p.undoButton);
		waitUntil("the last move back (UNDO, 73)", () -> !onBoard(p, "c-4-1") && p.handCards.size() == 14);
		PlayingTest.press(p.autoButton);
		waitUntil("the run laid again", () -> onBoard(p, "c-4-1") && p.handCards.size() == 11);
		PlayingTest.press(p.undoAllButton);
		waitUntil("the turn's board back (RVC, 74)", () -> !onBoard(p, "c-4-1") && p.handCards.size() == 14 && p.handCards.contains("c-4-1"));
	}

	@Test
	public void aRunLaidThisTurnIsSubmittedBeforeTheDiscard() throws Exception {
		server.stackDeck("c-3-1", "c-4-1", "c-5-1", "f-9-1", "c-11-1", "f-2-1", "k-6-1", "l-13-1", "f-12-1", "k-1-1", "l-7-1", "k-8-1", "l-10-1");
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		PlayingTest.press(p.autoButton);
		waitUntil("the run on the board", () -> onBoard(p, "c-4-1") && p.handCards.size() == 11);
		String card = p.handCards.get(0);
		// The laid cards' flight lands before the hand takes a tap again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		PlayingTest.discardFirst(p);
		waitUntil("the board laid (SB) and the card thrown (TCOD)", () -> p.discardCards.contains(card)
				&& server.received().contains(MessageTypes.sbCode) && server.received().indexOf(MessageTypes.sbCode) < server.received().lastIndexOf(MessageTypes.tcodCode));
		assertTrue(onBoard(p, "c-4-1"));
	}

	@Test
	public void aBuddyRequestAtTheTableIsAccepted() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		server.pushBuddyRequest("p1001", "p1002");
		waitUntil("the request", () -> p.buddyRequestDialog != null && p.buddyRequestDialog.isShowing());
		p.buddyRequestDialog.findViewById(R.id.dialog_btn1).performClick();
		waitUntil("the answer (HALLR)", () -> server.lastData(MessageTypes.hallrCode) != null);
		assertEquals(1, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.STATUS));
		assertEquals("p1002", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.SENDER_ID));
	}

	@Test
	public void sortingByRankThenSuitOrdersTheHand() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.sortButton);
		List<String> byRank = new ArrayList<String>(p.handCards);
		byRank.sort((a, b) -> Integer.parseInt(a.split("-")[1]) - Integer.parseInt(b.split("-")[1]));
		assertEquals(byRank.toString().replaceAll("[cfkl]-", ""), p.handCards.toString().replaceAll("[cfkl]-", ""));
		PlayingTest.press(p.sortButton);
		List<String> bySuit = new ArrayList<String>(p.handCards);
		bySuit.sort((a, b) -> a.charAt(0) - b.charAt(0));
		assertEquals(bySuit.toString().replaceAll("-\\d+-\\d", ""), p.handCards.toString().replaceAll("-\\d+-\\d", ""));
	}

	@Test
	public void aSeatedPlayersPictureOpensTheProfileAndAnEmptySeatTheInvitablePlayers() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.bottomUserImage);
		JSONObject profile = new JSONObject(next(Activity_Profile.class).getStringExtra(JsonKeys.profile));
		assertEquals("Guest1001", profile.getJSONObject(JsonKeys.data).getString(JsonKeys.userName));
		PlayingTest.press(p.rightUserImageTop);
		next(Invite_playscreen.class);
		assertEquals(true, server.received().contains(MessageTypes.ifipCode));
	}
}
