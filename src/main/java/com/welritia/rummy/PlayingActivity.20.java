package com.welritia.rummy;

import app.config.ClientState;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import utils.DebugLog;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.JsonKeys;

/**
 * Rummy table screen; the static handlers below apply server messages to its hand, table grid and
 * opponent seats.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so every instance reads and writes the same mode; handleUndo rolls back saved cells
	 * only when it is 2.
	 */
	public static int currentMode = 1;
	TextView infoText;
	FrameLayout boardFrame;
	LinearLayout bottomBar;
	TextView messageText;
	FrameLayout handFrame;
	FrameLayout centerFrame;
	int cardTopMargin;
	int cardWidth;
	int cardHeight;
	ImageMagnifier magnifier;
	LinearLayout handLayout;
	Animation cardAnimation;
	ImageView cardImage;
	private ClientState topPlayer;
	private ClientState farPlayer;
	private ClientState rightPlayer;
	private int farPlayerX;
	private int topPlayerX;
	private int rightPlayerX;
	private int leftPlayerX;
	private float cellHeight;
	private float cellWidth;
	LinearLayout overlayLayout;
	private ClientState leftPlayer;
	Button actionButton;
	TextView scoreText;
	TextView messageText2;
	/**
	 * Sizes every per-slot array below; hand indices must stay below 15.
	 */
	int maxCards = 15;
	ImageView[] cardViews = new ImageView[maxCards];
	GameConfig config = GameConfig.getInstance();
	int handSlotCount = 0;
	boolean sortByRank = true;
	int[] cardXPositions = new int[maxCards];
	ArrayList<String> selectedCards = new ArrayList<>();
	ArrayList<String> handCards = new ArrayList<>();
	/**
	 * -1 marks a seat index that has not been assigned.
	 */
	int playerIndex = -1;
	int leftIndex = -1;
	int topIndex = -1;
	int farIndex = -1;
	int rightIndex = -1;
	int cardStartIndex = 0;
	boolean undoAllowed = true;
	boolean moveAllowed = false;
	int newCardPosition = 0;
	int leftCardCount = 0;
	int topCardCount = 0;
	int rightCardCount = 0;
	int farCardCount = 0;
	/**
	 * Indexed in step with handCards, not with selectedCards.
	 */
	boolean[] cardSelected = new boolean[maxCards];
	private long lastTapTime = 0L;
	long animDuration = 300L;
	boolean meldReceived = false;
	ImageView[][] tableCells;
	String[][] tableCards;
	String[][] savedTableCards;
	float[] columnX;
	float[] rowY;
	boolean arrangementValid;
	private int tableOffsetY;
	private int tableOffsetX;
	boolean moveInProgress;
	boolean hasReturnedCards;
	boolean ownCardsReturned;

	// Cards with "tt"/"ft" were moved on the table; the others were taken back from table slot "tn".
	static void handleTakeCards(PlayingActivity activity, String response) {
		try {
			activity.meldReceived = true;
			JSONObject object = new JSONObject(response);
			JSONArray cards = object.getJSONObject(JsonKeys.DATA).getJSONArray("c");
			activity.hasReturnedCards = false;
			if (cards.length() > 0) {
				int userIndex = object.getJSONObject(JsonKeys.DATA).getInt("uIndex");
				ArrayList<String> takenCards = new ArrayList<>();
				ArrayList<Integer> takenPositions = new ArrayList<>();
				JSONArray taken = new JSONArray();
				JSONArray moved = new JSONArray();
				for (int i = 0; i < cards.length(); i++) {
					if (cards.getJSONObject(i).has("tt") && cards.getJSONObject(i).has("ft")) {
						moved.put(cards.getJSONObject(i));
					} else {
						activity.hasReturnedCards = true;
						taken.put(cards.getJSONObject(i));
					}
				}
				// keep only the last target of each moved card
				JSONArray merged = new JSONArray();
				for (int i = 0; i < moved.length(); i++) {
					boolean found = false;
					for (int j = 0; j < merged.length(); j++) {
						if (moved.getJSONObject(i).getString("c").equals(merged.getJSONObject(j).getString("c"))) {
							merged.getJSONObject(j).put("tt", moved.getJSONObject(i).getInt("tt"));
							found = true;
							break;
						}
					}
					if (!found) {
						merged.put(moved.getJSONObject(i));
					}
				}
				// Matching works on a copy parsed from text, so dropping entries here leaves
				// merged untouched.
				JSONArray remaining = new JSONArray(merged.toString());
				for (int i = 0; i < taken.length(); i++) {
					for (int j = 0; j < remaining.length(); j++) {
						// A taken card that was also moved gets that move's final "tt" as its
						// "tn", and the move is dropped, so the card leaves from the cell it ended
						// in instead of being slid there first.
						if (taken.getJSONObject(i).getString("c").equals(remaining.getJSONObject(j).getString("c"))) {
							taken.getJSONObject(i).put("tn", remaining.getJSONObject(j).getInt("tt"));
							remaining = removeAt(remaining, j);
						}
					}
				}
				for (int i = 0; i < remaining.length(); i++) {
					String card = remaining.getJSONObject(i).getString("c");
					int to = remaining.getJSONObject(i).getInt("tt");
					activity.moveTableCard(remaining.getJSONObject(i).getInt("ft"), to, card);
				}
				// Table moves get 250 ms before their completion runnable runs.
				new Handler().postDelayed(new TableMoveDoneRunnable(activity), 250L);
				JSONArray takenCopy = new JSONArray(taken.toString());
				for (int i = 0; i < takenCopy.length(); i++) {
					// Only taken entries that received or carried a "tn" are returned; others are
					// dropped here.
					if (takenCopy.getJSONObject(i).has("tn") && takenCopy.getJSONObject(i).has("c")) {
						takenCards.add(takenCopy.getJSONObject(i).getString("c"));
						takenPositions.add(Integer.valueOf(takenCopy.getJSONObject(i).getInt("tn")));
					}
				}
				if (takenPositions.size() > 0 && takenCards.size() > 0) {
					activity.arrangementValid = false;
					if (userIndex == activity.playerIndex) {
						activity.ownCardsReturned = true;
						if (object.getJSONObject(JsonKeys.DATA).getInt("isUndo") == 0) {
							activity.undoAllowed = false;
							activity.moveAllowed = false;
						}
						for (int i = 0; i < takenCards.size(); i++) {
							activity.handCards.add(takenCards.get(i) + "__Blank");
						}
						activity.refreshHandViews();
						activity.magnifier.removeView(activity.overlayLayout);
						for (int i = 0; i < takenCards.size(); i++) {
							AnimationSet set = new AnimationSet(false);
							int[] cell = toCellPosition(takenPositions.get(i).intValue());
							// Only cells that still hold a card are cleared and animated; an empty
							// cell is left alone and gets no animation.
							if (!activity.tableCards[cell[0]][cell[1]].equals("")) {
								activity.savedTableCards[cell[0]][cell[1]] = "";
								activity.tableCards[cell[0]][cell[1]] = "";
								ScaleAnimation animation = new ScaleAnimation(1.0F, 3.0F, 1.0F, 3.0F, 1, 0.5F, 1, 0.5F);
								animation.setDuration(activity.animDuration);
								animation.setFillAfter(false);
								// The i-th returned card flies to hand slot cardStartIndex + i
								// while scaling 1 to 3 around its own centre.
								float deltaX = activity.cardXPositions[activity.cardStartIndex + i]
										- getViewX(activity.tableCells[cell[0]][cell[1]]) - activity.tableOffsetX;
								float deltaY = activity.cardTopMargin + activity.tableOffsetY + activity.cellHeight / 2.0F
										- (getViewY(activity.tableCells[cell[0]][cell[1]]) + activity.cardHeight);
								TranslateAnimation translation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
								translation.setDuration(activity.animDuration);
								translation.setFillAfter(false);
								set.addAnimation(animation);
								set.addAnimation(translation);
								set.setFillAfter(false);
								activity.tableCells[cell[0]][cell[1]].startAnimation(set);
							}
						}
						for (int i = 0; i < takenCards.size(); i++) {
							activity.addCardToHand(takenCards.get(i));
						}
					} else {
						if (!activity.isInForeground()) {
							for (int i = 0; i < takenCards.size(); i++) {
								int[] cell = toCellPosition(takenPositions.get(i).intValue());
								activity.savedTableCards[cell[0]][cell[1]] = "";
								activity.tableCards[cell[0]][cell[1]] = "";
							}
						}
						// topPlayerX is the default when uIndex matches no seat; a seat's card
						// count rises only when its ClientState is set.
						int targetX = activity.topPlayerX;
						if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.leftIndex) {
							targetX = activity.leftPlayerX;
							if (activity.leftPlayer != null) {
								activity.leftCardCount += takenPositions.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.rightIndex) {
							targetX = activity.rightPlayerX;
							if (activity.rightPlayer != null) {
								activity.rightCardCount += takenPositions.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.farIndex) {
							targetX = activity.farPlayerX;
							if (activity.farPlayer != null) {
								activity.farCardCount += takenPositions.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.topIndex) {
							targetX = activity.topPlayerX;
							if (activity.topPlayer != null) {
								activity.topCardCount += takenPositions.size();
							}
						}
						// Opponents' cards fly to a fixed height of 50 px in a 720-high layout,
						// scaled to the screen; 1080 gives 75.
						int targetY = activity.config.screenHeight * 50 / 720;
						for (int i = 0; i < takenCards.size(); i++) {
							int[] cell = toCellPosition(takenPositions.get(i).intValue());
							activity.savedTableCards[cell[0]][cell[1]] = "";
							activity.tableCards[cell[0]][cell[1]] = "";
							AnimationSet set = new AnimationSet(false);
							// A 1 to 1 scale changes nothing; only the translation moves the card.
							ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
							animation.setDuration(activity.animDuration);
							animation.setFillAfter(false);
							int viewX = getViewX(activity.tableCells[cell[0]][cell[1]]);
							int viewY = getViewY(activity.tableCells[cell[0]][cell[1]]);
							TranslateAnimation translation = new TranslateAnimation(0.0F, targetX - viewX, 0.0F, -(viewY - targetY));
							translation.setDuration(activity.animDuration);
							translation.setFillAfter(false);
							set.addAnimation(animation);
							set.addAnimation(translation);
							set.setFillAfter(false);
							activity.tableCells[cell[0]][cell[1]].startAnimation(set);
						}
					}
					// Completion runs once the animDuration animations end, 300 ms by default.
					new Handler().postDelayed(new TakeCardsDoneRunnable(activity, userIndex, takenCards), activity.animDuration);
				}
				return;
			}
			// An empty card list re-enables undo and clears moveInProgress; alert 7 is shown only
			// to the player the message names.
			activity.undoAllowed = true;
			activity.moveInProgress = false;
			if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.playerIndex) {
				activity.showAlert(true, 7);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// Another player picks a single card from the table.
	static void handleOpponentTakeCard(PlayingActivity activity, String response) {
		try {
			JSONObject object = new JSONObject(response);
			int targetX = activity.topPlayerX;
			int userIndex = object.getJSONObject(JsonKeys.DATA).getInt("uIndex");
			// The local player's own pick is not handled here; only opponents' picks are animated.
			if (userIndex != activity.playerIndex) {
				String card = object.getJSONObject(JsonKeys.DATA).getJSONObject("c").getString("c");
				int position = object.getJSONObject(JsonKeys.DATA).getJSONObject("c").getInt("tn");
				if (userIndex == activity.rightIndex) {
					targetX = activity.rightPlayerX;
					activity.rightCardCount++;
				} else if (userIndex == activity.leftIndex) {
					targetX = activity.leftPlayerX;
					activity.leftCardCount++;
				} else if (userIndex == activity.farIndex) {
					targetX = activity.farPlayerX;
					activity.farCardCount++;
				} else if (userIndex == activity.topIndex) {
					targetX = activity.topPlayerX;
					activity.topCardCount++;
				}
				// End point is 65 px right of the seat and 50 px down in a 1280 x 720 layout,
				// scaled to the screen.
				int endX = activity.config.screenWidth * 65 / 1280;
				int endY = activity.config.screenHeight * 50 / 720;
				activity.resetTableSelection();
				int[] cell = toCellPosition(position);
				ImageView view = new ImageView(activity);
				view.setVisibility(View.INVISIBLE);
				if (activity.isInForeground()) {
					// The view sits at leftMargin targetX, so subtracting targetX makes the
					// animation start over the table cell.
					TranslateAnimation animation = new TranslateAnimation(activity.columnX[cell[1]] - targetX + activity.tableOffsetX, endX,
							activity.rowY[cell[0]] + activity.tableOffsetY, endY);
					animation.setDuration(500L);
					animation.setAnimationListener(new TakenCardAnimationListener(activity, view, cell));
					view.setBackgroundResource(activity.getCardResource(card));
					if (activity.boardFrame != null) {
						activity.boardFrame.addView(view);
					}
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
					layoutParams.height = (int) activity.cellHeight;
					layoutParams.width = (int) activity.cellWidth;
					layoutParams.leftMargin = targetX;
					view.setVisibility(View.VISIBLE);
					view.startAnimation(animation);
					return;
				}
				// In the background no animation runs; the cell is emptied at once.
				activity.tableCells[cell[0]][cell[1]].setBackgroundResource(0);
				activity.tableCards[cell[0]][cell[1]] = "";
				activity.savedTableCards[cell[0]][cell[1]] = "";
				activity.boardFrame.removeView(view);
				activity.magnifier.refresh();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	static void handleUndo(PlayingActivity activity, String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (object.getJSONObject(JsonKeys.DATA).getJSONArray("c").length() > 0) {
				int userIndex = object.getJSONObject(JsonKeys.DATA).getInt("uIndex");
				// In mode 2 the player's own saved layout is rolled back: the card goes back to
				// "ft" and "tt" is emptied.
				if (userIndex == activity.playerIndex && currentMode == 2) {
					for (int i = 0; i < object.getJSONObject(JsonKeys.DATA).getJSONArray("c").length(); i++) {
						if (object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("tt")
								&& object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("ft")) {
							String card = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getString("c");
							int to = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("tt");
							int from = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("ft");
							int[] toCell = toCellPosition(to);
							int[] fromCell = toCellPosition(from);
							activity.savedTableCards[fromCell[0]][fromCell[1]] = card;
							activity.savedTableCards[toCell[0]][toCell[1]] = "";
						}
					}
				}
				// Stays true only when no entry has both "tt" and "ft"; then every entry is read
				// for "tn", and one without it throws and ends the handler.
				boolean onlyTakenCards = true;
				for (int i = 0; i < object.getJSONObject(JsonKeys.DATA).getJSONArray("c").length(); i++) {
					if (object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("tt")
							&& object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("ft")) {
						int to = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("tt");
						activity.moveTableCard(object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("ft"), to,
								object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getString("c"));
						onlyTakenCards = false;
					}
				}
				// Runs after animDuration + 250 ms, 550 ms by default, so the table moves have
				// time to play first.
				new Handler().postDelayed(new UndoMoveDoneRunnable(activity, userIndex), activity.animDuration + 250L);
				DebugLog.log("<<<<< undo 22");
				if (onlyTakenCards) {
					DebugLog.log("<<<<< undo 33");
					JSONArray cards = object.getJSONObject(JsonKeys.DATA).getJSONArray("c");
					ArrayList<String> undoCards = new ArrayList<>();
					ArrayList<Integer> undoPositions = new ArrayList<>();
					for (int i = 0; i < cards.length(); i++) {
						undoCards.add(cards.getJSONObject(i).getString("c"));
						undoPositions.add(Integer.valueOf(cards.getJSONObject(i).getInt("tn")));
					}
					for (int i = 0; i < undoPositions.size(); i++) {
						int[] cell = toCellPosition(undoPositions.get(i).intValue());
						activity.savedTableCards[cell[0]][cell[1]] = "";
						activity.tableCards[cell[0]][cell[1]] = "";
					}
					if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.playerIndex) {
						activity.handCards.addAll(undoCards);
						DebugLog.log("<<<<< undo 11");
						for (int i = 0; i < undoCards.size(); i++) {
							activity.addCardToHand(undoCards.get(i));
							AnimationSet set = new AnimationSet(false);
							int[] cell = toCellPosition(undoPositions.get(i).intValue());
							ScaleAnimation animation = new ScaleAnimation(1.0F, 2.5F, 1.0F, 2.5F, 1, 0.5F, 1, 0.5F);
							animation.setDuration(activity.animDuration);
							animation.setFillAfter(false);
							// Every card undone in one message aims at the same slot, the last
							// index of handCards after addAll, so they overlap on arrival.
							float deltaX = activity.cardXPositions[activity.handCards.size() - 1]
									- getViewX(activity.tableCells[cell[0]][cell[1]]) - activity.tableOffsetX;
							float deltaY = activity.cardTopMargin + activity.tableOffsetY + activity.cellHeight
									- (getViewY(activity.tableCells[cell[0]][cell[1]]) + activity.cardHeight);
							TranslateAnimation translation = new TranslateAnimation(0.0F, deltaX, 0.0F,
									deltaY - activity.config.scaleHeight(100));
							translation.setDuration(activity.animDuration);
							translation.setFillAfter(false);
							set.addAnimation(animation);
							set.addAnimation(translation);
							set.setFillAfter(false);
							set.setAnimationListener(new UndoOwnCardAnimationListener(activity));
							activity.tableCells[cell[0]][cell[1]].startAnimation(set);
						}
					} else {
						int targetX = activity.topPlayerX;
						if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.leftIndex) {
							targetX = activity.leftPlayerX;
							if (activity.leftPlayer != null) {
								activity.leftCardCount++;
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.rightIndex) {
							targetX = activity.rightPlayerX;
							if (activity.rightPlayer != null) {
								activity.rightCardCount++;
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.farIndex) {
							targetX = activity.farPlayerX;
							if (activity.farPlayer != null) {
								activity.farCardCount++;
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.topIndex) {
							targetX = activity.topPlayerX;
							if (activity.topPlayer != null) {
								activity.topCardCount++;
							}
						}
						int targetY = activity.config.screenHeight * 50 / 720;
						AnimationSet[] sets = new AnimationSet[undoCards.size()];
						for (int i = 0; i < undoCards.size(); i++) {
							int[] cell = toCellPosition(undoPositions.get(i).intValue());
							sets[i] = new AnimationSet(false);
							ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
							// Opponent undo animations run 100 ms shorter than animDuration, 200
							// ms by default, and the completion runnable uses the same delay.
							animation.setDuration(activity.animDuration - 100L);
							animation.setFillAfter(false);
							int viewX = getViewX(activity.tableCells[cell[0]][cell[1]]);
							int viewY = getViewY(activity.tableCells[cell[0]][cell[1]]);
							int deltaX = targetX - viewX + activity.config.scaleWidth(30);
							TranslateAnimation translation = new TranslateAnimation(0.0F, deltaX, 0.0F, -(viewY - targetY));
							translation.setDuration(activity.animDuration - 100L);
							translation.setFillAfter(false);
							sets[i].addAnimation(animation);
							sets[i].addAnimation(translation);
							sets[i].setFillAfter(false);
							sets[i].setAnimationListener(new UndoOpponentCardAnimationListener(activity));
							activity.tableCells[cell[0]][cell[1]].startAnimation(sets[i]);
						}
					}
					new Handler().postDelayed(new UndoCardsDoneRunnable(activity, userIndex), activity.animDuration - 100L);
				}
				return;
			}
			// An empty card list re-enables undo and shows alert 9 whoever uIndex names.
			activity.undoAllowed = true;
			activity.showAlert(true, 9);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	static void onCardDrawn(PlayingActivity activity, int userIndex, int position) {
		if (userIndex == activity.playerIndex && activity.handCards.size() > 0) {
			activity.handCards = activity.sortCards(activity.handCards, activity.sortByRank);
			// Gravity 51 is Gravity.TOP | Gravity.LEFT, so leftMargin and topMargin place the card
			// from the top-left corner.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
			int[] positions = activity.cardXPositions;
			// position and newCardPosition count from 1; this line runs outside the try, so a
			// position of 0 indexes -1 and the exception reaches the caller.
			int slot = position - 1;
			params.leftMargin = positions[slot];
			params.topMargin = activity.cardTopMargin;
			activity.cardViews[slot].setLayoutParams(params);
			activity.cardViews[slot].setVisibility(View.VISIBLE);
			activity.cardViews[slot].setBackgroundResource(R.drawable.card_2);
			int newSlot = activity.newCardPosition - 1;
			try {
				activity.resetTableSelection();
				if (activity.handCards.size() > 0) {
					if (activity.cardViews[newSlot].getAnimation() != null) {
						activity.cardViews[newSlot].clearAnimation();
					}
					activity.cardSelected[newSlot] = false;
					activity.handCards = activity.sortCards(activity.handCards, activity.sortByRank);
					FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
					newParams.leftMargin = activity.cardXPositions[newSlot];
					newParams.topMargin = activity.cardTopMargin;
					activity.cardViews[newSlot].setLayoutParams(newParams);
					activity.cardViews[newSlot].setVisibility(View.VISIBLE);
					activity.cardViews[newSlot].startAnimation(activity.cardAnimation);
					// The listener is attached to the shared cardAnimation, replacing any listener
					// set by an earlier draw.
					activity.cardAnimation.setAnimationListener(new DrawnCardAnimationListener(activity, newSlot));
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Half a turn is 180 degrees, so this is turns * 360; 0.25 gives 90.
	 */
	static float turnsToDegrees(float turns) {
		double degrees = turns * 180.0F;
		return (float) (degrees / 0.5);
	}

	// Selects or deselects a hand card; a quick second tap on the single selected card throws it.
	static void onHandCardTapped(PlayingActivity activity, int index) {
		int startX = activity.getHandStartX(activity.handSlotCount);
		int slotStep = activity.cardWidth / 4;
		// handSlotCount can be smaller than the hand; the shift is then clamped to zero.
		int emptySlots = activity.handSlotCount - activity.handCards.size();
		if (emptySlots < 0) {
			emptySlots = 0;
		}
		int spacing = activity.config.screenWidth * 70 / 1280;
		if (activity.handCards.size() > 0) {
			// Hand positions are recomputed on every tap: the first card is shifted a quarter card
			// width for each unused slot, and the rest follow at screenWidth * 70 / 1280, which is
			// 70 px on a 1280-wide screen.
			activity.cardXPositions[0] = startX + emptySlots * slotStep;
			for (int i = 1; i < activity.cardXPositions.length; i++) {
				int[] positions = activity.cardXPositions;
				positions[i] = positions[i - 1] + spacing;
			}
		}
		// A selected card is raised by screenHeight * 15 / 720, 15 px on a 720-high screen, 22 px
		// on 1080.
		int lift = activity.config.screenHeight * 15 / 720;
		// Tapping an unselected card clears every other selection first, so at most one card is
		// selected at a time.
		if (!activity.cardSelected[index]) {
			for (int i = 0; i < activity.handCards.size(); i++) {
				if (activity.cardSelected[i]) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
					params.leftMargin = activity.cardXPositions[i];
					params.topMargin = activity.cardTopMargin;
					activity.cardViews[i].setLayoutParams(params);
					activity.cardViews[i].setVisibility(View.VISIBLE);
					activity.cardSelected[i] = false;
					activity.setCardHighlight(false, i);
				}
			}
			activity.selectedCards.clear();
			if (!activity.cardSelected[index]) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
				params.leftMargin = activity.cardXPositions[index];
				params.topMargin = activity.cardTopMargin - lift;
				activity.cardViews[index].setLayoutParams(params);
				activity.cardViews[index].setVisibility(View.VISIBLE);
				activity.cardSelected[index] = true;
				activity.selectedCards.add(activity.handCards.get(index));
				activity.setCardHighlight(true, index);
			}
			if (activity.getSelectedCount() == 1) {
				activity.setSingleCardActions(true, true);
			} else {
				activity.setSingleCardActions(false, false);
			}
		} else if (SystemClock.elapsedRealtime() - activity.lastTapTime < 400L && activity.getSelectedCount() == 1) {
			if (activity.handCards.size() > 0) {
				activity.throwCard(activity.handCards.get(index), false);
			}
		} else {
			for (int i = 0; i < activity.handCards.size(); i++) {
				if (activity.cardSelected[i]) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
					params.leftMargin = activity.cardXPositions[i];
					params.topMargin = activity.cardTopMargin;
					activity.cardViews[i].setLayoutParams(params);
					activity.cardViews[i].setVisibility(View.VISIBLE);
					activity.cardSelected[i] = false;
					activity.setCardHighlight(false, i);
				}
			}
			activity.handFrame.bringToFront();
			activity.setSingleCardActions(false, false);
			activity.selectedCards.clear();
		}
		activity.lastTapTime = SystemClock.elapsedRealtime();
		if (activity.getSelectedCount() == 0) {
			activity.setNoSelectionActions(true, true);
			return;
		}
		activity.setNoSelectionActions(false, false);
	}
}
