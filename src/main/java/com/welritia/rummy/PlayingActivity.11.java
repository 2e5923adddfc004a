package com.welritia.rummy;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import utils.GameConfig;
import utils.ProgressDialog2;

public class PlayingActivity extends Activity implements View.OnClickListener {
	public ProgressDialog2 dialogHelper;
	FrameLayout bunchFrame;
	LinearLayout bottomBar2;
	ImageView bunchFaceUpCards;
	LinearLayout handLayout, handLayout2;
	ImageView backCard;
	ImageView discardImage, backCardRight;
	TextView messageText2;
	int maxCards = 15;
	Button actionButton;
	GameConfig config = GameConfig.getInstance();
	FrameLayout boardFrame, centerLayer;
	TextView titleText;
	ImageView backButton;
	TextView statusText;
	int cachedWidth, cachedHeight;
	ArrayList<String> discardCards = new ArrayList<String>();
	TextView infoText;
	/**
	 * Seat indices start at -1, so no seat position matches until they are assigned.
	 */
	int leftIndex = -1;
	int topIndex = -1;
	int farIndex = -1;
	int rightIndex = -1;

	boolean canDraw2 = true;
	boolean hasDrawn = false;

	boolean dispatchTouch;

	/**
	 * Animates a card picked by the player at the given seat, from the open
	 * pile (isbunch) or from the deck, to that player's seat.
	 */
	private void animateDrawCard(final String card, final boolean isbunch,final int position) {
		try {
			int px = 0, py = 0;

			// If position matches no seat index, px and py stay 0 and the card flies toward the
			// top-left corner. If two indices are equal, the first matching branch wins.
			if (position == leftIndex) {
				px = config.scaleHeight(545);
				py = config.scaleWidth(35);
			} else if (position == rightIndex) {
				px = config.scaleHeight(725);
				py = config.scaleWidth(35);
			} else if (position == farIndex) {
				px = config.scaleHeight(907);
				py = config.scaleWidth(35);
			} else if (position == topIndex) {
				px = config.scaleHeight(1088);
				py = config.scaleWidth(35);
			}

			if (isbunch) {
				FrameLayout.LayoutParams params;
				try {

					// The height comes from the 130-wide size before the width is cut to 112. For
					// example, screenHeight 1280 gives h=156 and w=112, and 1920 gives h=234 and
					// w=168.
					int w = config.screenHeight * 130 / 1280;
					int h = w * 156 / 130;
					w = config.screenHeight * 112 / 1280;

					params = new FrameLayout.LayoutParams(w, h, Gravity.LEFT
							| Gravity.TOP);
					params.topMargin = getScreenY(discardImage);
					params.leftMargin = getScreenX(discardImage);
					bunchFaceUpCards.setLayoutParams(params);

					try {

						bunchFaceUpCards
								.setBackgroundResource(getCardResId(card));

						if (bunchFaceUpCards.getAnimation() != null)
							bunchFaceUpCards.clearAnimation();
						bunchFaceUpCards.setVisibility(View.VISIBLE);
						bunchFaceUpCards.bringToFront();

						// TranslateAnimation offsets are relative to the view's laid-out spot, so
						// the start position is subtracted from the seat target. The extra 40 is
						// scaled by screenHeight/1280 on x and screenWidth/720 on y.
						int toX = px - getScreenX(discardImage)
								- (config.screenHeight * 40 / 1280);
						int toY = py - getScreenY(discardImage)
								- (config.screenWidth * 40 / 720);

						ScaleAnimation scaleAnim = new ScaleAnimation(1.000f,
								0.500f, 1.000f, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f);
						scaleAnim.setDuration(500);
						scaleAnim.setFillAfter(false);

						TranslateAnimation anim = createTranslate(toX, toY);

						AnimationSet set = new AnimationSet(true);
						set.addAnimation(scaleAnim);
						set.addAnimation(anim);
						bunchFaceUpCards.startAnimation(set);

						// The 500 ms delay matches the 500 ms scale and translate. Because
						// fill-after is off, the view is hidden as soon as it snaps back.
						Handler handler = new Handler();
						android.os.Handler handler2 = handler;
						handler2.postDelayed(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										if (bunchFaceUpCards.getAnimation() != null)
											bunchFaceUpCards.clearAnimation();
										bunchFaceUpCards
												.setVisibility(View.GONE);

										// the pile now shows the card below the picked one
										if (discardCards.size() > 0) {
											// An empty pile falls back to the blank card image.
											String lastCard = discardCards
													.get(discardCards.size() - 1);
											discardImage
													.setBackgroundResource(getCardResId(lastCard));
										} else {
											discardImage
													.setBackgroundResource(R.drawable.blankcard);
										}

										// This refresh runs only after the animation. If setup
										// throws, it is never reached, because every exception is
										// logged and swallowed.
										refreshCards();
									}
								});
							}
						}, 500);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				FrameLayout.LayoutParams params;
				try {

					int w = config.screenHeight * 130 / 1280;
					int h = w * 156 / 130;
					w = config.screenHeight * 112 / 1280;

					params = new FrameLayout.LayoutParams(w, h, Gravity.LEFT
							| Gravity.TOP);
					params.topMargin = getScreenY(actionButton);
					params.leftMargin = getScreenX(actionButton);
					backCard.setLayoutParams(params);

					try {

						backCard.setBackgroundResource(R.drawable.card_2);

						if (backCard.getAnimation() != null)
							backCard.clearAnimation();
						backCard.setVisibility(View.VISIBLE);

						int x1 = getScreenX((View) actionButton);
						int y1 = getScreenY((View) actionButton);
						int x2 = (px - x1 - (config.screenHeight * 40 / 1280));
						int y2 = (py - y1 - (config.screenWidth * 40 / 720));

						ScaleAnimation scaleAnim = new ScaleAnimation(1.000f,
								0.500f, 1.000f, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f);
						scaleAnim.setDuration(500);
						scaleAnim.setFillAfter(false);

						TranslateAnimation anim = createTranslate(x2, y2);
						AnimationSet set = new AnimationSet(true);
						set.addAnimation(scaleAnim);
						set.addAnimation(anim);
						backCard.startAnimation(set);

						Handler handler = new Handler();
						Handler handler2 = handler;
						handler2.postDelayed(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										if (backCard.getAnimation() != null)
											backCard.clearAnimation();
										backCard.setVisibility(View.GONE);
										// The deck card is hidden before the hand refresh, so the
										// flying copy never overlaps the new hand.
										refreshCards();
									}
								});
							}
						}, 500);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/** Animates the given card view onto the discard pile, then shows the card there. */
	private void animateCardToPile(final String card, final ImageView cardView) {
		try {
			// A full 360-degree turn ends in the card's original orientation.
			int angel = 360;
			int dur = 600;

			ScaleAnimation scaleAnim = new ScaleAnimation(1.000f, 1.000f,
					1.000f, 1.000f, Animation.RELATIVE_TO_SELF, 0.500f,
					Animation.RELATIVE_TO_SELF, 0.500f);
			scaleAnim.setDuration(dur);
			scaleAnim.setFillAfter(false);

			float pivotX = 0.5f;
			float pivotY = 0.5f;
			
			int x1 = getScreenX(cardView);
			int y1 = getScreenY(cardView);
			int x2 = getScreenX(discardImage);
			int y2 = getScreenY(discardImage);
			int offsetX = (config.screenHeight * 15 / 1280);
			int offsetY = (config.screenWidth * 15 / 720);

			// The translation is the pile position minus the card position, less a 15-unit offset
			// scaled like the 40-unit one above.
			x2 -= x1;
			x2 -= offsetX;
			y2 -= y1;
			y2 -= offsetY;
			TranslateAnimation anim = new TranslateAnimation(0, x2, 0, y2);
			anim.setDuration(dur);
			anim.setFillAfter(false);

			RotateAnimation rotateAnim = new RotateAnimation(0, angel,
					Animation.RELATIVE_TO_SELF, pivotX,
					Animation.RELATIVE_TO_SELF, pivotY);
			rotateAnim.setDuration(dur);
			rotateAnim.setFillAfter(false);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(rotateAnim);
			set.addAnimation(scaleAnim);
			set.addAnimation(anim);
			cardView.startAnimation(set);
			cardView.bringToFront();

			final String finalCard = card;

			// Show at pile after animation
			new Handler().postDelayed(new Runnable() {
				public void run() {
					discardImage
							.setBackgroundResource(getCardResId(finalCard));
					discardImage.setVisibility(View.VISIBLE);
					bunchFaceUpCards.setVisibility(View.GONE);
					layoutHand();
					canDraw2 = true;
					dispatchTouch = true;
					hasDrawn = false;

				}
			}, 600);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only if the chain has some card of rank 12 and some card of rank 13, wherever they sit.
	 * An empty chain gives false.
	 */
	private static boolean hasQueenAndKing(ArrayList<String> chain) {
		int c = 0, c2 = 0;
		for (int j = 0; j < chain.size(); j++) {
			if (getCardRank(chain.get(j)) == 12) {
				c = 1;
				break;
			}
		}

		for (int j = 0; j < chain.size(); j++) {
			if (getCardRank(chain.get(j)) == 13) {
				c2 = 1;
				break;
			}
		}

		if (c == 1 && c2 == 1)
			return true;
		else
			return false;
	}

	/**
	 * True if any card has rank 1. An empty chain gives false.
	 */
	private static boolean containsAce(ArrayList<String> chain) {
		int c = 0;
		for (int j = 0; j < chain.size(); j++) {
			if (getCardRank(chain.get(j)) == 1) {
				c = 1;
				break;
			}
		}

		if (c == 1)
			return true;
		else
			return false;
	}

	/** Animates a card discarded by the player at the given seat onto the discard pile. */
	private void animateDiscard(final String card, final int position) {
		try {
			int px = 0, py = 0;

			if (position == leftIndex) {
				px = (config.scaleHeight(545));
				py = (config.scaleWidth(35));
			} else if (position == rightIndex) {
				px = (config.scaleHeight(725));
				py = (config.scaleWidth(35));
			} else if (position == farIndex) {
				px = (config.scaleHeight(907));
				py = (config.scaleWidth(35));
			} else if (position == topIndex) {
				px = (config.scaleHeight(1088));
				py = (config.scaleWidth(35));
			}

			backCardRight.setBackgroundResource(getCardResId(card));

			if (backCardRight.getAnimation() != null)
				backCardRight.clearAnimation();
			backCardRight.setVisibility(View.VISIBLE);

			// The flying card is 10 scaled units larger than the cached card size and starts at
			// the seat position.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					cachedWidth + (int) (config.screenHeight * 10 / 1280),
					cachedHeight + (int) (config.screenWidth * 10 / 720),
					Gravity.LEFT | Gravity.TOP);
 
			params.leftMargin = px;
			params.topMargin = py;
			backCardRight.setLayoutParams(params);

			int angel = 360;
			int dur = 600;

			// The card grows to 1.2 times its size around its centre while it travels.
			ScaleAnimation scaleAnim = new ScaleAnimation(1.000f, 1.200f,
					1.000f, 1.200f, Animation.RELATIVE_TO_SELF, 0.500f,
					Animation.RELATIVE_TO_SELF, 0.500f);
			scaleAnim.setDuration(dur);
			scaleAnim.setFillAfter(false);

			int x1 = getScreenX((View) discardImage);
			int y1 = getScreenY((View) discardImage);
			float pivotX = 0.500f;
			float pivotY = 0.500f;
			// The card moves from the seat to the pile, so the delta is pile minus seat.
			int x2 = x1 - px;
			int y2 = y1 - py;
			TranslateAnimation anim1 = new TranslateAnimation(0, x2, 0, y2);
			anim1.setDuration(dur);
			anim1.setFillAfter(false);

			RotateAnimation anim2 = new RotateAnimation(0, angel,
					Animation.RELATIVE_TO_SELF, pivotX,
					Animation.RELATIVE_TO_SELF, pivotY);
			anim2.setDuration(dur);
			anim2.setFillAfter(false);

			AnimationSet set1 = new AnimationSet(true);

			set1.addAnimation(anim2);
			set1.addAnimation(scaleAnim);
			set1.addAnimation(anim1);

			backCardRight.startAnimation(set1);
			backCardRight.bringToFront();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (backCardRight.getAnimation() != null)
								backCardRight.clearAnimation();

							backCardRight.setVisibility(View.GONE);
							discardImage.setVisibility(View.VISIBLE);
							discardImage
									.setBackgroundResource(getCardResId(card));

						}
					});
				}
			}, 600);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums getLeft up the parent chain until a direct child of the root. The result is relative to
	 * the root, ignores scroll and translation, and reads 0 before layout.
	 */
	private int getScreenX(View v) {
		return ((v.getParent() == v.getRootView()) ? v.getLeft() : v.getLeft()
				+ getScreenX((View) v.getParent()));
	}

	private int getScreenY(View v) {
		return ((v.getParent() == v.getRootView()) ? v.getTop() : v.getTop()
				+ getScreenY((View) v.getParent()));
	}

	/**
	 * The 500 ms duration must stay in step with the scale animations and the 500 ms postDelayed
	 * calls that hide the view.
	 */
	private static TranslateAnimation createTranslate(float toX, float toY) {
		TranslateAnimation ta = new TranslateAnimation(0, toX, 0, toY);
		ta.setDuration(500);
		ta.setFillAfter(false);
		return ta;
	}

	private int getCardResId(String card) {
		// Returning 0 clears the view's background instead of setting an image.
		if (card.contains("Blank") || card.equals(""))
			return 0;

		String resName;
		// Any card containing both "-" and "j" maps to "j1". Otherwise "a-b" becomes "ab", and any
		// parts after the second are dropped.
		if (card.contains("-"))
			if (card.contains("j"))
				resName = "j1";
			else {
				String[] parts = card.split("-");
				resName = parts[0] + parts[1];
			}
		else if (card.contains("hit_border"))
			resName = "hit_border";
		else
			resName = card;
		// An unknown resource name yields 0.
		return getResources().getIdentifier(resName, "drawable",
				getPackageName());
	}

	private void sendMessage(final String msg) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// Concatenating with "" shows a null message as the text "null" instead of
					// failing.
					dialogHelper.showMessage("" + msg);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void sendPing() {
		try {
			dialogHelper.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
