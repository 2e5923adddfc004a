/*
 * Shows a screen offering two mini-games, hi-lo and scratch, sizes its views from the screen
 * dimensions held in the shared GameConfig singleton, and routes taps to the matching game
 * activity. Hi-lo opens only while config.miniGameCoins is positive; otherwise a lazily built
 * buy-coins dialog either opens the coin store with cached config.tracker.shopData or sends a
 * cnsCode request. The handler registered in onResume receives message 16, caches its payload as
 * the shop data and opens the same store. onDestroy strips backgrounds and images from the view
 * tree and dismisses the dialog.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;

public class MiniGame extends Activity implements View.OnClickListener{

	FrameLayout gameBackground;
	ImageView closeButton,hiloIcon,scratchIcon;
	FrameLayout scratchPanel,highLowPanel;
	Button playHiloButton,playScratchButton;
	TextView titleView,text1View,text2View;
	/**
	 * Singleton shared with other screens, so flags and coin counts read or written here are seen
	 * app-wide.
	 */
	GameConfig config=GameConfig.getInstance();

	Animation clickAnimation;

	/**
	 * Built on the first hi-lo tap with too few coins and reused afterwards, so its layout and
	 * listeners are set up only once.
	 */
	Dialog CoinsDialog;
	/**
	 * Time of the last accepted tap in elapsedRealtime milliseconds; starts at 0 so the first tap
	 * passes the debounce check.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minigame);
		// onResume closes the screen when this flag is true, so clearing it here keeps a stale
		// value from ending a fresh launch at once.
		config.isHomePressed=false;

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		gameBackground=(FrameLayout)findViewById(R.id.mini_game_bk);
		text1View=(TextView)findViewById(R.id.min_text1);
		text2View=(TextView)findViewById(R.id.min_text2);
		titleView=(TextView)findViewById(R.id.ming_title);
		hiloIcon=(ImageView)findViewById(R.id.hilo_icon);
		scratchIcon=(ImageView)findViewById(R.id.scratch_game);
		highLowPanel=(FrameLayout)findViewById(R.id.min_highlow);
		scratchPanel=(FrameLayout)findViewById(R.id.min_scratch);
		closeButton=(ImageView)findViewById(R.id.ming_close);
		playHiloButton=(Button)findViewById(R.id.play_hilow);
		playScratchButton=(Button)findViewById(R.id.play_scratch);


		text1View.setTypeface(config.boldTypeface);
		text2View.setTypeface(config.boldTypeface);
		titleView.setTypeface(config.boldTypeface);
		playHiloButton.setTypeface(config.boldTypeface);
		playScratchButton.setTypeface(config.boldTypeface);


		highLowPanel.setOnClickListener(this);
		scratchPanel.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		playHiloButton.setOnClickListener(this);
		playScratchButton.setOnClickListener(this);


		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is used directly as a pixel
		// size.
		titleView.setTextSize(0, config.scaleHeight(40));
		text1View.setTextSize(0, config.scaleHeight(36));
		text2View.setTextSize(0, config.scaleHeight(36));
		playHiloButton.setTextSize(0, config.scaleHeight(32));
		playScratchButton.setTextSize(0, config.scaleHeight(32));


		// Sizes scale from a 1280 by 720 design with integer math: widths use config.screenHeight
		// over 1280, heights config.screenWidth over 720.
		int screenWidth=config.screenWidth;
		int screenHeight=config.screenHeight;
		int width=0;
		int height=0;

		FrameLayout.LayoutParams bkLayoutParams=(FrameLayout.LayoutParams)findViewById(R.id.mini_game_bk).getLayoutParams();
		// The factors cancel, so the background is exactly config.screenHeight wide and
		// config.screenWidth tall.
		width=screenHeight*1280/1280;
		height=screenWidth*720/720;
		bkLayoutParams.width=width;
		bkLayoutParams.height=height;

		LinearLayout.LayoutParams titleLayout=(LinearLayout.LayoutParams)findViewById(R.id.ming_title).getLayoutParams();
		int topMargine=screenWidth*20/720;
		titleLayout.topMargin=topMargine;

		LinearLayout.LayoutParams line=(LinearLayout.LayoutParams)findViewById(R.id.line3).getLayoutParams();
		width=screenHeight*850/1280;
		height=width*8/850;
		line.topMargin=topMargine;
		line.width=width;
		line.height=height;

		FrameLayout.LayoutParams rel=(FrameLayout.LayoutParams)findViewById(R.id.layout_main).getLayoutParams();
		rel.width=screenHeight*900/1280;

		// panel width follows its height with a 185:215 ratio
		LinearLayout.LayoutParams panel=(LinearLayout.LayoutParams)findViewById(R.id.min_highlow).getLayoutParams();
		height=screenWidth*215/720;
		// With screenWidth 720 the panel is 215 high and 185 wide; with 1080 it is 322 high and
		// 277 wide.
		width=height*185/215;
		int margin=0;
		margin=screenWidth*30/720;
		panel.width=width;
		panel.height=height;
		panel.topMargin=margin;

		FrameLayout.LayoutParams hiloIcn=(FrameLayout.LayoutParams)findViewById(R.id.hi_lo_icn).getLayoutParams();
		width=screenHeight*146/1280;
		// Height keeps the 146:125 icon ratio, for example 146 by 125 at screenHeight 1280; this
		// width is reused below for the larger icons.
		height=width*125/146;
		hiloIcn.width=width;
		hiloIcn.height=height;

		FrameLayout.LayoutParams cardA=(FrameLayout.LayoutParams)findViewById(R.id.card_a).getLayoutParams();
		width=screenHeight*51/1280;
		// Both cards share this size and margin; at screenHeight 1280 and screenWidth 720 they are
		// 51 by 63 with a 10 pixel top margin.
		height=width*63/51;
		margin=screenWidth*10/720;
		cardA.topMargin=margin;
		cardA.width=width;
		cardA.height=height;

		FrameLayout.LayoutParams cardB=(FrameLayout.LayoutParams)findViewById(R.id.card_b).getLayoutParams();
		cardB.topMargin=margin;
		cardB.width=width;
		cardB.height=height;

		LinearLayout.LayoutParams profileLine=(LinearLayout.LayoutParams)findViewById(R.id.profileline).getLayoutParams();
		width=screenWidth*300/720;
		Logger.log("hightoftable"+width);
		// At screenWidth 720 this gives 300 and 2; assigning them swapped makes a view 2 wide and
		// 300 tall.
		height=2*width/300;
		profileLine.width=height;
		profileLine.height=width;

		LinearLayout.LayoutParams panel2=(LinearLayout.LayoutParams)findViewById(R.id.min_scratch).getLayoutParams();
		panel2.topMargin=screenWidth*30/720;
		// Evaluated left to right, so it truncates the same way as the hi-lo panel and both panels
		// come out the same size.
		panel2.width=screenWidth*215/720*185/215;
		panel2.height=screenWidth*215/720;

		FrameLayout.LayoutParams scratchIconParams=(FrameLayout.LayoutParams)findViewById(R.id.min_scratch1).getLayoutParams();
		width=screenHeight*116/1280;
		height=width*124/116;
		scratchIconParams.leftMargin=screenHeight*10/1280;
		scratchIconParams.width=width;
		scratchIconParams.height=height;

		// The same line3 params were set above; this reassigns width and height and adds a bottom
		// margin, keeping the earlier top margin.
		LinearLayout.LayoutParams line3=(LinearLayout.LayoutParams)findViewById(R.id.line3).getLayoutParams();
		width=screenWidth*8/720;
		line3.bottomMargin=screenWidth*120/720;
		line3.width=screenHeight*850/1280;
		line3.height=width;

		FrameLayout.LayoutParams close=(FrameLayout.LayoutParams)findViewById(R.id.ming_close).getLayoutParams();
		width=screenHeight*81/1280;
		close.topMargin=topMargine;
		close.rightMargin=screenHeight*20/1280;
		close.width=width;
		close.height=width;

		// The cast truncates: 146 times 1.5 gives 219, and 219*125/146 gives 187 for the height.
		width=(int) (hiloIcn.width*1.5);
		height=width*125/146;

		LinearLayout.LayoutParams icon1=(LinearLayout.LayoutParams)hiloIcon.getLayoutParams();
		icon1.width=width;
		icon1.height=height;
		topMargine=screenWidth*50/720;
		icon1.topMargin=topMargine;
		LinearLayout.LayoutParams icon2=(LinearLayout.LayoutParams)scratchIcon.getLayoutParams();
		icon2.width=width;
		icon2.height=height;
		icon2.topMargin=topMargine;

		// Play buttons share the icon width with a 146:60 ratio, for example 219 wide gives 90
		// high.
		height=width*60/146;
		LinearLayout.LayoutParams playbutton1=(LinearLayout.LayoutParams)playHiloButton.getLayoutParams();
		playbutton1.width=width;
		playbutton1.height=height;
		playbutton1.topMargin=topMargine;

		LinearLayout.LayoutParams playbutton2=(LinearLayout.LayoutParams)playScratchButton.getLayoutParams();
		playbutton2.width=width;
		playbutton2.height=height;
		playbutton2.topMargin=topMargine;

		// Re-enabled in onResume as well, undoing the disable applied when the scratch game is
		// launched.
		scratchPanel.setEnabled(true);

	}




	@Override
	protected void onResume() {
		super.onResume();

		if(config.isHomePressed)
		{
			// finish() does not return, so the panel reset and handler registration below still
			// run on a closing screen.
			config.isHomePressed=false;
			this.finish();
			this.overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		scratchPanel.setEnabled(true);
		// The buy-coins dialog's CNS reply (16) is cached and opens the coin store, as the cached list does.
		ConnectionManager.setMessageHandler(new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 16) {
					try {
						// If the payload does not parse, the exception is thrown before the
						// assignment, so neither the cache nor the store is touched.
						config.tracker.shopData = new JSONObject(msg.obj.toString());
						startActivity(new Intent(getApplicationContext(), Coin_per.class).putExtra("OBJ", msg.obj.toString()));
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning false lets the Handler's own handleMessage also run, and other message
				// codes are ignored here.
				return false;
			}
		}));
	}

	/**
	 * Recursively detaches backgrounds and ImageView images by setting resource 0, so drawables
	 * are no longer held by the view tree.
	 */
	private void clearBackgrounds(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        // Each view is guarded separately, so one failing view does not stop the rest of the tree
        // being cleared.
        try { viewGroup.setBackgroundResource(0); } catch (Exception ignored) {}
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                // A nested group clears its own background in the recursive call before walking
                // its children.
                clearBackgrounds((ViewGroup) child);
            } else if (child != null) {
                try {
                    if (child instanceof ImageView) {
                        try { ((ImageView) child).setImageResource(0); } catch (Exception e) { e.printStackTrace(); }
                    }
                    child.setBackgroundResource(0);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cast or lookup failing is swallowed so the dialog and field cleanup below still run.
        try { FrameLayout root = (FrameLayout) findViewById(R.id.main_frame); clearBackgrounds(root); } catch (Exception ignored) {}
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (CoinsDialog != null && CoinsDialog.isShowing()) { CoinsDialog.dismiss(); }
        try {
            gameBackground.setBackgroundResource(0);
            closeButton.setBackgroundResource(0);
            hiloIcon.setBackgroundResource(0);
            scratchIcon.setBackgroundResource(0);
            playHiloButton.setBackgroundResource(0);
            playScratchButton.setBackgroundResource(0);
        } catch (Exception e) { e.printStackTrace(); }
    }


	@Override
	public void onClick(View view) {
		// Taps within one second of the last accepted tap are dropped without updating
		// lastClickTime; accepted at 5000, a tap at 5600 is ignored and one at 6100 passes.
		// elapsedRealtime is monotonic, so clock changes do not affect this.
		if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){  
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();  
		// The two panels also send taps here; they match no branch but still restart the
		// one-second window.
		if (view== playHiloButton)
		{
			playHiloButton.startAnimation(clickAnimation);

			// Only a positive miniGameCoins opens hi-lo. Zero or negative shows the buy-coins
			// dialog instead.
			if(config.miniGameCoins>0)
			{
				Intent obj = null;
				obj=new Intent(getApplicationContext(),Activity_hilow.class);
				startActivity(obj);

				overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
			}
			else
			{
				if( CoinsDialog == null)
				{
					CoinsDialog = new Dialog(MiniGame.this,R.style.Theme_Transparent);
					CoinsDialog.setContentView(R.layout.activity_dialog);
					TextView titleView = (TextView)CoinsDialog.findViewById(R.id.dialog_title);
					titleView.setTypeface(config.boldTypeface);
					TextView content = (TextView)CoinsDialog.findViewById(R.id.dialog_message);
					content.setTypeface(config.boldTypeface);
					TextView button1 = (TextView)CoinsDialog.findViewById(R.id.dialog_btn1);
					TextView button2 = (TextView)CoinsDialog.findViewById(R.id.dialog_btn2);
					button1.setTypeface(config.boldTypeface);
					button2.setTypeface(config.boldTypeface);
					button1.setText(getResources().getString(R.string.Yes));
					button2.setText(getResources().getString(R.string.No));

					titleView.setText(getResources().getString(R.string.Buy_Coins));
					content.setText(getResources().getString(R.string.You_do_not_have_Enough_Coins));

					titleView.setTextSize(0, config.screenHeight*36/1280);
					content.setTextSize(0, config.screenHeight*30/1280);
					button1.setTextSize(0, config.screenHeight*24/1280);
					button2.setTextSize(0, config.screenHeight*24/1280);

					FrameLayout.LayoutParams centerFrameLayoutandParams = (FrameLayout.LayoutParams)CoinsDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
					centerFrameLayoutandParams.height = config.screenWidth*360/720;
					centerFrameLayoutandParams.width = config.screenHeight*600/1280;


					LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) CoinsDialog.findViewById(R.id.dialog_line).getLayoutParams();

					lineParams.height = config.screenWidth*8/720;
					lineParams.width = config.screenHeight*400/1280;

					FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) CoinsDialog.findViewById(R.id.dialog_linear).getLayoutParams();
					buttonLayoutParams.bottomMargin = config.screenWidth*30/720;


					FrameLayout.LayoutParams messageTextViewandParams = (FrameLayout.LayoutParams)CoinsDialog.findViewById(R.id.dialog_message).getLayoutParams();

					messageTextViewandParams.leftMargin = config.screenHeight*25/1280;
					messageTextViewandParams.rightMargin = config.screenHeight*25/1280;

					LinearLayout.LayoutParams button1andParams = (LinearLayout.LayoutParams)CoinsDialog.findViewById(R.id.dialog_btn1).getLayoutParams();

					button1andParams.width = config.screenHeight*152/1280;
					button1andParams.height = config.screenWidth*60/720;    

					LinearLayout.LayoutParams button2andParams = (LinearLayout.LayoutParams)CoinsDialog.findViewById(R.id.dialog_btn2).getLayoutParams();

					button2andParams.width = config.screenHeight*152/1280;
					button2andParams.height = config.screenWidth*60/720;
					button2andParams.leftMargin = config.screenHeight*30/1280;


					LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) CoinsDialog.findViewById(R.id.dialog_title).getLayoutParams();
					titleParams.topMargin = config.screenWidth*30/720;

					button1.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							if(CoinsDialog!=null && CoinsDialog.isShowing())
							{
								CoinsDialog.dismiss();
							}
							
							// length() counts the cached object's keys, so an empty cache falls
							// through to a request instead of opening an empty store.
							if(config.tracker.shopData.length()>0)
							{
								Intent openCoinsStore = new Intent(getApplicationContext(), Coin_per.class);
								openCoinsStore.putExtra("OBJ", config.tracker.shopData.toString());

								startActivity(openCoinsStore);
								overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
								// Finishing after starting the store removes this screen from the
								// back stack.
								finish();
								overridePendingTransition(R.anim.none, R.anim.activity_gone);								
							}
							else
							{
								// Sends an empty cnsCode message and leaves the screen open; the
								// handler set in onResume opens the store when message 16 arrives.
								MessageSender.send(new JSONObject(), MessageTypes.cnsCode);
							}
						}


					});


					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(CoinsDialog!=null && CoinsDialog.isShowing())
							{
								CoinsDialog.dismiss();
							}

							// Declining closes the whole mini-game screen, not just the dialog.
							finish();
							overridePendingTransition(R.anim.none, R.anim.activity_gone);
						}
					});

				}

				// Showing a dialog on an activity that is finishing fails, so it is shown only
				// while the activity is live, and never twice.
				if(!isFinishing())
				{
					if(CoinsDialog!=null)
					{
						if(!CoinsDialog.isShowing()) 
						CoinsDialog.show();
					}
				}

			}
		}
		else if(view== playScratchButton)
		{
			playScratchButton.startAnimation(clickAnimation);

			// Only the scratch panel is disabled while its game runs; onResume enables it again on
			// return.
			scratchPanel.setEnabled(false);

			Intent obj = null;
			obj=new Intent(getApplicationContext(),Activity_scratchGame.class);
			startActivity(obj);
			overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
		}
		else if(view== closeButton)
		{
			closeButton.startAnimation(clickAnimation);
			// Close, back and declining the dialog all leave with the same exit animation pair.
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}


	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
}
