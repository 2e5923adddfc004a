/*
 * Shows the table rules the player can join, lets the player pick one of two game variants, and
 * sends taps on to joining a table, buying chips or the VIP screens. Events arrive as Messages on
 * the single Handler built in onCreate. Its cases show or hide the shared loader, rebuild the
 * list, open PlayingActivity or Store, and show the Buy Chips and buddy request dialogs. State is
 * shared through the GameConfig singleton: tracker.history feeds the list, tracker.storeData
 * caches store data, and the chip count, screen size and typeface drive the header and all sizing.
 * The handler is registered with ConnectionManager before the first table request in onCreate and
 * again on every onResume.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.TableListAdapter;
import app.config.PointsRule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Class_Dialog;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * The activity is its own click listener for the back and buy controls and its own item listener
 * for the table list. onClick tells the controls apart by comparing view references, and
 * onItemClick uses the list position as an index into tables.
 */
public class Activity_Tables extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Created in onCreate without an explicit Looper, so it is bound to the main thread's looper
     * and its callback runs on the UI thread, where it may touch views directly.
     */
    Handler handler;
    ImageView backButton, privateTablePic;

    TextView userChipsText, titleText, maxBetTitle, bootPriceTitle, playersText, buyChipText, noKnockText, normalText, emptyText;
    Button buyButton;
    ListView listView;
    /**
     * 1 while the normal radio is checked and 2 while the no-knock radio is checked. It is passed
     * to each new TableListAdapter and sent as "deck" in the join request, so both always use the
     * same value.
     */
    int gameVariant = 1;

    TableListAdapter tableAdapter;
    /**
     * Indexed by the list position in onItemClick. loadTables and the radio listener build their
     * adapter over whatever list this field holds at that moment.
     */
    ArrayList<PointsRule> tables = new ArrayList<PointsRule>();

    /**
     * Shared "please wait" overlay. It is shown before requests and hidden by handler cases 71,
     * 1005, 1035 (failure) and 1065. onDestroy releases it and sets it to null.
     */
    ProgressDialog2 loader;
    /**
     * Process-wide singleton read for chips, screen size, typeface, flags and the tracker caches.
     * Writes made here, such as tracker.storeData in case 1065, are seen by other screens.
     */
    GameConfig gameState = GameConfig.getInstance();

    /**
     * Holds only the most recent Buy Chips dialog. A new one replaces the reference, so onDestroy
     * can dismiss only the latest.
     */
    Dialog dialog;
    /**
     * Holds only the most recent buddy request dialog, so onDestroy can dismiss it. Earlier ones
     * are reachable only through their own listeners.
     */
    Dialog buddyRequestDialog;

    /**
     * Loaded once and reused for the back arrow and the chip text on each tap.
     */
    Animation clickAnimation;

    RadioGroup radioGroup;
    LinearLayout checkLinear;

    RadioButton normalRadio,noKnockRadio;

    /**
     * elapsedRealtime of the last accepted list tap. It starts at 0, so the first tap after
     * boot-relative time passes one second is accepted.
     */
    private long lastItemClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, or those lookups return null.
        setContentView(R.layout.activity_tables);

        // Created before the handler and the first request so that handler cases and showLoader
        // can use it from the start.
        loader = new ProgressDialog2(Activity_Tables.this);
        clickAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.button_click);

        // Each case keys on msg.what. Where a case reads msg.obj, it treats it as JSON text
        // through toString. Returning false at the end lets the Handler's own handleMessage run
        // too, and a plain Handler does nothing there.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {

                switch (msg.what)
                {
                    // Shows the loader with the Re_establishing_lost_connection text and leaves it
                    // up until a later message hides it.
                    case 70:
                    {
                        showLoader(getString(R.string.Re_establishing_lost_connection));
                    }
                    break;
                
                    // Hides the loader only. A failure inside hide is printed and ignored, so the
                    // message never throws out of the handler.
                    case 71:
                    {
                        try
                        {
                            loader.hide();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;

                    
                    // Hides the loader, which is typically the one shown before the table request
                    // in onCreate, then rebuilds the list. The two steps sit in separate try
                    // blocks, so a hide failure does not stop the reload.
                    case 1005:
                    {
                        try
                        {
                            loader.hide();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        try
                        {
                            // loadTables reads only gameState.tracker.history, not msg.obj. The
                            // list therefore shows new tables only if the tracker was filled
                            // before this message was posted.
                            loadTables();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;


                    case 1006:
                    {

                        // The loader is not hidden in this case. The activity finishes right after
                        // launching PlayingActivity, and onDestroy releases the loader.
                        Logger.log("Dismissing Global Loader");
                        try
                        {
                            Intent i = new Intent(getApplicationContext(), PlayingActivity.class);
                            // msg.obj is passed on as text without parsing. If obj is null,
                            // toString throws, the catch prints it, and the screen stays open.
                            i.putExtra("DATA", msg.obj.toString());
                            startActivity(i);
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                            finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;

                    // Reply to a join attempt. flag true means the join goes ahead, and false
                    // carries msg and errorCode. A missing key makes getBoolean or getString
                    // throw, and the outer catch ends the case with nothing shown.
                    case 1035:
                    {
                        try
                        {
                            JSONObject data = new JSONObject(msg.obj.toString());
                            if (data.getBoolean("flag"))
                            {
                                JSONObject payload = data.getJSONObject(JsonKeys.DATA);
                                String tableId = payload.getString(JsonKeys.tableId);

                                // The loader stays up after this send. A later case, such as 1006
                                // or a failure reply, takes it down.
                                showLoader(getResources().getString(R.string.PleaseWait));

                                // The follow-up request carries only the tableId taken from the
                                // reply's DATA object and joinMode 1. If a put fails, the request
                                // is still sent with whatever keys were added.
                                JSONObject content = new JSONObject();
                                try
                                {
                                    content.put(JsonKeys.tableId, tableId);
                                    content.put(JsonKeys.joinMode, 1);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                MessageSender.send(content, MessageTypes.gtiCode);
                            }
                            else
                            {
                                // The failure path hides the loader before choosing which message
                                // to show, so the loader never sits behind a dialog.
                                try
                                {
                                    loader.hide();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                String message = data.getString("msg");
                                String errorCode = data.getString("errorCode");

                                // Not enough chips to join the table
                                if (errorCode.equals("1020"))
                                {
                                    // Three outcomes for the chip error. If offerData exists and
                                    // has a "Chips" key, SpecialOfferDontChip opens. If offerData
                                    // exists without that key, or is null (the else at the end),
                                    // the same Buy Chips dialog is built.
                                    if (gameState.tracker.offerData != null)
                                    {
                                        if (gameState.tracker.offerData.has("Chips"))
                                        {
                                            Intent i = new Intent(getApplicationContext(), SpecialOfferDontChip.class);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                                        }
                                        else
                                        {
                                            // The dialog uses the shared activity_dialog layout.
                                            // Every size below is set on its LayoutParams before
                                            // dialog.show, so the first layout pass uses them
                                            // without a setLayoutParams call.
                                            dialog = new Dialog(Activity_Tables.this, R.style.Theme_Transparent);
                                            dialog.setContentView(R.layout.activity_dialog);

                                            TextView b1 = (TextView) dialog.findViewById(R.id.dialog_title);
                                            b1.setTypeface(gameState.boldTypeface);
                                            TextView b2 = (TextView) dialog.findViewById(R.id.dialog_message);
                                            b2.setTypeface(gameState.boldTypeface);

                                            TextView b3 = (TextView) dialog.findViewById(R.id.dialog_btn1);
                                            TextView b4 = (TextView) dialog.findViewById(R.id.dialog_btn2);
                                            b3.setTypeface(gameState.boldTypeface);
                                            b4.setTypeface(gameState.boldTypeface);

                                            b3.setText("Buy Chips");
                                            b4.setText("Cancel");
                                            b1.setText("Message");
                                            // message is the server's "msg" text. String.valueOf
                                            // keeps this line from failing even if the value were
                                            // null.
                                            b2.setText(String.valueOf(message));

                                            // Text sizes are in pixels: design size times
                                            // screenHeight, divided by 1280 with integer division.
                                            // For a 1920 screenHeight, the title gets 36×1920/1280
                                            // = 54 px, the message 30 → 45 px and the buttons 24 →
                                            // 36 px. The (int) cast changes nothing, because the
                                            // division is already integer.
                                            int scale = gameState.screenHeight;
                                            int designHeight = 36;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/1280);
                                            b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                                            designHeight = 30;
                                            scale = gameState.screenHeight;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/1280);
                                            b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                                            designHeight = 24;
                                            scale = gameState.screenHeight;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/1280);
                                            b3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
                                            b4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                                            // Vertical sizes scale against screenWidth over 720,
                                            // and horizontal ones against screenHeight over 1280.
                                            // With 1080×1920, the frame is 360×1080/720 = 540 px
                                            // high and 600×1920/1280 = 900 px wide.
                                            View bottomLin = dialog.findViewById(R.id.dialog_frame1);
                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bottomLin.getLayoutParams();
                                            
                                            scale = gameState.screenWidth;
                                            designHeight = 360;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/720);
                                            params.height = scale;
                                            
                                            scale = gameState.screenHeight;
                                            int designWidth = 600;
                                            scale = scale * designWidth;
                                            scale = (int) (scale/1280);
                                            params.width = scale;

                                            // The divider line becomes 8×1080/720 = 12 px high and
                                            // 400×1920/1280 = 600 px wide on a 1080×1920 screen.
                                            View line = dialog.findViewById(R.id.dialog_line);
                                            LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams)line.getLayoutParams();

                                            scale = gameState.screenWidth;
                                            designHeight = 8;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/720);
                                            paramss.height = scale;
                                            
                                            scale = gameState.screenHeight;
                                            designWidth = 400;
                                            scale = scale * designWidth;
                                            scale = (int) (scale/1280);
                                            paramss.width = scale;


                                            // Side margins of the message text: 5 units each.
                                            // Integer division truncates, so 5×1920/1280 = 7.5
                                            // gives 7 px.
                                            FrameLayout.LayoutParams fm = (FrameLayout.LayoutParams)b2.getLayoutParams();
                                            scale = gameState.screenHeight;
                                            designHeight = 5;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/1280);
                                            fm.rightMargin = scale;

                                            scale = gameState.screenHeight;
                                            designHeight = 5;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/1280);
                                            fm.leftMargin = scale;


                                            View linear = dialog.findViewById(R.id.dialog_linear);
                                            fm = (FrameLayout.LayoutParams)linear.getLayoutParams();


                                            // This 30-unit value goes to the divider line's bottom
                                            // margin (paramss), scaled by screenWidth: 30×1080/720
                                            // = 45 px.
                                            int marginBottom;
                                            marginBottom = 30;
                                            scale = gameState.screenWidth;
                                            marginBottom = scale * marginBottom;
                                            marginBottom = (int) (marginBottom/720);
                                            paramss.bottomMargin = marginBottom;


                                            // Both dialog buttons get 152×screenHeight/1280 wide
                                            // and 60×screenWidth/720 high, which is 228×90 px on a
                                            // 1080×1920 screen.
                                            LinearLayout.LayoutParams parmss = (LinearLayout.LayoutParams) b3.getLayoutParams();

                                            scale = gameState.screenHeight;
                                            designWidth = 152;
                                            scale = scale * designWidth;
                                            scale = (int) (scale/1280);
                                            parmss.width = scale;

                                            scale = gameState.screenWidth;
                                            designHeight = 60;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/720);
                                            parmss.height = scale;


                                            // The Cancel button also gets a 30-unit left margin,
                                            // 45 px at screenHeight 1920, which spaces it from Buy
                                            // Chips.
                                            LinearLayout.LayoutParams parms1 = (LinearLayout.LayoutParams) b4.getLayoutParams();

                                            scale = gameState.screenHeight;
                                            designWidth = 30;
                                            scale = scale * designWidth;
                                            scale = (int) (scale/1280);
                                            parms1.leftMargin = scale;

                                            scale = gameState.screenHeight;
                                            designWidth = 152;
                                            scale = scale * designWidth;
                                            scale = (int) (scale/1280);
                                            parms1.width = scale;

                                            scale = gameState.screenWidth;
                                            designHeight = 60;
                                            scale = scale * designHeight;
                                            scale = (int) (scale/720);
                                            parms1.height = scale;


                                            // Title top margin of 30 units against screenWidth, 45
                                            // px at screenWidth 1080.
                                            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)b1.getLayoutParams();

                                            marginBottom = 30;
                                            scale = gameState.screenWidth;
                                            marginBottom = scale * marginBottom;
                                            marginBottom = (int) (marginBottom/720);
                                            params3.topMargin = marginBottom;


                                            // Buy Chips either opens Store at once from the cached
                                            // tracker.storeData, or requests store data and waits
                                            // for case 1065 to open Store. The dialog is dismissed
                                            // on both paths.
                                            b3.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // storeData is a JSONObject, so length() counts its
                                                    // keys. An empty object counts as not cached and
                                                    // triggers the request branch.
                                                    if (gameState.tracker.storeData.length() > 0)
                                                    {
                                                        Intent gotoEntry = new Intent(Activity_Tables.this, Store.class);
                                                        gotoEntry.putExtra("DATA", gameState.tracker.storeData.toString());
                                                        gotoEntry.putExtra("isTableScreen", false);
                                                        startActivity(gotoEntry);
                                                        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                                                        buyButton.setClickable(true);
                                                    }
                                                    else
                                                    {
                                                        try
                                                        {
                                                            showLoader(getResources().getString(R.string.PleaseWait));
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                        // This local shadows the outer message string. The
                                                        // request body is an empty object, and the reply
                                                        // comes back through case 1065, which caches it and
                                                        // opens Store.
                                                        JSONObject message = new JSONObject();
                                                        MessageSender.send(message, MessageTypes.csnewCode);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });

                                            b4.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            // Showing a dialog on an activity that is finishing
                                            // would fail to attach its window. The check skips the
                                            // dialog in that case.
                                            if(!isFinishing())
                                            {
                                                dialog.show();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // offerData is null here. The dialog below repeats the Buy
                                        // Chips dialog above, with the same sizes and listeners.
                                        dialog = new Dialog(Activity_Tables.this, R.style.Theme_Transparent);
                                        dialog.setContentView(R.layout.activity_dialog);

                                        TextView b1 = (TextView) dialog.findViewById(R.id.dialog_title);
                                        b1.setTypeface(gameState.boldTypeface);
                                        TextView b2 = (TextView) dialog.findViewById(R.id.dialog_message);
                                        b2.setTypeface(gameState.boldTypeface);

                                        TextView b3 = (TextView) dialog.findViewById(R.id.dialog_btn1);
                                        TextView b4 = (TextView) dialog.findViewById(R.id.dialog_btn2);
                                        b3.setTypeface(gameState.boldTypeface);
                                        b4.setTypeface(gameState.boldTypeface);

                                        b3.setText("Buy Chips");
                                        b4.setText("Cancel");
                                        b1.setText("Message");
                                        b2.setText(String.valueOf(message));

                                        int scale = gameState.screenHeight;
                                        int designHeight = 36;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/1280);
                                        b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                                        designHeight = 30;
                                        scale = gameState.screenHeight;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/1280);
                                        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                                        designHeight = 24;
                                        scale = gameState.screenHeight;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/1280);
                                        b3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
                                        b4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                                        View bottomLin = dialog.findViewById(R.id.dialog_frame1);
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bottomLin.getLayoutParams();

                                        scale = gameState.screenWidth;
                                        designHeight = 360;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/720);
                                        params.height = scale;

                                        scale = gameState.screenHeight;
                                        int designWidth = 600;
                                        scale = scale * designWidth;
                                        scale = (int) (scale/1280);
                                        params.width = scale;

                                        View line = dialog.findViewById(R.id.dialog_line);
                                        LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams)line.getLayoutParams();

                                        scale = gameState.screenWidth;
                                        designHeight = 8;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/720);
                                        paramss.height = scale;

                                        scale = gameState.screenHeight;
                                        designWidth = 400;
                                        scale = scale * designWidth;
                                        scale = (int) (scale/1280);
                                        paramss.width = scale;


                                        FrameLayout.LayoutParams fm = (FrameLayout.LayoutParams)b2.getLayoutParams();
                                        scale = gameState.screenHeight;
                                        designHeight = 5;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/1280);
                                        fm.rightMargin = scale;

                                        scale = gameState.screenHeight;
                                        designHeight = 5;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/1280);
                                        fm.leftMargin = scale;


                                        View linear = dialog.findViewById(R.id.dialog_linear);
                                        fm = (FrameLayout.LayoutParams)linear.getLayoutParams();


                                        int marginBottom;
                                        marginBottom = 30;
                                        scale = gameState.screenWidth;
                                        marginBottom = scale * marginBottom;
                                        marginBottom = (int) (marginBottom/720);
                                        paramss.bottomMargin = marginBottom;


                                        LinearLayout.LayoutParams parmss = (LinearLayout.LayoutParams) b3.getLayoutParams();

                                        scale = gameState.screenHeight;
                                        designWidth = 152;
                                        scale = scale * designWidth;
                                        scale = (int) (scale/1280);
                                        parmss.width = scale;

                                        scale = gameState.screenWidth;
                                        designHeight = 60;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/720);
                                        parmss.height = scale;


                                        LinearLayout.LayoutParams parms1 = (LinearLayout.LayoutParams) b4.getLayoutParams();

                                        scale = gameState.screenHeight;
                                        designWidth = 30;
                                        scale = scale * designWidth;
                                        scale = (int) (scale/1280);
                                        parms1.leftMargin = scale;

                                        scale = gameState.screenHeight;
                                        designWidth = 152;
                                        scale = scale * designWidth;
                                        scale = (int) (scale/1280);
                                        parms1.width = scale;

                                        scale = gameState.screenWidth;
                                        designHeight = 60;
                                        scale = scale * designHeight;
                                        scale = (int) (scale/720);
                                        parms1.height = scale;


                                        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)b1.getLayoutParams();

                                        marginBottom = 30;
                                        scale = gameState.screenWidth;
                                        marginBottom = scale * marginBottom;
                                        marginBottom = (int) (marginBottom/720);
                                        params3.topMargin = marginBottom;


                                        b3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if (gameState.tracker.storeData.length() > 0)
                                                {
                                                    Intent gotoEntry = new Intent(Activity_Tables.this, Store.class);
                                                    gotoEntry.putExtra("DATA", gameState.tracker.storeData.toString());
                                                    gotoEntry.putExtra("isTableScreen", false);
                                                    startActivity(gotoEntry);
                                                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                                                    buyButton.setClickable(true);
                                                }
                                                else
                                                {
                                                    try
                                                    {
                                                        showLoader(getResources().getString(R.string.PleaseWait));
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    JSONObject message = new JSONObject();
                                                    MessageSender.send(message, MessageTypes.csnewCode);
                                                }
                                                dialog.dismiss();
                                            }
                                        });

                                        b4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        if(!isFinishing())
                                        {
                                            dialog.show();
                                        }
                                    }

                                }
                                else
                                {
                                    // Any other error code shows the server's message through
                                    // Class_Dialog. The object is created only for its effect, and
                                    // no reference is kept.
                                    new Class_Dialog(Activity_Tables.this, message);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;

                    // Store data reply. Here loader.hide runs outside a try block, unlike the
                    // other cases. The buy button, disabled in onClick, is re-enabled before
                    // parsing, so a parse failure leaves it usable.
                    case 1065:
                    {
                        loader.hide();

                        buyButton.setClickable(true);

                        try
                        {
                            JSONObject data = new JSONObject(msg.obj.toString());
                            // Caching the reply means the next Buy tap, on this screen or in
                            // either Buy Chips dialog, opens Store straight away without another
                            // request.
                            gameState.tracker.storeData = data;

                            Intent i = new Intent(Activity_Tables.this, Store.class);
                            i.putExtra("DATA", data.toString());
                            i.putExtra("isTableScreen", false);
                            startActivity(i);
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Buddy request from another player
                if (msg.what == 69)
                {
                    // data is final because both button listeners read it later to build the
                    // reply. A missing DATA or USER_NAME key throws, and the catch drops the
                    // request with no dialog.
                    try {
                        final JSONObject data = new JSONObject(msg.obj.toString());
                        JSONObject payload = data.getJSONObject(JsonKeys.DATA);
                        // The prompt is the sender's USER_NAME, a space, then the localized
                        // wants_to_be_friend text.
                        String message = payload.getString(JsonKeys.USER_NAME) + " " + getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);

                        // Local and final so the click listeners close this very dialog. It is
                        // also kept in buddyRequestDialog so onDestroy can dismiss it.
                        final Dialog dialog;

                        dialog = new Dialog(Activity_Tables.this,  R.style.Theme_Transparent);
                        buddyRequestDialog = dialog;
                        dialog.setContentView(R.layout.activity_dialog);

                        TextView b1 = (TextView) dialog.findViewById(R.id.dialog_title);
                        b1.setTypeface(gameState.boldTypeface);
                        TextView b2 = (TextView) dialog.findViewById(R.id.dialog_message);
                        b2.setTypeface(gameState.boldTypeface);

                        TextView b3 = (TextView) dialog.findViewById(R.id.dialog_btn1);
                        TextView b4 = (TextView) dialog.findViewById(R.id.dialog_btn2);
                        b3.setTypeface(gameState.boldTypeface);
                        b4.setTypeface(gameState.boldTypeface);

                        b3.setText(getResources().getString(R.string.Accept));
                        b4.setText(getResources().getString(R.string.Decline));
                        b1.setText(getResources().getString(R.string.BuddyRequest));
                        b2.setText(String.valueOf(message));

                        // This dialog reuses the Buy Chips layout but takes its sizes from
                        // gameState.scaleHeight and scaleWidth. The same design units as the Buy
                        // Chips dialog are passed to each: 36, 30 and 24 for text, and 360 by 600
                        // for the frame.
                        int scale = gameState.scaleHeight(36);

                        b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                        scale = gameState.scaleHeight(30);
                        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);

                        b3.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameState.scaleHeight(24));
                        b4.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameState.scaleHeight(24));

                        View bottomLin = dialog.findViewById(R.id.dialog_frame1);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bottomLin.getLayoutParams();

                        scale = gameState.scaleWidth(360);

                        params.height = scale;

                        scale = gameState.scaleHeight(600);

                        params.width = scale;

                        View line = dialog.findViewById(R.id.dialog_line);
                        LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams)line.getLayoutParams();

                        scale = gameState.scaleWidth(8);

                        paramss.height = scale;

                        scale = gameState.scaleHeight(400);

                        paramss.width = scale;


                        FrameLayout.LayoutParams fm = (FrameLayout.LayoutParams)b2.getLayoutParams();
                        scale = gameState.scaleHeight(5);

                        fm.rightMargin = scale;

                        scale = gameState.scaleHeight(5);

                        fm.leftMargin = scale;


                        View linear = dialog.findViewById(R.id.dialog_linear);
                        fm = (FrameLayout.LayoutParams)linear.getLayoutParams();

                        // Here the bottom margin goes on the dialog_linear container, through
                        // scaleHeight(30).
                        fm.bottomMargin = gameState.scaleHeight(30);


                        LinearLayout.LayoutParams parmss = (LinearLayout.LayoutParams) b3.getLayoutParams();

                        scale = gameState.scaleHeight(152);

                        parmss.width = scale;

                        scale = gameState.scaleWidth(60);

                        parmss.height = scale;


                        LinearLayout.LayoutParams parms1 = (LinearLayout.LayoutParams) b4.getLayoutParams();

                        scale = gameState.scaleHeight(152);

                        parms1.width = scale;

                        scale = gameState.scaleWidth(60);

                        parms1.height = scale;

                        scale = gameState.scaleHeight(30);

                        parms1.leftMargin = scale;

                        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)b1.getLayoutParams();

                        params3.topMargin = gameState.scaleWidth(30);

                        // Accept sends hallrCode with STATUS 1 and dismisses. A failure while
                        // building the reply is printed, and the dialog still closes, so no reply
                        // goes out.
                        b3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject content = new JSONObject();

                                    // The reply repeats ID, SENDER_ID and USER_NAME from the
                                    // original request data. Only STATUS differs: 1 for
                                    // Accept, 0 for Decline.
                                    content.put(JsonKeys.ID, data.getJSONObject(JsonKeys.DATA).getString(JsonKeys.ID));
                                    content.put(JsonKeys.SENDER_ID, data.getJSONObject(JsonKeys.DATA).getString(JsonKeys.SENDER_ID));
                                    content.put(JsonKeys.USER_NAME, data.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
                                    content.put(JsonKeys.STATUS, 1);

                                    MessageSender.send(content, MessageTypes.hallrCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                dialog.dismiss();
                            }
                        });

                        // Decline mirrors Accept with STATUS 0. Each listener closes the dialog it
                        // was built with, even if a newer request has replaced buddyRequestDialog.
                        b4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    JSONObject content = new JSONObject();

                                    content.put(JsonKeys.ID, data.getJSONObject(JsonKeys.DATA).getString(JsonKeys.ID));
                                    content.put(JsonKeys.SENDER_ID, data.getJSONObject(JsonKeys.DATA).getString(JsonKeys.SENDER_ID));
                                    content.put(JsonKeys.USER_NAME, data.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
                                    content.put(JsonKeys.STATUS, 0);

                                    MessageSender.send(content, MessageTypes.hallrCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                dialog.dismiss();
                            }

                        });
                        // Skips showing if the activity is already finishing. buddyRequestDialog
                        // still points at the unshown dialog, which onDestroy's isShowing check
                        // ignores.
                        if(!isFinishing())
                        {
                            dialog.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
        }
                // false leaves the message open to the Handler's own handleMessage, which does
                // nothing on a plain Handler.
                return false;
            }
        });

        // Every control used by the listeners, loadTables and the sizing code is looked up once
        // here. buyButton and buyChipText must exist before any handler case runs.
        listView = (ListView) findViewById(R.id.activity_table_list);
        listView.setOnItemClickListener(this);
        backButton = (ImageView) findViewById(R.id.activity_table_backbtn);
        backButton.setOnClickListener(this);
        buyChipText = (TextView) findViewById(R.id.activity_table_buy_chip);
        buyChipText.setOnClickListener(this);
        bootPriceTitle = (TextView) findViewById(R.id.activity_table_bootpricetitle);
        maxBetTitle = (TextView) findViewById(R.id.activity_table_maxbettitle);
        playersText = (TextView) findViewById(R.id.activity_table_players);
        privateTablePic = (ImageView) findViewById(R.id.private_table_pp);
        titleText = (TextView) findViewById(R.id.activity_table_title);
        userChipsText = (TextView) findViewById(R.id.activity_table_userchips);
        buyButton = (Button) findViewById(R.id.activity_table_buybtn);
        emptyText= (TextView) findViewById(R.id.nullData);

        // Counts below one million use plainFormat, and one million or more use formatLargeNumber.
        // So 999,999 goes through plainFormat and 1,000,000 through formatLargeNumber. onResume
        // repeats this on each return.
        if (gameState.chips < 1000000) {
            buyChipText.setText("" + gameState.plainFormat.format(gameState.chips));
        } else {
            buyChipText.setText("" +  GameConfig.formatLargeNumber(gameState.chips));
        }

        checkLinear = (LinearLayout)findViewById(R.id.check_linear);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        normalRadio = (RadioButton)findViewById(R.id.radio_normal);
        normalText = (TextView)findViewById(R.id.normal_text);
        noKnockRadio = (RadioButton)findViewById(R.id.radio_noknock);
        noKnockText = (TextView)findViewById(R.id.noknock_text);




        buyButton.setOnClickListener(this);
        buyChipText.setTypeface(gameState.boldTypeface);
        bootPriceTitle.setTypeface(gameState.boldTypeface);
        maxBetTitle.setTypeface(gameState.boldTypeface);
        playersText.setTypeface(gameState.boldTypeface);
        titleText.setTypeface(gameState.boldTypeface);
        userChipsText.setTypeface(gameState.boldTypeface);
        buyButton.setTypeface(gameState.boldTypeface);
        normalText.setTypeface(gameState.boldTypeface);
        noKnockText.setTypeface(gameState.boldTypeface);



        // Header text sizes follow the same rule of design size × screenHeight / 1280 in pixels.
        // At 1920 the chip text is 26 → 39 px, the names and column titles are 28 → 42 px and the
        // title is 50 → 75 px.
        buyChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 26) / 1280));
        TextView userNameText = (TextView) findViewById(R.id.activity_table_username);
        userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 28) / 1280));
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 22) / 1280));
        // Buy button padding: left 40×screenHeight/1280 (60 px at 1920) and bottom
        // 6×screenWidth/720 (9 px at 1080). Top and right padding are zero.
        buyButton.setPadding((int) ((gameState.screenHeight * 40) / 1280), 0, 0, (int) ((gameState.screenWidth * 6) / 720));
        userChipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 22) / 1280));
        // The chip count gets 10 units of padding on each side. Horizontal padding scales by
        // screenHeight and vertical by screenWidth, giving 15 px each way on a 1080×1920 screen.
        userChipsText.setPadding((int) ((gameState.screenHeight * 10) / 1280), (int) (((gameState.screenWidth * 10) / 720)), (int) ((gameState.screenHeight * 10) / 1280), (int) (((gameState.screenWidth * 10) / 720)));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 50) / 1280));
        TextView nameTitle = (TextView) findViewById(R.id.activity_table_nametitle);
        nameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 28) / 1280));
        nameTitle.setTypeface(gameState.boldTypeface);
        bootPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 28) / 1280));
        maxBetTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 28) / 1280));
        playersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 28) / 1280));


        // Radio labels use 35 units: 35×1920/1280 = 52.5, truncated to 52 px.
        normalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 35) / 1280));
        noKnockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((gameState.screenHeight * 35) / 1280));


        // Changing the variant rebuilds the adapter over the current tables list with the new
        // gameVariant. If the list has not loaded yet, the adapter is built over the empty list.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == normalRadio.getId()) {
                    gameVariant = 1;


                    tableAdapter = new TableListAdapter(Activity_Tables.this, tables, gameVariant);
                    listView.setAdapter(tableAdapter);
                    Logger.log("CCCCCCCC:111");

                } else if (checkedId == noKnockRadio.getId()) {
                    gameVariant = 2;


                    tableAdapter = new TableListAdapter(Activity_Tables.this, tables, gameVariant);
                    listView.setAdapter(tableAdapter);
                    Logger.log("CCCCCCCC1333333");
                }
            }
        });


        // With no cached table list, the screen shows the loader and asks the server. Case 1005
        // later hides the loader and calls loadTables. A non-empty cache is shown at once, with no
        // request.
        if (gameState.tracker.history.length() <= 0) {
            try {
                loader.showMessage(getResources().getString(R.string.PleaseWait));
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject message = new JSONObject();
            ConnectionManager.setMessageHandler(handler); // the reply to this screen's first request may come before onResume
            MessageSender.send(message, MessageTypes.gptclCode);

        } else {
            loadTables();
        }

        // The chip text box is 81 units high against screenWidth and 244 wide against
        // screenHeight, which is 121×366 px on 1080×1920 (81×1080/720 = 121.5 truncated). Its top
        // and left margins are 20 units, 30 px each.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)findViewById(R.id.activity_table_buy_chip).getLayoutParams();

        int scale = gameState.screenWidth;
        int designSize = 81;
        int width = 244;


        designSize = scale * designSize;
        designSize = (int) (designSize/720);
        params.height = designSize;

        scale = gameState.screenHeight;
        width = scale * width;
        width = (int) (width/1280);
        params.width = width;

        designSize = 20;
        scale = gameState.screenWidth;
        designSize = scale * designSize;
        designSize = (int) (designSize/720);
        params.topMargin = designSize;


        designSize = 20;
        scale = gameState.screenHeight;
        designSize = scale * designSize;
        designSize = (int) (designSize/1280);
        params.leftMargin = designSize;


        // The top bar height is 100×screenWidth/720, or 150 px at 1080 wide. Its children sized
        // below sit inside it.
        View packageRel = findViewById(R.id.table_firstbar);

        RelativeLayout.LayoutParams parmsss = (RelativeLayout.LayoutParams)packageRel.getLayoutParams();


        scale = gameState.screenWidth;
        designSize = 100;
        designSize = scale * designSize;
        designSize = (int) (designSize/720);
        parmsss.height= designSize;



        // The back arrow is square. Both sides use the 81-unit screenWidth value (121 px at 1080),
        // set at the end of this block, with 20-unit right and top margins (30 px each).
        params = (FrameLayout.LayoutParams)findViewById(R.id.activity_table_backbtn).getLayoutParams();

        scale = gameState.screenWidth;
        designSize = 81;
        designSize = scale * designSize;
        designSize = (int) (designSize/720);


        int marginBottom;
        marginBottom = 20;
        scale = gameState.screenHeight;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/1280);
        params.rightMargin = marginBottom;


        marginBottom = 20;
        scale = gameState.screenWidth;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/720);
        params.topMargin = marginBottom;

        params.width = designSize;
        params.height = designSize;


        // The private table picture is an 80-unit square against screenHeight (120 px at 1920)
        // with a 20-unit left margin.
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) privateTablePic.getLayoutParams();

        scale = gameState.screenHeight;
        designSize = 80;
        designSize = scale * designSize;
        designSize = (int) (designSize/1280);

        marginBottom = 20;
        scale = gameState.screenHeight;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/1280);
        parms.leftMargin = marginBottom;

        parms.width = designSize;
        parms.height = designSize;


        // Only the left margin of the username panel is set here: 20 units, 30 px at screenHeight
        // 1920.
        View userNamePanel = findViewById(R.id.layout_Username);
        LinearLayout.LayoutParams paramss = (LinearLayout.LayoutParams)userNamePanel.getLayoutParams();


        marginBottom = 20;
        scale = gameState.screenHeight;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/1280);
        paramss.leftMargin = marginBottom;



        // The username text gets a fixed width of 300×screenHeight/1280 (450 px at 1920), and its
        // height keeps the layout's value.
        TextView name = (TextView)findViewById(R.id.activity_table_username);
        paramss = (LinearLayout.LayoutParams)name.getLayoutParams();

        scale = gameState.screenHeight;
        designSize = 300;
        designSize = scale * designSize;
        designSize = (int) (designSize/1280);

        paramss.width = designSize;


        // This looks up the same view as buyButton. It is sized 102 units wide against
        // screenHeight and 38 high against screenWidth, which is 153×57 px on 1080×1920.
        Button buyBtn = (Button) findViewById(R.id.activity_table_buybtn);

        LinearLayout.LayoutParams parmss = (LinearLayout.LayoutParams)buyBtn.getLayoutParams();

        scale = gameState.screenHeight;
        designSize = 102;
        designSize = scale * designSize;
        designSize = (int) (designSize/1280);

        scale = gameState.screenWidth;
        int design = 38;
        design = scale * design;
        design = (int) (design/720);

        parmss.width = designSize;
        parmss.height = design;


        // The chip icon is 31 units on each axis, 46×46 px on 1080×1920 after truncation, with a
        // 4-unit top margin (6 px).
        View chipImageLin = findViewById(R.id.chip_image);

        LinearLayout.LayoutParams  Layoutparams = (LinearLayout.LayoutParams)chipImageLin.getLayoutParams();

        scale = gameState.screenHeight;
        designSize = 31;
        designSize = scale*designSize;
        designSize = (int) (designSize/1280);

        scale = gameState.screenWidth;
        design = 31;
        design = scale * design;
        design = (int) (design/720);


        marginBottom = 4;
        scale = gameState.screenWidth;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/720);
        Layoutparams.topMargin = marginBottom;

        Layoutparams.width = designSize;
        Layoutparams.height = design;


        // Title top margin of 10 units against screenWidth, 15 px at 1080.
        TextView title = (TextView)findViewById(R.id.activity_table_title);

        LinearLayout.LayoutParams parmes = (LinearLayout.LayoutParams)title.getLayoutParams();

        marginBottom = 10;
        scale = gameState.screenWidth;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/720);
        parmes.topMargin = marginBottom;


        // The divider under the title is 400 units wide (600 px at screenHeight 1920) and 4 units
        // high with a 10-unit top margin (6 px and 15 px at screenWidth 1080).
        View line = findViewById(R.id.lineee);
        LinearLayout.LayoutParams parmesL = (LinearLayout.LayoutParams)line.getLayoutParams();



        scale = gameState.screenHeight;
        designSize = 400;
        designSize = scale * designSize;
        designSize = (int) (designSize/1280);

        scale = gameState.screenWidth;
        design = 4;
        design = scale * design;
        design = (int) (design/720);

        parmesL.width = designSize;
        parmesL.height = design;

        marginBottom = 10;
        scale = gameState.screenWidth;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/720);
        parmesL.topMargin = marginBottom;

        // The radio row sits 90 units below its anchor and keeps 10 units below it: 135 px and 15
        // px at screenWidth 1080.
        RelativeLayout.LayoutParams checkRelative = (RelativeLayout.LayoutParams)checkLinear.getLayoutParams();

        marginBottom = 90;
        scale = gameState.screenWidth;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/720);
        checkRelative.topMargin = marginBottom;

        marginBottom = 10;
        scale = gameState.screenWidth;
        marginBottom = scale * marginBottom;
        marginBottom = (int) (marginBottom/720);
        checkRelative.bottomMargin = marginBottom;


        // A new LayoutParams for the normal radio, 40×screenHeight/1280 square (60 px at 1920),
        // with a 5-unit right margin (7 px after truncation). Multiplication comes first, so small
        // heights do not round to zero early.
        LinearLayout.LayoutParams noKonock = new LinearLayout.LayoutParams(
                40 * gameState.screenHeight/1280,
                40 * gameState.screenHeight/1280);

        int marginLeft;
        marginLeft = 5;
        scale = gameState.screenHeight;
        marginLeft = scale * marginLeft;
        marginLeft = (int) (marginLeft/1280);
        noKonock.rightMargin = marginLeft;

        // setLayoutParams replaces the radio's layout params from the XML with this object. Any
        // margin or weight set there is lost.
        normalRadio.setLayoutParams(noKonock);


        // The no-knock radio gets the same square plus a 30-unit left margin (45 px at
        // screenHeight 1920), which separates it from the normal radio's label.
        LinearLayout.LayoutParams noKonockText = new LinearLayout.LayoutParams(
                40 * gameState.screenHeight/1280,
                40 * gameState.screenHeight/1280);

        marginLeft = 5;
        scale = gameState.screenHeight;
        marginLeft = scale * marginLeft;
        marginLeft = (int) (marginLeft/1280);
        noKonockText.rightMargin = marginLeft;

        marginLeft = 30;
        scale = gameState.screenHeight;
        marginLeft = scale * marginLeft;
        marginLeft = (int) (marginLeft/1280);
        noKonockText.leftMargin = marginLeft;

        noKnockRadio.setLayoutParams(noKonockText);

    }

    /**
     * Walks the view tree depth first and drops backgrounds and image drawables by setting
     * resource 0. Called from onDestroy on the root frame. A null group returns at once, and each
     * child's failure is caught, so the walk continues.
     */
    private void clearBackgrounds(ViewGroup vg) {
        if (vg == null)
            return;

        try {
            // The group's own background is cleared first, and any failure is silently ignored.
            vg.setBackgroundResource(0);
        }catch(Exception e){}


        // unbind the background resources from each child widget
        for (int i = vg.getChildCount() - 1; i >= 0; i--)
        {
            // Children are visited from the last index down. Child groups recurse, which clears
            // their own background inside the call. Leaf views clear image and background here.
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearBackgrounds((ViewGroup) child);
            } else {
                if (child != null) {
                    try {
                        // Only ImageView leaves get setImageResource(0). Other leaves lose only
                        // their background.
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
     * Runs teardown around super.onDestroy. Background clearing comes first, then open dialogs are
     * dismissed so no window is left attached to a destroyed activity, then the loader is
     * released.
     */
    @Override
    protected void onDestroy()
    {
        try {
            // The cast assumes main_frame is a RelativeLayout. A ClassCastException or missing
            // view is swallowed, and the rest of onDestroy still runs.
            clearBackgrounds((RelativeLayout) findViewById(R.id.main_frame));
        }catch(Exception e){}
        super.onDestroy();
        // The Buy Chips dialog and the buddy request dialog held in the fields are dismissed here.
        if(dialog!=null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        if(buddyRequestDialog!=null && buddyRequestDialog.isShowing())
        {
            buddyRequestDialog.dismiss();
        }
        // Setting loader to null after release means later showLoader calls throw a
        // NullPointerException that showLoader's catch prints.
        try {
            if (loader != null) {
                loader.release();
                loader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        // Re-registers this handler each time the screen returns to the front. Messages then reach
        // this screen again after another activity registered its own.
        ConnectionManager.setMessageHandler(handler);
        // gameServer keeps a reference to this activity as both context and activity until another
        // screen overwrites them.
        gameState.gameServer.context = this;
        gameState.gameServer.activity = this;

        // Refreshes the chip text from gameState.chips with the same one-million threshold as
        // onCreate, so a changed count shows on return.
        if (gameState.chips < 1000000) {
            buyChipText.setText("" + gameState.plainFormat.format(gameState.chips));
        } else {
            buyChipText.setText("" +  GameConfig.formatLargeNumber(gameState.chips));
        }

        super.onResume();
        // The maintenance screen opens only when the server is reported unavailable and
        // gameState.isRejoinOn is false. "value" 1 is passed as is.
        if(!PreferenceManager.isNetworkConnected() && !gameState.isRejoinOn){
            // FLAG_ACTIVITY_NEW_TASK starts Maintenance in a new task, and this screen is not
            // finished.
            Intent i = new Intent(this, Maintenance.class);
            i.putExtra("value", 1);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }

    }

    /**
     * Rebuilds the list from gameState.tracker.history, the list cached from the server. A fresh
     * list is assigned to tables before parsing, and a fresh adapter is built over it. This keeps
     * the positions passed to onItemClick pointing at the same objects the list view shows. A
     * malformed entry throws inside the loop and skips the rest, including the adapter update.
     */
    protected final void loadTables() {
        tables = new ArrayList<PointsRule>();

        try {
            if (gameState.tracker.history.length() > 0)
            {
                JSONArray data = gameState.tracker.history;

                Logger.log("<<<<<<TABLE LIST:" + gameState.tracker.history.toString());

                for (int i = 0; i < data.length(); i++) {
                    // Each array entry is parsed by the PointsRule constructor in order, so list
                    // position i matches history index i.
                    PointsRule tab = new PointsRule(data.getJSONObject(i));
                    tables.add(tab);
                }

                if(tables.size()<=0){
                    emptyText.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyText.setVisibility(View.GONE);
                }

                // The adapter takes the gameVariant that is current at load time. The radio
                // listener rebuilds it when the variant changes later.
                tableAdapter = new TableListAdapter(this, tables, gameVariant);
                listView.setAdapter(tableAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back simply finishes with the activity_gone exit animation. It sends nothing and does not
     * wait on the loader.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

    /**
     * The back and buy checks are separate ifs, not else-if. A view matches at most one of them,
     * because they compare different references.
     */
    @Override
    public void onClick(View arg0)
    {

        if (arg0 == backButton)
        {
            // The click animation starts, but finish follows immediately, so the screen may close
            // before it plays.
            backButton.startAnimation(clickAnimation);
            finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }

        if (arg0 == buyChipText || arg0 == buyButton)
        {
            // Disabling buyButton blocks repeat taps while a store request is pending. It is
            // re-enabled either right after opening Store from cache or in handler case 1065.
            // buyChipText stays clickable.
            buyButton.setClickable(false);
            buyChipText.startAnimation(clickAnimation);
            // With cached store data (at least one key), Store opens with no round trip. Otherwise
            // an empty csnewCode request is sent behind the loader, and case 1065 opens Store.
            if (gameState.tracker.storeData.length() > 0)
            {
                Intent gotoEntry = new Intent(Activity_Tables.this, Store.class);
                gotoEntry.putExtra("DATA", gameState.tracker.storeData.toString());
                gotoEntry.putExtra("isTableScreen", false);
                startActivity(gotoEntry);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                buyButton.setClickable(true);
            }
            else
            {
                showLoader(getResources().getString(R.string.PleaseWait));
                JSONObject message = new JSONObject();
                MessageSender.send(message, MessageTypes.csnewCode);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id)
    {

        // ignore repeated clicks within one second
        if(SystemClock.elapsedRealtime() - lastItemClickTime < 1000){
            return;
        }
        // The stamp is updated only for accepted taps. Taps at 5000 ms and 5600 ms: the second is
        // 600 ms later and is ignored. A third tap at 6100 ms is 1100 ms after the accepted one,
        // so it goes through.
        lastItemClickTime = SystemClock.elapsedRealtime();

        // threshold 0 tables are joined directly. Any other threshold sends the player to a VIP
        // screen, and this screen finishes.
        if (tables.get(arg2).threshold == 0)
        {
            String tableCode = tables.get(arg2).code;
            // The join request carries the table code, tableType 0 and the current gameVariant as
            // "deck". If a put fails, the request is still used with the keys added so far.
            JSONObject da = new JSONObject();
            try
            {
                da.put(JsonKeys.tableCode, tableCode);
                da.put(JsonKeys.tableType, 0);
                da.put("deck", gameVariant);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // On the first run, no request is sent. The request is wrapped as {data, Event:
            // ftajCode} and handed straight to PlayingActivity, which gets the same DATA extra
            // shape that case 1006 passes from a server message.
            if (gameState.isFirstRun)
            {
                try
                {
                    JSONObject data = new JSONObject();
                    data.put("data", da);
                    data.put("Event", MessageTypes.ftajCode);
                    Intent i = new Intent(getApplicationContext(), PlayingActivity.class);
                    i.putExtra("DATA", data.toString());
                    startActivity(i);
                    overridePendingTransition(R.anim.none, R.anim.activity_gone);
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Otherwise the request goes to the server behind the loader, and the handler
                // cases (1035, 1006) carry the flow onward.
                showLoader(getResources().getString(R.string.PleaseWait));
                MessageSender.send(da, MessageTypes.ftajCode);
            }
        }
        else
        {
            // errorCount equal to 1 opens Activity_VIPTables. Any other value, including 0, opens
            // Activity_UnlockVIP.
            if(gameState.errorCount==1)
            {

                startActivity(new Intent(this, Activity_VIPTables.class));
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }else{
                Intent i = new Intent(this, Activity_UnlockVIP.class);
                startActivity(i);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }

            // This screen finishes after either VIP screen starts, so returning from it does not
            // come back to this list.
            finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }
    }

/**
 * Shows the loader with the given text. Appending "" turns a null message into the text "null".
 * Any failure, including a null loader after onDestroy, is printed and ignored, so callers never
 * need their own try.
 */
private void showLoader(String message)
{
    try {
        loader.showMessage(message+"");
    }catch (Exception e){e.printStackTrace();}
}
}
