package com.welritia.rummy;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.Logger;
import utils.MessageSender;

/**
 * Screen for one hand of rummy. It drags hand cards to reorder, place or discard them, and drags
 * board cards singly or as runs between cells and back to the hand.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {

	FrameLayout boardFrame;
	TextView infoText;
	FrameLayout centerLayer;
	int cardTopMargin;
	int cardWidth;
	int cardHeight;
	ImageMagnifier magnifier;
	LinearLayout handLayout;
	private float cellHeight;
	private float cellWidth;
	private int handDownX;
	private int handDownY;
	FrameLayout.LayoutParams firstCardParams;
	LinearLayout.LayoutParams groupCardParams;
	LinearLayout discardLayout;
	FrameLayout.LayoutParams groupLayoutParams;
	int boardDownX;
	int boardDownY;
	int groupOffsetX;
	int groupOffsetY;
	private FrameLayout.LayoutParams originalParams;
	TextView statusText;
	FrameLayout bunchFrame;
	Button actionButton;
	ImageView openCardImage;
	ImageView boardOverlay;
	TextView messageText;
	/**
	 * The card arrays are sized from maxCards when the field initialisers run, so changing
	 * maxCards later does not resize them.
	 */
	int maxCards = 15;
	int roundCount = 0;
	ImageView[] cardViews = new ImageView[maxCards];
	GameConfig config = GameConfig.getInstance();
	boolean allowReturnToHand = true;
	int[] cardXPositions = new int[maxCards];
	ArrayList<String> handCards = new ArrayList<>();
	int playerIndex = -1;
	boolean moveAllowed = true;
	boolean canMeld = false;
	boolean isMyTurn = false;
	boolean touchEnabled = true;
	boolean[] cardSelected = new boolean[maxCards];
	boolean hasDrawn = false;
	boolean dropAllowed = false;
	private final int rowCount;
	private final int colCount;
	private HashMap<String, ArrayList<Integer>> groupCache;
	ImageView[][] boardViews;
	String[][] boardSnapshot;
	String[][] boardCards;
	String[][] boardLastCards;
	String[][] boardBackup;
	float[] columnX;
	float[] rowY;
	ImageView[] potCardImages;
	ArrayList<String> handCodes;
	int groupCount;
	String gameNumber;
	ArrayList<ArrayList<String>> meldGroups;
	ArrayList<ArrayList<Integer>> meldIndexes;
	ArrayList<ArrayList<String>> meldCards;
	String currentStatus;
	int alertCount;
	int bunchCardIndex;
	boolean stopTimer;
	ArrayList<String> pendingCards;
	boolean cardDropped;
	boolean canSort;
	boolean dispatchTouch;
	ArrayList<String> discardedCards;
	boolean firstDeal;
	boolean autoPlay;
	private int touchOffsetY;
	private int touchOffsetX;
	private final int minDelay;
	boolean actionLocked;
	boolean gameFinished;
	boolean resultShown;
	Timer autoPlayTimer;
	private long lastClickTime;
	boolean firstTurn;
	boolean dropRequested;
	boolean extraTimeShown;
	boolean exitRequested;
	String lastMessage;
	private long pressTime;
	private boolean dragging;
	private int dropIndex;
	private boolean handShifted;
	private View.OnTouchListener cardTouchListener;
	private String draggedCard;
	boolean discardMatched;
	int boardTargetIndex;
	int boardSourceIndex;
	boolean dragMoved;
	long groupDownTime;
	long groupMoveTime;
	boolean groupDragging;
	boolean firstMove;
	boolean groupLayoutHidden;
	boolean cardPicked;
	ArrayList<String> groupCards;
	ArrayList<Integer> groupIndexes;
	int groupColumnOffset;
	private View.OnTouchListener cellTouchListener;
	private long lastTapTime;
	boolean tapEnabled;

	public PlayingActivity() {
		// The 8 by 22 board size is also written as literals in the array sizes below and in the
		// index arithmetic and loops of the listeners. All of them must change together.
		rowCount = 8;
		colCount = 22;
		groupCache = new HashMap<>();
		boardViews = new ImageView[8][22];
		boardSnapshot = new String[8][22];
		boardCards = new String[8][22];
		boardLastCards = new String[8][22];
		boardBackup = new String[8][22];
		columnX = new float[22];
		rowY = new float[8];
		potCardImages = new ImageView[13];
		handCodes = new ArrayList<>();
		groupCount = 0;
		gameNumber = "";
		meldGroups = new ArrayList<>();
		meldIndexes = new ArrayList<>();
		meldCards = new ArrayList<>();
		currentStatus = "";
		alertCount = 0;
		bunchCardIndex = 0;
		stopTimer = false;
		pendingCards = new ArrayList<>();
		cardDropped = false;
		canSort = false;
		dispatchTouch = true;
		discardedCards = new ArrayList<>();
		firstDeal = true;
		autoPlay = false;
		touchOffsetY = 0;
		touchOffsetX = 0;
		minDelay = 500;
		actionLocked = false;
		gameFinished = false;
		resultShown = false;
		autoPlayTimer = null;
		lastClickTime = 0L;
		firstTurn = true;
		dropRequested = false;
		extraTimeShown = false;
		exitRequested = false;
		lastMessage = "";
		pressTime = 0L;
		dragging = false;
		dropIndex = -1;
		handShifted = false;

		// Dragging a card of the hand: reorder it in the hand, put it on the board or discard it
		cardTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					// Multi-touch is ignored, and the whole handler returns false if anything
					// throws, so a failing gesture never consumes the event.
					if (event.getPointerCount() <= 1 && touchEnabled && dispatchTouch) {
						// handCards.get(i) relies on the hand list and cardViews sharing the same
						// index for each card.
						for (int i = 0; i < cardViews.length; i++) {
							if (view == cardViews[i] && canSort) {
								// Full drag with board placement and discard only when every turn
								// flag allows it. Otherwise the branch below still allows
								// reordering the hand but never places or discards.
								if (canMeld && hasDrawn && dropAllowed && moveAllowed && !actionLocked) {
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth,
											cardHeight);
									// Returning true on ACTION_DOWN is what keeps the MOVE and UP
									// events of this gesture coming to this listener.
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										setSortButton(false, false);
										pressTime = SystemClock.elapsedRealtime();
										handDownX = (int) event.getRawX();
										handDownY = (int) event.getRawY();
										magnifier.setCard(getCardResId(handCards.get(i)));
										dragging = false;
										setPileVisibility(false, false);
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										int x = (int) event.getRawX();
										int y = (int) event.getRawY();
										int dx = handDownX - x;
										int dy = handDownY - y;
										// A move counts as a drag once the finger leaves the
										// 50-pixel square around the press point on either axis,
										// or 750 ms have passed since the press. Until then a
										// release is handled as a tap.
										if (dx < 50 && dx > -50 && dy < 50 && dy > -50
												&& SystemClock.elapsedRealtime() < pressTime + 750L) {
											dragging = false;
										} else {
											dragging = true;
											if (x > config.scaleHeight(28) && x < config.scaleHeight(921)
													&& y > config.scaleWidth(135) && y < config.scaleWidth(520)) {
												// The card shrinks to a 37:48 size scaled from
												// screenHeight. With integer division, screenHeight
												// 1920 gives width 55 and height 55 * 48 / 37 = 71.
												// With 1280 it gives exactly 37 by 48.
												int width = config.screenHeight * 37 / 1280;
												int height = width * 48 / 37;
												params = new FrameLayout.LayoutParams(width, height);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
												dropIndex = -1;
											} else if (y > config.scaleWidth(720 - cardHeight - 20)) {
												params.topMargin = cardTopMargin;
												cardViews[i].bringToFront();
												for (int m = 0; m < cardViews.length; m++) {
													// Past the last slot's x the card goes to the end.
													// The last card, or the one before it if the dragged
													// card is last, slides into the second-to-last
													// position.
													if (x > cardXPositions[cardViews.length - 1]) {
														if (!handShifted) {
															layoutHand();
														}
														handShifted = true;
														if (i != cardViews.length - 1) {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 1]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														} else {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 2]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														}
														dropIndex = cardViews.length - 1;
													} else if (x > cardXPositions[m] && m < cardViews.length - 1) {
														int next = m + 1;
														if (x < cardXPositions[next]) {
															if (!handShifted) {
																layoutHand();
															}
															handShifted = true;
															// Cards before the gap move one position and cards
															// after keep theirs. Which neighbour moves depends
															// on whether it sits before or after the dragged
															// card's own index i.
															for (int n = 0; n < cardViews.length; n++) {
																if (n < m && next > n) {
																	if (n >= i) {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n];
																		dropIndex = next;
																	} else if (m == 1) {
																		((FrameLayout.LayoutParams) cardViews[0]
																				.getLayoutParams()).leftMargin = cardXPositions[0];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	}
																} else if (next > n) {
																	if (n < i) {
																		((FrameLayout.LayoutParams) cardViews[n]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = next;
																	}
																}
															}
														}
													}
												}
											} else {
												dropIndex = -1;
												if (handShifted) {
													handShifted = false;
												}
												params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
											}
											magnifier.magnifyAt(x, y);
											// x is capped at config.screenHeight before the
											// 10-unit grab offset, so the card cannot be pushed
											// past that value. This also reapplies the params
											// chosen in the branches above.
											params.leftMargin = (x > config.screenHeight ? config.screenHeight : x)
													- config.scaleHeight(10);
											cardViews[i].setLayoutParams(params);
										}
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_CANCEL) {
										if (dragging) {
											magnifier.stopMagnify();
											magnifier.regenerateCache();
										}
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										if (!dragging) {
											try {
												onCardTapped(i);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											setSortButton(true, true);
											// dropIndex may equal handCards.size() and means
											// "after the last card". -1 means the release was not
											// over the hand row.
											if (dropIndex != -1 && handCards.size() > 1
													&& dropIndex <= handCards.size()) {
												if (i != handCards.size()) {
													// Moving left bubbles the card down one slot at a
													// time, so the cards between shift right. For
													// example, i = 5 and dropIndex = 2 swap (5,4),
													// (4,3), (3,2), and the card ends at index 2.
													if (dropIndex < i) {
														for (int m = i; m - 1 >= dropIndex; m--) {
															Collections.swap(handCards, m, m - 1);
														}
													} else if (dropIndex > i) {
														if (dropIndex == handCards.size() - 1) {
															if (!(cardXPositions[handCards.size() - 1] > event.getRawX())) {
																dropIndex++;
															}
														} else if (handCards.size() - 1 == dropIndex) {
															dropIndex++;
														}
														for (int m = i; m + 1 < dropIndex
																&& dropIndex <= handCards.size(); m++) {
															Collections.swap(handCards, m, m + 1);
														}
													}
												}
												layoutHand();
											}
											dropIndex = -1;
											float rawX = event.getRawX();
											float rawY = event.getRawY();
											int[] cell = getBoardCoordinates(rawX, rawY);
											// A hand card is placed only on an empty cell.
											// getBoardCoordinates returns negative values when the
											// point is outside the grid.
											if (cell[0] >= 0 && cell[1] >= 0 && boardCards[cell[0]][cell[1]].equals("")) {
												// The index is row-major over 22 columns, so row 2,
												// column 5 gives 49. The 22 here and in the other
												// position sums must match the board's column count.
												int startIndex = cell[0] * 22 + cell[1];
												setButtonsState(false, 1);
												animateCardToBoard(startIndex, handCards.get(i));
												updateBoard(false, cell[0], cell[1], handCards.get(i));
												handCards.remove(i);
												if (handCards.size() <= 0) {
													setPileVisibility(false, false);
												}
												// The "SB" message is sent only when the hand is
												// empty and isValidMeldBoard passes. The same
												// payload is built on both board-to-board paths, so
												// keep the three in step.
												if (handCards.size() <= 0 && isValidMeldBoard()) {
													JSONArray jsonArray = buildHandJson();
													try {
														JSONObject simpleObject = new JSONObject();
														simpleObject.put("c", jsonArray);
														simpleObject.put("uIndex", playerIndex);
														simpleObject.put("initDelt", 1);
														MessageSender.send(simpleObject, "SB");
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												layoutHand();
												dragging = false;
												pressTime = 0L;
												magnifier.stopMagnify();
												magnifier.regenerateCache();
											} else if (rawX > config.scaleHeight(1120)
													&& rawX < config.scaleHeight(cardWidth + 1140)
													&& rawY > config.scaleWidth(220)
													&& rawY < config.scaleWidth(cardHeight + 220)) {
												// A release inside this rectangle discards the
												// dragged card instead of returning it to the hand.
												discardCard(handCards.get(i), true);
											} else {
												layoutHand();
												magnifier.stopMagnify();
												magnifier.regenerateCache();
											}
										}
									}
								} else if (!actionLocked) {
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth,
											cardHeight);
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										setSortButton(false, false);
										magnifier.setCard(getCardResId(handCards.get(i)));
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										int x = (int) event.getRawX();
										int y = (int) event.getRawY();
										int dx = handDownX - x;
										int dy = handDownY - y;
										if (dx < 50 && dx > -50 && dy < 50 && dy > -50
												&& SystemClock.elapsedRealtime() < pressTime + 750L) {
											dragging = false;
										} else {
											dragging = true;
											if (x > config.scaleHeight(28) && x < config.scaleHeight(921)
													&& y > config.scaleWidth(135) && y < config.scaleWidth(520)) {
												int width = config.screenHeight * 37 / 1280;
												int height = width * 48 / 37;
												params = new FrameLayout.LayoutParams(width, height);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
												dropIndex = -1;
											} else if (y > config.scaleWidth(720 - cardHeight - 20)) {
												params.topMargin = cardTopMargin;
												cardViews[i].bringToFront();
												for (int m = 0; m < cardViews.length; m++) {
													if (x > cardXPositions[cardViews.length - 1]) {
														if (!handShifted) {
															layoutHand();
														}
														handShifted = true;
														if (i != cardViews.length - 1) {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 1]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														} else {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 2]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														}
														dropIndex = cardViews.length - 1;
													} else if (x > cardXPositions[m] && m < cardViews.length - 1) {
														int next = m + 1;
														if (x < cardXPositions[next]) {
															if (!handShifted) {
																layoutHand();
															}
															handShifted = true;
															for (int n = 0; n < cardViews.length; n++) {
																if (n < m && next > n) {
																	if (n >= i) {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n];
																		dropIndex = next;
																	} else if (m == 1) {
																		((FrameLayout.LayoutParams) cardViews[0]
																				.getLayoutParams()).leftMargin = cardXPositions[0];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	}
																} else if (next > n) {
																	if (n < i) {
																		((FrameLayout.LayoutParams) cardViews[n]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = next;
																	}
																}
															}
														}
													}
												}
											} else {
												dropIndex = -1;
												if (handShifted) {
													handShifted = false;
												}
												params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
											}
											magnifier.magnifyAt(x, y);
											params.leftMargin = (x > config.screenHeight ? config.screenHeight : x)
													- config.scaleHeight(10);
											cardViews[i].setLayoutParams(params);
										}
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_UP) {
										float rawX = event.getRawX();
										float rawY = event.getRawY();
										int[] cell = getBoardCoordinates(rawX, rawY);
										// In this branch a release on an empty cell never places
										// the card. It only explains which turn condition is
										// missing.
										if (cell[0] >= 0 && cell[1] >= 0 && boardCards[cell[0]][cell[1]].equals("")) {
											if (!hasDrawn) {
												showMessage("Please take card from the deck first");
											}
											if (!isMyTurn) {
												showMessage("Oops it's not your Turn");
											}
										}
										// Every selection mark is cleared after a drag, since the
										// hand order may have changed under it.
										for (int d = 0; d < cardSelected.length; d++) {
											cardSelected[d] = false;
										}
										setSortButton(true, true);
										if (dropIndex != -1 && dropIndex <= handCards.size()) {
											if (i != handCards.size()) {
												if (dropIndex < i) {
													for (int m = i; m - 1 >= dropIndex; m--) {
														Collections.swap(handCards, m, m - 1);
													}
												} else if (dropIndex > i) {
													if (dropIndex == handCards.size() - 1) {
														if (!(cardXPositions[handCards.size() - 1] > event.getRawX())) {
															dropIndex++;
														}
													} else if (handCards.size() - 1 == dropIndex) {
														dropIndex++;
													}
													for (int m = i; m + 1 < dropIndex
															&& dropIndex <= handCards.size(); m++) {
														Collections.swap(handCards, m, m + 1);
													}
												}
											}
											dropIndex = -1;
										}
										layoutHand();
										magnifier.stopMagnify();
										magnifier.regenerateCache();
									}
								}
							}
						}
						return false;
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		};
		draggedCard = "";
		discardMatched = false;
		boardTargetIndex = 0;
		boardSourceIndex = 0;
		dragMoved = false;
		groupDownTime = 0L;
		groupMoveTime = 0L;
		groupDragging = false;
		firstMove = true;
		groupLayoutHidden = true;
		cardPicked = false;
		groupCards = new ArrayList<>();
		groupIndexes = new ArrayList<>();
		groupColumnOffset = 0;

		// Dragging a board card, or a run of board cards after a long press
		cellTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getPointerCount() > 1) {
					return false;
				}
				// While canMeld is set and no card has been drawn, board cards cannot be moved.
				// The touch only shows the message at the end.
				if (!canMeld || hasDrawn) {
					// If any drag condition fails, the cells are laid out again from columnX and
					// rowY and the event is not consumed.
					if (canMeld && boardOverlay.getVisibility() == View.GONE && dropAllowed && !actionLocked
							&& moveAllowed) {
						for (int row = 0; row < boardViews.length; row++) {
							for (int col = 0; col < boardViews[row].length; col++) {
								if (view == boardViews[row][col] && boardCards[row][col] != null
										&& !boardCards[row][col].equals("")) {
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
											.getLayoutParams();
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										boardDownX = (int) event.getRawX();
										boardDownY = (int) event.getRawY();
										groupCards = getRunStartingAt(boardCards[row][col]);
										// Only a run of two or more cards becomes draggable as a
										// group. A single card takes the per-card path below.
										if (groupCards.size() >= 2) {
											groupIndexes = getContiguousIndicesForCards(groupCards);
											indexToPos(groupIndexes.get(0));
											indexToPos(groupIndexes.get(groupIndexes.size() - 1));
											groupDownTime = SystemClock.elapsedRealtime();
											discardLayout = new LinearLayout(getApplicationContext());
											discardLayout.setOrientation(LinearLayout.HORIZONTAL);
											discardLayout.removeAllViews();
											for (int k = 0; k < groupCards.size(); k++) {
												int[] pos = indexToPos(groupIndexes.get(k));
												if (k == 0) {
													firstCardParams = (FrameLayout.LayoutParams) boardViews[pos[0]][pos[1]]
															.getLayoutParams();
												}
												// The group overlay holds copies of the run, each 8
												// scaled units larger than the board cell, placed in
												// a horizontal LinearLayout. It stays invisible
												// until a group drag actually starts.
												groupCardParams = new LinearLayout.LayoutParams(
														firstCardParams.width + config.scaleHeight(8),
														firstCardParams.height + config.scaleWidth(8));
												ImageView cardView = new ImageView(getApplicationContext());
												cardView.setBackgroundResource(getCardResId(groupCards.get(k)));
												cardView.setLayoutParams(groupCardParams);
												if (discardLayout != null) {
													discardLayout.addView(cardView);
												}
											}
											indexToPos(groupIndexes.get(0));
											if (magnifier != null) {
												magnifier.addView(discardLayout);
											}
											groupLayoutParams = (FrameLayout.LayoutParams) discardLayout.getLayoutParams();
											groupLayoutParams.leftMargin = groupCardParams.leftMargin;
											groupLayoutParams.topMargin = groupCardParams.topMargin;
											discardLayout.setVisibility(View.INVISIBLE);
											// The offset between the press point and the first
											// card's margin keeps the run under the finger at the
											// same grip point while it moves.
											groupOffsetX = boardDownX - firstCardParams.leftMargin;
											groupOffsetY = boardDownY - firstCardParams.topMargin;
											groupColumnOffset = getEmptyBoardBackgrounds(row, col, groupCards);
											// boardSnapshot is boardCards with this run's own
											// cells blanked, so the drop check on release treats
											// the cells the run is leaving as free.
											for (int r = 0; r < 8; r++) {
												for (int c = 0; c < 22; c++) {
													boardSnapshot[r][c] = boardCards[r][c];
												}
											}
											for (int k = 0; k < groupIndexes.size(); k++) {
												int[] pos = indexToPos(groupIndexes.get(k));
												boardSnapshot[pos[0]][pos[1]] = "";
											}
										}
										boardSourceIndex = row * 22 + col;
										draggedCard = boardCards[row][col];
										originalParams = new FrameLayout.LayoutParams(layoutParams.width,
												layoutParams.height, Gravity.LEFT | Gravity.TOP);
										originalParams.topMargin = layoutParams.topMargin;
										originalParams.leftMargin = layoutParams.leftMargin;
										originalParams.bottomMargin = layoutParams.bottomMargin;
										originalParams.rightMargin = layoutParams.rightMargin;
										// The background is cleared and set again so the cell
										// shows the picked card's image while the magnifier copy
										// follows the finger.
										view.setBackgroundResource(0);
										magnifier.setCard(getCardResId(draggedCard));
										view.setBackgroundResource(getCardResId(draggedCard));
										// discardMatched is set when the picked card equals the
										// one last placed in its cell.
										if (boardLastCards[row][col].equals(draggedCard)) {
											discardMatched = true;
										}
										cardPicked = true;
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										int x = (int) event.getRawX();
										int y = (int) event.getRawY();
										int dx = boardDownX - x;
										int dy = boardDownY - y;
										if (dx >= 50 || dx <= -50 || dy >= 50 || dy <= -50
												|| SystemClock.elapsedRealtime() >= groupDownTime + 750L) {
											if (groupCards.size() >= 2) {
												// groupMoveTime is taken once per gesture, on the
												// first move past the tap threshold; firstMove is
												// set back to true on every release path so the next
												// gesture records it again.
												if (firstMove) {
													groupMoveTime = SystemClock.elapsedRealtime();
													firstMove = false;
												}
												// A group drag starts only if the first qualifying
												// move comes more than 700 ms after the press, so a
												// quick drag moves the single card and a press held
												// before moving picks up the whole run.
												if (!groupDragging && groupMoveTime - groupDownTime > 700L) {
													groupDragging = true;
													groupDownTime = 0L;
												}
											}
											if (groupDragging && groupCards.size() >= 2) {
												if (groupLayoutHidden) {
													discardLayout.setVisibility(View.VISIBLE);
													groupLayoutHidden = false;
													layoutParams.height = originalParams.height;
												}
												groupLayoutParams.leftMargin = x - groupOffsetX;
												groupLayoutParams.topMargin = y - groupOffsetY;
												discardLayout.setLayoutParams(groupLayoutParams);
												checkAndMagnifyCollision(groupIndexes);
											} else if (!groupDragging) {
												dragMoved = true;
												// Inside this rectangle the card keeps its
												// board-cell size and is magnified. Outside it the
												// card takes full hand size and magnifying stops.
												if (x > config.scaleHeight(28) && x < config.scaleHeight(921)
														&& y > config.scaleWidth(135) && y < config.scaleWidth(520)) {
													magnifier.magnifyAt(x, y);
													FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) view
															.getLayoutParams();
													cardParams.width = originalParams.width;
													cardParams.height = originalParams.height;
													cardParams.leftMargin = x - touchOffsetX;
													cardParams.topMargin = y - touchOffsetY;
													view.setLayoutParams(cardParams);
													return true;
												}
												FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) view
														.getLayoutParams();
												cardParams.width = cardWidth;
												cardParams.height = cardHeight;
												cardParams.leftMargin = x - touchOffsetX;
												cardParams.topMargin = y - touchOffsetY;
												view.setLayoutParams(cardParams);
												magnifier.stopMagnify();
												return true;
											}
										}
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										// groupLayoutHidden is set back so the next group drag
										// shows its overlay again on the first move.
										groupLayoutHidden = true;
										if (!groupDragging) {
											dragMoved = false;
											groupDownTime = 0L;
											if (moveAllowed) {
												groupMoveTime = 0L;
												groupDownTime = 0L;
												groupDragging = false;
												firstMove = true;
												groupIndexes.clear();
												groupCards.clear();
												float rawX = event.getRawX();
												float rawY = event.getRawY();
												if (rawX > config.scaleHeight(28) && rawX < config.scaleHeight(935)
														&& rawY > config.scaleWidth(135) && rawY < config.scaleWidth(535)) {
													// With gameMode 2, a card for which isBoardMovable
													// is false snaps back to its source cell while
													// allowReturnToHand is set. With gameMode 1 such a
													// card is never moved.
													if (config.session.gameMode == 2) {
														int[] cell = getBoardCoordinates(rawX, rawY);
														if (cell[0] >= 0 && cell[1] >= 0
																&& boardCards[cell[0]][cell[1]].equals("")) {
															if (allowReturnToHand && !isBoardMovable(draggedCard)) {
																firstMove = true;
																groupMoveTime = 0L;
																groupDownTime = 0L;
																groupDragging = false;
																firstMove = true;
																groupIndexes.clear();
																groupCards.clear();
																view.setLayoutParams(originalParams);
																view.setBackgroundResource(0);
																magnifier.stopMagnify();
																int[] pos = indexToPos(boardSourceIndex);
																boardViews[pos[0]][pos[1]]
																		.setBackgroundResource(getCardResId(draggedCard));
																boardViews[pos[0]][pos[1]].setVisibility(View.VISIBLE);
																draggedCard = "";
															} else {
																boardCards[row][col] = "";
																boardLastCards[row][col] = "";
																updateBoard(false, cell[0], cell[1], draggedCard);
																view.setLayoutParams(originalParams);
																view.setBackgroundResource(0);
																boardTargetIndex = cell[0] * 22 + cell[1];
																boardLastCards[cell[0]][cell[1]] = draggedCard;
																animateCardToBoardCenter(boardTargetIndex, boardSourceIndex,
																		draggedCard);
																if (handCards.size() <= 0 && isValidMeldBoard()) {
																	JSONArray jsonArray = buildHandJson();
																	try {
																		JSONObject simpleObject = new JSONObject();
																		simpleObject.put("c", jsonArray);
																		simpleObject.put("uIndex", playerIndex);
																		simpleObject.put("initDelt", 1);
																		MessageSender.send(simpleObject, "SB");
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
																draggedCard = "";
																firstMove = true;
																groupMoveTime = 0L;
																groupDownTime = 0L;
																groupDragging = false;
																firstMove = true;
																groupIndexes.clear();
																groupCards.clear();
															}
															draggedCard = "";
															firstMove = true;
															groupMoveTime = 0L;
															groupDownTime = 0L;
															groupDragging = false;
															firstMove = true;
															groupIndexes.clear();
															groupCards.clear();
														} else {
															view.setLayoutParams(originalParams);
														}
													} else if (config.session.gameMode == 1) {
														int[] cell = getBoardCoordinates(rawX, rawY);
														if (cell[0] >= 0 && cell[1] >= 0
																&& boardCards[cell[0]][cell[1]].equals("")
																&& isBoardMovable(draggedCard)) {
															boardCards[row][col] = "";
															boardLastCards[row][col] = "";
															updateBoard(false, cell[0], cell[1], draggedCard);
															view.setLayoutParams(originalParams);
															view.setBackgroundResource(0);
															boardTargetIndex = cell[0] * 22 + cell[1];
															boardLastCards[cell[0]][cell[1]] = draggedCard;
															animateCardToBoardCenter(boardTargetIndex, boardSourceIndex,
																	draggedCard);
															if (handCards.size() <= 0 && isValidMeldBoard()) {
																JSONArray jsonArray = buildHandJson();
																try {
																	JSONObject simpleObject = new JSONObject();
																	simpleObject.put("c", jsonArray);
																	simpleObject.put("uIndex", playerIndex);
																	simpleObject.put("initDelt", 1);
																	MessageSender.send(simpleObject, "SB");
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
															draggedCard = "";
															firstMove = true;
															groupMoveTime = 0L;
															groupDownTime = 0L;
															groupDragging = false;
															firstMove = true;
															groupIndexes.clear();
															groupCards.clear();
														} else {
															draggedCard = "";
															firstMove = true;
															groupMoveTime = 0L;
															groupDownTime = 0L;
															groupDragging = false;
															firstMove = true;
															groupIndexes.clear();
															groupCards.clear();
															view.setLayoutParams(originalParams);
														}
													}
													magnifier.stopMagnify();
												} else {
													// A release outside the rectangle first restores the
													// cell's params. If the release is low enough to be
													// over the hand and canTakeBack agrees, the card is
													// taken off the board and appended to the end of the
													// hand.
													view.setLayoutParams(originalParams);
													magnifier.stopMagnify();
													if (rawY > config.scaleWidth(720 - cardHeight - 20)
															&& canTakeBack(draggedCard)) {
														removeBoardCard(boardSourceIndex, draggedCard);
														removeHandCard(draggedCard);
														handCards.add(draggedCard);
														layoutHand();
														boardCards[row][col] = "";
														boardLastCards[row][col] = "";
														view.setBackgroundResource(0);
														firstMove = true;
														groupMoveTime = 0L;
														groupDownTime = 0L;
														groupDragging = false;
														firstMove = true;
														groupIndexes.clear();
														groupCards.clear();
													}
												}
												magnifier.regenerateCache();
												return true;
											}
										} else if (groupDragging) {
											Logger.log("CARD UP 00");
											float rawX = event.getRawX();
											float rawY = event.getRawY();
											// With canMeld cleared mid-drag, the overlay is
											// removed and the run restored without moving
											// anything.
											if (!canMeld) {
												restoreCollisionBoxOpenbunch();
												magnifier.removeView(discardLayout);
												return false;
											}
											if (rawX > config.scaleHeight(28) && rawX < config.scaleHeight(940)
													&& rawY > config.scaleWidth(135) && rawY < config.scaleWidth(540)) {
												Logger.log("CARD UP 11");
												int[] cell = getBoardCoordinates(rawX, rawY);
												int targetRow = cell[0];
												// The touched column is shifted left by the offset
												// from getEmptyBoardBackgrounds, so the run's first
												// card lands at targetCol and the rest fill the
												// columns to its right; checking boardSnapshot
												// instead of boardCards lets a run be dropped onto
												// cells it occupies itself.
												int targetCol = cell[1] - groupColumnOffset;
												// The run moves only if its first target cell is
												// empty in the snapshot and hasEmptySlots confirms
												// room for every card. Otherwise each card is
												// written back to its original cell before
												// restoring.
												if (targetRow >= 0 && targetCol >= 0
														&& boardSnapshot[targetRow][targetCol].equals("")
														&& hasEmptySlots(targetRow, targetCol, groupIndexes.size())
														&& canMeld) {
													moveCollisionBoxLeft(groupCards, groupIndexes, targetRow, targetCol);
													magnifier.removeView(discardLayout);
												} else {
													for (int k = 0; k < groupIndexes.size(); k++) {
														int[] pos = indexToPos(groupIndexes.get(k));
														boardCards[pos[0]][pos[1]] = groupCards.get(k);
													}
													restoreCollisionBoxOpenbunch();
													magnifier.removeView(discardLayout);
												}
											} else {
												Logger.log("CARD UP OUT SIDE....");
												restoreCollisionBoxOpenbunch();
												magnifier.removeView(discardLayout);
												// A release outside the rectangle always puts the
												// run back where it was.
												for (int k = 0; k < groupIndexes.size(); k++) {
													int[] pos = indexToPos(groupIndexes.get(k));
													boardCards[pos[0]][pos[1]] = groupCards.get(k);
												}
											}
											firstMove = true;
											groupMoveTime = 0L;
											groupDownTime = 0L;
											groupDragging = false;
											firstMove = true;
											groupIndexes.clear();
											groupCards.clear();
										}
									}
								}
							}
						}
						return true;
					}
					// Lay out the board cells again
					for (int row = 0; row < 8; row++) {
						// Any failure while laying out a row ends the handler with false, leaving
						// later rows as they were.
						try {
							float height = cellHeight + 0.0F;
							int cellPixelHeight = (int) height;
							float fraction;
							try {
								fraction = fractionPart(height);
							} catch (Exception e) {
								e.printStackTrace();
								fraction = 0.0F;
							}
							// The value from fractionPart of each width is added to the next
							// column's width. The first column starts from the row height's value,
							// so cell widths can differ by a pixel while margins still come from
							// columnX.
							for (int col = 0; col < 22; col++) {
								float width = cellWidth + fraction;
								int cellPixelWidth = (int) width;
								try {
									fraction = fractionPart(width);
								} catch (Exception e) {
									e.printStackTrace();
								}
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellPixelWidth,
										cellPixelHeight, Gravity.LEFT | Gravity.TOP);
								params.leftMargin = (int) columnX[col];
								params.topMargin = (int) rowY[row];
								boardViews[row][col].setLayoutParams(params);
							}
						} catch (Exception e) {
							return false;
						}
					}
					return false;
				}
				// Reached when canMeld is set but no card has been drawn. Touching any occupied
				// cell only shows the reminder.
				for (int row = 0; row < boardViews.length; row++) {
					for (int col = 0; col < boardViews[row].length; col++) {
						if (view == boardViews[row][col] && boardCards[row][col] != null
								&& !boardCards[row][col].equals("")) {
							showMessage("Please take a card from deck first");
						}
					}
				}
				return false;
			}
		};
		lastTapTime = 0L;
		tapEnabled = true;
	}
}
