package com.welritia.rummy;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import utils.GameConfig;

public class PlayingActivity extends Activity implements View.OnClickListener
{
	LinearLayout handLayout;
	FrameLayout boardFrame;
	FrameLayout centerLayer;
	FrameLayout rightPanel;

	ImageView avatarFrameTop;
	ImageView avatarFrameFar;
	ImageView seat1Gift;
	ImageView bottomUserGift;
	ImageView discardCardImage;
	ImageView gift1Image;
	ImageView gift2Image;
	ImageView gift3Image;
	ImageView gift4Image;
	ImageView backButton;
	ImageView bunchHandImage;
	ImageView bunchArrowImage;
	ImageView bunchFaceUpImage;
	ProgressBar centerProgress;
	TextView infoText;
	TextView statusText;
	TextView scoreText;

	ImageView undoAllButton;
	ImageView undoButton;
	ImageView autoButton;
	int maxCards = 15;
	GameConfig config = GameConfig.getInstance();
	/**
	 * -1 means the seat is unassigned. Assigned indices must lie in 0..4 because they index the
	 * five-slot flag arrays.
	 */
	int playerIndex = -1;
	int leftIndex = -1;
	int topIndex = -1;
	int farIndex = -1;
	int rightIndex = -1;

	/**
	 * These arrays are indexed by the receiving seat. Each set records a flight by one moving
	 * image, and the delayed task in animateMoves treats any of the four as "show on this seat".
	 */
	boolean[] flagsDS = { false, false, false, false, false };
	boolean[] flagsDT = { false, false, false, false, false };
	boolean[] flagsDU = { false, false, false, false, false };
	boolean[] flagsDV = { false, false, false, false, false };

	/**
	 * These grids are read as 8 rows by 22 columns, where "" marks an empty slot and any other
	 * string is a card.
	 */
	String[][] handSlots;
	String[][] boardCards;
	String[][] groupSlots;
	ArrayList<ArrayList<String>> meldGroups;
	ArrayList<String> cardKeys;
	boolean cardsDealt;

