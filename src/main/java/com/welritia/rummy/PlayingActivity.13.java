package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import utils.Logger;
import utils.JsonKeys;

public class PlayingActivity extends Activity implements View.OnClickListener {

	TextView titleText;
	Button sortButton;
	FrameLayout rootFrame;
	TextView input_txt;
	Animation animationCS;
	FrameLayout mainFrame;
	LinearLayout topLayout;
	ImageView cardImage;
	TextView statusText;
	FrameLayout tableFrame;
	Button actionButton;
	ImageView deckImage;
	ImageView jokerImage;
	ImageView bunchHand1;
	ImageView discard_card;
	ImageView avatarImage;
	LinearLayout bottomLayout;
	int maxCards = 15;
	boolean sortByRank = true;
	ArrayList<String> handCards = new ArrayList<String>();
	boolean canMeld = false;
	/**
	 * Sized from maxCards once, when the object is built; changing maxCards later doesn't resize
	 * it.
	 */
	boolean[] cardSelected = new boolean[maxCards];
	ImageView[][] cardViews2;
	String[][] boardCards;
	String[][] boardLastCards;
	boolean canDiscard2;

	/**
	 * Looks for a free stretch on the 8 x 22 board for every set and returns
	 * the board indexes its hand cards would take.
	 */
	private ArrayList<ArrayList<String>> findPlacements(
			ArrayList<ArrayList<String>> sets) {
		// Flattens the board row by row into 176 cells, with "B" for an empty cell so the scan can
		// count free stretches.
		ArrayList<String> gappedCards = new ArrayList<String>();
		ArrayList<ArrayList<String>> positionList = new ArrayList<ArrayList<String>>();
		ArrayList<String> position = new ArrayList<String>();
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 22; c++) {
				if (boardCards[r][c].equals("")) {
					gappedCards.add("B");
				} else {
					gappedCards.add(boardCards[r][c]);

				}
			}
		}

		for (int i = 0; i < sets.size(); i++) {
			int index = -1;
			int gap = 0;
			for (int x = 0; x < gappedCards.size(); x++) {
				if (gappedCards.get(x).equals("B")) {
					gap++;
					// a gap never runs over the end of a board row
					if ((x + 1) % 22 == 0 && x > 0) {
						// This reset comes before the size check below, so a stretch that ends in
						// a row's last column is never accepted.
						gap = 0;
					}
				} else {
					gap = 0;
				}

				// A set needs its own size plus four free cells in a row. With x the last free
				// cell, a set of 3 needs the 7 cells x-6..x, and its cards go to x-4..x-2, leaving
				// two empty cells on each side.
				if (gap == (sets.get(i).size() + 4)) {
					index = x;
					break;
				}
			}

			if (index != -1 && gap == (sets.get(i).size() + 4)) {
				int place = 0;
				for (int u = 0; u < sets.get(i).size(); u++) {
					for (int t = 0; t < handCards.size(); t++) {
						if (sets.get(i).get(u)
								.equals(handCards.get(t))) {
							// Only cards found in handCards are placed and counted by place, so a
							// card missing from the hand shifts the ones after it left.
							int a = index - (sets.get(i).size() - place) - 1;
							// Writing the card into the scan list keeps later sets from taking the
							// same cells.
							gappedCards.set(a, sets.get(i).get(u));
							position.add("" + a);
							place++;
							break;

						}
					}

				}
				// A set with no room adds no entry, so positionList can be shorter than sets and
				// need not line up with it by index. Each position is a flat index, row * 22 +
				// column, kept as a string.
				positionList.add(position);
				position = new ArrayList<String>();
			}

		}
		return positionList;
	}

	private void openGiftShop(int position, String millis) {

		// -1 means no gift position, so nothing is opened.
		if (position == -1) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(),
				Activity_GiftShop.class);
		intent.putExtra(JsonKeys.GIFT_POSITION, position);
		intent.putExtra("name",
				millis);
		startActivity(intent);
		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
	}

	/**
	 * Both piles always end up hidden with their animations cleared. Only discardVisisibility
	 * together with showBunch brings the discard card back, on top and animating.
	 */
	private void setPileVisibility(boolean discardVisisibility,
			boolean showBunch) {
		if (discardVisisibility) {
			if (bunchHand1.getAnimation() != null) {
				bunchHand1.clearAnimation();
			}

			if (discard_card.getAnimation() != null) {
				discard_card.clearAnimation();
			}

			bunchHand1.setVisibility(View.GONE);
			discard_card.setVisibility(View.GONE);

			if (showBunch) {
				discard_card.setVisibility(View.VISIBLE);
				discard_card.bringToFront();
				discard_card.startAnimation(animationCS);
				return;
			}
		} else {
			if (bunchHand1.getAnimation() != null) {
				bunchHand1.clearAnimation();
			}
			bunchHand1.setVisibility(View.GONE);
			if (discard_card.getAnimation() != null) {
				discard_card.clearAnimation();
			}
			discard_card.setVisibility(View.GONE);

		}
	}

	/**
	 * Scores leftover cards, and each card's value depends on the whole list. Jokers score 10. An
	 * ace scores 10 when the list passes containsAce and hasQueenAndKing, or has a rank of 10 or
	 * more and no 2. Every non-joker scores 11 when all cards are aces, or all are aces or jokers
	 * with at most one joker. Otherwise a card scores cardPoints. An empty list scores 0.
	 * Examples: ace, 5, 7 gives 1+5+7 = 13; ace and jack give 10+10 = 20; two aces give 22.
	 */
	private static int calculateScore(ArrayList<String> remainingSetsCards) {
		int points = 0;

		for (int i = 0; i < remainingSetsCards.size(); i++) {

			if (getCardSuit(remainingSetsCards.get(i)).equals("j")) {
				points = points + 10;

			} else if (containsAce(remainingSetsCards)
					&& hasQueenAndKing(remainingSetsCards)) {

				if (getCardRank(remainingSetsCards.get(i)).intValue() == 1) {
					points = points + 10;
				} else {
					points = points + cardPoints(remainingSetsCards.get(i));
				}
			} else if (containsAce(remainingSetsCards)) {

				boolean hasQxxK = false;
				boolean noTwo = true;
				for (int j = 0; j < remainingSetsCards.size(); j++) {
					if (getCardRank(remainingSetsCards.get(j)).intValue() >= 10) {
						hasQxxK = true;
						break;
					}
				}
				for (int j = 0; j < remainingSetsCards.size(); j++) {
					if (getCardRank(remainingSetsCards.get(j)).intValue() == 2) {
						noTwo = false;
						break;
					}
				}

				if (hasQxxK && noTwo) {
					if (getCardRank(remainingSetsCards.get(i)).intValue() == 1) {
						points = points + 10;
					} else {
						points = points + cardPoints(remainingSetsCards.get(i));
					}
				} else {

					int aces = 0;
					for (int j = 0; j < remainingSetsCards.size(); j++) {
						if (getCardRank(remainingSetsCards.get(j)).intValue() == 1) {
							aces++;
						}
					}

					if (aces == remainingSetsCards.size()) {
						points = points + 11;
					} else {

						boolean raise = false;
						if (countJokers(remainingSetsCards) <= 1) {
							int emptyCount = 0;
							for (int j = 0; j < remainingSetsCards.size(); j++) {
								if (getCardSuit(remainingSetsCards.get(j))
										.equals("j")) {
									emptyCount++;
								} else if (getCardRank(
										remainingSetsCards.get(j)).intValue() == 1) {
									emptyCount++;
								}
							}
							if (remainingSetsCards.size() == emptyCount) {
								raise = true;
							}
						}

						if (raise) {
							points = points + 11;
						} else {
							points = points
									+ cardPoints(remainingSetsCards.get(i));
						}
					}
				}

			} else {

				int aces = 0;
				for (int j = 0; j < remainingSetsCards.size(); j++) {
					if (getCardRank(remainingSetsCards.get(j)).intValue() == 1) {
						aces++;
					}
				}

				if (aces == remainingSetsCards.size()) {
					points = points + 11;
				} else {

					boolean raise = false;
					if (countJokers(remainingSetsCards) <= 1) {
						int emptyCount = 0;
						for (int j = 0; j < remainingSetsCards.size(); j++) {
							if (getCardSuit(remainingSetsCards.get(j)).equals(
									"j")) {
								emptyCount++;
							} else if (getCardRank(remainingSetsCards.get(j))
									.intValue() == 1) {
								emptyCount++;
							}
						}
						if (remainingSetsCards.size() == emptyCount) {
							raise = true;
						}
					}

					if (raise) {
						points = points + 11;
					} else {
						points = points + cardPoints(remainingSetsCards.get(i));
					}

				}
			}

		}

		return points;

	}

	/**
	 * Ranks 10 and up score 10, including a high ace stored as 14. Others score their rank, so a
	 * low ace scores 1.
	 */
	private static int cardPoints(String str) {

		int points = 0;

		if (getCardRank(str).intValue() >= 10) {
			points = 10;
		} else {
			points = getCardRank(str);
		}
		return points;
	}

	/**
	 * Returns a copy with one joker turned into a concrete card. A leading joker becomes one rank
	 * below the next card, and a trailing one becomes one rank above the card before it. Otherwise
	 * the first joker becomes one rank above its left neighbour. A leading or trailing joker next
	 * to an ace is left as is. Needs at least two cards; with no joker, st stays 0 and st - 1 is
	 * out of range.
	 */
	private static ArrayList<String> arrangeJokers(ArrayList<String> sequence) {

		ArrayList<String> cards = new ArrayList<String>();

		for (int i = 0; i < sequence.size(); i++) {
			cards.add(sequence.get(i));
		}

		int st = 0;
		if (getCardSuit(cards.get(st)).equals("j")) {

			if (getCardRank(cards.get(st + 1)).intValue() != 1) {
				String nCard = cards.get(st + 1);
				String nsuit = getCardSuit(nCard);
				int nrank = getCardRank(nCard) - 1;
				String l = "" + nCard.charAt(2);
				cards.set(st, "" + nsuit + "-" + nrank + "-" + l);
			}
		} else if (getCardSuit(cards.get((cards.size() - 1))).equals("j")) {

			if (getCardRank(cards.get(cards.size() - 2)).intValue() != 1) {

				cards.set(
						cards.size() - 1,
						nextHighRankCard(cards.get(cards.size() - 2)));
			}
		} else {
			for (int i = 0; i < sequence.size(); i++) {
				if (getCardSuit(cards.get(i)).equals("j")) {
					st = i;
					break;
				}
			}

			cards.set(st, nextHighRankCard(cards.get(st - 1)));
		}

		return cards;
	}

	private static String nextHighRankCard(String str1) {

		String suit = getCardSuit(str1);
		int rank = getCardRank(str1) + 1;
		String l = "" + str1.charAt(2);

		return suit + "-" + rank + "-" + l;

	}

	/**
	 * In reset mode r, c and str are ignored and every view is redrawn from boardCards. All views
	 * are hidden first so cells emptied since the last draw disappear. Otherwise str is removed
	 * from every cell, so a moved card is never shown twice, then placed at r, c. An empty string
	 * marks an empty cell.
	 */
	final void updateBoard(boolean isResetOrReset, int r, int c, String str) {

		if (isResetOrReset) {
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 22; j++) {

					cardViews2[i][j].setVisibility(View.GONE);
					cardViews2[i][j].setBackgroundResource(0);
				}
			}

			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 22; j++) {
					if (!boardCards[i][j].equals("")) {
						cardViews2[i][j].setBackgroundResource(getCardResId(boardCards[i][j]));
						cardViews2[i][j].setVisibility(View.VISIBLE);
					}
				}
			}
			return;
		}

		for (int ri = 0; ri < 8; ri++) {

			for (int ci = 0; ci < 22; ci++) {

				if (boardCards[ri][ci].equals(str)) {

					boardCards[ri][ci] = "";
				}
			}
		}

		cardViews2[r][c].setBackgroundResource(getCardResId(str));
		boardCards[r][c] = str;
		cardViews2[r][c].setVisibility(View.VISIBLE);

		// During a meld, a hand card dropped on a cell not yet recorded in boardLastCards is
		// recorded there and enables discarding.
		if (canMeld && boardLastCards[r][c].equals("")) {
			if (containsHandCard(str)) {
				canDiscard2 = true;
				boardLastCards[r][c] = str;
			}
		}
	}

	/**
	 * Returns 0 when nothing is selected, the same as when slot 0 is selected.
	 */
	private int firstSelectedIndex() {
		int pos = 0;

		for (int i = 0; i < cardSelected.length; i++) {

			if (cardSelected[i]) {
				pos = i;
				break;
			}
		}

		return pos;
	}

	/**
	 * Clickability changes on the calling thread. The background is posted to the UI thread and
	 * picked from four images by turn and sort order.
	 */
	private void setSortButton(boolean enable, boolean isTurn) {

		sortButton.setClickable(enable);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (isTurn) {
					if (sortByRank) {
						sortButton
								.setBackgroundResource(R.drawable.sort_cards);
					} else {
						sortButton
								.setBackgroundResource(R.drawable.sort_cards1);
					}
				} else {
					if (sortByRank) {
						sortButton
								.setBackgroundResource(R.drawable.d_sort_cards);
					} else {
						sortButton
								.setBackgroundResource(R.drawable.d_sort_cards1);
					}
				}
			}
		});
	}

	/**
	 * Inverse of the row * 22 + column flat index: 47 gives row 2, column 3.
	 */
	private static int[] indexToCoords(int index) {

		int res[] = {0, 0};

		res[0] = index / 22;
		res[1] = index % 22;

		return res;
	}

	/**
	 * Also clears every card selection. The text hides after 4 seconds. new Handler() binds to the
	 * calling thread's Looper, so this must run on a thread that has one.
	 */
	private void showMessage(String prefixMsg) {

		if (input_txt.getVisibility() == View.VISIBLE) {
			input_txt.setVisibility(View.GONE);
		}
		input_txt.bringToFront();
		input_txt.setText("" + prefixMsg);
		input_txt.setVisibility(View.VISIBLE);

		for (int i = 0; i < cardSelected.length; i++) {

			cardSelected[i] = false;
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				input_txt.setVisibility(View.GONE);
			}
		}, 4000);
	}

	/**
	 * Rank 14 puts the ace after the king when sorting; findMelds turns it back to 1.
	 */
	private static String toHighAce(String str) {
		String str1 = "" + str.charAt((str.length() - 1));
		return getCardSuit(str) + "-" + 14 + "-" + str1;
	}

	/**
	 * Splits a hand into melds: first same-suit runs with the ace high, then runs with the ace
	 * low, then same-rank sets. Jokers are taken out and never appear in a meld. The input list is
	 * copied, not changed, and fewer than three cards give an empty list.
	 */
	private ArrayList<ArrayList<String>> findMelds(ArrayList<String> arr) {

		if (arr.size() < 3) {

			return new ArrayList<ArrayList<String>>();
		}

		ArrayList<ArrayList<String>> melds = new ArrayList<ArrayList<String>>();
		ArrayList<String> handCards = new ArrayList<String>();
		ArrayList<String> jokers = new ArrayList<String>();

		for (int i = 0; i < arr.size(); i++) {
			handCards.add(arr.get(i));
		}

		for (int i = 0; i < handCards.size(); i++) {
			if (getCardSuit(handCards.get(i)).equals("j")) {
				jokers.add(handCards.get(i));
			}
		}

		for (int i = 0; i < jokers.size(); i++) {
			for (int j = 0; j < handCards.size(); j++) {
				if (handCards.get(j).equals(jokers.get(i))) {
					handCards.remove(j);
					break;
				}
			}
		}

		ArrayList<String> seqs = new ArrayList<String>();
		ArrayList<ArrayList<String>> pureSequences = new ArrayList<ArrayList<String>>();

		// With ace, queen and king of one suit the ace is first tried as the high card
		if (hasQueenAndKing(handCards)) {
			if (containsAce(handCards)) {
				if (hasPureSequence(handCards)) {

					for (int i = 0; i < handCards.size(); i++) {
						if (getCardRank(handCards.get(i)).intValue() == 1) {
							handCards.set(i,
									toHighAce(handCards.get(i)));
						}
					}

					// Aces were rewritten as rank 14, so after sorting they follow the king and
					// can close a queen-king-ace run.
					handCards = sortCards(handCards, true);

					ArrayList<String> seqs1 = new ArrayList<String>();
					for (int i = 0; i < handCards.size() - 1; i++) {

						String str = handCards.get(i);
						String str1 = handCards.get(i + 1);

						if (getCardRank(str) == getCardRank(str1)) {
							if (getCardSuit(str).equals(getCardSuit(str1))) {
								seqs1.add(handCards.get(i + 1));
							}
						}
					}

					// Same-rank, same-suit repeats are moved to the end so they don't split a run
					// in the adjacent-pair walk below.
					if (seqs1.size() > 0) {

						for (int i = 0; i < handCards.size(); i++) {

							for (int j = 0; j < seqs1.size(); j++) {
								if (handCards.size() > 0) {

									if (handCards.get(i).equals(seqs1.get(j))) {

										handCards.remove(i);
									}
								}

							}
						}
						handCards.addAll(seqs1);
					}

					// A card joins the current group while the next card is one rank higher in the
					// same suit. The last card is added only when it extends a group. Groups of
					// three or more that pass isValidRun become melds.
					for (int i = 0; i < handCards.size() - 1; i++) {

						String str = handCards.get(i);
						String str1 = handCards.get(i + 1);

						if (getCardRank(str) + 1 == getCardRank(str1)) {
							if (getCardSuit(str).equals(getCardSuit(str1))) {

								seqs.add(str);
								if (str1
										.equals(handCards.get(handCards.size() - 1))) {
									seqs.add(str1);
									pureSequences.add(seqs);
									seqs = new ArrayList<String>();
								}

							} else {
								seqs.add(str);
								pureSequences.add(seqs);
								seqs = new ArrayList<String>();
							}
						} else {
							seqs.add(str);
							pureSequences.add(seqs);
							seqs = new ArrayList<String>();
						}
					}

					ArrayList<ArrayList<String>> finalSeqsHere = new ArrayList<ArrayList<String>>();
					for (int i = 0; i < pureSequences.size(); i++) {
						if (pureSequences.get(i).size() >= 3) {
							if (isValidRun(pureSequences.get(i))) {
								finalSeqsHere.add(pureSequences.get(i));
							}
						}
					}

					// Taking melded cards out of handCards keeps the later passes from using them
					// again.
					for (int i = 0; i < finalSeqsHere.size(); i++) {
						melds.add(finalSeqsHere.get(i));

						for (int j = 0; j < finalSeqsHere.get(i).size(); j++) {
							for (int k = 0; k < handCards.size(); k++) {
								if (finalSeqsHere.get(i).get(j)
										.equals(handCards.get(k))) {

									handCards.remove(k);
									break;
								}
							}
						}
					}

					// Changing the Ace to 1
					for (int i = 0; i < melds.size(); i++) {
						for (int j = 0; j < melds.get(i).size(); j++) {
							if (getCardRank(melds.get(i).get(j)).intValue() == 14) {

								String str1 = melds.get(i).get(j);
								String l = "" + str1.charAt(str1.length() - 1);

								String newStr = getCardSuit(str1) + "-" + 1
										+ "-" + l;
								melds.get(i).set(j, newStr);

								break;
							}
						}
					}

				}
			}
		}
		seqs.clear();
		ArrayList<ArrayList<String>> finalSeqs = new ArrayList<ArrayList<String>>();

		// Aces left over from the high-ace pass go back to rank 1 before the low-ace pass.
		for (int i = 0; i < handCards.size(); i++) {
			if ((getCardRank(handCards.get(i)).intValue() == 14)) {

				String str1 = handCards.get(i);
				String l = "" + str1.charAt(str1.length() - 1);
				String newStr = getCardSuit(str1) + "-" + 1 + "-" + l;

				handCards.set(i, newStr);
			}
		}

		ArrayList<String> result = sortCards(handCards, true);
		Logger.log("<< getcard main33:" + result);
		ArrayList<String> seqs1 = new ArrayList<String>();
		for (int i = 0; i < result.size() - 1; i++) {

			String str = result.get(i);
			String str1 = result.get(i + 1);

			if (getCardRank(str) == getCardRank(str1)) {

				if (getCardSuit(str).equals(getCardSuit(str1))) {
					seqs1.add(result.get(i + 1));
				}
			}
		}
		Logger.log("<< getcard main same card :" + seqs1);
		if (seqs1.size() > 0) {

			for (int i = 0; i < result.size(); i++) {

				for (int j = 0; j < seqs1.size(); j++) {
					if (result.size() > 0) {

						if (result.get(i).equals(seqs1.get(j))) {

							result.remove(i);
						}
					}

				}
			}
			result.addAll(seqs1);
		}

		for (int i = 0; i < result.size() - 1; i++) {

			String str = result.get(i);
			String str1 = result.get(i + 1);

			if (getCardRank(str) + 1 == getCardRank(str1)) {
				if (getCardSuit(str).equals(getCardSuit(str1))) {

					seqs.add(str);
					if (str1.equals(result.get(result.size() - 1))) {
						seqs.add(str1);
						finalSeqs.add(seqs);
						seqs = new ArrayList<String>();
					}

				} else {
					seqs.add(str);
					finalSeqs.add(seqs);
					seqs = new ArrayList<String>();
				}

			} else {
				seqs.add(str);
				finalSeqs.add(seqs);
				seqs = new ArrayList<String>();
			}

		}
		Logger.log("<< getcard main44:" + finalSeqs);
		ArrayList<ArrayList<String>> finalSeqsHere = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < finalSeqs.size(); i++) {
			if (finalSeqs.get(i).size() >= 3) {
				if (isValidRun(finalSeqs.get(i))) {
					finalSeqsHere.add(finalSeqs.get(i));
				}
			}
		}

		for (int i = 0; i < finalSeqsHere.size(); i++) {
			melds.add(finalSeqsHere.get(i));

			for (int j = 0; j < finalSeqsHere.get(i).size(); j++) {
				for (int k = 0; k < result.size(); k++) {
					if (finalSeqsHere.get(i).get(j).equals(result.get(k))) {

						result.remove(k);
						break;
					}
				}
			}
		}

		seqs.clear();
		ArrayList<ArrayList<String>> finalBuckets = new ArrayList<ArrayList<String>>();
		ArrayList<String> allCardsNow5 = sortCards(result, true);
		ArrayList<String> seqs3 = new ArrayList<String>();

		for (int i = 0; i < allCardsNow5.size() - 1; i++) {

			String str = allCardsNow5.get(i);
			String str1 = allCardsNow5.get(i + 1);

			if (getCardRank(str) == getCardRank(str1)) {
				if (getCardSuit(str).equals(getCardSuit(str1))) {
					seqs3.add(allCardsNow5.get(i + 1));
				}
			}
		}

		try {
			if (seqs3.size() > 0) {

				for (int i = 0; i < seqs3.size(); i++) {

					if (allCardsNow5.size() > 0) {

						for (int j = allCardsNow5.size() - 1; j >= 0; j--) {

							if (allCardsNow5.get(j).equals(seqs3.get(i))) {

								allCardsNow5.remove(j);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Same-rank, same-suit repeats were dropped above, so a set bucket holds at most one copy
		// of each card.
		allCardsNow5 = sortCards(allCardsNow5, false);

		for (int i = 0; i < allCardsNow5.size() - 1; i++) {

			String str = allCardsNow5.get(i);
			String str1 = allCardsNow5.get(i + 1);

			if (getCardRank(str) == getCardRank(str1)) {
				seqs.add(str);

				if (str1.equals(allCardsNow5.get(allCardsNow5.size() - 1))) {
					seqs.add(str1);
					finalBuckets.add(seqs);
					seqs = new ArrayList<String>();
				}

			} else {
				seqs.add(str);
				finalBuckets.add(seqs);
				seqs = new ArrayList<String>();
			}
		}

		ArrayList<ArrayList<String>> finalSets = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < finalBuckets.size(); i++) {
			if (finalBuckets.get(i).size() >= 3) {
				ArrayList<String> faceCards = finalBuckets.get(i);
				// removeDuplicates edits the bucket in place and returns it, so the meld added
				// below is the pruned list.
				faceCards = removeDuplicates(faceCards);
				if (faceCards.size() >= 3) {
					if (isRun(faceCards)) {
						finalSets.add(finalBuckets.get(i));
					}
				}
			}
		}

		for (int i = 0; i < finalSets.size(); i++) {
			melds.add(finalSets.get(i));

			for (int j = 0; j < finalSets.get(i).size(); j++) {
				for (int k = 0; k < allCardsNow5.size(); k++) {
					if (finalSets.get(i).get(j)
							.equals(allCardsNow5.get(k))) {

						allCardsNow5.remove(k);
						break;
					}
				}
			}
		}

		Logger.log("<< getcard main66:" + melds);
		return melds;
	}

	/** True when one suit holds an ace together with a queen and a king. */
	private static boolean hasPureSequence(ArrayList<String> alcards) {

		boolean pure = false;
		ArrayList<String> allSpades = new ArrayList<String>();
		ArrayList<String> allDiamonds = new ArrayList<String>();
		ArrayList<String> allClubs = new ArrayList<String>();
		ArrayList<String> allHearts = new ArrayList<String>();

		// Cards with any other suit letter, including "j", go into no group and are ignored.
		for (int l = 0; l < alcards.size(); l++) {
			if (getCardSuit(alcards.get(l)).equals("l")) {
				allSpades.add(alcards.get(l));
			} else if (getCardSuit(alcards.get(l)).equals("f")) {
				allDiamonds.add(alcards.get(l));
			} else if (getCardSuit(alcards.get(l)).equals("c")) {
				allClubs.add(alcards.get(l));
			} else if (getCardSuit(alcards.get(l)).equals("k")) {
				allHearts.add(alcards.get(l));
			}
		}

		if (allSpades.size() > 0) {
			if (containsAce(allSpades)) {
				if (hasQueenAndKing(allSpades)) {
					pure = true;
					return pure;
				}
			}
		}

		if (allDiamonds.size() > 0) {
			if (containsAce(allDiamonds)) {
				if (hasQueenAndKing(allDiamonds)) {
					pure = true;
					return pure;
				}
			}
		}

		if (allClubs.size() > 0) {
			if (containsAce(allClubs)) {
				if (hasQueenAndKing(allClubs)) {
					pure = true;
					return pure;
				}
			}
		}

		if (allHearts.size() > 0) {
			if (containsAce(allHearts)) {
				if (hasQueenAndKing(allHearts)) {
					pure = true;

				}
			}
		}

		return pure;

	}

	/** Drops a card whose suit repeats the suit of the card after it. */
	private static ArrayList<String> removeDuplicates(
			ArrayList<String> otherCards) {

		// Works in place on the given list and compares only neighbours, so equal suits that
		// aren't adjacent both stay.
		for (int i = 0; i < otherCards.size() - 1; i++) {

			String suit = getCardSuit(otherCards.get(i));

			if (suit.equals(getCardSuit(otherCards.get(i + 1)))) {
				otherCards.remove(i);
			}
		}

		return otherCards;
	}

}
