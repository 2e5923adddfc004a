/*
 * Shows a full-screen unlock notice whose views are sized from the stored screen dimensions, and
 * closes it by itself after five seconds. The close button and the back key end it with the same
 * exit animation. The share button stops the timer and opens a Facebook link share, first logging
 * in through LoginManager when no Facebook id is stored. Login and share results come back through
 * callbackManager, which onActivityResult feeds. On destroy the timer is cancelled and view
 * backgrounds and images are released.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Set;

import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Activity_VIPUnlock extends Activity implements OnClickListener {

	/**
	 * Shared singleton that supplies screenWidth, screenHeight, boldTypeface and imageUrl; every
	 * size below is computed from its screen values.
	 */
	GameConfig settings = GameConfig.getInstance();
	FrameLayout backgroundLayout;
	Button closeButton, shareButton;
	ImageView lockImage;
	CheckBox shareOnFbCheckBox;
	/**
	 * Replaced by a fresh instance in each shareToFacebook call, so onActivityResult feeds
	 * whichever instance was created last.
	 */
	com.facebook.CallbackManager callbackManager;
	LoginManager loginManager;
	Animation clickAnimation;
	CountDownTimer countDownTimer;
	ProgressDialog2 cleaner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the callback manager and any login or share call are
		// created.
		com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new com.facebook.internal.CallbackManagerImpl();
		setContentView(R.layout.activity_vipunlock);


		// Created here and released and nulled in onDestroy.
		cleaner = new ProgressDialog2(Activity_VIPUnlock.this);
		/** Closes the screen after five seconds */

		countDownTimer = new CountDownTimer(5000, 500) {

			// Left empty: the 500 ms ticks are ignored and only the end of the 5000 ms matters.
			public void onTick(long millisUntilFinished) {

			}

			// The same finish-and-animation pair used by the back key and the close path of
			// onClick.
			public void onFinish() {
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		};
		
		/** Animation set loading start*/
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_click);

		// The timer is started before the views are looked up, so the five seconds count from this
		// point; any button press cancels it.
		countDownTimer.start();
		closeButton = (Button) findViewById(R.id.closebtn);
		shareButton = (Button) findViewById(R.id.share_btn);
		shareOnFbCheckBox = (CheckBox) findViewById(R.id.shareonFB);
		shareOnFbCheckBox.setChecked(true);

		backgroundLayout = (FrameLayout) findViewById(R.id.vipunlock_bk);
		lockImage = (ImageView) findViewById(R.id.lock);
		
		/** Close button */
		closeButton.setOnClickListener(Activity_VIPUnlock.this);

		/** Facebook Share */
		shareButton.setOnClickListener(Activity_VIPUnlock.this);

		TextView vip_unlock_title1 = (TextView) findViewById(R.id.vip_unlock_title1);
		
		TextView unlock_title1 = (TextView) findViewById(R.id.unlock_title1);

		TextView unlock_title2 = (TextView) findViewById(R.id.unlock_title2);

		TextView unlock_title3 = (TextView) findViewById(R.id.unlock_title3);

		unlock_title3.setTypeface(settings.boldTypeface);
		unlock_title1.setTypeface(settings.boldTypeface);
		unlock_title2.setTypeface(settings.boldTypeface);

		// Text sizes scale from a 1280-pixel reference height and are set in pixels, with integer
		// truncation: screenHeight 1920 gives 40*1920/1280 = 60 px, while 1000 gives 30*1000/1280
		// = 23 px.
		vip_unlock_title1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(settings.screenHeight * 40 / 1280));
		unlock_title1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(settings.screenHeight * 30 / 1280));
		unlock_title2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(settings.screenHeight * 30 / 1280));
		unlock_title3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(settings.screenHeight * 30 / 1280));
		shareOnFbCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(settings.screenHeight * 24 / 1280));
		shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(settings.screenHeight * 30 / 1280));

		View lin3 = findViewById(R.id.lin3);
		LinearLayout.LayoutParams lin3LayoutParams = (LinearLayout.LayoutParams) lin3
				.getLayoutParams();

		lin3LayoutParams.width = settings.screenHeight * 850 / 1280;
		lin3LayoutParams.height = 2 * settings.screenWidth / 720;

		FrameLayout.LayoutParams lockImageLayoutParams = (FrameLayout.LayoutParams) lockImage
				.getLayoutParams();
		lockImageLayoutParams.topMargin = settings.screenWidth * 160 / 720;
		lockImageLayoutParams.width = settings.screenHeight * 130 / 1280;
		lockImageLayoutParams.height = settings.screenWidth * 169 / 720;

		FrameLayout.LayoutParams backgroundLayoutParams = (FrameLayout.LayoutParams) backgroundLayout
				.getLayoutParams();
		// Multiplying and dividing by the same reference leaves exactly screenHeight by
		// screenWidth, so the background fills the measured screen.
		backgroundLayoutParams.width = settings.screenHeight * 1280 / 1280;
		backgroundLayoutParams.height = settings.screenWidth * 720 / 720;

		FrameLayout.LayoutParams shareOnFbLayoutParams = (FrameLayout.LayoutParams) shareOnFbCheckBox
				.getLayoutParams();
		shareOnFbLayoutParams.bottomMargin = settings.screenWidth * 100 / 720;
		shareOnFbLayoutParams.width = settings.screenHeight * 40 / 1280;
		shareOnFbLayoutParams.height = settings.screenWidth * 40 / 720;

		FrameLayout.LayoutParams shareButtonLayoutParams = (FrameLayout.LayoutParams) shareButton
				.getLayoutParams();
		shareButtonLayoutParams.bottomMargin = settings.screenWidth * 100 / 720;
		shareButtonLayoutParams.width = settings.screenHeight * 253 / 1280;
		shareButtonLayoutParams.height = settings.screenWidth * 81 / 720;

		FrameLayout.LayoutParams closeButtonLayoutParams = (FrameLayout.LayoutParams) closeButton
				.getLayoutParams();
		closeButtonLayoutParams.topMargin = settings.screenWidth * 20 / 720;
		closeButtonLayoutParams.rightMargin = settings.screenWidth * 20 / 720;
		closeButtonLayoutParams.width = settings.screenHeight * 81 / 1280;
		closeButtonLayoutParams.height = settings.screenWidth * 81 / 720;

		View vip_lin2 = findViewById(R.id.vip_lin2);

		LinearLayout.LayoutParams vip_lin2LayoutParams = (LinearLayout.LayoutParams) vip_lin2
				.getLayoutParams();
		vip_lin2LayoutParams.topMargin = (settings.screenWidth * 20 / 720);

	}

	/**
	 * Leaves like the close button but does not cancel the timer here; onDestroy cancels it.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
	
	/** Releases the background and image drawables of a view tree */
	private void clearBackgrounds(ViewGroup parent){
        // A missing parent, such as a failed lookup in onDestroy, ends the walk quietly.
        if(parent == null){
            return;
        }
        
         // The parent's own background is cleared on entry, which also covers every nested
         // ViewGroup through the recursive call.
         try {
        	parent.setBackgroundResource(0);
		} catch (Exception e) {
		}

        // Children are visited last to first, depth first. Each leaf has its exceptions caught on
        // its own, so one failing child does not stop the rest.
        for(int i = parent.getChildCount() - 1; i >= 0 ; i--){
            View child = parent.getChildAt(i);

            if(child instanceof ViewGroup){
                clearBackgrounds((ViewGroup)child);
            } else {
                if (child == null) {
                    continue;
                }
                 try {
                    if(child instanceof ImageView){
                        try {
                            ImageView img = (ImageView) child;

                            // ImageViews lose both their image and their background; other leaves
                            // lose only the background.
                            img.setImageResource(0);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    child.setBackgroundResource (0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	/**
	 * Cancelling the timer keeps onFinish from calling finish after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		try {
            // A failed lookup or cast is swallowed so the cleanup below still runs.
            FrameLayout main_frame = (FrameLayout) findViewById(R.id.main_frame);
            clearBackgrounds(main_frame);

        } catch(Exception ex) {

        }
		try {
			// Nulling cleaner after release keeps it from being released twice. A failure in the
			// resets below skips the rest of this block and is only printed.
			if(cleaner != null){
				cleaner.release();
				cleaner = null;
			}
			backgroundLayout.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			lockImage.setBackgroundResource(0);
			shareButton.setBackgroundResource(0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The close path cancels the timer and animates the button, then drops to the finish call at
	 * the end. The share path returns early and never finishes the screen.
	 */
	public void onClick(View v) {

		if (v == closeButton) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			closeButton.startAnimation(clickAnimation);
		} else if (v == shareButton) {
			shareButton.startAnimation(clickAnimation);
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// A stored Facebook id counts as logged in and shares at once; an empty one starts a
			// login with the same three read permissions.
			if(PreferenceManager.getFacebookId().length() > 0) {
				shareToFacebook();
			} else {
                loginManager = LoginManager.getInstance();
                loginManager.logInWithReadPermissions(Activity_VIPUnlock.this,
                        Arrays.asList("public_profile", "user_friends", "email"));
                // Login results reach this callback only through callbackManager in
                // onActivityResult.
                loginManager.registerCallback(callbackManager,new FacebookCallback() {
                    public void onSuccess(Object result) {
                        LoginResult loginResult = (LoginResult) result;
                        // The token is saved as the session key before the denied set is checked.
                        String token = loginResult.getAccessToken().getToken();
						PreferenceManager.setSessionKey(token);
                        Set permissionss = loginResult.getRecentlyDeniedPermissions();
                        // A non-empty denied set repeats the permission request with the same three
                        // permissions, and nothing is shared. Only an empty set goes on to the
                        // request below.
                        if (permissionss.size() > 0){
							LoginManager.getInstance().logInWithReadPermissions(Activity_VIPUnlock.this, Arrays.asList("public_profile", "user_friends", "email"));
						} else {
                            // The me request is used only as a trigger. Its completion opens the
                            // share dialog, and a throw from that shows a toast on the UI thread.
                            GraphRequest request = GraphRequest.newMeRequest(com.facebook.AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
								public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
									try {
										shareToFacebook();
									} catch(Exception ex) {
										ex.printStackTrace();
										runOnUiThread(new Runnable() {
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

                    // Login errors and cancels are only logged; the screen stays open with its
                    // timer already stopped.
                    public void onError(FacebookException error) {
                          Logger.log("FACEBOOK ONEmyDataOR:: " + error.getMessage());
                    }

                    public void onCancel() {
                          Logger.log("FACEBOOK ONCANCEL");
                    }


				});
			}
			// This return keeps the share path away from finish(), so the screen stays open until
			// the player closes it.
			return;
		}
		// Reached by the close button and by any other view that sends a click here.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * Builds a fresh callback manager and share dialog, registers logging-only callbacks, then
	 * shows a link share only when ShareDialog.canShow allows link content. The link is imageUrl
	 * followed by "/activity/?StoryId=&param=" and the player id, so with player id 42 it ends in
	 * "param=42". Every exception is printed and not passed to the caller.
	 */
	void shareToFacebook() {
		try {
			callbackManager = new com.facebook.internal.CallbackManagerImpl();

			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager, new FacebookCallback() {
                public void onCancel() {
                    Logger.log("WWWWWW onCancel");
                }

                public void onError(FacebookException error) {
                    Logger.log("WWWWWW onError");
                }

                public void onSuccess(Object result) {
                    Logger.log("WWWWWW onSuccess");
                }
			});
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent.Builder builder = new ShareLinkContent.Builder();


				String url = settings.imageUrl + "/activity/?"
						+ "StoryId" + "=" + "" + "&"
						+ "param" + "=" + PreferenceManager.playerId;

				builder.setContentUrl(Uri.parse(url));
				ShareLinkContent content = builder.build();
				shareDialog.show(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards every result to the current callbackManager; without this neither the login
	 * callback nor the share callback would ever be called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passes straight to the superclass; these four lifecycle overrides add no behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
