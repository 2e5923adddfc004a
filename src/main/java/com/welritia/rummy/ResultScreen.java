/*
 * Shows the results of a finished round as a list, with the entry flagged as winner first, the
 * others by points from highest to lowest, and only entries that carry a "cards" array. onCreate
 * reads the result array from the intent and sizes every view from a 1280x720 design. It then
 * fills the list through setResults and ResultAdapter. While the screen is resumed,
 * ConnectionManager delivers server messages to the static handler. The handler closes the screen,
 * starts a countdown or passes messages on to PlayingActivity.gameHandler. The exit button also
 * notifies Dashboard.uiHandler before closing.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * The activity is its own click listener, so onClick tells the two buttons apart by comparing the
 * clicked view.
 */
public class ResultScreen extends Activity implements View.OnClickListener{
	
	GameConfig gameConfig				= GameConfig.getInstance();
	String resultJson;
	int screenWidth, screenHeight;
	Typeface typeface;
	ProgressDialog2 dialogHelper;

	Button continueButton, exitButton;
	ListView listResults;
	ResultAdapter adapter;
	JSONArray resultArray;
	/**
	 * Static so that onResume can hand it to ConnectionManager; each onCreate replaces it with a
	 * new instance bound to that activity.
	 */
	public static Handler handler;
	Animation buttonAnimation;
	com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	/**
	 * Created at most once, by message 1013, and cancelled in onDestroy.
	 */
	CountDownTimer countDownTimer;
	TextView userText,pointText,cardText,chipsText,entryFeeText,statusText,timerText1,timerText2,timerText3,titleText,numberText;
	
