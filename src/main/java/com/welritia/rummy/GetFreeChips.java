/*
 * Shows the free-chips screen, where the player can share on Facebook, share the game through
 * other apps, open the invite flow or watch a rewarded video for chips. onCreate builds and scales
 * the layout, onResume registers the static messageHandler with the connection layer, and server
 * messages then pass through handleMessage, which drives the loader and the reward toast and
 * forwards messages to the playing screen. Facebook login and share results come back through
 * onActivityResult into whichever CallbackManager the field holds at that moment, so
 * shareOnFacebook swaps in a fresh manager before opening its dialog. Rewarded-video callbacks
 * report each stage to the server through sendVideoEvent, and a granted reward notifies the
 * dashboard and closes the screen.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import utils.RewardedVideoListener;

/**
 * Extends RewardVideoActivity, which supplies initAds and showAd, and takes the ad callbacks
 * itself by implementing both listener interfaces, so the ad layer can call back into this
 * activity.
 */
public class GetFreeChips extends RewardVideoActivity implements View.OnClickListener,
        RewardedVideoAdListener, RewardedVideoListener {
    // ******************Button and global variables Declaration
    // *****************************//
    TextView noteText, inviteFacebookText,shareText,shareFacebookLabel,
            watchText,moreChipsText;
    /**
     * wButton starts the rewarded video; watchButton only plays the click animation.
     */
    Button shareFacebookButton,wButton,inviteFacebookButton,shareButton,watchButton;

    ImageView closeButton, dividerImage;
    FrameLayout rootLayout;
    LinearLayout freeChipsLayout,earnFreeChipsLayout,inviteLayout,shareLayout,
            watchLayout,shareFacebookLayout,watchRewardLayout;
    Dialog messageDialog;
    TextView dialogTitle, dialogMessage;
    RadioGroup typeGroup;
    TextView titleText;
    /**
     * Shared singleton that holds screen sizes, feature switches, the game server link and the
     * share tracker used across the app.
     */
    GameConfig config = GameConfig.getInstance();
    /**
     * isFromTable turns on forwarding of server messages to PlayingActivity; isFreeChips picks
     * which tab opens first.
     */
    boolean isFromTable = false, isFreeChips, isAuto;
    Dialog loadingDialog;

    /**
     * Loaded once and replayed on every button tap, so each click reuses the same animation
     * object.
     */
    Animation clickAnimation;

    LoginManager mLoginManager;
    Typeface font;

    TextView shareFBsk1, shareFBsk2;

    /**
     * Static so other classes can reach it; it is rebuilt in each onCreate and registered with
     * ConnectionManager in onResume, so the newest instance of this screen receives server
     * messages.
     */
    public static Handler messageHandler;
    ProgressDialog2 loader;
    /**
     * Hold config's sizes in swapped order (see onCreate); retryCount is only declared here.
     */
    int screenWidth, screenHeight, retryCount = 0;
    // ******************Button and global variables Declaration
    // *****************************//

    // **********************************Activity Methods
    // Starts*****************************//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Facebook SDK is initialised before any CallbackManager, LoginManager or ShareDialog
        // is used further down.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        // This first manager serves the login flow; shareOnFacebook later replaces it with its
        // own.
        callbackManager = new CallbackManagerImpl();
        setContentView(R.layout.getfreechips);
        // A failure while setting up ads is only printed, so the screen still opens without the
        // video option working.
        try {
            initAds(this,this);
        }catch (Exception e){
            e.printStackTrace();
        }
        loader = new ProgressDialog2(this);
        // Intent extras default to false for the table and tab flags, so a plain launch opens the
        // earn tab and forwards nothing.
        isFromTable = getIntent().getBooleanExtra("isFromTable", false);
        isFreeChips = getIntent().getBooleanExtra("freeChips", false);
        isAuto = getIntent().getBooleanExtra("isAuto", true);
        // screenHeight takes config.screenWidth and screenWidth takes config.screenHeight, so
        // every formula below that divides by 1280 scales from config.screenHeight and every one
        // that divides by 720 scales from config.screenWidth.
        screenHeight = config.screenWidth;
        screenWidth = config.screenHeight;
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);
        font = Typeface.createFromAsset(getAssets(), "font/Philosopher Regular.ttf");
        // *********Initialization*********//
        shareFBsk1 = (TextView) findViewById(R.id.text_share_facebook);
        shareFBsk2 = (TextView) findViewById(R.id.text_watchimg);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes are raw pixels scaled from a 1280 base:
        // with screenWidth 1920, 1920 * 30 / 1280 = 45 px.
        shareFBsk1.setTextSize(0, screenWidth * 30 / 1280);
        shareFBsk2.setTextSize(0, screenWidth * 30 / 1280);
        shareFBsk1.setTypeface(font);
        shareFBsk2.setTypeface(font);
        rootLayout = (FrameLayout) findViewById(R.id.layout_getfreechips);
        noteText = (TextView) findViewById(R.id.free_chips_note);

        freeChipsLayout = (LinearLayout) findViewById(R.id.free_chips_linear);

        earnFreeChipsLayout = (LinearLayout) findViewById(R.id.earn_free_chips);
        shareFacebookLayout = (LinearLayout) findViewById(R.id.share_facebook_layout);
        shareFacebookLabel = (TextView) findViewById(R.id.share_facebook);
        shareFacebookButton = (Button) findViewById(R.id.share_facebook_btn);
        moreChipsText = (TextView) findViewById(R.id.more_chips);
        watchRewardLayout = (LinearLayout) findViewById(R.id.watch_layout1);
        wButton = (Button) findViewById(R.id.watch_btn_r);
        inviteLayout = (LinearLayout) findViewById(R.id.invite_layout);
        inviteFacebookText = (TextView) findViewById(R.id.invite_facebook);
        inviteFacebookButton = (Button) findViewById(R.id.invite_facebook_btn);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        shareText = (TextView) findViewById(R.id.share_text);
        shareButton = (Button) findViewById(R.id.share_btn);
        watchLayout = (LinearLayout) findViewById(R.id.watch_layout);
        watchText = (TextView) findViewById(R.id.watch_text);
        watchButton = (Button) findViewById(R.id.watch_btn);
        closeButton = (ImageView) findViewById(R.id.close_btn1);
        typeGroup = (RadioGroup) findViewById(R.id.activity_gfc_type);
        titleText = (TextView) findViewById(R.id.freechip_title);
        RadioButton btnFreeChips = (RadioButton) findViewById(R.id.activity_gfc_f);
        RadioButton btnEarnChips = (RadioButton) findViewById(R.id.activity_gfc_e);
        // *********Initialization*********//

        // **********Text Sizes **********//
        titleText.setTextSize(0, (screenWidth * 50 / 1280));
        btnFreeChips.setTextSize(0, (screenWidth * 30 / 1280));
        btnEarnChips.setTextSize(0, (screenWidth * 30 / 1280));

        watchButton.setTextSize(0, (screenWidth * 22 / 1280));
        shareButton.setTextSize(0, (screenWidth * 22 / 1280));
        shareButton.setTextSize(0, (screenWidth * 22 / 1280));
        inviteFacebookButton.setTextSize(0, (screenWidth * 22 / 1280));
        noteText.setTextSize(0, (screenWidth * 30 / 1280));
        shareFacebookButton.setTextSize(0, (screenWidth * 22 / 1280));
        wButton.setTextSize(0, (screenWidth * 22 / 1280));
        moreChipsText.setTextSize(0, (screenWidth * 30 / 1280));
        shareFacebookLabel.setTextSize(0, (screenWidth * 30 / 1280));
        // **********Text Sizes **********//

        dividerImage = (ImageView) findViewById(R.id.View2);

        // *********TypeFace*********//
        wButton.setTypeface(font);
        moreChipsText.setTypeface(font);
        shareFacebookLabel.setTypeface(font);
        shareFacebookButton.setTypeface(font);
        noteText.setTypeface(font);
        inviteFacebookText.setTypeface(font);
        inviteFacebookButton.setTypeface(font);
        shareText.setTypeface(font);
        shareButton.setTypeface(font);
        watchText.setTypeface(font);
        watchButton.setTypeface(font);
        titleText.setTypeface(font);
        btnFreeChips.setTypeface(font);
        btnEarnChips.setTypeface(font);
        // *********TypeFace*********//

        // *********Padding Bottom*********//
        btnFreeChips.setPadding(0, 0, (screenWidth * 100 / 1280), (screenHeight * 4 / 720));
        btnEarnChips.setPadding((screenWidth * 100 / 1280), 0, 0, (screenHeight * 4 / 720));
        // *********Padding Bottom*********//

        // *********Radio Group*********//
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches title, visible panel and the left or right background of the tab bar to
                // match the checked button.
                if (checkedId == R.id.activity_gfc_f) {
                    titleText.setText(R.string.GetFreeChips);
                    earnFreeChipsLayout.setVisibility(View.GONE);
                    freeChipsLayout.setVisibility(View.VISIBLE);
                    typeGroup.setBackgroundResource(R.drawable.leftbtn);
                } else {
                    titleText.setText(R.string.EarnChips);
                    earnFreeChipsLayout.setVisibility(View.VISIBLE);
                    freeChipsLayout.setVisibility(View.GONE);
                    typeGroup.setBackgroundResource(R.drawable.rightbtn);
                }
            }
        });
        // *********Radio Group*********//
        inviteFacebookText.setText(config.connectTimeout + "");
        shareText.setText(config.connectTimeout + "");
        watchText.setText(config.heartbeatTimeout + "");

        closeButton.setOnClickListener(this);
        shareFacebookButton.setOnClickListener(this);
        wButton.setOnClickListener(this);
        inviteFacebookButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        watchButton.setOnClickListener(this);

        // Both switches must be on to show the video row; INVISIBLE rather than GONE keeps its
        // space, so the other rows do not shift.
        if (config.isVideoRewardOn && config.isVideoRewardButtonOn) {

            watchRewardLayout.setVisibility(View.VISIBLE);
            dividerImage.setVisibility(View.VISIBLE);

        } else {

            watchRewardLayout.setVisibility(View.INVISIBLE);
            dividerImage.setVisibility(View.INVISIBLE);
        }
        // The state is set by hand after check() as well, because check() calls the listener only
        // when the selection actually changes; if the layout already has that button checked, the
        // listener never runs.
        if (isFreeChips) {
            typeGroup.check(R.id.activity_gfc_f);
            titleText.setText(R.string.GetFreeChips);
            earnFreeChipsLayout.setVisibility(View.GONE);
            freeChipsLayout.setVisibility(View.VISIBLE);
        } else {
            typeGroup.check(R.id.activity_gfc_e);
            titleText.setText(R.string.EarnChips);
            earnFreeChipsLayout.setVisibility(View.VISIBLE);
            freeChipsLayout.setVisibility(View.GONE);
        }

        // The handler runs handleMessage as its Callback on the main looper, since it is created
        // on the UI thread.
        messageHandler = new Handler(message -> handleMessage(message));

        // Layout params are edited in place before the first layout pass, so the new sizes apply
        // when the views are first measured without a separate layout request.
        FrameLayout.LayoutParams f = (FrameLayout.LayoutParams) findViewById(R.id.layout_getfreechips)
                .getLayoutParams();
        // The root frame is sized to a 1280 x 720 design box through config's scale helpers.
        f.height = config.scaleWidth(720);
        f.width = config.scaleHeight(1280);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) findViewById(
                R.id.freechip_title).getLayoutParams();
        param.topMargin = screenHeight * 20 / 720;

        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) findViewById(R.id.line3)
                .getLayoutParams();
        // The line is 850/1280 of the scaled width and 8/720 of the scaled height: with 1920 and
        // 1080 that gives 1275 x 12 px.
        int p1_width = screenWidth * 850 / 1280;
        int p1_height = screenHeight * 8 / 720;
        param1.width = p1_width;
        param1.height = p1_height;

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) findViewById(
                R.id.activity_gfc_type).getLayoutParams();
        int param_width = screenWidth * 800 / 1280;
        int param_height = screenHeight * 58 / 720;

        llp.topMargin = screenHeight * 30 / 720;
        llp.width = param_width;
        llp.height = param_height;

        FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) findViewById(R.id.close_btn1)
                .getLayoutParams();
        param2.topMargin = screenHeight * 20 / 720;
        param2.rightMargin = screenWidth * 20 / 1280;

        // Width and height are both derived from the width scale, so the close icon stays square.
        param2.height = param2.width = screenWidth * 81 / 1280;

        FrameLayout.LayoutParams param5 = (FrameLayout.LayoutParams) freeChipsLayout.getLayoutParams();
        param5.topMargin = screenHeight * 10 / 720;

        FrameLayout.LayoutParams param6 = (FrameLayout.LayoutParams) earnFreeChipsLayout
                .getLayoutParams();
        param6.topMargin = screenHeight * 10 / 720;

        // All five labels share one size with the 272:66 design ratio: with screenWidth 1920 the
        // width is 408 and the height 408 * 66 / 272 = 99 px.
        int p2_width = screenWidth * 272 / 1280;
        int p2_height = p2_width * 66 / 272;

        LinearLayout.LayoutParams param7 = (LinearLayout.LayoutParams) shareFacebookLabel
                .getLayoutParams();
        param7.width = p2_width;
        param7.height = p2_height;
        param7.bottomMargin = screenHeight * 10 / 720;

        LinearLayout.LayoutParams param8 = (LinearLayout.LayoutParams) inviteFacebookText
                .getLayoutParams();
        param8.width = p2_width;
        param8.height = p2_height;
        param8.bottomMargin = screenHeight * 10 / 720;

        LinearLayout.LayoutParams param9 = (LinearLayout.LayoutParams) moreChipsText
                .getLayoutParams();
        param9.width = p2_width;
        param9.height = p2_height;
        param9.bottomMargin = screenHeight * 10 / 720;

        LinearLayout.LayoutParams param10 = (LinearLayout.LayoutParams) shareText.getLayoutParams();
        param10.width = p2_width;
        param10.height = p2_height;
        param10.bottomMargin = screenHeight * 10 / 720;

        LinearLayout.LayoutParams param11 = (LinearLayout.LayoutParams) watchText.getLayoutParams();
        param11.width = p2_width;
        param11.height = p2_height;
        param11.bottomMargin = screenHeight * 10 / 720;

        LinearLayout.LayoutParams param12 = (LinearLayout.LayoutParams) shareFacebookLayout
                .getLayoutParams();
        param12.leftMargin = screenWidth * 20 / 1280;
        param12.rightMargin = screenWidth * 20 / 1280;


        LinearLayout.LayoutParams param13 = (LinearLayout.LayoutParams) watchRewardLayout
                .getLayoutParams();
        param13.leftMargin = screenWidth * 20 / 1280;
        param13.rightMargin = screenWidth * 20 / 1280;

        LinearLayout.LayoutParams param14 = (LinearLayout.LayoutParams) shareLayout.getLayoutParams();
        param14.leftMargin = screenWidth * 20 / 1280;
        param14.rightMargin = screenWidth * 20 / 1280;


        // The five buttons share one size with the 194:75 ratio: with screenWidth 1920 the width
        // is 291 and the height 291 * 75 / 194 = 112 px after truncation.
        int p3_width = screenWidth * 194 / 1280;
        int p3_height = p3_width * 75 / 194;

        LinearLayout.LayoutParams param17 = (LinearLayout.LayoutParams) shareFacebookButton
                .getLayoutParams();
        // The top margin reads config.screenWidth directly over 720, which is the same value as
        // screenHeight here.
        param17.topMargin = config.screenWidth * 10 / 720;
        param17.width = p3_width;
        param17.height = p3_height;

        LinearLayout.LayoutParams param18 = (LinearLayout.LayoutParams) wButton.getLayoutParams();
        param18.topMargin = config.screenWidth * 10 / 720;
        param18.width = p3_width;
        param18.height = p3_height;

        LinearLayout.LayoutParams param19 = (LinearLayout.LayoutParams) inviteFacebookButton
                .getLayoutParams();
        param19.topMargin = config.screenWidth * 10 / 720;
        param19.width = p3_width;
        param19.height = p3_height;

        LinearLayout.LayoutParams param20 = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
        param20.topMargin = config.screenWidth * 10 / 720;
        param20.width = p3_width;
        param20.height = p3_height;

        LinearLayout.LayoutParams param21 = (LinearLayout.LayoutParams) watchButton.getLayoutParams();
        param21.topMargin = config.screenWidth * 10 / 720;
        param21.width = p3_width;
        param21.height = p3_height;

        // The note gets new params instead of edited ones, giving it wrap-content size with a
        // scaled top gap.
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        par.topMargin = config.screenWidth * 25 / 720;
        noteText.setLayoutParams(par);
        shareFacebookButton.setBackgroundResource(R.drawable.facebook_share_btn);
        inviteFacebookButton.setBackgroundResource(R.drawable.facebook_share_btn);

        noteText.setText(getResources().getString(R.string.Earn_Free_Chips_once_in_a_day));

    }
    /**
     * Handles every server message while this screen is registered; it returns false, so the
     * Handler's own handleMessage still runs after it.
     */
    private boolean handleMessage(Message msg) {

        // Message 70 shows the loader with the reconnect string; messages 71 and 1006 hide it.
        if (msg.what == 70) {
            String msgI = getResources().getString(R.string.Re_establishing_lost_connection);
            try {

                // Posted to the UI thread so the loader is shown there wherever this handler is
                // called from.
                runOnUiThread(() -> showLoader(msgI));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (msg.what == 71 || msg.what == 1006) {
            hideLoader();
        }

        // Messages reach the table only when the screen was opened from it, the table handler
        // exists and notifications are on.
        if (isFromTable && PlayingActivity.gameHandler != null && config.isNotificationOn) {

            // A fresh Message gets a copy of the fields, because the one being handled is still in
            // use by the looper and cannot be queued a second time.
            Message message3 = new Message();
            message3.copyFrom(msg); // pass message to playing activity
            PlayingActivity.gameHandler.sendMessage(message3);

        }

        // For 1063, msg.obj is parsed as JSON and data.tp and data.ChipsAdded are read; a toast
        // appears only when tp equals the literal type compared below, and a missing key or bad
        // JSON is caught and printed.
        if (msg.what == 1063) {
            try {
                JSONObject message = new JSONObject(msg.obj.toString());
                String chipType = message.getJSONObject("data").getString("tp");
                int chipAmount = message.getJSONObject("data").getInt("ChipsAdded");
                if (chipType.equals("Supersonic Reward")) {
                    runOnUiThread(() -> showChipsRewarded(chipAmount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Shows, for example, "50 Chips Rewarded." when amount is 50.
     */
    private void showChipsRewarded(int amount) {
        Toast.makeText(this, amount+" Chips Rewarded.", Toast.LENGTH_SHORT).show();
    }

    private void showLoader(String message) {

        Logger.log("<<<< SHOW LOADER IN PLAYING SCREEN:: " + message);

        // String.valueOf turns a null message into the text "null" instead of passing null on.
        loader.showMessage(String.valueOf(message));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears drawables across the main frame so the destroyed screen's bitmaps stop being held by
     * its views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Any error here is swallowed so the dialog and loader cleanup below still runs.
            clearBackgrounds((ViewGroup) findViewById(R.id.main_frame));
        } catch (Exception e) {

        }

        try {

            // Dismissing an open dialog avoids leaking its window once the activity is gone.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            hideLoader();
            rootLayout.setBackgroundResource(0);

            shareFacebookLabel.setBackgroundResource(0);
            shareFacebookButton.setBackgroundResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the game server at this screen, so server-side UI work targets the activity now
        // in front.
        config.gameServer.activity = this;
        config.gameServer.context = this;
        // Re-registers this screen's handler each time it returns to the front, since another
        // screen may have replaced it meanwhile.
        ConnectionManager.setMessageHandler(messageHandler);
        // Re-enables the buttons that a tap disabled, after the user comes back from the screen
        // that tap opened.
        inviteFacebookButton.setEnabled(true);
        shareButton.setEnabled(true);
        shareFacebookLabel.setText(config.shopUrl + "");
        com.nineoldandroids.view.ViewHelper.setAlpha(shareFacebookLabel, 1.0f);
        // With no network and rejoin off, the maintenance screen opens with value 1; this screen
        // itself stays open underneath.
        if (!PreferenceManager.isNetworkConnected() && !config.isRejoinOn) {
            Intent in1 = new Intent(this, Maintenance.class);
            in1.putExtra("value", 1);
            in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in1);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

    // **********************************Activity Methods
    // Ends*****************************//

    /**
     * Basic Button Click UI Handler
     */
    // **********************************Button onClick
    // Starts*****************************//
    @Override
    public void onClick(View v) {

        // Dispatches by view id for the close button and all button taps registered in onCreate.
        switch (v.getId()) {

            case R.id.share_facebook_btn:

                shareFacebookButton.startAnimation(clickAnimation);
                // A stored Facebook id means the user is already linked, so the share dialog opens
                // at once; otherwise login comes first.
                if (PreferenceManager.getFacebookId().length() > 0) {
                    shareOnFacebook();
                } else {
                    // Login starts before the callback is registered, which works because the
                    // result arrives later through onActivityResult and callbackManager.
                    mLoginManager = LoginManager.getInstance();
                    mLoginManager.logInWithReadPermissions(GetFreeChips.this, Arrays.asList(
                            "public_profile", "user_friends", "email"));

                    mLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            // The token is saved as the session key before the profile request
                            // runs.
                            String session = loginResult.getAccessToken().getToken();
                            PreferenceManager.setSessionKey(session);
                            // Requests the user's profile; whatever comes back, the completion
                            // callback goes on to the share dialog, and only an exception there
                            // turns into an error toast.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject data, com.facebook.GraphResponse response) {

                                            try {

                                                GetFreeChips.this.shareOnFacebook();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                "There is error with your facebook account",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                            }

                                        }

                                    });
                            Bundle parameters = new Bundle();
                            // Asks the Graph API for these profile fields; the returned data is
                            // not read afterwards.
                            parameters.putString("fields", "id,name,email,gender,birthday");
                            request.setParameters(parameters);

                            request.executeAsync();

                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error end the flow with only a log entry, so the user
                            // sees nothing.
                            Logger.log("FACEBOOK ONCANCEL");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Logger.log("FACEBOOK ONEmyDataOR:: " + e.getMessage());

                        }
                    });
                }

                break;
            case R.id.invite_facebook_btn:

                // Disabled at once so a double tap cannot open two screens; onResume turns it back
                // on.
                inviteFacebookButton.setEnabled(false);
                inviteFacebookButton.startAnimation(clickAnimation);
                // Linked users go to Invite and this screen closes; others go to UnlockNewModes
                // while this screen stays in the back stack.
                if (PreferenceManager.getFacebookId().length() > 0) {
                    Intent intent = new Intent(this, Invite.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.activity_gone);
                } else {
                    startActivity(new Intent(GetFreeChips.this, UnlockNewModes.class));
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                }
                break;

            case R.id.share_btn:
                shareButton.startAnimation(clickAnimation);
                shareApp();
                break;
            case R.id.watch_btn_r:

                wButton.startAnimation(clickAnimation);
                // showAd comes from RewardVideoActivity; the outcome arrives through the
                // rewarded-video callbacks further down.
                showAd();
                break;
            case R.id.watch_btn:
                watchButton.startAnimation(clickAnimation);
                break;

            case R.id.close_btn1:
                closeButton.startAnimation(clickAnimation);
                finish();
                overridePendingTransition(R.anim.none, R.anim.activity_gone);


                break;
        }
    }

    /**
     * Basic Button Click UI Handler
     */
    // **********************************Button onClick
    // Ends*****************************//

    /*******************************
     * Share Button
     ***************************************/

    private void shareApp() {

        // The message ends with the stored value from PreferenceManager.getCiValue.
        String me = "Hey! Join me in world's largest Rummy and win free chips & Prizes every week. "
                + PreferenceManager.getCiValue();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The email text passes through Html.fromHtml, while the direct app entries below get the
        // plain string.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(me.toString()));

        intent.putExtra(Intent.EXTRA_SUBJECT, "Rummy Multiplayer");
        intent.setType("message/rfc822");
        PackageManager pm = getPackageManager();
        // Used only to list the apps that accept plain-text sends; it is never started.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Intent openInChooser = Intent.createChooser(intent, "Choose : ");

        // Each match is sorted by substring tests on its package name, so a package that contains
        // any listed fragment counts as a match.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a
            // LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // For an email client, the package is set on the mail intent instead of adding a
            // separate chooser entry; if several match, the last one wins.
            if (packageName.contains("android.email")
                    || packageName.contains("android.gm")) {
                intent.setPackage(packageName);
            } else if (packageName.contains("facebook")
                    || packageName.contains("mms")
                    || packageName.contains("sms")
                    || packageName.contains("android.talk")
                    || packageName.contains("com.sec.chaton")
                    || packageName.contains("whatsapp")
                    || packageName.contains("jp.naver.line.android")
                    || packageName.contains("com.tencent.mm")
                    || packageName.contains("hike")
                    || packageName.contains("com.viber.voip")
                    || packageName.contains("org.telegram.messenger")
                    || packageName.contains("com.bbm")
                    || packageName.contains("com.sgiggle.production")) {
                // Each matched messaging app gets an explicit component intent, so choosing it
                // opens that exact activity with the plain text.
                Intent sendIntention = new Intent();
                sendIntention.setComponent(new ComponentName(packageName,
                        ri.activityInfo.name));
                sendIntention.setAction(Intent.ACTION_SEND);

                sendIntention.putExtra(Intent.EXTRA_TEXT, me);
                sendIntention.setType("text/plain");
                // LabeledIntent keeps the app's own label and icon in the chooser list.
                intentList.add(new LabeledIntent(sendIntention, packageName,
                        ri.loadLabel(pm), ri.icon));
            } else if (packageName.contains("twitter")) {
                // The twitter entry gets the same text without the leading "Hey! ".
                String share_msg = "Join me in world's largest Rummy and win free chips & Prizes every week. "
                        + PreferenceManager.getCiValue();

                Intent sendIntention = new Intent();
                sendIntention.setComponent(new ComponentName(packageName,
                        ri.activityInfo.name));
                sendIntention.setAction(Intent.ACTION_SEND);
                sendIntention.putExtra(Intent.EXTRA_TEXT, share_msg);
                sendIntention.setType("text/plain");
                intentList.add(new LabeledIntent(sendIntention, packageName,
                        ri.loadLabel(pm), ri.icon));
            }
        }
        // Packages that match no test are left out, so an empty list still opens the chooser with
        // only the email target.
        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
        overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
    }

    /*******************************
     * Share Button Ends
     ***************************************/

    /*******************************
     * Facebook Login
     ***************************************/
    CallbackManager callbackManager;

    // *********************************Activity Results*********************************//

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both the login and the share result pass through here; without this forward their
            // callbacks would never fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // *********************************Activity Results*********************************//
    /**
     * Post on Facebook Wall
     */
    final void shareOnFacebook() {
        // Replaces the field before the dialog registers, so onActivityResult routes the share
        // result to this manager.
        callbackManager = new CallbackManagerImpl();
        ShareDialog shareDialog = new ShareDialog(GetFreeChips.this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Logger.log("WWWWWW onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.log("WWWWWW onError");
            }

            // A post id is required to count a share; cancel and error paths only log.
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.log("WWWWWW onSuccess : " + result.getPostId());
                // Toast, server update and finish happen only when the result's post id is non-null.
                // Cancel and error only log.
                if (result.getPostId() != null) {
                    hideLoader();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.PublishedSuccessfully,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Reports the share to the server and marks the tracker as shared today before
                    // closing the screen.
                    sendUpdate(JsonKeys.facebookShare);
                    config.tracker.shareStatus.lastShared = "Today";

                    GetFreeChips.this.finish();
                }
            }
        });
        // The dialog opens only when link sharing is supported on the device; otherwise the tap
        // does nothing visible.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
            Uri.parse(config.imageUrl + "images/fbshare.png");
            ShareLinkContent.Builder contentBuilder = linkBuilder;
            // The shared content is only the store listing URL, posted in feed mode.
            contentBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.welritia.rummy"));

            shareDialog.show(contentBuilder.build(),
                    ShareDialog.Mode.FEED);
        }
    }

    /*******************************
     * Facebook Login Ends
     ***************************************/

    public static void sendUpdate(String message) {

        JSONObject postMessage = new JSONObject();

        // A JSONException is only printed and the object is sent anyway, holding whichever keys
        // were added before the failure.
        try {
            postMessage.put(JsonKeys.userId, PreferenceManager.getPlayerId());
            postMessage.put(JsonKeys.updateType, message);
            postMessage.put(JsonKeys.updateFlag, 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Logger.log("<<<<<UPDATE :" + postMessage.toString());
        // Goes out under the uffCode message type.
        MessageSender.send(postMessage, MessageTypes.uffCode);

    }
    /**
     *
     * @param v : View whose background has to resset to zero (removing reference)
     */
    private void clearBackgrounds(ViewGroup v) {
        // A null root, such as a layout without the main_frame id, makes this a no-op.
        if (v == null)
            return;

        try {
            v.setBackgroundResource(0);
        } catch (Exception e) {

        }

        // Walks the children from last to first, recursing into nested groups, so the whole tree
        // under the root is cleared.
        for (int i = (v.getChildCount() - 1); i >= 0; i--) {
            final View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearBackgrounds((ViewGroup) child);
            } else {
                if (child != null) {
                    // Each child has its own try block, so one failing view does not stop the rest
                    // of the walk.
                    try {
                        if (child instanceof ImageView) {
                            // Image views lose their source image as well as their background.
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
     * Hide progress Dialog
     */

    final void hideLoader() {

        try {

            // The loader call is wrapped so hiding during teardown or before the loader is shown
            // cannot crash the screen.
            loader.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * @param title   : String String to be shown as Title in Alert Box
     * @param message : String String to be shown as content in Alert Box
     */

    private void showDialog(String title, String message) {
        // The dialog is built only once and then reused; later calls just replace its title and
        // message.
        if (messageDialog == null) {
            messageDialog = new Dialog(this, R.style.Theme_Transparent);
            messageDialog.setContentView(R.layout.activity_dialog);
            TextView dialog_Btn1, dialog_Btn2;
            FrameLayout.LayoutParams wdLayout_params;
            LinearLayout.LayoutParams lt_params, btn1_params, btn2_params;
            FrameLayout.LayoutParams msg_params;
            FrameLayout.LayoutParams window_params;

            dialogTitle = (TextView) messageDialog.findViewById(R.id.dialog_title);
            dialogTitle.setTypeface(config.boldTypeface);
            dialogMessage = (TextView) messageDialog.findViewById(R.id.dialog_message);
            dialogMessage.setTypeface(config.boldTypeface);
            dialog_Btn1 = (TextView) messageDialog.findViewById(R.id.dialog_btn1);
            dialog_Btn2 = (TextView) messageDialog.findViewById(R.id.dialog_btn2);
            dialog_Btn1.setTypeface(config.boldTypeface);
            dialog_Btn2.setTypeface(config.boldTypeface);
            dialog_Btn1.setText(getResources().getString(R.string.OK));
            dialog_Btn2.setText(getResources().getString(R.string.Cancel));

            // Only the OK button is shown; the cancel button is sized but hidden.
            dialog_Btn2.setVisibility(View.GONE);
            dialogTitle.setText(getResources().getString(R.string.Alert));
            // Sizes here read config's fields directly, with widths over 1280 and heights over
            // 720: if config.screenHeight is 1920, the title is 1920 * 36 / 1280 = 54 px.
            dialogTitle.setTextSize(0, ((config.screenHeight * 36) / 1280));
            dialogMessage.setTextSize(0, ((config.screenHeight * 30) / 1280));
            dialog_Btn1.setTextSize(0, ((config.screenHeight * 24) / 1280));
            dialog_Btn2.setTextSize(0, ((config.screenHeight * 24) / 1280));
            wdLayout_params = (FrameLayout.LayoutParams) messageDialog
                    .findViewById(R.id.dialog_frame1).getLayoutParams();
            wdLayout_params.height = (config.screenWidth * 360 / 720);
            wdLayout_params.width = (config.screenHeight * 600 / 1280);
            lt_params = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_line)
                    .getLayoutParams();
            lt_params.height = (config.screenWidth * 8 / 720);
            lt_params.width = (config.screenHeight * 400 / 1280);

            msg_params = (FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_message)
                    .getLayoutParams();
            msg_params.rightMargin = (config.screenHeight * 20 / 1280);
            msg_params.leftMargin = (config.screenHeight * 20 / 1280);
            window_params = (FrameLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_linear)
                    .getLayoutParams();
            window_params.bottomMargin = (config.screenWidth * 30 / 720);
            btn1_params = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_btn1)
                    .getLayoutParams();
            btn1_params.width = (config.screenHeight * 152 / 1280);
            btn1_params.height = (config.screenWidth * 60 / 720);
            btn2_params = (LinearLayout.LayoutParams) messageDialog.findViewById(R.id.dialog_btn2)
                    .getLayoutParams();
            btn2_params.width = (config.screenHeight * 152 / 1280);
            btn2_params.height = (config.screenWidth * 60 / 720);
            btn2_params.leftMargin = (config.screenHeight * 30 / 1280);

            LinearLayout.LayoutParams l_param = (LinearLayout.LayoutParams) messageDialog
                    .findViewById(R.id.dialog_title).getLayoutParams();
            l_param.topMargin = config.screenWidth * 30 / 720;

            dialog_Btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // OK only dismisses; the dialog object stays in the field for the next call.
                    if (messageDialog != null && messageDialog.isShowing()) {

                        messageDialog.dismiss();
                    }

                }
            });
        }

        // The title text set here replaces the Alert string set when the dialog was built.
        dialogTitle.setText(String.valueOf(title));
        dialogMessage.setText(String.valueOf(message));

        // The dialog is not shown while the activity is finishing, because showing a dialog over a
        // dead window throws, and it is not shown twice.
        if (!isFinishing() && messageDialog != null && !messageDialog.isShowing()) {
            messageDialog.show();
        }
    }

    @Override
    public final void loadAd() {
        Logger.log("GetFreeChips", "onRewardedVideoFailedToShow: ");
        sendVideoEvent("videoNotLoaded", 0);
        runOnUiThread(() -> showNoRewardMessage());
    }

    private void showNoRewardMessage() {
        showDialog("Message", "Currently no reward, check back later.");
    }

    @Override
    public final void onAdDismissed() {
        Logger.log("GetFreeChips", "onRewardedVideoNotInitialized: ");
        sendVideoEvent("videoNotLoaded", 0);
        runOnUiThread(() -> showNoRewardAndReload());
    }

    private void showNoRewardAndReload() {
        showDialog("Message", "Currently no reward, check back later.");
        initAds(this, this);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.log("GetFreeChips", "onRewardedVideoAdLoaded: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.log("GetFreeChips", "onRewardedVideoAdOpened: ");
        // The lifecycle callbacks map to server events: opened to videoOpened, started to
        // videoLoaded and completed to videoPlayed, each sent with amount 0.
        sendVideoEvent("videoOpened", 0);
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger.log("GetFreeChips", "onRewardedVideoStarted: ");
        sendVideoEvent("videoLoaded", 0);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.log("GetFreeChips", "onRewardedVideoAdClosed: ");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Logger.log("GetFreeChips", "onRewarded: REWARD ITEM -> " + rewardItem.getType()
                + " <-> REWARD AMOUNT -> " + rewardItem.getAmount());
        // Only this event carries the reward amount and the player id; the screen then closes on
        // the UI thread.
        sendVideoEvent("rewardAdded", rewardItem.getAmount());
        runOnUiThread(() -> finishWithReward());
    }

    private void finishWithReward() {
        // Message 5017 goes to the dashboard only if its handler exists; the screen closes either
        // way.
        if (Dashboard.uiHandler != null) {
            Message message = new Message();
            message.what = 5017;
            Dashboard.uiHandler.sendMessage(message);
        }
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.log("GetFreeChips", "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Logger.log("GetFreeChips", "onRewardedVideoAdFailedToLoad : ERROR CODE -> " + i);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.log("GetFreeChips", "onRewardedVideoCompleted: ");
        sendVideoEvent("videoPlayed", 0);
    }
    /**
     * For rewardAdded the field key holds the amount and uid is added, so a reward of 50 sends
     * field 50 and the player id; any other event sends only its name in field, under rvtCode.
     */
    private static void sendVideoEvent(String eventType, int ru) {
        try {
            JSONObject object = new JSONObject();
            if (eventType.equals("rewardAdded")) {
                object.put("field", ru);
                object.put("uid", PreferenceManager.getPlayerId());
            } else {
                object.put("field", eventType);
            }
            MessageSender.send(object, MessageTypes.rvtCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
