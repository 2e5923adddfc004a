/*
 * Shows a promotion for another game and lets the player either install it or claim a chip reward
 * for it. onCreate reads the "btn" value of config.gameData into buttonState, sizes every view
 * from a 1280 by 720 design, then finds the entry in config.trackedGamesJson whose "n" equals the
 * "game" value of gameData and fills the title, chip total and two images from it. Install sends a
 * "Clicked" status and opens the store page; Claim sends "Claimed" with the reward and waits for a
 * 5012 message on the static handler. onResume registers that handler with ConnectionManager, and
 * a 5012 reply is passed to Dashboard as 5014 before the screen closes.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class Special_moregame extends Activity implements View.OnClickListener{

	/**
	 * screenHeight receives config.screenWidth and screenWidth receives config.screenHeight in
	 * onCreate, and scaleY and scaleX read these fields.
	 */
	int screenHeight;
	int screenWidth;
	FrameLayout mainFrame;
	FrameLayout specialGameBackground;
	FrameLayout totalBackgroundFrame;
	FrameLayout moreGameImageFrame;
	FrameLayout bannerMoreGameImageFrame;
	TextView titleText;
	TextView chipsTotalText;
	TextView setText;
	TextView noteText;
	ImageView closeButton;
	ImageView chipsTotalBackground;
	ImageView offerChipImage;
	ImageView moreScrollImage;
	ImageView bannerScrollImage;
	ProgressBar moreScrollSeekbar;
	ProgressBar bannerScrollSeekbar;
	JSONObject gameJson;
	/**
	 * Static, so the handler built by the latest onCreate replaces any earlier one; onResume hands
	 * it to ConnectionManager.
	 */
	public static Handler handler;    
	ProgressDialog2 progressDialog;
	Animation buttonClickAnim;
	GameConfig config=GameConfig.getInstance();
	/**
	 * Stays empty unless "btn" is exactly "Install" or "Claim"; then neither layout branch runs,
	 * the button shows no text, and a click builds a payload but sends nothing.
	 */
	String buttonState = "";
	/**
	 * Time of the last accepted click in elapsedRealtime milliseconds, used by onClick to drop
	 * repeated taps.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_moregame);

		// Because of this mapping, scaleX(n) equals config.screenHeight*n/1280; for example, with
		// config.screenHeight at 1920, scaleX(675) gives 1012.
		screenHeight=config.screenWidth;
		screenWidth=config.screenHeight;
		progressDialog=new ProgressDialog2(this);

		buttonClickAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);	
		mainFrame=(FrameLayout)findViewById(R.id.main_frame);
		specialGameBackground=(FrameLayout)findViewById(R.id.specialgame_bk);
		titleText=(TextView)findViewById(R.id.title);
		setText=(TextView)findViewById(R.id.set_text);
		chipsTotalText=(TextView)findViewById(R.id.chips_total_text);
		closeButton=(ImageView)findViewById(R.id.close_btn);
		chipsTotalBackground=(ImageView)findViewById(R.id.bkg_chips_total);
		totalBackgroundFrame=(FrameLayout)findViewById(R.id.frm_bkg_total);
		offerChipImage=(ImageView)findViewById(R.id.offerchip);
		moreScrollImage=(ImageView)findViewById(R.id.more_scroll_image);
		moreGameImageFrame=(FrameLayout)findViewById(R.id.more_game_image_frame);
		moreScrollSeekbar=(ProgressBar)findViewById(R.id.more_scroll_seekbar);
		bannerScrollImage=(ImageView)findViewById(R.id.banner_more_scroll_image);
		bannerMoreGameImageFrame=(FrameLayout)findViewById(R.id.banner_more_game_image_frame);
		bannerScrollSeekbar=(ProgressBar)findViewById(R.id.banner_more_scroll_seekbar);
		noteText=(TextView)findViewById(R.id.note_text);
		noteText.setTextSize(0, scaleX(35));
		noteText.setTypeface(config.boldTypeface,Typeface.BOLD);
		noteText.setVisibility(View.GONE);

		titleText.setTextSize(0, scaleX(25));
		titleText.setTypeface(config.boldTypeface,Typeface.BOLD);
		setText.setTextSize(0, scaleX(45));
		setText.setTypeface(config.boldTypeface,Typeface.BOLD);
		chipsTotalText.setTextSize(0, scaleX(25));
		chipsTotalText.setTypeface(config.boldTypeface,Typeface.BOLD);

		// A missing "btn" key throws here and leaves buttonState empty, with the note text hidden.
		try {
			String buttonText = config.gameData.getString("btn");
			if(buttonText.equals("Install")){
				noteText.setVisibility(View.VISIBLE);
				buttonState = "Install";
			}else if(buttonText.equals("Claim")){
				noteText.setVisibility(View.GONE);
				buttonState = "Claim";
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		FrameLayout.LayoutParams frm=(LayoutParams) mainFrame.getLayoutParams();
		frm.height=scaleY(720);
		frm.width=scaleX(1280);

		int width=scaleX(675);
		int height=scaleY(645);
		FrameLayout.LayoutParams arg0=new FrameLayout.LayoutParams(width, height,Gravity.CENTER_HORIZONTAL);
		specialGameBackground.setLayoutParams(arg0);

		// The close button is a square whose side is 81 design pixels scaled on the horizontal
		// factor, pinned to the top right.
		int ht=scaleX(81);
		FrameLayout.LayoutParams arg1 = new FrameLayout.LayoutParams(ht,ht,Gravity.TOP| Gravity.RIGHT);

		arg1.topMargin=config.scaleWidth(85);
		arg1.rightMargin=config.scaleHeight(265);
		closeButton.setLayoutParams(arg1);

		FrameLayout.LayoutParams arg2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		titleText.setLayoutParams(arg2);
		arg2.topMargin=config.scaleWidth(70);

		FrameLayout.LayoutParams arg3=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.RIGHT);
		// The margin is 35/645 of the panel height, so it keeps its place when the panel scales;
		// for example, a height of 967 gives 52.
		arg3.bottomMargin=height*35/645;
		arg3.rightMargin=config.scaleHeight(340);	
		totalBackgroundFrame.setLayoutParams(arg3);

		int wid=scaleX(300);
		// Keeps the 300:130 aspect of the chip background; a width of 450 gives a height of 195.
		int he=wid*130/300;
		FrameLayout.LayoutParams arg4=new FrameLayout.LayoutParams(wid,he);		
		chipsTotalBackground.setLayoutParams(arg4);

		FrameLayout.LayoutParams arg5=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		chipsTotalText.setLayoutParams(arg5);
		// Both text margins scale with that height: with he at 195, 17/130 gives 25 and 22/130
		// gives 33.
		arg5.topMargin=he*17/130;

		FrameLayout.LayoutParams arg6=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		arg6.bottomMargin=he*22/130;
		setText.setLayoutParams(arg6);

		int wt=scaleX(120);
		int h=scaleY(65);
		FrameLayout.LayoutParams  arg7=new FrameLayout.LayoutParams(wt,h,Gravity.BOTTOM|Gravity.RIGHT);
		arg7.bottomMargin=config.scaleWidth(170);
		arg7.rightMargin=config.scaleHeight(425);
		offerChipImage.setLayoutParams(arg7);

		// These sizes use config.screenHeight/1280 directly, the same factor as scaleX. Install
		// uses a 74 icon with a 20 spinner, while Claim uses a 150 icon with a 70 spinner placed
		// lower.
		if(buttonState.equals("Install")){
			int size=config.screenHeight*74/1280;
			FrameLayout.LayoutParams arg8=new FrameLayout.LayoutParams(size,size,Gravity.BOTTOM|Gravity.LEFT);
			arg8.bottomMargin=config.scaleWidth(180);
			arg8.leftMargin=config.scaleHeight(420);
			moreGameImageFrame.setLayoutParams(arg8);

			FrameLayout.LayoutParams arg9=new FrameLayout.LayoutParams(size,size,Gravity.CENTER);
			moreScrollImage.setLayoutParams(arg9);

			int scroll_seek=config.screenHeight*20/1280;		
			FrameLayout.LayoutParams arg10=new FrameLayout.LayoutParams(scroll_seek,scroll_seek,Gravity.CENTER);
			moreScrollSeekbar.setLayoutParams(arg10);
		}else if(buttonState.equals("Claim")){
			int size=config.screenHeight*150/1280;
			FrameLayout.LayoutParams arg8=new FrameLayout.LayoutParams(size,size,Gravity.BOTTOM|Gravity.LEFT);
			arg8.bottomMargin=config.scaleWidth(100);
			arg8.leftMargin=config.scaleHeight(420);
			moreGameImageFrame.setLayoutParams(arg8);

			FrameLayout.LayoutParams arg9=new FrameLayout.LayoutParams(size,size,Gravity.CENTER);
			moreScrollImage.setLayoutParams(arg9);

			int scroll_seek=config.screenHeight*70/1280;		
			FrameLayout.LayoutParams arg10=new FrameLayout.LayoutParams(scroll_seek,scroll_seek,Gravity.CENTER);
			moreScrollSeekbar.setLayoutParams(arg10);
		}

		// The banner box is 630 by 315 design pixels: its width uses the scaleX factor and its
		// height uses the scaleY factor.
		int w=config.screenHeight*630/1280;
		int h1=config.screenWidth*315/720;

		FrameLayout.LayoutParams arg8=new FrameLayout.LayoutParams(w,h1,Gravity.TOP|Gravity.CENTER_HORIZONTAL);	
		arg8.topMargin=config.scaleWidth(140);
		bannerMoreGameImageFrame.setLayoutParams(arg8);

		FrameLayout.LayoutParams arg9=new FrameLayout.LayoutParams(w,h1,Gravity.CENTER);
		bannerScrollImage.setLayoutParams(arg9);

		int ban_scroll_seek=config.screenHeight*70/1280;		
		FrameLayout.LayoutParams arg10=new FrameLayout.LayoutParams(ban_scroll_seek,ban_scroll_seek,Gravity.CENTER);
		bannerScrollSeekbar.setLayoutParams(arg10);

		FrameLayout.LayoutParams arg11=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.LEFT);
		arg11.bottomMargin=config.scaleWidth(100);
		arg11.leftMargin=config.scaleHeight(340);
		noteText.setLayoutParams(arg11);

		closeButton.setOnClickListener(this);
		setText.setOnClickListener(this);

		// The progress shown here is hidden first thing by populateGame, or at once below when no
		// tracked game data exists.
		showProgress(getResources().getString(R.string.PleaseWait));
		if(config.trackedGamesJson!=null)
			populateGame(config.trackedGamesJson);
		else
		{
			hideProgress();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "No data found..", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Code 70 shows a reconnecting message, code 71 hides it, and code 5012 is the server
		// reply to a Claim. Returning false lets Handler run its own handleMessage as well.
		handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 70) 
					showProgress(getResources().getString(R.string.Re_establishing_lost_connection));
				if (msg.what == 71) 
					hideProgress();

				// Claim response: forward it to the dashboard and close
				if (msg.what==5012){
					progressDialog.hide();
					try {
						// msg.obj is parsed and then serialized again, so a reply that is not
						// valid JSON is only printed and the screen stays open.
						JSONObject json=new JSONObject(msg.obj.toString());
						// The reply is forwarded and the screen closed only when the dashboard
						// handler exists; otherwise only the progress dialog goes away.
						if(Dashboard.uiHandler != null){
							Message msg1= new Message();
							msg1.obj = json.toString();
							msg1.what = 5014;
							Dashboard.uiHandler.sendMessage(msg1);

							finish();
							overridePendingTransition(R.anim.none, R.anim.to_top);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
	}

	private int scaleY(int size) {
		// The multiplication happens before the integer division, so truncation is applied only
		// once; for example, a field value of 1080 with size 645 gives 967.
		return screenHeight*size/720;
	}

	private int scaleX(int size) {
		return screenWidth*size/1280;
	}

	@Override
	protected void onResume() {
		// This screen becomes the game server's current context and the receiver of connection
		// messages, so claim replies reach it while it is in front.
		config.gameServer.context=this;
		config.gameServer.activity=this;
		ConnectionManager.setMessageHandler(handler);
		super.onResume();
	}

	private void populateGame(String data) {
		Logger.log("<<<<<<<<< GSSSSSSSSS FIRST "+config.trackedGamesJson);
		Logger.log("<<<<<<<<< GSSSSSSSSS FIRST 1 "+config.gameData);
		hideProgress();
		try {
			// The loop has no break, so when several entries match, the last matching index wins.
			JSONArray jsonArray = new JSONArray(data.toString());
			int match = -1;
			for (int i = 0; i < jsonArray.length(); i++) {
				if (config.gameData.getString("game").equals(jsonArray.getJSONObject(i).getString("n"))) {
					Logger.log("<<<<<<<< match ");
					Logger.log("<<<<<<<<< match GGS "+config.gameData);
					Logger.log("<<<<<<<<< match name "+jsonArray.getJSONObject(i).getString("n").toString());
					match = i;
				} else {
					Logger.log("<<<<<<<< match not ");
				}
			}
			// When no entry matches, the screen closes without showing anything.
			if (match != -1) {
				// gameJson is built from a string copy of the matched entry, and a non-null
				// gameJson is what enables the action button.
				gameJson = new JSONObject(jsonArray.getJSONObject(match).toString());

				Logger.log("<<<<<<<< match -1 " + gameJson.toString());

				titleText.setText(gameJson.getString("n"));
				// Totals below 1,000,000 use the plain number format and larger ones use
				// formatLargeNumber; the same startTime value is sent as the reward on Claim.
				if(config.startTime <1000000)
					chipsTotalText.setText(config.plainFormat.format(config.startTime)+" Chips");
				else
					chipsTotalText.setText(GameConfig.formatLargeNumber(config.startTime)+" Chips");

				setText.setText(buttonState);

				// No placeholder images are set, and results are cached in memory and on disk;
				// each spinner is hidden only on successful completion, so it stays visible after
				// a failure.
				com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
				optionsBuilder.showImageOnLoading((android.graphics.drawable.Drawable) null);
				optionsBuilder.showImageForEmptyUri((android.graphics.drawable.Drawable) null);
				optionsBuilder.showImageOnFail((android.graphics.drawable.Drawable) null);
				optionsBuilder.cacheInMemory(true);
				optionsBuilder.cacheOnDisk(true);
				com.nostra13.universalimageloader.core.DisplayImageOptions options = optionsBuilder.build();

				// Key "i" holds the icon image address and key "banner" holds the banner image
				// address.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(gameJson.getString("i"), moreScrollImage,options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {

					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						moreScrollSeekbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});

				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(gameJson.getString("banner"), bannerScrollImage,options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {

					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						bannerScrollSeekbar.setVisibility(View.GONE);	
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			} else {
				hideProgress();
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void showProgress(String msg) {
		try {
			// String.valueOf turns a null message into the text "null" rather than throwing.
			progressDialog.showMessage(String.valueOf(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void hideProgress() {
		try {
			progressDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Ignore clicks within a second of the previous one
		if(SystemClock.elapsedRealtime() - lastClickTime < 1000)
		{
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		if(arg0==closeButton)
		{
			closeButton.startAnimation(buttonClickAnim);
			finish();
			overridePendingTransition(R.anim.none, R.anim.to_top);
		}else if(arg0==setText && gameJson!=null){

			try{
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("did", PreferenceManager.getUniqueId());
				jsonobj.put(JsonKeys.np, config.platform);
				jsonobj.put("game", gameJson.getString("n"));
				// Install reports the click through cgsCode, then opens the store page for the
				// package in "pn" and closes this screen.
				if(buttonState.equals("Install")){
					jsonobj.put("status", "Clicked");
					MessageSender.send(jsonobj,MessageTypes.cgsCode);

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://play.google.com/store/apps/details?id="+gameJson.getString("pn")));
					startActivity(i);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					finish();
					overridePendingTransition(R.anim.none, R.anim.to_top);
				}else if(buttonState.equals("Claim")){
					showProgress(getResources().getString(R.string.PleaseWait));
					jsonobj.put("status", "Claimed");
					jsonobj.put("reward", config.startTime);
					MessageSender.send(jsonobj,MessageTypes.cgrCode);

				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.to_top);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgress();
		// Clears the texts and background resources once the activity is gone; buttonState becomes
		// null here.
		buttonState = null;
		setText.setText("");
		titleText.setText("");
		chipsTotalText.setText("");
		noteText.setText("");

		try{
			bannerScrollImage.setBackgroundResource(0);	
			moreScrollImage.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			specialGameBackground.setBackgroundResource(0);
			chipsTotalBackground.setBackgroundResource(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
