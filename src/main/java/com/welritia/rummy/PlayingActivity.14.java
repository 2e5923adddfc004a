package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.GameConfig;

public class PlayingActivity extends Activity implements View.OnClickListener {
	
	FrameLayout boardFrame,centerLayer;
	GameConfig config = GameConfig.getInstance();
	Dialog dialog;
	TextView headerText,infoText;
	TextView messageText,okButton;

	// Builds the info dialog once, then shows it with the given message.
	static void showInfoDialog(final PlayingActivity activity, String message, final boolean finishOnOk) {
		// The views are built only on the first call and reused afterwards. Later calls just
		// update the message and the OK listener.
		if (activity.dialog == null) {
			activity.dialog = new Dialog(activity, com.welritia.rummy.R.style.Theme_Transparent);
			activity.dialog.setContentView(com.welritia.rummy.R.layout.activity_dialog);
			// The dialog cannot be cancelled, so OK is the only way to close it.
			activity.dialog.setCancelable(false);
			TextView titleView = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_title);
			titleView.setTypeface(activity.config.typeface);
			activity.messageText = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_message);
			activity.messageText.setTypeface(activity.config.typeface);
			activity.okButton = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn1);
			TextView noButton = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn2);
			activity.okButton.setTypeface(activity.config.typeface);
			noButton.setTypeface(activity.config.typeface);
			activity.okButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.OK));
			noButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.No));
			noButton.setVisibility(View.GONE);
			titleView.setText(activity.getResources().getString(com.welritia.rummy.R.string.Info));
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled values are raw pixels.
			titleView.setTextSize(0, activity.config.scaleWidth(36));
			activity.messageText.setTextSize(0, activity.config.scaleWidth(28));
			activity.okButton.setTextSize(0, activity.config.scaleWidth(24));
			noButton.setTextSize(0, activity.config.scaleWidth(24));
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_frame1)
					.getLayoutParams();
			frameParams.height = activity.config.scaleHeight(360);
			frameParams.width = activity.config.scaleWidth(600);
			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_line)
					.getLayoutParams();
			lineParams.height = activity.config.scaleHeight(8);
			lineParams.width = activity.config.scaleWidth(400);
			FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_message)
					.getLayoutParams();
			messageParams.rightMargin = activity.config.scaleWidth(15);
			messageParams.leftMargin = activity.config.scaleWidth(15);
			((FrameLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_linear).getLayoutParams()).bottomMargin = activity.config.scaleHeight(30);
			LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn1)
					.getLayoutParams();
			okParams.width = activity.config.scaleWidth(152);
			okParams.height = activity.config.scaleHeight(60);
			LinearLayout.LayoutParams noParams = (LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn2)
					.getLayoutParams();
			noParams.width = activity.config.scaleWidth(152);
			noParams.height = activity.config.scaleHeight(60);
			noParams.leftMargin = activity.config.scaleWidth(30);
			((LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_title).getLayoutParams()).topMargin = activity.config.scaleHeight(30);
		}
		// A null message shows as the text "null" here rather than throwing.
		activity.messageText.setText(String.valueOf(message));
		// The listener is replaced on every call, so OK always uses the finishOnOk value from the
		// latest call. It dismisses the dialog, and when that flag is set it also finishes the
		// activity.
		activity.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.dialog.dismiss();
				if (finishOnOk) {
					activity.finish();
				}
			}
		});
		// Showing a dialog on a finishing activity can throw a window-token error, so it is
		// skipped. If the dialog is already up, only its message text changes.
		if (!activity.isFinishing() && activity.dialog != null && !activity.dialog.isShowing()) {
			activity.dialog.show();
		}
	}
}
