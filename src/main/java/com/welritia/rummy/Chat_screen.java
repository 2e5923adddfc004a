/*
 * Shows a chat panel that works in one of two modes, chosen by the intent. In table chat, a typed
 * or preset message is packed into JSON and handed to PlayingActivity.gameHandler. In buddy chat,
 * it is sent to the server through MessageSender and appended to historyArray. onCreate reads the
 * intent flags, builds the static messageHandler, fills the message list and the preset grid, and
 * sizes the views. onResume makes this activity the target of appSettings.gameServer and, in buddy
 * mode, of ConnectionManager; onDestroy clears the static handler.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.adapter.ChatListAdapter;
import app.adapter.SimpleRowAdapter;
import app.config.ChatMessage;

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

public class Chat_screen extends Activity implements OnClickListener,OnTouchListener, 
RadioGroup.OnCheckedChangeListener{

	FrameLayout mainBackground,chatListFrame;
	ImageView closeButton;
	Button sendButton;
	GridView chatGrid;
	ListView chatList;
	EditText messageInput;
	TextView chatTitle;
	Animation clickAnimation;
	ChatListAdapter chatAdapter;
	SimpleRowAdapter gridAdapter;
	ProgressDialog2 connectionManager;
	/**
	 * Set from the buddyChat, isFromTable, private and openFrom intent extras in onCreate;
	 * isPrivate makes table messages carry the target user id.
	 */
	boolean isPrivate = false,isBuddyChat = false,isFromTable = false,openFrom;
	/**
	 * The chat partner's id from the USER_ID extra; it may be null when the extra is absent, which
	 * the private send paths check.
	 */
	String chatUserId = "";

	JSONArray historyArray = new JSONArray();
	ArrayList<ChatMessage> chatItems = new ArrayList<ChatMessage>();

	GameConfig appSettings = GameConfig.getInstance();
	/**
	 * Static so other classes can post to the open chat screen; ConnectionManager receives it in
	 * onResume for buddy chat, and onDestroy sets it to null.
	 */
	public static Handler messageHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chatscreen);
		connectionManager = new ProgressDialog2(this);

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click); 
		isBuddyChat = getIntent().getBooleanExtra("buddyChat",false);
		isFromTable = getIntent().getBooleanExtra("isFromTable",false);
		isPrivate = getIntent().getBooleanExtra("private",false);
		chatUserId = getIntent().getStringExtra(JsonKeys.USER_ID);
		openFrom = getIntent().getBooleanExtra("openFrom",false);
		if(openFrom)
		{
			try{
				// If the extra is missing or is not a JSON array, the exception is printed and
				// historyArray stays empty.
				historyArray = new JSONArray(getIntent().getStringExtra(JsonKeys.CHAT_HISTORY));
			}catch(Exception e){e.printStackTrace();}

		}
		messageHandler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) { 

				// Codes 70 and 71 show and hide the connection dialog; every message, these
				// included, then falls through to the forwarding below.
				if(msg.what == 70)
				{
					try {
						connectionManager.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				if(msg.what == 71)
				{
					try {
						connectionManager.hide();	
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				int what = msg.what;
				// When opened over a table, pass every message on to the game screen
				if(isFromTable)
				{
					if(PlayingActivity.gameHandler != null)
					{
						if(appSettings.isNotificationOn)
						{
							Message message = new Message();
							// A copy is sent because the incoming Message is still being
							// dispatched by this handler, and one Message can't be queued twice.
							message.copyFrom(msg);
							PlayingActivity.gameHandler.sendMessage(message);
						}
					}
				}
				// Returning false lets the Handler also run its own handleMessage.
				return false;
			} 
		});

		chatGrid = (GridView)findViewById(R.id.chat_gridview);
		chatList = (ListView)findViewById(R.id.listView1);
		chatListFrame = (FrameLayout)findViewById(R.id.chat_lst_frm);
		mainBackground = (FrameLayout)findViewById(R.id.chat_mainbg);
		chatTitle = (TextView)findViewById(R.id.chat_title);
		sendButton = (Button)findViewById(R.id.chat_sendbtn);
		closeButton = (ImageView)findViewById(R.id.chat_close);
		messageInput = (EditText)findViewById(R.id.text);

		chatTitle.setTextSize(0,scaleWidth(40));
		chatTitle.setTypeface(appSettings.boldTypeface);
		sendButton.setOnClickListener(this);
		sendButton.setTypeface(appSettings.boldTypeface);

		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v1) {

				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		});

		messageInput.setOnTouchListener(this);
		messageInput.setPadding(scaleWidth(20), 0, scaleWidth(70), 0);


		messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// Buddy messages are limited to 140 characters; table chat has no length filter.
		if(isBuddyChat)
		{
			int maxLength = 140;
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			messageInput.setFilters(FilterArray);
		}
		messageInput.setOnTouchListener(this);

		if(!isBuddyChat)
		{

			// The list shows a copy of appSettings.chatMessages taken at open; later changes to that list
			// are not shown here.
			if(appSettings.chatMessages!= null) chatItems.addAll(appSettings.chatMessages);
			chatAdapter = new ChatListAdapter(this, chatItems);
			chatAdapter = new ChatListAdapter(this, chatItems);
			chatList.setAdapter(chatAdapter);
			chatList.setSelected(false);
		}
		try
		{
			// The preset phrases come from appSettings.blockedCountries; if building the adapter
			// throws, the screen closes at once.
			gridAdapter = new SimpleRowAdapter(this, appSettings.blockedCountries);
			chatGrid.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}

		FrameLayout.LayoutParams mainBg = (FrameLayout.LayoutParams) findViewById(R.id.chat_mainbg).getLayoutParams();
		// Sizes follow a 1280x720 design: with appSettings.screenHeight 1920 and screenWidth 1080,
		// scaleWidth(1280) is 1920 and scaleHeight(720) is 1080.
		mainBg.height = scaleHeight(720);
		mainBg.width = scaleWidth(1280);

		FrameLayout.LayoutParams close = (FrameLayout.LayoutParams) findViewById(R.id.chat_close).getLayoutParams();
		close.height = scaleWidth(81);
		close.width = scaleWidth(81);
		close.rightMargin = scaleWidth(20);
		close.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams text = (LinearLayout.LayoutParams) findViewById(R.id.chat_title).getLayoutParams();
		text.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams chat = (LinearLayout.LayoutParams) findViewById(R.id.feedback_title_bk).getLayoutParams();
		chat.width = scaleWidth(850);
		chat.height = scaleHeight(8);

		FrameLayout.LayoutParams lin2 = (FrameLayout.LayoutParams) findViewById(R.id.chat_lin2).getLayoutParams();
		lin2.leftMargin = scaleWidth(20);
		lin2.topMargin = scaleHeight(100);

		LinearLayout.LayoutParams sendlin = (LinearLayout.LayoutParams) findViewById(R.id.chat_sendbtn).getLayoutParams();
		sendlin.width = scaleWidth(120);
		sendlin.height = scaleHeight(62);
		sendlin.leftMargin = scaleWidth(20);

		LinearLayout.LayoutParams text1 = (LinearLayout.LayoutParams) findViewById(R.id.text).getLayoutParams();
		text1.width = scaleWidth(1020);
		text1.height = scaleHeight(59);

		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				scaleHeight(220), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		chatGrid.setLayoutParams(fl1);

		FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				scaleHeight(388));
		fl2.topMargin = scaleHeight(5);
		chatListFrame.setLayoutParams(fl2);

		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					return true;
				}
				return false;
			}
		});
		chatGrid.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a preset sends it the same way as a typed message and then closes the
				// screen, even when gameHandler is null or notifications are off and nothing was
				// sent.
				try{

					if(!isBuddyChat)
					{
						JSONObject msgJs = new JSONObject();
						Message msg = new Message();
						if(isPrivate)
						{
							// Private messages use code 1068 and carry TARGET_USER_ID only when
							// chatUserId is non-empty; public ones use 1057.
							msg.what = 1068;
							if (chatUserId!=null && !chatUserId.equals(""))
							{
								msgJs.put(JsonKeys.TARGET_USER_ID,chatUserId);
							}
						}
						else
						{
							msg.what = 1057;
						}
						msgJs.put("msg", appSettings.blockedCountries[position].toString());
						msg.obj = msgJs.toString();
						if(PlayingActivity.gameHandler != null)
						{
							if(appSettings.isNotificationOn)
							{
								PlayingActivity.gameHandler.sendMessage(msg);
							}
						}
						finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);
					}
					else
					{
						sendChatMessage(chatUserId,appSettings.blockedCountries[position].toString());

						finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);
					}

				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});                                                                                                                                                      

	}

	private int scaleWidth(int value)
	{
		int actValue;
		// Width scaling divides by the 1280 design width using appSettings.screenHeight, e.g.
		// 1920*81/1280 = 121 for the close button; scaleHeight uses appSettings.screenWidth over
		// 720.
		actValue = appSettings.screenHeight * value / 1280;
		return actValue;

	}
	private int scaleHeight(int value)
	{
		int actValue;
		actValue = appSettings.screenWidth * value / 720;
		return actValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard whenever the screen leaves the foreground.
		imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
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

	@Override
	protected void onResume() {
		// Makes this activity the context and activity stored in appSettings.gameServer while it
		// is in front.
		appSettings.gameServer.context = this;
		appSettings.gameServer.activity = this;
		if(isBuddyChat)
			ConnectionManager.setMessageHandler(messageHandler);
		super.onResume();
		// Only opens Maintenance when the network is down and appSettings.isRejoinOn is false. This
		// screen stays underneath.
		if(!PreferenceManager.isNetworkConnected() && !appSettings.isRejoinOn)
		{
			Intent intent = new Intent(Chat_screen.this,Maintenance.class);
			intent.putExtra("value", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}


	@Override
	public void onClick(View v) 
	{
		if(v == sendButton)
		{
			sendMessage();
		}
	}

	private void sendMessage() {
		// Blank or whitespace-only input is ignored, and the text is trimmed before sending.
		if(messageInput.getText().toString().trim().length() > 0)
		{
			sendButton.startAnimation(clickAnimation);
			try
			{
				if(!isBuddyChat)
				{
					JSONObject msgJs = new JSONObject();
					Message msg = new Message();
					if(isPrivate)
					{
						msg.what = 1068;
						if (chatUserId!=null && !chatUserId.equals(""))
						{
							msgJs.put(JsonKeys.TARGET_USER_ID,chatUserId);
						}
					}
					else
					{
						msg.what = 1057;
					}
					msgJs.put("msg", messageInput.getText().toString().trim());

					msg.obj = msgJs.toString();

					if(PlayingActivity.gameHandler != null)
					{
						if(appSettings.isNotificationOn)
						{
							PlayingActivity.gameHandler.sendMessage(msg);
							// Table chat closes only after the message is handed to gameHandler;
							// otherwise the screen stays open with the text still in the box.
							finish();
							overridePendingTransition(R.anim.none, R.anim.activity_gone);
						}
					}
				}
				else
				{
					String sendMessage = messageInput.getText().toString().trim();
					// Buddy chat clears the box and stays open for more messages.
					messageInput.setText("");
					sendChatMessage(chatUserId, sendMessage);
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	// Called when send message to Buddy
	private void sendChatMessage(String playerID, String msg) throws JSONException
	{
		Logger.log("Send User ID : "+playerID);
		Logger.log("Send Message : "+msg);
		JSONObject ob = new JSONObject();
		try {
			// The server message holds only PLAYER_ID and MESSAGE; if a put fails, the error is
			// printed and the partial object is still sent.
			ob.put(JsonKeys.PLAYER_ID, playerID);
			ob.put(JsonKeys.MESSAGE, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageSender.send(ob, MessageTypes.pcCode);

		JSONObject chatJson = new JSONObject();
		// The local history entry is labelled with the localised "You" string; a JSONException
		// here propagates to the caller, which catches it.
		chatJson.put(JsonKeys.USER_ID, chatUserId);
		chatJson.put(JsonKeys.SENDER_NAME, getResources().getString(R.string.You));
		chatJson.put(JsonKeys.MESSAGE, msg);
		chatJson.put(JsonKeys.PLAYER_NAME, PreferenceManager.getPlayerId());
		historyArray.put(chatJson);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		if(view == messageInput)
		{
			// Because false is returned below, the EditText still takes focus and places the
			// cursor after the soft input mode is changed.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		return false;
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try{
			// Pending messages are removed and the static reference is cleared, so this destroyed
			// screen's handler is no longer reachable through messageHandler.
			if(messageHandler !=null)
			{
				messageHandler.removeCallbacksAndMessages(null);
				messageHandler = null;
			}
		}
		catch(Exception e){}
		try
		{
			if(connectionManager !=null)
			{
				connectionManager.release();
				connectionManager=null;
			}

			// Background resources are cleared so these views drop their drawables.
			mainBackground.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			sendButton.setBackgroundResource(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
