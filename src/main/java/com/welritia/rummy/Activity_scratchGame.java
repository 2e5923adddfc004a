/*
 * Runs a five-square scratch-card mini game: it sizes every view from the screen dimensions, asks
 * the server to start a round, and turns the replies into squares the player can scratch. A round
 * goes like this: the start button sends a gscbCode request; its reply (message 11) makes all
 * squares scratchable and stores the ticket and scratchType; the first scratch on any square sends
 * that square's card number with the ticket; the scratch-result reply (message 12) fills the five
 * reward slots. Revealing the whole board waits for both the result and more than 80 percent
 * scratched, whichever comes last, using the resultReady and resultShown flags. One second after
 * the reveal the board resets and waits for the next press of the start button. Server replies
 * arrive on the static messageHandler, which onResume registers with ConnectionManager, and coins,
 * chips and free scratches live in the shared GameConfig singleton.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winsontan520.WScratchView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.ProgressDialog2;

/**
 * Listens for clicks on the coin counter, home, close and start buttons, and listens for animation
 * events, though only toMiddleAnimation is acted on.
 */
public class Activity_scratchGame extends Activity implements View.OnClickListener, Animation.AnimationListener {

	TextView titleText;
	TextView buttonText;
	TextView coinText;
	TextView messageText1;
	TextView messageText3;
	TextView chipText1;
	TextView chipText2;
	TextView chipText3;
	TextView chipText4;
	TextView chipText5;
	FrameLayout scratchLayout;
	FrameLayout childFrame1;
	FrameLayout imageLayout2;
	FrameLayout imageLayout3;
	FrameLayout imageLayout4;
	FrameLayout imageLayout5;
	WScratchView scratchView1;
	WScratchView scratchView2;
	WScratchView scratchView3;
	WScratchView scratchView4;
	WScratchView scratchView5;
	ImageView homeButton;
	LinearLayout startButton;
	ImageView coinImage1;
	ImageView coinImage2;
	ImageView coinImage3;
	ImageView coinImage4;
	ImageView coinImage5;
	ImageView messageIcon;
	ImageView closeButton;
	ImageView coinIcon;
	FrameLayout rootFrame;
	/**
	 * Loaded in onCreate with this activity as its listener; onAnimationEnd compares against this
	 * reference to pick out its own events.
	 */
	private Animation toMiddleAnimation;
	/**
	 * Read only in onAnimationEnd. While true, each end of toMiddleAnimation repaints the coin
	 * images from rewardFlags; while false, one end just flips it back to true.
	 */
	private boolean revealPending = true;

	/**
	 * Square (0 to 4) whose scratch sent the current request; each square's callback writes its
	 * own fixed index here.
	 */
	int cardIndex;
	/**
	 * Set from the start reply and set again from the scratch result; "0" charges coins and "1"
	 * uses up a free scratch when the scratch request is sent.
	 */
	String scratchType;

