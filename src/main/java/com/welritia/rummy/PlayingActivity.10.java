package com.welritia.rummy;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;

public class PlayingActivity extends Activity implements View.OnClickListener {

	FrameLayout mainLayout, centerLayer, bottomLayer;
	LinearLayout handLayout;
	FrameLayout backFrame;

	int cardCount = 0;
	int maxCards = 15;
	String selectedCard;
	ArrayList<String> handCards = new ArrayList<String>();

	ImageView discardImage, deckImage, bunchFaceUpCards, bunchBottomArrow2, backCard, discardPileView;
	ImageView[] cardViews = new ImageView[maxCards];

	TextView infoText, scoreText, timerText;
	Button actionButton;

	int cardWidth, cardHeight, cardTopMargin;

	GameConfig config = GameConfig.getInstance();
	int[] cardXPositions = new int[maxCards];
	ArrayList<String> handCards2;
	ArrayList<String> selectedCards2 = new ArrayList<String>();

	int playerIndex = -1;
	boolean canDraw2 = true;
	boolean canMeld = false;
	boolean dropAllowed = false;
	boolean[] cardSelected = new boolean[maxCards];
	String[][] boardCards;
	String[][] boardLastCards;
	String lastDiscard;

	/**
	 * A joker in first place takes its suit from the second card, so a list starting with a joker
	 * needs at least two cards. A joker matches any suit, and an empty list throws.
	 */
	private static boolean isSameSuit(ArrayList<String> list) {
		String prevSuit;
		if (getCardSuit(list.get(0)).equals("j")) {
			prevSuit = getCardSuit(list.get(1));
		} else {
			prevSuit = getCardSuit(list.get(0));
		}
		String currSuit;
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			currSuit = getCardSuit(list.get(i));
			flag = currSuit.equals(prevSuit) || currSuit.equals("j");
			if (!flag) {
				return false;
			}
		}
		return flag;
	}

	/**
	 * Orders cards by rank only. Jokers rank 0, so they sort ahead of every numbered card.
	 */
	final class CardValueComparator implements Comparator<Object> {

		private CardValueComparator() {
		}

		@Override
		public final int compare(Object obj, Object obj1) {
			String s = (String) obj;
			String s1 = (String) obj1;
			return getCardRank(s).compareTo(getCardRank(s1));
		}

	}

	/**
	 * Accepts three or four cards of equal rank in differing suits, with at most one joker.
	 * Anything isSequence accepts is rejected first. Example: c-5, j, f-5 puts c-5 and the joker
	 * in set, and 2 + 1 equals 3 cards, so it passes.
	 */
	private boolean isRun(ArrayList<String> list) {
		ArrayList<String> cardList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			cardList.add(list.get(i));
		}
		ArrayList<String> set = new ArrayList<String>();
		ArrayList<String> run= new ArrayList<String>();
		ArrayList<String> joker = new ArrayList<String>();
		
		if (cardList.size() > 4) {
			return false;
		}
		if (countJokers(cardList) >= 2) {
			return false;
		}
		if (isSequence(cardList) == true) {
			return false;
		}
		for (int i = 0; i < cardList.size(); i++) {
			if (!cardList.get(i).contains("j")) {
				run.add(cardList.get(i));
			}else {
				joker.add(cardList.get(i));
			}
		}
		// Only adjacent non-joker pairs are compared, so the cards are expected to arrive grouped
		// by rank.
		for (int i = 0; i < run.size()-1; i++) {
			String prevSuit = getCardSuit(run.get(i));
			String currSuit = getCardSuit(run.get(i+1));
			if (!prevSuit.equals(currSuit)) {
				if(getCardRank(run.get(i))==getCardRank(run.get(i+1))) {
					set.add(run.get(i));
				}
			}
		}
		if (joker.size()>0) {
			for (int i = 0; i < joker.size(); i++) {
				set.add(joker.get(i));
			}
		}

		if(set.size()+1 == cardList.size()) {
			return true;
		}else if(set.size() == (cardList.size())-1 && set.size()>=2) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Selected cards use the drawable "card_select_<suit>_<rank>", and every joker shares
	 * card_select_j_1. A name without "-" is looked up as the drawable name itself.
	 */
	private void setCardImage(boolean selected, int index) {
		if (selected == true) {
			ImageView img = cardViews[index];
			String card = handCards.get(index);
			if (card.contains("-")) {
				if (card.contains("j")) {
					card = "card_select_j_1";
				} else {
					String[] temp = card.split("-");
					card = "card_select_" + temp[0] + "_" + temp[1];
				}
			}
			img.setBackgroundResource(getResources().getIdentifier(card, "drawable", getPackageName()));
		} else {
			cardViews[index].setBackgroundResource(getCardResId(handCards.get(index)));
		}
	}

	boolean allowReturnToHand = true;
	int roundCount = 0;

	/**
	 * lastDiscard must be non-null here. Every path that accepts the discard clears the draw, meld
	 * and drop flags and ends the turn. Only the first hand entry equal to card is removed, so a
	 * duplicate stays in hand.
	 */
	private void discardCard(String card, boolean makeChanges) {
		if (lastDiscard.equals(card)) {
			showMessage("You can't discard card which taken from open deck or swiped.");
			for (int i = 0; i < cardSelected.length; i++) {
				cardSelected[i] = false;
			}
			layoutHand();
			setPileVisibility(false, false);
		} else {
			boolean validBoard = isValidMeldBoard();
			if (validBoard) {
				JSONArray handArr = buildHandJson();
				// Only modes 1 and 2 send anything on a valid board; any other mode leaves the
				// turn open.
				if (config.session.gameMode == 2) {
					// Before the first accepted spread, the board's groups are scored against the
					// 30-point opening rule. Once it is met, allowReturnToHand is cleared and
					// later discards skip this check.
					if (allowReturnToHand) {
						roundCount = 0;
						meldGroups = new ArrayList<ArrayList<String>>();
						ArrayList<String> lstValue = new ArrayList<String>();
						// Cells are read row by row across the 8 x 22 board. Each empty cell
						// closes the current group, and only groups of three or more cards are
						// scored.
						for (int i = 0; i < 8; i++) {
							for (int j = 0; j < 22; j++) {
								if (!boardLastCards[i][j].equals("")) {
									lstValue.add(boardLastCards[i][j].toString());
								} else {
									if (lstValue.size() > 2) {
										meldGroups.add(lstValue);
									}
									lstValue = new ArrayList<String>();
								}
							}
						}
						if (meldGroups.size() > 0) {
							for (int k = 0; k < meldGroups.size(); k++) {
								if (isValidRun(meldGroups.get(k)) || isRun(meldGroups.get(k))) {
									roundCount += calculateScore(meldGroups.get(k));
								}
							}
						}
						// Below 30 points, the discard passes only when handCards2 is empty, and
						// it is then sent with initDelt 0.
						if (roundCount < 30) {
							if (!isAllMeldsValid()) {
								if (handCards2.size() > 0) {
									Logger.log("<<<< we cant menipilate 222222");
									showMessage("we can't manipulate before your first meld");
									for (int i = 0; i < cardSelected.length; i++) {
										cardSelected[i] = false;
									}
									layoutHand();
									setPileVisibility(false, false);
								} else {
									try {
										selectedCard = card;
										canMeld = false;
										dropAllowed = false;
										canDraw2 = false;
										setPileVisibility(false, false);
										for (int i = 0; i < cardSelected.length; i++) {
											cardSelected[i] = false;
										}
										JSONObject json = new JSONObject();
										json.put("c", handArr);
										json.put("uIndex", playerIndex);
										json.put("initDelt", 0);
										MessageSender.send(json, "SB");
										setTurnDone(true);
										if (makeChanges) {
											discardImage.setBackgroundResource(getCardResId(card));
											discardImage.setVisibility(View.VISIBLE);
											bunchFaceUpCards.setVisibility(View.GONE);
											for (int i = 0; i < handCards.size(); i++) {
												if (handCards.get(i).equals(card)) {
													handCards.remove(i);
													break;
												}
											}
											layoutHand();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								showMessage("You have to Spread at least 30 points for the initial spread");
								for (int i = 0; i < cardSelected.length; i++) {
									cardSelected[i] = false;
								}
								layoutHand();
								setPileVisibility(false, false);
							}
						} else {
							Logger.log("<<<HIT:" + isMeldValid());
							// With 30 or more points, every group must also pass isMeldValid
							// before the discard is sent with initDelt 1.
							if (isMeldValid()) {
								try {
									selectedCard = card;
									canMeld = false;
									dropAllowed = false;
									canDraw2 = false;
									setPileVisibility(false, false);
									for (int i = 0; i < cardSelected.length; i++) {
										cardSelected[i] = false;
									}
									JSONObject json = new JSONObject();
									json.put("c", handArr);
									json.put("uIndex", playerIndex);
									json.put("initDelt", 1);
									MessageSender.send(json, "SB");
									setTurnDone(true);
									if (makeChanges) {
										discardImage.setBackgroundResource(getCardResId(card));
										discardImage.setVisibility(View.VISIBLE);
										bunchFaceUpCards.setVisibility(View.GONE);
										for (int i = 0; i < handCards.size(); i++) {
											if (handCards.get(i).equals(card)) {
												handCards.remove(i);
												break;
											}
										}
										layoutHand();
									}
									allowReturnToHand = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Logger.log("<<<< we cant menipilate 11111");
								showMessage("we can't manipulate before your first meld");
								for (int i = 0; i < cardSelected.length; i++) {
									cardSelected[i] = false;
								}
								layoutHand();
								setPileVisibility(false, false);
							}
						}
					} else {
						try {
							selectedCard = card;
							canMeld = false;
							dropAllowed = false;
							canDraw2 = false;
							setPileVisibility(false, false);
							for (int i = 0; i < cardSelected.length; i++) {
								cardSelected[i] = false;
							}
							JSONObject json = new JSONObject();
							json.put("c", handArr);
							json.put("uIndex", playerIndex);
							json.put("initDelt", 1);
							MessageSender.send(json, "SB");
							setTurnDone(true);
							if (makeChanges) {
								discardImage.setBackgroundResource(getCardResId(card));
								discardImage.setVisibility(View.VISIBLE);
								bunchFaceUpCards.setVisibility(View.GONE);
								for (int i = 0; i < handCards.size(); i++) {
									if (handCards.get(i).equals(card)) {
										handCards.remove(i);
										break;
									}
								}
								layoutHand();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (config.session.gameMode == 1) {
					try {
						selectedCard = card;
						canMeld = false;
						dropAllowed = false;
						canDraw2 = false;
						setPileVisibility(false, false);
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
						JSONObject json = new JSONObject();
						json.put("c", handArr);
						json.put("uIndex", playerIndex);
						MessageSender.send(json, "SB");
						setTurnDone(true);
						if (makeChanges) {
							discardImage.setBackgroundResource(getCardResId(card));
							discardImage.setVisibility(View.VISIBLE);
							bunchFaceUpCards.setVisibility(View.GONE);
							for (int i = 0; i < handCards.size(); i++) {
								if (handCards.get(i).equals(card)) {
									handCards.remove(i);
									break;
								}
							}
							layoutHand();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any card in boardLastCards means the player has started a spread that the board
				// check rejected.
				if (countSpreadCards() > 0) {
					if (makeChanges) {
						layoutHand();
					}
					showMessage("Invalid spread, Please make valid spread");
					for (int i = 0; i < cardSelected.length; i++) {
						cardSelected[i] = false;
					}
					layoutHand();
					setPileVisibility(false, false);
				} else {
					Logger.log("<<<<<<EMITCARD 88");
					if (validBoard) {
						dropAllowed = false;
						canMeld = false;
						canDraw2 = false;
						JSONObject json = new JSONObject();
						try {
							json.put(JsonKeys.discardedCard, card);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setTurnDone(true);
						MessageSender.send(json, MessageTypes.tcodCode);
						setPileVisibility(false, false);
						if (makeChanges) {
							discardImage.setBackgroundResource(getCardResId(card));
							discardImage.setVisibility(View.VISIBLE);
							bunchFaceUpCards.setVisibility(View.GONE);
							for (int i = 0; i < handCards.size(); i++) {
								if (handCards.get(i).equals(card)) {
									handCards.remove(i);
									break;
								}
							}
							layoutHand();
						}
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
					} else if (isHandEmpty()) {
						dropAllowed = false;
						canMeld = false;
						canDraw2 = false;
						JSONObject json = new JSONObject();
						try {
							json.put(JsonKeys.discardedCard, card);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setTurnDone(true);
						MessageSender.send(json, MessageTypes.tcodCode);
						setPileVisibility(false, false);
						if (makeChanges) {
							discardImage.setBackgroundResource(getCardResId(card));
							discardImage.setVisibility(View.VISIBLE);
							bunchFaceUpCards.setVisibility(View.GONE);
							for (int i = 0; i < handCards.size(); i++) {
								if (handCards.get(i).equals(card)) {
									handCards.remove(i);
									break;
								}
							}
							layoutHand();
						}
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
					} else {
						if (makeChanges) {
							layoutHand();
						}
						showMessage("Invalid spread, Please make valid spread");
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
						layoutHand();
						setPileVisibility(false, false);
					}
				}
			}
		}
	}

	ArrayList<ArrayList<String>> meldGroups;

	/**
	 * Every group of cards on the board must have at least three cards and must not
	 * touch a card in the same row of boardCards.
	 */
	private boolean isMeldValid() {
		ArrayList<String> uniSpread = new ArrayList<String>();
		Logger.log("<<<<hit card :" + Arrays.deepToString(boardLastCards));
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 22; j++) {
				if (!boardLastCards[i][j].equals("")) {
					uniSpread.add(boardLastCards[i][j].toString());
				} else {
					// A group of one or two cards makes the whole board invalid. Zero just means
					// two empty cells in a row.
					if (uniSpread.size() != 2 && uniSpread.size() != 1) {
						if (uniSpread.size() >= 3) {
							// The cell just before the group. Example: a group in columns 3 to 5
							// closes at j = 6, giving 6 - 3 - 1 = 2.
							int backInd = j - uniSpread.size() - 1;
							if (backInd >= 0) {
								if (!boardCards[i][backInd].equals("")) {
									return false;
								}
							}
							if (!boardCards[i][j].equals("")) {
								return false;
							}
						}
						uniSpread = new ArrayList<String>();
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * True only when every cell of boardCards is the empty string. Cells must never be null.
	 */
	private boolean isHandEmpty() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 22; j++) {
				if (!boardCards[i][j].equals("")) {
					return false;
				}
			}
		}
		return true;
	}

	private int countSpreadCards() {
		int count = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 22; j++) {
				if (!boardLastCards[i][j].equals("")) {
					count++;
				}

			}
		}
		return count;
	}

	/**
	 * Each board card is sent with a flat slot number "tn" = row * 22 + column, so row 2, column 5
	 * gives 49. Returns null if building the array fails.
	 */
	final JSONArray buildHandJson() {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray();
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 22; j++) {
					if (!boardCards[i][j].equals("")) {
						String card = boardCards[i][j];
						JSONObject obj = new JSONObject();
						obj.put("tn", i * 22 + j);
						obj.put("c", card);
						jsonArray.put(obj);
					}
				}
			}
			return jsonArray;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops the third dash part, so "c-5-1" becomes "c-5". Names with two or four parts are
	 * returned unchanged.
	 */
	private static String stripCardSuffix(String card) {
		if (card.contains("-")) {
			String[] parts = card.split("-");
			if (parts.length == 3) {
				card = parts[0] + "-" + parts[1];
			}
		}
		return card;
	}

	private static int countJokers(ArrayList<String> list) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contains("j")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Any name containing "j" counts as a joker. Otherwise the part after the first dash must be
	 * numeric, or Integer.valueOf throws.
	 */
	private static Integer getCardRank(String card) {
		if (card.contains("j")) {
			return 0;
		} else {
			String[] parts = card.split("-");
			return Integer.valueOf(parts[1]);
		}
	}

	private static String getCardSuit(String card) {
		if (card.contains("j")) {
			return "j";
		} else {
			String[] parts = card.split("-");
			return parts[0];
		}
	}

	private int countSelected() {
		int count = 0;
		for (int i = 0; i < cardSelected.length; i++) {
			if (cardSelected[i])
				count++;
		}
		return count;
	}

	/**
	 * Sorts by suit (c, f, jokers, k, l) when sortGroup is set, else by rank.
	 */
	private ArrayList<String> sortCards(ArrayList<String> handCards2, boolean sortGroup) {
		ArrayList<String> tempCardName = new ArrayList<String>();
		if(sortGroup==true) {
			Collections.sort(handCards2);
			ArrayList<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < handCards2.size(); i++) {
				if (handCards2.get(i).startsWith("c")) {
					// The name's digits are joined into one number so that rank then copy digit
					// sort together. Example: "c-12-1" becomes 121 and is rebuilt as "c-12-1",
					// while "c-5-1" becomes 51. The copy index must be a single digit for this
					// rebuild to hold.
					order.add(Integer.valueOf(handCards2.get(i).replace("-", "").replace("c", "").replace("__Blank", "")));
				}
			}
			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("c-" + objStr);

			}
			order = new ArrayList<Integer>();
			for (int i = 0; i < handCards2.size(); i++) {
				if (handCards2.get(i).startsWith("f")) {
					order.add(Integer.valueOf(
							handCards2.get(i).replace("-", "").replace("f", "").replace("__Blank", "")));
				}
			}
			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("f-" + objStr);

			}
			for (int i = 0; i < handCards2.size(); i++) {
				if (handCards2.get(i).contains("j")) {
					tempCardName.add(handCards2.get(i));
				}
			}
			order = new ArrayList<Integer>();
			for (int i = 0; i < handCards2.size(); i++) {
				if (handCards2.get(i).startsWith("k")) {
					order.add(Integer.valueOf(
							handCards2.get(i).replace("-", "").replace("k", "").replace("__Blank", "")));
				}
			}
			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("k-" + objStr);

			}
			order = new ArrayList<Integer>();
			for (int i = 0; i < handCards2.size(); i++) {
				if (handCards2.get(i).startsWith("l")) {
					order.add(Integer.valueOf(
							handCards2.get(i).replace("-", "").replace("l", "").replace("__Blank", "")));
				}
			}

			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("l-" + objStr);
			}
		} else {
			try {
				// Sort list using CardValueComparator
				Collections.sort(handCards2, new CardValueComparator());
				return handCards2;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempCardName;
	}

	/**
	 * Get slot width for given card count
	 */
	private int getSlotWidth(int cardCount) { 
		if (cardCount == 15) {
			return (5 * config.screenHeight) / 1280;
		} else if (cardCount == 14) {
			return (10 * config.screenHeight) / 1280;
		} else if (cardCount == 13) {
			return (50 * config.screenHeight) / 1280;
		} else if (cardCount == 12) {
			return (80 * config.screenHeight) / 1280;
		} else if (cardCount == 11) {
			return (110 * config.screenHeight) / 1280;
		} else if (cardCount == 10) {
			return (140 * config.screenHeight) / 1280;
		} else if (cardCount == 9) {
			return (170 * config.screenHeight) / 1280;
		} else if (cardCount == 8) {
			return (200 * config.screenHeight) / 1280;
		} else if (cardCount == 7) {
			return (230 * config.screenHeight) / 1280;
		} else if (cardCount == 6) {
			return (260 * config.screenHeight) / 1280;
		} else if (cardCount == 5) {
			return (290 * config.screenHeight) / 1280;
		} else if (cardCount == 4) {
			return (310 * config.screenHeight) / 1280;
		} else if (cardCount == 3) {
			return (340 * config.screenHeight) / 1280;
		} else if (cardCount == 2) {
			return (370 * config.screenHeight) / 1280;
		} else if (cardCount == 1) {
			return (400 * config.screenHeight) / 1280;
		} else {
			return (212 * config.screenHeight) / 1280;
		}
	}

	
	/**
	 * Layout all cards in hand at initial position
	 */
	final void layoutHand() {
		try {
			if (handCards.size() <= 0) {
				for (int i = 0; i < cardViews.length; i++) {
					cardViews[i].setVisibility(View.GONE);
				}
				return;
			}
			int slotWidth = getSlotWidth(cardCount);
			int xOffset = cardWidth / 4;
			// Each card short of cardCount shifts the whole hand right by a quarter card width.
			// The shift never goes negative.
			int gapCount = cardCount - handCards.size();

			if (gapCount < 0)
				gapCount = 0;

			int gapHeight = (70 * config.screenHeight) / 1280;

			if (handCards.size() > 0) {
				cardXPositions[0] = slotWidth + (gapCount * xOffset);
				// All 15 slots get a position, each 70/1280 of the screen height to the right of
				// the previous one, so the cards overlap.
				for (int j = 1; j < cardXPositions.length; j++) {
					cardXPositions[j] = cardXPositions[j - 1] + gapHeight;
				}
			}
			// hide all cardviews
			for (int j = 0; j < cardViews.length; j++) {

				if (cardViews[j].getAnimation() != null) {
					cardViews[j].clearAnimation();
				}

				cardViews[j].setVisibility(View.INVISIBLE);
				// Views are raised in index order so each card draws over the one before it.
				// backFrame is then raised above all of them.
				cardViews[j].bringToFront();

			}
			
			backFrame.bringToFront();
			for (int j = 0; j < cardSelected.length; j++) {
				cardSelected[j] = false;
			}
			selectedCards2.clear();
			for (int i = 0; i < handCards.size(); i++) {
				// set image
				if ((i < cardXPositions.length) && (i < 16)) {
					FrameLayout.LayoutParams params;
					params = new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.LEFT | Gravity.TOP);
					params.leftMargin = cardXPositions[i];
					params.topMargin = cardTopMargin;
					cardSelected[i] = false;
					setCardImage(cardSelected[i], i);
					cardViews[i].setLayoutParams(params);
					cardViews[i].setVisibility(View.VISIBLE);
				} else {
					break;
				}
			}
			refreshSelection(false, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Absolute screen coordinates, not positions within the parent layout.
	 */
	private static int getScreenX(ImageView img) {
		int[] arrayOfInt = new int[2];
		img.getLocationOnScreen(arrayOfInt);
		int i = arrayOfInt[0];
		return i;
	}

	private static int getScreenY(ImageView img) {
		int[] arrayOfInt = new int[2];
		img.getLocationOnScreen(arrayOfInt);
		int i = arrayOfInt[1];
		return i;
	}

}
