/*
 * Shows a transparent, non-cancelable progress dialog with a frame-animation spinner and a message
 * line, sized from the screen dimensions held in GameConfig. The constructor builds the dialog
 * once. showMessage shows it and restarts the spinner, and hide stops the spinner and dismisses
 * the dialog but keeps it for reuse. release drops the references, so the instance cannot show
 * again.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.R;

import java.util.Timer;

public final class ProgressDialog2 {

	public Activity activity;
	Dialog dialog;
	Timer progressTimer;
	TextView progressText;
	String message;
	ImageView progressContainer;
	ImageView animatedView;
	GameConfig settings = GameConfig.getInstance();
	AnimationDrawable spinner;

	/**
	 * Failures during setup, including OutOfMemoryError, are printed and leave later fields null;
	 * the other methods check dialog for null.
	 */
	public ProgressDialog2(final Activity homeAct) {
		try {
			activity = homeAct;
			System.gc();
			dialog = new Dialog(homeAct, R.style.Theme_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progress_layout);
			progressText = (TextView) dialog.findViewById(R.id.progress_text);
			progressText.setTextColor(Color.WHITE);
			progressText.setTypeface(settings.boldTypeface);
			// Unit 0 is pixels, scaled from 40 px at a 1280 height, so a 1920-high screen gives
			// 1920*40/1280 = 60 px. The top margin scales the same way from 10 px at a 720 width,
			// so a 1080-wide screen gives 15 px.
			progressText.setTextSize(0,
					(settings.screenHeight * 40) / 1280);

			((LinearLayout.LayoutParams) dialog
					.findViewById(R.id.progress_text)
					.getLayoutParams()).topMargin = (settings.screenWidth * 10) / 720;

			progressContainer = (ImageView) dialog.findViewById(R.id.progressContainer);
			progressContainer.setBackgroundResource(R.anim.preloader_animation);

			LinearLayout.LayoutParams par = ((LinearLayout.LayoutParams) dialog
					.findViewById(R.id.progressContainer)
					.getLayoutParams());
			// Width is 276 px at a 1280 height, and the height keeps a 4:1 ratio. At a 1920 height
			// the width is 414 and the height is 414*69/276 = 103 after integer division.
			par.height = ((settings.screenHeight * 276) / 1280) * 69 / 276;
			par.width = (settings.screenHeight * 276) / 1280;

			// The animation background is an AnimationDrawable, which spinner keeps for starting
			// and stopping.
			spinner = (AnimationDrawable) progressContainer.getBackground();

			dialog.setCancelable(false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showMessage(String msg) {
		try {
			message = msg;
			if (dialog != null) {
				if (!dialog.isShowing()) {
					// Showing is posted to the activity's UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							dialog.show();
						}
					});
				}
				if (spinner == null) {
					spinner = (AnimationDrawable) progressContainer.getBackground();
				} else {
					// AnimationDrawable.start does not rewind while the animation is running, so
					// stopping it first makes the spinner restart from its first frame.
					if (spinner.isRunning()) {
						spinner.stop();
					}
					spinner.start();
				}
				progressText.setText(message);
				progressText.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog and spinner are kept, so a later showMessage can show the dialog again.
	 */
	public final void hide() {
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					try {
						if (spinner != null) {
							if (spinner.isRunning()) {
								spinner.stop();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * After release, dialog is null, so showMessage and hide do nothing and a new instance is
	 * needed.
	 */
	public final void release() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
			}

			progressTimer = null;

			progressText = null;
			try {
				if (animatedView.getAnimation() != null) {
					animatedView.clearAnimation();
				}
				animatedView.setBackgroundResource(0);
			} catch (Exception e) {

			}
			animatedView = null;
			spinner = null;
			dialog = null;
			message = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}
}
