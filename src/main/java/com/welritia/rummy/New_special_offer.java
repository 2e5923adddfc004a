/*
 * Shows a single chip-pack offer read from the launching Intent's JSON extra, sizes each view from
 * the screen dimensions in GameConfig, and sells the pack through BillingHelper. onCreate fills
 * the offer fields (packId, planId, price, chip counts) that the later callbacks read, then starts
 * billing setup, whose finish queries the inventory and consumes any held purchase of the same
 * pack. Tapping buy launches the purchase flow; its result returns through onActivityResult into
 * purchaseListener, which reports the order to the server, consumes the purchase and shows a
 * success dialog whose OK button notifies the dashboard and closes the screen. A static Handler,
 * registered with ConnectionManager in onResume, shows or hides a reconnect loader.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inapp.billing.BillingHelper;
import com.inapp.billing.BillingResult;
import com.inapp.billing.Inventory;
import com.inapp.billing.Purchase;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class New_special_offer extends Activity implements OnClickListener
{
	/**
	 * Shared singleton that supplies the screen size, bold typeface, number formatters, current
	 * chip count and game server used throughout this screen.
	 */
	GameConfig gameConfig = GameConfig.getInstance();
	/**
	 * Static so code outside this activity can reach it; it is replaced on every onCreate and
	 * handed to ConnectionManager in onResume.
	 */
	public static Handler handler;
	BillingHelper billingHelper;
	
	/**
	 * packId is both the product launched and consumed through BillingHelper and the SKU a
	 * finished purchase must match; planId is sent to the server with the order; chargedId is
	 * filled only after a matching purchase.
	 */
	String packId="", planId="", chargedId;
	long baseChips, bonusChips, totalChips;
	String price, originalPrice; 
	int screenWidth,screenHeight;	
	FrameLayout mainFrame;
	TextView titleText, offerChipText, discountText, totalChipsText;
	Button buyButton;
	FrameLayout offerFrame, chipsBackground;
	LinearLayout topLinear;
	ImageView offerChipImage,megaBoxImage, totalBgImage,closeButton;
	Animation clickAnimation;
	
	/**
	 * Both dialogs are built on first use and then reused, so their layout work runs once per
	 * activity instance.
	 */
	Dialog errorDialog, purchaseDialog;
	TextView errorText;
	ProgressDialog2 loader;
	
	Bundle extras = new Bundle();
	JSONObject offerData = null;
	boolean isOpen = false;
	boolean isFirstTimeOffer = false;
	/**
	 * Elapsed-realtime timestamp of the last click onClick accepted; zero lets the very first tap
	 * through.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Shared generator behind randomString, used when a purchase comes back without an order id.
	 */
	static SecureRandom random = new SecureRandom();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_special_offer);
		
		// Copied before any sizing call, because scaleWidth and scaleHeight read these two fields.
		screenWidth = gameConfig.screenWidth;
		screenHeight = gameConfig.screenHeight;
		
		// Created before the handler and billing callbacks, since message 70, message 71 and
		// consumeListener all use it.
		loader = new ProgressDialog2(this);
		
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		chipsBackground=(FrameLayout) findViewById(R.id.chips_bk);
		titleText = (TextView) findViewById(R.id.title);
		
		offerFrame = (FrameLayout) findViewById(R.id.layout_special_offer);
		topLinear = (LinearLayout) findViewById(R.id.top_lin);
		offerChipImage = (ImageView) findViewById(R.id.offerchip);
		offerChipText = (TextView) findViewById(R.id.offerchip_text);
		megaBoxImage = (ImageView) findViewById(R.id.deal_megicbox);
		totalBgImage = (ImageView) findViewById(R.id.deal_bkg_chips_total);
		buyButton=(Button) findViewById(R.id.buy_btn_deal);
		
		discountText = (TextView) findViewById(R.id.discost_text);
		totalChipsText=(TextView) findViewById(R.id.total_chips_text);
		discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		discountText.setTypeface(gameConfig.boldTypeface);
		totalChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(50));
		totalChipsText.setTypeface(gameConfig.boldTypeface);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		buyButton.setTypeface(gameConfig.boldTypeface);
		offerChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		offerChipText.setTypeface(gameConfig.boldTypeface);
		
		closeButton = (ImageView) findViewById(R.id.close_btn_freechips);
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		
		titleText.setTypeface(gameConfig.boldTypeface, Typeface.BOLD);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		
		// The background keeps its existing params object and only its size is rewritten, so the
		// gravity and margins from the XML layout survive.
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)findViewById(R.id.chips_bk).getLayoutParams();
		lp.height=scaleHeight(720);
		lp.width=scaleWidth(1280);
		
		
		//Main Frame Layout Set Width Height
		FrameLayout.LayoutParams lpHeader = new FrameLayout.LayoutParams(scaleWidth(980), scaleHeight(575), Gravity.CENTER);
		mainFrame.setLayoutParams(lpHeader);
		
		// The margins below are set after setLayoutParams, but the view keeps this same object, so
		// they still apply when it is laid out.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(scaleWidth(81), scaleWidth(81), Gravity.TOP |Gravity.RIGHT);
		closeButton.setLayoutParams(closeParams);
		closeParams.topMargin=gameConfig.scaleWidth(125);
		closeParams.rightMargin=gameConfig.scaleHeight(133);
		
		FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		titleText.setLayoutParams(lpTitle);
		lpTitle.topMargin=gameConfig.scaleWidth(100);

		
		FrameLayout.LayoutParams lpOffer = new FrameLayout.LayoutParams(scaleWidth(920), scaleHeight(390), Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		offerFrame.setLayoutParams(lpOffer);
		lpOffer.topMargin=gameConfig.scaleWidth(200);
		
		FrameLayout.LayoutParams layoutParams2=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT);
		layoutParams2.rightMargin=gameConfig.scaleHeight(80);
		topLinear.setLayoutParams(layoutParams2);
		
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(scaleWidth(200), scaleHeight(100));
		imageParams.topMargin=gameConfig.scaleWidth(5);
		offerChipImage.setLayoutParams(imageParams);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textParams.topMargin=gameConfig.scaleWidth(5);
		offerChipText.setLayoutParams(textParams);
		
		// Height keeps the artwork's 336 by 154 ratio; for example, with screenHeight 1920, width
		// is 1920*336/1280 = 504, height is 504*154/336 = 231 and imageHeight is 225.
		int width=scaleWidth(336);
		int height=(width*154)/336;
		int imageHeight=(width*150)/336;
		FrameLayout.LayoutParams imageParams1 = new FrameLayout.LayoutParams(width,height );
		imageParams1.topMargin=gameConfig.scaleWidth(5);
		totalBgImage.setLayoutParams(imageParams1);
		
		FrameLayout.LayoutParams disParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		// Offsets are a fraction of imageHeight with integer division; with imageHeight 225 this
		// gives 9000/336 = 26 px here and 13500/336 = 40 px for the total text below.
		disParams.topMargin=(imageHeight*40)/336;
		discountText.setLayoutParams(disParams);
		
		FrameLayout.LayoutParams disParams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		disParams1.bottomMargin=(imageHeight*60)/336;
		totalChipsText.setLayoutParams(disParams1);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleWidth(509), scaleHeight(408), Gravity.LEFT);
		params.leftMargin=gameConfig.scaleHeight(30);
		megaBoxImage.setLayoutParams(params);
		
		int buttonWidth=scaleWidth(200);
		// Button keeps a 200 by 80 ratio; with screenHeight 1920, width is 300, height is 120 and
		// the top margin is 120*30/200 = 18.
		int buttonHeight=(buttonWidth*80)/200;
		
		LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		textParams1.topMargin=(buttonHeight*30)/200;
		buyButton.setLayoutParams(textParams1);
		
		closeButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		

		Logger.log("NEW SPECOAL SCREEN OPEN");
		// A missing or wrongly typed key throws JSONException, which closes the screen in the
		// catch below before any price text is set.
		try {
			String text=getIntent().getStringExtra(JsonKeys.offerExtra);
			offerData =new JSONObject(text);
			isOpen=getIntent().getBooleanExtra("open", false);
			baseChips=offerData.getLong(JsonKeys.baseChips);
			bonusChips=offerData.getLong(JsonKeys.bonusChips);
			price=offerData.getString(JsonKeys.price);
			originalPrice=offerData.getString(JsonKeys.originalPrice);
			packId=offerData.getString(JsonKeys.packId);
			planId=offerData.getString(JsonKeys.planId);
			
			// Prices arrive as strings and are parsed as floats, so the saving prints in float
			// form; for example, "10" and "4" show "Save $6.0".
			float saving = Float.parseFloat(originalPrice) - Float.parseFloat(price);
			discountText.setText(getResources().getString(R.string.Save) + " $" +  saving);
			
			// Only the value 1 marks a first-time offer; an absent key or any other number leaves
			// the flag false.
			if(offerData.has(JsonKeys.firstTimeOffer))
			{
				int index = offerData.getInt(JsonKeys.firstTimeOffer);
				isFirstTimeOffer = index == 1 ? true : false;
			}
			
			// The first-time title sits 75 scaled units from the top, while the regular
			// special-offer title sits at 100, matching the default set earlier.
			if(isFirstTimeOffer)
			{
				((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.offerstext));
				FrameLayout.LayoutParams lpTitle2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				titleText.setLayoutParams(lpTitle2);
				lpTitle2.topMargin=gameConfig.scaleWidth(75);
			}
			else
			{
				((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.Specialoff));
				FrameLayout.LayoutParams lpTitle2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				titleText.setLayoutParams(lpTitle2);
				lpTitle2.topMargin=gameConfig.scaleWidth(100);
			}
			
			// Counts below one million use the plain formatter, and larger ones use the compact
			// form; for example, 250000 goes through plainFormat and 1500000 through
			// formatLargeNumber.
			if(baseChips<1000000)
			{
				offerChipText.setText(""+gameConfig.plainFormat.format(baseChips)+" Chips");
			}
			else
			{
				offerChipText.setText(""+GameConfig.formatLargeNumber(baseChips)+" Chips");
			}		
			
			// The total shown and later credited in the success dialog is base plus bonus; for
			// example, 200000 plus 50000 gives 250000.
			totalChips=baseChips +bonusChips; 
			if(totalChips<1000000)
			{
				totalChipsText.setText(""+gameConfig.plainFormat.format(totalChips));
			}
			else
			{
				totalChipsText.setText(""+GameConfig.formatLargeNumber(totalChips));
			}
			
			buyButton.setText("$ "+price+" Only");
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		
	    try {

			if (billingHelper == null) {
				String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
				billingHelper = new BillingHelper(this, base64EncodedPublicKey);
				billingHelper.prepare();
				// Setup is asynchronous, and the inventory query is issued only from its finish
				// callback, after the helper is connected.
				billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
					@Override
					public void onSetupFinished(BillingResult result) {
						// A failed setup shows a message, yet the inventory query below is still
						// attempted; an exception from it shows a second message.
						if (!result.isSuccess()) {
							showMessageDialog(getResources().getString(R.string.Your_Chips_could_not_be_added_Please_try_again));
						}
						try {
							billingHelper.queryInventoryAsync(inventoryListener);
						} catch (Exception ex) {
							showMessageDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing));
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		/** Handler to handle message */
		handler = new Handler(new Handler.Callback() {	                               
			@Override
			public boolean handleMessage(Message msg) {
				
				// Message 70 shows the reconnect text on the loader; posting through runOnUiThread
				// keeps the dialog work on the main thread.
				if(msg.what==70)
				{
					final String text=getResources().getString(R.string.Re_establishing_lost_connection);
					try{
						runOnUiThread(new Runnable() {
							public void run() {
								Logger.log("<<<< SHOW LOADER IN Chipfree SCREEN:: "+text);		
								loader.showMessage(""+text);
							}
						});
					} catch(Exception e) {
						e.printStackTrace();
					}
				}		
				
				// Message 71 hides that loader again once the connection is back.
				if(msg.what==71)
				{
					try{									
						loader.hide();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				

				
				// Message 1066 carries a JSON text in msg.obj; a missing success key or bad JSON
				// only prints the exception.
				if (msg.what == 1066) {
					try {
						JSONObject data = new JSONObject(msg.obj.toString());
						data.getBoolean(JsonKeys.success);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Returning false lets the Handler's own handleMessage also see every message.
				return false;
			}
		});
	    
	    
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}	
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	
	/** Method to scale image according to current screen resolution */
	private int scaleHeight(int x)
	{
		// Multiplies by screenWidth over 720; for example, with screenWidth 1080, scaleHeight(240)
		// gives 1080*240/720 = 360.
		return((screenWidth*x)/720);
	}
	
	/** Method to scale image according to current screen resolution */
	private int scaleWidth(int x)
	{
		// Multiplies by screenHeight over 1280; for example, with screenHeight 1920,
		// scaleWidth(600) gives 1920*600/1280 = 900.
		return((screenHeight*x)/1280);
	}
	
	@Override
	public void onClick(View v) 
	{
		// mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
        	return;
        }
        // Only accepted clicks move the timestamp, so taps at 0, 600 and 1100 ms are accepted,
        // ignored and accepted, because 1100 - 0 reaches the 1000 ms threshold.
        lastClickTime = SystemClock.elapsedRealtime();
		
		if(v == closeButton)
		{
			closeButton.startAnimation(clickAnimation);
			// Closing goes through onBackPressed so both exits finish with the same transition.
			onBackPressed();
		}
		else if(v == buyButton)
		{
			try
			{
				buyButton.startAnimation(clickAnimation);
				// The purchase result does not return here; it comes back through
				// onActivityResult, which passes it to purchaseListener.
				if (billingHelper != null) {
					billingHelper.launchPurchaseFlow(this, packId, purchaseListener);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		 
	}								
	
	/**
	 * Runs once setup finishes; on success it looks for a held purchase of this pack and consumes
	 * it, and on failure it shows the result in the error dialog.
	 */
	BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, final Inventory inventory) {
			if (result.isFailure()) {
				showMessageDialog(getResources().getString(R.string.Failed_to_query_inventory) +": " + result);
				return;
			} else {
				// Both a non-null purchase and hasPurchase are required before consuming, so an
				// inventory without this pack does nothing.
				if (inventory.getPurchase(packId) != null && inventory.hasPurchase(packId)) {
					try {
						billingHelper.consumeAsync(inventory.getPurchase(packId), consumeListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Shared by the inventory path and the new-purchase path; it always hides the loader first and
	 * shows an error only when consuming fails.
	 */
	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			try {
				loader.hide();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!result.isSuccess()) {
				showMessageDialog(getResources().getString(R.string.ErrorConsuming) +": " + result);
			}
			
		}
	};

	/**
	 * Receives the outcome of launchPurchaseFlow: a failure shows an error, and a success for a
	 * different SKU is ignored without any dialog.
	 */
	BillingHelper.OnIabPurchaseFinishedListener purchaseListener= new BillingHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
			if(result.isFailure()) {
				showMessageDialog(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack));
				return;
			} else {
				// The SKU comparison ignores case, so a purchase whose sku differs from packId
				// only in letter case still counts as this pack.
				if (purchase.sku.toString().equalsIgnoreCase(packId)) {
					// With an empty order id, the purchase token is sent as the order id and a
					// random 15-character string becomes chargedId; otherwise the order id serves
					// both purposes.
					if(purchase.orderId.equals("")){
						sendPurchaseOrder(purchase.token, planId, purchase);
						chargedId=randomString();
					} else{
						sendPurchaseOrder(purchase.orderId, planId, purchase);
						chargedId=purchase.orderId;
					}
					try {

						// Consuming runs after the order is sent to the server; its result arrives
						// in consumeListener.
						billingHelper.consumeAsync(purchase, consumeListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The dialog, including its analytics map, is built only on the first
					// successful purchase in this activity; later purchases reuse it with the text
					// already set.
					if(purchaseDialog==null){
						purchaseDialog = new Dialog(New_special_offer.this, R.style.Theme_Transparent);
						purchaseDialog.setContentView(R.layout.activity_dialog);
						TextView dialog_title = (TextView) purchaseDialog.findViewById(R.id.dialog_title);
						dialog_title.setTypeface(gameConfig.boldTypeface);
						TextView dialog_message = (TextView) purchaseDialog.findViewById(R.id.dialog_message);
						dialog_message.setTypeface(gameConfig.boldTypeface);
						
						ImageView dialog_line = (ImageView) purchaseDialog.findViewById(R.id.dialog_line);
						final TextView dialog_btn1 = (TextView) purchaseDialog.findViewById(R.id.dialog_btn1);
						final TextView dialog_btn2 = (TextView) purchaseDialog.findViewById(R.id.dialog_btn2);
						dialog_btn1.setTypeface(gameConfig.boldTypeface);
						dialog_btn2.setTypeface(gameConfig.boldTypeface);
						dialog_btn1.setText(getResources().getString(R.string.OK));
						dialog_btn2.setText(getResources().getString(R.string.No));
						
						dialog_btn2.setVisibility(View.GONE);			
						
						dialog_title.setText("Purchase Successful");
						if(totalChips<1000000){
							dialog_message.setText(""+gameConfig.plainFormat.format(totalChips)+" chips added in your account.");
						}else{
							dialog_message.setText(""+GameConfig.formatLargeNumber(totalChips)+" chips added in your account.");
						}
						
						// The map records the price paid, chips given, chargedId and the chip
						// balance before crediting, and it is only written to the log.
						HashMap<String, Object> analyticsMap = new HashMap<String, Object>();
						analyticsMap.put("User ID", PreferenceManager.getPlayerId());
						analyticsMap.put("Amount", price );
						analyticsMap.put("Currency Type", "Chips");
						analyticsMap.put("Amount Given", totalChips);
						analyticsMap.put("Charged ID", chargedId);
						analyticsMap.put("Pack ID", packId);
						analyticsMap.put("Previous Chips", gameConfig.chips);
						analyticsMap.put("Platform", "Android");
						if(isFirstTimeOffer)
						{
							analyticsMap.put("Purchased Section", "First Time Purchase Offer");
							Logger.log("<<<<<<< purchasedata First Time Purchase Offer " + analyticsMap.toString());	
						}
						else
						{
							analyticsMap.put("Purchased Section", "Special Offer");
							Logger.log("<<<<<<< purchasedata Special Offer " + analyticsMap.toString());
						}
						
						
						// set dialog text sizes
						dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
						dialog_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
						dialog_btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
						dialog_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

						FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)purchaseDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
						params.height=scaleHeight(240);
						params.width=scaleWidth(600);

						LinearLayout.LayoutParams params01 = (LinearLayout.LayoutParams) dialog_line.getLayoutParams();		
						params01.height=scaleHeight(8);
						params01.width=scaleWidth(400);

						FrameLayout.LayoutParams params02 = (FrameLayout.LayoutParams) dialog_message.getLayoutParams();	
						params02.rightMargin=scaleWidth(5);
						params02.leftMargin=scaleWidth(5);
						FrameLayout.LayoutParams params04 = (FrameLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_linear).getLayoutParams();		
						params04.bottomMargin=scaleHeight(10);
						
						LinearLayout.LayoutParams params03 = (LinearLayout.LayoutParams) dialog_btn1.getLayoutParams();
						params03.width=scaleWidth(152);
						params03.height=scaleHeight(60);
						LinearLayout.LayoutParams params05 = (LinearLayout.LayoutParams) dialog_btn2.getLayoutParams();
						params05.width=scaleWidth(152);
						params05.height=scaleHeight(60);
						params05.leftMargin=scaleWidth(30);
						
						LinearLayout.LayoutParams params06 = (LinearLayout.LayoutParams) dialog_title.getLayoutParams();
						params06.topMargin=scaleHeight(15);
						
						// OK sends two server messages, dismisses the dialog, tells the dashboard
						// through its handler when one exists, and closes this screen.
						dialog_btn1.setOnClickListener(new OnClickListener() {				
							@Override
							public void onClick(View v) 
							{	
								if (purchaseDialog!=null && purchaseDialog.isShowing()){
									MessageSender.send(new JSONObject(), MessageTypes.gptclCode);
									MessageSender.send(new JSONObject(), MessageTypes.gptlCode);
									purchaseDialog.dismiss();
									
									Message msg=new Message();
									// Fixed message code the dashboard handler receives after a
									// purchase is confirmed.
									msg.what=1010101012;
									if(Dashboard.uiHandler!=null)
									{
										Dashboard.uiHandler.sendMessage(msg);
									}
									finish();
									overridePendingTransition(R.anim.none, R.anim.activity_gone);
								}
							}
						});					
					}
					
					// Shown only while the activity is not finishing, and never twice over itself.
					if(!isFinishing() && purchaseDialog != null && !purchaseDialog.isShowing())
						purchaseDialog.show();	
				}
			}
		}
	};
	
	/**
	 * Builds 15 characters, each drawn independently from 62 letters and digits with SecureRandom,
	 * so repeated calls can in principle return the same string.
	 */
	static String randomString()
	{
		String letters="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		StringBuilder sb = new StringBuilder(15);
	    for(int i=0; i<15; i++)
	    	sb.append( letters.charAt(random.nextInt(letters.length()) ) );
	    return sb.toString();
	}

	/**
	 * Packs the order id, plan, store type, raw purchase data and signature into one JSON object
	 * and sends it with the hpCode message type.
	 */
	public static void sendPurchaseOrder(String orderId,String planId,Purchase purchase)
	{
		/** JSON data sent to server after a successful Google Play purchase */
		JSONObject data=new JSONObject();
		try{
			data.put("OrderId", orderId);
			data.put("PlanId", planId);
			data.put("StoreType", "chip_store");
			data.put("PurData", purchase.purchaseData);
			data.put("Signature", purchase.signature);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even if a put above threw, in which case the object holds only the keys added
		// before the failure.
		MessageSender.send(data, MessageTypes.hpCode);
	}
	
	/**
	 * Builds the shared error dialog on the first call and only changes its message on later
	 * calls, so each error reuses one dialog.
	 */
	final void showMessageDialog(String text){
		if (errorDialog==null){
			errorDialog=new Dialog(this, R.style.Theme_Transparent);
			errorDialog.setContentView(R.layout.activity_dialog);
			TextView dialog_title=(TextView) errorDialog.findViewById(R.id.dialog_title);
			dialog_title.setTypeface(gameConfig.boldTypeface);
			// The title and divider are hidden, though their sizes are still set below, so the
			// dialog shows only the message and a single OK button.
			dialog_title.setVisibility(View.GONE);
			errorText=(TextView) errorDialog.findViewById(R.id.dialog_message);
			errorText.setTypeface(gameConfig.boldTypeface);
			ImageView dialog_line=(ImageView) errorDialog.findViewById(R.id.dialog_line);
			dialog_line.setVisibility(View.GONE);
			TextView dialog_btn1=(TextView) errorDialog.findViewById(R.id.dialog_btn1);
			TextView dialog_btn2=(TextView) errorDialog.findViewById(R.id.dialog_btn2);
			dialog_btn1.setTypeface(gameConfig.boldTypeface);
			dialog_btn2.setTypeface(gameConfig.boldTypeface);
			dialog_btn1.setText(getResources().getString(R.string.OK));
			dialog_btn2.setText(getResources().getString(R.string.No));
			dialog_btn2.setVisibility(View.GONE);	
			dialog_title.setText(R.string.Info);

			// set dialog text sizes
			dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			dialog_btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			dialog_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)errorDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			params.height=scaleHeight(240);
			params.width=scaleWidth(600);

			LinearLayout.LayoutParams params01 = (LinearLayout.LayoutParams) dialog_line.getLayoutParams();		
			params01.height=scaleHeight(8);
			params01.width=scaleWidth(400);

			FrameLayout.LayoutParams params02 = (FrameLayout.LayoutParams) errorText.getLayoutParams();	
			params02.rightMargin=scaleWidth(5);
			params02.leftMargin=scaleWidth(5);
			FrameLayout.LayoutParams params04 = (FrameLayout.LayoutParams) errorDialog.findViewById(R.id.dialog_linear).getLayoutParams();		
			params04.bottomMargin=scaleHeight(10);

			LinearLayout.LayoutParams params03 = (LinearLayout.LayoutParams) dialog_btn1.getLayoutParams();
			params03.width=scaleWidth(152);
			params03.height=scaleHeight(60);
			LinearLayout.LayoutParams params05 = (LinearLayout.LayoutParams) dialog_btn2.getLayoutParams();
			params05.width=scaleWidth(152);
			params05.height=scaleHeight(60);
			params05.leftMargin=scaleWidth(30);

			LinearLayout.LayoutParams params06 = (LinearLayout.LayoutParams) dialog_title.getLayoutParams();
			params06.topMargin=scaleHeight(15);

			dialog_btn1.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) 
				{	
					if (errorDialog!=null && errorDialog.isShowing()){
						errorDialog.dismiss();
					}
				}
			});					
		}

		// String.valueOf turns a null text into the word "null" instead of failing.
		errorText.setText(String.valueOf(text));
		// If the dialog is already showing, only its text changes, so the latest message replaces
		// the earlier one in place.
		if(!isFinishing() && errorDialog != null && !errorDialog.isShowing())
		errorDialog.show();		
	}
	
	@Override
	public void onBackPressed() 
	{	
		// Finishes without calling the superclass, so this screen's exit transition is always
		// applied.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Cleanup runs in separate try blocks, so a failure releasing the loader still lets the
		// views, billing helper and dialogs be cleared.
		super.onDestroy();
		try
		{
			if(loader!=null)
			{
				loader.release();
				loader = null;
			}			
		} 
		catch (Exception e) 
        {
			e.printStackTrace();
 		}
		
		try
		{
			// Clearing background resources drops the references these views hold to their
			// drawables before disposing the billing helper.
			mainFrame.setBackgroundResource(0);
			offerChipImage.setBackgroundResource(0);
			megaBoxImage.setBackgroundResource(0);
			totalBgImage.setBackgroundResource(0);
			buyButton.setBackgroundResource(0);
			if (billingHelper != null)
				billingHelper.dispose();
			offerData = null;
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Each showing dialog is dismissed so that no dialog remains attached to the finished
		// activity.
		if (purchaseDialog!=null && purchaseDialog.isShowing())
			purchaseDialog.dismiss();
		
		if (errorDialog!=null && errorDialog.isShowing())
			errorDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		// Points the shared game server at this activity and routes connection messages to this
		// screen's handler, so messages 70 and 71 reach it while it is in front.
		gameConfig.gameServer.context = this;
		gameConfig.gameServer.activity = this;
		ConnectionManager.setMessageHandler(handler);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a billing helper the result is dropped entirely, and the superclass is not
		// called either.
		if (billingHelper == null) return;
		
		// Results the helper recognises are consumed here and trigger purchaseListener; any other
		// request code falls through to the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger.log("SERVICES", "onActivityResult handled by IABUtil.");
		}
	}
}
