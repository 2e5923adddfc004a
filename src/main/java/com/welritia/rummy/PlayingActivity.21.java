package com.welritia.rummy;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONObject;
import utils.EventNames;
import utils.Logger;
import utils.ScreenScaler;
import utils.SocketEmitter;

public class PlayingActivity extends Activity implements View.OnClickListener {
	FrameLayout mainFrame;
	LinearLayout bottomLayout;
	FrameLayout cardFrame;
	LinearLayout handLayout;
	int extraCount;
	private TextView statusText;
	ImageView primaryImage;
	ImageView secondaryImage;
	int maxCards = 15;
	private Timer timer = null;
	ScreenScaler screenScaler = ScreenScaler.getInstance();
	int playerIndex = -1;
	private boolean canDraw2 = true;
	/** Card views laid out on the 8 x 22 table grid. */
	ImageView[][] cardViews;
	/** Card held in each grid cell, "" when the cell is empty. */
	String[][] cardGrid;
	/** Grid state as last sent to the server. */
	String[][] syncedCardGrid;
	/** Left edge of each grid column. */
	float[] columnPositions;
	/** Top edge of each grid row. */
	float[] rowPositions;
	ArrayList<String> playedCards;
	ArrayList<Integer> groupPositions;

	/** Returns {row, column} of the grid cell under the given point, -1 where none matches. */
	static int[] findCell(PlayingActivity activity, Float x, Float y) {
		float[] columnEdges = new float[activity.columnPositions.length];
		int[] rowEdges = new int[activity.rowPositions.length];
		int[] cell = new int[2];
		for (int column = 0; column < columnEdges.length; column++) {
			// Edges are shifted right by scaleX(10) so hits line up with the drawn cards rather
			// than the raw column positions.
			columnEdges[column] = activity.screenScaler.scaleX(10) + (int) activity.columnPositions[column];
		}
		int column = 0;
		int row;
		while (true) {
			int last = columnEdges.length - 1;
			row = -1;
			// Past the second-to-last edge the loop gives up with column -1 unless the last-column
			// test below matched first.
			if (column >= last) {
				column = -1;
				break;
			}
			// The last column has no right-hand edge entry, so its width is taken from the first
			// column's width (edge 1 minus edge 0).
			if (x >= columnEdges[columnEdges.length - 1] && x >= columnEdges[columnEdges.length - 1] && x <= columnEdges[columnEdges.length - 1] + (columnEdges[1] - columnEdges[0])) {
				column = 21;
				break;
			}
			if (x >= columnEdges[column] && x <= columnEdges[column + 1]) {
				break;
			}
			column++;
		}
		for (int index = 0; index < rowEdges.length; index++) {
			// Row edges are shifted down by scaleY(139), the offset of the grid from the top of
			// the screen.
			rowEdges[index] = activity.screenScaler.scaleY(139) + (int) activity.rowPositions[index];
		}
		for (int index = 0; index < rowEdges.length - 1; index++) {
			// The last row is measured like the last column, using the first row's height.
			if (y >= rowEdges[rowEdges.length - 1] && y >= rowEdges[rowEdges.length - 1] && y <= rowEdges[rowEdges.length - 1] + (rowEdges[1] - rowEdges[0])) {
				row = 7;
				break;
			}
			if (y >= rowEdges[index] && y <= rowEdges[index + 1]) {
				row = index;
				break;
			}
		}
		cell[0] = row;
		cell[1] = column;
		return cell;
	}

	static void sendCardDrop(PlayingActivity activity, int groupNumber, String card) {
		try {
			activity.playedCards.add(card);
			JSONObject cardObject = new JSONObject();
			// Here "c" holds an array of one card object; sendCardAction sends a single object
			// instead.
			cardObject.put("c", card);
			cardObject.put("tn", groupNumber);
			JSONArray cards = new JSONArray();
			cards.put(cardObject);
			JSONObject payload = new JSONObject();
			payload.put("c", cards);
			payload.put("uIndex", activity.playerIndex);
			SocketEmitter.emit(payload, "DC");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** Returns the cards of the run of two or more adjacent cards on the grid that holds the given card. */
	static ArrayList findGroupContaining(PlayingActivity activity, String card) {
		ArrayList groups = new ArrayList<>();
		ArrayList currentGroup = new ArrayList<>();
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				// A run is closed only by an empty cell, so cards at the end of one row and the
				// start of the next count as one run.
				if (!activity.cardGrid[row][column].equals("")) {
					currentGroup.add(activity.cardGrid[row][column]);
				} else if (currentGroup.size() > 0) {
					groups.add(currentGroup);
					currentGroup = new ArrayList<>();
				}
				// Flushes the run that reaches the final cell, which no following empty cell would
				// close.
				if (row == 7 && column == 21 && !activity.cardGrid[7][21].equals("") && currentGroup.size() > 0) {
					groups.add(currentGroup);
					currentGroup = new ArrayList<>();
				}
			}
		}
		ArrayList result = new ArrayList<>();
		if (groups.size() > 0) {
			for (int group = 0; group < groups.size(); group++) {
				// Single cards are not a group; only runs of two or more are searched.
				if (((ArrayList) groups.get(group)).size() >= 2) {
					for (int index = 0; index < ((ArrayList) groups.get(group)).size(); index++) {
						if (((String) ((ArrayList) groups.get(group)).get(index)).equals(card)) {
							result.addAll((Collection) groups.get(group));
						}
					}
				}
			}
		}
		return result;
	}

