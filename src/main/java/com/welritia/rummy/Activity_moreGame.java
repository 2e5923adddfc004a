/*
 * Shows a scrolling row of game cards built from a JSON list and opens each game's Play Store page
 * on demand. onCreate reads the JSON text held in the shared GameConfig's userName, builds one
 * inflated card per entry of its "games" array, and sizes every view from the GameConfig screen
 * dimensions against a 1280 by 720 reference. The close button and back key send message 1489 to
 * Dashboard.uiHandler before finishing. The static msgHandler lets other code open a store page
 * while this screen exists. onDestroy clears that handler and strips backgrounds and images from
 * the view tree.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.GameConfig;
import utils.ProgressDialog2;

public class Activity_moreGame extends Activity
{
	/**
	 * Shared singleton whose screen size, typeface and flags are read and written throughout
	 * onCreate; the screen size must already be set, since every size below is derived from it.
	 */
	GameConfig settings = GameConfig.getInstance();
	 Animation clickAnimation;
	 ImageView closeButton;
	 TextView titleView, messageView;

	 LinearLayout cardList;
	 HorizontalScrollView scrollView;
	 /**
	  * Static so other classes can post to this screen; it is set in onCreate and nulled in
	  * onDestroy, so senders must null-check it.
	  */
	 public static Handler msgHandler;
	 FrameLayout background;
	ProgressDialog2 loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moregame);
		
		// Created before any branch below, because both the success and the no-data paths call
		// hideLoading on it.
		loadingDialog= new ProgressDialog2(Activity_moreGame.this);

		 settings.isTutorialDone=false;
		background=(FrameLayout)findViewById(R.id.morebamebg);				
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		
		closeButton = (ImageView) findViewById(R.id.close_btn_moregame);
		cardList = (LinearLayout) findViewById(R.id.more_card_list);

		titleView = (TextView) findViewById(R.id.more_game_title);
		messageView = (TextView) findViewById(R.id.more_game_string);
		TextView nulldata= (TextView) findViewById(R.id.nulldata);
		
		// The multiply comes before the divide so integer division does not truncate early; with
		// screenHeight 1920 the title gets 1920*40/1280 = 60 px and the message 45 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight*40/1280));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight*30/1280));
		nulldata.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight*30/1280));
		
		messageView.setTypeface(settings.boldTypeface);
		titleView.setTypeface(settings.boldTypeface);
		nulldata.setTypeface(settings.boldTypeface);
		
		scrollView = (HorizontalScrollView) findViewById(R.id.moregame_scroller);
		
		
		String pleaseWait= this.getResources().getString(R.string.PleaseWait);
		
		 try
		  {
     		 loadingDialog.showMessage(pleaseWait+"");  
		  }
		  catch (Exception e)
		  {
      		 e.printStackTrace();
		  }
	
		
		 // The value in userName is parsed as JSON with a "games" array; when it is null, a toast
		 // is shown instead and no cards are built.
		 if(settings.userName!=null)
		 {
				String	fetchCardData = settings.userName;
				// The dialog is hidden here, right after being shown, because the card data is
				// read synchronously with no network wait.
				hideLoading();
				
				  JSONObject jsonObj = null;
				  JSONArray games = null;
				  
				    try
				    {
				    	jsonObj = new JSONObject(fetchCardData.toString());
						games = jsonObj.getJSONArray("games");
						// finish only schedules the close, so onCreate still runs to the end and
						// installs its listeners and layout sizes.
						if(games.length()<=0)
						{
							finish();
							overridePendingTransition(R.anim.none, R.anim.activity_gone);
						}
						else
						{
						
							String name[] = new String[games.length()];
							String imgurl[] = new String[games.length()];
							String url[] = new String[games.length()];
							String dis[] = new String[games.length()];
													
							// Every entry must have string keys "n", "i", "pn" and "d"; a missing
							// key throws a JSONException, which the catch below turns into closing
							// the screen.
							for (int i = 0; i < games.length(); i++)
							{
							    name[i] = games.getJSONObject(i).getString("n");
							    imgurl[i] = games.getJSONObject(i).getString("i");
							    url[i] = games.getJSONObject(i).getString("pn");
							    dis[i] = games.getJSONObject(i).getString("d");
							}
					
							 LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							    LayoutInflater inflater = LayoutInflater.from(this);
						
							   // Clears any cards already in the list so that each entry appears
							   // exactly once.
							   cardList.removeAllViews();
	
							   // Null drawables for loading, empty URI and failure keep the
							   // ImageView blank; cached in memory and on disk so a reopened
							   // screen can reuse the images.
							   com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
							   optionsBuilder.showImageOnLoading((android.graphics.drawable.Drawable) null);
							   optionsBuilder.showImageForEmptyUri((android.graphics.drawable.Drawable) null);
							   optionsBuilder.showImageOnFail((android.graphics.drawable.Drawable) null);
							   optionsBuilder.cacheInMemory(true);
							   optionsBuilder.cacheOnDisk(true);
							   com.nostra13.universalimageloader.core.DisplayImageOptions options = optionsBuilder.build();
									   
							   for(int i=0;i<imgurl.length;i++)
							   {
							        // Inflated with a null parent, so the root's XML layout
							        // attributes are not applied; addView below gives it the
							        // list's default parameters, and the children are sized in
							        // code.
							        final View view = inflater.inflate(R.layout.moregame_scroll, null);

							        View mainView = view.findViewById(R.id.main_linear);
							        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.more_game_frame);
									TextView name_tv = (TextView) view.findViewById(R.id.more_scroll_name);
									FrameLayout frame = (FrameLayout) view.findViewById(R.id.more_game_image_frame);
									ImageView img = (ImageView) view.findViewById(R.id.more_scroll_image);
									final ProgressBar seekbar = (ProgressBar) view.findViewById(R.id.more_scroll_seekbar);
							        Button download=(Button) view.findViewById(R.id.download_now);
	
							        // Set Layout Image
							        int viewWidth = (int)(settings.screenHeight * 335/1280);
							        // Keeps the 335 by 351 card ratio; with screenHeight 1920 the
							        // width is 502 and the height 502*351/335 = 525.
							        int viewHeight = (int)(viewWidth * 351/335);								    
							        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		
							        topLayout.setLayoutParams(innerParams);
	
							        // Set Frame Image 
							        int frameWidth = (int)(settings.screenHeight * 208/1280);
							        // Square image frame; screenHeight 1920 gives 1920*208/1280 =
							        // 312 px on each side.
							        int frameHeight = frameWidth;							    
							        LinearLayout.LayoutParams  frameParams = new LinearLayout.LayoutParams(frameWidth, frameHeight);
	
							        // Vertical offsets scale with screenWidth over 720, while
							        // widths scale with screenHeight over 1280, so the layout
							        // treats screenHeight as the horizontal extent.
							        frameParams.topMargin = (int)((settings.screenWidth *	15) /720);							       
							        frame.setLayoutParams(frameParams);
	
						   		   img.setLayoutParams(new FrameLayout.LayoutParams(frameWidth, frameHeight,Gravity.CENTER));
	
							  	    name_tv.setLayoutParams(new LinearLayout.LayoutParams(frameWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

							  	    
							  	    
							  	  int seekWidth = (int)(settings.screenHeight * 70/1280);
								    int seekHeight = seekWidth;	
							  			seekbar.setLayoutParams(new FrameLayout.LayoutParams(seekWidth,seekHeight,Gravity.CENTER));
	
							    	 int buttonWidth = (int)(settings.screenHeight * 312/1280);
								        // Keeps the 312 by 49 button ratio; with screenHeight 1920
								        // that is 468 by 468*49/312 = 73.
								        int buttonHeight = (int)(buttonWidth * 49/312);	
								    LinearLayout.LayoutParams  btnParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
								    btnParams.topMargin = (int)((settings.screenWidth *	22) /720);							       
								    
							    	download.setLayoutParams(btnParams);
							     
							  	  name_tv.setTypeface(settings.boldTypeface,1);
								  name_tv.setText(""+name[i]);
								  name_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight*35/1280));
								  
								  download.setTypeface(settings.boldTypeface,1);
								  download.setTextSize(TypedValue.COMPLEX_UNIT_PX, (settings.screenHeight*20/1280));
								 
							    	download.setPadding((settings.screenHeight*28/1280), (settings.screenWidth*15/720), 0, 0);
								  
								  com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgurl[i], img, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
								        @Override
								        public void onLoadingStarted(String imageUri, View view) {
								        }
			
								        @Override
								        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
									       
								        }
			
								        @Override
								        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
								        	// The spinner is hidden only on success; after a
								        	// failure or cancellation it stays visible over the
								        	// blank image.
								        	seekbar.setVisibility(View.GONE);
								        	
								        }
			
								        @Override
								        public void onLoadingCancelled(String imageUri, View view) {
								        }
								    });
							
								   if(cardList!=null)
								  {
									   cardList.addView(view);
								  }
								  
								  // A final copy of the loop index for the listener, so each
								  // button opens the package named by its own entry's "pn" value.
								  final int position = i;
								  download.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
									  
										Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://play.google.com/store/apps/details?id=" + url[position]));
										startActivity(goToMarket);
										overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
										
									}
								});
							   }
						}
				    }
				    catch (Exception e)
				    {
					    // Any parse error, from invalid JSON to a missing key, closes the screen
					    // with the same exit transition as the empty-list case.
					    e.printStackTrace();
				    	finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);
					}
		 }
		 else
		 {
			 
					hideLoading();
					// onCreate already runs on the UI thread, so this runs the toast at once
					// rather than posting it.
					runOnUiThread(new Runnable() {
				           
			            @Override
			            public void run() {
			            	
			            	 Toast.makeText(getApplicationContext(),"No data found..", Toast.LENGTH_SHORT).show();
			            }
		        });
			
		 }
		
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				
				closeButton.startAnimation(clickAnimation);
				// Dashboard is notified before finishing; the message is skipped silently when
				// Dashboard has no handler.
				Message outmsg = new Message();
				outmsg.what = 1489;
		    	
				if (Dashboard.uiHandler != null)
				{
					Dashboard.uiHandler.sendMessage(outmsg);
					
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
			}
		});
		
		// Created on the main thread, so messages run there; what 10 expects obj to be a package
		// id whose toString is appended to the store URL, and any other what is ignored.
		msgHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg)
			{
				if(msg.what==10)
				{
					String id=msg.obj.toString();
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://play.google.com/store/apps/details?id=" + id));
					startActivity(goToMarket);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				
				}
				// Returning false lets the Handler's own handleMessage also run after this
				// callback.
				return false;
			}
		});
		
		
		
		
		
		//rendering main layout
		View rootView = findViewById(R.id.morebamebg);
	    
		// These parameter objects are changed in place without setLayoutParams; because onCreate
		// runs before the first layout pass, that pass picks up the new sizes.
		FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
		
		// Reduces to screenHeight by screenWidth, so the root fills the full screen size stored in
		// GameConfig.
		int rootWidth = (int)(1280 * settings.screenHeight/1280);
		int rootHeight = (int)(720 * settings.screenWidth/720);

		rootParams.width = rootWidth;
		rootParams.height = rootHeight;
		
		// The casts must match each view's parent layout type, or a ClassCastException escapes
		// onCreate.
		LinearLayout.LayoutParams image_stringcss=(android.widget.LinearLayout.LayoutParams) findViewById(R.id.more_game_title).getLayoutParams();
		image_stringcss.topMargin = (int)((settings.screenWidth * 20) / 720);
		
		LinearLayout.LayoutParams line3=(android.widget.LinearLayout.LayoutParams) findViewById(R.id.line3).getLayoutParams();
		line3.topMargin = (int)((settings.screenWidth * 40) / 720);
		
		FrameLayout.LayoutParams moregame_css=(FrameLayout.LayoutParams) findViewById(R.id.more_game_string).getLayoutParams();
		moregame_css.topMargin = (int)((settings.screenWidth * 80) / 720);
				
		FrameLayout.LayoutParams more_layout_css=(FrameLayout.LayoutParams) findViewById(R.id.layout_moregames).getLayoutParams();
		more_layout_css.topMargin = (int)((settings.screenWidth * 30) / 720);


		FrameLayout.LayoutParams closeButtoncss=(FrameLayout.LayoutParams) findViewById(R.id.close_btn_moregame).getLayoutParams();
		
		int closeWidth = (int)(81 * settings.screenHeight/1280);
		// Width scales by screenHeight and height by screenWidth, so the button stays square only
		// when the screen ratio is 1280 by 720.
		int closeHeight = (int)(81 *settings.screenWidth/720);

		closeButtoncss.topMargin = (int)((settings.screenWidth * 20) / 720);
		closeButtoncss.rightMargin = (int)((settings.screenHeight * 20) / 1280);
		closeButtoncss.height = closeHeight;
		closeButtoncss.width = closeWidth;
		
		
		// When the shared sync flag is set, a level-up screen opens on top of this one; the flag
		// is cleared only if startActivity does not throw.
		if(settings.isSyncing)
		{
			
			
			try
			{
	  			 Intent intent = new Intent(Activity_moreGame.this, Activity_LevelUp.class);
	  			 startActivity(intent);
	  				overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
	  				settings.isSyncing=false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	

	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	// Clears backgrounds and images in the whole view tree to free memory
	private void releaseViews(ViewGroup topLayout)
	{
		// Nested groups reach this check through recursion too, so an empty branch simply ends.
		if (topLayout == null)
		{
			return;
		}
		
		try
		{
			topLayout.setBackgroundResource(0);
		}
		catch(Exception e)
		{
			
		}
		
		View childView;
		// Each ViewGroup has its own background cleared at the top of its recursive call, and leaf
		// views are handled in the else branch.
		for (int index = topLayout.getChildCount() - 1; index >= 0; index--)
		{
			childView = topLayout.getChildAt(index);
			
			if (childView instanceof ViewGroup)
			{
				releaseViews((ViewGroup)childView);
			}
			else
			{
				if (childView == null)
				{
					continue;
				}
				try
				{
					// Resource id 0 clears the drawable, so the ImageView no longer holds the
					// loaded image.
					if (childView instanceof ImageView)
					{
						try
						{
							((ImageView)childView).setImageResource(0);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
					}
					
					childView.setBackgroundResource(0);
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled first so that senders checking msgHandler stop posting to a destroyed screen.
		msgHandler = null;

		try
		{
		
			// If main_frame is missing or is not a FrameLayout, the exception is ignored and
			// cleanup continues with the dialog below.
			releaseViews((FrameLayout) findViewById(R.id.main_frame));
		}
		catch (Exception e)
		{
		}
		
		try
		{
			if(loadingDialog!=null)
			{
				loadingDialog.release();
				// Set to null after release so the null check above skips a second release.
				loadingDialog=null;
			}
			

			
			background.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed()
	{
		// Same notification and exit transition as the close button, without the click animation.
		Message outmsg = new Message();
		outmsg.what = 1489;

		if (Dashboard.uiHandler != null)
		{
			Dashboard.uiHandler.sendMessage(outmsg);
		}

		finish();

		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	
	
		@Override
		protected void onStop()
		{
			super.onStop();
			
		}

		/**
		 * Shared by both data branches of onCreate; any exception from the dialog is logged rather
		 * than ending onCreate.
		 */
		private void hideLoading()
		{
			try
			{
				loadingDialog.hide();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
}
