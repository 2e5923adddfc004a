/*
 * Shows a chip-offer screen whose content depends on the "type" intent extra: a row of watch, free
 * and buy cards after a loss or when out of chips, a list of other games, or one special deal
 * bought through in-app billing. onCreate builds every view and scales it from a 1280x720 design,
 * then sends all button clicks to onClick. A static Handler, registered with ConnectionManager in
 * onResume, takes server and timer messages. On the deal path a BillingHelper first consumes any
 * owned copy of the pack, and a new purchase is reported to the server, consumed and confirmed in
 * a dialog. Rewarded-video callbacks report events through reportVideoEvent and, on a reward,
 * notify Dashboard and close the screen.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.inapp.billing.Inventory;
import com.inapp.billing.Purchase;
import com.google.android.gms.ads.reward.RewardItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;
import utils.Logger;
import utils.RewardedVideoListener;

/**
 * One onClick serves the close, watch, free, buy and deal buttons, told apart by comparing the
 * view against the fields. The RewardedVideoListener callbacks are registered by passing this
 * activity twice to initAds in onCreate.
 */
public class Chips_free extends RewardVideoActivity implements View.OnClickListener, RewardedVideoListener{
	FrameLayout mainFrame,chipsBackground,moreScreenLayout,firstView,secondView,thirdView,moreGamesLayout;
	LinearLayout moreScreenList,moreCardList,timerLayout,topLayout,userChipLayout;
	ImageView closeButton,watchNowText,videoIcon,freeText,freeIcon,buyText,buyIcon,offerChip,clockIcon,coinView;
	Animation buttonAnimation;
	TextView titleText,userChipsText,outOfChipsText,offerChipText,timeText,timeNote,discountText,totalChipsText;
	Button watchButton,freeButton,buyButton,buyDealButton;
	String type;
	/**
	 * discountChips and totalChips are set only in the "deal" branch of onCreate. totalChips is
	 * read again later for the success dialog's message.
	 */
	FrameLayout dealsFrame; int screenHeight,screenWidth;long discountChips,totalChips;
	TextView alertTitleText;TextView alertMessageText;Dialog alertDialog;
	TextView infoMessageText;Dialog infoDialog;
	Dialog purchaseDialog;
	GameConfig appSettings = GameConfig.getInstance();
	ProgressDialog2 loader;ImageView separatorView;
	com.inapp.billing.BillingHelper mHelper;
	/**
	 * inAppId stays "" unless the deal JSON supplies InAppId. It is the product id for
	 * launchPurchaseFlow, the inventory lookup and the sku check. dealId is sent to the server as
	 * PlanId.
	 */
	int discountPercent;String inAppId ="",price,dealId="";
	Bundle savedState = new Bundle();JSONObject dealData=null;

