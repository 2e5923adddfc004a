/*
 * Runs the buddies screen of the rummy game: a friends grid with online, all, blocked and
 * search-by-ID tabs, a requests list, and dialogs for table info, chat, buddy requests, joining a
 * table and buying chips. User actions send JSON requests through MessageSender with a
 * MessageTypes code, usually right after showLoader. Replies arrive on the static uiHandler, which
 * hides the loader, starts a Facebook game request for chip sends, and passes every message on to
 * BuddiesHandler. Row buttons in the adapters either post to that same handler or call back into
 * activity methods. Tab state lives in currentTab and the friend lists, which showMode, the tab
 * clicks and the search TextWatcher all read.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import app.adapter.BlockedUsersAdapter;
import app.config.BlockedUser;
import app.config.ChatMessage;
import app.config.Snapshot;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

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

/**
 * The activity is its own OnClickListener, so onClick dispatches the close button, the two top
 * tabs, the four list tabs and the two search buttons by comparing the clicked view against these
 * fields.
 */
public class Activity_Buddies extends Activity implements OnClickListener {

	/**
	 * Assigned in onCreate and set to null in onDestroy after its queued messages are removed. The
	 * adapters' send-chips and block buttons check it for null before posting, so a click that
	 * arrives after destroy posts nothing.
	 */
	public static Handler uiHandler;

	FrameLayout backgroundFrame;
	ImageView closeButton;
	ImageView line1Image, divider1;
	LinearLayout selectedLayout;
	LinearLayout menuLayout;

	TextView buddiesTab, requestTab;
	TextView titleText;

	TextView onlineTab, allTab, blockedTab, searchIdTab;
	EditText searchEdit;
	GridView gridView;
	ListView listView;
	TextView noDataText;

	LinearLayout searchDataLayout;
	LinearLayout searchUserLayout;
	LinearLayout searchEditLayout;
	EditText searchDataEdit;
	ImageView searchUserImage;
	TextView searchUserNameText;
	Button searchUserButton;
	Button searchButton;

	// Common Info Dialog
	Dialog infoDialog;
	TextView infoTitleText;
	TextView infoMessageText;

	// User Info Dialog
	Dialog userInfoDialog;
	TextView generalValueText, chipsValueText, headingText;
	Button yesButton, noButton;
	/**
	 * friendObjectId and chipsAmount are filled by showTableInfoDialog from the table JSON ("_id"
	 * and the JsonKeys.bootValue field), so they hold the values of the last table shown.
	 */
	String friendObjectId;
	long chipsAmount;

	// Message Dialog
	Dialog messageDialog;
	TextView messageText;

	// Secondary Dailog
	Dialog secondaryDialog;
	TextView extraText;

	// Buddy Dailog
	Dialog buddyDialog;
	Dialog buddyRequestDialog;
	TextView buddyDialogTitle;
	TextView buddyDialogMessage;
	TextView buddyDialogButton;

	// Tertiary Dailog
	Dialog tertiaryDialog;
	TextView spareTitleText;
	TextView spareMessageText;
	TextView spareButtonText;

	// Alert Dailog
	Dialog alertDialog;
	boolean isLoading = false;
	boolean isOnline = true;

	// Quit Dailog
	Dialog quitDialog;
	TextView quitYesButton;

	// Buy Dailog for buying chips if not enough chips
	Dialog buyChipsDialog;

	// Common for all the tabs.
	ProgressDialog2 loader;
	int pageIndex = 0;
	int spareCounter = 0;
	GameConfig gameConfig = GameConfig.getInstance();

	// For storing ALL, ONLINE, and REQUESTS data
	ArrayList<Snapshot> allFriends = new ArrayList<Snapshot>();
	ArrayList<Snapshot> onlineBuddies = new ArrayList<Snapshot>();
	ArrayList<Snapshot> pendingRequests = new ArrayList<Snapshot>();

	ArrayList<BlockedUser> blockedUsers = new ArrayList<BlockedUser>();
	// Filter
	ArrayList<Snapshot> filteredAll = new ArrayList<Snapshot>();
	ArrayList<Snapshot> filteredOnline = new ArrayList<Snapshot>();
	ArrayList<BlockedUser> filteredBlocked = new ArrayList<BlockedUser>();

	// For image load
	com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = null;
	/**
	 * Adapter currently bound to the grid for the online or all tab; it is replaced, never
	 * updated, whenever the list it should show changes.
	 */
	BuddyAdapter currentAdapter;

	// For handling buddy tabs
	int currentTab = 0;
	/**
	 * Set just before each rbCode request, in sendBuddyRequest and in onClick's group-mode branch,
	 * so it holds the user id of the latest buddy request sent.
	 */
	String pendingUserId = "";
	/**
	 * Set together with friendName by a row's info button and sent as friend_id by joinTable, so a
	 * join goes out for the friend whose table info was last requested.
	 */
	String friendId = "";
	String myUserId = "";
	/**
	 * searchUserButton sends myUserId and picks the request type from isGroupMode: abCode when
	 * false, rbCode when true.
	 */
	boolean isGroupMode = false;

	Animation clickAnimation;

	GameRequestDialog shareDialog;
	CallbackManager callbackManager;

	/**
	 * Last search text seen by the TextWatcher, with leading whitespace removed; the search-key
	 * handler writes it back into the field with the watcher detached.
	 */
	private String searchText = "";

	// For message

	boolean isMessagePending = false;
	Dialog messageScreenDialog = null;
	/**
	 * The same list object is handed to MessageAdapter, so showMessageScreen clears and refills it
	 * before creating a new adapter on it.
	 */
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	MessageAdapter messageAdapter = null;

	ListView messageListView;
	EditText messageEdit;
	Button messageCloseButton, messageSendButton;
	TextView messageTitleText;
	String pendingChatUserId = "";
	/**
	 * Holds the BlockedUsersAdapter bound to the grid on the blocked tab, built either on the full
	 * blockedUsers list or on filteredBlocked.
	 */
	BlockedUsersAdapter requestAdapter;
	float scaleFactor = 1.3f; // Message adapter item scale factor.
	String friendName = "";

