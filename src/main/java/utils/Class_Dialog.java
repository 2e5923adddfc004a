/*
 * Builds and shows a one-button alert: the layout's title, message and first button get the bold
 * typeface and fixed texts, the second button is hidden, and every size is scaled from
 * GameConfig's screen dimensions. Creating the object does all the work; the instance keeps no
 * fields.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.R;

/**
 * One-button alert on the shared activity_dialog layout showing the given text. It posts itself
 * to the UI thread, so the socket thread may create it; the last one shown is kept in
 * currentDialog.
 */
public final class Class_Dialog {

	/**
	 * Set even when the activity is finishing and the dialog is never shown, so it may refer to a
	 * dialog that was not displayed.
	 */
	public static Dialog currentDialog;

	public Class_Dialog(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameConfig gameState = GameConfig.getInstance();
				final Dialog d = new Dialog(activity, R.style.Theme_Transparent);
				d.setContentView(R.layout.activity_dialog);

				TextView header = (TextView) d.findViewById(R.id.dialog_title);
				TextView message = (TextView) d.findViewById(R.id.dialog_message);
				TextView btn1 = (TextView) d.findViewById(R.id.dialog_btn1);
				header.setTypeface(gameState.boldTypeface);
				message.setTypeface(gameState.boldTypeface);
				btn1.setTypeface(gameState.boldTypeface);
				header.setText(activity.getResources().getString(R.string.Alert));
				message.setText(text);
				btn1.setText(activity.getResources().getString(R.string.OK));
				d.findViewById(R.id.dialog_btn2).setVisibility(View.GONE);

				// Text sizes scale from a 1280-pixel long side, multiplied before the integer
				// division: with screenHeight 1920 the title gets 36 * 1920 / 1280 = 54 px.
				header.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * gameState.screenHeight / 1280);
				message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * gameState.screenHeight / 1280);
				btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * gameState.screenHeight / 1280);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) d.findViewById(R.id.dialog_frame1).getLayoutParams();
				// Frame height follows the short side and width the long side: with screenWidth
				// 1080 the height is 360 * 1080 / 720 = 540 px.
				params.height = 360 * gameState.screenWidth / 720;
				params.width = 600 * gameState.screenHeight / 1280;
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) d.findViewById(R.id.dialog_line).getLayoutParams();
				params2.height = 8 * gameState.screenWidth / 720;
				params2.width = 400 * gameState.screenHeight / 1280;
				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) message.getLayoutParams();
				params3.rightMargin = params3.leftMargin = 20 * gameState.screenHeight / 1280;
				((FrameLayout.LayoutParams) d.findViewById(R.id.dialog_linear).getLayoutParams()).bottomMargin = 30 * gameState.screenWidth / 720;
				LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) btn1.getLayoutParams();
				params5.width = 152 * gameState.screenHeight / 1280;
				params5.height = 60 * gameState.screenWidth / 720;
				((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin = 30 * gameState.screenWidth / 720;

				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses only a showing dialog, so a repeated tap does nothing.
						if (d.isShowing()) d.dismiss();
					}
				});
				currentDialog = d;
				// A finishing activity's window can no longer host a dialog, so showing it is
				// skipped.
				if (!activity.isFinishing()) d.show();
			}
		});
	}
}
