/*
 * Shows a daily-reward screen. onCreate binds the views, fills them from a JSON payload taken from
 * the launching intent or from a bundled asset, and then sizes the views from the screen
 * dimensions held in the shared GameConfig. showRewardData marks how many of five day slots are
 * reached, writes the bonus totals and decides whether the collect button appears. Clicks drive
 * the rest: collect plays ten flying-chip animations, sends a message, schedules a reminder and
 * finishes when the last animation ends, while the share button logs in through the Facebook SDK
 * if needed and opens a share dialog. The callbackManager field serves both login and sharing, and
 * onActivityResult forwards results to whichever manager it currently holds.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.RewardAnimator;

public class DailyRewards extends Activity implements View.OnClickListener
{
	/**
	 * Start point and spread for the flying chip images, in pixels. applyLayoutSizes computes them
	 * and the collect click passes them to RewardAnimator.setRange, so applyLayoutSizes must run
	 * before collect is pressed.
	 */
	private int flyOriginX;
	private int flyOriginY;
	private int flySpanX;
	private int flySpanY;
	private RewardAnimator rewardAnimator;
	ImageView todayImage1;
	ImageView todayImage2;
	ImageView todayImage3;
	ImageView todayImage4;
	ImageView todayImage5;
	ImageView bigChip1;
	ImageView bigChip2;
	ImageView bigChip3;
	ImageView bigChip4;
	ImageView bigChip5;
	FrameLayout middleFrame;
	LinearLayout dailyRewardChainContainer;
	LinearLayout bottomLayout;
	LinearLayout chipLayout1;
	LinearLayout chipLayout2;
	LinearLayout chipLayout3;
	LinearLayout chipLayout4;
	LinearLayout chipLayout5;
	FrameLayout rewardFrame1;
	FrameLayout rewardFrame2;
	FrameLayout rewardFrame3;
	FrameLayout rewardFrame4;
	FrameLayout rewardFrame5;
	/**
	 * The ten images used by the collect animation. onCreate hides them, and the collect click
	 * shows each one and hides it again when its animation ends.
	 */
	ImageView[] animImages = new ImageView[10];
	TextView dayText1,dayText2,dayText3,dayText4,dayText5, chipsText;
	TextView collectButton;
	
	TextView rewardTitle,rewardDayText, rewardTotalText, rewardLikeText, rewardFriendText,rewardLevelText;
	TextView dayCount,levelCount,friendBonusCount;
	TextView defaultFriendBonus,totalFriendBonus,totalDayBonus, defaultLevelBonus,totalLevelBonus, totalLikeBonus, mainTotalBonus;
	TextView reward1Text,reward2Text,reward3Text,reward4Text,reward5Text;
	TextView okButton;
	
	FrameLayout dailyRewardsBackground;
	ImageView closeButton;
	Animation buttonClickAnimation;
	CallbackManager callbackManager;
	LoginManager loginManager;
	/**
	 * Process-wide singleton that supplies typefaces, screen size, chip count, URLs and the game
	 * server object used throughout this activity.
	 */
	GameConfig appConfig = GameConfig.getInstance();
	
	/**
	 * Set from the payload's "totalChips" in showRewardData, and stays 0 if parsing fails before
	 * that key is read.
	 */
	int totalChips = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The SDK is initialised before any Facebook object is created, because the
		// CallbackManager below and the later login and share calls depend on it.
		super.onCreate(savedInstanceState);
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		// This manager receives activity results in onActivityResult. shareOnFacebook swaps in a
		// new one, so results after that go to the share callbacks.
		callbackManager = new CallbackManagerImpl();
		
		setContentView(R.layout.dailyrewards);
		
		// One animation instance is shared by the ok and close buttons for their press effect.
		buttonClickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);		
		animImages[0] = (ImageView)findViewById(R.id.imageAnim1);
		animImages[1] = (ImageView)findViewById(R.id.imageAnim2);
		animImages[2] = (ImageView)findViewById(R.id.imageAnim3);
		animImages[3] = (ImageView)findViewById(R.id.imageAnim4);
		animImages[4] = (ImageView)findViewById(R.id.imageAnim5);
		animImages[5] = (ImageView)findViewById(R.id.imageAnim6);
		animImages[6] = (ImageView)findViewById(R.id.imageAnim7);
		animImages[7] = (ImageView)findViewById(R.id.imageAnim8);
		animImages[8] = (ImageView)findViewById(R.id.imageAnim9);
		animImages[9] = (ImageView)findViewById(R.id.imageAnim10);
		
		// The flying chips stay hidden until the collect button starts their animations.
		for(int i=0;i<animImages.length;i++){
			animImages[i].setVisibility(View.GONE);
		}
		
		chipsText = (TextView)findViewById(R.id.daily_chips);
		chipsText.setOnClickListener(this);
		middleFrame = (FrameLayout)findViewById(R.id.daily_middlefrm);
		bottomLayout = (LinearLayout)findViewById(R.id.botom_lin);
		collectButton = (TextView)findViewById(R.id.collect_btn);
		collectButton.setOnClickListener(this);
		dayText1 = (TextView)findViewById(R.id.day_text1);
		dayText2 = (TextView)findViewById(R.id.day_text2);
		dayText3 = (TextView)findViewById(R.id.day_text3);
		dayText4 = (TextView)findViewById(R.id.day_text4);
		dayText5 = (TextView)findViewById(R.id.day_text5);
		bigChip1 = (ImageView)findViewById(R.id.big_chip1);
		bigChip2 = (ImageView)findViewById(R.id.big_chip2);
		bigChip3 = (ImageView)findViewById(R.id.big_chip3);
		bigChip4 = (ImageView)findViewById(R.id.big_chip4);
		bigChip5 = (ImageView)findViewById(R.id.big_chip5);
		
		todayImage1 = (ImageView)findViewById(R.id.today_image1);
		todayImage2 = (ImageView)findViewById(R.id.today_image2);
		todayImage3 = (ImageView)findViewById(R.id.today_image3);
		todayImage4 = (ImageView)findViewById(R.id.today_image4);
		todayImage5 = (ImageView)findViewById(R.id.today_image5);
		
		rewardFrame1 = (FrameLayout)findViewById(R.id.rewardfrm1);
		rewardFrame2 = (FrameLayout)findViewById(R.id.rewardfrm2);
		rewardFrame3 = (FrameLayout)findViewById(R.id.rewardfrm3);
		rewardFrame4 = (FrameLayout)findViewById(R.id.rewardfrm4);
		rewardFrame5 = (FrameLayout)findViewById(R.id.rewardfrm5);
		
		chipLayout1 = (LinearLayout)findViewById(R.id.chip_lin1);
		chipLayout2 = (LinearLayout)findViewById(R.id.chip_lin2);
		chipLayout3 = (LinearLayout)findViewById(R.id.chip_lin3);
		chipLayout4 = (LinearLayout)findViewById(R.id.chip_lin4);
		chipLayout5 = (LinearLayout)findViewById(R.id.chip_lin5);
		
		dailyRewardsBackground = (FrameLayout)findViewById(R.id.dailyrewaresbg);
		friendBonusCount = (TextView)findViewById(R.id.friendbonuscount);

		rewardTitle = (TextView)findViewById(R.id.reward_title);
		rewardFriendText = (TextView)findViewById(R.id.reward_friend);
		rewardDayText = (TextView)findViewById(R.id.reward_day);
		rewardLevelText = (TextView)findViewById(R.id.reward_level);
		rewardLikeText = (TextView)findViewById(R.id.reward_like);
		rewardTotalText = (TextView)findViewById(R.id.reward_total);

		defaultFriendBonus = (TextView)findViewById(R.id.defaultfriendbonus);
		reward1Text = (TextView)findViewById(R.id.reward1);
		reward2Text = (TextView)findViewById(R.id.reward2);
		reward3Text = (TextView)findViewById(R.id.reward3);
		reward4Text = (TextView)findViewById(R.id.reward4);
		reward5Text = (TextView)findViewById(R.id.reward5);

		totalFriendBonus = (TextView)findViewById(R.id.totalfriendbonus);
		defaultLevelBonus = (TextView)findViewById(R.id.defaultlevelbonus);

		totalLevelBonus = (TextView)findViewById(R.id.totallevel_bonus);
		totalLikeBonus = (TextView)findViewById(R.id.totallikebonus);


		okButton = (TextView)findViewById(R.id.ok_btn);
		closeButton = (ImageView)findViewById(R.id.close_btn);
		dayCount= (TextView)findViewById(R.id.daycount);
		totalDayBonus= (TextView)findViewById(R.id.totaldaybonus);
		mainTotalBonus= (TextView)findViewById(R.id.maintotalbonus);
		levelCount= (TextView)findViewById(R.id.levelcount);
		dailyRewardChainContainer = (LinearLayout)findViewById(R.id.dailyrewardchain_container);

		rewardTitle.setTypeface(appConfig.boldTypeface);
		rewardFriendText.setTypeface(appConfig.boldTypeface);
		rewardDayText.setTypeface(appConfig.boldTypeface);
		rewardLevelText.setTypeface(appConfig.boldTypeface);
		rewardLikeText.setTypeface(appConfig.boldTypeface);
		rewardTotalText.setTypeface(appConfig.boldTypeface);
		mainTotalBonus.setTypeface(appConfig.boldTypeface);
		reward1Text.setTypeface(appConfig.boldTypeface);
		reward2Text.setTypeface(appConfig.boldTypeface);
		reward3Text.setTypeface(appConfig.boldTypeface);
		reward4Text.setTypeface(appConfig.boldTypeface);
		reward5Text.setTypeface(appConfig.boldTypeface);
		dayText1.setTypeface(appConfig.boldTypeface);
		dayText2.setTypeface(appConfig.boldTypeface);
		dayText3.setTypeface(appConfig.boldTypeface);
		dayText4.setTypeface(appConfig.boldTypeface);
		dayText5.setTypeface(appConfig.boldTypeface);
		collectButton.setTypeface(appConfig.boldTypeface);
		friendBonusCount.setTypeface(appConfig.boldTypeface);
		defaultFriendBonus.setTypeface(appConfig.boldTypeface);
		totalFriendBonus.setTypeface(appConfig.boldTypeface);
		dayCount.setTypeface(appConfig.boldTypeface);
		totalDayBonus.setTypeface(appConfig.boldTypeface);
		levelCount.setTypeface(appConfig.boldTypeface);
		defaultLevelBonus.setTypeface(appConfig.boldTypeface);
		totalLikeBonus.setTypeface(appConfig.boldTypeface);
		okButton.setTypeface(appConfig.boldTypeface);
		
		// Text sizes scale with screenHeight against a 1280 reference. For example, with
		// screenHeight 1920 the day labels get 30 * 1920 / 1280 = 45 px. Integer division
		// truncates, so small screens can round a size down by up to one pixel.
		dayText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 30) / 1280);
		dayText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 30) / 1280);
		dayText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 30) / 1280);
		dayText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 30) / 1280);
		dayText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 30) / 1280);
		collectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleHeight(30));
		
		reward1Text.setPadding((appConfig.screenHeight * 8)/1280, 0, 0, 0);
		reward2Text.setPadding((appConfig.screenHeight * 8)/1280, 0, 0, 0);
		reward3Text.setPadding((appConfig.screenHeight * 8)/1280, 0, 0, 0);
		reward4Text.setPadding((appConfig.screenHeight * 8)/1280, 0, 0, 0);
		reward5Text.setPadding((appConfig.screenHeight * 8)/1280, 0, 0, 0);
		
		rewardTotalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		rewardLikeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		rewardLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		rewardDayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		rewardFriendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 25) / 1280);
		chipsText.setPadding((appConfig.screenHeight * 80) / 1280, 0, 0, 0);
		chipsText.setTypeface(appConfig.boldTypeface);
		rewardTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 40) / 1280);
		defaultLevelBonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		friendBonusCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 33) / 1280);
		okButton.setPadding((appConfig.screenHeight * 30) / 1280, 0, 0, 0);
		
		// Both labels get a trailing ")" so they close the "(count x " prefixes written to
		// friendBonusCount and levelCount, which makes a row read like "(3 x 500)".
		defaultFriendBonus.setText(appConfig.lastSyncTime+")");
		levelCount.setText("("+appConfig.level +" x ");
		String lvlPing = appConfig.lastPingTime+")";
		defaultLevelBonus.setText(lvlPing+"");

		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// The ok button is styled as a Facebook share button, and its click in onClick runs the
		// login and share path.
		okButton.setBackgroundResource(R.drawable.facebook_share_btn);
		
		// Every slot marker and chip row starts hidden. showRewardData then reveals only the ones
		// for days already reached.
		todayImage1.setVisibility(View.GONE);
		todayImage2.setVisibility(View.GONE);
		todayImage3.setVisibility(View.GONE);
		todayImage4.setVisibility(View.GONE);
		todayImage5.setVisibility(View.GONE);
		chipLayout1.setVisibility(View.GONE);
		chipLayout2.setVisibility(View.GONE);
		chipLayout3.setVisibility(View.GONE);
		chipLayout4.setVisibility(View.GONE);
		chipLayout5.setVisibility(View.GONE);
		
		// The intent extra is a JSON string whose object must itself hold a JsonKeys.DATA object,
		// because showRewardData reads its fields from there. Without the extra, the bundled
		// temp.json asset is used.
		try{
			if (getIntent().hasExtra(JsonKeys.DATA)) {
				showRewardData(new JSONObject(getIntent().getStringExtra(JsonKeys.DATA)));
			} else {
				showRewardData(new JSONObject(readTempJson()));
			}
		}catch (Exception e) {
			e.printStackTrace();
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		
		applyLayoutSizes();
		// Balances under 1,000,000 use the plain number format, for example 999,999. Larger ones
		// go through GameConfig.formatLargeNumber.
		if(appConfig.chips < 1000000L){
			chipsText.setText(""+appConfig.plainFormat.format(appConfig.chips));
		}else{
			chipsText.setText(""+GameConfig.formatLargeNumber(appConfig.chips));
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key closes the screen with the same exit animation as the close button.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
	
	/**
	 * Walks a view tree and drops background drawables and ImageView images, so the views stop
	 * holding on to their bitmaps. Failures on single views are swallowed so the rest of the tree
	 * is still cleared, and a null group returns at once.
	 */
	private void clearBackgrounds(ViewGroup vg) {

		if(vg == null){
			return;
		}

		try{
			vg.setBackgroundResource(0);
		}catch(Exception e){}

		// Children are visited from last to first. Nested groups recurse, and other views lose
		// their background and, for images, their image resource.
		for (int i = vg.getChildCount() - 1; i >= 0; i--) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else {
				if (child != null){
					try{
						if(child instanceof ImageView){
							try{
								((ImageView) child).setImageResource(0);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						child.setBackgroundResource(0);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The tree under main_frame is cleared first. The views listed below are then cleared in a
		// separate try block, so they are reset even if the tree walk threw.
		super.onDestroy();
		try{
			ViewGroup vg = (ViewGroup) findViewById(R.id.main_frame);
			clearBackgrounds(vg);
		}catch(Exception e){
		}
		try {
			dailyRewardsBackground.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			okButton.setBackgroundResource(0);
			rewardFrame1.setBackgroundResource(0);
			rewardFrame2.setBackgroundResource(0);
			rewardFrame3.setBackgroundResource(0);
			rewardFrame4.setBackgroundResource(0);
			rewardFrame5.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Rewrites layout parameters in place from the screen size. Horizontal values scale by
	 * screenHeight / 1280 and vertical values by screenWidth / 720, so the design grid is 1280 x
	 * 720. This runs during onCreate, before the first layout pass, so the edited parameters take
	 * effect when the views are first measured.
	 */
	private void applyLayoutSizes()
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.dailyrewaresbg).getLayoutParams();
		// Multiplying by 1280 and dividing by 1280 leaves screenHeight as it is, so the background
		// spans screenHeight by screenWidth pixels.
		params.width = (appConfig.screenHeight * 1280) / 1280;
		params.height = (appConfig.screenWidth * 720) / 720;
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) findViewById(R.id.reward_title).getLayoutParams();
		// Vertical offsets use the 720 reference. For example, with screenWidth 1080 this margin
		// is 20 * 1080 / 720 = 30 px.
		params1.topMargin = (appConfig.screenWidth * 20) / 720;
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) findViewById(R.id.line3).getLayoutParams();
		params2.topMargin = (appConfig.screenWidth * 10) / 720;
		params2.width = (appConfig.screenHeight * 850) / 1280;
		params2.height = (appConfig.screenWidth * 8) / 720;
		FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) findViewById(R.id.layout_Daily_Raward).getLayoutParams();
		params3.leftMargin = (appConfig.screenHeight * 30) / 1280;
		params3.rightMargin = (appConfig.screenHeight * 10) / 1280;

		FrameLayout.LayoutParams params11 = (FrameLayout.LayoutParams) findViewById(R.id.layout_Child_Daily_Raward).getLayoutParams();
		params11.topMargin = (appConfig.screenWidth * 20) / 720;
		params11.width = (appConfig.screenHeight * 900) / 1280;

		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) findViewById(R.id.small_chips1).getLayoutParams();
		// Width and height share one value, so the small chip icon stays square at 20 design
		// units, which is 30 px when screenHeight is 1920.
		params4.height = params4.width = (appConfig.screenHeight * 20) / 1280;
		((TextView)findViewById(R.id.reward1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 22) / 1280);

		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) findViewById(R.id.small_chips2).getLayoutParams();
		params5.height = params5.width = (appConfig.screenHeight * 20) / 1280;
		((TextView)findViewById(R.id.reward2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 22) / 1280);

		LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) findViewById(R.id.small_chips3).getLayoutParams();
		params6.height = params6.width = (appConfig.screenHeight * 20) / 1280;
		((TextView)findViewById(R.id.reward3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 22) / 1280);

		LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) findViewById(R.id.small_chips4).getLayoutParams();
		params7.height = params7.width = (appConfig.screenHeight * 20) / 1280;
		((TextView)findViewById(R.id.reward4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 22) / 1280);

		LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) findViewById(R.id.small_chips5).getLayoutParams();
		params8.height = params8.width = (appConfig.screenHeight * 20) / 1280;
		((TextView)findViewById(R.id.reward5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 22) / 1280);
		LinearLayout.LayoutParams params9 = (LinearLayout.LayoutParams) findViewById(R.id.layout_reward_friend).getLayoutParams();
		params9.topMargin = (appConfig.screenWidth * 20) / 720;
		((LinearLayout)findViewById(R.id.layout_reward_friend)).setPadding((appConfig.screenHeight * 20) / 1280, (appConfig.screenWidth * 4) / 720, (appConfig.screenHeight * 20) / 1280, 0);

		((LinearLayout)findViewById(R.id.layout_reward_friend)).setPadding(0, (appConfig.screenWidth * 10) / 720, 0, (appConfig.screenWidth * 10) / 720);
		// The same 20-unit square size is applied to the two small chip icons in the friend and
		// day rows.
		LinearLayout.LayoutParams params23 = (LinearLayout.LayoutParams) findViewById(R.id.small_ship).getLayoutParams();
		params23.height = params23.width = (appConfig.screenHeight * 20) / 1280;

		LinearLayout.LayoutParams params24 = (LinearLayout.LayoutParams) findViewById(R.id.small_ship_daily).getLayoutParams();
		params24.height = params24.width = (appConfig.screenHeight * 20) / 1280;
		
		((TextView)findViewById(R.id.defaultfriendbonus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		((TextView)findViewById(R.id.totalfriendbonus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		
		// Each divider under a bonus row is 850 units wide and 2 units high. Later dividers repeat
		// this for the other rows.
		LinearLayout.LayoutParams line5Params = (LinearLayout.LayoutParams) findViewById(R.id.lin).getLayoutParams();
		line5Params.width = (appConfig.screenHeight * 850)/1280;
		line5Params.height = (appConfig.screenWidth * 2)/720;
		
		((LinearLayout)findViewById(R.id.layout_reward_day)).setPadding(0, (appConfig.screenWidth * 10) / 720, 0, (appConfig.screenWidth * 10) / 720);
		
		((TextView)findViewById(R.id.daycount)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		((TextView)findViewById(R.id.totaldaybonus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		
		LinearLayout.LayoutParams line1Params = (LinearLayout.LayoutParams) findViewById(R.id.lin1).getLayoutParams();
		line1Params.width = (appConfig.screenHeight * 850)/1280;
		line1Params.height = (appConfig.screenWidth * 2)/720;
		
		((LinearLayout)findViewById(R.id.layout_reward_layout)).setPadding(0, (appConfig.screenWidth * 10) / 720, 0, (appConfig.screenWidth * 10) / 720);
		
		((TextView)findViewById(R.id.levelcount)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		((TextView)findViewById(R.id.totallevel_bonus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		
		LinearLayout.LayoutParams line2Params = (LinearLayout.LayoutParams) findViewById(R.id.lin2).getLayoutParams();
		line2Params.width = (appConfig.screenHeight * 850)/1280;
		line2Params.height = (appConfig.screenWidth * 2)/720;
		
		((LinearLayout)findViewById(R.id.layout_reward_like)).setPadding(0, (appConfig.screenWidth * 10) / 720, 0, (appConfig.screenWidth * 10) / 720);

		((TextView)findViewById(R.id.blank)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		((TextView)findViewById(R.id.totallikebonus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		
		LinearLayout.LayoutParams line3Params = (LinearLayout.LayoutParams) findViewById(R.id.lin3).getLayoutParams();
		line3Params.width = (appConfig.screenHeight * 850)/1280;
		line3Params.height = (appConfig.screenWidth * 2)/720;
		
		((LinearLayout)findViewById(R.id.layout_reward_total)).setPadding(0, (appConfig.screenWidth * 6) / 720, 0, (appConfig.screenWidth * 6) / 720);

		((TextView)findViewById(R.id.blank1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);
		((TextView)findViewById(R.id.maintotalbonus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appConfig.screenHeight * 28) / 1280);

  		// The close button's height uses the 720 grid while its width uses the 1280 grid, so it
  		// stays square only when the screen keeps that ratio.
  		FrameLayout.LayoutParams params10 = (FrameLayout.LayoutParams) findViewById(R.id.close_btn).getLayoutParams();
  		params10.width = (appConfig.screenHeight * 81)/1280;
		params10.height = (appConfig.screenWidth * 81)/720;
		params10.rightMargin = (appConfig.screenHeight * 20) / 1280;
		params10.topMargin = (appConfig.screenWidth * 20) / 720;

		LinearLayout.LayoutParams params16 = (LinearLayout.LayoutParams) findViewById(R.id.ok_btn).getLayoutParams();
		params16.width = (appConfig.screenHeight * 253)/1280;
		params16.height = (appConfig.screenWidth * 81)/720;

		// The collect button's left margin goes through GameConfig.scaleHeight, but its size uses
		// the same inline formula as the ok button, so the two buttons match.
		LinearLayout.LayoutParams params15 = (LinearLayout.LayoutParams) findViewById(R.id.collect_btn).getLayoutParams();
		params15.leftMargin = appConfig.scaleHeight(10);
		params15.width = (appConfig.screenHeight * 253)/1280;
		params15.height = (appConfig.screenWidth * 81)/720;
		
		// The reward frames keep a 126:147 aspect ratio. With screenHeight 1280 that gives 126 x
		// 147 px, and with 1920 it gives 189 x 220 px after truncation.
		int width1 = (appConfig.screenHeight * 126)/1280;
		int height1 = (width1 * 147) / 126;

		LinearLayout.LayoutParams paramRewardFrame1 = (LinearLayout.LayoutParams) findViewById(R.id.rewardfrm1).getLayoutParams();
		paramRewardFrame1.width = width1;
		paramRewardFrame1.height = height1;
		
		LinearLayout.LayoutParams paramRewardFrame2 = (LinearLayout.LayoutParams) findViewById(R.id.rewardfrm2).getLayoutParams();
		paramRewardFrame2.width = width1;
		paramRewardFrame2.height = height1;
		 
		LinearLayout.LayoutParams paramRewardFrame3 = (LinearLayout.LayoutParams) findViewById(R.id.rewardfrm3).getLayoutParams();
		paramRewardFrame3.width = width1;
		paramRewardFrame3.height = height1;
		
		LinearLayout.LayoutParams paramRewardFrame4 = (LinearLayout.LayoutParams) findViewById(R.id.rewardfrm4).getLayoutParams();
		paramRewardFrame4.width = width1;	
		paramRewardFrame4.height = height1;	
		
		LinearLayout.LayoutParams paramRewardFrame5 = (LinearLayout.LayoutParams) findViewById(R.id.rewardfrm5).getLayoutParams();
		paramRewardFrame5.width = width1;
		paramRewardFrame5.height = height1;	
		
		int imageWidth = (appConfig.screenHeight * 56)/1280;
		// One LayoutParams object is shared by all five slot markers, so any later change to it
		// would affect all five.
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
		todayImage1.setLayoutParams(imageLayoutParams);
		todayImage2.setLayoutParams(imageLayoutParams);
		todayImage3.setLayoutParams(imageLayoutParams);
		todayImage4.setLayoutParams(imageLayoutParams);
		todayImage5.setLayoutParams(imageLayoutParams);
		
		// Big chips keep a 130:76 ratio. For example, a width of 130 px gives a height of 76 px.
		// Their shared params also push them 30 vertical units down inside each frame.
		int bigChipWidth = (appConfig.screenHeight * 130)/1280;
		int bigChipHeight = (bigChipWidth * 76)/ 130;
		
		FrameLayout.LayoutParams bigChipParams = new FrameLayout.LayoutParams(bigChipWidth, bigChipHeight);
		bigChipParams.topMargin = (appConfig.screenWidth * 30) / 720;
		bigChip1.setLayoutParams(bigChipParams);
		bigChip2.setLayoutParams(bigChipParams);
		bigChip3.setLayoutParams(bigChipParams);
		bigChip4.setLayoutParams(bigChipParams);
		bigChip5.setLayoutParams(bigChipParams);
		
		// The chip rows sit at the bottom centre of their reward frame. They share one params
		// object.
		FrameLayout.LayoutParams chipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		chipParams.bottomMargin = (appConfig.screenWidth * 10) / 720;
		chipLayout1.setLayoutParams(chipParams);
		chipLayout2.setLayoutParams(chipParams);
		chipLayout3.setLayoutParams(chipParams);
		chipLayout4.setLayoutParams(chipParams);
		chipLayout5.setLayoutParams(chipParams);
		
		// The five-slot chain is fixed at 800 horizontal units wide and wraps its height.
		int containerWidth = (appConfig.screenHeight * 800)/1280;
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(containerWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		dailyRewardChainContainer.setLayoutParams(containerLayout);
		
		FrameLayout.LayoutParams middleFrameLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		middleFrameLayout.topMargin = appConfig.scaleWidth(100);
		middleFrame.setLayoutParams(middleFrameLayout);
		
		FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		bottomLayoutParams.bottomMargin = appConfig.scaleWidth(5);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		// The chip balance label keeps a 244:85 ratio and is pinned to the top-left with a 20-unit
		// inset on each axis.
		int chipWidth = appConfig.scaleHeight(244);
		int chipHeight = (chipWidth * 85)/244;
		FrameLayout.LayoutParams chipTextParams = new FrameLayout.LayoutParams(chipWidth,chipHeight, Gravity.LEFT|Gravity.TOP);
		chipTextParams.leftMargin = appConfig.scaleHeight(20);
		chipTextParams.topMargin = appConfig.scaleWidth(20);
		chipsText.setLayoutParams(chipTextParams);
		
		// With a 1280 x 720 screen the chips start at (620, 330) with a spread of 50 by 40 px. The
		// same values become both the images' starting margins and the RewardAnimator range.
		flyOriginX = (appConfig.screenHeight * 620) / 1280;
		flyOriginY = (appConfig.screenWidth * 330) / 720;
		flySpanX = (appConfig.screenHeight * 50) / 1280;
		flySpanY = (appConfig.screenWidth * 40) / 720;
		
		int flyWidth = (appConfig.screenHeight * 48)/1280;
		FrameLayout.LayoutParams flyParams = new FrameLayout.LayoutParams(flyWidth, flyWidth);
		flyParams.leftMargin = flyOriginX;
		flyParams.topMargin = flyOriginY;
		
		// All ten flying images share one params object, so they start stacked on the same point.
		for(int i=0;i<animImages.length;i++){
			animImages[i].setLayoutParams(flyParams);
		}
		
	}

	/**
	 * Fills the screen from the object stored under JsonKeys.DATA. Each key is read in turn, and
	 * the first one missing stops the method silently. For example, if "db" is absent, the collect
	 * button and day slots are already set but the day, total, friend, level and like amounts stay
	 * as the layout left them.
	 */
	private void showRewardData(JSONObject jObj)
	{
		try
		{	
			int dbc = jObj.getJSONObject(JsonKeys.DATA).getInt("dbc");
			
			// The collect button appears only when "_ibc" exists and equals 0. A missing key or
			// any other value hides it.
			if(jObj.getJSONObject(JsonKeys.DATA).has("_ibc")){
				if(jObj.getJSONObject(JsonKeys.DATA).getInt("_ibc") == 0){
					collectButton.setVisibility(View.VISIBLE);
				}else{
					collectButton.setVisibility(View.GONE);
				}
			}else{
				collectButton.setVisibility(View.GONE);
			}
			
			
			dayCount.setText(String.valueOf(dbc));
			
			// The value of dbc picks how many slots show their reached background and chip row,
			// and the "today" marker goes on the last reached slot. For example, dbc 3 highlights
			// slots 1 to 3 with the marker on slot 3. Values of 5 or more all behave like 5, and 0
			// or less highlights nothing.
			if(dbc == 1){
				rewardFrame1.setBackgroundResource(R.drawable.dailyrewardbk2);
				chipLayout1.setVisibility(View.VISIBLE);
				todayImage1.setVisibility(View.VISIBLE);
			}else if(dbc == 2){
				rewardFrame1.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame2.setBackgroundResource(R.drawable.dailyrewardbk2);
				chipLayout1.setVisibility(View.VISIBLE);
				chipLayout2.setVisibility(View.VISIBLE);
				todayImage2.setVisibility(View.VISIBLE);
			}else if(dbc == 3){
				rewardFrame1.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame2.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame3.setBackgroundResource(R.drawable.dailyrewardbk2);
				chipLayout1.setVisibility(View.VISIBLE);
				chipLayout2.setVisibility(View.VISIBLE);
				chipLayout3.setVisibility(View.VISIBLE);
				todayImage3.setVisibility(View.VISIBLE);
			}else if(dbc == 4){
				rewardFrame1.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame2.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame3.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame4.setBackgroundResource(R.drawable.dailyrewardbk2);
				chipLayout1.setVisibility(View.VISIBLE);
				chipLayout2.setVisibility(View.VISIBLE);
				chipLayout3.setVisibility(View.VISIBLE);
				chipLayout4.setVisibility(View.VISIBLE);
				todayImage4.setVisibility(View.VISIBLE);
			}else if(dbc == 5 || dbc > 5){
				rewardFrame1.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame2.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame3.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame4.setBackgroundResource(R.drawable.dailyrewardbk2);
				rewardFrame5.setBackgroundResource(R.drawable.dailyrewardbk2);
				
				chipLayout1.setVisibility(View.VISIBLE);
				chipLayout2.setVisibility(View.VISIBLE);
				chipLayout3.setVisibility(View.VISIBLE);
				chipLayout4.setVisibility(View.VISIBLE);
				chipLayout5.setVisibility(View.VISIBLE);
				todayImage5.setVisibility(View.VISIBLE);
			}
			
			int db = jObj.getJSONObject(JsonKeys.DATA).getInt("db");
			totalDayBonus.setText(""+appConfig.plainFormat.format(db));

			// The same key is read twice: once for the displayed total and once to store it in the
			// totalChips field.
			int totalChipsValue = jObj.getJSONObject(JsonKeys.DATA).getInt("totalChips");
			totalChips = jObj.getJSONObject(JsonKeys.DATA).getInt("totalChips");
			mainTotalBonus.setText(""+appConfig.plainFormat.format(totalChipsValue));
			
			long frb= jObj.getJSONObject(JsonKeys.DATA).getLong("frb");
			totalFriendBonus.setText(""+appConfig.plainFormat.format(frb));
			int fc= jObj.getJSONObject(JsonKeys.DATA).getInt("fc");
			// The count is written with an open bracket, which the text set on defaultFriendBonus
			// in onCreate closes.
			friendBonusCount.setText("("+fc+" x ");
			
			long lb= jObj.getJSONObject(JsonKeys.DATA).getLong("lb");
			totalLevelBonus.setText(""+appConfig.plainFormat.format(lb));
			long likeb= jObj.getJSONObject(JsonKeys.DATA).getLong("likeb");
			totalLikeBonus.setText(""+appConfig.plainFormat.format(likeb));
			// The five slot amounts are 1 to 5 times appConfig.trialDays. For example, a value of
			// 100 shows 100, 200, 300, 400 and 500.
			reward1Text.setText(""+(1*appConfig.trialDays));
			reward2Text.setText(""+(2*appConfig.trialDays));
			reward3Text.setText(""+(3*appConfig.trialDays));
			reward4Text.setText(""+(4*appConfig.trialDays));
			reward5Text.setText(""+(5*appConfig.trialDays));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the bundled temp.json asset as a UTF-8 string, using the stream's available() count as
	 * the buffer size and reading it in one call. It returns null on an IOException, and the
	 * JSONObject constructor in onCreate then fails, which sends it into the finishing catch.
	 */
	private String readTempJson()
	{
		String json = null;
		try
		{
			InputStream is = getAssets().open("temp.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	@Override
	protected void onResume()
	{
		// The game server's activity and context are pointed at this screen before super.onResume,
		// so messages handled while it is showing refer to it.
		appConfig.gameServer.activity = this;
		appConfig.gameServer.context = this;
		super.onResume();
		// With no network and no rejoin in progress, a Maintenance screen opens with "value" 1 on
		// top of this activity.
		if(!PreferenceManager.isNetworkConnected() && !appConfig.isRejoinOn){
			Intent i = new Intent(this, Maintenance.class);
			i.putExtra("value", 1);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Time of the last accepted click, from the elapsedRealtime clock. It is shared by all
	 * buttons, so a press on one blocks the others for a second.
	 */
	private long lastClickTime=0;
	@Override
	public void onClick(View view) {
		// Ignore clicks that come within a second of the previous one
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			return;
		// The timestamp is stored before the switch, so a click is counted even when its handler
		// fails.
		lastClickTime = SystemClock.elapsedRealtime();
		switch (view.getId()) {
		case R.id.ok_btn:
		{
			okButton.startAnimation(buttonClickAnimation);
			// A stored Facebook id means the player has already logged in, so the share opens at
			// once with the displayed total as the bonus value. Otherwise login runs first.
			if(PreferenceManager.getFacebookId().length()>0){
				shareOnFacebook(mainTotalBonus.getText().toString());
			}else{
				loginManager = LoginManager.getInstance();
				loginManager.logInWithReadPermissions(DailyRewards.this, Arrays.asList("public_profile", "user_friends", "email"));
				// The callback is registered after the login call. The login result only arrives
				// later through onActivityResult, so it still reaches this callback. Each press
				// registers a new callback on the LoginManager singleton.
				loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
                {
                    @Override
                    public final void onSuccess(LoginResult loginresult)
                    {
                        // The access token is saved as the session key before the permissions
                        // check, so it is stored even when login is retried.
                        PreferenceManager.setSessionKey(loginresult.getAccessToken().getToken());
                		// If the user refused any of the three permissions, the same login is
                		// requested again. The callback registered above handles the retry.
                		if(loginresult.getRecentlyDeniedPermissions().size()>0){
                			LoginManager.getInstance().logInWithReadPermissions(DailyRewards.this, Arrays.asList("public_profile", "user_friends", "email"));
                		}else{
							
							// The me request's data is not read. Its completion only triggers the
							// share, and any exception there shows a toast on the UI thread.
							final GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
								
								public final void onCompleted(JSONObject jsonObject, GraphResponse response)
								{
								
									try{
										shareOnFacebook(mainTotalBonus.getText().toString());
							 		}catch(Exception e){
							 			e.printStackTrace();
							 			runOnUiThread(new Runnable() {
											
											public void run() {
												Toast.makeText(getApplicationContext(), "There is error with your facebook account", Toast.LENGTH_SHORT).show();
											}
										});
							 		}								
								}
							});								
							Bundle bundle = new Bundle();
							// Only these profile fields are requested, and the request runs
							// asynchronously so the UI thread is not blocked.
							bundle.putString("fields", "id,name,email,gender,birthday");
							graphRequest.setParameters(bundle);
							graphRequest.executeAsync();
						}
                    }

                    @Override
                    public void onCancel() {
                        Logger.log("FACEBOOK ONCANCEL");
                    }

                	@Override
                    public void onError(FacebookException e) {
                        Logger.log("FACEBOOK ONEmyDataOR:: "+e.getMessage());
                    }
                });
			}
		}
		break;
		
		case R.id.close_btn:
			// The press animation starts, but finish() follows at once, so the exit transition
			// below is what the user mostly sees.
			closeButton.startAnimation(buttonClickAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);

			break;
			
		case R.id.collect_btn:

			try{
				// A new animator is built for each collect press, with one animation per flying
				// image and the start range worked out in applyLayoutSizes.
				rewardAnimator = new RewardAnimator();
				rewardAnimator.setCount(animImages.length);
				rewardAnimator.setRange(flyOriginX, flySpanX, flyOriginY, flySpanY);
				for(int i=0;i<animImages.length;i++){
					animImages[i].setVisibility(View.VISIBLE);
					// The listener is attached after the animation starts. This still works
					// because the animation only runs on later frames.
					animImages[i].startAnimation(rewardAnimator.animations[i]);
					final int index = i;
					rewardAnimator.animations[i].setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						// Each image hides when its own animation ends, and the activity finishes
						// when the tenth, index 9, ends. A shorter earlier animation therefore
						// does not close the screen.
						public void onAnimationEnd(Animation animation) {
							animImages[index].setVisibility(View.GONE);
							if(index == animImages.length-1){
								finish();
							}
						}
					});
				}
				
				// An empty JSON body is sent with the cdrCode message type. It is sent straight
				// after the animations start, without waiting for them to finish.
				JSONObject jObj = new JSONObject();
				MessageSender.send(jObj, MessageTypes.cdrCode);
				// The next daily reward is a day away: its reminder (NotifyUser, openfrom false) then.
				((android.app.AlarmManager) getSystemService(ALARM_SERVICE)).set(android.app.AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + android.app.AlarmManager.INTERVAL_DAY, android.app.PendingIntent.getBroadcast(this, 1,
								new Intent(this, utils.NotifyUser.class).putExtra("openfrom", false),
								android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
				
		  	  
		     }catch(Exception e){
		    	 e.printStackTrace();
		     }
			break;
	    }
	}


	private void shareOnFacebook(String bonus) {
		try {
			
			// A fresh manager replaces the one from onCreate, so onActivityResult routes the share
			// dialog's result to the callbacks registered below.
			callbackManager = new CallbackManagerImpl();
			// set callback 
			final ShareDialog shareDialog = new ShareDialog(this);

			shareDialog.registerCallback(callbackManager,new FacebookCallback<Sharer.Result>() {
				
				public final void onSuccess(Sharer.Result shareresult)
	            {
	                Logger.log("WWWWWW onSuccess");
	                // The screen closes only when the SDK returns a post id. A share without one,
	                // a cancel or an error leaves it open.
	                if(shareresult.getPostId()!=null){
	                	finish();
	                }
	            }

	            public final void onCancel()
	            {
	                Logger.log("WWWWWW onCancel");
	            }

				
	            public final void onError(FacebookException facebookexception)
	            {
	                Logger.log("WWWWWW onError");
	            }
	        });
			
			// If the dialog cannot show link content, nothing happens and no message is shown.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
				// A leading "http:" in baseUrl is changed to "https:" before the icon path is
				// added. A URL that already starts with https is left as it is.
				android.net.Uri uri = Uri.parse(appConfig.baseUrl.replaceFirst("^http:", "https:") + "images/game_icons.png");
				linkContent.setImageUrl(uri);

				ShareLinkContent.Builder shareContent = linkContent;

				String description = "";

				// The description uses the stored player name in two places.
				description += PreferenceManager.getPlayerName() + " just claimed daily bonus and got free bonus chips, let's join "+PreferenceManager.getPlayerName();

				shareContent.setContentDescription(description);
				// The link points to the activity path under imageUrl. It carries the Facebook id
				// under the JsonKeys.TOKEN key, an empty StoryId, and the bonus text, which is the
				// formatted total from mainTotalBonus.
				ShareLinkContent.Builder builder = shareContent.setContentUrl(Uri.parse(appConfig.imageUrl + "/activity/?"+JsonKeys.TOKEN+"=" + PreferenceManager.getFacebookId() + "&StoryId=&param=" + bonus));

				ShareLinkContent.Builder builder1 = (ShareLinkContent.Builder) builder;
				ShareLinkContent shareLinkContent1 = builder1.build();

				shareDialog.show(shareLinkContent1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the current callbackManager. This is how the Facebook login
		// and share callbacks above receive their results.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
