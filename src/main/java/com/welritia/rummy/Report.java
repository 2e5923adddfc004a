/*
 * Activity screen for reporting another player. It reads the reported player's name, picture path
 * and id from the launching intent and shows them with four reason radio buttons and a feedback
 * box. On submit it sends one JSON message through MessageSender. The static uiHandler is
 * registered with ConnectionManager in onResume and handles three server codes: 70 and 71 show and
 * hide a reconnect progress, and 1069 shows a confirmation dialog whose OK button closes the
 * screen. Every message is also copied on to PlayingActivity.gameHandler when that exists and
 * notifications are on. onDestroy clears the handler, the dialog and the view backgrounds.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * One onClick serves both the close and the submit button, telling them apart by comparing the
 * clicked view with the stored field references.
 */
public class Report extends Activity implements View.OnClickListener {

	ImageView profileImage;
	ImageView closeButton;
	RadioButton reasonRadio1;
	RadioButton reasonRadio2;
	RadioButton reasonRadio3;
	RadioButton reasonRadio4;
	EditText feedbackEdit;
	/**
	 * Static and public, so it outlives any one instance. Each onCreate replaces it, each onResume
	 * hands it to ConnectionManager, and onDestroy sets it back to null.
	 */
	public static Handler uiHandler;
	com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	TextView submitButton;
	TextView nameText;
	TextView titleText;
	GameConfig config = GameConfig.getInstance();
	String userName;
	String profilePicUrl;
	Animation clickAnimation;
	String feedbackText;
	TextView reasonText1;
	TextView reasonText2;
	TextView reasonText3;
	TextView reasonText4;
	RadioGroup reasonGroup;
	FrameLayout mainFrame;
	/**
	 * Holds the reason sent with the report. It starts as "Cheating", the same value as the first
	 * radio button, and only the four radio listeners change it.
	 */
	String reportReason="Cheating";
	String userId;
	TextView messageText;
	/**
	 * Built lazily the first time a 1069 message arrives, then reused for any later ones.
	 */
	Dialog messageDialog;
	ProgressDialog2 reportSender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		// Used only by the handler, to show the reconnect text on code 70 and hide it on code 71.
		reportSender = new ProgressDialog2(this);
		userName = getIntent().getStringExtra("name");
		// Must not be null, because the image loader call below calls contains on it. A launch
		// without a "pp" extra throws NullPointerException in onCreate.
		profilePicUrl = getIntent().getStringExtra("pp");
		userId = getIntent().getStringExtra("id");
		clickAnimation =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		// Profile images are drawn as circles and cached in memory. photo_profile is shown while
		// loading, for an empty URI and on failure.
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
		builder.showImageOnLoading(R.drawable.photo_profile);
		builder.showImageForEmptyUri(R.drawable.photo_profile);
		builder.showImageOnFail(R.drawable.photo_profile);
		builder.cacheInMemory(true);
		imageOptions =builder.build();

		mainFrame =(FrameLayout)findViewById(R.id.report_mainfrm);
		profileImage =(ImageView)findViewById(R.id.report_profile_image);
		submitButton =(TextView)findViewById(R.id.report_submit);
		nameText = (TextView)findViewById(R.id.report_name);

		titleText = (TextView)findViewById(R.id.report_title);
		closeButton = (ImageView)findViewById(R.id.report_close);

		reasonText1 = (TextView)findViewById(R.id.report_rdotxt1);
		reasonText2 = (TextView)findViewById(R.id.report_rdotxt2);
		reasonText3 = (TextView)findViewById(R.id.report_rdotxt3);
		reasonText4 = (TextView)findViewById(R.id.report_rdotxt4);

		reasonGroup = (RadioGroup)findViewById(R.id.report_radio_group);
		reasonRadio1 = (RadioButton)findViewById(R.id.report_radio1);
		reasonRadio2 = (RadioButton)findViewById(R.id.report_radio2);
		reasonRadio3 = (RadioButton)findViewById(R.id.report_radio3);
		reasonRadio4 = (RadioButton)findViewById(R.id.report_radio4);
		messageText = (TextView)findViewById(R.id.report_message_txt);
		feedbackEdit = (EditText)findViewById(R.id.report_edittext);
		// Concatenating with an empty string turns a missing "name" extra into the text "null"
		// instead of throwing.
		nameText.setText(""+userName);

