package com.welritia.rummy;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import utils.CircularProgress;
import utils.GameConfig;
import utils.ImageMagnifier;

/**
 * The rummy table screen. layoutViews sizes and places its view fields from the screen dimensions
 * in GameConfig.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {

	ImageView leftUserImage;
	ImageView leftUserImageTop;
	ImageView centerLeftCard;
	ImageView centerRightCard;
	ImageView seat1Gift;
	ImageView discardCardImage;
	ImageView seatImage;
	ImageView bottomAvatar;
	ImageView dealerIcon3;
	ImageView dealerIcon4;
	CircularProgress leftProgress;
	CircularProgress leftProgressTop;
	TextView seat1Name;
	TextView leftUserNameTop;
	TextView chatLeft;
	TextView countLeft;
	TextView headerText;
	TextView countRight;
	TextView bottomScoreLabel;
	ProgressBar leftImageProgress;
	ProgressBar leftImageProgressTop;
	LinearLayout handContainerRight;
	LinearLayout handContainerLeft;
	FrameLayout slotFrame3;
	FrameLayout slotFrame4;
	FrameLayout slotFrame2;
	FrameLayout bottomSlotFrame;
	ImageView bottomUserProgressRing;
	ImageView bottomUserImage;
	ImageView bottomUserStar;
	ImageView bottomUserGift;
	ImageView boardCard2;
	ImageView dealerIcon2;
	CircularProgress bottomUserProgress;
	TextView bottomHintLabel;
	TextView bottomRightLabel;
	ProgressBar bottomImageProgress;
	ImageView centerPileIconLarge;
	ImageView centerPileIcon1;
	ImageView centerPileIcon3;
	ImageView centerPileIcon4;
	ImageView centerPileIcon2;
	ImageView cardPileLarge;
	ImageView cardPile1;
	ImageView cardPile2;
	ImageView cardPile4;
	ImageView cardPile3;
	Button sortButton;
	FrameLayout chatFrame;
	FrameLayout slotFrame1;
	ImageView cardImage1;
	ImageView cardImage3;
	ImageView rightUserImage;
	ImageView rightUserImageTop;
	ImageView cardImage2;
	ImageView cardImage4;
	ImageView avatarFrame1;
	ImageView avatarFrame2;
	ImageView boardCard1;
	ImageView boardCard3;
	ImageView dealerIcon1;
	ImageView dealerIcon5;
	CircularProgress bottomTimer;
	CircularProgress farProgress;
	TextView bottomLabel;
	TextView bottomLabel2;
	TextView chatRight;
	TextView chatTop;
	TextView chatBottom;
	ProgressBar leftBottomProgress;
	ProgressBar extraImageProgress;
	LinearLayout sideMenuLayout;
	LinearLayout bottomUser;
	Button menuActionButton;
	Button menuItemButton1;
	Button menuItemButton2;
	Button themeButton;
	Button menuItemButton3;
	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox;
	LinearLayout bottomBar;
	FrameLayout bottomBarFrame;
	ImageView bottomBarImage;
	ImageView chipIcon;
	ImageView chipIconSmall;
	ProgressBar onlineProgressBar;
	FrameLayout boardFrame2;
	LinearLayout bottomBar2;
	TextView balanceText;
	Button chatButton;
	TextView chatBadgeText;
	FrameLayout notificationFrame;
	Button notificationButton;
	TextView balanceText2;
	FrameLayout actionFrame;
	Button actionButton2;
	TextView messageCounter;
	TextView inputLabel;
	ImageView dropZone;
	FrameLayout chatPanel;
	FrameLayout controlFrame;
	FrameLayout exitNewGameFrame;
	LinearLayout menuLayout;
	ImageView backClose;
	Button menuButton;
	Button switchTableButton;
	FrameLayout centerLayer;
	TextView valueLabel1;
	TextView infoText2;
	TextView infoTextAlt;
	TextView infoLabel2;
	TextView deckTypeText;
	TextView infoLabel1;
	TextView valueLabel2;
	ImageView divider;
	ImageView autoButton;
	ImageView undoButton;
	ImageView undoAllButton;
	LinearLayout infoRow1;
	LinearLayout infoRow2;
	LinearLayout infoRow3;
	LinearLayout actionBar;
	/**
	 * Set by layoutViews to the chat frame's width and height, 61 and 86 at 1280.
	 */
	int cachedWidth;
	int cachedHeight;
	FrameLayout rightPanel;
	ImageMagnifier magnifier;
	LinearLayout handLayout;
	ProgressBar centerProgress;
	ImageView backButton;
	private int handLeftMargin;
	private int handRightMargin;
	private int midLeftMargin;
	private int midRightMargin;
	/**
	 * Set by layoutViews to the unrounded magnifier cell size, 48 high and 36 wide at 1280.
	 */
	private float cellHeight;
	private float cellWidth;
	Button chipsButton;
	Button rateButton;
	TextView statusText;
	TextView buddiesCount;
	FrameLayout bunchFrame;
	Button actionButton;
	ImageView discardImage;
	ImageView bunchBottomArrow1;
	ImageView bunchBottomArrow2;
	ImageView bunchHand1;
	ImageView discardPileView;
	TextView scoreText;
	TextView messageText2;
	LinearLayout handLayout2;
	LinearLayout actionBarLayout;
	ImageView leftUserFrame;
	ImageView avatarView;
	/**
	 * The seven slots stay null until filled, and layoutViews dereferences every one of them.
	 */
	ImageView[] deckViews = new ImageView[7];
	GameConfig config = GameConfig.getInstance();
	/**
	 * Must be allocated before layoutViews with at least 8 rows of 22. layoutViews fills it with
	 * new cells.
	 */
	ImageView[][] cardViews2;
	/**
	 * Must hold at least 22 entries. layoutViews overwrites all of them.
	 */
	float[] columnX;
	/**
	 * Must hold at least 8 entries. layoutViews overwrites all of them.
	 */
	float[] rowY;
	/**
	 * Set by layoutViews to the magnifier's top and left margins.
	 */
	private int offsetY;
	private int offsetX;
	private View.OnTouchListener cellTouchListener;

	// Sizes and positions the views relative to a 1280x720 reference layout.
	private void layoutViews() {
		// Every view field used below, each of the seven deckViews, and the rowY, columnX and
		// cardViews2 arrays must be assigned before this runs. A null here throws
		// NullPointerException.
		FrameLayout.LayoutParams handParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		// Vertical margins scale config.screenWidth against 720, and widths and horizontal margins
		// scale config.screenHeight against 1280. Multiplying before dividing truncates only once:
		// screenHeight 1920 gives 1920 * 79 / 1280 = 118.
		handParams.topMargin = config.screenWidth * 10 / 720;
		handParams.leftMargin = config.screenHeight * 10 / 1280;
		handLayout.setLayoutParams(handParams);

		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(
				config.screenHeight * 79 / 1280, config.screenHeight * 79 / 1280);
		backButton.setLayoutParams(backButtonParams);

		LinearLayout.LayoutParams chipsButtonParams = new LinearLayout.LayoutParams(
				config.screenHeight * 237 / 1280, config.screenHeight * 79 / 1280);
		chipsButtonParams.leftMargin = config.screenHeight * 9 / 1280;
		chipsButton.setLayoutParams(chipsButtonParams);

		FrameLayout.LayoutParams centerLayerParams = new FrameLayout.LayoutParams(
				config.screenHeight * 90 / 1280, config.screenHeight * 79 / 1280);
		centerLayerParams.topMargin = config.screenWidth * 13 / 720;
		centerLayerParams.leftMargin = config.screenHeight * 340 / 1280;
		centerLayer.setLayoutParams(centerLayerParams);

		FrameLayout.LayoutParams actionFrameParams = new FrameLayout.LayoutParams(
				config.screenHeight * 90 / 1280, config.screenHeight * 79 / 1280,
				Gravity.TOP | Gravity.LEFT);
		actionFrameParams.leftMargin = config.screenHeight * 1064 / 1280;
		actionFrameParams.topMargin = config.screenWidth * 148 / 720;
		actionFrame.setLayoutParams(actionFrameParams);

		FrameLayout.LayoutParams notificationFrameParams = new FrameLayout.LayoutParams(
				config.screenHeight * 90 / 1280, config.screenHeight * 79 / 1280,
				Gravity.TOP | Gravity.LEFT);
		notificationFrameParams.leftMargin = config.screenHeight * 956 / 1280;
		notificationFrameParams.topMargin = config.screenWidth * 148 / 720;
		notificationFrame.setLayoutParams(notificationFrameParams);

		FrameLayout.LayoutParams chipsButtonParams2 = new FrameLayout.LayoutParams(
				config.screenHeight * 79 / 1280, config.screenHeight * 79 / 1280,
				Gravity.CENTER);
		// One params object is shared by three buttons, so a later change to its size or margins
		// moves all three.
		rateButton.setLayoutParams(chipsButtonParams2);
		actionButton2.setLayoutParams(chipsButtonParams2);
		notificationButton.setLayoutParams(chipsButtonParams2);

		FrameLayout.LayoutParams chatImageParams = new FrameLayout.LayoutParams(
				config.screenHeight * 35 / 1280, config.screenHeight * 35 / 1280,
				Gravity.TOP | Gravity.RIGHT);
		buddiesCount.setLayoutParams(chatImageParams);
		messageCounter.setLayoutParams(chatImageParams);
		balanceText2.setLayoutParams(chatImageParams);

		// bunchFrameY is passed as the width, and the height keeps the 318:188 shape, giving 477 x
		// 281 at 1920.
		int bunchFrameY = config.screenHeight * 318 / 1280;
		FrameLayout.LayoutParams bunchFrameLp = new FrameLayout.LayoutParams(
				bunchFrameY, bunchFrameY * 188 / 318,
				Gravity.LEFT | Gravity.TOP);

		bunchFrameLp.leftMargin = (int) (config.screenHeight * 953 / 1280);
		bunchFrameLp.topMargin = config.screenWidth * 225 / 720;
		bunchFrame.setLayoutParams(bunchFrameLp);

		FrameLayout.LayoutParams actionButtonParams = new FrameLayout.LayoutParams(
				config.screenHeight * 128 / 1280, config.screenHeight * 128
						/ 1280 * 134 / 128, Gravity.LEFT | Gravity.TOP);
		actionButtonParams.topMargin = config.screenWidth * 21 / 720;
		actionButtonParams.leftMargin = config.screenHeight * 24 / 1280;
		actionButton.setLayoutParams(actionButtonParams);
		FrameLayout.LayoutParams discardImageParams = new FrameLayout.LayoutParams(
				config.screenHeight * 112 / 1280, config.screenHeight * 128
						/ 1280 * 134 / 128, Gravity.RIGHT | Gravity.TOP);
		discardImageParams.topMargin = config.screenWidth * 21 / 720;
		discardImageParams.rightMargin = config.screenHeight * 24 / 1280;
		discardImage.setLayoutParams(discardImageParams);
		FrameLayout.LayoutParams arrowParams1 = new FrameLayout.LayoutParams(
				config.screenHeight * 40 / 1280, config.screenHeight * 40 / 1280
						* 47 / 40, Gravity.BOTTOM | Gravity.LEFT);
		arrowParams1.leftMargin = config.screenHeight * 60 / 1280;
		bunchBottomArrow1.setLayoutParams(arrowParams1);

		FrameLayout.LayoutParams arrowParams2 = new FrameLayout.LayoutParams(
				config.screenHeight * 40 / 1280, config.screenHeight * 40 / 1280
						* 47 / 40, Gravity.BOTTOM | Gravity.RIGHT);
		arrowParams2.rightMargin = config.screenHeight * 60 / 1280;
		bunchBottomArrow2.setLayoutParams(arrowParams2);

		FrameLayout.LayoutParams bunchHandParams = new FrameLayout.LayoutParams(
				config.screenHeight * 80 / 1280, config.screenHeight * 80 / 1280
						* 58 / 80, Gravity.TOP | Gravity.LEFT);
		bunchHandParams.leftMargin = config.screenHeight * 96 / 1280;
		bunchHandParams.topMargin = config.screenWidth * 47 / 720;
		bunchHand1.setLayoutParams(bunchHandParams);

		FrameLayout.LayoutParams discardPileParams = new FrameLayout.LayoutParams(
				config.screenHeight * 80 / 1280, config.screenHeight * 80 / 1280
						* 58 / 80, Gravity.TOP | Gravity.RIGHT);
		discardPileParams.topMargin = config.screenWidth * 47 / 720;
		discardPileView.setLayoutParams(discardPileParams);

		FrameLayout.LayoutParams handParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		// The chained assignment also stores this margin in midRightMargin. The next three blocks
		// do the same for midLeftMargin, handLeftMargin and handRightMargin.
		handParams2.leftMargin = midRightMargin = config.screenHeight * 431 / 1280;
		handLayout2.setLayoutParams(handParams2);

		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		barParams.leftMargin = midLeftMargin = config.screenHeight * 610 / 1280;
		actionBarLayout.setLayoutParams(barParams);

		FrameLayout.LayoutParams frameParams4 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		frameParams4.leftMargin = handLeftMargin = config.screenHeight * 789 / 1280;
		handContainerLeft.setLayoutParams(frameParams4);

		FrameLayout.LayoutParams frameParams5 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		frameParams5.leftMargin = handRightMargin = config.screenHeight * 972 / 1280;
		handContainerRight.setLayoutParams(frameParams5);

		FrameLayout.LayoutParams userLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT);
		userLayoutParams.topMargin = config.screenWidth * 545 / 720;
		userLayoutParams.leftMargin = config.screenHeight * 1120 / 1280;
		bottomUser.setLayoutParams(userLayoutParams);

		LinearLayout.LayoutParams emoticonParams = new LinearLayout.LayoutParams(
				config.screenHeight * 162 / 1280, config.screenHeight * 162
						/ 1280 * 128 / 162);
		slotFrame1.setLayoutParams(emoticonParams);
		slotFrame2.setLayoutParams(emoticonParams);
		slotFrame3.setLayoutParams(emoticonParams);
		slotFrame4.setLayoutParams(emoticonParams);

		LinearLayout.LayoutParams actionParams4 = new LinearLayout.LayoutParams(
				config.screenHeight * 184 / 1280, config.screenHeight * 184 / 1280);
		bottomSlotFrame.setLayoutParams(actionParams4);

		FrameLayout.LayoutParams actionParams5 = new FrameLayout.LayoutParams(
				config.screenHeight * 155 / 1280, config.screenHeight * 155 / 1280,
				Gravity.CENTER);
		centerPileIcon1.setLayoutParams(actionParams5);
		centerPileIcon2.setLayoutParams(actionParams5);
		centerPileIcon3.setLayoutParams(actionParams5);
		centerPileIcon4.setLayoutParams(actionParams5);

		FrameLayout.LayoutParams actionParams6 = new FrameLayout.LayoutParams(
				config.screenHeight * 190 / 1280, config.screenHeight * 190 / 1280,
				Gravity.CENTER);
		centerPileIconLarge.setLayoutParams(actionParams6);

		FrameLayout.LayoutParams actionParams7 = new FrameLayout.LayoutParams(
				config.screenHeight * 68 / 1280, config.screenHeight * 68 / 1280
						* 56 / 68, Gravity.TOP | Gravity.LEFT);
		actionParams7.topMargin = config.screenWidth * 4 / 720;
		actionParams7.leftMargin = config.screenHeight * 30 / 1280;

		bottomAvatar.setLayoutParams(actionParams7);
		seatImage.setLayoutParams(actionParams7);
		boardCard1.setLayoutParams(actionParams7);
		boardCard2.setLayoutParams(actionParams7);
		boardCard3.setLayoutParams(actionParams7);

		int giftSize = config.screenHeight * 45 / 1280;
		FrameLayout.LayoutParams giftLp = new FrameLayout.LayoutParams(
				giftSize, giftSize, Gravity.LEFT | Gravity.TOP);
		// Raises the icon above the vertical centre of the 184-reference slot by its own size plus
		// about a sixth of it. At 1280 this is 92 - 45 - 7 = 40, and at 1920 it is 138 - 67 - 11 =
		// 60.
		giftLp.topMargin = (config.screenHeight * 184 / 1280 / 2) - giftSize
				- ((giftSize / 3) / 2);
		seat1Gift.setLayoutParams(giftLp);
		discardCardImage.setLayoutParams(giftLp);

		avatarFrame1.setLayoutParams(giftLp);
		avatarFrame2.setLayoutParams(giftLp);

		int giftSize2 = config.screenHeight * 55 / 1280;
		FrameLayout.LayoutParams giftLp2 = new FrameLayout.LayoutParams(
				giftSize2, giftSize2, Gravity.LEFT | Gravity.TOP);
		giftLp2.topMargin = config.screenWidth * 56 / 720;
		bottomUserGift.setLayoutParams(giftLp2);

		giftSize = config.screenHeight * 47 / 1280;
		giftSize2 = (giftSize * 60 / 47);
		// A new object is built instead of editing giftLp, which is still attached to seat1Gift,
		// discardCardImage and both avatar frames.
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize2,
				Gravity.TOP | Gravity.RIGHT);
		// The bottom edge sits on the slot's vertical centre: at 1280, 92 - 60 = 32.
		giftLp.topMargin = (config.screenHeight * 184 / 1280 / 2 - giftSize2);
		countLeft.setLayoutParams(giftLp);
		headerText.setLayoutParams(giftLp);
		countRight.setLayoutParams(giftLp);
		bottomScoreLabel.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 100 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftUserImageTop.setLayoutParams(giftLp);
		leftUserImage.setLayoutParams(giftLp);
		rightUserImage.setLayoutParams(giftLp);
		rightUserImageTop.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 130 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		bottomUserImage.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 80 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftImageProgressTop.setLayoutParams(giftLp);
		leftImageProgress.setLayoutParams(giftLp);
		leftBottomProgress.setLayoutParams(giftLp);
		bottomImageProgress.setLayoutParams(giftLp);
		extraImageProgress.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 110 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftUserFrame.setLayoutParams(giftLp);
		centerLeftCard.setLayoutParams(giftLp);
		avatarView.setLayoutParams(giftLp);
		centerRightCard.setLayoutParams(giftLp);
		cardImage1.setLayoutParams(giftLp);
		cardImage2.setLayoutParams(giftLp);
		cardImage3.setLayoutParams(giftLp);
		cardImage4.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 105 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftProgress.setLayoutParams(giftLp);
		leftProgressTop.setLayoutParams(giftLp);
		bottomTimer.setLayoutParams(giftLp);
		farProgress.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 135 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		bottomUserProgressRing.setLayoutParams(giftLp);
		bottomUserProgress.setLayoutParams(giftLp);
		bottomUserStar.setLayoutParams(giftLp);

		// Each timer is drawn in green at 0x90 alpha over a fully transparent background.
		leftProgress.setForegroundColor(Color.parseColor("#9000FF00"));
		leftProgress.setBackgroundColor(Color.parseColor("#00000000"));
		leftProgress.setPieStyle(true);

		bottomTimer.setForegroundColor(Color.parseColor("#9000FF00"));
		bottomTimer.setBackgroundColor(Color.parseColor("#00000000"));
		bottomTimer.setPieStyle(true);

		bottomUserProgress.setForegroundColor(Color.parseColor("#9000FF00"));
		bottomUserProgress.setBackgroundColor(Color.parseColor("#00000000"));
		bottomUserProgress.setPieStyle(true);

		leftProgressTop.setForegroundColor(Color.parseColor("#9000FF00"));
		leftProgressTop.setBackgroundColor(Color.parseColor("#00000000"));
		leftProgressTop.setPieStyle(true);

		farProgress.setForegroundColor(Color.parseColor("#9000FF00"));
		farProgress.setBackgroundColor(Color.parseColor("#00000000"));
		farProgress.setPieStyle(true);

		// chatFrame_height is passed as the width and chatFrame_width as the height, so the frame
		// is 61 x 86 at 1280. cachedWidth and cachedHeight receive the same pair.
		int chatFrame_height = config.screenHeight * 61 / 1280;
		int chatFrame_width = chatFrame_height * 86 / 61;

		cachedWidth = chatFrame_height;
		cachedHeight = chatFrame_width;

		FrameLayout.LayoutParams emoticonParams2 = new FrameLayout.LayoutParams(
				chatFrame_height, chatFrame_width, Gravity.TOP | Gravity.LEFT);
		emoticonParams2.leftMargin = config.screenHeight * 1170 / 1280;
		emoticonParams2.topMargin = config.screenWidth * 148 / 720;
		chatFrame.setLayoutParams(emoticonParams2);

		FrameLayout.LayoutParams giftImageLp = new FrameLayout.LayoutParams(
				config.screenHeight * 35 / 1280, config.screenHeight * 35 / 1280,
				Gravity.TOP | Gravity.RIGHT);
		giftImageLp.rightMargin = config.screenHeight * 30 / 1280;
		chatBadgeText.setLayoutParams(giftImageLp);

		FrameLayout.LayoutParams giftLp3 = new FrameLayout.LayoutParams(
				config.screenHeight * 80 / 1280, config.screenHeight * 80 / 1280);
		chatButton.setLayoutParams(giftLp3);

		FrameLayout.LayoutParams scoreParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		scoreParams.bottomMargin = config.screenWidth * 75 / 720;
		messageText2.setLayoutParams(scoreParams);

		FrameLayout.LayoutParams scoreParams1 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		scoreParams1.bottomMargin = config.screenWidth * 70 / 720;
		scoreText.setLayoutParams(scoreParams1);

		FrameLayout.LayoutParams scoreParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		scoreParams2.leftMargin = config.screenHeight * 95 / 1280;
		scoreParams2.topMargin = config.screenWidth * 95 / 720;
		statusText.setLayoutParams(scoreParams2);

		FrameLayout.LayoutParams nLp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		nLp.leftMargin = config.screenHeight * 1065 / 1280;
		nLp.topMargin = config.screenWidth * 398 / 720;
		dealerIcon1.setLayoutParams(nLp);

		FrameLayout.LayoutParams j1Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		j1Lp.leftMargin = config.screenHeight * 225 / 1280;
		j1Lp.topMargin = config.screenWidth * 570 / 720;
		dealerIcon2.setLayoutParams(j1Lp);

		FrameLayout.LayoutParams k1Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		k1Lp.leftMargin = config.screenHeight * 169 / 1280;
		k1Lp.topMargin = config.screenWidth * 400 / 720;
		dealerIcon3.setLayoutParams(k1Lp);

		FrameLayout.LayoutParams l1Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		l1Lp.leftMargin = config.screenHeight * 193 / 1280;
		l1Lp.topMargin = config.screenWidth * 201 / 720;
		dealerIcon4.setLayoutParams(l1Lp);

		FrameLayout.LayoutParams nLp2 = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		nLp2.leftMargin = config.screenHeight * 1045 / 1280;
		nLp2.topMargin = config.screenWidth * 200 / 720;
		dealerIcon5.setLayoutParams(nLp2);

		FrameLayout.LayoutParams m5Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		// All seven deckViews share one params object, so each one's top-left corner starts at the
		// screen midpoint.
		m5Lp.leftMargin = config.screenHeight / 2;
		m5Lp.topMargin = config.screenWidth / 2;
		for (int i = 0; i < deckViews.length; i++) {

			deckViews[i].setLayoutParams(m5Lp);
		}

		menuLayout.setPadding(config.screenHeight * 20 / 1280, 0, 0, 0);

		int closeSize = (int) (config.screenHeight * 81 / 1280);
		// Multiplying by 81 / 81 leaves closeSize unchanged, so the close button is square.
		int closeSize2 = (int) (closeSize * 81 / 81);
		LinearLayout.LayoutParams giftLp1 = new LinearLayout.LayoutParams(
				closeSize, closeSize2);
		giftLp1.topMargin = config.screenWidth * 20 / 720;
		giftLp1.bottomMargin = config.screenWidth * 15 / 720;
		backClose.setLayoutParams(giftLp1);

		// menuHeight is the width (220 reference) and menuWidth the height (71). This one object
		// goes to all seven menu rows, and a centred copy of the same size goes to the checkboxes.
		int menuHeight = config.screenHeight * 220 / 1280;
		int menuWidth = menuHeight * 71 / 220;
		LinearLayout.LayoutParams frameAdParams = new LinearLayout.LayoutParams(
				menuHeight, menuWidth);
		frameAdParams.topMargin = config.screenWidth * 10 / 720;
		menuButton.setLayoutParams(frameAdParams);
		switchTableButton.setLayoutParams(frameAdParams);
		menuActionButton.setLayoutParams(frameAdParams);
		chatPanel.setLayoutParams(frameAdParams);
		controlFrame.setLayoutParams(frameAdParams);
		themeButton.setLayoutParams(frameAdParams);
		exitNewGameFrame.setLayoutParams(frameAdParams);

		FrameLayout.LayoutParams checkLP = new FrameLayout.LayoutParams(
				menuHeight, menuWidth, Gravity.CENTER);
		checkBox1.setLayoutParams(checkLP);
		checkBox2.setLayoutParams(checkLP);
		checkBox.setLayoutParams(checkLP);

		FrameLayout.LayoutParams btnLP2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btnLP2.leftMargin = config.screenHeight * 60 / 1280;

		menuItemButton1.setLayoutParams(btnLP2);
		menuItemButton2.setLayoutParams(btnLP2);
		menuItemButton3.setLayoutParams(btnLP2);

		menuButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);
		switchTableButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);
		menuActionButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);
		themeButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);

		int bottom_w, bottom_h, dr_h;
		bottom_w = (int) (config.screenHeight * 240 / 1280);
		bottom_h = (int) (bottom_w * 76 / 240);
		dr_h = bottom_h;
		FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(
				bottom_w, bottom_h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		bottomLp.topMargin = config.screenWidth * 15 / 720;

		bottomBar.setLayoutParams(bottomLp);

		// bottomBarFrame is the bar height divided by 1.1, and its image is that divided by 1.2,
		// each truncated. At 1280 this gives 76, 69, 57, and at 1920 it gives 114, 103, 85.
		double n = 1.1;
		double d2 = (double) dr_h / n;
		int dr_h2 = (int) d2;
		LinearLayout.LayoutParams bottomBarLp = new LinearLayout.LayoutParams(
				dr_h2, dr_h2);
		bottomBarLp.rightMargin = config.screenHeight * 5 / 1280;
		bottomBarFrame.setLayoutParams(bottomBarLp);

		n = 1.2;
		d2 = (double) dr_h2 / n;
		dr_h2 = (int) d2;

		FrameLayout.LayoutParams bottomBarImageLp = new FrameLayout.LayoutParams(dr_h2,
				dr_h2, Gravity.CENTER);
		bottomBarImage.setLayoutParams(bottomBarImageLp);

		// dr_h2 is reused for a size on the vertical axis. The chip's margins are half its size,
		// 10 and 5 at 720.
		dr_h2 = config.screenWidth * 10 / 720;
		FrameLayout.LayoutParams chipLp = new FrameLayout.LayoutParams(dr_h2,
				dr_h2, Gravity.BOTTOM | Gravity.RIGHT);
		chipLp.rightMargin = chipLp.bottomMargin = dr_h2 / 2;
		chipIcon.setLayoutParams(chipLp);

		FrameLayout.LayoutParams chipLp2 = new FrameLayout.LayoutParams(dr_h2,
				dr_h2, Gravity.CENTER);
		onlineProgressBar.setLayoutParams(chipLp2);

		dr_h2 = config.screenWidth * 15 / 720;
		LinearLayout.LayoutParams chipLp3 = new LinearLayout.LayoutParams(dr_h2,
				dr_h2);
		chipLp3.rightMargin = config.screenWidth * 5 / 720;
		chipIconSmall.setLayoutParams(chipLp3);

		FrameLayout.LayoutParams scoreParams4 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		scoreParams4.topMargin = config.screenWidth * 135 / 720;
		scoreParams4.rightMargin = config.screenHeight * 760 / 1280;
		chatLeft.setLayoutParams(scoreParams4);

		FrameLayout.LayoutParams scoreParams5 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		scoreParams5.rightMargin = config.screenHeight * 25 / 1280;
		scoreParams5.bottomMargin = config.screenWidth * 165 / 720;
		bottomRightLabel.setLayoutParams(scoreParams5);

		FrameLayout.LayoutParams scoreParams6 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		scoreParams6.topMargin = config.screenWidth * 135 / 720;
		scoreParams6.leftMargin = config.screenHeight * 1020 / 1280;
		chatRight.setLayoutParams(scoreParams6);

		FrameLayout.LayoutParams scoreParams7 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		scoreParams7.topMargin = config.screenWidth * 135 / 720;
		scoreParams7.rightMargin = config.screenHeight * 350 / 1280;
		chatTop.setLayoutParams(scoreParams7);

		FrameLayout.LayoutParams scoreParams8 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		scoreParams8.topMargin = config.screenWidth * 135 / 720;
		scoreParams8.rightMargin = config.screenHeight * 540 / 1280;
		chatBottom.setLayoutParams(scoreParams8);

		chatLeft.setMaxWidth(config.screenHeight * 300 / 1280);
		bottomRightLabel.setMaxWidth(config.screenHeight * 300 / 1280);
		chatRight.setMaxWidth(config.screenHeight * 250 / 1280);
		chatTop.setMaxWidth(config.screenHeight * 180 / 1280);
		chatBottom.setMaxWidth(config.screenHeight * 180 / 1280);

		// boardFrameHeight is passed as the width, giving 600 x 260 at 1280.
		int boardFrameHeight = config.screenHeight * 600 / 1280;
		int boardFrameWidth = boardFrameHeight * 260 / 600;

		FrameLayout.LayoutParams frameBoard2Params = new FrameLayout.LayoutParams(
				boardFrameHeight, boardFrameWidth, Gravity.CENTER);
		boardFrame2.setLayoutParams(frameBoard2Params);

		// This is 300 x 4 at 1280. The thickness truncates on smaller screens: at 960 it is 225 x
		// 3.
		int dividerHeight = (int) (config.screenHeight * 300 / 1280);
		int dividerWidth = dividerHeight * 4 / 300;
		LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
				dividerHeight, dividerWidth);
		dividerLp.topMargin = config.screenWidth * 7 / 720;
		dividerLp.bottomMargin = config.screenWidth * 10 / 720;

		divider.setLayoutParams(dividerLp);

		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLp.topMargin = config.screenWidth * 8 / 720;
		infoRow1.setLayoutParams(buttonLp);
		infoRow2.setLayoutParams(buttonLp);
		infoRow3.setLayoutParams(buttonLp);
		actionBar.setLayoutParams(buttonLp);

		LinearLayout.LayoutParams buttonLp2 = new LinearLayout.LayoutParams(
				config.screenHeight * 250 / 1280, LayoutParams.WRAP_CONTENT);
		infoText2.setLayoutParams(buttonLp2);
		balanceText.setLayoutParams(buttonLp2);
		infoLabel1.setLayoutParams(buttonLp2);
		infoLabel2.setLayoutParams(buttonLp2);

		LinearLayout.LayoutParams buttonLp3 = new LinearLayout.LayoutParams(
				config.screenHeight * 240 / 1280, LayoutParams.WRAP_CONTENT);
		infoTextAlt.setLayoutParams(buttonLp3);
		valueLabel1.setLayoutParams(buttonLp3);
		valueLabel2.setLayoutParams(buttonLp3);
		deckTypeText.setLayoutParams(buttonLp3);

		int pileCard = (int) (config.screenHeight * 190 / 1280);
		FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(pileCard,
				pileCard, Gravity.CENTER);
		cardPileLarge.setLayoutParams(cardLp);

		int pileCard2 = (int) (config.screenHeight * 140 / 1280);
		FrameLayout.LayoutParams cardLp2 = new FrameLayout.LayoutParams(
				pileCard2, pileCard2, Gravity.CENTER);
		cardPile1.setLayoutParams(cardLp2);
		cardPile2.setLayoutParams(cardLp2);
		cardPile3.setLayoutParams(cardLp2);
		cardPile4.setLayoutParams(cardLp2);

		int dropZoneHeight = (int) (config.screenHeight * 100 / 1280);
		FrameLayout.LayoutParams dropZoneParams = new FrameLayout.LayoutParams(
				dropZoneHeight, dropZoneHeight, Gravity.CENTER);
		dropZone.setLayoutParams(dropZoneParams);

		// The panel spans the whole screen: screenHeight across and screenWidth down.
		FrameLayout.LayoutParams rightPanelParams = new FrameLayout.LayoutParams(
				config.screenHeight, config.screenWidth);
		rightPanel.setLayoutParams(rightPanelParams);

		FrameLayout.LayoutParams n3Lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		n3Lp.bottomMargin = config.screenWidth * 5 / 720;
		bottomLabel.setLayoutParams(n3Lp);
		seat1Name.setLayoutParams(n3Lp);
		bottomLabel2.setLayoutParams(n3Lp);
		leftUserNameTop.setLayoutParams(n3Lp);

		FrameLayout.LayoutParams n3Lp2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		n3Lp2.bottomMargin = config.screenWidth * 12 / 720;
		bottomHintLabel.setLayoutParams(n3Lp2);

		// The magnifier keeps an 881:410 box, with result2 derived from result1 in float. It is
		// 881 x 410 at 1280 and 1321 x 615 at 1920.
		float dest1 = 881, dest2 = 410;
		float result1 = (config.screenHeight * dest1) / 1280;
		float result2 = (result1 * 410) / dest1;

		FrameLayout.LayoutParams magParam = new FrameLayout.LayoutParams(
				(int) result1, (int) result2, Gravity.TOP | Gravity.LEFT);
		// The magnifier's margins are also kept in offsetY and offsetX.
		magParam.topMargin = offsetY = config.screenWidth * 139 / 720;
		magParam.leftMargin = offsetX = config.screenHeight * 10 / 1280;
		magnifier.setLayoutParams(magParam);

		// Cells are 36 x 48 reference pixels, giving 36 x 48 at 1280 and 54 x 72 at 1920.
		dest1 = 36;
		dest2 = 48;
		float preResult1 = ((result1 * dest1) / 881);
		cellWidth = preResult1;
		float preResult2 = ((preResult1 * dest2) / dest1);
		cellHeight = preResult2;

		// Row and column origins of the magnifier grid; fractional pixels are
		// carried over so the cells do not drift.
		dest1 = 3;
		float preTotal = 0;
		float tempCell = 0;
		int returnY = 0;
		int temp;
		// rowY.length must be at least 8, because the cell loop below reads rowY[0] to rowY[7].
		// Row i starts after i cells of cellHeight plus i+1 gaps of 3 reference pixels. At 1280
		// wide there is no fraction to carry, so rowY[1] = 6 + 48 = 54 and rowY[2] = 9 + 96 = 105.
		for (int i = 0; i < rowY.length; i++) {
			temp = (int) (((result2 * dest1) / 410) + preTotal);
			returnY = returnY + temp;
			// If fractionPart throws, the trace is printed and the previous carry is reused, so
			// the loop still fills every entry.
			try {
				tempCell = preTotal = fractionPart((((result2 * dest1) / 410) + tempCell));
			} catch (Exception e) {
				e.printStackTrace();
			}
			rowY[i] = returnY + (cellHeight * i);
			// The first row is pinned at 2 reference pixels instead of the loop's value, which
			// would be 3 at 1280.
			if (i == 0) {
				rowY[i] = 2 * result2 / 410;
			}
		}

		tempCell = 0;
		preTotal = 0;
		returnY = 0;
		dest1 = 4;
		// columnX.length must be at least 22 for the cell loop. Columns use 4 reference-pixel gaps
		// and 36-wide cells, so at 1280 columnX[1] = 8 + 36 = 44 and columnX[2] = 12 + 72 = 84.
		for (int i = 0; i < columnX.length; i++) {
			temp = (int) (((result1 * dest1) / 881) + preTotal);
			returnY = returnY + temp;
			try {
				tempCell = preTotal = fractionPart((((result1 * dest1) / 881) + tempCell));
			} catch (Exception e) {
				e.printStackTrace();
			}
			columnX[i] = returnY + (cellWidth * i);
			// The first column is pinned at 2 reference pixels, as with the first row.
			if (i == 0) {
				columnX[i] = 2 * result1 / 881;
			}
		}
		// Builds an 8 x 22 grid of invisible cells, so cardViews2 must already hold at least 8
		// rows of 22. Each call creates 176 new ImageViews and overwrites the references in
		// cardViews2. When magnifier is null the cells are still created but are never attached to
		// a parent.
		for (int i = 0; i < 8; i++) {
			float preWidth = 0;
			float rowCellHeight = cellHeight + 0.0F;
			// Every cell in a row gets the truncated cellHeight. The fraction of cellHeight seeds
			// the width carry for the row.
			int rowHeight = (int) rowCellHeight;
			try {
				preWidth = fractionPart(rowCellHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int j = 0; j < 22; j++) {
				// Each cell's width is cellWidth plus the fraction left over from the previous
				// cell, then truncated. With cellWidth about 38.42 (screenHeight 1366) the cells
				// come out 38 or 39 pixels wide.
				float addingWidth = (float) (cellWidth + preWidth);
				try {
					preWidth = fractionPart(addingWidth);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cardViews2[i][j] = new ImageView(getApplicationContext());

				FrameLayout.LayoutParams fLp = new FrameLayout.LayoutParams(
						(int) addingWidth, rowHeight, Gravity.TOP
								| Gravity.LEFT);
				// Positions are columnX and rowY truncated, independent of the width carry above.
				fLp.leftMargin = (int) columnX[j];
				fLp.topMargin = (int) rowY[i];
				cardViews2[i][j].setLayoutParams(fLp);
				if (magnifier != null) {
					magnifier.addView(cardViews2[i][j]);
				}
				cardViews2[i][j].setVisibility(View.INVISIBLE);
				// All cells share cellTouchListener, so it must be assigned before this method
				// runs. A null value leaves the cells with no touch listener.
				cardViews2[i][j].setOnTouchListener(cellTouchListener);
			}
		}

		int autoSize = (int) (config.screenHeight * 90 / 1280);
		FrameLayout.LayoutParams autoLp = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp.topMargin = config.screenWidth * 405 / 720;
		autoLp.leftMargin = config.screenHeight * 950 / 1280;
		autoButton.setLayoutParams(autoLp);

		FrameLayout.LayoutParams autoLp2 = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp2.topMargin = config.screenWidth * 405 / 720;
		autoLp2.leftMargin = config.screenHeight * 1058 / 1280;
		undoButton.setLayoutParams(autoLp2);

		FrameLayout.LayoutParams autoLp3 = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp3.topMargin = config.screenWidth * 490 / 720;
		autoLp3.leftMargin = config.screenHeight * 950 / 1280;
		undoAllButton.setLayoutParams(autoLp3);

		FrameLayout.LayoutParams autoLp4 = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp4.topMargin = config.screenWidth * 405 / 720;
		autoLp4.leftMargin = config.screenHeight * 1167 / 1280;
		sortButton.setLayoutParams(autoLp4);

		// At 1280 this gives 846 x 99.
		int centerHeight = config.screenHeight * 850 / 1285;
		int centerWidth = centerHeight * 75 / 640;
		FrameLayout.LayoutParams autoLp5 = new FrameLayout.LayoutParams(
				centerHeight, centerWidth, Gravity.TOP | Gravity.LEFT);
		autoLp5.topMargin = config.screenWidth * 280 / 720;
		autoLp5.leftMargin = config.screenHeight * 20 / 1280;
		inputLabel.setLayoutParams(autoLp5);

		FrameLayout.LayoutParams autoLp6 = new FrameLayout.LayoutParams(
				autoSize, autoSize);
		autoLp6.leftMargin = config.screenHeight * 1058 / 1280;
		autoLp6.topMargin = config.screenWidth * 490 / 720;
		centerProgress.setLayoutParams(autoLp6);

		int closeSize1 = (int) (config.screenHeight * 60 / 1280);
		FrameLayout.LayoutParams layerButtonLp = new FrameLayout.LayoutParams(
				closeSize1, closeSize1, Gravity.RIGHT);
		layerButtonLp.rightMargin = config.scaleWidth(25);
		bottomBar2.setLayoutParams(layerButtonLp);

		int layoutAyWidth = (int) (config.screenHeight * 150 / 1280);
		FrameLayout.LayoutParams giftLp4 = new FrameLayout.LayoutParams(
				layoutAyWidth, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		giftLp4.topMargin = config.scaleHeight(20);
		// The negative margin pushes the menu 10 reference pixels past the right edge. Java
		// division truncates toward zero, so 1366 gives -10 and 1920 gives -15.
		giftLp4.rightMargin = config.screenHeight * -10 / 1280;
		sideMenuLayout.setLayoutParams(giftLp4);

	}

}