	ImageView lineImage;
	private final int columnCount = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_screennew);
		

		// scaleX divides by the value stored here in screenWidth, which is read from
		// GameConfig.screenHeight, and scaleY uses GameConfig.screenWidth.
		screenHeight = GameConfig.getInstance().screenWidth;
		screenWidth = GameConfig.getInstance().screenHeight;
		typeface 	= gameConfig.boldTypeface;

		dialogHelper = new ProgressDialog2(ResultScreen.this);
		resultJson = getIntent().getStringExtra(JsonKeys.DATA);
		// A missing or malformed extra leaves resultArray null, and it is still passed to
		// setResults below.
		try {
			resultArray = new JSONArray(resultJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Profile pictures show the default photo while loading, for an empty URI and on failure,
		// and are cached in memory so recycled rows can reuse them.
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		options.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
		options.showImageOnLoading(R.drawable.photo_profile);
		options.showImageForEmptyUri(R.drawable.photo_profile);
		options.showImageOnFail(R.drawable.photo_profile);
		options.cacheInMemory(true);
		imageOptions = options.build();


		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setTypeface(typeface);
		// Sizes are raw pixels from scaleX, so text grows with the screen: with 1920 in
		// screenWidth, 32 becomes 32*1920/1280 = 48 px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));

		numberText = (TextView) findViewById(R.id.txt_no);
		numberText.setTypeface(typeface);
		numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		userText = (TextView) findViewById(R.id.tvUserText);
		userText.setTypeface(typeface);
		userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		pointText = (TextView) findViewById(R.id.tvPointText);
		pointText.setTypeface(typeface);
		pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		cardText = (TextView) findViewById(R.id.tvCardText);
		cardText.setTypeface(typeface);
		cardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		chipsText = (TextView) findViewById(R.id.tvChipsText);
		chipsText.setTypeface(typeface);
		chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		entryFeeText = (TextView) findViewById(R.id.tvEntryFee);
		entryFeeText.setTypeface(typeface);
		entryFeeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		statusText = (TextView) findViewById(R.id.tvStatusText);
		statusText.setTypeface(typeface);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(32));
		
		continueButton = (Button) findViewById(R.id.btnContinue);
		continueButton.setTypeface(typeface);
		continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(28));
		continueButton.setOnClickListener(this);
		
		exitButton = (Button) findViewById(R.id.btnExitGame);
		exitButton.setTypeface(typeface);
		exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(28));
		exitButton.setOnClickListener(this);
		
		timerText1 = (TextView) findViewById(R.id.tvTimerText1);
		timerText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(28));
		timerText1.setTypeface(typeface,Typeface.BOLD);
		timerText1.setText("New Game begins shortly.");

		timerText2 = (TextView) findViewById(R.id.tvTimerText2);
		timerText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(28));
		timerText2.setTypeface(typeface,Typeface.BOLD);
		timerText2.setVisibility(View.GONE);

		timerText3 = (TextView) findViewById(R.id.tvTimerText3);
		timerText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleX(28));
		timerText3.setTypeface(typeface,Typeface.BOLD);
		timerText3.setVisibility(View.GONE);
		

		lineImage = (ImageView) findViewById(R.id.ivImageLine);
		listResults = (ListView) findViewById(R.id.lvResultItem);
		
		/*************************************************** Handler Message ***************************************************/
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				
				if(msg.what == 70){
					try {
						// Code 70 shows the reconnecting message in the progress dialog, and code
						// 71 hides it again.
						dialogHelper.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(msg.what == 71){
					try {
						dialogHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Code 1159 closes this screen and passes the code on to the game screen, but only
				// while notifications are on.
				if(msg.what == 1159){ 			
					finish();
					overridePendingTransition(R.anim.none, R.anim.activity_gone);
					// A fresh Message is built because the one being handled is still in use by
					// the looper, and Android refuses to send a message that is in use.
					Message uiMessage = new Message();
					uiMessage.what = 1159;
					if(PlayingActivity.gameHandler != null && GameConfig.getInstance().isNotificationOn){
						PlayingActivity.gameHandler.sendMessage(uiMessage);
					}
				} 
				if(msg.what == 1013){	

					// The null check lets a repeated 1013 keep the running countdown rather than
					// start another. Its length is GameConfig.lastErrorCode seconds; for example,
					// 15 gives 15000 ms with a tick every 1000 ms.
					if(countDownTimer == null){
						countDownTimer = new CountDownTimer(GameConfig.getInstance().lastErrorCode *1000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								// Whole seconds left, truncated: 4300 ms shows 4.
								int timerCount = (int) (millisUntilFinished / 1000);
								Logger.log("Round Timer : " + timerCount);
								timerText1.setText(getResources().getString(R.string.NewGamestartsin) + timerCount + " Seconds.");

							}

							@Override
							public void onFinish() {
								// When the countdown runs out, the screen closes itself with the
								// same exit transition as the other paths.
								finish();
								overridePendingTransition(R.anim.none, R.anim.activity_gone);

							}
						}.start();
					}
				}

				if(msg.what == 1012){ 
					try {
						// The isFinishing check skips a second finish when the screen is already
						// closing.
						if(!isFinishing()){
							finish();
							overridePendingTransition(R.anim.none, R.anim.activity_gone);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(msg.what == 1009){		
					try {
						// msg.obj is parsed as JSON text holding a "data" object. The screen
						// closes only when that object's player name equals the stored player id.
						// A parse failure skips the close but not the forwarding below.
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						JSONObject dataJson = jsonObject.getJSONObject(JsonKeys.DATA);

						if(dataJson.has(JsonKeys.PLAYER_NAME)){
							String playerName = dataJson.getString(JsonKeys.PLAYER_NAME);
							if(playerName.equals(PreferenceManager.getPlayerId())){
								finish();
								overridePendingTransition(R.anim.none, R.anim.activity_gone);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Code 1009 is forwarded whether or not this screen closed, as long as
					// notifications are on.
					if(PlayingActivity.gameHandler != null && GameConfig.getInstance().isNotificationOn){
						Message uiMessage = new Message();
						uiMessage.copyFrom(msg);
						PlayingActivity.gameHandler.sendMessage(uiMessage);
					}
				}

				// Code 69 is always passed on to the game screen when its handler exists, with
				// what, obj, arg1 and arg2 copied into a new Message.
				if(msg.what == 69){		
					if(PlayingActivity.gameHandler != null){
						Message uiMessage = new Message();
						uiMessage.what = msg.what;
						uiMessage.obj = msg.obj;
						uiMessage.arg1 = msg.arg1;
						uiMessage.arg2 = msg.arg2;
						PlayingActivity.gameHandler.sendMessage(uiMessage);
					}
				}
				// Returning false lets the Handler's own handleMessage run afterwards; a plain
				// Handler does nothing there.
				return false;
			}
		});
		
		/*********************************************** Main Frame Layout Params ******************************************************/
		int width1 = scaleX(1280);
		// Every size below is a design value on a 1280x720 canvas turned into pixels with scaleX
		// or scaleY.
		int height1 = scaleY(720);
		FrameLayout.LayoutParams frameParams1 = (FrameLayout.LayoutParams) findViewById(R.id.frmMainBackground).getLayoutParams();
		frameParams1.width = width1;
		frameParams1.height = scaleY(720);

		FrameLayout.LayoutParams frameParams2 = (FrameLayout.LayoutParams) findViewById(R.id.llTopHeader).getLayoutParams();
		frameParams2.topMargin = height1 * 10 /720;

		width1 = scaleX(850);
		// Keeps the divider line at 850:8, so an 850 px width gives an 8 px height.
		height1 = width1 * 8 /850;
		LinearLayout.LayoutParams frameParams3 = (LinearLayout.LayoutParams) findViewById(R.id.ivImageLine).getLayoutParams();
		frameParams3.height = height1;
		frameParams3.width = width1;

		width1 = scaleX(1260);
		// The header row keeps 1260:60, and its top margin is 70/60 of its height; a 60 px height
		// gives a 70 px margin.
		height1 = width1*60/1260;
		FrameLayout.LayoutParams frameParams4 = (FrameLayout.LayoutParams) findViewById(R.id.llHeaderLayout).getLayoutParams();
		frameParams4.width = width1;
		frameParams4.height = height1;
		frameParams4.topMargin = height1*70/60;

		width1 = scaleX(1260);
		// The list height comes straight from GameConfig.screenWidth rather than from scaleY, at
		// 460/720 of it. Its top margin is 140/440 of that height; a 460 px height gives 146.
		height1 = gameConfig.screenWidth*460/720;
		FrameLayout.LayoutParams frameParams5 = (FrameLayout.LayoutParams) findViewById(R.id.lvResultItem).getLayoutParams();
		frameParams5.width = width1;
		frameParams5.height = height1;
		frameParams5.topMargin = height1*140/440;

		FrameLayout.LayoutParams frameParams6 = (FrameLayout.LayoutParams) findViewById(R.id.llBottomControlls).getLayoutParams();
		frameParams6.bottomMargin = scaleY(10);

		width1 = scaleX(200);
		// Both buttons keep 200:80. The exit button also gets a right margin of a tenth of its
		// width.
		height1 = width1*80/200;
		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) continueButton.getLayoutParams();
		params4.width = width1;
		params4.height = height1;

		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) exitButton.getLayoutParams();
		params5.width = width1;
		params5.height = height1;
		params5.rightMargin = width1*20/200;

		findViewById(R.id.tvTimer).getLayoutParams();
		width1 = scaleX(40);
		LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) timerText2.getLayoutParams();
		params8.width = width1;
		params8.height = width1;

		/*************************************************** Set Result In List View ***************************************************/
		setResults(resultArray); 

		buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		// When maxRetries is 1, the screen closes itself after 10 seconds, without waiting for a
		// server message.
		if(GameConfig.getInstance().maxRetries == 1){
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 10000);
		}
	}


	/**
	 * Rebuilds the list order. The entry flagged IS_WINNER goes first, then the rest by points,
	 * highest first. Entries without a "cards" key are then dropped, and the result goes to a new
	 * adapter.
	 */
	private void setResults(JSONArray array){
		JSONArray castArray = new JSONArray();
		// Stays -1 when no entry is flagged as winner, so no entry is placed first on its own. If
		// several are flagged, the last one is the one placed first.
		int winnerIndex = -1;
		List<JSONObject> castList = new ArrayList<JSONObject>();
		for (int i=0; i<array.length(); i++) {
			try {
				if(array.getJSONObject(i).optBoolean(JsonKeys.IS_WINNER)){
					winnerIndex = i;
				}else{
					castList.add(array.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Negating compareTo sorts descending: points 10, 40 and 25 become 40, 25, 10. If the
		// first object has no numeric points, neither value is read and the pair compares equal.
		// If only the second lacks them, it counts as 0.
		Collections.sort(castList,
				new Comparator<JSONObject>(){
			public int compare(JSONObject object1, JSONObject object2) {
				Long points1 = 0L;
				Long points2 = 0L;
				try {
					points1 = object1.getLong("points");
					points2 = object2.getLong("points");
				} catch (JSONException e) {
				}
				return -points1.compareTo(points2);
			} 
		});

		try {
			// No winner is placed first when none was flagged, and the list then starts with the
			// highest points.
			if(winnerIndex >= 0){
				castArray.put(array.getJSONObject(winnerIndex));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < castList.size(); i++) {
			castArray.put(castList.get(i));
		}

		// Filtering happens after ordering. A winner without "cards" drops out, and row 0 then
		// goes to the highest-scoring entry that has cards.
		JSONArray joinedArray = new JSONArray();
		for (int i = 0; i < castArray.length(); i++) {
			JSONObject obj;
			try {
				obj = castArray.getJSONObject(i);
				if(obj.has("cards")){
					joinedArray.put(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		adapter = new ResultAdapter(joinedArray);
		listResults.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After this call, server messages arrive in this screen's handler until another screen
		// registers its own.
		ConnectionManager.setMessageHandler(handler);
		gameConfig.gameServer.context = this;
		gameConfig.gameServer.activity = this;
		
		try {
			Logger.log("<<<<< result screen load 11:" + gameConfig.interstitialAd);
			Logger.log("<<<<< result screen load 22:" + gameConfig.interstitialAd.isLoaded());
			Logger.log("<<<<< result screen load 44:" + gameConfig.compactLayout);
			// The interstitial is shown only when it is loaded, the screen is not closing and
			// compactLayout is set; any exception here is printed and ignored.
			if(gameConfig.interstitialAd != null && gameConfig.interstitialAd.isLoaded() && !isFinishing() && GameConfig.getInstance().compactLayout){
				gameConfig.interstitialAd.show();
				Logger.log("<<<<< result screen load 33:" + gameConfig.interstitialAd.isLoaded());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a value on the 720-high design to pixels with integer division, which truncates. With
	 * 1080 in screenHeight, scaleY(10) = 15; with 1000, it gives 10000/720 = 13.
	 */
	private int scaleY(int value){
		int adjustedValue = (screenHeight * value) / 720;
		return adjustedValue;
	}

	/**
	 * Same mapping against a 1280-wide design; with 1920 in screenWidth, scaleX(60) = 90.
	 */
	private int scaleX(int value){
		int adjustedValue = (screenWidth * value) / 1280;
		return adjustedValue;
	}

	@Override
	public void onClick(View v) {
		// Continue only plays the click animation; both button branches fall through to the finish
		// at the end.
		if(v == continueButton){
			continueButton.startAnimation(buttonAnimation);
		}else if(v == exitButton){
			// Exit sends 5018 to the dashboard, sets isMaintenance and sends 1165 to the game
			// screen, each handler only when it exists.
			if(Dashboard.uiHandler!= null){
				Message message = new Message();
				message.what = 5018;
				Dashboard.uiHandler.sendMessage(message);
			}
			gameConfig.isMaintenance = true;
			exitButton.startAnimation(buttonAnimation);
			Message uiMessage = new Message();
			uiMessage.what = 1165;
			if(PlayingActivity.gameHandler != null){
				PlayingActivity.gameHandler.sendMessage(uiMessage);
			}
		}else{
			// Clicks from any other view return here, before the finish below.
			return;
		}
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}	

	/**************** Release Resources ****************/

	private void releaseViews(ViewGroup frame){
		// Clears drawables so that destroyed views stop holding images. A null group is ignored.
		if(frame == null) return;

		try {
			frame.setBackgroundResource(0);
		} catch (Exception e) {

		}

		// Children are walked from last to first, recursing into nested groups. A resource id of 0
		// removes the drawable, and per-view exceptions are caught so the remaining views are
		// still cleared.
		for(int i = frame.getChildCount()-1; i >= 0 ; i--){
			View currentView = frame.getChildAt(i);

			if(currentView instanceof ViewGroup){
				releaseViews((ViewGroup) currentView);
			}else if(currentView != null){
				try {
					if(currentView instanceof ImageView){
						try {
							((ImageView) currentView).setImageResource(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					currentView.setBackgroundResource(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogHelper.hide();
		// Cancelling the countdown keeps its onFinish from calling finish on a destroyed activity.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		try {
			// Any failure finding or clearing the root frame is ignored so that destruction
			// completes.
			FrameLayout mainFrame = (FrameLayout) findViewById(R.id.main_frame);
			releaseViews(mainFrame);
		} catch (Exception e) {
		}
	}

	/**
	 * Holds one row's views, looked up once per inflated row. defaultBackground restores the
	 * normal look after a recycled row showed the winner background. cardImages has 14 slots, the
	 * most cards a row can show.
	 */
	public final class ViewHolder {
		LinearLayout userLayout, cardsFrame;
		ImageView userPic, winnerTag;
		ImageView winnerImage;
		android.graphics.drawable.Drawable defaultBackground;
		TextView chipsText, userNameText, pointsText, numberText;
		TextView entryFeeText,statusText;
		ImageView cardImages[] = new ImageView[14];
	}

	/****************************************************** Result Adapter Class ******************************************************/
	final class ResultAdapter extends BaseAdapter{	

		/**
		 * The filtered and ordered array from setResults; its length is the row count.
		 */
		JSONArray results;
		/**
		 * A single rotation shared by all rows: one full turn every 1000 ms around the view's
		 * centre, repeating forever at constant speed.
		 */
		RotateAnimation mAnimation;

		private ResultAdapter(JSONArray array){
			results = array;
			mAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mAnimation.setRepeatCount(Animation.INFINITE);
			mAnimation.setRepeatMode(Animation.INFINITE);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(1000);
			mAnimation.setInterpolator(getApplicationContext(), android.R.anim.linear_interpolator);
		}

		@Override
		public int getCount() {
			return results.length();
		}

		/**
		 * Returns null when the position cannot be read as a JSON object.
		 */
		private JSONObject getObject(int position){
			JSONObject jsonObject = null;
			try {
				jsonObject = results.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public Object getItem(int position) {
			return getObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			boolean youWon = false;
			int resourceId = 0;
			// A new row is inflated, sized and styled once. Recycled rows reuse their holder, so
			// any per-row state set below has to be reset for every position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_resultscreen, parent, false);
				holder = new ViewHolder();
				holder.defaultBackground = convertView.getBackground();
				holder.cardsFrame = (LinearLayout) convertView.findViewById(R.id.frmCards);
				holder.userPic = (ImageView) convertView.findViewById(R.id.ivUserPic);
				holder.winnerImage = (ImageView) convertView.findViewById(R.id.ivWinnerAnimation);
				holder.userNameText = (TextView) convertView.findViewById(R.id.tvUserName);
				holder.pointsText = (TextView) convertView.findViewById(R.id.tvPoints);
				holder.chipsText = (TextView) convertView.findViewById(R.id.tvChips);
				holder.numberText = (TextView) convertView.findViewById(R.id.txt_no);
				holder.winnerTag = (ImageView) convertView.findViewById(R.id.winner_tag);
				// The winner tag starts hidden; only row 0 turns it on below.
				holder.winnerTag.setVisibility(View.GONE);
				holder.statusText = (TextView) convertView.findViewById(R.id.tvStatus);
				holder.entryFeeText = (TextView) convertView.findViewById(R.id.tvEntryFee);
				holder.userLayout = (LinearLayout) convertView.findViewById(R.id.llResultUser1);
				holder.cardsFrame.setPadding(scaleX(5), scaleY(5), scaleX(5), scaleY(5));

				FrameLayout.LayoutParams cardFrame = (FrameLayout.LayoutParams) holder.cardsFrame.getLayoutParams();
				cardFrame.height = scaleY(110);

				holder.cardImages[0] = (ImageView) convertView.findViewById(R.id.ivCard1);
				holder.cardImages[1] = (ImageView) convertView.findViewById(R.id.ivCard2);
				holder.cardImages[2] = (ImageView) convertView.findViewById(R.id.ivCard3);
				holder.cardImages[3] = (ImageView) convertView.findViewById(R.id.ivCard4);
				holder.cardImages[4] = (ImageView) convertView.findViewById(R.id.ivCard5);
				holder.cardImages[5] = (ImageView) convertView.findViewById(R.id.ivCard6);
				holder.cardImages[6] = (ImageView) convertView.findViewById(R.id.ivCard7);
				holder.cardImages[7] = (ImageView) convertView.findViewById(R.id.ivCard8);
				holder.cardImages[8] = (ImageView) convertView.findViewById(R.id.ivCard9);
				holder.cardImages[9] = (ImageView) convertView.findViewById(R.id.ivCard10);
				holder.cardImages[10] = (ImageView) convertView.findViewById(R.id.ivCard11);
				holder.cardImages[11] = (ImageView) convertView.findViewById(R.id.ivCard12);
				holder.cardImages[12] = (ImageView) convertView.findViewById(R.id.ivCard13);
				holder.cardImages[13] = (ImageView) convertView.findViewById(R.id.ivCard14);

				/** text font setting **/
				holder.userNameText.setTypeface(typeface);
				holder.pointsText.setTypeface(typeface);
				holder.chipsText.setTypeface(typeface);
				holder.numberText.setTypeface(typeface);
				holder.statusText.setTypeface(typeface);
				holder.entryFeeText.setTypeface(typeface);

				holder.userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleY(28));
				holder.pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleY(28));
				holder.chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleY(28));
				holder.numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleY(28));
				holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleY(28));
				holder.entryFeeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleY(28));
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.userPic.getLayoutParams();
				params.width = scaleX(90);
				params.height = scaleX(90);
				
				params = (FrameLayout.LayoutParams) holder.winnerImage.getLayoutParams();
				params.width = scaleX(130);
				params.height = scaleX(130);
				
				FrameLayout.LayoutParams params12 = (FrameLayout.LayoutParams) holder.userNameText.getLayoutParams();
				params12.topMargin = scaleY(100);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Fields are read in order inside one try block. A missing key stops the rest, and
			// later values keep their defaults. For example, a missing "rw" leaves cardsArray
			// null, so the row shows no cards.
			JSONObject resultObject = getObject(position);
			String profilePic = "", userName = "";
			Long points = 0L;
			
			JSONArray cardsArray = null;
			try {
				profilePic = resultObject.getString(JsonKeys.PROFILE_PIC);
				userName = resultObject.getString(JsonKeys.USER_NAME);

				if(resultObject.has(JsonKeys.IS_WINNER)){
					youWon = resultObject.getBoolean(JsonKeys.IS_WINNER);
				}
				points = resultObject.getLong("points");
				resultObject.getLong("rw");
				cardsArray = resultObject.getJSONArray("cards");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Row 0 gets the spinning image and the tag. If that entry is not flagged as a winner,
			// the losing branch below hides both again and shows its number.
			if(position == 0){
				holder.winnerImage.setVisibility(View.VISIBLE);
				holder.winnerImage.startAnimation(mAnimation);
				holder.numberText.setText("");
				holder.winnerTag.setVisibility(View.VISIBLE);
			}else{
				// A recycled row may still carry the row-0 animation, so it is cancelled and
				// cleared before the image is hidden.
				if(holder.winnerImage.getAnimation() != null){
					holder.winnerImage.getAnimation().cancel();
					holder.winnerImage.getAnimation().reset();
					holder.winnerImage.clearAnimation();
				}
				holder.winnerImage.setVisibility(View.GONE);
				holder.numberText.setText(String.valueOf(position+1));
			}
			// A winning row shows the winner background, WON and the formatted "rw" value. A
			// losing row restores the default background and shows "-" before the formatted "dc"
			// value.
			if(youWon){
				convertView.setBackgroundResource(R.drawable.winnertimerbk);
				holder.statusText.setText("WON");
				try {
					holder.chipsText.setText(""+gameConfig.formatNumber(resultObject.getLong("rw")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				convertView.setBackgroundDrawable(holder.defaultBackground);
				holder.winnerTag.setVisibility(View.GONE);
				holder.numberText.setText(String.valueOf(position+1));
				holder.winnerImage.setVisibility(View.GONE);
				try {
					holder.chipsText.setText("-"+gameConfig.formatNumber(resultObject.getLong("dc")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				holder.statusText.setText("LOST");
			}
			
			// An entry fee of 0 shows "0", 50 shows "-50", and a missing "ef" shows a lone "-".
			if(resultObject.has("ef")){
				try {
					if(resultObject.getLong("ef") == 0){
						holder.entryFeeText.setText(String.valueOf(resultObject.getLong("ef")));
					}else{
						holder.entryFeeText.setText("-"+resultObject.getLong("ef"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				holder.entryFeeText.setText("-");
			}
			// Only the first word of the user name is shown.
			holder.userNameText.setText(""+GameConfig.firstWord(userName));
			holder.pointsText.setText(String.valueOf(points));
			
			String imageUrl = profilePic;
			// A picture path without "http" is treated as relative and prefixed with
			// GameConfig.baseUrl.
			if(!imageUrl.contains("http")){
				imageUrl = GameConfig.getInstance().baseUrl + profilePic;
			}
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.userPic, imageOptions);
			
			// Cards keep a 60:80 design ratio and overlap by a third of their width. With 1280 in
			// screenWidth, a card is 60x80 and each card after the first moves 20 px left.
			int cardWidth = scaleX(60);
			int cardHeight = (cardWidth*80)/ 60;
			int minusMargin = cardWidth/3;

			if(cardsArray != null && cardsArray.length() > 0){

				try {					
					// Card and slot counters advance together, so the loop stops at the shorter of
					// the card count and 14.
					for(int cardsCount=0, imageCount=0; (cardsCount < cardsArray.length() && imageCount < 14); cardsCount++, imageCount++){

						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cardImages[imageCount].getLayoutParams();
						params.width = cardWidth;
						params.height = cardHeight;
						// The first card has no left margin, since scaleX of 0 is 0.
						params.leftMargin = (cardsCount == 0)? (scaleX(scaleX(0))) : -minusMargin;

						String cardValue = cardsArray.getString(cardsCount);
						// card drawables are named after the card value without its dash
						String drawableName = cardValue;
						// "Blank" gets resource 0, which clears the image. A dashed value
						// containing "j" maps to "j1". Any other dashed value joins its first two
						// parts, so "a-b" becomes "ab". A value containing "hit_border" maps to
						// "hit_border", and anything else is used as is. getIdentifier returns 0
						// when no drawable has that name.
						if(drawableName.equals("Blank")){
							resourceId = 0;
						}else{
							if(drawableName.contains("-")){
								if(drawableName.contains("j")){
									drawableName = "j1";
								}else{
									String[] parts = drawableName.split("-");
									drawableName = parts[0] + parts[1];
								}
							}else if(drawableName.contains("hit_border")){
								drawableName = "hit_border";
							}
							resourceId = getResources().getIdentifier(drawableName, "drawable", getPackageName());	
						}
						holder.cardImages[imageCount].setBackgroundResource(resourceId);
						holder.cardImages[imageCount].setVisibility(View.VISIBLE);
						Logger.log("Result Screen Cards SET=> " + cardValue + " " + imageCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Hides every slot from min(card count, 14) onward: 13 cards hides only slot 13, and a
			// null array hides all 14. This keeps a recycled row from showing an earlier row's
			// cards.
			for(int i = (cardsArray != null ? Math.min(cardsArray.length(), 14) : 0); i < 14; i++){
				holder.cardImages[i].setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
