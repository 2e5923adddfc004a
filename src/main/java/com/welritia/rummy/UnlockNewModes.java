/*
 * Shows a non-cancelable dialog asking the player to log in with Facebook, sized from a 1280 by
 * 720 design. Login posts message 30 to the dashboard handler and closes the screen, while Cancel
 * and the back key only close it. onResume points the game server at this screen and opens
 * Maintenance when there is no network and no rejoin is in progress. onDestroy strips backgrounds
 * and images from the layout tree and dismisses the dialog.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.GameConfig;
import utils.PreferenceManager;

public class UnlockNewModes extends Activity{

	Animation buttonClickAnim;
	Dialog dialog;
	GameConfig config=GameConfig.getInstance();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.unlock_new_modes);
		buttonClickAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		dialog = new Dialog(this,R.style.Theme_Transparent);
		// Being non-cancelable, the dialog ignores the back key and outside taps, so only its two
		// buttons close it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.activity_dialog);

		TextView title = (TextView)dialog.findViewById(R.id.dialog_title);
		title.setTypeface(config.boldTypeface);
		TextView message = (TextView)dialog.findViewById(R.id.dialog_message);
		message.setTypeface(config.boldTypeface);
		final TextView btn1 = (TextView)dialog.findViewById(R.id.dialog_btn1);
		final TextView btn2 = (TextView)dialog.findViewById(R.id.dialog_btn2);
		btn1.setTypeface(config.boldTypeface);
		btn2.setTypeface(config.boldTypeface);

		title.setText(getResources().getString(R.string.Facebook_Login_Requird));
		btn1.setText(getResources().getString(R.string.Login));
		btn2.setText(getResources().getString(R.string.Cancel));
		message.setText(getResources().getString(R.string.Please_login_with_facebook_to_invite_your_friends));

		title.setTextSize(0, scaleX(36));
		message.setTextSize(0, scaleX(30));
		btn1.setTextSize(0, scaleX(24));
		btn2.setTextSize(0, scaleX(24));

		FrameLayout.LayoutParams dialog_frm = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
		dialog_frm.height = scaleY(360);
		dialog_frm.width = scaleX(600);

		LinearLayout.LayoutParams dialog_line = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
		dialog_line.height = scaleY(8);
		dialog_line.width = scaleX(400);

		FrameLayout.LayoutParams dialog_msg = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
		dialog_msg.rightMargin = config.scaleHeight(5);
		dialog_msg.leftMargin = config.scaleHeight(5);

		FrameLayout.LayoutParams dialog_btn_frm = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
		dialog_btn_frm.bottomMargin = config.scaleWidth(30);

		LinearLayout.LayoutParams dialog_btn1 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
		dialog_btn1.width = scaleX(152);
		dialog_btn1.height = scaleY(60);

		LinearLayout.LayoutParams dialog_btn2 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
		dialog_btn2.width = scaleX(152);
		dialog_btn2.height = scaleY(60);
		dialog_btn2.leftMargin = scaleX(30);

		LinearLayout.LayoutParams dialog_title = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
		dialog_title.topMargin = scaleY(30);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn1.startAnimation(buttonClickAnim);
				Message msg=new Message();
				// Code 30 is sent only when the dashboard handler exists, but the screen closes
				// either way.
				msg.what = 30;
				if (Dashboard.uiHandler != null) Dashboard.uiHandler.sendMessage(msg);

				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btn2.startAnimation(buttonClickAnim);
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		});

		// The dialog is shown only while the activity is not finishing and the dialog is not
		// already up.
		if(!isFinishing() && dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}

	private int scaleY(int size) {
		// Vertical sizes use config.screenWidth/720 and horizontal sizes use
		// config.screenHeight/1280; for example, with 1920 the dialog width scaleX(600) is 900.
		return config.screenWidth * size / 720;
	}

	private int scaleX(int size) {
		return config.screenHeight * size / 1280;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		config.gameServer.activity=this;
		config.gameServer.context=this;

		// When there is no network and no rejoin is on, Maintenance opens with value 1 on top of
		// this screen, which is not finished.
		if (!PreferenceManager.isNetworkConnected() && !config.isRejoinOn) {
			Intent intent = new Intent(this, Maintenance.class);
			intent.putExtra("value", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}

	/**
	 * Walks the tree depth first, children from last to first: nested groups recurse, while leaf
	 * views lose their background and, for images, their drawable. Each failure is caught per
	 * view, so one error does not stop the walk.
	 */
	private void clearBackgrounds(final ViewGroup parent) {
		if (parent == null) {
			return;
		}
		try {
			parent.setBackgroundResource(0);
		} catch (Exception e) {
		}
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			final View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else if (child != null) {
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
		try{
			// Any error finding or casting main_frame is ignored, so the dialog below is still
			// dismissed.
			clearBackgrounds((FrameLayout)findViewById(R.id.main_frame));
		}catch(Exception e){
		}
		// Dismissing the dialog here keeps its window from staying attached after the activity is
		// destroyed.
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