	/**
	 * For each seat index in eventSet, an image flies from the sender's seat view to the receiving
	 * seat's view, and the sender's own index is applied straight to its own view. Seats map to
	 * views as playerIndex to bottomUserGift, leftIndex to seat1Gift, topIndex to avatarFrameTop,
	 * rightIndex to discardCardImage and farIndex to avatarFrameFar. If fromIndex matches no seat,
	 * nothing moves and every flag stays false.
	 */
	private void animateMoves(int fromIndex, String playerId, ArrayList<Integer> eventSet) {
		// The size scales from a 1280 px reference height with integer division. For example, 1280
		// gives 45 and 1920 gives 67, since 86400 / 1280 is 67.5.
		int sz = (config.screenHeight * 45) / 1280;
		// The delayed task reads these shared arrays when it runs, not when it is posted, so they
		// are cleared here at the start of each call.
		for (int i = 0; i < flagsDS.length; i++) {
			flagsDS[i] = false;
			flagsDT[i] = false;
			flagsDU[i] = false;
			flagsDV[i] = false;
		}
		// setFillAfter leaves each image at the end of its previous flight, so any running
		// animation is cleared and all four images hidden before they are reused as start points.
		if (gift1Image.getAnimation() != null) {
			gift1Image.clearAnimation();
		}
		if (gift3Image.getAnimation() != null) {
			gift3Image.clearAnimation();
		}
		if (gift4Image.getAnimation() != null) {
			gift4Image.clearAnimation();
		}
		if (gift2Image.getAnimation() != null) {
			gift2Image.clearAnimation();
		}

		gift1Image.setVisibility(View.GONE);
		gift3Image.setVisibility(View.GONE);
		gift4Image.setVisibility(View.GONE);
		gift2Image.setVisibility(View.GONE);
		// Each moving image has one animation slot. If a seat appears twice in eventSet, the later
		// entry overwrites the layout and the animation, so at most four flights start per call.
		TranslateAnimation animGiftBottom = null; // gift1Image
		TranslateAnimation animGiftLeft = null;   // gift3Image
		TranslateAnimation animGiftTop = null;    // gift4Image
		TranslateAnimation animGiftRight = null;  // gift2Image
		if (fromIndex == playerIndex) {
			// Each element is unboxed for the int comparison, so a null element throws
			// NullPointerException.
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					com.c.a.b.d_2.a().a(playerId, bottomUserGift);
				} else if (eventSet.get(i) == topIndex) {
					flagsDS[topIndex] = true;
					// Gravity 51 is TOP|LEFT (48|3), so the margins place the image in absolute
					// pixels from the frame's top-left, at the sender's position.
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(bottomUserGift);
					layoutParams1.topMargin = getScreenY(bottomUserGift);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams1);
					com.c.a.b.d_2.a().a(playerId, gift1Image);
					// TranslateAnimation takes deltas from the start point, so target minus sender
					// gives the flight. For example, a sender at x 100 and a target at x 400 moves
					// the image 300 px right.
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(avatarFrameTop) - getScreenX(bottomUserGift), 0.0f, getScreenY(avatarFrameTop) - getScreenY(bottomUserGift));
				} else if (eventSet.get(i) == leftIndex) {
					flagsDT[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(bottomUserGift);
					layoutParams2.topMargin = getScreenY(bottomUserGift);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams2);
					com.c.a.b.d_2.a().a(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(bottomUserGift), 0.0f, getScreenY(seat1Gift) - getScreenY(bottomUserGift));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(bottomUserGift);
					layoutParams3.topMargin = getScreenY(bottomUserGift);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					com.c.a.b.d_2.a().a(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(bottomUserGift), 0.0f, getScreenY(discardCardImage) - getScreenY(bottomUserGift));
				} else if (eventSet.get(i) == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(bottomUserGift);
					layoutParams4.topMargin = getScreenY(bottomUserGift);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					com.c.a.b.d_2.a().a(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(avatarFrameFar) - getScreenX(bottomUserGift), 0.0f, getScreenY(avatarFrameFar) - getScreenY(bottomUserGift));
				}
			}
		} else if (fromIndex == leftIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(seat1Gift);
					layoutParams1.topMargin = getScreenY(seat1Gift);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					com.c.a.b.d_2.a().a(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(seat1Gift), 0.0f, getScreenY(bottomUserGift) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == topIndex) {
					flagsDS[topIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(seat1Gift);
					layoutParams2.topMargin = getScreenY(seat1Gift);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					com.c.a.b.d_2.a().a(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(avatarFrameTop) - getScreenX(seat1Gift), 0.0f, getScreenY(avatarFrameTop) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(seat1Gift);
					layoutParams3.topMargin = getScreenY(seat1Gift);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					com.c.a.b.d_2.a().a(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(seat1Gift), 0.0f, getScreenY(discardCardImage) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(seat1Gift);
					layoutParams4.topMargin = getScreenY(seat1Gift);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					com.c.a.b.d_2.a().a(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(avatarFrameFar) - getScreenX(seat1Gift), 0.0f, getScreenY(avatarFrameFar) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == leftIndex) {
					com.c.a.b.d_2.a().a(playerId, seat1Gift);
				}
			}
		} else if (fromIndex == topIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(avatarFrameTop);
					layoutParams1.topMargin = getScreenY(avatarFrameTop);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					com.c.a.b.d_2.a().a(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(avatarFrameTop), 0.0f, getScreenY(bottomUserGift) - getScreenY(avatarFrameTop));
				} else if (eventSet.get(i) == topIndex) {
					com.c.a.b.d_2.a().a(playerId, avatarFrameTop);
				} else if (eventSet.get(i) == leftIndex) {
					flagsDS[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(avatarFrameTop);
					layoutParams2.topMargin = getScreenY(avatarFrameTop);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					com.c.a.b.d_2.a().a(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(avatarFrameTop), 0.0f, getScreenY(seat1Gift) - getScreenY(avatarFrameTop));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(avatarFrameTop);
					layoutParams3.topMargin = getScreenY(avatarFrameTop);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					com.c.a.b.d_2.a().a(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(avatarFrameTop), 0.0f, getScreenY(discardCardImage) - getScreenY(avatarFrameTop));
				} else if (eventSet.get(i) == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(avatarFrameTop);
					layoutParams4.topMargin = getScreenY(avatarFrameTop);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					com.c.a.b.d_2.a().a(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(avatarFrameFar) - getScreenX(avatarFrameTop), 0.0f, getScreenY(avatarFrameFar) - getScreenY(avatarFrameTop));
				}
			}
		} else if (fromIndex == farIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(avatarFrameFar);
					layoutParams1.topMargin = getScreenY(avatarFrameFar);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					com.c.a.b.d_2.a().a(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(avatarFrameFar), 0.0f, getScreenY(bottomUserGift) - getScreenY(avatarFrameFar));
				} else if (eventSet.get(i) == farIndex) {
					com.c.a.b.d_2.a().a(playerId, avatarFrameFar);
				} else if (eventSet.get(i) == leftIndex) {
					flagsDS[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(avatarFrameFar);
					layoutParams2.topMargin = getScreenY(avatarFrameFar);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					com.c.a.b.d_2.a().a(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(avatarFrameFar), 0.0f, getScreenY(seat1Gift) - getScreenY(avatarFrameFar));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(avatarFrameFar);
					layoutParams3.topMargin = getScreenY(avatarFrameFar);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					com.c.a.b.d_2.a().a(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(avatarFrameFar), 0.0f, getScreenY(discardCardImage) - getScreenY(avatarFrameFar));
				} else if (eventSet.get(i) == playerIndex) {
					flagsDV[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(avatarFrameFar);
					layoutParams4.topMargin = getScreenY(avatarFrameFar);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					com.c.a.b.d_2.a().a(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(avatarFrameFar), 0.0f, getScreenY(bottomUserGift) - getScreenY(avatarFrameFar));
				}
			}
		} else if (fromIndex == rightIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				int evt = eventSet.get(i).intValue();
				if (evt == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(discardCardImage);
					layoutParams1.topMargin = getScreenY(discardCardImage);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					com.c.a.b.d_2.a().a(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(discardCardImage), 0.0f, getScreenY(bottomUserGift) - getScreenY(discardCardImage));
				} else if (evt == topIndex) {
					flagsDS[topIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(discardCardImage);
					layoutParams2.topMargin = getScreenY(discardCardImage);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					com.c.a.b.d_2.a().a(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(avatarFrameTop) - getScreenX(discardCardImage), 0.0f, getScreenY(avatarFrameTop) - getScreenY(discardCardImage));
				} else if (evt == leftIndex) {
					flagsDU[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(discardCardImage);
					layoutParams3.topMargin = getScreenY(discardCardImage);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					com.c.a.b.d_2.a().a(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(discardCardImage), 0.0f, getScreenY(seat1Gift) - getScreenY(discardCardImage));
				} else if (evt == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(discardCardImage);
					layoutParams4.topMargin = getScreenY(discardCardImage);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					com.c.a.b.d_2.a().a(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(avatarFrameFar) - getScreenX(discardCardImage), 0.0f, getScreenY(avatarFrameFar) - getScreenY(discardCardImage));
				} else if (evt == rightIndex) {
					com.c.a.b.d_2.a().a(playerId, discardCardImage);
				}
			}
		}
		// The 500 ms duration must match the 500 ms postDelayed below, and setFillAfter keeps each
		// image at its target seat until that delayed task clears it. Changing one timing without
		// the other cuts the flight short or leaves the image parked at its target.
		if (animGiftBottom != null) {
			animGiftBottom.setDuration(500L);
			animGiftBottom.setFillAfter(true);
			gift1Image.startAnimation(animGiftBottom);
		}
		if (animGiftLeft != null) {
			animGiftLeft.setDuration(500L);
			animGiftLeft.setFillAfter(true);
			gift3Image.startAnimation(animGiftLeft);
		}
		if (animGiftTop != null) {
			animGiftTop.setDuration(500L);
			animGiftTop.setFillAfter(true);
			gift4Image.startAnimation(animGiftTop);
		}
		if (animGiftRight != null) {
			animGiftRight.setDuration(500L);
			animGiftRight.setFillAfter(true);
			gift2Image.startAnimation(animGiftRight);
		}
		// after the flight, hide the moving images and show the image on each receiving seat
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				// This hands the view work to the UI thread whichever looper the Handler was
				// posted on.
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (gift1Image.getAnimation() != null) {
							gift1Image.clearAnimation();
						}
						if (gift3Image.getAnimation() != null) {
							gift3Image.clearAnimation();
						}
						if (gift4Image.getAnimation() != null) {
							gift4Image.clearAnimation();
						}
						if (gift2Image.getAnimation() != null) {
							gift2Image.clearAnimation();
						}
						gift1Image.setVisibility(ImageView.GONE);
						gift3Image.setVisibility(ImageView.GONE);
						gift4Image.setVisibility(ImageView.GONE);
						gift2Image.setVisibility(ImageView.GONE);
						// The -1 check keeps an unassigned seat from indexing the five-slot flag
						// arrays. Any of the four flags marks the seat as a receiver.
						if (playerIndex != -1 && (flagsDS[playerIndex] || flagsDT[playerIndex] || flagsDU[playerIndex] || flagsDV[playerIndex])) {
							com.c.a.b.d_2.a().a(playerId, bottomUserGift);
						}
						if (leftIndex != -1 && (flagsDS[leftIndex] || flagsDT[leftIndex] || flagsDU[leftIndex] || flagsDV[leftIndex])) {
							com.c.a.b.d_2.a().a(playerId, seat1Gift);
						}
						if (topIndex != -1 && (flagsDS[topIndex] || flagsDT[topIndex] || flagsDU[topIndex] || flagsDV[topIndex])) {
							com.c.a.b.d_2.a().a(playerId, avatarFrameTop);
						}
						if (rightIndex != -1 && (flagsDS[rightIndex] || flagsDT[rightIndex] || flagsDU[rightIndex] || flagsDV[rightIndex])) {
							com.c.a.b.d_2.a().a(playerId, discardCardImage);
						}
						if (farIndex != -1 && (flagsDS[farIndex] || flagsDT[farIndex] || flagsDU[farIndex] || flagsDV[farIndex])) {
							com.c.a.b.d_2.a().a(playerId, avatarFrameFar);
						}
					}
				});
			}
		}, 500L);
	}

	/**
	 * Undo, undo-all and auto are enabled only once cards are dealt. Sort is enabled only when no
	 * card is selected. Disabling switches all of them to the greyed drawables and shows the
	 * progress bar unless seatIndex is 13.
	 */
	private void setButtonsState(boolean enabled, int seatIndex) {
		if (enabled) {
			if (cardsDealt) {
				undoButton.setEnabled(true);
				undoAllButton.setEnabled(true);
				autoButton.setEnabled(true);
				autoButton.setBackgroundResource(R.drawable.btnauto);
				undoAllButton.setBackgroundResource(R.drawable.undoall);
				undoButton.setBackgroundResource(R.drawable.btnundo);
				centerProgress.setVisibility(View.GONE);
			}
			if (countSelected() == 0) {
				setSortButton(true, true);
			}
		} else {
			setSortButton(false, false);
			undoButton.setEnabled(false);
			undoAllButton.setEnabled(false);
			autoButton.setEnabled(false);
			autoButton.setBackgroundResource(R.drawable.btnauto2);
			undoAllButton.setBackgroundResource(R.drawable.undoall2);
			undoButton.setBackgroundResource(R.drawable.btnundo2);
			if (seatIndex != 13) {
				centerProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * key is compared with String.equals, so a null key returns false, while a null element in
	 * cardKeys throws.
	 */
	private boolean containsCardKey(String key) {
		for (int idx = 0; idx < cardKeys.size(); idx++) {
			if (cardKeys.get(idx).equals(key)) {
				return true;
			}
		}
		return false;
	}

	// true when the row has `needed` empty slots in a row starting at startCol
	private boolean hasEmptySlots(int row, int startCol, int needed) {
		int emptyCount = 0;
		// The scan stops at the first non-empty slot and never looks past column 21. When needed
		// is zero or less it can never return true. An exception at one column is logged, and the
		// scan moves to the next column without counting it.
		for (; startCol < 22; startCol++) {
			try {
				// For an empty handSlots array this check is false, so the method returns false at
				// once.
				if (handSlots.length > 0 && handSlots[row][startCol].equals("")) {
					if (++emptyCount == needed) {
						return true;
					}
					continue;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Groups are stretches of non-empty slots ended by an empty slot. The grid is valid only if at
	 * least one group exists and every group passes; an empty grid returns false.
	 */
	private boolean isValidMeldGrid() {
		ArrayList groups = new ArrayList<>();
		ArrayList currentSet = new ArrayList<>();
		boolean anyValid = false;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 22; col++) {
				if (!groupSlots[row][col].equals("")) {
					currentSet.add(groupSlots[row][col].toString());
				} else if (currentSet.size() > 0) {
					groups.add(currentSet);
					currentSet = new ArrayList<>();
				}
			}
		}
		if (groups.size() > 0) {
			int idx = 0;
			anyValid = false;
			while (idx < groups.size()) {
				// && binds tighter than ||, so a group fails when it has fewer than three cards,
				// more than one joker, or passes neither run check.
				if (((ArrayList) groups.get(idx)).size() < 3 || countJokers((ArrayList) groups.get(idx)) > 1
						|| !isValidRun((ArrayList) groups.get(idx)) && !isRun((ArrayList) groups.get(idx))) {
					return false;
				}
				idx++;
				anyValid = true;
			}
		}
		return anyValid;
	}

	/**
	 * This rebuilds meldGroups as a side effect, even when it returns false. Groups end at an
	 * empty slot or at column 21, so a meld never spans two rows. A board with no cards returns
	 * false.
	 */
	final boolean isValidMeldBoard() {
		meldGroups = new ArrayList<ArrayList<String>>();
		ArrayList<String> currentSet = new ArrayList<String>();
		boolean anyValid = false;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 22; col++) {
				if (!boardCards[row][col].equals("")) {
					currentSet.add(boardCards[row][col]);
				} else {
					if (currentSet.size() > 0) {
						meldGroups.add(currentSet);
					}
					currentSet = new ArrayList<String>();
				}
				if (col == 21) {
					if (currentSet.size() > 0) {
						meldGroups.add(currentSet);
					}
					currentSet = new ArrayList<String>();
				}
			}
		}
		if (meldGroups.size() > 0) {
			int idx = 0;
			anyValid = false;
			while (idx < meldGroups.size()) {
				if (meldGroups.get(idx).size() < 3 || !isValidRun(meldGroups.get(idx)) && !isRun(meldGroups.get(idx))) {
					return false;
				}
				idx++;
				anyValid = true;
			}
		}
		return anyValid;
	}

	/**
	 * Only neighbours are compared, so a duplicate is found only if sortCards puts cards with
	 * equal stripped values next to each other.
	 */
	private boolean hasDuplicateRank(ArrayList<String> cardList) {
		ArrayList<String> sorted = sortCards(cardList, true);
		for (int idx = 0; idx < sorted.size() - 1; idx++) {
			if (stripCardSuffix(sorted.get(idx)).equals(stripCardSuffix(sorted.get(idx + 1)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A run needs three or more cards, at most one joker and one suit. After any joker is placed
	 * by arrangeJokers, each card must be exactly one rank above the previous one.
	 */
	private static boolean isValidRun(ArrayList<String> cards) {
		if (cards.size() < 3) return false;
		if (countJokers(cards) > 1) return false;
		// toHighAce results are written into this copy, never into the caller's list.
		ArrayList<String> copy = new ArrayList<String>();
		for (int i = 0; i < cards.size(); i++) {
			copy.add(cards.get(i));
		}
		if (!isSameSuit(copy)) return false;
		ArrayList<String> arranged = copy;
		if (countJokers(arranged) == 1) {
			arranged = arrangeJokers(arranged);
		}
		// an ace after queen and king counts as the high ace
		if (hasQueenAndKing(arranged) && containsAce(arranged)) {
			for (int i = 0; i < arranged.size(); i++) {
				// Every rank-1 card is raised, not only the last one in the list.
				if (getCardRank(arranged.get(i)) == 1) {
					arranged.set(i, toHighAce(arranged.get(i)));
				}
			}
		}
		int jokerCount = countJokers(arranged);
		// A joker still present after arrangeJokers fails the run, so a one-joker run is valid
		// only if arrangeJokers replaces it.
		if (jokerCount > 0) return false;
		int consecutive = 0;
		// Only ascending neighbours count, so order matters. For example, 5,6,7 gives 2 + 1 = 3,
		// which equals the size and passes, while 5,7,6 gives 1 + 1 = 2 and fails.
		for (int i = 0; i < arranged.size() - 1; i++) {
			if (getCardRank(arranged.get(i)) + 1 == getCardRank(arranged.get(i + 1))) {
				consecutive++;
			}
		}
		return consecutive + 1 == arranged.size();
	}

}