	/**
	 * Builds the screen in a fixed order: Facebook SDK and callback manager, content view, view
	 * lookups, text sizes and typefaces, click listeners, pixel layout params, the initial online
	 * tab, the handler, then the first rfCode request and the search field listeners. Layout
	 * values scale a 1280-wide design by gameConfig.screenHeight and a 720-tall design by
	 * gameConfig.screenWidth.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is initialized before the CallbackManager is created and before any
		// GameRequestDialog uses it; onActivityResult later forwards results to this same
		// callbackManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		
		// The content view must be set before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.buddies_hub);
		
		loader = new ProgressDialog2(this);
		clickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);

		backgroundFrame = (FrameLayout) findViewById(R.id.buddies_bk);

		closeButton = (ImageView) findViewById(R.id.close);
		selectedLayout = (LinearLayout) findViewById(R.id.selected_linear);
		buddiesTab = (TextView) findViewById(R.id.buddies_tab);
		requestTab = (TextView) findViewById(R.id.request_tab);
		searchEdit = (EditText) findViewById(R.id.search);
		titleText = (TextView) findViewById(R.id.title);
		divider1 = (ImageView) findViewById(R.id.line);
		line1Image = (ImageView) findViewById(R.id.line1);
		menuLayout = (LinearLayout) findViewById(R.id.selected_menu);

		onlineTab = (TextView) findViewById(R.id.online);
		allTab = (TextView) findViewById(R.id.all);
		blockedTab = (TextView) findViewById(R.id.blocked);
		searchIdTab = (TextView) findViewById(R.id.search_id);

		gridView = (GridView) findViewById(R.id.gridView1);
		listView = (ListView) findViewById(R.id.listview);

		// The buddies/requests tab row starts hidden; its layout params are still set further
		// down.
		selectedLayout.setVisibility(View.GONE);

		searchDataLayout = (LinearLayout) findViewById(R.id.search_data_linear);
		searchUserLayout = (LinearLayout) findViewById(R.id.search_user_linear);
		searchEditLayout = (LinearLayout) findViewById(R.id.search_edit_linear);
		searchDataEdit = (EditText) findViewById(R.id.edittext_search_data);
		searchUserImage = (ImageView) findViewById(R.id.search_userimage);
		searchUserNameText = (TextView) findViewById(R.id.search_userusername);
		searchUserButton = (Button) findViewById(R.id.search_user_btn);
		searchButton = (Button) findViewById(R.id.search_user_search);
		noDataText = (TextView) findViewById(R.id.friend_nodata);
		// The empty-state text starts hidden; showMode and the tab clicks decide later whether it
		// or the grid is visible.
		noDataText.setVisibility(View.GONE);
		String strTextNoFriend = getResources().getString(
				R.string.you_have_no_friend_send_buddyrequst);
		noDataText.setText(strTextNoFriend);
		noDataText.setTypeface(gameConfig.boldTypeface);

		// Shared by the three adapters: avatars are drawn as circles, photo_profile is shown while
		// loading, for an empty URI and on failure, and decoded bitmaps are cached in memory.
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder temp;
		temp = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		temp.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
		temp.showImageOnLoading(R.drawable.photo_profile);
		temp.showImageForEmptyUri(R.drawable.photo_profile);
		temp.showImageOnFail(R.drawable.photo_profile);
		temp.cacheInMemory(true);
		imageOptions = temp.build();

		// Text sizes are given in pixels scaled from the 1280 design width; with screenHeight
		// 1920, scaleWidthFloat(24) gives 1920*24/1280 = 36.0 px.
		buddiesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFloat(24));
		requestTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFloat(24));
		searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFloat(22));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(40));

		onlineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		allTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		blockedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
		searchIdTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));

		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
		searchDataEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFloat(24));
		searchUserButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				scaleWidthFloat(24));
		searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));

		buddiesTab.setTypeface(gameConfig.boldTypeface);
		requestTab.setTypeface(gameConfig.boldTypeface);
		searchEdit.setTypeface(gameConfig.boldTypeface);
		titleText.setTypeface(gameConfig.boldTypeface);

		onlineTab.setTypeface(gameConfig.boldTypeface);
		allTab.setTypeface(gameConfig.boldTypeface);
		blockedTab.setTypeface(gameConfig.boldTypeface);
		searchIdTab.setTypeface(gameConfig.boldTypeface);

		searchDataEdit.setTypeface(gameConfig.boldTypeface);
		searchUserNameText.setTypeface(gameConfig.boldTypeface);
		searchUserButton.setTypeface(gameConfig.boldTypeface);
		searchButton.setTypeface(gameConfig.boldTypeface);

		closeButton.setOnClickListener(this);

		buddiesTab.setOnClickListener(this);
		requestTab.setOnClickListener(this);

		onlineTab.setOnClickListener(this);
		allTab.setOnClickListener(this);
		blockedTab.setOnClickListener(this);
		searchIdTab.setOnClickListener(this);

		searchButton.setOnClickListener(this);
		searchUserButton.setOnClickListener(this);

		// The root frame is sized screenHeight wide and screenWidth tall, the same pairing the
		// scaling helpers use for their 1280 and 720 bases.
		FrameLayout.LayoutParams paramBackground = new FrameLayout.LayoutParams(
				gameConfig.screenHeight, gameConfig.screenWidth,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		backgroundFrame.setLayoutParams(paramBackground);

		// cw is the close button's side, 80 design pixels scaled: 80*1920/1280 = 120 px when
		// screenHeight is 1920. Its top margin uses the 720 base and its right margin the 1280
		// base.
		int cw = 80 * gameConfig.screenHeight / 1280;
		FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(cw,
				cw, Gravity.RIGHT | Gravity.TOP);
		closeParam.topMargin = 18 * gameConfig.screenWidth / 720;
		closeParam.rightMargin = 18 * gameConfig.screenHeight / 1280;
		closeButton.setLayoutParams(closeParam);

		FrameLayout.LayoutParams selectedMenuParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.LEFT);
		selectedMenuParam.leftMargin = 140 * gameConfig.screenHeight / 1280;
		selectedMenuParam.topMargin = 40 * gameConfig.screenWidth / 720;
		selectedLayout.setLayoutParams(selectedMenuParam);

		// Tab height keeps the 160:70 design ratio of the width, so with tw = 240 (screenHeight
		// 1920), th = 70*240/160 = 105.
		int tw = 160 * gameConfig.screenHeight / 1280;
		int th = 70 * tw / 160;
		LinearLayout.LayoutParams buddiesTabParam = new LinearLayout.LayoutParams(
				tw, th);
		buddiesTab.setLayoutParams(buddiesTabParam);

		LinearLayout.LayoutParams requestTabParam = new LinearLayout.LayoutParams(
				tw, th);
		requestTabParam.leftMargin = 15 * gameConfig.screenHeight / 1280;
		requestTab.setLayoutParams(requestTabParam);

		// The search box keeps the 221:45 ratio; with screenHeight 1920 the width is 424320/1280 =
		// 331 after truncation and the height 331*45/221 = 67.
		int searchWidth = gameConfig.screenHeight * 221 / 1280;
		int searchHeight = searchWidth * 45 / 221;
		FrameLayout.LayoutParams searchEditParam = new FrameLayout.LayoutParams(
				searchWidth, searchHeight, Gravity.RIGHT | Gravity.TOP);
		searchEditParam.topMargin = 49 * gameConfig.screenWidth / 720;
		searchEditParam.rightMargin = 228 * gameConfig.screenHeight / 1280;
		searchEdit.setLayoutParams(searchEditParam);

		LinearLayout.LayoutParams titleTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextParam.topMargin = 30 * gameConfig.screenWidth / 720;
		titleTextParam.bottomMargin = 20 * gameConfig.screenWidth / 720;
		titleText.setLayoutParams(titleTextParam);

		// A thin divider: lw = 420 and lh = 420*2/280 = 3 px when screenHeight is 1920.
		int lw = 280 * gameConfig.screenHeight / 1280;
		int lh = lw * 2 / 280;

		LinearLayout.LayoutParams line1Param = new LinearLayout.LayoutParams(
				lw, lh);
		divider1.setLayoutParams(line1Param);

		// Menu row of the four list tabs keeps 840:55; with screenHeight 1920 that is 1260 by
		// 1260*55/840 = 82 px.
		int menuWidth = 840 * gameConfig.screenHeight / 1280;
		int menuHeight = menuWidth * 55 / 840;
		LinearLayout.LayoutParams menuLayoutParam = new LinearLayout.LayoutParams(
				menuWidth, menuHeight);
		menuLayoutParam.topMargin = 55 * gameConfig.screenWidth / 720;
		menuLayoutParam.bottomMargin = 12 * gameConfig.screenWidth / 720;
		menuLayout.setLayoutParams(menuLayoutParam);

		// Each of the four list tabs gets the menu height and weight 1, so they take equal shares
		// of the row.
		LinearLayout.LayoutParams onlineLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, menuHeight, 1);
		onlineTab.setLayoutParams(onlineLayoutParam);

		LinearLayout.LayoutParams allLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, menuHeight, 1);
		allTab.setLayoutParams(allLayoutParam);

		LinearLayout.LayoutParams blockedLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, menuHeight, 1);
		blockedTab.setLayoutParams(blockedLayoutParam);

		LinearLayout.LayoutParams searchIdParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, menuHeight, 1);
		searchIdTab.setLayoutParams(searchIdParam);

		// glh is glw/1049 with integer division, which gives a 1 px line for screenHeight from
		// 1280 up to 2559 (glw 1049 to 2097).
		int glw = 1049 * gameConfig.screenHeight / 1280;
		int glh = glw * 1 / 1049;

		LinearLayout.LayoutParams backLayoutParam = new LinearLayout.LayoutParams(
				glw, glh);
		line1Image.setLayoutParams(backLayoutParam);

		// The grid and the empty-state text share one LayoutParams object, so changing it later
		// changes both views.
		int gridWidth = 1150 * gameConfig.screenHeight / 1280;

		LinearLayout.LayoutParams gridViewParam = new LinearLayout.LayoutParams(
				gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(gridViewParam);
		noDataText.setLayoutParams(gridViewParam);

		// gridWidth is reused for the 775-wide list; listView and searchDataLayout likewise share
		// listViewParam.
		gridWidth = 775 * gameConfig.screenHeight / 1280;
		LinearLayout.LayoutParams listViewParam = new LinearLayout.LayoutParams(
				gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		listViewParam.topMargin = 30 * gameConfig.screenWidth / 720;
		listViewParam.bottomMargin = 15 * gameConfig.screenWidth / 720;
		listView.setLayoutParams(listViewParam);
		searchDataLayout.setLayoutParams(listViewParam);

		LinearLayout.LayoutParams searchUserLayoutParam = new LinearLayout.LayoutParams(
				gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		searchUserLayoutParam.topMargin = 30 * gameConfig.screenWidth / 720;
		searchUserLayout.setLayoutParams(searchUserLayoutParam);

		searchEdit.setPadding(scaleWidth(7), 0, scaleWidth(40), 0);

		searchDataEdit.setPadding(scaleWidth(7), 0, scaleWidth(7), 0);

		int dataSearchWidth = 309 * gameConfig.screenHeight / 1280;
		int dataSearchHeight = dataSearchWidth * 62 / 309;
		LinearLayout.LayoutParams searchDataParam = new LinearLayout.LayoutParams(
				dataSearchWidth, dataSearchHeight);
		searchDataEdit.setLayoutParams(searchDataParam);

		int searchbuttonWidth = 160 * gameConfig.screenHeight / 1280;
		int searchbuttonHeight = searchbuttonWidth * 62 / 160;
		LinearLayout.LayoutParams searchDataButton = new LinearLayout.LayoutParams(
				searchbuttonWidth, searchbuttonHeight);
		searchDataButton.leftMargin = gameConfig.screenHeight
				* 10 / 1280;
		searchButton.setLayoutParams(searchDataButton);

		// The searched user's avatar is a 90 design-pixel square, 135 px when screenHeight is
		// 1920.
		int ROW_LAYOUT_HEIGHT_IMAGE = gameConfig.screenHeight
				* (90) / 1280;
		LinearLayout.LayoutParams layoutImage = new LinearLayout.LayoutParams(
				ROW_LAYOUT_HEIGHT_IMAGE, ROW_LAYOUT_HEIGHT_IMAGE);
		layoutImage.rightMargin = gameConfig.screenHeight
				* 10 / 1280;
		searchUserImage.setLayoutParams(layoutImage);

		dataSearchWidth = 225 * gameConfig.screenHeight / 1280;
		dataSearchHeight = dataSearchWidth * 80 / 225;
		LinearLayout.LayoutParams searchUserDataParam = new LinearLayout.LayoutParams(
				dataSearchWidth, dataSearchHeight);
		searchUserDataParam.leftMargin = gameConfig.screenHeight
				* 10 / 1280;
		searchUserButton.setLayoutParams(searchUserDataParam);

		buddiesTab.setBackgroundResource(R.drawable.online_notification);
		requestTab.setBackgroundResource(R.drawable.black_btn);

		// The screen opens on the online tab with the buddies top tab marked selected; the grid
		// itself is filled by showMode or the tab clicks later.
		currentTab = 0;
		highlightTab(onlineTab);

		// uiHandler is static so the adapters can post to it, and onResume hands it to
		// ConnectionManager. Every message hides the loader first, whatever its code, so any
		// incoming message ends a wait started by showLoader. Only what == 1 with a JSONObject
		// payload does anything more.
		// The server replies and the rows' requests are BuddiesHandler's.
		final BuddiesHandler buddiesHandler = new BuddiesHandler(this);
		uiHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				hideLoader();
				if (msg.what == 1 && msg.obj instanceof JSONObject) {
					// Send chips to a friend through a Facebook game request
					JSONObject data = (JSONObject) msg.obj;
					sendChipsRequest(data.optString(JsonKeys.content),
							data.optString(JsonKeys.id), String.valueOf(msg.arg1));
				}
				return buddiesHandler.handleMessage(msg);
			}
		});

		// Keeps the keyboard from opening on its own when the screen starts with a focused field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		showLoader(getResources().getString(R.string.PleaseWait));
		ConnectionManager.setMessageHandler(uiHandler); // the reply to this screen's first request may come before onResume
		// rfCode goes out with an empty body; its reply reaches BuddiesHandler through uiHandler,
		// and the loader shown above is hidden by whatever message arrives first.
		MessageSender.send(new JSONObject(), MessageTypes.rfCode);

		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		final InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);


		// watcher is a field initialized during construction, so it already exists when onCreate
		// runs even though it is declared at the end of the class.
		searchEdit.addTextChangedListener(watcher);

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				// The keyboard is hidden only for the search key; other editor actions skip
				// straight to the text rewrite below.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					Activity_Buddies.this
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					inputManager.hideSoftInputFromWindow(
							searchEdit.getWindowToken(), 0);
					break;

				}
				// For every action the field is reset to searchText with the watcher detached, so
				// the rewrite shows the leading-trimmed text without filtering the grid again.
				// Returning false lets the framework apply its default handling too.
				searchEdit.removeTextChangedListener(watcher);

				searchEdit.setText(searchText);
				searchEdit.addTextChangedListener(watcher);
				return false;
			}
		});

		searchDataEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchDataEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,KeyEvent arg2) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					try {
						// Searching one's own nickname is refused by clearing the field and
						// showing a notice. Any other non-empty trimmed text is sent as unique_id
						// with iuCode behind the loader; empty text sends nothing but still hides
						// the keyboard.
						if(searchDataEdit.getText().toString().trim().equals(gameConfig.nickname))
						{
							searchDataEdit.setText("");
							showNotice("It's your own Unique ID, please enter your friend ID!");
						}
						else if (searchDataEdit.getText().toString().trim().length() > 0) {
							JSONObject jsonObject7 = new JSONObject();
							jsonObject7.put("unique_id", searchDataEdit.getText().toString().trim());
							showLoader(getResources().getString(R.string.PleaseWait ));
							MessageSender.send(jsonObject7, MessageTypes.iuCode);
						}
					} catch (Exception e7) {
						e7.printStackTrace();
					}
					Activity_Buddies.this
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					inputManager.hideSoftInputFromWindow(
							searchEdit.getWindowToken(), 0);
					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	/**
	 * Scales a 720-base design value by gameConfig.screenWidth with integer math, e.g.
	 * scaleHeight(30) = 1080*30/720 = 45 for screenWidth 1080. Multiplying before dividing keeps
	 * small values from truncating to zero.
	 */
	final int scaleHeight(int x) {
		return gameConfig.screenWidth * x / 720;
	}

