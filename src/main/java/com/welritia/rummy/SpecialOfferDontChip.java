/*
 * Shows a special chip-offer panel, laid out proportionally from a 630x520 design and filled from
 * the tracker's offer data, and sells that offer through in-app billing. onCreate sizes the views,
 * reads the offer, installs the static message handler that onResume hands to ConnectionManager,
 * and starts billing setup, whose inventory query consumes any still-owned copy of the offer's
 * product. Tapping buy launches the purchase flow; its result comes back through onActivityResult
 * to purchaseListener, which calls sendReceipt to send the receipt to the server, consume the
 * purchase and show a success dialog. The info and success dialogs are built on first use and then
 * reused, and onDestroy disposes billing and releases views, dialogs and the loader.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inapp.billing.BillingHelper;
import com.inapp.billing.BillingResult;
import com.inapp.billing.Inventory;
import com.inapp.billing.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import utils.GameConfig;
import utils.ConnectionManager;
import utils.MessageSender;
import utils.MessageTypes;
import utils.ProgressDialog2;
import utils.Logger;
import utils.JsonKeys;

public class SpecialOfferDontChip extends Activity implements View.OnClickListener {

	/**
	 * Public and static, so it is reachable without a reference to this activity; each onCreate
	 * replaces it with a handler bound to the new instance, and onResume registers that handler
	 * with ConnectionManager.
	 */
	public static Handler messageHandler;

	Dialog infoDialog;

	/**
	 * infoMessage is assigned when showInfoDialog first builds its dialog and is kept so later
	 * calls only change its text.
	 */
	TextView infoMessage, freePercentage, freeText, chipsText, forOnlyText,
			priceText, buyChipsButton, neverButton, removeText;

	FrameLayout mainFrame;

	LinearLayout freeTagLinear, forOnlyLinear, buttonLinear;

	/**
	 * These fields change meaning during onCreate: first the configured screen values, then the
	 * panel size in pixels, then the real display size that scaleWidth and scaleHeight use for the
	 * dialogs.
	 */
	int screenWidth, screenHeight;

	/**
	 * Both are filled only from offer data that has a "Chips" entry; otherwise they keep their
	 * initial values for the inventory lookup, purchase flow and receipt.
	 */
	String inAppId = "", planId = "";

	/**
	 * Created once in onCreate and disposed and nulled in onDestroy, which is why onClick and
	 * onActivityResult check it for null.
	 */
	BillingHelper iabHelper;

	Dialog successDialog;

	/**
	 * Shown by showProgress for reconnection and while a purchase is consumed; hidden by message
	 * 71 and by consumeListener.
	 */
	ProgressDialog2 loader;

	boolean pending = false;

	/**
	 * Sum of the offer's Chips and FreeChips, used both for the header text and for the success
	 * dialog message.
	 */
	long chipsAmount = 0;

	GameConfig gameConfig = GameConfig.getInstance();

	Bundle extras = new Bundle();

	boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.special_offer_dont_chip);

		loader = new ProgressDialog2(this);

		// These values feed scaleWidthFraction below and then, at the panel sizing step, the panel
		// width.
		screenHeight = gameConfig.screenWidth;
		screenWidth = gameConfig.screenHeight;

		mainFrame = (FrameLayout) findViewById(R.id.main_frame);

		freeTagLinear = (LinearLayout) findViewById(R.id.free_tag_linear);
		freePercentage = (TextView) findViewById(R.id.free_percentage);
		freeText = (TextView) findViewById(R.id.free_text);
		chipsText = (TextView) findViewById(R.id.chips);
		forOnlyLinear = (LinearLayout) findViewById(R.id.for_only_linear);
		forOnlyText = (TextView) findViewById(R.id.for_only_text);
		priceText = (TextView) findViewById(R.id.price);
		buttonLinear = (LinearLayout) findViewById(R.id.button_linear);
		buyChipsButton = (TextView) findViewById(R.id.buy_chips);
		neverButton = (TextView) findViewById(R.id.never);
		removeText = (TextView) findViewById(R.id.remove);

		// Text sizes are scaled from a 1280-wide design before screenWidth is rewritten; with
		// screenWidth 1920, scaleWidthFraction(17) gives 17 * 1920 / 1280 = 25.5 px.
		freePercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(17));
		freeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(14));
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(23));
		forOnlyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(17));
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(35));
		buyChipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(17));
		neverButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(17));
		removeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFraction(20));

		freePercentage.setTypeface(gameConfig.boldTypeface);
		freeText.setTypeface(gameConfig.boldTypeface);
		chipsText.setTypeface(gameConfig.boldTypeface);
		forOnlyText.setTypeface(gameConfig.boldTypeface);
		priceText.setTypeface(gameConfig.boldTypeface);
		buyChipsButton.setTypeface(gameConfig.boldTypeface);
		neverButton.setTypeface(gameConfig.boldTypeface);
		removeText.setTypeface(gameConfig.boldTypeface);

		// The panel takes 630/1280 of the width and keeps a 630:520 ratio; for 1920 this gives 945
		// wide and 945 * 520 / 630 = 780 high, and every margin below is a fraction of these two
		// numbers.
		screenWidth = screenWidth * 630 / 1280;
		screenHeight = screenWidth * 520 / 630;

		FrameLayout.LayoutParams mainParam = new FrameLayout.LayoutParams(
				screenWidth, screenHeight, Gravity.CENTER);
		mainFrame.setLayoutParams(mainParam);

		// The free tag keeps a 99:77 ratio; with a 945 panel, 945 * 99 / 630 truncates to 148 wide
		// and 148 * 77 / 99 truncates to 115 high.
		int freeTagWidth = screenWidth * 99 / 630;
		int freeTagHeight = freeTagWidth * 77 / 99;

		FrameLayout.LayoutParams freeTagParam = new FrameLayout.LayoutParams(
				freeTagWidth, freeTagHeight);
		// With a 945x780 panel the tag sits 274 px down and 580 px across, near the right edge.
		freeTagParam.topMargin = screenHeight * 183 / 520;
		freeTagParam.leftMargin = screenWidth * 387 / 630;
		freeTagLinear.setLayoutParams(freeTagParam);
		freeTagLinear.setPadding(screenWidth * 7 / 630,
				screenHeight * 18 / 520, 0, 0);

		FrameLayout.LayoutParams chipsTextParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The chips line, remove text and price row are placed at 330, 365 and 387 out of 520 of
		// the panel height, stacking downward, while the button row is anchored to the bottom
		// instead.
		chipsTextParam.topMargin = screenHeight * 330 / 520;
		chipsText.setLayoutParams(chipsTextParam);

		FrameLayout.LayoutParams removeTextParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		removeTextParam.topMargin = screenHeight * 365 / 520;
		removeText.setLayoutParams(removeTextParam);

		int forLinearHeight = screenHeight * 58 / 520;

		FrameLayout.LayoutParams forLinearParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				forLinearHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		forLinearParam.topMargin = screenHeight * 387 / 520;
		forOnlyLinear.setLayoutParams(forLinearParam);

		int btnLinearHeight = screenHeight * 55 / 520;

		FrameLayout.LayoutParams btnLinearParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				btnLinearHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		btnLinearParam.bottomMargin = screenHeight * 10 / 520;
		buttonLinear.setLayoutParams(btnLinearParam);

		LinearLayout.LayoutParams priceParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		priceParam.leftMargin = screenWidth * 20 / 630;
		priceText.setLayoutParams(priceParam);

		int buyBtnWidth = screenWidth * 136 / 630;
		// Both buttons share the 136:55 ratio; the never button's left margin is the only gap
		// between them.
		int buyBtnHeight = buyBtnWidth * 55 / 136;

		LinearLayout.LayoutParams buyBtnParam = new LinearLayout.LayoutParams(
				buyBtnWidth, buyBtnHeight);
		buyChipsButton.setLayoutParams(buyBtnParam);

		LinearLayout.LayoutParams neverBtnParam = new LinearLayout.LayoutParams(
				buyBtnWidth, buyBtnHeight);
		neverBtnParam.leftMargin = screenWidth * 20 / 630;
		neverButton.setLayoutParams(neverBtnParam);

		// Get width and height of screen
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// From here on both fields hold the full display size, so the dialog scaling later
		// measures against the whole screen rather than the panel.
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		buyChipsButton.setOnClickListener(this);
		neverButton.setOnClickListener(this);

		try{
			// finish() only requests closing, so the handler and billing setup below still run
			// when offer data is missing.
			if(gameConfig.tracker.offerData != null){
				if(gameConfig.tracker.offerData.has("Chips")){
					// For Chips 5000 and FreeChips 1000 this shows 6000; if either key is missing,
					// getLong throws before the assignment, so chipsAmount stays 0 and the texts
					// stay unchanged.
					chipsAmount = gameConfig.tracker.offerData.getLong("Chips") + gameConfig.tracker.offerData.getLong("FreeChips");
					chipsText.setText(GameConfig.formatLargeNumber(chipsAmount) + " " + getResources().getString(R.string.CHIPS));
					priceText.setText("$ " + gameConfig.tracker.offerData.getString("Price"));
					planId = gameConfig.tracker.offerData.getString("_id");
					inAppId = gameConfig.tracker.offerData.getString("InAppId");
				}
			}else{
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		// Only messages 70 and 71 change this screen; the forwarding step below is a separate
		// check, so they are forwarded as well.
		messageHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// connection lost, reconnecting
				if (msg.what == 70) {
					showProgress(getString(R.string.Re_establishing_lost_connection));
				}

				// reconnected
				if (msg.what == 71) {
					try{
						loader.hide();
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				if (msg.what == 1066) {
					try {
						JSONObject container = new JSONObject(
								msg.obj.toString());
						container.getBoolean(JsonKeys.success);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// forward everything else to the game screen
				if (msg.what != 1053
					&& PlayingActivity.gameHandler != null
					&& gameConfig.isNotificationOn) {
					// A copy is sent because the incoming Message belongs to the current dispatch
					// and is recycled after it, so it cannot be queued again.
					Message message = new Message();
					message.copyFrom(msg);
					PlayingActivity.gameHandler.sendMessage(message);
				}

				// Returning false lets the Handler fall through to its own handleMessage, which
				// does nothing for a plain Handler.
				return false;
			}
		});

		try {
			if (iabHelper == null) {
				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
				iabHelper = new BillingHelper(this, base64EncodedPublicKey);
				iabHelper.prepare();
				// The callback runs after setup completes; a failed setup shows a message but the
				// inventory query is still attempted, and if that throws, the same info dialog
				// gets the second message.
				iabHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
					public void onSetupFinished(BillingResult result) {
						if (!result.isSuccess()) {
							showInfoDialog(getResources().getString(
								R.string.Your_Chips_could_not_be_added_Please_try_again));
						}
						try {
							iabHelper.queryInventoryAsync(queryListener);
						} catch (Exception e) {
							showInfoDialog(getResources().getString(
								R.string.Problem_setting_up_inapp_billing));
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BillingHelper.QueryInventoryFinishedListener queryListener = new BillingHelper.QueryInventoryFinishedListener() {

		// Runs once after setup; it looks only at the offer's product id and does not send a
		// receipt.
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

			if (result.isFailure()) {
				showInfoDialog(getResources().getString(
					R.string.Failed_to_query_inventory)
					+ ": " + result);
				return;
			}

			// consume a purchase that is still owned
			Purchase premiumPurchase = inventory.getPurchase(inAppId);
			// Consuming a still-owned managed product makes it purchasable again, so an earlier
			// unconsumed purchase does not block buying this offer.
			if (premiumPurchase != null && inventory.hasPurchase(inAppId)) {
				iabHelper.consumeAsync(
					inventory.getPurchase(inAppId),
					consumeListener);
				return;
			}
		}
	};

	BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper.OnIabPurchaseFinishedListener() {

		// Reached through onActivityResult after launchPurchaseFlow; only a purchase whose product
		// id matches inAppId, ignoring case, continues to sendReceipt.
		public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {

			if (result.isFailure()) {
				showInfoDialog(getResources().getString(
					R.string.There_is_some_problem_purchasing_this_pack));
				return;
			}

			if (purchase.sku.toString()
				.equalsIgnoreCase(inAppId)) {

				sendReceipt(purchase.orderId, planId, purchase.purchaseData, purchase.signature, purchase);
			}
		}
	};

	/**
	 * Sends the receipt to the server, shows the loader, starts consumption and then shows the
	 * success dialog, building it only on the first call and reusing it afterwards.
	 */
	void sendReceipt(String googleOrderId, String planId, String purData, String signature, Purchase purchase) {

		JSONObject data = new JSONObject();
		try {
			data.put("OrderId", googleOrderId);
			data.put("PlanId", planId);
			data.put("StoreType", "chip_store");

			data.put("PurData", purData);
			data.put("Signature", signature);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sent even if a put above threw, in which case the object carries only the fields set
		// before the failure.
		MessageSender.send(data, MessageTypes.hpCode);

		showProgress(getResources().getString(
			R.string.PleaseWait));

		// consumeListener hides the loader started just above when consumption finishes, whatever
		// its result.
		iabHelper.consumeAsync(purchase, this.consumeListener);

		if (successDialog == null) {
			successDialog = new Dialog(this, R.style.Theme_Transparent);
			successDialog.setContentView(R.layout.activity_dialog);

			TextView dialogTitle = (TextView) successDialog
				.findViewById(R.id.dialog_title);
			dialogTitle.setTypeface(gameConfig.boldTypeface);
			TextView dialogMessage = (TextView) successDialog
				.findViewById(R.id.dialog_message);
			dialogMessage.setTypeface(gameConfig.boldTypeface);
			successDialog.findViewById(R.id.dialog_line);
			TextView dialogBtn1 = (TextView) successDialog
				.findViewById(R.id.dialog_btn1);
			TextView dialogBtn2 = (TextView) successDialog
				.findViewById(R.id.dialog_btn2);
			dialogBtn1.setTypeface(gameConfig.boldTypeface);
			dialogBtn2.setTypeface(gameConfig.boldTypeface);

			dialogBtn1.setText(getResources()
				.getString(R.string.OK));
			dialogBtn2.setText(getResources().getString(
				R.string.No));
			dialogBtn2.setVisibility(View.GONE);

			dialogTitle.setText("Purchase Successful");
			// The message uses the chipsAmount read in onCreate, not data from the purchase
			// itself.
			dialogMessage.setText(gameConfig.plainFormat
				.format(chipsAmount)
				+ " chips added in your account.");

			dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(36));
			dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(30));
			dialogBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(24));
			dialogBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(24));

			FrameLayout.LayoutParams dialogParam = (FrameLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_frame1)
				.getLayoutParams();
			// Heights scale from a 720 design and widths from 1280; on a 1920x1080 display the
			// dialog becomes 900 wide and 360 high.
			dialogParam.height = scaleHeight(240);
			dialogParam.width = scaleWidth(600);

			LinearLayout.LayoutParams lineParam = (LinearLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_line)
				.getLayoutParams();
			lineParam.height = scaleHeight(8);
			lineParam.width = scaleWidth(400);

			FrameLayout.LayoutParams messageParam = (FrameLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_message)
				.getLayoutParams();
			messageParam.rightMargin = scaleWidth(5);
			messageParam.leftMargin = scaleWidth(5);

			FrameLayout.LayoutParams linearParam = (FrameLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_linear)
				.getLayoutParams();
			linearParam.bottomMargin = scaleHeight(10);

			LinearLayout.LayoutParams btnParam1 = (LinearLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_btn1)
				.getLayoutParams();
			btnParam1.width = scaleWidth(152);
			btnParam1.height = scaleHeight(60);

			LinearLayout.LayoutParams btnParam2 = (LinearLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_btn2)
				.getLayoutParams();
			btnParam2.width = scaleWidth(152);
			btnParam2.height = scaleHeight(60);
			btnParam2.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams dialogTitleParam = (LinearLayout.LayoutParams) successDialog
				.findViewById(R.id.dialog_title)
				.getLayoutParams();
			dialogTitleParam.topMargin = scaleHeight(15);

			dialogBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					gameConfig.compactLayout = false;

					if (successDialog != null
						&& successDialog.isShowing()) {
						successDialog.dismiss();

					}

				}
			});

		}

		// Showing a dialog on a finishing activity can fail because its window is going away, so
		// the dialog is shown only while the activity is still live.
		if (!isFinishing() && successDialog != null
			&& !successDialog.isShowing()) {
			successDialog.show();
		}

	}

	/**
	 * Used only for the text sizes in onCreate; a zero width is replaced by 1280, which makes the
	 * result equal the design value and also leaves 1280 in the field for the panel sizing step.
	 */
	private float scaleWidthFraction(float width) {

		if (screenWidth == 0)
			screenWidth = 1280;
		return width * screenWidth / 1280.0f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After onDestroy nulls iabHelper, results are dropped; otherwise BillingHelper gets the
		// first look, and only results it does not claim reach the superclass.
		if (iabHelper == null) {
			return;
		} else if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger.log("SERVICES",
				"onActivityResult handled by IABUtil.");
		}

	}

	/**
	 * Walks the tree depth-first from the last child to the first, clearing backgrounds and image
	 * resources; each clear sits in its own try so one failing view does not stop the walk.
	 */
	private void releaseViews(ViewGroup v) {
		if (v == null) return;
		try {v.setBackgroundResource(0);} catch (Exception e) {}
		for (int i = v.getChildCount() - 1; i >= 0; i--) {
			View child = v.getChildAt(i);
			if (child instanceof ViewGroup) {
				releaseViews((ViewGroup) child);
			} else if (child != null) {
				try {
					if (child instanceof ImageView) {
						try {
							((ImageView) child).setImageResource(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					child.setBackgroundResource(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Views are released first, then billing is disposed and nulled so later clicks and results
	 * skip it, then dialogs are dismissed so no window is left attached to the destroyed activity,
	 * and finally the loader is released.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		try{
			releaseViews((FrameLayout) findViewById(R.id.main_frame));
		}catch(Exception e){}

		try {
			if (iabHelper != null) {
				iabHelper.dispose();
			}
			iabHelper = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (successDialog != null && successDialog.isShowing()) {
			successDialog.dismiss();
		}

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}

		try {
			if (loader != null) {
				loader.release();
				loader = null;
			}

			mainFrame.setBackgroundResource(0);
			buyChipsButton.setBackgroundResource(0);
			neverButton.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The try around hide() also covers the loader being null after onDestroy has released it; a
	 * failed consume shows the result text in the info dialog.
	 */
	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {

		public void onConsumeFinished(Purchase purchase, BillingResult result) {

			try {
				loader.hide();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!result.isSuccess()) {
				showInfoDialog(getResources().getString(
					R.string.ErrorConsuming)
					+ ": " + result);
			}

		}
	};

	/**
	 * Each time this screen comes to the front it takes back the shared game server references and
	 * the ConnectionManager handler, which another screen may have replaced.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		gameConfig.gameServer.activity = this;
		gameConfig.gameServer.context = this;

		ConnectionManager.setMessageHandler(messageHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Builds the dialog once with its title and line hidden and a single OK button; later calls
	 * only replace the message text and show it if it is not already showing.
	 */
	final void showInfoDialog(String message) {

		if (infoDialog == null) {

			infoDialog = new Dialog(this, R.style.Theme_Transparent);
			infoDialog.setContentView(R.layout.activity_dialog);

			TextView dialogTitle = (TextView) infoDialog
				.findViewById(R.id.dialog_title);
			dialogTitle.setTypeface(gameConfig.boldTypeface);
			dialogTitle.setVisibility(View.GONE);
			infoMessage = (TextView) infoDialog
				.findViewById(R.id.dialog_message);
			infoMessage.setTypeface(gameConfig.boldTypeface);
			ImageView dialogLine = (ImageView) infoDialog
				.findViewById(R.id.dialog_line);
			TextView dialogBtn1 = (TextView) infoDialog
				.findViewById(R.id.dialog_btn1);
			TextView dialogBtn2 = (TextView) infoDialog
				.findViewById(R.id.dialog_btn2);
			dialogBtn1.setTypeface(gameConfig.boldTypeface);
			dialogBtn2.setTypeface(gameConfig.boldTypeface);

			dialogLine.setVisibility(View.GONE);

			dialogBtn1.setText(getResources()
				.getString(R.string.OK));
			dialogBtn2.setText(getResources().getString(
				R.string.No));
			dialogBtn2.setVisibility(View.GONE);

			dialogTitle.setText(R.string.Info);

			dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(36));
			infoMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(30));
			dialogBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(24));
			dialogBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidth(24));

			FrameLayout.LayoutParams dialogParam = (FrameLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_frame1)
				.getLayoutParams();
			dialogParam.height = scaleHeight(240);
			dialogParam.width = scaleWidth(600);

			LinearLayout.LayoutParams lineParam = (LinearLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_line)
				.getLayoutParams();
			lineParam.height = scaleHeight(8);
			lineParam.width = scaleWidth(400);

			FrameLayout.LayoutParams messageParam = (FrameLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_message)
				.getLayoutParams();
			messageParam.rightMargin = scaleWidth(5);
			messageParam.leftMargin = scaleWidth(5);

			FrameLayout.LayoutParams linearParam = (FrameLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_linear)
				.getLayoutParams();
			linearParam.bottomMargin = scaleHeight(10);

			LinearLayout.LayoutParams btnParam1 = (LinearLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_btn1)
				.getLayoutParams();
			btnParam1.width = scaleWidth(152);
			btnParam1.height = scaleHeight(60);

			LinearLayout.LayoutParams btnParam2 = (LinearLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_btn2)
				.getLayoutParams();
			btnParam2.width = scaleWidth(152);
			btnParam2.height = scaleHeight(60);
			btnParam2.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams dialogTitleParam = (LinearLayout.LayoutParams) infoDialog
				.findViewById(R.id.dialog_title)
				.getLayoutParams();
			dialogTitleParam.topMargin = scaleHeight(15);

			dialogBtn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (infoDialog != null
						&& infoDialog.isShowing()) {
						infoDialog.dismiss();

					}

				}
			});

		}

		// Appending "" turns a null message into the text "null" instead of passing null to
		// setText.
		infoMessage.setText(message + "");
		if (!isFinishing() && infoDialog != null
			&& !infoDialog.isShowing()) {
			infoDialog.show();
		}

	}

	/**
	 * Integer arithmetic truncates; on a 1080-high display scaleHeight(240) is 1080 * 240 / 720 =
	 * 360 and scaleHeight(8) is 12.
	 */
	private int scaleHeight(int height) {
		return (screenHeight * height) / 720;
	}

	private int scaleWidth(int width) {
		return screenWidth * width / 1280;
	}

	/**
	 * Buying only launches the flow; the outcome arrives later through onActivityResult and
	 * purchaseListener. Never closes the screen with the same animation as back.
	 */
	@Override
	public void onClick(View v) {

		if (v == buyChipsButton) {
			try {
				if (iabHelper != null) {
					iabHelper.launchPurchaseFlow(this, inAppId,
						purchaseListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == neverButton) {
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * The try covers the loader being null after onDestroy, and appending "" turns null into
	 * "null".
	 */
	final void showProgress(String message) {

		try {
			loader.showMessage(message + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
