/*
 * Shows a player's profile screen, either the local player's own or another player's, from a JSON
 * profile passed in the launching intent, and lets the user act on it. onCreate looks up and
 * scales every view against a 1280 by 720 design base, installs a static message handler, and
 * passes the profile JSON to populateProfile. populateProfile fills the stats and chooses which
 * buttons appear by comparing the profile's player id with the stored local id. Taps in onClick
 * send requests through MessageSender or open other screens and dialogs, and messages routed to
 * the handler (registered with ConnectionManager in onResume, torn down in onDestroy) update the
 * screen. Avatar changes run through a gallery pick, a crop and an upload in onActivityResult, and
 * a buddy chat dialog lists messages with the inner adapter.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.config.ChatMessage;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;
import utils.ResultCallback;
import utils.TimeFormatter;

/**
 * The activity is its own click listener: onClick compares the tapped view with the fields below,
 * so a control must be stored in its field and given this listener before its branch can run.
 */
public class Activity_Profile extends Activity implements View.OnClickListener {

    /**
     * Scratch file that a gallery pick is copied into before cropping. onCreate places it on
     * external storage when that is mounted, otherwise in the app's files directory, and each new
     * pick overwrites it.
     */
    private File tempPhotoFile;
    /**
     * Dialogs are kept in fields so onDestroy can dismiss any that are still showing when the
     * screen closes.
     */
    Dialog photoChoiceDialog, inviteDialog, buddyRequestDialog;

    /**
     * Shared holder of screen metrics, typefaces, the base URL and cached player values. This
     * screen reads it for all sizing and also writes chips, coins, level progress and the own
     * avatar back into it.
     */
    GameConfig displayConfig = GameConfig.getInstance();

    /**
     * Public and static, so it can be reached without an instance. onCreate replaces it and
     * onDestroy sets it to null, so anything reading the field can find it null after the screen
     * closes.
     */
    public static Handler handler;

    FrameLayout profil_pic_back, profile_bk, ename_frm1, buychip_frm;
    TextView usernameText, chipsText, coinsText, levelText, chip_level_text,
            biggest_hand, hands_played, hands_won, friends_text;
    ImageView title_icon, userpic, playerplatform, viptext,
            namechange, buy_chip;
    ImageButton closebtn;
    SeekBar progressBar;
    TextView infoText1, infoText2, infoText3, infoText4, infoText5, txtEusername,
            txt_end, userIdText, membersince_text, membersince_gettext, change_text, playerStati;
    EditText name_text;

    ProgressDialog2 loadingDialog;

    LinearLayout profile_lin3, linearchip,
            profile_lin3333, profile_progress_bar;

    Button profile_message, profile_addbuddy, profile_sendgift,
            profile_buychipbtn, blockuser, profile_invitebtn, Reports;

    boolean isLoaded = false;
    /**
     * Set true in populateProfile only when both players have a Facebook id and the gift status is
     * 0. While it is false, a gift tap does nothing.
     */
    boolean flag_canSendGift = false;
    /**
     * Weak reference handed to the upload task, so the running upload does not hold the activity
     * strongly.
     */
    private WeakReference<Context> contextRef;

    JSONObject profileObject;

    DisplayImageOptions options;
    ProgressBar progressBar2;

    String profilePicUrl, playerIdString;

    /**
     * Last dialog built by showMessageDialog, kept so onDestroy can dismiss it.
     */
    Dialog dd;
    /**
     * Press animation, loaded once in onCreate and started on whichever control is tapped.
     */
    Animation animation;

    /**
     * Elapsed-realtime time of the last accepted click, in milliseconds, used by onClick to drop
     * taps that come too quickly.
     */
    private long mLastClickTime = 0;

    GameRequestDialog shareDialog;
    /**
     * Receives Facebook dialog results. onActivityResult forwards every result to it, which is how
     * the gift request callback is reached.
     */
    CallbackManager callbackManager;

    /**
     * True when the screen was opened with the "FromDashboard" extra. It shows the avatar change
     * control, allows the rename icon, and tells the store it was not opened from a table.
     */
    boolean fromDashboard = false;
    boolean hasjoin = false;
    /**
     * editedname keeps the raw text of the rename field. usersIdString falls back to the local
     * player id when a dashboard launch gives none.
     */
    String json_String, usersIdString, editedname, playerNameString;
    String selectedImagePath;

    /**
     * Stays null until the first chat opens. It is kept between openings so a closed dialog's
     * views can be reused.
     */
    Dialog buddychatDialog = null;

    MessageListAdapter chatAdapter = null;

    TextView titleTextView;

    ListView listviewoftexts;
    Button btnSend, closeBtn;
    EditText edtMessage;

    /**
     * Backing list for the chat adapter. showBuddyChatDialog clears and refills this same list
     * each time the chat opens.
     */
    ArrayList<ChatMessage> messageArrayList = new ArrayList<>();

    boolean isMessageSend = false;
    /**
     * Extra horizontal stretch for the chat dialog and its rows: widths derived from screen height
     * are multiplied by 1.3.
     */
    float widthRatio = 1.3f;

    /**
     * Last profile passed to populateProfile. The gift tap reads the target's Facebook id from it
     * later.
     */
    JSONObject profileData = new JSONObject();

    /**
     * Adapter for the chat list. Each row shows the name, avatar, text and formatted time of one
     * ChatMessage, and inflated rows are reused through a holder kept in the view tag.
     */
    final class MessageListAdapter extends BaseAdapter{

        Context context;
        ArrayList<ChatMessage> messagelist;

        /**
         * Stores the caller's list itself, not a copy, so the adapter sees later changes made to
         * messageArrayList. The time formatter is built once per adapter.
         */
        public MessageListAdapter(Context context, ArrayList<ChatMessage> messagelist) {
            this.context = context;
            this.messagelist = messagelist;
            timeFormatter = new TimeFormatter(context);
        }

        @Override
        public int getCount() {
            return messagelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the ChatMessage, so getItem yields an Integer.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        TimeFormatter timeFormatter;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MessageRowHolder messageRowHolder;

            // Rows are inflated and sized only when no recycled view is offered. A recycled row
            // keeps the sizes and typefaces set here and only receives new content below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.buddies_hub_message_screen_list_item, parent,
                        false);

                messageRowHolder = new MessageRowHolder();

                messageRowHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                messageRowHolder.image_back = (FrameLayout) convertView.findViewById(R.id.image_back);
                messageRowHolder.image = (ImageView) convertView.findViewById(R.id.image);
                messageRowHolder.name = (TextView)convertView.findViewById(R.id.name);
                messageRowHolder.message = (TextView)convertView.findViewById(R.id.message);
                messageRowHolder.time = (TextView)convertView.findViewById(R.id.time);


                // Row size follows screen height against the 1280 design base. With screenHeight
                // 1920, rowWidth is 540*1920/1280 = 810 and rowHeight is 810*105/540 = 157, and
                // the row is laid out 1.3*810 = 1053 wide.
                int rowWidth = 540 * displayConfig.screenHeight / 1280;
                int rowHeight = rowWidth * 105 / 540;
                FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams((int) (widthRatio * rowWidth), rowHeight, Gravity.CENTER);
                messageRowHolder.linear.setLayoutParams(linearLayoutParams);

                // The avatar frame is a square 77/1280 of screen height, with a 12/1280 gap on its
                // right. The image inside is 71/1280, leaving a thin rim of the frame visible.
                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(77 * displayConfig.screenHeight / 1280, 77 * displayConfig.screenHeight / 1280);
                frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                frameLayoutParams.rightMargin = 12 * displayConfig.screenHeight / 1280;
                messageRowHolder.image_back.setLayoutParams(frameLayoutParams);

                FrameLayout.LayoutParams imageBackLayoutParams = new FrameLayout.LayoutParams(71 * displayConfig.screenHeight / 1280, 71 * displayConfig.screenHeight / 1280, Gravity.CENTER);
                messageRowHolder.image.setLayoutParams(imageBackLayoutParams);

