/*
 * Shows the magic box bonus screen: a ring filled by gameState.magicBoxProgress against
 * magicBoxTop, a countdown until the box is full, and a collect button that pays the box out as
 * chips. onCreate sizes every view from a 1280 by 720 reference, labels the ring and draws the
 * first state, and onResume hands messageHandler to ConnectionManager so each 1161 tick counts
 * down and redraws the ring and button. A collect tap shows the chips, flies them with a
 * RewardAnimator and, above 10, sends the cbCode request. onAnimationEnd, gated by collectReady,
 * then runs the chips counter and, after the last tracked chip, opens Activity_Winner, zeroes
 * magicBoxProgress and finishes. All box and chip values live in the shared GameConfig singleton,
 * which this screen both reads and writes.
 */
package com.welritia.rummy;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.NumberCircleProgressBar;
import utils.PreferenceManager;
import utils.ProgressDialog2;
import utils.RewardAnimator;

/**
 * Listens to its own close and collect buttons and to the end of the chip animations it registers
 * on.
 */
public class Activity_MagicBox extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	/**
	 * Dialog that shows the reconnect text on handler code 70 and hides it on 71; onDestroy
	 * releases it and sets it to null.
	 */
	ProgressDialog2 messageHelper;

	Button collectButton;
	ImageView closeButton;

	TextView timerText, timerValueText1, timerValueText2, timerValueText3,
			timerValueText4, titleText, getChipsText, chipsText, timeLeftText;
	FrameLayout boxFrame;
	NumberCircleProgressBar progressBar;
	/**
	 * Shared GameConfig singleton: every size, typeface, chip count and box value here is read
	 * from it, and the collect path writes magicBoxProgress back into it.
	 */
	GameConfig gameState = GameConfig.getInstance();
	private boolean initialized = false;

	FrameLayout chipsFrame;
	ImageView smallChipsView;

	/**
	 * Read once when the activity is built, so later changes to magicBoxTop never move the ring's
	 * max.
	 */
	int maxProgress = (int) gameState.magicBoxTop;
	/**
	 * Seconds until the box fills: set by calculateTimeAndChips, then lowered by one on each 1161
	 * message. It may go negative, which is drawn as 0.
	 */
	int remainingSeconds;
	int winProgress;

	FrameLayout animationLayout;
	/**
	 * Ten chips used in a collect: the layout listener pins all of them over the coin icon, a tap
	 * shows them, and they are hidden again when the ninth one's animation ends.
	 */
	ImageView[] chipImages = new ImageView[10];

	/**
	 * Replaced on every startChipAnimations call; onAnimationEnd compares the ending animation
	 * against this object's current animations array.
	 */
	private RewardAnimator chipAnimSet;
	/**
	 * Distance from the first chip to the small chips icon, in pixels measured from the root view,
	 * handed to chipAnimSet.
	 */
	private float offsetX, offsetY;
	/**
	 * collectReady turns true 500 ms after a collect tap and gates both the counter step and the
	 * winner step in onAnimationEnd. canEnableCollect lets the tick handler light the button only
	 * once, until the winner step sets it back.
	 */
	boolean animationRunning = false, collectReady = false,
			collectStarted = false, canEnableCollect = true;
	ImageView coinView;
	/**
	 * Built by initHandler on the main thread and given to ConnectionManager in onResume, so
	 * server messages reach this screen there.
	 */
	Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magic_bonus);

		messageHelper = new ProgressDialog2(Activity_MagicBox.this);

		// Sizes below are written for a 1280 by 720 reference and passed through scaleWidth or
		// scaleHeight. Square items such as the coin, the box image and the close button use
		// scaleWidth for both sides, so they stay square.
		FrameLayout.LayoutParams frametwoparams = (FrameLayout.LayoutParams) findViewById(
				R.id.magicbox_frm1).getLayoutParams();
		frametwoparams.width = scaleWidth(1280);
		frametwoparams.height = scaleHeight(720);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(
				R.id.magic_title).getLayoutParams();
		lp.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) findViewById(
				R.id.magic_title_bk).getLayoutParams();
		lp1.width = scaleWidth(850);
		lp1.height = scaleHeight(8);
		lp1.topMargin = scaleHeight(40);

		FrameLayout.LayoutParams flparams = (FrameLayout.LayoutParams) findViewById(
				R.id.magicbox_frm3).getLayoutParams();
		flparams.topMargin = scaleHeight(10);
		flparams.bottomMargin = scaleHeight(10);
		flparams.rightMargin = scaleWidth(10);
		flparams.leftMargin = scaleWidth(10);

		LinearLayout.LayoutParams coinview = (LinearLayout.LayoutParams) findViewById(
				R.id.maginc_coinView).getLayoutParams();
		coinview.height = scaleWidth(32);
		coinview.width = scaleWidth(32);

		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) findViewById(
				R.id.magic_chip_lin).getLayoutParams();
		params1.topMargin = scaleHeight(55);

		LinearLayout.LayoutParams box2params = (LinearLayout.LayoutParams) findViewById(
				R.id.magic_box_lin1).getLayoutParams();
		box2params.topMargin = scaleHeight(14);

		RelativeLayout.LayoutParams box3params = (RelativeLayout.LayoutParams) findViewById(
				R.id.magic_box_Image1).getLayoutParams();
		box3params.height = scaleWidth(370);
		box3params.width = scaleWidth(370);

		LinearLayout.LayoutParams actimerparams = (LinearLayout.LayoutParams) findViewById(
				R.id.timer_value1).getLayoutParams();
		actimerparams.leftMargin = scaleWidth(10);

		FrameLayout.LayoutParams buttonparams = (FrameLayout.LayoutParams) findViewById(
				R.id.textView4).getLayoutParams();
		buttonparams.height = scaleHeight(81);
		buttonparams.width = scaleWidth(253);
		buttonparams.bottomMargin = scaleHeight(20);

		FrameLayout.LayoutParams butt2params = (FrameLayout.LayoutParams) findViewById(
				R.id.close_btn).getLayoutParams();
		butt2params.height = scaleWidth(81);
		butt2params.width = scaleWidth(81);
		butt2params.topMargin = scaleHeight(20);
		butt2params.rightMargin = scaleWidth(20);

		FrameLayout.LayoutParams chip1params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim1).getLayoutParams();
		// Both sides go through scaleWidth, so each chip keeps its 33 by 44 proportion on any
		// screen.
		chip1params.height = scaleWidth(44);
		chip1params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip2params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim2).getLayoutParams();
		chip2params.height = scaleWidth(44);
		chip2params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip3params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim3).getLayoutParams();
		chip3params.height = scaleWidth(44);
		chip3params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip4params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim4).getLayoutParams();
		chip4params.height = scaleWidth(44);
		chip4params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip5params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim5).getLayoutParams();
		chip5params.height = scaleWidth(44);
		chip5params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip6params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim6).getLayoutParams();
		chip6params.height = scaleWidth(44);
		chip6params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip7params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim7).getLayoutParams();
		chip7params.height = scaleWidth(44);
		chip7params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip8params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim8).getLayoutParams();
		chip8params.height = scaleWidth(44);
		chip8params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip9params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim9).getLayoutParams();
		chip9params.height = scaleWidth(44);
		chip9params.width = scaleWidth(33);

		FrameLayout.LayoutParams chip10params = (FrameLayout.LayoutParams) findViewById(
				R.id.imageAnim10).getLayoutParams();
		chip10params.height = scaleWidth(44);
		chip10params.width = scaleWidth(33);

		FrameLayout.LayoutParams fltwoparams = (FrameLayout.LayoutParams) findViewById(
				R.id.magic_chips_frm).getLayoutParams();
		fltwoparams.height = scaleWidth(81);
		fltwoparams.width = scaleWidth(220);
		fltwoparams.leftMargin = scaleWidth(20);
		fltwoparams.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams smallchipsparams = (LinearLayout.LayoutParams) findViewById(
				R.id.magic_small_chips).getLayoutParams();
		smallchipsparams.height = scaleWidth(31);
		smallchipsparams.width = scaleWidth(31);
		smallchipsparams.leftMargin = scaleWidth(16);

		LinearLayout.LayoutParams chipstextparams = (LinearLayout.LayoutParams) findViewById(
				R.id.magic_chipstext).getLayoutParams();
		chipstextparams.leftMargin = scaleWidth(20);

		boxFrame = (FrameLayout) findViewById(R.id.magicbox_frm1);
		chipsFrame = (FrameLayout) findViewById(R.id.magic_chips_frm);
		smallChipsView = (ImageView) findViewById(R.id.magic_small_chips);

		chipsText = (TextView) findViewById(R.id.magic_chipstext);
		// Text sizes are set in raw pixels, so text scales with the layout and not with the user's
		// font setting.
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		chipsText.setTypeface(gameState.boldTypeface);

		animationLayout = (FrameLayout) findViewById(R.id.Animation_layout);
		coinView = (ImageView) findViewById(R.id.maginc_coinView);
		chipImages[0] = (ImageView) findViewById(R.id.imageAnim1);
		chipImages[1] = (ImageView) findViewById(R.id.imageAnim2);
		chipImages[2] = (ImageView) findViewById(R.id.imageAnim3);
		chipImages[3] = (ImageView) findViewById(R.id.imageAnim4);
		chipImages[4] = (ImageView) findViewById(R.id.imageAnim5);
		chipImages[5] = (ImageView) findViewById(R.id.imageAnim6);
		chipImages[6] = (ImageView) findViewById(R.id.imageAnim7);
		chipImages[7] = (ImageView) findViewById(R.id.imageAnim8);
		chipImages[8] = (ImageView) findViewById(R.id.imageAnim9);
		chipImages[9] = (ImageView) findViewById(R.id.imageAnim10);

		titleText = (TextView) findViewById(R.id.magic_title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		titleText.setTypeface(gameState.boldTypeface);

		getChipsText = (TextView) findViewById(R.id.textget);
		getChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		getChipsText.setTypeface(gameState.boldTypeface);

		timeLeftText = (TextView) findViewById(R.id.textView2);
		timeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		timeLeftText.setTypeface(gameState.boldTypeface);

		// Place every flying chip on top of the coin icon once it has been laid out.
		coinView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// Every layout pass re-pins all ten chips to the coin icon's screen position
					// when it has moved; new params on an unmoved coin would lay out again without end.
					@Override
					public void onGlobalLayout() {
						int[] location = new int[] { 0, 0 };
						coinView.getLocationOnScreen(location);
						// Measuring with UNSPECIFIED takes the coin's size with no limit from its
						// parent, and the chips copy that size.
						coinView.measure(View.MeasureSpec.UNSPECIFIED,
								View.MeasureSpec.UNSPECIFIED);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								coinView.getMeasuredWidth(),
								coinView.getMeasuredHeight());

						params.leftMargin = location[0];
						params.topMargin = location[1];
						FrameLayout.LayoutParams pinned = (FrameLayout.LayoutParams) chipImages[0].getLayoutParams();
						if (pinned.leftMargin == params.leftMargin && pinned.topMargin == params.topMargin
								&& pinned.width == params.width && pinned.height == params.height) return;
						// One params object is shared by all ten chips, so every chip sits on the
						// same spot.
						chipImages[0].setLayoutParams(params);
						chipImages[1].setLayoutParams(params);
						chipImages[2].setLayoutParams(params);
						chipImages[3].setLayoutParams(params);
						chipImages[4].setLayoutParams(params);
						chipImages[5].setLayoutParams(params);
						chipImages[6].setLayoutParams(params);
						chipImages[7].setLayoutParams(params);
						chipImages[8].setLayoutParams(params);
						chipImages[9].setLayoutParams(params);
					}
				});

		// Chips stay hidden until a collect tap makes them visible.
		for (int i = 0; i < chipImages.length; i++) {
			chipImages[i].setVisibility(View.INVISIBLE);
		}

		collectButton = (Button) findViewById(R.id.textView4);
		collectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		collectButton.setTypeface(gameState.boldTypeface);

		timerText = (TextView) findViewById(R.id.timer);
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		timerText.setTypeface(gameState.boldTypeface);

		timerValueText1 = (TextView) findViewById(R.id.timer_value1);
		timerValueText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		timerValueText1.setTypeface(gameState.boldTypeface);

		timerValueText2 = (TextView) findViewById(R.id.timer_value2);
		timerValueText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		timerValueText2.setTypeface(gameState.boldTypeface);

		timerValueText3 = (TextView) findViewById(R.id.timer_value3);
		timerValueText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		timerValueText3.setTypeface(gameState.boldTypeface);

		timerValueText4 = (TextView) findViewById(R.id.timer_value4);
		timerValueText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		timerValueText4.setTypeface(gameState.boldTypeface);

		// Integer quarters of magicBoxTop label the ring: 100 gives 25, 50, 75, 100, while 10
		// gives 2, 4, 6, 8, so the last label can fall short of the real max.
		timerValueText1.setText(gameState.magicBoxTop / 4 * 1 + "");
		timerValueText2.setText(gameState.magicBoxTop / 4 * 2 + "");
		timerValueText3.setText(gameState.magicBoxTop / 4 * 3 + "");
		timerValueText4.setText(gameState.magicBoxTop / 4 * 4 + "");

		closeButton = (ImageView) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);

		progressBar = (NumberCircleProgressBar) findViewById(R.id.numbercircleprogress_bar);
		// The max must be set before calculateTimeAndChips below, because that method compares
		// magicBoxProgress against getMax.
		progressBar.setMax(maxProgress);
		progressBar.setProgressTextVisibility(NumberCircleProgressBar.ProgressTextVisibility.Invisible);
		// Radius 160 on the reference scale; with screenHeight 720 this becomes 720*160/1280 = 90
		// px.
		float CircleRadius = scaleWidth(160);
		progressBar.setCircleRadius(CircleRadius);

		// The handler exists from here, but it only gets messages after onResume registers it.
		initHandler();
		// Same threshold as the tick handler: collecting needs magicBoxProgress of at least 11.
		if (gameState.magicBoxProgress < 11) {
			ViewHelper.setAlpha(collectButton, 0.4f);

			collectButton.setClickable(false);

		} else {
			ViewHelper.setAlpha(collectButton, 1f);

			collectButton.setClickable(true);
		}

		calculateTimeAndChips();

		vibrateAnimation = AnimationUtils.loadAnimation(this, R.anim.chipvibrate);

	}

	// Scales a size given for a 720 px high reference layout.
	private int scaleHeight(int height) {
		// With screenWidth 1440, 20 becomes 1440*20/720 = 40. Integer division drops the
		// remainder, so very small inputs can come out as 0.
		return (gameState.screenWidth * height) / 720;
	}

	// Scales a size given for a 1280 px wide reference layout.
	private int scaleWidth(int width) {
		// With screenHeight 720, 33 becomes 720*33/1280 = 18.56, truncated to 18.
		return (gameState.screenHeight * width) / 1280;
	}

	private void initHandler() {
		// Each message code is checked on its own. The callback returns false, so the message
		// still goes on to the Handler's own handleMessage.
		messageHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Code 70 shows the reconnecting text in the dialog and 71 hides it. Any exception
				// from the dialog is printed and ignored.
				if (msg.what == 70) {
					try {
						messageHelper
								.showMessage(String
										.valueOf(Activity_MagicBox.this
												.getString(R.string.Re_establishing_lost_connection)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (msg.what == 71) {
					try {
						messageHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Code 1063 passes message 66 on to Dashboard.uiHandler, and is dropped when that
				// handler is null.
				if (msg.what == 1063) {
					Logger.log("COLLECT CHIPS:::::::::::");
					Message msgToSend = new Message();
					msgToSend.what = 66;
					if (Dashboard.uiHandler != null) Dashboard.uiHandler.sendMessage(msgToSend);

				}

				// Code 1161 is one tick: remainingSeconds drops by one, and the timer, labels,
				// ring and button are redrawn the same way as in calculateTimeAndChips.
				if (msg.what == 1161) {
					remainingSeconds--;
					Logger.log("NONONONONNONONO:" + gameState.magicBoxProgress);

					if (remainingSeconds >= 0) {
						timerText.setText(ConnectionManager
								.formatTime(remainingSeconds));
						if (gameState.magicBoxProgress < progressBar.getMax()) {
							refreshTimeAndButton();
							progressBar.setProgress((int) gameState.magicBoxProgress);
						}

					} else {

						timerText.setText(ConnectionManager.formatTime(0));
						refreshTimeAndButton();
						progressBar.setProgress(progressBar.getMax());

					}
					// Below 11 the button is greyed on every tick. At 11 or more this block lights
					// it only while canEnableCollect is true, and then sets that flag false.
					if (gameState.magicBoxProgress < 11) {
						collectButton.setClickable(false);
						ViewHelper.setAlpha(collectButton, 0.4f);
					}

					if (gameState.magicBoxProgress >= 11 && canEnableCollect) {
						canEnableCollect = false;
						ViewHelper.setAlpha(collectButton, 1f);
						collectButton.setClickable(true);

					}
				}
				return false;
			}
		});
	}

	/**
	 * Under 11 the get-chips label is hidden and only the amount shows. From 11 up, the label
	 * appears, the amount is followed by the Now string and the button is lit. For example, 40
	 * shows as the formatted 40 plus that string.
	 */
	private void refreshTimeAndButton() {
		if (gameState.magicBoxProgress < 11) {
			getChipsText.setVisibility(View.GONE);
			timeLeftText
					.setText(" " + gameState.plainFormat
							.format(gameState.magicBoxProgress));
		} else {
			getChipsText.setVisibility(View.VISIBLE);
			timeLeftText.setText(" "
					+ gameState.plainFormat.format(gameState.magicBoxProgress)
					+ " " + getString(R.string.Now));
			ViewHelper.setAlpha(collectButton, 1f);

			collectButton.setClickable(true);
		}
	}

	/**
	 * Sets remainingSeconds from shared state and draws the timer, labels and ring once. It is
	 * called from onCreate and again after a collect empties the box.
	 */
	private void calculateTimeAndChips() {
		long chipsToAdd = gameState.magicBoxTop - gameState.magicBoxProgress;
		long pending = gameState.pendingCount;
		// Seconds left are the gap between magicBoxTop and magicBoxProgress times pendingCount,
		// truncated to int: 60 and 20 with pendingCount 30 give 1200. A negative result means
		// magicBoxProgress has passed magicBoxTop, so the timer shows 0 and the ring is filled.
		remainingSeconds = (int) (chipsToAdd * pending);

		Logger.log("<<<<<<<<<<<<< CalculateTimeAndChips:: " + remainingSeconds);

		if (remainingSeconds >= 0) {
			timerText.setText(ConnectionManager.formatTime(remainingSeconds));

			// The ring only advances while magicBoxProgress is below its max; at or above it, progress
			// keeps its last value.
			if (gameState.magicBoxProgress < progressBar.getMax()) {
				refreshTimeAndButton();
				progressBar.setProgress((int) gameState.magicBoxProgress);
			}
		} else {
			timerText.setText(ConnectionManager.formatTime(0));
			refreshTimeAndButton();
			progressBar.setProgress(progressBar.getMax());
		}
	}

	/**
	 * Builds a fresh RewardAnimator with a count of nine, so only chipImages 0 to 8 are animated;
	 * the tenth stays visible over the coin.
	 */
	private void startChipAnimations() {
		chipAnimSet = new RewardAnimator();
		chipAnimSet.setCount(9);
		int sourceX = getAbsoluteLeft(smallChipsView);
		int targetX = getAbsoluteLeft(chipImages[0]);
		// Offsets are source minus target: a small chips icon at left 40 and a first chip at left
		// 600 give -560.
		offsetX = sourceX - targetX;

		int sourceY = getAbsoluteTop(smallChipsView);
		int targetY = getAbsoluteTop(chipImages[0]);
		offsetY = sourceY - targetY;
		chipAnimSet.setOffsets(0, offsetX, 0, offsetY);

		for (int i = 0; i < 9; i++) {
			chipImages[i].startAnimation(chipAnimSet.animations[i]);
		}

		// Only animations 0 and 8 get this activity as listener. onAnimationEnd uses the first to
		// start the counter and the last to finish the collect.
		chipAnimSet.animations[0].setAnimationListener(this);
		chipAnimSet.animations[8].setAnimationListener(this);

	}

	// Left position of the view relative to the root view.
	private int getAbsoluteLeft(View myView) {
		// Adds getLeft at each step up the parent chain until the parent is the root view. Left 30
		// inside a parent at 100, whose parent is the root, gives 130; the root's own offset is
		// not added.
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getAbsoluteLeft((View) myView.getParent());
	}

	// Top position of the view relative to the root view.
	private int getAbsoluteTop(View myView) {
		// Same walk as getAbsoluteLeft, using getTop.
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop()
					+ getAbsoluteTop((View) myView.getParent());
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the close button is disabled. A collect tap with magicBoxProgress
		// over 10 causes this until the screen finishes.
		if (!closeButton.isEnabled()) return;
		finish();
		// The screen beneath gets the none animation while this one leaves with activity_gone.
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	@Override
	public void onClick(View v) {
		// Close and collect are checked separately, not as alternatives.
		if (v == closeButton) {
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		if (v == collectButton) {
			collectStarted = true;
			// Disabling the button blocks a second collect; no code here calls setEnabled(true) on
			// it again.
			collectButton.setEnabled(false);
			for (int i = 0; i < chipImages.length; i++) {
				chipImages[i].setVisibility(View.VISIBLE);

			}

			// collectReady turns true after 500 ms. onAnimationEnd ignores any chip animation that
			// ends before then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					collectReady = true;
				}
			}, 500);

			// The counter runs from the current chips up by magicBoxProgress: 5000 and 40 count
			// from 5000 to 5040. Values are truncated to int.
			startChips = (int) gameState.chips;
			endChips = (int) (gameState.chips + gameState.magicBoxProgress);

			startChipAnimations();

			// The collect request, an empty JSON object under cbCode, is sent only above 10. The
			// chip flight and the counter run either way.
			if (gameState.magicBoxProgress > 10) {
				// Closing is blocked once the request is sent, so the screen stays until the
				// winner step finishes it.
				closeButton.setEnabled(false);
				JSONObject dto = new JSONObject();
				MessageSender.send(dto, MessageTypes.cbCode);
			}

		}
	}

	int startChips = 0, endChips = 0;

	@Override
	protected void onPause() {
		super.onPause();

	}

	Animation vibrateAnimation;

	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared game server at this activity each time it comes to the front.
		gameState.gameServer.activity = this;
		gameState.gameServer.context = this;

		// If the handler is somehow null it is rebuilt before being registered, so
		// ConnectionManager never gets a null handler from here.
		if (messageHandler != null) {
			ConnectionManager.setMessageHandler(messageHandler);
		} else {
			initHandler();
			ConnectionManager.setMessageHandler(messageHandler);
		}
		
		// Without a network connection, Maintenance is started with value 1 in a new task; this
		// screen is not finished here.
		if (!PreferenceManager.isNetworkConnected()) {
			Intent in = new Intent(this, Maintenance.class);
			in.putExtra("value", 1);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}

		// Below one million the plain format is used; from 1000000 up, formatLargeNumber is used.
		if (gameState.chips < 1000000) {
			chipsText.setText("" + gameState.plainFormat.format(gameState.chips));
		} else
			chipsText.setText(""
					+ GameConfig
							.formatLargeNumber(gameState.chips));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from releasing the dialog or clearing backgrounds are printed and ignored.
		try {
			if (messageHelper != null) {
				messageHelper.release();
				messageHelper = null;
			}

			// Resource 0 removes each view's background drawable.
			boxFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			collectButton.setBackgroundResource(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animationRunning) {
			if (animation.equals(chipAnimSet.animations[7])) {
				animationLayout.postInvalidate();
				animationRunning = false;
				startChipAnimations();
			}
		}
		int presentValue = 0;
		// When the first chip's animation ends and collectReady is set, a 500 ms ValueAnimator
		// counts chipsText from startChips up to endChips.
		if (collectReady && !animationRunning
				&& animation.equals(chipAnimSet.animations[0])) {
			presentValue = (int) startChips;
			int newValue = (int) endChips;
			ValueAnimator valueAnim = new ValueAnimator();
			valueAnim.setObjectValues(presentValue, newValue);
			valueAnim.setDuration(500);
			valueAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator animation) {
							// Each frame shows the raw animated integer after a space, with no
							// number formatting.
							chipsText.setText(" "
									+ animation.getAnimatedValue());
						}
					});
			valueAnim.start();

			// Fires 100 ms after the 500 ms counter finishes, so the formatted chips value replaces
			// the last raw integer.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed Handler was created on the main thread, so runOnUiThread here
					// runs the update right away.
					Activity_MagicBox.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							chipsText.setText("" + gameState.formatNumber(gameState.chips));
						}
					});
				}
			}, 600);
		}
		// When the ninth chip's animation ends and collectReady is set, the chips are hidden, both
		// collect flags are cleared, and 1000 ms later the winner screen opens.
		if (collectReady && !animationRunning) {
			if (animation.equals(chipAnimSet.animations[8])) {
				collectReady = false;
				animationLayout.postInvalidate();
				collectStarted = false;
				for (int i = 0; i < chipImages.length; i++) {
					chipImages[i].setVisibility(View.INVISIBLE);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Read the collected amount before magicBoxProgress is zeroed below, or the
						// winner screen would always show 0 chips.
						int chips = (int) gameState.magicBoxProgress;

						Intent in = new Intent(
								Activity_MagicBox.this,
								Activity_Winner.class);
						// Activity_Winner gets winnerType 1 and the collected amount.
						in.putExtra(JsonKeys.winnerType, 1);
						in.putExtra(JsonKeys.winnerChips, chips);
						startActivity(in);

						winProgress = 0;
						progressBar.setProgress(winProgress);

						// Resetting magicBoxProgress and recalculating makes the shared state show an
						// empty box for the next screen that opens.
						gameState.magicBoxProgress = 0;

						calculateTimeAndChips();

						// finish comes after startActivity, so the winner screen takes this
						// screen's place.
						finish();
						canEnableCollect = true;

					}
				}, 1000);
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
