/*
 * Runs one screen of a high-or-low card mini game that is driven by server messages. onCreate
 * binds and sizes the views, puts a Handler in the static messageHandler that ConnectionManager is
 * given, and asks the server to start a round. Message 13 deals the open card, game id, stake and
 * balances. Each High or Low tap lowers the local balance and sends the guess. Message 14 reveals
 * the next card through a chain of animations that onAnimationEnd runs, then either counts the
 * chip amount up on a win or shows the result and a replay frame. Balances and cached shop data
 * live in the GameConfig singleton, which this screen shares.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Activity_hilow extends Activity implements OnClickListener,AnimationListener{
	/**
	 * fromMiddleAnimation is the second half of the card flip and cardTransAnimation is the move
	 * played after a win; onCreate loads both with this activity as their listener.
	 */
	private Animation fromMiddleAnimation,cardTransAnimation;
	/**
	 * First half of the flip, started on the closed card by message 14; when it ends,
	 * onAnimationEnd swaps in the drawn face.
	 */
	Animation toMiddleAnimation;
	/**
	 * When true, the drawn card's face is put on the closed card at the flip's midpoint. Every
	 * listened animation that ends, other than toMiddleAnimation, toggles it, and it is set back
	 * to true before each new round request.
	 */
	private boolean cardShown=true;
	Dialog helpDialog,noCoinsDialog;
	GameConfig gameConfig = GameConfig.getInstance();
	ImageView exitButton,helpButton,helpCloseButton,coinIcon,homeButton,highButton,lowButton,coinImage,closeCardImage,openCardImage;
	TextView animText,coinText,playForText,startButton,closeButton,messageText,chipText,titleText,freeCountText,winChipsText;
	/**
	 * "winc" from the last round-start or reveal message; while inRound is set, a guess is charged
	 * only when this is 0.
	 */
	int winCoins;
	Animation scaleAnimation,clickAnimation;
	ProgressBar progressBar;
	/**
	 * won holds the boolean "win" of the last reveal; inRound is set by message 13 and cleared by
	 * message 14, and onClick uses the pair to decide whether a guess costs a coin or a free play.
	 */
	boolean won=false,inRound=false,roundActive=false;
	ProgressDialog2 connection;
	FrameLayout mainFrame,firstFrame,firstFrameOverlay,background,cardBg,cardBg2;
	LinearLayout freeCountLayout;
	int selectedBet=0;
	String gameId,playMode,cardName,winResult;
	/**
	 * Floats the "+reward" text upward after a winning reveal and hides it when done.
	 */
	TranslateAnimation floatAnimation;

	/**
	 * Shared by the count-up on a win: a Timer thread adds countStep to animatedValue until it
	 * reaches targetValue.
	 */
	int countStep = 0;
    int animatedValue = 0;
    int targetValue = 0;
    Timer counterTimer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hilo);
        
        // Wait dialog shown through showProgressMessage and hidden by messages 71, 16 and 13.
        connection = new ProgressDialog2(this);
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
        
        cardBg = (FrameLayout)findViewById(R.id.card_bg_highlow);
        cardBg2 = (FrameLayout)findViewById(R.id.card_bg_highlow1);
        
        background = (FrameLayout)findViewById(R.id.hilobg);
        firstFrameOverlay = (FrameLayout)findViewById(R.id.da_hilowFirstFrame1);
        
        freeCountLayout = (LinearLayout)findViewById(R.id.layout_Free_Count);
        // Hidden until message 13 starts a round, and hidden again when the round data comes back
        // empty.
        freeCountLayout.setVisibility(View.GONE);
        
        progressBar = (ProgressBar)findViewById(R.id.progress);
        
        coinText = (TextView)findViewById(R.id.highlow_coin);
        coinText.setVisibility(View.VISIBLE);
        
        homeButton = (ImageView)findViewById(R.id.hilo_home);
        homeButton.setOnClickListener(this);
        
        titleText = (TextView)findViewById(R.id.hilopo_title);
        titleText.setTypeface(gameConfig.boldTypeface);
        
        coinText.setTypeface(gameConfig.boldTypeface);
        
        mainFrame = (FrameLayout)findViewById(R.id.da_hilowmainFrame);
        // Hidden until a round starts; the High, Low, Start and Close clicks in onClick act only
        // while this frame is visible.
        mainFrame.setVisibility(View.GONE);

        firstFrame = (FrameLayout)findViewById(R.id.da_hilowFirstFrame);
        // The replay frame; message 14 shows it 2000 ms after a losing reveal, and Start or a new
        // round hides it.
        firstFrame.setVisibility(View.GONE);
        
        exitButton = (ImageView)findViewById(R.id.acthilo_close);
        exitButton.setOnClickListener(this);

        chipText = (TextView)findViewById(R.id.da_hilowchiptxt);
        chipText.setTypeface(gameConfig.boldTypeface);
        chipText.setVisibility(View.VISIBLE);
        
        openCardImage = (ImageView)findViewById(R.id.da_highlow_opencard);
        closeCardImage = (ImageView)findViewById(R.id.da_highlow_closecard);
        
        coinIcon = (ImageView)findViewById(R.id.da_hilowcoinicon);
        
        messageText = (TextView)findViewById(R.id.da_hilow_distext);
        messageText.setText(getResources().getString(R.string.PlayHilomessage));
        messageText.setTypeface(gameConfig.boldTypeface);
        
        freeCountText = (TextView)findViewById(R.id.da_hilowfreecount);
        freeCountText.setTypeface(gameConfig.boldTypeface);
        
        winChipsText = (TextView)findViewById(R.id.da_hilow_winchips);
        winChipsText.setTypeface(gameConfig.boldTypeface);
        
        playForText = (TextView)findViewById(R.id.da_hilowtextplayfor);
        playForText.setTypeface(gameConfig.boldTypeface);
        playForText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleHeight(36));
        
        scaleAnimation = AnimationUtils.loadAnimation(this,  R.anim.scale);
        
        coinImage = (ImageView)findViewById(R.id.da_hilowcoinimage);
        
        highButton = (ImageView)findViewById(R.id.da_high_btn);
        highButton.setOnClickListener(this);
        
        lowButton = (ImageView)findViewById(R.id.da_low_btn);
        lowButton.setOnClickListener(this);
        
        startButton = (TextView)findViewById(R.id.da_hilowstart_btn);
        startButton.setOnClickListener(this);
        startButton.setTypeface(gameConfig.boldTypeface);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleHeight(32));
        
        closeButton = (TextView)findViewById(R.id.da_hilowclose_btn1);
        closeButton.setOnClickListener(this);
        closeButton.setTypeface(gameConfig.boldTypeface);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.scaleHeight(32));
        
        helpButton = (ImageView)findViewById(R.id.da_hilo_help);
    	helpButton.setOnClickListener(this);
    	
    	
    	
    	// Text sizes are pixel values scaled from a 1280 reference height with integer math; a
    	// screenHeight of 1920 gives this title 40*1920/1280 = 60 px.
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*40/1280);
    	freeCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*28/1280);
    	coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*24/1280);
    	chipText.setPadding((gameConfig.screenHeight*20)/1280, 0, 0, 0);
    	chipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*20/1280);
    	((TextView)findViewById(R.id.da_hilow_animtext)).setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*24/1280);
    	winChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*35/1280);
    	messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*28/1280);
	
    	coinText.setOnClickListener(this);

    	// Built on the main thread in onCreate, so its callback runs there and may touch views.
    	// Several what codes are checked in turn: 70 and 71 show or hide the reconnect message, 16
    	// caches shop data and opens the shop, 14 is a reveal, 15 redraws the coin balance and 13
    	// starts a round.
    	messageHandler = new Handler(new Handler.Callback() {
    		@Override
    		public boolean handleMessage(Message msg) {
    			if (msg.what==70) {
    				showProgressMessage(getString(R.string.Re_establishing_lost_connection));
    			}
    			
    			if(msg.what==71){
    				try {
    					connection.hide();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			
    			// Message 16 carries shop data. It is stored in gameConfig.tracker.shopData so
    			// that later coin taps can open Coin_per without asking again; then Coin_per is
    			// opened with the raw text and this screen finishes.
    			if (msg.what == 16) {
    				try {
    					connection.hide();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}

    				try {
    					JSONObject jsonObject = new JSONObject(msg.obj.toString());
    					gameConfig.tracker.shopData=jsonObject;
    					if(msg.obj.toString().length() > 0){
    						Intent intentRefill = new Intent(getApplicationContext(),Coin_per.class);
    						intentRefill.putExtra("OBJ",  msg.obj.toString());
    						startActivity(intentRefill);
    						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
    						finish();
    						overridePendingTransition(R.anim.none, R.anim.activity_gone);
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}

    			}

    			// Reveal result. Clearing inRound means the next guess is charged according to won
    			// instead of winc.
    			if (msg.what == 14) {
    				progressBar.setVisibility(View.GONE);
    				inRound=false;
    				try {
    					JSONObject jsonObject = new JSONObject(msg.obj.toString());
    					JSONObject dataObject=jsonObject.getJSONObject(JsonKeys.DATA);
    					// The drawn card name is kept in cardName for onAnimationEnd, which turns
    					// it into a drawable once the flip reaches its midpoint.
    					cardName=dataObject.getString("nCard");
        				if(cardName!=null){
        					closeCardImage.clearAnimation();
            				closeCardImage.setAnimation(toMiddleAnimation);
            				closeCardImage.startAnimation(toMiddleAnimation);
        				}
        				
        				// "win" is read twice: as text for winResult, which is compared with
        				// "true" here and in onAnimationEnd, and as a boolean for won;
        				// JSONObject.getBoolean accepts either a boolean or the strings
        				// "true"/"false".
        				winResult=dataObject.getString("win");
        				won=dataObject.getBoolean("win");
        				winCoins=dataObject.getInt("winc");
        				playMode=dataObject.getString(JsonKeys.PLAY_MODE);
        				
    					if (winResult.equals("true")){
    						messageText.setText(getResources().getString(R.string.Keep_Playing_and_Win_upto));
    						String reward=dataObject.getString("reward");
    						String amount=dataObject.getString(JsonKeys.AMOUNT);
    						chipText.setText(String.valueOf(amount));
    						// The chip total from "uc" goes to the shared GameConfig, not to this
    						// screen's views.
    						gameConfig.chips=dataObject.getInt("uc");
    						
    						// Count the shown chip amount up from half to the full amount
    						int add = dataObject.getInt(JsonKeys.AMOUNT)/2;
							animatedValue = add;
							targetValue = dataObject.getInt(JsonKeys.AMOUNT);
							// Worked example: an amount of 100 starts the count at 50 with step
							// 100/20 = 5, so ticks show 55, 60 … 95, and when the value reaches
							// 100 the timer is cancelled and 100 is shown. For an amount of 10,
							// 10/20 is 0, so the step is 1. The first tick comes after 70 ms, then
							// every 50 ms.
							countStep = Math.max(1, targetValue/20);
							counterTimer = new Timer();
							counterTimer.scheduleAtFixedRate(new TimerTask() {
								
								@Override
								public void run() {
									// Runs on the Timer's background thread; the view update is
									// posted with runOnUiThread because views may only be changed
									// on the UI thread.
									animatedValue+=countStep;
									runOnUiThread(new Runnable(){

		                                @Override
		                                public void run() {
		                                    // The count also stops once it reaches 128000; the
		                                    // else branch then jumps straight to the target.
		                                    if(animatedValue<targetValue && animatedValue < 128000){
												chipText.setText(animatedValue + "");
		                                    }
		                                    else{
		                                        counterTimer.cancel();
												chipText.setText(targetValue+"");
		                                    }
		                                }
		                            });
								}
							}, 70, 50);
    						// The full amount shows at once; from the first tick 70 ms later, the
    						// timer replaces it with the rising values.
    						chipText.setText(dataObject.getInt(JsonKeys.AMOUNT)+ "");
    						animText=(TextView)findViewById(R.id.da_hilow_animtext);
    						animText.setVisibility(View.VISIBLE);
    						animText.setText("+"+String.valueOf(reward));

    						// measure(0, 0) passes an UNSPECIFIED spec, so the measured height is
    						// the frame's natural height even while it is GONE.
    						firstFrame.measure(0, 0); 
    						int getheight=firstFrame.getMeasuredHeight();
    						
    						// The text rises one third of that height over 2 s; a measured height
    						// of 600 px moves it 200 px up.
    						floatAnimation = new TranslateAnimation(0, 0, 0, -getheight/3);
    						floatAnimation.setDuration(2000);
    						// No start time is set on the animation, so it begins the next time
    						// animText is drawn, which making it VISIBLE above brings about.
    						animText.setAnimation(floatAnimation);
    						floatAnimation.setFillAfter(false);
    						floatAnimation.setAnimationListener(new AnimationListener() {
    							@Override
    							public void onAnimationStart(Animation arg0) {}
    							@Override
    							public void onAnimationRepeat(Animation arg0) {}
    							@Override
    							public void onAnimationEnd(Animation arg0) {
    								animText.setVisibility(View.GONE);
    							}
    						});
    					}else{
    						// Losing reveal: the text shows chips won if "winChips" is above 0,
    						// otherwise a better-luck message.
    						messageText.setText(getResources().getString(R.string.PlayHilomessage));
    						int winChips=dataObject.getInt("winChips");
    						if(winChips > 0){
    							winChipsText.setText(getResources().getString(R.string.You_won)+" "+gameConfig.plainFormat.format(winChips)+" "+getResources().getString(R.string.Chips));
    						}
    						else{
    							winChipsText.setText(getResources().getString(R.string.Opps_Better_Luck_Next_Time));
    						}
    						// After 2000 ms the replay frame appears. Mode "0" shows play for 1
    						// with the coin image, and any other mode shows the free-play text
    						// with the image hidden.
    						new Handler().postDelayed(new Runnable() {
    							@Override
    							public void run() {
    								firstFrame.setVisibility(View.VISIBLE);
    								if(playMode.equals("0")){
                                 		playForText.setText(getResources().getString(R.string.Play_for)+" 1");
                     	    			coinImage.setVisibility(View.VISIBLE);
                     	    		}
                     	    		else{
                     	    			playForText.setText(getResources().getString(R.string.Play_For_Free));
                     	    			coinImage.setVisibility(View.GONE);
                     	    		}

    							}
    						}, 2000);
    					} 
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}

    			if (msg.what == 15) {
    				// Only redraws the balance already held in gameConfig.miniGameCoins; the
    				// message body is not read.
    				freeCountText.setText(" "+gameConfig.miniGameCoins);
    				coinText.setText(" "+gameConfig.miniGameCoins);
    				coinIcon.setVisibility(View.VISIBLE);
    			}

    			// Round start. Data with any keys starts a round; an empty data object means no
    			// round, so the buy-coins dialog is shown instead.
    			if (msg.what == 13) {
    				try {
    					connection.hide();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}

    				try {
    					JSONObject jsonObject = new JSONObject(msg.obj.toString());
    					JSONObject dataObject=jsonObject.getJSONObject(JsonKeys.DATA);

    					if (dataObject.length()>0) {
    						roundActive=true;
    						inRound=true;
    						mainFrame.setVisibility(View.VISIBLE);
    						freeCountLayout.setVisibility(View.VISIBLE);
    						// Both guess buttons are made usable again here, because a guess dims
    						// and disables them.
    						lowButton.setAlpha(1f);
                            highButton.setAlpha(1f);
                            lowButton.setClickable(true);
                            highButton.setClickable(true);
    						progressBar.setVisibility(View.GONE);
    						firstFrame.setVisibility(View.GONE);
    						String card=dataObject.getString("card");
    						gameId=dataObject.getString(JsonKeys.GAME_ID);

    						String amount=dataObject.getString(JsonKeys.AMOUNT);
    						winCoins=dataObject.getInt("winc");

    						chipText.setText(String.valueOf(amount));

    						// The card name is lowercased and its hyphens removed to match a
    						// drawable name, so "Ab-C" becomes "abc".
    						card=card.toLowerCase().replace("-", "");

    						// If no drawable has that name, getIdentifier returns 0 and
    						// getDrawable throws. The outer catch then skips the rest of this
    						// setup, including playMode and the balances.
    						int ID=getResources().getIdentifier(card, "drawable", getPackageName());
    						Drawable bit=getResources().getDrawable(ID);
    						openCardImage.setImageDrawable(bit);
    						playMode=dataObject.getString(JsonKeys.PLAY_MODE);
    						// In mode "1" the free play count is kept in gameConfig.freeHiLoCount. In
    						// mode "0" the coin balance is kept in gameConfig.miniGameCoins.
    						// Both are also lowered locally by decrementFreePlay and
    						// decrementCoins.
    						if(dataObject.has("dfhl") && (playMode.equals("1"))){
    							gameConfig.freeHiLoCount = dataObject.getInt("dfhl");
    						}
    						if(dataObject.has(JsonKeys.COINS) && playMode.equals("0")){
    							PreferenceManager.setIsFree("0");
    							gameConfig.miniGameCoins=dataObject.getInt(JsonKeys.COINS);
    							coinIcon.setVisibility(View.VISIBLE);
    							messageText.setText(getResources().getString(R.string.Use_Gold_Coins_to));
    						}

    						// A positive free-play count takes display priority over the coin
    						// balance and hides the coin icon; otherwise the coin balance is shown
    						// in both texts.
    						if(gameConfig.freeHiLoCount > 0){
    							freeCountText.setText(getResources().getString(R.string.Free_Play_Count)+" "+gameConfig.freeHiLoCount);
    							coinIcon.setVisibility(View.GONE);
    						}
    						else{
    							freeCountText.setText(" "+gameConfig.miniGameCoins);
    							coinText.setText(" "+gameConfig.miniGameCoins);
    							coinIcon.setVisibility(View.VISIBLE);
    						}

    					}//Round Started
    					else{
    						// The dialog is built once and kept in noCoinsDialog; later empty
    						// replies only show it again.
    						freeCountLayout.setVisibility(View.GONE);
    						mainFrame.setVisibility(View.GONE);
    						
    						if(noCoinsDialog == null){
    							noCoinsDialog = new Dialog(Activity_hilow.this, R.style.Theme_Transparent);
    							noCoinsDialog.setContentView(R.layout.activity_dialog);
    							TextView messageTitle = (TextView)noCoinsDialog.findViewById(R.id.dialog_title);
    							messageTitle.setTypeface(gameConfig.boldTypeface);
    							
    							TextView message = (TextView)noCoinsDialog.findViewById(R.id.dialog_message);
    							message.setTypeface(gameConfig.boldTypeface);
    							
    							TextView button1 = (TextView)noCoinsDialog.findViewById(R.id.dialog_btn1);
    							TextView button2 = (TextView)noCoinsDialog.findViewById(R.id.dialog_btn2);
    							button1.setTypeface(gameConfig.boldTypeface);
    							button2.setTypeface(gameConfig.boldTypeface);
    							
    							button1.setText(getResources().getString(R.string.Yes));
    							button2.setText(getResources().getString(R.string.No));

    							messageTitle.setText(getResources().getString(R.string.Buy_Coins));
    							message.setText(getResources().getString(R.string.You_do_not_have_Enough_Coins));
    							
    							// Dialog sizes follow the same scaling: widths use screenHeight
    							// over 1280 and heights use screenWidth over 720, so with 1280 and
    							// 720 the frame below is 600 by 360.
    							messageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*36/1280);
    							message.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*30/1280);
    							button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*24/1280);
    							button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*24/1280);
    							
    							View popFrame = noCoinsDialog.findViewById(R.id.dialog_frame1);
    							int w=gameConfig.screenHeight*600/1280, h=gameConfig.screenWidth*360/720;
    							FrameLayout.LayoutParams hgrllprm = (FrameLayout.LayoutParams)popFrame.getLayoutParams();
    							hgrllprm.height = h;
    							hgrllprm.width = w;

    							View line = noCoinsDialog.findViewById(R.id.dialog_line);
    							int w1=gameConfig.screenHeight*400/1280, h1=gameConfig.screenWidth*8/720;
    							LinearLayout.LayoutParams layoutParams1=(LinearLayout.LayoutParams)line.getLayoutParams();
    							layoutParams1.height = h1;
    							layoutParams1.width = w1;

    							View line2 = noCoinsDialog.findViewById(R.id.dialog_linear);
    							FrameLayout.LayoutParams layoutParams11=(FrameLayout.LayoutParams)line2.getLayoutParams();
    							layoutParams11.bottomMargin = gameConfig.screenWidth*30/720;

    							int btnw = gameConfig.screenHeight*152/1280, btnh = gameConfig.screenWidth*60/720;
    							LinearLayout.LayoutParams hgrllprmbtn1 = (LinearLayout.LayoutParams)button1.getLayoutParams();
    							hgrllprmbtn1.width = btnw;
    							hgrllprmbtn1.height = btnh;
    							
    							btnw = gameConfig.screenHeight*152/1280 ; btnh = gameConfig.screenWidth*60/720;
    							LinearLayout.LayoutParams hgrllprmbtn2 = (LinearLayout.LayoutParams)button2.getLayoutParams();
    							hgrllprmbtn2.width = btnw;
    							hgrllprmbtn2.height = btnh;
    							hgrllprmbtn2.leftMargin = gameConfig.screenHeight*30/1280;
    							
    							LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams)messageTitle.getLayoutParams();
    							titleParam.topMargin = gameConfig.screenWidth*30/720;
    							
    							// Yes uses the cached shop data to open Coin_per and close this
    							// screen. With nothing cached it sends an empty cnsCode request
    							// and leaves this screen open.
    							button1.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (noCoinsDialog!=null && noCoinsDialog.isShowing()) {
											noCoinsDialog.dismiss();
										}
										if(gameConfig.tracker.shopData.length() > 0){
											Intent intent = new Intent(getApplicationContext(),Coin_per.class);
											intent.putExtra("OBJ",  gameConfig.tracker.shopData.toString());
											startActivity(intent);
											overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
											finish();
											overridePendingTransition(R.anim.none, R.anim.activity_gone);
										}
										else{
											JSONObject jsonObject = new JSONObject();
											MessageSender.send(jsonObject, MessageTypes.cnsCode);
										}
									}
								});
    							// No closes both the dialog and this screen.
    							button2.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (noCoinsDialog!=null && noCoinsDialog.isShowing()) {
											noCoinsDialog.dismiss();
										}
										finish();
										overridePendingTransition(R.anim.none, R.anim.activity_gone);
									}
								});
    						}
    						
    						// The dialog is shown only while the activity is not finishing and
    						// only if it is not already on screen, so repeated empty replies do
    						// not stack it.
    						if (isFinishing()==false && noCoinsDialog!=null && !noCoinsDialog.isShowing()) {
        						noCoinsDialog.show();
        					}
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}


    			// Returning false lets Handler's own handleMessage run after this callback.
    			return false;
    		}
    	});

    	// The wait message stays up until the first reply to the round request hides it.
    	showProgressMessage(getResources().getString(R.string.PleaseWait));

		if (mainFrame.getVisibility()==View.VISIBLE) {
			mainFrame.setVisibility(View.GONE);
		}
		else {
			// Fresh screen setup: blank stake text, usable guess buttons and the card back on the
			// closed card before the first round request.
			chipText.setText(" ");
			try {
				lowButton.setAlpha(1f);
	            highButton.setAlpha(1f);
	            lowButton.setClickable(true);
	            highButton.setClickable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			cardShown=true;
			closeCardImage.setImageResource(R.drawable.card);
			ConnectionManager.setMessageHandler(messageHandler); // the reply to this screen's first request may come before onResume
			// An empty shlCode request asks for a round; the answer comes back as message 13.
			MessageSender.send(new JSONObject(), MessageTypes.shlCode);
		}
		
		// All three animations report to this activity; onAnimationEnd tells them apart by
		// identity.
		fromMiddleAnimation=AnimationUtils.loadAnimation(this, R.anim.from_middle);
		fromMiddleAnimation.setAnimationListener(this);

		toMiddleAnimation=AnimationUtils.loadAnimation(this, R.anim.to_middle);
		toMiddleAnimation.setAnimationListener(this);

		cardTransAnimation=AnimationUtils.loadAnimation(this, R.anim.hilowcard_trans);
		cardTransAnimation.setAnimationListener(this);
		
		// From here each size is scaled in the same way: widths use screenHeight over a 1280
		// reference and heights use screenWidth over 720. The LayoutParams objects are changed in
		// place, and they are read at the first layout, which comes after onCreate.
		FrameLayout.LayoutParams prm  = (LayoutParams) findViewById(R.id.hilobg).getLayoutParams();
		int w = gameConfig.screenHeight*1280/1280, h = gameConfig.screenWidth*720/720;
		prm.width = w;
		prm.height = h;

		
		LinearLayout.LayoutParams prm1  = (LinearLayout.LayoutParams) findViewById(R.id.hilopo_title).getLayoutParams();
		prm1.topMargin = gameConfig.screenWidth*20/720;
		
		prm1  = (LinearLayout.LayoutParams) findViewById(R.id.line3).getLayoutParams();
		prm1.topMargin = gameConfig.screenWidth*40/720;
		
		// Divider line: with screenHeight 1920 and screenWidth 1080 it is 850*1920/1280 = 1275 px
		// wide and 8*1080/720 = 12 px tall.
		w = gameConfig.screenHeight*850/1280; h = gameConfig.screenWidth*8/720;
		prm1.width = w;
		prm1.height = h;
		
		prm  = (LayoutParams) findViewById(R.id.layout_Right_button).getLayoutParams();
		prm.topMargin = gameConfig.screenWidth*20/720;
		prm.rightMargin = gameConfig.screenHeight*20/1280;
		
		prm1  = (LinearLayout.LayoutParams) findViewById(R.id.da_hilo_help).getLayoutParams();
		prm1.rightMargin = gameConfig.screenHeight*20/1280;
		prm1.height = prm1.width = gameConfig.screenWidth*81/720;

		prm1  = (LinearLayout.LayoutParams) findViewById(R.id.acthilo_close).getLayoutParams();
		prm1.height = prm1.width = gameConfig.screenWidth*81/720;

		prm  = (LayoutParams) findViewById(R.id.layout_Free_Count).getLayoutParams();
		prm.topMargin = gameConfig.screenWidth*180/720;
        
		prm1  = (LinearLayout.LayoutParams) findViewById(R.id.da_hilowcoinicon).getLayoutParams();
		prm1.leftMargin = gameConfig.screenHeight*6/1280;
		
		w = gameConfig.screenHeight*40/1280; h = gameConfig.screenWidth*40/720;
		prm1.width = w;
		prm1.height = h;
		
		prm  = (LayoutParams) findViewById(R.id.layout_left_Button).getLayoutParams();
		prm.topMargin = gameConfig.screenWidth*20/720;
		prm.rightMargin = gameConfig.screenHeight*20/1280;
		
		prm1  = (LinearLayout.LayoutParams) findViewById(R.id.hilo_home).getLayoutParams();
		prm1.leftMargin = gameConfig.screenHeight*10/1280;
		prm1.height = prm1.width = gameConfig.screenWidth*81/720;

		prm1  = (LinearLayout.LayoutParams) findViewById(R.id.highlow_coin).getLayoutParams();
		w = gameConfig.screenHeight*237/1280; h = gameConfig.screenWidth*81/720;
		prm1.width = w;
		prm1.height = h;

		// The round frame holding the cards and guess buttons.
		prm  = (LayoutParams) findViewById(R.id.da_hilowmainFrame).getLayoutParams();
		w = gameConfig.screenHeight*600/1280; h = gameConfig.screenWidth*500/720;
		prm.width = w;
		prm.height = h;

		// The open card gets a small 4-unit top and right inset from its background.
		prm  = (LayoutParams) findViewById(R.id.da_highlow_opencard).getLayoutParams();
		w = gameConfig.screenHeight*150/1280; h = gameConfig.screenWidth*237/720;
		prm.rightMargin = gameConfig.screenHeight*4/1280;
		prm.topMargin = gameConfig.screenWidth*4/720;
		prm.width = w;
		prm.height = h;

		LinearLayout.LayoutParams prm11  = (LinearLayout.LayoutParams) findViewById(R.id.card_bg_highlow).getLayoutParams();
		w = gameConfig.screenHeight*156/1280; h = gameConfig.screenWidth*190/720;
		prm11.width = w;
		prm11.height = h;

		// With screenHeight 1920 and screenWidth 1080 the High button is 180 px wide and 97 px
		// tall, since 65*1080/720 = 97.5 is truncated.
		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.da_high_btn).getLayoutParams();
		w = gameConfig.screenHeight*120/1280; h = gameConfig.screenWidth*65/720;
		prm11.width = w;
		prm11.height = h;

		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.da_hilowchiptxt).getLayoutParams();
		w = gameConfig.screenHeight*137/1280; h = gameConfig.screenWidth*47/720;
		prm11.width = w;
		prm11.height = h;

		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.da_low_btn).getLayoutParams();
		w = gameConfig.screenHeight*116/1280; h = gameConfig.screenWidth*64/720;
		prm11.width = w;
		prm11.height = h;

		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.card_bg_highlow1).getLayoutParams();
		w = gameConfig.screenHeight*156/1280; h = gameConfig.screenWidth*190/720;
		prm11.width = w;
		prm11.height = h;

		// The closed card is sized like the two card backgrounds, 156 by 190 units.
		prm  = (LayoutParams) findViewById(R.id.da_highlow_closecard).getLayoutParams();
		w = gameConfig.screenHeight*156/1280; h = gameConfig.screenWidth*190/720;
		prm.rightMargin = gameConfig.screenHeight*4/1280;
		prm.topMargin = gameConfig.screenWidth*4/720;
		prm.width = w;
		prm.height = h;

		prm  = (LayoutParams) findViewById(R.id.da_hilowFirstFrame1).getLayoutParams();
		w = gameConfig.screenHeight*1280/1280; h = gameConfig.screenWidth*720/720;
		prm.width = w;
		prm.height = h;
		
		prm  = (LayoutParams) findViewById(R.id.da_hilow_distext).getLayoutParams();
		prm.leftMargin = gameConfig.screenWidth*6/720;
		
		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.layout_pay_for).getLayoutParams();
		prm11.topMargin = gameConfig.screenHeight*30/1280;

		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.da_hilowcoinimage).getLayoutParams();
		w = gameConfig.screenHeight*50/1280; h = gameConfig.screenWidth*50/720;
		prm11.width = w;
		prm11.height = h;

		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.layout_da_hilowstart_btn).getLayoutParams();
		prm11.topMargin = gameConfig.screenWidth*100/720;
		
		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.da_hilowstart_btn).getLayoutParams();
		prm11.topMargin = gameConfig.screenWidth*10/720;
		w = gameConfig.screenHeight*200/1280; h = gameConfig.screenWidth*75/720;
		prm11.width = w;
		prm11.height = h;

		prm11  = (LinearLayout.LayoutParams) findViewById(R.id.da_hilowclose_btn1).getLayoutParams();
		prm11.topMargin = gameConfig.screenWidth*15/720;
		
		w = gameConfig.screenHeight*200/1280; h = gameConfig.screenWidth*75/720;
		prm11.width = w;
		prm11.height = h;
	}
    
    /**
     * Back leaves the screen with the same exit animation as the close controls;
     * overridePendingTransition after finish sets that animation.
     */
    @Override
	public void onBackPressed() {
    	finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
    
    /**
     * The first chain handles the top-bar controls and the help dialog. The block after it handles
     * the round controls, and only while mainFrame is visible.
     */
    @Override
    public void onClick(View view) {
    	
    	// homeButton and exitButton both finish this screen and differ only in the value left in
    	// isHomePressed.
    	if(view==homeButton){
    		homeButton.startAnimation(clickAnimation);
    		gameConfig.isHomePressed = true;
    		Activity_hilow.this.finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
   		}
    	else if(view==coinText){
    		coinText.startAnimation(clickAnimation);
    		if(gameConfig.tracker.shopData.length() > 0){
    			Intent intent = new Intent(this,Coin_per.class);
				intent.putExtra("OBJ",  gameConfig.tracker.shopData.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			}
       		else{
       			showProgressMessage(getResources().getString(R.string.PleaseWait));
       			JSONObject jsonObject = new JSONObject();
       			MessageSender.send(jsonObject, MessageTypes.cnsCode);
       		}
    	}
    	else if(view==helpCloseButton){
    		helpCloseButton.startAnimation(clickAnimation);
    		if (helpDialog!=null && helpDialog.isShowing()) {
				helpDialog.dismiss();
			}
    	}
    	else if(view==helpButton){
    		helpButton.startAnimation(clickAnimation);

    		// The help dialog is built on first use and then reused. Because it is not cancelable,
    		// only its close button, handled above through this same listener, dismisses it.
    		if(helpDialog == null){
    			helpDialog = new Dialog(this, R.style.Theme_Transparent);
    			helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			helpDialog.setContentView(R.layout.activity_hilowhelp);
    			helpDialog.setCancelable(false);

    			helpCloseButton = (ImageView)helpDialog.findViewById(R.id.hilow_help_close);
    			helpCloseButton.setOnClickListener(this);

    			TextView hilopo1=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text1);
    			TextView hilopo2=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text2);
    			TextView hilopo3=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text3);
    			TextView hilopo4=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text4);
    			TextView hilopo5=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text5);
    			TextView hilopo6=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text6);
    			TextView hilopo7=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text7);
    			TextView hilopo8=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text8);
    			TextView hilopo9=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text9);
    			TextView hilopo10=(TextView)helpDialog.findViewById(R.id.hilo_hlp_text10);
    			
    			TextView title=(TextView)helpDialog.findViewById(R.id.hilo_hlp_title);
    			TextView textblank =(TextView)helpDialog.findViewById(R.id.blank);
    			TextView textblank1 =(TextView)helpDialog.findViewById(R.id.blank1);
    			hilopo1.setTypeface(gameConfig.boldTypeface);
    			hilopo2.setTypeface(gameConfig.boldTypeface);
    			hilopo3.setTypeface(gameConfig.boldTypeface);
    			hilopo4.setTypeface(gameConfig.boldTypeface);
    			hilopo5.setTypeface(gameConfig.boldTypeface);
    			hilopo6.setTypeface(gameConfig.boldTypeface);
    			hilopo7.setTypeface(gameConfig.boldTypeface);
    			hilopo8.setTypeface(gameConfig.boldTypeface);
    			hilopo9.setTypeface(gameConfig.boldTypeface);
    			hilopo10.setTypeface(gameConfig.boldTypeface);
    			title.setTypeface(gameConfig.boldTypeface);
    			
    			hilopo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*28/1280);
    			hilopo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*28/1280);
    			hilopo3.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo4.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo5.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo6.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo7.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo8.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			textblank.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			textblank1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo9.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			hilopo10.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameConfig.screenHeight*26/1280);
    			
    			// Help layout sizing uses the same 1280 and 720 reference scaling as onCreate.
    			FrameLayout.LayoutParams prm = (LayoutParams) helpDialog.findViewById(R.id.hilowhelp).getLayoutParams();
    			int w = gameConfig.screenHeight*1280/1280, h = gameConfig.screenWidth*720/720;
    			prm.width = w;
    			prm.height = h;  
    			
    			LinearLayout.LayoutParams prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.hilo_hlp_title).getLayoutParams();
    			prms.topMargin = gameConfig.screenWidth*20/720;

    			FrameLayout.LayoutParams prm1  = (LayoutParams) helpDialog.findViewById(R.id.help_Main_layout).getLayoutParams();
    			prm1.topMargin = prm1.bottomMargin = gameConfig.screenWidth*10/720;
    			prm1.leftMargin = prm1.rightMargin = gameConfig.screenHeight*10/1280;

    			prm1  = (LayoutParams) helpDialog.findViewById(R.id.help_child_layout).getLayoutParams();
    			w = gameConfig.screenHeight*800/1280; h = gameConfig.screenWidth*400/720;
    			prm1.topMargin = gameConfig.screenWidth*20/720;
    			prm1.width = w;
    			prm1.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.lin1).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text1).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text2).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.lin2).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text3).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.len3).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text5).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.len4).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text7).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.len5).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text8).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.len6).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;

    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.layout_hilo_hlp_text9).getLayoutParams();
    			prms.height = gameConfig.screenWidth*50/720;
    			
    			prms  = (LinearLayout.LayoutParams)helpDialog.findViewById(R.id.len7).getLayoutParams();
    			w = gameConfig.screenHeight*850/1280;h = gameConfig.screenWidth*2/720;
    			prms.width = w;
    			prms.height = h;


    			FrameLayout.LayoutParams prm11  = (LayoutParams) helpDialog.findViewById(R.id.hilow_help_close).getLayoutParams();
    			prm11.leftMargin = gameConfig.screenHeight*20/1280;
    			prm11.topMargin  = gameConfig.screenWidth*20/720;
    			w = gameConfig.screenHeight*81/1280; h = gameConfig.screenWidth*81/720;
    			prm11.width = w;
    			prm11.height = h;
    		}

    		// Shown only while the activity is not finishing and the dialog is not already
    		// showing.
    		if (isFinishing()==false && helpDialog!=null && !helpDialog.isShowing()) {
    			helpDialog.show();
    		}
    	}
    	else if(view==exitButton){
    		exitButton.startAnimation(clickAnimation);
    		// Exit finishes just like Home but leaves isHomePressed false.
    		gameConfig.isHomePressed = false;
    		Activity_hilow.this.finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
	    }
    	
    	// Guess charging rule. While inRound is set (the first guess of a dealt round), the guess
    	// costs one unit only if winc is 0. After a reveal, the guess costs one unit only if the
    	// last guess lost. Mode "0" takes a coin, mode "1" takes a free play, and any other mode
    	// takes nothing.
    	if (mainFrame.getVisibility()==View.VISIBLE) {
    		if (view==highButton){
    			
    			// Example: a round dealt in mode "0" with winc 0 lowers the coins by one on the
    			// first High tap; after a winning reveal, won is true and inRound is false, so the
    			// next tap is free.
    			if(inRound){
    				if(playMode.equals("0") && winCoins==0)
						decrementCoins();

					if(playMode.equals("1") && winCoins==0)
						decrementFreePlay();
    			}
    			else{
    				if(playMode.equals("0") && !won)
						decrementCoins();

					if(playMode.equals("1") && !won)
						decrementFreePlay();
    			}

				// Both buttons are dimmed and disabled so only one guess goes out per reveal. The
				// end of cardTransAnimation re-enables them after a win, and Start or message 13
				// re-enables them otherwise.
				progressBar.setVisibility(View.VISIBLE);
    			sendCardChoice("H");
    			lowButton.setAlpha(0.4f);
    			lowButton.setClickable(false);
    			highButton.setAlpha(0.4f);
    			highButton.setClickable(false);
    		}
    		// Low mirrors High exactly except that it sends "L".
    		if (view==lowButton){

    			if(inRound){
					if(playMode.equals("0") && winCoins==0)
						decrementCoins();

					if(playMode.equals("1") && winCoins==0)
						decrementFreePlay();
				}
				else{
					if(playMode.equals("0") && !won)
						decrementCoins();

					if(playMode.equals("1") && !won)
						decrementFreePlay();
				}

				progressBar.setVisibility(View.VISIBLE);
    			sendCardChoice("L");
    			highButton.setAlpha(0.4f);
    			highButton.setClickable(false);
    			lowButton.setAlpha(0.4f);
    			lowButton.setClickable(false);
    		}
    		// Close hides the round UI and leaves the screen.
    		if (view==closeButton) {
    			mainFrame.setVisibility(View.GONE);
    			freeCountLayout.setVisibility(View.GONE);
    			roundActive=false;
    			finish();
    			overridePendingTransition(R.anim.none, R.anim.activity_gone);
    		}
    		// Start asks for a new round and puts the card back on the closed card. Resetting
    		// cardShown makes the next flip show the drawn face.
    		if (view==startButton) {
    			chipText.setText(" ");
    			lowButton.setAlpha(1f);
                highButton.setAlpha(1f);
                lowButton.setClickable(true);
                highButton.setClickable(true);
       			firstFrame.setVisibility(View.GONE);
       			progressBar.setVisibility(View.VISIBLE);
       			cardShown=true;
    			MessageSender.send(new JSONObject(), MessageTypes.shlCode);
    			closeCardImage.setImageResource(R.drawable.card);
			}
    	}
    }

    /**
     * Walks a view tree depth first, from the last child to the first, clearing backgrounds and
     * ImageView images. Errors on each view are caught, so one failure does not stop the rest. A
     * null group does nothing.
     */
    private void releaseViews(ViewGroup viewGroup) {
		if (viewGroup==null) {
			return;
		}
		
		try {
			viewGroup.setBackgroundResource(0);	
		} catch (Exception e) {
		}
		
		int childCount=viewGroup.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			View childView=viewGroup.getChildAt(i);
			if (childView instanceof ViewGroup) {
				releaseViews((ViewGroup) childView);
			}
			else {
				if (childView!=null) {
					try {
						if (childView instanceof ImageView) {
							try {
								((ImageView)childView).setImageResource(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						childView.setBackgroundResource(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    
    /**
     * On teardown, the views under main_frame are cleared, any open dialog is dismissed, the wait
     * dialog is released, and the backgrounds of the views this screen binds are cleared. Each
     * step catches its own errors.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	try {
    		FrameLayout mainFrame=(FrameLayout) findViewById(R.id.main_frame);
    		releaseViews(mainFrame);
		} catch (Exception e) {
		}
    	
    	if (helpDialog!=null && helpDialog.isShowing()) {
			helpDialog.dismiss();
		}
    	if (noCoinsDialog!=null && noCoinsDialog.isShowing()) {
			noCoinsDialog.dismiss();
		}
    	try {
    		// connection is set to null after release, so a later showProgressMessage call fails
    		// inside its own catch.
    		if (connection!=null) {
    			connection.release();
    			connection=null;
    		}
    		firstFrameOverlay.setBackgroundResource(0);
    		startButton.setBackgroundResource(0);
    		closeButton.setBackgroundResource(0);
    		coinImage.setBackgroundResource(0);
    		background.setBackgroundResource(0);
        	exitButton.setBackgroundResource(0);
        	helpButton.setBackgroundResource(0);
        	coinText.setBackgroundResource(0);
        	homeButton.setBackgroundResource(0);
        	cardBg2.setBackgroundResource(0);
        	cardBg.setBackgroundResource(0);
    		highButton.setBackgroundResource(0);
        	lowButton.setBackgroundResource(0);
        	chipText.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Static, so ConnectionManager reaches this screen's callback through the class. onCreate
     * fills it, and onCreate and onResume register it.
     */
    public static Handler messageHandler;
    
    /**
     * Any failure, including a released or null dialog, is logged and ignored.
     */
    private void showProgressMessage(String string) {
    	try {
    		connection.showMessage(String.valueOf(string));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Sends the guess, "H" or "L", with the game id from the last round-start message. If building
     * the JSON fails, the error is logged and the message is still sent.
     */
    private void sendCardChoice(String selectedChoice) {

    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put(JsonKeys.GAME_ID, gameId);
    		jsonObject.put(JsonKeys.CHOICE, selectedChoice);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	MessageSender.send(jsonObject, MessageTypes.hlactCode);

    }
    
    /**
     * Lowers the shared free-play count before the server confirms it. At 0 or below the label
     * switches to the free-play text: a count of 1 drops to 0 and shows that text.
     */
    private void decrementFreePlay(){
    	gameConfig.freeHiLoCount--;
    	if(gameConfig.freeHiLoCount > 0){
    		freeCountText.setText(getResources().getString(R.string.Free_Play_Count)+" "+gameConfig.freeHiLoCount);
    	}
		else{
			freeCountText.setText(getResources().getString(R.string.Play_For_Free));
		}
    }
    
    /**
     * Lowers the shared coin balance by one with no lower bound. freeCountText shows the formatted
     * value and coinText the raw number.
     */
    private void decrementCoins(){
    	gameConfig.miniGameCoins--;
    	freeCountText.setText(" "+gameConfig.plainFormat.format(gameConfig.miniGameCoins));
		coinText.setText(" "+gameConfig.miniGameCoins);
    }
    
    /**
     * Each time the screen comes forward, the game server's context and activity are pointed here
     * and the handler is registered again.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	gameConfig.gameServer.context=this;
		gameConfig.gameServer.activity=this;
		ConnectionManager.setMessageHandler(messageHandler);
		
		// Balances below 1,000,000 use the plain format; 999999 shows in full, while larger values
		// go through formatLargeNumber.
		if(gameConfig.miniGameCoins < 1000000)
			coinText.setText(gameConfig.plainFormat.format(gameConfig.miniGameCoins)+"");
		else
			coinText.setText(GameConfig.formatLargeNumber(gameConfig.miniGameCoins)+"");
	}
    
    /**
     * Animation chain: toMiddle ends and starts fromMiddle; fromMiddle ends and, on a win, starts
     * cardTrans; cardTrans ends by moving the drawn card into the open slot.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    	// First half of the flip: swap in the drawn card, then play the second half
    	if(animation == toMiddleAnimation){
    		// The face is swapped in only when cardShown is true, so a flip with cardShown false
    		// ends on the card back.
    		if(cardShown){
    			cardName = cardName.toLowerCase().replace("-", "");
    			int ID=getResources().getIdentifier(cardName,"drawable", getPackageName());
				Drawable bit=getResources().getDrawable(ID);
				closeCardImage.setImageDrawable(bit);
    		}
    		closeCardImage.clearAnimation();
    		closeCardImage.setAnimation(fromMiddleAnimation);
    		closeCardImage.startAnimation(fromMiddleAnimation);	
    	}
    	else
    		cardShown=!cardShown;

    	// On a loss the chain stops here with both buttons still disabled, until Start or a new
    	// round enables them.
    	if(animation==fromMiddleAnimation && (winResult.equals("true"))){
    		closeCardImage.startAnimation(cardTransAnimation); 
    	}

    	// After a win the drawn card becomes the new open card, the closed card returns to its
    	// back, and both guess buttons become usable again.
    	if(animation==cardTransAnimation){
    		closeCardImage.setImageResource(R.drawable.card);
    		cardName = cardName.toLowerCase().replace("-", "");
    		int ID=getResources().getIdentifier(cardName,"drawable", getPackageName());
			Drawable bit=getResources().getDrawable(ID);
			openCardImage.setImageDrawable(bit);
    		lowButton.setAlpha(1f);
			highButton.setAlpha(1f);
			lowButton.setClickable(true);
			highButton.setClickable(true);	
    	}
    }
    /**
     * Required by AnimationListener; the start and repeat events need no handling here.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}
}
