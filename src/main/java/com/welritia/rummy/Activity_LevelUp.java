/*
 * Shows a level-up reward screen, sizes its views from a 1280x720 design layout, and lets the
 * player share a link about the new level on Facebook. onCreate builds the views and a static
 * message handler, and onResume installs that handler in ConnectionManager so server messages
 * reach this screen. The handler shows or hides a wait dialog and passes messages on to
 * PlayingActivity's handler. Tapping OK shares at once when a session key is stored, or logs in
 * through Facebook first and then shares. Results from both flows return through onActivityResult
 * to the current CallbackManager, and onDestroy clears drawables and releases the dialog.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.Arrays;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * Dialog-style activity that serves as its own click listener for the close and OK buttons.
 */
public class Activity_LevelUp extends Activity implements View.OnClickListener {

    TextView titleText;
    TextView congratsText;
    TextView reachText;
    TextView collectText;
    TextView newLevelText;
    TextView bonusValueText;
    CheckBox shareCheckBox;
    TextView okButton;
    ImageView closeButton;
    Animation clickAnimation;
    /**
     * Static so the connection layer can post to whichever instance was created last; it is
     * replaced on each onCreate.
     */
    public static Handler messageHandler;
    GameConfig gameData;
    /**
     * Receives Facebook login and share results; shareLevelUp swaps in a new instance, so later
     * results reach only the share callback.
     */
    CallbackManager callbackManager;
    FrameLayout backgroundFrame;
    CountDownTimer countDownTimer;
    long elapsedMs;
    LoginManager loginManager;
    ProgressDialog2 loadingDialog;

