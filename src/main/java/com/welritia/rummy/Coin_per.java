/*
 * Shows a store of coin packs, reads the packs from JSON in the "OBJ" intent extra, and sells them
 * through in-app billing. onCreate loads the packs into parallel arrays indexed by list position
 * and starts billing setup. When setup finishes, the inventory is queried and an owned pack is
 * consumed. A message with what 44 launches the purchase of the pack at arg1. A finished purchase
 * is reported to the server, consumed and confirmed in a dialog. The shared static handler is
 * registered with ConnectionManager in onCreate and again in onResume. onDestroy releases billing,
 * dialogs and drawables.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.CoinPerAdapter;

import com.inapp.billing.BillingHelper;
import com.inapp.billing.BillingResult;
import com.inapp.billing.Inventory;
import com.inapp.billing.Purchase;

import java.util.ArrayList;
import java.util.Collections;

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

public class Coin_per extends Activity implements View.OnClickListener
{
	TextView titleView;
	ImageView closeButton;
	CoinPerAdapter adapter;

	ListView coinList;

	FrameLayout frameLayout;

	Animation my;

	GameConfig gameConfig = GameConfig.getInstance();
	ProgressDialog2 pl2;
	BillingHelper billingHelper = null;

	Dialog dialog,confirmDialog;

	int screen_width, screen_height;
	/**
	 * Handler that ConnectionManager delivers messages to. It is static, so the instance created
	 * by the latest onCreate is the one onResume registers again.
	 */
	public static Handler handler;
	/**
	 * Parallel arrays, one slot per plan. Index k in each describes the same pack, and k matches
	 * the row position shown by CoinPerAdapter.
	 */
	String[] prices;
	String[] skus,planIds;
	boolean[] enabled;
	int[] coins;

	// ==========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coinstore);
		pl2 = new ProgressDialog2(Coin_per.this);
		screen_width = gameConfig.screenWidth;
		screen_height = gameConfig.screenHeight;

		my = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		frameLayout = (FrameLayout) findViewById(R.id.coine_per_bk);
		titleView = (TextView) findViewById(R.id.coin_title);
		titleView.setTextSize(0, scaleWidth(50));
		titleView.setTypeface(gameConfig.boldTypeface);

		coinList = (ListView)findViewById(R.id.coin_listview);

		closeButton = (ImageView) findViewById(R.id.close_btn_coin);
		closeButton.setOnClickListener(this);

		// The plan list arrives as a JSON string in the "OBJ" extra. A parse failure is only
		// printed, leaving the list empty and the arrays unset.
		Intent get = getIntent();
		String a = get.getStringExtra("OBJ");

		try
		{
			JSONObject json = new JSONObject(a);

			JSONArray array = json.getJSONArray(JsonKeys.planList);

			// The arrays are allocated only when the plan list is non-empty.
			if(array.length() > 0)
			{
				planIds = new String[array.length()];
				prices = new String[array.length()];
				skus = new String[array.length()];
				coins = new int[array.length()];
				enabled = new boolean[array.length()];

				ArrayList<String> planId = new ArrayList<String>();
				ArrayList<Integer> cinsAmount = new ArrayList<Integer>();
				ArrayList<String> priceList = new ArrayList<String>();
				ArrayList<String> SKU = new ArrayList<String>();

				for(int j=0; j<array.length(); j++)
				{
					planId.add(array.getJSONObject(j).getString(JsonKeys.planId));
					cinsAmount.add(array.getJSONObject(j).getInt(JsonKeys.coins));
					priceList.add(array.getJSONObject(j).getString("Price"));
					SKU.add(array.getJSONObject(j).getString(JsonKeys.sku));
				}

				// All four lists are reversed together so they stay aligned. For example, JSON
				// plans A, B, C fill index 0 with C and index 2 with A, so the last plan in the
				// JSON is shown first.
				Collections.reverse(planId);
				Collections.reverse(cinsAmount);
				Collections.reverse(priceList);
				Collections.reverse(SKU);

				for(int k=0; k<array.length(); k++)
				{
					planIds[k] = planId.get(k);
					coins[k] =  cinsAmount.get(k);
					prices[k] = priceList.get(k);
					skus[k] = SKU.get(k);

					// Every pack starts enabled. Nothing else in this class changes these flags.
					enabled[k] = true;
				}

				coinList.setAdapter(null);
				adapter = new CoinPerAdapter(Coin_per.this, prices, coins, enabled);
				coinList.setAdapter(adapter);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Returning false from this callback lets the Handler also run its own handleMessage after
		// these checks.
		ConnectionManager.setMessageHandler(handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// Codes 70 and 71 show and hide the progress dialog with the reconnecting message.
				if (msg.what == 70)
				{
					try
					{
						pl2.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (msg.what == 71)
				{
					try
					{
						pl2.hide();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (msg.what == 1066)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(msg.obj.toString());

						jsonObject.getBoolean(JsonKeys.success);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				// start the purchase of the pack at position arg1
				if (msg.what == 44)
				{
					// arg1 is converted to a string and parsed back, so k equals arg1. It must be
					// a valid pack index. Nothing is launched if billing is not set up yet or the
					// pack's sku is empty.
					String arg = "" + msg.arg1;
					int k = Integer.parseInt(arg);

					if (billingHelper != null)
					{
						if (skus[k].length() > 0)
						{
							billingHelper.launchPurchaseFlow(Coin_per.this, skus[k], mPurchaseFinishedListener);
						}
					}
				}

				return false;
			}
		}));

		try
		{
			if(billingHelper == null)
			{
				// Billing is created once per activity instance. Inventory is queried only after
				// asynchronous setup reports back.
				billingHelper = new BillingHelper(Coin_per.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

				billingHelper.prepare();

				billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener()
				{
					@Override
					public void onSetupFinished(BillingResult result)
					{
						// The failure dialog is shown, but the inventory query below is still
						// attempted. An exception thrown by that query shows the setup-problem
						// dialog instead.
						if (!result.isSuccess())
						{
							showOkDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing) + ": " + result);
						}

						try
						{
							// Query the items we own.
							billingHelper.queryInventoryAsync(inventoryListener);
						}
						catch (Exception e)
						{
							showOkDialog(getResources().getString(R.string.Problem_setting_up_inapp_billing));
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		//=================================================================================

		LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams)findViewById(R.id.coine_per_title_bk).getLayoutParams();
		// The sizes below are in units of a 1280x720 design and are scaled by the helpers further
		// down.
		linear.topMargin = scaleHeight(20);
		linear.height = scaleHeight(8);
		linear.width = scaleWidth(850);

		//=================================================================================

		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams)findViewById(R.id.coine_per_bk).getLayoutParams();
		frame.height = scaleHeight(720);
		frame.width = scaleWidth(1280);

		//=================================================================================

		LinearLayout.LayoutParams lname = (LinearLayout.LayoutParams)findViewById(R.id.coin_title).getLayoutParams();
		lname.topMargin = scaleHeight(20);

		FrameLayout.LayoutParams lid = (FrameLayout.LayoutParams) findViewById(R.id.close_btn_coin).getLayoutParams();
		int size = scaleWidth(81);
		lid.topMargin = scaleHeight(20);
		lid.rightMargin = scaleWidth(20);
		lid.height = size;
		lid.width = size;

		//=================================================================================

		FrameLayout.LayoutParams lcoin_title = (FrameLayout.LayoutParams)findViewById(R.id.coint_store_frm1).getLayoutParams();
		lcoin_title.topMargin = scaleHeight(60);
		lcoin_title.width = scaleWidth(900);

		FrameLayout.LayoutParams listview = (FrameLayout.LayoutParams)findViewById(R.id.coin_listview).getLayoutParams();
		listview.leftMargin = gameConfig.scaleHeight(16);
		listview.rightMargin = gameConfig.scaleHeight(16);

		listview.height = gameConfig.scaleWidth(560);
	}

	private int scaleHeight(int a)
	{
		// Scales a design value by the stored screen width over 720, truncating with integer
		// division. For example, screen_width 1080 and a = 20 give 21600 / 720 = 30.
		int height = (screen_width * a)/720;
		return height;
	}

	private int scaleWidth(int a)
	{
		// Scales a design value by the stored screen height over 1280. For example, screen_height
		// 1920 and a = 50 give 96000 / 1280 = 75. Integer division rounds down, so small inputs on
		// small screens can become 0.
		int width = (screen_height * a)/1280;
		return width;
	}

	//=================================================================================
	// Listener that's called when we finish querying the items and subscriptions we
	// own

	BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
		{
			try
			{
				if (result.isFailure())
				{
					showOkDialog(getResources().getString(R.string.Failed_to_query_inventory) + ": " + result);
					return;
				}

				// Only the first owned pack found in sku order is consumed per query, because of
				// the break. Any others stay owned until a later query.
				for(int k=0;k<skus.length;k++)
				{
					if (inventory.getPurchase(skus[k]) != null
							&& inventory.hasPurchase(skus[k]))
					{
						Purchase purchaseNew = inventory.getPurchase(skus[k]);
						billingHelper.consumeAsync(purchaseNew, consumeListener);
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	//=================================================================================
	// Called when consumption is complete
	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result)
		{
			try
			{
				// Hides the "please wait" progress that the purchase callback shows before
				// consuming. It runs whether consumption succeeded or not.
				pl2.hide();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (!result.isSuccess())
			{
				showOkDialog(getResources().getString(R.string.ErrorConsuming) + ": " + result);
			}
		}
	};

	//=================================================================================
	// Callback for when a purchase is finished
	BillingHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(BillingResult result, Purchase purchase)
		{
			// On failure a generic problem dialog is shown and nothing is reported or consumed.
			if (result.isFailure())
			{
				showOkDialog(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack));
				return;
			}

			// Packs are matched by sku, ignoring case. Each matching index reports the purchase
			// with its plan id, starts consumption and shows its own success dialog. The coin
			// count comes from that index.
			for(int i=0;i<skus.length;i++)
			{
				if (purchase.sku.toString().equalsIgnoreCase(skus[i]))
				{
					// The order id, plan id, purchase data and signature are sent to the server
					// before consumption begins.
					reportPurchase(purchase.orderId,planIds[i],purchase);

					try
					{
						pl2.showMessage(String.valueOf(getResources().getString(R.string.PleaseWait)));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// directly consume in-app purchase, so that people can
					// purchase the same sku over and over
					billingHelper.consumeAsync(purchase, consumeListener);

					final TextView dialogTitle, dialogMessage;
					final TextView btn1, btn2;
					final View line;

					// The dialog is stored in the field so onDestroy can dismiss it if it is still
					// showing.
					dialog = new Dialog(Coin_per.this, R.style.Theme_Transparent);
					dialog.setContentView(R.layout.activity_dialog);

					dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
					dialogTitle.setTypeface(gameConfig.boldTypeface);
					dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
					dialogMessage.setTypeface(gameConfig.boldTypeface);
					line = (View) dialog.findViewById(R.id.dialog_line);
					btn1 = (TextView) dialog.findViewById(R.id.dialog_btn1);
					btn2 = (TextView) dialog.findViewById(R.id.dialog_btn2);
					btn1.setTypeface(gameConfig.boldTypeface);
					btn2.setTypeface(gameConfig.boldTypeface);

					btn1.setText(getResources().getString(R.string.OK));
					btn2.setText(getResources().getString(R.string.No));

					// Only the OK button is kept visible. The second button is still sized below,
					// though it takes no space while GONE.
					btn2.setVisibility(View.GONE);

					dialogTitle.setText("Purchase Successful");
					dialogMessage.setText(gameConfig.plainFormat.format(coins[i]) + " coins added in your account.");

					dialogTitle.setTextSize(0, scaleWidth(36));
					dialogMessage.setTextSize(0, scaleWidth(30));
					btn1.setTextSize(0, scaleWidth(24));
					btn2.setTextSize(0, scaleWidth(24));

					FrameLayout.LayoutParams frm = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
					frm.height = scaleHeight(240);
					frm.width = scaleWidth(600);

					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) line.getLayoutParams();
					layout.height = scaleHeight(8);
					layout.width = scaleWidth(400);

					FrameLayout.LayoutParams linearMessage = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
					linearMessage.bottomMargin = scaleHeight(5);

					LinearLayout.LayoutParams yesbtn = (LinearLayout.LayoutParams) btn1.getLayoutParams();
					yesbtn.width = scaleWidth(152);
					yesbtn.height = scaleHeight(60);

					LinearLayout.LayoutParams nobtn = (LinearLayout.LayoutParams) btn2.getLayoutParams();
					nobtn.width = scaleWidth(152);
					nobtn.height = scaleHeight(60);
					nobtn.leftMargin = scaleWidth(30);

					LinearLayout.LayoutParams titleL = (LinearLayout.LayoutParams) dialogTitle.getLayoutParams();
					titleL.topMargin = scaleHeight(15);

					btn1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view)
						{
							// Clears the GameConfig compactLayout flag when the user acknowledges
							// the purchase.
							gameConfig.compactLayout = false;
							dialog.dismiss();
						}
					});

					// Showing a dialog for a finishing activity is skipped, because its window may
					// already be going away.
					if (!isFinishing())
						dialog.show();
				}
			}
		}
	};

	//=================================================================================

	@Override
	protected void onDestroy() {
		super.onDestroy();


		try {
			// Backgrounds are cleared from the main frame down. Any exception is swallowed, so
			// teardown continues.
			ViewGroup mainLayout = (FrameLayout) findViewById(R.id.main_frame);
			clearBackgrounds(mainLayout);
		} catch (Exception e) {
		}

		try {
			if (billingHelper != null)
			{
				// Billing is disposed and the field nulled, so a late onActivityResult returns
				// early.
				billingHelper.dispose();
			}
			billingHelper = null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Both dialog fields hold only the most recently created dialog, so earlier ones are not
		// dismissed here.
		if (dialog != null)
		{
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		if (confirmDialog != null)
		{
			if (confirmDialog.isShowing())
			{
				confirmDialog.dismiss();
			}
		}

		try
		{
			// pl2 is nulled after release. Handler callbacks that call pl2 after this are inside
			// try blocks that catch the failure.
			if (pl2 != null)
			{
				pl2.release();
				pl2 = null;
			}

			frameLayout.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//=================================================================================

	private void clearBackgrounds(ViewGroup group){
		// Recursively strips background and image resources from a view tree. A null group is
		// ignored.
		if(group == null){
			return;
		}
		try{
			group.setBackgroundResource(0);
		}
		catch(Exception e){
		}

		// Children are visited from last to first. Nested groups are handled by recursion, and
		// leaf views lose their background. ImageViews also lose their image.
		for(int i = group.getChildCount()-1; i >= 0; --i){
			View child = group.getChildAt(i);

			if(child instanceof ViewGroup){
				clearBackgrounds(((ViewGroup)child));
			}
			else if(child != null){

				// Each view's failure is caught on its own, so one bad child does not stop the
				// rest of the tree being cleared.
				try{
					if(child instanceof ImageView){
						try{
							((ImageView) child).setImageResource(0);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					child.setBackgroundResource(0);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	//=================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data)
	{
		// Once billing has been disposed or was never created, the result is dropped and the
		// superclass is not called.
		if (billingHelper == null)
		{
			return;
		}

		// The billing helper gets the first chance at the result. The superclass handles only what
		// it declines.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Logger.log("SERVICES", "onActivityResult handled by IABUtil.");
		}

	}

	//=================================================================================

	final void showOkDialog(String mess)
	{
		final TextView dialogTitle, dialogMessage;
		final TextView btn1, btn2;
		final View line;

		// Each call builds a new dialog and replaces confirmDialog. The title and divider are
		// hidden, leaving just the message and an OK button.
		confirmDialog = new Dialog(Coin_per.this, R.style.Theme_Transparent);
		confirmDialog.setContentView(R.layout.activity_dialog);

		dialogTitle = (TextView) confirmDialog.findViewById(R.id.dialog_title);
		dialogTitle.setTypeface(gameConfig.boldTypeface);
		dialogTitle.setVisibility(View.GONE);
		dialogMessage = (TextView) confirmDialog.findViewById(R.id.dialog_message);
		dialogMessage.setTypeface(gameConfig.boldTypeface);
		line = (ImageView) confirmDialog.findViewById(R.id.dialog_line);
		line.setVisibility(View.GONE);
		btn1 = (TextView) confirmDialog.findViewById(R.id.dialog_btn1);
		btn2 = (TextView) confirmDialog.findViewById(R.id.dialog_btn2);
		btn1.setTypeface(gameConfig.boldTypeface);
		btn2.setTypeface(gameConfig.boldTypeface);

		btn1.setText(getResources().getString(R.string.OK));
		btn2.setText(getResources().getString(R.string.No));

		btn2.setVisibility(View.GONE);

		// The title text is set, but the title view is already GONE, so it does not appear.
		dialogTitle.setText(R.string.Info);
		dialogMessage.setText(String.valueOf(mess));

		dialogTitle.setTextSize(0, scaleWidth(36));
		dialogMessage.setTextSize(0, scaleWidth(30));
		btn1.setTextSize(0, scaleWidth(24));
		btn2.setTextSize(0, scaleWidth(24));

		FrameLayout.LayoutParams frm = (FrameLayout.LayoutParams) confirmDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
		frm.height = scaleHeight(260);
		frm.width = scaleWidth(600);

		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) line.getLayoutParams();
		layout.height = scaleHeight(8);
		layout.width = scaleWidth(400);

		FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) confirmDialog.findViewById(R.id.dialog_linear).getLayoutParams();
		linear.bottomMargin = scaleHeight(5);

		LinearLayout.LayoutParams yesbtn = (LinearLayout.LayoutParams) btn1.getLayoutParams();
		yesbtn.width = scaleWidth(152);
		yesbtn.height = scaleHeight(60);

		LinearLayout.LayoutParams nobtn = (LinearLayout.LayoutParams) btn2.getLayoutParams();
		nobtn.width = scaleWidth(152);
		nobtn.height = scaleHeight(60);
		nobtn.leftMargin = scaleWidth(30);

		LinearLayout.LayoutParams titleL = (LinearLayout.LayoutParams) dialogTitle.getLayoutParams();
		titleL.topMargin = scaleHeight(15);

		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				confirmDialog.dismiss();
			}
		});

		// Nothing is shown if the activity is finishing. The dialog is still built.
		if (isFinishing())
			return;
		else
			confirmDialog.show();
	}

	//=================================================================================

	public static void reportPurchase(String cAmount,String planId,Purchase purchase)
	{
		// Builds the purchase report and sends it with message type hpCode. The first parameter
		// carries the order id despite its name. If a put throws, the exception is printed and the
		// partly filled object is still sent.
		JSONObject reqData = new JSONObject();

		try
		{
			reqData.put("OrderId", cAmount);
			reqData.put("PlanId", planId);
			reqData.put("StoreType", "coin_store");
			reqData.put("PurData", purchase.purchaseData);
			reqData.put("Signature", purchase.signature);

		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		MessageSender.send(reqData, MessageTypes.hpCode);
	}

	//=================================================================================

	@Override
	protected void onResume() {
		super.onResume();

		// Makes this activity the game server's current activity and context while it is in front.
		gameConfig.gameServer.activity = this;
		gameConfig.gameServer.context = this;

		// Registers this screen's handler again, since another screen may have replaced it while
		// this one was paused.
		ConnectionManager.setMessageHandler(handler);
		// Without a network connection, and unless a rejoin is in progress, the Maintenance screen
		// opens with value 1 in a new task.
		if (!PreferenceManager.isNetworkConnected() && !gameConfig.isRejoinOn) {
			Intent in = new Intent(Coin_per.this, Maintenance.class);
			in.putExtra("value", 1);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}

	//=================================================================================

	@Override
	public void onClick(View a)
	{
		// Only the close button is wired to this listener. It plays the click animation, then
		// finishes with the same exit transition as Back.
		if(a == closeButton)
		{
			closeButton.startAnimation(my);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}

	//=================================================================================

	@Override
	public void onBackPressed()
	{
		// Back closes the store with the same exit animation as the close button.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	//=================================================================================
}
