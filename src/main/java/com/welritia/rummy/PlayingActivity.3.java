package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import org.json.JSONObject;

import utils.CircularProgress;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * Game table screen. Every widget is looked up once in onCreate. Clicks on the views registered
 * there all go to this activity's onClick.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {
	ImageView leftUserImage2, leftUserImageTop, centerLeftCard, centerRightCard, seat1Gift, discardCardImage,
			leftUserVipTag, bottomAvatar, leftUserBootAmount, leftUserBootAmountTop, bottomUserProgressRing,
			bottomUserImage, bottomUserStar, bottomUserGift, bottomUserVipTag, bottomUserBootAmount, rayBottomImage,
			rayLeftImage, cardImage, rayRightTopImage, rayLeftTopImage, winBottomImage, winLeftImage, winRightImage,
			winLeftTopImage, winRightTopImage, rightUserProgressRing, rightUserProgressRingTop, rightUserImage,
			rightUserImageTop, rightUserStar, rightUserStarTop, rightUserGift, rightUserGiftTop, rightUserVipTag,
			rightUserVipTagTop, rightUserBootAmount, rightUserBootAmountTop, drawHint, gift1Image, gift3Image,
			gift2Image, gift4Image, onlineImage, onlineDot, onlineChipsImage, avatarImage, backCardRight, dropZone,
			bottomAvatar2, heartIcon, pointImage2, backClose, tableInfoLine, autoButton, undoButton, undoAllButton,
			backButton, discardImage, bunchBottomArrow1, bunchBottomArrow2, bunchHand1, discardPileView, backCard,
			bunchFaceUpCards, leftUserProgressRing, leftUserProgressRingTop;
	CircularProgress leftProgress, leftProgressTop, bottomTimer, farProgress, bottomUserProgress;
	TextView seat1Name, leftUserNameTop, chatLeft, countLeft, headerText, rightCardCount, bottomScoreLabel,
			bottomHintLabel, bottomRightLabel, pointStr, deckStr, bottomLabel, rightUserNameTop, chatRight, chatTop,
			chatBottom, hintText, onlineChipsValue, infoText, balanceText, chatBadgeText, balanceText2,
			messageCounter, inputLabel, tableNameValue, infoText2, infoTextAlt, deckLabelText, deckTypeText,
			minimumChipText, minimumChipValue, maintenanceText, bottomTimerText1, bottomTimerText2, statusText,
			buddiesCount, scoreText, messageText2;
	ProgressBar leftImageProgress, leftImageProgressTop, leftBottomProgress, rightImageProgressTop,
			bottomImageProgress, onlineProgressBar, centerProgress;
	LinearLayout rightUser, rightUserTop, pointLayout, bottomUser, bottomBar, bottomTimer2, backMenuContainer,
			tableInfoRow1, tableInfoRow2, tableInfoRow3, actionBar, handLayout, handLayout2, leftUserTop;
	FrameLayout rightUserFrame, rightUserFrameTop, leftUserFrame, bottomSlotFrame, chatFrame, leftUserFrameTop,
			boardFrame, bottomBarFrame, boardFrame2, notificationFrame, messageFrame, bootFrame, backFrame, chatPanel,
			controlFrame, exitNewGameFrame, centerLayer, rightPanel, spreadUserFrame, bunchFrame;
	Button sortButton, tableInfoButton, soundButton, controlOptionButton, themeButton, exitNewGameButton,
			chatButton, notificationButton, messageButton, exitLobbyButton, switchTableButton, chipsButton,
			rateButton, actionButton;
	CheckBox checkBox, controlButton, exitNewGameCheckBox;
	com.c.a.b.c_2 imageOptions;
	Animation slideInRightAnim, slideInLeftAnim, ringScaleAnim, handPointerAnim, progressRotateAnim, alphaAnim,
			winnerUserAnim, flipAnim1, flipAnim2, slideInTopAnim;
	private Animation slideFromTopAnim;

	public ProgressDialog2 dialogHelper;

	ImageMagnifier magnifier;
	/**
	 * Sets how many hand card views exist. The layout must hold ids card1 up to card<maxCards>,
	 * because the lookup loop in onCreate builds each id from its name.
	 */
	int maxCards = 15;
	/**
	 * Sized from maxCards when the field is initialised, so a change to maxCards resizes this
	 * array without further edits.
	 */
	ImageView[] cardViews = new ImageView[maxCards];
	/**
	 * These seven views are created in code, not taken from the layout, and are added to bootFrame
	 * in onCreate.
	 */
	ImageView[] deckViews = new ImageView[7];
	GameConfig config = GameConfig.getInstance();
	private View.OnTouchListener cardTouchListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the content view id
		setContentView(R.layout.play_screen);
		// Written to the GameConfig instance before any view is set up.
		config.isNotificationOn = true;
		dialogHelper = new ProgressDialog2(this);
		// Keeps the display from turning off while this window is shown. The flag ends with the
		// window, so it needs no wake lock and no release call.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// find the widgets by id
		pointLayout = (LinearLayout) findViewById(R.id.point_lin);
		heartIcon = (ImageView) findViewById(R.id.point_lin_image1);
		pointImage2 = (ImageView) findViewById(R.id.point_lin_image2);
		pointStr = (TextView) findViewById(R.id.pointStr);
		deckStr = (TextView) findViewById(R.id.deckStr);
		bottomTimerText1 = (TextView) findViewById(R.id.bottomtimer_txt1);
		bottomTimerText2 = (TextView) findViewById(R.id.bottomtimer_txt2);
		// Padding is scaled from a 720 px reference width, e.g. a screenWidth of 1080 gives
		// 1080*5/720 = 7 px. Integer division truncates, so 480 gives 3 rather than 3.33.
		bottomTimerText1.setPadding(0, (config.screenWidth * 5) / 720, 0, 0);
		// The same amount is negated, which pulls the second line up by as much as the first is
		// pushed down. Java truncates toward zero, so a width of 480 gives -3.
		bottomTimerText2.setPadding(0, (-config.screenWidth * 5) / 720, 0, 0);
		bottomTimer2 = (LinearLayout) findViewById(R.id.bottomtimer);
		// The bottom timer starts hidden, but it gets its click listener now, so it responds as
		// soon as other code shows it.
		bottomTimer2.setVisibility(View.GONE);
		bottomTimer2.setOnClickListener(this);
		centerProgress = (ProgressBar) findViewById(R.id.undoProgress);
		autoButton = (ImageView) findViewById(R.id.automeld);
		undoButton = (ImageView) findViewById(R.id.undo);
		undoAllButton = (ImageView) findViewById(R.id.undoALL);
		// The auto, undo and undo-all buttons start disabled, and nothing in onCreate enables
		// them.
		autoButton.setEnabled(false);
		undoButton.setEnabled(false);
		undoAllButton.setEnabled(false);
		inputLabel = (TextView) findViewById(R.id.midmessage);
		boardFrame = (FrameLayout) findViewById(R.id.FrameLayout1);
		handLayout = (LinearLayout) findViewById(R.id.top_left_linear);
		backButton = (ImageView) findViewById(R.id.back_btn);
		chipsButton = (Button) findViewById(R.id.chip_btn);
		centerLayer = (FrameLayout) findViewById(R.id.buddies_frame);
		rightPanel = (FrameLayout) findViewById(R.id.loader_frame);
		rateButton = (Button) findViewById(R.id.buddies_btn);
		buddiesCount = (TextView) findViewById(R.id.buddies_count);
		statusText = (TextView) findViewById(R.id.standup_text);
		bunchFrame = (FrameLayout) findViewById(R.id.bunch_frame);
		actionButton = (Button) findViewById(R.id.bunch_cards);
		winBottomImage = (ImageView) findViewById(R.id.wincbottom);
		winLeftImage = (ImageView) findViewById(R.id.wincleft);
		winLeftTopImage = (ImageView) findViewById(R.id.winclefttop);
		winRightImage = (ImageView) findViewById(R.id.wincright);
		winRightTopImage = (ImageView) findViewById(R.id.wincrighttop);
		rayBottomImage = (ImageView) findViewById(R.id.rayBottom);
		rayLeftImage = (ImageView) findViewById(R.id.rayLeft);
		rayLeftTopImage = (ImageView) findViewById(R.id.raylefttop);
		cardImage = (ImageView) findViewById(R.id.rayRight);
		rayRightTopImage = (ImageView) findViewById(R.id.rayRighttop);
		discardImage = (ImageView) findViewById(R.id.bunch_open_cards);
		bunchBottomArrow1 = (ImageView) findViewById(R.id.bunch_bottom_arrow1);
		bunchBottomArrow2 = (ImageView) findViewById(R.id.bunch_bottom_arrow2);
		bunchHand1 = (ImageView) findViewById(R.id.bunch_hand1);
		discardPileView = (ImageView) findViewById(R.id.bunch_hand2);
		backCard = (ImageView) findViewById(R.id.bunch_new_cards);
		bunchFaceUpCards = (ImageView) findViewById(R.id.bunch_faceup_cards);

		scoreText = (TextView) findViewById(R.id.middle_text);
		messageText2 = (TextView) findViewById(R.id.bottom_text);
		drawHint = (ImageView) findViewById(R.id.timeout);
		gift1Image = (ImageView) findViewById(R.id.gift1);
		gift2Image = (ImageView) findViewById(R.id.gift2);
		gift3Image = (ImageView) findViewById(R.id.gift3);
		gift4Image = (ImageView) findViewById(R.id.gift4);

		handLayout2 = (LinearLayout) findViewById(R.id.left_user);
		leftUserFrame = (FrameLayout) findViewById(R.id.left_user_frame);
		leftUserProgressRing = (ImageView) findViewById(R.id.left_user_progress_ring);
		leftUserImage2 = (ImageView) findViewById(R.id.left_user_image);
		leftProgress = (CircularProgress) findViewById(R.id.left_user_progress);
		centerLeftCard = (ImageView) findViewById(R.id.left_user_star);
		seat1Gift = (ImageView) findViewById(R.id.left_user_gift);
		leftUserVipTag = (ImageView) findViewById(R.id.left_user_vip_tag);
		leftUserVipTag.setVisibility(View.GONE);//disable vip
		seat1Name = (TextView) findViewById(R.id.left_user_name);
		chatLeft = (TextView) findViewById(R.id.play_chat_left);
		leftUserBootAmount = (ImageView) findViewById(R.id.left_user_boot_amount);
		leftImageProgress = (ProgressBar) findViewById(R.id.left_image_progress);
		countLeft = (TextView) findViewById(R.id.left_user_card_count);
		headerText = (TextView) findViewById(R.id.lefttop_user_card_count);
		rightCardCount = (TextView) findViewById(R.id.right_user_card_count);
		bottomScoreLabel = (TextView) findViewById(R.id.righttop_user_card_count);
		leftUserTop = (LinearLayout) findViewById(R.id.left_user_top);
		leftUserFrameTop = (FrameLayout) findViewById(R.id.left_user_frame_top);
		leftUserProgressRingTop = (ImageView) findViewById(R.id.left_user_progress_ring_top);
		leftUserImageTop = (ImageView) findViewById(R.id.left_user_image_top);
		leftProgressTop = (CircularProgress) findViewById(R.id.left_user_progress_top);
		centerRightCard = (ImageView) findViewById(R.id.left_user_star_top);
		discardCardImage = (ImageView) findViewById(R.id.left_user_gift_top);
		bottomAvatar = (ImageView) findViewById(R.id.left_user_vip_tag_top);
		leftUserNameTop = (TextView) findViewById(R.id.left_user_name_top);
		leftUserBootAmountTop = (ImageView) findViewById(R.id.left_user_boot_amounttop);
		leftImageProgressTop = (ProgressBar) findViewById(R.id.left_image_progress_top);

		rightUser = (LinearLayout) findViewById(R.id.right_user);
		rightUserFrame = (FrameLayout) findViewById(R.id.right_user_frame);
		rightUserProgressRing = (ImageView) findViewById(R.id.right_user_progress_ring);
		rightUserImage = (ImageView) findViewById(R.id.right_user_image);
		bottomTimer = (CircularProgress) findViewById(R.id.right_user_progress);
		rightUserStar = (ImageView) findViewById(R.id.right_user_star);
		rightUserGift = (ImageView) findViewById(R.id.right_user_gift);
		rightUserVipTag = (ImageView) findViewById(R.id.right_user_vip_tag);
		bottomLabel = (TextView) findViewById(R.id.right_user_name);
		chatRight = (TextView) findViewById(R.id.play_chat_right);
		rightUserBootAmount = (ImageView) findViewById(R.id.right_user_boot_amount);
		leftBottomProgress = (ProgressBar) findViewById(R.id.right_image_progress);
		rightUserTop = (LinearLayout) findViewById(R.id.right_user_top);
		rightUserFrameTop = (FrameLayout) findViewById(R.id.right_user_frame_top);
		rightUserProgressRingTop = (ImageView) findViewById(R.id.right_user_progress_ring_top);
		rightUserImageTop = (ImageView) findViewById(R.id.right_user_image_top);
		farProgress = (CircularProgress) findViewById(R.id.right_user_progress_top);
		rightUserStarTop = (ImageView) findViewById(R.id.right_user_star_top);
		rightUserGiftTop = (ImageView) findViewById(R.id.right_user_gift_top);
		rightUserVipTagTop = (ImageView) findViewById(R.id.right_user_vip_tag_top);
		rightUserNameTop = (TextView) findViewById(R.id.right_user_name_top);
		rightUserBootAmountTop = (ImageView) findViewById(R.id.right_user_boot_amounttop);
		rightImageProgressTop = (ProgressBar) findViewById(R.id.right_image_progress_top);

		bottomUser = (LinearLayout) findViewById(R.id.bottom_user);
		bottomSlotFrame = (FrameLayout) findViewById(R.id.bottom_user_frame);

		bottomUserProgressRing = (ImageView) findViewById(R.id.bottom_user_progress_ring);

		bottomUserImage = (ImageView) findViewById(R.id.bottom_user_image);
		bottomUserProgress = (CircularProgress) findViewById(R.id.bottom_user_progress);
		bottomUserStar = (ImageView) findViewById(R.id.bottom_user_star);
		bottomUserGift = (ImageView) findViewById(R.id.bottom_user_gift);
		bottomUserVipTag = (ImageView) findViewById(R.id.bottom_user_vip_tag);

		bottomHintLabel = (TextView) findViewById(R.id.bottom_user_name);
		bottomRightLabel = (TextView) findViewById(R.id.play_chat_bottom);
		bottomUserBootAmount = (ImageView) findViewById(R.id.bottom_user_boot_amount);
		bottomImageProgress = (ProgressBar) findViewById(R.id.bottom_image_progress);

		chatTop = (TextView) findViewById(R.id.play_chat_right_top);
		chatBottom = (TextView) findViewById(R.id.play_chat_left_top);

		// hand card views are looked up by their ids card1, card2, ...
		for (int i = 0; i < maxCards; i++) {
			cardViews[i] = (ImageView) findViewById(getResources().getIdentifier("card" + (i + 1), "id",
					getPackageName()));
			// INVISIBLE keeps each card's place in the layout, so later showing a card does not
			// shift its neighbours.
			cardViews[i].setVisibility(View.INVISIBLE);
			// This passes the value cardTouchListener holds at this moment. Assigning the field
			// later does not reach these views.
			cardViews[i].setOnTouchListener(cardTouchListener);
		}
		sortButton = (Button) findViewById(R.id.sort_card_btn);
		chatFrame = (FrameLayout) findViewById(R.id.chat_frame);
		chatButton = (Button) findViewById(R.id.chat_btn);
		chatBadgeText = (TextView) findViewById(R.id.chat_count);
		notificationFrame = (FrameLayout) findViewById(R.id.notification_frame);
		notificationButton = (Button) findViewById(R.id.notification_btn);
		balanceText2 = (TextView) findViewById(R.id.notification_counter);
		messageFrame = (FrameLayout) findViewById(R.id.message_frame);
		messageButton = (Button) findViewById(R.id.message_btn);
		messageCounter = (TextView) findViewById(R.id.message_counter);

		magnifier = (ImageMagnifier) findViewById(R.id.magnifire1);
		avatarImage = (ImageView) findViewById(R.id.back_card_left);
		backCardRight = (ImageView) findViewById(R.id.back_card_right);
		bootFrame = (FrameLayout) findViewById(R.id.boot_frame);

		bottomBar = (LinearLayout) findViewById(R.id.online_notification);
		bottomBarFrame = (FrameLayout) findViewById(R.id.online_image_back);
		onlineImage = (ImageView) findViewById(R.id.online_image);
		onlineDot = (ImageView) findViewById(R.id.online_dot);
		onlineProgressBar = (ProgressBar) findViewById(R.id.online_progressBar);
		hintText = (TextView) findViewById(R.id.online_name);
		onlineChipsImage = (ImageView) findViewById(R.id.online_chips_image);
		onlineChipsValue = (TextView) findViewById(R.id.online_chips_value);
		dropZone = (ImageView) findViewById(R.id.play_card_preloader);
		dropZone.setVisibility(View.GONE);
		bottomAvatar2 = (ImageView) findViewById(R.id.theme_image);

		spreadUserFrame = (FrameLayout) findViewById(R.id.spread_user_frame);
		for (int i = 0; i < deckViews.length; i++) {
			// Each view is built with the application context. It is attached only when bootFrame
			// exists; with no boot_frame in the layout, the views stay detached and bringToFront
			// has no effect.
			deckViews[i] = new ImageView(getApplicationContext());
			deckViews[i].setImageResource(R.drawable.small_chips);
			if (bootFrame != null)
				bootFrame.addView(deckViews[i]);
			deckViews[i].setVisibility(View.GONE);
			deckViews[i].bringToFront();
		}
		backFrame = (FrameLayout) findViewById(R.id.back_frame);
		backMenuContainer = (LinearLayout) findViewById(R.id.backmenu_container);
		backClose = (ImageView) findViewById(R.id.back_close);
		exitLobbyButton = (Button) findViewById(R.id.exit_loby_btn);
		switchTableButton = (Button) findViewById(R.id.switch_table_btn);
		tableInfoButton = (Button) findViewById(R.id.table_info_btn);
		chatPanel = (FrameLayout) findViewById(R.id.sound_frame);
		checkBox = (CheckBox) findViewById(R.id.sound_check);
		soundButton = (Button) findViewById(R.id.sound_btn);
		controlFrame = (FrameLayout) findViewById(R.id.control_frame);
		controlButton = (CheckBox) findViewById(R.id.control_check);
		controlOptionButton = (Button) findViewById(R.id.control_btn);
		themeButton = (Button) findViewById(R.id.theme_btn);
		exitNewGameFrame = (FrameLayout) findViewById(R.id.exit_new_game_frame);
		exitNewGameCheckBox = (CheckBox) findViewById(R.id.exit_new_game_check);
		exitNewGameButton = (Button) findViewById(R.id.exit_new_game_btn);
		boardFrame2 = (FrameLayout) findViewById(R.id.table_info_frame);
		infoText = (TextView) findViewById(R.id.table_info_title);
		balanceText = (TextView) findViewById(R.id.table_info_name_text);
		tableNameValue = (TextView) findViewById(R.id.table_info_name);
		infoText2 = (TextView) findViewById(R.id.table_info_bootamount_text);
		infoTextAlt = (TextView) findViewById(R.id.table_info_bootamount_value);
		minimumChipText = (TextView) findViewById(R.id.table_info_minimum_chip_text);
		minimumChipValue = (TextView) findViewById(R.id.table_info_minimum_chip_value);
		deckLabelText = (TextView) findViewById(R.id.table_info_deck_text);
		deckTypeText = (TextView) findViewById(R.id.table_info_deck_value);
		tableInfoLine = (ImageView) findViewById(R.id.table_info_line);
		tableInfoRow1 = (LinearLayout) findViewById(R.id.table_info_lin1);
		tableInfoRow2 = (LinearLayout) findViewById(R.id.table_info_lin2);
		tableInfoRow3 = (LinearLayout) findViewById(R.id.table_info_lin3);
		actionBar = (LinearLayout) findViewById(R.id.table_info_lin4);

		maintenanceText = (TextView) findViewById(R.id.maitanance_text);
		// Text sizes throughout use COMPLEX_UNIT_PX, so the value from scaleHeight is applied as
		// raw pixels with no density scaling.
		maintenanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		maintenanceText.setVisibility(View.GONE);
		maintenanceText.setTypeface(config.boldTypeface);
		// The horizontal padding scales from screenHeight against 1280 and the vertical padding
		// from screenWidth against 720. For example, 1920x1080 gives 1920*15/1280 = 22 px sides
		// and 1080*15/720 = 22 px top and bottom, since 22.5 truncates to 22.
		maintenanceText.setPadding(config.screenHeight * 15 / 1280, ((config.screenWidth * 15) / 720),
				config.screenHeight * 15 / 1280, (config.screenWidth * 15) / 720);

		boardFrame2.setVisibility(View.GONE);
		slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right2);
		slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
		handPointerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.handpointer);
		progressRotateAnim = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
		alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
		winnerUserAnim = AnimationUtils.loadAnimation(this, R.anim.winner_user_animation);

		slideFromTopAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
		slideInTopAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
		flipAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip1);
		flipAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip2);
		ringScaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.profile_progress_ring_scale);
		ringScaleAnim.setRepeatCount(1);
		// Only the last call counts, so the ring scale animation repeats without end.
		ringScaleAnim.setRepeatCount(Animation.INFINITE);
		pointStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		deckStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		exitLobbyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		switchTableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		tableInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		controlOptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		themeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		exitNewGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		inputLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		bottomTimerText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(20));
		bottomTimerText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(20));
		bottomTimerText1.setTypeface(config.boldTypeface);
		bottomTimerText2.setTypeface(config.boldTypeface);
		exitLobbyButton.setTypeface(config.boldTypeface);
		switchTableButton.setTypeface(config.boldTypeface);
		tableInfoButton.setTypeface(config.boldTypeface);
		soundButton.setTypeface(config.boldTypeface);
		controlOptionButton.setTypeface(config.boldTypeface);
		themeButton.setTypeface(config.boldTypeface);
		exitNewGameButton.setTypeface(config.boldTypeface);
		inputLabel.setTypeface(config.boldTypeface);
		pointStr.setTypeface(config.boldTypeface);
		deckStr.setTypeface(config.boldTypeface);
		com.c.a.b.c_2.a_2 optionsBuilder = new com.c.a.b.c_2.a_2();
		optionsBuilder.q = new com.c.a.b.c.b_2();
		optionsBuilder.a = R.drawable.photo_profile;
		optionsBuilder.c = R.drawable.photo_profile;
		optionsBuilder.b = R.drawable.photo_profile;
		// The options are built once and kept in imageOptions. All three drawable fields of the
		// builder are set to photo_profile.
		imageOptions = optionsBuilder.a();
		chatButton.setTypeface(config.boldTypeface);
		statusText.setTypeface(config.boldTypeface);
		actionButton.setTypeface(config.boldTypeface);
		scoreText.setTypeface(config.boldTypeface);
		messageText2.setTypeface(config.boldTypeface);
		leftUserNameTop.setTypeface(config.boldTypeface);
		seat1Name.setTypeface(config.boldTypeface);
		bottomLabel.setTypeface(config.boldTypeface);
		rightUserNameTop.setTypeface(config.boldTypeface);
		countLeft.setTypeface(config.boldTypeface);
		headerText.setTypeface(config.boldTypeface);
		rightCardCount.setTypeface(config.boldTypeface);
		bottomScoreLabel.setTypeface(config.boldTypeface);
		bottomHintLabel.setTypeface(config.boldTypeface);
		chatBadgeText.setTypeface(config.boldTypeface);
		balanceText2.setTypeface(config.boldTypeface);
		buddiesCount.setTypeface(config.boldTypeface);
		messageCounter.setTypeface(config.boldTypeface);
		chipsButton.setTypeface(config.boldTypeface);
		hintText.setTypeface(config.boldTypeface);
		onlineChipsValue.setTypeface(config.boldTypeface);
		chatLeft.setTypeface(config.boldTypeface);
		chatRight.setTypeface(config.boldTypeface);
		bottomRightLabel.setTypeface(config.boldTypeface);
		chatBottom.setTypeface(config.boldTypeface);
		chatTop.setTypeface(config.boldTypeface);
		infoText.setTypeface(config.boldTypeface);
		infoText2.setTypeface(config.boldTypeface);
		infoTextAlt.setTypeface(config.boldTypeface);
		minimumChipText.setTypeface(config.boldTypeface);
		minimumChipValue.setTypeface(config.boldTypeface);
		deckLabelText.setTypeface(config.boldTypeface);
		deckTypeText.setTypeface(config.boldTypeface);
		balanceText.setTypeface(config.boldTypeface);
		tableNameValue.setTypeface(config.boldTypeface);

		// Runs before any click listener is registered and before the intent data is forwarded at
		// the end of onCreate.
		initMessageHandler();
		// registers button's listener
		backButton.setOnClickListener(this);
		chipsButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		notificationButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		seat1Gift.setOnClickListener(this);
		rightUserGift.setOnClickListener(this);
		discardCardImage.setOnClickListener(this);
		rightUserGiftTop.setOnClickListener(this);
		bottomUserGift.setOnClickListener(this);
		leftUserImage2.setOnClickListener(this);
		leftUserImageTop.setOnClickListener(this);
		rightUserImage.setOnClickListener(this);
		rightUserImageTop.setOnClickListener(this);
		bottomUserImage.setOnClickListener(this);
		discardImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		backFrame.setOnClickListener(this);
		backClose.setOnClickListener(this);
		exitLobbyButton.setOnClickListener(this);
		switchTableButton.setOnClickListener(this);
		tableInfoButton.setOnClickListener(this);
		themeButton.setOnClickListener(this);
		backMenuContainer.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		undoAllButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		// Right padding scales from screen height, e.g. a height of 1920 gives 1920*22/1280 = 33
		// px.
		actionButton.setPadding(0, 0, config.screenHeight * 22 / 1280, 0);
		// These views start hidden and are shown only by other code.
		backCard.setVisibility(View.GONE);
		bunchFaceUpCards.setVisibility(View.GONE);
		backCardRight.setVisibility(View.GONE);
		avatarImage.setVisibility(View.GONE);
		inputLabel.setVisibility(View.GONE);
		centerProgress.setVisibility(View.GONE);

		// The sizes set earlier are applied again here. These calls are the last ones that run, so
		// their values are the ones that stay.
		exitLobbyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		switchTableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		tableInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		controlOptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		themeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		exitNewGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		onlineChipsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		chipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(27));
		leftUserNameTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		seat1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		bottomLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		bottomHintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		rightUserNameTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		countLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		rightCardCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		bottomScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		messageText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		chatBadgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		buddiesCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		balanceText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		messageCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		chatLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		chatRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		bottomRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		chatBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		chatTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(40));
		infoText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		infoTextAlt.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		minimumChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		minimumChipValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		deckLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		deckTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		tableNameValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));

		/* check or uncheck sound */
		if (PreferenceManager.isMuted()) {
			checkBox.setChecked(false);
			SoundManager.muted = true;
		} else {
			checkBox.setChecked(true);
			SoundManager.muted = false;
		}
		// Only the in-memory SoundManager.muted flag changes here. The stored preference read
		// above is not written by this listener.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					SoundManager.muted = false;
				} else {
					SoundManager.muted = true;
				}
			}
		});

		/*
		 * show the stand-up text while the exit-new-game box is checked
		 */
		if (exitNewGameCheckBox.isChecked()) {
			statusText.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.GONE);
		}
		exitNewGameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					statusText.setVisibility(View.VISIBLE);
				} else {
					statusText.setVisibility(View.GONE);
				}
			}
		});

		/*
		 * check or uncheck the control check box
		 */
		if (config.isTableFull) {
			controlButton.setChecked(true);
		} else {
			controlButton.setChecked(false);
		}

		controlButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Each toggle writes straight through to config.isTableFull.
				config.isTableFull = isChecked;
			}
		});

		// prepareTable runs before resetTable(true), and the loader panel is made visible only
		// after both have finished.
		prepareTable();

		resetTable(true);
		rightPanel.setVisibility(View.VISIBLE);
		// forward the table data received with the intent
		try {
			// A missing extras bundle, a missing DATA string, malformed JSON, or a missing "data"
			// or "Event" key all end in the catch below. In that case no wait message is shown and
			// nothing is sent.
			JSONObject json = new JSONObject(getIntent().getExtras().getString("DATA"));
			JSONObject data = json.getJSONObject("data");
			String event = json.getString("Event");
			// Only the presence of the Rejoin extra is tested; its value is ignored. The status
			// message is shown before the request goes out.
			if (getIntent().hasExtra("Rejoin")) {
				sendMessage(getResources().getString(R.string.Joining_Previous_Table));
			} else {
				sendMessage(getResources().getString(R.string.PleaseWait));
			}
			// The "data" object is forwarded unchanged under the event name taken from the same
			// JSON.
			MessageSender.send(data, event);
			// Only for the hallrCode event is a second message sent: nrcCode with an empty body,
			// after the first send.
			if (event.equals(MessageTypes.hallrCode)) {
				MessageSender.send(new JSONObject(), MessageTypes.nrcCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		String n[] = {"c-13-1", "c-1-2", "c-12-2", "c-5-1", "f-12-1", "f-13-2", "f-1-1", "f-7-1", "f-2-1", "f-3-1", "f-4-1"};
		ArrayList<String> deck = new ArrayList<String>();
		for (int i = 0; i < 11; i++)
			deck.add(n[i]);

	}

	// hides the back menu when it is open, otherwise slides it in
	@Override
	public void onBackPressed() {
		if (backFrame.getVisibility() == View.VISIBLE) {
			// Clearing any running animation first stops a previous slide from still playing when
			// the next one starts.
			if (backFrame.getAnimation() != null)
				backFrame.clearAnimation();
			// The menu is set to GONE before the slide-out starts, so it stops taking touches
			// right away.
			backFrame.setVisibility(View.GONE);
			backFrame.startAnimation(slideInLeftAnim);
		} else {
			if (backFrame.getAnimation() != null)
				backFrame.clearAnimation();
			// The menu opens only while backButton is enabled. Otherwise the back press does
			// nothing, even though any running animation has already been cleared.
			if (backButton.isEnabled()) {
				backFrame.setVisibility(View.VISIBLE);
				// Raised above its siblings so the menu draws over the table views in the same
				// parent.
				backFrame.bringToFront();
				backFrame.startAnimation(slideInRightAnim);
			}

		}
	}
}
