/*
 * Shows the VIP unlock screen, sizes its views from the screen dimensions, and sells the VIP pack
 * through BillingHelper. onCreate starts billing setup, whose callback queries the inventory and
 * consumes any owned pack. It also fills the plan fields from settings.tracker.opsData, or
 * requests that data from the server; the reply arrives on handler as message 1093, which caches
 * it and fills planId, inAppId and the price label. Tapping unlock starts the purchase flow, and a
 * successful purchase for inAppId posts its order data to the server, consumes it and offers a
 * dialog that opens PrivateTable. onResume points ConnectionManager back at handler, and onDestroy
 * disposes billing, dismisses dialogs and clears drawables.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
 * The billing helper, the chosen plan and the dialogs live in fields so the anonymous billing
 * listeners, the server handler and onClick can all read and replace them.
 */
public class Activity_UnlockVIP extends Activity implements OnClickListener {

	TextView unlockTitle1, unlockTitle2, unlockTitle3, unlockContent, facebookText;
	Button closeButton, unlockButton, restoreButton;
	Animation clickAnimation;
	Dialog vipDialog, infoDialog;
	ProgressDialog2 progressDialog;
	FrameLayout backgroundFrame;
	Bundle extras = new Bundle();
	GameConfig settings = GameConfig.getInstance();
	Handler handler;
	BillingHelper billingHelper;
	/* InApp variables............ */
	String inAppId = "rummyvippack";
	/**
	 * Plan entries taken from the server's ops data; loadPlansFromCache replaces the whole array
	 * each time it runs.
	 */
	JSONArray plans = new JSONArray();
	/**
	 * Stays empty until loadPlansFromCache succeeds, so a purchase finished before the plan list
	 * arrives is sent to the server with an empty PlanId.
	 */
	String planId = "";
	
