package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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

import utils.GameConfig;
import utils.ImageMagnifier;
import utils.Keys;

public class PlayingActivity extends Activity implements View.OnClickListener {

	ImageView backButton,drawHint,discardImage,turnBanner;
	ImageView myWinRays,firstSeatWinRays,fourthSeatWinRays,thirdSeatWinRays,secondSeatWinRays;
	ImageView myWinGlow,firstSeatWinGlow,fourthSeatWinGlow,secondSeatWinGlow,thirdSeatWinGlow;
	Button notificationButton,rateButton;
	TextView balanceText2,scoreText;
	
	
	FrameLayout boardFrame,controlFrame,backFrame,centerLayer;
	FrameLayout rightPanel;
	Dialog buddyRequestDialog;
	
	LinearLayout bottomBar2;
	Animation winGlowAnimation;
	private float cellHeight,cellWidth;
	
	ImageMagnifier magnifier;
	LinearLayout handLayout,magnifiedCardLayout;
	int  maxCards = 15,firstSeatCardCount = 0,fourthSeatCardCount = 0,secondSeatCardCount = 0,thirdSeatCardCount = 0;
	ImageView cardViews[] = new ImageView[maxCards];
	ImageView cardViews2[][];
	TextView statusText,headerText,infoText,messageText;
	/* CONFIG */
	GameConfig config = GameConfig.getInstance();
	Button chipsButton,actionButton;
	
	/* POSITION HELPERS */
	float columnX[];
	float rowY[];
	
	
	/* GAME STATE */
	ArrayList<String> handCards = new ArrayList<String>();
	ArrayList<String> discardCards = new ArrayList<String>();

	
	int mySeat = -1,firstSeat = -1,fourthSeat = -1,thirdSeat = -1,secondSeat = -1;

	boolean isMyTurn = false,cardSelected[] = new boolean[maxCards],hasDrawn = false,blockButtons = false,dropAllowed = false,gameOver = false,discardShown;


	String lastThrownCard;

