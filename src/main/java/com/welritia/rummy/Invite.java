/*
 * Shows the player's invitable Facebook friends, lets them be searched and picked, and sends them
 * game requests through the Facebook request dialog. onCreate sizes and wires the views, checks
 * the token's permissions, logs in again for the friends permission when needed, and fills one
 * shared friends list from the invitable_friends Graph call. The grid adapter, the text filter and
 * the five fixed friend slots all read that list. Invites go out through sendInvite in one of
 * three ways: the whole list in comma-joined batches driven by batchIndex and batchCount, one
 * friend, or the checked slots; each success is reported to the game server. A static Handler,
 * handed to the connection manager in onResume, receives server messages such as reconnect notices
 * and buddy requests and forwards copies to the playing screen.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.InviteAdapter;
import app.config.AuthSession;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;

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
 * Acts as its own click listener for the select-all text, the new-invite button and the skip text,
 * and as the grid's item listener.
 */
public class Invite extends Activity implements OnClickListener,OnItemClickListener{
	Typeface customTypeface;

	TextView inviteTitleText,noDataText,middleMessage,textView,
	selectAllText,newInviteText1,newInviteText2,newInviteBottomText,skipText;
	EditText searchField;

	CheckBox selectAllCheckBox;
	FrameLayout backgroundFrame,frameLayout1;
	GridView friendsGrid;
	ImageView closeButton;
	CallbackManager callbackManager;
	LoginManager loginManager;
	/**
	 * batchIndex is the position of the batch being sent and batchCount the number of batches
	 * built by prepareBatches. selectedIndex is the friend whose single invite is pending, looked
	 * up by id when message 1 arrives.
	 */
	int batchIndex, selectedIndex,batchCount;
	/**
	 * Static so other code can post to it; a new instance is made on each onCreate and handed to
	 * ConnectionManager in onResume.
	 */
	public static Handler handler;
	/**
	 * True while a select-all run is sending batches; the success callback in sendInvite reads it
	 * to choose between sending the next batch and the single-invite handling.
	 */
	boolean isInviting=false;
	Dialog selectFriendDialog;
	Dialog buddyRequestDialog;
	ProgressDialog2 progressHelper;
	String loginType="FACEBOOK";
	Animation clickAnimation;
	/**
	 * Every invitable friend, in response order: nickname holds the id, token the display name,
	 * userId the picture URL, and loggedIn the selected flag, which starts true. Indexes into this
	 * list line up with the five fixed slots and with selectedIndex.
	 */
	ArrayList<AuthSession> friends= new ArrayList<AuthSession>();
	/**
	 * Rebuilt from friends on each keystroke and used as the grid's data while a search term is
	 * typed.
	 */
	ArrayList<AuthSession> filteredFriends= new ArrayList<AuthSession>();
	/**
	 * Refilled on each new-invite press with the first friends, at most one per slot.
	 */
	ArrayList<AuthSession> selectedFriends= new ArrayList<AuthSession>();
	/**
	 * Comma-joined id strings, one per request dialog, filled by prepareBatches.
	 */
	JSONArray inviteBatches=new JSONArray();
	GameConfig appConfig=GameConfig.getInstance();
	LinearLayout newInviteFrame,newInviteHeader;
	/**
	 * Five parallel slot arrays for the fixed friend row. Their view IDs are looked up by name
	 * with the suffixes 1 to 5, so the array length must match the number of slots in the layout.
	 */
	LinearLayout[] friendLinears = new LinearLayout[5];
	FrameLayout[] friendFrames = new FrameLayout[5];
	ImageView[] friendImages = new ImageView[5];
	ProgressBar[] friendLoaders = new ProgressBar[5];
	CheckBox[] friendChecks = new CheckBox[5];
	TextView[] friendNames = new TextView[5];
	LinearLayout[] friendChipLinears = new LinearLayout[5];
	TextView[] friendChipTexts = new TextView[5];
	ImageView[] friendChipIcons = new ImageView[5];
	Button newInviteButton;
	/**
	 * Set when the activity is started with the NewInviteScreen extra; a successful non-batch
	 * invite then closes the screen instead of redrawing the grid.
	 */
	boolean isNewInviteScreen=false;
	/**
	 * Last text the filter ran with; the search key puts it back into the field.
	 */
	String searchText = "";
	int searchLength = 0;
	InviteAdapter friendsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is set up before the callback manager and any Graph or login call below use it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		// One callback manager is shared by the login flows and by every request dialog;
		// onActivityResult feeds it the results.
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.invite);
		progressHelper = new ProgressDialog2(Invite.this);
		clickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);

		// The filter shows this notice when no name matches; it starts hidden.
		middleMessage = (TextView) findViewById(R.id.invite_middle_message);
		middleMessage.setVisibility(View.GONE);
		

		backgroundFrame = (FrameLayout) findViewById(R.id.invite1_bk);
		inviteTitleText = (TextView) findViewById(R.id.invite_frds_title);
		searchField = (EditText) findViewById(R.id.search);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
		selectAllText = (TextView) findViewById(R.id.invite_selectalltext);
		friendsGrid = (GridView) findViewById(R.id.gridview);
		closeButton = (ImageView) findViewById(R.id.closebtn12);		
		textView = (TextView) findViewById(R.id.text);
		noDataText = (TextView) findViewById(R.id.no_data);

		// typeface property
		
		inviteTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		// Sizes are given in pixels, scaled from a 1280-wide design through scaleWidth so text
		// grows with the screen. For example, with screenHeight 1920, scaleWidth(28) is
		// 1920*28/1280 = 42 px.
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		middleMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));

		inviteTitleText.setTypeface(appConfig.boldTypeface);
		searchField.setTypeface(appConfig.boldTypeface);
		selectAllText.setTypeface(appConfig.boldTypeface);
		noDataText.setTypeface(appConfig.boldTypeface);
		middleMessage.setTypeface(appConfig.boldTypeface);
		
		// Loaded from assets only for the second heading of the new-invite panel.
		customTypeface = Typeface.createFromAsset(getAssets(), "font/HighbinderRough.ttf");		
		searchField.setPadding(scaleWidth(50), 0, 0, 0);
	
		// Tapping the select-all text, not the check box, starts inviting every friend.
		selectAllText.setOnClickListener(this);
		friendsGrid.setOnItemClickListener(this);

		// The no-data text appears only when the friends response is empty or cannot be read.
		noDataText.setVisibility(View.GONE);
		
		//New Invite functionality
		frameLayout1 = (FrameLayout) findViewById(R.id.invite1_frm1);
		newInviteFrame = (LinearLayout) findViewById(R.id.invite_new_frame);
		newInviteHeader = (LinearLayout) findViewById(R.id.invite_new_header);
		newInviteText1 = (TextView) findViewById(R.id.invite_new_text1);
		newInviteText2 = (TextView) findViewById(R.id.invite_new_text2);
		newInviteBottomText = (TextView) findViewById(R.id.invite_new_bottom_text);
		skipText = (TextView) findViewById(R.id.invite_new_skip);
		newInviteButton = (Button) findViewById(R.id.invite_new_btn);
		
		newInviteText1.setTypeface(appConfig.boldTypeface);
		newInviteText2.setTypeface(customTypeface);
		newInviteBottomText.setTypeface(appConfig.boldTypeface);
		newInviteButton.setTypeface(appConfig.boldTypeface);
		skipText.setTypeface(appConfig.boldTypeface);
		
		newInviteText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(34));
		newInviteText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(45));
		newInviteBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		newInviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
		skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
		newInviteButton.setOnClickListener(this);
		skipText.setOnClickListener(this);
		
		// Binds the five fixed slots. Each check box writes its state back to the friend at the
		// same index of friends, so slot i stands for friends.get(i).
		for(int i=0;i<friendLinears.length;i++){
			friendLinears[i] = (LinearLayout) findViewById(getResources().getIdentifier( "invite_new_linear"+(i+1),"id",getPackageName()));
			friendFrames[i] = (FrameLayout) findViewById(getResources().getIdentifier( "invite_new_frame"+(i+1),"id",getPackageName()));
			friendImages[i] = (ImageView) findViewById(getResources().getIdentifier( "invite_new_image"+(i+1),"id",getPackageName()));
			friendLoaders[i] = (ProgressBar) findViewById(getResources().getIdentifier( "invite_new_loader"+(i+1),"id",getPackageName()));
			friendChecks[i] = (CheckBox) findViewById(getResources().getIdentifier( "invite_new_check"+(i+1),"id",getPackageName()));
			friendNames[i] = (TextView) findViewById(getResources().getIdentifier( "invite_new_name"+(i+1),"id",getPackageName()));
			friendChipLinears[i] = (LinearLayout) findViewById(getResources().getIdentifier( "invite_new_chip_linear"+(i+1),"id",getPackageName()));
			friendChipTexts[i] = (TextView) findViewById(getResources().getIdentifier( "invite_new_chips_text"+(i+1),"id",getPackageName()));
			friendChipIcons[i] = (ImageView) findViewById(getResources().getIdentifier( "invite_new_chips_icon"+(i+1),"id",getPackageName()));
			
			friendNames[i].setTypeface(appConfig.boldTypeface);
			friendChipTexts[i].setTypeface(appConfig.boldTypeface);
			
			friendNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
			friendChipTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
			
			// Every chip shows the same number, formatted from connectTimeout in the game config.
			friendChipTexts[i].setText(""+appConfig.formatNumber(appConfig.connectTimeout));
			friendLinears[i].setVisibility(View.GONE);
			// Copied to a final local so the listener knows which slot it belongs to.
			final int finalCount=i;
			friendChecks[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isShecked) {
					// Skips a slot that has no friend yet, since the list fills only after the
					// Graph response arrives.
					if(friends!=null && finalCount<friends.size()){
						friends.get(finalCount).loggedIn=isShecked;
					}
				}
			});
		}
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButton.startAnimation(clickAnimation);
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		});

		// The keyboard shows a search key, which the editor-action listener below handles.
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		final InputMethodManager inputMethodManager = (InputMethodManager)
				getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Filters friends by name as the user types and rebuilds the grid adapter from the
		// matches.
		final TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// There is nothing to filter until the friend list has loaded and an adapter
				// exists.
				if(friendsAdapter==null){
					return;
				}
				searchLength = searchField.getText().length();
				filteredFriends.clear();
				Logger.log("<<TA ontextchnge :"+searchLength);				
				try {
					searchText = searchField.getText().toString();
					searchLength =searchText.length();					
					for (int i = 0; i < friends.size(); i++) {
						String sTyped = friends.get(i).token;

						// A name shorter than the search text cannot contain it, so it is skipped
						// before the case-insensitive substring test. For example, typing "an"
						// keeps "Dana" and "ANNE" but skips "A".
						if (searchLength <= friends.get(i).token.length()) {
							if (sTyped.toLowerCase().indexOf(searchText.toLowerCase()) != (-1)) {
								filteredFriends.add(friends.get(i));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// With any match, the grid gets a fresh adapter over the matches. An empty search
				// text matches every name, because indexOf of an empty string is 0, so clearing
				// the field restores the whole list.
				if (filteredFriends.size() > 0) {
					Logger.log("<<CC11:" + searchLength);
					friendsGrid.setAdapter(null);
					friendsGrid.setVisibility(View.VISIBLE);
					friendsAdapter = new InviteAdapter(Invite.this, filteredFriends);
					friendsGrid.setAdapter(friendsAdapter);
					middleMessage.setVisibility(View.GONE);
					selectAllText.setVisibility(View.GONE);
					
					// Select-all comes back here only for a single space; afterTextChanged brings
					// it back for an empty field.
					if(searchLength == 1 && searchText.equals(" ")){
						selectAllText.setVisibility(View.VISIBLE);
					}	
				} else {
					// With no match, the grid is emptied and hidden and the middle notice is
					// shown.
					Logger.log("<<CC22");
					friendsGrid.setAdapter(null);
					friendsGrid.setVisibility(View.GONE);
					friendsGrid.setVisibility(View.INVISIBLE);
					middleMessage.setVisibility(View.VISIBLE);
					selectAllText.setVisibility(View.GONE);
				}											
				// Focus and the cursor go back to the end of the field after the grid is rebuilt.
				searchField.requestFocus();
				searchField.setSelection(searchField.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(searchField.getText().toString().equals("")){
					selectAllText.setVisibility(View.VISIBLE);
				}	
			}
		};

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {

						// The search key only hides the keyboard; filtering has already happened
						// in the watcher.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
							inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(),0);

						}

						// Restore the typed text without re-running the filter
						searchField.removeTextChangedListener(textWatcher);
						searchField.setText(searchText);
						searchField.addTextChangedListener(textWatcher);
						// Returning false lets the default editor handling run as well.
						return false;
					}
				});
		// The watcher is attached here, and the editor listener above detaches it while it resets
		// the text, so that reset does not filter again.
		searchField.addTextChangedListener(textWatcher);

		// Created on the main thread, so it runs there. Each known message code is checked in
		// turn, and every message, known or not, is then forwarded.
		handler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// Codes 70 and 71 show and hide the reconnect notice on the shared progress
				// dialog; a failure there is only logged.
				if (msg.what == 70) {
					// Display message
					try{					
						progressHelper.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}	
				if (msg.what == 71) {
					// Remove  message
					try{
						progressHelper.hide();					
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Code 1 carries a friend id as its object. The friend's index is kept in
				// selectedIndex so a successful request can clear that friend's selection, and one
				// request is sent to that id. If no friend has that id, selectedIndex keeps its
				// earlier value.
				if(msg.what == 1){
					// A single invite is not part of a batch run.
					isInviting=false;
					String s = msg.obj.toString();
					for(int i=0;i<friends.size();i++){
						if(friends.get(i).nickname.equals(s)){
							selectedIndex=i;
							break;
						}
					}

					sendInvite(s);

				}
				// Code 69 is a buddy request. The object is a JSON string whose data entry holds
				// the requester's name and ids; it is shown in a dialog whose buttons send the
				// decision back to the server.
				if (msg.what == 69) {
					try {		
						final JSONObject object =new JSONObject(msg.obj.toString());
						Resources res = getResources();
						String dialogMsg =object.getJSONObject(JsonKeys.data).getString(JsonKeys.userName) +" "+res.getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be); 
						final Dialog dialog = new Dialog(Invite.this, R.style.Theme_Transparent);
						// Kept so onDestroy can dismiss it if it is still showing.
						buddyRequestDialog = dialog;
						dialog.setContentView(R.layout.activity_dialog);

						TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
						title.setTypeface(appConfig.boldTypeface);
						TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
						message.setTypeface(appConfig.boldTypeface);
						TextView button1 = (TextView) dialog.findViewById(R.id.dialog_btn1);
						TextView button2 = (TextView) dialog.findViewById(R.id.dialog_btn2);
						button1.setTypeface(appConfig.boldTypeface);
						button2.setTypeface(appConfig.boldTypeface);

						button1.setText(getResources().getString(R.string.Accept));
						button2.setText(getResources().getString(R.string.Decline));
						title.setText(getResources().getString(R.string.BuddyRequest));
						message.setText(""+dialogMsg);
						title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleHeight(36));
						message.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleHeight(30));
						button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleHeight(24));
						button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, appConfig.scaleHeight(24));

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
						// This dialog is sized through the shared config's scaling, not through
						// the local helpers.
						params.height = appConfig.scaleWidth(360); 
						params.width = appConfig.scaleHeight(600); 

						LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
						params1.height = appConfig.scaleWidth(8); 
						params1.width =  appConfig.scaleHeight(400);

						FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
						params2.rightMargin =  appConfig.scaleHeight(5);
						params2.leftMargin =  appConfig.scaleHeight(5);

						FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
						params3.bottomMargin = appConfig.scaleHeight(30);

						LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();

						params4.width = appConfig.scaleHeight(152);
						params4.height = appConfig.scaleWidth(60); 

						params4 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();

						params4.width = appConfig.scaleHeight(152);
						params4.height = appConfig.scaleWidth(60); 

						params4.leftMargin =  appConfig.scaleHeight(30);


						params4 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
						params4.topMargin =  appConfig.scaleWidth(30);

						// Accept sends the three fields from data with decision 1; decline below
						// sends decision 0. Each dialog closes even if building or sending the
						// message fails.
						button1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {            					   
									JSONObject obj =new JSONObject();
									obj.put(JsonKeys.playerId, object.getJSONObject(JsonKeys.data).getString(JsonKeys.playerId));
									obj.put(JsonKeys.requestedBy,object.getJSONObject(JsonKeys.data).getString(JsonKeys.requestedBy));
									obj.put(JsonKeys.userName, object.getJSONObject(JsonKeys.data).getString(JsonKeys.userName));
									obj.put(JsonKeys.decision, 1);
									MessageSender.send(obj, MessageTypes.hallrCode);							      					      	
							} catch (Exception e) {
								e.printStackTrace();
							}
								dialog.dismiss();
							}
						});
						button2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {      					    
									JSONObject obj =new JSONObject();
									obj.put(JsonKeys.playerId, object.getJSONObject(JsonKeys.data).getString(JsonKeys.playerId));
									obj.put(JsonKeys.requestedBy,object.getJSONObject(JsonKeys.data).getString(JsonKeys.requestedBy));
									obj.put(JsonKeys.userName, object.getJSONObject(JsonKeys.data).getString(JsonKeys.userName));
									obj.put(JsonKeys.decision, 0);
									MessageSender.send(obj, MessageTypes.hallrCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
								dialog.dismiss();
							}
						});

						// Not shown once the activity is finishing.
						if(!isFinishing())
							dialog.show();

					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Every message is also copied to the playing screen's handler when that handler
				// exists and notifications are on. A copy is needed because the incoming Message
				// is recycled once handling returns.
				if (PlayingActivity.gameHandler != null && appConfig.isNotificationOn) {
					final Message message = new Message();
					message.copyFrom(msg);
					PlayingActivity.gameHandler.sendMessage(message);
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}

		});
		
		// The wait message stays up until the Graph and login callbacks below hide it.
		try {
			progressHelper.showMessage(getResources().getString(R.string.PleaseWait));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Layout sizes are set before any branch changes visibility.
		layoutViews();
		newInviteFrame.setVisibility(View.GONE);
		
		// With no stored Facebook id, no friends are fetched and select-all stays hidden.
		if(!PreferenceManager.getFacebookId().equals("")){			
			// When started with the NewInviteScreen extra, the main frame and close button are
			// hidden.
			if(getIntent().hasExtra("NewInviteScreen")){
				isNewInviteScreen=true;
				frameLayout1.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
			}
			else{
				frameLayout1.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);				
			}
			// With a current token, the granted permissions are checked first. Without one, only
			// the wait message is hidden and the list stays empty.
			if (AccessToken.getCurrentAccessToken() != null){
				final String graphPath = "/" + PreferenceManager.getFacebookId() + "/permissions";
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {

							// The raw response is parsed directly; a missing or malformed data
							// array lands in the outer catch, which hides the wait message.
							JSONArray permissionsArray = new JSONObject(response.getRawResponse()).getJSONArray("data");
							boolean foundUserFriendsPermission = false;

							// Only the user_friends entry matters; other entries are skipped.
							for (int i = 0; i < permissionsArray.length(); i++) {
								if (!permissionsArray.getJSONObject(i).getString("permission").equals("user_friends")) {									
									continue;
								}

								// When the permission is granted, invitable friends are fetched at
								// once, up to 5000 in one page.
								if (permissionsArray.getJSONObject(i).getString("status").equals("granted")) {
									if (AccessToken.getCurrentAccessToken() != null) {
										final String graphPath = "me/invitable_friends?access_token=" + AccessToken.getCurrentAccessToken().getToken()+"&limit=5000";
										GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
											@Override
											public void onCompleted(GraphResponse response) {
												try {
													// Hidden first, so the wait message goes away even
													// if parsing fails.
													progressHelper.hide();
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												try {

													JSONObject jobject =new JSONObject( (response.getRawResponse()) );
													JSONArray array = jobject.getJSONArray("data");

													// Each entry becomes one AuthSession added to
													// friends, and a new adapter is set over the whole
													// list. An empty result hides search, select-all and
													// the grid, and shows the no-data text.
													if (array.length() > 0) {

														for (int i = 0; i < array.length(); i++) {
															AuthSession friendSession = new AuthSession();
															friendSession.nickname = array.getJSONObject(i).getString("id");
															friendSession.token = array.getJSONObject(i).getString("name");
															friendSession.userId =array.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
															friendSession.loggedIn = true;
															friends.add(friendSession);
															Logger.log("<<<<<<<<INVIREEEEEEE:setProfilePic::  " + friendSession.userId);
														}
														friendsGrid.setAdapter(null);
														friendsAdapter = new InviteAdapter(
																Invite.this, friends);
														friendsGrid.setAdapter(friendsAdapter);

													} else {
														Logger.log("_INVITE_ALL gone 1279");
														selectAllText.setVisibility(View.GONE);
														searchField.setVisibility(View.GONE);
														friendsGrid.setVisibility(View.GONE);
														noDataText.setVisibility(View.VISIBLE);
													}
												} catch (Exception e) {	
													// If parsing stops part way, the friends added so
													// far are still shown; if there are none, the
													// no-data text appears.
													e.printStackTrace();
													if (friends.size() > 0) {
														friendsAdapter = new InviteAdapter(Invite.this, friends);
														friendsGrid.setAdapter(friendsAdapter);
													} else {
														noDataText.setVisibility(View.VISIBLE);
													}
												}
											}
										}); 	
										request.executeAsync();
									}
								} else { 
									// The entry is present but not granted, so the user is sent
									// through login asking for user_friends again.
									try {
										progressHelper.hide();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									loginManager = LoginManager.getInstance();
									loginManager.logInWithReadPermissions(Invite.this,  Arrays.asList("public_profile", "user_friends")); 								

									// The callback is registered after the login starts. It still
									// fires, because results arrive later through
									// onActivityResult.
									loginManager.registerCallback(callbackManager,  new FacebookCallback() {
										@Override  
										public void onSuccess(Object t) {  
																			
											LoginResult loginResult = (LoginResult) t;
											// The new token is stored as the session key before
											// anything else.
											PreferenceManager.setSessionKey(loginResult.getAccessToken().getToken());
											// Ask again while any requested permission is still denied
											if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
												LoginManager.getInstance().logInWithReadPermissions(Invite.this, Arrays.asList( "public_profile", "user_friends"));
												
											} else {
												
												// Runs the same fetch and fill as the granted path.
												if (AccessToken.getCurrentAccessToken() != null) {						

													final String graphPath = "me/invitable_friends?access_token=" + AccessToken.getCurrentAccessToken().getToken()+"&limit=5000";
													GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
														@Override
														public void onCompleted(GraphResponse response) {
															try {
																progressHelper.hide();
															} catch (Exception e1) {
																e1.printStackTrace();
															}
															try {

																JSONObject jobject = new JSONObject( (response.getRawResponse()) );
																JSONArray array = jobject.getJSONArray("data");

																if (array.length() > 0) {
																	for (int i = 0; i < array.length(); i++) {
																		AuthSession friendSession = new AuthSession();
																		friendSession.nickname = array.getJSONObject(i).getString("id");
																		friendSession.token = array.getJSONObject(i).getString("name");
																		friendSession.userId =array.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");														
																		friendSession.loggedIn = true;
																		friends.add(friendSession);
																		Logger.log("<<<<<<<<INVIREEEEEEE:setProfilePic::  " + friendSession.userId);															
																	}  
																	friendsGrid.setAdapter(null);
																	friendsAdapter = new InviteAdapter(
																			Invite.this, friends);
																	friendsGrid.setAdapter(friendsAdapter);
																} else {

																	Logger.log("_INVITE_ALL gone 1279");
																	selectAllText.setVisibility(View.GONE);
																	searchField.setVisibility(View.GONE);
																	friendsGrid.setVisibility(View.GONE);
																	noDataText.setVisibility(View.VISIBLE);
																}
															} catch (Exception e) {		
																e.printStackTrace();
																if (friends.size() > 0) {
																	friendsAdapter = new InviteAdapter(Invite.this, friends);
																	friendsGrid.setAdapter(friendsAdapter);
																} else {
																	noDataText.setVisibility(View.VISIBLE);
																}
															}
															
														}
													}); 		
													request.executeAsync();
												}
											}
										}
										// Cancelling login closes the invite screen.
										@Override  
										public void onCancel() {
											
											try {
												progressHelper.hide();
											} catch (Exception e) {
												e.printStackTrace();
											}
									finish();
												overridePendingTransition(
														R.anim.none,
														R.anim.activity_gone);
											 //Cancel  
									}
						
									// A login error only hides the wait message; the screen stays
									// open with an empty list.
									@Override  
									public void onError(FacebookException exception) {
										
										try {
											progressHelper.hide();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
						    
									});  
								}
								// Set for both granted and denied entries, so the fallback login
								// below runs only when no user_friends entry exists at all.
								foundUserFriendsPermission = true;
								break;
							}
							
							
							// With no user_friends entry, the same login-and-fetch flow runs as in
							// the denied case.
							if (!foundUserFriendsPermission) {
								try {
									progressHelper.hide();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								loginManager = LoginManager.getInstance();
								loginManager.logInWithReadPermissions(Invite.this, Arrays.asList("public_profile", "user_friends")); 

								loginManager.registerCallback(callbackManager,  new FacebookCallback() {
									@Override  
									public void onSuccess(Object t) {  
										LoginResult loginResult = (LoginResult) t; 
										PreferenceManager.setSessionKey(loginResult.getAccessToken().getToken());

										// If any permission is denied again, another login starts;
										// the fetch waits for a result with nothing denied.
										if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
											LoginManager.getInstance().logInWithReadPermissions(Invite.this, Arrays.asList("public_profile", "user_friends"));
											return;
										} else {

											if (AccessToken.getCurrentAccessToken() != null) 
											{
												final String graphPath = "me/invitable_friends?access_token=" + AccessToken.getCurrentAccessToken().getToken()+"&limit=5000";
												GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
													@Override
													public void onCompleted(GraphResponse response) {
														try {
															progressHelper.hide();
														} catch (Exception e1) {
															e1.printStackTrace();
														}
														try {
															JSONObject jobject =new JSONObject( (response.getRawResponse()) );
															JSONArray array = jobject.getJSONArray("data");															
														if (array.length() > 0) {
																for (int i = 0; i < array.length(); i++) {
																	AuthSession friendSession = new AuthSession();
																	friendSession.nickname = array.getJSONObject(i).getString("id");
																	friendSession.token = array.getJSONObject(i).getString("name");
																	friendSession.userId =array.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");															
																	friendSession.loggedIn = true;
																	friends.add(friendSession);
																	Logger.log("<<<<<<<<INVIREEEEEEE:setProfilePic::  " + friendSession.userId);
																}

																friendsGrid.setAdapter(null);
																friendsAdapter = new InviteAdapter(
																		Invite.this, friends);
																friendsGrid.setAdapter(friendsAdapter);
															} else {
																
																Logger.log("_INVITE_ALL gone 1279");
																selectAllText.setVisibility(View.GONE);
																searchField.setVisibility(View.GONE);
																friendsGrid.setVisibility(View.GONE);
																noDataText.setVisibility(View.VISIBLE);
															}
														} catch (Exception e) {															
														    e.printStackTrace();
														    if (friends.size() > 0) {
														    	friendsAdapter = new InviteAdapter(Invite.this, friends);
														    	friendsGrid.setAdapter(friendsAdapter);
														    } else {
														    	noDataText.setVisibility(View.VISIBLE);
														    }
														}
													}
												}); 
												request.executeAsync();

											}
										}
									}

									@Override  
									public void onCancel() { 
										try {
											progressHelper.hide();
										} catch (Exception e) {
											e.printStackTrace();
										}
										finish();
										overridePendingTransition(R.anim.none, R.anim.activity_gone);

									}

									@Override  
									public void onError(FacebookException exception) {
										try {
											progressHelper.hide();
										} catch (Exception e) {
										    e.printStackTrace();
										}
									}
								});
							}

						} catch (Exception e) { 
							// Any failure while reading the permissions leaves the list empty and
							// hides the wait message.
							e.printStackTrace();
							try {
								progressHelper.hide();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
				request.executeAsync();
			} else {
				try {
					progressHelper.hide();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// Shown as soon as the request starts, before any friends arrive; tapping it while
			// friends is still empty does nothing.
			Logger.log("_INVITE_ALL visible 179");
			selectAllText.setVisibility(View.VISIBLE);
			
		}else{
			Logger.log("_INVITE_ALL gone 184");
			selectAllText.setVisibility(View.GONE);
			try {
				progressHelper.hide();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Walks the view tree depth first, children from last to first, and sets backgrounds and
	 * ImageView images to resource 0. Null groups and children are skipped, and a failure on one
	 * view is swallowed so the walk goes on.
	 */
	private void clearBackgrounds(ViewGroup group) {
		if (group == null) {
			return;
		}
		try {
			group.setBackgroundResource(0);
		} catch (Exception e) {
		}
		View child = null;
		for (int z = group.getChildCount() - 1; z >= 0; --z) {
			child = group.getChildAt(z);

			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else {

				if (child == null) {
					continue;
				}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are dismissed before the activity goes away.
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}
		try {
			// Failures are ignored so teardown carries on.
			clearBackgrounds((ViewGroup) findViewById(R.id.main_frame));
		} catch (Exception e) {
		}
		if (selectFriendDialog != null && selectFriendDialog.isShowing()) {
			selectFriendDialog.dismiss();
		}    
		try{
			if (progressHelper != null) {
				// The helper is released once and the field cleared, so a later onDestroy pass
				// skips it.
				progressHelper.release();
				progressHelper = null;
			}
			backgroundFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0); 
			selectAllText.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Sets each view's size and margins from fixed design pixels. The older views use scaleWidth
	 * and scaleHeight, while the new-invite panel works out the same ratios inline.
	 */
	private void layoutViews(){

		LinearLayout.LayoutParams lParam =  (LinearLayout.LayoutParams) findViewById(R.id.invite1_frm1).getLayoutParams();		
		lParam.topMargin = scaleWidth(20);

		FrameLayout.LayoutParams fParam = (FrameLayout.LayoutParams) findViewById(R.id.invite1_bk).getLayoutParams();
		fParam.width =scaleWidth(1280);
		fParam.height = scaleHeight(720);

		lParam =  (LinearLayout.LayoutParams) findViewById(R.id.invite_frds_title).getLayoutParams();
		lParam.topMargin = scaleHeight(20);

		lParam =  (LinearLayout.LayoutParams) findViewById(R.id.invite1_title_bk).getLayoutParams();
		lParam.width = scaleWidth(850);
		lParam.height = scaleHeight(8);

		fParam = (FrameLayout.LayoutParams) findViewById(R.id.invite1_lin1).getLayoutParams();
		fParam.topMargin = scaleHeight(10);


		lParam =  (LinearLayout.LayoutParams) findViewById(R.id.search).getLayoutParams();
		lParam.width = scaleWidth(600);
		lParam.height = scaleHeight(46);
		lParam.leftMargin = scaleWidth(40);
		lParam.rightMargin = scaleWidth(20);

		lParam =  (LinearLayout.LayoutParams) findViewById(R.id.invite_selectalltext).getLayoutParams();
		lParam.width = scaleWidth(170);
		lParam.height = scaleHeight(46);

		lParam =  (LinearLayout.LayoutParams) findViewById(R.id.select_all).getLayoutParams();
		lParam.height = scaleWidth(40);
		lParam.width = scaleWidth(40);
		lParam.leftMargin = scaleWidth(40);

		lParam =  (LinearLayout.LayoutParams) findViewById(R.id.invite1_frm2).getLayoutParams();
		lParam.width = scaleWidth(980);
		lParam.height = scaleHeight(540);
		lParam.leftMargin = scaleWidth(30);
		lParam.rightMargin = scaleWidth(30);
		lParam.topMargin = scaleHeight(30);

		fParam = (FrameLayout.LayoutParams) findViewById(R.id.closebtn12).getLayoutParams();
		fParam.topMargin = scaleHeight(20);
		fParam.rightMargin = scaleWidth(20);
		fParam.width = scaleWidth(81);
		fParam.height = scaleWidth(81);
		
		// The header keeps a 523 by 145 ratio. With screenHeight 1920, hdrWidth is 1920*523/1280 =
		// 784 and hdrHeight is 784*145/523 = 217 after integer division.
		int hdrWidth = appConfig.screenHeight*523/1280;
		int hdrHeight = hdrWidth*145/523;
		LinearLayout.LayoutParams hdrParams = new LinearLayout.LayoutParams(hdrWidth, hdrHeight);
		hdrParams.topMargin = appConfig.screenWidth*55/720;
		hdrParams.bottomMargin = appConfig.screenWidth*30/720;
		newInviteHeader.setLayoutParams(hdrParams);
		
		int linearWidth = appConfig.screenHeight*165/1280;
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		friendLinears[0].setLayoutParams(linParams);
		
		// The four later slots share one params object with a left gap; the first slot has no gap,
		// so the row starts flush.
		linParams = new LinearLayout.LayoutParams(linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		linParams.leftMargin = appConfig.screenHeight*30/1280;
		friendLinears[1].setLayoutParams(linParams);
		friendLinears[2].setLayoutParams(linParams);
		friendLinears[3].setLayoutParams(linParams);
		friendLinears[4].setLayoutParams(linParams);
		
		// Each slot's image fills a square frame, with the loader centred on it and the check box
		// at the bottom right.
		for(int i=0;i<friendFrames.length;i++){
			int frameSize = appConfig.screenHeight*165/1280;
			LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(frameSize, frameSize);
			friendFrames[i].setLayoutParams(frameParams);
			
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(frameSize, frameSize, Gravity.CENTER);
			friendImages[i].setLayoutParams(imageParams);
			int loadSize = appConfig.screenHeight*40/1280;
			
			FrameLayout.LayoutParams loadParams = new FrameLayout.LayoutParams(loadSize, loadSize, Gravity.CENTER);
			friendLoaders[i].setLayoutParams(loadParams);
			
			int chkSize = appConfig.screenHeight*62/1280;
			FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(chkSize, chkSize, Gravity.BOTTOM|Gravity.RIGHT);
			friendChecks[i].setLayoutParams(checkParams);
			
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.topMargin = appConfig.screenWidth*12/720;
			nameParams.bottomMargin = appConfig.screenWidth*12/720;
			friendNames[i].setLayoutParams(nameParams);
			
			int iconSize = appConfig.screenHeight*24/1280;
			LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(iconSize, iconSize);
			chipParams.leftMargin = appConfig.screenHeight*8/1280;
			friendChipIcons[i].setLayoutParams(chipParams);
		}
		
		// The invite button keeps a 393 by 70 ratio, worked out like the header; with screenHeight
		// 1280 it is 393 by 70 px.
		int btnWidth = appConfig.screenHeight*393/1280;
		int btnHeight = btnWidth*70/393;
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		btnParams.topMargin = appConfig.screenWidth*15/720;
		newInviteButton.setLayoutParams(btnParams);
		
		LinearLayout.LayoutParams skipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		skipParams.bottomMargin = appConfig.screenWidth*55/720;
		skipText.setLayoutParams(skipParams);
		
		newInviteButton.setPadding(0, appConfig.screenWidth*15/720, 0, 0);
	}
	
	/**
	 * Maps a length from a 720-based design to pixels through screenWidth, using integer division:
	 * screenWidth 1080 turns 20 into 30.
	 */
	private int scaleHeight(int i) {

		return appConfig.screenWidth * i / 720;
	}

	/**
	 * Maps a length from a 1280-based design to pixels through screenHeight: screenHeight 1920
	 * turns 81 into 121 after integer division.
	 */
	private int scaleWidth(int i) {

		return appConfig.screenHeight * i / 1280;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Each time the screen comes forward, it becomes the game server's current context and
	 * activity, and server messages are routed to handler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		appConfig.gameServer.context=this;
		appConfig.gameServer.activity=this;
		ConnectionManager.setMessageHandler(handler);

        // Opens Maintenance with value 1 only when there is no network and music is
        // off.
        if(!PreferenceManager.isNetworkConnected() && !appConfig.isRejoinOn){
        
        	 // Maintenance is started with value 1 and a new-task flag; this screen is not
        	 // finished here.
        	 Intent intent=new Intent(this,Maintenance.class);
             intent.putExtra("value", 1);
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             startActivity(intent);
             overridePendingTransition(R.anim.from_righttoleft, R.anim.none); 
        }
	}

	/**
	 * Back closes the screen with the same exit animation as the close button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	@Override
	public void onClick(View v) {
		// Select-all invites every friend, whatever their selected flag, in batches sent one
		// dialog at a time; the success callback sends the next batch.
		if (v == selectAllText) {
			if(friends.size()>0){

				// Set before the first dialog so its callback carries on the batch run.
				isInviting=true;
				selectAllText.startAnimation(clickAnimation);
				inviteBatches = new JSONArray();
				boolean isDataAvailable = prepareBatches();
				try {
					if (isDataAvailable) {
						// prepareBatches has already reset batchIndex to 0, so this reads the
						// first batch. If the read throws, the catch only logs it and isInviting
						// stays true.
						String s = inviteBatches.getString(batchIndex);
						batchIndex = 0;
						sendInvite(s);
					} else {
						showSelectFriendDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}else if(v==newInviteButton){
			// Not a batch run, so a success closes the screen or redraws the grid instead of
			// sending more.
			isInviting=false;
			String S="";
			selectedFriends.clear();
			// Only the first five friends can be chosen here, matching the five check boxes.
			// Selected flags start true, so only unchecked slots are left out. For example, with
			// slots 1 and 3 unchecked the string holds ids 0, 2 and 4, each followed by a comma.
			for(int i=0;i<friends.size() && i<friendChecks.length;i++){
				selectedFriends.add(friends.get(i));
			}
			for(int i=0;i<selectedFriends.size();i++){
				if(selectedFriends.get(i).loggedIn){
					S+=selectedFriends.get(i).nickname+",";
				}
			}
			// With nobody selected, the prompt dialog is shown instead of an empty request.
			if(S.equals("")){
				showSelectFriendDialog();
			}else{
				sendInvite(S);
			}
		}else if(v==skipText){
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and request-dialog results come back here and must be passed to callbackManager,
		// or none of the registered Facebook callbacks would run.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Opens the Facebook game-request dialog addressed to a comma-joined list of ids or to one id.
	 * On success it reports the recipients and request id to the game server, then sends the next
	 * batch, closes the screen, or clears the invited friend's selection.
	 */
	private void sendInvite(String invites) {

		
		// A new dialog is made on each call, and a new callback is registered for it on the shared
		// manager.
		GameRequestDialog shareDialog = new GameRequestDialog(this);
		
        
		
		shareDialog.registerCallback(callbackManager, new FacebookCallback() {
			
			@Override
			public void onSuccess(Object result) {
				
				// A null result sends nothing further, though the search field is still cleared.
				if (result != null) {
					try {
						// Each sent request is reported with its invited ids, as Leaderboard reports its game
						// requests.
						GameRequestDialog.Result request = (GameRequestDialog.Result) result;
						// Recipient ids go as a JSON array together with the request id. If
						// building or sending this throws, the batch step below is skipped too,
						// because the outer catch takes it.
						MessageSender.send(new JSONObject().put(JsonKeys.FRIEND_IDS, new JSONArray(request.getRequestRecipients()))
								.put("reqId", request.getRequestId()), MessageTypes.scfbCode);
						Logger.log("DDDDDDDDDD:"+isInviting);
						if(isInviting){
							// Send the next batch until all batches are done
							try { 
								// Traced for 120 friends, where batchCount is 3. After the first
								// success batchIndex becomes 1 and batch 1 is sent. After the
								// second it becomes 2 and the last batch is sent. After the third
								// it reaches 3 and the screen closes.
								batchIndex++; 
								if (batchCount > batchIndex) {
									if (inviteBatches.length() > 0) {
										String s2 = inviteBatches.get(batchIndex)
												.toString();
										sendInvite(s2);
									}
								} else {
									if (isInviting) {
										isInviting = false;
										finish();
										overridePendingTransition(R.anim.none,
												R.anim.activity_gone);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							if(isNewInviteScreen){
								finish();
								overridePendingTransition(R.anim.none,
										R.anim.activity_gone);
							}else{
								// Clears the selection of the friend found for the last single
								// invite and redraws the grid over the full list.
								friends.get(selectedIndex).loggedIn=false;
								friendsGrid.setAdapter(null);
								friendsAdapter = new InviteAdapter(
										Invite.this, friends);
								friendsGrid.setAdapter(friendsAdapter);
							}
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
				// Clearing the field runs the text watcher. With an empty term it matches every
				// friend and rebuilds the grid from the full list, and afterTextChanged shows
				// select-all again.
				searchField.setText("");
			}
			
			// Cancel and error leave isInviting and batchIndex where they were, so a batch run
			// stops at that batch.
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
			}
		});

		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		builder.setMessage("Invited you to play Multiplayer Rummy");
		// The recipients string is passed to setTo as it is.
		GameRequestContent content = builder.setTo(invites).build();
		shareDialog.show(content);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// A tap on any cell rebuilds the adapter over the full friends list, whatever the
		// position, which also drops any search filter from the grid.
		friendsAdapter = new InviteAdapter(this, friends);
		friendsGrid.setAdapter(friendsAdapter);
		
	}

	// Splits all friend ids into comma-separated batches for the request dialog
	private boolean prepareBatches() {

		// Collects every friend id, selected or not, in list order.
		JSONArray array = new JSONArray();
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				array.put(friends.get(i).nickname);
			}
		}

		int count = array.length();
		String batch = new String();

		JSONArray batches = new JSONArray();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// A batch is closed when i+1 is a multiple of 50, before id i is added, and its
				// trailing comma is cut. For 120 ids, the batches hold ids 0 to 48 (49 ids), 49 to
				// 98 (50 ids) and 99 to 119 (21 ids).
				if (i > 0 && ((i + 1) % 50) == 0) {
					batches.put(batch.substring(0, batch.length() - 1));
					batch = "";
				}
				try {
					batch += array.getString(i) + ",";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The last batch is added as built, still ending with a comma; batchIndex and
			// batchCount are reset here for the run.
			batches.put(batch);
			batchIndex = 0;
			batchCount = batches.length();
			inviteBatches = batches;
			return true;
		}
		// False only when there are no friends.
		return false;
	}

	private void showSelectFriendDialog() {
		// Built once and reused on later calls. Back cannot cancel it, and only its OK button is
		// visible.
		if (selectFriendDialog == null) {
			selectFriendDialog = new Dialog(Invite.this, R.style.Theme_Transparent);
			selectFriendDialog.setCancelable(false);
			selectFriendDialog.setContentView(R.layout.activity_dialog);

			TextView title = (TextView) selectFriendDialog.findViewById(R.id.dialog_title);
			title.setTypeface(appConfig.boldTypeface);
			TextView message = (TextView) selectFriendDialog.findViewById(R.id.dialog_message);
			message.setTypeface(appConfig.boldTypeface);
			TextView button1 = (TextView) selectFriendDialog.findViewById(R.id.dialog_btn1);
			TextView button2 = (TextView) selectFriendDialog.findViewById(R.id.dialog_btn2);
			button1.setTypeface(appConfig.boldTypeface);
			button2.setTypeface(appConfig.boldTypeface);

			button1.setText(getResources().getString(R.string.OK));
			button2.setText(getResources().getString(R.string.No));
			button2.setVisibility(View.GONE);
			title.setText(getResources().getString(R.string.Invite));
			message.setText(""
					+ getResources()
							.getString(
									R.string.Please_select_a_friend_to_invite_for_playing_Multiplayer_Tonk));

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_frame1).getLayoutParams();
			params.height = scaleHeight(360);
			params.width = scaleWidth(600);

			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_line).getLayoutParams();
			params1.height = scaleHeight(8);
			params1.width = scaleWidth(400);

			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_message).getLayoutParams();
			params2.rightMargin = scaleWidth(5);
			params2.leftMargin = scaleWidth(5);

			FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_linear).getLayoutParams();
			params3.bottomMargin = scaleHeight(30);

			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_btn1).getLayoutParams();
			params4.width = scaleWidth(152);
			params4.height = scaleHeight(60);

	
			params4 = (LinearLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_btn2).getLayoutParams();

			params4.width = scaleWidth(152);
			params4.height = scaleHeight(60);

			params4.leftMargin = scaleWidth(30);

			params4 = (LinearLayout.LayoutParams) selectFriendDialog
					.findViewById(R.id.dialog_title).getLayoutParams();
			params4.topMargin = scaleHeight(30);

			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing keeps the dialog object for the next call.
					selectFriendDialog.dismiss();
				} 
			});
			
		}
		// Not shown once the activity is finishing.
		if(!isFinishing())
			selectFriendDialog.show(); 
	}
	}
