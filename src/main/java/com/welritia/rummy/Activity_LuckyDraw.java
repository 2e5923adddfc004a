/*
 * Runs the lucky draw screen of a rummy app, where the player picks one card from a suit and
 * claims it by in-app purchase, by games played or by invited friends. Startup scales the layout,
 * sets up billing and posts the server's replies to one Handler, which fills the tabs. The tracker
 * data in appState.tracker.opsData must arrive before loadPlanFromConfig and
 * requestLuckyDrawStatus can run. A status reply records owned cards in myCards and rebuilds the
 * card strip without them. A tapped card is marked through its view tag, and claimCard reads that
 * tag to send a claim or start a purchase.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.LuckyDrawWinnerAdapter;

import com.inapp.billing.Inventory;
import com.inapp.billing.Purchase;

import java.util.ArrayList;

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
 * Listens for clicks on its own buttons and card views, and for changes in both radio groups. All
 * UI state lives in these fields and changes only on the main thread, through listeners and the
 * Handler callback.
 */
public class Activity_LuckyDraw extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	TextView								inviteText, myCardDesc, winnerText, orText, playNowText, messageText, buyCardDesc, noDataText, titleText, extraText;

	RadioGroup								suitGroup, tabGroup;
	RadioButton								buyCardRadio, myCardRadio, winnerRadio;
	RelativeLayout							myCardLayout;
	LinearLayout							buyCardLayout, cardList, myCardContainer, myCardList, winnerLayout;
	ImageView								winnerCard, myCardNext, myCardPrev, arrowNext, arrowPrev, closeButton;
	HorizontalScrollView					cardScroller, myCardScroller;
	Button									buyButton, playNowButton, inviteButton;
	ListView								winnerList;
	FrameLayout								background;
	/**
	 * Holds the card views in the buy strip for the current suit; populateCards replaces the list,
	 * and onClick and claimCard walk it to find the tapped card.
	 */
	ArrayList< ImageView >					cardViews;
	/**
	 * The four counters below are overwritten by each status reply in applyLuckyDrawData and drive
	 * the text and enabled state of the play-now and invite buttons.
	 */
	int										gamesPlayed			= 0;
	int										freeGameFlag		= 0;
	int										friendCount			= 0;
	int										freeFriendFlag		= 0;
	/**
	 * Card strings owned by the player, as the server sends them, for example "f-5". An empty
	 * array means no owned cards, so populateCards shows all 13 of a suit.
	 */
	JSONArray								myCards				= new JSONArray();
	/**
	 * Colour filter for the selected card: alpha 150 of 255, so the card stays partly visible
	 * under the tint.
	 */
	int										selectedColor		= Color.argb(150, 255, 216, 74);
	/**
	 * Fully transparent filter, which removes the selection tint from every card that is not
	 * chosen.
	 */
	int										normalColor			= Color.argb(0, 0, 0, 0);
	/**
	 * Each dialog is built on first use and then reused; onDestroy dismisses any that are still
	 * showing.
	 */
	Dialog									thanksDialog, buyDialog, messageDialog;
	ProgressDialog2							loadingDialog;
	Handler									handler;
	/**
	 * selectedCard is filled by claimCard in the "f-5" form and read later by purchaseListener.
	 * planId, price and skuId come from loadPlanFromConfig.
	 */
	String									selectedCard, planId, price, skuId;
	GameConfig								appState			= GameConfig.getInstance();

	/**
	 * Set by setupBilling and cleared in onDestroy. While it is null, purchases are skipped and
	 * onActivityResult returns at once.
	 */
	com.inapp.billing.BillingHelper								billingHelper;

	/**
	 * Builds the screen, sizes every view against a 1280x720 design, registers listeners and
	 * creates the Handler before the first server request is sent. The fixed order matters:
	 * replies go to handler, so it must exist before MessageSender.send is called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckydraw);
		loadingDialog = new ProgressDialog2(Activity_LuckyDraw.this);

		long chips = appState.heartbeatInterval;
		// The chip amount shown in the text comes from appState.heartbeatInterval, formatted
		// through appState.formatNumber. The same text is set on both the buy tab and the my-card
		// tab.
		String desc = "Choose any card and wait for the lucky card Annoucement At 5:30 AM(IST). If selected card matches with Lucky card you will get " + appState.formatNumber(chips) + " chips for Free! If it's purchased card. You will get 5X  Bonus Chips! Winner will be declared at 05:30 AM (IST). Choose more cards to increase your Winning Chances.";

		background = (FrameLayout) findViewById(R.id.lucky_draw_bk);

		extraText = (TextView) findViewById(R.id.luckydraw_extra);
		orText = (TextView) findViewById(R.id.textor);

		titleText = (TextView) findViewById(R.id.luckydraw_title);

		buyCardLayout = (LinearLayout) findViewById(R.id.buycard_layout);
		buyCardDesc = (TextView) findViewById(R.id.buycard_desc);
		buyCardDesc.setText(desc + "");
		arrowPrev = (ImageView) findViewById(R.id.arrow_pre);
		arrowNext = (ImageView) findViewById(R.id.arrow_next);
		suitGroup = (RadioGroup) findViewById(R.id.rdg_suit);
		cardScroller = (HorizontalScrollView) findViewById(R.id.card_scroller);
		cardList = (LinearLayout) findViewById(R.id.card_list);
		buyButton = (Button) findViewById(R.id.buybtn);
		playNowText = (TextView) findViewById(R.id.luckydraw_playnow_txt);
		playNowButton = (Button) findViewById(R.id.luckydraw_playnow);
		inviteText = (TextView) findViewById(R.id.luckydraw_inviteFrd_txt);
		inviteButton = (Button) findViewById(R.id.luckydraw_inviteFrd);

		myCardRadio = (RadioButton) findViewById(R.id.rdb_mycard);
		buyCardRadio = (RadioButton) findViewById(R.id.rdb_buycard);
		winnerRadio = (RadioButton) findViewById(R.id.rdb_winner);

		myCardLayout = (RelativeLayout) findViewById(R.id.mycard_layout);
		myCardContainer = (LinearLayout) findViewById(R.id.mycard_container);
		noDataText = (TextView) findViewById(R.id.mycard_nodata);
		myCardPrev = (ImageView) findViewById(R.id.mycard_prev);
		myCardNext = (ImageView) findViewById(R.id.mycard_next);
		myCardScroller = (HorizontalScrollView) findViewById(R.id.mycard_scroller);
		myCardList = (LinearLayout) findViewById(R.id.mycard_list);
		myCardDesc = (TextView) findViewById(R.id.mycard_desc);
		myCardDesc.setText(desc + "");

		winnerText = (TextView) findViewById(R.id.winner_txt);
		winnerLayout = (LinearLayout) findViewById(R.id.winner_layout);
		winnerCard = (ImageView) findViewById(R.id.winner_card);
		winnerList = (ListView) findViewById(R.id.winner_listview);

		tabGroup = (RadioGroup) findViewById(R.id.rdg_btn);
		closeButton = (ImageView) findViewById(R.id.close_btn);

		// Text sizes are in raw pixels from scaleWidth, so they follow the screen and not the
		// system font scale.
		myCardDesc.setTypeface(appState.boldTypeface);
		myCardDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		winnerText.setTypeface(appState.boldTypeface);
		winnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));

		titleText.setTypeface(appState.boldTypeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(50));

		buyCardRadio.setText(getString(R.string.BuyCard));
		buyCardRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));

		myCardRadio.setText(getString(R.string.MyCard));
		myCardRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));

		winnerRadio.setText(getString(R.string.Winner));
		winnerRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));

		buyCardRadio.setTypeface(appState.boldTypeface);
		myCardRadio.setTypeface(appState.boldTypeface);
		winnerRadio.setTypeface(appState.boldTypeface);

		buyButton.setTypeface(appState.boldTypeface);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		buyCardDesc.setTypeface(appState.boldTypeface);
		buyCardDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(22));
		playNowText.setTypeface(appState.boldTypeface);
		playNowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

		noDataText.setTypeface(appState.boldTypeface);
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
		extraText.setTypeface(appState.boldTypeface);
		extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		orText.setTypeface(appState.boldTypeface);
		orText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
		playNowButton.setTypeface(appState.boldTypeface);
		playNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));

		arrowNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pages forward by one visible width of the strip. For a 600 px wide scroller at
				// scrollX 0, the target becomes 600.
				int maxscroll = cardScroller.getWidth();
				cardScroller.smoothScrollTo(cardScroller.getScrollX() + maxscroll, cardScroller.getScrollY());
			}
		});

		arrowPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int maxscroll = cardScroller.getWidth();
				cardScroller.smoothScrollTo(cardScroller.getScrollX() - maxscroll, cardScroller.getScrollY());
			}
		});

		myCardNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int maxscroll = myCardScroller.getWidth();
				myCardScroller.smoothScrollTo(myCardScroller.getScrollX() + maxscroll, myCardScroller.getScrollY());
			}
		});

		myCardPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int maxscroll = myCardScroller.getWidth();
				myCardScroller.smoothScrollTo(myCardScroller.getScrollX() - maxscroll, myCardScroller.getScrollY());
			}
		});
		// ///resize code
		LinearLayout.LayoutParams param9 = (LinearLayout.LayoutParams) findViewById(R.id.card_list).getLayoutParams();
		// The sizes below are design pixels passed through scaleHeight and scaleWidth. The values
		// are set on the existing LayoutParams objects, which the views read at their first
		// layout.
		param9.height = scaleHeight(130);

		FrameLayout.LayoutParams param10 = (FrameLayout.LayoutParams) findViewById(R.id.close_btn).getLayoutParams();
		param10.height = scaleWidth(81);
		param10.width = scaleWidth(81);

		FrameLayout.LayoutParams param11 = (FrameLayout.LayoutParams) findViewById(R.id.lucky_draw_bk).getLayoutParams();
		// The background gets the full 1280x720 design size, so on a screen that matches that base
		// it fills the screen exactly.
		param11.height = scaleHeight(720);
		param11.width = scaleWidth(1280);

		FrameLayout.LayoutParams param20 = (FrameLayout.LayoutParams) findViewById(R.id.luckydraw_frm1).getLayoutParams();
		param20.width = scaleWidth(900);
		param20.leftMargin = param20.rightMargin = scaleWidth(10);
		param20.topMargin = param20.bottomMargin = scaleHeight(10);

		FrameLayout.LayoutParams param21 = (FrameLayout.LayoutParams) findViewById(R.id.buycard_layout).getLayoutParams();
		param21.width = scaleWidth(900);
		param21.topMargin = scaleHeight(120);

		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) findViewById(R.id.lucydraw_lin1).getLayoutParams();
		param1.topMargin = scaleHeight(10);

		LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) findViewById(R.id.arrow_pre).getLayoutParams();
		param2.height = scaleHeight(65);
		param2.width = scaleWidth(38);
		param2.bottomMargin = scaleHeight(30);

		LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) findViewById(R.id.arrow_next).getLayoutParams();
		param3.height = scaleHeight(65);
		param3.width = scaleWidth(38);
		param3.bottomMargin = scaleHeight(30);

		LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_rel1).getLayoutParams();
		param4.leftMargin = param4.rightMargin = scaleWidth(10);

		LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) findViewById(R.id.rdb_club).getLayoutParams();
		param5.height = scaleHeight(123);
		param5.width = scaleWidth(122);

		LinearLayout.LayoutParams param6 = (LinearLayout.LayoutParams) findViewById(R.id.rdb_heart).getLayoutParams();
		param6.height = scaleHeight(123);
		param6.width = scaleWidth(122);

		LinearLayout.LayoutParams param7 = (LinearLayout.LayoutParams) findViewById(R.id.rdb_diamond).getLayoutParams();
		param7.height = scaleHeight(123);
		param7.width = scaleWidth(122);

		LinearLayout.LayoutParams param8 = (LinearLayout.LayoutParams) findViewById(R.id.rdb_spade).getLayoutParams();
		param8.height = scaleHeight(123);
		param8.width = scaleWidth(122);

		RelativeLayout.LayoutParams param12 = (RelativeLayout.LayoutParams) findViewById(R.id.card_scroller).getLayoutParams();
		param12.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams param13 = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_lin1).getLayoutParams();
		param13.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams param14 = (LinearLayout.LayoutParams) findViewById(R.id.buybtn).getLayoutParams();
		param14.height = scaleHeight(68);
		param14.width = scaleWidth(232);

		LinearLayout.LayoutParams param15 = (LinearLayout.LayoutParams) findViewById(R.id.textor).getLayoutParams();
		param15.leftMargin = param15.rightMargin = scaleWidth(10);

		param15.topMargin = scaleHeight(10);

		LinearLayout.LayoutParams param16 = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_playnow).getLayoutParams();
		param16.height = scaleHeight(68);
		param16.width = scaleWidth(232);

		FrameLayout.LayoutParams param17 = (FrameLayout.LayoutParams) findViewById(R.id.mycard_layout).getLayoutParams();
		param17.height = scaleHeight(500);
		param17.topMargin = scaleHeight(120);

		LinearLayout.LayoutParams param18 = (LinearLayout.LayoutParams) findViewById(R.id.mycard_prev).getLayoutParams();
		param18.height = scaleHeight(38);
		param18.width = scaleWidth(65);

		LinearLayout.LayoutParams param19 = (LinearLayout.LayoutParams) findViewById(R.id.luckydraw_rel2).getLayoutParams();
		param19.leftMargin = param19.rightMargin = scaleWidth(20);

		RelativeLayout.LayoutParams param22 = (RelativeLayout.LayoutParams) findViewById(R.id.mycard_scroller).getLayoutParams();
		param22.topMargin = scaleHeight(20);
		param22.width = scaleWidth(540);

		LinearLayout.LayoutParams param23 = (LinearLayout.LayoutParams) findViewById(R.id.mycard_next).getLayoutParams();
		param23.height = scaleHeight(38);
		param23.width = scaleWidth(65);

		LinearLayout.LayoutParams param23B = (LinearLayout.LayoutParams) findViewById(R.id.mycard_nodata).getLayoutParams();
		param23B.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams param24 = (LinearLayout.LayoutParams) findViewById(R.id.mycard_desc).getLayoutParams();
		param24.topMargin = scaleHeight(10);

		FrameLayout.LayoutParams param25 = (FrameLayout.LayoutParams) findViewById(R.id.winner_layout).getLayoutParams();
		param25.height = scaleHeight(500);
		param25.topMargin = scaleHeight(160);

		LinearLayout.LayoutParams param26 = (LinearLayout.LayoutParams) findViewById(R.id.winner_card).getLayoutParams();
		param26.height = scaleHeight(214);
		param26.width = scaleWidth(156);

		LinearLayout.LayoutParams param27 = (LinearLayout.LayoutParams) findViewById(R.id.winner_listview).getLayoutParams();
		param27.width = scaleWidth(900);

		FrameLayout.LayoutParams param29 = (FrameLayout.LayoutParams) findViewById(R.id.luckydraw_title).getLayoutParams();
		param29.topMargin = scaleHeight(20);

		FrameLayout.LayoutParams param28 = (FrameLayout.LayoutParams) findViewById(R.id.rdg_btn).getLayoutParams();
		param28.topMargin = scaleHeight(100);
		param28.height = scaleHeight(58);
		param28.width = scaleWidth(900);

		// ///resize code end

		try {
			// Billing setup is tried early. If it throws, it is tried again when the tracker reply
			// comes back, because both places check for null first.
			if (billingHelper == null) setupBilling();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The default tab is checked before the listener is registered, so this call does not run
		// selectTab. The buy panel's first visibility comes from the layout itself.
		tabGroup.check(R.id.rdb_buycard);
		tabGroup.setOnCheckedChangeListener(Activity_LuckyDraw.this);
		suitGroup.setOnCheckedChangeListener(Activity_LuckyDraw.this);
		closeButton.setOnClickListener(Activity_LuckyDraw.this);
		buyButton.setOnClickListener(Activity_LuckyDraw.this);
		playNowButton.setOnClickListener(Activity_LuckyDraw.this);
		inviteButton.setOnClickListener(Activity_LuckyDraw.this);

		try {
			// This fills the buy strip at once for whichever suit is checked in the layout.
			// myCards is still empty here, so all 13 cards appear until a status reply arrives.
			populateCards(suitGroup.getCheckedRadioButtonId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// if its fresh process create handler to manage lost and re-established
		// connections
		handler = new Handler(new Handler.Callback() {
			// Runs each server message on the main thread. The blocks test msg.what one by one
			// with no else, so one message can match at most one block.
			@Override
			public boolean handleMessage(Message msg) {
				// connection lost
				if (msg.what == 70) {
					// Reuses the loading dialog to tell the player that the connection is being
					// restored; code 71 hides it again.
					showLoading(getString(R.string.Re_establishing_lost_connection));
				}

				if (msg.what == 71) {
					try {
						loadingDialog.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Code 1066 only hides the loading dialog.
				if (msg.what == 1066) {
					try {
						loadingDialog.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// lucky card and winner list
				if (msg.what == 1100) {
					try {
						try {
							loadingDialog.hide();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The reply must hold an object under JsonKeys.data. Any parse error is
						// caught below, and then the winner panel is not shown.
						JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject(JsonKeys.data);

						// An empty data object means there is no lucky card yet, so the image is
						// cleared and the winner panel is shown without a list.
						if (data.length() > 0) {
							JSONArray wlist = data.getJSONArray(JsonKeys.winners);

							String lcard = data.getString("lCard");

							// Turns the server's card string into a drawable name. For example
							// "K-13" becomes "k13", the same naming that populateCards uses.
							lcard = lcard.toLowerCase().replace("-", "");
							// getIdentifier returns 0 when there is no drawable of that name.
							int resid = getResources().getIdentifier(lcard, "drawable", getPackageName());
							winnerCard.setImageResource(resid);

							// winnerText is shown only when the winner array is empty. Otherwise
							// the adapter fills the list from the raw JSONArray.
							if (wlist.length() > 0) {
								LuckyDrawWinnerAdapter adapter = new LuckyDrawWinnerAdapter(wlist, Activity_LuckyDraw.this);
								winnerList.setAdapter(adapter);
								winnerText.setVisibility(View.GONE);
							} else {
								winnerText.setVisibility(View.VISIBLE);
							}
						} else {
							winnerCard.setImageDrawable(null);
							winnerCard.setBackgroundResource(0);
						}

						// Shows the winner panel only once the reply has arrived. The tab click
						// itself only sends the request and shows a loading message.
						showPanel(winnerLayout);

						titleText.setText(getString(R.string.luck_card_and_winner));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Both status codes carry the same payload shape, so they share one parser. A
				// parse failure leaves the earlier counters and cards in place.
				if (msg.what == 1101 || msg.what == 1102) {
					try {
						loadingDialog.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						applyLuckyDrawData(msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// tracker json received
				if (msg.what == 1093) {
					try {
						// Keeps the tracker data in shared app state, so later visits skip the
						// request in onCreate.
						appState.tracker.opsData = new JSONObject(msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The plan must be read first so that skuId is set before billing queries the
					// inventory and before the buy button is tapped.
					loadPlanFromConfig();

					try {
						if (billingHelper == null) setupBilling();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Asks for the draw status only after the tracker data is loaded; the reply
					// comes back as 1101 or 1102.
					requestLuckyDrawStatus();
				}

				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing for a Handler built from just a callback.
				return false;
			}
		});// handler

		// The loading message stays up until a status, winner or reconnect reply hides it.
		showLoading(getResources().getString(R.string.PleaseWait));

		ConnectionManager.setMessageHandler(handler); // the reply to this screen's first request may come before onResume
		// An empty opsData means the tracker data has not been loaded yet in this process. Its
		// reply, code 1093, continues the flow.
		if (appState.tracker.opsData.length() <= 0) {
			// request for tracker json
			MessageSender.send(new JSONObject(), MessageTypes.opsCode);

		} else {
			// With tracker data already loaded, the plan and the status request run at once,
			// without waiting for a reply.
			loadPlanFromConfig();
			requestLuckyDrawStatus();
		}
	}

	/**
	 * Wraps the loading dialog so that a failure while showing it only logs a stack trace. The +
	 * "" turns a null msg into the text "null".
	 */
	private void showLoading(String msg) {
		try {
			loadingDialog.showMessage(msg + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** scale activity layout by screen height. */
	private int scaleHeight(int y) {
		// Maps a length on the 720 design axis through appState.screenWidth, multiplying first so
		// integer division loses less. With screenWidth 1080 and y = 130, it gives 1080*130/720 =
		// 195.
		return (appState.screenWidth * y) / 720;
	}

	/** scale activity layout by screen width */
	private int scaleWidth(int x) {
		// Maps a length on the 1280 design axis through appState.screenHeight. With screenHeight
		// 1920 and x = 81, it gives 1920*81/1280 = 121 after integer division.
		return (appState.screenHeight * x) / 1280;
	}

	// reads inappid,price,planid from configjson
	public final void loadPlanFromConfig() {
		// read plans details

		try {
			// Stays 0 when no entry matches, so the first plan in the array is used.
			int index = 0;
			JSONObject configJson = appState.tracker.opsData;
			// Scans every entry and keeps the last one whose InAppId is "rummyluckydraw". An entry
			// without InAppId throws and ends the scan in the catch.
			for (int i = 0; i < configJson.getJSONArray(JsonKeys.data).length(); i++) {
				String tid = configJson.getJSONArray(JsonKeys.data).getJSONObject(i).getString("InAppId");
				if (tid.equals("rummyluckydraw")) {
					index = i;
				}
			}

			// select required json
			JSONObject details = configJson.getJSONArray(JsonKeys.data).getJSONObject(index);

			// All three keys must be present, or the JSONException sends control to the catch.
			planId = details.getString(JsonKeys.planId);
			price = details.getString("Price");
			skuId = details.getString("InAppId");
			// make inapp button
			buyButton.setText(getString(R.string.Buy) + " $" + price);

			// Logs the plan id, price, product id and button text that were read.
			Logger.log("TTTTTTTTTTTTTID::" + planId + "  Price:" + price + "  SKUID:" + skuId + "   BUY:" + buyButton.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			// If there is no usable plan, the screen closes, because buying would have no product
			// id or price.
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}

	/**
	 * Closes with the same exit animation as the close button, instead of the default transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * Parses a status reply and updates the counters, button states and owned-card strip. It ends
	 * on the buy tab, with the strip rebuilt so that owned cards are gone. Throws JSONException
	 * when data, luckyD, gp, gfc, the invited-friends key, cards, or both gfic and gifc are
	 * missing.
	 */
	protected final void applyLuckyDrawData(String liveMessage) throws JSONException {
		JSONObject data = new JSONObject(liveMessage).getJSONObject(JsonKeys.data);

		JSONObject lucky = data.getJSONObject("luckyD");

		// gp counts games played. gfc is a flag where 1 disables the free card earned by games.
		gamesPlayed = lucky.getInt("gp");
		freeGameFlag = lucky.getInt("gfc");
		friendCount = lucky.getInt(JsonKeys.invitedFriends);

		// The friend flag is read from "gfic" when present, and from "gifc" otherwise.
		if (lucky.has("gfic"))
			freeFriendFlag = lucky.getInt("gfic");
		else
			freeFriendFlag = lucky.getInt("gifc");

		myCards = lucky.getJSONArray(JsonKeys.cards);

		// Shows progress as a count over a target. The games target is appState.maxRetryDelay and
		// the friends target is appState.shortTimeoutMs.
		playNowText.setText(getString(R.string.Games) + " : " + gamesPlayed + "/" + appState.maxRetryDelay);
		inviteText.setText(getString(R.string.Friends) + " : " + friendCount + "/" + appState.shortTimeoutMs);

		// Below the target the button starts a game. At or past it, the button offers a free card,
		// which is disabled and dimmed to 0.7 alpha once freeGameFlag is 1. onClick tells the two
		// modes apart by the button text alone.
		if (gamesPlayed < appState.maxRetryDelay) {
			playNowButton.setEnabled(true);
			com.nineoldandroids.view.ViewHelper.setAlpha(playNowButton, (float) 1.0);
			playNowButton.setText(getString(R.string.PlayNowBtn));
		} else {
			// For example, with gamesPlayed 5 and a target of 5, a freeGameFlag of 0 leaves
			// "GetFreeCard" enabled, and 1 disables it.
			if (freeGameFlag == 1) {
				playNowButton.setText(getString(R.string.GetFreeCard));
				playNowButton.setEnabled(false);
				com.nineoldandroids.view.ViewHelper.setAlpha(playNowButton, (float) 0.7);
			} else {
				playNowButton.setText(getString(R.string.GetFreeCard));
				playNowButton.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(playNowButton, (float) 1.0);
			}
		}

		// Uses the same three states as the play-now button, with friendCount against
		// appState.shortTimeoutMs and freeFriendFlag as the claimed flag.
		if (friendCount < appState.shortTimeoutMs) {
			inviteButton.setEnabled(true);
			com.nineoldandroids.view.ViewHelper.setAlpha(inviteButton, (float) 1.0);
			inviteButton.setText(getString(R.string.InviteFriends));
		} else {
			if (freeFriendFlag == 1) {
				inviteButton.setText(getString(R.string.GetFreeCard));
				inviteButton.setEnabled(false);
				com.nineoldandroids.view.ViewHelper.setAlpha(inviteButton, (float) 0.7);
			} else {
				inviteButton.setText(getString(R.string.GetFreeCard));
				inviteButton.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(inviteButton, (float) 1.0);
			}
		}

		// fill card view
		myCardList.removeAllViews();
		// The strip is cleared first, so repeated status replies never stack duplicate card views.
		noDataText.setText(getString(R.string.NoCards));

		// With no owned cards the container is made INVISIBLE, not GONE, so it keeps its space
		// while the no-data text shows.
		if (myCards.length() > 0) {
			for (int i = 0; i < myCards.length(); i++) {
				// Normalises the card string the same way as the winner card, so "F-5" becomes the
				// drawable name "f5".
				String cardValue = myCards.getString(i).replace("-", "").toLowerCase();

				ImageView card = new ImageView(Activity_LuckyDraw.this);
				// Owned cards are sized from screen height alone. With screenHeight 1280, the
				// values are 110 and 110*164/110 = 164.
				int height = appState.screenHeight * 110 / 1280;
				int width = height * 164 / 110;
				// The constructor takes width then height, so each card is 110 wide and 164 tall
				// on a 1280 screen.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, width);
				layoutParams.setMargins(0, 0, dp(5), 0);
				card.setLayoutParams(layoutParams);

				// Looks up the drawable by name; getIdentifier gives 0 when the name has no
				// drawable.
				int resid = getResources().getIdentifier(cardValue, "drawable", getPackageName());
				card.setImageResource(resid);

				if (myCardList != null) myCardList.addView(card);
			}

			// Shows the strip and hides the no-data text whenever at least one card was added.
			noDataText.setVisibility(View.GONE);
			myCardContainer.setVisibility(View.VISIBLE);
		} else {
			myCardContainer.setVisibility(View.INVISIBLE);
			noDataText.setVisibility(View.VISIBLE);
		}

		// The tab listener is already registered here, so check may call selectTab as well as the
		// direct call below. Both calls show the buy panel.
		tabGroup.check(R.id.rdb_buycard);
		selectTab(R.id.rdb_buycard);
		// Rebuilds the buy strip so that cards the player now owns drop out of it.
		populateCards(suitGroup.getCheckedRadioButtonId());
	}

	/**
	 * One callback serves both radio groups, told apart by identity. The tab group switches panels
	 * and the suit group rebuilds the card strip.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == tabGroup) selectTab(checkedId);

		if (group == suitGroup) {
			try {
				populateCards(checkedId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the buy strip with the ranks 1 to 13 of the chosen suit, leaving out ranks already
	 * in myCards. Each new card is unselected and uses this activity as its click listener. Throws
	 * JSONException if an entry in myCards is not a string.
	 */
	private void populateCards(int checkedId) throws JSONException {

		String prefix = "";
		int suit = 0;

		// Maps the suit button to a drawable prefix and a suit digit. The digit becomes the first
		// figure of each card view's id.
		if (checkedId == R.id.rdb_club) {
			prefix = "f";
			suit = 1;
		}

		if (checkedId == R.id.rdb_heart) {
			prefix = "l";
			suit = 2;
		}

		if (checkedId == R.id.rdb_diamond) {
			prefix = "c";
			suit = 3;
		}

		if (checkedId == R.id.rdb_spade) {
			prefix = "k";
			suit = 4;
		}

		// Replacing cardViews drops any earlier selection, so changing suit clears the chosen
		// card.
		cardList.removeAllViews();
		cardViews = new ArrayList< ImageView >();

		// x runs from 0 to 12 and stands for ranks 1 to 13, so the drawable name is prefix plus
		// rank, for example "l12".
		for (int x = 0; x < 13; x++) {
			boolean added = false;

			// Linear scan over owned cards for each rank: 13 times the number of owned cards
			// comparisons. Dashes and case are ignored, so "L-12" matches "l12".
			for (int i = 0; i < myCards.length(); i++) {
				if (myCards.getString(i).toLowerCase().replace("-", "").equals(prefix + (x + 1))) {
					added = true;
					break;
				}
			}

			// Only cards the player does not own are shown and can be clicked.
			if (!added) {
				ImageView card = new ImageView(Activity_LuckyDraw.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(50), LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, 0, dp(5), 0);
				card.setLayoutParams(layoutParams);
				// The tag holds the selection as a Boolean. claimCard casts it back, so every card
				// view must get a tag here.
				card.setTag(false);

				// Yields 0 when there is no drawable with the built name.
				int resid = getResources().getIdentifier(prefix + (x + 1), "drawable", getPackageName());

				card.setImageResource(resid);

				// The id is the suit digit followed by the rank. Heart 12 gives "2"+"12", so 212,
				// and spade 13 gives 413. Every such id has at most three digits, which onClick
				// uses to tell cards from buttons.
				card.setId(Integer.parseInt(suit + "" + (x + 1)));

				cardViews.add(card);

				if (cardList != null) cardList.addView(card);
			}
		}

		// Listeners are attached after the loop, to the same views the strip now holds.
		for (int i = 0; i < cardViews.size(); i++) {
			cardViews.get(i).setOnClickListener(this);
		}
	}

	/**
	 * Converts a base size to pixels. The base is doubled on xlarge screens and raised by half on
	 * large screens, then multiplied by display density and rounded. With val 50 on a large screen
	 * at density 2.0, it gives 75 and then 150.
	 */
	private int dp(int val) {

		// automatic desity based sizing View
		Configuration config = getResources().getConfiguration();
		// Masks out the size class from screenLayout, which packs other flags into the same int.
		int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isLargeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (isLargeScreen) val = val * 2;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) val = (int) (val * 1.5);

		Resources r = getApplicationContext().getResources();
		// Math.round on the float product rounds to the nearest pixel instead of truncating.
		int px = Math.round(val * r.getDisplayMetrics().density);
		return px;

	}

	/**
	 * Switches the visible panel and the tab bar background to match the checked tab. For the
	 * winner tab it sends a request and waits for the reply before showing anything.
	 */
	private void selectTab(int id) {

		if (id == R.id.rdb_mycard) {

			showMyCardTab();
			winnerText.setVisibility(View.GONE);
			tabGroup.setBackgroundResource(R.drawable.leftbtn);
		}

		if (id == R.id.rdb_buycard) {
			showBuyCardTab();
			winnerText.setVisibility(View.GONE);
			tabGroup.setBackgroundResource(R.drawable.middlbtn);
		}

		// The winner panel and title are set only in the 1100 handler, once the list arrives.
		if (id == R.id.rdb_winner) {
			// show winner view
			requestWinnerList();
			tabGroup.setBackgroundResource(R.drawable.rightbtn);
		}

	}

	// methods to request data from rummy server
	static void requestLuckyDrawStatus() {
		// Sends an empty request. The reply comes back to the Handler as 1101 or 1102.
		MessageSender.send(new JSONObject(), MessageTypes.gmlcCode);
	}

	/**
	 * Shows a loading message, which the 1100 reply hides.
	 */
	private void requestWinnerList() {
		showLoading(getResources().getString(R.string.Loading));
		MessageSender.send(new JSONObject(), MessageTypes.lwlCode);
	}

	private void showMyCardTab() {
		showPanel(myCardLayout);
		titleText.setText(getString(R.string.MyCard));

		// check for scroll availibility
		if (myCardScroller.canScrollHorizontally(1) && myCardScroller.canScrollHorizontally(-1)) {
			// Both arrows are full opacity only when the strip can scroll both ways. At either
			// end, or with no overflow at all, both are dimmed to 0.6.
			com.nineoldandroids.view.ViewHelper.setAlpha(myCardPrev, (float) 1.0);
			com.nineoldandroids.view.ViewHelper.setAlpha(myCardNext, (float) 1.0);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(myCardPrev, (float) 0.6);
			com.nineoldandroids.view.ViewHelper.setAlpha(myCardNext, (float) 0.6);
		}
	}

	private void showBuyCardTab() {
		showPanel(buyCardLayout);
		titleText.setText(getString(R.string.BuyCard));
	}

	/**
	 * Hides all three panels and then shows the one passed in, so exactly one of them is visible
	 * afterwards.
	 */
	final void showPanel(View v) {
		myCardLayout.setVisibility(View.GONE);
		buyCardLayout.setVisibility(View.GONE);
		winnerLayout.setVisibility(View.GONE);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles card taps and the four buttons. A card tap can match only the first block, because
	 * button views never have a short id.
	 */
	@Override
	public void onClick(View view) {
		// Card views carry ids of at most three digits from populateCards. Views from the layout
		// carry generated resource ids, which are much longer.
		if (String.valueOf(view.getId()).length() <= 3) { // cards
			ImageView selectedCard1 = (ImageView) view;
			String value = selectedCard1.getId() + "";
			// Splits the id into suit and rank. For id 110, suit is 1 and rank is 10, which gives
			// "f10"; that local string is only logged.
			int suit = Integer.parseInt(String.valueOf(value.charAt(0)));
			int card = Integer.parseInt(value.substring(1, value.length()));
			String selectedCard = "";
			if (suit == 1) selectedCard = "f" + card;
			if (suit == 2) selectedCard = "l" + card;
			if (suit == 3) selectedCard = "c" + card;
			if (suit == 4) selectedCard = "k" + card;

			Logger.log("Card " + selectedCard);

			// Tints only the tapped card and sets its tag to true, while every other card is
			// reset. This keeps at most one selected card for claimCard.
			for (int i = 0; i < cardViews.size(); i++) {
				if (selectedCard1.getId() == cardViews.get(i).getId()) {
					cardViews.get(i).setTag(true);
					cardViews.get(i).setColorFilter(selectedColor);
				} else {
					cardViews.get(i).setTag(false);
					cardViews.get(i).setColorFilter(normalColor);
				}
			}
		}

		if (view == playNowButton) {
			// The text decides the action. "GetFreeCard" claims a free card earned by games, and
			// any other text asks Dashboard to act on message 515 and then closes.
			if (playNowButton.getText().toString().equals(getString(R.string.GetFreeCard))) claimCard(1);
			else {
				if (Dashboard.uiHandler != null) {
					Message tempMsg = new Message();
					tempMsg.what = 515;
					Dashboard.uiHandler.sendMessage(tempMsg);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		}

		if (view == inviteButton) {
			if (inviteButton.getText().toString().equals(getString(R.string.GetFreeCard))) claimCard(2);
			else {
				// A non-empty stored Facebook id opens the Invite screen, and otherwise
				// UnlockNewModes opens. This screen closes either way.
				if (PreferenceManager.getFacebookId().length() > 0) {
					startActivity(new Intent(Activity_LuckyDraw.this, Invite.class));
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				} else {
					startActivity(new Intent(Activity_LuckyDraw.this, UnlockNewModes.class));
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				}

				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		}

		// The buy button needs a selected card too. claimCard checks that before starting the
		// purchase.
		if (view == buyButton) claimCard(0);

		if (view == closeButton) {
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}

	// claimCard(0 => purchase inapp, 1=> free card, 2=> invite friend)
	private void claimCard(int value) {

		// Resets the shared field, so a purchase never carries a card left over from an earlier
		// claim.
		selectedCard = "";

		// Takes the first card whose tag is true. onClick keeps at most one.
		for (int i = 0; i < cardViews.size(); i++) {
			// Relies on populateCards setting a Boolean tag on every view, because a null tag
			// would fail when unboxed.
			if ((Boolean) cardViews.get(i).getTag() == true) {
				String intvalue = "" + cardViews.get(i).getId();
				int suit = Integer.parseInt(String.valueOf(intvalue.charAt(0))); // suit
				int rvalue = Integer.parseInt(intvalue.substring(1, intvalue.length())); // card
				if (suit == 1) selectedCard = "f-" + rvalue; // Club
				if (suit == 2) selectedCard = "l-" + rvalue; // Heart
				if (suit == 3) selectedCard = "c-" + rvalue; // Diamond
				if (suit == 4) selectedCard = "k-" + rvalue; // Spade
				break;
			}
		}

		try {
			// With no card selected, the method shows the info dialog instead and sends nothing.
			if (selectedCard.length() > 0) {
				// Proceed with requested operation

				if (value == 1) {

					// Mode 1 claims the card earned by games with clcCode, and mode 2 claims the
					// card earned by friends with clicCode. Both send the card in the "f-5" form
					// with the dash.
					showLoading(getResources().getString(R.string.PleaseWait));

					JSONObject jobj = new JSONObject();
					jobj.put("card", selectedCard);
					MessageSender.send(jobj, MessageTypes.clcCode);
				}

				if (value == 2) {

					showLoading(getResources().getString(R.string.PleaseWait));

					JSONObject jobj = new JSONObject();
					jobj.put("card", selectedCard);
					MessageSender.send(jobj, MessageTypes.clicCode);
				}

				if (value == 0) {

					try {
						// Proceed with requested operation
						if (billingHelper != null) {

							Logger.log("SKU:" + skuId);

							// The purchase result arrives in purchaseListener, which sends the
							// selectedCard set above to the server. Nothing happens while
							// billingHelper is null.
							billingHelper.launchPurchaseFlow(Activity_LuckyDraw.this, skuId, purchaseListener);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else {
				// Builds the select-a-card dialog once with a fixed message, then only shows it
				// again on later calls.
				LinearLayout.LayoutParams laprms;
				String msg = getResources().getString(R.string.please_select_lucky_card);

				// The dialog's sizes use the same design-pixel scaling as the main layout. The OK
				// button only dismisses it.
				if (buyDialog == null) {
					buyDialog = new Dialog(Activity_LuckyDraw.this, R.style.Theme_Transparent);
					buyDialog.setContentView(R.layout.activity_dialog);

					TextView title = (TextView) buyDialog.findViewById(R.id.dialog_title);
					title.setTypeface(appState.boldTypeface);
					TextView message = (TextView) buyDialog.findViewById(R.id.dialog_message);
					message.setTypeface(appState.boldTypeface);
					TextView btn_ok = (TextView) buyDialog.findViewById(R.id.dialog_btn1);
					TextView btn_no = (TextView) buyDialog.findViewById(R.id.dialog_btn2);
					btn_ok.setTypeface(appState.boldTypeface);
					btn_no.setTypeface(appState.boldTypeface);

					btn_ok.setText(getResources().getString(R.string.OK));
					btn_no.setText(getResources().getString(R.string.No));
					btn_no.setVisibility(View.GONE);

					title.setText(R.string.Info);
					message.setText(msg);

					// scaled sizes
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
					message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
					btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
					btn_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

					FrameLayout.LayoutParams laprms3 = (android.widget.FrameLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
					laprms3.height = scaleHeight(360);
					laprms3.width = scaleWidth(600);

					laprms = (android.widget.LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_line).getLayoutParams();
					laprms.height = scaleHeight(8);
					laprms.width = scaleWidth(400);

					android.widget.FrameLayout.LayoutParams laprms15 = (android.widget.FrameLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_linear).getLayoutParams();
					laprms15.bottomMargin = scaleWidth(30);

					laprms = (android.widget.LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
					laprms.width = scaleWidth(152);
					laprms.height = scaleHeight(60);

					laprms = (android.widget.LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
					laprms.width = scaleWidth(152);
					laprms.height = scaleHeight(60);
					laprms.leftMargin = scaleWidth(30);

					laprms = (android.widget.LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_title).getLayoutParams();
					laprms.topMargin = scaleHeight(10);

					laprms = (android.widget.LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_title).getLayoutParams();
					laprms.topMargin = scaleHeight(30);

					btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (buyDialog != null && buyDialog.isShowing()) {
								buyDialog.dismiss();
							}
						}
					});

				}

				// Showing the dialog is skipped while finishing or when it is already up, so
				// repeated taps do not stack windows.
				if (!isFinishing() && buyDialog != null && !buyDialog.isShowing()) {
					buyDialog.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only calls super.onPause.
	 */
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Points the shared game server and ConnectionManager back at this screen. Returning from
		// another activity would otherwise leave replies going to that one.
		super.onResume();

		// The game server keeps both a context and an activity reference, and both are set to this
		// screen.
		appState.gameServer.context = Activity_LuckyDraw.this;
		appState.gameServer.activity = Activity_LuckyDraw.this;

		// Registered again on every resume, in addition to the call in onCreate, so this screen
		// gets messages after any other activity has taken them over.
		ConnectionManager.setMessageHandler(handler);

		/* ##check if we have any network ## */
		if (PreferenceManager.isNetworkConnected() == false && !appState.isRejoinOn) {
			// Maintenance opens only when there is no network and appState.isRejoinOn is false;
			// otherwise the screen stays.
			Intent intent = new Intent(Activity_LuckyDraw.this, Maintenance.class);
			intent.putExtra("value", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			/* ## check end ## */ // else every thing is fine then stay in activity
		}
	}

	/**
	 * Creates the billing helper and starts its setup. When setup succeeds it queries the
	 * inventory, whose listener consumes any owned lucky draw purchase. Failures only show a
	 * message, and billingHelper stays set.
	 */
	final void setupBilling()
	{
		billingHelper = new com.inapp.billing.BillingHelper(this, "YOUR_BASE64_PUBLIC_KEY");

		// prepare is called before startSetup, and setup reports back through the listener below.
		billingHelper.prepare();

		billingHelper.startSetup(new com.inapp.billing.BillingHelper.OnSetupFinishedListener() {

			@Override

			public void onSetupFinished(com.inapp.billing.BillingResult result) {

				// The setup result is added to the message text through its string form.
				if (!result.isSuccess()) {

					showMessage(getString(R.string.Problem_setting_up_inapp_billing) + " : " + result);

				} else {

					try {

						// This runs only after setup succeeds; if the query throws, a generic
						// setup message is shown.
						billingHelper.queryInventoryAsync(inventoryListener);

					} catch (Exception e) {
						showMessage(getString(R.string.Problem_setting_up_inapp_billing));
					}

				}

			}

		});
	}

	/**
	 * Passes purchase flow results to the billing helper first. Only results it does not handle
	 * reach super, and nothing does while billingHelper is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling

		if (billingHelper == null) return;

		// handleActivityResult returns true when the result belonged to the purchase flow.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {

			// not handled, so handle it ourselves

			super.onActivityResult(requestCode, resultCode, data);

		} else {

			Logger.log("SERVICES","onActivityResult handled by IABUtil.");

		}

	}
	
	/**
	 * Walks the view tree depth first, from the last child to the first. It clears backgrounds and
	 * ImageView images so the drawables are no longer held by these views. Each step has its own
	 * catch, so one failing view does not stop the walk.
	 */
	private void recycleViews(ViewGroup layout)
	{
		if (layout == null) return;
		
		try {
			layout.setBackgroundResource(0);
		} catch (Exception e) {
		}
		
		// Child groups are handled by recursion before their siblings, and null children are
		// skipped.
		for (int i = layout.getChildCount() - 1; i >= 0; --i) 
		{
			 final View child = layout.getChildAt(i);
			 
			 if (child instanceof ViewGroup) recycleViews((ViewGroup) child);
			 else if(child != null)
			 {
				  try 
				  {
					if(child instanceof ImageView) 
					{
						try
						{
							((ImageView) child).setImageResource(0);
						}
						catch (Exception e) 
							{
								e.printStackTrace();
							}
					}
					
					// The background is cleared for every leaf view, not only for images.
					child.setBackgroundResource(0);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		     }
       } 
	   }

	/**
	 * Frees the UI in a fixed order: view drawables, dialogs and billing, then the loading dialog
	 * and remaining backgrounds. Each group has its own catch, so a failure in one does not skip
	 * the others.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Starts from main_frame; a missing view or failed cast is ignored here.
			recycleViews((ViewGroup) findViewById(R.id.main_frame));
		} catch (Exception e) {
		}
		
		try {

			if (buyDialog != null && buyDialog.isShowing()) buyDialog.dismiss();

			if (thanksDialog != null && thanksDialog.isShowing()) thanksDialog.dismiss();

			if (messageDialog != null && messageDialog.isShowing()) messageDialog.dismiss();

			// Disposes the helper and then clears the field. After that, onActivityResult returns
			// at once and the buy button does nothing.
			if (billingHelper != null) billingHelper.dispose();

			billingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (loadingDialog != null) {
				// Released and cleared, so no later code reuses the dialog after destruction.
				loadingDialog.release();
				loadingDialog = null;
			}

			background.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			tabGroup.setBackgroundResource(0);
			playNowButton.setBackgroundResource(0);
			buyButton.setBackgroundResource(0);
			winnerCard.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports only failed consumes; a successful consume does nothing here.
	 */
	com.inapp.billing.BillingHelper.OnConsumeFinishedListener	consumeListener		= new com.inapp.billing.BillingHelper.OnConsumeFinishedListener() {
																									@Override
																									public void onConsumeFinished(Purchase purchase, com.inapp.billing.BillingResult result) {

																										if (!result.isSuccess()) {

																											showMessage(getResources().getString(R.string.ErrorConsuming) + ": " + result);

																										}

																									}

																								};

	/**
	 * Shows msg in a shared dialog with no title, built on first use. Later calls only replace the
	 * text and show the dialog if it is hidden. messageText is set while the dialog is built, so
	 * the first call must build it before setText runs.
	 */
	final void showMessage(String msg) {

		LinearLayout.LayoutParams laprms;

		// Building once also keeps one OK listener, which dismisses only this dialog.
		if (messageDialog == null) {
			messageDialog = new Dialog(Activity_LuckyDraw.this, R.style.Theme_Transparent);
			messageDialog.setContentView(R.layout.activity_dialog);

			TextView title = (TextView) messageDialog.findViewById(R.id.dialog_title);
			title.setTypeface(appState.boldTypeface);

			title.setVisibility(View.GONE);

			// Kept in a field, unlike the other dialogs' views, because each call changes its
			// text.
			messageText = (TextView) messageDialog.findViewById(R.id.dialog_message);
			messageText.setTypeface(appState.boldTypeface);
			messageText.setPaddingRelative(0, 0, 0, appState.screenWidth * 50 / 720);

			((ImageView) messageDialog.findViewById(R.id.dialog_line)).setVisibility(View.GONE);

			TextView btn_ok = (TextView) messageDialog.findViewById(R.id.dialog_btn1);
			TextView btn_no = (TextView) messageDialog.findViewById(R.id.dialog_btn2);
			btn_ok.setTypeface(appState.boldTypeface);
			btn_no.setTypeface(appState.boldTypeface);

			btn_ok.setText(getResources().getString(R.string.OK));
			btn_no.setText(getResources().getString(R.string.No));
			btn_no.setVisibility(View.GONE);

			title.setText(R.string.Info);
			// scaled sizes
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
			btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			btn_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			FrameLayout.LayoutParams laprms3 = (android.widget.FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			laprms3.height = scaleHeight(250);
			laprms3.width = scaleWidth(600);

			laprms = (android.widget.LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_line).getLayoutParams();
			laprms.height = scaleHeight(8);
			laprms.width = scaleWidth(400);

			android.widget.FrameLayout.LayoutParams laprms15 = (android.widget.FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_linear).getLayoutParams();
			laprms15.bottomMargin = scaleHeight(10);

			laprms = (android.widget.LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
			laprms.width = scaleWidth(152);
			laprms.height = scaleHeight(60);

			laprms = (android.widget.LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			laprms.width = scaleWidth(152);
			laprms.height = scaleHeight(60);
			laprms.leftMargin = scaleWidth(30);

			laprms = (android.widget.LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_title).getLayoutParams();
			laprms.topMargin = scaleHeight(30);

			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (messageDialog != null && messageDialog.isShowing()) messageDialog.dismiss();
				}
			});

		}

		// The + "" turns a null msg into the text "null" instead of passing null.
		messageText.setText(msg + "");

		// The same guard as the other dialogs: nothing is shown while finishing, or twice.
		if (!isFinishing() && messageDialog != null && !messageDialog.isShowing()) {
			messageDialog.show();
		}
	}

	/**
	 * Runs after the setup query. A failed query shows a message, and an owned purchase of skuId
	 * is consumed.
	 */
	com.inapp.billing.BillingHelper.QueryInventoryFinishedListener	inventoryListener	= new com.inapp.billing.BillingHelper.QueryInventoryFinishedListener() {

																									@Override
																									public void onQueryInventoryFinished(com.inapp.billing.BillingResult result, Inventory inventory) {

																										if (result.isFailure()) {

																											showMessage(getString(R.string.Failed_to_query_inventory) + " : " + result);

																											return;

																										}

																										// consume an owned lucky draw purchase right away

																										Purchase gasPurchase = inventory.getPurchase(skuId);

																										// Both checks must pass before consumeAsync gets the
																										// purchase; with no owned purchase the listener does
																										// nothing.
																										if (gasPurchase != null && inventory.hasPurchase(skuId)) {

																											billingHelper.consumeAsync(inventory.getPurchase(skuId), consumeListener);

																											return;

																										}

																									}

																								};
																								
/**
 * Handles the end of the purchase flow. On failure it shows a message. On a purchase of skuId it
 * sends the order to the server, consumes the item and thanks the player.
 */
com.inapp.billing.BillingHelper.OnIabPurchaseFinishedListener	purchaseListener	= new com.inapp.billing.BillingHelper.OnIabPurchaseFinishedListener() {

																									@Override
																									public void onIabPurchaseFinished(final com.inapp.billing.BillingResult result, final Purchase purchase) {

																										// Both a failure and a cancelled flow end here with
																										// the same message, and nothing is sent.
																										if (result.isFailure()) {

																											showMessage(getResources().getString(R.string.There_is_some_problem_purchasing_this_pack));

																											return;
																										}
																										// A purchase of any other product is ignored.
																										if (purchase.sku.equalsIgnoreCase(skuId)) {

																											try {
																												loadingDialog.showMessage("");
																											} catch (Exception e) {
																												e.printStackTrace();
																											}

																											// The server request carries the order id, plan id,
																											// raw purchase data, signature and the card chosen
																											// in claimCard. A failed put is only logged, and the
																											// request is still sent.
																											JSONObject data = new JSONObject();
																											try {
																												data.put("OrderId", purchase.orderId);
																												data.put("PlanId", planId);
																												data.put("StoreType", "other_plans");
																												data.put("PurData", purchase.purchaseData);
																												data.put("Signature", purchase.signature);
																												// selectedCard was filled when the purchase started,
																												// in the "f-5" form.
																												data.put("card", selectedCard);
																											} catch (Exception e) {

																												e.printStackTrace();
																											}

																											// send event to
																											// server
																											MessageSender.send(data, MessageTypes.hpCode);
																											// consume
																											// purchased
																											// item
																											billingHelper.consumeAsync(purchase, consumeListener);

																											// Clears appState.compactLayout after a purchase of
																											// skuId.
																											appState.compactLayout = false;

																											// Built once with a fixed title and message, and
																											// shown again unchanged on each later purchase.
																											if (thanksDialog == null) {
																												thanksDialog = new Dialog(Activity_LuckyDraw.this, R.style.Theme_Transparent);
																												thanksDialog.setContentView(R.layout.activity_dialog);
																												TextView title = (TextView) thanksDialog.findViewById(R.id.dialog_title);
																												title.setTypeface(appState.boldTypeface);
																												TextView message = (TextView) thanksDialog.findViewById(R.id.dialog_message);
																												message.setTypeface(appState.boldTypeface);
																												TextView btn_ok = (TextView) thanksDialog.findViewById(R.id.dialog_btn1);
																												TextView btn_no = (TextView) thanksDialog.findViewById(R.id.dialog_btn2);
																												btn_ok.setTypeface(appState.boldTypeface);
																												btn_no.setTypeface(appState.boldTypeface);
																												LinearLayout.LayoutParams laprms;

																												btn_ok.setText(getResources().getString(R.string.OK));
																												btn_no.setText(getResources().getString(R.string.No));
																												btn_no.setVisibility(View.GONE);

																												title.setText(getResources().getString(R.string.Lucky_draw_text));
																												message.setText(getResources().getString(R.string.Thanks_for_the_purchase_You));

																												// scaled
																												// sizes
																												title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
																												message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
																												btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
																												btn_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

																												FrameLayout.LayoutParams laprms3 = (android.widget.FrameLayout.LayoutParams) thanksDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
																												laprms3.height = scaleHeight(360);
																												laprms3.width = scaleWidth(600);

																												laprms = (android.widget.LinearLayout.LayoutParams) thanksDialog.findViewById(R.id.dialog_line).getLayoutParams();
																												laprms.height = scaleHeight(8);
																												laprms.width = scaleWidth(400);

																												android.widget.FrameLayout.LayoutParams laprms15 = (android.widget.FrameLayout.LayoutParams) thanksDialog.findViewById(R.id.dialog_linear).getLayoutParams();
																												laprms15.bottomMargin = scaleWidth(30);

																												laprms = (android.widget.LinearLayout.LayoutParams) thanksDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
																												laprms.width = scaleWidth(152);
																												laprms.height = scaleHeight(60);

																												laprms = (android.widget.LinearLayout.LayoutParams) thanksDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
																												laprms.width = scaleWidth(152);
																												laprms.height = scaleHeight(60);
																												laprms.leftMargin = scaleWidth(30);

																												laprms = (android.widget.LinearLayout.LayoutParams) thanksDialog.findViewById(R.id.dialog_title).getLayoutParams();
																												laprms.topMargin = scaleHeight(30);

																												btn_ok.setOnClickListener(new View.OnClickListener() {

																													@Override
																													public void onClick(View v) {

																														if (thanksDialog != null && thanksDialog.isShowing()) {
																															thanksDialog.dismiss();
																														}
																													}
																												});

																											}

																											// Skipped while the activity is finishing, so no
																											// window is shown for a closing screen.
																											if (!isFinishing() && thanksDialog != null && !thanksDialog.isShowing()) {
																												thanksDialog.show();
																											}
																										}
																									}
																								};

}
