/*
 * Shows the game's rules for the current table, scaling every text size, margin and box from a
 * 1280 by 720 design layout in onCreate. Only the first rule line is filled in at run time, from
 * the session's bet value; the rest come from the layout. The close button and the back key both
 * finish the screen with the same exit animation. onDestroy clears the backgrounds and images
 * under main_frame before the activity is torn down.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.GameConfig;

public class Info extends Activity {
	GameConfig settings=GameConfig.getInstance();
	TextView text1View,text2View,text3View,text4View,text5View,text6View,text7View,infoTitleView,howToPlayView;
	ImageView closeButton;
	int screenHeight,screenWidth;
	Animation clickAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		screenHeight = settings.screenWidth;
		screenWidth = settings.screenHeight;
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		howToPlayView = (TextView) findViewById(R.id.howtoplay);
		closeButton = (ImageView) findViewById(R.id.close_btn);
		infoTitleView = (TextView) findViewById(R.id.info_title);
		infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		infoTitleView.setTypeface(settings.boldTypeface);
		text1View = (TextView) findViewById(R.id.text1);
		text2View = (TextView) findViewById(R.id.text2);
		text3View = (TextView) findViewById(R.id.text3);
		text4View = (TextView) findViewById(R.id.text4);
		text5View = (TextView) findViewById(R.id.text5);
		text6View = (TextView) findViewById(R.id.text6);
		text7View = (TextView) findViewById(R.id.text7);
		
		text1View.setTypeface(settings.boldTypeface);
		text2View.setTypeface(settings.boldTypeface);
		text3View.setTypeface(settings.boldTypeface);
		text4View.setTypeface(settings.boldTypeface);
		text5View.setTypeface(settings.boldTypeface);
		text6View.setTypeface(settings.boldTypeface);
		text7View.setTypeface(settings.boldTypeface);
		howToPlayView.setTypeface(settings.boldTypeface);
		
		text1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		text2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		text3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		text4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		text5View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		text6View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		text7View.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		
		howToPlayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
		
		// The bet value is read once here, when the screen is created, and passed through
		// settings.plainFormat. The shown code never refreshes it afterwards.
		String text = "(1) Bet value of this table is "+settings.plainFormat.format(settings.session.betValue)+" chips.";
		
		text1View.setText(String.valueOf(text));
		
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeButton.startAnimation(clickAnimation);
				finish();
				// overridePendingTransition is called right after finish() so the activity_gone
				// exit replaces the default animation.
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		});
		
		FrameLayout.LayoutParams infoTitleLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.info_mainfrm1).getLayoutParams();
		infoTitleLayoutParams.topMargin = settings.scaleHeight(160);
		
		LinearLayout.LayoutParams howToPlayViewParams = (LinearLayout.LayoutParams) findViewById(R.id.howtoplay).getLayoutParams();
		howToPlayViewParams.topMargin = scaleHeight(10);
		

		FrameLayout.LayoutParams infoMarginLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.info_bk).getLayoutParams();
		// The background covers the full design canvas: 1280 by 720 design px, which becomes 1920
		// by 1080 px on a 1920 by 1080 screen.
		infoMarginLayoutParams.height = scaleHeight(720);
		infoMarginLayoutParams.width = scaleWidth(1280);

		LinearLayout.LayoutParams titleViewParms = (LinearLayout.LayoutParams) findViewById(R.id.info_title).getLayoutParams();
		titleViewParms.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams titleBgViewParms = (LinearLayout.LayoutParams) findViewById(R.id.info_title_bk).getLayoutParams();
		titleBgViewParms.width = scaleWidth(850);
		// A thin title underline, 850 by 8 design px.
		titleBgViewParms.height = scaleHeight(8);

		FrameLayout.LayoutParams infoListViewParms = (FrameLayout.LayoutParams) findViewById(R.id.info_lin1).getLayoutParams();
		infoListViewParms.width = scaleWidth(900);
		infoListViewParms.height = scaleHeight(400);

		// Rules 4 to 7 get 10 design px of space above each one; rules 1 to 3 keep the spacing set
		// in the layout.
		LinearLayout.LayoutParams textList4ViewParams = (LinearLayout.LayoutParams) findViewById(R.id.text4).getLayoutParams();
		textList4ViewParams.topMargin = scaleHeight(10);
		LinearLayout.LayoutParams textList5ViewParams = (LinearLayout.LayoutParams) findViewById(R.id.text5).getLayoutParams();
		textList5ViewParams.topMargin = scaleHeight(10);
		LinearLayout.LayoutParams textList6ViewParams = (LinearLayout.LayoutParams) findViewById(R.id.text6).getLayoutParams();
		textList6ViewParams.topMargin = scaleHeight(10);
		LinearLayout.LayoutParams textList7ViewParams = (LinearLayout.LayoutParams) findViewById(R.id.text7).getLayoutParams();
		textList7ViewParams.topMargin = scaleHeight(10);
		
		FrameLayout.LayoutParams infoCloseLayoutparams = (FrameLayout.LayoutParams) findViewById(R.id.close_btn).getLayoutParams();
		// Both sides scale by width, so the close button stays square on any screen aspect ratio.
		infoCloseLayoutparams.height = scaleWidth(81);
		infoCloseLayoutparams.width = scaleWidth(81);
		infoCloseLayoutparams.topMargin = scaleHeight(20);
		infoCloseLayoutparams.rightMargin = scaleWidth(20);
	}
	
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

		try {
			// Runs before super.onDestroy(). A null main_frame makes clearBackgrounds return at
			// once, and a wrong view type is caught by the empty catch.
			clearBackgrounds((FrameLayout)findViewById(R.id.main_frame));
		} catch (Exception e) {
		}

		super.onDestroy();
	}



	/**
	 * Integer version with no zero guard, so a zero screenWidth gives zero for every size. The
	 * multiply comes first: with screenWidth 1920, scaleWidth(28) is 53760 / 1280 = 42.
	 */
	private int scaleWidth(int  param) {
		return ((screenWidth*param) / 1280);
	}

	
	/**
	 * Same as scaleWidth but for height, on a 720-high design: with screenHeight 1080,
	 * scaleHeight(10) is 15.
	 */
	private int scaleHeight(int  param) {
		
		return ((screenHeight*param) / 720);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		
		// Back closes the screen the same way the close button does, with the same exit animation.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

}
