/*
 * Shows a full-screen popup listing four benefits of connecting a Facebook account, with a
 * Facebook button and a No Thanks button. onCreate sizes every view from a 1280-wide design
 * through scaleWidth, then registers this activity as click listener for both buttons. A Facebook
 * click starts the SDK login. The result comes back through onActivityResult into callbackManager,
 * which fires the registered callback; that callback fetches the profile with a Graph request,
 * stores id, name, email and token in PreferenceManager, relaunches Login in a cleared task and
 * ends the process. No Thanks and Back only close the screen.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import utils.GameConfig;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Benefits_Conn_fb extends Activity implements OnClickListener
{
	GameConfig appSettings=GameConfig.getInstance();
	/**
	 * Filled in onCreate: screenHeight from appSettings.screenWidth and screenWidth from
	 * appSettings.screenHeight; scaleWidth reads screenWidth.
	 */
	int screenHeight,screenWidth;

	FrameLayout mainFrame,mainFrameLayout;
	FrameLayout facebookBackground;
	FrameLayout firstView,secondView,thirdView,fourthView;

	LinearLayout moreScreenList,facebookNote;

	Button noThanksButton,facebookButton;

	TextView noteText,deviceText,syncText,friendText,getChipsText;
	
	ImageView deviceIcon, syncIcon, friendIcon, getChipsIcon;   

	Animation clickAnimation;
	ProgressDialog2 screenHelper;
	LoginManager loginManager;
	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime; onClick uses it to drop
	 * clicks that come less than one second apart.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Receives the login result that onActivityResult forwards; it is created in onCreate, so it
	 * exists before any login can start.
	 */
	CallbackManager callbackManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised first so that the LoginManager and GraphRequest calls made later
		// in onClick find it set up.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		
		setContentView(R.layout.activity_benefits__conn_fb);

		screenHeight = appSettings.screenWidth;
		screenWidth = appSettings.screenHeight;
		screenHelper = new ProgressDialog2(this);

		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		mainFrameLayout=(FrameLayout) findViewById(R.id.main_frame);
		facebookBackground=(FrameLayout) findViewById(R.id.fb_bk);
		noThanksButton=(Button) findViewById(R.id.no_thanks);

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		
		firstView=(FrameLayout)findViewById(R.id.first_v);
		secondView=(FrameLayout)findViewById(R.id.second_v);
		thirdView=(FrameLayout)findViewById(R.id.third_v);
		fourthView=(FrameLayout)findViewById(R.id.four_v);

		moreScreenList=(LinearLayout)findViewById(R.id.more_screen_list);
		facebookNote=(LinearLayout)findViewById(R.id.fb_note);

		facebookButton=(Button)findViewById(R.id.facebook_btn);

		noteText = (TextView) findViewById(R.id.note_text);
		
		getChipsText= (TextView) findViewById(R.id.get_chips_text);  
		 friendText= (TextView) findViewById(R.id.friend_text);
		 syncText= (TextView) findViewById(R.id.sync_text);
		 deviceText= (TextView) findViewById(R.id.device_text);
		 
		 getChipsIcon = (ImageView) findViewById(R.id.Get_Chips);
			friendIcon = (ImageView) findViewById(R.id.friend_icn);
			syncIcon = (ImageView) findViewById(R.id.sync_icn);
			deviceIcon = (ImageView) findViewById(R.id.device_icn);
		 
			getChipsText.setText(getResources().getString(R.string.Benifit_getchips));
			friendText.setText(getResources().getString(R.string.Benifit_playfriends));
			syncText.setText(getResources().getString(R.string.Benifit_sync));
			deviceText.setText(getResources().getString(R.string.Benifit_device));			
			
			// Text sizes are in pixels (unit 0 is TypedValue.COMPLEX_UNIT_PX) so they follow the
			// screen, e.g. with screenWidth 1920, scaleWidth(20) = 1920*20/1280 = 30 px.
			getChipsText.setTextSize(0,scaleWidth(20));
			getChipsText.setTypeface(appSettings.boldTypeface);
			
			friendText.setTextSize(0,scaleWidth(20));
			friendText.setTypeface(appSettings.boldTypeface);
			
			syncText.setTextSize(0,scaleWidth(20));
			syncText.setTypeface(appSettings.boldTypeface);
			
			deviceText.setTextSize(0,scaleWidth(20));
			deviceText.setTypeface(appSettings.boldTypeface);			
			
			facebookButton.setTextSize(0,scaleWidth(25));
			facebookButton.setTypeface(appSettings.boldTypeface);
	
		noteText.setText(getResources().getString(R.string.Benifit_fb));
		noteText.setTypeface(appSettings.boldTypeface);
		noteText.setTextSize(0,scaleWidth(20));
		
		noThanksButton.setTypeface(appSettings.boldTypeface);
		noThanksButton.setTextSize(0,scaleWidth(30));
		
		//1280 x 720

		FrameLayout.LayoutParams facebookBk = (FrameLayout.LayoutParams) findViewById(R.id.fb_bk).getLayoutParams();
		// The height is the full screenHeight (720/720), while the width is scaled from the 1280
		// design width.
		facebookBk.height = screenHeight*720/720;
		facebookBk.width = scaleWidth(1280);

		// The popup keeps the 624:571 design ratio: with screenWidth 1920, fadeWidth =
		// 1920*624/1280 = 936 and fadeHeight = 936*571/624 = 856 after integer division.
		int fadeWidth = scaleWidth(624);
		int fadeHeight = fadeWidth*571/624;		
		FrameLayout.LayoutParams	popup = new FrameLayout.LayoutParams
				(fadeWidth, fadeHeight, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mainFrame.setLayoutParams(popup);

		int noThanksWidth = scaleWidth(200);
		int noThanksHeight = noThanksWidth*65/200;
		FrameLayout.LayoutParams	 noThanks = new FrameLayout.LayoutParams
				(noThanksWidth, noThanksHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		// The top margin is 570/571 of the popup height, e.g. 856*570/571 = 854 with the numbers
		// above.
		noThanks.topMargin = fadeHeight*570/571;
		noThanksButton.setLayoutParams(noThanks);

		FrameLayout.LayoutParams moreScreenListLayout = new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		moreScreenListLayout.topMargin = fadeHeight*250/571;
		moreScreenList.setLayoutParams(moreScreenListLayout);

		// Each of the four benefit tiles is 125x150 in design units, and its height is derived
		// from the scaled width so that ratio holds on any screen.
		int multiSize = scaleWidth(125);
		int multiVlaue = multiSize*150/125;
		
		LayoutParams firstViewParams = new LayoutParams
				( multiSize,multiVlaue);
		firstView.setLayoutParams(firstViewParams);
		
		LayoutParams secondViewParams = new LayoutParams
				(multiSize,multiVlaue);
		secondView.setLayoutParams(secondViewParams);
		
		LayoutParams thirdViewParams = new LayoutParams
				( multiSize,multiVlaue);
		thirdView.setLayoutParams(thirdViewParams);
		
		LayoutParams fourthViewParams = new LayoutParams
				( multiSize,multiVlaue);
		fourthView.setLayoutParams(fourthViewParams);
		/************************ List items *********************************/
		int getChipsWidth = scaleWidth(105);
		int getChipsHeight = getChipsWidth * 70/105;
		FrameLayout.LayoutParams getchipLayout = new FrameLayout.LayoutParams(getChipsWidth,getChipsHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		// Margins here go through appSettings.scaleWidth, not through this class's own scaleWidth.
		getchipLayout.topMargin = appSettings.scaleWidth(15);
        getChipsIcon.setLayoutParams(getchipLayout);
        
        FrameLayout.LayoutParams friendLayout = new FrameLayout.LayoutParams(getChipsWidth,getChipsHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        friendLayout.topMargin = appSettings.scaleWidth(15);
        friendIcon.setLayoutParams(friendLayout);
        
        int syncWidth = scaleWidth(70);
		int syncHeight = syncWidth * 80/70;
        FrameLayout.LayoutParams syncLayout = new FrameLayout.LayoutParams(syncWidth,syncHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        syncLayout.topMargin = appSettings.scaleWidth(15);
        syncIcon.setLayoutParams(syncLayout);
        
        int deviceWidth = scaleWidth(80);
		int deviceHeight = deviceWidth * 80/80;
        FrameLayout.LayoutParams deviceLayout = new FrameLayout.LayoutParams(deviceWidth,deviceHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        deviceLayout.topMargin = appSettings.scaleWidth(15);
        deviceIcon.setLayoutParams(deviceLayout);
        
        FrameLayout.LayoutParams getChips = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, 
				 FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        getChips.topMargin = appSettings.scaleWidth(100);
        getChipsText.setLayoutParams(getChips);
        
        FrameLayout.LayoutParams friend = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, 
				 FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        friend.topMargin = appSettings.scaleWidth(100);
        friendText.setLayoutParams(friend);
        
        FrameLayout.LayoutParams sync = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, 
				 FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        sync.topMargin = appSettings.scaleWidth(100);
        syncText.setLayoutParams(sync);
        
        FrameLayout.LayoutParams device = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, 
				 FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        device.topMargin = appSettings.scaleWidth(100);
        deviceText.setLayoutParams(device);
        
        FrameLayout.LayoutParams facebookNoteLayout = new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		facebookNote.setLayoutParams(facebookNoteLayout);
		// bottomMargin is set after setLayoutParams, but on the same object the view now holds, so
		// it is applied at the next layout pass.
		facebookNoteLayout.bottomMargin =fadeHeight*50/571;

		int facebookWidth =scaleWidth(300);
		int facebookHeight = facebookWidth*55/300;
		LayoutParams facebookButtonParams = 
				new LayoutParams(facebookWidth, facebookHeight);
		facebookButton.setLayoutParams(facebookButtonParams);

		LayoutParams noteTextParams = 
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noteTextParams.topMargin = appSettings.scaleWidth(5);
		noteText.setLayoutParams(noteTextParams);

		noThanksButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
	}

	/**
	 * Maps a length from the 1280-wide design to pixels using screenWidth; it multiplies before
	 * dividing to keep precision, e.g. 1920*200/1280 = 300.
	 */
	private int scaleWidth(int value) {
		int newValue;
		newValue = screenWidth * value / 1280;
		return newValue;
	}
     
	@Override
	public void onClick(View v)
	{
		// Any click within 1000 ms of the last accepted one is ignored, and lastClickTime only
		// moves forward on accepted clicks.
		if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if(v==noThanksButton)
		{
			noThanksButton.startAnimation(clickAnimation);
			// overridePendingTransition follows finish so the close plays the app's own exit
			// animation.
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}

		if(v==facebookButton){
			facebookButton.startAnimation(clickAnimation);
				loginManager = LoginManager.getInstance();
			    // The login is started before the callback is registered; this still works because
			    // the result only arrives later, through onActivityResult.
			    loginManager.logInWithReadPermissions( this,Arrays.asList("public_profile","user_friends","email") );
				
				loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult res) {
						LoginResult loginResult=(LoginResult)res;
						AccessToken token=loginResult.getAccessToken();
						// The token string is stored as the session key before the profile
						// request, so it is kept even if that request fails.
						PreferenceManager.setSessionKey(token.getToken());
						GraphRequest request = GraphRequest.newMeRequest(
	    	                        AccessToken.getCurrentAccessToken(),
	    	                        new GraphRequest.GraphJSONObjectCallback() {

	    	                            @Override
	    	                            public void onCompleted(JSONObject jo, GraphResponse response) {
	    	    							try {
										// A null object means the Graph request returned no data;
										// the toast is posted through runOnUiThread and nothing is
										// stored.
										if(jo == null) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "There is error with your facebook account", 0).show();
												}
											});
											return;
										}
	    	    									// A missing email is stored as an empty string. id
	    	    									// and name have no such check, so if either is
	    	    									// missing getString throws and the catch below shows
	    	    									// the error toast.
	    	    									if(!jo.has("email") || jo.getString("email")==null) {
	    	    										PreferenceManager.setEmail("");
	    	    									}else {
												PreferenceManager.setEmail(jo.getString("email"));
	    	    									}
										String faceBookID=jo.getString("id");
										String userName = jo.getString("name");
	    	    								String imageUrl = "https://graph.facebook.com/" + faceBookID + "/picture?width=250&height=250";
 
												PreferenceManager.setFacebookId(faceBookID);
												PreferenceManager.setPlayerName(userName);
												
												appSettings.requestCount = 0;
												appSettings.isGameStarted = false;
												
												Intent intent = new Intent(getApplicationContext(), Login.class);
												// NEW_TASK together with CLEAR_TASK starts Login as
												// the only activity in a fresh task, which removes
												// this screen and everything under it.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
														Intent.FLAG_ACTIVITY_CLEAR_TOP|
														Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(intent);
												overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
												finish();
												// Once Login is started the current process is
												// killed, so no code after these calls runs.
												Process.killProcess(Process.myPid());
												System.exit(0);
	    	    						}catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(), "There is error with your facebook account", 0).show();
									}
	    	                            }
	    	                        });
	    	                Bundle parameters = new Bundle();
	    	                // These are the profile fields requested; onCompleted reads only
	    	                // email, id and name.
	    	                parameters.putString("fields", "id,name,email,gender,birthday");
	    	                request.setParameters(parameters);
	    	                // The request runs asynchronously, and onCompleted is called when the
	    	                // response arrives.
	    	                request.executeAsync();
					}

					@Override
					public void onError(FacebookException error) {
						// Errors and cancellations are only logged; the screen stays open so the
						// user can try again.
						Logger.log("FACEBOOK ONEmyDataOR:: "+ error.getMessage());	
					}
					@Override
					public void onCancel() {
						Logger.log("FACEBOOK ONCANCEL");
					}
				});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what lets the LoginManager callback registered in onClick receive the
		// login result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen the same way as No Thanks.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

}