    /**
     * Takes the shared GameConfig singleton at construction, so every sizing call in onCreate
     * reads the same screen dimensions.
     */
    public Activity_LevelUp() {
        this.gameData = GameConfig.getInstance();
        this.elapsedMs = 0L;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before any CallbackManager, LoginManager or ShareDialog is
        // created in this activity.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        this.callbackManager = new CallbackManagerImpl();
        this.setContentView(R.layout.levelup);
        this.loadingDialog = new ProgressDialog2(this);
        // One animation object is reused for both buttons; starting it on a second view moves it
        // there.
        this.clickAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(),
                R.anim.button_click);
        // Kept as a field so onDestroy can drop its background drawable.
        this.backgroundFrame = (FrameLayout) this.findViewById(R.id.level_up_bk);
        (this.titleText = (TextView) this.findViewById(R.id.L_up_title)).setTextSize(0, this.scaleWidth(40));
        this.titleText.setTypeface(this.gameData.boldTypeface);
        (this.congratsText = (TextView) this.findViewById(R.id.l_up_cong)).setTextSize(0, this.scaleWidth(40));
        this.congratsText.setTypeface(this.gameData.boldTypeface);
        (this.reachText = (TextView) this.findViewById(R.id.l_up_reach)).setTypeface(this.gameData.boldTypeface);
        this.reachText.setTextSize(0, this.scaleWidth(32));
        (this.collectText = (TextView) this.findViewById(R.id.l_up_collect)).setTextSize(0, this.scaleWidth(32));
        this.collectText.setTypeface(this.gameData.boldTypeface);
        (this.newLevelText = (TextView) this.findViewById(R.id.newlevel)).setTextSize(0, this.scaleWidth(60));
        this.newLevelText.setTypeface(this.gameData.boldTypeface);
        (this.bonusValueText = (TextView) this.findViewById(R.id.bonusvalue_1)).setTextSize(0, this.scaleWidth(32));
        this.bonusValueText.setTypeface(this.gameData.boldTypeface);
        (this.shareCheckBox = (CheckBox) this.findViewById(R.id.shareonFB)).setTypeface(this.gameData.boldTypeface);
        this.shareCheckBox.setTextSize(0, this.scaleWidth(30));
        // The share box starts ticked, and the OK button reads as claim-and-share.
        this.shareCheckBox.setChecked(true);
        (this.okButton = (TextView) this.findViewById(R.id.ok_btn)).setTypeface(this.gameData.boldTypeface);
        this.okButton.setTextSize(0, this.scaleWidth(30));
        this.okButton.setText(R.string.ClaimAndShare);
        (this.closeButton = (ImageView) this.findViewById(R.id.close_btn)).setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        // The bonus line shows levelCount in the plain number format, and the level badge below
        // shows level.
        this.bonusValueText.setText(new StringBuilder().append(this.gameData.plainFormat.format(this.gameData.levelCount))
                .toString());
        this.newLevelText.setText(new StringBuilder().append(this.gameData.level)
                .toString());
        ((LinearLayout.LayoutParams) this.findViewById(R.id.l_up_collect).getLayoutParams()).leftMargin = this
                .scaleWidth(20);
        // The root frame is sized to the full 1280x720 design frame, so it fills the screen in
        // proportion.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.findViewById(R.id.level_up_bk)
                .getLayoutParams();
        layoutParams.height = this.scaleHeight(720);
        layoutParams.width = this.scaleWidth(1280);
        ((LinearLayout.LayoutParams) this.findViewById(R.id.L_up_title).getLayoutParams()).topMargin = this
                .scaleHeight(20);
        final LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.findViewById(R.id.L_up_title_bk)
                .getLayoutParams();
        layoutParams2.height = this.scaleHeight(8);
        layoutParams2.width = this.scaleWidth(850);
        final FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) this.findViewById(R.id.close_btn)
                .getLayoutParams();
        // Both sides use scaleWidth so the close icon stays square whatever the screen ratio.
        layoutParams3.height = this.scaleWidth(81);
        layoutParams3.width = this.scaleWidth(81);
        layoutParams3.rightMargin = this.scaleWidth(20);
        layoutParams3.topMargin = this.scaleHeight(20);
        final FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) this.findViewById(R.id.levelup_frm1)
                .getLayoutParams();
        layoutParams4.width = this.scaleWidth(900);
        layoutParams4.topMargin = this.scaleHeight(10);
        layoutParams4.rightMargin = this.scaleWidth(10);
        layoutParams4.leftMargin = this.scaleWidth(10);
        layoutParams4.bottomMargin = this.scaleHeight(10);
        ((FrameLayout.LayoutParams) this.findViewById(R.id.levelup_lin1).getLayoutParams()).topMargin = this
                .scaleHeight(20);
        final LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) this.findViewById(R.id.newlevel)
                .getLayoutParams();
        layoutParams5.height = this.scaleHeight(191);
        layoutParams5.width = this.scaleWidth(200);
        layoutParams5.topMargin = this.scaleHeight(10);
        layoutParams5.rightMargin = this.scaleWidth(10);
        layoutParams5.leftMargin = this.scaleWidth(10);
        layoutParams5.bottomMargin = this.scaleHeight(10);
        final FrameLayout.LayoutParams layoutParams6 = (FrameLayout.LayoutParams) this.findViewById(R.id.levelup_lin2)
                .getLayoutParams();
        layoutParams6.topMargin = this.scaleHeight(10);
        layoutParams6.rightMargin = this.scaleWidth(40);
        layoutParams6.leftMargin = this.scaleWidth(30);
        layoutParams6.bottomMargin = this.scaleHeight(10);
        final LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) this.findViewById(R.id.imageView2)
                .getLayoutParams();
        layoutParams7.height = this.scaleHeight(76);
        layoutParams7.width = this.scaleWidth(130);
        ((LinearLayout.LayoutParams) this.findViewById(R.id.shareonFB)
                .getLayoutParams()).topMargin = this.scaleHeight(20);
        // The OK button is 253 by 81 design pixels, lifted 20 design pixels from the bottom edge.
        final FrameLayout.LayoutParams layoutParams8 = (FrameLayout.LayoutParams) this.findViewById(R.id.ok_btn)
                .getLayoutParams();
        layoutParams8.width = this.scaleWidth(253);
        layoutParams8.height = this.scaleHeight(81);
        layoutParams8.bottomMargin = this.scaleHeight(20);
        // Built here but handed to ConnectionManager only in onResume, so messages arrive only
        // after the screen is resumed.
        Activity_LevelUp.messageHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message msg) {
                // Message 70 opens the wait dialog; a failure while showing it is printed and the
                // forwarding below still runs.
                if (msg.what == 70) {
                    final Activity_LevelUp activity = Activity_LevelUp.this;
                    Activity_LevelUp.this.getString(R.string.Re_establishing_lost_connection);
                    try {
                        activity.loadingDialog.showMessage(activity.getResources()
                                .getString(R.string.PleaseWait));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Message 71 closes the same dialog; this check is separate from the one above, so
                // a message runs at most one of the two branches.
                if (msg.what == 71) {
                    try {
                        Activity_LevelUp.this.loadingDialog.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Forward every message to the game screen while it is listening
                try {
                    // A Message that is being dispatched cannot be queued again, so a fresh copy
                    // is sent on.
                    final Message copy = new Message();
                    copy.copyFrom(msg);
                    // Messages go on only while the game screen has a live handler and
                    // notifications are on; otherwise they stop here.
                    if (PlayingActivity.gameHandler != null && Activity_LevelUp.this.gameData.isNotificationOn) {
                        PlayingActivity.gameHandler.sendMessage(copy);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    // Scales a vertical size from the 720-pixel design height
    private int scaleHeight(final int size) {
        // Multiplying before dividing keeps precision: with screenWidth 1080, size 20 gives
        // 1080*20/720 = 30, while dividing first would truncate 20/720 to 0.
        return this.gameData.screenWidth * size / 720;
    }

    // Scales a horizontal size from the 1280-pixel design width
    private int scaleWidth(final int size) {
        // Example: with screenHeight 1920, size 81 gives 1920*81/1280 = 121 after integer
        // division.
        return this.gameData.screenHeight * size / 1280;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the game server's context and activity at this screen so the dialogs and intents
        // it raises attach here while it is in front.
        this.gameData.gameServer.context = this;
        this.gameData.gameServer.activity = this;
        // Server messages are routed to this screen's handler from now until another screen
        // installs its own.
        ConnectionManager.setMessageHandler(Activity_LevelUp.messageHandler);
        // The maintenance screen opens only when the server is unavailable and isRejoinOn is false;
        // in every other case this screen stays.
        if (!PreferenceManager.isNetworkConnected() && !this.gameData.isRejoinOn) {
            final Intent intent = new Intent(this, Maintenance.class);
            intent.putExtra("value", 1);
            // The maintenance screen is started with a fixed flag and marked with value 1 in its
            // extras.
            intent.setFlags(268435456);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Plays the same exit animation as the close button instead of the default back
        // transition.
        this.finish();
        this.overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.close_btn: {
                this.closeButton.startAnimation(this.clickAnimation);
                // The timer is cancelled only if one was set, so a null timer is skipped.
                if (this.countDownTimer != null) {
                    this.countDownTimer.cancel();
                }
                this.finish();
                this.overridePendingTransition(R.anim.none, R.anim.activity_gone);
                break;
            }
            case R.id.ok_btn: {
                this.okButton.startAnimation(this.clickAnimation);
                // A non-empty stored session key counts as already logged in and skips straight to
                // sharing.
                if (PreferenceManager.getSessionKey().length() > 0) {
                    this.shareLevelUp();
                }
                else {
                    // The callback is registered after the login request starts; this works
                    // because the result only comes back later, through onActivityResult and
                    // callbackManager.
                    this.loginManager = LoginManager.getInstance();
                    this.loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
                    this.loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public final void onSuccess(final LoginResult loginResult) {
                            // The token is stored before the permission check, so a later tap
                            // shares directly even if the login is asked for again.
                            PreferenceManager.setSessionKey(loginResult.getAccessToken().getToken());
                            // Ask again while any requested permission was declined
                            if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
                                LoginManager.getInstance().logInWithReadPermissions(Activity_LevelUp.this, Arrays.asList("public_profile", "user_friends", "email"));
                            }
                            else {
                                // The share starts only after this profile request completes; the
                                // returned JSON is not read, and any failure in shareLevelUp shows
                                // a toast on the UI thread.
                                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public final void onCompleted(final JSONObject jsonObject, final GraphResponse response) {
                                        try {
                                            Activity_LevelUp.this.shareLevelUp();
                                        }
                                        catch (Exception ex) {
                                            ex.printStackTrace();
                                            Activity_LevelUp.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    // Length 0 is the short toast duration.
                                                    Toast.makeText(Activity_LevelUp.this.getApplicationContext(), "There is error with your facebook account", 0).show();
                                                }
                                            });
                                        }
                                    }
                                });
                                // The fields parameter limits which profile values the Graph
                                // request returns.
                                Bundle bundle = new Bundle();
                                bundle.putString("fields", "id,name,email,gender,birthday");
                                request.setParameters(bundle);
                                request.executeAsync();
                            }
                        }

                        @Override
                        public final void onCancel() {
                            // Cancelling login only logs the event, and the screen stays open for
                            // another try.
                            Logger.log("FACEBOOK ONCANCEL");
                        }

                        @Override
                        public final void onError(final FacebookException ex) {
                            Logger.log("FACEBOOK ONEmyDataOR:: " + ex.getMessage());
                        }
                    });
                }
                break;
            }
            default: {}
        }
    }

    /**
     * Builds a share dialog with a new callback and shows a link post if the platform can show
     * link content; any exception is printed and the screen stays.
     */
    final void shareLevelUp() {
        try {
            // A fresh manager is made so onActivityResult sends the share result to this dialog's
            // callback and not to the login callback.
            this.callbackManager = new CallbackManagerImpl();
            final ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public final void onError(final FacebookException ex) {
                    Logger.log("WWWWWW onError");
                }

                @Override
                public final void onSuccess(final Sharer.Result shareResult) {
                    Logger.log("WWWWWW onSuccess");
                    // The dialog closes and the screen finishes only when a post id comes back;
                    // with a null id the screen stays open.
                    if (shareResult.getPostId() != null) {
                        try {
                            Activity_LevelUp.this.loadingDialog.hide();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The toast is posted to the UI thread because the callback's thread is
                        // not assumed.
                        Activity_LevelUp.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(Activity_LevelUp.this.getApplicationContext(), R.string.PublishedSuccessfully, 0).show();
                            }
                        });
                        Activity_LevelUp.this.finish();
                        Activity_LevelUp.this.overridePendingTransition(R.anim.none, R.anim.activity_gone);
                    }
                }

                @Override
                public final void onCancel() {
                    Logger.log("WWWWWW onCancel");
                }
            });
            // When link content cannot be shown, nothing is displayed and the method returns
            // quietly.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder().setImageUrl(
                Uri.parse(this.gameData.baseUrl.replaceFirst("^http:", "https:") + "images/game_icons.png"));
                ShareLinkContent.Builder titledBuilder = linkBuilder.setContentDescription(
                new StringBuilder().append(PreferenceManager.getPlayerName()).append(" just completed level in Multiplayer Rummy, let's join ").append(PreferenceManager.getPlayerName())
                        .append(" in new game.").toString());
                // The link points to this app's store page, built from the runtime package name.
                titledBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName()));
                shareDialog.show(titledBuilder.build());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to whichever callbackManager is current, which is how both login
        // and share callbacks get called.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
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
     * Frees drawables under a view tree by walking it depth-first and clearing backgrounds and
     * image sources; it returns at once on a null group.
     */
    private void clearBackgrounds(final ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        try {
            // Errors on the group's own background are ignored so its children are still visited.
            viewGroup.setBackgroundResource(0);
        }
        catch (Exception ex) {}
        // Children are visited from last to first; each one is a nested group to recurse into or a
        // leaf view to clear.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                this.clearBackgrounds((ViewGroup) child);
            }
            else if (child != null) {
                try {
                    // An ImageView loses both its source image and its background; other views
                    // lose only the background.
                    if (child instanceof ImageView) {
                        try {
                            ((ImageView) child).setImageResource(0);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    child.setBackgroundResource(0);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The cast and lookup sit in their own try, so a missing or different root view does
            // not stop the dialog release below.
            this.clearBackgrounds((FrameLayout) this.findViewById(R.id.main_frame));
        }
        catch (Exception ex) {
        }
        try {
            // The field is set to null after release so the dialog is not released a second time.
            if (this.loadingDialog != null) {
                this.loadingDialog.release();
                this.loadingDialog = null;
            }
            // These three views are cleared again by hand in case they lie outside main_frame,
            // which the recursive pass covers.
            this.backgroundFrame.setBackgroundResource(0);
            this.closeButton.setBackgroundResource(0);
            this.newLevelText.setBackgroundResource(0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