	/**
	 * Same idea on the 1280 base with gameConfig.screenHeight, e.g. scaleWidth(36) = 1920*36/1280
	 * = 54. Unlike scaleWidthFloat it has no zero guard, so screenHeight 0 yields 0.
	 */
	final int scaleWidth(int x) {
		return gameConfig.screenHeight * x / 1280;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Walks a view tree depth-first, dropping background and image drawables so their bitmaps are
	 * no longer referenced from this screen. A null group returns at once, and a failure on one
	 * view is printed without stopping the walk over its siblings.
	 */
	private void clearBackgrounds(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        
        try {
			viewGroup.setBackgroundResource(0);
		} catch (Exception ex) {
		}

        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof ViewGroup) {
                // Nested groups recurse first; leaf ImageViews lose their image as well as their
                // background.
                clearBackgrounds((ViewGroup) view);
            } else if( view != null ) {

                try {
                    // Null out the background
                    if ( view instanceof ImageView ) {
                        try {
                            ImageView iv = ((ImageView) view);
                            iv.setImageResource(0);
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                    view.setBackgroundResource(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Only the latest buddy request dialog is kept in buddyRequestDialog, so only that one is
		// dismissed here.
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}
		
		try {
			// clearBackgrounds accepts null, and the catch covers a root that is not a
			// FrameLayout.
			clearBackgrounds((FrameLayout) findViewById(R.id.FrameLayout1));
		} catch (Exception ex) {
		}
		
		try {
			if( uiHandler != null ) {
				// Removing callbacks and messages with a null token drops everything still queued
				// for this handler before the static field is cleared.
				uiHandler.removeCallbacksAndMessages( null );
				uiHandler = null;
			}
		} catch ( Exception e ) {

		}

		try {
			allFriends = null;
			onlineBuddies = null;
			pendingRequests = null;
			blockedUsers = null;
			imageOptions = null;

			// Showing dialogs are dismissed so none outlives the activity's window, which Android
			// reports as a leaked window.
			if (infoDialog != null && infoDialog.isShowing()) {
				infoDialog.dismiss();
			}
			if (userInfoDialog != null && userInfoDialog.isShowing()) {
				userInfoDialog.dismiss();
			}
			if (secondaryDialog != null && secondaryDialog.isShowing()) {
				secondaryDialog.dismiss();
			}
			if (buddyDialog != null && buddyDialog.isShowing()) {
				buddyDialog.dismiss();
			}
			if (tertiaryDialog != null && tertiaryDialog.isShowing()) {
				tertiaryDialog.dismiss();
			}
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			if (quitDialog != null && quitDialog.isShowing()) {
				quitDialog.dismiss();
			}
			if (buyChipsDialog != null && buyChipsDialog.isShowing()) {
				buyChipsDialog.dismiss();
			}
			if (messageScreenDialog != null && messageScreenDialog.isShowing()) {
				messageScreenDialog.dismiss();
			}
			
			// Drops drawables on views that may sit outside the tree walked by clearBackgrounds.
			divider1.setBackgroundResource(0);
			line1Image.setBackgroundResource(0);
			menuLayout.setBackgroundResource(0);
			blockedTab.setBackgroundResource(0);
			
			searchUserImage.setBackgroundResource(0);
			searchUserButton.setBackgroundResource(0);
			searchButton.setBackgroundResource(0);
			backgroundFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			menuLayout.setBackgroundResource(0);
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		try {
			// The loader is released and nulled; any later showLoader or hideLoader call then
			// fails inside its own catch instead of crashing.
			if (loader != null) {
				loader.release();
				loader = null;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}


	}

	/**
	 * Concatenating with "" turns a null message into the text "null". Exceptions, such as a
	 * loader already released in onDestroy, are printed and ignored.
	 */
	void showLoader(String message) {
		try {
			loader.showMessage(message+"");
		} catch ( Exception e ) {
			e.printStackTrace();
		}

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
		// Hands the result to the Facebook callback manager so the callback registered by
		// sendChipsRequest receives the game request outcome.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the dialog on the first call and reuses it afterwards, so later calls only change the
	 * title and message. Arguments are message then title, the reverse of showMessageDialog.
	 */
	protected final void showInfoDialog(String message, String title) {
		if( infoDialog == null ) {

			infoDialog = new Dialog(Activity_Buddies.this,
					R.style.Theme_Transparent);
			infoDialog.setContentView(R.layout.activity_dialog);
			infoDialog.setCancelable(false);

			infoTitleText = (TextView) infoDialog.findViewById(R.id.dialog_title);
			infoTitleText.setTypeface(gameConfig.boldTypeface);
			infoMessageText = (TextView) infoDialog
					.findViewById(R.id.dialog_message);
			infoMessageText.setTypeface(gameConfig.boldTypeface);
			TextView okText = (TextView) infoDialog.findViewById(R.id.dialog_btn1);
			TextView cancelText = (TextView) infoDialog
					.findViewById(R.id.dialog_btn2);

			okText.setTypeface(gameConfig.boldTypeface);
			cancelText.setTypeface(gameConfig.boldTypeface);

			// The first button is hidden and the second ends up labelled OK and dismisses the
			// dialog; as the dialog is not cancelable, that button is how it closes.
			okText.setText(R.string.GoToTable);
			cancelText.setText(R.string.Cancel);

			infoTitleText.setText(getResources().getString(R.string.Info));
			cancelText.setText(R.string.OK);
			okText.setVisibility(View.GONE);

			infoTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleWidth(36));
			infoMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleWidth(30));
			okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleWidth(24));

			// Dialog frame: scaleWidth(600) wide and scaleHeight(360) tall, 900 by 540 px for
			// screenHeight 1920 and screenWidth 1080.
			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) infoDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = scaleHeight(360);
			frame.width = scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) infoDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = scaleHeight(8);
			frameline.width = scaleWidth(400);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) infoDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = scaleWidth(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) infoDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = scaleWidth(152);
			btn1.height = scaleHeight(60);
			 LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams)
			 infoDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			 btn2.width = scaleWidth(152);
			 btn2.height = scaleHeight(60);
			 btn2.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams title1 = (LinearLayout.LayoutParams) infoDialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			title1.topMargin = scaleHeight(30);

			cancelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (infoDialog != null && infoDialog.isShowing()) {
						infoDialog.dismiss();
					}
				}
			});

		}
		// String.valueOf shows a null title or message as "null" rather than throwing.
		infoTitleText.setText(String.valueOf(title));
		infoMessageText.setText(String.valueOf(message));
		// Showing a dialog on a finishing activity can fail with a bad window token, so the call
		// is skipped then; the isShowing check avoids a second show.
		if (!isFinishing()) {
			if (infoDialog != null) {
				if (!infoDialog.isShowing()) {
					infoDialog.show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The handler is registered again on every resume so replies come back here after another
		// screen has taken ConnectionManager's handler.
		ConnectionManager.setMessageHandler(uiHandler);
		gameConfig.gameServer.context = this;
		gameConfig.gameServer.activity = this;
		super.onResume();
		// With no network and no rejoin in progress, the Maintenance screen opens with value 1;
		// this activity stays where it is underneath.
		if (!PreferenceManager.isNetworkConnected()) {
			if (gameConfig.isRejoinOn == false) {
				Intent startNoNetworkScene = new Intent(this,
						Maintenance.class);
				startNoNetworkScene.putExtra("value", 1);
				startNoNetworkScene.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startNoNetworkScene);
				overridePendingTransition(R.anim.from_righttoleft,
						R.anim.none);
			}
		}
	}

	/**
	 * The zero guard writes 1280 into the shared gameConfig, so afterwards this method and
	 * scaleWidth both return design values unchanged, e.g. 24 stays 24.0.
	 */
	private float scaleWidthFloat(float x) {
		if (gameConfig.screenHeight == 0)
			gameConfig.screenHeight = 1280;
		return gameConfig.screenHeight * x / 1280;
	}

	/**
	 * Title then message, and a fresh BuddiesMessageDialogOkClickListener is bound to the OK
	 * button on each call while the dialog itself is built once.
	 */
	public final void showMessageDialog(String title, String message) {

		if ( buddyDialog == null ) {

			buddyDialog = new Dialog(Activity_Buddies.this, R.style.Theme_Transparent);
			buddyDialog.setContentView(R.layout.activity_dialog);
			buddyDialog.setCancelable(false);

			buddyDialogTitle = (TextView) buddyDialog.findViewById(R.id.dialog_title);
			buddyDialogMessage = (TextView) buddyDialog.findViewById(R.id.dialog_message);
			buddyDialogButton = (TextView) buddyDialog.findViewById(R.id.dialog_btn1);
			TextView cancelText = (TextView) buddyDialog.findViewById(R.id.dialog_btn2);

			buddyDialogTitle.setTypeface(gameConfig.boldTypeface);
			buddyDialogMessage.setTypeface(gameConfig.boldTypeface);
			buddyDialogButton.setTypeface(gameConfig.boldTypeface);
			cancelText.setTypeface(gameConfig.boldTypeface);

			buddyDialogButton.setText(getResources().getString(R.string.OK));
			cancelText.setVisibility(View.GONE);

			buddyDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleWidth(36));
			buddyDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleWidth(30));
			buddyDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					scaleWidth(24));


			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) buddyDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = scaleHeight(360);
			frame.width = scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) buddyDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = scaleHeight(8);
			frameline.width = scaleWidth(400);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) buddyDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = scaleWidth(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) buddyDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = scaleWidth(152);
			btn1.height = scaleHeight(60);
			 LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams)
			 buddyDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			 btn2.width = scaleWidth(152);
			 btn2.height = scaleHeight(60);
			 btn2.leftMargin = scaleWidth(30);

		}

		buddyDialogTitle.setText(title);
		buddyDialogMessage.setText(message);

		buddyDialogButton.setOnClickListener(new BuddiesMessageDialogOkClickListener(this));
		if (!isFinishing()) {
			if (buddyDialog != null) {
				if (!buddyDialog.isShowing()) {
					buddyDialog.show();
				}
			}
		}
	}

	/**
	 * Fixed alert that the user is already at the same table. Its only visible button dismisses it
	 * and closes the buddies screen with the exit animation.
	 */
	protected final void showAlertDialog() {
		if( alertDialog == null ) {
			alertDialog = new Dialog(Activity_Buddies.this,
					R.style.Theme_Transparent);
			alertDialog.setContentView(R.layout.activity_dialog);
			alertDialog.setCancelable(false);

			TextView title = (TextView) alertDialog
					.findViewById(R.id.dialog_title);
			TextView message = (TextView) alertDialog
					.findViewById(R.id.dialog_message);
			TextView okText = (TextView) alertDialog.findViewById(R.id.dialog_btn1);
			TextView cancelText = (TextView) alertDialog
					.findViewById(R.id.dialog_btn2);

			title.setTypeface(gameConfig.boldTypeface);
			message.setTypeface(gameConfig.boldTypeface);
			okText.setTypeface(gameConfig.boldTypeface);
			cancelText.setTypeface(gameConfig.boldTypeface);

			okText.setText(getResources().getString(R.string.OK));
			cancelText.setText(getResources().getString(R.string.No));

			title.setText(getResources().getString(R.string.Alert_text));
			message.setText(getResources().getString(
					R.string.You_are_already_in_same_Table));

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
			okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			cancelText.setVisibility(View.GONE);

			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) alertDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = scaleHeight(360);
			frame.width = scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) alertDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = scaleHeight(8);
			frameline.width = scaleWidth(400);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) alertDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = scaleWidth(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) alertDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = scaleWidth(152);
			btn1.height = scaleHeight(60);
			 LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams)
			 alertDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			 btn2.width = scaleWidth(152);
			 btn2.height = scaleHeight(60);
			 btn2.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams title1 = (LinearLayout.LayoutParams) alertDialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			title1.topMargin = scaleHeight(30);

			okText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}

					finish();
					overridePendingTransition(R.anim.none,
							R.anim.activity_gone);

				}
			});
		}

		if (!isFinishing()) {
			if (alertDialog != null) {
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Builds the dialog once; the No button only dismisses, and the Yes button is rebound on each
	 * call below.
	 */
	protected final void showQuitDialog(final String tableId) {
		if ( quitDialog == null) {

			quitDialog = new Dialog(Activity_Buddies.this,
					R.style.Theme_Transparent);
			quitDialog.setContentView(R.layout.activity_dialog);
			quitDialog.setCancelable(false);

			TextView title = (TextView) quitDialog.findViewById(R.id.dialog_title);
			TextView message = (TextView) quitDialog
					.findViewById(R.id.dialog_message);
			quitYesButton = (TextView) quitDialog.findViewById(R.id.dialog_btn1);
			TextView cancelText = (TextView) quitDialog
					.findViewById(R.id.dialog_btn2);

			title.setTypeface(gameConfig.boldTypeface);
			message.setTypeface(gameConfig.boldTypeface);
			quitYesButton.setTypeface(gameConfig.boldTypeface);
			cancelText.setTypeface(gameConfig.boldTypeface);

			quitYesButton.setText(getResources().getString(R.string.Yes));
			cancelText.setText(getResources().getString(R.string.No));

			title.setText(getResources().getString(R.string.GoToTable));
			message.setText(getResources().getString(
					R.string.Are_you_sure_you_want_to_quit));

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
			quitYesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));


			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) quitDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = scaleHeight(360);
			frame.width = scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) quitDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = scaleHeight(8);
			frameline.width = scaleWidth(400);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) quitDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = scaleWidth(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) quitDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = scaleWidth(152);
			btn1.height = scaleHeight(60);
			 LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams)
					 quitDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			 btn2.width = scaleWidth(152);
			 btn2.height = scaleHeight(60);
			 btn2.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams title1 = (LinearLayout.LayoutParams) quitDialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			title1.topMargin = scaleHeight(30);

			cancelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (quitDialog != null && quitDialog.isShowing()) {
						quitDialog.dismiss();
					}
				}
			});

		}

		// The Yes listener is replaced on each call so it captures the current tableId; binding it
		// inside the one-time setup would keep the first table forever.
		quitYesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quitDialog != null && quitDialog.isShowing()) {
					quitDialog.dismiss();
				}
				joinTable(tableId);
			}
		});
		if (!isFinishing()) {
			if (quitDialog != null) {
				if (!quitDialog.isShowing()) {
					quitDialog.show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with the same exit animation as the close button.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * Mode 1 shows the grid, the tab menu and the search box, then rebuilds the grid for
	 * currentTab; mode 2 shows the request list and hides the rest. Other mode values change
	 * nothing.
	 */
	private void showMode(int mode) {

		if (mode == 1) {
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			menuLayout.setVisibility(View.VISIBLE);
			searchEdit.setVisibility(View.VISIBLE);
			String strTextNoFriend = getResources().getString(
					R.string.you_have_no_friend_send_buddyrequst);
			noDataText.setText(strTextNoFriend);
			// The adapter is cleared before the empty check, so an empty list leaves no stale rows
			// behind the empty-state text. currentTab 3 matches no branch and leaves the grid
			// adapter as it was.
			if (currentTab == 0) {
				gridView.setNumColumns(3);
				gridView.setAdapter(null);
				if (onlineBuddies.size() > 0) {
					noDataText.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					currentAdapter = new BuddyAdapter(getApplicationContext(),
							onlineBuddies);
					gridView.setAdapter(currentAdapter);
				} else {
					noDataText.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}
			} else if (currentTab == 1) {
				gridView.setNumColumns(3);
				gridView.setAdapter(null);
				if (allFriends.size() > 0) {
					noDataText.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					currentAdapter = new BuddyAdapter(getApplicationContext(),
							allFriends);
					gridView.setAdapter(currentAdapter);
				} else {
					noDataText.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}

			} else if (currentTab == 2) {
				// Blocked users use two columns and the BlockedUsersAdapter from app.adapter,
				// which receives the activity rather than the application context.
				gridView.setNumColumns(2);

				gridView.setAdapter(null);

				if (blockedUsers.size() > 0) {
					gridView.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
					requestAdapter = new BlockedUsersAdapter(Activity_Buddies.this, blockedUsers);
					gridView.setAdapter(requestAdapter);
				} else {
					gridView.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
				}
			}
		} else if (mode == 2) {
			// Mode 2 shows the list view and sets the NoDataAvailable text, but does not itself
			// bind an adapter to the list.
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			menuLayout.setVisibility(View.GONE);
			searchEdit.setVisibility(View.GONE);
			noDataText.setText(getResources().getString(R.string.NoDataAvailable));
		}

	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			closeButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none,
					R.anim.activity_gone);
		} else if (v == buddiesTab) {
			buddiesTab.setBackgroundResource(R.drawable.online_notification);
			requestTab.setBackgroundResource(R.drawable.black_btn);
			showMode(1);
		} else if (v == requestTab) {
			// The requests tab shows the loader and sends bnrdCode, then switches to list mode
			// straight away without waiting for the reply.
			requestTab.setBackgroundResource(R.drawable.online_notification);
			buddiesTab.setBackgroundResource(R.drawable.black_btn);
			showLoader(getResources().getString(R.string.PleaseWait));
			MessageSender.send(new JSONObject(), MessageTypes.bnrdCode);
			showMode(2);
		} else if (v == onlineTab) {
			// Clearing the search text happens before currentTab changes, so the watcher refilters
			// the previous tab with an empty query (indexOf("") is 0, so every entry matches);
			// this branch then overwrites the grid for the online tab.
			if (currentTab == 0)
				return;
			searchEdit.setText("");
			currentTab = 0;
			highlightTab(onlineTab);

			searchEdit.setVisibility(View.VISIBLE);
			searchDataLayout.setVisibility(View.GONE);

			noDataText.setVisibility(View.GONE);
			String strTextNoFriend = getResources().getString(
					R.string.you_have_no_friend_send_buddyrequst);
			noDataText.setText(strTextNoFriend);
			gridView.setNumColumns(3);
			gridView.setAdapter(null);
			if (onlineBuddies.size() > 0) {
				noDataText.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				currentAdapter = new BuddyAdapter(getApplicationContext(),
						onlineBuddies);
				gridView.setAdapter(currentAdapter);
				searchEdit.setVisibility(View.VISIBLE);
			} else {

				// With no online buddies the search box is hidden too, since there is nothing to
				// filter.
				searchEdit.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}

		} else if (v == allTab) {
			if (currentTab == 1)
				return;
			searchEdit.setText("");
			currentTab = 1;
			highlightTab(allTab);
			gridView.setNumColumns(3);
			gridView.setAdapter(null);
			searchEdit.setVisibility(View.VISIBLE);
			searchDataLayout.setVisibility(View.GONE);

			// The all tab uses its own empty-state text, You_have_no_Friends, instead of the
			// buddy-request hint.
			noDataText.setVisibility(View.GONE);
			String strTextAll = getResources().getString(
					R.string.You_have_no_Friends);
			noDataText.setText(strTextAll);
			if (allFriends.size() > 0) {
				noDataText.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				currentAdapter = new BuddyAdapter(getApplicationContext(),
						allFriends);
				gridView.setAdapter(currentAdapter);
				searchEdit.setVisibility(View.VISIBLE);
			} else {
				searchEdit.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}

		} else if (v == blockedTab) {
			if (currentTab == 2)
				return;
			searchEdit.setText("");
			// Unlike the online and all tabs, this branch does not rebuild the grid; it sends
			// bulCode and leaves the loader up until the next message reaches uiHandler.
			currentTab = 2;
			highlightTab(blockedTab);
			searchEdit.setVisibility(View.VISIBLE);
			searchDataLayout.setVisibility(View.GONE);

			noDataText.setVisibility(View.GONE);
			noDataText
					.setText(
							getResources().getString(R.string.you_havent_blocked_anyone_yet));
			showLoader(getResources().getString(R.string.PleaseWait));
			MessageSender.send(new JSONObject(), MessageTypes.bulCode);

		} else if (v == searchIdTab) {
			if (currentTab == 3)
				return;
			searchEdit.setText("");
			// The ID search hides the grid, list and filter box and shows the search panel; the
			// other tab clicks hide that panel again.
			currentTab = 3;
			highlightTab(searchIdTab);
			searchEdit.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			searchDataLayout.setVisibility(View.VISIBLE);
		} else if (v == searchButton) {
			try {
				// Same rules as the search key on searchDataEdit: own nickname refused, other
				// non-empty text sent as unique_id with iuCode, empty text ignored.
				if (searchDataEdit.getText().toString().trim().equals(gameConfig.nickname)) {
					searchDataEdit.setText("");
					showNotice("It's your own Unique ID, please enter your friend ID!");
				} else if (searchDataEdit.getText().toString().trim().length() > 0) {
					JSONObject jsonObject7 = new JSONObject();
					jsonObject7.put("unique_id", searchDataEdit.getText()
							.toString().trim());
					showLoader(getResources().getString(R.string.PleaseWait));
					MessageSender.send(jsonObject7, MessageTypes.iuCode);
				}
			} catch (Exception e7) {
				e7.printStackTrace();
			}
		} else if (v == searchUserButton) {

			// Both branches send myUserId behind the loader; group mode uses rbCode and records
			// the id in pendingUserId, the other mode uses abCode.
			if (!isGroupMode) {
				JSONObject jsonObject7 = new JSONObject();
				try {
					jsonObject7.put(JsonKeys.userId, myUserId);
				} catch (Exception e7) {
					e7.printStackTrace();
				}
				showLoader(getResources().getString(R.string.PleaseWait));
				MessageSender.send(jsonObject7, MessageTypes.abCode);
			} else {
				JSONObject jsonObject7 = new JSONObject();
				try {
					jsonObject7.put(JsonKeys.userId, myUserId);
				} catch (Exception e7) {
					e7.printStackTrace();
				}
				// The 1075 reply takes pendingUserId off the lists.
				pendingUserId = myUserId;
				showLoader(getResources().getString(R.string.PleaseWait));
				MessageSender.send(jsonObject7, MessageTypes.rbCode);
			}

		}
	}

	/**
	 * Clears the background of the four list tabs and sets the glow on the given one, so exactly
	 * one tab looks selected.
	 */
	private void highlightTab(TextView btn) {
		onlineTab.setBackgroundResource(0);
		allTab.setBackgroundResource(0);
		blockedTab.setBackgroundResource(0);
		searchIdTab.setBackgroundResource(0);

		btn.setBackgroundResource(R.drawable.glow);
	}

	/**
	 * Built once and reused; the message text is updated on each call. Its OK button also hides
	 * the searched-user row, so a notice ends a shown search result.
	 */
	void showNotice(String strnotice) {

		if ( messageDialog == null ) {

			messageDialog = new Dialog(Activity_Buddies.this,
					R.style.Theme_Transparent);
			messageDialog.setContentView(R.layout.activity_dialog);
			messageDialog.setCancelable(false);

			TextView title = (TextView) messageDialog.findViewById(R.id.dialog_title);
			title.setTypeface(gameConfig.boldTypeface);
			messageText = (TextView) messageDialog.findViewById(R.id.dialog_message);
			messageText.setTypeface(gameConfig.boldTypeface);
			TextView okText = (TextView) messageDialog.findViewById(R.id.dialog_btn1);
			TextView cancelText = (TextView) messageDialog
					.findViewById(R.id.dialog_btn2);

			okText.setTypeface(gameConfig.boldTypeface);
			cancelText.setTypeface(gameConfig.boldTypeface);

			okText.setText(getResources().getString(R.string.OK));
			cancelText.setText(getResources().getString(R.string.No));

			cancelText.setVisibility(View.GONE);

			// Set title here
			title.setText(getResources().getString(R.string.Message));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) messageDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = scaleHeight(360);
			frame.width = scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) messageDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = scaleHeight(8);
			frameline.width = scaleWidth(400);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) messageDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = scaleHeight(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) messageDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = scaleWidth(152);
			btn1.height = scaleHeight(60);
			 LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams)
			 messageDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			 btn2.width = scaleWidth(152);
			 btn2.height = scaleHeight(60);
			 btn2.leftMargin = scaleWidth(15);

			LinearLayout.LayoutParams title1 = (LinearLayout.LayoutParams) messageDialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			title1.topMargin = scaleHeight(30);

			okText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
					searchUserLayout.setVisibility(View.GONE);
				}
			});
		}
			messageText.setText(strnotice);
			if (!isFinishing()) {
				messageDialog.show();
			}
	}

	/**
	 * Exceptions, such as a loader released in onDestroy, are printed and ignored, so uiHandler
	 * can call this for every message.
	 */
	void hideLoader() {
		try {
			loader.hide();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a Facebook game request of type SEND for the gift object to recipientId; the callback
	 * is told the friend's user id and "send". A new dialog is created and registered on the
	 * shared callbackManager for each request.
	 */
	private void sendChipsRequest(String recipientId, final String friendUserId, String itemPosition) {
		shareDialog = new GameRequestDialog(this);
		shareDialog.registerCallback(callbackManager, new BuddiesChipsRequestCallback(this, friendUserId, "send"));
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setMessage("Sent you Chips in Multiplayer Rummy");
		builder.setTo(recipientId);
		builder.setActionType(GameRequestContent.ActionType.SEND);
		builder.setObjectId(PreferenceManager.giftObjectId);
		GameRequestContent content = builder.build();
		shareDialog.show(content);
	}

	/**
	 * Builds the table info dialog once; each call fills it from the reply JSON in data. Its No
	 * button closes it, and the Yes button is rebound on each call.
	 */
	void showTableInfoDialog(String data) {
		if (userInfoDialog == null) {
			userInfoDialog = new Dialog(Activity_Buddies.this, R.style.Theme_Transparent);
			userInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			userInfoDialog.setContentView(R.layout.buddies_hub_user_info);
			userInfoDialog.setCancelable(false);

			FrameLayout mainFrame = (FrameLayout) userInfoDialog.findViewById(R.id.main_frame);
			TextView title = (TextView) userInfoDialog.findViewById(R.id.title);
			ImageView line = (ImageView) userInfoDialog.findViewById(R.id.line);
			headingText = (TextView) userInfoDialog.findViewById(R.id.heading);
			LinearLayout gameTypeLayout = (LinearLayout) userInfoDialog.findViewById(R.id.linear1);
			TextView gameTypeLabel = (TextView) userInfoDialog.findViewById(R.id.tt1);
			generalValueText = (TextView) userInfoDialog.findViewById(R.id.ttt1);
			LinearLayout bootLayout = (LinearLayout) userInfoDialog.findViewById(R.id.linear2);
			TextView bootLabel = (TextView) userInfoDialog.findViewById(R.id.tt2);
			chipsValueText = (TextView) userInfoDialog.findViewById(R.id.ttt2);
			TextView questionText = (TextView) userInfoDialog.findViewById(R.id.would);
			LinearLayout bottomLayout = (LinearLayout) userInfoDialog.findViewById(R.id.bottom_linear);
			yesButton = (Button) userInfoDialog.findViewById(R.id.yes_btn);
			noButton = (Button) userInfoDialog.findViewById(R.id.no_btn);

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			gameTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			bootLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			chipsValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			generalValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));

			title.setTypeface(gameConfig.boldTypeface);
			headingText.setTypeface(gameConfig.boldTypeface);
			gameTypeLabel.setTypeface(gameConfig.boldTypeface);
			bootLabel.setTypeface(gameConfig.boldTypeface);
			chipsValueText.setTypeface(gameConfig.boldTypeface);
			generalValueText.setTypeface(gameConfig.boldTypeface);
			questionText.setTypeface(gameConfig.boldTypeface);
			yesButton.setTypeface(gameConfig.boldTypeface);
			noButton.setTypeface(gameConfig.boldTypeface);

			// Frame keeps 650:400; with screenHeight 1920 it is 975 by 600 px.
			int frameWidth = gameConfig.screenHeight * 650 / 1280;
			int frameHeight = frameWidth * 400 / 650;
			mainFrame.setLayoutParams(new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER));

			int lineWidth = gameConfig.screenHeight * 368 / 1280;
			int lineHeight = lineWidth * 6 / 368;
			LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(lineWidth, lineHeight);
			lineParam.topMargin = gameConfig.screenWidth * 8 / 720;
			line.setLayoutParams(lineParam);

			// One LayoutParams object is shared by the heading, the game-type row and the
			// question, so they get the same top margin.
			LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParam.topMargin = gameConfig.screenWidth * 20 / 720;
			headingText.setLayoutParams(rowParam);
			gameTypeLayout.setLayoutParams(rowParam);
			questionText.setLayoutParams(rowParam);

			LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomParam.topMargin = gameConfig.screenWidth * 20 / 720;
			bottomParam.bottomMargin = gameConfig.screenWidth * 20 / 720;
			bottomLayout.setLayoutParams(bottomParam);

			LinearLayout.LayoutParams bootRowParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bootRowParam.topMargin = gameConfig.screenWidth * 10 / 720;
			bootLayout.setLayoutParams(bootRowParam);

			int labelWidth = gameConfig.screenHeight * 190 / 1280;
			LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(
					labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			gameTypeLabel.setLayoutParams(labelParam);
			bootLabel.setLayoutParams(labelParam);

			int valueWidth = gameConfig.screenHeight * 290 / 1280;
			LinearLayout.LayoutParams valueParam = new LinearLayout.LayoutParams(
					valueWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			chipsValueText.setLayoutParams(valueParam);
			generalValueText.setLayoutParams(valueParam);

			int buttonWidth = gameConfig.screenHeight * 142 / 1280;
			int buttonHeight = buttonWidth * 58 / 142;
			LinearLayout.LayoutParams yesParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			yesButton.setLayoutParams(yesParam);
			LinearLayout.LayoutParams noParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			noParam.leftMargin = gameConfig.screenHeight * 20 / 1280;
			noButton.setLayoutParams(noParam);

			noButton.setOnClickListener(new BuddiesUserInfoCloseClickListener(this));
		}
		try {
			// The table sits under "data". no_knock 0 shows Normal, any other number No Knock. A
			// missing field or bad JSON is printed and leaves the texts from the previous call;
			// friendName comes from the info button that asked for this table.
			JSONObject tableData = new JSONObject(data).getJSONObject("data");
			if (tableData.getInt("no_knock") == 0) {
				generalValueText.setText(": General - Normal");
			} else {
				generalValueText.setText(": General - No Knock");
			}
			chipsAmount = tableData.getLong(JsonKeys.bootValue);
			chipsValueText.setText(": " + gameConfig.formatNumber(chipsAmount));
			headingText.setText(friendName + " is playing on...");
			friendObjectId = tableData.getString("_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		yesButton.setOnClickListener(new BuddiesUserInfoJoinClickListener(this));
		if (userInfoDialog != null && !userInfoDialog.isShowing()) {
			userInfoDialog.show();
		}
	}

	/**
	 * Sends the friend's id with forward1073Code behind the loader; showTableInfoDialog is what
	 * renders the resulting table data.
	 */
	private void requestTableInfo(String userId) {
		showLoader(getResources().getString(R.string.PleaseWait));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(JsonKeys.id, userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageSender.send(jsonObject, MessageTypes.forward1073Code);
	}

	/**
	 * Builds the chat dialog once, scaled up by scaleFactor; each call rebinds its listeners,
	 * clears the input and the message list, and refills the list from the reply JSON.
	 */
	void showMessageScreen(String data) {
		if (messageScreenDialog == null) {
			messageScreenDialog = new Dialog(Activity_Buddies.this, R.style.Theme_Transparent);
			messageScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			messageScreenDialog.setContentView(R.layout.buddies_hub_message_screen);
			messageScreenDialog.setCancelable(false);

			FrameLayout mainFrame = (FrameLayout) messageScreenDialog.findViewById(R.id.main_frame);
			messageTitleText = (TextView) messageScreenDialog.findViewById(R.id.title);
			messageListView = (ListView) messageScreenDialog.findViewById(R.id.listview);
			messageEdit = (EditText) messageScreenDialog.findViewById(R.id.edit);
			messageCloseButton = (Button) messageScreenDialog.findViewById(R.id.close_btn);
			messageSendButton = (Button) messageScreenDialog.findViewById(R.id.send_btn);

			messageTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(35));
			messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
			messageCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));
			messageSendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(30));

			messageTitleText.setTypeface(gameConfig.boldTypeface);
			messageEdit.setTypeface(gameConfig.boldTypeface);
			messageCloseButton.setTypeface(gameConfig.boldTypeface);
			messageSendButton.setTypeface(gameConfig.boldTypeface);

			messageEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
			messageEdit.setPadding(scaleWidth(10), 0, scaleWidth(10), 0);

			// With screenHeight 1920: 1920*580/1280 = 870, times 1.3 gives 1131 wide, and
			// 1131*532/580 = 1037 tall after truncation.
			int frameWidth = (int) (scaleFactor * (gameConfig.screenHeight * 580 / 1280));
			int frameHeight = frameWidth * 532 / 580;
			mainFrame.setLayoutParams(new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER));

			LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The title margin is taken from the frame height on a 445 base, 1037*30/445 = 69 px
			// in the example above.
			titleParam.topMargin = frameHeight * 30 / 445;
			messageTitleText.setLayoutParams(titleParam);

			int listWidth = (int) (scaleFactor * (gameConfig.screenHeight * 540 / 1280));
			int listHeight = listWidth * 293 / 540;
			LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(listWidth, listHeight);
			listParam.topMargin = gameConfig.screenWidth * 35 / 720;
			messageListView.setLayoutParams(listParam);

			int editWidth = (int) (scaleFactor * (gameConfig.screenHeight * 540 / 1280));
			int editHeight = editWidth * 53 / 540;
			LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(editWidth, editHeight);
			editParam.topMargin = gameConfig.screenWidth * 5 / 720;
			messageEdit.setLayoutParams(editParam);

			int buttonWidth = (int) (scaleFactor * (gameConfig.screenHeight * 175 / 1280));
			int buttonHeight = buttonWidth * 83 / 175;
			LinearLayout.LayoutParams closeParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			messageCloseButton.setLayoutParams(closeParam);
			LinearLayout.LayoutParams sendParam = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			sendParam.leftMargin = gameConfig.screenHeight * 18 / 1280;
			messageSendButton.setLayoutParams(sendParam);
		}
		// Listeners are rebound on each opening while the views are created only once.
		messageCloseButton.setOnClickListener(new BuddiesChatCloseClickListener(this));
		messageEdit.setOnEditorActionListener(new BuddiesChatSendActionListener(this));
		messageSendButton.setOnClickListener(new BuddiesChatSendClickListener(this));
		messageEdit.setText("");
		// messageAdapter is reset too, so the list view receives a new adapter on the refilled
		// list.
		messages.clear();
		messageAdapter = null;
		try {
			JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				ChatMessage item = new ChatMessage();
				// Messages whose "fu" equals the own user id use gameConfig.myAvatar. Avatars
				// containing "facebook" are used as given, and all others get gameConfig.baseUrl
				// in front unless they contain "uploads", which MessageAdapter prefixes.
				if (jsonArray.getJSONObject(i).getString("fu").equals(PreferenceManager.getPlayerId())) {
					item.imageUrl = gameConfig.myAvatar;
				} else if (jsonArray.getJSONObject(i).getString(JsonKeys.avatar).contains("facebook")) {
					item.imageUrl = jsonArray.getJSONObject(i).getString(JsonKeys.avatar);
				} else {
					item.imageUrl = (jsonArray.getJSONObject(i).getString(JsonKeys.avatar).contains("uploads") ? "" : gameConfig.baseUrl) + jsonArray.getJSONObject(i).getString(JsonKeys.avatar);
				}
				item.userName = jsonArray.getJSONObject(i).getString("fun");
				item.message = jsonArray.getJSONObject(i).getString("m");
				item.time = jsonArray.getJSONObject(i).getString("cd");
				messages.add(item);
			}
			// The reply's order is reversed for display. If parsing fails part way, the entries
			// read so far stay in the list in their original order because the reverse is skipped.
			Collections.reverse(messages);
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageAdapter = new MessageAdapter(this, messages);
		messageListView.setAdapter(messageAdapter);
		if (messageScreenDialog != null && !messageScreenDialog.isShowing()) {
			messageScreenDialog.show();
		}
	}

	/**
	 * Unlike the other dialogs this one is created anew for each request, and buddyRequestDialog
	 * keeps only the latest so onDestroy can dismiss it. A request without a sender name throws
	 * before any dialog is built, and nothing is shown.
	 */
	void showBuddyRequestDialog(String data) {
		try {
			final JSONObject jsonObject = new JSONObject(data);
			String requestText = jsonObject.getJSONObject(JsonKeys.sender).getString(JsonKeys.name) + " " + getResources()
					.getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);
			// setCancelable is not called here, so the dialog keeps the default and back can
			// dismiss it without an answer.
			final Dialog dialog = new Dialog(Activity_Buddies.this, R.style.Theme_Transparent);
			buddyRequestDialog = dialog;
			dialog.setContentView(R.layout.activity_dialog);
			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			title.setTypeface(gameConfig.boldTypeface);
			TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
			message.setTypeface(gameConfig.boldTypeface);
			TextView acceptText = (TextView) dialog.findViewById(R.id.dialog_btn1);
			TextView declineText = (TextView) dialog.findViewById(R.id.dialog_btn2);
			acceptText.setTypeface(gameConfig.boldTypeface);
			declineText.setTypeface(gameConfig.boldTypeface);
			acceptText.setText(getResources().getString(R.string.Accept));
			declineText.setText(getResources().getString(R.string.Decline));
			title.setText(getResources().getString(R.string.BuddyRequest));
			message.setText(String.valueOf(requestText));
			// Sizes use GameConfig's own scale helpers rather than this activity's scaleWidth and
			// scaleHeight.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleWidth(36));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleWidth(30));
			acceptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleWidth(24));
			declineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleWidth(24));

			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = gameConfig.scaleHeight(360);
			frame.width = gameConfig.scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = gameConfig.scaleHeight(8);
			frameline.width = gameConfig.scaleWidth(400);

			FrameLayout.LayoutParams messageParam = (FrameLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_message).getLayoutParams();
			messageParam.rightMargin = gameConfig.scaleWidth(5);
			messageParam.leftMargin = gameConfig.scaleWidth(5);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = gameConfig.scaleWidth(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = gameConfig.scaleWidth(152);
			btn1.height = gameConfig.scaleHeight(60);
			LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_btn2).getLayoutParams();
			btn2.width = gameConfig.scaleWidth(152);
			btn2.height = gameConfig.scaleHeight(60);
			btn2.leftMargin = gameConfig.scaleWidth(30);

			LinearLayout.LayoutParams title1 = (LinearLayout.LayoutParams) dialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			title1.topMargin = gameConfig.scaleHeight(30);

			// Both listeners receive the parsed request and the dialog, so each answer belongs to
			// this request even when several dialogs are open.
			acceptText.setOnClickListener(new BuddiesBuddyRequestAcceptClickListener(this, jsonObject, dialog));
			declineText.setOnClickListener(new BuddiesBuddyRequestDeclineClickListener(this, jsonObject, dialog));
			if (!isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the accept flag (1 or 0) to the request's sender object itself and sends that object
	 * with hallrCode. The dialog is dismissed even when building or sending the reply fails.
	 */
	private void answerBuddyRequest(JSONObject request, Dialog dialog, int accept) {
		try {
			JSONObject jsonObject = request.getJSONObject(JsonKeys.sender);
			jsonObject.put(JsonKeys.accept, accept);
			MessageSender.send(jsonObject, MessageTypes.hallrCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}

	/** Asks for the chat history with a buddy (GCTH); its reply (1090) opens the chat. */
	void openBuddyChat(String userId) {
		showLoader(getResources().getString(R.string.PleaseWait));
		try {
			// The pending flag and chat user id are set before the request goes out, so they are
			// already in place whenever the reply is handled.
			isMessagePending = true;
			pendingChatUserId = userId;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JsonKeys.chatUserId, pendingChatUserId);
			MessageSender.send(jsonObject, MessageTypes.gcthCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Records pendingUserId before sending rbCode, so it names the user of this request. A
	 * JSONException from put goes to the caller and nothing is sent.
	 */
	void sendBuddyRequest(String userId) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(JsonKeys.userId, userId);
		pendingUserId = userId;
		showLoader(getResources().getString(R.string.PleaseWait));
		MessageSender.send(jsonObject, MessageTypes.rbCode);
	}

	/**
	 * Built once; the buy and cancel buttons get their own listener classes, and the dialog is
	 * shown only when the activity is not finishing and it is not already up.
	 */
	void showBuyChipsDialog() {
		if (buyChipsDialog == null) {
			buyChipsDialog = new Dialog(Activity_Buddies.this, R.style.Theme_Transparent);
			buyChipsDialog.setContentView(R.layout.activity_dialog);
			buyChipsDialog.setCancelable(false);

			TextView title = (TextView) buyChipsDialog.findViewById(R.id.dialog_title);
			TextView message = (TextView) buyChipsDialog.findViewById(R.id.dialog_message);
			TextView buyText = (TextView) buyChipsDialog.findViewById(R.id.dialog_btn1);
			TextView cancelText = (TextView) buyChipsDialog.findViewById(R.id.dialog_btn2);

			title.setTypeface(gameConfig.boldTypeface);
			message.setTypeface(gameConfig.boldTypeface);
			buyText.setTypeface(gameConfig.boldTypeface);
			cancelText.setTypeface(gameConfig.boldTypeface);

			buyText.setText(getResources().getString(R.string.BuyChips));
			cancelText.setText(getResources().getString(R.string.Cancel));

			title.setText(getResources().getString(R.string.BuyChips));
			message.setText(getResources().getString(
					R.string.You_dont_have_sufficient_chips_to_play_on_this_table));

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
			buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) buyChipsDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			frame.height = scaleHeight(360);
			frame.width = scaleWidth(600);

			LinearLayout.LayoutParams frameline = (LinearLayout.LayoutParams) buyChipsDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			frameline.height = scaleHeight(8);
			frameline.width = scaleWidth(400);

			FrameLayout.LayoutParams linear = (FrameLayout.LayoutParams) buyChipsDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			linear.bottomMargin = scaleWidth(30);

			LinearLayout.LayoutParams btn1 = (LinearLayout.LayoutParams) buyChipsDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1.width = scaleWidth(152);
			btn1.height = scaleHeight(60);
			LinearLayout.LayoutParams btn2 = (LinearLayout.LayoutParams) buyChipsDialog
					.findViewById(R.id.dialog_btn2).getLayoutParams();
			btn2.width = scaleWidth(152);
			btn2.height = scaleHeight(60);
			btn2.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams title1 = (LinearLayout.LayoutParams) buyChipsDialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			title1.topMargin = scaleHeight(30);

			buyText.setOnClickListener(new BuddiesBuyChipsClickListener(this));
			cancelText.setOnClickListener(new BuddiesBuyChipsCancelClickListener(this));
		}
		if (!isFinishing() && buyChipsDialog != null && !buyChipsDialog.isShowing()) {
			buyChipsDialog.show();
		}
	}

	/**
	 * Joins the friend's table. With notifications on, the game screen's handler first gets
	 * message 1164. The request carries the table id and friendId from the last info button press.
	 */
	void joinTable(String tableId) {
		if (gameConfig.isNotificationOn) {
			Message gamesg = new Message();
			gamesg.what = 1164;
			if (PlayingActivity.gameHandler != null) {
				PlayingActivity.gameHandler.sendMessage(gamesg);
			}
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JsonKeys.tableId, tableId);
			jsonObject.put("friend_id", friendId);

			// On the first run no server request is sent: the request is wrapped as {data, Event:
			// jtofCode} and either passed as message 1167 to the game screen (notifications on) or
			// given to a newly started PlayingActivity as the DATA extra. Either way this screen
			// finishes.
			if (gameConfig.isFirstRun) {

				JSONObject data = new JSONObject();
				data.put("data", jsonObject);
				data.put("Event", MessageTypes.jtofCode);
				if (gameConfig.isNotificationOn) {
					Message gamesg = new Message();
					gamesg.what = 1167;
					gamesg.obj = data.toString();
					if (PlayingActivity.gameHandler != null) {
						PlayingActivity.gameHandler.sendMessage(gamesg);
					}
					finish();
					return;
				}
				Intent startGameScene = new Intent(
						getApplicationContext(),
						PlayingActivity.class);
				startGameScene
						.putExtra("DATA", data.toString());
				startActivity(startGameScene);
				overridePendingTransition(R.anim.none,
						R.anim.activity_gone);
				finish();
				return;
			}
			// Otherwise the join goes to the server with jtofCode behind the loader.
			Logger.log("<<<<<<<< GET TABLE INFO IN BUDDIES SCREEN");
			showLoader(getResources().getString(R.string.PleaseWait));
			MessageSender.send(jsonObject, MessageTypes.jtofCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the chat list in the message dialog; it reads the list it is given by reference,
	 * one row per ChatMessage.
	 */
	final class MessageAdapter extends BaseAdapter {
		ArrayList<ChatMessage> items;
		Context context;
		TimeFormatter timeFormatter;

		public MessageAdapter(Context context,
				ArrayList<ChatMessage> messageItem) {
			super();
			this.context = context;
			this.items = messageItem;
			timeFormatter = new TimeFormatter(this.context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position rather than the ChatMessage; callers must index the list
		 * themselves.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			// Sizes and fonts are applied only when a row is first inflated; recycled rows reuse
			// them through the holder stored in the tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.buddies_hub_message_screen_list_item, parent,
						false);
				holder = new MessageViewHolder();

				holder.mainLayout = (LinearLayout) convertView
						.findViewById(R.id.linear);
				holder.imageBack = (FrameLayout) convertView
						.findViewById(R.id.image_back);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				// Row width is scaled by scaleFactor but height is not: with screenHeight 1920,
				// LAYOUT_WIDTH = 810, so the row is 1053 by 810*105/540 = 157 px.
				int LAYOUT_WIDTH = gameConfig.screenHeight * (540)
						/ 1280;
				int LAYOUT_HEIGHT = LAYOUT_WIDTH * (105) / 540;

				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						(int) (scaleFactor * LAYOUT_WIDTH), LAYOUT_HEIGHT,
						Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
				holder.mainLayout.setLayoutParams(param);
				int ROW_LAYOUT_HEIGHT_IMAGEBACK = gameConfig.screenHeight
						* (77) / 1280;
				LinearLayout.LayoutParams layoutImageBack = new LinearLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_IMAGEBACK, ROW_LAYOUT_HEIGHT_IMAGEBACK);
				layoutImageBack.gravity = Gravity.CENTER_VERTICAL;
				layoutImageBack.rightMargin = gameConfig.screenHeight
						* (12) / 1280;
				holder.imageBack.setLayoutParams(layoutImageBack);
				int ROW_LAYOUT_HEIGHT_IMAGE = gameConfig.screenHeight
						* (71) / 1280;
				FrameLayout.LayoutParams layoutImage = new FrameLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_IMAGE, ROW_LAYOUT_HEIGHT_IMAGE,
						Gravity.CENTER);
				holder.image.setLayoutParams(layoutImage);
				LinearLayout.LayoutParams layoutTime = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutTime.gravity = Gravity.BOTTOM;
				layoutTime.bottomMargin = gameConfig.screenWidth
						* (10) / 720;
				holder.time.setLayoutParams(layoutTime);

				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(27));
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(22));
				holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(15));

				holder.name.setTypeface(gameConfig.boldTypeface);
				holder.message.setTypeface(gameConfig.boldTypeface);
				holder.time.setTypeface(gameConfig.boldTypeface);

				convertView.setTag(holder);

			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}

			// A message whose sender name equals the stored player name is labelled "Me".
			if (items.get(position).userName.equals(PreferenceManager
					.getPlayerName())) {
				holder.name.setText("Me");
			} else {
				holder.name.setText("" + items.get(position).userName);
			}

			holder.message.setText("" + items.get(position).message);

			String imgStr = items.get(position).imageUrl;
			// Relative upload paths get baseUrl in front here, the case showMessageScreen leaves
			// unprefixed.
			if (imgStr.contains("uploads")) {
				imgStr = gameConfig.baseUrl + imgStr;
			}
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgStr,
					holder.image, imageOptions);
			// The raw time string is parsed by GameConfig.parseDate and then formatted by the
			// adapter's TimeFormatter.
			holder.time.setText("" + timeFormatter.format(
					GameConfig.parseDate(items.get(position).time)));

			return convertView;
		}

		final class MessageViewHolder {

			LinearLayout mainLayout;
			FrameLayout imageBack;

			ImageView image;
			TextView name;
			TextView message;
			TextView time;

		}

	}

	/**
	 * Adapter for the friends grid
	 */

	final class BuddyAdapter extends BaseAdapter {
		/**
		 * The list passed in is kept by reference, so the grid reads onlineBuddies, allFriends or
		 * a filtered list directly.
		 */
		ArrayList<Snapshot> items;
		Context context;

		public BuddyAdapter(Context context, ArrayList<Snapshot> buddyItem) {
			super();
			this.context = context;
			this.items = buddyItem;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Snapshot, as the other adapters here do.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			BuddyViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.buddies_hub_list_item, parent,
						false);
				holder = new BuddyViewHolder();

				holder.mainLayout = (LinearLayout) convertView
						.findViewById(R.id.main_linear);
				holder.secondLayout = (LinearLayout) convertView
						.findViewById(R.id.second);
				holder.imageFrame = (FrameLayout) convertView
						.findViewById(R.id.image_frame);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.onlineIcon = (ImageView) convertView
						.findViewById(R.id.online);
				holder.onlineChipsImage = (ImageView) convertView
						.findViewById(R.id.online_chips_image);
				holder.onlineName = (TextView) convertView
						.findViewById(R.id.online_name);
				holder.onlineChipsValue = (TextView) convertView
						.findViewById(R.id.online_chips_value);
				holder.sendChipsButton = (Button) convertView
						.findViewById(R.id.send_chips);
				holder.infoButton = (Button) convertView.findViewById(R.id.info);
				holder.messageButton = (Button) convertView.findViewById(R.id.message);
				holder.blockButton = (Button) convertView.findViewById(R.id.block);
				holder.sendChipsButton.setText(context.getResources().getString(R.string.SendChips));
				// Card size keeps 360:210; with screenHeight 1920 that is 540 by 315 px.
				int LAYOUT_WIDTH = gameConfig.screenHeight * (360)
						/ 1280;
				int LAYOUT_HEIGHT = LAYOUT_WIDTH * (210) / 360;

				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						LAYOUT_WIDTH, LAYOUT_HEIGHT, Gravity.CENTER
								| Gravity.CENTER_HORIZONTAL);
				holder.mainLayout.setLayoutParams(param);

				int ROW_LAYOUT_HEIGHT_FRAME = gameConfig.screenHeight
						* (77) / 1280;
				LinearLayout.LayoutParams layoutFrame = new LinearLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_FRAME, ROW_LAYOUT_HEIGHT_FRAME);
				layoutFrame.rightMargin = gameConfig.screenHeight
						* (15) / 1280;
				holder.imageFrame.setLayoutParams(layoutFrame);

				FrameLayout.LayoutParams layoutImage = new FrameLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_FRAME, ROW_LAYOUT_HEIGHT_FRAME,
						Gravity.CENTER);
				holder.image.setLayoutParams(layoutImage);

				int ROW_LAYOUT_HEIGHT_ONLINE_ICON = gameConfig.screenHeight
						* (15) / 1280;
				FrameLayout.LayoutParams layoutOnlineIcon = new FrameLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_ONLINE_ICON,
						ROW_LAYOUT_HEIGHT_ONLINE_ICON, Gravity.BOTTOM
								| Gravity.RIGHT);
				layoutOnlineIcon.rightMargin = layoutOnlineIcon.bottomMargin = gameConfig.screenHeight
						* (5) / 1280;
				holder.onlineIcon.setLayoutParams(layoutOnlineIcon);

				int ROW_LAYOUT_HEIGHT_CHIP = gameConfig.screenHeight
						* (23) / 1280;

				LinearLayout.LayoutParams layoutChip = new LinearLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_CHIP, ROW_LAYOUT_HEIGHT_CHIP);
				layoutChip.rightMargin = gameConfig.screenHeight
						* (10) / 1280;
				holder.onlineChipsImage.setLayoutParams(layoutChip);

				// The send-chips button is 143:50 scaled and then enlarged by 1.2: with
				// screenHeight 1920, 214 by 74 becomes 256 by 88. The info, message and block
				// buttons are 88 px squares sharing one params object.
				int ROW_LAYOUT_HEIGHT_CHIP_BUTTON_WIDTH = gameConfig.screenHeight
						* (143) / 1280;
				int ROW_LAYOUT_HEIGHT_CHIP_BUTTON_HEIGHT = ROW_LAYOUT_HEIGHT_CHIP_BUTTON_WIDTH
						* (50) / 143;

				LinearLayout.LayoutParams layoutChipButton = new LinearLayout.LayoutParams(
						(int) (ROW_LAYOUT_HEIGHT_CHIP_BUTTON_WIDTH * 1.2),
						(int) (ROW_LAYOUT_HEIGHT_CHIP_BUTTON_HEIGHT * 1.2));

				holder.sendChipsButton.setLayoutParams(layoutChipButton);

				LinearLayout.LayoutParams layoutInfoButton = new LinearLayout.LayoutParams(
						(int) (ROW_LAYOUT_HEIGHT_CHIP_BUTTON_HEIGHT * 1.2) ,
						(int) (ROW_LAYOUT_HEIGHT_CHIP_BUTTON_HEIGHT * 1.2));
				holder.infoButton.setLayoutParams(layoutInfoButton);
				
				holder.messageButton.setLayoutParams(layoutInfoButton);
				holder.blockButton.setLayoutParams(layoutInfoButton);	 
				 
				holder.sendChipsButton.setPadding(0, 0, scaleWidth(15), 0);

				LinearLayout.LayoutParams layoutSecond = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutSecond.topMargin = gameConfig.screenWidth * (15)
						/ 720;
				holder.secondLayout.setLayoutParams(layoutSecond);

				holder.onlineName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(24));
				holder.onlineChipsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(24));
				holder.sendChipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(20));

				holder.onlineName.setTypeface(gameConfig.boldTypeface);
				holder.onlineChipsValue.setTypeface(gameConfig.boldTypeface);
				holder.sendChipsButton.setTypeface(gameConfig.boldTypeface);

				convertView.setTag(holder);

			} else {
				holder = (BuddyViewHolder) convertView.getTag();
			}

			final Snapshot buddy_item = items.get(position);

			// Send chips is enabled at full opacity only when the row's detail is not empty and a
			// Facebook id is stored, and the row's enabled flag is false. Otherwise it stays
			// visible but disabled at 0.6 alpha.
			if (!buddy_item.detail.equals("") && PreferenceManager.getFacebookId().length() > 0) {
				holder.sendChipsButton.setVisibility(View.VISIBLE);
				holder.sendChipsButton.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(holder.sendChipsButton, 1.0f);
				if (buddy_item.enabled) {
					 holder.sendChipsButton.setEnabled( false );
					 com.nineoldandroids.view.ViewHelper.setAlpha( holder.sendChipsButton, 0.6f );
				}
			} else {
				 holder.sendChipsButton.setEnabled( false );
				 com.nineoldandroids.view.ViewHelper.setAlpha( holder.sendChipsButton, 0.6f );
			}
          
			Logger.log("<<<<<<<<<< item_Buddy.isRequestSent():: "
					+ buddy_item.enabled);
			// Avatar paths containing "uploads" get baseUrl in front; other values are loaded as
			// given.
			if (buddy_item.label.contains("uploads")) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
						gameConfig.baseUrl + buddy_item.label,
						holder.image, imageOptions);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(buddy_item.label,
						holder.image, imageOptions);
			}
			holder.onlineName.setText("" + buddy_item.code);
			String [] chipsString = ("" + buddy_item.timestamp).split("\\.", 2);
			// Chip counts below 1,000,000 use the plain formatter and larger ones
			// GameConfig.formatLargeNumber; 999999 takes the first path, 1000000 the second.
			if (buddy_item.timestamp < 1000000L) {
				holder.onlineChipsValue.setText(""
						+ gameConfig.plainFormat.format(buddy_item.timestamp));
			} else {
				holder.onlineChipsValue.setText(""
						+ GameConfig.formatLargeNumber(buddy_item.timestamp));
			}

			// Online rows show the online icon and enable the info button; offline rows hide the
			// icon and dim the info button to 0.6 alpha, disabled so it takes no clicks.
			if (buddy_item.visible) {
				holder.onlineIcon
						.setBackgroundResource(R.drawable.online_icon);
				holder.infoButton.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(holder.infoButton, 1.0f);
				holder.onlineIcon.setVisibility(View.VISIBLE);
			} else {
				holder.onlineIcon
						.setBackgroundResource(R.drawable.offline_icon);
				holder.infoButton.setEnabled(false);
				com.nineoldandroids.view.ViewHelper.setAlpha(holder.infoButton, 0.6f);
				holder.onlineIcon.setVisibility(View.GONE);
			}

			// Tapping the avatar sends mpCode with the row's name as uid behind the loader.
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showLoader(getResources().getString(R.string.PleaseWait));
						JSONObject joUid1 = new JSONObject();
						joUid1.put("uid", buddy_item.name);
						MessageSender.send(joUid1, MessageTypes.mpCode);

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});

			// Posts message 1 to uiHandler with the row's name as id, its detail as content and
			// the row position in arg1; uiHandler turns that into sendChipsRequest and also passes
			// it to BuddiesHandler.
			holder.sendChipsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (v.getVisibility() == View.VISIBLE) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put(JsonKeys.id, buddy_item.name);
							jsonObject.put(JsonKeys.content, buddy_item.detail);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (uiHandler != null) {
							Message msg1 = new Message();
							msg1.what = 1;
							msg1.obj = jsonObject;
							msg1.arg1 = position;
							uiHandler.sendMessage(msg1);
						}
					}
				}
			});

			holder.infoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getVisibility() == View.VISIBLE) {
						// friendId and friendName are set before the request, so the later table
						// dialog and joinTable use this row's friend.
						friendId = buddy_item.name;
						friendName = buddy_item.code;
						requestTableInfo(buddy_item.name);
					}
				}
			});

			holder.messageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens chat for this row without checking online state or visibility.
					openBuddyChat(buddy_item.name);
				}
			});

			holder.blockButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getVisibility() == View.VISIBLE) {
						JSONObject jsonObject = new JSONObject();
						try {
							// Posts message 505 with the row's name as ToUserId and its display
							// name; uiHandler passes it on to BuddiesHandler, since only message 1
							// gets extra handling there.
							jsonObject.put("ToUserId", buddy_item.name);
							jsonObject.put(JsonKeys.name, buddy_item.code);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Message msg1 = new Message();
						msg1.what = 505;
						msg1.obj = jsonObject;
						if (uiHandler != null) {
							uiHandler.sendMessage(msg1);
						}
					}
				}
			});

			return convertView;
		}

		final class BuddyViewHolder {

			LinearLayout mainLayout;
			LinearLayout secondLayout;

			FrameLayout imageFrame;
			ImageView image;
			ImageView onlineIcon;

			ImageView onlineChipsImage;
			TextView onlineName;
			TextView onlineChipsValue;

			Button sendChipsButton;
			Button infoButton;
			Button messageButton;
			Button blockButton;

		}

	}

	/**
	 * Reads the pendingRequests field directly instead of a list passed in, so it always shows the
	 * activity's current requests.
	 */
	final class RequestAdapter extends BaseAdapter {

		RequestAdapter() {
		}

		@Override
		public int getCount() {
			return pendingRequests.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			RequestViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.buddies_hub_request_list_item, parent,
						false);
				holder = new RequestViewHolder();

				holder.mainLayout = (LinearLayout) convertView
						.findViewById(R.id.main_linear);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.accept = (Button) convertView.findViewById(R.id.accept);
				holder.decline = (Button) convertView.findViewById(R.id.decline);

				int LAYOUT_WIDTH = gameConfig.screenHeight * (775)
						/ 1280;
				int LAYOUT_HEIGHT = LAYOUT_WIDTH * (85) / 775;

				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						LAYOUT_WIDTH, LAYOUT_HEIGHT, Gravity.CENTER);
				holder.mainLayout.setLayoutParams(param);

				// The avatar is the row height divided by 1.2: with screenHeight 1920 the row is
				// 1162 by 127 px and the image 105 px.
				int ROW_LAYOUT_HEIGHT_IMAGE = (int) (LAYOUT_HEIGHT / 1.2);
				LinearLayout.LayoutParams layoutImage = new LinearLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_IMAGE, ROW_LAYOUT_HEIGHT_IMAGE);
				layoutImage.rightMargin = gameConfig.screenHeight
						* (15) / 1280;
				holder.image.setLayoutParams(layoutImage);

				int ROW_LAYOUT_HEIGHT_ACCEPT_WIDTH = gameConfig.screenHeight * (120)
						/ 1280;
				int ROW_LAYOUT_HEIGHT_ACCEPT_HEIGHT = ROW_LAYOUT_HEIGHT_ACCEPT_WIDTH * (45) / 120;

				LinearLayout.LayoutParams layoutAccept = new LinearLayout.LayoutParams(
						ROW_LAYOUT_HEIGHT_ACCEPT_WIDTH,
						ROW_LAYOUT_HEIGHT_ACCEPT_HEIGHT);
				layoutAccept.rightMargin = gameConfig.screenHeight
						* (15) / 1280;

				holder.accept.setLayoutParams(layoutAccept);
				holder.decline.setLayoutParams(layoutAccept);

				holder.username.setTypeface(gameConfig.boldTypeface);
				holder.accept.setTypeface(gameConfig.boldTypeface);
				holder.decline.setTypeface(gameConfig.boldTypeface);

				holder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(27));
				holder.accept.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(24));
				holder.decline.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(24));

				convertView.setTag(holder);

			} else {
				holder = (RequestViewHolder) convertView.getTag();
			}
			holder.username.setText("" + pendingRequests.get(position).code);
			String strImgAPI = pendingRequests.get(position).label;
			if (strImgAPI.contains("uploads")) {
				strImgAPI = gameConfig.baseUrl + strImgAPI;
			}
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(strImgAPI,
					holder.image, imageOptions);

			// Accepting sends hallrCode with the request's uid, extra, name and accept 1, then
			// closes the screen without waiting for a reply.
			holder.accept.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(JsonKeys.uid,
								pendingRequests.get(position).name);
						jsonObject.put(JsonKeys.extra,
								pendingRequests.get(position).extra);
						jsonObject.put(JsonKeys.name,
								pendingRequests.get(position).code);
						jsonObject.put(JsonKeys.accept, 1);
						MessageSender.send(jsonObject, MessageTypes.hallrCode);
						finish();
						overridePendingTransition(R.anim.none,
								R.anim.activity_gone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Declining sends the same fields with accept 0 and also closes the screen.
			holder.decline.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						JSONObject jsonObject = new JSONObject();
						jsonObject.put(JsonKeys.uid,
								pendingRequests.get(position).name);
						jsonObject.put(JsonKeys.extra,
								pendingRequests.get(position).extra);
						jsonObject.put(JsonKeys.name,
								pendingRequests.get(position).code);

						jsonObject.put(JsonKeys.accept, 0);
						MessageSender.send(jsonObject, MessageTypes.hallrCode);
						finish();
						overridePendingTransition(R.anim.none,
								R.anim.activity_gone);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		final class RequestViewHolder {

			LinearLayout mainLayout;

			ImageView image;

			TextView username;

			Button accept;
			Button decline;
		}
	}

	/**
	 * TextWatcher support to filter search text
	 */
	private final TextWatcher watcher = new TextWatcher() {
		// Filters the current tab's list by a case-insensitive substring match on the shown name,
		// e.g. query "AB" matches "Gabby" because "gabby".indexOf("ab") is 1. Tab 3 has no branch,
		// so typing there changes nothing.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchText = searchEdit.getText().toString();
			// Leading whitespace is removed from searchText, e.g. "  ab" becomes "ab".
			String newtext = searchText.replaceAll("^\\s+", "");
			searchText.replaceAll("\\s+$", "");
			// When leading whitespace was stripped, the field is rewritten with the watcher
			// detached so this method is not re-entered. If nothing but whitespace was typed, the
			// method stops and the grid stays as it was.
			if (searchText.length() != newtext.length()) {
				searchText = newtext;
				searchEdit.removeTextChangedListener(this);
				searchEdit.setText(searchText);
				searchEdit.addTextChangedListener(this);
				if(searchText.length() == 0) return;
				
			}
			String filter = "";
			// The online tab matches on searchText, which is trimmed only at the start; the all
			// and blocked tabs read the field again and trim both ends. An empty source list skips
			// filtering and leaves the grid untouched.
			if (currentTab == 0) {
				if (onlineBuddies.size() > 0) {
					filteredOnline.clear();
					for (int i = 0; i < onlineBuddies.size(); i++) {
						filter = onlineBuddies.get(i).code;
						if (filter.toLowerCase().indexOf(
								searchText.toLowerCase()) != -1) {
							filteredOnline.add(onlineBuddies.get(i));
						}
					}

					// A hit rebinds the grid to a new adapter on the filtered list; no hit hides
					// the grid and shows the invite_search_no_friends text.
					if (filteredOnline.size() > 0) {
						gridView.setAdapter(null);
						
						currentAdapter = new BuddyAdapter(getApplicationContext(),
								filteredOnline);
						gridView.setAdapter(currentAdapter);
						gridView.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.INVISIBLE);
						Logger.log("_NO_DATA : invisible 270");
					} else {
						gridView.setVisibility(View.GONE);
						Logger.log("_NO_DATA : visible 273");
						noDataText.setText(getResources().getString(
								R.string.invite_search_no_friends));
						noDataText.setVisibility(View.VISIBLE);
					}
				}
			} else if (currentTab == 1) {
				// Same filter on allFriends, collecting into filteredAll.
				if (allFriends.size() > 0) {
					filteredAll.clear();
					for (int i = 0; i < allFriends.size(); i++) {
						filter = allFriends.get(i).code;
						String query = searchEdit.getText().toString().trim();
						if (filter.toLowerCase().indexOf(
								query.toLowerCase()) != -1) {
							filteredAll.add(allFriends.get(i));
						}
					}
					if (filteredAll.size() > 0) {
						gridView.setAdapter(null);
						currentAdapter = new BuddyAdapter(getApplicationContext(),
								filteredAll);
						gridView.setAdapter(currentAdapter);
						
						gridView.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.INVISIBLE);
						Logger.log("_NO_DATA : invisible 304");
					} else {
						gridView.setVisibility(View.GONE);
						Logger.log("_NO_DATA : visible 309");
						noDataText.setText(getResources().getString(
								R.string.invite_search_no_friends));
						noDataText.setVisibility(View.VISIBLE);
					}
				}
			} else if (currentTab == 2) {
				// Blocked users match on displayName and are shown through a new
				// BlockedUsersAdapter on filteredBlocked.
				if (blockedUsers.size() > 0) {
					filteredBlocked.clear();
					
					for (int i = 0; i < blockedUsers.size(); i++) {

						filter = blockedUsers.get(i).displayName;

						String query = searchEdit.getText().toString().trim();

						if (filter.toLowerCase().indexOf(
								query.toLowerCase()) != -1) {
							filteredBlocked.add(blockedUsers.get(i));
						}
					}
					if (filteredBlocked.size() > 0) {
						gridView.setAdapter(null);
						requestAdapter = new BlockedUsersAdapter(Activity_Buddies.this,
								filteredBlocked);
						gridView.setAdapter(requestAdapter);
						gridView.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
					} else {
						gridView.setVisibility(View.GONE);
						noDataText.setText(getResources().getString(
								R.string.invite_search_no_friends));
						noDataText.setVisibility(View.VISIBLE);
					}
				}
			}

		}

		// Filtering happens in onTextChanged alone, so the other two callbacks stay empty.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
