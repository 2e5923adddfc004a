/*
 * Shows a weekly contest board with up to three ranked entries, the player's own row and three
 * bottom figures. It lets the player switch between two board requests, share a store link through
 * the Facebook SDK, and answer buddy requests that arrive while the screen is open. onCreate sizes
 * every view from gc.screenWidth and gc.screenHeight, registers msgHandler with ConnectionManager
 * and sends the first wlCode request. Replies come back as Handler messages: what 1078 fills the
 * board through showWinners, 1079 through showUsers, and 69 opens the buddy dialog. The three-slot
 * view arrays are shared between showWinners and showUsers, so each must set slot visibility
 * itself. Facebook login and share results reach their callbacks only because onActivityResult
 * forwards them to callbackManager.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Arrays;

import org.json.JSONArray;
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
 * Acts as the click listener for close, user_wlevel, last_week and sharebtn; onClick tells the
 * taps apart by comparing the tapped view by identity.
 */
public class WeeklyContest extends Activity implements OnClickListener {
	/**
	 * Built in onCreate with a callback and no Looper argument, so it runs on the main thread that
	 * created it. It is handed to ConnectionManager in both onCreate and onResume.
	 */
	Handler msgHandler;
	Animation btnAnimation;
	/**
	 * Shown by showProgress before each request. It is hidden on messages 71, 1078 and 1079, and
	 * again in onDestroy.
	 */
	ProgressDialog2 prog;
	/**
	 * Holds only the latest dialog built by showBuddyRequest so onDestroy can dismiss it; once a
	 * newer request arrives, an earlier dialog is no longer referenced here.
	 */
	Dialog buddyRequestDialog;
	GameConfig gc=GameConfig.getInstance();
	/**
	 * Built once in onCreate and used for every avatar load on this screen.
	 */
	DisplayImageOptions options;	
	FrameLayout transparent,main_frame,wlev,user_frame;
	TextView wLevelText; 
	ImageView close;
	LinearLayout ll_contest,linear;
	/**
	 * Slot arrays indexed 0 to 2, each filled in onCreate from ids ending in 1 to 3 (for example
	 * l1, l2, l3); index 0 receives the first entry of the server's list.
	 */
	LinearLayout[] l=new LinearLayout[3];
	FrameLayout[] f=new FrameLayout[3];
	ImageView[] user_image=new ImageView[3];
	FrameLayout[] ff=new FrameLayout[3];
	TextView[] cup=new TextView[3];
	TextView[] name =new TextView[3];
	ImageView[] chips_icon=new ImageView[3];
	TextView[] chips_text = new TextView[3];
	ImageView line1,line2,patti;
	/**
	 * Bottom row of three entries; Bottom_TextValue[0], [1] and [2] are set in onCreate from
	 * gc.maxTables, gc.maxPlayers and gc.minBuyIn, in that order.
	 */
	LinearLayout[] bottom_l=new LinearLayout[3];
	TextView [] bottom_cup=new TextView[3];
	ImageView[] bottom_line=new ImageView[3];
	ImageView[] bottom_lines=new ImageView[3];
	TextView[] Bottom_TextValue=new TextView[3];
	LinearLayout userll;
	ImageView user_img,chips_img;
	TextView user_name,user_wlevel,last_week,user_chips_text;
	FrameLayout day_frame_bottom;
	TextView nodata;
	Button sharebtn;
	/**
	 * Receives every result passed to onActivityResult. onCreate creates the first instance, used
	 * by the login callback. shareWinnings replaces it with a fresh instance on each call, and
	 * from then on results go only to that new instance.
	 */
	CallbackManager callbackManager;
	LoginManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any other Facebook call in this class, which all happen later from onClick
		// or shareWinnings.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.weekly_contest);
		btnAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		prog= new ProgressDialog2(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DisplayImageOptions.Builder aCfg = new DisplayImageOptions.Builder();
		// Every avatar shows photo_profile while loading, when the url is empty and when loading
		// fails, and decoded images are kept in the memory cache.
		aCfg.displayer(new SimpleBitmapDisplayer());
		aCfg.showImageOnLoading(R.drawable.photo_profile);
		aCfg.showImageForEmptyUri(R.drawable.photo_profile);
		aCfg.showImageOnFail(R.drawable.photo_profile); 
		aCfg.cacheInMemory(true);		
		options = aCfg.build();
		transparent=(FrameLayout)findViewById(R.id.transparent);
		main_frame=(FrameLayout)findViewById(R.id.main_frame);
		wLevelText=(TextView)findViewById(R.id.title);
		close=(ImageView)findViewById(R.id.close);
		linear=(LinearLayout)findViewById(R.id.main_linear);
		wlev=(FrameLayout)findViewById(R.id.week_select_frame);
		user_wlevel=(TextView)findViewById(R.id.this_week);
		last_week=(TextView)findViewById(R.id.last_week);
		ll_contest=(LinearLayout)findViewById(R.id.contest_linear);
		line1=(ImageView)findViewById(R.id.line1);
		line2=(ImageView)findViewById(R.id.line2);
		user_frame=(FrameLayout)findViewById(R.id.user_statistics_frame);
		patti=(ImageView)findViewById(R.id.user_statistics_patti);
		sharebtn=(Button)findViewById(R.id.facebook_share);
		userll=(LinearLayout)findViewById(R.id.user_linear);
		user_img=(ImageView)findViewById(R.id.user_image);
		user_name=(TextView)findViewById(R.id.name);
		chips_img=(ImageView)findViewById(R.id.chips_icon);
		user_chips_text=(TextView)findViewById(R.id.chips_text);
		day_frame_bottom=(FrameLayout)findViewById(R.id.bottom_frame);
		// Each id is resolved by name at run time. If a name such as "ff3" is absent from the
		// layout, getIdentifier returns 0, findViewById returns null, and the setLayoutParams
		// calls below throw.
		for (int i = 0; i < l.length; i++) {
			l[i]=(LinearLayout)findViewById(getResources().getIdentifier("l" +(i+ 1), "id", getPackageName()));
			f[i]=(FrameLayout)findViewById(getResources().getIdentifier("f" +(i+ 1), "id", getPackageName()));
			user_image[i]=(ImageView)findViewById(getResources().getIdentifier("user_image" +(i+ 1), "id", getPackageName()));
			ff[i]=(FrameLayout)findViewById(getResources().getIdentifier("ff" +(i+ 1), "id", getPackageName()));
			cup[i]=(TextView)findViewById(getResources().getIdentifier("cup" +(i+ 1), "id", getPackageName()));
			name[i]=(TextView)findViewById(getResources().getIdentifier("name" +(i+ 1), "id", getPackageName()));
			chips_icon[i]=(ImageView)findViewById(getResources().getIdentifier("chips_icon" +(i+ 1), "id", getPackageName()));
			chips_text[i]=(TextView)findViewById(getResources().getIdentifier("chips_text" +(i+ 1), "id", getPackageName()));
			bottom_l[i]=(LinearLayout)findViewById(getResources().getIdentifier("bottom_linear" +(i+ 1), "id", getPackageName()));
			bottom_cup[i]=(TextView)findViewById(getResources().getIdentifier("bottom_cup" +(i+ 1), "id", getPackageName()));
			bottom_line[i]=(ImageView)findViewById(getResources().getIdentifier("bottom_line" +(i+ 1), "id", getPackageName()));
			bottom_lines[i]=(ImageView)findViewById(getResources().getIdentifier("bottom_chips_icon" +(i+ 1), "id", getPackageName()));
			Bottom_TextValue[i]=(TextView)findViewById(getResources().getIdentifier("bottom_chips_text" +(i+ 1), "id", getPackageName()));
		}
		// Must come after the lookup loop, because it dereferences name, chips_text, cup and
		// Bottom_TextValue without null checks.
		applyTextStyles();
		/*LAYOUT Alignment*/
		FrameLayout.LayoutParams lptext=new FrameLayout.LayoutParams((gc.screenHeight*84/1280), (gc.screenHeight*84/1280)*83/84,
				Gravity.TOP |Gravity.RIGHT );
		lptext.rightMargin=gc.screenHeight*18/1280;
		lptext.topMargin=gc.screenWidth*14/720;
		close.setLayoutParams(lptext);
		FrameLayout.LayoutParams lptitle=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP |Gravity.CENTER_HORIZONTAL 
				);
		lptitle.topMargin=gc.screenWidth*27/720;
		wLevelText.setLayoutParams(lptitle);
		FrameLayout.LayoutParams lparelayout=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER |Gravity.TOP);
		lparelayout.topMargin=gc.screenWidth*95/720;
		linear.setLayoutParams(lparelayout);
		// The height keeps a 57:604 ratio to the width. With screenHeight 1920 the width is 906
		// and the height is 906*57/604 = 85.
		LinearLayout.LayoutParams wplv=new LinearLayout.LayoutParams((gc.screenHeight*604/1280), (gc.screenHeight*604/1280)*57/604);
		wplv.bottomMargin=gc.screenWidth*30/720;
		wlev.setLayoutParams(wplv);
		FrameLayout.LayoutParams llvr=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL|Gravity.LEFT);
		llvr.leftMargin=(gc.screenHeight*45/1280);
		user_wlevel.setLayoutParams(llvr);
		FrameLayout.LayoutParams rlvr=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		rlvr.rightMargin=(gc.screenHeight*45/1280);
		last_week.setLayoutParams(rlvr);
		// One LayoutParams instance is shared by all three frames, so changing scorelayout later
		// would resize all three at once.
		LinearLayout.LayoutParams scorelayout=new LinearLayout.LayoutParams((gc.screenHeight*176/1280), (gc.screenHeight*176/1280));
		f[0].setLayoutParams(scorelayout);
		f[1].setLayoutParams(scorelayout);
		f[2].setLayoutParams(scorelayout);
		FrameLayout.LayoutParams user_imglp=new FrameLayout.LayoutParams((gc.screenHeight*176/1280), (gc.screenHeight*176/1280),Gravity.CENTER);
		user_image[0].setLayoutParams(user_imglp);
		user_image[1].setLayoutParams(user_imglp);
		user_image[2].setLayoutParams(user_imglp);
		// The width is only 2/208 of the height. With screenWidth 1080 the height is 1080*208/720
		// = 312 and the width is 312*2/208 = 3 px, a thin divider between slots.
		LinearLayout.LayoutParams win_partition=new LinearLayout.LayoutParams((gc.screenWidth*208/720)*2/208, (gc.screenWidth*208/720));
		win_partition.leftMargin=(gc.screenHeight*17/1280);
		win_partition.rightMargin=(gc.screenHeight*17/1280);
		line1.setLayoutParams(win_partition);
		line2.setLayoutParams(win_partition);
		// Badge frames shrink by rank, 66, 57 and 50 px at a 1280 reference, while their top
		// margins grow as 0, 12 and 20. Each smaller badge therefore sits lower in its slot.
		FrameLayout.LayoutParams ff1Param=new FrameLayout.LayoutParams((gc.screenHeight*66/1280), (gc.screenHeight*66/1280),
				Gravity.TOP | Gravity.RIGHT);
		
		ff[0].setLayoutParams(ff1Param);
		FrameLayout.LayoutParams ff2Param=new FrameLayout.LayoutParams((gc.screenHeight*57/1280), (gc.screenHeight*57/1280),
				Gravity.TOP | Gravity.RIGHT);
		ff2Param.topMargin=gc.screenWidth*12/720;
		ff[1].setLayoutParams(ff2Param);
		FrameLayout.LayoutParams ff3Param=new FrameLayout.LayoutParams((gc.screenHeight*50/1280), (gc.screenHeight*50/1280),
				Gravity.TOP | Gravity.RIGHT);
		ff3Param.topMargin=gc.screenWidth*20/720;
		ff[2].setLayoutParams(ff3Param);
		/*	win cap*/
		FrameLayout.LayoutParams cup1Param=new FrameLayout.LayoutParams((gc.screenHeight*45/1280), (gc.screenHeight*45/1280)*40/45,
				Gravity.CENTER);
		cup[0].setLayoutParams(cup1Param);
		FrameLayout.LayoutParams cup2Param=new FrameLayout.LayoutParams((gc.screenHeight*39/1280),(gc.screenHeight*39/1280)*34/39,
				Gravity.CENTER);
		cup[1].setLayoutParams(cup2Param);
		FrameLayout.LayoutParams cup3Param=new FrameLayout.LayoutParams((gc.screenHeight*32/1280),(gc.screenHeight*32/1280)*27/32,
				Gravity.CENTER);
		cup[2].setLayoutParams(cup3Param);
		LinearLayout.LayoutParams winName=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		winName.topMargin=gc.screenWidth*17/720;
		winName.bottomMargin=gc.screenWidth*10/720;
		name[0].setLayoutParams(winName);
		name[1].setLayoutParams(winName);
		name[2].setLayoutParams(winName);
		// With screenHeight 1920 the icon is 27 px wide and 27*17/18 = 25 px tall, with a right
		// margin of 27/6 = 4. The same instance is shared by the three slot icons and the player's
		// chip icon.
		LinearLayout.LayoutParams chipslvr=new LinearLayout.LayoutParams((gc.screenHeight*18/1280), (gc.screenHeight*18/1280)*17/18);
		chipslvr.rightMargin=((gc.screenHeight*18/1280)/6);
		chips_icon[0].setLayoutParams(chipslvr);
		chips_icon[1].setLayoutParams(chipslvr);
		chips_icon[2].setLayoutParams(chipslvr);
		chips_img.setLayoutParams(chipslvr);
		/*user image*/
		LinearLayout.LayoutParams user_image_Param=new LinearLayout.LayoutParams((gc.screenHeight*95/1280), (gc.screenHeight*95/1280));
		user_img.setLayoutParams(user_image_Param);
		FrameLayout.LayoutParams child2Param = new FrameLayout.LayoutParams((gc.screenHeight*300/1280), (gc.screenHeight*95/1280),
				Gravity.CENTER);
		userll.setLayoutParams(child2Param);
		LinearLayout.LayoutParams  user_frambottom=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		user_frambottom.topMargin=gc.screenWidth*40/720;
		user_frambottom.bottomMargin=gc.screenWidth*30/720;
		user_frame.setLayoutParams(user_frambottom);
		// A wide, thin strip: with screenHeight 1920 it is 1147 px wide and 1147*3/765 = 4 px
		// tall.
		FrameLayout.LayoutParams userrank_lp=new FrameLayout.LayoutParams((gc.screenHeight*765/1280), (gc.screenHeight*765/1280)*3/765,
				Gravity.CENTER);
		patti.setLayoutParams(userrank_lp);
		FrameLayout.LayoutParams share_rank_lp_user=new FrameLayout.LayoutParams((gc.screenHeight*194/1280), (gc.screenHeight*194/1280)*75/194,
				Gravity.CENTER);
		sharebtn.setLayoutParams(share_rank_lp_user);
		FrameLayout.LayoutParams bottom_linear_lp=new FrameLayout.LayoutParams((gc.screenHeight*615/1280), LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		bottom_linear_lp.bottomMargin=gc.screenWidth*5/720;
		day_frame_bottom.setLayoutParams(bottom_linear_lp);
		LinearLayout.LayoutParams bottom_cup_lr=new LinearLayout.LayoutParams((gc.screenHeight*67/1280), (gc.screenHeight*67/1280)*60/67);
		bottom_cup[0].setLayoutParams(bottom_cup_lr);
		bottom_cup[1].setLayoutParams(bottom_cup_lr);
		bottom_cup[2].setLayoutParams(bottom_cup_lr);
		// Each margin is four times the line's height. With screenHeight 1920 the line is 240 by 7
		// px (7.5 truncated), with 28 px above and below.
		LinearLayout.LayoutParams bottom_linelr=new LinearLayout.LayoutParams((gc.screenHeight*160/1280), (gc.screenHeight*160/1280)*5/160);
		bottom_linelr.topMargin=(((gc.screenHeight*160/1280)*5/160)*4);
		bottom_linelr.bottomMargin=(((gc.screenHeight*160/1280)*5/160)*4);
		bottom_line[0].setLayoutParams(bottom_linelr);
		bottom_line[1].setLayoutParams(bottom_linelr);
		bottom_line[2].setLayoutParams(bottom_linelr);
		LinearLayout.LayoutParams bottom_linelr2=new LinearLayout.LayoutParams((gc.screenHeight*23/1280), (gc.screenHeight*23/1280)*22/23);
		bottom_linelr2.rightMargin=((gc.screenHeight*23/1280)/6);
		bottom_lines[0].setLayoutParams(bottom_linelr2);
		bottom_lines[1].setLayoutParams(bottom_linelr2);
		bottom_lines[2].setLayoutParams(bottom_linelr2);
		// This finds the same view as the transparent field. It is sized gc.screenHeight wide and
		// gc.screenWidth tall, matching the width and height scaling used above.
		FrameLayout.LayoutParams childParam = new FrameLayout.LayoutParams(gc.screenHeight, gc.screenWidth,Gravity.CENTER);
		FrameLayout child=(FrameLayout) findViewById(R.id.transparent);
		child.setLayoutParams(childParam);
		// All four views route to onClick, which decides the action by which view was tapped.
		close.setOnClickListener(this);
		user_wlevel.setOnClickListener(this);
		last_week.setOnClickListener(this);
		sharebtn.setOnClickListener(this);
		// Starts in the same state that message 1078 sets: the player's row is visible and the
		// share button is hidden.
		userll.setVisibility(LinearLayout.VISIBLE);
		sharebtn.setVisibility(sharebtn.GONE);
		// Each value is formatted with gc.plainFormat and prefixed with a space, as the chip texts
		// elsewhere on this screen are.
		String Data=" " +gc.plainFormat.format(gc.maxTables);
		Bottom_TextValue[0].setText(Data);
		String Data1=" " +gc.plainFormat.format(gc.maxPlayers);
		Bottom_TextValue[1].setText(Data1);
		String Data2=" " +gc.plainFormat.format(gc.minBuyIn);
		Bottom_TextValue[2].setText(Data2);
		String username=PreferenceManager.getPlayerName();
		// Only the first word of the stored player name is shown, the same trimming applied to
		// each board entry's "un".
		username=gc.firstWord(username);
		user_name.setText(""+username);
		// The player's avatar url comes from gc.myAvatar, with the same "uploads" prefix rule used
		// for the winners.
		String url=gc.myAvatar;
		// A url containing "uploads" anywhere is treated as relative and prefixed with gc.baseUrl.
		// For example "uploads/p.png" becomes gc.baseUrl + "uploads/p.png", while any other value
		// goes to ImageLoader unchanged.
		if (url.contains("uploads")) {
			url=gc.baseUrl+url;
		}
		ImageLoader.getInstance().displayImage(url, user_img, options);
		sharebtn.setBackgroundResource(R.drawable.facebook_share_btn);

		nodata=(TextView)findViewById(R.id.no_data);

		msgHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Codes 70 and 71 only show or hide the progress dialog, using the
				// Re_establishing_lost_connection text. They leave the board untouched.
				if(msg.what == 70) {
					showProgress(getString(R.string.Re_establishing_lost_connection));
				}			
				if(msg.what == 71) {
					hideProgress();				
				}
				
				// The tab background, player-row visibility and share-button visibility change
				// before parsing, so they stay changed even if showWinners fails on a bad payload.
				if(msg.what==1078){
					hideProgress();
					wlev.setBackgroundResource(R.drawable.leftbtn);
					userll.setVisibility(LinearLayout.VISIBLE);
					sharebtn.setVisibility(sharebtn.GONE);
					try {
						showWinners(msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Hides the player's own row and shows the share button, then lets showUsers
				// decide how many ranked slots appear.
				if(msg.what==1079){
					hideProgress();
					wlev.setBackgroundResource(R.drawable.rightbtn);
					user_frame.setVisibility(LinearLayout.VISIBLE);
					userll.setVisibility(LinearLayout.INVISIBLE);
					sharebtn.setVisibility(sharebtn.VISIBLE);
					showUsers(msg.obj.toString());
				}
				
				// A buddy request can arrive at any time while this screen holds the handler; it
				// opens a dialog without touching the board.
				if(msg.what==69){
					showBuddyRequest(msg.obj.toString());
				}
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing for a plain Handler.
				return false;
			}
		});		
		// The progress dialog stays up until the handler receives 71, 1078 or 1079.
		showProgress(getResources().getString(R.string.PleaseWait));
		JSONObject obj = new JSONObject();
		ConnectionManager.setMessageHandler(msgHandler); // the reply to this screen's first request may come before onResume
		MessageSender.send(obj,MessageTypes.wlCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity comes to the front, it points gc.gameServer's activity and
		// context at this instance and repeats the onCreate handler registration.
		gc.gameServer.activity=this;
		gc.gameServer.context=this;
		ConnectionManager.setMessageHandler(msgHandler);	
	}
	/**
	 * All sizes are in raw pixels through scaledSize, so text follows the same screenHeight/1280
	 * scale as the layout and ignores the user's font scale setting.
	 */
	private void applyTextStyles()
	{
		wLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(40));
		user_wlevel.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(30));
		last_week.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(30));
		name[0].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		name[1].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		name[2].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		chips_text[0].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		chips_text[1].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		chips_text[2].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		user_chips_text.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		bottom_cup[0].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(30));
		bottom_cup[1].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(30));
		bottom_cup[2].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(30));
		Bottom_TextValue[0].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		Bottom_TextValue[1].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		Bottom_TextValue[2].setTextSize(TypedValue.COMPLEX_UNIT_PX ,  scaledSize(25));
		wLevelText.setTypeface(gc.boldTypeface);
		user_wlevel.setTypeface(gc.boldTypeface);
		last_week.setTypeface(gc.boldTypeface);
		name[0].setTypeface(gc.boldTypeface);
		name[1].setTypeface(gc.boldTypeface);
		name[2].setTypeface(gc.boldTypeface);
		chips_text[0].setTypeface(gc.boldTypeface);
		chips_text[1].setTypeface(gc.boldTypeface);
		chips_text[2].setTypeface(gc.boldTypeface);
		user_name.setTypeface(gc.boldTypeface);
		user_chips_text.setTypeface(gc.boldTypeface);
		sharebtn.setTypeface(gc.boldTypeface);
		bottom_cup[0].setTypeface(gc.boldTypeface);
		bottom_cup[1].setTypeface(gc.boldTypeface);
		bottom_cup[2].setTypeface(gc.boldTypeface);
		Bottom_TextValue[0].setTypeface(gc.boldTypeface);
		Bottom_TextValue[1].setTypeface(gc.boldTypeface);
		Bottom_TextValue[2].setTypeface(gc.boldTypeface);
		cup[0].setTextSize(TypedValue.COMPLEX_UNIT_PX , scaledSize(25));
		cup[1].setTextSize(TypedValue.COMPLEX_UNIT_PX , scaledSize(21));
		cup[2].setTextSize(TypedValue.COMPLEX_UNIT_PX , scaledSize(17));
		cup[0].setTypeface(gc.boldTypeface);
		cup[1].setTypeface(gc.boldTypeface);
		cup[2].setTypeface(gc.boldTypeface);
	}
	/**
	 * Scales a size given for a 1280 reference. With screenHeight 1920, scaledSize(40) =
	 * 1920*40/1280 = 60; because of float math, a 1000 screen gives 31.25 rather than a truncated
	 * value.
	 */
	private float scaledSize(float size )
	{
		return (gc.screenHeight * size / 1280);
	}
	/**
	 * Leaves with the same exit animation as the close button.
	 */
	@Override
	public void onBackPressed() {		
		WeeklyContest.this.finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
	
	@Override
	public void onClick(View v) {
		// Both board requests send this empty object; only the message type differs.
		JSONObject obj = new JSONObject();
		if(v == close) {
			close.startAnimation(btnAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		else if(v == user_wlevel){		
			showProgress(getResources().getString(R.string.PleaseWait));			
			MessageSender.send(obj,MessageTypes.wlCode);			
		}
		else if(v==last_week){
			showProgress(getResources().getString(R.string.PleaseWait));
			MessageSender.send(obj,MessageTypes.pwlCode);
		}
		else if(v==sharebtn){
			// The share uses gc.maxTables, the same value shown in Bottom_TextValue[0].
			sharebtn.startAnimation(btnAnimation);
			final int winvalue = gc.maxTables;
			// A non-empty stored Facebook id goes straight to sharing; an empty one starts a login
			// first.
			if(PreferenceManager.getFacebookId().length()>0){		
				shareWinnings(winvalue);
			}
			else{
				manager=LoginManager.getInstance();
				// The login result only arrives later through onActivityResult, so registering the
				// callback after this call still catches it.
				manager.logInWithReadPermissions(WeeklyContest.this, Arrays.asList("public_profile","user_friends", "email"));

				manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// The token is stored as the session key before the permission check, so
						// it is kept even when some permissions were refused.
						PreferenceManager.setSessionKey(loginResult.getAccessToken().getToken());

						// If the user refused any of the three permissions, the same login is
						// started again instead of sharing.
						if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
							LoginManager.getInstance().logInWithReadPermissions(WeeklyContest.this, Arrays.asList("public_profile","user_friends", "email"));
						} else {
							// shareWinnings is called from onCompleted, so sharing starts only
							// after the profile request finishes.
							GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
									new GraphRequest.GraphJSONObjectCallback() {

										@Override	
										public void onCompleted(JSONObject object, GraphResponse response) {
											try
											{	
												shareWinnings(winvalue);
											}	
											catch(Exception e)
											{
												e.printStackTrace();
												// The Graph callback may not run on the main thread,
												// so the toast is posted through runOnUiThread.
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
						// Login errors and cancellations are only logged; the user sees no message
						// and no share starts.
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
	/**
	 * Opens the Facebook share dialog with a link to this app's store page. A successful post
	 * finishes the activity, while errors and cancellations are only logged.
	 */
	private void shareWinnings(final int winvalue)
	{
		try {
			// A fresh manager is created on every call, and the share callback below is registered
			// on it, so onActivityResult delivers the share result here.
			callbackManager=new CallbackManagerImpl();
			
			final ShareDialog shareDialog = new ShareDialog(WeeklyContest.this);	
			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onCancel() {
					Logger.log("WWWWWW onCancel");
				}
				@Override
				public void onError(FacebookException arg0) {
					Logger.log("WWWWWW onError");
				}
				@Override
				public void onSuccess(Sharer.Result arg0) {
					Logger.log("WWWWWW onSuccess");
					// The activity closes only when the result carries a post id; a success
					// without one leaves the screen open.
					if (arg0.getPostId() != null) {
						finish();
					}
				}
			});

			// Both branches share the same store link for this package, and only when
			// ShareDialog.canShow allows link content. Otherwise nothing is shown and the user
			// gets no message.
			if(winvalue==-1){
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent.Builder content = new ShareLinkContent.Builder();
					// parsed but not used
					Uri.parse(gc.imageUrl+"images/fbshare.png?r=123");
					ShareLinkContent.Builder contentBuilder = content;
					contentBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName()));
					shareDialog.show(contentBuilder.build());
				}

			}
			else{
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent.Builder content = new ShareLinkContent.Builder();
					// parsed but not used
					Uri.parse(gc.imageUrl+"images/fbshare.png?r=123");
					ShareLinkContent.Builder titledContent = content;
					// built but not used
					new StringBuilder("I won ").append(winvalue)
							.append(" chips free by playing Rummy. Join me in world's largest Rummy and win free chips & Prizes every week.");
					ShareLinkContent.Builder contentBuilder = titledContent;
					contentBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName()));
					shareDialog.show(contentBuilder.build());
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The "" prefix turns a null message into the text "null" instead of throwing; any failure to
	 * show is only printed.
	 */
	private void showProgress(String message) {
		try {
			prog.showMessage(""+message);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every login and share result passes through here, so callbackManager must not be null
		// when any activity result arrives.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Walks the view tree depth first, clearing background resources and ImageView images so the
	 * drawables can be released. A null container returns at once.
	 */
	private void releaseViewBackgrounds(ViewGroup container) {
		if (container == null) {
			return;
		}
		try {
			// Resource 0 removes the background. Failures are ignored so the walk always goes on
			// to the children.
			container.setBackgroundResource(0); 
		} catch (Exception e) {
		} 
		// Children are visited from last to first. Nested ViewGroups recurse, so they get their
		// backgrounds cleared, while leaf views also lose their ImageView image.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View childView = container.getChildAt(i);
			if (childView instanceof ViewGroup) {
				releaseViewBackgrounds((ViewGroup) childView);
			} else {
				if (childView != null) {
					try {
						// The inner try keeps a failure to clear an image from skipping the
						// background clear that follows.
						try {
							if (childView instanceof ImageView) { 
								((ImageView) childView).setImageResource(0); 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						childView.setBackgroundResource(0);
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
		// The progress dialog and any open buddy dialog are closed first, so no window is left
		// attached to the destroyed activity.
		hideProgress();
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}
		try { 
			// Clears everything under main_frame; a lookup or cast failure is ignored and the
			// explicit clears below still run.
			ViewGroup container = (ViewGroup) findViewById(R.id.main_frame);
			releaseViewBackgrounds(container);
		} catch (Exception e) { 
		}

		// Only asks the runtime for a collection after the drawables have been released; it does
		// not force one.
		System.gc();

		// Clears these views by field as well, whether or not they sit under main_frame. One try
		// covers the whole list, so a failure part way stops the remaining clears.
		try {
			transparent.setBackgroundResource(0);
			close.setBackgroundResource(0);
			patti.setBackgroundResource(0);
			user_img.setBackgroundResource(0);
			chips_img.setBackgroundResource(0);
			line1.setBackgroundResource(0);
			line2.setBackgroundResource(0);
			for (int i = 0; i < l.length; i++) 
			{
				user_image[i].setBackgroundResource(0);
				ff[i].setBackgroundResource(0);
				cup[i].setBackgroundResource(0); 
				chips_icon[i].setBackgroundResource(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	private void hideProgress() {
		try {
			prog.hide();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the board from a payload with a boolean "flag" and data.winners, or shows the no-data
	 * text when the flag is false. A missing key or non-JSON input is caught, leaving whatever the
	 * views already showed.
	 */
	private void showWinners(String strData)
	{
		try {
			JSONObject obj = new JSONObject(strData);
			boolean flag= obj.getBoolean("flag");
			if(flag){
				// Slots 1 and 2 and the dividers are made visible again because showUsers hides
				// them when it receives fewer than three users.
				l[1].setVisibility(LinearLayout.VISIBLE);
				l[2].setVisibility(LinearLayout.VISIBLE);
				
				line1.setVisibility(LinearLayout.VISIBLE);
				line2.setVisibility(LinearLayout.VISIBLE);
				
				JSONObject data = obj.getJSONObject("data");
				JSONArray sampleArr = data.getJSONArray("winners");
				// Every winner is examined for the player's own id, but only the first three fill
				// slots. With only two winners, slot 2 is visible and keeps its previous text and
				// image.
				for (int i = 0; i < sampleArr.length(); i++) {
					JSONObject wonObj=sampleArr.getJSONObject(i);
					if(i<=2){
						name[i].setText(""+gc.firstWord(wonObj.getString("un")));
						chips_text[i].setText(" "+gc.formatNumber(wonObj.getLong("wc")));
						String url=wonObj.getString("pp");
						if (url.contains("uploads")) {
							url=gc.baseUrl+url;
						}
						ImageLoader.getInstance().displayImage(url, user_image[i], options);
					}
					// The entry is matched by "_id" against PreferenceManager.getPlayerId(). If
					// no entry matches, the player's chip views keep their previous state.
					if(wonObj.getString("_id").equals(PreferenceManager.getPlayerId())){
						// A chip count of zero or less hides both the chip icon and the text; a
						// positive count shows formatNumber of it after a space.
						if(wonObj.getLong("wc")<=0)
						{
							chips_img.setVisibility(ImageView.GONE);
							user_chips_text.setVisibility(TextView.GONE);
						}
						else{
							chips_img.setVisibility(ImageView.VISIBLE);
							String value = gc.formatNumber(wonObj.getLong("wc"));
							user_chips_text.setText(" "+value);
							user_chips_text.setVisibility(TextView.VISIBLE);
						}
					}
					
				}
				// Reached only after every winner parsed. An exception inside the loop skips these
				// lines, leaving earlier visibility as it was.
				ll_contest.setVisibility(LinearLayout.VISIBLE);
				user_frame.setVisibility(LinearLayout.VISIBLE);
				day_frame_bottom.setVisibility(FrameLayout.VISIBLE);
				nodata.setVisibility(TextView.INVISIBLE);
			}
			else{
				ll_contest.setVisibility(LinearLayout.INVISIBLE);
				user_frame.setVisibility(LinearLayout.INVISIBLE);
				day_frame_bottom.setVisibility(FrameLayout.INVISIBLE);
				nodata.setVisibility(TextView.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the board from data.users, laying out exactly one, two or three slots. A list of
	 * length 0 or more than three changes no view, leaving the board as it was before message
	 * 1079.
	 */
	private void showUsers(String strData){
		try {
			JSONObject obj = new JSONObject(strData);
			boolean flag= obj.getBoolean("flag");
			if(flag){
				JSONObject data = obj.getJSONObject("data");
				JSONArray sampleArr = data.getJSONArray("users");
				String url;
				// With one user, slots 1 and 2 and both dividers are set to GONE, so the remaining
				// slot takes up the row.
				if(sampleArr.length()==1){
					l[1].setVisibility(LinearLayout.GONE);
					l[2].setVisibility(LinearLayout.GONE);
					line1.setVisibility(LinearLayout.GONE);
					line2.setVisibility(LinearLayout.GONE);
					ll_contest.setVisibility(LinearLayout.VISIBLE);
					user_frame.setVisibility(LinearLayout.VISIBLE);
					day_frame_bottom.setVisibility(FrameLayout.VISIBLE);
					nodata.setVisibility(TextView.INVISIBLE);
					name[0].setText(""+gc.firstWord(sampleArr.getJSONObject(0).getString("un")));
					chips_text[0].setText(" "+gc.formatNumber(sampleArr.getJSONObject(0).getLong("wc")));
					url=sampleArr.getJSONObject(0).getString("pp");
					if(url.contains("uploads"))
					{
						url=gc.baseUrl+url;
					}
					ImageLoader.getInstance().displayImage(url, user_image[0], options);
				}
				else if(sampleArr.length()==2){
					l[1].setVisibility(LinearLayout.VISIBLE);
					l[2].setVisibility(LinearLayout.GONE);
					line1.setVisibility(LinearLayout.VISIBLE);
					line2.setVisibility(LinearLayout.GONE);
					ll_contest.setVisibility(LinearLayout.VISIBLE);
					user_frame.setVisibility(LinearLayout.VISIBLE);
					day_frame_bottom.setVisibility(FrameLayout.VISIBLE);
					nodata.setVisibility(TextView.INVISIBLE);
					name[0].setText(""+gc.firstWord(sampleArr.getJSONObject(0).getString("un")));
					chips_text[0].setText(" "+gc.formatNumber(sampleArr.getJSONObject(0).getLong("wc")));
					url=sampleArr.getJSONObject(0).getString("pp");
					if(url.contains("uploads"))
					{
						url=gc.baseUrl+url;
					}
					ImageLoader.getInstance().displayImage(url, user_image[0], options);
					name[1].setText(""+gc.firstWord(sampleArr.getJSONObject(1).getString("un")));
					chips_text[1].setText(" "+gc.formatNumber(sampleArr.getJSONObject(1).getLong("wc")));
					url=sampleArr.getJSONObject(1).getString("pp");
					if(url.contains("uploads"))
					{
						url=gc.baseUrl+url;
					}
					ImageLoader.getInstance().displayImage(url, user_image[1], options);
					
				}
				else if(sampleArr.length()==3){
					l[1].setVisibility(LinearLayout.VISIBLE);
					l[2].setVisibility(LinearLayout.VISIBLE);
					line1.setVisibility(LinearLayout.VISIBLE);
					line2.setVisibility(LinearLayout.VISIBLE);
					name[0].setText(""+gc.firstWord(sampleArr.getJSONObject(0).getString("un")));
					chips_text[0].setText(" "+gc.formatNumber(sampleArr.getJSONObject(0).getLong("wc")));
					url=sampleArr.getJSONObject(0).getString("pp");
					if(url.contains("uploads"))
					{
						url=gc.baseUrl+url;
					}
					ImageLoader.getInstance().displayImage(url, user_image[0], options);
					name[1].setText(""+gc.firstWord(sampleArr.getJSONObject(1).getString("un")));
					chips_text[1].setText(" "+gc.formatNumber(sampleArr.getJSONObject(1).getLong("wc")));
					url=sampleArr.getJSONObject(1).getString("pp");
					if(url.contains("uploads"))
					{
						url=gc.baseUrl+url;
					}
					ImageLoader.getInstance().displayImage(url, user_image[1], options);
					name[2].setText(""+gc.firstWord(sampleArr.getJSONObject(2).getString("un")));
					chips_text[2].setText(" "+gc.formatNumber(sampleArr.getJSONObject(2).getLong("wc")));
					url=sampleArr.getJSONObject(2).getString("pp");
					if(url.contains("uploads"))
					{
						url=gc.baseUrl+url;
					}
					ImageLoader.getInstance().displayImage(url, user_image[2], options);
					ll_contest.setVisibility(LinearLayout.VISIBLE);
					user_frame.setVisibility(LinearLayout.VISIBLE);
					day_frame_bottom.setVisibility(FrameLayout.VISIBLE);
					nodata.setVisibility(TextView.INVISIBLE);
				}
				

			}
			else{
				ll_contest.setVisibility(LinearLayout.INVISIBLE);
				user_frame.setVisibility(LinearLayout.INVISIBLE);
				day_frame_bottom.setVisibility(FrameLayout.INVISIBLE);
				nodata.setVisibility(TextView.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds and shows an Accept/Decline dialog for a buddy request whose JSON carries a sender
	 * object. The chosen button sends a hallrCode reply with decision 1 or 0.
	 */
	private void showBuddyRequest(String strData){
		try {
			final JSONObject obj = new JSONObject(strData);
			// A payload without the sender object or its name throws here, and the exception is
			// caught below, so no dialog appears.
			final String msg = obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.SENDER_NAME)+" "+getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);				
			final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
			// Stored before any setup, so onDestroy can dismiss this dialog once it is showing.
			buddyRequestDialog = dialog;
			dialog.setContentView(R.layout.activity_dialog);			
			TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
			dialog_title.setTypeface(gc.boldTypeface);
			TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);	
			dialog_message.setTypeface(gc.boldTypeface);		
			TextView dialog_btn1 = (TextView) dialog.findViewById(R.id.dialog_btn1);
			TextView dialog_btn2 = (TextView) dialog.findViewById(R.id.dialog_btn2);			
			dialog_btn1.setTypeface(gc.boldTypeface);
			dialog_btn2.setTypeface(gc.boldTypeface);
			dialog_btn1.setText(getResources().getString(R.string.Accept));
			dialog_btn2.setText(getResources().getString(R.string.Decline));
			dialog_title.setText(getResources().getString(R.string.BuddyRequest));
			dialog_message.setText(""+msg);
			dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.scaleHeight(36));
			dialog_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.scaleHeight(30));
			dialog_btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.scaleHeight(24));
			dialog_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.scaleHeight(24));

			// The layout params are changed in place and no setLayoutParams call follows; the
			// changes take effect because the dialog is laid out only when shown.
			FrameLayout.LayoutParams lparelayoutdialog=(FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			lparelayoutdialog.height=gc.scaleWidth(360);
			lparelayoutdialog.width=gc.scaleHeight(600);
			LinearLayout.LayoutParams line_dialog=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
			line_dialog.height=gc.scaleWidth(8);
			line_dialog.width=gc.scaleHeight(400);
			FrameLayout.LayoutParams msg_dialog=(FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
			msg_dialog.rightMargin=gc.scaleHeight(5);
			msg_dialog.leftMargin=gc.scaleHeight(5);
			FrameLayout.LayoutParams linear_dialog=(FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
			linear_dialog.bottomMargin =gc.scaleHeight(30);
			LinearLayout.LayoutParams btn1_dialog=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
			btn1_dialog.width=gc.scaleHeight(152);
			btn1_dialog.height=gc.scaleWidth(60);
			LinearLayout.LayoutParams btn2_dialog=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
			btn2_dialog.width=gc.scaleHeight(152);
			btn2_dialog.height=gc.scaleWidth(60);
			btn2_dialog.leftMargin=gc.scaleHeight(30);
			LinearLayout.LayoutParams title_dialog=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
			title_dialog.topMargin=gc.scaleWidth(30);

			dialog_btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject obj1 = new JSONObject();
						// The reply copies sender id, requestedBy and name from the received
						// payload; if any of these is missing, nothing is sent, but the dialog
						// still closes.
						obj1.put(JsonKeys.SENDER_ID, obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.SENDER_ID));
						obj1.put(JsonKeys.requestedBy, obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.requestedBy));
						obj1.put(JsonKeys.SENDER_NAME, obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.SENDER_NAME));
						obj1.put(JsonKeys.decision, 1);
						MessageSender.send(obj1, MessageTypes.hallrCode);
					} catch (Exception e) {
						e.printStackTrace();
					}					
					dialog.dismiss();	
				}
			});

			dialog_btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject obj1 = new JSONObject();
						obj1.put(JsonKeys.SENDER_ID, obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.SENDER_ID));
						obj1.put(JsonKeys.requestedBy, obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.requestedBy));
						obj1.put(JsonKeys.SENDER_NAME, obj.getJSONObject(JsonKeys.sender).getString(JsonKeys.SENDER_NAME));
						// Decline sends the same fields as Accept, with decision 0.
						obj1.put(JsonKeys.decision, 0);
						MessageSender.send(obj1, MessageTypes.hallrCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();					
				}
			});
			// Skips showing when the activity is already finishing, since a dialog cannot attach a
			// window to an activity that is going away.
			if(!isFinishing())
				dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