	/**
	 * Static, so one handler is shared across instances; createHandler replaces it on every
	 * onCreate, and its callbacks act on the activity that created it. onResume passes it to
	 * ConnectionManager, so server replies land here.
	 */
	public static Handler messageHandler;
	JSONArray rewardArray;
	/**
	 * Reward per square from the latest scratch result, in square order 0 to 4; filled by message
	 * 12.
	 */
	int[] rewardValues;
	/**
	 * True at each index whose reward is nonzero; onAnimationEnd picks the coin or better-luck
	 * image from it.
	 */
	boolean[] rewardFlags;
	/**
	 * Buy-coins dialog built when a start request fails; kept in a field so onDestroy can dismiss
	 * it if it is still showing.
	 */
	Dialog dialog;
	/**
	 * Shows the wait and reconnecting messages; onDestroy releases it and sets it to null, and
	 * every call on it here is wrapped in try/catch.
	 */
	ProgressDialog2 loadingHelper;
	/**
	 * Card number sent in the scratch request, parsed from shuffledCards; message 12 also uses it
	 * as the index of the prize in rewardValues, so it must stay within 0 to 4.
	 */
	int cardNumber;
	/**
	 * Won amount taken from rewardValues; zero sends revealAll down the better-luck path, anything
	 * else opens the winner screen.
	 */
	int prizeAmount;
	Animation clickAnimation;
	/**
	 * Taken from the start reply and sent back with the scratch request.
	 */
	String ticket;
	/**
	 * Gate so that only one scratch request goes out per round: the scratch callback fires many
	 * times while a finger moves, and the first call that sees true clears it. Set true by the
	 * start reply and again by the reset in revealAll.
	 */
	Boolean canScratch = false;
	Boolean flagX = false;
	/**
	 * Gate for the reveal timer: the first callback reporting more than 80 percent clears it so
	 * the timer is posted only once per round; the reset in revealAll sets it back.
	 */
	Boolean awaitingFirstScratch = true;
	/**
	 * Card numbers as strings, read by square index in the scratch callbacks; filled in onCreate.
	 */
	ArrayList<String> shuffledCards = new ArrayList<String>();
	Boolean scratchedOnce = false;
	Boolean dataLoaded = false;
	/**
	 * True once a scratch result has arrived for this round; the 300 ms reveal timer reads it to
	 * decide whether it can reveal now.
	 */
	Boolean resultReady = false;
	/**
	 * Shared singleton holding coin, chip and free-scratch counts, the bold typeface, screen sizes
	 * and scaling helpers.
	 */
	GameConfig settings = GameConfig.getInstance();
	boolean initialized = true;
	/**
	 * Starts true and is set false only when the reveal timer fires before the result has arrived;
	 * message 12 then sees false and calls revealAll itself.
	 */
	boolean resultShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scratchgame);

		// Created before the handler exists, since message 70, 71, 19 and 11 handling calls it.
		loadingHelper = new ProgressDialog2(this);

		// Played on the home button when it is pressed.
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		coinText = (TextView) findViewById(R.id.scratch_coin);
		coinText.setOnClickListener(this);

		homeButton = (ImageView) findViewById(R.id.scratch_home);

		homeButton.setOnClickListener(this);

		scratchLayout = (FrameLayout) findViewById(R.id.layout_screatch);

		childFrame1 = (FrameLayout) findViewById(R.id.frmae_child1);
		imageLayout2 = (FrameLayout) findViewById(R.id.layout_image2);
		imageLayout3 = (FrameLayout) findViewById(R.id.layout_image3);
		imageLayout4 = (FrameLayout) findViewById(R.id.layout_image4);
		imageLayout5 = (FrameLayout) findViewById(R.id.layout_image5);

		titleText = (TextView) findViewById(R.id.scratch_title);
		messageText1 = (TextView) findViewById(R.id.scr_msg1);
		messageText3 = (TextView) findViewById(R.id.scr_msg3);
		messageIcon = (ImageView) findViewById(R.id.scr_msg2);
		buttonText = (TextView) findViewById(R.id.scr_txtonbtn);
		coinIcon = (ImageView) findViewById(R.id.scr_coinicon);
		startButton = (LinearLayout) findViewById(R.id.scr_startBtn);
		startButton.setOnClickListener(this);

		chipText1 = (TextView) findViewById(R.id.scratch_chiptxt1);
		chipText2 = (TextView) findViewById(R.id.scratch_chiptxt2);
		chipText3 = (TextView) findViewById(R.id.scratch_chiptxt3);
		chipText4 = (TextView) findViewById(R.id.scratch_chiptxt4);
		chipText5 = (TextView) findViewById(R.id.scratch_chiptxt5);

		closeButton = (ImageView) findViewById(R.id.close_btn_scratch);
		closeButton.setOnClickListener(this);

		coinImage1 = (ImageView) findViewById(R.id.image1);
		coinImage2 = (ImageView) findViewById(R.id.image2);
		coinImage3 = (ImageView) findViewById(R.id.image3);
		coinImage4 = (ImageView) findViewById(R.id.image4);
		coinImage5 = (ImageView) findViewById(R.id.image5);

		scratchView1 = (WScratchView) findViewById(R.id.scratch_view1);
		scratchView1.setRevealSize(50);
		scratchView1.setAntiAlias(true);
		scratchView2 = (WScratchView) findViewById(R.id.scratch_view2);
		scratchView2.setRevealSize(50);
		scratchView2.setAntiAlias(true);
		scratchView3 = (WScratchView) findViewById(R.id.scratch_view3);
		scratchView3.setRevealSize(50);
		scratchView3.setAntiAlias(true);
		scratchView4 = (WScratchView) findViewById(R.id.scratch_view4);
		scratchView4.setRevealSize(50);
		scratchView4.setAntiAlias(true);
		scratchView5 = (WScratchView) findViewById(R.id.scratch_view5);
		scratchView5.setRevealSize(50);
		scratchView5.setAntiAlias(true);

		// Looked up here but not used again in this class.
		rootFrame = (FrameLayout) findViewById(R.id.Frame1);

		// Every square starts covered and visible; setAllScratchable further down keeps them from
		// responding until a start reply succeeds.
		scratchView1.setVisibility(View.VISIBLE);
		scratchView2.setVisibility(View.VISIBLE);
		scratchView3.setVisibility(View.VISIBLE);
		scratchView4.setVisibility(View.VISIBLE);
		scratchView5.setVisibility(View.VISIBLE);

		titleText.setTypeface(settings.boldTypeface);
		coinText.setTypeface(settings.boldTypeface);
		messageText1.setTypeface(settings.boldTypeface);
		messageText3.setTypeface(settings.boldTypeface);
		buttonText.setTypeface(settings.boldTypeface);

		// Text sizes are in raw pixels scaled from a 1280 base on screenHeight; for example a
		// screenHeight of 1920 gives a title of 1920 * 40 / 1280 = 60 px and chip texts of 45 px,
		// with integer division dropping any fraction.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 40 / 1280);
		chipText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		chipText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		chipText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		chipText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		chipText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		messageText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		messageText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 28 / 1280);
		coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 25 / 1280);

		buttonText.setPadding(settings.screenHeight * 20 / 1280, 0, 0, 0);

		// No square can be scratched until message 11 reports success and re-enables them, so
		// touching the board before pressing start does nothing.
		setAllScratchable(false);

		// Builds a fresh static handler for this instance; onResume then registers it with
		// ConnectionManager.
		createHandler();

		// Scratch callback for square 0. It runs repeatedly while the player scratches: it may
		// post the reveal timer, may send the one scratch request of the round, and always locks
		// the other four squares so only this square can be scratched.
		scratchView1.setOnScratchCallback(new WScratchView.a_2() {
			@Override
			public void a(float percent) {
				try {
					scratchedOnce = true;
					if (awaitingFirstScratch) {
						// The reveal waits until more than 80 percent of this square is uncovered,
						// and awaitingFirstScratch ensures the timer is posted only once.
						if (percent > 80) {
							awaitingFirstScratch = false;
							dataLoaded = false;

							// After 300 ms, reveal at once if the scratch result is already here;
							// otherwise mark resultShown false so the result handler (message 12)
							// reveals when it arrives. Either way revealAll runs once per round.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (resultReady) {
										resultShown = true;
										revealAll();
									} else {
										resultShown = false;
									}

								}
							}, 300);

						}
					}

					// The request is sent on the first callback of the round, at any percent, so
					// the server answer can arrive while the player is still scratching.
					if (canScratch) {

						// Square 0 always reads entry 0; with the list as filled in onCreate this
						// yields "0".
						String value = shuffledCards.get(0);
						canScratch = false;
						// A non-numeric entry would throw NumberFormatException here; the outer
						// catch then skips the request and the locking below.
						cardNumber = Integer.valueOf(value);
						cardIndex = 0;

						// For scratchType "0" the balance shown in coinText (miniGameCoins) is
						// lowered by 2 right away, matching the "Play For 2" button text. Type "1"
						// instead uses up one of the freeScratchCount plays that selects the free-play
						// texts.
						if (scratchType.equals("0")) {

							settings.miniGameCoins = settings.miniGameCoins - 2;

							Message scesGot = new Message();
							scesGot.what = 18;
							// Notifies the Dashboard's handler with code 18 once the coin balance
							// has been lowered.
							Dashboard.uiHandler.sendMessage(scesGot);
						}
						if (scratchType.equals("1")) {
							settings.freeScratchCount = settings.freeScratchCount - 1;
						}

						// A failed put is only logged, and the request is still sent with whatever
						// fields were added.
						JSONObject params = new JSONObject();
						try {
							params.put(JsonKeys.cardNumber, value);
							params.put(JsonKeys.ticket, ticket);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The answer comes back on messageHandler as message 12.
						MessageSender.send(params, MessageTypes.scresCode);
					}
					// Runs on every callback, not only the first, so the other four squares stay
					// locked for the rest of the round.
					scratchView2.setScratchable(false);
					scratchView3.setScratchable(false);
					scratchView4.setScratchable(false);
					scratchView5.setScratchable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Square 2

		scratchView2.setOnScratchCallback(new WScratchView.a_2() {
			// Scratch callback for square 1; same steps as square 0, but it reads entry 1 of
			// shuffledCards and locks squares 0, 2, 3 and 4.
			@Override
			public void a(float percent) {
				try {
					scratchedOnce = true;

					if (awaitingFirstScratch) {
						if (percent > 80) {
							awaitingFirstScratch = false;
							dataLoaded = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (resultReady) {
										resultShown = true;
										revealAll();
									} else {
										resultShown = false;
									}

								}
							}, 300);
						}
					}

					if (canScratch) {

						// Square 1 reads entry 1; with the list filled in order this sends card
						// number 1.
						String value = shuffledCards.get(1);
						canScratch = false;
						cardNumber = Integer.valueOf(value);
						cardIndex = 1;

						// Same charging rule as square 0: type "0" takes 2 coins, type "1" takes
						// one free scratch.
						if (scratchType.equals("0")) {

							settings.miniGameCoins = settings.miniGameCoins - 2;

							Message scesGot = new Message();
							scesGot.what = 18;
							Dashboard.uiHandler.sendMessage(scesGot);
						}

						if (scratchType.equals("1")) {
							settings.freeScratchCount = settings.freeScratchCount - 1;

						}
						JSONObject params = new JSONObject();
						try {
							params.put(JsonKeys.cardNumber, value);
							params.put(JsonKeys.ticket, ticket);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MessageSender.send(params, MessageTypes.scresCode);

					}
					scratchView1.setScratchable(false);
					scratchView3.setScratchable(false);
					scratchView4.setScratchable(false);
					scratchView5.setScratchable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Square 3

		scratchView3.setOnScratchCallback(new WScratchView.a_2() {
			// Scratch callback for square 2; it reads entry 2 and locks the other four squares.
			@Override
			public void a(float percent) {
				try {
					scratchedOnce = true;
					if (awaitingFirstScratch) {
						if (percent > 80) {
							awaitingFirstScratch = false;
							dataLoaded = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (resultReady) {
										resultShown = true;
										revealAll();
									} else {
										resultShown = false;
									}

								}
							}, 300);

						}
					}
					if (canScratch) {

						String value = shuffledCards.get(2);
						canScratch = false;
						cardNumber = Integer.valueOf(value);
						cardIndex = 2;

						if (scratchType.equals("0")) {

							settings.miniGameCoins = settings.miniGameCoins - 2;

							Message scesGot = new Message();
							scesGot.what = 18;
							Dashboard.uiHandler.sendMessage(scesGot);
						}

						if (scratchType.equals("1")) {
							settings.freeScratchCount = settings.freeScratchCount - 1;

						}

						JSONObject params = new JSONObject();
						try {
							params.put(JsonKeys.cardNumber, value);
							params.put(JsonKeys.ticket, ticket);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MessageSender.send(params, MessageTypes.scresCode);

					}
					scratchView2.setScratchable(false);
					scratchView1.setScratchable(false);
					scratchView4.setScratchable(false);
					scratchView5.setScratchable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Square 4

		scratchView4.setOnScratchCallback(new WScratchView.a_2() {
			// Scratch callback for square 3; it reads entry 3 and locks the other four squares.
			@Override
			public void a(float percent) {
				try {

					scratchedOnce = true;
					if (awaitingFirstScratch) {
						if (percent > 80) {
							awaitingFirstScratch = false;
							dataLoaded = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (resultReady) {
										resultShown = true;
										revealAll();
									} else {
										resultShown = false;
									}

								}
							}, 300);

						}
					}
					if (canScratch) {

						String value = shuffledCards.get(3);
						canScratch = false;
						cardNumber = Integer.valueOf(value);
						cardIndex = 3;

						if (scratchType.equals("0")) {

							settings.miniGameCoins = settings.miniGameCoins - 2;

							Message scesGot = new Message();
							scesGot.what = 18;
							Dashboard.uiHandler.sendMessage(scesGot);
						}

						if (scratchType.equals("1")) {
							settings.freeScratchCount = settings.freeScratchCount - 1;

						}

						JSONObject params = new JSONObject();
						try {
							params.put(JsonKeys.cardNumber, value);
							params.put(JsonKeys.ticket, ticket);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MessageSender.send(params, MessageTypes.scresCode);
					}

					scratchView2.setScratchable(false);
					scratchView3.setScratchable(false);
					scratchView1.setScratchable(false);
					scratchView5.setScratchable(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Square 5

		scratchView5.setOnScratchCallback(new WScratchView.a_2() {
			// Scratch callback for square 4; it reads entry 4 and locks the other four squares.
			@Override
			public void a(float percent) {
				try {
					scratchedOnce = true;
					if (awaitingFirstScratch) {
						if (percent > 80) {
							awaitingFirstScratch = false;
							dataLoaded = false;

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (resultReady) {
										resultShown = true;
										revealAll();
									} else {
										resultShown = false;
									}

								}
							}, 300);

						}
					}
					if (canScratch) {
						String value = shuffledCards.get(4);
						canScratch = false;
						cardNumber = Integer.valueOf(value);
						cardIndex = 4;

						if (scratchType.equals("0")) {

							settings.miniGameCoins = settings.miniGameCoins - 2;

							Message scesGot = new Message();
							scesGot.what = 18;
							Dashboard.uiHandler.sendMessage(scesGot);
						}
						if (scratchType.equals("1")) {

							settings.freeScratchCount = settings.freeScratchCount - 1;

						}

						JSONObject params = new JSONObject();
						try {
							params.put(JsonKeys.cardNumber, value);
							params.put(JsonKeys.ticket, ticket);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MessageSender.send(params, MessageTypes.scresCode);
					}
					scratchView2.setScratchable(false);
					scratchView3.setScratchable(false);
					scratchView1.setScratchable(false);
					scratchView4.setScratchable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The texts here depend on freeScratchCount: above zero shows the free-play texts,
		// exactly zero shows the paid "Play For 2" texts, and below zero leaves the layout
		// defaults.
		if (settings.freeScratchCount > 0) {
			messageText1.setVisibility(View.GONE);
			messageIcon.setVisibility(View.GONE);
			messageText3.setText(getResources().getString(R.string.Scratch_the_card_and_Get));
			buttonText.setText(getResources().getString(R.string.Play_For_Free));
			coinIcon.setVisibility(View.GONE);
		}

		if (settings.freeScratchCount == 0) {
			buttonText.setText("Play For 2");
			coinIcon.setVisibility(View.VISIBLE);
			messageText1.setVisibility(View.VISIBLE);
			messageIcon.setVisibility(View.VISIBLE);

		}

		// Animation

		toMiddleAnimation = AnimationUtils.loadAnimation(this, R.anim.to_middle);
		toMiddleAnimation.setAnimationListener(this);

		// The shuffle runs before any entry is added, and "0" to "4" are appended in order after
		// it, so the list ends up as ["0","1","2","3","4"] and square i sends card number i.
		Collections.shuffle(shuffledCards);
		for (int r = 0; r < 5; r++) {
			shuffledCards.add(String.valueOf(r));
		}

		// Coin counter
		FrameLayout.LayoutParams params_scratchLayout = (FrameLayout.LayoutParams) findViewById(R.id.scratch_coin)
				.getLayoutParams();
		// Widths here go through scaleHeight and heights through scaleWidth, the same pairing as
		// the manual formulas below, where horizontal sizes scale screenHeight against 1280 and
		// vertical sizes scale screenWidth against 720.
		params_scratchLayout.width = settings.scaleHeight(237);
		params_scratchLayout.height = settings.scaleWidth(81);
		params_scratchLayout.topMargin = settings.scaleWidth(20);
		params_scratchLayout.leftMargin = settings.scaleHeight(110);

		// Layout_mainlayout
		FrameLayout.LayoutParams params_mainLayout = (FrameLayout.LayoutParams) findViewById(R.id.layout_screatch)
				.getLayoutParams();
		// Multiplying and dividing by the same base keeps the full screen size; the width is set
		// from screenHeight and the height from screenWidth.
		int mainLayHeight = settings.screenHeight * 1280 / 1280;
		int mainLayWidth = settings.screenWidth * 720 / 720;
		params_mainLayout.width = mainLayHeight;
		params_mainLayout.height = mainLayWidth;

		// Layout_Title
		LinearLayout.LayoutParams param_title = (LinearLayout.LayoutParams) findViewById(R.id.scratch_title)
				.getLayoutParams();
		int marginTop = settings.screenWidth * 40 / 720;
		param_title.topMargin = marginTop;

		// Layout_Line
		LinearLayout.LayoutParams param_lay_child = (LinearLayout.LayoutParams) findViewById(R.id.line3)
				.getLayoutParams();
		// The line is 500/1280 of screenHeight wide and 4/720 of screenWidth tall; with a
		// screenWidth of 1080 that is 6 px.
		int layHeight = settings.screenHeight * 500 / 1280;
		int layWidth = settings.screenWidth * 4 / 720;
		param_lay_child.width = layHeight;
		param_lay_child.height = layWidth;

		// Line One
		FrameLayout.LayoutParams param_chuild_lay = (FrameLayout.LayoutParams) findViewById(R.id.layout_frame1)
				.getLayoutParams();
		int marginTop_1 = settings.screenWidth * 200 / 720;
		param_chuild_lay.topMargin = marginTop_1;

		// frmae_child
		FrameLayout.LayoutParams params_frame_child = (FrameLayout.LayoutParams) findViewById(R.id.frmae_child)
				.getLayoutParams();
		int marginLeft = settings.screenWidth * 30 / 720;
		int marginRight = settings.screenWidth * 30 / 720;
		params_frame_child.leftMargin = marginLeft;
		params_frame_child.rightMargin = marginRight;

		// frmae_child1
		LinearLayout.LayoutParams params_frame_child_1 = (LinearLayout.LayoutParams) findViewById(R.id.frmae_child1)
				.getLayoutParams();
		// Each square's frame is 240/720 of screenWidth tall with 10/720 margins on both sides;
		// the same figures are repeated for squares 2 to 5.
		int layHeight_1 = settings.screenWidth * 240 / 720;
		int margin = settings.screenWidth * 10 / 720;
		params_frame_child_1.leftMargin = margin;
		params_frame_child_1.rightMargin = margin;
		params_frame_child_1.height = layHeight_1;

		// Image_1
		FrameLayout.LayoutParams param_image_1 = (FrameLayout.LayoutParams) findViewById(R.id.image1).getLayoutParams();
		// Coin image size for square 0; for example screenHeight 1920 and screenWidth 1080 give
		// 1920 * 180 / 1280 = 270 px wide and 1080 * 220 / 720 = 330 px tall.
		int widthImgL = settings.screenHeight * 180 / 1280;
		int heightImgL = settings.screenWidth * 220 / 720;

		ImageView img_1 = (ImageView) findViewById(R.id.image1);
		img_1.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_image_1.width = widthImgL;
		param_image_1.height = heightImgL;

		// TextView_1
		FrameLayout.LayoutParams param_text_1 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_chiptxt1)
				.getLayoutParams();
		int margin_txt = settings.screenWidth * 30 / 720;
		param_text_1.bottomMargin = margin_txt;

		// Scratchview_1
		FrameLayout.LayoutParams param_scratch1 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_view1)
				.getLayoutParams();
		// The scratch view gets the same size and padding as the coin image under it, so the cover
		// lines up with the image; squares 2 to 5 repeat this pairing.
		int widthImgL1 = settings.screenHeight * 180 / 1280;
		int heightImgL1 = settings.screenWidth * 220 / 720;

		WScratchView imgsc_1 = (WScratchView) findViewById(R.id.scratch_view1);
		imgsc_1.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_scratch1.width = widthImgL1;
		param_scratch1.height = heightImgL1;

		// frmae_child2
		LinearLayout.LayoutParams params_frame_child_2 = (LinearLayout.LayoutParams) findViewById(R.id.layout_image2)
				.getLayoutParams();
		int layHeight_2 = settings.screenWidth * 240 / 720;
		int margin_2 = settings.screenWidth * 10 / 720;
		params_frame_child_2.leftMargin = margin_2;
		params_frame_child_2.rightMargin = margin_2;
		params_frame_child_2.height = layHeight_2;

		// Image_2
		FrameLayout.LayoutParams param_image_2 = (FrameLayout.LayoutParams) findViewById(R.id.image2).getLayoutParams();
		int widthImgL2 = settings.screenHeight * 180 / 1280;
		int heightImgL2 = settings.screenWidth * 220 / 720;

		ImageView img_2 = (ImageView) findViewById(R.id.image2);
		img_2.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_image_2.width = widthImgL2;
		param_image_2.height = heightImgL2;

		// TextView_2
		FrameLayout.LayoutParams param_text_2 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_chiptxt2)
				.getLayoutParams();
		int margin_txt_2 = settings.screenWidth * 30 / 720;
		param_text_2.bottomMargin = margin_txt_2;

		// Scratchview_2
		FrameLayout.LayoutParams param_scratch2 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_view2)
				.getLayoutParams();
		int widthImgL2_1 = settings.screenHeight * 180 / 1280;
		int heightImgL2_1 = settings.screenWidth * 220 / 720;

		WScratchView imgsc_2 = (WScratchView) findViewById(R.id.scratch_view2);
		imgsc_2.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_scratch2.width = widthImgL2_1;
		param_scratch2.height = heightImgL2_1;

		// frmae_child_3
		LinearLayout.LayoutParams params_frame_child_3 = (LinearLayout.LayoutParams) findViewById(R.id.layout_image3)
				.getLayoutParams();
		int layHeight_3 = settings.screenWidth * 240 / 720;
		int margin_3 = settings.screenWidth * 10 / 720;
		params_frame_child_3.leftMargin = margin_3;
		params_frame_child_3.rightMargin = margin_3;
		params_frame_child_3.height = layHeight_3;

		// Image_3
		FrameLayout.LayoutParams param_image_3 = (FrameLayout.LayoutParams) findViewById(R.id.image3).getLayoutParams();
		int widthImgL3 = settings.screenHeight * 180 / 1280;
		int heightImgL3 = settings.screenWidth * 220 / 720;

		ImageView img_3 = (ImageView) findViewById(R.id.image3);
		img_3.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_image_3.width = widthImgL3;
		param_image_3.height = heightImgL3;

		// Text_3
		FrameLayout.LayoutParams param_text_3 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_chiptxt3)
				.getLayoutParams();
		int margin_txt_3 = settings.screenWidth * 30 / 720;
		param_text_3.bottomMargin = margin_txt_3;

		// Scratchview_3
		FrameLayout.LayoutParams param_scratch3 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_view3)
				.getLayoutParams();
		int widthImgL3_1 = settings.screenHeight * 180 / 1280;
		int heightImgL3_1 = settings.screenWidth * 220 / 720;

		WScratchView imgsc_3 = (WScratchView) findViewById(R.id.scratch_view3);
		imgsc_3.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_scratch3.width = widthImgL3_1;
		param_scratch3.height = heightImgL3_1;

		// frmae_child_4
		LinearLayout.LayoutParams params_frame_child_4 = (LinearLayout.LayoutParams) findViewById(R.id.layout_image4)
				.getLayoutParams();
		int layHeight_4 = settings.screenWidth * 240 / 720;
		int margin_4 = settings.screenWidth * 10 / 720;
		params_frame_child_4.leftMargin = margin_4;
		params_frame_child_4.rightMargin = margin_4;
		params_frame_child_4.height = layHeight_4;

		// Image_4
		FrameLayout.LayoutParams param_image_4 = (FrameLayout.LayoutParams) findViewById(R.id.image4).getLayoutParams();
		int widthImgL4 = settings.screenHeight * 180 / 1280;
		int heightImgL4 = settings.screenWidth * 220 / 720;

		ImageView img_4 = (ImageView) findViewById(R.id.image4);
		img_4.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_image_4.width = widthImgL4;
		param_image_4.height = heightImgL4;

		// Text_4
		FrameLayout.LayoutParams param_text_4 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_chiptxt4)
				.getLayoutParams();
		int margin_txt_4 = settings.screenWidth * 30 / 720;
		param_text_4.bottomMargin = margin_txt_4;

		// Scratchview_4
		FrameLayout.LayoutParams param_scratch4 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_view4)
				.getLayoutParams();
		int widthImgL4_1 = settings.screenHeight * 180 / 1280;
		int heightImgL4_1 = settings.screenWidth * 220 / 720;

		WScratchView imgsc_4 = (WScratchView) findViewById(R.id.scratch_view4);
		imgsc_4.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_scratch4.width = widthImgL4_1;
		param_scratch4.height = heightImgL4_1;

		// frmae_child_5
		LinearLayout.LayoutParams params_frame_child_5 = (LinearLayout.LayoutParams) findViewById(R.id.layout_image5)
				.getLayoutParams();
		int layHeight_5 = settings.screenWidth * 240 / 720;
		int margin_5 = settings.screenWidth * 10 / 720;
		params_frame_child_5.leftMargin = margin_5;
		params_frame_child_5.rightMargin = margin_5;
		params_frame_child_5.height = layHeight_5;

		// Image_5
		FrameLayout.LayoutParams param_image_5 = (FrameLayout.LayoutParams) findViewById(R.id.image5).getLayoutParams();
		int widthImgL5 = settings.screenHeight * 180 / 1280;
		int heightImgL5 = settings.screenWidth * 220 / 720;

		ImageView img_5 = (ImageView) findViewById(R.id.image5);
		img_5.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_image_5.width = widthImgL5;
		param_image_5.height = heightImgL5;

		// Text_5
		FrameLayout.LayoutParams param_text_5 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_chiptxt5)
				.getLayoutParams();
		int margin_txt_5 = settings.screenWidth * 30 / 720;
		param_text_5.bottomMargin = margin_txt_5;

		// Scratchview_5
		FrameLayout.LayoutParams param_scratch5 = (FrameLayout.LayoutParams) findViewById(R.id.scratch_view5)
				.getLayoutParams();
		int widthImgL5_1 = settings.screenHeight * 180 / 1280;
		int heightImgL5_1 = settings.screenWidth * 220 / 720;

		WScratchView imgsc_5 = (WScratchView) findViewById(R.id.scratch_view5);
		imgsc_5.setPadding(settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720,
				settings.screenHeight * 100 / 1280, settings.screenWidth * 100 / 720);

		param_scratch5.width = widthImgL5_1;
		param_scratch5.height = heightImgL5_1;

		// Description
		FrameLayout.LayoutParams params_src = (FrameLayout.LayoutParams) findViewById(R.id.layout_src).getLayoutParams();
		// Lifts the description block above the start button by 180/720 of screenWidth.
		int margin_6 = settings.screenWidth * 180 / 720;
		params_src.bottomMargin = margin_6;

		// description icon
		LinearLayout.LayoutParams param_icon = (LinearLayout.LayoutParams) findViewById(R.id.scr_msg2)
				.getLayoutParams();
		int width_6_icon = settings.screenHeight * 72 / 1280;
		int height_6_icon = settings.screenWidth * 72 / 720;
		int margin_7 = settings.screenHeight * 10 / 1280;
		param_icon.leftMargin = margin_7;
		param_icon.width = width_6_icon;
		param_icon.height = height_6_icon;

		// Description
		LinearLayout.LayoutParams param_txt1 = (LinearLayout.LayoutParams) findViewById(R.id.scr_msg3)
				.getLayoutParams();
		int margin_txt1 = settings.screenHeight * 10 / 1280;
		param_txt1.leftMargin = margin_txt1;

		// Start Button
		FrameLayout.LayoutParams params_stBtn = (FrameLayout.LayoutParams) findViewById(R.id.scr_startBtn)
				.getLayoutParams();
		// Start button size; for example screenHeight 1920 and screenWidth 1080 give 1920 * 253 /
		// 1280 = 379 px wide and 1080 * 81 / 720 = 121 px tall after integer truncation.
		int height_6_startBtn = settings.screenHeight * 253 / 1280;
		int width_6_startBtn = settings.screenWidth * 81 / 720;
		int margin_8 = settings.screenWidth * 40 / 720;
		params_stBtn.bottomMargin = margin_8;
		params_stBtn.width = height_6_startBtn;
		params_stBtn.height = width_6_startBtn;

		// Text Button
		LinearLayout.LayoutParams param_text1 = (LinearLayout.LayoutParams) findViewById(R.id.scr_txtonbtn)
				.getLayoutParams();
		int margin_txt_1 = settings.screenWidth * 6 / 720;
		param_text1.bottomMargin = margin_txt_1;

		// Coin icon
		LinearLayout.LayoutParams param_txt_icon = (LinearLayout.LayoutParams) findViewById(R.id.scr_coinicon)
				.getLayoutParams();
		int width_6_coinIcon = settings.screenHeight * 36 / 1280;
		int height_6_coinIcon = settings.screenWidth * 36 / 720;
		int margin_9 = settings.screenWidth * 4 / 720;
		int margin_10 = settings.screenHeight * 10 / 1280;
		param_txt_icon.bottomMargin = margin_9;
		param_txt_icon.leftMargin = margin_10;
		param_txt_icon.rightMargin = margin_10;
		param_txt_icon.width = width_6_coinIcon;
		param_txt_icon.height = height_6_coinIcon;

		FrameLayout.LayoutParams params1CloseBtn = (FrameLayout.LayoutParams) findViewById(R.id.close_btn_scratch)
				.getLayoutParams();
		// The close and home buttons are square, 81 units on both sides via scaleWidth, and sit 20
		// units from the top and from their screen edge.
		params1CloseBtn.width = settings.scaleWidth(81);
		params1CloseBtn.height = settings.scaleWidth(81);
		params1CloseBtn.topMargin = settings.scaleWidth(20);
		params1CloseBtn.rightMargin = settings.scaleHeight(20);

		FrameLayout.LayoutParams params1Home = (FrameLayout.LayoutParams) findViewById(R.id.scratch_home)
				.getLayoutParams();

		params1Home.width = settings.scaleWidth(81);
		params1Home.height = settings.scaleWidth(81);
		params1Home.topMargin = settings.scaleWidth(20);
		params1Home.leftMargin = settings.scaleHeight(20);

	}

	/**
	 * Walks a view tree depth-first, removing the background of every group and leaf and the image
	 * of every ImageView; a null group returns at once, and errors are caught so one failing view
	 * does not stop the walk.
	 */
	private void clearBackgrounds(ViewGroup group) {
		if (group == null) {
			return;
		}
		try {
			// Background errors on the group itself are ignored, so the children are still
			// visited.
			group.setBackgroundResource(0);
		} catch (Exception e) {
		}

		// Children are visited from the last index down to zero; nested groups recurse before
		// their siblings are handled.
		for (int index = group.getChildCount() - 1; index >= 0; --index) {
			View childAt = group.getChildAt(index);
			if (childAt instanceof ViewGroup) {
				// recursively clear children backgrounds
				clearBackgrounds((ViewGroup) childAt);
			} else {
				if (childAt != null) {
					// drop image and background
					try {
						if (childAt instanceof ImageView) {
							try {
								((ImageView) childAt).setImageResource(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						childAt.setBackgroundResource(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The parent is called first, and the clean-up below still runs on the views, which remain
		// reachable until the activity is released.
		super.onDestroy();

		// Clear backgrounds of the whole view tree
		try {
			// A null lookup returns at once inside clearBackgrounds; a view that is not a
			// FrameLayout throws here and the exception is ignored, skipping the tree walk.
			FrameLayout root = (FrameLayout) findViewById(R.id.main_frame);
			clearBackgrounds(root);
		} catch (Exception e) {
		}

		// Dismiss the dialog if it is still showing
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// Turn off loading indicator and destroy it
		try {

			if (loadingHelper != null) {

				// Released and set to null, so later code in this instance must not use
				// loadingHelper without a null check.
				loadingHelper.release();
				loadingHelper = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Clears the field views one by one as well; an exception on any of them is logged and
			// the rest of this block is skipped.
			scratchLayout.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);

			coinText.setBackgroundResource(0);
			homeButton.setBackgroundResource(0);
			childFrame1.setBackgroundResource(0);

			imageLayout2.setBackgroundResource(0);

			imageLayout3.setBackgroundResource(0);

			imageLayout4.setBackgroundResource(0);

			imageLayout5.setBackgroundResource(0);

			coinImage1.setBackgroundResource(0);

			coinImage2.setBackgroundResource(0);

			coinImage3.setBackgroundResource(0);

			coinImage4.setBackgroundResource(0);

			coinImage5.setBackgroundResource(0);

			messageIcon.setBackgroundResource(0);

			startButton.setBackgroundResource(0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		// Back finishes the screen with the same exit transition as the close button, but does not
		// change isHomePressed.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * Locks or unlocks all five squares together; used to block scratching until a start reply
	 * succeeds and to lock the board on reset.
	 */
	private void setAllScratchable(boolean isScratchable) {
		scratchView1.setScratchable(isScratchable);
		scratchView2.setScratchable(isScratchable);
		scratchView3.setScratchable(isScratchable);
		scratchView4.setScratchable(isScratchable);
		scratchView5.setScratchable(isScratchable);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new handler is made only when the static one is null; otherwise the existing one is
		// registered again.
		if (messageHandler == null) {
			createHandler();
		}

		// Balances below one million use the plain number format, for example 999999; one million
		// and above use formatLargeNumber.
		if (settings.miniGameCoins < 1000000L) {
			coinText.setText("" + settings.plainFormat.format(settings.miniGameCoins));
		} else {
			coinText.setText("" + GameConfig.formatLargeNumber(settings.miniGameCoins));
		}

		// Routes server messages to this screen while it is in the foreground.
		ConnectionManager.setMessageHandler(messageHandler);

		// Points the game server at this activity as its context and activity.
		settings.gameServer.context = this;
		settings.gameServer.activity = this;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Called on each of the five squares whenever any started activity returns a result,
		// whatever the request or result code.
		scratchView1.a();

		scratchView2.a();
		scratchView3.a();
		scratchView4.a();
		scratchView5.a();

	}

	/**
	 * Uncovers all five squares right away, then one second later either shows the better-luck
	 * message and resets, or opens the winner screen and resets, depending on prizeAmount. It must
	 * run after message 12 has set prizeAmount and the chip texts for this round.
	 */
	protected void revealAll() {

		// Zero means the scratched square held no reward; the message text switches to better luck
		// at once, before the delayed reset.
		if (prizeAmount == 0) {
			messageText1.setVisibility(View.GONE);
			messageIcon.setVisibility(View.GONE);
			messageText3.setText(getResources().getString(R.string.Opps_Better_Luck_Next_Time));

			// The one-second delay keeps the uncovered board on screen before it is reset.
			final Handler handler = new Handler();

			final Runnable r = new Runnable() {
				public void run() {

					// Resets the round flags; canScratch is true again, but the squares stay
					// locked until the next start reply calls setAllScratchable(true).
					canScratch = true;
					awaitingFirstScratch = true;
					resultReady = false;
					setAllScratchable(false);

					// Restores the covers that the immediate reveal below removed.
					scratchView1.setScratchAll(false);
					scratchView2.setScratchAll(false);
					scratchView3.setScratchAll(false);
					scratchView4.setScratchAll(false);
					scratchView5.setScratchAll(false);

					// Hides the chip amounts and puts the plain coin image back on every square,
					// removing the better-luck images of the last result.
					chipText1.setVisibility(View.GONE);
					chipText2.setVisibility(View.GONE);
					chipText3.setVisibility(View.GONE);
					chipText4.setVisibility(View.GONE);
					chipText5.setVisibility(View.GONE);
					coinImage1.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage2.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage3.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage4.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage5.setBackgroundResource(R.drawable.scratch_coinimage);
					scratchView1.setVisibility(View.VISIBLE);
					scratchView2.setVisibility(View.VISIBLE);
					scratchView3.setVisibility(View.VISIBLE);
					scratchView4.setVisibility(View.VISIBLE);
					scratchView5.setVisibility(View.VISIBLE);

					// Each square gets a fresh scratch_here cover.
					scratchView1.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView2.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView3.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView4.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView5.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));

					scratchView1.a();
					scratchView2.a();
					scratchView3.a();
					scratchView4.a();
					scratchView5.a();

					// Restores the default so the next round's timer decides again whether the
					// reveal waits for the result.
					resultShown = true;

					// A negative freeScratchCount matches neither branch and leaves the button and
					// message texts as they were.
					if (settings.freeScratchCount > 0) {
						messageText1.setVisibility(View.GONE);
						messageIcon.setVisibility(View.GONE);
						messageText3.setText(getResources().getString(R.string.Scratch_the_card_and_Get));
						buttonText.setText(getResources().getString(R.string.Play_For_Free));
						coinIcon.setVisibility(View.GONE);

					}

					if (settings.freeScratchCount == 0) {
						buttonText.setText(getResources().getString(R.string.Play_for) + " 2");
						coinIcon.setVisibility(View.VISIBLE);
						messageText3.setText(getResources().getString(R.string.to_Scratch_card_and_win));
						messageText1.setVisibility(View.VISIBLE);
						messageIcon.setVisibility(View.VISIBLE);
					}
					// The start button is shown again so the player can request another round; it
					// was hidden when the previous round started.
					startButton.setVisibility(View.VISIBLE);
				}
			};
			handler.postDelayed(r, 1000);

		} else {

			final Handler handler = new Handler();
			final Runnable r = new Runnable() {
				public void run() {

					// Opens the winner screen with winner type 4 and the won amount, then resets
					// the board behind it.
					Intent intent = new Intent(getApplicationContext(), Activity_Winner.class);
					intent.putExtra(JsonKeys.winnerType, 4);
					intent.putExtra(JsonKeys.prizeAmount, prizeAmount);
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

					canScratch = true;
					awaitingFirstScratch = true;
					resultReady = false;
					setAllScratchable(false);

					scratchView1.setScratchAll(false);
					scratchView2.setScratchAll(false);
					scratchView3.setScratchAll(false);
					scratchView4.setScratchAll(false);
					scratchView5.setScratchAll(false);

					chipText1.setVisibility(View.GONE);
					chipText2.setVisibility(View.GONE);
					chipText3.setVisibility(View.GONE);
					chipText4.setVisibility(View.GONE);
					chipText5.setVisibility(View.GONE);
					coinImage1.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage2.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage3.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage4.setBackgroundResource(R.drawable.scratch_coinimage);
					coinImage5.setBackgroundResource(R.drawable.scratch_coinimage);
					scratchView1.setVisibility(View.VISIBLE);
					scratchView2.setVisibility(View.VISIBLE);
					scratchView3.setVisibility(View.VISIBLE);
					scratchView4.setVisibility(View.VISIBLE);
					scratchView5.setVisibility(View.VISIBLE);

					scratchView1.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView2.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView3.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView4.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));
					scratchView5.setScratchDrawable(getResources().getDrawable(R.drawable.scratch_here));

					scratchView1.a();
					scratchView2.a();
					scratchView3.a();
					scratchView4.a();
					scratchView5.a();

					resultShown = true;

					if (settings.freeScratchCount > 0) {
						messageText1.setVisibility(View.GONE);
						messageIcon.setVisibility(View.GONE);
						messageText3.setText(getResources().getString(R.string.Scratch_the_card_and_Get));
						buttonText.setText(getResources().getString(R.string.Play_For_Free));
						coinIcon.setVisibility(View.GONE);

					}

					if (settings.freeScratchCount == 0) {
						buttonText.setText(getResources().getString(R.string.Play_for) + " 2");
						coinIcon.setVisibility(View.VISIBLE);
						messageText3.setText(getResources().getString(R.string.to_Scratch_card_and_win));
						messageText1.setVisibility(View.VISIBLE);
						messageIcon.setVisibility(View.VISIBLE);
					}
					startButton.setVisibility(View.VISIBLE);

				}
			};
			handler.postDelayed(r, 1000);
		}

		// runOnUiThread runs at once when already on the UI thread, so the full reveal happens
		// before the one-second reset posted above.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					scratchView1.setScratchAll(true);
					scratchView2.setScratchAll(true);
					scratchView3.setScratchAll(true);
					scratchView4.setScratchAll(true);
					scratchView5.setScratchAll(true);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Builds the static handler that receives server replies by message code: connection state
	 * (70, 71), close (19), start reply (11), coin shop data (16) and scratch result (12). More
	 * than one if block can match only if codes repeat, and every path returns false.
	 */
	private void createHandler() {

		messageHandler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {

				// connection lost
				if (msg.what == 70) {
					// Shows the reconnecting message; it stays until message 71 hides it.
					try {
						loadingHelper.showMessage(getString(R.string.Re_establishing_lost_connection) + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// connection restored
				if (msg.what == 71) {
					try {
						loadingHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// close this screen
				if (msg.what == 19) {

					// Hides any loading message before finishing, so it is not left on screen.
					try {
						loadingHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}

					finish();
					overridePendingTransition(R.anim.none, R.anim.activity_gone);
				}

				// answer to the start request
				if (msg.what == 11) {

					// Turn off loading indicator
					try {
						loadingHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A reply that cannot be parsed or has no success field leaves success false,
					// so the squares stay locked.
					boolean success = false;
					try {
						JSONObject response = new JSONObject(msg.obj.toString());
						success = response.getBoolean(JsonKeys.success);

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (success) {
						setAllScratchable(true);
					}

					// The reply is parsed a second time for its data; data is read before success1
					// is checked, so a reply without a data object goes to the catch and neither
					// the game state nor the dialog is set.
					try {
						JSONObject response = new JSONObject(msg.obj.toString());

						boolean success1 = response.getBoolean(JsonKeys.success);
						JSONObject data = response.getJSONObject(JsonKeys.data);

						if (success1) {

							// A coinBalance that is not a whole number throws here, so ticket and
							// scratchType are left as they were although the squares were already
							// unlocked above.
							settings.miniGameCoins = Long.parseLong(data.getString(JsonKeys.coinBalance));

							if (data.has(JsonKeys.ticket)) {
								ticket = data.getString(JsonKeys.ticket);
							}

							// canScratch turns true only when the reply carries a scratchType, so
							// a reply without it unlocks the squares but sends no scratch request.
							if (data.has(JsonKeys.scratchType)) {
								scratchType = data.getString(JsonKeys.scratchType);
								canScratch = true;

								// Same free-scratch text rules as in onCreate; a negative
								// freeScratchCount leaves the texts unchanged.
								if (settings.freeScratchCount > 0) {
									messageText1.setVisibility(View.GONE);
									messageIcon.setVisibility(View.GONE);
									messageText3.setText(getResources().getString(R.string.Scratch_the_card_and_Get));
									buttonText.setText(getResources().getString(R.string.Play_For_Free));
									coinIcon.setVisibility(View.GONE);
								}

								if (settings.freeScratchCount == 0) {
									buttonText.setText(getResources().getString(R.string.Play_for) + " 2");
									coinIcon.setVisibility(View.VISIBLE);
									messageText1.setVisibility(View.VISIBLE);
									messageIcon.setVisibility(View.VISIBLE);
								}
							}

						} else {

							// On a failed start the start button stops taking clicks, and a Buy
							// Coins dialog with Yes and No opens.
							startButton.setClickable(false);
							dialog = new Dialog(Activity_scratchGame.this, R.style.Theme_Transparent);
							dialog.setContentView(R.layout.activity_dialog);

							TextView titleText = ((TextView) dialog.findViewById(R.id.dialog_title));
							titleText.setTypeface(settings.boldTypeface);

							TextView msgText = ((TextView) dialog.findViewById(R.id.dialog_message));
							msgText.setTypeface(settings.boldTypeface);

							TextView btn1 = ((TextView) dialog.findViewById(R.id.dialog_btn1));
							TextView btn2 = ((TextView) dialog.findViewById(R.id.dialog_btn2));

							btn1.setTypeface(settings.boldTypeface);
							btn2.setTypeface(settings.boldTypeface);

							btn1.setText(getResources().getString(R.string.Yes));
							btn2.setText(getResources().getString(R.string.No));

							titleText.setText(getResources().getString(R.string.Buy_Coins));

							msgText.setText(getResources().getString(R.string.You_do_not_have_Enough_Coins));

							// Dialog text sizes follow the same 1280-based scaling as the main
							// screen; for example a screenHeight of 1920 gives a 54 px title.
							titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 36 / 1280);
							msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 30 / 1280);
							btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 24 / 1280);
							btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight * 24 / 1280);

							// dialog_frame1
							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1)
									.getLayoutParams();
							params1.height = settings.screenWidth * 360 / 720;
							params1.width = settings.screenHeight * 600 / 1280;

							// Msg
							FrameLayout.LayoutParams param_msg = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
							int margin = settings.screenHeight * 30 / 1280;
							param_msg.leftMargin = margin;
							param_msg.rightMargin = margin;

							// Line
							LinearLayout.LayoutParams param_line = (LinearLayout.LayoutParams) dialog
									.findViewById(R.id.dialog_line).getLayoutParams();
							// The dialog line is 400/1280 of screenHeight wide and 8/720 of
							// screenWidth tall; the local names hold the opposite meaning of their
							// use.
							int width = settings.screenWidth * 8 / 720;
							int height = settings.screenHeight * 400 / 1280;
							param_line.height = width;
							param_line.width = height;

							// LinearLayout
							FrameLayout.LayoutParams param_l2 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
							int marginBottom = settings.screenWidth * 30 / 720;
							param_l2.bottomMargin = marginBottom;

							// Btn
							LinearLayout.LayoutParams params_btn1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
							params_btn1.width = settings.screenHeight * 152 / 1280;
							params_btn1.height = settings.screenWidth * 60 / 720;

							LinearLayout.LayoutParams params_btn2 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
							params_btn2.width = settings.screenHeight * 152 / 1280;
							params_btn2.height = settings.screenWidth * 60 / 720;

							int margin_btn = settings.screenHeight * 30 / 1280;
							params_btn2.leftMargin = margin_btn;

							// Title
							LinearLayout.LayoutParams params_txt = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
							int topMargin = settings.screenWidth * 30 / 720;
							params_txt.topMargin = topMargin;

							btn1.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {

									// With shop data already cached, Yes opens the coin shop with
									// it and closes this screen; otherwise it asks the server for
									// shop data, which arrives as message 16 and opens the shop
									// from there.
									if (settings.tracker.shopData.length() > 0) {

										Intent intent = new Intent(getApplicationContext(), Coin_per.class);
										intent.putExtra("OBJ", settings.tracker.shopData.toString());
										startActivity(intent);
										overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
										finish();
										overridePendingTransition(R.anim.none, R.anim.activity_gone);
									} else {
										MessageSender.send(new JSONObject(), MessageTypes.cnsCode);

									}

									dialog.dismiss();
								}
							});

							// No closes the dialog and leaves the screen.
							btn2.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {

									dialog.dismiss();

									finish();
									overridePendingTransition(R.anim.none, R.anim.activity_gone);

								}
							});

							// Showing a dialog on a finishing activity would fail, so it is
							// skipped then.
							if (!isFinishing()) {
								dialog.show();
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// get more coins
				if (msg.what == 16) {

					try {
						loadingHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {

						JSONObject response = new JSONObject(msg.obj.toString());

						// Caches the shop data so later coin clicks open the shop without asking
						// the server again.
						settings.tracker.shopData = response;

						Intent intent = new Intent(getApplicationContext(), Coin_per.class);

						// The shop gets the raw reply text, and this screen finishes behind it.
						intent.putExtra("OBJ", msg.obj.toString());
						startActivity(intent);
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// scratch result
				if (msg.what == 12) {

					// Turn off loading indicator
					try {
						loadingHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// resultReady is set before parsing, so a reply that fails to parse still lets
					// the reveal timer call revealAll with the previous prizeAmount.
					dataLoaded = true;
					resultReady = true;
					try {

						JSONObject response = new JSONObject(msg.obj.toString());
						JSONObject data = response.getJSONObject(JsonKeys.data);
						rewardArray = data.getJSONArray(JsonKeys.rewards);

						// One slot per reward in the reply; the code below reads indexes 0 to 4
						// and cardNumber, so fewer than five rewards throws and stops the update
						// partway.
						rewardValues = new int[data.getJSONArray(JsonKeys.rewards).length()];
						rewardFlags = new boolean[rewardValues.length];

						for (int i = 0; i < rewardValues.length; i++) {
							// The cast needs each reward to be an integer in the JSON; a decimal
							// or string reward throws ClassCastException and goes to the catch.
							rewardValues[i] = (Integer) rewardArray.get(i);
							rewardFlags[i] = false;
						}

						// For example rewards [5, 0, 0, 0, 20] give flags [true, false, false,
						// false, true].
						for (int i = 0; i < rewardValues.length; i++) {
							if (rewardValues[i] != 0) {
								rewardFlags[i] = true;
							} else {
								rewardFlags[i] = false;
							}
						}

						// The scratch type is taken again from this reply, replacing the value
						// from the start reply.
						scratchType = data.getString(JsonKeys.scratchType);
						// The prize is the reward at the slot sent in the scratch request. For
						// example, with rewards [0, 50, 0, 10, 0] and cardNumber 1, prizeAmount is
						// 50 and chips grows by 50.
						prizeAmount = rewardValues[cardNumber];

						settings.chips = settings.chips+prizeAmount;
						
						// Each square shows its amount on the coin image when its reward is
						// nonzero, and the better-luck image with the amount hidden when it is
						// zero; the covers keep these hidden until revealAll.
						if (rewardValues[0] == 0) {
							chipText1.setVisibility(View.GONE);
							coinImage1.setBackgroundResource(R.drawable.betterluck);
						} else {
							chipText1.setText("" + settings.plainFormat.format(rewardValues[0]));
							chipText1.setVisibility(View.VISIBLE);
							coinImage1.setBackgroundResource(R.drawable.scratch_coinimage);
						}

						if (rewardValues[1] == 0) {
							chipText2.setVisibility(View.GONE);
							coinImage2.setBackgroundResource(R.drawable.betterluck);
						} else {
							chipText2.setText("" + settings.plainFormat.format(rewardValues[1]));
							chipText2.setVisibility(View.VISIBLE);
							coinImage2.setBackgroundResource(R.drawable.scratch_coinimage);
						}

						if (rewardValues[2] == 0) {
							chipText3.setVisibility(View.GONE);
							coinImage3.setBackgroundResource(R.drawable.betterluck);
						} else {
							chipText3.setText("" + settings.plainFormat.format(rewardValues[2]));
							chipText3.setVisibility(View.VISIBLE);
							coinImage3.setBackgroundResource(R.drawable.scratch_coinimage);
						}

						if (rewardValues[3] == 0) {
							chipText4.setVisibility(View.GONE);
							coinImage4.setBackgroundResource(R.drawable.betterluck);
						} else {
							chipText4.setText("" + settings.plainFormat.format(rewardValues[3]));
							chipText4.setVisibility(View.VISIBLE);
							coinImage4.setBackgroundResource(R.drawable.scratch_coinimage);
						}

						if (rewardValues[4] == 0) {
							chipText5.setVisibility(View.GONE);
							coinImage5.setBackgroundResource(R.drawable.betterluck);
						} else {
							chipText5.setText("" + settings.plainFormat.format(rewardValues[4]));
							chipText5.setVisibility(View.VISIBLE);
							coinImage5.setBackgroundResource(R.drawable.scratch_coinimage);
						}

						// False only when the reveal timer fired before this reply arrived, so the
						// reveal happens here instead of in the timer.
						if (!resultShown) {
							revealAll();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning false lets the Handler run its own handleMessage as well.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

		// The coin counter opens the coin shop, using cached shop data when there is any;
		// otherwise it shows a wait message and asks the server, whose reply arrives as message
		// 16.
		if (v == coinText) {

			if (settings.tracker.shopData.length() > 0) {

				Intent intent = new Intent(this, Coin_per.class);
				intent.putExtra("OBJ", settings.tracker.shopData.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			} else {

				try {
					loadingHelper.showMessage(getResources().getString(R.string.PleaseWait));
				} catch (Exception e) {
					e.printStackTrace();
				}
				MessageSender.send(new JSONObject(), MessageTypes.cnsCode);

			}

		}

		if (v == homeButton) {

			// The click animation starts, but finish follows at once in the same call.
			homeButton.startAnimation(clickAnimation);

			// Home and close both finish the screen but leave isHomePressed set differently: true
			// for home, false for close.
			settings.isHomePressed = true;

			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}

		if (v == closeButton) {

			settings.isHomePressed = false;

			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}

		// Starting a round shows the wait message, asks the server, and hides the start button;
		// the reply arrives as message 11, and the button comes back only through the reset in
		// revealAll.
		if (v == startButton) {

			try {
				loadingHelper.showMessage(getResources().getString(R.string.PleaseWait));
			} catch (Exception e) {
				e.printStackTrace();
			}

			MessageSender.send(new JSONObject(), MessageTypes.gscbCode);
			startButton.setVisibility(View.GONE);

		}

	}

	/**
	 * Handles only the end of toMiddleAnimation. With revealPending true it needs rewardFlags
	 * filled by a scratch result, and reads indexes 0 to 4.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		if (animation == toMiddleAnimation) {

			// revealPending is never set false in this class, so this branch is the one that runs.
			if (revealPending) {
				if (rewardFlags[0] == true) {
					coinImage1.setBackgroundResource(R.drawable.scratch_coinimage);
				} else {
					coinImage1.setBackgroundResource(R.drawable.betterluck);
				}
				if (rewardFlags[1] == true) {
					coinImage2.setBackgroundResource(R.drawable.scratch_coinimage);
				} else {
					coinImage2.setBackgroundResource(R.drawable.betterluck);
				}

				if (rewardFlags[2] == true) {
					coinImage3.setBackgroundResource(R.drawable.scratch_coinimage);
				} else {
					coinImage3.setBackgroundResource(R.drawable.betterluck);
				}

				if (rewardFlags[3] == true) {
					coinImage4.setBackgroundResource(R.drawable.scratch_coinimage);
				} else {
					coinImage4.setBackgroundResource(R.drawable.betterluck);
				}

				if (rewardFlags[4] == true) {
					coinImage5.setBackgroundResource(R.drawable.scratch_coinimage);
				} else {
					coinImage5.setBackgroundResource(R.drawable.betterluck);
				}

			} else {
				// Flips the flag so the next end of the animation repaints the images.
				revealPending = !revealPending;
			}
		}
	}

	/**
	 * Required by Animation.AnimationListener; nothing happens on repeat or start.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