	/** Returns the grid positions (row * 22 + column) of the given cards. */
	static ArrayList findCardPositions(PlayingActivity activity, ArrayList cards) {
		ArrayList positions = new ArrayList<>();
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				for (int index = 0; index < cards.size(); index++) {
					if (activity.cardGrid[row][column].equals(cards.get(index))) {
						// Position is row * 22 + column, e.g. row 2, column 5 gives 49.
						positions.add(Integer.valueOf(row * 22 + column));
					}
				}
			}
		}
		return positions;
	}

	static int indexOfCellCard(PlayingActivity activity, int row, int column, ArrayList cards) {
		String card = activity.cardGrid[row][column];
		for (int index = 0; index < cards.size(); index++) {
			if (((String) cards.get(index)).equals(card)) {
				return index;
			}
		}
		// A card not in the list also gives 0, the same as a match at the first index.
		return 0;
	}

	static void hideCards(PlayingActivity activity, ArrayList positions) {
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				for (int index = 0; index < positions.size(); index++) {
					int[] cell = toCell(((Integer) positions.get(index)).intValue());
					activity.cardViews[cell[0]][cell[1]].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Checks against the grid as last sent to the server, not the current local grid.
	 */
	static boolean isSyncedCard(PlayingActivity activity, String card) {
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				if (activity.syncedCardGrid[row][column].equals(card)) {
					return true;
				}
			}
		}
		return false;
	}

	static void sendCardMove(PlayingActivity activity, int toPosition, int fromPosition, String card) {
		try {
			// Drawing and the turn controls are turned off and the waiting state is shown before
			// the move is sent.
			activity.canDraw2 = false;
			activity.updateTurnControls(false, 25);
			activity.setWaiting(true);
			JSONObject payload = new JSONObject();
			JSONObject move = new JSONObject();
			JSONArray moves = new JSONArray();
			move.put("tt", toPosition);
			move.put("ft", fromPosition);
			move.put("c", card);
			moves.put(move);
			payload.put("c", moves);
			payload.put("uIndex", activity.playerIndex);
			SocketEmitter.emit(payload, EventNames.MOVE_CARDS);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	static void sendCardAction(PlayingActivity activity, int groupNumber, String card) {
		try {
			JSONObject cardObject = new JSONObject();
			cardObject.put("tn", groupNumber);
			cardObject.put("c", card);
			JSONObject payload = new JSONObject();
			payload.put("c", cardObject);
			payload.put("uIndex", activity.playerIndex);
			SocketEmitter.emit(payload, EventNames.CARD_ACTION);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	static void showGroupCards(PlayingActivity activity) {
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				for (int index = 0; index < activity.groupPositions.size(); index++) {
					int[] cell = toCell(activity.groupPositions.get(index).intValue());
					activity.cardViews[cell[0]][cell[1]].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** Moves a group of cards to consecutive cells starting at (row, column) and reports the move to the server. */
	static void moveGroup(PlayingActivity activity, ArrayList cards, ArrayList fromPositions, int row, int column) {
		ArrayList toPositions = new ArrayList<>();
		// Old cells are cleared before placing, so a target cell that overlaps a source cell keeps
		// its new card.
		for (int index = 0; index < fromPositions.size(); index++) {
			int[] cell = toCell(((Integer) fromPositions.get(index)).intValue());
			activity.cardGrid[cell[0]][cell[1]] = "";
		}
		// Cards fill consecutive columns of the same row in list order; cards and fromPositions
		// are paired by index.
		for (int index = 0; index < cards.size(); index++) {
			activity.placeCard(false, row, column, (String) cards.get(index));
			toPositions.add(Integer.valueOf(row * 22 + column));
			column++;
		}
		try {
			// Dropping a group back onto its own starting cell sends nothing and leaves the synced
			// grid unchanged.
			if (!toPositions.get(0).equals(fromPositions.get(0))) {
				JSONObject payload = new JSONObject();
				JSONArray moves = new JSONArray();
				for (int index = 0; index < fromPositions.size(); index++) {
					JSONObject move = new JSONObject();
					move.put("tt", toPositions.get(index));
					move.put("ft", fromPositions.get(index));
					move.put("c", cards.get(index));
					moves.put(move);
				}
				payload.put("c", moves);
				payload.put("uIndex", activity.playerIndex);
				SocketEmitter.emit(payload, EventNames.MOVE_CARDS);
				// Only the source cells are cleared in the synced grid after the move is sent.
				for (int index = 0; index < fromPositions.size(); index++) {
					int[] cell = toCell(((Integer) fromPositions.get(index)).intValue());
					activity.syncedCardGrid[cell[0]][cell[1]] = "";
				}
			}
			Logger.log("<<<<after group move:" + Arrays.deepToString(activity.syncedCardGrid));
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	final class CardValueComparator implements Comparator {
		private CardValueComparator() {}

		@Override
		public final int compare(Object first, Object second) {
			String card1 = (String) first;
			String card2 = (String) second;
			// Orders cards by the value getCardRank returns for each card.
			return PlayingActivity.getCardRank(card1).compareTo(PlayingActivity.getCardRank(card2));
		}
	}

}