	/**
	 * Handles a card-thrown message: clears every card selection, records the card, lowers the
	 * thrower's count or updates my hand, then flies the turn banner to the centre.
	 * ThrowFinishedTask is posted only if the whole message parses.
	 */
	static void onCardThrown(PlayingActivity activity, String s) {
		activity.showTurnTimer(-2);
		activity.statusText.setVisibility(View.GONE);
		// This is declared outside the try so the unknown-seat branch below can leave it at 0.
		int bannerTop = 0;
		for (int i = 0; i < activity.cardSelected.length; i++) {
			activity.cardSelected[i] = false;
		}
		try {
			JSONObject data = new JSONObject(s).getJSONObject("data");
			String card = data.getString("ctth");
			activity.lastThrownCard = card;
			int seat = data.getInt("si");
			// The value is discarded, but a missing or non-integer "cc" still throws and abandons
			// the whole handler, banner included.
			data.getInt("cc");
			// An empty card name skips the discard pile, counts and throw animation, yet the
			// banner below still plays.
			if (!card.equals("")) {
				activity.discardCards.add(card);
				if (seat == activity.firstSeat) {
					activity.firstSeatCardCount--;
					// Counts are clamped so a throw the client did not expect never drives an
					// opponent's count below zero.
					if (activity.firstSeatCardCount <= 0) {
						activity.firstSeatCardCount = 0;
					}
					activity.animateOpponentThrow(card, seat);
				} else if (seat == activity.fourthSeat) {
					activity.fourthSeatCardCount--;
					if (activity.fourthSeatCardCount <= 0) {
						activity.fourthSeatCardCount = 0;
					}
					activity.animateOpponentThrow(card, seat);
				} else if (seat == activity.mySeat) {
					activity.discardShown = false;
					activity.isMyTurn = false;
					activity.magnifier.stopMagnify();
					activity.magnifier.resetMagnify();
					activity.magnifier.removeView(activity.magnifiedCardLayout);
					activity.dropAllowed = false;
					activity.hasDrawn = false;
					// blank placeholders carry a "__" suffix that is stripped here
					for (int i = 0; i < activity.handCards.size(); i++) {
						if (activity.handCards.get(i).contains("Blank")) {
							ArrayList<String> handCards = activity.handCards;
							handCards.set(i, handCards.get(i).split("__")[0]);
						}
					}
					boolean found = false;
					// Only the first equal card is removed. The view index matches the list
					// position before removal, because cardViews is not shifted.
					for (int i = 0; i < activity.handCards.size(); i++) {
						if (card.equals(activity.handCards.get(i))) {
							activity.handCards.remove(i);
							activity.animateMyThrow(card, activity.cardViews[i]);
							found = true;
							break;
						}
					}
					// A thrown card that is not in the hand is shown straight on the discard pile
					// instead of being animated from a view.
					if (!found) {
						activity.discardImage.setBackgroundResource(activity.getCardDrawable(card));
						activity.discardImage.setVisibility(View.VISIBLE);
						activity.drawHint.setVisibility(View.GONE);
						activity.discardShown = true;
					}
					// lay out the 8 x 22 grid, carrying the fractional part of each width to the next cell
					for (int row = 0; row < 8; row++) {
						try {
							// The carry for the first column starts from the fractional part of
							// the row height, not from zero.
							float height = activity.cellHeight + 0.0F;
							int rowHeight = (int) height;
							float carry;
							try {
								carry = fraction(height);
							} catch (Exception e) {
								e.printStackTrace();
								carry = 0.0F;
							}
							for (int col = 0; col < 22; col++) {
								// Adding the carried fraction keeps the integer widths from
								// drifting. With cellWidth 57.4 and carry 0, the widths are 57, 57
								// and 58, totalling 172 against 172.2.
								float width = activity.cellWidth + carry;
								int colWidth = (int) width;
								try {
									carry = fraction(width);
								} catch (Exception e) {
									e.printStackTrace();
								}
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(colWidth, rowHeight, Gravity.LEFT | Gravity.TOP);
								// columnX needs at least 22 entries, rowY at least 8, and
								// cardViews2 must be at least 8 x 22.
								params.leftMargin = (int) activity.columnX[col];
								params.topMargin = (int) activity.rowY[row];
								activity.cardViews2[row][col].setLayoutParams(params);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failure stops all remaining rows. Rows already laid out keep their
							// new params.
							break;
						}
					}
				} else if (seat == activity.secondSeat) {
					activity.secondSeatCardCount--;
					if (activity.secondSeatCardCount <= 0) {
						activity.secondSeatCardCount = 0;
					}
					activity.animateOpponentThrow(card, seat);
				} else if (seat == activity.thirdSeat) {
					activity.thirdSeatCardCount--;
					if (activity.thirdSeatCardCount <= 0) {
						activity.thirdSeatCardCount = 0;
					}
					activity.animateOpponentThrow(card, seat);
				}
				activity.refreshTable();
			}
			activity.turnBanner.setVisibility(View.VISIBLE);
			activity.turnBanner.bringToFront();
			// Banner sizes are scaled from a 1280 x 720 design and keep the 608:116 aspect. A
			// 1920-wide screen gives 912 x 174, using integer division.
			int bannerWidth = activity.config.screenWidth * 608 / 1280;
			int bannerHeight = bannerWidth * 116 / 608;
			int bannerLeft;
			int targetLeft;
			int targetTop;
			if (seat == activity.firstSeat) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 493 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.fourthSeat) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 1036 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.mySeat) {
				// Only my seat places the banner near the bottom. The other seats use the same top
				// (65/720) and differ only in left offset.
				bannerTop = activity.config.screenHeight * 635 / 720;
				bannerLeft = activity.config.screenWidth * 1140 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.thirdSeat) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 854 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.secondSeat) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 675 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else {
				targetLeft = 0;
				targetTop = 0;
				bannerLeft = 0;
			}
			AnimationSet set = new AnimationSet(true);
			// This moves the banner from its seat position to the screen centre.
			TranslateAnimation animation = new TranslateAnimation(0.0F, targetLeft - bannerLeft, 0.0F, targetTop - bannerTop);
			// The pivot is the parent's top-left corner (RELATIVE_TO_PARENT 0), so the banner
			// grows outward from there while it moves.
			set.addAnimation(new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
			set.addAnimation(animation);
			// Fill-after keeps the banner centred at full size once the 1000 ms animation ends.
			set.setFillAfter(true);
			set.setDuration(1000L);
			if (activity.isSoundEnabled()) {
				SoundPlayer.playThrowSound();
			}
			activity.turnBanner.startAnimation(set);
			// The 1500 ms delay is longer than the 1000 ms banner animation. new Handler() binds
			// to the calling thread's looper, so this must run on a looper thread.
			new Handler().postDelayed(new ThrowFinishedTask(activity), 1500L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the round: disables the top buttons and swaps their images, marks every player with "w"
	 * true as a winner, and posts ShowResultTask 2 s later with the full player array.
	 */
	static void onWinnerDeclared(PlayingActivity activity, String s) {
		activity.gameOver = true;
		activity.blockButtons = true;
		// The animation is cleared first so a running or filled-after animation does not keep
		// drawing the frame after it is hidden.
		if (activity.controlFrame.getAnimation() != null) {
			activity.controlFrame.clearAnimation();
		}
		activity.controlFrame.setVisibility(View.GONE);
		activity.backButton.setBackgroundResource(com.welritia.rummy.R.drawable.playingback_btn2);
		activity.rateButton.setBackgroundResource(com.welritia.rummy.R.drawable.rate_icon2);
		activity.notificationButton.setBackgroundResource(com.welritia.rummy.R.drawable.notification_btn2);
		activity.backButton.setEnabled(false);
		activity.rateButton.setEnabled(false);
		activity.notificationButton.setEnabled(false);
		activity.bottomBar2.setVisibility(View.GONE);
		activity.showTurnTimer(-2);
		try {
			JSONArray players = new JSONObject(s).getJSONArray("data");
			for (int i = 0; i < players.length(); i++) {
				// More than one entry may have "w" true, and each matching seat gets its own rays
				// and glow.
				if (players.getJSONObject(i).getBoolean("w")) {
					int seat = players.getJSONObject(i).getInt("si");
					if (seat == activity.mySeat) {
						activity.myWinRays.setVisibility(View.VISIBLE);
						// This gives one full turn about the view's own centre every 4 s,
						// repeating forever at constant speed.
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.myWinRays.startAnimation(animation);
						activity.myWinGlow.setVisibility(View.VISIBLE);
						// All winners' glow views share the single winGlowAnimation instance.
						activity.myWinGlow.startAnimation(activity.winGlowAnimation);
					}
					if (seat == activity.firstSeat) {
						activity.firstSeatWinRays.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.firstSeatWinRays.startAnimation(animation);
						activity.firstSeatWinGlow.setVisibility(View.VISIBLE);
						activity.firstSeatWinGlow.startAnimation(activity.winGlowAnimation);
					}
					if (seat == activity.secondSeat) {
						activity.secondSeatWinRays.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.secondSeatWinRays.startAnimation(animation);
						activity.secondSeatWinGlow.setVisibility(View.VISIBLE);
						activity.secondSeatWinGlow.startAnimation(activity.winGlowAnimation);
					}
					if (seat == activity.fourthSeat) {
						activity.fourthSeatWinRays.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.fourthSeatWinRays.startAnimation(animation);
						activity.fourthSeatWinGlow.setVisibility(View.VISIBLE);
						activity.fourthSeatWinGlow.startAnimation(activity.winGlowAnimation);
					}
					if (seat == activity.thirdSeat) {
						activity.thirdSeatWinRays.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.thirdSeatWinRays.startAnimation(animation);
						activity.thirdSeatWinGlow.setVisibility(View.VISIBLE);
						activity.thirdSeatWinGlow.startAnimation(activity.winGlowAnimation);
					}
				}
				// Every entry must have a "cards" array. Otherwise the loop throws and
				// ShowResultTask is never posted.
				JSONArray cards = players.getJSONObject(i).getJSONArray("cards");
				ArrayList<String> list = new ArrayList<>();
				for (int j = 0; j < cards.length(); j++) {
					list.add(cards.getString(j));
				}
			}
			new Handler().postDelayed(new ShowResultTask(activity, players), 2000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The win sound plays even when the message failed to parse.
		if (activity.isSoundEnabled()) {
			SoundPlayer.playWinSound();
		}
	}

	static void onGiftSent(PlayingActivity activity, String s) {
		try {
			JSONObject data = new JSONObject(s).getJSONObject("data");
			JSONArray sentTo = data.getJSONArray("SentTo");
			int fromSeat = data.getInt("FromSeat");
			if (fromSeat == activity.mySeat) {
				activity.config.chips = data.getLong("uc");
				activity.chipsButton.setText("" + activity.config.formatChips(activity.config.chips));
			}
			ArrayList<Integer> list = new ArrayList<>();
			for (int i = 0; i < sentTo.length(); i++) {
				list.add(Integer.valueOf(sentTo.getInt(i)));
			}
			String giftId = data.getString("GiftId");
			for (int i = 0; i < activity.config.giftCatalog.categories.size(); i++) {
				for (int j = 0; j < activity.config.giftCatalog.categories.get(i).gifts.size(); j++) {
					if (activity.config.giftCatalog.categories.get(i).gifts.get(j).giftId.equals(giftId)) {
						activity.showGift(fromSeat, activity.config.giftImagePath + activity.config.giftCatalog.categories.get(i).gifts.get(j).imageName, list);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the buddy-request dialog and sizes it in scaled design units. Both listeners receive
	 * the whole parsed message.
	 */
	static void onBuddyRequest(PlayingActivity activity, String s) {
		try {
			JSONObject object = new JSONObject(s);
			String message = object.getJSONObject(Keys.DATA).getString(Keys.USER_NAME) + " " + activity.getResources()
					.getString(com.welritia.rummy.R.string.wants_to_be_friend_of_you_Would_you_like_to_be);
			// This replaces any earlier dialog reference without dismissing that dialog.
			activity.buddyRequestDialog = new Dialog(activity, com.welritia.rummy.R.style.Theme_Transparent);
			activity.buddyRequestDialog.setContentView(com.welritia.rummy.R.layout.activity_dialog);
			TextView titleView = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_title);
			titleView.setTypeface(activity.config.typeface);
			TextView messageView = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_message);
			messageView.setTypeface(activity.config.typeface);
			TextView acceptButton = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn1);
			TextView declineButton = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn2);
			acceptButton.setTypeface(activity.config.typeface);
			declineButton.setTypeface(activity.config.typeface);
			acceptButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.Accept));
			declineButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.Decline));
			titleView.setText(activity.getResources().getString(com.welritia.rummy.R.string.BuddyRequest));
			messageView.setText(String.valueOf(message));
			// Sizes are set in pixels from scaledWidth, so text scales with screen width rather
			// than with the user's font setting.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaledWidth(36));
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaledWidth(30));
			acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaledWidth(24));
			declineButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaledWidth(24));
			// The params are changed in place, and these casts depend on each view's parent type
			// in activity_dialog.
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_frame1)
					.getLayoutParams();
			frameParams.height = activity.config.scaledHeight(360);
			frameParams.width = activity.config.scaledWidth(600);
			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_line)
					.getLayoutParams();
			lineParams.height = activity.config.scaledHeight(8);
			lineParams.width = activity.config.scaledWidth(400);
			FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_message)
					.getLayoutParams();
			messageParams.rightMargin = activity.config.scaledWidth(5);
			messageParams.leftMargin = activity.config.scaledWidth(5);
			((FrameLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_linear).getLayoutParams()).bottomMargin = activity.config.scaledWidth(30);
			LinearLayout.LayoutParams acceptParams = (LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn1)
					.getLayoutParams();
			acceptParams.width = activity.config.scaledWidth(152);
			acceptParams.height = activity.config.scaledHeight(60);
			LinearLayout.LayoutParams declineParams = (LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn2)
					.getLayoutParams();
			declineParams.width = activity.config.scaledWidth(152);
			declineParams.height = activity.config.scaledHeight(60);
			declineParams.leftMargin = activity.config.scaledWidth(30);
			((LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_title).getLayoutParams()).topMargin = activity.config.scaledHeight(30);
			acceptButton.setOnClickListener(new AcceptBuddyRequestListener(activity, object));
			declineButton.setOnClickListener(new DeclineBuddyRequestListener(activity, object));
			// Showing a dialog on a finishing activity can fail with a bad window token, so it is
			// skipped then.
			if (!activity.isFinishing()) {
				activity.buddyRequestDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