	boolean isPurchasePending=false;boolean isRewardGranted = false;ImageView dealChipsBackground,dealMagicBox;
	/**
	 * Order matters: views are looked up, styled, then branched on type, sized, wired to onClick,
	 * and only then is messageHandler created. That handler exists once onCreate returns, so
	 * onResume can register it. The intent must carry a "type" extra, because each branch calls
	 * type.equals on it directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("SERVICES","CHIPS_FREE onCreate: ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chips_free);
		screenHeight = appSettings.screenHeight;
		screenWidth = appSettings.screenWidth;

		type = getIntent().getStringExtra("type");
		try{
		// Any exception from the ad setup is printed and swallowed, so the screen still opens
		// without a working video card.
		initAds(this, this);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// The loader is created before any branch calls showLoader. onDestroy releases it and sets
		// it to null.
		loader = new ProgressDialog2(this);
		mainFrame = (FrameLayout)findViewById(R.id.main_frame);
		chipsBackground = (FrameLayout)findViewById(R.id.chips_bk);
		titleText = (TextView)findViewById(R.id.title);
		userChipLayout = (LinearLayout)findViewById(R.id.user_chip_lin);
		coinView = (ImageView)findViewById(R.id.coinView);
		userChipsText = (TextView)findViewById(R.id.chips_user);
		userChipLayout.setVisibility(View.GONE);
		moreScreenLayout = (FrameLayout)findViewById(R.id.layout_morescreen);
		moreScreenList = (LinearLayout)findViewById(R.id.more_screen_list);
		moreGamesLayout = (FrameLayout)findViewById(R.id.layout_moregames);
		moreCardList = (LinearLayout)findViewById(R.id.more_card_list);

		firstView = (FrameLayout)findViewById(R.id.first_v);
		secondView = (FrameLayout)findViewById(R.id.second_v);
		thirdView = (FrameLayout)findViewById(R.id.third_v);
		watchNowText = (ImageView)findViewById(R.id.watchnow_text);
		videoIcon = (ImageView)findViewById(R.id.video_icon);
		freeText = (ImageView)findViewById(R.id.free_text);
		freeIcon = (ImageView)findViewById(R.id.free_icon);
		buyText = (ImageView)findViewById(R.id.buy_text);
		buyIcon = (ImageView)findViewById(R.id.buy_icon);
		separatorView = (ImageView)findViewById(R.id.View_seprate1);

		watchButton = (Button)findViewById(R.id.watch_btn);
		freeButton = (Button)findViewById(R.id.free_btn);
		buyButton = (Button)findViewById(R.id.buy_btn);
		outOfChipsText = (TextView)findViewById(R.id.outofchips_text);
		closeButton = (ImageView)findViewById(R.id.close_btn_freechips);
		// A single Animation instance is shared by every button, so starting it on one view
		// restarts it for any other view that is running it.
		buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		titleText.setTypeface(appSettings.boldTypeface,Typeface.BOLD);
		outOfChipsText.setTypeface(appSettings.boldTypeface);
		watchButton.setText("Watch");
		freeButton.setText("Free Chips");
		buyButton.setText("Buy Now");

		// Text sizes are in raw pixels scaled from the 1280-wide design. For example, a
		// 1920-pixel-wide screen gives scaleWidth(30) = 1920*30/1280 = 45 px.
		watchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		watchButton.setTypeface(appSettings.boldTypeface);
		freeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		freeButton.setTypeface(appSettings.boldTypeface);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		buyButton.setTypeface(appSettings.boldTypeface);
		outOfChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		userChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		userChipsText.setTypeface(appSettings.boldTypeface);
		// Balances under one million are printed with plainFormat and larger ones with
		// formatLargeNumber, so 999999 and 1000000 take different paths.
		if(appSettings.chips < 1000000){
			userChipsText.setText(""+appSettings.plainFormat.format(appSettings.chips));
		}else{
			userChipsText.setText(""+GameConfig.formatLargeNumber(appSettings.chips));
		}


		dealsFrame = (FrameLayout)findViewById(R.id.deals_frm);
		offerChip = (ImageView)findViewById(R.id.offerchip);
		offerChipText = (TextView)findViewById(R.id.offerchip_text);
		timerLayout = (LinearLayout)findViewById(R.id.timer_lin);
		timeText = (TextView)findViewById(R.id.time_text);
		discountText = (TextView)findViewById(R.id.discost_text);
		totalChipsText = (TextView)findViewById(R.id.total_chips_text);
		timeNote = (TextView)findViewById(R.id.time_note);
		clockIcon  = (ImageView)findViewById(R.id.clock_icn);
		buyDealButton = (Button)findViewById(R.id.buy_btn_deal);
		clockIcon = (ImageView)findViewById(R.id.clock_icn);
		dealMagicBox = (ImageView)findViewById(R.id.deal_megicbox);
		dealChipsBackground = (ImageView)findViewById(R.id.deal_bkg_chips_total);
		topLayout = (LinearLayout)findViewById(R.id.top_lin);

		discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		discountText.setTypeface(appSettings.boldTypeface);
		totalChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(50));
		totalChipsText.setTypeface(appSettings.boldTypeface);
		buyDealButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		buyDealButton.setTypeface(appSettings.boldTypeface);
		offerChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		offerChipText.setTypeface(appSettings.boldTypeface);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		timeText.setTypeface(appSettings.boldTypeface);
		timeNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
		timeNote.setTypeface(appSettings.boldTypeface);

		// Only the four type values below are handled. Any other value leaves the layouts at their
		// XML visibility.
		if(type.equals("lose")){
			titleText.setText(getResources().getString(R.string.You_Lose_Chips));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
			moreScreenLayout.setVisibility(View.VISIBLE);
			moreGamesLayout.setVisibility(View.GONE);
			outOfChipsText.setText(getResources().getString(R.string.Out_of_Chips_text1));
			outOfChipsText.setVisibility(View.VISIBLE);
			dealsFrame.setVisibility(View.GONE);
		}else if(type.equals("more")){
			titleText.setText(getResources().getString(R.string.Try_some_more_Games));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
			moreScreenLayout.setVisibility(View.GONE);
			moreGamesLayout.setVisibility(View.VISIBLE);
			outOfChipsText.setVisibility(View.GONE);
			dealsFrame.setVisibility(View.GONE);
		}else if(type.equals("outofchips")){
			titleText.setText(getResources().getString(R.string.Out_of_Chips));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
			moreScreenLayout.setVisibility(View.VISIBLE);
			moreGamesLayout.setVisibility(View.GONE);
			outOfChipsText.setText(getResources().getString(R.string.Out_of_Chips_text));
			outOfChipsText.setVisibility(View.VISIBLE);
			dealsFrame.setVisibility(View.GONE);
		}else if(type.equals("deal")){
			titleText.setText(getResources().getString(R.string.special_deals));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
			moreScreenLayout.setVisibility(View.GONE);
			moreGamesLayout.setVisibility(View.GONE);
			outOfChipsText.setVisibility(View.GONE);
			try{
				// The deal is read as JSON from appSettings.specialDeal using the keys Price, Chips,
				// disc, InAppId and _id. A missing key skips everything after it, including the
				// helper setup, and leaves inAppId at its current value.
				String data = appSettings.specialDeal;
				JSONObject obj = new JSONObject(data);

				// The same Price string is shown on the button and kept in price. The button text
				// puts "$ " before it and " Only" after it.
				buyDealButton.setText("$ "+obj.getString("Price")+" Only");
				price = obj.getString("Price");
				if(obj.getLong("Chips") < 1000000){
					offerChipText.setText("WAS "+appSettings.plainFormat.format(obj.getLong("Chips")));
				}else{
					offerChipText.setText("WAS "+GameConfig.formatLargeNumber(obj.getLong("Chips")));
				}

				discountPercent = obj.getInt("disc");
				discountText.setText(discountPercent+" % EXTRA");
				// Float division turns the percentage into a fraction. For example, disc 20 gives
				// 0.2.
				float discount = (float)(discountPercent)/(float)(100);

				// The cast to long truncates toward zero. With Chips 50000 and disc 20,
				// discountChips = 10000 and totalChips = 60000.
				discountChips = (long) (discount * (obj.getLong("Chips")));

				totalChips = (long) (discountChips+ obj.getLong("Chips"));
				if(totalChips < 1000000){
					totalChipsText.setText(appSettings.plainFormat.format(totalChips));
				}else{
					totalChipsText.setText(GameConfig.formatLargeNumber(totalChips));
				}
				inAppId = obj.getString("InAppId"); 
				dealId = obj.getString("_id");
				try{
					// The helper is created only on this path and only once. This is why
					// buyDealButton does nothing on other screen types, since its handler checks
					// for a null mHelper.
					if(mHelper==null){
						mHelper = new com.inapp.billing.BillingHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY"); 
						mHelper.prepare();
						// The inventory query runs even after a failed setup. In that case the
						// failure text is shown first, and an exception from the query shows the
						// setup-problem text instead.
						mHelper.startSetup(new com.inapp.billing.BillingHelper.OnSetupFinishedListener() {
							@Override
							public void onSetupFinished(com.inapp.billing.BillingResult result) {
								if (result.isSuccess() == false) {
									showInfoDialog(getResources().getString(R.string.Your_Chips_could_not_be_added_Please_try_again));
								}
								try{
									mHelper.queryInventoryAsync(inventoryListener);
								}catch(Exception ex){
									showInfoDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing));
								}
							}
						});
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}

		}

		// These params are edited in place, before the first layout pass, so no setLayoutParams
		// call is needed. The background takes the full 1280x720 design size scaled to the screen.
		FrameLayout.LayoutParams mainChipParams = (FrameLayout.LayoutParams) findViewById(R.id.chips_bk).getLayoutParams();
		mainChipParams.height = scaleHeight(720);
		mainChipParams.width = scaleWidth(1280);

		int FXLsize = scaleWidth(980);int FYLsize = scaleHeight(575);
		// The main panel is 980x575 in design units, centred both ways.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FXLsize, FYLsize,Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mainFrame.setLayoutParams(params);
		FXLsize = scaleWidth(81);FYLsize = scaleWidth(81);
		params = new FrameLayout.LayoutParams(FXLsize, FYLsize,
				Gravity.RIGHT |Gravity.TOP);
		closeButton.setLayoutParams(params);
		// Margins set after setLayoutParams still apply, because the view holds this same params
		// object and has not been laid out yet. The same pattern repeats for the title, message,
		// chip row and the layouts below.
		params.topMargin = appSettings.scaleWidth(125);params.rightMargin = appSettings.scaleHeight(133);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		titleText.setLayoutParams(params);params.topMargin =appSettings.scaleWidth(100);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		outOfChipsText.setLayoutParams(params);params.topMargin =appSettings.scaleWidth(180);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		userChipLayout.setLayoutParams(params);params.topMargin =appSettings.scaleWidth(180);
		
		FXLsize = scaleWidth(120);FYLsize = scaleHeight(60);
		LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
		coinView.setLayoutParams(params_lin);

		FXLsize = scaleWidth(980);FYLsize = scaleHeight(300);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		moreScreenLayout.setLayoutParams(params);params.topMargin = appSettings.scaleWidth(250);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		moreScreenList.setLayoutParams(params);
		FXLsize = scaleWidth(240);FYLsize = scaleHeight(315);
		// The three cards each get their own 240x315 params object. They sit side by side in
		// moreScreenList.
		params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
		firstView.setLayoutParams(params_lin);

		FXLsize = scaleWidth(240);FYLsize = scaleHeight(315);
		params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
		secondView.setLayoutParams(params_lin);

		FXLsize = scaleWidth(240);FYLsize = scaleHeight(315);
		params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
		thirdView.setLayoutParams(params_lin);

		FXLsize = scaleWidth(185);FYLsize = scaleHeight(63);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = appSettings.scaleWidth(15);
		watchNowText.setLayoutParams(params);
		FXLsize = scaleWidth(128);FYLsize = scaleHeight(116);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = appSettings.scaleWidth(90);
		videoIcon.setLayoutParams(params);	
		FXLsize = scaleWidth(188);FYLsize = scaleHeight(72);
		// Each card's button is pinned to the bottom centre of its card, while its text image and
		// icon are measured from the top with margins of 15 and 90.
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		params.bottomMargin = appSettings.scaleWidth(10); params.topMargin = appSettings.scaleWidth(10);
		watchButton.setLayoutParams(params);

		FXLsize = scaleWidth(185);FYLsize = scaleHeight(63);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = appSettings.scaleWidth(15);
		freeText.setLayoutParams(params);
		FXLsize = scaleWidth(128);FYLsize = scaleHeight(116);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = appSettings.scaleWidth(90);
		freeIcon.setLayoutParams(params);	
		FXLsize = scaleWidth(188);FYLsize = scaleHeight(72);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		params.bottomMargin = appSettings.scaleWidth(10); params.topMargin = appSettings.scaleWidth(10);
		freeButton.setLayoutParams(params);

		FXLsize = scaleWidth(185);FYLsize = scaleHeight(63);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = appSettings.scaleWidth(15);
		buyText.setLayoutParams(params);
		FXLsize = scaleWidth(128);FYLsize = scaleHeight(116);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		params.topMargin = appSettings.scaleWidth(90);
		buyIcon.setLayoutParams(params);	
		FXLsize = scaleWidth(188);FYLsize = scaleHeight(72);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		params.bottomMargin = appSettings.scaleWidth(10); params.topMargin = appSettings.scaleWidth(10);
		buyButton.setLayoutParams(params);

		
		FXLsize = scaleWidth(935);FYLsize = scaleHeight(300);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		moreGamesLayout.setLayoutParams(params);params.topMargin = appSettings.scaleWidth(250);


		FXLsize =scaleWidth(920);FYLsize = scaleHeight(390);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,
				Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		// The deal panel starts 200 design units down, which is higher than the 250 used for the
		// card and game layouts.
		dealsFrame.setLayoutParams(params);params.topMargin = appSettings.scaleWidth(200);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT|Gravity.TOP);
		params.rightMargin = appSettings.scaleHeight(80);
		topLayout.setLayoutParams(params);

		FXLsize = scaleWidth(200);FYLsize = scaleHeight(100);
		params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
		params_lin.topMargin = appSettings.scaleWidth(5);
		offerChip.setLayoutParams(params_lin);

		params_lin = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params_lin.topMargin = appSettings.scaleWidth(5);
		offerChipText.setLayoutParams(params_lin);
		
		// Both heights follow the width so the artwork keeps its shape. With scaleWidth(336) = 336
		// on a 1280-wide screen, FYLsize = 154 and FYLsize_child = 150.
		FXLsize = scaleWidth(336);FYLsize = (FXLsize * 154) / 336;int FYLsize_child = (FXLsize * 150) / 336;
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize);
		params.topMargin = appSettings.scaleWidth(5);
		dealChipsBackground.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT|Gravity.BOTTOM);
		params.rightMargin = appSettings.scaleHeight(50);params.bottomMargin = appSettings.scaleWidth(10);
		timerLayout.setLayoutParams(params);

		FXLsize =scaleWidth(47);FYLsize = scaleHeight(46);
		params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
		clockIcon.setLayoutParams(params_lin);
		
		// The deal button keeps a 5:2 shape. On a 1280-wide screen it is 200x80.
		FXLsize = scaleWidth(200);FYLsize = (FXLsize * 80)/200;
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.RIGHT|Gravity.BOTTOM);
		params.rightMargin = appSettings.scaleHeight(250);params.bottomMargin = appSettings.scaleWidth(10);
		buyDealButton.setLayoutParams(params);

		
		FXLsize = scaleWidth(400);FYLsize = scaleHeight(380);
		params = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.LEFT|Gravity.TOP);
		params.leftMargin = appSettings.scaleHeight(30);params.topMargin = appSettings.scaleWidth(10);
		dealMagicBox.setLayoutParams(params);


		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		// Margins are taken from FYLsize_child. With FYLsize_child = 150, the top margin is
		// 6000/336 = 17 and the bottom margin below is 9000/336 = 26, both truncated by integer
		// division.
		params.topMargin = (FYLsize_child * 40)/336;
		discountText.setLayoutParams(params);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = (FYLsize_child * 60)/336;
		totalChipsText.setLayoutParams(params);


		closeButton.setOnClickListener(this);
		watchButton.setOnClickListener(this);
		freeButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		buyDealButton.setOnClickListener(this);

		
		// A pending sync opens Activity_LevelUp on top of this screen and clears the flag. If
		// startActivity throws, isSyncing stays true.
		if(appSettings.isSyncing == true){
			try{
				startActivity(new Intent(this,Activity_LevelUp.class));
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				appSettings.isSyncing = false;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		// The first card and its separator show only when the network is available and
		// isVideoRewardButtonOn is set. Every other combination hides both.
		if(appSettings.isVideoRewardOn){
			// firstView and separatorView become visible only when isVideoRewardOn and
			// isVideoRewardButtonOn are both true.
			if(appSettings.isVideoRewardButtonOn)
			{
				firstView.setVisibility(View.VISIBLE); 
				separatorView.setVisibility(View.VISIBLE);
			}
			else{
				firstView.setVisibility(View.GONE); 
				separatorView.setVisibility(View.GONE);
			}
		}else{
			firstView.setVisibility(View.GONE); 
			separatorView.setVisibility(View.GONE);
		}
		
		
		if(type.equals("more")){
			// The loader shown here is hidden again at the start of populateMoreGames, or in the
			// else branch below.
			appSettings.isTutorialDone = false;
			showLoader(getResources().getString(R.string.PleaseWait));
			if(appSettings.userName != null){
				populateMoreGames(appSettings.userName);
			}else{
				hideLoader();
				// When userName is null, the screen shows a short toast and closes itself without
				// building a list.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "No data found..", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}

		// The handler is stored in the static field and replaced on every onCreate. Each message
		// code is tested in turn, and the callback returns false after handling any of them.
		messageHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Code 70 shows the reconnect text in the loader and code 71 hides it.
				if(msg.what == 70){
					final String reconnectMessage = getResources().getString(R.string.Re_establishing_lost_connection);
					try{
						runOnUiThread(new Runnable() {
							public void run() {
								Logger.log("<<<< SHOW LOADER IN Chipfree SCREEN:: "+reconnectMessage); 
								loader.showMessage(""+reconnectMessage);
							}
						}); 
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if(msg.what == 71){
					hideLoader();
				}
				// Code 1065 carries store JSON, which is cached in tracker.storeData so later buy
				// clicks open Store directly. It then opens Store and closes this screen. A parse
				// failure is only printed, and the loader has already been hidden.
				if(msg.what == 1065){
					hideLoader();
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						appSettings.tracker.storeData =obj;  
						Intent intent = new Intent(Chips_free.this, Store.class);
						intent.putExtra("DATA", obj.toString());	
						intent.putExtra("isTableScreen", false);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 10 carries a package name, which is opened as its Play Store details page.
				if(msg.what == 10){
					String url = msg.obj.toString();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+url));
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				}
				// These two codes update the deal timer text and close the screen with the exit
				// animation.
				if(msg.what ==1010101010){
					timeText.setText(msg.obj.toString());
				}
				if(msg.what ==1010101011){
					finish();
					overridePendingTransition(R.anim.none, R.anim.activity_gone);
				}
				return false;
			}
		});
	}

	/**
	 * String.valueOf turns a null message into the text "null". Failures from the dialog are
	 * printed and ignored.
	 */
	private void showLoader(String msg){
		try{ 
			loader.showMessage(String.valueOf(msg));
		}catch(Exception ex){
			ex.printStackTrace();
		} 
	}

