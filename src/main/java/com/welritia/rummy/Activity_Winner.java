/*
 * Shows a result popup for one of four cases: a finished tournament, a magic box bonus, a
 * 100-crore award or a scratch card. The case comes from the int mode extra, and the player can
 * share the win as a link post. onCreate fills the title, message, amount and button text for that
 * mode, then sizes the views from a 1280 by 720 design grid through scaleWidth and scaleHeight.
 * Tapping the OK button shares at once when a Facebook id is stored; otherwise it logs in, runs a
 * profile request and shares when that completes. Login and share results return through
 * onActivityResult, which hands them to whichever callbackManager is current.
 */
package com.welritia.rummy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * 
 * @description This class shows the winner 
 *
 */
public class Activity_Winner extends Activity implements View.OnClickListener{

	/**
	 * Shared singleton that supplies typefaces, screen size, the number formatter, the tournament
	 * result and the image base URL used below.
	 */
	GameConfig				config			= GameConfig.getInstance();
	TextView				messageText,	titleText,		bonusText,	okButton;
	ImageView				bottomImage;
	/**
	 * Tournament result copy, only filled in tournament mode.
	 */
	JSONObject				resultJson;
	CheckBox				shareCheckBox;
	RelativeLayout			progressContainer;
	/**
	 * Cancelled in onDestroy if it has been set.
	 */
	CountDownTimer			timer;
	// Screen modes, passed in the intent extra JsonKeys.MODE
	int						mode, modeBonus = 1, modeTournament = 2, modeCrore = 3, modeScratch=4;
	ProgressDialog2         imageHelper;
	Animation 				clickAnimation;
	FrameLayout 			mainLayout,backgroundLayout;
	ImageView closeButton;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// The SDK is initialised and a first callbackManager created here, so onActivityResult has
		// a target for a login that finishes before shareToFacebook swaps in its own manager.
		FacebookSdk.sdkInitialize(getApplicationContext());		
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.activity_winner);
		imageHelper				= new ProgressDialog2(this);
		clickAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		mainLayout	=(FrameLayout)findViewById(R.id.main_layout);
		// A missing extra gives 0, which matches none of the four modes and reaches the final else
		// branch that finishes the activity.
		mode					= getIntent().getIntExtra(JsonKeys.MODE, 0);
		// Any exception while filling the views, such as a missing JSON key, finishes the activity
		// with the exit animation. The layout sizing after this block still runs.
		try {
			
			bottomImage			=(ImageView)findViewById(R.id.winner_image_bttom);
			backgroundLayout=(FrameLayout)findViewById(R.id.winner_bk);
			titleText				= (TextView) findViewById(R.id.winner_title);
			titleText.setTypeface(config.boldTypeface);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(44));
			
			messageText				= (TextView) findViewById(R.id.value);
			messageText.setTypeface(config.boldTypeface);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
			
			bonusText				= (TextView) findViewById(R.id.bonusvalue);
			bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			bonusText.setTypeface(config.boldTypeface);
			
			
			progressContainer		= (RelativeLayout) findViewById(R.id.progressbar_cont);
			progressContainer.setPadding(scaleWidth(40),0,0,0);
			shareCheckBox			= (CheckBox) findViewById(R.id.share_on_fb);
			shareCheckBox.setVisibility(View.GONE);
			shareCheckBox.setTypeface(config.boldTypeface);
			shareCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
			
			okButton				= (TextView) findViewById(R.id.okbtn);
			okButton.setOnClickListener(this);
			okButton.setTypeface(config.boldTypeface);
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			
			closeButton =(ImageView)findViewById(R.id.close_btn);
			closeButton.setOnClickListener(this);
			
			// Background and left padding are applied for every mode, before the mode branches set
			// the label.
			okButton.setBackgroundResource(R.drawable.facebook_share_btn);
			okButton.setPadding(scaleWidth(35), 0, 0, 0);
			
			
			// Every tournament value is read from the DATA object. Rank 1 gives the title
			// "Winner", the button "Collect & Share" and the formatted WIN_CHIPS amount. Rank 3
			// gives "Result", "Start", the message "You Got rank #3 in Tournament..." and an
			// amount of "0".
			if(mode == modeTournament){
				// Parsed from the string form, so this copy is read without touching
				// config.tournamentResult.
				resultJson = new JSONObject(config.tournamentResult.toString());
				titleText.setText(resultJson.getJSONObject(JsonKeys.DATA).getInt(JsonKeys.RANK)==1 ? "Winner" : "Result");
				okButton.setText(resultJson.getJSONObject(JsonKeys.DATA).getInt(JsonKeys.RANK)==1 ? "Collect & Share" : "Start");
				if(resultJson.getJSONObject(JsonKeys.DATA).getInt(JsonKeys.RANK)==1){	
					messageText.setText(getResources().getString(R.string.Congratulations_You_Got)+" "+config.plainFormat.format(resultJson.getJSONObject(JsonKeys.DATA).getLong(JsonKeys.WIN_CHIPS))+" "+getResources().getString(R.string.Chips));
					progressContainer.setVisibility(View.VISIBLE);
					shareCheckBox.setVisibility(View.GONE);
				}
				else{
					// The rank is read with getString here, so it is printed exactly as the JSON
					// holds it.
					messageText.setText("You Got rank #"+resultJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.RANK)+" in Tournament\n\nDont Give Up!\n\nLet's get start another Tournament.");
					progressContainer.setVisibility(View.GONE);
					shareCheckBox.setVisibility(View.GONE);
				}
				bonusText.setText(resultJson.getJSONObject(JsonKeys.DATA).getInt(JsonKeys.RANK)==1 ?
								config.plainFormat.format(resultJson.getJSONObject(JsonKeys.DATA).getLong(JsonKeys.WIN_CHIPS)) : "0");			
			}

			else if(mode == modeBonus){
				// The bonus arrives as the BONUS extra, defaulting to 0. Here it is printed
				// unformatted, unlike in scratch mode.
				int bonusValue		= getIntent().getIntExtra(JsonKeys.BONUS, 0);
				okButton.setText(getResources().getString(R.string.Share));
				titleText.setText(getResources().getString(R.string.magic_box_bonus));
				messageText.setText(getResources().getString(R.string.Congratulations_You_Got)+" "+bonusValue+" "+getResources().getString(R.string.Chips));
				bonusText.setText(String.valueOf(bonusValue));
			}
			else if(mode == modeCrore){
				okButton.setText(getResources().getString(R.string.Share));
				titleText.setText(getResources().getString(R.string.Congratulations));
				// This text is fixed. The share post for this mode takes its amount from
				// config.maxCoins instead.
				messageText.setText("Congratulations!\nYou Got 100 Crore Chips");
				bonusText.setText("100 Crores");
			}
			else if(mode == modeScratch){
				int bonusValue		= getIntent().getIntExtra(JsonKeys.BONUS, 0);
				okButton.setText("Share");
				// A zero scratch prize hides the OK button, the amount and the progress container,
				// so only the close button or back can leave. The setText calls on the hidden
				// button change nothing visible.
				if(bonusValue==0)
				{
					shareCheckBox.setVisibility(View.GONE);
					okButton.setVisibility(View.GONE);
					titleText.setText(getResources().getString(R.string.Better_Luck));
					messageText.setText(getResources().getString(R.string.Opps_Better_Luck_Next_Time));
					bonusText.setVisibility(View.GONE);
					progressContainer.setVisibility(View.GONE);
					okButton.setText("Share");
					
				}
				else
				{
					okButton.setText(getResources().getString(R.string.Share));
					titleText.setText(getResources().getString(R.string.Scratchcard));
					messageText.setText(getResources().getString(R.string.Congratulations_You_Got)+" "+config.plainFormat.format(bonusValue)+" "+getResources().getString(R.string.Chips));
					bonusText.setText(""+config.plainFormat.format(bonusValue));
					shareCheckBox.setVisibility(View.GONE);
				}
			}
			else				
			{
				// An unknown mode closes the screen at once.
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}

		} catch (Exception e) {
			e.printStackTrace();
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);

		}
		// Sizes are given in design pixels and converted per device. For example, with
		// config.screenHeight at 1920, scaleWidth(253) for the OK button is 1920*253/1280 = 379.5,
		// which truncates to 379.
		FrameLayout.LayoutParams	params	= null;
		LinearLayout.LayoutParams	lparams	= null;
		params	=	(FrameLayout.LayoutParams)findViewById(R.id.winner_bk).getLayoutParams();
		params.height	=	scaleHeight(720);
		params.width	=	scaleWidth(1280);
		lparams	=	(LinearLayout.LayoutParams)findViewById(R.id.winner_title).getLayoutParams();
		lparams.topMargin	=	scaleHeight(20);
		lparams	=	(LinearLayout.LayoutParams)findViewById(R.id.winner_titlebk).getLayoutParams();
		lparams.width	=	scaleWidth(850);
		lparams.height	=	scaleHeight(8);
		lparams.topMargin	=	scaleHeight(20);
		params	=	(FrameLayout.LayoutParams)findViewById(R.id.winner_frm1).getLayoutParams();
		params.leftMargin= scaleWidth(10);
		params.rightMargin	=	scaleWidth(10);
		params.topMargin	=	scaleHeight(10);
		params.bottomMargin	=	scaleHeight(10);
		params	=	(FrameLayout.LayoutParams)findViewById(R.id.winner_lin1).getLayoutParams();
		params.width	=	scaleWidth(900);
		lparams	=	(LinearLayout.LayoutParams)findViewById(R.id.progressbar_cont).getLayoutParams();
		lparams.topMargin	=	scaleHeight(20);
		lparams	=	(LinearLayout.LayoutParams)findViewById(R.id.bonusvalue).getLayoutParams();
		lparams.width	=	scaleWidth(220);
		lparams.height	=	scaleHeight(200);
		lparams	=	(LinearLayout.LayoutParams)findViewById(R.id.winner_image_bttom).getLayoutParams();
		lparams.width	=	scaleWidth(345);
		lparams.height	=	scaleHeight(213);
		lparams	=	(LinearLayout.LayoutParams)findViewById(R.id.winner_lin2).getLayoutParams();
		lparams.topMargin	=	scaleHeight(10);
		params	=	(FrameLayout.LayoutParams)findViewById(R.id.okbtn).getLayoutParams();
		params.height	=	scaleHeight(81);
		params.width	=	scaleWidth(253);
		params	=	(FrameLayout.LayoutParams)findViewById(R.id.close_btn).getLayoutParams();
		// The close button takes both sides from scaleWidth, so it stays square whatever the
		// screen ratio.
		params.height	=	scaleWidth(81);
		params.width	=	scaleWidth(81);
	}

	@Override
	public void onBackPressed() {
		// Back leaves with the same exit animation as the close button.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	// Scales a size from the 720 px design height to the screen
	@SuppressLint("NewApi")
	private int scaleHeight(int n) {
		// Multiplying before dividing keeps precision, and the integer division truncates. With
		// config.screenWidth at 1080, scaleHeight(20) = 21600/720 = 30.
		return ((config.screenWidth * n)/720);
	}

	// Scales a size from the 1280 px design width to the screen
	@SuppressLint("NewApi")
	private int scaleWidth(int n) {
		// Same pattern on the width grid. With config.screenHeight at 1920, scaleWidth(40) =
		// 76800/1280 = 60.
		return ((config.screenHeight * n)/1280);
	}

	// Recursively drops background and image drawables to free memory
	@SuppressLint("NewApi")
	private void clearBackgrounds(ViewGroup vg) {
		// A null group is ignored, so callers can pass an unchecked lookup result.
		if (vg == null) {
			return;
		}
		try {
			// Removes the group's own background. A failure is swallowed so that the walk over the
			// children still happens.
			vg.setBackgroundResource(0);
		} catch (Exception e) {
		}
		// Children are visited last to first, and nested groups are handled by recursion. Leaf
		// ImageViews lose both their image and their background, and each leaf's failure is caught
		// on its own so the rest are still cleared.
		for (int i = vg.getChildCount() - 1; i >= 0; i--) {
			View view = vg.getChildAt(i);
			if (view instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) view);
			} else {
				if (view != null) {
					try {
						if (view instanceof ImageView) {
							try {
								((ImageView) view).setImageResource(0);
							} 
							catch (Exception e) {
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
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clears the whole tree under main_layout. Any exception is ignored so that the timer
			// and helper below are still released.
			clearBackgrounds((FrameLayout)findViewById(R.id.main_layout));
		} catch (Exception e) {
		}
		if(timer!=null){
			timer.cancel();
		}
		try {
			// The helper is released once and nulled, so a second pass through onDestroy skips it.
			if(imageHelper!=null){
				imageHelper.release();
				imageHelper = null;
			}
			// The kept view references are cleared again directly. Any error is printed and
			// otherwise ignored.
			backgroundLayout.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			
			bottomImage.setBackgroundResource(0);
			okButton.setBackgroundResource(0);
			
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		
		if(v==okButton){
			// This compares against the label set in onCreate. The "Start" label, shown for a
			// tournament rank other than 1, makes this tap do nothing, so changing that label
			// means changing this check too.
			if(!okButton.getText().equals("Start"))
			{
				okButton.startAnimation(clickAnimation);
				// A non-empty stored Facebook id counts as already logged in, so the share dialog
				// opens directly.
				if(PreferenceManager.getFacebookId().length() > 0){
					shareToFacebook();
				}
				else{
					loginManager	= LoginManager.getInstance();
					// Three read permissions are requested, and the callback is registered on the
					// current callbackManager. The result reaches it through onActivityResult.
					loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
					loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

						@Override
						public void onSuccess(LoginResult id) {
							// The access token is stored as the session key before the permission
							// check, so it is saved even when a retry follows.
							PreferenceManager.setSessionKey(id.getAccessToken().getToken());
							// If any permission was just denied, the same login is requested
							// again. The registered callback stays in place, so the retry's result
							// comes back to this onSuccess.
							if(id.getRecentlyDeniedPermissions().size() > 0){
								LoginManager.getInstance().logInWithReadPermissions(Activity_Winner.this, Arrays.asList("public_profile", "user_friends", "email"));
							}
							else{
								// The response object is not read. The request's completion only
								// triggers the share.
								GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

									@Override
									public void onCompleted(JSONObject object, GraphResponse response) {
										try {
											shareToFacebook();
										} catch (Exception e) {
											e.printStackTrace();
											// The toast is posted through runOnUiThread rather
											// than shown directly from the request callback.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), "There is error with your facebook account", Toast.LENGTH_SHORT).show();

												}
											});
										}
									}
								});

								Bundle parameters = new Bundle();
								parameters.putString("fields", "id,name,email,gender,birthday");
								request.setParameters(parameters);
								request.executeAsync();
							}
						}

						@Override
						public void onError(FacebookException exception) {
							Logger.log("FACEBOOK ONEmyDataOR:: "+exception.getMessage());
						}

						@Override
						public void onCancel() {
							Logger.log("FACEBOOK ONCANCEL");
						}
					});
				}
			}
		}
		
		// Checked separately from the OK button, so the close button needs no label test.
		if(v==closeButton)
		{
			closeButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		}
	
	/**
	 * Each shareToFacebook call replaces this manager, and onActivityResult always forwards to
	 * whichever one is current.
	 */
	CallbackManager				callbackManager;
	LoginManager				loginManager;
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	final void shareToFacebook(){
		try {
			callbackManager		= new CallbackManagerImpl();
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result object) {
					Logger.log("WWWWWW onSuccess");
					if(object.getPostId()!=null){
						Activity_Winner.this.finish();
					}
				}

				@Override
				public void onCancel() {
					Logger.log("WWWWWW onCancel");
				}

				@Override
				public void onError(FacebookException exception) {
					Logger.log("WWWWWW onError");
				}
			});
			
			// The post text repeats bonusText, so it shows whatever amount onCreate put on screen,
			// "0" included.
			if(mode == modeTournament){
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					Uri uri = Uri.parse(config.imageUrl+"images/game_icons.png");
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setImageUrl(uri)
							.setContentDescription(
									"I won "+bonusText.getText().toString()+" chips by playing Tournament on Multiplayer Rummy. Join me on Tournament by downloading World's Number 1 Multiplayer Rummy.")
							.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()))
									.build();
					shareDialog.show(linkContent);

				}
			}
			if(mode == modeBonus){
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					// The magic box image is resolved against the configured image base URL.
					Uri uri = Uri.parse(config.imageUrl+"images/Magic-Box.png");
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setImageUrl(uri)
							.setContentDescription(
									"Got "+bonusText.getText()+" Free Chips as Magic Box Bonus. Join me on World's Number 1 Multiplayer Rummy and get Free chips as Magic Box Bonus on every few hours.")
							.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()))
									.build();
					shareDialog.show(linkContent);

				}
			}
			// This image URL is absolute and does not use config.imageUrl.
			if(mode == modeScratch){
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					Uri uri = Uri.parse("http://www.rummy-assets.example/teenpatti/uploads/p2pGift/400-400.png");
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setImageUrl(uri)
							.setContentDescription(
									"Got "+bonusText.getText()+" Free Chips as Scratch card Game. Join me on World's Number 1 Rummy multiplayer and get Free chips as Scratch card Game on every few hours.")
							.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()))
									.build();
					shareDialog.show(linkContent);

				}
			}
			// The crore post takes its title and text from config.maxCoins rather than bonusText,
			// and it is the only mode that sets a content title.
			if(mode == modeCrore){
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle("Got "+config.plainFormat.format(config.maxCoins)+" Chips on Multiplayer Rummy!")
							.setImageUrl(Uri.parse(config.imageUrl+"images/100-Crores.png"))
							.setContentDescription("Got "+config.plainFormat.format(config.maxCoins)+" crores chips on Multiplayer Rummy. Try your luck and get "+config.plainFormat.format(config.maxCoins)+" chips by participating lucky-draw contest. Join me on World's Number 1 Multiplayer Rummy. ")
							.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()))
							.build();
					shareDialog.show(linkContent);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, neither the login callback nor the share callback would ever fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	
}
