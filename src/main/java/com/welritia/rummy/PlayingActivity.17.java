package com.welritia.rummy;

import app.config.ClientState;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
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
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CircularProgress;
import utils.Events;
import utils.GameConfig;
import utils.PreferenceManager;
import utils.SocketManager;

/**
 * Game table screen. The static handlers below take this activity and a raw JSON reply, read its
 * "data" object, and update the hand, pile, deck and seat views. A parse error is printed and the
 * rest of that handler is skipped.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {

	ImageView backCardImage;
	CircularProgress opponent1Progress;
	CircularProgress opponent2Progress;
	TextView messageText;
	CircularProgress opponent4Progress;
	CircularProgress opponent3Progress;
	FrameLayout rootFrame;
	LinearLayout turnActionsLayout;
	TextView scoreText;
	FrameLayout boardFrame;
	int handCardTop;
	Timer countdownTimer;
	FrameLayout centerFrame;
	AnimationSet[] myDealAnimations;
	LinearLayout handLayout;
	private ClientState opponent4;
	private ClientState opponent3;
	private ClientState opponent2;
	private ClientState myPlayer;
	private ClientState opponent1;
	FrameLayout bunchFrame;
	Button deckButton;
	ImageView discardPileImage;
	ImageView movingCard;
	ImageView movingDiscardCard;
	TextView timerText;
	TextView infoText;

	// Hand card views
	int maxCards = 15;
	/**
	 * handCardViews, handCardX and selectedCards are parallel by hand slot and hold at most
	 * maxCards entries.
	 */
	ImageView[] handCardViews = new ImageView[maxCards];
	GameConfig config = GameConfig.getInstance();
	int cardsPerPlayer = 0;
	int[] handCardX = new int[maxCards];
	ArrayList<String> handCards = new ArrayList<>();
	ArrayList<String> discardPile = new ArrayList<>();

	// Seat indexes of the local player and the four opponents
	int mySeat = -1;
	int opponent1Seat = -1;
	int opponent4Seat = -1;
	int opponent3Seat = -1;
	int opponent2Seat = -1;

	// Whether each seat takes part in the current deal
	boolean opponent1Playing = false;
	boolean opponent4Playing = false;
	boolean iAmPlaying = false;
	boolean opponent2Playing = false;
	boolean opponent3Playing = false;

	// Deal animations towards each opponent
	AnimationSet opponent1DealAnimation = null;
	AnimationSet opponent2DealAnimation = null;
	AnimationSet opponent4DealAnimation = null;
	AnimationSet opponent3DealAnimation = null;

	int dealtCount = 0;
	int dealtToOpponent1 = 0;
	int dealtToOpponent4 = 0;
	int dealtToMe = 0;
	int dealtToOpponent2 = 0;
	int dealtToOpponent3 = 0;
	/**
	 * Overwritten at each deal as cardsPerPlayer times the number of dealt seats.
	 */
	int totalDealCards = 15;
	long dealAnimDuration = 100L;

	boolean touchEnabled = true;
	boolean cardDragging = false;
	boolean isMyTurn = false;

	// Card counts per seat
	int myDealtCount = 0;
	int opponent1CardCount = 0;
	int opponent4CardCount = 0;
	int opponent2CardCount = 0;
	int opponent3CardCount = 0;

	boolean[] selectedCards = new boolean[maxCards];
	/**
	 * Starting size of the closed deck; each pick lowers it by one.
	 */
	int deckCount = 52;

	boolean turnStarted = true;
	boolean dropRequested = false;
	boolean roundEnded = false;

	/**
	 * The turn handler walks these grids as 8 rows by 22 columns.
	 */
	String[][] boardCards;
	String[][] turnBoardCards;
	String[][] receivedBoardCards;
	String pickedDiscardCard;
	String lastPickedDiscard;
	boolean dealCompleted;
	boolean declared;
	boolean dealShown;
	boolean turnActive;
	ArrayList<String> turnMoves;
	boolean timeExtended;
	boolean canPick;
	boolean timeoutWarned;
	boolean showRequested;
	boolean firstMoveOfTurn;

	// Handles the deal of the cards to all seats in the list "s" of the data
	static void onCardsDealt(final PlayingActivity activity, String s) {
		activity.touchEnabled = true;
		activity.roundEnded = false;
		activity.dealCompleted = false;
		// A countdown left from before is cancelled and its text hidden before the deal starts.
		if (activity.countdownTimer != null) {
			activity.countdownTimer.cancel();
			activity.countdownTimer = null;
			activity.timerText.setText("");
			activity.timerText.setVisibility(View.GONE);
		}
		// Card size scales from a 1280-wide layout and keeps the 104:134 ratio. With integer
		// division, a 1920-pixel screen gives 156 by 201.
		int cardWidth = activity.config.screenWidth * 104 / 1280;
		int cardHeight = cardWidth * 134 / 104;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.LEFT);
		params.topMargin = activity.topOf(activity.deckButton);
		params.leftMargin = activity.leftOf(activity.deckButton);
		activity.movingCard.setLayoutParams(params);
		activity.movingCard.bringToFront();
		try {
			JSONArray jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("s");
			ArrayList<Integer> seats = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				seats.add(Integer.valueOf(jsonArray.getInt(i)));
			}
			activity.opponent1Playing = false;
			activity.opponent4Playing = false;
			activity.iAmPlaying = false;
			activity.opponent2Playing = false;
			activity.opponent3Playing = false;
			for (int i = 0; i < seats.size(); i++) {
				if (seats.get(i).intValue() == activity.opponent1Seat) {
					activity.opponent1Playing = true;
				}
				if (seats.get(i).intValue() == activity.opponent4Seat) {
					activity.opponent4Playing = true;
				}
				if (seats.get(i).intValue() == activity.mySeat) {
					activity.iAmPlaying = true;
				}
				if (seats.get(i).intValue() == activity.opponent3Seat) {
					activity.opponent3Playing = true;
				}
				if (seats.get(i).intValue() == activity.opponent2Seat) {
					activity.opponent2Playing = true;
				}
			}
			// An empty "s" throws here. The catch then returns with every playing flag already
			// cleared and no animation started.
			int firstSeat = jsonArray.getInt(0);
			activity.opponent1DealAnimation = null;
			activity.opponent4DealAnimation = null;
			activity.opponent2DealAnimation = null;
			activity.opponent3DealAnimation = null;
			activity.dealtToOpponent1 = 0;
			activity.dealtToOpponent4 = 0;
			activity.dealtToMe = 0;
			activity.dealtToOpponent3 = 0;
			activity.dealtToOpponent2 = 0;
			activity.dealtCount = 0;
			// Total cards leaving the deck in this deal; for example, 13 per player at 4 seats
			// gives 52.
			activity.totalDealCards = activity.cardsPerPlayer * seats.size();
			// Cards are requested only when this seat is in the deal and holds nothing yet. A deal
			// with cards already held does not ask again.
			if (activity.iAmPlaying && activity.handCards.size() <= 0) {
				SocketManager.emit(new JSONObject(), Events.GET_CARDS);
			}
			// In the background no flights run, so each dealt opponent gets its full count at once
			// and the deal is marked complete.
			if (!activity.isInForeground()) {
				// No animations in the background: hand out the cards at once
				if (activity.opponent1Playing) {
					activity.opponent1CardCount = activity.cardsPerPlayer;
					activity.updateOpponentCards();
					activity.deckCount -= activity.cardsPerPlayer;
				}
				if (activity.opponent2Playing) {
					activity.opponent2CardCount = activity.cardsPerPlayer;
					activity.updateOpponentCards();
					activity.deckCount -= activity.cardsPerPlayer;
				}
				if (activity.opponent4Playing) {
					activity.opponent4CardCount = activity.cardsPerPlayer;
					activity.updateOpponentCards();
					activity.deckCount -= activity.cardsPerPlayer;
				}
				if (activity.opponent3Playing) {
					activity.opponent3CardCount = activity.cardsPerPlayer;
					activity.updateOpponentCards();
					activity.deckCount -= activity.cardsPerPlayer;
				}
				activity.dealCompleted = true;
				activity.dealShown = true;
				activity.updateDeckCount(activity.deckCount);
				activity.showDealtCards();
				activity.dealShown = true;
				return;
			}
			// Deal origin in a 1280 by 720 layout. On that screen, startX is 975 and startY is
			// 269.
			int startX = activity.config.screenWidth * 975 / 1280;
			int startY = activity.config.screenHeight * 269 / 720;
			int offsetX = activity.config.scaleWidth(30);
			int offsetY = activity.config.scaleHeight(30);
			if (activity.opponent4Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				// With fillAfter false the card snaps back after each flight, so the same view can
				// start the next flight from the deck.
				scale.setFillAfter(false);
				// Distance from the origin to opponent4's seat, less the offset. On a 1280-wide
				// screen, dx is 1088 - 975 - offsetX = 113 - offsetX. Opponents 3, 1 and 2 below
				// use 908, 545 and 726 and share the row at y 35.
				float dx = activity.config.screenWidth * 1088 / 1280 - startX - offsetX;
				float dy = activity.config.screenHeight * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent4DealAnimation = new AnimationSet(true);
				activity.opponent4DealAnimation.addAnimation(scale);
				activity.opponent4DealAnimation.addAnimation(move);
			}
			if (activity.opponent3Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				float dx = activity.config.screenWidth * 908 / 1280 - startX - offsetX;
				float dy = activity.config.screenHeight * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent3DealAnimation = new AnimationSet(true);
				activity.opponent3DealAnimation.addAnimation(scale);
				activity.opponent3DealAnimation.addAnimation(move);
			}
			if (activity.opponent1Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				float dx = activity.config.screenWidth * 545 / 1280 - startX - offsetX;
				float dy = activity.config.screenHeight * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent1DealAnimation = new AnimationSet(true);
				activity.opponent1DealAnimation.addAnimation(scale);
				activity.opponent1DealAnimation.addAnimation(move);
			}
			if (activity.opponent2Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				float dx = activity.config.screenWidth * 726 / 1280 - startX - offsetX;
				float dy = activity.config.screenHeight * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent2DealAnimation = new AnimationSet(true);
				activity.opponent2DealAnimation.addAnimation(scale);
				activity.opponent2DealAnimation.addAnimation(move);
			}
			if (activity.iAmPlaying) {
				activity.myDealtCount = 0;
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				int[] dxs = new int[activity.cardsPerPlayer];
				int[] dys = new int[activity.cardsPerPlayer];
				for (int i = 0; i < activity.cardsPerPlayer; i++) {
					dxs[i] = activity.handCardX[i] - startX;
					dys[i] = activity.handCardTop - startY;
				}
				TranslateAnimation[] moves = new TranslateAnimation[activity.cardsPerPlayer];
				for (int i = 0; i < moves.length; i++) {
					moves[i] = new TranslateAnimation(0.0F, dxs[i], 0.0F, dys[i]);
					moves[i].setDuration(activity.dealAnimDuration);
					moves[i].setFillAfter(false);
				}
				// One set per hand slot, each holding only its translation.
				activity.myDealAnimations = new AnimationSet[activity.cardsPerPlayer];
				for (int i = 0; i < activity.myDealAnimations.length; i++) {
					activity.myDealAnimations[i] = new AnimationSet(true);
					activity.myDealAnimations[i].addAnimation(moves[i]);
					activity.myDealAnimations[i].getAnimations().get(0)
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									activity.myDealtCount++;
									// Each finished flight to the hand starts the next one on the
									// same moving card. Card i lands on handCardX[i] until all
									// cardsPerPlayer flights have run.
									if (activity.myDealtCount < activity.myDealAnimations.length) {
										activity.movingCard.startAnimation(
												activity.myDealAnimations[activity.myDealtCount]);
									}
								}
							});
				}
			}
			activity.movingCard.setVisibility(View.VISIBLE);
			// Only the first seat in "s" gets a flight started here. That seat is in the list, so
			// when it equals mySeat, iAmPlaying is true and myDealAnimations has been built.
			if (firstSeat == activity.mySeat) {
				if (activity.myDealtCount < activity.myDealAnimations.length) {
					activity.movingCard.startAnimation(activity.myDealAnimations[activity.myDealtCount]);
				}
				if (activity.isInForeground()) {
					SoundPlayer.playDeal();
				}
			} else if (firstSeat == activity.opponent1Seat) {
				activity.movingCard.startAnimation(activity.opponent1DealAnimation);
				if (activity.isInForeground()) {
					SoundPlayer.playDeal();
				}
			} else if (firstSeat == activity.opponent4Seat) {
				activity.movingCard.startAnimation(activity.opponent4DealAnimation);
				if (activity.isInForeground()) {
					SoundPlayer.playDeal();
				}
			} else if (firstSeat == activity.opponent2Seat) {
				activity.movingCard.startAnimation(activity.opponent2DealAnimation);
				if (activity.isInForeground()) {
					SoundPlayer.playDeal();
				}
			} else if (firstSeat == activity.opponent3Seat) {
				activity.movingCard.startAnimation(activity.opponent3DealAnimation);
				if (activity.isInForeground()) {
					SoundPlayer.playDeal();
				}
			}
			if (activity.opponent4DealAnimation != null) {
				// The first child is the scale animation. Its end marks one card arrived at this
				// opponent and raises the shown count.
				activity.opponent4DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent4CardCount++;
								activity.updateOpponentCards();
							}
						});
			}
			if (activity.opponent3DealAnimation != null) {
				activity.opponent3DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent3CardCount++;
								activity.updateOpponentCards();
							}
						});
			}
			if (activity.opponent1DealAnimation != null) {
				activity.opponent1DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent1CardCount++;
								activity.updateOpponentCards();
							}
						});
			}
			if (activity.opponent2DealAnimation != null) {
				activity.opponent2DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent2CardCount++;
								activity.updateOpponentCards();
							}
						});
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// Handles the change of the seat whose turn it is ("nt") and the cards on the board ("spcd")
	static void onTurnChanged(final PlayingActivity activity, String s) {
		activity.touchEnabled = true;
		activity.timerText.setVisibility(View.GONE);
		activity.showLoader(false);
		try {
			// The discard flight card is hidden after 1000 ms, longer than the 500 ms pick flight,
			// so a flight still running can finish first. Handler() binds to the calling thread's
			// looper, so this handler must run on a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.movingDiscardCard.setVisibility(View.INVISIBLE);
				}
			}, 1000L);
			activity.cardDragging = false;
			activity.setActionButtons(false, false);
			JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
			int turnSeat = jsonObject.getInt("nt");
			// The received grid is cleared every turn, so a board position missing from "spcd"
			// ends up empty.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 22; col++) {
					activity.receivedBoardCards[row][col] = "";
				}
			}
			if (jsonObject.has("spcd") && jsonObject.getJSONArray("spcd").length() > 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("spcd");
				ArrayList<String> cards = new ArrayList<>();
				ArrayList<Integer> tableNumbers = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					cards.add(jsonArray.getJSONObject(i).getString("c"));
					tableNumbers.add(Integer.valueOf(jsonArray.getJSONObject(i).getInt("tn")));
				}
				for (int i = 0; i < cards.size(); i++) {
					int tableNumber = jsonArray.getJSONObject(i).getInt("tn");
					String card = jsonArray.getJSONObject(i).getString("c");
					// A position outside the 8 by 22 grid throws. The catch then ends the handler
					// before selection, turn state and timers are updated.
					int[] position = boardPosition(tableNumber);
					activity.receivedBoardCards[position[0]][position[1]] = card;
				}
				// Only in the background is the grid copied into boardCards and redrawn at once.
				// In the foreground, boardCards is left unchanged here.
				if (!activity.isInForeground()) {
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 22; col++) {
							activity.boardCards[row][col] = activity.receivedBoardCards[row][col];
						}
					}
					activity.drawBoard(true, 0, 0, "");
				}
			}
			activity.movingCard.setVisibility(View.INVISIBLE);
			// Selection marks are cleared on every turn change.
			for (int i = 0; i < activity.selectedCards.length; i++) {
				activity.selectedCards[i] = false;
			}
			if (turnSeat != activity.mySeat) {
				activity.isMyTurn = false;
				activity.setTurnState(false, 13);
			}
			if (turnSeat == activity.mySeat) {
				activity.turnActive = true;
				activity.timeExtended = false;
				activity.isMyTurn = true;
				activity.setTurnState(true, 17);
				activity.firstMoveOfTurn = true;
				activity.turnMoves.clear();
				activity.showRequested = false;
				activity.dropRequested = false;
				activity.pickedDiscardCard = "";
				activity.canPick = true;
				activity.declared = false;
				for (int row = 0; row < 8; row++) {
					for (int col = 0; col < 22; col++) {
						activity.turnBoardCards[row][col] = "";
					}
				}
				// Returning here skips startTurnTimer and startCountdown, so no timer runs for a
				// seat whose state is null. The same holds for each opponent branch below.
				if (activity.myPlayer == null) {
					return;
				}
				// With an empty hand, the cards are requested and the loader stays up. The pick
				// and discard handlers hide it on their next reply.
				if (activity.handCards.size() <= 0) {
					activity.showLoader(true);
					SocketManager.emit(new JSONObject(), Events.GET_CARDS);
				}
				activity.prepareMyTurn();
				// The notification is shown only in the background. Sound and the 500 ms vibration
				// happen only in the foreground, and the vibration also needs the vibrate
				// preference.
				if (!activity.isInForeground()) {
					activity.showNotification(activity.getResources()
							.getString(com.welritia.rummy.R.string.Its_your_turn_please_take_your_turn));
				}
				if (activity.isInForeground()) {
					SoundPlayer.playTurn();
				}
				if (PreferenceManager.isVibrateOn() && activity.isInForeground()) {
					((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
				}
			} else if (turnSeat == activity.opponent1Seat) {
				activity.turnActionsLayout.setVisibility(View.GONE);
				if (activity.opponent1 == null) {
					return;
				}
				activity.opponent1Progress.setVisibility(View.VISIBLE);
			} else if (turnSeat == activity.opponent4Seat) {
				activity.turnActionsLayout.setVisibility(View.GONE);
				if (activity.opponent4 == null) {
					return;
				}
				activity.opponent4Progress.setVisibility(View.VISIBLE);
			} else if (turnSeat == activity.opponent3Seat) {
				activity.turnActionsLayout.setVisibility(View.GONE);
				if (activity.opponent3 == null) {
					return;
				}
				activity.opponent3Progress.setVisibility(View.VISIBLE);
			} else if (turnSeat == activity.opponent2Seat) {
				activity.turnActionsLayout.setVisibility(View.GONE);
				if (activity.opponent2 == null) {
					return;
				}
				activity.opponent2Progress.setVisibility(View.VISIBLE);
			}
			// Reached when the seat's state is present, or when turnSeat matches no known seat.
			// The warning flag is reset once per turn.
			activity.timeoutWarned = false;
			activity.turnStarted = true;
			activity.startTurnTimer(turnSeat);
			activity.startCountdown();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// Handles a card picked from the closed deck by seat "si"
	static void onDeckCardPicked(final PlayingActivity activity, String s) {
		activity.showLoader(false);
		activity.timerText.setVisibility(View.GONE);
		// A pick can arrive while the deal flights are still running. The deal is settled first,
		// before the pick changes any count.
		if (!activity.dealCompleted) {
			activity.finishDeal();
		}
		try {
			JSONObject object = new JSONObject(s);
			// A reply with flag false only shows its message, on the UI thread. Flag true or
			// absent goes on to the pick.
			if (object.has("flag") && !object.getBoolean("flag")) {
				final String message = object.getString("msg");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			JSONObject jsonObject = object.getJSONObject("data");
			int seat = jsonObject.getInt("si");
			final String card = jsonObject.getString("c");
			activity.movingCard.setBackgroundResource(com.welritia.rummy.R.drawable.card_2);
			activity.deckCount--;
			activity.updateDeckCount(activity.deckCount);
			// At zero or below, the deck shows a blank card and no number.
			if (activity.deckCount <= 0) {
				activity.deckButton.setBackgroundResource(com.welritia.rummy.R.drawable.blankcard);
				activity.deckButton.setText("");
			}
			if (seat == activity.mySeat) {
				// A deck pick clears pickedDiscardCard, which a discard pick sets.
				activity.pickedDiscardCard = "";
				activity.movingCard.setBackgroundResource(activity.cardResource(card));
				activity.cardDragging = false;
				activity.setPickButtons(false, false);
				// Same idea at a larger size: 1280 gives 112 by 156, and 1920 gives 168 by 234.
				// Multiplying left to right truncates at each step.
				int cardHeight = activity.config.screenWidth * 130 / 1280 * 156 / 130;
				int cardWidth = activity.config.screenWidth * 112 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight,
						Gravity.TOP | Gravity.LEFT);
				params.topMargin = activity.topOf(activity.deckButton);
				params.leftMargin = activity.leftOf(activity.deckButton);
				activity.movingCard.setLayoutParams(params);
				activity.movingCard.bringToFront();
				try {
					activity.movingCard.setBackgroundResource(activity.cardResource(card));
					if (activity.movingCard.getAnimation() != null) {
						activity.movingCard.clearAnimation();
					}
					activity.movingCard.setVisibility(View.VISIBLE);
					// The target is the next free hand slot, handCardX[handCards.size()]. The card
					// joins handCards only after the flight, so the size does not count it yet.
					// With maxCards (15) cards already held, the index is out of range, the catch
					// below returns, and the card is never added.
					TranslateAnimation animation = cardMoveAnimation(
							activity.handCardX[activity.handCards.size()] - activity.leftOf(activity.deckButton),
							activity.handCardTop - activity.topOf(activity.deckButton));
					activity.movingCard.startAnimation(animation);
					// The card joins handCards only after the 500 ms flight. Until then, the hand
					// size does not count it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							activity.movingCard.clearAnimation();
							activity.movingCard.setVisibility(View.INVISIBLE);
							activity.handCards.add(card);
						}
					}, 500L);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			if (seat == activity.opponent1Seat) {
				activity.opponent1CardCount++;
				activity.animateOpponentPick(card, false, seat);
				return;
			}
			if (seat == activity.opponent4Seat) {
				activity.opponent4CardCount++;
				activity.animateOpponentPick(card, false, seat);
				return;
			}
			if (seat == activity.opponent3Seat) {
				activity.opponent3CardCount++;
				activity.animateOpponentPick(card, false, seat);
				return;
			}
			if (seat == activity.opponent2Seat) {
				activity.opponent2CardCount++;
				activity.animateOpponentPick(card, false, seat);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// Handles a card picked from the discard pile by seat "si"
	static void onDiscardCardPicked(final PlayingActivity activity, String s) {
		activity.showLoader(false);
		try {
			JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
			int seat = jsonObject.getInt("si");
			final String card = jsonObject.getString("c");
			for (int i = 0; i < activity.discardPile.size(); i++) {
				if (card.equals(activity.discardPile.get(i))) {
					activity.discardPile.remove(i);
				}
			}
			// The last entry is the top, matching the append in onCardDiscarded. An empty pile
			// shows a blank card.
			if (activity.discardPile.size() > 0) {
				String topCard = activity.discardPile.get(activity.discardPile.size() - 1);
				activity.discardPileImage.setBackgroundResource(activity.cardResource(topCard));
			} else {
				activity.discardPileImage.setBackgroundResource(com.welritia.rummy.R.drawable.blankcard);
			}
			activity.discardPileImage.setVisibility(View.VISIBLE);
			if (seat == activity.mySeat) {
				activity.cardDragging = false;
				// pickedDiscardCard is cleared at the start of each own turn and by a deck pick.
				// lastPickedDiscard is cleared by neither.
				activity.pickedDiscardCard = card;
				activity.lastPickedDiscard = card;
				activity.setPickButtons(false, false);
				int cardHeight = activity.config.screenWidth * 130 / 1280 * 156 / 130;
				int cardWidth = activity.config.screenWidth * 112 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight,
						Gravity.TOP | Gravity.LEFT);
				params.topMargin = activity.topOf((View) activity.discardPileImage);
				params.leftMargin = activity.leftOf((View) activity.discardPileImage);
				activity.movingDiscardCard.setLayoutParams(params);
				try {
					activity.movingDiscardCard.setBackgroundResource(activity.cardResource(card));
					if (activity.movingDiscardCard.getAnimation() != null) {
						activity.movingDiscardCard.clearAnimation();
					}
					activity.movingDiscardCard.setVisibility(View.VISIBLE);
					// Same next-free-slot rule as the deck pick: with 15 cards held, the index is
					// out of range and the card is not added.
					TranslateAnimation animation = cardMoveAnimation(
							activity.handCardX[activity.handCards.size()]
									- activity.leftOf((View) activity.discardPileImage),
							activity.handCardTop - activity.topOf((View) activity.discardPileImage));
					activity.movingDiscardCard.startAnimation(animation);
					activity.movingDiscardCard.bringToFront();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							activity.movingDiscardCard.clearAnimation();
							activity.movingDiscardCard.setVisibility(View.INVISIBLE);
							activity.handCards.add(card);
						}
					}, 500L);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			if (seat == activity.opponent1Seat) {
				activity.opponent1CardCount++;
				activity.animateOpponentPick(card, true, seat);
				return;
			}
			if (seat == activity.opponent4Seat) {
				activity.opponent4CardCount++;
				activity.animateOpponentPick(card, true, seat);
				return;
			}
			if (seat == activity.opponent3Seat) {
				activity.opponent3CardCount++;
				activity.animateOpponentPick(card, true, seat);
				return;
			}
			if (seat == activity.opponent2Seat) {
				activity.opponent2CardCount++;
				activity.animateOpponentPick(card, true, seat);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// Handles a card discarded by seat "si"
	static void onCardDiscarded(PlayingActivity activity, String s) {
		int index = 0;
		activity.showLoader(false);
		try {
			JSONObject object = new JSONObject(s);
			// Any reply carrying "flag" is dropped, whether true or false. Only a broadcast
			// without it changes the pile and the counts.
			if (object.has("flag")) {
				if (object.getBoolean("flag")) {
					return;
				}
			} else {
				JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
				String card = jsonObject.getString("c");
				int seat = jsonObject.getInt("si");
				// Appended as the new top, which onDiscardCardPicked reads as the last entry.
				activity.discardPile.add(card);
				if (seat == activity.opponent1Seat) {
					activity.opponent1CardCount--;
					// Counts are clamped so a discard never shows a negative number.
					if (activity.opponent1CardCount <= 0) {
						activity.opponent1CardCount = 0;
					}
					activity.animateOpponentDiscard(card, seat);
				} else if (seat == activity.opponent4Seat) {
					activity.opponent4CardCount--;
					if (activity.opponent4CardCount <= 0) {
						activity.opponent4CardCount = 0;
					}
					activity.animateOpponentDiscard(card, seat);
				} else if (seat == activity.mySeat) {
					// The first matching card is removed. handCardViews is indexed like handCards,
					// so the view at the same index is the one animated. A card not in the hand
					// removes nothing.
					for (; index < activity.handCards.size(); index++) {
						if (card.equals(activity.handCards.get(index))) {
							activity.handCards.remove(index);
							activity.animateDiscard(card, activity.handCardViews[index]);
							break;
						}
					}
				} else if (seat == activity.opponent2Seat) {
					activity.opponent2CardCount--;
					if (activity.opponent2CardCount <= 0) {
						activity.opponent2CardCount = 0;
					}
					activity.animateOpponentDiscard(card, seat);
				} else if (seat == activity.opponent3Seat) {
					activity.opponent3CardCount--;
					if (activity.opponent3CardCount <= 0) {
						activity.opponent3CardCount = 0;
					}
					activity.animateOpponentDiscard(card, seat);
				}
				// Runs for every seat, including the local one.
				activity.updateOpponentCards();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
