/*
 * Shows a full-screen prompt offering to continue with Facebook, sizing every text and view from a
 * 1280 by 720 design layout in onCreate. A click on either button is debounced, posted to
 * Login.messageHandler as a numbered message, and closes the screen with the same exit animation.
 * The back key does nothing, so the two buttons are the only way out. On destroy, a recursive walk
 * clears backgrounds and images in the view tree, then the named views are cleared again one by
 * one.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import utils.GameConfig;

/**
 * Asks whether to continue with Facebook; the choice goes to Login.messageHandler as what=34 (Facebook)
 * or what=35 (no), then the screen closes.
 */
public class GotoFacebook extends Activity implements View.OnClickListener{
	GameConfig settings=GameConfig.getInstance();
	FrameLayout mainFrame,backgroundFrame;
	TextView titleView,unlockTextView,text1View,text2View,text3View,permissionView;
	Button facebookButton;
	ImageView dividerLine,icon1,icon2,icon3,divider1,divider2;
	Button noButton;
	Animation clickAnimation;
	int screenWidth,screenHeight;
	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime(). Zero lets the first
	 * click through once the device has been up for more than a second.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gotofacebook);
		screenHeight = settings.screenWidth;
		screenWidth = settings.screenHeight;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		backgroundFrame = (FrameLayout) findViewById(R.id.gotofacebook_bk);
		mainFrame = (FrameLayout) findViewById(R.id.main_frame);
		titleView = (TextView) findViewById(R.id.title);
		dividerLine=(ImageView) findViewById(R.id.line);
		unlockTextView = (TextView) findViewById(R.id.unlock_text);
		icon1 = (ImageView) findViewById(R.id.icon1);
		text1View = (TextView) findViewById(R.id.text1);
		divider1 = (ImageView) findViewById(R.id.divider1);
		icon2 = (ImageView) findViewById(R.id.icon2);
		text2View = (TextView) findViewById(R.id.text2);
		divider2 = (ImageView) findViewById(R.id.divider2);
		icon3 = (ImageView) findViewById(R.id.icon3);
		text3View = (TextView) findViewById(R.id.text3);
		facebookButton = (Button) findViewById(R.id.facebook_btn);
		permissionView = (TextView) findViewById(R.id.permission);
		noButton = (Button) findViewById(R.id.no_btn);
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		// Text sizes are raw pixels scaled from design pixels: with screenWidth 1920,
		// scaleWidth(40) gives 60 px for the title.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));//title text size
		unlockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(33));//sub title text size
		text1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));// check list text size
		text2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		text3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		permissionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(25));
		facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		titleView.setTypeface(settings.boldTypeface);
		unlockTextView.setTypeface(settings.boldTypeface);
		text1View.setTypeface(settings.boldTypeface);
		text2View.setTypeface(settings.boldTypeface);
		text3View.setTypeface(settings.boldTypeface);
		permissionView.setTypeface(settings.boldTypeface);
		noButton.setTypeface(settings.boldTypeface);
		facebookButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		// Left padding of 60 design pixels, scaled by GameConfig.scaleHeight, pushes the button
		// label to the right.
		facebookButton.setPadding(settings.scaleHeight(60), 0, 0, 0);
		// The background frame gets the full 1280 by 720 design size, scaled through GameConfig's
		// helpers.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.gotofacebook_bk).getLayoutParams();
		layoutParams.height = settings.scaleWidth(720);
		layoutParams.width = settings.scaleHeight(1280);
		FrameLayout.LayoutParams fbParms = new FrameLayout.LayoutParams((screenWidth*84/1280), (screenWidth*84/1280)*83/84,Gravity.RIGHT|Gravity.TOP);
		fbParms.rightMargin = screenWidth*18/1280;
		fbParms.topMargin = screenHeight*14/720;
		// Each box below takes its width from the screen, then derives its height from that width
		// with the image's aspect ratio, so the art keeps its shape. At screenWidth 1280 this
		// divider is 645 by 9 px. Integer division truncates at each step.
		LayoutParams dividerParams = new LayoutParams((screenWidth*645/1280), (screenWidth*645/1280)*9/645);
		dividerParams.topMargin = screenHeight*10/720;
		dividerParams.bottomMargin = screenHeight*20/720;
		dividerLine.setLayoutParams(dividerParams);
		LayoutParams titleParams = new LayoutParams((screenWidth*383/1280), (screenWidth*383/1280)*61/383);
		titleParams.bottomMargin = screenHeight*25/720;
		unlockTextView.setLayoutParams(titleParams);
		// Dividers are sized from the height instead: 240 px tall and 2 px wide at screenHeight
		// 720. Both dividers share this one LayoutParams object, so changing it changes both.
		LayoutParams dividerParams1 = new LayoutParams((screenHeight*240/720)*2/240, (screenHeight*240/720));
		dividerParams1.leftMargin = screenWidth*40/1280;
		dividerParams1.rightMargin = screenWidth*40/1280;
		divider1.setLayoutParams(dividerParams1);
		divider2.setLayoutParams(dividerParams1);
		// Icons 1 and 3 share this 113:97 box; icon 2 gets its own wider 166:97 box below. All
		// three are 97 design px tall.
		LayoutParams iconParams = new LayoutParams((screenHeight*97/720)*113/97, (screenHeight*97/720));
		iconParams.bottomMargin = screenHeight*15/720;
		icon1.setLayoutParams(iconParams);
		icon3.setLayoutParams(iconParams);
		LayoutParams iconParams2 = new LayoutParams((screenHeight*97/720)*166/97, (screenHeight*97/720));
		iconParams2.bottomMargin = screenHeight*15/720;
		icon2.setLayoutParams(iconParams2);
		LayoutParams facebookParams = new LayoutParams((screenWidth*338/1280), (screenWidth*338/1280)*75/338);
		facebookParams.bottomMargin = screenHeight*12/720;
		facebookParams.topMargin = screenHeight*18/720;
		facebookButton.setLayoutParams(facebookParams);
		LayoutParams noParams = new LayoutParams((screenWidth*157/1280), (screenWidth*157/1280)*57/157);
		noParams.topMargin = screenHeight*37/720;
		noButton.setLayoutParams(noParams);
	}
	
	/**
	 * Scales a size from the 1280-wide design in float math, keeping fractions. A zero screenWidth
	 * is replaced by 1280, so the design value comes back unchanged instead of zero.
	 */
	private float scaleWidth(float  param) {
		if(screenWidth == 0){
			screenWidth = 1280 ;
		}		
		return ((screenWidth*param) / 1280);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		// Clicks within 1000 ms of the last accepted click are ignored so Login.messageHandler never gets
		// two answers.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			return ;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		// The Facebook button sends what=34 and the No button sends what=35. Login.messageHandler
		// must already be set, or sendMessage throws a NullPointerException before finish() runs.
		if (v == facebookButton) {
			facebookButton.startAnimation(clickAnimation);
			Message msg1 = new Message();
			msg1.what=34;
			Login.messageHandler.sendMessage(msg1);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}else if (v == noButton) {
			noButton.startAnimation(clickAnimation);
			Message msg2 = new Message();
			msg2.what=35;
			Login.messageHandler.sendMessage(msg2);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}

	/**
	 * Walks the tree from the last child to the first. It clears each group's background and, for
	 * leaf views, the background plus any ImageView's image, so the views stop holding those
	 * drawables. Nested groups recurse, and a null group returns at once. A failure on one view is
	 * caught so the walk goes on.
	 */
	private void clearBackgrounds(ViewGroup v) {
		int size = 0;

		if (v == null) {
			return;
		}

		try {
			v.setBackgroundResource(0);
		} catch (Exception e) {
		}

		size = v.getChildCount();

		for (int i = size - 1; i >= 0; i--) {
			View child = v.getChildAt(i);

			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else if(child != null) {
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
		try {
			// Clears everything under main_frame. Any failure here, such as a failed cast, is
			// swallowed so the next block still runs.
			clearBackgrounds((FrameLayout)findViewById(R.id.main_frame));
		} catch (Exception e) {
		}

		try {

			// Clears the named views through their fields as well, including backgroundFrame,
			// which was looked up from its own id.
			backgroundFrame.setBackgroundResource(0);
			icon1.setBackgroundResource(0);
			icon2.setBackgroundResource(0);
			icon3.setBackgroundResource(0);
			facebookButton.setBackgroundResource(0);
			noButton.setBackgroundResource(0);

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
