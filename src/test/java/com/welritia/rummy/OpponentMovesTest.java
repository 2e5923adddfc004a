package com.welritia.rummy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import utils.JsonKeys;
import utils.MessageTypes;

/** The opponents' moves at the table. */
public class OpponentMovesTest extends AppTestBase {

	/** Keeps the flights in this layer: a flying card leaves it once it lands in its cell. */
	static void flights(ViewGroup layer, List<Animation> flights) {
		layer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
			}

			public void onChildViewRemoved(View parent, View child) {
				if (child.getAnimation() instanceof TranslateAnimation && child.getAnimation().hasStarted()) flights.add(child.getAnimation());
			}
		});
	}

	@Test
	public void anOpponentsMeldFliesFromItsSeatOntoTheBoardAndItsMoveOnTheBoardFlies() throws Exception {
		// The player's hand, then the first opponent's, which begins with a run that it lays on its turn.
		server.stackDeck("c-3-1", "c-4-1", "c-5-1", "f-9-1", "c-11-1", "f-2-1", "k-6-1", "l-13-1", "f-12-1", "k-1-1", "l-7-1", "k-8-1", "l-10-1",
				"l-7-2", "l-8-2", "l-9-2");
		// The opponent throws two seconds after its meld, once the count is read.
		server.state.getJSONObject("tablePlay").put("standInMs", 2000);
		PlayingActivity p = new PlayingTest().fromTheList();
		List<Animation> flights = new ArrayList<Animation>(), moves = new ArrayList<Animation>();
		flights(p.boardFrame, flights);
		flights(p.magnifier, moves);
		waitUntil("the opponent's run on the board (DC, 75)", () -> TableBoardTest.onBoard(p, "l-7-2") && TableBoardTest.onBoard(p, "l-8-2")
				&& TableBoardTest.onBoard(p, "l-9-2"));
		assertEquals(3, flights.size());
		// Its seat counts the 13 dealt and the one drawn, less the three laid.
		waitUntil("the seat's count", () -> PlayingTest.shows(p.countLeft, "11"));
		// The opponent moves a card of the run to the fourth row (MC, 72 as the server relays it).
		int from = 0;
		while (!"l-9-2".equals(p.boardCards[from / 22][from % 22])) from++;
		TableSocialTest.receive(MessageTypes.mcCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("uIndex", p.leftIndex)
				.put("c", new JSONArray().put(new JSONObject().put("c", "l-9-2").put("ft", from).put("tt", 3 * 22)))));
		waitUntil("the opponent's move flown (MC, 72)", () -> moves.size() == 1);
		// Its throw, then two cards it lays (DC, 75) and undoes (UNDO), cards it takes back from the board (TCB, RVC), a timed-out
		// throw (TUT) and a draw (PFP) change its seat's count.
		waitUntil("the opponent's throw", () -> PlayingTest.shows(p.countLeft, "10"));
		JSONArray two = new JSONArray().put(new JSONObject().put("c", "l-10-2").put("tn", 3 * 22 + 1))
				.put(new JSONObject().put("c", "l-11-2").put("tn", 3 * 22 + 2));
		TableSocialTest.receive(MessageTypes.dcCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("uIndex", p.leftIndex).put("c", two)));
		waitUntil("two cards laid (DC, 75)", () -> TableBoardTest.onBoard(p, "l-11-2") && PlayingTest.shows(p.countLeft, "8"));
		TableSocialTest.receive(MessageTypes.undoCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("uIndex", p.leftIndex).put("c", two)));
		waitUntil("the two cards undone (UNDO, 73)", () -> PlayingTest.shows(p.countLeft, "10"));
		TableSocialTest.receive(MessageTypes.tcbCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("uIndex", p.leftIndex)
				.put("c", new JSONObject().put("c", "l-8-2").put("tn", from - 1))));
		waitUntil("a card taken back (TCB, 1087)", () -> PlayingTest.shows(p.countLeft, "11"));
		TableSocialTest.receive(MessageTypes.rvcCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("uIndex", p.leftIndex).put("isUndo", 1)
				.put("c", new JSONArray().put(new JSONObject().put("c", "l-7-2").put("tn", from - 2)))));
		waitUntil("the turn's board taken back (RVC, 74)", () -> PlayingTest.shows(p.countLeft, "12"));
		TableSocialTest.receive(MessageTypes.tutCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("ctth", "l-7-2").put("si", p.leftIndex).put("cc", 11)));
		waitUntil("its timed-out throw (TUT)", () -> PlayingTest.shows(p.countLeft, "11"));
		// Once the other opponent has played (a move of any seat shows every count), its draw alone shows.
		waitUntil("the player's turn", () -> p.isMyTurn);
		TableSocialTest.receive(MessageTypes.pfpCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("si", p.leftIndex).put("c", "")));
		waitUntil("its draw (PFP)", () -> PlayingTest.shows(p.countLeft, "12"));
	}
}
