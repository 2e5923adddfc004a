/*
 * Shows a blocking screen for either server maintenance or a lost internet connection, chosen by
 * the integer "value" intent extra. onCreate sizes every view with the local scale helpers, fills
 * in the mode's texts and disconnects the shared game server if it is connected. In maintenance
 * mode with time left, a one-second Timer counts down and then relaunches Login. The OK button
 * relaunches Login with a cleared task and kills the process, except in no-internet mode without a
 * network, where it shows a dialog whose button does the same. Shared state lives in the
 * GameConfig singleton, which onResume points at this activity and onDestroy leaves after
 * cancelling the timer, dialog and monitor.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Maintenance extends Activity {

	GameConfig gameConfig;
	ImageView imageView;
	TextView firstLine, secondLine,canBotCount;
	FrameLayout noInternet;
	Button okButton;
	/**
	 * Zero selects the maintenance layout and any other value the no-internet layout; read once in
	 * onCreate and checked again by the OK handler.
	 */
	int mode;
	/**
	 * Created only in the maintenance branch; cancelled by the OK handler, by the countdown on
	 * reaching zero, and in onDestroy.
	 */
	Timer timer;
	long remainingTime;
	Animation clickAnimation;
	Dialog dialog;
	ProgressDialog2 monitor;

	public Maintenance() {
		gameConfig = GameConfig.getInstance();
		// Computed when the activity is constructed, from the server fields as they stand then;
		// for example removeAfter 600 and countdownStart 540 give 60 ticks.
		remainingTime = gameConfig.gameServer.removeAfter- gameConfig.gameServer.countdownStart;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintanance);
		// The monitor is created and immediately hidden through startMonitor, which never shows
		// it.
		monitor = new ProgressDialog2(Maintenance.this);
		startMonitor();
		clickAnimation = AnimationUtils.loadAnimation(
				 getApplicationContext(), R.anim.button_click);
		// A missing extra defaults to 0, so the screen falls back to maintenance mode.
		mode = getIntent().getIntExtra("value", 0);
		int canbot = mode;
		timerText = (TextView) findViewById(R.id.Timer);
		// Stays hidden unless the countdown below starts.
		timerText.setVisibility(View.GONE);
		canBotCount = (TextView) findViewById(R.id.mm_canbotcnt);
		imageView = (ImageView) findViewById(R.id.image);
		firstLine = (TextView) findViewById(R.id.firstline);
		secondLine = (TextView) findViewById(R.id.secondline);
		noInternet = (FrameLayout) findViewById(R.id.no_internet);
		okButton = (Button) findViewById(R.id.button_ok);
		
		// Text sizes are in raw pixels, so each value goes through scaleWidth first, for example
		// 32 becomes 48 when screenHeight is 1920.
		canBotCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(20));
		firstLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
		secondLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		canBotCount.setPadding(gameConfig.scaleHeight(4), 0, gameConfig.scaleHeight(4), gameConfig.scaleWidth(20));
		timerText.setPadding(gameConfig.scaleHeight(10), gameConfig.scaleWidth(10), gameConfig.scaleHeight(10), gameConfig.scaleWidth(10));
		firstLine.setTypeface(gameConfig.boldTypeface);
		secondLine.setTypeface(gameConfig.boldTypeface);
		okButton.setTypeface(gameConfig.boldTypeface);
		timerText.setTypeface(gameConfig.boldTypeface);

		// Reset here because the no-internet dialog path later turns clicking off.
		okButton.setClickable(true);
		switch (canbot) {
		case 0:
			gameConfig.isMaintenanceLocked=true;
			imageView.setImageResource(R.drawable.maintenance_mode);
			imageView.setVisibility(View.VISIBLE);
			noInternet.setVisibility(View.GONE);
			firstLine.setText(getResources().getString(R.string.maintenance_msg));
			secondLine.setText(getResources().getString(R.string.Pleasetryagainlater));
			// The countdown runs only while the server flags maintenance and time is left;
			// otherwise the message stays static with no timer.
			if(gameConfig.isServerMaintenance&&remainingTime>0)
			{
				// Cancels any earlier timer so two countdowns never decrement the same field.
				if(timer!=null)
					timer.cancel();
				timerText.setVisibility(View.VISIBLE);
				timer = new Timer();
				// Counts down once per second and restarts the game when maintenance ends
				timer.schedule(new TimerTask() {
					 
					@Override
					public void run() {
						// Runs on the Timer's background thread, so the views are touched only
						// inside runOnUiThread; with a zero initial delay the first shown value is
						// already one less, so 60 displays as 59.
						remainingTime-=1; 
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								timerText.setText("Rummy Game wil be up in  "+ConnectionManager.formatTime((int)remainingTime));
								if(remainingTime<=0)
								{	
									// Clamps at zero before stopping the timer, since a tick
									// already queued may have pushed the value below zero.
									remainingTime = 0;
									timer.cancel();
									timerText.setText("00:00");
									gameConfig.isGameStarted = false;
									Intent intent = new Intent(getApplicationContext(),Login.class);
									// The flags make Login the only activity in a new task; the
									// start is requested before the process is killed and
									// System.exit runs.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									overridePendingTransition( R.anim.from_righttoleft,R.anim.none );
									finish();
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								}


							}
						});
					}
				}, 0,1000);
			}
		
			// The server is dropped on this screen whether or not the countdown started.
			if (gameConfig.gameServer.isConnected()) {
				gameConfig.gameServer.disconnect();
			}
			break;
		// Every nonzero mode lands here.
		default:
			imageView.setVisibility(View.GONE);
			noInternet.setVisibility(View.VISIBLE);
			if (gameConfig.gameServer.isConnected()) {
				gameConfig.gameServer.disconnect();
			}
			firstLine.setText(getResources().getString(R.string.InternetProblem1));
			secondLine.setText(getResources().getString(R.string.InternetProblem2));
			// INVISIBLE rather than GONE, so the second line still takes up its space in the
			// layout.
			secondLine.setVisibility(View.INVISIBLE);
			okButton.setText(getResources().getString(R.string.Tryagain));
			
			break;
		}
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				okButton.startAnimation(clickAnimation);
				// Stops the countdown first so it cannot fire its own relaunch while this one is
				// in progress.
				if(timer!=null)
				{
					timer.cancel();
					timer = null;
				}
				// Maintenance mode relaunches Login at once without checking the network.
				if (mode==0) {
					gameConfig.isGameStarted = false;
					Intent intent = new Intent(getApplicationContext(),Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition( R.anim.from_righttoleft,R.anim.none );
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				
				}else {

					// With a network back, the no-internet screen follows the same relaunch path
					// as maintenance.
					if(PreferenceManager.isNetworkConnected())
					{

						gameConfig.isGameStarted = false;
						Intent intent = new Intent(getApplicationContext(),Login.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						overridePendingTransition( R.anim.from_righttoleft,R.anim.none );
						finish();

						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);

					}
					else
					{	dialog = new Dialog(Maintenance.this, R.style.Theme_Transparent);
					dialog.setContentView(R.layout.activity_dialog);
					TextView mTitle = (TextView) dialog
							.findViewById(R.id.dialog_title);
					mTitle.setTypeface(gameConfig.boldTypeface);
					TextView mMessage = (TextView) dialog
							.findViewById(R.id.dialog_message);
					mMessage.setTypeface(gameConfig.boldTypeface);
					// This local okButton hides the field of the same name, which is why the field
					// is later reached as Maintenance.this.okButton.
					TextView okButton = (TextView) dialog
							.findViewById(R.id.dialog_btn1);
					TextView cancelButton = (TextView) dialog
							.findViewById(R.id.dialog_btn2);
					okButton.setTypeface(gameConfig.boldTypeface);
					okButton.setText(getResources().getString(R.string.OK));
					mTitle.setText(getResources()
							.getString(R.string.No_Internet_Connection));
					// The second button is hidden, yet its layout params are still set below.
					cancelButton.setVisibility(View.GONE);
					mMessage.setText(getString(R.string.InternetProblem1));

					mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
					mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
					okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
					final FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
					layoutParams1.height = scaleHeight(360);
					layoutParams1.width = scaleWidth(600);
					final LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
					layoutParams2.height = scaleHeight(8);
					layoutParams2.width = scaleWidth(400);
					final FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
					layoutParams5.rightMargin = scaleWidth(20);
					layoutParams5.leftMargin = scaleWidth(20);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
					layoutParams.bottomMargin = scaleHeight(30);
					LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
					layoutParams3.width = scaleWidth(152);
					layoutParams3.height = scaleHeight(60);
					LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
					layoutParams4.width = scaleWidth(152);
					layoutParams4.height = scaleHeight(60);
					layoutParams4.leftMargin = scaleWidth(30);

					final LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
					layoutParams6.topMargin = scaleHeight(30);



					okButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Intent intent = new Intent(getApplicationContext(),Login.class);
							// GAME_KILL is added only on this dialog path, not on the other
							// relaunches.
							intent.putExtra("GAME_KILL", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							overridePendingTransition( R.anim.from_righttoleft,R.anim.none );
							finish();

							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					});

					// Shows only while the activity is alive and the dialog is not already up.
					if (!isFinishing() && dialog != null
							&& !dialog.isShowing()) {
						dialog.show();
					}
					// Disables the screen's own button so further taps cannot build another dialog
					// while this one is showing.
					Maintenance.this.okButton.setClickable(false);

					}
				}
			}
		});

		// The outer frame is sized to the 1280 by 720 reference dimensions passed through the
		// scale helpers.
		FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) findViewById(
				R.id.mm_bk).getLayoutParams();
		backgroundParams.height = scaleHeight(720);
		backgroundParams.width = scaleWidth(1280);

		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) findViewById(
				R.id.image).getLayoutParams();
		imageParams.width=scaleWidth(273);
		imageParams.height=scaleHeight(361);
		imageParams.topMargin=scaleHeight(5);

		LinearLayout.LayoutParams textView = (LinearLayout.LayoutParams) findViewById(
				R.id.firstline).getLayoutParams();	
		textView.topMargin=scaleHeight(10);

		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) findViewById(
				R.id.button_ok).getLayoutParams();
		buttonParams.topMargin=scaleHeight(20);
		buttonParams.width=scaleWidth(195);
		buttonParams.height=scaleHeight(66);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) findViewById(
				R.id.no_internet).getLayoutParams();
		linearParams.topMargin=scaleHeight(40);
		linearParams.width=scaleWidth(274);
		linearParams.height=scaleHeight(294);
		
        // Clears the shared reconnect flag and retry count on every creation of this screen.
        gameConfig.isReconnecting = false;
		gameConfig.retryCounter = 0;
		
	}
	/**
	 * Scales against screenWidth over 720 with truncating integer division, for example 360 with
	 * screenWidth 1080 gives 540.
	 */
	private int scaleHeight(int x){
		return ((x*gameConfig.screenWidth)/720);
	}
	/**
	 * Scales against screenHeight over 1280, for example 20 with screenHeight 1920 gives 30; the
	 * remainder is dropped.
	 */
	final int scaleWidth(int x){
		return ((x*gameConfig.screenHeight)/1280);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared server at this activity on every resume and passes null to
		// ConnectionManager as its message handler.
		gameConfig.gameServer.activity = this;
		gameConfig.gameServer.context = this;
		ConnectionManager.setMessageHandler(null);
		// Hides the monitor again each time the activity comes back to the front.
		startMonitor();
		
	}
	/**
	 * Assigned in onCreate and used by both the countdown and its UI updates.
	 */
	TextView timerText;

	/**
	 * Walks the view tree from the last child back, recursing into each ViewGroup; leaf views lose
	 * their background, and ImageViews also lose their image.
	 */
	private void clearBackgrounds(ViewGroup root) {
		 if (root == null) {
	            return;
	        }

	        // Remove the background from the root
	        try {
	            root.setBackgroundResource(0);
	        } catch (Exception ignored) {
	        }

	        // Remove the background of all child views, and if there is any ViewGroup, call this method recursively
	        final int childCount = root.getChildCount();
	        for (int count = childCount - 1; count >= 0; --count) {
	            final View child = root.getChildAt(count);
	            if (child instanceof ViewGroup) {
	                clearBackgrounds((ViewGroup) child);
	            } else if (child != null) {
	                // Each child has its own try block, so one failure does not stop the walk over
	                // the remaining siblings.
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
	            // A missing frame or a failed cast is swallowed so the rest of the cleanup still
	            // runs.
	            clearBackgrounds((FrameLayout)findViewById(R.id.main_frame));
	} catch (Exception ignored) {
	}
		
     // Cancelling here keeps pending ticks from updating destroyed views or relaunching Login
     // after the screen is gone.
     if (timer != null) {
         	timer.cancel();
     }
     if (dialog != null && dialog.isShowing()) {
         	dialog.dismiss();
     }
   	 	try
		{
				// Released once and then nulled, so a second call does nothing.
				if(monitor!=null)
				{
					monitor.release();
					monitor = null;
				}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	@Override
    public void onStart() 
    {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Despite its name this only hides the monitor; a failure is printed and otherwise ignored.
     */
    private void startMonitor()
	{
		try
		{
			monitor.hide();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
}