                LinearLayout.LayoutParams mTimetxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mTimetxtParams.gravity = Gravity.BOTTOM;
                // The time's bottom margin scales with screenWidth against the 720 base, not with
                // screen height.
                mTimetxtParams.bottomMargin = 10 * displayConfig.screenWidth / 720;
                messageRowHolder.time.setLayoutParams(mTimetxtParams);

// For Text View
                messageRowHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(27f));
                // Text sizes go through scaleTextSize, which treats a zero screen height as 1280
                // so the sizes are never zero.
                messageRowHolder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(22f));
                messageRowHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15f));

                messageRowHolder.name.setTypeface(displayConfig.boldTypeface);
                messageRowHolder.message.setTypeface(displayConfig.boldTypeface);
                messageRowHolder.time.setTypeface(displayConfig.boldTypeface);

                convertView.setTag(messageRowHolder);
            } else {
                messageRowHolder = (MessageRowHolder) convertView.getTag();
            }

            // Rows whose userName equals the stored local player name are labelled "Me" instead of
            // the name.
            if (messagelist.get(position).userName.equals(PreferenceManager.getPlayerName())) {
                messageRowHolder.name.setText("Me");
            } else {
                messageRowHolder.name.setText(""
                        + messagelist.get(position).userName);
            }

            messageRowHolder.message.setText(""
                    + messagelist.get(position).message);

            // Relative upload paths contain "uploads" and get the server base URL prefixed; any
            // other value is used as a full URL.
            String profilePicUrl = messagelist.get(position).imageUrl;

            if (profilePicUrl.contains("uploads")) {
                profilePicUrl = displayConfig.baseUrl + profilePicUrl;
            }

            ImageLoader.getInstance().displayImage(profilePicUrl,messageRowHolder.image,options);

            // The raw time string is parsed with GameConfig.parseDate and shown through the
            // formatter built in the constructor.
            messageRowHolder.time.setText(""
                    + timeFormatter.format(GameConfig.parseDate(messagelist.get(position).time)));


            return convertView;
        }

        /**
         * Holds a row's child views so recycled rows skip findViewById.
         */
        final class MessageRowHolder {
            LinearLayout linear;
            FrameLayout image_back;
            ImageView  image;
            TextView name;
            TextView message;
            TextView time;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout is set and before the callback manager
        // is created for the gift dialog.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = new CallbackManagerImpl();
        setContentView(R.layout.activity_profile);

        // Only this weak reference reaches the upload task started from onActivityResult.
        contextRef = new WeakReference<Context>(this);

        loadingDialog = new ProgressDialog2(this);

        animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.button_click);

        profil_pic_back = (FrameLayout) findViewById(R.id.profil_pic_back);

        profile_bk = (FrameLayout) findViewById(R.id.profile_bk);
        txt_end = (TextView) findViewById(R.id.e_nameokbtn);
        txt_end.setOnClickListener(this);

        name_text = (EditText) findViewById(R.id.e_nameEdit);
        // Places the cursor after any text already in the rename field.
        name_text.setSelection(name_text.getText().length());
        buychip_frm = (FrameLayout) findViewById(R.id.buychip_frame);

        profile_progress_bar = (LinearLayout) findViewById(R.id.profile_progressbar);
        profile_lin3333 = (LinearLayout) findViewById(R.id.profile_lin333);
        linearchip = (LinearLayout) findViewById(R.id.linear1);

        name_text.setOnClickListener(new ProfileNameClickListener(this));

        name_text.addTextChangedListener(new ProfileNameTextWatcher(this));
        txtEusername = (TextView) findViewById(R.id.ename_title);

        title_icon = (ImageView) findViewById(R.id.edit_closebtn);
        title_icon.setOnClickListener(this);

        ename_frm1 = (FrameLayout) findViewById(R.id.Ename_frm1);
        // The rename panel starts hidden. onClick treats its visibility as a mode: while it shows,
        // only its close and OK controls respond.
        ename_frm1.setVisibility(View.GONE);

        namechange = (ImageView) findViewById(R.id.profile_changename);
        namechange.setOnClickListener(this);

        // The rename icon starts hidden. populateProfile shows it only on a dashboard launch by a
        // player without a stored Facebook id.
        namechange.setVisibility(View.GONE);
        buy_chip = (ImageView) findViewById(R.id.profile_buybtn_chip_icon);

        Reports = (Button) findViewById(R.id.activity_profile_report);
        Reports.setOnClickListener(this);

        playerplatform = (ImageView) findViewById(R.id.profile_check_user);

        progressBar2 = (ProgressBar) findViewById(R.id.profile_progress);
        // The avatar spinner stays visible until loadAvatar reports a completed load or an upload
        // callback hides it.
        progressBar2.setVisibility(View.VISIBLE);

        txt_end.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                displayConfig.scaleHeight(40));
        name_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.scaleHeight(36));
        // Text sizes here are pixel values scaled from a 1280-high design: 50 becomes 50*1920/1280
        // = 75 px at screen height 1920.
        txtEusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * displayConfig.screenHeight / 1280);
        Reports.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * displayConfig.screenHeight / 1280);

        txt_end.setTypeface(displayConfig.boldTypeface);
        name_text.setTypeface(displayConfig.boldTypeface);
        txtEusername.setTypeface(displayConfig.boldTypeface);
        Reports.setTypeface(displayConfig.boldTypeface);

        playerStati = (TextView) findViewById(R.id.profile_player_stati);
        playerStati.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                30 * displayConfig.screenHeight / 1280);
        playerStati.setTypeface(displayConfig.boldTypeface);

        viptext = (ImageView) findViewById(R.id.profile_isvip);
        viptext.setVisibility(View.GONE);
        infoText1 = (TextView) findViewById(R.id.profile_text1);
        infoText2 = (TextView) findViewById(R.id.profile_text2);
        infoText3 = (TextView) findViewById(R.id.profile_text3);
        infoText4 = (TextView) findViewById(R.id.profile_text4);
        infoText5 = (TextView) findViewById(R.id.profile_text5);

        infoText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                24 * displayConfig.screenHeight / 1280);
        infoText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                24 * displayConfig.screenHeight / 1280);
        infoText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                24 * displayConfig.screenHeight / 1280);
        infoText4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                24 * displayConfig.screenHeight / 1280);
        infoText5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                24 * displayConfig.screenHeight / 1280);

        infoText1.setTypeface(displayConfig.boldTypeface);
        infoText2.setTypeface(displayConfig.boldTypeface);
        infoText3.setTypeface(displayConfig.boldTypeface);
        infoText4.setTypeface(displayConfig.boldTypeface);
        infoText5.setTypeface(displayConfig.boldTypeface);

        userpic = (ImageView) findViewById(R.id.activity_profile_avtarimage);
        userpic.setScaleType(ImageView.ScaleType.FIT_XY);

        change_text = (TextView) findViewById(R.id.activity_profile_changeavatar);
        closebtn = (ImageButton) findViewById(R.id.activity_profile_closebtn);

        profile_message = (Button) findViewById(R.id.profile_message);
        profile_invitebtn = (Button) findViewById(R.id.profile_invitebtn);
        profile_buychipbtn = (Button) findViewById(R.id.profile_buychipbtn);

        userIdText = (TextView) findViewById(R.id.user_id);

        blockuser = (Button) findViewById(R.id.profile_blockuser);
        profile_addbuddy = (Button) findViewById(R.id.profile_addbuddy);
        profile_sendgift = (Button) findViewById(R.id.profile_sendgift);

        usernameText = (TextView) findViewById(R.id.activity_profile_username);
        // Stat fields start empty, so nothing from the layout shows if populateProfile fails
        // partway.
        usernameText.setText("");

        chipsText = (TextView) findViewById(R.id.activity_profile_chips);
        chipsText.setText("");

        coinsText = (TextView) findViewById(R.id.activity_profil_coins);
        coinsText.setText("");

        levelText = (TextView) findViewById(R.id.activity_profile_level);
        levelText.setText("");

        chip_level_text = (TextView) findViewById(R.id.activity_profile_chiplevel);
        chip_level_text.setText("");

        biggest_hand = (TextView) findViewById(R.id.activity_profile_biggesthand);
        biggest_hand.setText("");

        hands_played = (TextView) findViewById(R.id.activity_profile_handsplayed);
        hands_played.setText("");

        hands_won = (TextView) findViewById(R.id.activity_profile_handswon);
        hands_won.setText("");

        friends_text = (TextView) findViewById(R.id.activity_profile_friends);
        friends_text.setText("");

        progressBar = (SeekBar) findViewById(R.id.activity_profile_progressbar);
        // Level progress starts at 0 until populateProfile or a message 8888 sets it.
        progressBar.setProgress(0);

        profile_lin3 = (LinearLayout) findViewById(R.id.profile_lin3333);
        membersince_text = (TextView) findViewById(R.id.Member_Since_text);

        membersince_gettext = (TextView) findViewById(R.id.Member_Since_gettext);

        // the level bar only displays progress and must not be dragged
        // Consuming every touch keeps the SeekBar's thumb still; progress is still set from code.
        progressBar.setOnTouchListener(new ProfileTouchBlocker(this));

        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        chip_level_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        biggest_hand.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        hands_played.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        hands_won.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        friends_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        membersince_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);
        membersince_gettext.setTextSize(TypedValue.COMPLEX_UNIT_PX,24 * displayConfig.screenHeight / 1280);

        membersince_text.setTypeface(displayConfig.boldTypeface);
        membersince_gettext.setTypeface(displayConfig.boldTypeface);

        userIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX,28 * displayConfig.screenHeight / 1280);
        blockuser.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * displayConfig.screenHeight / 1280);
        profile_message.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * displayConfig.screenHeight / 1280);
        profile_addbuddy.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * displayConfig.screenHeight / 1280);
        profile_invitebtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * displayConfig.screenHeight / 1280);
        profile_buychipbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * displayConfig.screenHeight / 1280);
        profile_sendgift.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * displayConfig.screenHeight / 1280);

        userIdText.setTypeface(displayConfig.boldTypeface);
        blockuser.setTypeface(displayConfig.boldTypeface);
        profile_message.setTypeface(displayConfig.boldTypeface);
        profile_addbuddy.setTypeface(displayConfig.boldTypeface);
        profile_invitebtn.setTypeface(displayConfig.boldTypeface);
        profile_buychipbtn.setTypeface(displayConfig.boldTypeface);
        profile_sendgift.setTypeface(displayConfig.boldTypeface);

        usernameText.setTypeface(displayConfig.boldTypeface);
        chipsText.setTypeface(displayConfig.boldTypeface);
        coinsText.setTypeface(displayConfig.boldTypeface);
        levelText.setTypeface(displayConfig.boldTypeface);
        chip_level_text.setTypeface(displayConfig.boldTypeface);
        biggest_hand.setTypeface(displayConfig.boldTypeface);
        hands_played.setTypeface(displayConfig.boldTypeface);
        hands_won.setTypeface(displayConfig.boldTypeface);
        friends_text.setTypeface(displayConfig.boldTypeface);

        // Each tappable control gets this activity as its listener; the branches in onClick tell
        // them apart by identity.
        userpic.setOnClickListener(this);
        profile_message.setOnClickListener(this);
        change_text.setOnClickListener(this);
        closebtn.setOnClickListener(this);
        profile_invitebtn.setOnClickListener(this);
        profile_buychipbtn.setOnClickListener(this);

        blockuser.setOnClickListener(this);
        profile_addbuddy.setOnClickListener(this);
        profile_sendgift.setOnClickListener(this);

        Intent extra_intent = getIntent();
        // Launch extras: "FromDashboard" switches dashboard mode, and "hasjoin" is read into its
        // field.
        fromDashboard = extra_intent.getBooleanExtra("FromDashboard", false);

        hasjoin = extra_intent.getBooleanExtra("hasjoin", false);

        // One options set serves both the avatar and the chat rows. The default profile drawable
        // shows while loading, for an empty URL and on failure, and loaded bitmaps are kept in
        // memory.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new SimpleBitmapDisplayer());
        builder.showImageOnLoading(R.drawable.photo_profile);
        builder.showImageForEmptyUri(R.drawable.photo_profile);
        builder.showImageOnFail(R.drawable.photo_profile);
        builder.cacheInMemory(true);
        options = builder.build();

        // Message code 8888 sets the level bar to arg1; every other code goes to the server-message
        // dispatcher, ProfileMessageCallback.
        handler = new Handler(new Handler.Callback() {
            // Created once together with the handler and reused for every message that the 8888
            // case does not take.
            final ProfileMessageCallback serverMessages = new ProfileMessageCallback(Activity_Profile.this);

            public boolean handleMessage(Message msg) {
                switch (msg.what) {

                    // Code 8888 is the same code populateProfile posts to Dashboard.uiHandler with
                    // the new level.
                    case 8888:

                        progressBar.setProgress(msg.arg1);

                        return true;
                }
                return serverMessages.handleMessage(msg);
            }
        });

        // Both branches parse the same profileJson extra. The dashboard branch also shows the
        // avatar change control, fills the id text from the shared nickname and shows the chip
        // rows before parsing.
        if (fromDashboard) {

            change_text.setVisibility(View.VISIBLE);
            usersIdString = extra_intent.getStringExtra(JsonKeys.userId);

            // Without a userId extra, the id falls back to the local player's.
            if (usersIdString == null) {
                usersIdString = PreferenceManager.getPlayerId();
            }

            userIdText.setText("" + displayConfig.nickname);
            profile_lin3333.setVisibility(View.VISIBLE);

            linearchip.setVisibility(View.VISIBLE);

            json_String = extra_intent
                    .getStringExtra(JsonKeys.profileJson);

            // If the profileJson extra is missing or not valid JSON, the parse throws, the
            // exception is caught and printed, and the fields stay blank.
            try {

                JSONObject obj = new JSONObject(json_String);

                populateProfile(obj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            change_text.setVisibility(View.GONE);
            json_String = extra_intent
                    .getStringExtra(JsonKeys.profileJson);
            try {

                JSONObject obj = new JSONObject(json_String);

                populateProfile(obj);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The temp photo goes to external storage only when its state is MEDIA_MOUNTED, meaning
        // readable and writable. Otherwise the same file name is used in internal files.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(
                    Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");

        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }

        // From here layout params are edited in place. This runs before the first layout pass, so
        // the new sizes are used when the views are first measured. Sizes scaled by screenWidth
        // use the 720 base, and sizes scaled by screenHeight use the 1280 base.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(
                R.id.Ename_frm1).getLayoutParams();
        lp.height = displayConfig.scaleWidth(720);
        lp.width = displayConfig.scaleHeight(1280);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) findViewById(
                R.id.edit_closebtn).getLayoutParams();
        lp2.height = displayConfig.scaleHeight(81);
        lp2.width = displayConfig.scaleHeight(81);

        LinearLayout.LayoutParams lp3_line = (LinearLayout.LayoutParams) findViewById(
                R.id.ename_line).getLayoutParams();
        lp3_line.width = displayConfig.scaleHeight(850);
        lp3_line.height = displayConfig.scaleWidth(8);

        LinearLayout.LayoutParams lp4_frm10 = (LinearLayout.LayoutParams) findViewById(
                R.id.e_nameEdit).getLayoutParams();

        lp4_frm10.height = displayConfig.scaleWidth(60);
        lp4_frm10.width = displayConfig.scaleHeight(300);

        lp4_frm10.topMargin = displayConfig.scaleWidth(50);

        LinearLayout.LayoutParams lp5_okbtn = (LinearLayout.LayoutParams) findViewById(
                R.id.e_nameokbtn).getLayoutParams();
        lp5_okbtn.height = displayConfig.scaleWidth(70);
        lp5_okbtn.width = displayConfig.scaleHeight(200);
        lp5_okbtn.topMargin = displayConfig.scaleWidth(200);

        FrameLayout.LayoutParams lp6_back = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_bk).getLayoutParams();
        // 720*screenWidth/720 and 1280*screenHeight/1280 reduce to the screen dimensions, so the
        // background fills the screen: its height equals screenWidth and its width equals
        // screenHeight.
        int lp6_height = 720 * displayConfig.screenWidth / 720;
        int lp6_width = 1280 * displayConfig.screenHeight / 1280;
        lp6_back.width = lp6_width;
        lp6_back.height = lp6_height;

        LinearLayout.LayoutParams lp7_namechng_icon = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_changename).getLayoutParams();
        lp7_namechng_icon.height = displayConfig.scaleHeight(56);
        lp7_namechng_icon.width = displayConfig.scaleHeight(56);

        FrameLayout.LayoutParams lp8_nametxt = (FrameLayout.LayoutParams) findViewById(
                R.id.liner_name).getLayoutParams();
        lp8_nametxt.topMargin = 20*displayConfig.screenWidth/720;

        FrameLayout.LayoutParams lp9_title = (FrameLayout.LayoutParams) findViewById(
                R.id.activity_profile_title_bottom_line).getLayoutParams();
        lp9_title.topMargin = 80*displayConfig.screenWidth/720;

        findViewById(R.id.profile_line3).getLayoutParams();

        FrameLayout.LayoutParams lp11_clsbtn = (FrameLayout.LayoutParams) findViewById(
                R.id.activity_profile_closebtn).getLayoutParams();
        // The close button is a square 81/720 of screenWidth: 81*1080/720 = 121.5, truncated to
        // 121 px at screen width 1080.
        int clsbtn = 81*displayConfig.screenWidth/720;
        lp11_clsbtn.topMargin = 20*displayConfig.screenWidth/720;
        lp11_clsbtn.rightMargin = 20*displayConfig.screenWidth/720;
        lp11_clsbtn.height = lp11_clsbtn.width = clsbtn;

        FrameLayout.LayoutParams lp12_topbottomspace = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_lin1).getLayoutParams();
        lp12_topbottomspace.topMargin = 100*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lp13_topbottomspace = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_lin2).getLayoutParams();
        lp13_topbottomspace.topMargin = 10*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lp13_frmlogo = (LinearLayout.LayoutParams) findViewById(
                R.id.profil_pic_back).getLayoutParams();
        // The avatar frame is a square 250/1280 of screen height and the image inside is 249/1280:
        // 375 and 373 px at screen height 1920.
        int setlogosize15 = 250*displayConfig.screenHeight/1280;
        int setlogosize15_height = 250*displayConfig.screenHeight/1280;
        lp13_frmlogo.width = setlogosize15;
        lp13_frmlogo.height = setlogosize15_height;

        FrameLayout.LayoutParams lp14_layoutphoto = (FrameLayout.LayoutParams) findViewById(
                R.id.activity_profile_avtarimage).getLayoutParams();
        // The cast applies only to 249; the size is computed in integer arithmetic and truncated
        // after the division.
        int setavatarsize = (int) 249 * displayConfig.screenHeight / 1280;
        int setavatarsize_height = (int) 249 * displayConfig.screenHeight / 1280;
        lp14_layoutphoto.width = setavatarsize;
        lp14_layoutphoto.height = setavatarsize_height;

        FrameLayout.LayoutParams lp15_chngofr = (FrameLayout.LayoutParams) findViewById(
                R.id.activity_profile_changeavatar).getLayoutParams();
        lp15_chngofr.width = lp15_chngofr.height = 40*displayConfig.screenWidth/720;
        lp15_chngofr.bottomMargin= 20*displayConfig.screenWidth/720;
        lp15_chngofr.rightMargin = 20*displayConfig.screenHeight/1280;

        LinearLayout.LayoutParams lp16_profile_bottomhchip = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_bottomhchip).getLayoutParams();
        lp16_profile_bottomhchip.width = 31*displayConfig.screenHeight/1280;
        lp16_profile_bottomhchip.height = 31*displayConfig.screenHeight/1280;

        LinearLayout.LayoutParams lp17_frmchiptxt = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_id_icon).getLayoutParams();
        lp17_frmchiptxt.width = 35*displayConfig.screenHeight/1280;
        lp17_frmchiptxt.height = 35*displayConfig.screenHeight/1280;

        LinearLayout.LayoutParams lp1_spaceuser = (LinearLayout.LayoutParams) findViewById(
                R.id.activity_profile_chips).getLayoutParams();
        lp1_spaceuser.leftMargin = 10*displayConfig.screenHeight/1280;

        LinearLayout.LayoutParams lin_MginBootom = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_lin3).getLayoutParams();
        lin_MginBootom.topMargin = 10*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lin_toppadding = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_lin33).getLayoutParams();
        lin_toppadding.topMargin = 10*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lin_toppadding2 = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_lin333).getLayoutParams();
        lin_toppadding2.topMargin = 10*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lp18_profile_coine_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_coine_image).getLayoutParams();

        lp18_profile_coine_image.width = 60*displayConfig.screenHeight/1280;
        lp18_profile_coine_image.height = 40*displayConfig.screenWidth/720;
        // A negative left margin pulls the coin image slightly back over the space before it.
        lp18_profile_coine_image.leftMargin = -7*displayConfig.screenHeight/1280;


        FrameLayout.LayoutParams lp19_profile_lin7 = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_lin7).getLayoutParams();
        lp19_profile_lin7.bottomMargin = 160*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lp20_profile_player_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_player_image_1).getLayoutParams();
        lp20_profile_player_image.width = 200*displayConfig.screenHeight/1280;

        LinearLayout.LayoutParams lp21_profile_player_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_player_image_2).getLayoutParams();
        lp21_profile_player_image.width = 200*displayConfig.screenHeight/1280;

        FrameLayout.LayoutParams lp21_profile_frm1 = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_frm1).getLayoutParams();
        lp21_profile_frm1.bottomMargin = 20*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lp22_profile_botom_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profil_botom_image1).getLayoutParams();
        // The five bottom divider images share one width, 240/1280 of screen height, and one
        // height, 8/720 of screen width.
        int profile_botom_imageWidth = 240*displayConfig.screenHeight/1280;

        lp22_profile_botom_image.height = 8*displayConfig.screenWidth/720;
        lp22_profile_botom_image.width = profile_botom_imageWidth;

        LinearLayout.LayoutParams lp23_profile_botom_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profil_botom_image2).getLayoutParams();

        lp23_profile_botom_image.height = 8*displayConfig.screenWidth/720;
        lp23_profile_botom_image.width = profile_botom_imageWidth;

        LinearLayout.LayoutParams lp24_profile_botom_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profil_botom_image3).getLayoutParams();

        lp24_profile_botom_image.height = 8*displayConfig.screenWidth/720;
        lp24_profile_botom_image.width = profile_botom_imageWidth;

        LinearLayout.LayoutParams lp25_profile_botom_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profil_botom_image4).getLayoutParams();

        lp25_profile_botom_image.height = 8*displayConfig.screenWidth/720;
        lp25_profile_botom_image.width = profile_botom_imageWidth;

        LinearLayout.LayoutParams lp26_profile_botom_image = (LinearLayout.LayoutParams) findViewById(
                R.id.profil_botom_image5).getLayoutParams();

        lp26_profile_botom_image.height = 8*displayConfig.screenWidth/720;
        lp26_profile_botom_image.width = profile_botom_imageWidth;

        FrameLayout.LayoutParams lp_viptext = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_isvip).getLayoutParams();

        // The VIP badge keeps an 81:85 ratio. At screenHeight 1920 it is 121 wide and 121*85/81 =
        // 126 high, then moved out of its frame by negative top and left margins.
        int viptext_width = 81*displayConfig.screenHeight/1280;
        int viptext_height = viptext_width*85/81;
        int vipTipLeft = 15*displayConfig.screenWidth / 720;
        int vipTipTop = 15*displayConfig.screenHeight / 1280;

        lp_viptext.width = viptext_width;
        lp_viptext.height = viptext_height;

        lp_viptext.topMargin = -vipTipLeft;
        lp_viptext.leftMargin = -vipTipTop;

        FrameLayout.LayoutParams lp27_profile_check_user = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_check_user).getLayoutParams();
        lp27_profile_check_user.height= 40*displayConfig.screenHeight/1280;
        lp27_profile_check_user.width= 40*displayConfig.screenHeight/1280;

        lp27_profile_check_user.topMargin = 50*displayConfig.screenWidth/720;

        LinearLayout.LayoutParams lp29_second_linear = (LinearLayout.LayoutParams) findViewById(
                R.id.second_linear).getLayoutParams();
        lp29_second_linear.leftMargin = 25*displayConfig.screenHeight/1280;

        // All action buttons share one size with the design's 253:81 ratio. At screenHeight 1920,
        // addWidth is 253*1920/1280 = 379 and addHeight is 379*81/253 = 121.
        int addWidth = 253*displayConfig.screenHeight/1280;
        int addHeight = addWidth*81/253;

        LinearLayout.LayoutParams lp30_invitebtn = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_invitebtn).getLayoutParams();
        lp30_invitebtn.width = addWidth;
        lp30_invitebtn.height = addHeight;

        LinearLayout.LayoutParams lp45_profile_lL = (LinearLayout.LayoutParams) findViewById(
                R.id.buychip_frame).getLayoutParams();
        lp45_profile_lL.width = addWidth;
        lp45_profile_lL.height = addHeight;

        FrameLayout.LayoutParams lp31_buychipbtn = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_buychipbtn).getLayoutParams();
        lp31_buychipbtn.width = addWidth;
        lp31_buychipbtn.height = addHeight;

        LinearLayout.LayoutParams lp32_addbuddy = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_addbuddy).getLayoutParams();
        lp32_addbuddy.width = addWidth;
        lp32_addbuddy.height = addHeight;

        LinearLayout.LayoutParams lp33_sendgift = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_sendgift).getLayoutParams();


        lp33_sendgift.width = addWidth;
        lp33_sendgift.height = addHeight;

        LinearLayout.LayoutParams lp34_blockuser = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_blockuser).getLayoutParams();
        lp34_blockuser.width = addWidth;
        lp34_blockuser.height = addHeight;


        LinearLayout.LayoutParams lp35_profile_message = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_message).getLayoutParams();
        lp35_profile_message.width = addWidth;
        lp35_profile_message.height = addHeight ;


        LinearLayout.LayoutParams lp36_report = (LinearLayout.LayoutParams) findViewById(
                R.id.activity_profile_report).getLayoutParams();
        lp36_report.width = addWidth ;
        lp36_report.height = addHeight ;



        int setWidth = 31*displayConfig.screenHeight/1280;
        int setHeight = 31*displayConfig.screenHeight/1280;

        // lp37 and lp38 are the same params object of the chip icon, so the scaleHeight values set
        // after it replace the width, height and left margin set here.
        FrameLayout.LayoutParams lp37_buy_chip = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_buybtn_chip_icon).getLayoutParams();

        lp37_buy_chip.width = setWidth;
        lp37_buy_chip.height = setHeight;
        lp37_buy_chip.leftMargin = 25*displayConfig.screenHeight/1280;

        FrameLayout.LayoutParams lp38_frm_chip = (FrameLayout.LayoutParams) findViewById(
                R.id.profile_buybtn_chip_icon).getLayoutParams();

        lp38_frm_chip.height = displayConfig.scaleHeight(31);
        lp38_frm_chip.width = displayConfig.scaleHeight(31);
        lp38_frm_chip.leftMargin = displayConfig.scaleHeight(10);


        LinearLayout.LayoutParams lp39_progressBar = (LinearLayout.LayoutParams) findViewById(
                R.id.activity_profile_progressbar).getLayoutParams();

        // The bar height keeps an 18:245 ratio to its width. At screenHeight 1920 the width is 367
        // and the height is 367*18/245 = 26.
        int progressBarHeight = 18;
        int progressBarWidth = 245*displayConfig.screenHeight/1280;

        lp39_progressBar.height = progressBarWidth*progressBarHeight/245;
        lp39_progressBar.width = progressBarWidth;

        LinearLayout.LayoutParams lp40_lin3333 = (LinearLayout.LayoutParams) findViewById(
                R.id.profile_lin3333).getLayoutParams();


        lp40_lin3333.topMargin = 10*displayConfig.screenWidth/720;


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

    /**
     * Fills the screen from a profile JSON whose "data" object carries player fields plus nested
     * counters and relation objects. The org.json getters throw on a missing key, and the outer
     * catch then stops filling at that point, leaving earlier fields set.
     */
    protected final void populateProfile(final JSONObject objec) {

        try {

            // Stored first, so the gift tap can still reach this data even if a later read fails.
            profileData = objec;

            playerIdString = objec.getJSONObject(JsonKeys.data).getString(JsonKeys.playerId);
            playerNameString = objec.getJSONObject(JsonKeys.data).getString(JsonKeys.userName);

            // Rename is offered only to players without a stored Facebook id, and only on a
            // dashboard launch; otherwise the icon stays hidden from onCreate.
            if (PreferenceManager.getFacebookId().length() > 0) {
                namechange.setVisibility(View.GONE);
            } else {
                if (fromDashboard) {
                    namechange.setVisibility(View.VISIBLE);
                }
            }

            // Platform icon: "android" and "flash" get their own drawables, and any other device
            // type, including an empty one, gets the apple drawable.
            if (objec.getJSONObject(JsonKeys.data)
                    .getString(JsonKeys.deviceType).equals("android"))
                playerplatform.setBackgroundResource(R.drawable.android1);
            else if (objec.getJSONObject(JsonKeys.data)
                    .getString(JsonKeys.deviceType).equals("flash"))
                playerplatform.setBackgroundResource(R.drawable.flash2);
            else
                playerplatform.setBackgroundResource(R.drawable.apple1);

            String txt = objec.getJSONObject(JsonKeys.data).getString(JsonKeys.userName);

            usernameText.setText(String.valueOf(txt));

            // Chips and coins are read as longs and shown through the shared plain number format.
            chipsText.setText(""
                    + displayConfig.plainFormat.format(objec.getJSONObject(JsonKeys.data)
                    .getLong(JsonKeys.chips)));

            coinsText.setText(""
                    + displayConfig.plainFormat.format(objec.getJSONObject(JsonKeys.data)
                    .getLong(JsonKeys.coins)));

            levelText.setText("Level: "
                    + objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters).getInt(JsonKeys.level));

            // The raw levelProgress value goes straight to the SeekBar, which clamps values
            // outside its range. The same value is later posted to the dashboard when this is the
            // player's own profile.
            int level = objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters).getInt(JsonKeys.levelProgress);

            progressBar.setProgress(level);

            profile_progress_bar.setVisibility(View.VISIBLE);

            chip_level_text.setText(""
                    + displayConfig.plainFormat.format(objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters).getLong(JsonKeys.chipLevel)));

            biggest_hand.setText(""
                    + displayConfig.plainFormat.format(objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters).getLong(JsonKeys.biggestHand)));

            hands_played.setText(""
                    + objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters)
                    .getString(JsonKeys.handsPlayed));

            hands_won.setText(""
                    + objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters)
                    .getString(JsonKeys.handsWon));

            // The "cd" value is shown as given, without any date formatting.
            membersince_gettext.setText(""
                    + objec.getJSONObject(JsonKeys.data)
                    .getString("cd"));

            profilePicUrl = objec.getJSONObject(JsonKeys.data).getString(
                    JsonKeys.profilePicture);

            friends_text.setText(""
                    + objec.getJSONObject(JsonKeys.data)
                    .getJSONObject(JsonKeys.counters)
                    .getString(JsonKeys.friendCount));

            // These four buttons are hidden first, and the two branches below turn on only what
            // applies. A buddy or block status other than 0 or 1 therefore leaves its button
            // hidden.
            profile_invitebtn.setVisibility(View.GONE);
            blockuser.setVisibility(View.GONE);
            profile_message.setVisibility(View.GONE);
            profile_addbuddy.setVisibility(View.GONE);

            // The relation object is read in its own try, so a profile without it, or without a
            // vip key, only skips the VIP badge instead of stopping the rest of the method.
            try {
                if (objec.getJSONObject(JsonKeys.data).getJSONObject(JsonKeys.relation).has(JsonKeys.vip)) {
                    if (objec.getJSONObject(JsonKeys.data).getJSONObject(JsonKeys.relation).getInt(JsonKeys.vip) == 1) {
                        viptext.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Own profile: push the level to the dashboard, refresh the shared chip, coin and
            // level values, and show the invite and buy-chips controls instead of gift.
            if (playerIdString.equals(PreferenceManager.getPlayerId())) {

                // A fresh Message with code 8888 matches the level case of the handler. It is
                // posted only when the dashboard's handler exists.
                Message msg = new Message();
                msg.what = 8888;
                msg.arg1 = level;
                displayConfig.levelProgress = level;

                if (Dashboard.uiHandler != null)
                    Dashboard.uiHandler.sendMessage(msg);

                linearchip.setVisibility(View.VISIBLE);
                displayConfig.chips = objec.getJSONObject(JsonKeys.data).getLong(JsonKeys.chips);
                displayConfig.miniGameCoins = objec.getJSONObject(JsonKeys.data).getInt(JsonKeys.coins);
                displayConfig.levelProgress = objec.getJSONObject(JsonKeys.data).getJSONObject(JsonKeys.counters).getInt(JsonKeys.levelProgress);

                profile_invitebtn.setVisibility(View.VISIBLE);
                userIdText.setText(""+displayConfig.nickname);
                profile_lin3333.setVisibility(View.VISIBLE);
                profile_sendgift.setVisibility(View.GONE);
                profile_invitebtn.setVisibility(View.VISIBLE);
                buychip_frm.setVisibility(View.VISIBLE);
            } else {

                // Another player's profile: hide the chip rows and the store, show gift, and set
                // the buddy and block buttons from the relation statuses.
                linearchip.setVisibility(View.GONE);
                profile_lin3333.setVisibility(View.GONE);
                profile_sendgift.setVisibility(View.VISIBLE);
                buychip_frm.setVisibility(View.GONE);

                if (objec.getJSONObject(JsonKeys.data)
                        .getJSONObject(JsonKeys.relation)
                        .getInt(JsonKeys.buddyStatus) == 0) {

                    profile_addbuddy.setVisibility(View.VISIBLE);
                    profile_addbuddy.setText(R.string.AddBuddy);

                } else if (objec.getJSONObject(JsonKeys.data)
                        .getJSONObject(JsonKeys.relation)
                        .getInt(JsonKeys.buddyStatus) == 1) {
                    profile_addbuddy.setVisibility(View.VISIBLE);
                    profile_addbuddy.setText(R.string.RemoveBuddy);
                }

                if (objec.getJSONObject(JsonKeys.data)
                        .getJSONObject(JsonKeys.relation)
                        .getInt(JsonKeys.blockStatus) == 0) {

                    blockuser.setVisibility(View.VISIBLE);
                    // The tag holds the current block state as 0 or 1 and decides which request
                    // onClick sends; the label follows it.
                    blockuser.setTag(0);
                    blockuser.setText(R.string.BlockUser);

                } else if (objec.getJSONObject(JsonKeys.data)
                        .getJSONObject(JsonKeys.relation)
                        .getInt(JsonKeys.blockStatus) == 1) {
                    blockuser.setVisibility(View.VISIBLE);
                    blockuser.setTag(1);
                    blockuser.setText(R.string.UnBlockUser);
                }

                profile_message.setVisibility(View.VISIBLE);
                Reports.setVisibility(View.VISIBLE);

                // Gift is enabled only when the target has a Facebook id, their giftStatus equals
                // 0 and the local player also has a Facebook id. Every other case greys the button
                // out with p_btn_2 and disables it.
                int value = 0;

                if (objec.getJSONObject(JsonKeys.data).getString(JsonKeys.facebookId).length() > 0) {

                    if (objec.getJSONObject(JsonKeys.data)
                            .getJSONObject(JsonKeys.relation)
                            .getInt(JsonKeys.giftStatus) == value) {

                        if (PreferenceManager.getFacebookId().length() > 0) {
                            flag_canSendGift = true;
                            profile_sendgift
                                    .setBackgroundResource(R.drawable.p_btn);
                            profile_sendgift.setEnabled(true);

                        } else {

                            profile_sendgift
                                    .setBackgroundResource(R.drawable.p_btn_2);
                            profile_sendgift.setEnabled(false);
                        }
                    } else {
                        profile_sendgift
                                .setBackgroundResource(R.drawable.p_btn_2);
                        profile_sendgift.setEnabled(false);
                    }
                } else {
                    profile_sendgift.setBackgroundResource(R.drawable.p_btn_2);
                    profile_sendgift.setEnabled(false);
                }

            }

            // A null or empty picture URL, or the literal string "null", falls back to the default
            // drawable.
            if ((profilePicUrl != null)
                    && (!profilePicUrl.equals("null"))
                    && !profilePicUrl.equals("")) {

                // The own avatar URL is cached in the shared config, so chat rows for the local
                // player reuse it.
                if (playerIdString.equals(PreferenceManager.getPlayerId()))
                    displayConfig.myAvatar = profilePicUrl;

                // Relative "uploads" paths are prefixed with the base URL before loading.
                if (profilePicUrl.contains("uploads")) {
                    loadAvatar(displayConfig.baseUrl + profilePicUrl);
                    userpic.setBackgroundResource(R.drawable.photo_profile);
                } else {
                    try {
                        loadAvatar(profilePicUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                userpic.setImageResource(R.drawable.photo_profile);
            }

            profile_progress_bar.setVisibility(View.VISIBLE);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads url into the avatar view with the shared options. Only a completed load hides the
     * avatar spinner, so a failed or cancelled load leaves it showing over the fallback drawable.
     */
    protected final void loadAvatar(final String url) {
        ImageLoader.getInstance()
                .displayImage(url, userpic, options,
                        new ImageLoadingListener() {

                            @Override
                            public final void onLoadingCancelled(final String imageUri,
                                                final View view) {

                            }

                            @Override
                            public final void onLoadingFailed(final String imageUri,
                                                final View view,
                                                final FailReason failReason) {

                            }

                            @Override
                            public final void onLoadingStarted(final String imageUri,
                                                final View view) {

                            }

                            @Override
                            public final void onLoadingComplete(final String imageUri,
                                                final View view,
                                                final Bitmap loadedImage) {

                                // Runs when the bitmap has been delivered to the view; it is the
                                // only listener method here that does anything.
                                progressBar2.setVisibility(View.GONE);

                            }
                        });
    }

    @Override
    protected void onResume() {
        // Points the game server and ConnectionManager at this screen before super.onResume, so
        // messages from now on reach this activity's handler.
        displayConfig.gameServer.context = this;
        displayConfig.gameServer.activity = this;
        ConnectionManager.setMessageHandler(handler);
        super.onResume();

        // When offline and not rejoining, the Maintenance screen opens with value 1 and this
        // screen stays underneath. While a rejoin is on, the profile stays in front.
        if (!PreferenceManager.isNetworkConnected()) {
            if (!displayConfig.isRejoinOn) {

                Intent in = new Intent(this, Maintenance.class);
                in.putExtra("value", 1);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);

                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        }

    }

    /**
     * Opens the crop screen on the temp photo with a 6:6, that is square, aspect and scaling on.
     * Its result comes back as request code 3.
     */
    private void startCrop() {

        try {

            Intent i = new Intent(getApplicationContext(), CropImage.class);
            i.putExtra("image-path", tempPhotoFile.getPath());
            i.putExtra("scale", true);
            i.putExtra("aspectX", 6);
            i.putExtra("aspectY", 6);

            startActivityForResult(i, 3);

            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in to out in 1 KB chunks until read returns -1. An empty stream writes nothing, and
     * closing both streams is left to the caller.
     */
    private static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        final byte[] buffer = new byte[1024];
        int read;
        while (true) {
            read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Walks a view tree depth first, clearing backgrounds and ImageView images so their drawables
     * are no longer referenced. Errors on any one view are swallowed so the walk goes on.
     */
    private void recycleViews(final ViewGroup vg) {
        if (vg == null) {
            return;
        }
        try {
            // The group's own background is cleared before its children.
            vg.setBackgroundResource(0);
        } catch (final Exception e) {
        }

        final int cc = vg.getChildCount();

        // Children are visited from last to first; nested groups recurse and other views are
        // cleared directly.
        for (int i = cc - 1; i >= 0; i--) {
            final View child = vg.getChildAt(i);

            if (child instanceof ViewGroup) {
                recycleViews((ViewGroup) child);
            } else if (child != null) {

                try {
                    if (child instanceof ImageView) {
                        try {
                            ((ImageView) child).setImageResource(0);
                        } catch (final Exception e) {
                            e.printStackTrace();

                        }
                    }

                    child.setBackgroundResource(0);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then this screen releases its view drawables, its handler,
        // its dialogs and its loading dialog.
        super.onDestroy();
        ViewGroup vg = null;
        try {
            vg = (ViewGroup) findViewById(R.id.main_frame);
            recycleViews(vg);
        } catch (final Exception e) {
        }
        options = null;

        try {
            // removeCallbacksAndMessages(null) drops every pending message and runnable. Nulling
            // the static field stops it holding this handler, whose callback captures the
            // activity, after the screen is gone.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (final Exception e) {
        }

        // Open dialogs are dismissed so their windows are not left attached to a destroyed
        // activity.
        if (photoChoiceDialog != null) {

            if (photoChoiceDialog.isShowing()) {
                photoChoiceDialog.dismiss();
            }
        }

        if (inviteDialog != null) {

            if (inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
        }

        if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
            buddyRequestDialog.dismiss();
        }

        if (dd != null) {

            if (dd.isShowing()) {
                dd.dismiss();
            }
        }

        if (buddychatDialog != null) {

            if (buddychatDialog.isShowing()) {
                buddychatDialog.dismiss();
            }
        }

        try {

            // loadingDialog is nulled after release, so any later hideProgress or showProgress
            // call throws inside its own try and only logs.
            if (loadingDialog != null) {
                loadingDialog.release();
                loadingDialog = null;
            }

            // Backgrounds of the main fixed views are cleared one by one, after the tree walk
            // above.
            profile_bk.setBackgroundResource(0);
            closebtn.setBackgroundResource(0);
            profil_pic_back.setBackgroundResource(0);
            userpic.setBackgroundResource(0);
            change_text.setBackgroundResource(0);

            playerplatform.setBackgroundResource(0);
            viptext.setBackgroundResource(0);
            namechange.setBackgroundResource(0);
            profile_buychipbtn.setBackgroundResource(0);
            blockuser.setBackgroundResource(0);
            profile_addbuddy.setBackgroundResource(0);
            profile_sendgift.setBackgroundResource(0);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Closes without calling super, so the custom exit animation is applied right after
        // finish.
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

    @Override
    public void onClick(final View v) {

        // ignore clicks that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Example: a tap at 5000 ms is accepted and a tap at 5600 ms is dropped. A dropped tap
        // does not update the time, so a tap at 6001 ms is accepted again.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (ename_frm1.getVisibility() == View.VISIBLE) {
            if (v == title_icon) {
                title_icon.startAnimation(animation);
                ename_frm1.setVisibility(View.GONE);
            } else if (v == txt_end) {
                txt_end.startAnimation(animation);

                // Spaces are trimmed and runs of spaces collapsed before any check, so "  Ann
                // Lee " becomes "Ann Lee". The field is cleared at once, so the panel reopens
                // empty unless the rename icon refills it.
                editedname = name_text.getText().toString();
                String trimmedName = editedname.trim().replaceAll(" +", " ");
                name_text.setText("");

                // An unchanged name closes the panel without sending anything.
                if (trimmedName.equals(PreferenceManager.getPlayerName())) {
                    ename_frm1.setVisibility(View.GONE);
                    return; // name unchanged
                }

                // A name made only of spaces shows a toast and leaves the panel open.
                if (trimmedName.trim().length() == 0) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    Activity_Profile.this,
                                    R.string.Please_Enter_Your_Username,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    return;
                }
                // Reaching here means the trimmed name is non-empty, so editedname is too. The
                // request carries the trimmed name, and the panel closes while the progress dialog
                // waits.
                if (editedname.length() > 0) {
                    try {

                        JSONObject jsNameTest = new JSONObject();
                        jsNameTest.put(JsonKeys.newName, trimmedName);
                        MessageSender.send(jsNameTest, MessageTypes.uunCode);
                    } catch (final Exception er) {
                        er.printStackTrace();
                    }

                    showProgress(getResources().getString(R.string.PleaseWait));
                    ename_frm1.setVisibility(View.GONE);
                    name_text.setText("");
                    return;
                }
            }
        } else {
            if (v == namechange) {
                name_text.startAnimation(animation);
                // The rename panel opens with the name currently shown.
                String s = usernameText.getText().toString();
                name_text.setText(String.valueOf(s));
                ename_frm1.setVisibility(View.VISIBLE);
            }

            if (v == Reports) {

                Reports.startAnimation(animation);

                // Report receives the shown player's picture URL, id and name, and this screen
                // then finishes.
                Intent in = new Intent(this, Report.class);
                in.putExtra("pp", profilePicUrl);
                in.putExtra("id", playerIdString);
                in.putExtra("name", playerNameString);
                startActivity(in);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                finish();
                overridePendingTransition(R.anim.none, R.anim.activity_gone);
            }

            if (v == closebtn) {
                // Close finishes with the same exit animation as the back key.
                closebtn.startAnimation(animation);
                finish();
                overridePendingTransition(R.anim.none, R.anim.activity_gone);
            }

            if (v == change_text) {

                change_text.startAnimation(animation);

                // Three-button choice between gallery, avatar list and cancel. The dialog is built
                // and sized anew on every tap, replacing the field.
                photoChoiceDialog = new Dialog(this,
                        R.style.Theme_Transparent);
                photoChoiceDialog
                        .setContentView(R.layout.activity_dialog_threebutton);
                photoChoiceDialog.setCancelable(false);

                TextView title = (TextView) photoChoiceDialog
                        .findViewById(R.id.dialog_title1);
                title.setTypeface(displayConfig.boldTypeface);

                TextView msg = (TextView) photoChoiceDialog
                        .findViewById(R.id.dialog_message1);
                msg.setTypeface(displayConfig.boldTypeface);

                TextView p1 = (TextView) photoChoiceDialog
                        .findViewById(R.id.dialog_btn11);
                TextView p2 = (TextView) photoChoiceDialog
                        .findViewById(R.id.dialog_btn21);
                TextView g1 = (TextView) photoChoiceDialog
                        .findViewById(R.id.dialog_btn31);

                p1.setTypeface(displayConfig.boldTypeface);
                p2.setTypeface(displayConfig.boldTypeface);
                g1.setTypeface(displayConfig.boldTypeface);

                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(36));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(30));

                p1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(24));
                p2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(24));
                g1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(24));

                FrameLayout.LayoutParams lp7 = (FrameLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_frame11).getLayoutParams();
                // Dialog sizes use the private helpers: at screenWidth 1080 and screenHeight 1920,
                // scaleHeight(360) is 540 and scaleWidth(600) is 900.
                lp7.height = scaleHeight(360);
                lp7.width = scaleWidth(600);

                LinearLayout.LayoutParams lp10 = (LinearLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_line1).getLayoutParams();
                lp10.height = scaleHeight(8);
                lp10.width = scaleWidth(400);

                FrameLayout.LayoutParams lp11 = (FrameLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_linear1).getLayoutParams();
                lp11.bottomMargin = scaleHeight(30);

                lp10.bottomMargin = scaleHeight(10);

                LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_btn11).getLayoutParams();
                lp9.width = scaleWidth(152);
                lp9.height = scaleHeight(60);

                LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_btn21).getLayoutParams();
                lp8.width = scaleWidth(152);
                lp8.height = scaleHeight(60);
                lp8.leftMargin = scaleWidth(30);

                LinearLayout.LayoutParams lp12 = (LinearLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_btn31).getLayoutParams();
                lp12.width = scaleWidth(152);
                lp12.height = scaleHeight(60);
                lp12.leftMargin = scaleWidth(30);

                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) photoChoiceDialog
                        .findViewById(R.id.dialog_title1).getLayoutParams();
                lp1.topMargin = scaleHeight(30);

                p1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        try {

                            final Intent pickPhotoIntent = new Intent(
                                    Intent.ACTION_PICK);
                            pickPhotoIntent.setType("image/*");

                            // The gallery result returns as request code 1, and onActivityResult
                            // copies it to the temp file and crops it.
                            startActivityForResult(pickPhotoIntent, 1);
                            overridePendingTransition(R.anim.from_righttoleft,
                                    R.anim.none);
                            photoChoiceDialog.dismiss();

                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                p2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // With no avatars cached, the list is requested from the server and a
                        // progress dialog shows. Otherwise the selection screen opens and this
                        // screen finishes.
                        if (displayConfig.tracker.avatars.size() <= 0) {
                            showProgress(getResources().getString(
                                    R.string.PleaseWait));

                            MessageSender.send(new JSONObject(), MessageTypes.aaCode);
                        } else {
                            startActivity(new Intent(getApplicationContext(), Activity_AvtarSelection.class));
                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                            finish();
                            overridePendingTransition(R.anim.none,
                                    R.anim.activity_gone);
                        }
                        // The dialog is dismissed after either path.
                        photoChoiceDialog.dismiss();
                    }
                });

                g1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        photoChoiceDialog.dismiss();
                    }
                });

                // The dialog is shown only while the activity is not finishing, so none appears
                // over a closing screen.
                if (!isFinishing()) {
                    photoChoiceDialog.show();
                }
            }

            if (v == profile_buychipbtn) {

                profile_buychipbtn.startAnimation(animation);

                // When store data is already cached, the store opens at once, with isTableScreen
                // true unless the screen came from the dashboard. Otherwise the store data is
                // requested and a progress dialog shows.
                if (displayConfig.tracker.storeData.length() > 0) {

                    Intent i = new Intent(this, Store.class);
                    i.putExtra("DATA", displayConfig.tracker.storeData.toString());

                    if (fromDashboard) {

                        i.putExtra("isTableScreen", false);

                    } else {
                        i.putExtra("isTableScreen", true);
                    }

                    startActivity(i);
                    overridePendingTransition(R.anim.from_righttoleft,
                            R.anim.none);

                } else {
                    showProgress(getResources().getString(R.string.PleaseWait));

                    MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
                }
            }

            if (v == profile_invitebtn) {

                profile_invitebtn.startAnimation(animation);
                // Facebook-linked players go to the invite screen and this one finishes. Others
                // see a one-button dialog asking them to log in with Facebook.
                if (PreferenceManager.getFacebookId().length() > 0) {

                    startActivity(new Intent(getApplicationContext(),
                            Invite.class));
                    overridePendingTransition(R.anim.from_righttoleft,
                            R.anim.none);
                    finish();
                    overridePendingTransition(R.anim.none,
                            R.anim.activity_gone);

                } else {

                    inviteDialog = new Dialog(this,
                            R.style.Theme_Transparent);

                    inviteDialog.setContentView(R.layout.activity_dialog);
                    inviteDialog.setCancelable(false);

                    TextView title1 = (TextView) inviteDialog
                            .findViewById(R.id.dialog_title);
                    title1.setTypeface(displayConfig.boldTypeface);

                    TextView msg1 = (TextView) inviteDialog
                            .findViewById(R.id.dialog_message);
                    msg1.setTypeface(displayConfig.boldTypeface);

                    TextView btn1 = (TextView) inviteDialog
                            .findViewById(R.id.dialog_btn1);
                    TextView btn2 = (TextView) inviteDialog
                            .findViewById(R.id.dialog_btn2);

                    btn1.setTypeface(displayConfig.boldTypeface);
                    btn2.setTypeface(displayConfig.boldTypeface);

                    btn1.setText(getResources().getString(R.string.OK));
                    btn2.setText(getResources().getString(R.string.No));
                    btn2.setVisibility(View.GONE);

                    title1.setText(R.string.InviteFriends);
                    msg1.setText(getResources().getString(
                            R.string.Please_login_with_facebook_to_invite_your_friends));

                    title1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            scaleWidth(36));
                    msg1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            scaleWidth(30));

                    btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            scaleWidth(24));
                    btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            scaleWidth(24));

                    btn2.setVisibility(View.GONE);

                    FrameLayout.LayoutParams lp7 = (FrameLayout.LayoutParams) inviteDialog
                            .findViewById(R.id.dialog_frame1)
                            .getLayoutParams();
                    lp7.height = scaleHeight(360);
                    lp7.width = scaleWidth(600);

                    LinearLayout.LayoutParams lp10 = (LinearLayout.LayoutParams) inviteDialog
                            .findViewById(R.id.dialog_line).getLayoutParams();
                    lp10.height = scaleHeight(8);
                    lp10.width = scaleWidth(400);

                    FrameLayout.LayoutParams lp11 = (FrameLayout.LayoutParams) inviteDialog
                            .findViewById(R.id.dialog_linear).getLayoutParams();
                    lp11.bottomMargin = scaleHeight(30);

                    LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) inviteDialog
                            .findViewById(R.id.dialog_btn1).getLayoutParams();
                    lp9.width = scaleWidth(152);
                    lp9.height = scaleHeight(60);

                    LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) inviteDialog
                            .findViewById(R.id.dialog_btn2).getLayoutParams();
                    lp8.width = scaleWidth(152);
                    lp8.height = scaleHeight(60);
                    lp8.leftMargin = scaleWidth(15);

                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) inviteDialog
                            .findViewById(R.id.dialog_title).getLayoutParams();
                    lp1.topMargin = scaleHeight(30);

                    btn1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // OK only dismisses the invite dialog; the profile stays open.
                            Activity_Profile.this.inviteDialog.dismiss();

                        }
                    });

                    if (!isFinishing()) {
                        inviteDialog.show();
                    }

                }

            }

            if (v == profile_addbuddy) {
                profile_addbuddy.startAnimation(animation);

                // The action is chosen by comparing the button's label with the string resources,
                // so the label set in populateProfile stands for the buddy state.
                if (profile_addbuddy
                        .getText()
                        .toString()
                        .equals(getResources().getString(
                                R.string.AddBuddy))) {
                    JSONObject jsAdd = new JSONObject();

                    try {
                        jsAdd.put(JsonKeys.targetId, playerIdString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MessageSender.send(jsAdd, MessageTypes.abCode);

                    // The confirmation dialog is shown right after the request goes out, and its
                    // OK closes this screen.
                    showMessageDialog("Buddy request sent successfully");

                } else if (profile_addbuddy
                        .getText()
                        .toString()
                        .equals(getResources().getString(
                                R.string.RemoveBuddy))) {

                    JSONObject jsRemove = new JSONObject();

                    try {
                        jsRemove.put(JsonKeys.targetId, playerIdString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    MessageSender.send(jsRemove, MessageTypes.rbCode);
                    showMessageDialog("Buddy removed from your buddylist");

                }

            }

            if (v == blockuser) {
                blockuser.startAnimation(animation);
                // The tag set in populateProfile picks the request: 0 sends block, and any other
                // value sends unblock.
                if (Integer.parseInt(blockuser.getTag().toString()) == 0) {

                    JSONObject jsBlock = new JSONObject();
                    try {
                        jsBlock.put(JsonKeys.targetId, playerIdString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MessageSender.send(jsBlock, MessageTypes.buCode);

                } else {
                    JSONObject jsUnBlock = new JSONObject();
                    try {
                        jsUnBlock.put(JsonKeys.targetId, playerIdString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MessageSender.send(jsUnBlock, MessageTypes.ubuCode);
                }

                // The progress dialog stays up until the timer below finishes.
                showProgress(getResources().getString(R.string.PleaseWait));

                // flip the block state once the request has had time to go through
                new CountDownTimer(2000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    // After 2000 ms the timer hides the progress dialog and flips the tag between
                    // 0 and 1 with the matching label, without waiting for any reply. The 1000 ms
                    // ticks do nothing.
                    public void onFinish() {
                        try {

                            loadingDialog.hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (Integer.parseInt(blockuser.getTag().toString()) == 0) {
                            blockuser.setTag(1);
                            blockuser.setText(R.string.UnBlockUser);
                        } else {
                            blockuser.setTag(0);
                            blockuser.setText(R.string.BlockUser);
                        }
                    }
                }.start();

            }

            if (v == profile_message) {
                profile_message.startAnimation(animation);
                // isMessageSend is set and the progress dialog shown before the chat request goes
                // out with the target id under chatUserId.
                isMessageSend = true;

                showProgress(getResources().getString(R.string.PleaseWait));
                try {
                    JSONObject msgObj = new JSONObject();
                    msgObj.put(JsonKeys.chatUserId, playerIdString);

                    MessageSender.send(msgObj, MessageTypes.gcthCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (v == profile_sendgift) {
                try {
                    // Taps do nothing unless populateProfile enabled gifting; in that case the
                    // button is also disabled.
                    if (flag_canSendGift) {
                        profile_sendgift.startAnimation(animation);

                        // The recipient is the target's Facebook id, read from the stored
                        // profileData.
                        String mediaSource = profileData
                                .getJSONObject(JsonKeys.data).getString(
                                        JsonKeys.facebookId);

                        String id = playerIdString,
                                URLToShare = JsonKeys.shareUrl;

                        shareDialog = new GameRequestDialog(
                                Activity_Profile.this);

                        // The callback registered on callbackManager is reached through
                        // onActivityResult, which forwards the dialog's result.
                        shareDialog.registerCallback(callbackManager, new ProfileFacebookCallback(this, id, "send"));

                        GameRequestContent.Builder requestBuilder = new GameRequestContent.Builder();
                        requestBuilder.setMessage("Sent you Chips in Multiplayer Rummy");
                        GameRequestContent.Builder recipientBuilder = requestBuilder.setTo(mediaSource);
                        // A SEND game request for the configured gift object goes to that single
                        // recipient.
                        recipientBuilder.setActionType(GameRequestContent.ActionType.SEND);
                        recipientBuilder.setObjectId(PreferenceManager.giftObjectId);
                        GameRequestContent content = recipientBuilder.build();

                        shareDialog.show(content);
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded before the result code check, so Facebook dialog results,
        // including cancellations, still reach the callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here for the photo flow.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // image picked from the gallery: copy it, then crop it
            case 1:

                try {

                    final Uri selectedImage = data.getData();

                    final InputStream in = getContentResolver()
                            .openInputStream(selectedImage);

                    try {
                        // The picked image is copied to the temp file because the crop screen is
                        // given a file path, not a content Uri.
                        final FileOutputStream out = new FileOutputStream(tempPhotoFile);

                        try {
                            copyStream(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // The output stream is closed before startCrop so the crop screen reads a
                    // complete file. If the pick returned no data, getData or openInputStream
                    // throws above and the crop step is skipped.
                    startCrop();
                } catch (final Exception e) {
                    e.printStackTrace();

                }

                break;

            case 2:
                // Code 2 goes straight to cropping the temp file as it stands.
                startCrop();
                break;

            // cropped image ready: upload it
            case 3:
                // The crop screen returns the path of the cropped image; without it nothing is
                // uploaded.
                selectedImagePath = data.getStringExtra("image-path");
                if (selectedImagePath == null)
                    return;

                progressBar2.setVisibility(View.VISIBLE);

                // The upload runs with the weak context. Its callback logs the outcome and hides
                // the avatar spinner whether or not it succeeded.
                new ImageUploadTask(contextRef, selectedImagePath, new ResultCallback() {
                    public void onResult(boolean success) {
                        Logger.log(" ON HTTP UPLOAD LISTENER : " + success);

                        progressBar2.setVisibility(View.GONE);
                    }
                }).execute();
                break;

            default:
                break;
        }
    }

    /**
     * Scales a value from the 720 design base by screenWidth: scaleHeight(60) at screenWidth 1080
     * is 90.
     */
    private int scaleHeight(int value) {
        return value * displayConfig.screenWidth / 720;
    }

    /**
     * Scales a value from the 1280 design base by screenHeight: scaleWidth(152) at screenHeight
     * 1920 is 228.
     */
    private int scaleWidth(int value) {
        return value * displayConfig.screenHeight / 1280;
    }

    /**
     * Shows a one-button message dialog whose OK dismisses it and closes this screen. It is stored
     * in dd so onDestroy can dismiss it.
     */
    private void showMessageDialog(String msg1) {

        dd = new Dialog(this,
                R.style.Theme_Transparent);
        dd.setContentView(R.layout.activity_dialog);
        dd.setCancelable(false);

        TextView title = (TextView) dd
                .findViewById(R.id.dialog_title);
        title.setTypeface(displayConfig.boldTypeface);

        TextView msg = (TextView) dd
                .findViewById(R.id.dialog_message);
        msg.setTypeface(displayConfig.boldTypeface);

        TextView btn1 = (TextView) dd
                .findViewById(R.id.dialog_btn1);
        TextView btn2 = (TextView) dd
                .findViewById(R.id.dialog_btn2);

        btn1.setTypeface(displayConfig.boldTypeface);
        btn2.setTypeface(displayConfig.boldTypeface);

        btn1.setText(getResources().getString(R.string.OK));
        btn2.setText(getResources().getString(R.string.No));

        title.setText(R.string.Message);
        msg.setText(msg1);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleWidth(36));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));

        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleWidth(24));
        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleWidth(24));

        // Only OK is used, so the second button is hidden.
        btn2.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp7 = (FrameLayout.LayoutParams) dd
                .findViewById(R.id.dialog_frame1).getLayoutParams();
        lp7.height = scaleHeight(360);
        lp7.width = scaleWidth(600);

        LinearLayout.LayoutParams lp10 = (LinearLayout.LayoutParams) dd
                .findViewById(R.id.dialog_line).getLayoutParams();
        lp10.height = scaleHeight(8);
        lp10.width = scaleWidth(400);

        FrameLayout.LayoutParams lp11 = (FrameLayout.LayoutParams) dd
                .findViewById(R.id.dialog_linear).getLayoutParams();
        lp11.bottomMargin = scaleHeight(30);

        LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) dd
                .findViewById(R.id.dialog_btn1).getLayoutParams();
        lp9.width = scaleWidth(152);
        lp9.height = scaleHeight(60);

        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) dd
                .findViewById(R.id.dialog_btn2).getLayoutParams();
        lp8.width = scaleWidth(152);
        lp8.height = scaleHeight(60);
        lp8.leftMargin = scaleWidth(15);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) dd
                .findViewById(R.id.dialog_title).getLayoutParams();
        lp1.topMargin = scaleHeight(30);

        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dd.dismiss();
                finish();
                overridePendingTransition(R.anim.none, R.anim.activity_gone);
            }
        });

        if (!isFinishing()) {
            dd.show();
        }

    }

    /**
     * Multiplies by screenHeight/1280 in floating point, so 27f at screen height 1920 becomes 40.5
     * px. A zero screen height is first replaced with 1280 in the shared config, which changes
     * that field for every later reader.
     */
    private float scaleTextSize(float value) {
        if (displayConfig.screenHeight == 0) {
            displayConfig.screenHeight = 1280;
        }
        return value * displayConfig.screenHeight / 1280;
    }

    /**
     * Static, so it works on a given instance. Any failure, such as a dialog already released in
     * onDestroy, is caught and logged.
     */
    static void hideProgress(Activity_Profile profile) {
        try {
            profile.loadingDialog.hide();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog with msg; String.valueOf turns a null msg into "null".
     */
    final void showProgress(final String msg) {
        try {

            loadingDialog.showMessage(String.valueOf(msg));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows chat history from a JSON reply in a dialog. An open dialog is dismissed and rebuilt,
     * while a closed existing one is reused with new content; listeners are set anew each time.
     */
    void showBuddyChatDialog(String response) {
        try {
            if (buddychatDialog != null && buddychatDialog.isShowing()) {
                buddychatDialog.dismiss();
                buddychatDialog = null;
            }

            if (buddychatDialog == null) {
                buddychatDialog = new Dialog(this, R.style.Theme_Transparent);
                buddychatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                buddychatDialog.setContentView(R.layout.buddies_hub_message_screen);
                buddychatDialog.setCancelable(false);

                FrameLayout mainFrame = (FrameLayout) buddychatDialog.findViewById(R.id.main_frame);
                titleTextView = (TextView) buddychatDialog.findViewById(R.id.title);
                listviewoftexts = (ListView) buddychatDialog.findViewById(R.id.listview);
                edtMessage = (EditText) buddychatDialog.findViewById(R.id.edit);
                closeBtn = (Button) buddychatDialog.findViewById(R.id.close_btn);
                btnSend = (Button) buddychatDialog.findViewById(R.id.send_btn);

                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(35f));
                edtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(30f));
                closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(30f));
                btnSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(30f));

                titleTextView.setTypeface(displayConfig.boldTypeface);
                edtMessage.setTypeface(displayConfig.boldTypeface);
                closeBtn.setTypeface(displayConfig.boldTypeface);
                btnSend.setTypeface(displayConfig.boldTypeface);

                edtMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
                edtMessage.setPadding(scaleWidth(10), 0, scaleWidth(10), 0);

                // The frame keeps a 580:532 ratio scaled by 1.3. At screenHeight 1920,
                // 580*1920/1280 = 870, times 1.3 gives 1131 wide, and 1131*532/580 gives 1037
                // high. The title margin is then 1037*30/445 = 69.
                int frameWidth = (int) (widthRatio * (displayConfig.screenHeight * 580 / 1280));
                int frameHeight = frameWidth * 532 / 580;
                mainFrame.setLayoutParams(new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER));

                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleParams.topMargin = frameHeight * 30 / 445;
                titleTextView.setLayoutParams(titleParams);

                // The list and the edit field share the 540 base width, 1053 at screen height
                // 1920. The list is 1053*293/540 = 571 high and the edit field is 1053*53/540 =
                // 103.
                int listWidth = (int) (widthRatio * (displayConfig.screenHeight * 540 / 1280));
                int listHeight = listWidth * 293 / 540;
                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(listWidth, listHeight);
                listParams.topMargin = displayConfig.screenWidth * 35 / 720;
                listviewoftexts.setLayoutParams(listParams);

                int editWidth = (int) (widthRatio * (displayConfig.screenHeight * 540 / 1280));
                int editHeight = editWidth * 53 / 540;
                LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(editWidth, editHeight);
                editParams.topMargin = displayConfig.screenWidth * 5 / 720;
                edtMessage.setLayoutParams(editParams);

                // Close and send buttons are 175:83. At screenHeight 1920, 175*1920/1280 = 262,
                // times 1.3 gives 340 wide, and 340*83/175 gives 161 high.
                int buttonWidth = (int) (widthRatio * (displayConfig.screenHeight * 175 / 1280));
                int buttonHeight = buttonWidth * 83 / 175;
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                closeBtn.setLayoutParams(closeParams);

                LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                sendParams.leftMargin = displayConfig.screenHeight * 18 / 1280;
                btnSend.setLayoutParams(sendParams);
            }

            closeBtn.setOnClickListener(new ProfileCloseChatListener(this));

            edtMessage.setOnEditorActionListener(new ProfileEditorActionListener(this));

            btnSend.setOnClickListener(new ProfileSendClickListener(this));

            // The input and the list are reset before parsing, so a reused dialog does not show
            // the previous conversation.
            edtMessage.setText("");
            messageArrayList.clear();
            chatAdapter = null;

            try {
                // Each entry's "fu" is compared with the local id: local messages use the cached
                // own avatar, and others use the entry's "pp". "fun", "m" and "cd" fill the name,
                // text and time.
                JSONArray messages = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < messages.length(); i++) {
                    ChatMessage chatMessage = new ChatMessage();
                    if (messages.getJSONObject(i).getString("fu").equals(PreferenceManager.getPlayerId())) {
                        chatMessage.imageUrl = displayConfig.myAvatar;
                    } else {
                        chatMessage.imageUrl = messages.getJSONObject(i).getString("pp");
                    }
                    chatMessage.userName = messages.getJSONObject(i).getString("fun");
                    chatMessage.message = messages.getJSONObject(i).getString("m");
                    chatMessage.time = messages.getJSONObject(i).getString("cd");
                    messageArrayList.add(chatMessage);
                }
                // The list is reversed after parsing, so it shows in the opposite order of the
                // reply. If parsing fails midway, the entries added before the error stay and are
                // shown.
                Collections.reverse(messageArrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is made on every call, even when the dialog and its list view are
            // reused.
            chatAdapter = new MessageListAdapter(this, messageArrayList);
            listviewoftexts.setAdapter(chatAdapter);

            if (buddychatDialog != null && !buddychatDialog.isShowing()) {
                buddychatDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a buddy request message and shows Accept and Decline. Both listeners receive the
     * parsed request and this dialog, and the dialog is also stored in buddyRequestDialog for
     * onDestroy.
     */
    void showBuddyRequestDialog(String response) {
        try {
            final JSONObject requestObject = new JSONObject(response);
            // The prompt is the requester's name from data followed by the question string.
            String requestText = requestObject.getJSONObject(JsonKeys.data).getString(JsonKeys.userName) + " "
                    + getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);

            final Dialog requestDialog = new Dialog(this, R.style.Theme_Transparent);
            buddyRequestDialog = requestDialog;
            requestDialog.setContentView(R.layout.activity_dialog);

            TextView title = (TextView) requestDialog.findViewById(R.id.dialog_title);
            title.setTypeface(displayConfig.boldTypeface);

            TextView msg = (TextView) requestDialog.findViewById(R.id.dialog_message);
            msg.setTypeface(displayConfig.boldTypeface);

            TextView btn1 = (TextView) requestDialog.findViewById(R.id.dialog_btn1);
            TextView btn2 = (TextView) requestDialog.findViewById(R.id.dialog_btn2);

            btn1.setTypeface(displayConfig.boldTypeface);
            btn2.setTypeface(displayConfig.boldTypeface);

            btn1.setText(getResources().getString(R.string.Accept));
            btn2.setText(getResources().getString(R.string.Decline));

            title.setText(getResources().getString(R.string.BuddyRequest));
            msg.setText(String.valueOf(requestText));

            // This dialog is sized through the GameConfig helpers rather than the private
            // scaleWidth and scaleHeight.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.scaleHeight(36));
            msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.scaleHeight(30));
            btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.scaleHeight(24));
            btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.scaleHeight(24));

            FrameLayout.LayoutParams lp7 = (FrameLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_frame1).getLayoutParams();
            lp7.height = displayConfig.scaleWidth(360);
            lp7.width = displayConfig.scaleHeight(600);

            LinearLayout.LayoutParams lp10 = (LinearLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_line).getLayoutParams();
            lp10.height = displayConfig.scaleWidth(8);
            lp10.width = displayConfig.scaleHeight(400);

            FrameLayout.LayoutParams lpMessage = (FrameLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_message).getLayoutParams();
            lpMessage.rightMargin = displayConfig.scaleHeight(5);
            lpMessage.leftMargin = displayConfig.scaleHeight(5);

            FrameLayout.LayoutParams lp11 = (FrameLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_linear).getLayoutParams();
            lp11.bottomMargin = displayConfig.scaleHeight(30);

            LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_btn1).getLayoutParams();
            lp9.width = displayConfig.scaleHeight(152);
            lp9.height = displayConfig.scaleWidth(60);

            LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_btn2).getLayoutParams();
            lp8.width = displayConfig.scaleHeight(152);
            lp8.height = displayConfig.scaleWidth(60);
            lp8.leftMargin = displayConfig.scaleHeight(30);

            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) requestDialog
                    .findViewById(R.id.dialog_title).getLayoutParams();
            lp1.topMargin = displayConfig.scaleWidth(30);

            btn1.setOnClickListener(new ProfileConfirmYesListener(this, requestObject, requestDialog));
            btn2.setOnClickListener(new ProfileConfirmNoListener(this, requestObject, requestDialog));

            // The dialog is shown only while the activity is not finishing; a malformed reply
            // throws earlier and no dialog appears.
            if (!isFinishing()) {
                requestDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
