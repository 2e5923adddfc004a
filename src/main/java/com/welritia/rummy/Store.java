/*
 * Activity that shows a grid of chip packs and an optional featured offer, building the pack list
 * from a JSON string passed in the launching intent and selling packs through BillingHelper.
 * onCreate fills the parallel arrays chipAmounts, planIds, prices and inAppIds and then starts
 * billing setup; the setup callback queries the inventory so that an already owned pack is
 * consumed. A purchase starts from the offer's buy button (isPurchasing true, using
 * currentInAppId) or from a tapped grid price (isPurchasing false, using that index).
 * purchaseListener then sends the order with reportPurchase, consumes it and shows a success
 * dialog. The static handler is registered with ConnectionManager in onResume, reacts to message
 * codes, and forwards copies to the table screen when opened from there.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inapp.billing.BillingHelper;
import com.inapp.billing.BillingResult;
import com.inapp.billing.Inventory;
import com.inapp.billing.Purchase;

import org.json.JSONArray;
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

/**
 * Serves as the click listener for closeButton, buyButton and freeRewardButton; onClick tells them
 * apart by view identity, while grid price taps use their own listeners built in StoreAdapter.
 */
public class Store extends Activity implements OnClickListener{
	ImageView closeButton;
	TextView headText;
	TextView titleText;
	TextView removeText;
	TextView chipsText;
	TextView freeChipsText;
	TextView youGetText;
	TextView plusText;
	Button buyButton;
	ImageView titleLine,offerIcon1,offerIcon2;
	GridView gridView;
	LinearLayout chipsLinear,offerLinear;
	Dialog infoDialog;

	Button freeRewardButton;
	Animation buttonClickAnim;
	Animation freeChipAnim;
	FrameLayout storeBackground;
	/**
	 * Static, so it is shared by every Store instance: each onCreate replaces it, onResume hands
	 * it to ConnectionManager, and onDestroy of any instance clears its queue and sets it to null.
	 */
	static Handler handler;

	StoreAdapter storeAdapter;

	Dialog purchaseDialog;
	Dialog buddyRequestDialog;

	Bundle bundle = new Bundle();
	/**
	 * Read from the "isTableScreen" intent extra; when true, the handler forwards copies of
	 * incoming messages to PlayingActivity.gameHandler.
	 */
	boolean isTableScreen = false;
	boolean pending = false;
	ProgressDialog2 progressDialog;
	GameConfig app = GameConfig.getInstance();
	BillingHelper billingHelper;

	/**
	 * Both ids are filled only when the offer data has a "Chips" key; the buy button launches
	 * currentInAppId, and purchaseListener compares the returned SKU against it while isPurchasing
	 * is true.
	 */
	String currentInAppId = "";
	String currentPlanId = "";
	/**
	 * Picks the branch in purchaseListener: true after the offer's buy button, false after a grid
	 * price tap, and left unchanged by handler code 43.
	 */
	boolean isPurchasing = false;
	/**
	 * Offer chips plus free chips, shown in the success dialog for an offer purchase; for example
	 * 50000 chips and 10000 free chips give 60000.
	 */
	long totalChips = 0 ;
	private boolean dismissed = false;

