/*
 * Shows a grid of players who can be invited to the current table and sends invites to the game
 * server. The list arrives as JSON, from the launch intent extras or later through handler message
 * 1051, and loadFriends stores it in the parallel "all" arrays. A search-field watcher copies the
 * matching entries into the shown arrays, and showFriends or a new InviteAdapter2 puts them on
 * screen. The static handler, registered with ConnectionManager in onResume, handles several jobs:
 * single invites, list reloads, invite-all visibility, reconnect progress and buddy-request
 * dialogs. It also forwards each message to PlayingActivity while notifications are on.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.adapter.InviteAdapter2;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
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

/**
 * Acts as its own listener for the close and invite-all taps, for the online/offline radio group,
 * and for a compound-button change that sets every invited flag at once.
 */
public class Invite_playscreen  extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener
{
	Animation clickAnimation;
	TextView inviteAllButton;
	FrameLayout backgroundFrame;
	ImageButton closeButton;
	GridView gridView;
	EditText searchField;
	InviteAdapter2 inviteAdapter;
    TextView noDataText;
    TextView inviteTitleText;
    RadioGroup onlineOfflineGroup;
    RadioButton onlineButton;
    RadioButton offlineButton;
    /**
     * Indices into allNames that matched the last query, in list order; rebuilt from empty on each
     * text change while a list is loaded.
     */
    ArrayList<Integer> matchedIndices = new ArrayList<Integer>();
	/**
	 * Full list from the last loadFriends call, parallel by index; allOnlineFlags holds "1" or "0"
	 * and allInvited starts all false.
	 */
	String[] allNames;
	String[] allUserIds;
	String[] allPhotos;
	String[] allOnlineFlags;
	boolean[] allInvited;
	/**
	 * Currently shown list, parallel by index and passed to InviteAdapter2; with an empty query
	 * these reference the "all" arrays, otherwise they are fresh copies of the matches.
	 */
	String[] names;
	String[] userIds;
	/**
	 * Filled from the online flags, not from any rank data.
	 */
	String[] userRanks;
	String[] photos;
	boolean[] invited;
	ProgressDialog2 progressDialog;
	Dialog buddyRequestDialog;
	GameConfig gameConfig = GameConfig.getInstance();
	int screenWidth, screenHeight;
	/**
	 * Static so other classes can post network messages here; replaced by each onCreate and set to
	 * null in onDestroy.
	 */
	public static Handler handler;
	/**
	 * Length of the current query after leading spaces are removed; a value above zero keeps
	 * invite-all hidden and makes loadFriends reapply the search.
	 */
	int searchLength = 0;
    /**
     * Last trimmed query, written back into the field when an editor action fires.
     */
    String searchText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_playscreen);	
        progressDialog = new ProgressDialog2(this);
		// The private scale helpers read these fields, so they must be copied before any sizing
		// below; otherwise every scaled size would be 0.
		screenWidth = gameConfig.screenWidth;
		screenHeight = gameConfig.screenHeight;
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		inviteAllButton = findViewById(R.id.invite_all);
		backgroundFrame = findViewById(R.id.Pinvite_bk);
        inviteTitleText = findViewById(R.id.invite_frds_title);
		onlineButton = findViewById(R.id.rdb_online);
		offlineButton = findViewById(R.id.rdb_offline);
		gridView = findViewById(R.id.gridview);
        onlineOfflineGroup = findViewById(R.id.rg_online_offline);
        noDataText = findViewById(R.id.text);
		closeButton = findViewById(R.id.closebtn12);
		searchField = findViewById(R.id.search);
		
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes are raw pixels; for example, with
		// screenHeight 1920, scaleWidth(40) gives 1920*40/1280 = 60 px.
		inviteTitleText.setTextSize(0, scaleWidth(40));
		onlineButton.setTextSize(0, scaleWidth(30));
        offlineButton.setTextSize(0, scaleWidth(30));
        offlineButton.setTextSize(0, scaleWidth(30));
        noDataText.setTextSize(0, scaleWidth(32));
        inviteAllButton.setTextSize(0, scaleWidth(30));
		
		onlineButton.setPadding(0, 0, scaleWidth(80), 0);
		offlineButton.setPadding(scaleWidth(60), 0, 0, 0);
		searchField.setPadding(scaleWidth(60), 0, 0, 0);
		
		onlineButton.setTypeface(gameConfig.boldTypeface);
		offlineButton.setTypeface(gameConfig.boldTypeface);
		inviteTitleText.setTypeface(gameConfig.boldTypeface);
		searchField.setTypeface(gameConfig.boldTypeface);
        noDataText.setTypeface(gameConfig.boldTypeface);
        inviteAllButton.setTypeface(gameConfig.boldTypeface);
	    // Both stay hidden until loadFriends knows whether the list is empty.
	    noDataText.setVisibility(View.GONE);
		inviteAllButton.setVisibility(View.GONE);

		onlineOfflineGroup.setOnCheckedChangeListener(this);
		inviteAllButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// Makes the keyboard show a Search action, which the editor listener below uses to hide
		// the keyboard.
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        final TextWatcher watcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s)
            {
                // Recorded before the list check so the visibility test at the end has a value
                // even when no list is loaded yet.
                searchLength = searchField.getText().length();

                // Without a loaded list no filtering happens, and only the invite-all visibility
                // is updated.
                if (allNames != null && allNames.length > 0)
                {
                    matchedIndices =  new ArrayList<Integer>();
                    try
                    {
                        searchText = searchField.getText().toString();
                        // Removes leading whitespace only; for example, "  ann" becomes "ann".
                        String trimmed = searchText.replaceAll("^\\s+", "");
                        searchText.replaceAll("\\s+$", "");

                        // When leading spaces were removed, the field is rewritten without them;
                        // the watcher is detached around setText so the rewrite does not re-enter
                        // this method.
                        if (searchText.length() != trimmed.length())
                        {
                            searchText = trimmed;
                            searchField.removeTextChangedListener(this);
                            searchField.setText(searchText);
                            searchField.addTextChangedListener(this);

                            // Input made only of spaces leaves the field empty, so the full list
                            // is shown below.
                        }

                        searchLength = searchText.length();

                        // A name matches when it contains the query case-insensitively; names
                        // shorter than the query are skipped. For example, "an" matches "Ann" and
                        // "Dylan" but not "Bob". An empty query matches every name.
                        for (int k = 0; k < allNames.length; k++)
                        {
                            String text = allNames[k];
                            if (searchLength <= allNames[k].length())
                            {
                                if (text.toLowerCase().indexOf(searchText.toLowerCase()) != -1)
                                {
                                    matchedIndices.add(k);
                                }
                            }
                        }
                        Logger.log("SIZE OF ARRAY:" + matchedIndices.size());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // A non-empty field builds new arrays of matches; an empty field points the
                    // shown arrays back at the full ones, so later invite flags land in
                    // allInvited.
                    if (searchField.getText().length() > 0)
                    {
                        names = new String[matchedIndices.size()];
                        userIds = new String[matchedIndices.size()];
                        userRanks = new String[matchedIndices.size()];
                        invited = new boolean[matchedIndices.size()];
                        photos = new String[matchedIndices.size()];

                        // Copies each match in order, invite flags included, so earlier invites
                        // stay marked. For example, matches [2, 5] give names[0] = allNames[2] and
                        // names[1] = allNames[5].
                        for (int s1 = 0; s1 < matchedIndices.size(); s1++)
                        {
                            names[s1] = allNames[matchedIndices.get(s1)];
                            userIds[s1] = allUserIds[matchedIndices.get(s1)];
                            userRanks[s1] = allOnlineFlags[matchedIndices.get(s1)];
                            invited[s1] = allInvited[matchedIndices.get(s1)];
                            photos[s1] = allPhotos[matchedIndices.get(s1)];
                        }

                        showFriends(names, userIds, userRanks, invited, photos);
                    }
                    else
                    {
                        names = allNames;
                        userIds = allUserIds;
                        userRanks = allOnlineFlags;
                        invited = allInvited;
                        photos = allPhotos;
                        showFriends(names, userIds, userRanks, invited, photos);
                    }
                }

                // Shows invite-all here when the query is empty and the shown list has entries, so
                // it is not offered for a filtered subset.
                if (searchLength <= 0 && names != null && userIds != null && invited != null && names.length != 0 && userIds.length != 0 && invited.length != 0)
                {
                    Logger.log("_INVITE_ALL visible 610");
                    inviteAllButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    Logger.log("_INVITE_ALL gone 607");
                    inviteAllButton.setVisibility(View.GONE);
                }

                // Keeps focus on the field and the caret at its end after the text or the adapter
                // was replaced.
                searchField.requestFocus();
                searchField.setSelection(searchField.length());
            }
        };

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // On the Search action the keyboard is hidden; for any action the field is then
                // reset to the trimmed query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }

                // The watcher is detached so that restoring the text does not run the filter
                // again; returning false lets the default action handling continue.
                searchField.removeTextChangedListener(watcher);
                searchField.setText(searchText);
                searchField.addTextChangedListener(watcher);

                return false;
            }
        });

        searchField.addTextChangedListener(watcher);

        // A maxRetries value of 1 selects the friends title and a literal no-data text; any other
        // value selects the players title and a resource string.
        if (gameConfig.maxRetries == 1)
        {
            inviteTitleText.setText(getResources().getString(R.string.InviteFriends));
            noDataText.setText("No players found, please try again!");
        }
        else
        {
            inviteTitleText.setText(getResources().getString(R.string.Invite_players));
            noDataText.setText(getResources().getString(R.string.No_Players_right_now));
        }

        // Each message code is checked separately rather than as one chain, and the callback
        // returns false in every case.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {

                // Code 70 shows a reconnecting message in the progress dialog; code 71 hides it.
                if (message.what == 70)
                {
                    try
                    {
                        progressDialog.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (message.what == 71)
                {
                    hideProgress();
                }

                // For code 2222, obj is a Boolean: true hides invite-all, and false shows it only
                // while the search field is empty.
                if (message.what == 2222)
                {
                    if((Boolean)message.obj)
                        inviteAllButton.setVisibility(View.GONE);
                    else
                    {
                        if (searchLength > 0)
                        {
                            inviteAllButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            inviteAllButton.setVisibility(View.VISIBLE);
                        }
                    }

                    searchField.requestFocus();
                    searchField.setSelection(searchField.length());
                }

                // For code 67, arg1 indexes the shown arrays. The handler marks that player
                // invited and sends one mjtrCode message with a single receiver id plus the
                // session's table id, deck and gut, then rebuilds the adapter so the row redraws.
                if (message.what == 67) //quick invite
                {
                    try
                    {
                        if (invited.length > 0)
                        {
                            invited[message.arg1] = true;
                        }

                        JSONArray x1 = new JSONArray();
                        x1.put(userIds[message.arg1]);

                        JSONObject jsonResponse2 = new JSONObject();
                        try
                        {
                            jsonResponse2.put("ReceiverIds", x1);
                            jsonResponse2.put(JsonKeys.TABLE_ID, gameConfig.session.tableId);
                            jsonResponse2.put("deck", gameConfig.session.deck);
                            jsonResponse2.put("gut", gameConfig.session.gut);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        MessageSender.send(jsonResponse2, MessageTypes.mjtrCode);
                        // Clearing the adapter before setting a new one forces the grid to redraw
                        // from scratch.
                        gridView.setAdapter(null);
                        inviteAdapter = new InviteAdapter2(Invite_playscreen.this, names, userIds, userRanks, invited, photos);
                        gridView.setAdapter(inviteAdapter);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (message.what == 1051)
                {
                    progressDialog.hide();

                    try
                    {
                        JSONObject json = new JSONObject(message.obj.toString());
                        loadFriends(json);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A copy is sent because this Message is still being dispatched, and sending the
                // same instance again would fail as already in use.
                if (PlayingActivity.gameHandler != null && gameConfig.isNotificationOn)
                {
                    Message message1 = new Message();
                    message1.copyFrom(message);
                    PlayingActivity.gameHandler.sendMessage(message1);
                }

                // Code 69 is a buddy request: obj is JSON whose DATA object holds the sender's
                // name, user id and request id. The reply echoes these three values.
                if (message.what == 69)
                {
                    try
                    {
                        final JSONObject msgContainer = new JSONObject(message.obj.toString());

                        JSONObject msg = msgContainer.getJSONObject(JsonKeys.DATA);
                        String message1 = msg.getString(JsonKeys.USER_NAME) + " " + getResources().getString(R.string.wants_to_be_friend_of_you_Would_you_like_to_be);

                        final Dialog dialog =  new Dialog(Invite_playscreen.this, R.style.Theme_Transparent);
                        // Kept in a field so onDestroy can dismiss it if it is still showing.
                        buddyRequestDialog = dialog;
                        dialog.setContentView(R.layout.activity_dialog);

                        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                        title.setTypeface(gameConfig.boldTypeface);
                        TextView contentView = (TextView) dialog.findViewById(R.id.dialog_message);
                        contentView.setTypeface(gameConfig.boldTypeface);
                        TextView btnYes = (TextView) dialog.findViewById(R.id.dialog_btn1);
                        TextView btnNo = (TextView) dialog.findViewById(R.id.dialog_btn2);
                        btnYes.setTypeface(gameConfig.boldTypeface);
                        btnNo.setTypeface(gameConfig.boldTypeface);
                        btnYes.setText(getResources().getString(R.string.Accept));
                        btnNo.setText(getResources().getString(R.string.Decline));
                        title.setText(getResources().getString(R.string.BuddyRequest));
                        contentView.setText(message1);

                        // The dialog is sized with GameConfig's scale helpers rather than this
                        // class's private ones.
                        title.setTextSize(0, gameConfig.scaleHeight(36));
                        contentView.setTextSize(0, gameConfig.scaleHeight(30));
                        btnYes.setTextSize(0, gameConfig.scaleHeight(24));
                        btnNo.setTextSize(0, gameConfig.scaleHeight(24));

                        FrameLayout.LayoutParams params1= (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1).getLayoutParams();
                        params1.height = gameConfig.scaleWidth(360);
                        params1.width = gameConfig.scaleHeight(600);

                        LinearLayout.LayoutParams params2= (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line).getLayoutParams();
                        params2.height = gameConfig.scaleWidth(8);
                        params2.width = gameConfig.scaleHeight(400);

                        FrameLayout.LayoutParams params3= (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_message).getLayoutParams();
                        params3.rightMargin = gameConfig.scaleHeight(5);
                        params3.leftMargin = gameConfig.scaleHeight(5);

                        FrameLayout.LayoutParams linearParams= (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
                        linearParams.bottomMargin = gameConfig.scaleHeight(30);

                        LinearLayout.LayoutParams params4= (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
                        params4.width = gameConfig.scaleHeight(152);
                        params4.height = gameConfig.scaleWidth(60);

                        LinearLayout.LayoutParams params5= (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
                        params5.width = gameConfig.scaleHeight(152);
                        params5.height = gameConfig.scaleWidth(60);
                        params5.leftMargin = gameConfig.scaleHeight(30);

                        LinearLayout.LayoutParams params6= (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
                        params6.topMargin = gameConfig.scaleWidth(30);

                        // Accept sends a hallrCode reply with ACCEPTED 1; Decline below sends the
                        // same fields with 0. Both dismiss the dialog even if building the reply
                        // fails.
                        btnYes.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                try
                                {
                                    JSONObject jsonResponse2 = new JSONObject();
                                    jsonResponse2.put(JsonKeys.USER_ID, msgContainer.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID));
                                    jsonResponse2.put(JsonKeys.REQUEST_ID, msgContainer.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUEST_ID));
                                    jsonResponse2.put(JsonKeys.USER_NAME, msgContainer.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
                                    jsonResponse2.put(JsonKeys.ACCEPTED, 1);
                                    MessageSender.send(jsonResponse2, MessageTypes.hallrCode);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                dialog.dismiss();
                            }
                        });

                       btnNo.setOnClickListener(new View.OnClickListener()
                       {
                           public void onClick(View v)
                           {
                               try
                               {
                                   JSONObject jsonResponse = new JSONObject();
                                   jsonResponse.put(JsonKeys.USER_ID, msgContainer.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_ID));
                                   jsonResponse.put(JsonKeys.REQUEST_ID, msgContainer.getJSONObject(JsonKeys.DATA).getString(JsonKeys.REQUEST_ID));
                                   jsonResponse.put(JsonKeys.USER_NAME, msgContainer.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME));
                                   jsonResponse.put(JsonKeys.ACCEPTED, 0);
                                   MessageSender.send(jsonResponse, MessageTypes.hallrCode);
                               }
                               catch (Exception e)
                               {
                                   e.printStackTrace();
                               }

                               dialog.dismiss();
                           }
                       });

                        // A dialog shown while the activity is finishing has no valid window to
                        // attach to, so it is skipped then.
                        if (!isFinishing())
                        {
                            dialog.show();
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }

                return false;
            }
        });
		/*-----------------------layout params------------------------------------*/
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) findViewById(R.id.invite_all).getLayoutParams();
		// Sizes in this block are given for a 1280x720 layout and scaled to the device through the
		// private helpers.
		p.width = scaleWidth(160);
	    p.height = scaleHeight(60);
	    p.leftMargin = scaleWidth(20);	

	    FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) findViewById(R.id.Pinvite_bk).getLayoutParams();	
        p1.width = scaleWidth(1280);
        p1.height = scaleHeight(720);
        
        LinearLayout.LayoutParams p15 = (LinearLayout.LayoutParams) findViewById(R.id.invite_frds_title).getLayoutParams();
        p15.topMargin = scaleHeight(20);

        LinearLayout.LayoutParams p16 = (LinearLayout.LayoutParams) findViewById(R.id.Pinvite_title_bk11).getLayoutParams();
        p16.width = scaleWidth(850);
        p16.height = scaleHeight(8);

        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) findViewById(R.id.invite_p_lin1).getLayoutParams();
        p2.topMargin = scaleHeight(110);
        p2.width = scaleWidth(1000);

        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) findViewById(R.id.rg_online_offline).getLayoutParams();
        p3.width = scaleWidth(600);
        p3.height = scaleHeight(58);
        p3.rightMargin = scaleWidth(20);

        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) findViewById(R.id.search).getLayoutParams();
        p4.width = scaleWidth(600);
        p4.height = scaleHeight(46);

        FrameLayout.LayoutParams p5 = (FrameLayout.LayoutParams) findViewById(R.id.p_invite_frm1).getLayoutParams();
        p5.width = scaleWidth(1000);
        p5.height = scaleHeight(500);
        p5.topMargin = scaleHeight(200);

        FrameLayout.LayoutParams p6 = (FrameLayout.LayoutParams) findViewById(R.id.closebtn12).getLayoutParams();
        p6.width = scaleWidth(81);
        p6.height = scaleWidth(81);

        // Hides any progress dialog left visible when this screen opens.
        hideProgress();

        try
        {
            try
            {
                // The initial list comes from the DATA string extra; if the intent has no extras,
                // getExtras() returns null and the outer catch absorbs the failure, leaving the
                // grid empty.
                JSONObject json = new JSONObject(getIntent().getExtras().getString(JsonKeys.DATA));
                loadFriends(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Invite-all starts enabled at full opacity; onClick dims it to 0.6 and disables it while
        // invites are sent.
        inviteAllButton.setEnabled(true);
        ViewHelper.setAlpha(inviteAllButton, 1.0f);
	}


    /**
     * Recursively removes the background from the group and from each descendant, and also the
     * image from each ImageView. Children are visited from last to first. Each view's failure is
     * caught so one bad view does not stop the walk; null groups are ignored.
     */
    private void clearBackgrounds(ViewGroup v)
    {
        if (v == null)
        {
            return;
        }

        try
        {
            v.setBackgroundResource(0);
        }
        catch (Exception e)
        {

        }

        int count = v.getChildCount() - 1;
        for (int k = count; k >= 0; k--)
        {
            View c = v.getChildAt(k);
            if (c instanceof ViewGroup)
            {
                clearBackgrounds((ViewGroup) c);
            }
            else
            {
                if (c != null)
                {
                    try
                    {
                        if (c instanceof ImageView)
                        {
                            try
                            {
                                ((ImageView) c).setImageResource(0);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        c.setBackgroundResource(0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	@Override
	protected void onDestroy()
	{
		// Dismissing a still-showing buddy dialog avoids leaving a window tied to a destroyed
		// activity.
		super.onDestroy();
		if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			buddyRequestDialog.dismiss();
		}

        try
        {
            // Failures here, such as a missing view or a different view type, are ignored so the
            // handler and dialog cleanup below still run.
            FrameLayout frm = (FrameLayout) findViewById(R.id.main_frame);
            clearBackgrounds(frm);
        }
        catch (Exception e)
        {

        }

        try
        {
            if (handler != null)
            {
                // Passing null removes every pending message and callback, so no queued network
                // message reaches this destroyed screen.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        catch (Exception e)
        {

        }

        try
        {
            if (progressDialog != null)
            {
                // The progress dialog is released and the field cleared; hideProgress afterwards
                // only logs the resulting exception.
                progressDialog.release();
                progressDialog = null;
            }

            backgroundFrame.setBackgroundResource(0);
            closeButton.setBackgroundResource(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns screenWidth * size / 720 with integer division, multiplying first so small sizes are
	 * not truncated to zero; for example, screenWidth 1080 and size 60 give 90.
	 */
	private int scaleHeight(int size)
	{
		int newHeight = (screenWidth * size)/720;
		return newHeight;
	}

	/**
	 * Returns screenHeight * size / 1280 with integer division; for example, screenHeight 1920 and
	 * size 160 give 240.
	 */
	private int scaleWidth(int size)
	{
		int newHeight = (screenHeight * size)/1280;
		return newHeight;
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
     * Parses the DATA value as a string and then as a JSON array, so it must hold an array or its
     * string form. It refills both the full and shown arrays, resets every invite flag to false
     * and installs a new adapter. An empty array keeps any earlier arrays but shows the no-data
     * text. A JSONException from a missing key leaves the arrays partly filled.
     */
    protected final void loadFriends(JSONObject responseObject) throws JSONException
    {
        JSONArray array = new JSONArray(responseObject.getString(JsonKeys.DATA));

        if (array.length() > 0)
        {
            allNames = new String[array.length()];
            allUserIds = new String[array.length()];
            allPhotos = new String[array.length()];
            allOnlineFlags = new String[array.length()];
            allInvited = new boolean[array.length()];

            names = new String[array.length()];
            userIds = new String[array.length()];
            userRanks = new String[array.length()];
            invited = new boolean[array.length()];
            photos = new String[array.length()];

            for (int k1 = 0; k1 < array.length(); k1++)
            {
                noDataText.setVisibility(View.GONE);
                allNames[k1] = array.getJSONObject(k1).getString(JsonKeys.USER_NAME);
                allUserIds[k1] = array.getJSONObject(k1).getString(JsonKeys.USER_ID);
                allPhotos[k1] = array.getJSONObject(k1).getString(JsonKeys.PHOTO);

                // The online flag comes from the radio selection at load time, so each entry in
                // one load gets the same value.
                if (onlineOfflineGroup.getCheckedRadioButtonId() == R.id.rdb_online)
                {
                    allOnlineFlags[k1] = "1";
                }
                else
                {
                    allOnlineFlags[k1] = "0";
                }

                allInvited[k1] = false;
                names[k1] = array.getJSONObject(k1).getString(JsonKeys.USER_NAME);
                userIds[k1] = array.getJSONObject(k1).getString(JsonKeys.USER_ID);
                photos[k1] = array.getJSONObject(k1).getString(JsonKeys.PHOTO);

                userRanks[k1] = allOnlineFlags[k1];
                invited[k1] = false;
            }

            // The shown arrays are the ones built above, so the grid starts with the full,
            // unfiltered list.
            inviteAdapter = new InviteAdapter2(this, names, userIds, userRanks, invited, photos);
            gridView.setAdapter(inviteAdapter);
            noDataText.setVisibility(View.GONE);

            // Keep invite-all hidden and reapply the query if a search was typed before this list
            // arrived.
            if (searchLength > 0)
            {
                inviteAllButton.setVisibility(View.GONE);
                // Setting the same text again fires the watcher, which refilters the new list with
                // the current query.
                searchField.setText(searchField.getText().toString());
            }
            else
            {
                inviteAllButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            inviteAllButton.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the game server at this activity and routes ConnectionManager messages to this
		// screen's handler; onCreate must already have created the handler.
		gameConfig.gameServer.context = this;
		gameConfig.gameServer.activity = this;
		ConnectionManager.setMessageHandler(handler);

        // With no network and isRejoinOn unset, open the maintenance screen with value 1 over this
        // one.
        if (!PreferenceManager.isNetworkConnected() && !gameConfig.isRejoinOn)
        {
            Intent i = new Intent(this, Maintenance.class);
            i.putExtra("value", 1);
            // FLAG_ACTIVITY_NEW_TASK starts the maintenance screen in a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
	}

	/**
	 * Sets every shown invite flag to isChecked and rebuilds the adapter. An empty list clears the
	 * grid, and a null invited array throws inside the try and is only logged.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			if (invited.length > 0)
			{
				if (isChecked)  //check box is enable
				{
					for (int k = 0; k < invited.length; k++)
					{
						invited[k] = true;
					}
					inviteAdapter = new InviteAdapter2(this, names, userIds, userRanks, invited, photos);
					gridView.setAdapter(inviteAdapter);
				}
				else
				{
					for (int k = 0; k < invited.length; k++)
					{
						invited[k] = false;
					}
					inviteAdapter = new InviteAdapter2(this, names, userIds, userRanks, invited, photos);
					gridView.setAdapter(inviteAdapter);
				}
			}
			else
			{
				gridView.setAdapter(null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the given arrays, or clears the grid and shows the NoDataAvailable text when names,
	 * ids or flags are null or empty; the online flags and photos are not checked.
	 */
	public final void showFriends(String[] friendNames, String[] id, String[] onlines, boolean setChecked[], String[] photos)
	{
		if (friendNames == null || id == null || setChecked == null || friendNames.length == 0 || id.length == 0 || setChecked.length == 0)
		{
			gridView.setAdapter(null);
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(getResources().getString(R.string.NoDataAvailable));
		}
		else
		{
			inviteAdapter = new InviteAdapter2(this, friendNames, id, onlines, setChecked, photos);
			gridView.setAdapter(inviteAdapter);
			noDataText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finishes with the same exit animation as the close button.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}
	
	@Override
	public void onClick(View v)
	{
		// The click animation is started just before finish, so the activity closes as it plays.
		if (v == closeButton)
    	{
    		closeButton.startAnimation(clickAnimation);
    		finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
    	}
		else if (v == inviteAllButton)
		{
			// Invites every player currently shown in one mjtrCode message, marks them all invited
			// and then closes the screen. The button is disabled and dimmed first so repeated taps
			// do not send the invite again.
			if (userIds.length > 0)
            {
                inviteAllButton.setEnabled(false);
                ViewHelper.setAlpha(inviteAllButton, 0.6f);

                try
                {
                    JSONArray arr = new JSONArray();
                    for (int k = 0; k < userIds.length; k++)
                    {
                        invited[k] = true;
                        arr.put(userIds[k]);
                    }

                    JSONObject jsonResponse2 = new JSONObject();
                    try
                    {
                        jsonResponse2.put("ReceiverIds", arr);
                        jsonResponse2.put(JsonKeys.TABLE_ID, gameConfig.session.tableId);
                        jsonResponse2.put("deck", gameConfig.session.deck);
                        jsonResponse2.put("gut", gameConfig.session.gut);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    MessageSender.send(jsonResponse2, MessageTypes.mjtrCode);
                    // Rebuilding the adapter redraws all rows as invited before finish closes the
                    // screen.
                    gridView.setAdapter(null);
                    inviteAdapter = new InviteAdapter2(this, names, userIds, userRanks, invited, photos);
                    gridView.setAdapter(inviteAdapter);

                    finish();
                    overridePendingTransition(R.anim.none, R.anim.activity_gone);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * Only switches the group's background to mark the selected side; the list is not reloaded,
	 * and the selection is read again only when loadFriends runs.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (group == onlineOfflineGroup)
		{
			switch (checkedId)
			{
				case R.id.rdb_online:
				{
					onlineOfflineGroup.setBackgroundResource(R.drawable.leftbtn);
					break;
				}
				case R.id.rdb_offline:
				{
					onlineOfflineGroup.setBackgroundResource(R.drawable.rightbtn);
					break;
				}
			}
		}
	}

    /**
     * Wraps hide in a try so a released or null dialog logs an exception instead of breaking the
     * handler or onCreate.
     */
    final void hideProgress()
    {
        try
        {
            progressDialog.hide();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
