package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import utils.JsonKeys;
import utils.MessageTypes;

/** The playing screen's board side: the meld rules, sorting, seat taps. */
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

	/** A finger's step on a view at this point of the screen. */
	static void touch(android.view.View v, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The middle of a board cell on the screen, as the table finds cells. */
	static float[] cell(PlayingActivity p, int row, int column) {
		return new float[] {p.config.scaleHeight(10) + (p.columnX[column] + p.columnX[column + 1]) / 2,
				p.config.scaleWidth(139) + (p.rowY[row] + p.rowY[row + 1]) / 2};
	}

	/** A hand card's place on the screen. */
	static float[] inHand(PlayingActivity p, int i) {
		android.widget.FrameLayout.LayoutParams l = (android.widget.FrameLayout.LayoutParams) p.cardViews[i].getLayoutParams();
		return new float[] {l.leftMargin + 5, l.topMargin + l.height - 5};
	}

	static void idle(long ms) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	@Test
	public void handCardsAreTappedReorderedAndDroppedOnTheBoard() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		idle(2000);
		// Dragged along the hand, the first card moves up to the fifth slot; a tap lifts a card and a second one puts it back.
		String first = p.handCards.get(0);
		float[] at = inHand(p, 0);
		float[] to = {p.cardXPositions[4] + 10, at[1]};
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_UP, to[0], to[1]);
		assertTrue("reordered: " + p.handCards, p.handCards.indexOf(first) >= 3);
		at = inHand(p, 0);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_UP, at[0], at[1]);
		assertTrue("a tap lifts the card", p.cardSelected[0]
				&& ((android.widget.FrameLayout.LayoutParams) p.cardViews[0].getLayoutParams()).topMargin < p.cardTopMargin);
		// It is lifted 15 of 720 where it lies.
		assertEquals(p.cardTopMargin - p.config.scaleWidth(15), ((android.widget.FrameLayout.LayoutParams) p.cardViews[0].getLayoutParams()).topMargin);
		assertEquals(at[0], inHand(p, 0)[0], 0);
		idle(1000);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_UP, at[0], at[1]);
		assertFalse(p.cardSelected[0]);
		// Dragged onto an empty cell, the card is laid there (DC); the magnifier follows the finger.
		String card = p.handCards.get(0);
		at = inHand(p, 0);
		to = cell(p, 2, 5);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_MOVE, to[0], to[1]);
		java.lang.reflect.Field f = utils.ImageMagnifier.class.getDeclaredField("touchPoint");
		f.setAccessible(true);
		android.graphics.PointF point = (android.graphics.PointF) f.get(p.magnifier);
		assertEquals(to[0], point.x, 1);
		assertEquals(to[1], point.y, 1);
		touch(p.cardViews[0], android.view.MotionEvent.ACTION_UP, to[0], to[1]);
		assertEquals(card, p.boardCards[2][5]);
		waitUntil("the card laid (DC)", () -> server.received().contains(MessageTypes.dcCode) && !p.handCards.contains(card) && p.handCards.size() == 13);
	}

	/** The cell that holds this card. */
	static float[] cellOf(PlayingActivity p, String card) {
		for (int r = 0; r < 8; r++) for (int c = 0; c < 22; c++) if (card.equals(p.boardCards[r][c])) return cell(p, r, c);
		throw new AssertionError(card + " is not on the board");
	}

	/** A board card dragged from its cell to this point, the finger held ms first. */
	static void dragBoard(PlayingActivity p, String card, long ms, float[] to) {
		float[] at = cellOf(p, card);
		int[] from = PlayingActivity.findCell(p, at[0], at[1]);
		android.view.View v = p.boardViews[from[0]][from[1]];
		touch(v, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		idle(ms);
		touch(v, android.view.MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(v, android.view.MotionEvent.ACTION_UP, to[0], to[1]);
	}

	@Test
	public void boardCardsAreMovedOneByOneOrAsARunAndTakenBackToTheHand() throws Exception {
		PlayingActivity p = autoMelded("c-3-1", "c-4-1", "c-5-1", "f-9-1", "c-11-1", "f-2-1", "k-6-1", "l-13-1", "f-12-1", "k-1-1", "l-7-1", "k-8-1", "l-10-1");
		idle(2000);
		// A quick drag moves the one card (MC).
		dragBoard(p, "c-5-1", 0, cell(p, 5, 10));
		assertEquals("c-5-1", p.boardCards[5][10]);
		waitUntil("the move answered (MC)", () -> server.received().contains(MessageTypes.mcCode) && p.centerProgress.getVisibility() != android.view.View.VISIBLE);
		// Held before the drag, the card takes its run along (MC).
		idle(1000);
		dragBoard(p, "c-3-1", 800, cell(p, 6, 2));
		assertEquals("c-3-1", p.boardCards[6][2]);
		assertEquals("c-4-1", p.boardCards[6][3]);
		waitUntil("the run's move answered", () -> server.received().lastIndexOf(MessageTypes.mcCode) > server.received().indexOf(MessageTypes.mcCode));
		// After the move's answer, undo takes it back (UNDO, 73).
		PlayingTest.press(p.undoButton);
		waitUntil("the move undone (UNDO, 73)", () -> server.received().contains(MessageTypes.undoCode) && !"c-3-1".equals(p.boardCards[6][2])
				&& onBoard(p, "c-3-1"));
		// Dropped on the hand, a card laid this turn goes back to it (TCB).
		idle(1000);
		dragBoard(p, "c-5-1", 0, inHand(p, 3));
		waitUntil("the card back in the hand (TCB)", () -> server.received().contains(MessageTypes.tcbCode) && p.handCards.contains("c-5-1") && !onBoard(p, "c-5-1"));
	}

	/** A dealt table where the player, with this hand, drew and had auto-meld lay its first three cards (DC, 75), and any meld the card drawn makes. */
	PlayingActivity autoMelded(String... hand) throws Exception {
		server.stackDeck(hand);
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		PlayingTest.press(p.autoButton);
		waitUntil("the run on the board (DC, 75)", () -> onBoard(p, hand[0]) && onBoard(p, hand[2]) && p.handCards.size() <= 11);
		return p;
	}

	/** A hand card dragged onto this board cell. */
	static void lay(PlayingActivity p, String card, int row, int column) throws Exception {
		int i = p.handCards.indexOf(card);
		float[] at = inHand(p, i), to = cell(p, row, column);
		touch(p.cardViews[i], android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
		touch(p.cardViews[i], android.view.MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(p.cardViews[i], android.view.MotionEvent.ACTION_UP, to[0], to[1]);
		waitUntil(card + " laid", () -> !p.handCards.contains(card) && p.autoButton.isEnabled());
		idle(1000);
	}

	@Test
	public void theDiscardWaitsForValidMeldsAndInTheTwoDeckGameForAThirtyPointFirstSpread() throws Exception {
		// The next seat, who plays first, holds a run to lay (on the board's first cells).
		server.stackDeck("c-3-1", "c-4-1", "c-5-1", "k-11-1", "k-12-1", "k-13-1", "f-2-1", "l-7-1", "f-9-1", "k-6-1", "l-10-1", "f-12-2", "c-8-1",
				"l-7-2", "l-8-2", "l-9-2");
		PlayingActivity p = new PlayingTest().myTurn();
		waitUntil("an opponent's meld", () -> "l-9-2".equals(p.boardCards[0][2]));
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		idle(2000);
		// Before the first spread a card laid to another's meld is refused; with the turn's cards taken back, the throw goes through.
		lay(p, "l-10-1", 0, 3);
		PlayingTest.discardFirst(p);
		assertEquals("we can't manipulate before your first meld", p.inputLabel.getText().toString());
		PlayingTest.press(p.undoAllButton);
		waitUntil("the turn's card back (RVC)", () -> p.handCards.contains("l-10-1") && p.boardCards[0][3].isEmpty());
		idle(2000);
		PlayingTest.discard(p, p.handCards.indexOf("f-2-1"));
		waitUntil("the board as it was (SB, initDelt 0) and the card thrown (TCOD)", () -> p.discardCards.contains("f-2-1")
				&& server.lastData(MessageTypes.sbCode).getInt("initDelt") == 0 && server.received().lastIndexOf(MessageTypes.tcodCode) > server.received().indexOf(MessageTypes.sbCode));
		// On his next turn (the stand-ins lay on the rows after the board's last), cards laid short of 30 points are refused.
		waitUntil("the next turn", () -> p.isMyTurn && !p.hasDrawn);
		int sent = server.received().size();
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		idle(2000);
		lay(p, "c-3-1", 4, 0);
		lay(p, "c-4-1", 4, 1);
		PlayingTest.discardFirst(p);
		assertEquals("Invalid spread, Please make valid spread", p.inputLabel.getText().toString());
		lay(p, "c-5-1", 4, 2);
		PlayingTest.discardFirst(p);
		assertEquals("You have to Spread at least 30 points for the initial spread", p.inputLabel.getText().toString());
		assertFalse(server.received().subList(sent, server.received().size()).contains(MessageTypes.sbCode));
		lay(p, "k-11-1", 6, 0);
		lay(p, "k-12-1", 6, 1);
		lay(p, "k-13-1", 6, 2);
		String card = p.handCards.get(0);
		PlayingTest.discardFirst(p);
		waitUntil("42 points laid (SB) and the card thrown (TCOD)", () -> p.discardCards.contains(card)
				&& server.received().subList(sent, server.received().size()).contains(MessageTypes.tcodCode));
		assertTrue(server.received().lastIndexOf(MessageTypes.sbCode) < server.received().lastIndexOf(MessageTypes.tcodCode));
	}

	/** The melds auto-meld finds in these cards. */
	@SuppressWarnings("unchecked")
	static String melds(PlayingActivity table, String... cards) throws Exception {
		java.lang.reflect.Method m = PlayingActivity.class.getDeclaredMethod("findMelds", ArrayList.class);
		m.setAccessible(true);
		return m.invoke(table, new ArrayList<String>(java.util.Arrays.asList(cards))).toString();
	}

	@Test
	public void autoMeldFindsRunsAndSetsInTheHand() throws Exception {
		PlayingActivity t = org.robolectric.Robolectric.buildActivity(PlayingActivity.class).get();
		assertEquals("[[c-12-1, c-13-1, c-1-1]]", melds(t, "c-1-1", "f-5-1", "c-13-1", "c-12-1"));
		assertEquals("[[f-1-1, f-2-1, f-3-1]]", melds(t, "f-3-1", "k-9-1", "f-1-1", "f-2-1"));
		assertEquals("[[c-7-1, f-7-1, l-7-1]]", melds(t, "c-7-1", "k-2-1", "f-7-1", "l-7-1"));
		// Jokers are left in the hand.
		assertEquals("[]", melds(t, "j-1-1", "c-4-1", "c-5-1"));
		assertEquals("[]", melds(t, "c-4-1", "c-5-1"));
		// On a board whose rows keep seven free cells, a set of four finds no room and is left out; the run takes the middle three.
		for (String[] row : t.boardCards) java.util.Arrays.fill(row, 7, 22, "x");
		for (String[] row : t.boardCards) java.util.Arrays.fill(row, 0, 7, "");
		ArrayList<ArrayList<String>> sets = new ArrayList<ArrayList<String>>();
		sets.add(new ArrayList<String>(java.util.Arrays.asList("c-7-1", "f-7-1", "k-7-1", "l-7-1")));
		sets.add(new ArrayList<String>(java.util.Arrays.asList("c-3-1", "c-4-1", "c-5-1")));
		for (ArrayList<String> set : sets) t.handCards.addAll(set);
		java.lang.reflect.Method place = PlayingActivity.class.getDeclaredMethod("findPlacements", ArrayList.class);
		place.setAccessible(true);
		assertEquals("[[2, 3, 4]]", place.invoke(t, sets).toString());
		assertEquals("[[c-3-1, c-4-1, c-5-1]]", sets.toString());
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
		// The theme view shows the theme's table picture, the one the theme shop lists for it.
		waitUntil("the theme's table picture", () -> p.bottomAvatar2.getDrawable() != null);
		app.config.ThemeItem blue = p.config.tracker.themes.stream().filter(t -> t.code.equals("t2")).findFirst().get();
		android.graphics.Bitmap served = android.graphics.BitmapFactory.decodeStream(new java.net.URL(p.config.baseUrl + blue.tbLink).openStream());
		assertEquals(served.getPixel(0, 0), ((android.graphics.drawable.BitmapDrawable) p.bottomAvatar2.getDrawable()).getBitmap().getPixel(0, 0));
	}

	static boolean onBoard(PlayingActivity p, String card) {
		for (String[] row : p.boardCards) if (java.util.Arrays.asList(row).contains(card)) return true;
		return false;
	}

	@Test
	public void autoMeldLaysTheRunAndUndoAndUndoAllTakeItBack() throws Exception {
		PlayingActivity p = autoMelded("c-3-1", "c-4-1", "c-5-1", "f-9-1", "c-11-1", "f-2-1", "k-6-1", "l-13-1", "f-12-1", "k-1-1", "l-7-1", "k-8-1", "l-10-1");
		PlayingTest.press(p.undoButton);
		waitUntil("the last move back (UNDO, 73)", () -> !onBoard(p, "c-4-1") && p.handCards.size() == 14);
		PlayingTest.press(p.autoButton);
		waitUntil("the run laid again", () -> onBoard(p, "c-4-1") && p.handCards.size() <= 11);
		PlayingTest.press(p.undoAllButton);
		waitUntil("the turn's board back (RVC, 74)", () -> !onBoard(p, "c-4-1") && p.handCards.size() == 14 && p.handCards.contains("c-4-1"));
		// With nothing left to undo, the buttons come back as after a real undo.
		PlayingTest.press(p.undoButton);
		waitUntil("nothing to undo (UNDO, 73)", () -> PlayingTest.shows(p.inputLabel, "Nothing to undo") && p.undoButton.isEnabled()
				&& p.undoAllButton.isEnabled() && p.autoButton.isEnabled());
		PlayingTest.press(p.autoButton);
		waitUntil("the run laid once more", () -> onBoard(p, "c-4-1") && p.handCards.size() <= 11);
	}

	@Test
	public void aRunLaidThisTurnIsSubmittedBeforeTheDiscard() throws Exception {
		PlayingActivity p = autoMelded("c-11-1", "c-12-1", "c-13-1", "f-9-1", "k-3-1", "f-2-1", "k-6-1", "l-8-1", "f-12-2", "k-1-1", "l-4-1", "k-9-1", "l-10-1");
		String card = p.handCards.get(0);
		// The laid cards' flight lands before the hand takes a tap again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		PlayingTest.discardFirst(p);
		waitUntil("the board laid (SB) and the card thrown (TCOD)", () -> p.discardCards.contains(card)
				&& server.received().contains(MessageTypes.sbCode) && server.received().indexOf(MessageTypes.sbCode) < server.received().lastIndexOf(MessageTypes.tcodCode));
		assertTrue(onBoard(p, "c-12-1"));
	}

	@Test
	public void autoMeldLayingTheWholeHandSubmitsTheBoardOnceAndEndsTheRound() throws Exception {
		// At the normal list's table Amit, who sits first, is dealt first; the player plays first and draws the last card.
		server.stackDeck("c-8-1", "c-9-1", "c-10-1", "c-11-1", "c-12-1", "c-13-1", "f-8-1", "f-9-1", "f-10-1", "f-11-1", "f-12-1", "f-13-1", "k-8-1",
				"c-2-1", "c-3-1", "c-4-1", "c-5-1", "f-2-1", "f-3-1", "f-4-1", "f-5-1", "k-2-1", "k-3-1", "k-4-1", "l-2-1", "l-3-1", "l-4-1");
		PlayingActivity p = new PlayingTest().fromTheNormalList("p1001");
		waitUntil("the player's turn", () -> p.isMyTurn && p.handCards.size() == 13);
		PlayingTest.press(p.actionButton);
		waitUntil("the draw", () -> p.hasDrawn && p.handCards.size() == 14);
		PlayingTest.press(p.autoButton);
		waitUntil("the round's end (SB, WD)", () -> PlayingTest.resultShown() && p.handCards.isEmpty());
		assertEquals(1, java.util.Collections.frequency(server.received(), MessageTypes.sbCode));
	}

	@Test
	public void aBuddyRequestAtTheTableIsAcceptedOrDeclined() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		server.pushBuddyRequest("p1001", "p1002");
		waitUntil("the request", () -> p.buddyRequestDialog != null && p.buddyRequestDialog.isShowing());
		p.buddyRequestDialog.findViewById(R.id.dialog_btn1).performClick();
		waitUntil("the answer (HALLR)", () -> server.lastData(MessageTypes.hallrCode) != null);
		assertEquals(1, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.STATUS));
		assertEquals("p1002", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.SENDER_ID));
		waitUntil("buddies", () -> server.player("p1001").optJSONArray("buddies") != null && server.player("p1001").getJSONArray("buddies").toString().contains("p1002"));
		// A second one, declined.
		android.app.Dialog first = p.buddyRequestDialog;
		server.pushBuddyRequest("p1001", "p1004");
		waitUntil("the next request", () -> p.buddyRequestDialog != first && p.buddyRequestDialog.isShowing());
		p.buddyRequestDialog.findViewById(R.id.dialog_btn2).performClick();
		waitUntil("the refusal (HALLR)", () -> "p1004".equals(server.lastData(MessageTypes.hallrCode).optString(JsonKeys.SENDER_ID)));
		assertEquals(0, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.STATUS));
	}

	@Test
	public void sortingByRankThenSuitOrdersTheHand() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		List<String> hand = new ArrayList<String>(p.handCards);
		PlayingTest.press(p.sortButton);
		assertTrue(p.handCards.size() == 13 && p.handCards.containsAll(hand));
		// Jokers aside, by rank the ranks go up; by suit the suits are grouped in order.
		List<Integer> ranks = new ArrayList<Integer>();
		for (String c : p.handCards) if (!c.startsWith("j")) ranks.add(Integer.parseInt(c.split("-")[1]));
		List<Integer> sorted = new ArrayList<Integer>(ranks);
		java.util.Collections.sort(sorted);
		assertEquals(sorted, ranks);
		PlayingTest.press(p.sortButton);
		assertTrue(p.handCards.size() == 13 && p.handCards.containsAll(hand));
		StringBuilder suits = new StringBuilder();
		for (String c : p.handCards) suits.append(c.charAt(0));
		char[] grouped = suits.toString().toCharArray();
		java.util.Arrays.sort(grouped);
		assertEquals(new String(grouped).replace("j", ""), suits.toString().replace("j", ""));
	}

	@Test
	public void aSeatedPlayersPictureOpensTheProfile() throws Exception {
		// Stand-in opponents whose names no player has.
		server.state.getJSONObject("tablePlay").put("standInNames", new org.json.JSONArray().put("Lena").put("Omar"));
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.bottomUserImage);
		Activity_Profile profile = org.robolectric.Robolectric.buildActivity(Activity_Profile.class, next(Activity_Profile.class)).setup().get();
		assertEquals("Guest1001", ((android.widget.TextView) profile.findViewById(R.id.activity_profile_username)).getText().toString());
		PlayingTest.press(p.leftUserImage2);
		profile = org.robolectric.Robolectric.buildActivity(Activity_Profile.class, next(Activity_Profile.class)).setup().get();
		assertEquals("Omar", ((android.widget.TextView) profile.findViewById(R.id.activity_profile_username)).getText().toString());
	}
}