		submitButton.setTypeface(config.boldTypeface);
		titleText.setTypeface(config.boldTypeface);
		nameText.setTypeface(config.boldTypeface);
		reasonText1.setTypeface(config.boldTypeface);
		reasonText2.setTypeface(config.boldTypeface);
		reasonText3.setTypeface(config.boldTypeface);
		reasonText4.setTypeface(config.boldTypeface);
		messageText.setTypeface(config.boldTypeface);
		feedbackEdit.setTypeface(config.boldTypeface);
		submitButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		// Sizes are given in raw pixels, so the value from config.scaleHeight is used as is, with
		// no further density conversion.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(40));
		reasonText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		reasonText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		reasonText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		reasonText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		feedbackEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		
		// Only the newly checked button sets the reason; the unchecked one also fires.
		reasonRadio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if (isChecked)
					reportReason = "Cheating";
			}});
		
		reasonRadio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if (isChecked)
					reportReason = "Abusing";
			}});
		
		reasonRadio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if (isChecked)
					reportReason = "Inappropriate Profile Picture";
			}});
		
		reasonRadio4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if (isChecked)
					reportReason = "Other";
			}});
		// A path containing "uploads" is taken as relative to the server and prefixed with
		// config.baseUrl, so "uploads/p.png" becomes baseUrl + "uploads/p.png". Any other value is
		// passed to the loader unchanged.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(profilePicUrl.contains("uploads") ? config.baseUrl+profilePicUrl : profilePicUrl,profileImage,imageOptions);

		// Built with the Looper of the thread that runs onCreate, the main thread, so the callback
		// may touch views directly.
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 70: connection lost, show the reconnecting progress
				if(msg.what == 70){
					Logger.log("_REPORT : message received s?");
					// A failure to show the progress is only printed, so one bad message cannot
					// stop the handler from processing the rest.
					try {
						reportSender.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 71: hide the progress
				if(msg.what == 71){
					Logger.log("_REPORT : message received dismiss");
					try {
						reportSender.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 1069: feedback was sent, show the confirmation dialog
				if(msg.what == 1069){
					// The whole dialog layout is set up inside this check, so the sizing and
					// listener work runs once per activity instance.
					if(messageDialog == null){
						messageDialog = new Dialog(Report.this,R.style.Theme_Transparent);
						messageDialog.setContentView(R.layout.activity_dialog);
						TextView messageTitle=(TextView)messageDialog.findViewById(R.id.dialog_title);
						messageTitle.setTypeface(config.boldTypeface);
						TextView messageText=(TextView)messageDialog.findViewById(R.id.dialog_message);
						messageText.setTypeface(config.boldTypeface);
						TextView messageHeadingbtn1=(TextView)messageDialog.findViewById(R.id.dialog_btn1);
						TextView messageHeadingbtn2=(TextView)messageDialog.findViewById(R.id.dialog_btn2);
						messageHeadingbtn1.setTypeface(config.boldTypeface);
						messageHeadingbtn2.setTypeface(config.boldTypeface);
						messageHeadingbtn1.setText(getResources().getString(R.string.OK));
						messageHeadingbtn2.setText(getResources().getString(R.string.ImExpert));
						// With the second button gone, OK is the only way out of the dialog other
						// than the system back key.
						messageHeadingbtn2.setVisibility(View.GONE);
						messageTitle.setText(getResources().getString(R.string.Feedback));
						messageText.setText(getResources().getString(R.string.Feedback_sent_Successfully));
						messageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleHeight(36));
						messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleHeight(30));
						messageHeadingbtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleHeight(24));
						messageHeadingbtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,config.scaleHeight(24));
						// Dialog sizes follow the same scheme as the main screen: widths come from
						// scaleHeight and heights from scaleWidth.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
						params.height = config.scaleWidth(360);
						params.width =  config.scaleHeight(600);

						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_line).getLayoutParams();
						linearParams.height = config.scaleWidth(8);
						linearParams.width =  config.scaleHeight(400);

						FrameLayout.LayoutParams messageTxtParams = (FrameLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_message).getLayoutParams();
						messageTxtParams.rightMargin = config.scaleHeight(5);
						messageTxtParams.leftMargin = config.scaleHeight(5);

						FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_linear).getLayoutParams();
						buttonParams.bottomMargin =config.scaleWidth(30);

						LinearLayout.LayoutParams btn1Params = (LinearLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
						btn1Params.width = config.scaleHeight(152);
						btn1Params.height =  config.scaleWidth(60);

						LinearLayout.LayoutParams btn2Params = (LinearLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
						btn2Params.width = config.scaleHeight(152);
						btn2Params.height =  config.scaleWidth(60);
						btn2Params.leftMargin = config.scaleHeight(30);

						LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)messageDialog.findViewById(R.id.dialog_title).getLayoutParams();
						titleParams.topMargin = config.scaleWidth(30);

						messageHeadingbtn1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The dialog is dismissed before finish so it is not left attached
								// to a window that is closing.
								if(messageDialog != null && messageDialog.isShowing())
									messageDialog.dismiss();

								// Uses the same exit transition as the close button and the back
								// key, so every way out of the screen looks the same.
								finish();
								overridePendingTransition( R.anim.none, R.anim.activity_gone);

							}
						});

					}
					// No dialog is shown once the activity is finishing, because its window may
					// already be on its way out.
					if(!isFinishing()){
						if(messageDialog != null && !messageDialog.isShowing())
							messageDialog.show();
					}

				}
				// Runs for every message, including 70, 71 and 1069. A copy is sent because the
				// original Message belongs to this dispatch and cannot be queued a second time.
				if(PlayingActivity.gameHandler!=null && config.isNotificationOn){
					Message msg1 = new Message();
					msg1.copyFrom(msg);
					PlayingActivity.gameHandler.sendMessage(msg1);
				}
				// Returning false lets the Handler go on to its own handleMessage, which a plain
				// Handler leaves empty.
				return false;

			}
		});
		
		// The main frame is set from 1280 by 720 through config. The margins and sizes below feed
		// the same config methods with numbers on that scale.
		FrameLayout.LayoutParams mainFrameParam=(FrameLayout.LayoutParams)findViewById(R.id.report_mainfrm).getLayoutParams();
		mainFrameParam.width=config.scaleHeight(1280);
		mainFrameParam.height=config.scaleWidth(720);
		
		LinearLayout.LayoutParams titleTxtParam=(LinearLayout.LayoutParams)findViewById(R.id.report_title).getLayoutParams();
		titleTxtParam.topMargin=config.scaleWidth(20);
		
		LinearLayout.LayoutParams lineParam=(LinearLayout.LayoutParams)findViewById(R.id.report_line).getLayoutParams();
		lineParam.topMargin=config.scaleWidth(10);
		lineParam.height=config.scaleWidth(8);
		lineParam.width=config.scaleHeight(850);
		
		FrameLayout.LayoutParams closeParams=(FrameLayout.LayoutParams)findViewById(R.id.report_close).getLayoutParams();
		closeParams.width=config.scaleHeight(81);
		closeParams.height=config.scaleWidth(81);
		closeParams.rightMargin=config.scaleHeight(20);
		closeParams.topMargin=config.scaleWidth(20);
		
		FrameLayout.LayoutParams lin1Params=(FrameLayout.LayoutParams)findViewById(R.id.report_lin1).getLayoutParams();
		lin1Params.width=config.scaleHeight(1000);
		lin1Params.topMargin=config.scaleWidth(120);
		
		LinearLayout.LayoutParams profileParams=(LinearLayout.LayoutParams)findViewById(R.id.report_profile_image).getLayoutParams();
		profileParams.height=config.scaleHeight(140);
		profileParams.width=config.scaleHeight(140);		
		
		LinearLayout.LayoutParams nameParams=(LinearLayout.LayoutParams)findViewById(R.id.report_name).getLayoutParams();
		nameParams.topMargin=config.scaleWidth(10);
		
		// The four radio buttons get identical sizes and margins. Only the text labels next to
		// them differ, in top margin: 10, 16, 16 and 18.
		RadioGroup.LayoutParams rdo1Params=(RadioGroup.LayoutParams)findViewById(R.id.report_radio1).getLayoutParams();
		rdo1Params.height=config.scaleWidth(36);
		rdo1Params.width=config.scaleHeight(40);
		rdo1Params.topMargin=config.scaleWidth(10);
		
		RadioGroup.LayoutParams rdo2Params=(RadioGroup.LayoutParams)findViewById(R.id.report_radio2).getLayoutParams();
		rdo2Params.height=config.scaleWidth(36);
		rdo2Params.width=config.scaleHeight(40);
		rdo2Params.topMargin=config.scaleWidth(10);
		
		RadioGroup.LayoutParams rdo3Params=(RadioGroup.LayoutParams)findViewById(R.id.report_radio3).getLayoutParams();
		rdo3Params.height=config.scaleWidth(36);
		rdo3Params.width=config.scaleHeight(40);
		rdo3Params.topMargin=config.scaleWidth(10);
		
		RadioGroup.LayoutParams rdo4Params=(RadioGroup.LayoutParams)findViewById(R.id.report_radio4).getLayoutParams();
		rdo4Params.height=config.scaleWidth(36);
		rdo4Params.width=config.scaleHeight(40);
		rdo4Params.topMargin=config.scaleWidth(10);
		
		LinearLayout.LayoutParams rdoTxt1Params=(LinearLayout.LayoutParams)findViewById(R.id.report_rdotxt1).getLayoutParams();
		rdoTxt1Params.leftMargin=config.scaleHeight(10);
		rdoTxt1Params.topMargin=config.scaleWidth(10);
		
		LinearLayout.LayoutParams rdoTxt2Params=(LinearLayout.LayoutParams)findViewById(R.id.report_rdotxt2).getLayoutParams();
		rdoTxt2Params.leftMargin=config.scaleHeight(10);
		rdoTxt2Params.topMargin=config.scaleWidth(16);		

		LinearLayout.LayoutParams rdoTxt3Params=(LinearLayout.LayoutParams)findViewById(R.id.report_rdotxt3).getLayoutParams();
		rdoTxt3Params.leftMargin=config.scaleHeight(10);
		rdoTxt3Params.topMargin=config.scaleWidth(16);
		
		LinearLayout.LayoutParams rdoTxt4Params=(LinearLayout.LayoutParams)findViewById(R.id.report_rdotxt4).getLayoutParams();
		rdoTxt4Params.leftMargin=config.scaleHeight(10);
		rdoTxt4Params.topMargin=config.scaleWidth(18);
		
		FrameLayout.LayoutParams lin2Params=(FrameLayout.LayoutParams)findViewById(R.id.report_lin2).getLayoutParams();
		lin2Params.bottomMargin=config.scaleWidth(120);
		
		LinearLayout.LayoutParams msgTxtParams=(LinearLayout.LayoutParams)findViewById(R.id.report_message_txt).getLayoutParams();
		msgTxtParams.topMargin=config.scaleWidth(10);
		
		LinearLayout.LayoutParams edtParams=(LinearLayout.LayoutParams)findViewById(R.id.report_edittext).getLayoutParams();
		edtParams.width=config.scaleHeight(900);
		edtParams.height=config.scaleWidth(240);
		
		FrameLayout.LayoutParams subParams=(FrameLayout.LayoutParams)findViewById(R.id.report_submit).getLayoutParams();
		subParams.bottomMargin=config.scaleWidth(20);
		subParams.height=config.scaleWidth(81);
		subParams.width=config.scaleHeight(253);

	}
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first. Coming back to this screen from another one
		// therefore points the shared game server and ConnectionManager at this activity and its
		// handler again.
		config.gameServer.activity=this;
		config.gameServer.context= this;
		ConnectionManager.setMessageHandler(uiHandler);
		super.onResume();
	}

	@Override
	public void onBackPressed() {		
		// The back key closes the screen the same way the close button does, without confirming
		// and without sending anything.
		finish();
		overridePendingTransition( R.anim.none, R.anim.activity_gone);
	}

	@Override
	public void onClick(View v) {
		// The click animation is started, but finish follows at once, so the animation may not be
		// seen before the screen closes.
		if(v == closeButton){
			closeButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition( R.anim.none, R.anim.activity_gone);
		}
		if(v == submitButton){
			feedbackText = feedbackEdit.getText().toString();
			// Rejects text that is empty or only whitespace. For example, "   " has length 3 but
			// trims to length 0, so it gets the toast and nothing is sent.
			if(!(feedbackText.length()> 0) || feedbackText.trim().length() == 0 ){	
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Report.this, R.string.Please_enter_your_feedback, Toast.LENGTH_SHORT).show(); 
					}
				});	

			}
			else{
				// The click animation plays only when a report is actually sent. The button stays
				// enabled, so each further valid click sends another report.
				submitButton.startAnimation(clickAnimation);
				// The report goes out as one message of type fmCode. The reported player's details
				// (its id from the "id" extra) sit in the nested "reportTo" object; the JsonKeys.userId
				// entry is the reporter, PreferenceManager.getPlayerId().
				JSONObject joWrap = new JSONObject();
				JSONObject jo = new JSONObject();
				
				String playerId=PreferenceManager.getPlayerId();
				// A JSONException is only printed, and the send below still runs with whatever
				// keys were already put.
				try{
					joWrap.put("uid", userId);
					joWrap.put("reason", reportReason);
					joWrap.put("un", userName);
				jo.put("gversion",config.clientVersion);
				jo.put(JsonKeys.userId, playerId);
				jo.put("FeedBackText", feedbackText);
				jo.put("iv", config.clientVersion);
				jo.put("nwt", config.networkType);
				jo.put("lc", "en");
				// The nested object is put last among the report fields. Since joWrap is complete
				// by this point, the order of puts does not change the message content.
				jo.put("reportTo",joWrap);
				jo.put("aov",config.serverVersion);
				jo.put("SerialNumber", PreferenceManager.getUniqueId());
				jo.put("det", "android");
				}catch(JSONException e){
					e.printStackTrace();
				}
				// Nothing else changes here. The success dialog appears only when the server's
				// reply arrives at uiHandler as code 1069.
				MessageSender.send(jo,MessageTypes.fmCode );

			}



		}

	}
	/**
	 * Walks a view tree depth first, visiting children from last to first. It sets every
	 * background to resource 0, which removes it, and also clears the image of each ImageView. A
	 * null group returns at once, and errors on single views are caught so the walk continues.
	 */
	private void clearBackgrounds(final ViewGroup grp)
	{
		if(grp == null)
			return;
		try
		{
			// Errors here are ignored so that a failure on the group itself still lets its
			// children be cleared.
			grp.setBackgroundResource(0);
		}
		catch(Exception e)
		{
		}
		for(int i= grp.getChildCount()-1;i >= 0;i--)
		{
			final View child = grp.getChildAt(i);
			if(child instanceof ViewGroup)
				clearBackgrounds((ViewGroup)child);
			else
				if(child != null)
					try
					{
						if(child instanceof ImageView)
						{
							try
							{
								((ImageView)child).setImageResource(0);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						child.setBackgroundResource(0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			// The id looked up is main_frame. If the current layout has no view with that id,
			// findViewById returns null and clearBackgrounds returns without doing anything.
			final FrameLayout ll = (FrameLayout) findViewById(R.id.main_frame);
			clearBackgrounds(ll);
		}
		catch(Exception e)
		{
		}

		try
		{
			if (uiHandler != null)
			{
				// Pending messages are removed before the static field is cleared. Otherwise
				// queued callbacks could still run against this destroyed activity.
				uiHandler.removeCallbacksAndMessages(null);
				uiHandler = null;
			}
		}
		catch(Exception e)
		{
		}
		// Dismissing here keeps the confirmation dialog from outliving the activity window it was
		// created on.
		if(messageDialog != null && messageDialog.isShowing()){
			messageDialog.dismiss();
		}
		try
		{
			// Clears the backgrounds of the fields this activity holds directly. These views are
			// cleared whether or not the tree walk above found its root.
			mainFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			profileImage.setBackgroundResource(0);

			reasonRadio1.setBackgroundResource(0);
			reasonRadio2.setBackgroundResource(0);
			reasonRadio3.setBackgroundResource(0);
			reasonRadio4.setBackgroundResource(0);

			submitButton.setBackgroundResource(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
