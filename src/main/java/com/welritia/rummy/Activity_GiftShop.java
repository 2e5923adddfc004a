/*
 * Shows a gift shop screen that lists gift categories, shows the gifts of one chosen category in a
 * grid, and sends a gift purchase either for one player or for all players at the table. onCreate
 * builds and scales the views, registers a message handler with ConnectionManager and calls
 * loadGifts. loadGifts either uses the categories already held by config.tracker or shows a
 * progress dialog and asks the server for them. The handler reloads categories, switches the
 * expanded category, shows or hides progress and forwards any other message to
 * PlayingActivity.gameHandler. The code keeps one category expanded at a time, and uses each
 * gift's available flag to mark the selected gift that the buy buttons act on.
 */
package com.welritia.rummy;

import app.adapter.CategoryListAdapter;
import app.adapter.GiftGridAdapter;
import app.config.GiftCategory;
import app.config.GiftItem;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same onItemClick serves both the gift grid and the category list. onClick serves the back
 * button and both buy layouts.
 */
public class Activity_GiftShop extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
     Button backButton;
     TextView titleView;
     TextView remainingTimeView;
     TextView buy1Line1View;
     TextView buy2Line1View;
     TextView buy1Line2View;
     TextView buy2Line2View;
     LinearLayout buy1Layout;
     LinearLayout buy2Layout;
     SeekBar progressBar;
     ImageView selectedItemImage;
     GridView giftGridView;
     ListView categoryListView;
     RadioGroup typeRadioGroup;
     /**
      * Public and static, so it can be reached without an instance of this screen. onDestroy drops
      * its pending messages and sets it to null.
      */
     public static Handler handler;
     RelativeLayout progressContainer;
     /**
      * Once loadGifts has run, this points at config.tracker.categories itself, so expanded flags
      * set here are written into the tracker's shared objects.
      */
     ArrayList<GiftCategory> allCategories=new ArrayList<GiftCategory>();
     /**
      * Copy of allCategories built by updateCategories. Its indices are the ones the category
      * list, the grid, onItemClick and the handler's position messages refer to. Its elements are
      * the same objects as in allCategories.
      */
     ArrayList<GiftCategory> categories=new ArrayList<GiftCategory>();
     FrameLayout backgroundFrame;
     GiftGridAdapter giftAdapter;
     CategoryListAdapter categoryAdapter;
     /**
      * -1 means no target was passed in. Both buy buttons then skip sending and only close the
      * screen.
      */
     int targetUserId=-1;
     String giftName;
     //Instantiating configuration class 
     GameConfig config=GameConfig.getInstance();
     /**
      * One animation object shared by the back button and both buy buttons.
      */
     Animation clickAnimation;
     /**
      * Shown through showProgress, hidden by the handler's 1032 and 71 cases, and released in
      * onDestroy.
      */
     ProgressDialog2 loadingDialog;


     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_giftshop);

          loadingDialog=new ProgressDialog2(this);

          //Instantiating animation for button click
          clickAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

          //Initializing user id of which user this gift is to be sent(to get from previous activity)
          targetUserId=getIntent().getIntExtra(JsonKeys.GIFT_POSITION,-1);

          // Used only for the first buy button's second line, and only when a target is set.
          giftName=getIntent().getStringExtra("name");

          backgroundFrame=(FrameLayout)findViewById(R.id.Giftshopbg);
          //Initializing button
          backButton=(Button)findViewById(R.id.activity_giftshop_backbtn);

          //Initializing views
          titleView=(TextView)findViewById(R.id.activity_giftshop_title);
          giftGridView=(GridView)findViewById(R.id.activity_giftshop_gridview);
          categoryListView=(ListView)findViewById(R.id.activity_giftshop_category);
          typeRadioGroup=(RadioGroup)findViewById(R.id.activity_giftshop_type);
          remainingTimeView=(TextView)findViewById(R.id.activity_giftshop_remainingtime);
          selectedItemImage=(ImageView)findViewById(R.id.activity_giftshop_selecteditem);
          buy1Line1View=(TextView)findViewById(R.id.activity_giftshop_buy1line1);
          buy2Line1View=(TextView)findViewById(R.id.activity_giftshop_buy2line1);
          buy1Line2View=(TextView)findViewById(R.id.activity_giftshop_buy1line2);
          buy2Line2View=(TextView)findViewById(R.id.activity_giftshop_buy2line2);
          buy1Layout=(LinearLayout)findViewById(R.id.activity_giftshop_buy1);
          buy2Layout=(LinearLayout)findViewById(R.id.activity_giftshop_buy2);
          progressContainer=(RelativeLayout)findViewById(R.id.progressbar_cont);
          progressBar=(SeekBar)findViewById(R.id.activity_gift_progressbar);

          //Initially making progressbar invisible
          progressContainer.setVisibility(View.INVISIBLE);

          //Initially making the remaining time view invisible
          remainingTimeView.setVisibility(View.GONE);

          //Setting the fonts
          remainingTimeView.setTypeface(config.boldTypeface);
          titleView.setTypeface(config.boldTypeface);
          buy1Line1View.setTypeface(config.boldTypeface);
          buy2Line1View.setTypeface(config.boldTypeface);
          buy1Line2View.setTypeface(config.boldTypeface);
          buy2Line2View.setTypeface(config.boldTypeface);
          RadioButton btn1=(RadioButton)findViewById(R.id.activity_giftshop_btn1);
          RadioButton btn2=(RadioButton)findViewById(R.id.activity_giftshop_btn2);
          buy2Line1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));

          btn1.setTypeface(config.boldTypeface);
          btn2.setTypeface(config.boldTypeface);

          //Scaling The Views
         titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  config.screenHeight*40/1280);
          // Text sizes are raw pixels scaled from a 1280 reference. With config.screenHeight 1920
          // the title above gets 1920*40/1280 = 60 px. Multiplying before dividing keeps integer
          // precision: 1000*40/1280 truncates 31.25 to 31.
          btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,  config.screenHeight*26/1280);
          btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,  config.screenHeight*30/1280);
          remainingTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  config.screenHeight*20/1280);
          // Horizontal padding scales by config.screenHeight over 1280 and vertical padding by
          // config.screenWidth over 720. Most of the layout sizing further down uses the same
          // split, and there the background frame gets exactly config.screenHeight by
          // config.screenWidth.
          remainingTimeView.setPadding( config.screenHeight*10/1280,  config.screenWidth*6/720,  config.screenHeight*10/1280,  config.screenWidth*6/720);

          buy1Line1View.setPadding(0,0,0,0);
          buy1Line1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenHeight*22/1280);
          buy1Line2View.setPadding(0,0,0, config.screenWidth*4/720);
          buy1Line2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenHeight*22/1280);
          buy2Line1View.setPadding(0,0,0, config.screenWidth*4/720);
          buy2Line2View.setPadding(0,0,0, config.screenWidth*4/720);
          buy2Line2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenHeight*22/1280);

          //Setting item listener
          giftGridView.setOnItemClickListener(this);

          //Setting listeners
          backButton.setOnClickListener(this);
          buy1Layout.setOnClickListener(this);
          buy2Layout.setOnClickListener(this);
          // The category list shares onItemClick with the grid, so a tap in either list runs the
          // same gift selection code.
          categoryListView.setOnItemClickListener(this);

          // The first button is labelled for the target only when one was passed. If the name
          // extra is missing, string concatenation appends the text null.
          if(targetUserId!=-1)
               buy1Line2View.setText(getResources().getString(R.string.BuyFor)+giftName);

          //Initializing the handler
          handler=new Handler(new Handler.Callback() {

               @Override
               public boolean handleMessage(Message msg) {
                    // The handler is created in onCreate on the main looper, so every case below
                    // may touch views directly.
                    switch (msg.what) {
                         // Hides the progress dialog, then runs loadGifts again. If
                         // config.tracker.categories is still empty, loadGifts shows progress and
                         // sends the request once more.
                         case 1032:
                              try
                              {
                                   // If hide throws, the exception is printed and loadGifts still
                                   // runs.
                                   loadingDialog.hide();       
                              }
                              catch (Exception e) {
                                   e.printStackTrace();
                              }
                              //configuring categories
                              loadGifts();
                              break;

                         case 100:
                              // arg1 must be a valid index into categories. All categories are
                              // collapsed first, so exactly one stays expanded before the grid is
                              // refilled from it.
                              int position = msg.arg1;

                              for (int i = 0; i < categories.size(); i++) {
                                   categories.get(i).expanded = false;
                              }

                              categories.get(position).expanded=true;

                              //Update gift grid depending on expanded category of tile view

                              updateGiftGrid();

                              break;

                         case 70:
                              //connecting to network
                              showProgress(getString(R.string.Re_establishing_lost_connection));
                              // Shows the reconnecting text in the shared dialog, which the 71 or
                              // 1032 case hides again.
                              break;

                         case 71:

                              try
                              {
                                   loadingDialog.hide();    
                              }
                              catch (Exception e) {
                                   e.printStackTrace();
                              }

                              // The instanceof test is also false for a null adapter, so only a
                              // GiftGridAdapter gets refreshed. No new data is loaded; the grid
                              // redraws from the gifts' current fields.
                              if(giftGridView!=null && giftGridView.getAdapter()!=null && giftGridView.getAdapter() instanceof GiftGridAdapter)
                                   ((GiftGridAdapter)(giftGridView.getAdapter())).notifyDataSetChanged();
                              break;

                         default:
                              // Any other code is passed on to the game screen's handler when one
                              // exists and is dropped otherwise. The copy is needed because the
                              // looper recycles msg after this callback returns, and a message
                              // that is still in use cannot be sent again.
                              if(PlayingActivity.gameHandler!=null)
                              {
                                   Message msg1=new Message();
                                   msg1.copyFrom(msg);
                                   PlayingActivity.gameHandler.sendMessage(msg1);
                              }
                    }
                    // Returning false lets the Handler's own handleMessage run as well; for a
                    // plain Handler that does nothing.
                    return false;
               }
          });

          //hiding radio group
          typeRadioGroup.setVisibility(View.GONE);

          //Loading gifts for category list
          ConnectionManager.setMessageHandler(handler); // the reply to this screen's first request may come before onResume
          // This call happens after the handler is registered and after the fonts and text sizes
          // are set. The layout sizing below runs after it and does not depend on the gift data.
          loadGifts();

          //Scaling the views
          ((FrameLayout.LayoutParams)findViewById(R.id.Giftshopbg).getLayoutParams()).width= config.screenHeight*1280/1280;
          ((FrameLayout.LayoutParams)findViewById(R.id.Giftshopbg).getLayoutParams()).height= config.screenWidth*720/720;

          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_title).getLayoutParams()).topMargin= config.screenWidth*20/720;

          ((FrameLayout.LayoutParams)findViewById(R.id.layout_gift).getLayoutParams()).width= config.screenHeight*900/1280;
          ((FrameLayout.LayoutParams)findViewById(R.id.layout_gift).getLayoutParams()).topMargin= config.screenWidth*100/720;

          ((LinearLayout.LayoutParams)findViewById(R.id.line3).getLayoutParams()).width=config.screenHeight*850/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.line3).getLayoutParams()).height=config.screenWidth*8/720;

          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_type).getLayoutParams()).width=config.screenHeight*620/1280;
          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_type).getLayoutParams()).height=config.screenWidth*68/720;
          ((FrameLayout.LayoutParams)findViewById(R.id.layout_List).getLayoutParams()).topMargin=config.screenWidth*60/720;
          ((FrameLayout.LayoutParams)findViewById(R.id.layout_List).getLayoutParams()).width=config.screenHeight*1100/1280;

          ((FrameLayout.LayoutParams)findViewById(R.id.list_childlayout).getLayoutParams()).leftMargin=config.screenHeight*10/1280;
          ((FrameLayout.LayoutParams)findViewById(R.id.list_childlayout).getLayoutParams()).rightMargin=config.screenHeight*10/1280;
          ((FrameLayout.LayoutParams)findViewById(R.id.list_childlayout).getLayoutParams()).topMargin=config.screenWidth*10/720;
          ((FrameLayout.LayoutParams)findViewById(R.id.list_childlayout).getLayoutParams()).bottomMargin=config.screenWidth*10/720;

          ((LinearLayout.LayoutParams) findViewById(R.id.list_childlayout1).getLayoutParams()).height= config.screenWidth*560/720;

          ((LinearLayout)findViewById(R.id.list_childlayout)).setPadding(config.screenHeight*14/1280, config.screenWidth*2/720, config.screenHeight*14/1280,  config.screenWidth*10/720);

          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_category).getLayoutParams()).width=config.screenHeight*200/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_gridview).getLayoutParams()).leftMargin=config.screenHeight*20/1280;

          ((LinearLayout.LayoutParams)findViewById(R.id.layout_remaing_item).getLayoutParams()).width=config.screenHeight*250/1280;


          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_remainingtime).getLayoutParams()).topMargin= config.screenWidth*30/720;
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_remainingtime).getLayoutParams()).bottomMargin= config.screenWidth*30/720;


          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_selecteditem).getLayoutParams()).width= config.screenHeight*160/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_selecteditem).getLayoutParams()).height= config.screenWidth*160/720;
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_selecteditem).getLayoutParams()).bottomMargin=config.screenWidth*20/720;


          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy1).getLayoutParams()).width= config.screenHeight*253/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy1).getLayoutParams()).height= config.screenWidth*81/720;
          ((LinearLayout)findViewById(R.id.activity_giftshop_buy1)).setPadding(config.screenHeight*20/1280, config.screenWidth*6/720, config.screenHeight*20/1280, config.screenWidth*4/720);
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy1).getLayoutParams()).bottomMargin=config.screenWidth*20/720;

          ((LinearLayout.LayoutParams)findViewById(R.id.ship_Image).getLayoutParams()).width= config.screenHeight*31/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.ship_Image).getLayoutParams()).height= config.screenWidth*31/720;

          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy1line2).getLayoutParams()).width= config.screenHeight*210/1280;

          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy2).getLayoutParams()).width= config.screenHeight*253/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy2).getLayoutParams()).height= config.screenWidth*81/720;
          ((LinearLayout)findViewById(R.id.activity_giftshop_buy2)).setPadding(config.screenHeight*20/1280, config.screenWidth*6/720, config.screenHeight*20/1280, config.screenWidth*10/720);
          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy2).getLayoutParams()).bottomMargin=config.screenWidth*20/720;

          ((LinearLayout.LayoutParams)findViewById(R.id.small_Chips1).getLayoutParams()).width= config.screenHeight*31/1280;
          ((LinearLayout.LayoutParams)findViewById(R.id.small_Chips1).getLayoutParams()).height= config.screenWidth*31/720;

          ((LinearLayout.LayoutParams)findViewById(R.id.activity_giftshop_buy2line2).getLayoutParams()).width= config.screenHeight*210/1280;


          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_backbtn).getLayoutParams()).width= config.screenHeight*81/1280;
          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_backbtn).getLayoutParams()).height= config.screenHeight*81/1280;

          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_backbtn).getLayoutParams()).topMargin= config.screenWidth*20/720;
          ((FrameLayout.LayoutParams)findViewById(R.id.activity_giftshop_backbtn).getLayoutParams()).bottomMargin=config.screenHeight*20/1280;

          ((LinearLayout.LayoutParams)findViewById(R.id.giftchip111).getLayoutParams()).topMargin= config.screenWidth*8/720;

          ((LinearLayout.LayoutParams)findViewById(R.id.gift222).getLayoutParams()).topMargin= config.screenWidth*8/720;

     }

     @Override
     public void onStart() {
          super.onStart();

     }

     @Override
     public void onStop() {
          super.onStop();

     }

     @Override
     protected void onResume() {
          super.onResume();

          // Makes this screen the game server's current activity and context, and registers the
          // handler again, so replies come here after returning from another screen.
          config.gameServer.activity = this;
          config.gameServer.context = this;
          ConnectionManager.setMessageHandler(handler);

          //checking internet connection
          if (!PreferenceManager.isNetworkConnected() && !config.isRejoinOn) {
               // With no network and config.isRejoinOn false, the Maintenance screen is started in
               // a new task with value 1 and a slide-in animation. This screen is not finished.
               Intent intent = new Intent(this, Maintenance.class);
               intent.putExtra("value", 1);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
               overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
          }
     }

     @Override
     protected void onPause() {
          super.onPause();
     }

     /**
      * When the tracker holds categories, every flag is reset, the first category is expanded, and
      * the list is rebuilt before the grid is filled. The grid is filled second because
      * updateGiftGrid reads the list that updateCategories has just built. With no categories, a
      * progress dialog appears and a request goes out, and the handler's 1032 case later calls
      * this method again.
      */
     void loadGifts()
     {
          if(config.tracker.categories.size()>0)//if gift categories are configured
          {
               // Shares the list object rather than copying it.
               allCategories=config.tracker.categories;

               //marking first category as expanded
               for(int i=0;i<allCategories.size();i++)
                    allCategories.get(i).expanded=false;

               // Index 0 exists here because the size check above passed.
               allCategories.get(0).expanded=true;

               updateCategories();

               updateGiftGrid();
          }
          else
          {
               //showing progress dialog
               showProgress(getResources().getString(R.string.PleaseWait));

               //sending message to server
               JSONObject data=new JSONObject();
               // The request body is an empty JSON object; only the message type distinguishes it.
               MessageSender.send(data,MessageTypes.agiCode);
          }
     }

     /**
      * The position is used as an index into the gifts of the expanded category. That one gift
      * alone gets available set to true, which serves as the selection marker, and showGiftDetails
      * then loads its price and image into the side panel and the buy buttons.
      */
     @Override
     public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
          for(int i=0;i<categories.size();i++)
          {
               // Only the expanded category is touched, and the rest of the code keeps exactly one
               // of them expanded.
               if(categories.get(i).expanded==true)
               {
                    for(int j=0;j<categories.get(i).gifts.size();j++)
                         categories.get(i).gifts.get(j).available=false;

                    //marking current selected item as true
                    categories.get(i).gifts.get(arg2).available=true;

                    showGiftDetails(i,arg2);

               }
          }
          //notifying adapter of data change
          giftAdapter.notifyDataSetChanged();
     }

     /**
      * Both radio choices rebuild the category copy and refill the grid; they differ only in the
      * title text.
      */
     @Override
     public void onCheckedChanged(RadioGroup group, int checkedId) {

          if (group.getCheckedRadioButtonId()== R.id.activity_giftshop_btn1) {// <gift shop opened>
               titleView.setText(R.string.GiftShop);

               //updating category
               updateCategories();

               updateGiftGrid();


          }

          if (group.getCheckedRadioButtonId()== R.id.activity_giftshop_btn2) {// <My gifts opened>
               titleView.setText("My Gifts");

               updateCategories();

               updateGiftGrid();

          }

     }

     /**
      * Fills the grid from the first expanded category and resets the selection to its first gift,
      * showing that gift's details. When that category has no gifts, the buy controls are hidden
      * instead. An empty category list gets an empty adapter. With categories present but none
      * expanded, the grid keeps whatever adapter it had.
      */
     void updateGiftGrid()
     {
          for(int i=0;i<categories.size();i++)
          {
               if(categories.get(i).expanded)
               {
                    //updating grid only for the expanded category
                    if(categories.get(i).gifts.size()>0)
                    {
                         //selecting first item of category by default
                         for(int j=0;j<categories.get(i).gifts.size();j++)
                              categories.get(i).gifts.get(j).available=false;

                         //marking first element of the list as true
                         categories.get(i).gifts.get(0).available=true;

                         //showing buttons
                         setButtonsVisibility(View.VISIBLE);

                         //showing default price for first gift in small icon
                         showGiftDetails(i,0);
                    }
                    else
                    {
                         //hiding all buttons
                         setButtonsVisibility(View.GONE);
                    }

                    //loading images for grid view
                    giftAdapter=new GiftGridAdapter(this,categories.get(i).gifts);
                    // A new adapter is built around the expanded category's own gift list on every
                    // call.
                    giftGridView.setAdapter(giftAdapter);
                    giftAdapter.notifyDataSetChanged();
                    // Stops at the first expanded category.
                    break;
               }
          }
          // Checked after the loop, because the loop does nothing for an empty list.
          if(categories.size()<=0)
          {
               //hiding all buttons
               setButtonsVisibility(View.GONE);

               //loading empty data in gift grid
               giftAdapter=new GiftGridAdapter(this,new ArrayList<GiftItem>());
               giftGridView.setAdapter(giftAdapter);
               giftAdapter.notifyDataSetChanged();
          }
     }

     /**
      * Within this class the selected image and both buy buttons change visibility only through
      * here, so they always match.
      */
     private void setButtonsVisibility(int visibility)
     {
          selectedItemImage.setVisibility(visibility);
          buy1Layout.setVisibility(visibility);
          buy2Layout.setVisibility(visibility);
     }

     /**
      * Loads the gift at the given category and gift indices into the side panel and stores it as
      * the tag of both buy buttons. The image URL is config.baseUrl followed by the item's image
      * path. An expireDay above 1 gets the plural form: 3 gives Expires in 3 Days, while 1, 0 or a
      * negative value get Day.
      */
     private void showGiftDetails(int category,int gift)
     {
          GiftItem item=categories.get(category).gifts.get(gift);

          if(item.expireDay>1)
               remainingTimeView.setText("Expires in "+item.expireDay+" Days");
          else
               remainingTimeView.setText("Expires in "+item.expireDay+" Day");

          //showing image
          ImageLoader.getInstance().displayImage(config.baseUrl+item.image, selectedItemImage);


          //showing prices
          buy1Line1View.setText(""+config.plainFormat.format(item.price));
          // onClick reads this tag back. Until showGiftDetails has run once, getTag returns null,
          // and the click's catch block absorbs the resulting exception.
          buy1Layout.setTag(item);


          // The second button shows the price for every player at the table: price 500 with 4
          // players shows 2000.
          buy2Line1View.setText(""+config.plainFormat.format(item.price*config.tableInfo.players));
          buy2Layout.setTag(item);
     }

     /**
      * Builds a fresh list rather than clearing the old one, so the previous adapter's list is
      * left unchanged, while the category objects stay shared. The handler is handed to the
      * adapter, which gives it a way to post messages to this screen.
      */
     private void updateCategories()
     {
          categories=new ArrayList<GiftCategory>();
          categories.addAll(allCategories);

          categoryAdapter=new CategoryListAdapter(this,categories,handler);
          categoryListView.setAdapter(categoryAdapter);

     }

     /**
      * Handles the back button and both buy buttons. Whichever is clicked, the method ends by
      * finishing the screen, including after a send or after openStore has started the store.
      */
     @Override
     public void onClick(View v) {

          if(v==backButton)
          {
               backButton.startAnimation(clickAnimation);
          }
          else if(v==buy1Layout)
          {
               try
               {
                    // Sending needs a target; without one, the click only plays nothing and falls
                    // through to finish.
                    if(targetUserId!=-1)
                    {
                         buy1Layout.startAnimation(clickAnimation);

                         GiftItem tag=(GiftItem)buy1Layout.getTag();

                         // Compares the chip balance to one gift's price. For example, 400 chips
                         // against a price of 500 goes to openStore instead of sending.
                         if(config.chips>=tag.price)//balance is enough..
                         {
                              //send gift to give user
                              String giftId=tag.id;

                              //crating json array for no of users
                              JSONArray userArray=new JSONArray();
                              // The recipient list holds only the target's id.
                              userArray.put(targetUserId);

                              //creating request
                              JSONObject data=new JSONObject();
                              try {
                                   data.put("GiftId",giftId);
                                   data.put("To",userArray);
                              } catch (Exception e) {
                                   e.printStackTrace();
                              }

                              //sending request to server
                              MessageSender.send(data, MessageTypes.sgtCode);


                         }
                         else
                         {
                              openStore();                    
                         }
                    }
               }
               catch (Exception e) {
                    // Among other failures, this catches the null tag that occurs when no gift has
                    // been shown yet.
                    e.printStackTrace();
               }
          }
          else if(v==buy2Layout)
          {
               try
               {
                    // This button also sends only when a target was passed in, even though its
                    // recipient list names all players.
                    if(targetUserId!=-1)
                    {
                         buy2Layout.startAnimation(clickAnimation);

                         GiftItem tag=(GiftItem)buy2Layout.getTag();

                         // Needs the price times the table's player count. For example, a price of
                         // 250 with 3 players needs 750 chips.
                         if(config.chips>=tag.price*config.tableInfo.players)//balance is enough..
                         {
                              //send gift to give all users
                              String giftId=tag.id;

                              //crating json array for no of users
                              JSONArray userArray=new JSONArray();
                              // The literal all takes the place of individual ids in the recipient
                              // list.
                              userArray.put("all");

                              //creating request
                              JSONObject data=new JSONObject();
                              try {
                                   data.put("GiftId",giftId);
                                   data.put("To",userArray);
                              } catch (Exception e) {
                                   e.printStackTrace();
                              }

                              //sending request to server
                              MessageSender.send(data, MessageTypes.sgtCode);


                         }
                         else
                         {
                              openStore();       
                         }
                    }
               }
               catch (Exception e) {
                    e.printStackTrace();
               }
          }

          // Runs for every clicked view, after any send or store launch above.
          finish();
          overridePendingTransition(R.anim.none, R.anim.activity_gone);

     }

     /**
      * Leaves with the same finish and exit animation as onClick.
      */
     @Override
     public void onBackPressed() {
          //finishing activity
          finish();
          overridePendingTransition(R.anim.none, R.anim.activity_gone);
     }

     /**
      * When cached store data exists, starts Store with that data as a string and isTableScreen
      * set to true. Otherwise it shows progress and sends an empty request of type csnewCode.
      */
     private void openStore()
     {
          if(config.tracker.storeData.length()>0)
          {
               Intent intent=new Intent(Activity_GiftShop.this,Store.class);
               intent.putExtra("DATA",config.tracker.storeData.toString());
               intent.putExtra("isTableScreen", true);
               startActivity(intent);
               overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
          }
          else
          {
               //showing dialog and getting store configuration

               //showing progress dialog
               showProgress(getResources().getString(R.string.PleaseWait));

               //sending request to the server
               JSONObject data=new JSONObject();
               MessageSender.send(data, MessageTypes.csnewCode);
          }
     }

     /**
      * Walks the view tree depth first, from the last child to the first. It removes the
      * background resource from every group and leaf, and the image from each leaf ImageView. Each
      * group clears its own background at the start of its recursive call. A null group returns at
      * once.
      */
     private void clearBackgrounds(ViewGroup group) {
          //seting background
          if (group == null)
               return;

          try
          {
               group.setBackgroundResource(0);
          }
          catch (Exception e) 
          {

          }

          // Each child has its own try, so one failing view does not stop the rest of the walk.
          for (int i = group.getChildCount()-1; i >= 0; --i) {
               View child = group.getChildAt(i);
               if (child instanceof ViewGroup)
                    clearBackgrounds((ViewGroup)child);
               else if (child!=null){
                    try
                    {
                         //seting image src
                         if(child instanceof ImageView)
                         {
                              try
                              {
                                   ((ImageView)child).setImageResource(0);
                              }
                              catch (Exception e) {
                                   e.printStackTrace();
                              }
                         }

                         child.setBackgroundResource(0);
                    }
                    catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          }
     }

     @Override
     protected void onDestroy()
     {
          super.onDestroy();

          //clearing background for layout
          try
          {
               // If findViewById returns something that is not a FrameLayout, the cast throws and
               // the catch skips the walk. The explicit field resets below still run.
               clearBackgrounds((FrameLayout)findViewById(R.id.main_frame));
          }
          catch (Exception e) 
          {

          }

          try
          {
               if(handler!=null)
               {
                    // Passing null removes every pending message and posted runnable for this
                    // handler, so no queued case runs against the destroyed screen.
                    handler.removeCallbacksAndMessages(null);
                    // The static field is cleared too, so code that reads
                    // Activity_GiftShop.handler afterwards sees null.
                    handler=null;
               }
          }
          catch (Exception e) 
          {

          }
          
          try
          {
            if(loadingDialog!=null)
            {
               // After this the field is null. A later showProgress call then throws a
               // NullPointerException, which its own catch absorbs.
               loadingDialog.release();
               loadingDialog=null;
            }
          }
          catch (Exception e) {
               e.printStackTrace();
          }

          try
          {
               // These direct resets run even if the tree walk above was skipped.
               backgroundFrame.setBackgroundResource(0);
               backButton.setBackgroundResource(0);
               buy2Layout.setBackgroundResource(0);
               buy1Layout.setBackgroundResource(0);
               typeRadioGroup.setBackgroundResource(0);
          }
          catch (Exception e) {
               e.printStackTrace();
          }

     }

     /**
      * String.valueOf turns a null message into the text null. Any exception from the dialog,
      * including one raised after onDestroy has released it, is printed and ignored.
      */
     private void showProgress(String message)
     {
          try
          {
               loadingDialog.showMessage(String.valueOf(message));
          }
          catch (Exception e) {
               e.printStackTrace();
          }
     }

}
