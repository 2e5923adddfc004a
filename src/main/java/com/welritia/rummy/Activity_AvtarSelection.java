/*
 * Shows the player's avatars in a grid with two tabs, one for owned avatars and one for avatars
 * still for sale, and sends select or purchase requests to the game server. The shared tracker's
 * avatar list is split by its purchased flag into two lists, and isMyAvtar, set by the radio
 * group, decides which list the grid shows. Server replies arrive as Messages on the handler,
 * which onResume registers with ConnectionManager; the avatar-list reply rebuilds both lists and
 * switches to the owned tab. Priced items go through a reused confirmation dialog, and a purchase
 * the chip balance cannot cover opens the Store screen, fetching its offers first when none are
 * cached. Sizes are scaled by hand from a 1280 by 720 reference layout using the screen dimensions
 * stored in GameConfig.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import app.adapter.AvatarAdapter;
import app.config.AvatarItem;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Activity_AvtarSelection extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    TextView titleTextView, emptyTextView;
    Button backButton;
    RadioGroup typeRadioGroup;
    RadioButton storeRaidoButton, myAvtarRaidoButton;
    GridView avatarGridView;
    AvatarAdapter avatarAdapter;
    FrameLayout bkFrameLayout;

    /**
     * Receives server messages once onResume hands it to ConnectionManager; it was created in
     * onCreate without a Looper argument, so its callback runs on the main thread and may touch
     * views directly.
     */
    Handler handler;
    ProgressDialog2 loader;

    /**
     * False shows store avatars, true shows owned ones. It starts false, so the first refreshGrid
     * in onCreate fills the grid from the store list whatever button the layout checks at first.
     */
    boolean isMyAvtar = false;
    /**
     * Shared GameConfig instance: this screen reads the screen sizes, typeface and tracker from it
     * and writes chips and myAvatar into it.
     */
    GameConfig appData = GameConfig.getInstance();
    Animation anim;
    /**
     * Both lists are built from appData.tracker.avatars by loadAvatarLists; grid positions index
     * into whichever of them the current adapter was given.
     */
    ArrayList<AvatarItem> storeAvtars = new ArrayList<AvatarItem>(), myAvtars = new ArrayList<AvatarItem>();
    /**
     * Built on the first click on a priced avatar and reused afterwards; its texts and OK listener
     * are reset on every such click.
     */
    Dialog dialog;
    TextView dialogTitleTextView, dialogMessageTextView, okTextView, cancelTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avtarselection);

        // Created before the handler because several handler cases and showProgress use it.
        loader = new ProgressDialog2(this);
        anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_click);
        // Returning false lets Handler.handleMessage run after this callback as well; message
        // codes not listed here fall through and are ignored.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // reconnecting to the server
                    case 70:
                        showProgress(getString(R.string.Re_establishing_lost_connection));
                        break;
                    // connection restored
                    case 71:
                        hideProgress();
                        break;
                    // avatar list received
                    case 1025:
                        hideProgress();
                        try {
                            // msg.obj must hold the reply's JSON text; if parsing fails the
                            // exception is caught and the grid keeps its old lists, although the
                            // progress was already hidden above.
                            JSONObject json = new JSONObject(msg.obj.toString());
                            appData.tracker.parseAvatars(json.getJSONArray(JsonKeys.data));
                            loadAvatarLists();
                            // Checking the my-avatar tab sets isMyAvtar, and the grid is then
                            // rebuilt from the lists just reloaded, even if the tab was already checked.
                            typeRadioGroup.check(R.id.activity_avatar_myavtarchk);
                            refreshGrid();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // user logged out
                    case 1030:
                        // The shared avatar list is emptied before the screen closes, so the next
                        // loadAvatarLists call finds no avatars until a new list is parsed.
                        appData.tracker.avatars.clear();
                        hideProgress();
                        finish();
                        overridePendingTransition(R.anim.none, R.anim.activity_gone);
                        break;
                    // balance updated
                    case 1031:
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // The balance is stored in chips, which the purchase check reads
                            // later.
                            appData.chips = json.getJSONObject(JsonKeys.data).getLong(JsonKeys.balance);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // store offers received
                    case 1065:
                        loader.hide();
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // Cached in tracker.storeData so that the OK handler below can open
                            // the Store straight from it on later low-balance purchases instead of
                            // requesting offers again.
                            appData.tracker.storeData = json;
                            Intent intent = new Intent(Activity_AvtarSelection.this, Store.class);
                            // The Store receives the same JSON as text under "DATA", with
                            // isTableScreen false.
                            intent.putExtra("DATA", json.toString());
                            intent.putExtra("isTableScreen", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        });

        // Called before the views are found because refreshGrid further down reads the lists; if
        // the tracker holds no avatars yet, both lists are empty and the empty message is shown.
        loadAvatarLists();

        emptyTextView = (TextView) findViewById(R.id.text);
        emptyTextView.setVisibility(View.GONE);
        backButton = (Button) findViewById(R.id.activity_avatar_backbtn);
        titleTextView = (TextView) findViewById(R.id.activity_avatar_title);
        storeRaidoButton = (RadioButton) findViewById(R.id.activity_avatar_storechk);
        myAvtarRaidoButton = (RadioButton) findViewById(R.id.activity_avatar_myavtarchk);
        bkFrameLayout = (FrameLayout) findViewById(R.id.avtarbg);
        typeRadioGroup = (RadioGroup) findViewById(R.id.activity_avatar_type);
        avatarGridView = (GridView) findViewById(R.id.activity_avatar_gridview);

        emptyTextView.setTypeface(appData.boldTypeface);
        titleTextView.setTypeface(appData.boldTypeface);
        storeRaidoButton.setTypeface(appData.boldTypeface);
        myAvtarRaidoButton.setTypeface(appData.boldTypeface);

        // Sizes scale from a 1280 by 720 reference with integer division, horizontal values taken
        // from screenHeight and vertical ones from screenWidth. Example: screenHeight 1920 gives a
        // title size of 1920*40/1280 = 60 px, and screenWidth 1080 gives a bottom padding of
        // 1080*10/720 = 15 px.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenHeight * 40 / 1280);
        storeRaidoButton.setPadding(0, 0, (appData.screenHeight * 200) / 1280, (appData.screenWidth * (10)) / 720);
        storeRaidoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appData.screenHeight * 28) / 1280);
        myAvtarRaidoButton.setPadding(0, 0, 0, (appData.screenWidth * (10)) / 720);
        myAvtarRaidoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appData.screenHeight * 28) / 1280);
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appData.screenHeight * 32) / 1280);

        avatarGridView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        // Setting the listener does not fire it for the button the layout already checks, which is
        // why refreshGrid is called explicitly below.
        typeRadioGroup.setOnCheckedChangeListener(this);

        refreshGrid();

        // The params objects are edited in place without setLayoutParams; the values still apply
        // because onCreate runs before the first layout pass.
        Object object = findViewById(R.id.avtarbg).getLayoutParams();
        FrameLayout.LayoutParams relparams = (FrameLayout.LayoutParams) object;
        // Multiplying and dividing by the same reference leaves the values unchanged, so the
        // background frame is exactly screenHeight wide and screenWidth tall.
        int width = (appData.screenHeight * 1280) / 1280;
        int height = (appData.screenWidth * 720) / 720;
        relparams.width = width;
        relparams.height = height;

        object = findViewById(R.id.avtar_title_bk).getLayoutParams();
        LinearLayout.LayoutParams linparams = (LinearLayout.LayoutParams) object;
        linparams.height = (appData.screenWidth * (8)) / 720;
        linparams.width = (appData.screenHeight * (850)) / 1280;

        object = findViewById(R.id.activity_avatar_title).getLayoutParams();
        linparams = (LinearLayout.LayoutParams) object;
        linparams.topMargin = (appData.screenWidth * (20)) / 720;

        object = findViewById(R.id.layout_activity_avatar_type).getLayoutParams();
        relparams = (FrameLayout.LayoutParams) object;
        width = (appData.screenHeight * (800)) / 1280;
        height = (appData.screenWidth * (100)) / 720;
        relparams.topMargin = height;
        relparams.width = width;

        //radiogroup storemychk
        object = findViewById(R.id.activity_avatar_type).getLayoutParams();
        relparams = (FrameLayout.LayoutParams) object;
        width = (appData.screenHeight * (620)) / 1280;
        height = (appData.screenWidth * (58)) / 720;
        relparams.width = width;
        relparams.height = height;


        //grid parent layout
        object = findViewById(R.id.gridview_parrent_layout).getLayoutParams();
        relparams = (FrameLayout.LayoutParams) object;
        height = (appData.screenWidth * (80)) / 720;
        relparams.topMargin = height;

        //grid child layout
        object = findViewById(R.id.gridview_child_layout).getLayoutParams();
        relparams = (FrameLayout.LayoutParams) object;
        int leftMargin = (appData.screenHeight * 10) / 1280;
        int rightMargin = leftMargin;
        height = (appData.screenWidth * 10) / 720;
        int topMargin = height;
        relparams.leftMargin = leftMargin;
        relparams.rightMargin = rightMargin;
        relparams.topMargin = topMargin;
        relparams.bottomMargin = topMargin;

        //grid child layout1
        object = findViewById(R.id.gridview_child_layout1).getLayoutParams();
        linparams = (LinearLayout.LayoutParams) object;
        width = (appData.screenHeight * (900)) / 1280;
        height = (appData.screenWidth * (500)) / 720;
        linparams.width = width;
        linparams.height = height;

        object = findViewById(R.id.activity_avatar_backbtn).getLayoutParams();
        relparams = (FrameLayout.LayoutParams) object;
        width = (appData.screenHeight * 81) / 1280;
        // Both sides come from screenHeight, so the back button stays square, e.g. 1920*81/1280 =
        // 121 px each way.
        height = (appData.screenHeight * 81) / 1280;
        rightMargin = (appData.screenHeight * 20) / 1280;
        int top = (appData.screenWidth * (20)) / 720;
        relparams.rightMargin = rightMargin;
        relparams.topMargin = top;
        relparams.width = width;
        relparams.height = height;
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // The server context and activity are pointed at this instance before super.onResume runs.
        ConnectionManager.setMessageHandler(handler);
        appData.gameServer.context = this;
        appData.gameServer.activity = this;
        super.onResume();

        // With no network and no rejoin in progress, Maintenance is started with value 1 in a new
        // task; this activity is not finished here.
        if (!PreferenceManager.isNetworkConnected() && !appData.isRejoinOn) {
            Intent intent = new Intent(this, Maintenance.class);
            intent.putExtra("value", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
    }

    final void loadAvatarLists() {
        // New list objects replace the old ones rather than clearing them, so an adapter built
        // earlier keeps the previous lists until refreshGrid makes a new one. Example: tracker
        // avatars A (purchased), B and C (not) give myAvtars [A] and storeAvtars [B, C], keeping
        // tracker order.
        myAvtars = new ArrayList<AvatarItem>();
        storeAvtars = new ArrayList<AvatarItem>();

        for (int i = 0; i < appData.tracker.avatars.size(); i++) {
            if (appData.tracker.avatars.get(i).purchased) {
                myAvtars.add(appData.tracker.avatars.get(i));
            } else {
                storeAvtars.add(appData.tracker.avatars.get(i));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adaptic, View view, final int position, long id) {
        // A price equal to the string "0" skips the dialog: on the owned tab the avatar is
        // selected at once, on the store tab it is bought at once without confirmation. The
        // comparison is textual, so "00" takes the dialog path.
        if (isMyAvtar && myAvtars.get(position).price.equals("0")) {
            if (position < myAvtars.size()) {
                selectAvatarImage(myAvtars.get(position).image);
            }
            return;
        } else if (!isMyAvtar && storeAvtars.get(position).price.equals("0")) {
            purchaseAvatar(storeAvtars.get(position).key);
            return;
        }

        if (dialog == null) {
            dialog = new Dialog(this, R.style.Theme_Transparent);
            dialog.setContentView(R.layout.activity_dialog);

            dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
            dialogMessageTextView = (TextView) dialog.findViewById(R.id.dialog_message);
            okTextView = (TextView) dialog.findViewById(R.id.dialog_btn1);
            cancelTextView = (TextView) dialog.findViewById(R.id.dialog_btn2);

            dialogTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenHeight * (36) / 1280);
            dialogMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenHeight * (26) / 1280);
            okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenHeight * (24) / 1280);
            cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenHeight * (24) / 1280);

            dialogTitleTextView.setTypeface(appData.boldTypeface);
            dialogMessageTextView.setTypeface(appData.boldTypeface);
            okTextView.setTypeface(appData.boldTypeface);
            cancelTextView.setTypeface(appData.boldTypeface);

            //frame layout dialog
            Object object = dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
            FrameLayout.LayoutParams frameparam = (FrameLayout.LayoutParams) object;
            int void_height = (appData.screenWidth * 360) / 720;
            int void_width = (appData.screenHeight * 600) / 1280;
            frameparam.height = void_height;
            frameparam.width = void_width;

            //line layout dialog
            object = dialog.findViewById(R.id.dialog_line).getLayoutParams();
            LinearLayout.LayoutParams linparam = (LinearLayout.LayoutParams) object;
            void_height = (appData.screenWidth * (8)) / 720;
            void_width = (appData.screenHeight * (400)) / 1280;
            linparam.height = void_height;
            linparam.width = void_width;

            //dialog message
            object = dialog.findViewById(R.id.dialog_message).getLayoutParams();
            frameparam = (FrameLayout.LayoutParams) object;
            int right = (appData.screenHeight * 20) / 1280;
            int left = right;
            frameparam.rightMargin = right;
            frameparam.leftMargin = left;

            //linear layout
            object = dialog.findViewById(R.id.dialog_linear).getLayoutParams();
            frameparam = (FrameLayout.LayoutParams) object;
            right = (appData.screenWidth * 30) / 720;
            frameparam.bottomMargin = right;

            //dialog btn1
            object = dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
            linparam = (LinearLayout.LayoutParams) object;
            void_width = (appData.screenHeight * (152)) / 1280;
            void_height = (appData.screenWidth * (60)) / 720;
            linparam.width = void_width;
            linparam.height = void_height;

            //dialog btn2
            object = dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
            linparam = (LinearLayout.LayoutParams) object;
            void_width = (appData.screenHeight * (152)) / 1280;
            void_height = (appData.screenWidth * (60)) / 720;
            right = (appData.screenHeight * 30) / 1280;
            linparam.width = void_width;
            linparam.height = void_height;
            linparam.leftMargin = right;

            //title dialog
            object = dialog.findViewById(R.id.dialog_title).getLayoutParams();
            linparam = (LinearLayout.LayoutParams) object;
            right = (appData.screenWidth * 30) / 720;
            linparam.topMargin = right;

            // The cancel action needs nothing from the click, so it is attached once when the
            // dialog is built.
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // Texts are set on every click because the same dialog serves both tabs.
        if (isMyAvtar) {
            dialogTitleTextView.setText(getResources().getString(R.string.select_avatar));
            dialogMessageTextView.setText(getResources().getString(R.string.Would_you_like_to_update_your_Avatar));
            okTextView.setText(getResources().getString(R.string.Yes));
            cancelTextView.setText(getResources().getString(R.string.No));
        } else {
            dialogTitleTextView.setText(getResources().getString(R.string.Avatar));
            dialogMessageTextView.setText(getResources().getString(R.string.would_you_like_to_purchase_this_avatar));
            okTextView.setText(getResources().getString(R.string.Yes));
            cancelTextView.setText(getResources().getString(R.string.No));
        }

        // A fresh OK listener replaces the previous one on each click so it captures this click's
        // position; isMyAvtar is read when OK is pressed, not when the dialog opened.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyAvtar) {
                    if (position < myAvtars.size()) {
                        selectAvatarImage(myAvtars.get(position).image);
                    }
                } else {
                    // The price string is parsed as a long and compared with the chips balance
                    // that the balance-update case keeps current. Example: chips 500 buys at price
                    // "300" but sends price "800" to the Store branch; a non-numeric price throws
                    // NumberFormatException here.
                    if (appData.chips >= Long.parseLong(storeAvtars.get(position).price)) {
                        purchaseAvatar(storeAvtars.get(position).key);
                    } else {
                        // JSONObject.length() counts keys, so a cache with any key opens the Store
                        // at once; an empty one sends the offer request and the Store opens later
                        // from the 1065 reply.
                        if (appData.tracker.storeData.length() > 0) {
                            Intent intent = new Intent(Activity_AvtarSelection.this, Store.class);
                            intent.putExtra("DATA", appData.tracker.storeData.toString());
                            intent.putExtra("isTableScreen", false);
                            startActivity(intent);
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                        } else {
                            showProgress(getResources().getString(R.string.PleaseWait));
                            JSONObject jsonObject = new JSONObject();
                            MessageSender.send(jsonObject, MessageTypes.csnewCode);
                        }
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Showing a window for a finishing activity can fail, so the dialog is shown only while
        // the activity is still alive.
        if (!isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Walks the view tree depth first, children from last to first, passing resource id 0 to clear
     * each background and each ImageView image. Every step has its own catch so one failing view
     * does not stop the walk.
     */
    private void clearBackgrounds(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        try {
            viewGroup.setBackgroundResource(0);
        } catch (Exception e) {
        }

        for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
            final View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup) {
                clearBackgrounds((ViewGroup) child);
            } else if (child != null) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs after super.onDestroy; if main_frame is missing or not a FrameLayout, the
            // resulting exception is swallowed silently.
            clearBackgrounds((FrameLayout) findViewById(R.id.main_frame));
        } catch (Exception e) {
        }

        // The dialog is dismissed and its reference cleared only when it is showing; a built but
        // hidden dialog keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        try {
            if (loader != null) {
                // Cleared after release so showProgress and hideProgress, which catch the
                // resulting NullPointerException, do nothing afterwards.
                loader.release();
                loader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bkFrameLayout.setBackgroundResource(0);
            backButton.setBackgroundResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of passing null on; any
     * failure from the loader is caught and printed.
     */
    final void showProgress(final String message) {
        try {
            loader.showMessage(String.valueOf(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            loader.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void selectAvatarImage(final String image) {
        // The progress shown here stays up until a handler case hides it, such as 1025, 71 or
        // 1030.
        showProgress(getResources().getString(R.string.PleaseWait));
        final String AVATARIMAGE = "AvatarImage";
        JSONObject json = new JSONObject();
        try {
            // If put fails the request is still sent, carrying an empty object.
            json.put(AVATARIMAGE, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // myAvatar is updated as soon as the request is sent, not when a reply arrives.
        appData.myAvatar = image;
        MessageSender.send(json, MessageTypes.uaCode);
    }

    public final void purchaseAvatar(final String avatarId) {
        showProgress(getResources().getString(R.string.PleaseWait));

        JSONObject json = new JSONObject();
        try {
            json.put("AvatarId", avatarId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The purchase request is sent first, then an empty aaCode message; the progress from
        // above stays up until a handler case hides it.
        MessageSender.send(json, MessageTypes.paCode);
        MessageSender.send(new JSONObject(), MessageTypes.aaCode);
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int index) {
        // The checked id is read from the group rather than from index; both name the newly
        // checked button. Each branch swaps the group background, the title and isMyAvtar, then
        // rebuilds the grid.
        switch (radiogroup.getCheckedRadioButtonId()) {
            case R.id.activity_avatar_storechk:
                typeRadioGroup.setBackgroundResource(R.drawable.leftbtn);
                titleTextView.setText(getResources().getString(R.string.AvtarStore));
                isMyAvtar = false;
                refreshGrid();
                break;
            case R.id.activity_avatar_myavtarchk:
                typeRadioGroup.setBackgroundResource(R.drawable.rightbtn);
                titleTextView.setText(getResources().getString(R.string.MyAvtar));
                isMyAvtar = true;
                refreshGrid();
                break;
        }
    }

    /**
     * A new adapter is built on every call from the current tab's list, with the last argument
     * true only for the owned tab. An empty list removes the adapter and shows emptyTextView; only
     * the store branch sets its text, so on the owned tab it shows whatever text it last held.
     */
    private void refreshGrid() {
        if (isMyAvtar) {
            if (myAvtars.size() > 0) {
                emptyTextView.setVisibility(View.GONE);
                avatarAdapter = new AvatarAdapter(this, myAvtars, isMyAvtar, true);
                avatarGridView.setAdapter(avatarAdapter);
            } else {
                avatarGridView.setAdapter(null);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (storeAvtars.size() > 0) {
                emptyTextView.setVisibility(View.GONE);
                avatarAdapter = new AvatarAdapter(this, storeAvtars, isMyAvtar, false);
                avatarGridView.setAdapter(avatarAdapter);
            } else {
                avatarGridView.setAdapter(null);
                emptyTextView.setText(getResources().getString(R.string.Please_select_your_avatar_from_avatar_store));
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click animation is started and the activity finishes in the same call, using the
        // same closing transition as onBackPressed.
        if (v == backButton) {
            backButton.startAnimation(anim);
            finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finishing directly lets the closing transition match
        // the back button.
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }
}