	/**
	 * After onDestroy sets loader to null, a call here throws inside the try block, and the
	 * exception is caught and printed.
	 */
	final void hideLoader(){
		try{
			loader.hide();
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Maps a 720-high design value to screen pixels with integer division. For example,
	 * screenHeight 1080 gives scaleHeight(60) = 1080*60/720 = 90.
	 */
	private int scaleHeight(int height) {
		int scaleHeight = (screenHeight * (height)) / 720;
		return scaleHeight;
	}

	/**
	 * Maps a 1280-wide design value to screen pixels, truncating. For example, screenWidth 1000
	 * gives scaleWidth(30) = 30000/1280 = 23.
	 */
	private int scaleWidth(int width) {
		int scaleWidth = (screenWidth * (width)) / 1280;
		return scaleWidth;
	}

	/**
	 * ConnectionManager receives this handler in onResume. The handler is static and public so
	 * other code can post to it while this screen is active.
	 */
	public static Handler messageHandler;
	@Override
	protected void onStart() {
		super.onStart();

	}
	@Override
	protected void onPause(){
		super.onPause();

	}
	@Override
	protected void onStop() {
		super.onStop();   
	}
	/**
	 * One timestamp is shared by all buttons, so a click on any button blocks clicks on every
	 * button for the next 1000 ms.
	 */
	private long lastClickTime =0;
	@Override
	public void onClick(View v) { 
		// ignore clicks that come within a second of the previous one
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
	        return;
	    }
		lastClickTime = SystemClock.elapsedRealtime();
		if(v == closeButton){
			closeButton.startAnimation(buttonAnimation);
			// Every handled type closes the screen, but only "more" first posts 1489 to Dashboard,
			// and only when Dashboard.uiHandler is set. An unhandled type leaves the screen open.
			if(type.equals("lose")){
				finish();
				overridePendingTransition(R.anim.none,R.anim.activity_gone);
			}else if(type.equals("more")){
				Message message = new Message();
				message.what = 1489;
				if(Dashboard.uiHandler != null){
					Dashboard.uiHandler.sendMessage(message);
				}
				finish();
				overridePendingTransition(R.anim.none,R.anim.activity_gone);
			}else if(type.equals("outofchips")){
				finish();
				overridePendingTransition(R.anim.none,R.anim.activity_gone);
			}else if(type.equals("deal")){
				finish();
				overridePendingTransition(R.anim.none,R.anim.activity_gone);
			}



		}else if(v == watchButton){  
			watchButton.startAnimation(buttonAnimation);

			// The video plays here (its callbacks report the reward); Dashboard receives 5015 and this screen closes.
			showAd();
			Message message = new Message();
			message.what = 5015;
			if(Dashboard.uiHandler != null){
				Dashboard.uiHandler.sendMessage(message);
			}
			finish();
			overridePendingTransition(R.anim.none,R.anim.activity_gone);

		}else if(v == freeButton){
			// Opens GetFreeChips with freeChips true and isAuto false, then closes this screen.
			freeButton.startAnimation(buttonAnimation);
			Intent intent = new Intent(Chips_free.this,GetFreeChips.class);
			intent.putExtra("freeChips", true);
			intent.putExtra("isAuto", false);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

		}else if(v == buyButton){
			buyButton.startAnimation(buttonAnimation);
			if(type.equals("outofchips")){
				appSettings.isRated = true;
			}else if(type.equals("lose")){
				appSettings.isVibrationOn = true;
			}
			// storeData is a JSONObject, and length() counts its keys. With no cached keys, the
			// code shows the loader and sends the csnewCode request, and the reply that opens
			// Store arrives later through messageHandler.
			if(appSettings.tracker.storeData.length() > 0){
				Intent intent = new Intent(Chips_free.this,Store.class);
				intent.putExtra("DATA", appSettings.tracker.storeData.toString());
				intent.putExtra("isTableScreen", false);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			}else{
				try{
					loader.showMessage(getResources().getString(R.string.PleaseWait)); 
				}catch(Exception ex){
					ex.printStackTrace();
				}
				MessageSender.send(new JSONObject(),MessageTypes.csnewCode);
			}

		}else if(v == buyDealButton){
			buyDealButton.startAnimation(buttonAnimation);
			// mHelper is non-null only on the deal path, so on other screens this click only plays
			// the animation. The outcome arrives in purchaseListener.
			if(mHelper != null)
			mHelper.launchPurchaseFlow(this, inAppId, purchaseListener);
		}
	}
	@Override
	protected void onResume() {
		// The game server's context and activity are pointed at this screen, and messageHandler
		// becomes ConnectionManager's target, before super.onResume. Server messages then reach
		// this screen while it is in front.
		appSettings.gameServer.context =this;
		appSettings.gameServer.activity = this;
		ConnectionManager.setMessageHandler(messageHandler);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Each cleanup step is independent. The loader is released and set to null, the billing
		// helper is disposed with any error caught, and the purchase and info dialogs are
		// dismissed only when they are showing.
		super.onDestroy();
		try{
			if(loader != null){
				loader.release();
				loader = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try {
			if (mHelper != null) mHelper.dispose();
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		if(purchaseDialog != null && purchaseDialog.isShowing()){
			purchaseDialog.dismiss();
		}
		if(infoDialog != null && infoDialog.isShowing()){
			infoDialog.dismiss();
		}

	}
	@Override
	public void onBackPressed() { 
		// These branches match the close button's: every handled type finishes with the same exit
		// animation, and "more" also posts 1489 to Dashboard.
		if(type.equals("lose")){
			finish();
			overridePendingTransition(R.anim.none,R.anim.activity_gone);
		}else if(type.equals("more")){
			Message message = new Message();
			message.what = 1489;
			if(Dashboard.uiHandler != null){
				Dashboard.uiHandler.sendMessage(message);
			}
			finish();
			overridePendingTransition(R.anim.none,R.anim.activity_gone);
		}else if(type.equals("outofchips")){
			finish();
			overridePendingTransition(R.anim.none,R.anim.activity_gone);
		}else if(type.equals("deal")){
			finish();
			overridePendingTransition(R.anim.none,R.anim.activity_gone);
		}
	}



	/**
	 * A "rewardAdded" event sends the reward amount and player id under field and uid. Any other
	 * event name is sent as the field value itself. Every event goes out with rvtCode, and errors
	 * are printed.
	 */
	private static void reportVideoEvent(String s, int rewardAmount) {
		try {
			JSONObject data = new JSONObject();
			if (s.equals("rewardAdded")) {
				data.put("field",rewardAmount);
				data.put("uid",PreferenceManager.getPlayerId());
			}
			else {
				data.put("field",s);
			}
			MessageSender.send(data, MessageTypes.rvtCode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The dialog is built once, on the first call. Later calls only replace the title and message,
	 * so a dialog already on screen updates in place instead of being shown twice.
	 */
	private void showAlertDialog(final String dialogTitle,final String dialogMessage) {
		{

			if(alertDialog==null) {  
				alertDialog = new Dialog(this, R.style.Theme_Transparent);
				alertDialog.setContentView(R.layout.activity_dialog);
				alertTitleText = (TextView)alertDialog.findViewById(R.id.dialog_title);
				alertTitleText.setTypeface(appSettings.boldTypeface);
				alertMessageText = (TextView)alertDialog.findViewById(R.id.dialog_message);
				alertMessageText.setTypeface(appSettings.boldTypeface);
				TextView optionButton1 = (TextView)alertDialog.findViewById(R.id.dialog_btn1);
				TextView optionButton2 = (TextView)alertDialog.findViewById(R.id.dialog_btn2);
				optionButton1.setTypeface(appSettings.boldTypeface);optionButton2.setTypeface(appSettings.boldTypeface);
				optionButton1.setText(getResources().getString(R.string.OK));
				optionButton2.setText(getResources().getString(R.string.Cancel));optionButton2.setVisibility(View.GONE);
				alertTitleText.setText(getResources().getString(R.string.Alert));

				alertTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((appSettings.screenWidth * 36)/1280));
				alertMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((appSettings.screenWidth * 30)/1280));
				optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((appSettings.screenWidth * 24)/1280));
				optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((appSettings.screenWidth * 24)/1280));

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
				params.height = (appSettings.screenHeight * 360)/720;
				params.width = (appSettings.screenWidth * 600)/1280;
				LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_line).getLayoutParams();
				lparams.height = (appSettings.screenHeight * 8)/720;
				lparams.width = (appSettings.screenWidth * 400)/1280;
				params = (FrameLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_message).getLayoutParams();
				params.rightMargin = (appSettings.screenWidth * 20)/1280;
				params.leftMargin = (appSettings.screenWidth * 20)/1280;
				params = (FrameLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_linear).getLayoutParams();
				params.bottomMargin = (appSettings.screenHeight * 30)/720;
				lparams = (LinearLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
				lparams.width = (appSettings.screenWidth * 152)/1280;
				lparams.height = (appSettings.screenHeight * 60)/720;
				lparams = (LinearLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
				lparams.width = (appSettings.screenWidth * 152)/1280;
				lparams.height = (appSettings.screenHeight * 60)/720;
				lparams.leftMargin = (appSettings.screenWidth * 30)/1280;
				lparams= (LinearLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_title).getLayoutParams();
				lparams.topMargin = (appSettings.screenHeight * 30)/720;

				// Only the OK button gets a listener, since the second button is hidden. Tapping
				// OK just dismisses the dialog.
				optionButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (alertDialog!=null && alertDialog.isShowing()){
							alertDialog.dismiss();
						}
					}
				});




			}
			alertTitleText.setText(String.valueOf(dialogTitle));
			alertMessageText.setText(String.valueOf(dialogMessage));
			// show() is skipped while the activity is finishing.
			if(!isFinishing()){
				if(alertDialog!=null && !alertDialog.isShowing()) alertDialog.show();
			}
		}

	}

	/**
	 * Expects JSON with a "games" array whose entries carry n, i, pn and d. Each key is read into
	 * a parallel array by index, so a missing key on any entry throws before any card is built.
	 */
	private void populateMoreGames(String replyData){
		hideLoader();

		try{
			JSONObject json = new JSONObject(replyData);
			JSONArray array = json.getJSONArray("games");
			// An empty games array closes the screen. Any exception, including a parse failure,
			// also closes it through the catch below.
			if(array.length()>0){

				String imageUrlArray [] = new String[array.length()];
				String storeUrlArray [] = new String[array.length()];
				String titleArray [] = new String[array.length()];
				String discArray [] = new String[array.length()];
				for(int i=0;i<array.length();i++){
					titleArray[i]= array.getJSONObject(i).getString("n");
					imageUrlArray[i]=array.getJSONObject(i).getString("i");
					storeUrlArray[i]=array.getJSONObject(i).getString("pn");
					discArray[i] = array.getJSONObject(i).getString("d");
				}

				LayoutInflater inflater = LayoutInflater.from(this);

				// Old cards are removed first, so calling this again rebuilds the list instead of
				// appending to it.
				moreCardList.removeAllViews();

				com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayImageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
				displayImageOptions.showImageOnLoading((android.graphics.drawable.Drawable) null);
				displayImageOptions.showImageForEmptyUri((android.graphics.drawable.Drawable) null);
				displayImageOptions.showImageOnFail((android.graphics.drawable.Drawable) null);
				// Images are cached in memory and on disk, with no placeholder for the loading,
				// empty or failed states.
				displayImageOptions.cacheInMemory(true);
				displayImageOptions.cacheOnDisk(true);

				com.nostra13.universalimageloader.core.DisplayImageOptions options = displayImageOptions.build();

				for(int i=0;i<imageUrlArray.length;i++){
					View myView = inflater.inflate(R.layout.moregame_scroll, null);
					myView.findViewById(R.id.main_linear);
					LinearLayout frame = (LinearLayout) myView.findViewById(R.id.more_game_frame);
					TextView gameName = (TextView) myView.findViewById(R.id.more_scroll_name);
					FrameLayout imageFramLayout = (FrameLayout) myView.findViewById(R.id.more_game_image_frame);
					ImageView image = (ImageView) myView.findViewById(R.id.more_scroll_image);
					ProgressBar progressBar = (ProgressBar) myView.findViewById(R.id.more_scroll_seekbar);
					ImageView separate = (ImageView)myView.findViewById(R.id.View_seprate3);
					int FXLsize = (appSettings.screenWidth * 300)/1280;
					// Each card is 300 wide and 301 high in design units. For example, a 1280-wide
					// screen gives a 300x301 frame, a 190x190 image and a 70x70 progress bar.
					int FYLsize = (FXLsize * 301)/300;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FXLsize,FYLsize);
					frame.setLayoutParams(params);

					FXLsize = (appSettings.screenWidth * 190)/1280;
					FYLsize = FXLsize;
					LinearLayout.LayoutParams params_lin = new LinearLayout.LayoutParams(FXLsize,FYLsize);
					params_lin.topMargin = (appSettings.screenHeight * 15)/720;
					imageFramLayout.setLayoutParams(params_lin);

					FrameLayout.LayoutParams params_frame = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER);
					image.setLayoutParams(params_frame);

					params = new LinearLayout.LayoutParams(FXLsize,LinearLayout.LayoutParams.WRAP_CONTENT);
					gameName.setLayoutParams(params);

					FXLsize = (appSettings.screenWidth * 70)/1280;
					FYLsize = FXLsize;
					params_frame = new FrameLayout.LayoutParams(FXLsize,FYLsize,Gravity.CENTER);
					progressBar.setLayoutParams(params_frame);

					gameName.setTypeface(appSettings.boldTypeface,Typeface.BOLD);
					gameName.setText(""+titleArray[i]);
					gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX,(appSettings.screenWidth * 35)/1280);
					// The separator is hidden on the last card only, so separators appear between
					// cards but not after the final one.
					if(i == (imageUrlArray.length-1)){
						separate.setVisibility(View.GONE);
					}else{
						separate.setVisibility(View.VISIBLE);
					}

					// The store id and progress bar are copied into final locals so the listeners
					// created in this pass keep this card's values.
					final String storeUrl = storeUrlArray[i];
					final ProgressBar progressbar1 = progressBar;
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrlArray[i], image,options,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
						@Override
						public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {

						}
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							// The progress bar is hidden only on a completed load. After a failure
							// or cancel it stays visible over the empty image.
							progressbar1.setVisibility(View.GONE);
						}
					});
					moreCardList.addView(myView);
					// Tapping a card's image opens its pn package on the Play Store.
					image.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							image.startAnimation(buttonAnimation);

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+storeUrl));
							startActivity(intent);
							overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						}
					});

				}


			}else{
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach super only when mHelper exists and its handleActivityResult(...) returns false. With no
		// helper the result is dropped.
		if (mHelper == null) return;
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Logger.log("SERVICES","onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Built once on first use, like the alert dialog, but with the title and line image hidden, so
	 * only the message and OK button show. The local titleText is the dialog's own title view, not
	 * the screen title field.
	 */
	final void showInfoDialog(final String dialogMessage) {
		if(infoDialog==null) {  
			infoDialog = new Dialog(this, R.style.Theme_Transparent);
			infoDialog.setContentView(R.layout.activity_dialog);
			TextView titleText = (TextView)infoDialog.findViewById(R.id.dialog_title);
			titleText.setTypeface(appSettings.boldTypeface);
			titleText.setVisibility(View.GONE);
			infoMessageText = (TextView)infoDialog.findViewById(R.id.dialog_message);
			infoMessageText.setTypeface(appSettings.boldTypeface);
			ImageView lineImage = (ImageView)infoDialog.findViewById(R.id.dialog_line);
			lineImage.setVisibility(View.GONE);
			TextView optionButton1 = (TextView)infoDialog.findViewById(R.id.dialog_btn1);
			TextView optionButton2 = (TextView)infoDialog.findViewById(R.id.dialog_btn2);
			optionButton1.setTypeface(appSettings.boldTypeface);optionButton2.setTypeface(appSettings.boldTypeface);
			optionButton1.setText(getResources().getString(R.string.OK));
			optionButton2.setText(getResources().getString(R.string.No));optionButton2.setVisibility(View.GONE);
			titleText.setText(R.string.Info);

			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			infoMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			params.height = scaleHeight(240);
			params.width = scaleWidth(600);
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_line).getLayoutParams();
			lparams.height = scaleHeight(8);
			lparams.width = scaleWidth(400);
			params = (FrameLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_message).getLayoutParams();
			params.rightMargin = scaleWidth(5);
			params.leftMargin = scaleWidth(5);
			params = (FrameLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_linear).getLayoutParams();
			params.bottomMargin = scaleHeight(10);
			lparams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
			lparams.width = scaleWidth(152);
			lparams.height = scaleHeight(60);
			lparams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			lparams.width = scaleWidth(152);
			lparams.height = scaleHeight(60);
			lparams.leftMargin = scaleWidth(30);
			lparams= (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_title).getLayoutParams();
			lparams.topMargin = scaleHeight(15);

			optionButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoDialog!=null && infoDialog.isShowing())
						infoDialog.dismiss();
				}
			});
		}
		// The message is replaced on every call. The dialog is shown only if the activity is not
		// finishing and the dialog is not already showing.
		infoMessageText.setText(String.valueOf(dialogMessage));
		if(!isFinishing()){
			if(infoDialog!=null && !infoDialog.isShowing()) infoDialog.show();
		}
	}

	/**
	 * Sends the order id, plan id, store type, the raw purchase data and the signature with
	 * hpCode. If a put throws, the object is still sent with the keys added before the failure.
	 * The loader shown afterwards is hidden by consumeListener.
	 */
	public final void reportPurchase(String orderId,String planId,Purchase purchase) {
		JSONObject reportPurchaseDataObj = new JSONObject();
		try {
			reportPurchaseDataObj.put("OrderId",orderId);
			reportPurchaseDataObj.put("PlanId",planId);
			reportPurchaseDataObj.put("StoreType","chip_store");
			reportPurchaseDataObj.put("sd","1");
			reportPurchaseDataObj.put("PurData" , purchase.purchaseData);
			reportPurchaseDataObj.put("Signature",purchase.signature);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		MessageSender.send(reportPurchaseDataObj, MessageTypes.hpCode);
		showLoader(getResources().getString(R.string.PleaseWait));

	}

	/**
	 * Consumption is the last billing step after a purchase or inventory query. The loader is
	 * hidden here whatever the result.
	 */
	com.inapp.billing.BillingHelper.OnConsumeFinishedListener consumeListener = new com.inapp.billing.BillingHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, com.inapp.billing.BillingResult result) {

			hideLoader();
			// When the result is not isSuccess(), the message shows the result text. The loader is hidden
			// in both cases.
			if (!result.isSuccess()) {
				showInfoDialog(getResources().getString(R.string.ErrorConsuming)+": "+result);
			}
		}
	};

	/**
	 * Runs after billing setup. It consumes a purchase of inAppId that is still owned, without
	 * reporting it to the server. If no such purchase exists, nothing happens.
	 */
	com.inapp.billing.BillingHelper.QueryInventoryFinishedListener inventoryListener = new com.inapp.billing.BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(com.inapp.billing.BillingResult result, Inventory inventory) {
			// When result.isFailure() is true, the Failed_to_query_inventory text is shown and the method
			// returns before any consume call.
			if (result.isFailure()) {
				showInfoDialog(getResources().getString(R.string.Failed_to_query_inventory)+": "+result);
				return;
			}

			// consume a purchase of this pack that is still owned
			if (inventory.getPurchase(inAppId) != null &&  inventory.hasPurchase(inAppId) ) {  
				try {
					mHelper.consumeAsync(inventory.getPurchase(inAppId),consumeListener);
				} catch (Exception e) {
					e.printStackTrace();  
				}
				return;  
			}


		}
	};

	/**
	 * On success, a purchase whose sku matches inAppId, ignoring case, is reported when type is
	 * "deal", then consumed, and then confirmed in the success dialog. A purchase with a different
	 * sku is ignored.
	 */
	com.inapp.billing.BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new com.inapp.billing.BillingHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(com.inapp.billing.BillingResult result, Purchase purchase) {
			// When result.isFailure() is true, the purchase is neither reported nor consumed.
			if (result.isFailure()) { 
				showInfoDialog(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack));
				return;
			}

			if (purchase.sku.equalsIgnoreCase(inAppId)) { 
				if(type.equals("deal")){
					// The order id sent is purchase.orderId, or purchase.token when purchase.orderId is the empty
					// string.
					if(purchase.orderId.equals("")){
						reportPurchase(purchase.token,dealId,purchase);
					}else{
						reportPurchase(purchase.orderId,dealId,purchase);
					}
				}
				try{
					mHelper.consumeAsync(purchase,consumeListener);
				}catch(Exception ex){
					ex.printStackTrace();
				}


				// The success dialog is built once, so its chip count is fixed the first time.
				// totalChips does not change after onCreate.
				if(purchaseDialog==null) {
					purchaseDialog = new Dialog(Chips_free.this, R.style.Theme_Transparent);

					purchaseDialog.setContentView(R.layout.activity_dialog);
					TextView dTitleText = (TextView)purchaseDialog.findViewById(R.id.dialog_title);
					dTitleText.setTypeface(appSettings.boldTypeface);
					TextView dMessageText = (TextView)purchaseDialog.findViewById(R.id.dialog_message);
					dMessageText.setTypeface(appSettings.boldTypeface);
					purchaseDialog.findViewById(R.id.dialog_line);
					TextView optionButton1 = (TextView)purchaseDialog.findViewById(R.id.dialog_btn1);
					TextView optionButton2 = (TextView)purchaseDialog.findViewById(R.id.dialog_btn2);
					optionButton1.setTypeface(appSettings.boldTypeface);optionButton2.setTypeface(appSettings.boldTypeface);
					optionButton1.setText(getResources().getString(R.string.OK));
					optionButton2.setText(getResources().getString(R.string.No));optionButton2.setVisibility(View.GONE);

					dTitleText.setText("Purchase Successful");
					// Uses the same one-million threshold as the rest of the screen. For example,
					// totalChips 60000 prints plainly, while 1200000 goes through
					// formatLargeNumber.
					if(totalChips < 1000000){
						dMessageText.setText(appSettings.plainFormat.format(totalChips)+" chips added in your account.");
					}else{
						dMessageText.setText(GameConfig.formatLargeNumber(totalChips)+" chips added in your account.");
					}			

					dTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 36)/1280);
					dMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 30)/1280);
					optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 24)/1280);
					optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 24)/1280);

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
					params.height = (screenHeight * 240)/720;
					params.width = (screenWidth * 600)/1280;
					LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_line).getLayoutParams();
					lparams.height = (screenHeight * 8)/720;
					lparams.width = (screenWidth * 400)/1280;
					params = (FrameLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_message).getLayoutParams();
					params.rightMargin = (screenWidth * 5)/1280;
					params.leftMargin = (screenWidth * 5)/1280;
					params = (FrameLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_linear).getLayoutParams();
					params.bottomMargin = (screenHeight * 10)/720;
					lparams = (LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
					lparams.width = (screenWidth * 152)/1280;
					lparams.height = (screenHeight * 60)/720;
					lparams = (LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
					lparams.width = (screenWidth * 152)/1280;
					lparams.height = (screenHeight * 60)/720;
					lparams.leftMargin = (screenWidth * 30)/1280;
					lparams= (LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_title).getLayoutParams();
					lparams.topMargin = (screenHeight * 15)/720;

					// OK sends gptclCode and then gptlCode to the server, dismisses the dialog,
					// posts 1010101012 to Dashboard if set, and closes the screen. These run only
					// when the dialog is showing.
					optionButton1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (purchaseDialog!=null && purchaseDialog.isShowing()){
								MessageSender.send(new JSONObject(),MessageTypes.gptclCode);
								MessageSender.send(new JSONObject(),MessageTypes.gptlCode);
								purchaseDialog.dismiss();
								Message message = new Message();
								message.what = 1010101012;
								if(Dashboard.uiHandler != null){
									Dashboard.uiHandler.sendMessage(message);
								}
								finish();
								overridePendingTransition(R.anim.none,R.anim.activity_gone);
							}

						}
					});
				}
				if(!isFinishing()){
					if(purchaseDialog!=null && !purchaseDialog.isShowing()) purchaseDialog.show();
				}
			}
		}
	};  

	/**
	 * Reports "videoNotLoaded" and shows the no-reward alert. The alert goes through runOnUiThread
	 * because this callback may come from another thread.
	 */
	@Override
	public final void loadAd(){
		Logger.log("SERVICES", "onRewardedVideoFailedToShow: ");
		reportVideoEvent("videoNotLoaded",  0);
		runOnUiThread(() -> showNoRewardMessage());
	}
	private void showNoRewardMessage(){
		showAlertDialog("Message", "Currently no reward, check back later.");
	}

	/**
	 * Reports the same "videoNotLoaded" event as loadAd. It then shows the alert and calls initAds
	 * again on the UI thread.
	 */
	@Override
	public final void onAdDismissed(){
		Logger.log("SERVICES", "onRewardedVideoNotInitialized: ");
		reportVideoEvent("videoNotLoaded",  0);
		runOnUiThread(() -> reloadRewardedVideo());
	}
	private void reloadRewardedVideo(){
		showAlertDialog("Message", "Currently no reward, check back later.");
		initAds(this,this);
	}
	@Override
	public void onRewardedVideoAdLoaded() {
		Logger.log("SERVICES", "onRewardedVideoAdLoaded: ");
	}

	/**
	 * Opened, started and completed each report their own event name. loaded, closed,
	 * left-application and failed-to-load are only logged.
	 */
	@Override
	public void onRewardedVideoAdOpened() {
		Logger.log("SERVICES", "onRewardedVideoAdOpened: ");
		reportVideoEvent("videoOpened",  0);
	}

	@Override
	public void onRewardedVideoStarted() {
		Logger.log("SERVICES", "onRewardedVideoStarted: ");
		reportVideoEvent("videoLoaded",  0);
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Logger.log("SERVICES", "onRewardedVideoAdClosed: ");
	}

	/**
	 * The reward amount is sent first. Closing the screen and notifying Dashboard then happen on
	 * the UI thread.
	 */
	@Override
	public void onRewarded(RewardItem reward) {
		Logger.log("SERVICES", "onRewarded: REWARD ITEM -> " + reward.getType() + " <-> REWARD AMOUNT -> " + reward.getAmount());
		reportVideoEvent("rewardAdded", reward.getAmount());
		runOnUiThread(() -> finishWithReward());
	}
	/**
	 * Posts 5017 to Dashboard only when its handler exists, but finishes this screen either way.
	 */
	private void finishWithReward() {
		if(Dashboard.uiHandler != null){
			Message message = new Message();
			message.what = 5017;
			Dashboard.uiHandler.sendMessage(message);
		}
		finish();
		overridePendingTransition(R.anim.none,R.anim.activity_gone);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Logger.log("SERVICES", "onRewardedVideoAdLeftApplication: ");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		Logger.log("SERVICES", "onRewardedVideoAdFailedToLoad : ERROR CODE -> "+i);
	}

	@Override
	public void onRewardedVideoCompleted() {
		Logger.log("SERVICES", "onRewardedVideoCompleted: ");
		reportVideoEvent("videoPlayed",  0);
	}
}