	/**
	 * Gates both buttons: when true, unlock shows the already-premium message instead of buying,
	 * and restore reports success and sets settings.errorCount to 1.
	 */
	boolean hasPremium = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlockvip);

		// Created before handler and the billing setup because the 1093 branch, requestVipPlans
		// and consumeListener all use it.
		progressDialog = new ProgressDialog2(this);

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		backgroundFrame = (FrameLayout) findViewById(R.id.unlock_vip_bk);

		unlockTitle1 = (TextView) findViewById(R.id.unlock_title1);
		unlockTitle2 = (TextView) findViewById(R.id.unlock_title2);
		unlockTitle3 = (TextView) findViewById(R.id.unlock_title3);
		unlockContent = (TextView) findViewById(R.id.unlock_content);

		facebookText = (TextView) findViewById(R.id.facebooktext);
		// Text size scales linearly from a 1280 reference, e.g. screenHeight 1920 gives
		// 1920*27/1280 = 40 px.
		facebookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 27) / 1280);
		facebookText.setPadding(settings.scaleHeight(5), 0, 0, 0);
		// The height keeps a 356:60 ratio to the width: screenHeight 1920 gives width 534 and
		// height 534*60/356 = 90.
		int width = (settings.screenHeight * 356) / 1280;
		int height = (width * 60) / 356;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Margins come from screenWidth on a 720 base, with integer truncation: screenWidth 1080
		// gives 1080*9/720 = 13.
		params.topMargin = params.bottomMargin = ((settings.screenWidth * 9) / 720);
		facebookText.setLayoutParams(params);
		facebookText.setOnClickListener(this);

		// A non-empty stored id hides facebookText and uses unlock_content; an empty one shows it
		// and uses unlock_content2.
		if (PreferenceManager.getFacebookId().length() > 0) {
			facebookText.setVisibility(View.GONE);
			unlockContent.setText(getResources().getString(R.string.unlock_content));
		} else {
			facebookText.setVisibility(View.VISIBLE);
			unlockContent.setText(getResources().getString(R.string.unlock_content2));
		}

		closeButton = (Button) findViewById(R.id.closebtn);
		unlockButton = (Button) findViewById(R.id.unlock_btn);
		restoreButton = (Button) findViewById(R.id.restore_btn);

		// Bare label until loadPlansFromCache appends the price.
		unlockButton.setText(R.string.unlock_price);

		closeButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);

		unlockTitle1.setTypeface(settings.boldTypeface);
		unlockTitle2.setTypeface(settings.boldTypeface);
		unlockTitle3.setTypeface(settings.boldTypeface);
		unlockContent.setTypeface(settings.boldTypeface);
		unlockButton.setTypeface(settings.boldTypeface);
		restoreButton.setTypeface(settings.boldTypeface);
		facebookText.setTypeface(settings.boldTypeface);

		unlockTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 40) / 1280);
		unlockTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 40) / 1280);
		unlockTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 40) / 1280);
		unlockContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 40) / 1280);
		restoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 30) / 1280);
		unlockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 30) / 1280);

		handler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1066) {
					try {
						JSONObject jsonData = new JSONObject(msg.obj.toString());
						jsonData.getBoolean(JsonKeys.STATUS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// server response carrying the plan list
				if (msg.what == 1093) {
					// Hides the progress shown by requestVipPlans, caches the reply in
					// settings.tracker.opsData so a later visit can skip the request, then fills
					// the plan fields.
					try {
						try {
							// Nested so a failure to hide the progress does not stop the plan from
							// loading.
							progressDialog.hide();
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject opsJson = new JSONObject(msg.obj.toString());
						settings.tracker.opsData = opsJson;
						loadPlansFromCache();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning false lets the Handler's own handleMessage also run after this
				// callback.
				return false;
			}
		});

		try {
			// Setup runs once per helper instance; onDestroy disposes the helper and sets this
			// field back to null.
			if (billingHelper == null) {
				billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

				billingHelper.prepare();
				billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
					@Override
					public void onSetupFinished(BillingResult paramBillingResult) {
						// On failure the result text is appended to the message and no inventory
						// query is made.
						if (!paramBillingResult.isSuccess()) {
							// Oh noes, there was a problem.
							showInfoDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing) + ": " + paramBillingResult);
							return;
						}
						// IAB is fully set up. Now, let's get an inventory of
						// stuff we own.
						try {
							// The inventory is queried only after setup succeeds; its outcome goes
							// to inventoryListener.
							billingHelper.queryInventoryAsync(inventoryListener);
						} catch (Exception e) {
							showInfoDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing));
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		ConnectionManager.setMessageHandler(handler); // the reply to this screen's first request may come before onResume
		// JSONObject.length counts keys, so any cached ops data is tried first; if reading it
		// throws, for example when the data array is empty or a key is missing, the screen falls
		// back to asking the server.
		if(settings.tracker.opsData.length() > 0){
			try {
				loadPlansFromCache();
			} catch (Exception e) {
				e.printStackTrace();
				requestVipPlans();
			}
		}
		else{
			requestVipPlans();
		}
		
		
		// Re-size the layout in ratio of displays height & weight...
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) findViewById(R.id.unlock_vip_bk).getLayoutParams();
		// Height comes from scaleWidth and width from scaleHeight, the same pairing as the
		// formulas below, where heights use screenWidth/720 and widths use screenHeight/1280.
		frameParams.height = settings.scaleWidth(720);
		frameParams.width = settings.scaleHeight(1280);

		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) findViewById(R.id.layout_unlock_title1).getLayoutParams();
		layParams.topMargin = (settings.screenWidth * 20) / 720;

		layParams = (LinearLayout.LayoutParams) findViewById(R.id.line_3).getLayoutParams();
		layParams.width = (settings.screenHeight * 850) / 1280;
		layParams.height = (settings.screenWidth * 8) / 720;

		FrameLayout.LayoutParams laParams = (FrameLayout.LayoutParams) findViewById(R.id.layout_button).getLayoutParams();
		laParams.topMargin = (settings.screenWidth * 40) / 720;
		// Restore and unlock share the 253 by 81 reference size; only restore gets the 40 left
		// margin, which spaces the pair.
		layParams = (LinearLayout.LayoutParams) findViewById(R.id.restore_btn).getLayoutParams();
		layParams.width = (settings.screenHeight * 253) / 1280;
		layParams.height = (settings.screenWidth * 81) / 720;
		layParams.leftMargin = (settings.screenHeight * 40) / 1280;

		layParams = (LinearLayout.LayoutParams) findViewById(R.id.unlock_btn).getLayoutParams();
		layParams.width = (settings.screenHeight * 253) / 1280;
		layParams.height = (settings.screenWidth * 81) / 720;

		final FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) findViewById(R.id.closebtn).getLayoutParams();
		// The close button is kept square, both sides taken from screenHeight.
		closeParams.height = closeParams.width = (settings.screenHeight * 81) / 1280;
	}
	
	/**
	 * Shows progress and sends an empty request with opsCode; the 1093 branch of handler is what
	 * hides this progress again.
	 */
	private void requestVipPlans(){
		showProgress(getResources().getString(R.string.PleaseWait)); 
		MessageSender.send(new JSONObject(), MessageTypes.opsCode);
	}

	/**
	 * Keeps the last entry whose InAppId is "rummyvippack": for [A, B, C] with B and C matching,
	 * index ends at 2. With no match the first entry is used, and an empty array makes
	 * getJSONObject(0) throw, which callers catch. The label becomes unlock_price plus "$" plus
	 * the price, so a price of 4.99 ends in "$4.99".
	 */
	void loadPlansFromCache() throws JSONException {
		plans = settings.tracker.opsData.getJSONArray(JsonKeys.data);
		int index = 0;
		for (int i = 0; i < plans.length(); i++) {
			if (plans.getJSONObject(i).getString("InAppId").equals("rummyvippack")) {
				index = i;
			}
		}
		planId = plans.getJSONObject(index).getString(JsonKeys.planId);
		final String price = plans.getJSONObject(index).getString(JsonKeys.PRICE);
		inAppId = plans.getJSONObject(index).getString(JsonKeys.IN_APP_ID);
		unlockButton.setText(getResources().getString(R.string.unlock_price) + "$" + price);
	}
	

	@Override
	public void onBackPressed() {

		// overridePendingTransition must come right after finish for the exit animation to apply.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);

	}

	@Override
	public void onClick(View v) {
		// Posts message 30 to Dashboard.uiHandler when that handler exists, then closes this
		// screen either way.
		if (v == facebookText) {
			Message mssg = new Message();
			mssg.what = 30;
			if (Dashboard.uiHandler != null) Dashboard.uiHandler.sendMessage(mssg);
			
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}

		if (v == closeButton) {
			// The click animation starts, but finish follows at once, so the screen closes without
			// waiting for it.
			closeButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		if (v == unlockButton) {
			unlockButton.startAnimation(clickAnimation);
			// A purchase starts only when the helper still exists; its outcome reaches
			// purchaseListener after the helper handles onActivityResult.
			if (!hasPremium) {
				try {
					if (billingHelper != null){
						
						billingHelper.launchPurchaseFlow(this, inAppId, purchaseListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showInfoDialog(getResources().getString(R.string.You_are_already_our_PremiumUser_please_Restore_your_purchase));
			}
		}
		if (v == restoreButton) {
			restoreButton.startAnimation(clickAnimation);
			if (hasPremium) {
				showInfoDialog(getResources().getString(R.string.Your_purchase_restored_successfully));
				settings.errorCount = 1;
			} else {
				showInfoDialog(getResources().getString(R.string.Sorry_There_is_no_product_for_Restore));
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Once onDestroy has nulled the helper, results are dropped here without reaching super.
		if (billingHelper == null) {
			return;
		}

		// The helper gets first look so it can complete the purchase flow; other results go to the
		// default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger.log("SERVICES", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the game server's current activity and context, and repoints
		// ConnectionManager so server replies reach this handler again after another screen had
		// it.
		settings.gameServer.activity = this;
		settings.gameServer.context = this;
		ConnectionManager.setMessageHandler(handler);
	}

	/**
	 * Each call builds a new dialog and overwrites infoDialog, so onDestroy can dismiss only the
	 * latest one. The title and divider are hidden and only the OK button shows.
	 */
	void showInfoDialog(String mssg) {
		// custom dialog
		infoDialog = new Dialog(this, R.style.Theme_Transparent);
		infoDialog.setContentView(R.layout.activity_dialog);

		TextView dialogTitle = (TextView) infoDialog.findViewById(R.id.dialog_title);
		dialogTitle.setTypeface(settings.boldTypeface);
		dialogTitle.setVisibility(View.GONE);
		TextView dialogMessage = (TextView) infoDialog.findViewById(R.id.dialog_message);
		dialogMessage.setTypeface(settings.boldTypeface);
		ImageView line = (ImageView) infoDialog.findViewById(R.id.dialog_line);
		line.setVisibility(View.GONE);
		TextView dialogButton1 = (TextView) infoDialog.findViewById(R.id.dialog_btn1);
		TextView dialogButton2 = (TextView) infoDialog.findViewById(R.id.dialog_btn2);
		dialogButton1.setTypeface(settings.boldTypeface);
		dialogButton2.setTypeface(settings.boldTypeface);
		dialogButton1.setText(getResources().getString(R.string.OK));
		dialogButton2.setText(getResources().getString(R.string.No));
		dialogButton2.setVisibility(View.GONE);

		dialogTitle.setText(R.string.Info);
		// String.valueOf turns a null message into the text "null" instead of failing.
		dialogMessage.setText(String.valueOf(mssg));

		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 36) / 1280);
		dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 30) / 1280);
		dialogButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 24) / 1280);
		dialogButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight * 24) / 1280);

		FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
		layParams.height = (settings.screenWidth * 280) / 720;
		layParams.width = (settings.screenHeight * 600) / 1280;

		LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_line).getLayoutParams();
		laParams.height = (settings.screenWidth * 8) / 720;
		laParams.width = (settings.screenHeight * 400) / 1280;

		((ViewGroup.MarginLayoutParams) infoDialog.findViewById(R.id.dialog_linear).getLayoutParams()).bottomMargin = (settings.screenWidth * 5) / 720;
		laParams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
		laParams.width = (settings.screenHeight * 152) / 1280;
		laParams.height = (settings.screenWidth * 60) / 720;
		laParams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
		laParams.width = (settings.screenHeight * 152) / 1280;
		laParams.height = (settings.screenWidth * 60) / 720;
		laParams.leftMargin = (settings.screenHeight * 30) / 1280;

		laParams = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_title).getLayoutParams();
		laParams.topMargin = (settings.screenWidth * 15) / 720;

		// if button is clicked, close the custom dialog
		dialogButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});

		// Skipping show on a finishing activity avoids attaching a window to one that is going
		// away.
		if (!isFinishing()) {
			infoDialog.show();
		}
	}

	/**
	 * Hides the progress first; a failed consume shows the result text, while success needs
	 * nothing more here.
	 */
	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
			try {
				progressDialog.hide();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!result.isSuccess()) {
				showInfoDialog(getResources().getString(R.string.ErrorConsuming) + ": " + result);
				return;
			}

		}
	};

	/**
	 * A failed query shows its result. If the pack is owned it is consumed and the method returns
	 * with hasPremium unchanged; otherwise hasPremium is set to false.
	 */
	BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			// is it failure?
			if (result.isFailure()) {
				// handle error
				showInfoDialog(getResources().getString(R.string.Failed_to_query_inventory) + ": " + result);
				return;
			}
			try {
				// an owned pack is consumed right away
				if (inventory.getPurchase(inAppId) != null && inventory.hasPurchase(inAppId)) {
					billingHelper.consumeAsync(inventory.getPurchase(inAppId), consumeListener);
					return;
				}
				hasPremium = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * A failure shows an error and stops. Only a purchase whose sku matches inAppId, ignoring
	 * case, goes on: the server is told first, then progress shows while the purchase is consumed,
	 * then the success dialog is built. Any other sku is ignored.
	 */
	BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(BillingResult paramBillingResult, Purchase paramPurchase) {
			if (paramBillingResult.isFailure()) {
				showInfoDialog(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack));
				return;
			}

			if (paramPurchase.sku.equalsIgnoreCase(inAppId)) {
				String orderId = paramPurchase.orderId;
				sendInAppPurchaseData(orderId, planId, paramPurchase.purchaseData, paramPurchase.signature);

				showProgress(getResources().getString(R.string.Processing));
				billingHelper.consumeAsync(paramPurchase, consumeListener);

				// Same layout as showInfoDialog, but the title and divider stay visible and the
				// frame height uses scaleWidth(300).
				vipDialog = new Dialog(Activity_UnlockVIP.this, R.style.Theme_Transparent);
				vipDialog.setContentView(R.layout.activity_dialog);

				TextView dialogTitle = (TextView) vipDialog.findViewById(R.id.dialog_title);
				dialogTitle.setTypeface(settings.boldTypeface);
				TextView dialogMessage = (TextView) vipDialog.findViewById(R.id.dialog_message);
				dialogMessage.setTypeface(settings.boldTypeface);
				TextView button1 = (TextView) vipDialog.findViewById(R.id.dialog_btn1);
				TextView button2 = (TextView) vipDialog.findViewById(R.id.dialog_btn2);
				button1.setTypeface(settings.boldTypeface);
				button2.setTypeface(settings.boldTypeface);
				button1.setText(getResources().getString(R.string.OK));
				button2.setText(getResources().getString(R.string.No));
				button2.setVisibility(View.GONE);

				dialogTitle.setText("VIP Room unlocked");
				dialogMessage.setText("Congrats! Now, you can Create and Play on Private Table!");

				dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(36));
				dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(30));
				button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(24));
				button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(24));

				FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) vipDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
				layParams.height = settings.scaleWidth(300);
				layParams.width = settings.scaleHeight(600);

				LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) vipDialog.findViewById(R.id.dialog_line).getLayoutParams();
				laParams.height = settings.scaleWidth(8);
				laParams.width = settings.scaleHeight(400);

				((ViewGroup.MarginLayoutParams) vipDialog.findViewById(R.id.dialog_linear).getLayoutParams()).bottomMargin = settings.scaleWidth(5);
				laParams = (LinearLayout.LayoutParams) vipDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
				laParams.width = settings.scaleHeight(152);
				laParams.height = settings.scaleWidth(60);
				laParams = (LinearLayout.LayoutParams) vipDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
				laParams.width = settings.scaleHeight(152);
				laParams.height = settings.scaleWidth(60);
				laParams.leftMargin = settings.scaleHeight(30);

				laParams = (LinearLayout.LayoutParams) vipDialog.findViewById(R.id.dialog_title).getLayoutParams();
				laParams.topMargin = settings.scaleWidth(15);

				// if button is clicked, close the custom dialog
				button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Clears compactLayout, closes the dialog, opens PrivateTable with its
							// slide-in, then finishes this screen with its own exit animation.
							settings.compactLayout = false;
							vipDialog.dismiss();
							Intent intent = new Intent(Activity_UnlockVIP.this, PrivateTable.class);
							startActivity(intent);
							overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
							finish();
							overridePendingTransition(R.anim.none,R.anim.activity_gone);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Same finishing check as showInfoDialog, so the window is never shown on a
				// closing activity.
				if (!isFinishing()) {
					vipDialog.show();
				}
			}
		}
	};

	/**
	 * Sets settings.errorCount to 1 before building the body; if a put throws, the error is logged
	 * and whatever fields were already added are still sent with hpCode.
	 */
	private void sendInAppPurchaseData(String orderId, String planId, String purchaseData, String signature) {
		JSONObject json = new JSONObject();
		try {
			settings.errorCount = 1;
			json.put("OrderId", orderId);
			json.put("PlanId", planId);
			json.put("StoreType", JsonKeys.STORE_TYPE);
			json.put("PurData", purchaseData);
			json.put("Signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageSender.send(json, MessageTypes.hpCode);
	}

	/**
	 * Walks the tree depth first, children from last to first. Each group's background is cleared,
	 * and leaf ImageViews lose their image and background; a null group returns at once, and each
	 * failure is caught so the walk goes on.
	 */
	private void clearBackgrounds(ViewGroup viewGroup) {
		if (viewGroup == null) return; 
		try {
			viewGroup.setBackgroundResource(0);
		} catch (Exception e) {} 
		for (int index = viewGroup.getChildCount() - 1; index >= 0; index -= 1) {
			View obj = viewGroup.getChildAt(index);
			if (obj instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) obj);
			} else {
				if (obj != null) {
					try {
						if (obj instanceof ImageView) {
							try {
								((ImageView) obj).setImageResource(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						obj.setBackgroundResource(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	} 
	
	@Override
	public void onDestroy() {
		// super.onDestroy runs first; each cleanup step below has its own try so one failure does
		// not skip the rest.
		super.onDestroy();

		try {
			// A missing main_frame gives null, which clearBackgrounds returns on.
			clearBackgrounds((ViewGroup) findViewById(R.id.main_frame));
		} catch (Exception e) {} 
		try {
			if(billingHelper != null){
				// Disposing releases the billing connection; the field is nulled so onClick and
				// onActivityResult skip billing from now on.
				billingHelper.dispose();	
			}
			billingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Showing dialogs are dismissed so no window outlives the activity.
		if (vipDialog != null) if (vipDialog.isShowing()) vipDialog.dismiss();
		if (infoDialog != null) if (infoDialog.isShowing()) infoDialog.dismiss();

		try {
			if (progressDialog != null) {
				// After this, showProgress calls hit a null dialog and are only logged.
				progressDialog.release();
				progressDialog = null;
			}
			backgroundFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			unlockButton.setBackgroundResource(0);
			restoreButton.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		// Only calls super; there is no extra work on start.
		super.onStart();
	}

	@Override
	public void onStop() {
		// Only calls super; there is no extra work on stop.
		super.onStop();
	}

	/**
	 * Any failure from the progress dialog, including a null one after onDestroy, is logged
	 * instead of thrown.
	 */
	private void showProgress(String mssg) {
		try {
			progressDialog.showMessage(String.valueOf(mssg));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
