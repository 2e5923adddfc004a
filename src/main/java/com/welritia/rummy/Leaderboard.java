/*
 * Runs the leaderboard screen and the social dialogs opened from it: buddy chat, a friend's table
 * info, incoming buddy requests, buy-chips prompts and Facebook gift requests. onCreate installs
 * messageHandler, which wraps a LeaderboardMessageHandler, with ConnectionManager before it sends
 * the first lbCode request through MessageSender. onResume installs the handler again, so server
 * replies keep reaching this screen. Separate listener classes hold a reference to this activity
 * and read or write its package-private fields directly, such as messages, messageAdapter,
 * threadId, userId and bootValue. Sizes come from a 1280 by 720 design scaled to the device, and
 * onDestroy dismisses whichever Dialog fields are still showing.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.adapter.LeaderboardAdapter;
import app.config.ChatMessage;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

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
import utils.TimeFormatter;

public class Leaderboard extends Activity implements View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener {

	FrameLayout backgroundFrame;
	RadioGroup radioGroup;
	RadioButton friendsRadio, globalRadio;
	TextView emptyText, leaderboardTitleText;
	/**
	 * Shared singleton. This screen reads typefaces, chips, flags and URLs from it and also writes
	 * to it: gameServer.context in onResume, a screenHeight fallback in scaleWidthFloat, and
	 * unreadChatCount through the chat close listener.
	 */
	GameConfig gameState = GameConfig.getInstance();
	/**
	 * onCreate fills these crosswise from gameState, so screenWidth holds gameState.screenHeight.
	 * Everywhere in this file gameState.screenHeight is the dimension divided by 1280, and
	 * gameState.screenWidth the one divided by 720.
	 */
	int screenWidth, screenHeight;
	ImageView closeImage;
	Animation buttonAnimation;
	GameRequestDialog shareDialog;
	CallbackManager callbackManager;
	/**
	 * True while the friends tab is selected, and always true when the screen was opened from a
	 * table; onCreate and onCheckedChanged set it.
	 */
	boolean filterFriends = false;
	ProgressDialog2 loadingDialog;
	String[] ids, names, userIds, pictures, chipAmounts, ranks, fbIds, statuses;
	ListView leaderboardList;
	LeaderboardAdapter listAdapter;
	DisplayImageOptions imageOptions = null;
	/**
	 * Static, so each new instance's onCreate replaces it, and code outside this activity can
	 * reach the current handler.
	 */
	public static Handler messageHandler;
	/**
	 * Read from the "isFromTable" intent extra. When true, the tab group is hidden, the first
	 * request prefers the friends board, and the GoToTable listener routes through the playing
	 * screen's handler.
	 */
	boolean isFromTable;
	/**
	 * Both start empty. showUserInfoDialog uses friendName in its heading, and joinFriendTable
	 * sends friendId as "friend_id".
	 */
	String friendName = "", friendId = "";
	Dialog tableInfoDialog, buyChipsDialog, messageDialog;
	/**
	 * Boot value of the friend's table from the last reply that showUserInfoDialog parsed
	 * successfully.
	 */
	long bootValue;
	Dialog userInfoDialog;
	TextView headingText, gameTypeText, bootValueText;
	Button yesButton, noButton;
	String userId;
	/**
	 * Built once by showMessageScreen and then reused. While it is null, the chat views and their
	 * fields do not exist yet.
	 */
	Dialog buddiesMessageDialog = null;
	Dialog buddyRequestDialog;
	Button messageCloseButton, messageSendButton;
	TextView messageTitleText;
	ListView messageListView;
	EditText messageInput;
	/**
	 * One list object shared with messageAdapter and with both send listeners, which append to it
	 * directly. showMessageScreen clears it in place and refills it, so every holder keeps seeing
	 * the same list.
	 */
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Set to null when the chat closes or reloads. The send listeners check for null before
	 * calling notifyDataSetChanged.
	 */
	MessageAdapter messageAdapter = null;
	/**
	 * Starts empty. It is sent with each posted chat message and with the close request.
	 */
	String threadId = "";
	/**
	 * Extra factor applied on top of the 1280-based scaling for chat dialog widths and chat row
	 * widths. For example, with gameState.screenHeight at 1280 the chat frame is 1.3 * 580 = 754
	 * px wide.
	 */
	float dialogScale = 1.3f;
	/**
	 * LeaderboardChatCloseClickListener sets this to false.
	 */
	boolean awaitingReply = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialised before the CallbackManager and the GameRequestDialog in
		// sendGameRequest are created.
		FacebookSdk.sdkInitialize(getApplicationContext());

		// One manager for the activity's lifetime. Each share dialog registers its callback on it,
		// and onActivityResult forwards results to it.
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.leaderboard);

		// Created before loadLeaderboard below, because showLoading calls into this dialog.
		loadingDialog = new ProgressDialog2(this);

		screenHeight = gameState.screenWidth;
		screenWidth = gameState.screenHeight;

		isFromTable = getIntent().getBooleanExtra("isFromTable", false);

		buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		backgroundFrame = (FrameLayout) findViewById(R.id.leaderB_bk);
		friendsRadio = (RadioButton) findViewById(R.id.radio0);
		globalRadio = (RadioButton) findViewById(R.id.radio1);
		leaderboardTitleText = (TextView) findViewById(R.id.Leadar_tiltle);
		closeImage = (ImageView) findViewById(R.id.close_btn);

		emptyText = (TextView) findViewById(R.id.nulldata);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// Padding scales with width. With screenWidth 1920, scaleWidth(90) = 1920 * 90 / 1280 =
		// 135 px.
		globalRadio.setPadding(scaleWidth(90), 0, 0, 0);
		friendsRadio.setPadding(0, 0, scaleWidth(90), 0);
		friendsRadio.setTypeface(gameState.boldTypeface);
		globalRadio.setTypeface(gameState.boldTypeface);
		leaderboardTitleText.setTypeface(gameState.boldTypeface);
		friendsRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
		globalRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));

		leaderboardTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(60));
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));

		// Avatars get the photo_profile placeholder while loading, for an empty URI and on
		// failure, and are cached in memory. MessageAdapter passes these options to ImageLoader
		// for each chat row.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.displayer(new SimpleBitmapDisplayer());
		builder.showImageOnLoading(R.drawable.photo_profile);
		builder.showImageForEmptyUri(R.drawable.photo_profile);
		builder.showImageOnFail(R.drawable.photo_profile);
		builder.cacheInMemory(true);
		imageOptions = builder.build();

		closeImage.setOnClickListener(new LeaderboardCloseClickListener(this));

		// The default tab is checked before the change listener is attached. Otherwise
		// onCheckedChanged would fire and send a second global request on top of the one sent
		// below.
		radioGroup.check(R.id.radio1);
		if (isFromTable) {
			radioGroup.setVisibility(View.GONE);
		}
		radioGroup.setOnCheckedChangeListener(this);
		filterFriends = false;

		messageHandler = new Handler(new LeaderboardMessageHandler(this));

		ConnectionManager.setMessageHandler(messageHandler); // the reply to this screen's first request may come before onResume
		// From a table, filterFriends stays true even when there is no Facebook id and the request
		// falls back to the global board.
		if (isFromTable) {
			filterFriends = true;

			if (PreferenceManager.getFacebookId().length() > 0) {
				loadLeaderboard(JsonKeys.FILTER_FRIENDS);
			} else {
				loadLeaderboard(JsonKeys.FILTER_GLOBAL);
			}
		} else {
			loadLeaderboard(JsonKeys.FILTER_GLOBAL);
		}

		leaderboardList = (ListView) findViewById(R.id.listView1);

		// The layout params are edited in place without a requestLayout call. This works because
		// it happens in onCreate, before the first layout pass. The outer frame maps to the full
		// 1280 by 720 design.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.leaderB_bk).getLayoutParams();
		lp.width = scaleWidth(1280);
		lp.height = scaleHeight(720);

		FrameLayout.LayoutParams cp = (FrameLayout.LayoutParams) closeImage.getLayoutParams();
		cp.width = scaleWidth(81);
		cp.height = scaleWidth(81);

		LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) leaderboardTitleText.getLayoutParams();
		tp.topMargin = scaleHeight(20);

		FrameLayout.LayoutParams rfp = (FrameLayout.LayoutParams) findViewById(R.id.leaderB_frm_radio).getLayoutParams();
		rfp.width = scaleWidth(800);
		rfp.leftMargin = scaleWidth(40);
		rfp.topMargin = scaleHeight(120);

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		rp.width = scaleWidth(620);
		rp.height = scaleHeight(58);

		FrameLayout.LayoutParams lfp = (FrameLayout.LayoutParams) findViewById(R.id.leaderB_frm1).getLayoutParams();
		lfp.width = scaleWidth(900);
		lfp.topMargin = scaleHeight(100);

		FrameLayout.LayoutParams lvp = (FrameLayout.LayoutParams) leaderboardList.getLayoutParams();
		lvp.leftMargin = scaleWidth(16);
		lvp.rightMargin = scaleWidth(16);
		lvp.bottomMargin = scaleHeight(20);
		// The list height uses the width scale, not the height scale. With screenWidth 1920 it is
		// 750 px.
		lvp.height = scaleWidth(500);

	}

	/**
	 * Scales a length from the 720 px design height. The multiply comes before the integer divide,
	 * so precision is lost only once: with screenHeight 1080, scaleHeight(20) = 21600 / 720 = 30.
	 */
	final int scaleHeight(int value) {

		return (screenHeight * value) / 720;
	}

	/**
	 * Scales a length from the 1280 px design width, truncating. With screenWidth 1920,
	 * scaleWidth(81) = 155520 / 1280 = 121 (121.5 truncated).
	 */
	final int scaleWidth(int value) {

		return (screenWidth * value) / 1280;
	}

	/**
	 * Empty, because the clickable views on this screen get their own listener classes.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share dialog results come back here. Forwarding them to callbackManager is what makes
		// LeaderboardGameRequestCallback run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * finish comes first, then overridePendingTransition, so the exit uses activity_gone instead
	 * of the default animation. The close icon listener does the same.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * Builds a new single-button message dialog on every call and stores it in messageDialog. Only
	 * the most recent one is dismissed in onDestroy.
	 */
	protected final void showMessageDialog(String message) {
		messageDialog = new Dialog(this, R.style.Theme_Transparent);
		messageDialog.setContentView(R.layout.activity_dialog);

		TextView title = (TextView) messageDialog.findViewById(R.id.dialog_title);
		title.setTypeface(gameState.boldTypeface);
		TextView msg = (TextView) messageDialog.findViewById(R.id.dialog_message);
		msg.setTypeface(gameState.boldTypeface);
		TextView b1 = (TextView) messageDialog.findViewById(R.id.dialog_btn1);
		TextView b2 = (TextView) messageDialog.findViewById(R.id.dialog_btn2);
		b1.setTypeface(gameState.boldTypeface);
		b2.setTypeface(gameState.boldTypeface);

		b1.setText(getResources().getString(R.string.OK));
		b2.setText(getResources().getString(R.string.Cancel));
		// The shared activity_dialog layout has two buttons; this message only needs OK.
		b2.setVisibility(View.GONE);

		title.setText(R.string.Message);
		msg.setText(message);

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
		lp1.height = scaleHeight(300);
		lp1.width = scaleWidth(600);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_line).getLayoutParams();
		lp2.height = scaleHeight(8);
		lp2.width = scaleWidth(400);

		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_message).getLayoutParams();
		lp3.rightMargin = scaleWidth(5);
		lp3.leftMargin = scaleWidth(5);

		FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_linear).getLayoutParams();
		lp4.bottomMargin = scaleHeight(30);

		LinearLayout.LayoutParams lpB1 = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
		lpB1.width = scaleWidth(152);
		lpB1.height = scaleHeight(60);

		LinearLayout.LayoutParams lpB2 = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
		lpB2.width = scaleWidth(152);
		lpB2.height = scaleHeight(60);
		lpB2.leftMargin = scaleWidth(30);

		LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_title).getLayoutParams();
		lp5.topMargin = scaleHeight(30);

		// OK only dismisses; nothing else happens when the message is acknowledged.
		b1.setOnClickListener(v -> messageDialog.dismiss());

		// Showing a dialog for an activity that is finishing can fail because its window token is
		// going away, so the show is skipped in that case.
		if (!isFinishing()) {
			messageDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Points the shared game server object at this activity each time it comes to the front.
		gameState.gameServer.context = this;
		gameState.gameServer.activity = this;

		// Installed on every resume as well as in onCreate, so this screen's handler is the
		// current one whenever it is visible.
		ConnectionManager.setMessageHandler(messageHandler);

		// Opens Maintenance with value 1 only when PreferenceManager reports the server is not
		// running and gameState.isRejoinOn is false.
		if (!PreferenceManager.isNetworkConnected() && !gameState.isRejoinOn) {
			Intent intent = new Intent(Leaderboard.this, Maintenance.class);
			intent.putExtra("value", 1);
			// NEW_TASK is set on the Maintenance intent. This screen is not finished here, so it
			// stays underneath.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}

	/**
	 * Walks the view tree depth first, from the last child to the first, clearing backgrounds and
	 * ImageView images so their drawables are no longer referenced. A null group returns at once,
	 * and each failure is caught per view so the walk goes on.
	 */
	private void releaseViews(ViewGroup group) {

		if (group == null)
			return;
		try {
			group.setBackgroundResource(0);
		} catch (Exception e1) {

		}

		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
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
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The buddy request dialog is dismissed before the view tree is released, like the other
		// dialogs below, so no window outlives the activity.
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}

		try {
			// Any failure here, including a layout without main_frame, is swallowed, so the dialog
			// cleanup below still runs.
			releaseViews((FrameLayout) findViewById(R.id.main_frame));
		} catch (Exception e) {
		}

		if (tableInfoDialog != null) {
			if (tableInfoDialog.isShowing()) {
				tableInfoDialog.dismiss();
			}
		}

		if (buyChipsDialog != null) {
			if (buyChipsDialog.isShowing()) {
				buyChipsDialog.dismiss();
			}
		}

		if (messageDialog != null) {
			if (messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
		}

		if (userInfoDialog != null) {
			if (userInfoDialog.isShowing()) {
				userInfoDialog.dismiss();
			}
		}

		if (buddiesMessageDialog != null) {
			if (buddiesMessageDialog.isShowing()) {
				buddiesMessageDialog.dismiss();
			}
		}

		try {
			if (loadingDialog != null) {
				// After this, loadingDialog is null, and a late showLoading or hideLoading call
				// hits a NullPointerException that their own catch blocks absorb.
				loadingDialog.release();
				loadingDialog = null;
			}

			backgroundFrame.setBackgroundResource(0);
			closeImage.setBackgroundResource(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	/**
	 * Switches on the group's current checked id rather than the checkedId argument. Each change
	 * sends a fresh lbCode request and swaps the group background to the half that is selected;
	 * any other id is ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (group.getCheckedRadioButtonId()) {
		case R.id.radio0:
			filterFriends = true;
			loadLeaderboard(JsonKeys.FILTER_FRIENDS);
			radioGroup.setBackgroundResource(R.drawable.leftbtn);
			break;
		case R.id.radio1:
			filterFriends = false;
			loadLeaderboard(JsonKeys.FILTER_GLOBAL);
			radioGroup.setBackgroundResource(R.drawable.rightbtn);
			break;
		}
	}

	/**
	 * Shows the wait dialog, then sends {"Filter": type} with lbCode. The dialog stays up until
	 * hideLoading is called.
	 */
	public final void loadLeaderboard(String type) {
		showLoading(getResources().getString(R.string.PleaseWait));

		JSONObject object = new JSONObject();
		try {
			object.put("Filter", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		MessageSender.send(object, MessageTypes.lbCode);
	}

	/**
	 * String.valueOf turns a null message into "null". Any exception, including a released
	 * loadingDialog after onDestroy, is only printed.
	 */
	final void showLoading(String message) {
		try {
			loadingDialog.showMessage(String.valueOf(message));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Float version of width scaling against 1280, for text sizes. If gameState.screenHeight is
	 * still 0, it writes 1280 into the shared singleton, so scaling becomes one-to-one and later
	 * readers see 1280. With 1920, scaleWidthFloat(35) = 52.5.
	 */
	private float scaleWidthFloat(float value) {

		if (gameState.screenHeight == 0) {

			gameState.screenHeight = 1280;
		}

		return (gameState.screenHeight * value) / 1280f;
	}

	final void hideLoading() {
		try {
			loadingDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens (creating on first use) the chat screen and fills it with the thread's messages.
	final void showMessageScreen(String jsonString) {
		// The views are looked up and sized only on the first call. Later calls reuse them and
		// only reload the messages.
		if (buddiesMessageDialog == null) {
			buddiesMessageDialog = new Dialog(Leaderboard.this, R.style.Theme_Transparent);
			buddiesMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			buddiesMessageDialog.setContentView(R.layout.buddies_hub_message_screen);
			buddiesMessageDialog.setCancelable(false);

			FrameLayout mainFrame = (FrameLayout) buddiesMessageDialog.findViewById(R.id.main_frame);
			messageTitleText = (TextView) buddiesMessageDialog.findViewById(R.id.title);
			messageListView = (ListView) buddiesMessageDialog.findViewById(R.id.listview);
			messageInput = (EditText) buddiesMessageDialog.findViewById(R.id.edit);
			messageCloseButton = (Button) buddiesMessageDialog.findViewById(R.id.close_btn);
			messageSendButton = (Button) buddiesMessageDialog.findViewById(R.id.send_btn);

			messageTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(35));
			messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
			messageCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
			messageSendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));

			messageTitleText.setTypeface(gameState.boldTypeface);
			messageInput.setTypeface(gameState.boldTypeface);
			messageCloseButton.setTypeface(gameState.boldTypeface);
			messageSendButton.setTypeface(gameState.boldTypeface);

			messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
			messageInput.setPadding(scaleWidth(10), 0, scaleWidth(10), 0);

			// The frame keeps a 580:532 aspect ratio. With gameState.screenHeight 1280: width =
			// 1.3 * 580 = 754, height = 754 * 532 / 580 = 691.
			int width = (int) (dialogScale * ((gameState.screenHeight * 580) / 1280));
			int height = (width * 532) / 580;

			FrameLayout.LayoutParams lpMainFrame = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			mainFrame.setLayoutParams(lpMainFrame);

			LinearLayout.LayoutParams lpTitleText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The title margin is 30 out of a 445 px design height, taken from the frame height
			// just computed.
			lpTitleText.topMargin = ((height * 30) / 445);
			messageTitleText.setLayoutParams(lpTitleText);

			// The list area keeps 540:293. At 1280 it is 702 px wide and 702 * 293 / 540 = 380 px
			// tall. Its top margin scales from the 720 side.
			width = (int) (dialogScale * ((gameState.screenHeight * 540) / 1280));
			height = (width * 293) / 540;
			LinearLayout.LayoutParams lpListView = new LinearLayout.LayoutParams(width, height);
			lpListView.topMargin = ((gameState.screenWidth * 35) / 720);
			messageListView.setLayoutParams(lpListView);

			width = (int) (dialogScale * ((gameState.screenHeight * 540) / 1280));
			height = (width * 53) / 540;
			LinearLayout.LayoutParams lpInputText = new LinearLayout.LayoutParams(width, height);
			lpInputText.topMargin = ((gameState.screenWidth * 5) / 720);
			messageInput.setLayoutParams(lpInputText);

			// The close and send buttons share one width and height, 175:83. At 1280 that is 227
			// by 107 px.
			width = (int) (dialogScale * ((gameState.screenHeight * 175) / 1280));
			height = (width * 83) / 175;
			LinearLayout.LayoutParams lpCloseButton = new LinearLayout.LayoutParams(width, height);
			messageCloseButton.setLayoutParams(lpCloseButton);

			LinearLayout.LayoutParams lpSendButton = new LinearLayout.LayoutParams(width, height);
			lpSendButton.leftMargin = ((gameState.screenHeight * 18) / 1280);
			messageSendButton.setLayoutParams(lpSendButton);
		}

		// New listener instances are attached on every call and replace the previous ones.
		messageCloseButton.setOnClickListener(new LeaderboardChatCloseClickListener(this));

		messageInput.setOnEditorActionListener(new LeaderboardChatSendActionListener(this));

		messageSendButton.setOnClickListener(new LeaderboardChatSendClickListener(this));

		messageInput.setText("");

		// Cleared in place rather than replaced, because the send listeners reach this exact list
		// through the activity.
		messages.clear();
		messageAdapter = null;

		try {
			JSONObject obj = new JSONObject(jsonString);

			// Each element must hold "fu", "fun", "m", "cd" and the picture key. If any element
			// fails to parse, the loop stops, earlier entries stay in the list, and the reverse
			// below is skipped.
			JSONArray array = obj.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				ChatMessage cm = new ChatMessage();
				// The user's own messages use gameState.myAvatar as the picture. Other pictures
				// are used as-is when they contain "facebook" or "uploads" (MessageAdapter adds
				// baseUrl to the latter), otherwise baseUrl is prefixed.
				if (array.getJSONObject(i).getString("fu").equals(PreferenceManager.getPlayerId())) {
					cm.imageUrl = gameState.myAvatar;
				} else {
					if (array.getJSONObject(i).getString(JsonKeys.PICTURE).contains("facebook")) {
						cm.imageUrl = array.getJSONObject(i).getString(JsonKeys.PICTURE);
					} else {
						cm.imageUrl = (array.getJSONObject(i).getString(JsonKeys.PICTURE).contains("uploads") ? "" : gameState.baseUrl) + array.getJSONObject(i).getString(JsonKeys.PICTURE);
					}
				}
				cm.userName = array.getJSONObject(i).getString("fun");
				cm.message = array.getJSONObject(i).getString("m");
				cm.time = array.getJSONObject(i).getString("cd");
				messages.add(cm);
			}

			// The adapter shows the entries in the reverse of the server array's order. Messages
			// typed locally are appended after them.
			Collections.reverse(messages);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new adapter is always created, even after a parse failure, so the list shows whatever
		// was collected.
		messageAdapter = new MessageAdapter(Leaderboard.this, messages);
		messageListView.setAdapter(messageAdapter);
		if (buddiesMessageDialog != null) {
			if (!buddiesMessageDialog.isShowing()) {
				buddiesMessageDialog.show();
			}
		}
	}

	/**
	 * Shows where a friend is playing. Like the chat dialog, it is built and sized once, and later
	 * calls only refresh the texts from the reply.
	 */
	final void showUserInfoDialog(String reponse) {
		if (userInfoDialog == null) {

			userInfoDialog = new Dialog(Leaderboard.this, R.style.Theme_Transparent);
			userInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			userInfoDialog.setContentView(R.layout.buddies_hub_user_info);
			userInfoDialog.setCancelable(false);

			FrameLayout mainFrame = (FrameLayout) userInfoDialog.findViewById(R.id.main_frame);
			TextView title = (TextView) userInfoDialog.findViewById(R.id.title);
			ImageView line = (ImageView) userInfoDialog.findViewById(R.id.line);
			headingText = (TextView) userInfoDialog.findViewById(R.id.heading);

			LinearLayout linear1 = (LinearLayout) userInfoDialog.findViewById(R.id.linear1);
			TextView text1 = (TextView) userInfoDialog.findViewById(R.id.tt1);
			gameTypeText = (TextView) userInfoDialog.findViewById(R.id.ttt1);

			LinearLayout linear2 = (LinearLayout) userInfoDialog.findViewById(R.id.linear2);
			TextView text2 = (TextView) userInfoDialog.findViewById(R.id.tt2);
			bootValueText = (TextView) userInfoDialog.findViewById(R.id.ttt2);

			TextView wouldTextView = (TextView) userInfoDialog.findViewById(R.id.would);

			LinearLayout linear3 = (LinearLayout) userInfoDialog.findViewById(R.id.bottom_linear);
			yesButton = (Button) userInfoDialog.findViewById(R.id.yes_btn);
			noButton = (Button) userInfoDialog.findViewById(R.id.no_btn);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			bootValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			gameTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			wouldTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));

			title.setTypeface(gameState.boldTypeface);
			headingText.setTypeface(gameState.boldTypeface);
			text1.setTypeface(gameState.boldTypeface);
			text2.setTypeface(gameState.boldTypeface);
			bootValueText.setTypeface(gameState.boldTypeface);
			gameTypeText.setTypeface(gameState.boldTypeface);
			wouldTextView.setTypeface(gameState.boldTypeface);

			yesButton.setTypeface(gameState.boldTypeface);
			noButton.setTypeface(gameState.boldTypeface);

			// The frame keeps 650:400. With gameState.screenHeight 1280 it is 650 by 400 px.
			int width = (gameState.screenHeight * 650) / 1280;
			int height = (width * 400) / 650;

			FrameLayout.LayoutParams lpMainFrame = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
			mainFrame.setLayoutParams(lpMainFrame);

			width = (gameState.screenHeight * 368) / 1280;
			height = (width * 6) / 368;
			LinearLayout.LayoutParams lpBootline = new LinearLayout.LayoutParams(width, height);
			lpBootline.topMargin = ((gameState.screenWidth * 8) / 720);
			line.setLayoutParams(lpBootline);

			LinearLayout.LayoutParams lpHeadingText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpHeadingText.topMargin = ((gameState.screenWidth * 20) / 720);
			headingText.setLayoutParams(lpHeadingText);

			// The heading, linear1 and wouldTextView share one LayoutParams object, so changing
			// its margin changes all three.
			linear1.setLayoutParams(lpHeadingText);

			wouldTextView.setLayoutParams(lpHeadingText);

			LinearLayout.LayoutParams lpBottomLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpBottomLinear.topMargin = ((gameState.screenWidth * 20) / 720);
			lpBottomLinear.bottomMargin = ((gameState.screenWidth * 20) / 720);
			linear3.setLayoutParams(lpBottomLinear);

			LinearLayout.LayoutParams lpInLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpInLinear.topMargin = ((gameState.screenWidth * 10) / 720);
			linear2.setLayoutParams(lpInLinear);

			width = (gameState.screenHeight * 190) / 1280;
			LinearLayout.LayoutParams lpBootText = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The two label columns share one 190-wide LayoutParams, and the two value columns
			// below share one 290-wide set.
			text1.setLayoutParams(lpBootText);
			text2.setLayoutParams(lpBootText);

			width = (gameState.screenHeight * 290) / 1280;
			LinearLayout.LayoutParams lpBootValue = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			bootValueText.setLayoutParams(lpBootValue);
			gameTypeText.setLayoutParams(lpBootValue);

			width = (gameState.screenHeight * 142) / 1280;
			height = (width * 58) / 142;
			LinearLayout.LayoutParams lpYesButton = new LinearLayout.LayoutParams(width, height);
			yesButton.setLayoutParams(lpYesButton);

			LinearLayout.LayoutParams lpNoButton = new LinearLayout.LayoutParams(width, height);
			lpNoButton.leftMargin = ((gameState.screenHeight * 20) / 1280);
			noButton.setLayoutParams(lpNoButton);

			// No is wired once at creation. Yes is wired again on every call below.
			noButton.setOnClickListener(new LeaderboardUserInfoCloseClickListener(this));
		}

		try {
			// If parsing fails, the texts, bootValue and userId from an earlier reply stay, and
			// the dialog is still shown with them.
			JSONObject tableInfo = new JSONObject(reponse).getJSONObject("data");

			// Only a no_knock value of 0 gives "Normal". Any other number shows "No Knock".
			if (tableInfo.getInt("no_knock") == 0) {
				gameTypeText.setText(": General - Normal");
			} else {
				gameTypeText.setText(": General - No Knock");
			}

			bootValue = tableInfo.getLong(JsonKeys.BOOT_VALUE);
			bootValueText.setText(": " + gameState.formatNumber(bootValue));

			headingText.setText(friendName + " is playing on...");
			// The table's _id is kept for the Yes button (LeaderboardUserInfoJoinClickListener), which passes it to
			// joinFriendTable.
			userId = tableInfo.getString("_id");
		} catch (Exception e) {
			e.printStackTrace();
		}

		yesButton.setOnClickListener(new LeaderboardUserInfoJoinClickListener(this));

		if (userInfoDialog != null) {
			if (!userInfoDialog.isShowing()) {
				userInfoDialog.show();
			}
		}
	}

	/**
	 * Shows the wait dialog and sends the friend id with forward1073Code. The reply comes back
	 * through messageHandler.
	 */
	final void requestFriendTableInfo(String id) {
		showLoading(getResources().getString(R.string.PleaseWait));

		JSONObject data = new JSONObject();
		try {
			data.put(JsonKeys.FRIEND_ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageSender.send(data, MessageTypes.forward1073Code);
	}

	/**
	 * A new share dialog is made per request. The callback keeps receiverId and requestType so
	 * LeaderboardGameRequestCallback can report the result to the server.
	 */
	final void sendGameRequest(String fbId, String receiverId, String requestType) {
		shareDialog = new GameRequestDialog(Leaderboard.this);

		shareDialog.registerCallback(callbackManager, new LeaderboardGameRequestCallback(this, receiverId, requestType));

		GameRequestContent.Builder dialogBuilder = new GameRequestContent.Builder();
		dialogBuilder.setMessage("Sent you Chips in Multiplayer Rummy");
		// The request goes to the single recipient fbId with action SEND and carries the gift
		// object id from PreferenceManager.
		dialogBuilder = dialogBuilder.setTo(fbId);
		dialogBuilder.setActionType(GameRequestContent.ActionType.SEND);
		dialogBuilder.setObjectId(PreferenceManager.giftObjectId);

		GameRequestContent content = dialogBuilder.build();
		shareDialog.show(content);
	}

	// Shows an incoming buddy request with accept and decline buttons.
	final void showBuddyRequestDialog(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String tempdata = jsonObject.getJSONObject(JsonKeys.DATA).getString(JsonKeys.FRIEND_NAME) + " " + getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);
			Dialog dialog = new Dialog(Leaderboard.this, R.style.Theme_Transparent);
			// A new dialog is created per incoming request. The field keeps only the latest one,
			// which is the one onDestroy dismisses.
			buddyRequestDialog = dialog;
			dialog.setContentView(R.layout.activity_dialog);

			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			title.setTypeface(gameState.boldTypeface);
			TextView msg1 = (TextView) dialog.findViewById(R.id.dialog_message);
			msg1.setTypeface(gameState.boldTypeface);
			TextView b1 = (TextView) dialog.findViewById(R.id.dialog_btn1);
			TextView b2 = (TextView) dialog.findViewById(R.id.dialog_btn2);
			b1.setTypeface(gameState.boldTypeface);
			b2.setTypeface(gameState.boldTypeface);

			b1.setText(getResources().getString(R.string.Accept));
			b2.setText(getResources().getString(R.string.Decline));

			title.setText(getResources().getString(R.string.BuddyRequest));
			msg1.setText(String.valueOf(tempdata));

			// Sizes here come from gameState's scaling helpers rather than this activity's
			// scaleWidth and scaleHeight.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameState.scaleWidth(36));
			msg1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameState.scaleWidth(30));
			b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameState.scaleWidth(24));
			b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameState.scaleWidth(24));

			FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			lp1.height = gameState.scaleHeight(360);
			lp1.width = gameState.scaleWidth(600);

			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
			lp2.height = gameState.scaleHeight(8);
			lp2.width = gameState.scaleWidth(400);

			FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
			lp3.rightMargin = gameState.scaleWidth(5);
			lp3.leftMargin = gameState.scaleWidth(5);

			FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
			lp4.bottomMargin = gameState.scaleWidth(30);

			LinearLayout.LayoutParams lpB1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
			lpB1.width = gameState.scaleWidth(152);
			lpB1.height = gameState.scaleHeight(60);

			LinearLayout.LayoutParams lpB2 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			lpB2.width = gameState.scaleWidth(152);
			lpB2.height = gameState.scaleHeight(60);
			lpB2.leftMargin = gameState.scaleWidth(30);

			LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
			lp5.topMargin = gameState.scaleHeight(30);

			// Both buttons get the parsed request and this dialog, so each can build its reply and
			// dismiss the dialog itself.
			b1.setOnClickListener(new LeaderboardBuddyRequestAcceptClickListener(this, jsonObject, dialog));

			b2.setOnClickListener(new LeaderboardBuddyRequestDeclineClickListener(this, jsonObject, dialog));

			if (!isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown when the player cannot afford a table. A new dialog replaces buyChipsDialog on each
	 * call.
	 */
	final void showBuyChipsDialog() {
		buyChipsDialog = new Dialog(Leaderboard.this, R.style.Theme_Transparent);
		buyChipsDialog.setContentView(R.layout.activity_dialog);

		TextView title = (TextView) buyChipsDialog.findViewById(R.id.dialog_title);
		title.setTypeface(gameState.boldTypeface);
		TextView msg = (TextView) buyChipsDialog.findViewById(R.id.dialog_message);
		msg.setTypeface(gameState.boldTypeface);
		TextView b1 = (TextView) buyChipsDialog.findViewById(R.id.dialog_btn1);
		TextView b2 = (TextView) buyChipsDialog.findViewById(R.id.dialog_btn2);
		b1.setTypeface(gameState.boldTypeface);
		b2.setTypeface(gameState.boldTypeface);

		b1.setText(getResources().getString(R.string.BuyChips));
		b2.setText(getResources().getString(R.string.Cancel));

		title.setText(getResources().getString(R.string.BuyChips));
		msg.setText(getResources().getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table));

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
		lp1.height = scaleHeight(360);
		lp1.width = scaleWidth(600);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_line).getLayoutParams();
		lp2.height = scaleHeight(8);
		lp2.width = scaleWidth(400);

		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_message).getLayoutParams();
		lp3.rightMargin = scaleWidth(5);
		lp3.leftMargin = scaleWidth(5);

		FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_linear).getLayoutParams();
		lp4.bottomMargin = scaleHeight(30);

		LinearLayout.LayoutParams lpB1 = (LinearLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
		lpB1.width = scaleWidth(152);
		lpB1.height = scaleHeight(60);

		LinearLayout.LayoutParams lpB2 = (LinearLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
		lpB2.width = scaleWidth(152);
		lpB2.height = scaleHeight(60);
		lpB2.leftMargin = scaleWidth(30);

		LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) buyChipsDialog.findViewById(R.id.dialog_title).getLayoutParams();
		lp5.topMargin = scaleHeight(30);

		b1.setOnClickListener(new LeaderboardBuyChipsClickListener(this));

		b2.setOnClickListener(new LeaderboardBuyChipsCancelClickListener(this));

		if (!isFinishing()) {
			buyChipsDialog.show();
		}
	}

	// Joins the friend's table, either through the playing screen or by asking the server.
	final void joinFriendTable(String tableUserId) {
		// When notifications are on, message 1164 goes to the playing screen's handler first,
		// whatever happens below.
		if (gameState.isNotificationOn) {
			Message msg = new Message();
			msg.what = 1164;
			PlayingActivity.gameHandler.sendMessage(msg);
		}

		try {
			JSONObject json = new JSONObject();
			json.put(JsonKeys.TARGET_USER_ID, tableUserId);
			json.put("friend_id", friendId);

			// On first run the request is wrapped as {"data": json, "Event": jtofCode} and handed
			// to the playing screen: as message 1167 when notifications are on, or as the "DATA"
			// extra of a new PlayingActivity otherwise. Either way this screen finishes.
			if (gameState.isFirstRun) {
				JSONObject payload = new JSONObject();
				payload.put("data", json);
				payload.put("Event", MessageTypes.jtofCode);

				if (gameState.isNotificationOn) {
					Message msg = new Message();
					msg.what = 1167;
					msg.obj = payload.toString();
					if (PlayingActivity.gameHandler != null) {
						PlayingActivity.gameHandler.sendMessage(msg);
					}
					finish();
					return;
				}
				Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
				intent.putExtra("DATA", payload.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
				finish();
				return;
			}
			// Otherwise the request goes straight to the server with jtofCode, and the wait dialog
			// stays up for the reply.
			Logger.log("<<<<<<<< GET TABLE INFO IN BUDDIES SCREEN");
			showLoading(getResources().getString(R.string.PleaseWait));
			MessageSender.send(json, MessageTypes.jtofCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the chat list, backed by the shared messages list. getItem returns the position
	 * rather than the ChatMessage.
	 */
	final class MessageAdapter extends BaseAdapter {

		Context context;
		ArrayList<ChatMessage> items;
		TimeFormatter timeFormatter;

		public MessageAdapter(Context context, ArrayList<ChatMessage> items) {
			this.context = context;
			this.items = items;
			timeFormatter = new TimeFormatter(this.context);
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			MessageRowHolder mHolder = null;

			// Sizes and fonts are set only when a row is inflated. Recycled rows get their
			// MessageRowHolder back from the tag.
			if (view == null) {
				LayoutInflater inflater = (getLayoutInflater());
				view = inflater.inflate(R.layout.buddies_hub_message_screen_list_item, parent, false);

				mHolder = new MessageRowHolder();
				mHolder.row = (LinearLayout) view.findViewById(R.id.linear);
				mHolder.imageBack = (FrameLayout) view.findViewById(R.id.image_back);
				mHolder.avatar = (ImageView) view.findViewById(R.id.image);
				mHolder.nameText = (TextView) view.findViewById(R.id.name);
				mHolder.messageText = (TextView) view.findViewById(R.id.message);
				mHolder.timeText = (TextView) view.findViewById(R.id.time);

				// The row keeps 540:105 before the dialogScale widening. At 1280 the row is 702 px
				// wide and 105 px tall.
				int width = (gameState.screenHeight * 540) / 1280;
				int height = (width * 105) / 540;

				FrameLayout.LayoutParams lpRow = new FrameLayout.LayoutParams((int) (dialogScale * width), height, Gravity.CENTER);
				mHolder.row.setLayoutParams(lpRow);

				width = (gameState.screenHeight * 77) / 1280;
				LinearLayout.LayoutParams lpImageBack = new LinearLayout.LayoutParams(width, width);
				lpImageBack.gravity = Gravity.CENTER_VERTICAL;
				lpImageBack.rightMargin = ((gameState.screenHeight * 12) / 1280);
				mHolder.imageBack.setLayoutParams(lpImageBack);

				width = (gameState.screenHeight * 71) / 1280;
				FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(width, width, Gravity.CENTER);
				mHolder.avatar.setLayoutParams(lpImage);

				LinearLayout.LayoutParams lpTimeText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lpTimeText.gravity = Gravity.BOTTOM;
				lpTimeText.bottomMargin = ((gameState.screenWidth * 10) / 720);
				mHolder.timeText.setLayoutParams(lpTimeText);

				mHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(27));
				mHolder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(22));
				mHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(15));

				mHolder.nameText.setTypeface(gameState.boldTypeface);
				mHolder.messageText.setTypeface(gameState.boldTypeface);
				mHolder.timeText.setTypeface(gameState.boldTypeface);

				view.setTag(mHolder);
			} else {
				mHolder = (MessageRowHolder) view.getTag();
			}

			// Labels are chosen by comparing names, so any row whose userName equals the player's
			// name shows "Me".
			if (items.get(position).userName.equals(PreferenceManager.getPlayerName())) {
				mHolder.nameText.setText("Me");
			} else {
				mHolder.nameText.setText("" + items.get(position).userName);
			}
			mHolder.messageText.setText("" + items.get(position).message);

			String picPath = items.get(position).imageUrl;
			if (picPath.contains("uploads")) {
				picPath = gameState.baseUrl + picPath;
			}

			ImageLoader.getInstance().displayImage(picPath, mHolder.avatar, imageOptions);

			// The stored time string goes through GameConfig.parseDate and then TimeFormatter.
			// Locally sent messages store a GMT timestamp for this path.
			mHolder.timeText.setText("" + timeFormatter.format(GameConfig.parseDate(items.get(position).time)));

			return view;
		}

		/**
		 * Caches one row's views in the row's tag, so getView avoids findViewById on recycled
		 * rows.
		 */
		final class MessageRowHolder {

			LinearLayout row;
			FrameLayout imageBack;
			ImageView avatar;
			TextView nameText, messageText, timeText;
		}
	}

}
