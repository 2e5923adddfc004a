/*
 * Lists the VIP tables that the game server sends, lets the player pick a game mode with two radio
 * buttons, and either joins the chosen table or opens the chip store. onCreate sizes every view
 * from the screen size and builds a Handler that switches on msg.what. It registers that handler
 * with ConnectionManager and then asks for the table list. The table-list reply fills tableData,
 * and loadTableList turns it into rows. A row click checks the player's chips, then joinTable
 * sends a join request, which carries selectedMode from the radio group. When the game reply
 * arrives, the game screen opens and this one finishes. Store data is cached in
 * appState.tracker.storeData: when it is empty, a request goes out and the store reply opens
 * Store.
 */
package com.welritia.rummy;

import app.adapter.TableRowAdapter;
import app.config.LevelConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_VIPTables extends Activity implements OnClickListener, OnItemClickListener 
{
	ListView tableList;
	TextView userChips,emptyView;
	Button buyButton;
	ImageView backButton;
	Dialog buyDialog;
	Handler handler;
	/**
	 * Rebuilt on every loadTableList call, in the same order as tableData, so the row position
	 * passed to onItemClick indexes straight into it.
	 */
	ArrayList<LevelConfig> tables = new ArrayList<LevelConfig>();
	TableRowAdapter adapter;
	/**
	 * Holds the last data array from the table-list reply; loadTableList reads it, and the 1005
	 * case rebuilds rows from it without a new request.
	 */
	JSONArray tableData = new JSONArray();
	GameConfig appState = GameConfig.getInstance();
	Animation  clickAnimation;
	AlertDialog alertDialog;
	ProgressDialog2 loader;
    TextView buyChipsButton;
    LinearLayout checkLinear;
    RadioGroup radioGroup;
    RadioButton normalRadio,noKnockRadio;
    TextView normalText,noKnockText;
    /**
     * 0 when the normal radio is checked and 1 for the no-knock radio; it stays 0 if neither is
     * ever checked, and joinTable sends it as the mode value.
     */
    int selectedMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tables);
		loader = new ProgressDialog2(this);
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
        buyChipsButton  = (TextView) findViewById(R.id.activity_table_buy_chip);
		tableList = (ListView) findViewById(R.id.activity_table_list);
		backButton = (ImageView) findViewById(R.id.activity_table_backbtn);
        TextView title = (TextView) findViewById(R.id.activity_table_title);
        title.setText(R.string.VIPTables);
		userChips = (TextView) findViewById(R.id.activity_table_userchips);
		buyButton = (Button) findViewById(R.id.activity_table_buybtn);
        emptyView = (TextView) findViewById(R.id.nullData);
        // A negative chip count is shown as 0 rather than formatted as negative.
        userChips.setText(appState.plainFormat.format((appState.chips > 0) ? appState.chips : 0L) + "");
		
		// Click Listener
		buyButton.setOnClickListener(this);
        buyChipsButton.setOnClickListener(this);
		tableList.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		
		buyChipsButton.setTypeface(appState.boldTypeface);
        title.setTypeface(appState.boldTypeface);
		userChips.setTypeface(appState.boldTypeface);
		buyButton.setTypeface(appState.boldTypeface);
		emptyView.setTypeface(appState.boldTypeface);
        // Sizes are design pixels scaled by integer arithmetic, horizontal ones by
        // screenHeight/1280 and vertical ones by screenWidth/720, with the fraction truncated: for
        // screenHeight 1920, 26*1920/1280 gives 39 px, and for 1000, 26000/1280 gives 20.
        buyChipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 26 / 1280));
        ((TextView) findViewById(R.id.activity_table_username)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 28 / 1280));
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 22 / 1280));
        buyButton.setPadding((appState.screenHeight * 40 / 1280), 0, 0, (appState.screenWidth * 6 / 720));
        userChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 22 / 1280));
        userChips.setPadding((appState.screenHeight * 10 / 1280), (appState.screenWidth * 10 / 720), (appState.screenHeight * 10 / 1280), (appState.screenWidth * 10 / 720));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 50 / 1280));
        TextView nameTitleText = (TextView) findViewById(R.id.activity_table_nametitle);
        nameTitleText.setTypeface(appState.boldTypeface);
        nameTitleText.setPadding((appState.screenHeight * 60 / 1280), 0, 0, 0);
        nameTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 28 / 1280));
        TextView batPriceTitleText = (TextView) findViewById(R.id.activity_table_bootpricetitle);
        batPriceTitleText.setTypeface(appState.boldTypeface);
        batPriceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 28 / 1280));
        TextView maxBetTitleText = (TextView) findViewById(R.id.activity_table_maxbettitle);
        maxBetTitleText.setTypeface(appState.boldTypeface);
        maxBetTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 28 / 1280));
        TextView playersTitleText = (TextView) findViewById(R.id.activity_table_players);
        playersTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight * 28 / 1280));
        playersTitleText.setTypeface(appState.boldTypeface);

        checkLinear = (LinearLayout) findViewById(R.id.check_linear);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        normalRadio = (RadioButton) findViewById(R.id.radio_normal);
        normalText = (TextView) findViewById(R.id.normal_text);
        noKnockRadio = (RadioButton) findViewById(R.id.radio_noknock);
        noKnockText = (TextView) findViewById(R.id.noknock_text);

        normalText.setTypeface(appState.boldTypeface);
        noKnockText.setTypeface(appState.boldTypeface);

        // Only the two known radio ids change selectedMode; any other checkedId leaves the last
        // value in place.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == normalRadio.getId()) {
                    selectedMode = 0;
                    Logger.log("CCCCCCCC:111");
                } else if (checkedId == noKnockRadio.getId()) {
                    selectedMode = 1;
                    Logger.log("CCCCCCCC1333333");
                }
            }

        });
		// Runs on the main thread's looper, so the cases below may touch views directly. Each case
		// hides the loader itself, because showLoader was called when the matching request was
		// sent.
		handler = new Handler(new Handler.Callback() 
		{
			public boolean handleMessage(Message msg)
			{
				switch (msg.what) 
				{
				
				// table list received
				case 1099:
							try 
							{
								loader.hide();
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
					try 
					{
						JSONObject resObj = new JSONObject(msg.obj.toString());
						tableData = resObj.getJSONArray(JsonKeys.data);
						// An empty array also goes through loadTableList, so rows from an earlier
						// load are cleared before the message is shown.
						if(tableData.length() > 0)
						{
							loadTableList();
							emptyView.setVisibility(View.GONE);
						}else
						{
							loadTableList();
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText(R.string.Oops_no_tables_available);
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					break;
				// table id received, join it
				case 1035:
					try 
					{
						JSONObject obj = new JSONObject(msg.obj.toString());
						String table = obj.getJSONObject(JsonKeys.data).getString(JsonKeys.tableId);
						joinTable(table);
						
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					break;
				// Redraws the rows from the tableData already held, without asking the server
				// again.
				case 1005:
					try 
					{
						loader.hide();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					try 
					{
						loadTableList();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					break;
				// The game reply is passed unchanged as the DATA extra, and this screen finishes.
				// The JSON parse in the log line throws if msg.obj is not valid JSON, and then the
				// game screen is not opened.
				case 1006:
					Logger.log("Dismissing Global Loader");
					try 
					{
						loader.hide();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
						try 
						{
							Logger.log("GTI -- " + new JSONObject(msg.obj.toString()));
							Intent gameActivity = new Intent(getApplicationContext(), PlayingActivity.class);
				        	gameActivity.putExtra("DATA", msg.obj.toString());
				        	startActivity(gameActivity);
				        	overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				        	finish();
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					
					break;
				// store data received
				case 1065:
					try 
					{
						loader.hide();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					buyButton.setClickable(true);
					try 
					{
						JSONObject resObj = new JSONObject(msg.obj.toString());
						appState.tracker.storeData = resObj ;
						Intent store = new Intent(Activity_VIPTables.this, Store.class);
						store.putExtra("DATA", resObj.toString());
						store.putExtra("isTableScreen",false);
						Activity_VIPTables.this.startActivity(store);
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				// Returning false lets the Handler go on to its own handleMessage as well.
				return false;
			}
		});
		
		
		
		// These layout params are changed in place, with no setLayoutParams call. The new sizes
		// are picked up because this runs in onCreate, before the first layout pass.
		FrameLayout.LayoutParams chipText = (FrameLayout.LayoutParams) findViewById(R.id.activity_table_buy_chip).getLayoutParams();
        chipText.height = ((81*appState.screenWidth)/720);
        chipText.width = ((244*appState.screenHeight)/1280);
        chipText.topMargin = ((20 * appState.screenWidth) / 720);
        chipText.leftMargin = ((20 * appState.screenHeight) / 1280);
        
        RelativeLayout.LayoutParams premitivelayout = (RelativeLayout.LayoutParams) findViewById(R.id.table_firstbar).getLayoutParams();
		premitivelayout.height = ((100*appState.screenWidth)/720);
		
		FrameLayout.LayoutParams backBtn = (FrameLayout.LayoutParams) findViewById(R.id.activity_table_backbtn).getLayoutParams();
		backBtn.width = ((81*appState.screenWidth)/720);
		backBtn.height = ((81*appState.screenWidth)/720);
		backBtn.rightMargin = ((20 * appState.screenHeight) / 1280);
        backBtn.topMargin = ((20 * appState.screenWidth) / 720);
		
        LinearLayout.LayoutParams ppWidth = (LinearLayout.LayoutParams) findViewById(R.id.private_table_pp).getLayoutParams();
        ppWidth.width = ((80 * appState.screenHeight) / 1280);
        ppWidth.height = ((80 * appState.screenHeight) / 1280);
		ppWidth.leftMargin = ((20 * appState.screenHeight) / 1280);
        
        LinearLayout.LayoutParams userChipAm = (LinearLayout.LayoutParams) findViewById(R.id.layout_Username).getLayoutParams();
        userChipAm.leftMargin = ((20 * appState.screenHeight) / 1280);
        
        LinearLayout.LayoutParams un = (LinearLayout.LayoutParams) findViewById(R.id.activity_table_username).getLayoutParams();
        un.width = ((300 * appState.screenHeight) / 1280);
       
        LinearLayout.LayoutParams buybuttonParamse = (LinearLayout.LayoutParams) findViewById(R.id.activity_table_buybtn).getLayoutParams();
		buybuttonParamse.width = (102 * appState.screenHeight) / 1280;
		buybuttonParamse.height = (38 * appState.screenWidth) / 720;
		
		
		LinearLayout.LayoutParams chipAmountText = (LinearLayout.LayoutParams) findViewById(R.id.chip_image).getLayoutParams();
		chipAmountText.width = (31 * appState.screenHeight) / 1280;
		chipAmountText.height = (31 * appState.screenWidth) / 720;
		chipAmountText.topMargin = ((4 * appState.screenWidth) / 720);
        
        LinearLayout.LayoutParams heading = (LinearLayout.LayoutParams) findViewById(R.id.activity_table_title).getLayoutParams();
        heading.topMargin = ((10 * appState.screenWidth) / 720);
        
        LinearLayout.LayoutParams lineee = (LinearLayout.LayoutParams) findViewById(R.id.lineee).getLayoutParams();
        lineee.width = ((400 * appState.screenHeight) / 1280);
        lineee.height = ((4 * appState.screenWidth) / 720);
        lineee.topMargin = ((10 * appState.screenWidth) / 720);
        
        RelativeLayout.LayoutParams checkLinearParams = (RelativeLayout.LayoutParams) checkLinear.getLayoutParams();
        checkLinearParams.topMargin = ((90 * appState.screenWidth) / 720);
        checkLinearParams.bottomMargin = ((10 * appState.screenWidth) / 720);

        // Despite the name, this is the side length of each square radio button: with screenHeight
        // 1280 it is 40 px, and with 1920 it is 60 px.
        int padding = (int) (appState.screenHeight*40/1280);
        LinearLayout.LayoutParams buy_chip = new android.widget.LinearLayout.LayoutParams(padding, padding);
        buy_chip.rightMargin = (appState.screenHeight*5)/1280;
        normalRadio.setLayoutParams(buy_chip);

        LinearLayout.LayoutParams buy_chip2 = new android.widget.LinearLayout.LayoutParams(padding, padding);
        buy_chip2.rightMargin = (appState.screenHeight*5)/1280;
        buy_chip2.leftMargin = (appState.screenHeight*30)/1280;
        noKnockRadio.setLayoutParams(buy_chip2);
        
        // Below one million the count is shown in plain format, so 999999 gets grouping. From
        // 1000000 upward, GameConfig.formatLargeNumber gives the shorter form.
        if (appState.chips < 1000000) {
        	buyChipsButton.setText(appState.plainFormat.format(appState.chips));
        }
        else {
            buyChipsButton.setText(GameConfig.formatLargeNumber(appState.chips));
        }
        
		try 
		{
			ConnectionManager.setMessageHandler(handler); // the reply to this screen's first request may come before onResume
			requestTables();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Walks the view tree depth first, children from last to first, and sets each background
     * resource to 0. ImageViews also have their image set to 0, so the drawables are dropped from
     * the views. Every call is wrapped in its own try, so a failing view does not stop the walk. A
     * null group returns at once.
     */
    private void clearBackgrounds(ViewGroup v) {
	    if (v == null)
	        return;
	    
	    try {
			v.setBackgroundResource(0);
		} catch (Exception e) {
		}
	    for (int i = v.getChildCount() - 1; i >= 0; i--) {
	        final View child = v.getChildAt(i);
	        if (child instanceof ViewGroup) {
	        	clearBackgrounds((ViewGroup) child);
	        } else {
	        	if (child != null) {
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
	}
	
	/**
	 * Open dialogs are dismissed, and the loader is released and set to null. After this,
	 * showLoader's catch absorbs the null access if a late handler message calls it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			clearBackgrounds((RelativeLayout) findViewById(R.id.main_frame));
		} catch (Exception e) {
		}
		
		if(buyDialog != null) {
			if(buyDialog.isShowing()) buyDialog.dismiss();
		}
		if(alertDialog != null) {
			if(alertDialog.isShowing()) alertDialog.dismiss();
		}
		
		try {
			if (loader != null) {
				loader.release();
				loader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an empty JSON payload; the answer arrives in the handler's 1099 case, which hides the
	 * loader shown here.
	 */
	final void requestTables()
	{
		showLoader(getResources().getString(
				R.string.PleaseWait));
		JSONObject dataObj = new JSONObject();
		MessageSender.send(dataObj, MessageTypes.forward1099Code);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	/**
	 * The handler and the game server's context and activity are set again on each resume, so they
	 * point at this screen whenever it is in front.
	 */
	@Override
	protected void onResume() 
	{ 
		ConnectionManager.setMessageHandler(handler);
		appState.gameServer.context = this;
		appState.gameServer.activity = Activity_VIPTables.this;
		super.onResume();
		// Maintenance is opened only when there is no network and appState.isRejoinOn is false.
		if(!PreferenceManager.isNetworkConnected() && (!appState.isRejoinOn)) {
			Intent error = new Intent(this, Maintenance.class);
			error.putExtra("value", 1);
			error.setFlags(268435456);
			startActivity(error);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}
	
	/**
	 * Builds the join payload from the table id, join mode and selectedMode. A put failure is only
	 * printed, so the payload sent may lack later keys.
	 */
	private void joinTable(String code)
	{
		JSONObject dataObject = new JSONObject();
		try 
		{
			dataObject.put(JsonKeys.tableId, code);
			// joinMode is always 1 from this screen.
			dataObject.put(JsonKeys.joinMode, 1);
			dataObject.put(JsonKeys.modeKey, selectedMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On this path no server request is made: the payload is wrapped as {"data": ..., "Event":
		// gtiCode} and passed in the same DATA extra that the handler's 1006 case fills with the
		// server reply.
		if (appState.isFirstRun)
		{
			try 
			{
				JSONObject gtiObject = new JSONObject();
				gtiObject.put("data", dataObject);
				gtiObject.put("Event", MessageTypes.gtiCode);
				
				Intent gameActivity = new Intent(getApplicationContext(), PlayingActivity.class);
	        	gameActivity.putExtra("DATA", gtiObject.toString());
	        	startActivity(gameActivity);
	        	overridePendingTransition(R.anim.none, R.anim.activity_gone);
	        	finish();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		} else 
		{
			// The loader stays up until a handler case hides it.
			showLoader(getResources().getString(
					R.string.PleaseWait));
			MessageSender.send(dataObject, MessageTypes.gtiCode);
		}
	}
	
	 /**
	  * Replaces tables with a fresh list and makes a new adapter each time rather than updating
	  * the old one. An element that fails to parse ends the loop, and the catch then skips setting
	  * the adapter.
	  */
	 protected final void loadTableList()
		{
		    tables = new ArrayList<LevelConfig>();
			try
			{				
				for (int i = 0; i < tableData.length(); i++)
				{
					LevelConfig tableInfo = new LevelConfig(tableData.getJSONObject(i));
					tables.add(tableInfo);
				}
				// An empty tableData also reaches this point; the adapter is still set to the
				// empty list, so old rows disappear.
				if(tables.size()  > 0)
				{
					emptyView.setVisibility(View.GONE);
				}else
				{
					emptyView.setVisibility(View.VISIBLE);
				}
				adapter = new TableRowAdapter(this, tables);
				tableList.setAdapter(adapter);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	/**
	 * Finishes directly instead of calling super, so the custom exit animation can be applied
	 * right after.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/**
	 * Views are compared by identity, and the three checks are separate ifs, so each click matches
	 * at most one branch.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v == backButton)
		{
			backButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
		// Cached store data opens Store at once; otherwise a store request is sent and the 1065
		// case opens Store when the reply comes.
		if (v == buyButton) 
		{
			buyButton.startAnimation(clickAnimation);
			if(appState.tracker.storeData.length() > 0) 
			{
				Intent store = new Intent(this, Store.class);
				store.putExtra("DATA", appState.tracker.storeData.toString());
				store.putExtra("isTableScreen",false);
				startActivity(store);
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				
			} else 
			{
				showLoader(getResources().getString(
						R.string.Loading));
				MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
			}
		}
		
		if (v == buyChipsButton) 
        {
            buyButton.startAnimation(clickAnimation);
            // buyButton is made clickable again on the direct Store path; on the server path it
            // stays off here until the store data reply arrives.
            buyButton.setClickable(false);
            if(appState.tracker.storeData.length() > 0) 
            {
				Intent store = new Intent(this, Store.class);
				store.putExtra("DATA", appState.tracker.storeData.toString());
				store.putExtra("isTableScreen",false);
				startActivity(store);
				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				
				buyButton.setClickable(true);
			} else 
			{
				showLoader(getResources().getString(
						R.string.Loading));
				MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
			}
        }  
	}

	/**
	 * Time of the last accepted row click in elapsedRealtime milliseconds, used to drop repeated
	 * taps.
	 */
	private long lastClickTime = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		// A click within 1000 ms of the last accepted one is ignored: accepted at 5000, a tap at
		// 5600 gives 600 and returns, while one at 6100 gives 1100 and goes on. Ignored taps do
		// not move lastClickTime.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	        return;
	    }
	    lastClickTime = SystemClock.elapsedRealtime();

		// The table's doubled value must be strictly below the player's chips: with doubled 5000
		// and chips 5000 the buy-chips dialog is shown instead of joining.
		if(tables.get(position).doubled < appState.chips) 
	 	{
			// Rows with id 0, 1 or 2 are joined; any id of 3 or more shows the table-full alert
			// instead.
			if (tables.get(position).id < 3) 
	 		{
				joinTable(tables.get(position).code);
	 		} else
	 		{
	 			String Message1 = getResources().getString(
	 					R.string.Sorry_but_this_table_is_already_full);
	 			// Both flags are fixed, so OK never finishes the screen; it only dismisses the
	 			// dialog and requests a fresh table list.
	 			final boolean isFinish = false;
	 			final int iErrorCode = 1;
	 			alertDialog = new AlertDialog.Builder(this).create();
	 			alertDialog.setIcon(android.R.drawable.ic_dialog_info);
	 			alertDialog.setTitle(R.string.Message);
	 			alertDialog.setMessage(Message1);
	 			alertDialog.setCancelable(false);
	 			alertDialog.setButton(getResources().getString(R.string.OK),
	 					new DialogInterface.OnClickListener() {
	 						public void onClick(DialogInterface dialog, int which) {
	 							dialog.dismiss();
	 							if (isFinish) {
	 								finish();
	 								overridePendingTransition(R.anim.none,R.anim.activity_gone);
	 							}
	 							if (iErrorCode == 1) 
	 							{
	 								requestTables();
	 							}
	 						}
	 					});
	 			// The dialog is not shown while the activity is finishing, since it would have no
	 			// live window to attach to.
	 			if (!isFinishing()) 
	 				alertDialog.show();
	 	 	}
	 	} else 
	 	{
	 		String Message1 = getResources().getString(
	 				R.string.You_dont_have_sufficient_chips_to_play_on_this_table);
	 		
	 	    // A new dialog is built on each insufficient-chips click and kept in the field so
	 	    // onDestroy can dismiss it.
	 	    buyDialog = new Dialog(this,R.style.Theme_Transparent);
	 	    buyDialog.setContentView(R.layout.activity_dialog);
		 		
	 	    TextView dialog_title = (TextView) buyDialog.findViewById(R.id.dialog_title);
	 	    dialog_title.setTypeface(appState.boldTypeface);
	 	    TextView dialog_message = (TextView) buyDialog.findViewById(R.id.dialog_message);
	 	    dialog_message.setTypeface(appState.boldTypeface);
	 	    TextView dialog_btn1 = (TextView) buyDialog.findViewById(R.id.dialog_btn1);
	 	    TextView dialog_btn2 = (TextView) buyDialog.findViewById(R.id.dialog_btn2);
	 	    dialog_btn1.setTypeface(appState.boldTypeface);
	 	    dialog_btn2.setTypeface(appState.boldTypeface);
	 	    
	 	    dialog_btn1.setText("Buy Chips");
	 	    dialog_btn2.setText("Cancel");
	 	    dialog_title.setText("Buy Chips");
	 	    dialog_message.setText(Message1+"");
	 	    
	 	    dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight *36 / 1280));
	 	    dialog_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight *30 / 1280));
	 	    dialog_btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight *24 / 1280));
	 	    dialog_btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appState.screenHeight *24 / 1280));
	 	    
	 	    // Dialog parts use the same scaling as the screen: a 600 by 360 design frame, so for
	 	    // screenHeight 1280 and screenWidth 720 the frame is exactly 600 by 360 px.
	 	    FrameLayout.LayoutParams dialog_frame1 = (FrameLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
	 	    dialog_frame1.height = (360 * appState.screenWidth)/720;
	 	    dialog_frame1.width = (600 * appState.screenHeight)/1280;
	 	    
	 	    LinearLayout.LayoutParams dialog_line = (LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_line).getLayoutParams();
	 	   
	 	    dialog_line.height = (8 * appState.screenWidth)/720;
	 	    dialog_line.width = (400 * appState.screenHeight)/1280;
	 	    
	 	    FrameLayout.LayoutParams dialog_message1 = (FrameLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_message).getLayoutParams();
	 	    dialog_message1.rightMargin = (15 * appState.screenHeight)/1280;
	 	    dialog_message1.leftMargin = (15 * appState.screenHeight)/1280;
	 	    
	 	    FrameLayout.LayoutParams dialog_linear = (FrameLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_linear).getLayoutParams();
	 	   
	 	    dialog_linear.bottomMargin = (30 * appState.screenWidth)/720;

	 	    LinearLayout.LayoutParams dialog_btn1params = (LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
	 	    dialog_btn1params.width = (152 * appState.screenHeight)/1280 ;
	 	    dialog_btn1params.height = (60 * appState.screenWidth)/720;
	 	 	 
	 	    LinearLayout.LayoutParams dialog_btn2params = (LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
	 	    dialog_btn2params.leftMargin = (30 * appState.screenHeight)/1280 ;
	 	    dialog_btn2params.width = (152 * appState.screenHeight)/1280 ;
	 	    dialog_btn2params.height = (60 * appState.screenWidth)/720;
	 	    
	 	    LinearLayout.LayoutParams dialog_title1 = (LinearLayout.LayoutParams) buyDialog.findViewById(R.id.dialog_title).getLayoutParams();
	 	    dialog_title1.topMargin = (30 * appState.screenWidth)/720;

			 	    
	 	    // Opens Store from the cached data or requests it, the same as the buy button. The
	 	    // dialog is dismissed in both cases, so on the request path the loader is the only
	 	    // thing left on screen.
	 	    dialog_btn1.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View clicked) 
	 			{
					if(appState.tracker.storeData.length() > 0) 
					{
						Intent store = new Intent(Activity_VIPTables.this, Store.class);
						store.putExtra("DATA", appState.tracker.storeData.toString());
						store.putExtra("isTableScreen",false);
						startActivity(store);
						overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						
						buyButton.setClickable(true);
					} else 
					{
						showLoader(getResources().getString(
								R.string.PleaseWait));
						MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
					}
	 				buyDialog.dismiss();
	 			}
	 		});

	 	    dialog_btn2.setOnClickListener(new OnClickListener() {
	 			@Override
	 			public void onClick(View clicked) {
	 				buyDialog.dismiss();
	 			}
	 		});
	 	    if (!isFinishing())
	 	    	buyDialog.show();
	 	}
	}
	
	/**
	 * Exceptions are caught, so a null loader after onDestroy is only printed. Appending an empty
	 * string turns a null message into the text "null" instead of passing null on.
	 */
	final void showLoader(String message) {
		try {
			loader.showMessage(message+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
