/*
 * Shows a list of purchasable themes beside a preview of the picked one, with its price and a buy
 * button. Theme data comes either from settings.tracker.themes at start or from a server reply
 * (message 1058). The adapter reports picks back through messageHandler as message 101, and the
 * picked entry is marked by setting its owned flag. updateSelectedTheme loads the preview of the
 * marked entry, and only a finished load re-enables the buy button. Buying hands the theme code to
 * PlayingActivity.gameHandler as message 507 or, without enough chips, sends the user toward the
 * Store.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.GiftCategoryAdapter;
import app.config.ThemeItem;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * Acts as its own click listener for the back and buy buttons; onClick tells them apart by
 * reference.
 */
public class Activity_ThemeSelection extends Activity implements View.OnClickListener{
	
	ListView themeList;
	GiftCategoryAdapter adapter;
	Button buyButton,backButton;
	Handler messageHandler;
	ProgressDialog2 progressDialog;
	Animation clickAnimation;
	/**
	 * Shared singleton that this screen reads and updates: screen size, typefaces, chips, cached
	 * server data and the game server link.
	 */
	GameConfig settings = GameConfig.getInstance();
	ImageView themeImage;
	DisplayImageOptions displayOptions;
	FrameLayout themeBackground;
	TextView titleText,price1Text,priceText;
	/**
	 * Working list of themes; here the owned flag marks the single selected entry. Once a list is
	 * loaded, this field refers to settings.tracker.themes itself, so flag changes are made on
	 * that shared list.
	 */
	ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themeselection);
		progressDialog = new ProgressDialog2(Activity_ThemeSelection.this);
		clickAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
		themeBackground=(FrameLayout) findViewById(R.id.them_bk);
		price1Text=(TextView) findViewById(R.id.theme_price1);
		titleText=(TextView) findViewById(R.id.theme_title);
		backButton=(Button) findViewById(R.id.activity_themeselect_backbtn);
		buyButton=(Button) findViewById(R.id.activity_themebuy_btn);
		priceText=(TextView) findViewById(R.id.theme_price);
		themeList=(ListView) findViewById(R.id.activity_themeselect_list);
		themeImage=(ImageView) findViewById(R.id.theme_image);
		// Padding is scaled like every other size here. setImageResource(0) leaves the image empty
		// until a preview is loaded.
		themeImage.setPadding(0, scaleHeight(10), 0, 0);
		themeImage.setImageResource(0);
		// Previews are cached on disk and in memory, so picking a theme again does not fetch it
		// anew.
		DisplayImageOptions.Builder builder =  new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		displayOptions = builder.build();
		// The buy button starts dimmed and unclickable; it becomes usable only when a preview
		// finishes loading.
		disableBuyButton();

		price1Text.setTypeface(settings.boldTypeface);
		titleText.setTypeface(settings.boldTypeface);
		buyButton.setTypeface(settings.boldTypeface);
		priceText.setTypeface(settings.boldTypeface);
		// Text sizes are given in raw pixels so they follow the same scale as the layout. For
		// example, with a screenHeight of 1920, scaleWidth(30) gives 30*1920/1280 = 45 px.
		price1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(40));
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);

		// The Handler is created in onCreate, so it runs on the main thread's Looper and its view
		// changes need no extra posting.
		messageHandler= new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
					case 101: // a theme was picked in the list, arg1 is its index

						// The button is dimmed again at each pick, so it stays off until the new
						// preview has loaded; a failed load leaves it off.
						disableBuyButton();
						int index = msg.arg1;
						// arg1 must be a valid index into themes, or get(index) throws. All flags
						// are cleared first so that exactly one entry ends up marked.
						for ( int i=0; i< themes.size(); i++)
							themes.get(i).owned = false;
						themes.get(index).owned = true;
						updateSelectedTheme();
						break;

					case 1058: // theme list received
						try{
							progressDialog.hide();
						}catch (Exception e) {
							e.printStackTrace();
						}
						// Empties the list currently held, then takes the tracker's list as the
						// new one.
						themes.clear();
						themes = settings.tracker.themes;
						refreshList();
						break;
					case 70: //RE-CONNECTING                
						showProgress(getString(R.string.Re_establishing_lost_connection));
						break;
					case 71: //RE-CONNECTED
						try{
							progressDialog.hide();
						}catch (Exception e) {
							e.printStackTrace();
						}
						break;
		
					}
				// Every message, whether handled above or not, is also passed to the game screen
				// when that screen exists and notifications are on.
				if(PlayingActivity.gameHandler!=null&&settings.isNotificationOn)
				{		
					// A fresh copy is sent because the received Message is still being delivered
					// and cannot be queued a second time.
					Message m22=new Message();
					m22.copyFrom(msg);
					PlayingActivity.gameHandler.sendMessage(m22);
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
		try {
			// When settings.friendList is non-empty, the cached tracker themes are shown at once.
			// Otherwise a progress message is shown and the list is requested; the reply arrives
			// as message 1058.
			if(settings.friendList.length()>0){
				try {
					themes.clear();
					themes = settings.tracker.themes;
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshList();
			}else{
				try {
					showProgress(getResources().getString(R.string.PleaseWait));
					ConnectionManager.setMessageHandler(messageHandler); // the reply to this screen's first request may come before onResume
					MessageSender.send(new JSONObject().put("Resolution", settings.resolution), MessageTypes.athCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Layout params are changed in place before the first layout pass, so the new sizes apply
		// when the screen is first measured. Each cast must match the parent layout type of that
		// view, or it throws.
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)this.findViewById(R.id.them_bk).getLayoutParams();
		lp.width=scaleWidth(1280);
		lp.height=scaleHeight(720);
		LinearLayout.LayoutParams lp1=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_title).getLayoutParams();
		lp1.topMargin=scaleHeight(20);
		LinearLayout.LayoutParams lp11=(LinearLayout.LayoutParams)this.findViewById(R.id.them_title_bk).getLayoutParams();
		lp11.height=scaleHeight(8);
		lp11.width=scaleWidth(850);
		FrameLayout.LayoutParams lp2=(FrameLayout.LayoutParams)this.findViewById(R.id.theme_frm1).getLayoutParams();
		lp2.width=scaleWidth(900);
		lp2.topMargin=scaleHeight(40);
		FrameLayout.LayoutParams lp3=(FrameLayout.LayoutParams)this.findViewById(R.id.theme_lin1).getLayoutParams();
		lp3.topMargin=scaleHeight(5);
		lp3.bottomMargin=scaleHeight(5);
		lp3.leftMargin=scaleWidth(5);
		lp3.rightMargin=scaleWidth(5);
		LinearLayout.LayoutParams lp4=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_frm2).getLayoutParams();
		lp4.height=scaleHeight(520);		
		lp4.topMargin=scaleHeight(2);
		lp4.bottomMargin=scaleHeight(10);
		lp4.leftMargin=scaleWidth(14);
		lp4.rightMargin=scaleWidth(14);
		LinearLayout.LayoutParams lp5=(LinearLayout.LayoutParams)this.findViewById(R.id.activity_themeselect_list).getLayoutParams();
		lp5.width=scaleHeight(220);
		// Gives the same result as scaleWidth(25), written out inline.
		lp5.rightMargin=(settings.screenHeight)*25/1280;
		LinearLayout.LayoutParams lp6=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_rel1).getLayoutParams();
		lp6.height=scaleHeight(440);
		RelativeLayout.LayoutParams lp7=(RelativeLayout.LayoutParams)this.findViewById(R.id.theme_image).getLayoutParams();
		lp7.height=scaleHeight(440);
		lp7.bottomMargin=scaleHeight(10);
		lp7.topMargin=scaleHeight(10);
		LinearLayout.LayoutParams lp8=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_lin_2).getLayoutParams();
		lp8.leftMargin=scaleWidth(10);
		LinearLayout.LayoutParams lp9=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_price1).getLayoutParams();
		lp9.rightMargin=scaleWidth(10);
		LinearLayout.LayoutParams lp10=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_chipsicon).getLayoutParams();
		lp10.width=scaleWidth(31);
		lp10.height=scaleWidth(31);
		LinearLayout.LayoutParams lp12=(LinearLayout.LayoutParams)this.findViewById(R.id.theme_price).getLayoutParams();
		lp12.leftMargin=scaleWidth(10);
		FrameLayout.LayoutParams lp13=(FrameLayout.LayoutParams)this.findViewById(R.id.activity_themebuy_btn).getLayoutParams();
		lp13.width=scaleWidth(253);
		lp13.height=scaleHeight(81);
		FrameLayout.LayoutParams lp14=(FrameLayout.LayoutParams)this.findViewById(R.id.activity_themeselect_backbtn).getLayoutParams();
		lp14.width=scaleWidth(81);
		lp14.height=scaleWidth(81);
		lp14.topMargin=scaleHeight(20);
		lp14.rightMargin=scaleWidth(20);

	}		

    /**
     * recursively view all the views in the passed ViewGroup
     * and set their background and source bitmap to null
     ** */
    private void clearBackgrounds(ViewGroup vg) {
    	// Walks the tree backwards, clearing backgrounds and ImageView images and recursing into
    	// nested groups, whose own background is cleared on entry. Each child is handled in its
    	// own try, so one failure does not stop the walk.
    	if (vg == null) return;
    	try { vg.setBackgroundResource(0); }catch(Exception ignored){}
        for (int i = vg.getChildCount() - 1; i >= 0; --i) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearBackgrounds((ViewGroup) child);
            } else if (child != null ){
            	try{
            		if(child instanceof ImageView){
            			try{
            				((ImageView)child).setImageResource(0);
            			}catch (Exception e) {
							e.printStackTrace();
            			}
            		}
            		child.setBackgroundResource(0);
            	}catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
        try { clearBackgrounds((FrameLayout)findViewById(R.id.main_frame)); }catch(Exception e){}
        try { clearBackgrounds((FrameLayout)findViewById(R.id.main_frame)); }catch(Exception e){}
		try{
			// The dialog is released and nulled. Any later showProgress call then fails inside its
			// own try block and is only logged.
			if(progressDialog!=null){
				progressDialog.release();
				progressDialog=null;
			}
			themeBackground.setBackgroundResource(0);
			buyButton.setBackgroundResource(0);
			backButton.setBackgroundResource(0);
			themeImage.setBackgroundResource(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Maps a height from the 720 design onto settings.screenWidth; for example, with a screenWidth
	 * of 1080, scaleHeight(10) = 10*1080/720 = 15. The product is taken first, then integer
	 * division truncates.
	 */
	private int scaleHeight(int height){
		return (int) (( height * settings.screenWidth) / 720);
	}
	/**
	 * Maps a width from the 1280 design onto settings.screenHeight. For example, with 1920 it
	 * turns 81 into 121 (155520/1280 = 121.5, truncated).
	 */
	private int scaleWidth(int width){
		return (int) (( width * settings.screenHeight) / 1280);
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
	 * Selects the first theme by default, shows it, then builds a new adapter bound to
	 * messageHandler so that list picks come back as message 101. With an empty list nothing is
	 * marked, no preview loads and the list shows empty.
	 */
	final void refreshList()
	{
		if( themes.size() > 0 )
		{
			for( int i=0; i< themes.size(); i++)
				themes.get(i).owned = false;
			themes.get(0).owned = true;
		}
		updateSelectedTheme();
		adapter = new GiftCategoryAdapter(Activity_ThemeSelection.this, themes, messageHandler);
		themeList.setAdapter(adapter);
	}
	
	/**
	 * Loads the preview and price for each entry whose owned flag is set; the handlers above keep
	 * that to a single entry.
	 */
	protected final void updateSelectedTheme( )
	{
		for( int i=0; i< themes.size(); i++){
			if ( themes.get(i).owned){
				Logger.log("IIIIIIIIIIIII11111111111:"+i);
				// The price is shown as text through settings.plainFormat.
				priceText.setText("" +settings.plainFormat.format(themes.get(i).price));
				// The old preview is cleared first so a stale image does not stay up while the new
				// one loads.
				themeImage.setImageBitmap(null);
				themeImage.setImageResource(0);
				// The URL is settings.baseUrl followed by the entry's previewImage path.
				ImageLoader.getInstance().displayImage(settings.baseUrl + themes.get(i).previewImage, themeImage, displayOptions, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					// Only a completed load re-enables the buy button; the started and failed
					// callbacks do nothing.
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						ViewHelper.setAlpha(buyButton, 1);
						buyButton.setClickable(true);
					}
				});
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Registers this screen with the game server and hands messageHandler to the connection,
		// so incoming messages reach this screen while it is in front. This is redone on every
		// resume, before super.onResume.
		settings.gameServer.activity= Activity_ThemeSelection.this;
		settings.gameServer.context= Activity_ThemeSelection.this;
		ConnectionManager.setMessageHandler(messageHandler);
		super.onResume();
		
		
		// Opens the Maintenance screen only when the server is unavailable and isRejoinOn is false.
		if(!PreferenceManager.isNetworkConnected()&&!settings.isRejoinOn){
			// Maintenance gets value 1 and FLAG_ACTIVITY_NEW_TASK, and this screen itself is not
			// finished.
			Intent intent =new Intent(Activity_ThemeSelection.this,Maintenance.class);
			intent.putExtra("value", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Activity_ThemeSelection.this.startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Dims the button to 40 percent alpha and blocks clicks; the load listener in
	 * updateSelectedTheme undoes both.
	 */
	final void disableBuyButton(){
		ViewHelper.setAlpha(buyButton, 0.4f);
		buyButton.setClickable(false);
	}
	@Override
	public void onClick(View view) {
		// Plays the click animation, then finishes with the same exit transition as the back key.
		if(view==backButton){
			backButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none,R.anim.activity_gone);
		}
		if(view==buyButton){
			buyButton.startAnimation(clickAnimation);
			// Acts only on the marked theme by comparing chips with its price. For example, 500
			// chips against a price of 300 buys the theme, while 200 chips leads to the Store.
			for( int i=0; i< themes.size(); i++){
				if ( themes.get(i).owned){
					// Buys when settings.chips is at least the theme price: the theme code
					// goes to the game screen as message 507. Otherwise the Store opens with
					// cached store data, or that data is requested first.
					if(settings.chips >= themes.get(i).price){
						String themeId = themes.get(i).code;
						Intent returnIntent = new Intent();
						returnIntent.putExtra("ThemeId",themeId);
						if(PlayingActivity.gameHandler!=null&&settings.isNotificationOn)
						{
							Message m=new Message();
							m.what=507;
							m.obj=themeId;
							PlayingActivity.gameHandler.sendMessage(m);
						}
						finish();
						overridePendingTransition(R.anim.none,R.anim.activity_gone);
					}else {
						if(settings.tracker.storeData.length()>0){
							Intent intent=new Intent(Activity_ThemeSelection.this,Store.class);
							intent.putExtra("DATA", settings.tracker.storeData.toString());
							intent.putExtra("isTableScreen", true);
							Activity_ThemeSelection.this.startActivity(intent);
							overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
						} else {
							showProgress(getResources().getString(R.string.PleaseWait));
							MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
						}
						// Finish runs after startActivity in both sub-branches, so this screen
						// closes while the Store, when it was started, stays.
						finish();
						overridePendingTransition(R.anim.none,R.anim.activity_gone);
					}
				}
			}
		}
		
	}
	
	/**
	 * The back key closes the screen with the same exit animation as the back button, but without
	 * the click animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none,R.anim.activity_gone);
	}
	/**
	 * Shows the message in the shared progress dialog; any failure, such as a released dialog, is
	 * only logged.
	 */
	private void showProgress(String message){
        try {
            progressDialog.showMessage(String.valueOf(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
