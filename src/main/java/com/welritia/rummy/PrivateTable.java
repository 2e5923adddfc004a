/*
 * Shows a grid of tables with their boot amounts and either creates a private table or picks a
 * table for a quick game, depending on whether the PlayNowSetting extra is present. A grid button
 * press goes to startTable in create mode. In choose mode it stores the entry chips and id in
 * GameConfig, posts what 1162 to Dashboard.uiHandler, sends uecCode and closes. Server messages
 * reach the handler registered with ConnectionManager in onResume, which drives the loader, opens
 * PlayingActivity and shows invitation and buddy dialogs. bootAmounts must be rebuilt whenever
 * tableList changes, because the adapter reads it by grid position.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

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

public class PrivateTable extends Activity implements OnClickListener {
	/**
	 * screenWidth and screenHeight are set in onCreate and are the base of every size here, which
	 * is scaled against a 1280 by 720 layout.
	 */
	int screenWidth,screenHeight,minPlayers=5,selectedIndex=0,tableCount=0;
	String normalSpeed="normal",slowSpeed="slow";
	boolean openMode;
	ImageView closeButton,chipIcon,titleBackground;
	Animation buttonClickAnim;
	GameConfig gameData = GameConfig.getInstance();
	RadioButton singleRadio,twoRadio;
	TextView titleText,initialBetText,singleText,twoText,chipValue,dialogMessage;
	FrameLayout miniGameBackground;
	Handler handler;
	/**
	 * Message dialog, built on first use by showDialog and reused after that.
	 */
	Dialog dialog;
	Dialog buddyRequestDialog;
	GridView tableGrid;
	RadioGroup tableTypeGroup;
	ProgressDialog2 loader;
	LinearLayout checkLinear;
	/**
	 * Starts as the single deck entries; the deck radios or the PlayNowSetting extra replace it,
	 * and each entry's JsonKeys.value string is its boot amount.
	 */
	ArrayList<HashMap<String, String>> tableList=gameData.singleDeckEntries;
	
	/**
	 * These literals never reach the grid, because onCreate always rebuilds this array from
	 * tableList before it sets the adapter.
	 */
	long[] bootAmounts={100,200,500,1000,2000,5000,10000,20000,25000,50000,75000,100000,300000,500000,700000,1000000};
	/**
	 * Deck type: 1 for single and 2 for two decks, sent as "deck" by startTable.
	 */
	int deckType=1;
	/**
	 * Set by a create button press before startTable validates it against the chip balance.
	 */
	long selectedBoot=100;
	/**
	 * createMode becomes false only when the PlayNowSetting extra is present, and singleDeck then
	 * takes that extra's value.
	 */
	boolean createMode=true,singleDeck=true;
	/** Set while a create waits for the table list; only then does 1005 run startTable. */
	boolean createPending;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatetable);
		loader=new ProgressDialog2(this);
		Intent intent=getIntent();
		// openMode decides the value written to gameData.isPaused on every grid button press.
		openMode=intent.getBooleanExtra("open", false);
		//Getting screen width
		screenHeight=gameData.screenWidth;
		screenWidth=gameData.screenHeight;
		
		buttonClickAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		miniGameBackground=(FrameLayout) findViewById(R.id.mini_game_bk);
		
		titleText=(TextView)findViewById(R.id.private_title);
		closeButton=(ImageView)findViewById(R.id.close_btn);
		titleBackground=(ImageView)findViewById(R.id.p_table_title_bk);
		chipIcon=(ImageView)findViewById(R.id.my_chip_icon);
		chipValue=(TextView)findViewById(R.id.my_chip_value);
		initialBetText=(TextView)findViewById(R.id.initial_bet);
		checkLinear=(LinearLayout)findViewById(R.id.check_linear);
		tableTypeGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		singleRadio=(RadioButton)findViewById(R.id.radio_single);
		singleText=(TextView)findViewById(R.id.single_text);
		twoRadio=(RadioButton)findViewById(R.id.radio_two);
		twoText=(TextView)findViewById(R.id.two_text);
		tableGrid=(GridView)findViewById(R.id.gridView1);
		
		
		closeButton.setOnClickListener(this);
		
		// Text sizes scale with width, so a 1920 wide screen gives this title 40*1920/1280 = 60
		// px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(40));
		chipValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(40));
		initialBetText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(22));
		singleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(35));
		twoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(35));
		
		titleText.setTypeface(gameData.boldTypeface);
		chipValue.setTypeface(gameData.boldTypeface);
		initialBetText.setTypeface(gameData.boldTypeface);
		singleText.setTypeface(gameData.boldTypeface);
		twoText.setTypeface(gameData.boldTypeface);
		
		//assigning margins
		LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Integer math truncates: a 1080 high screen gives 15*1080/720 = 22.5, stored as a 22 px
		// margin.
		layoutParams1.topMargin=(int)(screenHeight*15/720);
		layoutParams1.bottomMargin=(int)(screenHeight*15/720);
		titleText.setLayoutParams(layoutParams1);
		
		// The title underline is 850/1280 of the width, and its height keeps the 850:8 image
		// ratio.
		int width=(int) (screenWidth*850/1280);
		int height=(int)(width*8/850);
		layoutParams1=new LinearLayout.LayoutParams(width, height);
		layoutParams1.topMargin=(int)(screenHeight*15/720);
		layoutParams1.bottomMargin=(int)(screenHeight*15/720);
		titleBackground.setLayoutParams(layoutParams1);
		
		width=(int) (screenWidth*29/1280);
		// Square chip icon, since width*29/29 equals width.
		height=(int)(width*29/29);
		layoutParams1=new LinearLayout.LayoutParams(width, height);
		layoutParams1.rightMargin=(int)((screenWidth*5)/1280);
		chipIcon.setLayoutParams(layoutParams1);
		
		//check radios
		layoutParams1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.topMargin=layoutParams1.bottomMargin=(int)(screenHeight*15/720);
		checkLinear.setLayoutParams(layoutParams1);

		width=(int)(screenWidth*40/1280);
		layoutParams1=new LinearLayout.LayoutParams(width, width);
		layoutParams1.rightMargin=(int)(screenWidth*5/1280);
		singleRadio.setLayoutParams(layoutParams1);
		
		layoutParams1=new LinearLayout.LayoutParams(width, width);
		layoutParams1.rightMargin=(int)(screenWidth*5/1280);
		layoutParams1.leftMargin=(int)(screenWidth*30/1280);
		twoRadio.setLayoutParams(layoutParams1);
		
		//Table grid
		layoutParams1=new LinearLayout.LayoutParams((int)(screenWidth*1130/1280), LayoutParams.WRAP_CONTENT);
		layoutParams1.bottomMargin=(int)(screenHeight*15/720);
		tableGrid.setLayoutParams(layoutParams1);
		
		width=(int) (screenWidth*85/1280);
		// The close button keeps an 85:86 ratio and sits at the top right corner.
		height=(int)(width*86/85);
		FrameLayout.LayoutParams layoutParam=new FrameLayout.LayoutParams(width, height,Gravity.RIGHT|Gravity.TOP);
		layoutParam.rightMargin=(int)((screenWidth*17)/1280);
		layoutParam.topMargin=(int)(screenHeight*17/720);
		closeButton.setLayoutParams(layoutParam);
		
		
		// These params are changed in place with no setLayoutParams call; this runs in onCreate,
		// before the first layout, so they are used then.
		layoutParam=(FrameLayout.LayoutParams) findViewById(R.id.mini_game_bk).getLayoutParams();
		layoutParam.width=screenWidth;
		layoutParam.height=screenHeight;
		tableGrid.setVerticalSpacing((int)(20*screenHeight/720));
		
		// The radios can only be used in create mode, because checkLinear is hidden otherwise.
		// Each switch rebuilds tableList and bootAmounts before the new adapter is set, so labels
		// and count match.
		tableTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==singleRadio.getId()){
					tableList=gameData.singleDeckEntries;
					bootAmounts=new long[tableList.size()];
					for(int i=0;i<tableList.size();i++){
						// Long.valueOf throws NumberFormatException if an entry's value is missing
						// or not numeric, and that aborts this callback.
						bootAmounts[i]=Long.valueOf(tableList.get(i).get(JsonKeys.value));
					}
					// Clearing the adapter first makes the grid drop the old deck's views before
					// the new list is bound.
					tableGrid.setAdapter(null);
					tableGrid.setAdapter(new TableAdapter(gameData.singleDeckEntries));
					deckType=1;
					Logger.log("CCCCCCCC:111");
				}else  if(checkedId==twoRadio.getId()){
					tableList=gameData.doubleDeckEntries;
					bootAmounts=new long[tableList.size()];
					for(int i=0;i<tableList.size();i++){
						bootAmounts[i]=Long.valueOf(tableList.get(i).get(JsonKeys.value));
					}
					tableGrid.setAdapter(null);
					tableGrid.setAdapter(new TableAdapter(gameData.doubleDeckEntries));
					deckType=2;
					Logger.log("CCCCCCCC1333333");
				}
			}
		});
		
		
		// All server messages for this screen arrive here while it is resumed, because onResume
		// hands this handler to ConnectionManager.
		handler=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// 70 shows the loader with the reconnecting text, and 71 hides it again.
				case 70:
					showLoading(getString(R.string.Re_establishing_lost_connection));
					break;
				case 71:
					try {
						loader.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Retries startTable only when the last startTable call set createPending. That
				// call recomputes the flag, so if the history is still empty the list is requested
				// again and the screen keeps waiting.
				case 1005:
					try {try {
						loader.hide();
	} catch (Exception e) {
		e.printStackTrace();
	}
			             if(createPending) startTable();
			        } catch (Exception ex) {
			             ex.printStackTrace();
			        }
					break;
				case 1006:
					try {
			            	// If msg.obj is not valid JSON this constructor throws and
			            	// PlayingActivity is not started. Otherwise the raw string goes on as
			            	// DATA and this screen finishes.
			            	JSONObject tableData=new JSONObject(msg.obj.toString());
			                Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
			                intent.putExtra("DATA", msg.obj.toString());
			                startActivity(intent);
			                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
			                finish();
			        } catch (Exception ex) {
			             ex.printStackTrace();
			        }
					break;
				// Accepts an invitation: reads tableId under DATA and sends INVITE_STATUS 1 with
				// the player's name and id via vaCode. Errors from put are caught on their own, so
				// the send still runs with the fields added so far.
				case 1042:
					try {
			            	JSONObject invitationData = new JSONObject(msg.obj.toString());
			                String tid = invitationData.getJSONObject(JsonKeys.DATA).getString(JsonKeys.tableId);
			                JSONObject buddyObj = new JSONObject();
			                try {
								buddyObj.put(JsonKeys.USER_NAME, PreferenceManager.getPlayerName());
								buddyObj.put(JsonKeys.USER_ID,  PreferenceManager.getPlayerId());
								buddyObj.put(JsonKeys.tableId, tid);
								buddyObj.put(JsonKeys.INVITE_STATUS, 1);
								} catch (Exception e) {
								e.printStackTrace();
							}
			                	showLoading(getResources().getString(R.string.PleaseWait));
			                	MessageSender.send(buddyObj,
			                			MessageTypes.vaCode);
			        } catch (Exception ex) {
			             ex.printStackTrace();
			        }
					break;
				}
				// 69 is checked after the switch, and no case above uses 69, so only this block
				// handles it.
				if(msg.what==69)
		        {
		       try{
		           final JSONObject responseJson=new JSONObject(msg.obj.toString());
		           String nick=responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME);
		           String message=nick+" "+getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);
		           
		           // Every 69 message builds a new dialog, and the field keeps only the latest one
		           // for onDestroy to dismiss.
		           final Dialog bDilog = new Dialog(PrivateTable.this,R.style.Theme_Transparent);
		           buddyRequestDialog = bDilog;
		           bDilog.setContentView(R.layout.activity_dialog);
		           TextView content, head, button1, button2;

		           head = (TextView) bDilog.findViewById(R.id.dialog_title);
		           head.setTypeface(gameData.boldTypeface);
		           content = (TextView) bDilog.findViewById(R.id.dialog_message);
		           content.setTypeface(gameData.boldTypeface);
		           button1 = (TextView) bDilog.findViewById(R.id.dialog_btn1);
		           button2 = (TextView) bDilog.findViewById(R.id.dialog_btn2);
		           button1.setTypeface(gameData.boldTypeface);
		           button2.setTypeface(gameData.boldTypeface);
		           
		           button1.setText(getResources().getString(R.string.Accept));
		           button2.setText(getResources().getString(R.string.Decline));
		           head.setText(getResources().getString(R.string.BuddyRequest));
		           content.setText(message+"");

		           head.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.scaleHeight(36));
		           content.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.scaleHeight(30));
		           button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.scaleHeight(24));
		           button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.scaleHeight(24));

		           FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bDilog.findViewById(R.id.dialog_frame1).getLayoutParams();
		           params.height = gameData.scaleWidth(360);
		           params.width = gameData.scaleHeight(600);

		           LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) bDilog.findViewById(R.id.dialog_line).getLayoutParams();
		           params1.height = gameData.scaleWidth(8);
		           params1.width = gameData.scaleHeight(400);

		           FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bDilog.findViewById(R.id.dialog_message).getLayoutParams();
		           params2.rightMargin = gameData.scaleHeight(5);
		           params2.leftMargin = gameData.scaleHeight(5);

		           params2 = (FrameLayout.LayoutParams) bDilog.findViewById(R.id.dialog_linear).getLayoutParams();
		           params2.bottomMargin = gameData.scaleHeight(30);

		           LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) bDilog.findViewById(R.id.dialog_btn1).getLayoutParams();
		           params3.width = gameData.scaleHeight(152);
		           params3.height = gameData.scaleWidth(60);

		           params3 = (LinearLayout.LayoutParams) bDilog.findViewById(R.id.dialog_btn2).getLayoutParams();
		           params3.width = gameData.scaleHeight(152);
		           params3.height = gameData.scaleWidth(60);
		           params3.leftMargin = gameData.scaleHeight(30);

		           ((LinearLayout.LayoutParams) bDilog.findViewById(R.id.dialog_title).getLayoutParams()).topMargin = gameData.scaleWidth(30);

		           // Accept and Decline send the request's ID, SENDER_ID and USER_NAME via
		           // hallrCode, with STATUS 1 or 0. Each dismisses the dialog even when building
		           // or sending failed.
		           button1.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                     JSONObject buddyObj1 = new JSONObject();
		                     try {
		                          buddyObj1.put(JsonKeys.ID,
		                                    responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.ID));
		                          buddyObj1.put(JsonKeys.SENDER_ID,
		                                    responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.SENDER_ID));
		                          buddyObj1.put(JsonKeys.USER_NAME,
		                                    responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
		                          buddyObj1.put(JsonKeys.STATUS, 1);
		                          MessageSender.send(buddyObj1, MessageTypes.hallrCode);
		                     } catch (Exception ex) {
		                          ex.printStackTrace();
		                     }
		                     bDilog.dismiss();
		                }

		           });

		           button2.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                     JSONObject buddyObj1 = new JSONObject();
		                     try {
		                          buddyObj1.put(JsonKeys.ID,
		                                    responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.ID));
		                          buddyObj1.put(JsonKeys.SENDER_ID,
		                                    responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.SENDER_ID));
		                          buddyObj1.put(JsonKeys.USER_NAME,
		                                    responseJson.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
		                          buddyObj1.put(JsonKeys.STATUS, 0);
		                          MessageSender.send(buddyObj1, MessageTypes.hallrCode);
		                     } catch (Exception ex) {
		                          ex.printStackTrace();
		                     }
		                     bDilog.dismiss();
		                }
		           });
		           // Showing a dialog while the activity is finishing can throw a window token
		           // error, so it is skipped then.
		           if (!isFinishing()) {
		                bDilog.show();
		           }
		       }catch(Exception e){
		            e.printStackTrace();
		       }
		 }

				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
		
		tableList=gameData.singleDeckEntries;
		
		if(getIntent().hasExtra("PlayNowSetting")){
			// Both reads use the same extra: playingDec defaults to true, and getBoolean defaults
			// to false. hasExtra has already confirmed the key, so in practice they match.
			boolean playingDec=getIntent().getBooleanExtra("PlayNowSetting", true);
			singleDeck=getIntent().getExtras().getBoolean("PlayNowSetting");
			createMode=false;
			titleText.setText(getResources().getString(R.string.Select_your_desired_Boot_amount_Table));
			if(playingDec){
				tableList=gameData.singleDeckEntries;
			}else{
				tableList=gameData.doubleDeckEntries;
			}
		}
		
		// In choose mode the deck cannot be changed, so the radio row is removed from the layout.
		if(!createMode){
			checkLinear.setVisibility(View.GONE);
		}
		
		Logger.log("<<<<ENTRY DATA:"+tableList.toString());
		// An empty tableList gives a zero-length array and an empty grid, with no error.
		bootAmounts=new long[tableList.size()];
		for(int i=0;i<tableList.size();i++){
			bootAmounts[i]=Long.valueOf(tableList.get(i).get(JsonKeys.value));
		}
		tableGrid.setAdapter(new TableAdapter(tableList));
	}
	
	/**
	 * Integer scaling against 1280 wide: screenWidth 1920 and value 600 give 900.
	 */
	private int scaleWidth(int value){
        
		int   width=(int) (screenWidth*value/1280);
		return width;
    }
	/**
	 * Integer scaling against 720 high: screenHeight 1080 and value 360 give 540.
	 */
	private int scaleHeight(int value){
	       
		
		int   width=(int) (screenHeight*value/720);
		return width;
   }
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	
	
	/**
	 * Dialogs are dismissed before the window goes, then drawables are cleared and the loader is
	 * released and set to null. Any later showLoading call then fails inside its own catch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}
		try {
			// A missing main_frame or a failed cast is ignored here, so teardown goes on.
			releaseViews((FrameLayout) PrivateTable.this.findViewById(R.id.main_frame));
		} catch (Exception e) {
		}
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		try {
			if(loader!=null){
				loader.release();
				loader=null;
			}
			miniGameBackground.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
			twoRadio.setBackgroundResource(0);
			singleRadio.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the tree depth first, last child first, clearing the background of each view and
	 * group. It also sets resource 0 on ImageViews so they drop their drawables. A null layout
	 * returns at once.
	 */
	private void releaseViews(ViewGroup layout) {
		
		if (null == layout)
		    return;
		try {
			layout.setBackgroundResource(0);
		} catch (Exception e) {
		}
		for (int i=layout.getChildCount()-1; i>=0;i--) {
		    View child = layout.getChildAt(i);
		     
		    if (child instanceof ViewGroup) {
		        releaseViews((ViewGroup) child);
		    }
		    else if(child!= null) {
		    	try {
		    		 if(child instanceof ImageView){
		    			 try {
		    				 ((ImageView)child).setImageResource(0);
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
	protected void onResume() {
		// The handler is registered on every resume, so this screen gets server messages again
		// after another screen has taken them.
		ConnectionManager.setMessageHandler(handler);
		gameData.gameServer.context=this;
		gameData.gameServer.activity=this;
		
		super.onResume();
		// When there is no network and no rejoin is running, the Maintenance screen opens with
		// value 1 and this activity stays in place behind it.
		if(!PreferenceManager.isNetworkConnected()){
			if(!gameData.isRejoinOn){
				Intent intent=new Intent(this, Maintenance.class);
				intent.putExtra("value", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);	
			}
		}
		// gameData.chips is used throughout this class as the player's chip balance. Below
		// 1,000,000 it is shown in plain format, and from 1,000,000 up with the large-number
		// format.
		if(gameData.chips<1000000){
			chipValue.setText(""+gameData.plainFormat.format((gameData.chips)));
		}else{
			chipValue.setText(""+GameConfig.formatLargeNumber((gameData.chips)));
		}
		
	}
	
	/**
	 * A zero screenWidth is set to 1280, which makes the factor 1, and this write also changes
	 * what scaleWidth and the layout code use later. Float math keeps fractions: 22 at 1920 gives
	 * 33.0.
	 */
	private float scaleWidthFloat(float value){
		   if(screenWidth==0){
			   screenWidth=1280;
		   }
        
		   float width=(screenWidth*value/1280);
		return width;
  }
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
	
	@Override
	public void onClick(View v) {
		 // Only closeButton is registered with this listener, so other clicks do nothing.
		 if(v==closeButton)
		 {
			 closeButton.startAnimation(buttonClickAnim);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		 }
	}
	
	/**
	 * The dialog is built once. Later calls only swap the message text, which updates in place if
	 * the dialog is already showing, and show it otherwise.
	 */
	private void showDialog(String message)
    {
		if(dialog==null){
			dialog = new Dialog(PrivateTable.this,R.style.Theme_Transparent);
	        dialog.setContentView(R.layout.activity_dialog);
	        TextView head, button1, button2;
	       
	        head = (TextView) dialog.findViewById(R.id.dialog_title);
	        head.setTypeface(gameData.boldTypeface);
	        dialogMessage=(TextView) dialog.findViewById(R.id.dialog_message);
	        dialogMessage.setTypeface(gameData.boldTypeface);
	        button1 = (TextView) dialog.findViewById(R.id.dialog_btn1);
	        button2 =  (TextView) dialog.findViewById(R.id.dialog_btn2);
	        button1.setTypeface(gameData.boldTypeface);
	        button2.setTypeface(gameData.boldTypeface);
	        button1.setText(getResources().getString(R.string.OK));
	        button2.setText(getResources().getString(R.string.No));
	        // Only the OK button is shown, and it just dismisses the dialog.
	        button2.setVisibility(View.GONE);
	        head.setText(getResources().getString(R.string.Message));
	        
	        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
	        dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
	        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
	        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
	        
	        FrameLayout.LayoutParams  params=(FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
	        params.height = scaleHeight(360);
	        params.width =scaleWidth(600);
	        
	        LinearLayout.LayoutParams  params1=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
	        params1.height = scaleHeight(8);
	        params1.width =scaleWidth(400);
	        
	        FrameLayout.LayoutParams  params2=(FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
	        params2.rightMargin = scaleWidth(30);
	        params2.leftMargin =scaleWidth(30);
	        
	        params2=(FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
	        params2.bottomMargin = scaleHeight(30);
	        
	        LinearLayout.LayoutParams  params3=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
	        params3.width = scaleWidth(152);
	        params3.height =scaleHeight(60);
	        
	        params3=(LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
	        params3.width = scaleWidth(152);
	        params3.height =scaleHeight(60);
	        params3.leftMargin = scaleWidth(30);
	        
	        ((LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams()).topMargin = scaleHeight(30);
	        
	        final TextView okButton = button1;
	        okButton.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) 
	            {
	            	okButton.startAnimation(buttonClickAnim);
	            	if(dialog!=null&&dialog.isShowing())
	            		dialog.dismiss();
	            }
	    });
		}
        dialogMessage.setText(message);
        if (!isFinishing()&&dialog!=null&&dialog.isShowing() == false) {
        	dialog.show();
         }
    }

	/**
	 * getCount comes from the list passed in, but labels come from the outer bootAmounts at the
	 * same position, so both must have the same length.
	 */
	final class TableAdapter extends BaseAdapter
	{
		
		ArrayList<HashMap<String, String>> tables=new ArrayList<HashMap<String,String>>();
		TableAdapter(ArrayList<HashMap<String, String>> arr){
			this.tables=arr;
		}
		@Override
		public int getCount() {
			return tables.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder=null;
			// Sizing and fonts are applied only when a cell is inflated, and recycled cells reuse
			// the holder kept in their tag. Because createMode is fixed after onCreate, the Choose
			// label stays correct on reuse.
			if(convertView==null){
				convertView= getLayoutInflater().inflate(R.layout.private_table_list_item,parent,false);
				holder=new ViewHolder();
				holder.box=(FrameLayout) convertView.findViewById(R.id.box1);
				holder.image=(ImageView) convertView.findViewById(R.id.image1);
				holder.chipImage=(ImageView) convertView.findViewById(R.id.chip_image1);
				holder.createButton=(Button)convertView.findViewById(R.id.create1);
				holder.chipValueText=(TextView) convertView.findViewById(R.id.chip_value1);
				// At 1280 wide the cell box is 150 by 215, the image 150 by 180, the chip 120 by
				// 135 and the button 135 by 50.
				int width=(int) (screenWidth*150/1280);
				int height=(int) (width*215/150);
				
				FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
				holder.box.setLayoutParams(layoutParams);
				height=(int) (width*180/150);
				
				layoutParams=new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
				holder.image.setLayoutParams(layoutParams);
				
				
				width=(int) (screenWidth*120/1280);
				height=(int) (width*135/120);
				layoutParams=new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
				holder.chipImage.setLayoutParams(layoutParams);
				
				width=(int) (screenWidth*135/1280);
				height=(int) (width*50/135);
				layoutParams=new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM|Gravity.CENTER);
				holder.createButton.setLayoutParams(layoutParams);
				
				holder.createButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(22));
				holder.chipValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidthFloat(35));
				
				holder.createButton.setTypeface(gameData.boldTypeface);
				holder.chipValueText.setTypeface(gameData.boldTypeface);
				if(!createMode){
					holder.createButton.setText(getResources().getString(R.string.Choose));
				}
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			holder.chipValueText.setText(""+gameData.formatNumber(bootAmounts[position]));
			// The listener is replaced on every bind, so a recycled cell acts on its current
			// position.
			holder.createButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(openMode){
						gameData.isPaused=true;
					}else{
						gameData.isPaused=false;
					}
					// In create mode, a balance of at least the boot goes on to startTable. If
					// offerData has "Chips", the chip offer screen is opened; otherwise a
					// message dialog is shown.
					if(createMode){
						// A balance of 300 on a 200 boot passes this check, but startTable then
						// refuses it because twice the boot, 400, is more than 300.
						selectedBoot=bootAmounts[position];
						try {
							if(gameData.chips>=selectedBoot){
								startTable();
							}else{
								if(gameData.tracker.offerData!=null){
									if(gameData.tracker.offerData.has("Chips")){
										Intent  intent=new Intent(getApplicationContext(),SpecialOfferDontChip.class);
										startActivity(intent);
										overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
									}else{
										showDialog(getResources().getString(R.string.You_dont_have_enough_Chips_to_Create_Custom_Table));
									}
								}else{
								showDialog(getResources().getString(R.string.You_dont_have_enough_Chips_to_Create_Custom_Table));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// The boot must be strictly below a tenth of the chips: with 5000 chips,
						// boots under 500 are joined and 500 itself is refused.
						if(bootAmounts[position]<(gameData.chips/10)){
							// this table is for play now
							try{
								JSONObject object=new JSONObject();
								Message  msg=new Message();
								msg.what=1162;
								// Single deck stores the boot and table id in singleDeckEntryChips and
								// singleDeckEntryId with arg1 1. Two decks use doubleDeckEntryChips and
								// doubleDeckEntryId with arg1 2.
								if(!singleDeck){
								object.put("ddeck_ent_chips", bootAmounts[position]);
								Logger.log("_INENTDT : dd from playing");
								gameData.doubleDeckEntryChips=bootAmounts[position];
								gameData.doubleDeckEntryId=tableList.get(position).get(JsonKeys.ID);
								msg.arg1=2;
								}else{
									object.put("sdeck_ent_chips", bootAmounts[position]);
									Logger.log("_INENTDT : sd from playing");
									gameData.singleDeckEntryChips=bootAmounts[position];
									gameData.singleDeckEntryId=tableList.get(position).get(JsonKeys.ID);
									msg.arg1=1;
								}
								// Dashboard is told only if its handler exists, but the send and
								// finish happen either way.
								if(Dashboard.uiHandler!=null)
								Dashboard.uiHandler.sendMessage(msg);
								MessageSender.send(object, MessageTypes.uecCode);
								finish();
								overridePendingTransition(R.anim.none, R.anim.activity_gone);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}else if(position==0&&gameData.chips<1000&&gameData.chips>200){
							try{
							JSONObject object=new JSONObject();
							Message  msg=new Message();
							msg.what=1162;
							if(!singleDeck){
							gameData.doubleDeckEntryChips=Long.valueOf(tableList.get(0).get(JsonKeys.value));
							gameData.doubleDeckEntryId=tableList.get(0).get(JsonKeys.ID);
							object.put("ddeck_ent_chips", gameData.doubleDeckEntryChips);
							msg.arg1=2;
							}else{
								gameData.singleDeckEntryChips=Long.valueOf(tableList.get(0).get(JsonKeys.value));
								gameData.singleDeckEntryId=tableList.get(0).get(JsonKeys.ID);
								object.put("sdeck_ent_chips", gameData.singleDeckEntryChips);
								msg.arg1=1;
							}
							if(Dashboard.uiHandler!=null)
							Dashboard.uiHandler.sendMessage(msg);
							MessageSender.send(object, MessageTypes.uecCode);
							finish();
							overridePendingTransition(R.anim.none, R.anim.activity_gone);
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}else{
							// Otherwise the chip offer screen opens when offerData has "Chips"; if
							// not, an insufficient chips message is shown.
							if(gameData.tracker.offerData!=null){
								if(gameData.tracker.offerData.has("Chips")){
									Intent  intent=new Intent(getApplicationContext(),SpecialOfferDontChip.class);
									startActivity(intent);
									overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
								}else{
									showDialog(getResources().getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table));
								}
							}else{
							showDialog(getResources().getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table));
							}
						}
					}
					// Recorded for every press, whatever branch ran above.
					selectedAmount=bootAmounts[position];
					
				}
			});
			
			return convertView;
		}
		final class ViewHolder{
			FrameLayout box;
			ImageView image,chipImage;
			Button createButton;
			TextView chipValueText;
		}
	}
	private long selectedAmount=0;
	/**
	 * Throws JSONException to its caller; the grid click handler catches it, and the 1005
	 * handler's catch covers the retry. An empty tracker history is checked before the boot, so no
	 * validation happens until the table list has been requested and the retry runs.
	 */
	public final void startTable() throws JSONException{
		
      	 createPending=gameData.tracker.history.length()<=0;
      	 if(createPending){
     		showLoading(getResources().getString(R.string.PleaseWait));
             MessageSender.send(new JSONObject(), MessageTypes.gptclCode);
           return;
         
       }
		
		// Checks run in order, each with its own message. With 1000 chips a boot of 600 fails the
		// doubled check, because 1200 is more than 1000, while 500 passes, because 1000 is not
		// more than 1000.
		if(selectedBoot<=0){
			showDialog(getResources().getString(R.string.Initial_boot_value_is_0_please_select_any_Initial_boot_value));
			return;
		}
		if(selectedBoot>gameData.chips){
			showDialog(getResources().getString(R.string.Initial_boot_value_must_be_less_then_your_chips));
			return;
		}
		if(selectedBoot*2>gameData.chips){
			showDialog(getResources().getString(R.string.Twice_of_initial_boot_value_must_be_less_then_your_chips));
			return;
		}
		 JSONObject tableJson = new JSONObject();
	        
         JSONObject parameter = new JSONObject();

     
         parameter.put(JsonKeys.BOOT_VALUE, selectedBoot);
         
         parameter.put("deck", deckType);
         
         // The payload has the shape {"TableData":{BOOT_VALUE, "deck"}}, and deck is 1 or 2 from
         // the radios.
         tableJson.put("TableData", parameter);
	        // On first run the payload is wrapped with Event cptCode and handed straight to
	        // PlayingActivity, and nothing is sent to the server.
	        if(gameData.isFirstRun){
	        	
     			try {
     				JSONObject tableData=new JSONObject();
     				tableData.put("data", tableJson);
     				tableData.put("Event", MessageTypes.cptCode);
     		    	Intent intent=new Intent(getApplicationContext(), PlayingActivity.class);
     				intent.putExtra("DATA",tableData.toString());
     				startActivity(intent);
     				overridePendingTransition(R.anim.none, R.anim.activity_gone);
     				finish();
     			} catch (Exception e) {
     				e.printStackTrace();
     			}
     		
     			return;
     		}
	        showLoading(getResources().getString(R.string.PleaseWait));
	        MessageSender.send(tableJson, MessageTypes.cptCode);
	}
	/**
	 * All errors are caught here, including a null loader after onDestroy, so a late server
	 * message cannot crash the screen.
	 */
	private void showLoading(String message) {
		try {
			loader.showMessage(message+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