	/**
	 * Parallel arrays indexed by grid position, all sized from the same chipStore JSON array, so
	 * index i describes one pack in all four; inAppIds holds lowercased ids.
	 */
	int[] chipAmounts;
	String[] prices,inAppIds,planIds;
	/**
	 * Runs after billing setup; a failed query shows the info dialog with the result appended
	 * after the localized failure text.
	 */
	BillingHelper.QueryInventoryFinishedListener queryListener = new BillingHelper.QueryInventoryFinishedListener() {
		public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			if (result.isFailure()) {
				showInfoDialog(getResources().getString(R.string.Failed_to_query_inventory)+": " + result);
				return;
			}
			try {
				// consume the first owned pack so it can be bought again
				for(int i=0;i<inAppIds.length;i++){
					// Requires both a non-null purchase and hasPurchase before consuming; the
					// return right after means at most one owned pack is consumed per query.
					if (inventory.getPurchase(inAppIds[i]) != null && inventory.hasPurchase(inAppIds[i])) {
						billingHelper.consumeAsync(inventory.getPurchase(inAppIds[i]), consumeListener);
						return;
					}
				}
			} catch (Exception e) {
				// A failure here is only logged, so the store still opens even if the inventory
				// loop throws.
				e.printStackTrace();
			}

		}
	};


	/**
	 * Called when the billing purchase flow ends; a failure shows the info dialog and reports
	 * nothing.
	 */
	BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper.OnIabPurchaseFinishedListener() {
		public final void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
			if (result.isFailure()) {
				showInfoDialog(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack));
				return;
			}
			// The offer branch matches only currentInAppId; the grid branch scans inAppIds to find
			// which pack was bought so that its plan id and chip amount can be used.
			if(isPurchasing){
				// equalsIgnoreCase is needed because the SKU returned by billing is compared with
				// ids that may differ in case.
				if (purchase.sku.toString().equalsIgnoreCase(currentInAppId)) {
					// reportPurchase shows the progress dialog, and consumeListener hides it once
					// consumeAsync finishes, so these two calls must stay paired.
					reportPurchase(purchase.orderId,currentPlanId, purchase);
					billingHelper.consumeAsync(purchase, consumeListener);
					
					// The success dialog is built only once and reused by both branches; only the
					// message text changes on later purchases.
					if (purchaseDialog == null) {
						purchaseDialog = new Dialog(Store.this,R.style.Theme_Transparent);
						purchaseDialog.setContentView(R.layout.activity_dialog);
						
						TextView dialogTitle = (TextView) purchaseDialog
								.findViewById(R.id.dialog_title);
						dialogTitle.setTypeface(app.boldTypeface);
						
						TextView dialogBody = (TextView) purchaseDialog
								.findViewById(R.id.dialog_message);
						dialogBody.setTypeface(app.boldTypeface);
						
						titleLine = (ImageView)purchaseDialog.findViewById(R.id.dialog_line);
						
						TextView acceptButton = (TextView) purchaseDialog
								.findViewById(R.id.dialog_btn1);
						TextView rejectButton = (TextView) purchaseDialog
								.findViewById(R.id.dialog_btn2);
						
						acceptButton.setTypeface(app.boldTypeface);
						rejectButton.setTypeface(app.boldTypeface);

						acceptButton.setText(getResources().getString(R.string.OK));
						rejectButton.setText(getResources().getString(R.string.No));
						rejectButton.setVisibility(View.GONE);
						
						dialogTitle.setText("Purchase Successful");

						// Text sizes are pixel values from scaleWidth; with screenHeight 1920,
						// scaleWidth(36) gives 1920*36/1280 = 54 px.
						dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
						dialogBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
						
						acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
						rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

						FrameLayout.LayoutParams params2 =(LayoutParams) purchaseDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
						params2.height = scaleHeight(240);
						params2.width  = scaleWidth(600);
						
						LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_line).getLayoutParams();
						params.height = scaleHeight(8);
						params.width  = scaleWidth(400);
						
						LinearLayout.LayoutParams params3 =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_title).getLayoutParams();
						params3.topMargin = scaleHeight(15);
						
						FrameLayout.LayoutParams params1 =(LayoutParams) purchaseDialog.findViewById(R.id.dialog_message).getLayoutParams();
						params1.rightMargin = scaleWidth(5);
						params1.leftMargin = scaleWidth(5);
						FrameLayout.LayoutParams params4 =(LayoutParams) purchaseDialog.findViewById(R.id.dialog_linear).getLayoutParams();
						params4.bottomMargin = scaleHeight(10);
						
						params =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
						params.width = scaleWidth(152);
						params.height = scaleHeight(60);
						
						params =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
						params.width = scaleWidth(152);
						params.height = scaleHeight(60);
						params.leftMargin = scaleWidth(30);
						
						acceptButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// Clearing compactLayout makes the next Store onCreate hide
								// removeText.
								app.compactLayout = false;

									if(purchaseDialog != null && purchaseDialog.isShowing()){
										purchaseDialog.dismiss();
									}
							}
						});

					}
					((TextView) purchaseDialog.findViewById(R.id.dialog_message)).setText(app.plainFormat.format(totalChips)+" chips added in your account.");

					// Skips showing the dialog when the activity is finishing, since a dialog
					// window cannot be attached to an activity that is going away.
					if(!isFinishing()){
						if(purchaseDialog != null && !purchaseDialog.isShowing())
							purchaseDialog.show();
					}

				}
			}else{
				// The SKU is compared with each lowercased id; the matching index selects both the
				// plan id sent to reportPurchase and the chip amount shown.
				for(int i=0;i<inAppIds.length;i++){
					if (purchase.sku.toString().equalsIgnoreCase(inAppIds[i])) {
						reportPurchase(purchase.orderId,planIds[i], purchase);
						billingHelper.consumeAsync(purchase, consumeListener);
						
						if (purchaseDialog == null) {
							purchaseDialog = new Dialog(Store.this,R.style.Theme_Transparent);
							purchaseDialog.setContentView(R.layout.activity_dialog);
							
							TextView dialogTitle = (TextView) purchaseDialog
									.findViewById(R.id.dialog_title);
							dialogTitle.setTypeface(app.boldTypeface);
							
							TextView dialogBody = (TextView) purchaseDialog
									.findViewById(R.id.dialog_message);
							dialogBody.setTypeface(app.boldTypeface);
							
							titleLine = (ImageView)purchaseDialog.findViewById(R.id.dialog_line);
							
							TextView acceptButton = (TextView) purchaseDialog
									.findViewById(R.id.dialog_btn1);
							TextView rejectButton = (TextView) purchaseDialog
									.findViewById(R.id.dialog_btn2);
							
							acceptButton.setTypeface(app.boldTypeface);
							rejectButton.setTypeface(app.boldTypeface);

							acceptButton.setText(getResources().getString(R.string.OK));
							rejectButton.setText(getResources().getString(R.string.No));
							rejectButton.setVisibility(View.GONE);
							
							dialogTitle.setText("Purchase Successful");

							dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
							dialogBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
							
							acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
							rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

							FrameLayout.LayoutParams params2 =(LayoutParams) purchaseDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
							params2.height = scaleHeight(240);
							params2.width  = scaleWidth(600);
							
							LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_line).getLayoutParams();
							params.height = scaleHeight(8);
							params.width  = scaleWidth(400);
							
							LinearLayout.LayoutParams params3 =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_title).getLayoutParams();
							params3.topMargin = scaleHeight(15);
							
							FrameLayout.LayoutParams params1 =(LayoutParams) purchaseDialog.findViewById(R.id.dialog_message).getLayoutParams();
							params1.rightMargin = scaleWidth(5);
							params1.leftMargin = scaleWidth(5);
							FrameLayout.LayoutParams params4 =(LayoutParams) purchaseDialog.findViewById(R.id.dialog_linear).getLayoutParams();
							params4.bottomMargin = scaleHeight(10);
							
							params =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
							params.width = scaleWidth(152);
							params.height = scaleHeight(60);
							
							params =(LinearLayout.LayoutParams) purchaseDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
							params.width = scaleWidth(152);
							params.height = scaleHeight(60);
							params.leftMargin = scaleWidth(30);
							
							acceptButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									
									app.compactLayout = false;

										if(purchaseDialog != null && purchaseDialog.isShowing()){
											purchaseDialog.dismiss();
										}
								}
							});

						}
						((TextView) purchaseDialog.findViewById(R.id.dialog_message)).setText(app.plainFormat.format(chipAmounts[i])+" chips added in your account.");

						if(!isFinishing()){
							if(purchaseDialog != null && !purchaseDialog.isShowing())
								purchaseDialog.show();
						}

					}
				}
			}
		}
	};

	/**
	 * Scales a design value against a 720 reference on app.screenWidth, multiplying before
	 * dividing so that integer truncation happens once; for example, screenWidth 1080 and i 240
	 * give 360.
	 */
	private int scaleHeight(int i) {
		return app.screenWidth*i/720;
	}

	/**
	 * Scales a design value against a 1280 reference on app.screenHeight; for example,
	 * screenHeight 1920 and i 600 give 900, and 1366 with 36 truncates 38.4 to 38.
	 */
	private int scaleWidth(int i) {
		return app.screenHeight*i/1280;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		progressDialog = new ProgressDialog2(this);

		buttonClickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		freeChipAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.freechipanim);
		Intent getIntent = getIntent();
		// Defaults to false, so forwarding to the table screen happens only when the caller sets
		// this extra.
		isTableScreen = getIntent.getBooleanExtra("isTableScreen", false);

		storeBackground = (FrameLayout)findViewById(R.id.stor_bk);

		titleText = (TextView)findViewById(R.id.title);
		titleLine = (ImageView)findViewById(R.id.store_title_bottom);
		closeButton = (ImageView)findViewById(R.id.close_btn);
		headText = (TextView)findViewById(R.id.upto);
		removeText = (TextView)findViewById(R.id.remove);
		// removeText is shown only while app.compactLayout is true; the success dialog's OK button
		// clears that flag.
		if(!app.compactLayout){
			removeText.setVisibility(View.GONE);
		}else{
			removeText.setVisibility(View.VISIBLE);
		}
		chipsLinear = (LinearLayout)findViewById(R.id.linear);
		offerLinear = (LinearLayout)findViewById(R.id.offer_linear);

		offerIcon1 = (ImageView)findViewById(R.id.image1);
		chipsText = (TextView)findViewById(R.id.text1);;
		offerIcon2 = (ImageView)findViewById(R.id.image2);
		freeChipsText = (TextView)findViewById(R.id.text2);;
		youGetText = (TextView)findViewById(R.id.text3);;

		plusText = (TextView)findViewById(R.id.plus);;

		buyButton = (Button)findViewById(R.id.buy_btn);
		gridView = (GridView)findViewById(R.id.store_gride);

		freeRewardButton = (Button)findViewById(R.id.free_reward);

		// Starts the looping attention animation on the free reward button as soon as it is found.
		freeRewardButton.startAnimation(freeChipAnim);

		closeButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		freeRewardButton.setOnClickListener(this);

		titleText.setText(getResources().getString(R.string.Store));
		
		// Uses the float variant, so fractional pixel sizes are kept; with screenHeight 1920, 50
		// becomes 75.0 px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(50));
		headText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		removeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(26));
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(28));
		freeChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(28));
		youGetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		plusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		freeRewardButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));

		
		
		titleText.setTypeface(app.boldTypeface);
		headText.setTypeface(app.boldTypeface);
		removeText.setTypeface(app.boldTypeface);
		chipsText.setTypeface(app.boldTypeface);
		freeChipsText.setTypeface(app.boldTypeface);
		youGetText.setTypeface(app.boldTypeface);
		plusText.setTypeface(app.boldTypeface);
		buyButton.setTypeface(app.boldTypeface);
		freeRewardButton.setTypeface(app.boldTypeface);

		freeRewardButton.setVisibility(View.VISIBLE);

		// The intent's "DATA" extra is the JSON that holds the store packs and the header message
		// parsed below.
		String getData = getIntent().getStringExtra("DATA");
		try {
			// With offer data the grid has 3 columns next to the offer panel; without offer data
			// the panel is hidden and the grid uses 5 columns.
			if(app.tracker.offerData!=null){
				if(app.tracker.offerData.has("Chips")){
					offerLinear.setVisibility(View.VISIBLE);
					chipsText.setText(""+app.plainFormat.format(app.tracker.offerData.getLong("Chips")));
					freeChipsText.setText(""+app.plainFormat.format(app.tracker.offerData.getLong("FreeChips")));
					// Offer prices and ids come from the same offer object, so buyButton text,
					// currentPlanId and currentInAppId always describe one offer.
					totalChips = app.tracker.offerData.getLong("Chips")+app.tracker.offerData.getLong("FreeChips");
					youGetText.setText(getResources().getString(R.string.You_get)+"\n"+app.plainFormat.format(totalChips)+" "+getResources().getString(R.string.IN));
					buyButton.setText("$ "+app.tracker.offerData.getString("Price"));
					currentPlanId = app.tracker.offerData.getString("_id");
					currentInAppId = app.tracker.offerData.getString("InAppId");
					// Fewer columns leave room for the offer panel beside the grid.
					gridView.setNumColumns(3);
					LinearLayout.LayoutParams params1 =	new LinearLayout.LayoutParams(app.screenHeight*1050/1280,app.screenWidth*541/720);
					params1.topMargin  = app.screenWidth*10/720;
					chipsLinear.setLayoutParams(params1);
				}else{
					LinearLayout.LayoutParams params1 =	new LinearLayout.LayoutParams(app.screenHeight*1155/1280,app.screenWidth*541/720);
					params1.topMargin  = app.screenWidth*10/720;
					chipsLinear.setLayoutParams(params1);
					offerLinear.setVisibility(View.GONE);
					gridView.setNumColumns(5);
				}
			}else{
				LinearLayout.LayoutParams params1 =	new LinearLayout.LayoutParams(app.screenHeight*1155/1280,app.screenWidth*541/720);
				params1.topMargin  = app.screenWidth*10/720;
				chipsLinear.setLayoutParams(params1);
				gridView.setNumColumns(5);
				offerLinear.setVisibility(View.GONE);
			}
			String stringLanguage = getData.toString();
			JSONObject jsonObject = new JSONObject(stringLanguage);
			// Expected shape: a top-level "data" object holding a "chipStore" array of packs and a
			// "headMess" object whose "head_msg" becomes the header text.
			JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("chipStore");

			String mss = jsonObject.getJSONObject("data").getJSONObject("headMess").getString("head_msg");
			headText.setText(String.valueOf(mss));

			// All four arrays get the same length, so grid position, purchase lookup and plan id
			// stay aligned by index.
			chipAmounts = new int[jsonArray.length()];
			planIds = new String[jsonArray.length()];
			prices = new String[jsonArray.length()];
			inAppIds = new String[jsonArray.length()];
			for(int i =0;i<jsonArray.length();i++){
				chipAmounts[i] = jsonArray.getJSONObject(i).getInt(JsonKeys.CHIP_AMOUNT);
				planIds[i] = jsonArray.getJSONObject(i).getString(JsonKeys.ID);
				prices[i] = jsonArray.getJSONObject(i).getString("Price");
				// Lowercasing lets the purchase SKU be matched case-insensitively in
				// purchaseListener.
				inAppIds[i] = jsonArray.getJSONObject(i).getString("InAppId").toLowerCase();
			}

			// Detaching the old adapter first makes sure the grid rebuilds its views from the new
			// adapter.
			gridView.setAdapter(null);
			storeAdapter = new StoreAdapter(this, chipAmounts, prices);
			gridView.setAdapter(storeAdapter);

		} catch (JSONException e) {
			// A parse failure leaves the arrays unfilled and the grid without an adapter, while
			// the rest of onCreate still runs.
			e.printStackTrace();
		}

		// Each code is checked on its own and several checks can run for one message; the callback
		// always returns false.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				// Code 70 shows the progress dialog with the reconnecting text, and codes 71 and
				// 1006 hide it.
				if(message.what == 70){
					showProgress(getString(R.string.Re_establishing_lost_connection));
				}
				if(message.what == 71 || message.what == 1006){
					try{
						progressDialog.hide();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// arg1 is read as a grid index into inAppIds; isPurchasing is not changed here, so
				// the next purchase result uses whichever branch the last button or tap selected.
				if(message.what == 43){
					int chipNum = message.arg1;
					try {
						if (billingHelper != null) {
							billingHelper.launchPurchaseFlow(Store.this, inAppIds[chipNum], purchaseListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The payload is only parsed here; a JSONException from a malformed payload is
				// logged.
				if(message.what == 1066){
					try {
						JSONObject jsonObj = new JSONObject(message.obj.toString());
						boolean isSuccess = jsonObj.getBoolean(JsonKeys.SUCCESS);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// when opened from the table, the table screen also gets every message
				if(isTableScreen)
					if(PlayingActivity.gameHandler != null && app.isNotificationOn && message.what != 71){
						// A Message already being dispatched cannot be enqueued again, so a copy
						// is forwarded. Forwarding happens only when opened from a table with
						// notifications on, and for every code but 71, which the table answers with.
						Message message1 = new Message();
						message1.copyFrom(message);
						PlayingActivity.gameHandler.sendMessage(message1);
					}
				// Code 69 builds a new request dialog each time, and buddyRequestDialog keeps only
				// the latest one for onDestroy to dismiss.
				if(message.what == 69){
					try {
						final JSONObject object = new JSONObject(message.obj.toString());
						final JSONObject innerObject = object.getJSONObject(JsonKeys.DATA);
						String body = innerObject.getString(JsonKeys.USER_NAME)+" "+getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);
						final Dialog dialog = new Dialog(Store.this,R.style.Theme_Transparent);
						buddyRequestDialog = dialog;
						dialog.setContentView(R.layout.activity_dialog);

						TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
						dialogTitle.setTypeface(app.boldTypeface);
						
						TextView dialogBody = (TextView) dialog.findViewById(R.id.dialog_message);
						dialogBody.setTypeface(app.boldTypeface);

						TextView acceptButton = (TextView) dialog.findViewById(R.id.dialog_btn1);
						TextView rejectButton = (TextView) dialog.findViewById(R.id.dialog_btn2);
						
						acceptButton.setTypeface(app.boldTypeface);
						rejectButton.setTypeface(app.boldTypeface);
						
						acceptButton.setText(getResources().getString(R.string.Accept));
						rejectButton.setText(getResources().getString(R.string.Decline));
						dialogTitle.setText(getResources().getString(R.string.BuddyRequest));
						dialogBody.setText(String.valueOf(body));

						// This dialog sizes text and views with GameConfig's own scaling helpers
						// rather than the private ones in this class.
						dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(36));
						dialogBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(30));

						acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(24));
						rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(24));

						FrameLayout.LayoutParams params2 =(LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
						params2.height = app.scaleWidth(360);
						params2.width  = app.scaleHeight(600);
						
						LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
						params.height = app.scaleWidth(8);
						params.width  = app.scaleHeight(400);
						
						FrameLayout.LayoutParams params1 =(LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
						params1.rightMargin = app.scaleHeight(5);
						params1.leftMargin = app.scaleHeight(5);
						
						FrameLayout.LayoutParams params3 =(LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
						params3.bottomMargin = app.scaleHeight(30);
						
						params =(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
						params.width = app.scaleHeight(152);
						params.height = app.scaleWidth(60);
						
						params =(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
						params.width = app.scaleHeight(152);
						params.height = app.scaleWidth(60);
						params.leftMargin = app.scaleHeight(30);
						
						params =(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
						params.topMargin = app.scaleWidth(30);
						
						acceptButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Accept replies with status 1 and reject with status 0; both
								// resend the id, sender id and user name from the original
								// message's data object.
								try {
									JSONObject jobj1 = new JSONObject();
									jobj1.put(JsonKeys.ID, object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.ID));
									jobj1.put(JsonKeys.SENDER_ID, object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.SENDER_ID));
									jobj1.put(JsonKeys.USER_NAME, object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
									jobj1.put(JsonKeys.STATUS, 1);

									// The reply is sent before the dialog closes; a failure while
									// building it is logged and the dialog still closes.
									MessageSender.send(jobj1, MessageTypes.hallrCode);
								} catch (Exception e2) {
									e2.printStackTrace();
								}

								dialog.dismiss();
							}
						});
						rejectButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									JSONObject jobj1 = new JSONObject();
									jobj1.put(JsonKeys.ID, object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.ID));
									jobj1.put(JsonKeys.SENDER_ID, object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.SENDER_ID));
									jobj1.put(JsonKeys.USER_NAME, object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
									jobj1.put(JsonKeys.STATUS, 0);

									MessageSender.send(jobj1, MessageTypes.hallrCode);
								} catch (Exception e2) {
									e2.printStackTrace();
								}

								dialog.dismiss();
							}
						});

						if(!isFinishing()){
							dialog.show();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}

				}
				// Returning false tells Handler that the message was not fully handled by the
				// callback.
				return false;
			}
		});
		// Billing is set up once per activity; onDestroy disposes it and sets it to null.
		try {
			if (billingHelper == null) {
				billingHelper = new BillingHelper(
						this, "BASE64_PUBLIC_KEY_PLACEHOLDER");

				// prepare is called before startSetup, and the inventory query is started only
				// from inside the setup callback, after setup has finished.
				billingHelper.prepare();
				billingHelper
				.startSetup(new BillingHelper.OnSetupFinishedListener() {
					public final void onSetupFinished(
							BillingResult result) {
						// A failed setup shows the info dialog, but the inventory query is still
						// tried afterwards.
						if (!result.isSuccess()) {
							showInfoDialog(getResources().getString(R.string.Your_Chips_could_not_be_added_Please_try_again));
						}
						try {
							billingHelper
							.queryInventoryAsync(queryListener);
						} catch (Exception e) {
							// If starting the query throws, the user sees the billing setup
							// problem text instead.
							showInfoDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing));
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The close button is square, 81/1280 of screenHeight on each side; for example 1920 gives
		// 121 px, placed at the top right.
		LayoutParams params1 = new FrameLayout.LayoutParams(app.screenHeight*81/1280, app.screenHeight*81/1280, Gravity.TOP|Gravity.RIGHT);
		params1.topMargin= app.screenWidth*20/720;
		params1.rightMargin= app.screenHeight*20/1280;
		closeButton.setLayoutParams(params1);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = app.screenWidth*24/720;
		titleText.setLayoutParams(params);

		// Height is derived from the computed width to keep an 850:8 ratio; for example,
		// screenHeight 1920 gives a width of 1275 and a height of 1275*8/850 = 12.
		params =new LinearLayout.LayoutParams(app.screenHeight*850/1280,app.screenHeight*850/1280*8/850);
		params.topMargin = app.screenWidth*10/720;
		params.bottomMargin = app.screenWidth*15/720;
		titleLine.setLayoutParams(params);

		// Replaces the chipsLinear params set in the offer branches earlier in onCreate, so this
		// 1232/1280 width applies in every case.
		params = new LinearLayout.LayoutParams(app.screenHeight*1232/1280,app.screenWidth*541/720);
		params.topMargin = app.screenWidth*20/720;
		chipsLinear.setLayoutParams(params);

		// The offer panel keeps a 613:529 ratio from its computed width, with a right margin that
		// separates it from the grid.
		params = new LinearLayout.LayoutParams(app.screenHeight*613/1280,app.screenHeight*613/1280*529/613);
		params.rightMargin = app.screenHeight*25/1280;
		offerLinear.setLayoutParams(params);

		// Both offer icons share a 118:82 ratio and differ only in bottom margin.
		params = new LinearLayout.LayoutParams(app.screenHeight*118/1280,app.screenHeight*118/1280*82/118);
		params.bottomMargin = app.screenWidth*7/720;
		offerIcon1.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(app.screenHeight*118/1280,app.screenHeight*118/1280*82/118);
		params.bottomMargin = app.screenWidth*5/720;
		offerIcon2.setLayoutParams(params);

		LinearLayout offerBottomLinear = (LinearLayout) findViewById(R.id.offer_bottom_linear);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin =app.screenWidth*60/720;	
		offerBottomLinear.setLayoutParams(params);


		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin =app.screenWidth*20/720;	
		params.topMargin =app.screenWidth*20/720;	
		gridView.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin =app.screenHeight*20/1280;
		params.rightMargin =app.screenHeight*20/1280;
		plusText.setLayoutParams(params);

		params =new LinearLayout.LayoutParams(app.screenHeight*144/1280,app.screenHeight*144/1280*57/144);
		params.leftMargin =app.screenHeight*15/1280;
		buyButton.setLayoutParams(params);

		// stor_bk is made screenHeight wide and screenWidth tall, the same axis pairing every
		// width and height in this file uses.
		LayoutParams params2 = (LayoutParams) findViewById(R.id.stor_bk).getLayoutParams();
		params2.width = app.screenHeight;
		params2.height  = app.screenWidth;
		
		// The free reward button is anchored top-left with a 200:140 ratio, mirroring the close
		// button's top-right margins.
		params2 = new FrameLayout.LayoutParams(app.screenHeight*200/1280,app.screenHeight*200/1280*140/200,Gravity.LEFT|Gravity.TOP);
		params2.topMargin = app.screenWidth*20/720;
		params2.leftMargin= app.screenHeight*20/1280;
		freeRewardButton.setLayoutParams(params2);
	}


	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * If screenHeight is still 0, it is set to 1280 in the shared GameConfig, so the result equals
	 * f; this also changes later callers of scaleWidth and scaleHeight.
	 */
	private float scaleWidthFloat(float f) {
		if(app.screenHeight == 0){
			app.screenHeight = 1280;
		}
		return app.screenHeight*f/1280;
	}

	/**
	 * Finishes with the same exit animation as the close button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	@Override
	public void onClick(View v) {
		if(v == closeButton){
			// The click animation is started just before finish, so it may not be visible.
			closeButton.startAnimation(buttonClickAnim);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		else if(v == buyButton){
			// Marks an offer purchase so purchaseListener matches currentInAppId and shows
			// totalChips.
			isPurchasing = true;
			try {
				if (billingHelper != null) {
					billingHelper.launchPurchaseFlow(this, currentInAppId, purchaseListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v == freeRewardButton){
			Intent dailyReward = new Intent(getApplicationContext(),GetFreeChips.class);
			dailyReward.putExtra("freeChips", true);
			dailyReward.putExtra("isAuto", false);
			dailyReward.putExtra("isFromTable", true);
			
			startActivity(dailyReward);
			finish();
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			freeRewardButton.startAnimation(buttonClickAnim);
		}
	}

	/**
	 * Sends the order id, plan id, store type, raw purchase data and signature with hpCode; if
	 * building the JSON fails, the partly filled object is still sent. The progress dialog shown
	 * afterwards stays until consumeListener or handler code 71 or 1006 hides it.
	 */
	public final void reportPurchase(String orderId,String planId, Purchase purchase){
		JSONObject object = new JSONObject();
		try {
			object.put("OrderId", orderId);
			object.put("PlanId", planId);
			object.put("StoreType", "chip_store");
			object.put("PurData", purchase.purchaseData);
			object.put("Signature", purchase.signature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageSender.send(object, MessageTypes.hpCode);
		showProgress(getResources().getString(R.string.PleaseWait));
	}

	

	/**
	 * Billing gets the first chance at each result, and only results it does not handle go to the
	 * superclass; if billingHelper is null, nothing is passed on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (billingHelper == null)
			return;

		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger.log("SERVICES",
					"onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Hides the progress dialog first, so a consume result always ends the wait that
	 * reportPurchase started, whether it succeeded or not.
	 */
	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
		public final void onConsumeFinished(Purchase purchase, BillingResult result) {
			try{
				progressDialog.hide();
			}catch(Exception e){
				e.printStackTrace();
			}
			if (!result.isSuccess()) {
				showInfoDialog(getResources().getString(R.string.ErrorConsuming)+": " + result);
			}

		}
	};

	/**
	 * Walks the tree depth-first, from the last child to the first, clearing backgrounds and
	 * ImageView images; each view's failure is caught so the walk continues.
	 */
	private void clearBackgrounds(ViewGroup viewGroup) {
	    if (viewGroup == null)
	        return;
	    try {
			// Setting resource 0 removes the background; an exception here is ignored and the
			// children are still cleared.
			viewGroup.setBackgroundResource(0);
		} catch (Exception e) {
		}
	    for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
	        View v = viewGroup.getChildAt(i);

	        if(v instanceof ViewGroup){
	            clearBackgrounds((ViewGroup) v);
	        }else if(null!=v){
				try{
					if(v instanceof ImageView){
						try{
							((ImageView) v).setImageResource(0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					v.setBackgroundResource(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Only the latest buddy request dialog is held, so earlier ones are not dismissed here.
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}
		try{
			clearBackgrounds((FrameLayout)findViewById(R.id.main_frame));
		}catch(Exception e){}
		try {
			if(handler != null){
				// Passing null removes every pending callback and message before the shared static
				// handler is dropped.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		} catch (Exception e) {
			
		}
		try {
			if (billingHelper != null) {
				// dispose is called only when billing was created, and the field is set to null
				// either way so later code sees no helper.
				billingHelper.dispose();
			}

			billingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(purchaseDialog != null && purchaseDialog.isShowing()){
			purchaseDialog.dismiss();
		}
		if(purchaseDialog != null && purchaseDialog.isShowing()){
			purchaseDialog.dismiss();
		}
		if(infoDialog != null && infoDialog.isShowing()){
			infoDialog.dismiss();
		}
		// Releases the progress dialog and drops background drawables of the main views; any
		// failure is logged without stopping onDestroy.
		try {
			if(progressDialog!=null){
				progressDialog.release();
				progressDialog = null;
			}
			storeBackground.setBackgroundResource(0);
			offerLinear.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			buyButton.setBackgroundResource(0);
			offerIcon1.setBackgroundResource(0);
			offerIcon2.setBackgroundResource(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message view of the shared info dialog; it is set when the dialog is first built and reused
	 * by every later call.
	 */
	TextView infoMessage;

	/**
	 * Set by a grid price tap and sent as "price" when the info dialog's OK button is pressed;
	 * before any tap it is null, which org.json's put treats as removing the key.
	 */
	String selectedPrice;
	/**
	 * Builds the info dialog once with its title and divider hidden, then only replaces the
	 * message text on later calls; several calls in a row show the last message in a single
	 * dialog.
	 */
	final void showInfoDialog(String ms){
		if (infoDialog == null) {
			infoDialog = new Dialog(Store.this,R.style.Theme_Transparent);
			infoDialog.setContentView(R.layout.activity_dialog);
			TextView dialogTitle = (TextView) infoDialog
					.findViewById(R.id.dialog_title);
			dialogTitle.setTypeface(app.boldTypeface);
			dialogTitle.setVisibility(View.GONE);
			
			infoMessage = (TextView) infoDialog
					.findViewById(R.id.dialog_message);
			infoMessage.setTypeface(app.boldTypeface);
			ImageView v = (ImageView) infoDialog.findViewById(R.id.dialog_line);
			v.setVisibility(View.GONE);
			TextView acceptButton = (TextView) infoDialog
					.findViewById(R.id.dialog_btn1);
			TextView rejectButton = (TextView) infoDialog
					.findViewById(R.id.dialog_btn2);
			
			acceptButton.setTypeface(app.boldTypeface);
			rejectButton.setTypeface(app.boldTypeface);

			acceptButton.setText(getResources().getString(R.string.OK));
			rejectButton.setText(getResources().getString(R.string.No));
			rejectButton.setVisibility(View.GONE);
			
			dialogTitle.setText(R.string.Info);
			
			dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			infoMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			
			acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			
			FrameLayout.LayoutParams params2 =(LayoutParams) infoDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			
			params2.height = scaleHeight(240);
			params2.width  = scaleWidth(600);
			
			LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_line).getLayoutParams();
			
			params.height = scaleHeight(8);
			params.width  = scaleWidth(400);
			
			FrameLayout.LayoutParams params1 =(LayoutParams) infoDialog.findViewById(R.id.dialog_message).getLayoutParams();
			params1.rightMargin = scaleWidth(5);
			params1.leftMargin = scaleWidth(5);
			
			FrameLayout.LayoutParams params3 =(LayoutParams) infoDialog.findViewById(R.id.dialog_linear).getLayoutParams();
			params3.bottomMargin = scaleHeight(5);
			
			LinearLayout.LayoutParams params4 =(LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
			params4.width = scaleWidth(152);
			params4.height = scaleHeight(60);
			
			params4 =(LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			params4.width = scaleWidth(152);
			params4.height = scaleHeight(60);
			params4.leftMargin = scaleWidth(30);
			
			
			params =(LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_title).getLayoutParams();
			params.topMargin = scaleHeight(15);

			acceptButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Every OK press sends "det" and the last selected price with sdCode,
					// whichever message the dialog was showing.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("det", "android");
						jsonObject.put("price", selectedPrice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MessageSender.send(jsonObject, MessageTypes.sdCode);
					if(infoDialog != null && infoDialog.isShowing()){
						infoDialog.dismiss();
					}
				}
			});

		}
		infoMessage.setText(String.valueOf(ms));
		if(!isFinishing()){
			if(infoDialog != null && !infoDialog.isShowing())
				infoDialog.show();
		}
	}

	/**
	 * Grid adapter over copies of the chip amounts and prices; it reads inAppIds, billingHelper
	 * and selectedPrice from the enclosing Store.
	 */
	final class StoreAdapter extends BaseAdapter {
		Context context;
		GameConfig app = GameConfig.getInstance();
		public StoreAdapter(Context context, int[] chipAmounts,String[] prices){
			this.chipAmounts = new int[chipAmounts.length];
			this.prices = new String[prices.length];
			// The arrays are cloned, so later changes to Store's arrays do not change what the
			// grid shows.
			this.chipAmounts = chipAmounts.clone();
			this.prices = prices.clone();
			this.context = context;
		}

		/**
		 * The row count comes from prices, which has the same length as chipAmounts and inAppIds.
		 */
		public final int getCount() {
			return prices.length;
		}

		public final Object getItem(int position) {
			return prices[position];
		}

		public final long getItemId(int position) {
			return position;
		}

		int[] chipAmounts;
		String[] prices;


		/**
		 * Uses the view-holder pattern: sizes and layout are set only when a cell is inflated,
		 * while text, icon and click listener are rebound on every call because recycled cells may
		 * show another position.
		 */
		public final View getView(final int position, View getView, ViewGroup viewgroup) {
			final ViewHolder holder;

			if (getView == null) {
				getView = getLayoutInflater().inflate(R.layout.adapter_store,
						viewgroup, false);
				holder = new ViewHolder();

				holder.container = (FrameLayout) getView.findViewById(R.id.ad_Stor_bk1);
				holder.chipsText = (TextView) getView
						.findViewById(R.id.ad_first_chips_txt);

				holder.priceText = (TextView) getView
						.findViewById(R.id.ad_first_price);

				holder.chipIcon = (ImageView) getView
						.findViewById(R.id.ad_store_chio_icon1);

				holder.labelLinear = (LinearLayout) getView
						.findViewById(R.id.label_linear);

				holder.label1 = (TextView) getView
						.findViewById(R.id.label1);
				holder.label2 = (TextView) getView
						.findViewById(R.id.label2);
				holder.label3 = (TextView) getView
						.findViewById(R.id.label3);

				holder.chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(30));
				holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(30));
				holder.label1.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(25));
				holder.label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(20));
				holder.label3.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.scaleHeight(22));

				holder.labelLinear.setVisibility(View.GONE);

				// The cell is 178 wide with a 178:220 ratio; with screenHeight 1280 that is 178 by
				// 220 px.
				LayoutParams layoutParams =new FrameLayout.LayoutParams(app.screenHeight*178/1280,app.screenHeight*178/1280*220/178,Gravity.CENTER );
				holder.container.setLayoutParams(layoutParams);

				layoutParams =new FrameLayout.LayoutParams(app.screenHeight*140/1280,app.screenHeight*140/1280*55/140,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM );
				holder.priceText.setLayoutParams(layoutParams);

				layoutParams =new FrameLayout.LayoutParams(app.screenHeight*118/1280,app.screenHeight*118/1280*82/118,Gravity.CENTER);
				holder.chipIcon.setLayoutParams(layoutParams);

				layoutParams =new FrameLayout.LayoutParams(app.screenHeight*103/1280,app.screenHeight*103/1280*45/103,Gravity.TOP|Gravity.LEFT );
				layoutParams.topMargin = app.screenWidth*80/720;
				holder.labelLinear.setLayoutParams(layoutParams);
				holder.labelLinear.setPadding(0, 0, 0, app.screenWidth*10/720);
				getView.setTag(holder);

			} else {
				holder = (ViewHolder) getView.getTag();
			}
			holder.chipsText.setText(""+app.plainFormat.format(chipAmounts[position]));
			holder.chipsText.setTypeface(app.boldTypeface);
			holder.priceText.setText("$ "+prices[position]);
			holder.priceText.setTypeface(app.boldTypeface);
			
			//======================background===========================
			if(position == 0){
				holder.chipIcon.setBackgroundResource(R.drawable.s1);
			}else if(position == 1){
				holder.chipIcon.setBackgroundResource(R.drawable.s2);
			}else if(position == 2){
				holder.chipIcon.setBackgroundResource(R.drawable.s2);
			}else if(position == 3){
				holder.chipIcon.setBackgroundResource(R.drawable.s3);
			}else if(position == 4){
				holder.chipIcon.setBackgroundResource(R.drawable.s3);
			}else if(position == 5){
				holder.chipIcon.setBackgroundResource(R.drawable.s4);
			}else if(position == 6){
				holder.chipIcon.setBackgroundResource(R.drawable.s4);
			}else if(position == 7){
				holder.chipIcon.setBackgroundResource(R.drawable.s5);
			}else if(position == 8){
				holder.chipIcon.setBackgroundResource(R.drawable.s5);
			}else{
				holder.chipIcon.setBackgroundResource(R.drawable.s6);
			}
			// The listener is replaced on each bind so a recycled cell launches the pack at its
			// current position.
			holder.priceText.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// Marks a grid purchase and records the tapped price before the purchase flow
					// starts.
					isPurchasing = false;
					selectedPrice = prices[position];
					try {
						if (billingHelper != null) {
							// The position indexes inAppIds directly, which works because the
							// adapter's rows follow the same chipStore order.
							billingHelper.launchPurchaseFlow(Store.this, inAppIds[position], purchaseListener);
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}

			});

			return getView;
		}

		/**
		 * Holds the cell's views so recycled cells skip findViewById; the labels are hidden when
		 * the cell is inflated and never filled here.
		 */
		public final class ViewHolder {
			TextView chipsText, priceText;
			FrameLayout container;
			ImageView chipIcon;
			LinearLayout labelLinear;
			TextView label1,label2,label3;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with gameServer and routes incoming messages to the shared
		// handler each time the store returns to the front.
		app.gameServer.activity = this;
		app.gameServer.context = this;
		ConnectionManager.setMessageHandler(handler);
		// Without a network, and with rejoin turned off, Maintenance is opened with value 1 in a
		// new task; with rejoin on, nothing happens here.
		if (!PreferenceManager.isNetworkConnected()) {
			if (app.isRejoinOn) {

			} else {
				Intent confINtent = new Intent(
						this,
						Maintenance.class);
				confINtent.putExtra("value", 1);
				confINtent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(confINtent);
				overridePendingTransition(R.anim.from_righttoleft,
						R.anim.none);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Passes the text through String.valueOf, so a null message shows as "null"; a failure to show
	 * is only logged.
	 */
	private void showProgress(String message){
		try{
			progressDialog.showMessage(String.valueOf(message));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
