/*
 * Routes messages posted to the buddies screen's Handler, keyed by their what code, to UI updates
 * on the Activity_Buddies instance it was built with. Most replies arrive as JSON in obj. Each
 * block parses it, usually hides the loader, and then fills the search panel, the friends,
 * requests or blocked-users grid, the chat list or a dialog, or starts another activity such as
 * Store, Chat_screen or PlayingActivity. Lists, adapters, dialogs and selected ids all live on the
 * activity, so these blocks and the activity's own code read and write the same fields. A few
 * codes send a request through MessageSender instead of reading a reply.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BlockedUsersAdapter;
import app.config.BlockedUser;
import app.config.ChatMessage;
import app.config.Snapshot;

import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own apart from the activity reference. Every block touches views directly,
 * so the Handler using this callback has to run on the main looper.
 */
final class BuddiesHandler implements Handler.Callback {

    /**
     * Target of every update. Its fields act as shared state between blocks and the activity, for
     * example pendingUserId, which the activity sets and the second 1075 block reads.
     */
    final Activity_Buddies activity;

    BuddiesHandler(Activity_Buddies activity) {
        this.activity = activity;
    }

    /**
     * The ifs are not chained with else, so a code that has several blocks (1006, 1065, 1075) runs
     * each of them in source order. Every path returns false. Errors are caught per block and only
     * printed, so the UI keeps whatever that block had already changed before the exception.
     */
    @Override
    public final boolean handleMessage(Message message) {
        // Set only after the first 1065 block has called startActivity. The second 1065 block
        // reads it so that Store opens at most once per message.
        boolean storeOpened = false;
        // A lost connection shows a blocking loader with the reconnect text; 71 hides it again.
        if (message.what == 70) {
            activity.showLoader(activity.getString(R.string.Re_establishing_lost_connection));
        }
        // For 1006 the loader is hidden here before its own block further down runs.
        if (message.what == 71 || message.what == 1006) {
            activity.hideLoader();
        }
        if (message.what == 1166) {
            activity.hideLoader();
            try {
                // obj is turned into text and parsed again, so the sender may post either a String
                // or a JSONObject.
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                boolean flag = jsonObject.getBoolean("flag");
                activity.noDataText.setText("");
                if (flag) {
                    activity.searchUserLayout.setVisibility(View.VISIBLE);
                    activity.noDataText.setText("");
                    activity.searchUserNameText.setText(""
                            + jsonObject.getJSONObject("data").getString("un"));
                    // The picture path "pp" is turned into a full URL by gameConfig, and Universal
                    // Image Loader fills searchUserImage asynchronously with the activity's
                    // display options.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                            activity.gameConfig.buildImageUrl(
                                    jsonObject.getJSONObject("data").getString("pp")),
                            activity.searchUserImage, activity.imageOptions);
                    // Overwrites the id left by the previous search, so myUserId always refers to
                    // the user currently shown in the panel.
                    activity.myUserId = jsonObject.getJSONObject("data").getString("_id");
                    // A status of 0 offers Add and clears isGroupMode; 1 offers Remove and sets
                    // it. Any other value leaves the button text and the flag as they were from
                    // the previous search.
                    if (jsonObject.getJSONObject(JsonKeys.dataKey).getInt(JsonKeys.buddyStatusKey) == 0) {
                        activity.searchUserButton.setText(R.string.AddBuddy);
                        activity.isGroupMode = false;
                    } else if (jsonObject.getJSONObject(JsonKeys.dataKey).getInt(JsonKeys.buddyStatusKey) == 1) {
                        activity.isGroupMode = true;
                        activity.searchUserButton.setText(R.string.RemoveBuddy);
                    }
                } else {
                    // On a failed search the server's msg is toasted and the result panel is
                    // hidden, so no stale user stays on screen.
                    activity.showToast(jsonObject.getString("msg"));
                    activity.searchUserLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1062) {
            activity.hideLoader();
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                // The reply only reports the outcome; no list is changed here.
                if (jsonObject.getBoolean("flag")) {
                    activity.showToast("Buddy request sent successfully");
                } else {
                    activity.showToast(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1075) {
            activity.hideLoader();
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                if (jsonObject.getBoolean("flag")) {
                    activity.showToast("Buddy removed from your buddylist");
                } else {
                    activity.showToast(jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1004) {
            activity.hideLoader();
            Intent intent = new Intent(activity, Activity_Profile.class);
            // The raw reply text is passed on unchanged as the profile payload; FromDashboard
            // false tells the profile screen where it was opened from.
            intent.putExtra(JsonKeys.profileKey, message.obj.toString());
            intent.putExtra("FromDashboard", false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
        if (message.what == 1053) {
            try {
                activity.hideLoader();
                JSONObject jobj = new JSONObject(message.obj.toString());
                // A successful reply only hides the loader. Only failures show anything.
                if (!jobj.getBoolean(JsonKeys.successKey)) {
                    // errorCode is compared as a string. The special-offer screen opens only when
                    // that code matches, tracker.offerData is non-null and it has a "Chips" key.
                    // Every other failure shows the server's messageKey text in a dialog.
                    if (jobj.has("errorCode") && jobj.getString("errorCode").equals("1020")) {
                        if (activity.gameConfig.tracker.offerData != null) {
                            if (activity.gameConfig.tracker.offerData.has("Chips")) {
                                Intent sodontIntent = new Intent(activity.getApplicationContext(), SpecialOfferDontChip.class);
                                activity.startActivity(sodontIntent);
                                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                            } else {
                                activity.showMessageDialog(activity.getResources().getString(R.string.Message),
                                        jobj.getString(JsonKeys.messageKey));
                            }
                        } else {
                            activity.showMessageDialog(activity.getResources().getString(R.string.Message),
                                    jobj.getString(JsonKeys.messageKey));
                        }
                    } else {
                        activity.showMessageDialog(activity.getResources().getString(R.string.Message),
                                jobj.getString(JsonKeys.messageKey));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only shows the wait loader; a later reply block is expected to hide it.
        if (message.what == 852) {
            activity.showLoader(activity.getResources().getString(R.string.PleaseWait));
        }
        // This is the second block for 1075 and runs right after the toast block above. It removes
        // pendingUserId from both lists only when the reply's flag is true.
        if (message.what == 1075) {
            activity.hideLoader();
            try {
                // When the flag is false, the toast from the first 1075 block is the only effect.
                // The early return skips nothing else, because what is 1075 and no later block
                // matches it.
                if (!new JSONObject(message.obj.toString()).getBoolean("flag")) {
                    return false;
                }
                // Snapshot.name holds the friend id read in the 1094 block, so the match is by id.
                // break removes only the first match.
                for (int i = 0; i < activity.allFriends.size(); i++) {
                    if (activity.allFriends.get(i).name.equals(activity.pendingUserId)) {
                        activity.allFriends.remove(i);
                        break;
                    }
                }
                // onlineBuddies holds the same Snapshot objects as allFriends, so the entry has to
                // be removed from both lists, or the grid would keep showing the removed buddy.
                for (int i = 0; i < activity.onlineBuddies.size(); i++) {
                    if (activity.onlineBuddies.get(i).name.equals(activity.pendingUserId)) {
                        activity.onlineBuddies.remove(i);
                        break;
                    }
                }
                // currentAdapter is assigned only when 1094 found online buddies, so it can still
                // be null here.
                if (activity.currentAdapter != null) {
                    activity.currentAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1160) {
            activity.hideLoader();
            try {
                JSONArray jsonarray = new JSONObject(message.obj.toString()).getJSONArray("data");
                // Cleared before filling so that a repeated reply does not duplicate entries.
                activity.pendingRequests.clear();
                if (jsonarray.length() > 0) {
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.noDataText.setVisibility(View.GONE);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        final Snapshot snapshot = new Snapshot();
                        // Fields are mapped as name=_id, label=pp, extra=s, code=un. label and
                        // code carry the picture and username, as they do in the 1094 block.
                        snapshot.name = jsonarray.getJSONObject(i).getString("_id");
                        snapshot.label = jsonarray.getJSONObject(i).getString("pp");
                        snapshot.extra = jsonarray.getJSONObject(i).getString("s");
                        snapshot.code = jsonarray.getJSONObject(i).getString("un");
                        activity.pendingRequests.add(snapshot);
                    }
                    // A fresh inner RequestAdapter is attached only after pendingRequests is fully
                    // filled.
                    Activity_Buddies.RequestAdapter adapter = activity.new RequestAdapter();
                    activity.listView.setAdapter(adapter);
                } else {
                    activity.listView.setVisibility(View.GONE);
                    activity.noDataText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // On any parse error the list is hidden and the empty text shown. Entries added
                // before the error stay in pendingRequests.
                e.printStackTrace();
                activity.listView.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
            }
        }
        if (message.what == 1065) {
            activity.hideLoader();
            try {
                JSONObject jobj = new JSONObject(message.obj.toString());
                // Caching the reply in tracker.storeData lets code 3 reopen Store later without
                // sending a new request.
                activity.gameConfig.tracker.storeData = jobj;
                Intent intent = new Intent(activity, Store.class);
                intent.putExtra("DATA", jobj.toString());
                intent.putExtra("isTableScreen", false);
                activity.startActivity(intent);
                // Set after startActivity returns, so if building or starting the intent throws,
                // the flag stays false and the second 1065 block tries again.
                storeOpened = true;
                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1592) {
            activity.hideLoader();
            try {
                // A new list replaces the old one rather than clearing it, so the adapter built
                // below is the only one that receives it.
                activity.blockedUsers = new ArrayList<BlockedUser>();
                JSONObject jobj = new JSONObject(message.obj.toString());
                JSONArray array = jobj.getJSONArray(JsonKeys.dataKey);
                for (int i = 0; i < array.length(); i++) {
                    final BlockedUser buddy = new BlockedUser();
                    buddy.imageUrl = array.getJSONObject(i).getString(JsonKeys.picKey);
                    buddy.displayName = array.getJSONObject(i).getString(JsonKeys.usernameKey);
                    buddy.userId = array.getJSONObject(i).getString(JsonKeys.idKey);
                    activity.blockedUsers.add(buddy);
                }
                if (array.length() > 0) {
                    activity.noDataText.setVisibility(View.INVISIBLE);
                } else {
                    activity.noDataText.setVisibility(View.VISIBLE);
                }
                // Blocked users use a two-column grid. The adapter is detached first so that an
                // empty result never leaves old cells on screen.
                activity.gridView.setNumColumns(2);
                activity.gridView.setAdapter(null);
                if (activity.blockedUsers.size() > 0) {
                    activity.gridView.setVisibility(View.VISIBLE);
                    activity.noDataText.setVisibility(View.GONE);
                    // requestAdapter now holds a BlockedUsersAdapter over the new list, and the
                    // search field is shown only when there is something to filter.
                    activity.requestAdapter = new BlockedUsersAdapter(activity, activity.blockedUsers);
                    activity.gridView.setAdapter(activity.requestAdapter);
                    activity.searchEdit.setVisibility(View.VISIBLE);
                } else {
                    activity.searchEdit.setVisibility(View.GONE);
                    activity.gridView.setVisibility(View.GONE);
                    Logger.log("_NO_DATA : visible 824");
                    activity.noDataText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1094) {
            activity.hideLoader();
            try {
                JSONObject jsObj = new JSONObject(message.obj.toString());
                // Friends come from data.ff. data.sent lists the ids that have a pending request
                // from this user.
                JSONArray jsArray = jsObj.getJSONObject(JsonKeys.dataKey).getJSONArray("ff");
                JSONArray sentRequestArray = jsObj.getJSONObject(JsonKeys.dataKey).getJSONArray("sent");
                Logger.log("<<<<<<<<<< sentRequestArray:: " + sentRequestArray);
                // Both lists are cleared together because onlineBuddies is rebuilt as a subset of
                // allFriends from the same loop.
                activity.allFriends.clear();
                activity.onlineBuddies.clear();
                Snapshot snapshot = null;
                for (int i = 0; i < jsArray.length(); i++) {
                    activity.noDataText.setVisibility(View.GONE);
                    snapshot = new Snapshot();
                    snapshot.name = jsArray.getJSONObject(i).getString(JsonKeys.idKey);
                    snapshot.timestamp = jsArray.getJSONObject(i).getLong(JsonKeys.joinedKey);
                    // A friend counts as online when presence's online value is non-zero; 0 means
                    // offline.
                    snapshot.visible = (jsArray.getJSONObject(i).getJSONObject(JsonKeys.presenceKey).getInt(JsonKeys.onlineKey) == 0) ? false
                            : true;
                    snapshot.detail = jsArray.getJSONObject(i).optString(JsonKeys.nameKey);
                    snapshot.count = jsArray.getJSONObject(i).getJSONObject(JsonKeys.gameInfoKey).getInt(JsonKeys.countKey);
                    snapshot.label = jsArray.getJSONObject(i).getString(JsonKeys.picKey);
                    snapshot.code = jsArray.getJSONObject(i).getString(JsonKeys.usernameKey);
                    snapshot.enabled = false;
                    // enabled becomes true when the friend's id appears anywhere in sent. For
                    // example, with sent = ["a","c"] and friends a and b, a is enabled and b is
                    // not. The loop does not stop at a match, which gives the same result.
                    for (int j = 0; j < sentRequestArray.length(); j++) {
                        if (sentRequestArray.getString(j).equals(jsArray.getJSONObject(i).getString(JsonKeys.idKey))) {
                            Logger.log("<<<<<<<<<< sentRequestArray:: " + j);
                            snapshot.enabled = true;
                        }
                    }
                    activity.allFriends.add(snapshot);
                    // Online friends are added by reference, so changing a Snapshot through either
                    // list affects both.
                    if (snapshot.visible == true) {
                        activity.onlineBuddies.add(snapshot);
                    }
                }
                // The adapter shows onlineBuddies only. With 5 friends of whom 2 are online, the
                // grid shows 2 cells. With 0 online, the grid is hidden and the empty text shown
                // even though allFriends holds 5.
                activity.gridView.setNumColumns(3);
                activity.gridView.setAdapter(null);
                if (activity.onlineBuddies.size() > 0) {
                    activity.gridView.setVisibility(View.VISIBLE);
                    activity.noDataText.setVisibility(View.GONE);
                    // currentAdapter is replaced only in this branch, so after an all-offline
                    // reply it still points at the previous adapter.
                    activity.currentAdapter = activity.new BuddyAdapter(activity.getApplicationContext(), activity.onlineBuddies);
                    activity.gridView.setAdapter(activity.currentAdapter);
                    activity.searchEdit.setVisibility(View.VISIBLE);
                } else {
                    activity.searchEdit.setVisibility(View.GONE);
                    activity.gridView.setVisibility(View.GONE);
                    activity.noDataText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1) {
            // Unlike other codes, obj must already be a JSONObject. The cast is outside the try,
            // so any other type would throw out of handleMessage.
            JSONObject jsonObject = (JSONObject) message.obj;
            try {
                String tittle = jsonObject.getString(JsonKeys.titleKey);
                String message_ = jsonObject.getString(JsonKeys.nameKey);
                activity.showInfoDialog(message_, tittle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 3) {
            // Three outcomes. With notifications on, the screen closes. Otherwise the cached store
            // data opens Store directly. With no cache, a request is sent.
            if (activity.gameConfig.isNotificationOn) {
                activity.runOnUiThread(new BuddiesNoOpTask(this));
                activity.finish();
                activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
            } else if (activity.gameConfig.tracker.storeData.length() > 0) {
                Intent intent = new Intent(activity, Store.class);
                intent.putExtra("DATA", activity.gameConfig.tracker.storeData.toString());
                intent.putExtra("isTableScreen", false);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            } else {
                // The loader stays up until a later reply block hides it.
                activity.showLoader(activity.getResources().getString(R.string.PleaseWait));
                MessageSender.send(new JSONObject(),
                        MessageTypes.csnewCode);
            }
        }
        if (message.what == 1038) {
            // Only clears the search field; the grid and its adapter are not touched here.
            activity.searchEdit.setText("");
        }
        // This block is the same as the earlier 1065 block, and runs only if that block did not
        // open Store.
        if (message.what == 1065 && !storeOpened) {
            activity.hideLoader();
            try {
                JSONObject jobj = new JSONObject(message.obj.toString());
                activity.gameConfig.tracker.storeData = jobj;
                Intent intent = new Intent(activity, Store.class);
                intent.putExtra("DATA", jobj.toString());
                intent.putExtra("isTableScreen", false);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1073) {
            activity.hideLoader();
            try {
                JSONObject jobj = new JSONObject(message.obj.toString());
                if (jobj.getBoolean(JsonKeys.successKey)) {
                    JSONObject infoObj = jobj.getJSONObject(JsonKeys.dataKey);
                    // A payload with "no_knock" on a non-private table goes to showTableInfoDialog
                    // with the raw text. Every other success uses the User Info dialog below,
                    // which covers both private and public tables.
                    if (infoObj.has("no_knock") && infoObj.getInt(JsonKeys.privateKey) == 0) {
                        activity.showTableInfoDialog(message.obj.toString());
                    } else {
                        String tableData = message.obj.toString();
                        // The dialog is built and sized once and then reused; later messages only
                        // update its texts and listeners.
                        if (activity.tertiaryDialog == null) {
                            activity.tertiaryDialog = new Dialog(activity, R.style.Theme_Transparent);
                            activity.tertiaryDialog.setContentView(R.layout.activity_dialog);
                            activity.tertiaryDialog.setCancelable(false);
                            TextView titleText = (TextView) activity.tertiaryDialog.findViewById(R.id.dialog_title);
                            // spareTitleText points at dialog_message, spareMessageText at
                            // dialog_btn1 (the go button) and spareButtonText at dialog_btn2 (the
                            // close button).
                            activity.spareTitleText = (TextView) activity.tertiaryDialog.findViewById(R.id.dialog_message);
                            activity.spareMessageText = (TextView) activity.tertiaryDialog.findViewById(R.id.dialog_btn1);
                            activity.spareButtonText = (TextView) activity.tertiaryDialog.findViewById(R.id.dialog_btn2);
                            titleText.setTypeface(activity.gameConfig.boldTypeface);
                            activity.spareTitleText.setTypeface(activity.gameConfig.boldTypeface);
                            activity.spareMessageText.setTypeface(activity.gameConfig.boldTypeface);
                            activity.spareButtonText.setTypeface(activity.gameConfig.boldTypeface);
                            titleText.setText("User Info");
                            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes are raw pixels scaled
                            // for the screen by scaleWidth and scaleHeight.
                            titleText.setTextSize(0, activity.scaleWidth(36));
                            activity.spareTitleText.setTextSize(0, activity.scaleWidth(30));
                            activity.spareMessageText.setTextSize(0, activity.scaleWidth(24));
                            activity.spareButtonText.setTextSize(0, activity.scaleWidth(24));
                            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.tertiaryDialog
                                    .findViewById(R.id.dialog_frame1).getLayoutParams();
                            frameParams.height = activity.scaleHeight(360);
                            frameParams.width = activity.scaleWidth(600);
                            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) activity.tertiaryDialog
                                    .findViewById(R.id.dialog_line).getLayoutParams();
                            lineParams.height = activity.scaleHeight(8);
                            lineParams.width = activity.scaleWidth(400);
                            ((FrameLayout.LayoutParams) activity.tertiaryDialog.findViewById(R.id.dialog_linear)
                                    .getLayoutParams()).bottomMargin = activity.scaleWidth(30);
                            LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) activity.tertiaryDialog
                                    .findViewById(R.id.dialog_btn1).getLayoutParams();
                            okParams.width = activity.scaleWidth(152);
                            okParams.height = activity.scaleHeight(60);
                            LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) activity.tertiaryDialog
                                    .findViewById(R.id.dialog_btn2).getLayoutParams();
                            cancelParams.width = activity.scaleWidth(152);
                            cancelParams.height = activity.scaleHeight(60);
                            cancelParams.leftMargin = activity.scaleWidth(30);
                            ((LinearLayout.LayoutParams) activity.tertiaryDialog.findViewById(R.id.dialog_title)
                                    .getLayoutParams()).topMargin = activity.scaleHeight(30);
                            // The close listener does not depend on the table, so it is attached
                            // only when the dialog is first built.
                            activity.spareButtonText.setOnClickListener(new BuddiesFriendTableCloseClickListener(activity));
                        }
                        // btn1 is re-enabled on each show, whatever state an earlier use left it
                        // in.
                        activity.spareMessageText.setEnabled(true);
                        JSONObject tableInfo = new JSONObject(tableData).getJSONObject(JsonKeys.dataKey);
                        Long bootValue = tableInfo.getLong(JsonKeys.bootValueKey);
                        // A non-zero private value hides the go button and turns btn2 into OK with
                        // the private-table text. A public table shows the formatted boot value
                        // and offers Go to table or Cancel.
                        if (tableInfo.getInt(JsonKeys.privateKey) != 0) {
                            String privateText = activity.friendName + " playing on a private table. You can not join private table!";
                            activity.spareTitleText.setText(privateText);
                            activity.spareButtonText.setText(activity.getResources().getString(R.string.OK));
                            activity.spareMessageText.setVisibility(View.GONE);
                        } else {
                            activity.spareTitleText.setText(activity.getResources()
                                    .getString(R.string.This_user_playing_on_a_table_with_intial_boot_value_of)
                                    + activity.gameConfig.formatNumber(tableInfo.getLong(JsonKeys.bootValueKey)) + ".");
                            activity.spareMessageText.setVisibility(View.VISIBLE);
                            activity.spareMessageText.setText(activity.getResources().getString(R.string.GoToTable));
                            activity.spareButtonText.setText(activity.getResources().getString(R.string.Cancel));
                        }
                        // Rebuilt on every message, so the go button always carries this reply's
                        // boot value and payload rather than those of the first table shown.
                        activity.spareMessageText.setOnClickListener(new BuddiesGoToTableClickListener(activity, bootValue, tableData));
                        // Shown only while the activity is alive and the dialog is not already up,
                        // which avoids showing a window on a finishing activity or showing it
                        // twice.
                        if (!activity.isFinishing() && activity.tertiaryDialog != null && !activity.tertiaryDialog.isShowing()) {
                            activity.tertiaryDialog.show();
                        }
                    }
                } else {
                    // An unsuccessful reply shows the server's message in an Info dialog.
                    activity.showInfoDialog(jobj.getString(JsonKeys.messageKey),
                            activity.getResources().getString(R.string.Info));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 501) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                // The conversation id is read from the title key of the payload and handed to the
                // activity.
                String conversationId = jsonObject.getString(JsonKeys.titleKey).toString();
                Logger.log("------>" + message.obj.toString());
                activity.openBuddyChat(conversationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 500) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                String userId = jsonObject.getString(JsonKeys.friendIdKey).toString();
                String userName = jsonObject.getString(JsonKeys.usernameKey).toString();
                Intent intent = new Intent(activity, Chat_screen.class);
                // The activity's isLoading value is passed as isFromTable; buddyChat true and
                // openFrom false set how Chat_screen opens.
                intent.putExtra("isFromTable", activity.isLoading);
                intent.putExtra("buddyChat", true);
                intent.putExtra("openFrom", false);
                intent.putExtra(JsonKeys.idKey, userId);
                intent.putExtra(JsonKeys.usernameKey, userName);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (message.what == 2511) {
            // Sends an empty request with bulCode and shows no loader.
            MessageSender.send(new JSONObject(),
                    MessageTypes.bulCode);
        }
        if (message.what == 505) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                final String friendID = jsonObject.getString(JsonKeys.friendIdKey).toString();
                jsonObject.getString(JsonKeys.usernameKey);
                try {
                    // The remove-confirmation dialog is built once and reused; the cancel listener
                    // does not depend on the friend, so it is set only then.
                    if (activity.secondaryDialog == null) {
                        activity.secondaryDialog = new Dialog(activity, R.style.Theme_Transparent);
                        activity.secondaryDialog.setContentView(R.layout.activity_dialog);
                        activity.secondaryDialog.setCancelable(false);
                        TextView titleText = (TextView) activity.secondaryDialog.findViewById(R.id.dialog_title);
                        TextView messageText = (TextView) activity.secondaryDialog.findViewById(R.id.dialog_message);
                        activity.extraText = (TextView) activity.secondaryDialog.findViewById(R.id.dialog_btn1);
                        TextView cancelButton = (TextView) activity.secondaryDialog.findViewById(R.id.dialog_btn2);
                        titleText.setTypeface(activity.gameConfig.boldTypeface);
                        messageText.setTypeface(activity.gameConfig.boldTypeface);
                        activity.extraText.setTypeface(activity.gameConfig.boldTypeface);
                        cancelButton.setTypeface(activity.gameConfig.boldTypeface);
                        activity.extraText.setText(R.string.Remove);
                        cancelButton.setText(R.string.Cancel);
                        titleText.setText(R.string.RemoveBuddy);
                        messageText.setText(activity.getResources().getString(R.string.Are_you_sure_want_to_remove));
                        titleText.setTextSize(0, activity.scaleWidth(36));
                        messageText.setTextSize(0, activity.scaleWidth(30));
                        activity.extraText.setTextSize(0, activity.scaleWidth(24));
                        cancelButton.setTextSize(0, activity.scaleWidth(24));
                        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.secondaryDialog
                                .findViewById(R.id.dialog_frame1).getLayoutParams();
                        frameParams.height = activity.scaleHeight(360);
                        frameParams.width = activity.scaleWidth(600);
                        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) activity.secondaryDialog
                                .findViewById(R.id.dialog_line).getLayoutParams();
                        lineParams.height = activity.scaleHeight(8);
                        lineParams.width = activity.scaleWidth(400);
                        ((FrameLayout.LayoutParams) activity.secondaryDialog.findViewById(R.id.dialog_linear)
                                .getLayoutParams()).bottomMargin = activity.scaleWidth(30);
                        LinearLayout.LayoutParams removeParams = (LinearLayout.LayoutParams) activity.secondaryDialog
                                .findViewById(R.id.dialog_btn1).getLayoutParams();
                        removeParams.width = activity.scaleWidth(152);
                        removeParams.height = activity.scaleHeight(60);
                        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) activity.secondaryDialog
                                .findViewById(R.id.dialog_btn2).getLayoutParams();
                        cancelParams.width = activity.scaleWidth(152);
                        cancelParams.height = activity.scaleHeight(60);
                        cancelParams.leftMargin = activity.scaleWidth(30);
                        ((LinearLayout.LayoutParams) activity.secondaryDialog.findViewById(R.id.dialog_title)
                                .getLayoutParams()).topMargin = activity.scaleHeight(30);
                        cancelButton.setOnClickListener(new BuddiesRemoveBuddyCancelClickListener(activity));
                    }
                    // The Remove listener is replaced on every message so that it acts on this
                    // message's friendID, not the one from the first time the dialog was shown.
                    activity.extraText.setOnClickListener(new RemoveBuddyListener(activity, friendID));
                    // Same guard as the table dialog: no show on a finishing activity and no
                    // second show.
                    if (!activity.isFinishing() && activity.secondaryDialog != null && !activity.secondaryDialog.isShowing()) {
                        activity.secondaryDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1006) {
            activity.hideLoader();
            try {
                JSONObject jObj = new JSONObject(message.obj.toString());
                if (jObj.getBoolean(JsonKeys.successKey)) {
                    // With notifications off, the game opens as a new PlayingActivity carrying the
                    // reply. Otherwise the reply is forwarded to the running game's handler. The
                    // buddies screen finishes in both cases.
                    if (!activity.gameConfig.isNotificationOn) {
                        Intent intent = new Intent(activity.getApplicationContext(), PlayingActivity.class);
                        intent.putExtra("DATA", message.obj.toString());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
                        activity.finish();
                    } else {
                        Message msg = new Message();
                        // A copy is sent because the Looper recycles the original Message after
                        // this callback returns; sending the in-flight instance would fail.
                        msg.copyFrom(message);
                        // gameHandler is static. When it is null the reply is dropped, but the
                        // screen still finishes.
                        if (PlayingActivity.gameHandler != null) {
                            PlayingActivity.gameHandler.sendMessage(msg);
                        }
                        activity.finish();
                        activity.overridePendingTransition(R.anim.none, R.anim.activity_gone);
                    }
                } else {
                    // On failure the server's message is shown and the screen stays open.
                    String msgKey = jObj.getString(JsonKeys.messageKey);
                    activity.showInfoDialog(msgKey, activity.getResources().getString(R.string.Message));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (message.what == 1090) {
            activity.hideLoader();
            // The unread count is reset on every 1090 reply, even when no message screen is
            // opened.
            activity.gameConfig.unreadChatCount = 0;
            if (activity.isMessagePending) {
                activity.showMessageScreen(message.obj.toString());
            }
        }
        // Incoming chat lines are handled only while a message list adapter exists.
        if (message.what == 1072) {
            if (activity.messageAdapter != null) {
                activity.gameConfig.unreadChatCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    JSONObject jObj = jsonObject.getJSONObject("data");
                    String friendID = jObj.getString("fuid");
                    // Only lines from the friend whose chat is open (pendingChatUserId) are
                    // appended; others are ignored here, though the unread count was still reset.
                    if (friendID.equals(activity.pendingChatUserId)) {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.imageUrl = jObj.getString("pp");
                        chatMessage.message = jObj.getString("m");
                        chatMessage.userName = jObj.getString("fun");
                        // The timestamp is the device's current time, not a value from the
                        // payload. With the GMT zone, the Z pattern writes a +0000 offset at the
                        // end.
                        DateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String time = mSimpleDateFormat.format(Calendar.getInstance().getTime());
                        Logger.log("<<<<<< CURRENT TIME:: " + time);
                        chatMessage.time = time;
                        activity.messages.add(chatMessage);
                        if (activity.messageAdapter != null) {
                            activity.messageAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (message.what == 69) {
            // The raw payload text goes to the activity's buddy request dialog.
            activity.showBuddyRequestDialog(message.obj.toString());
        }
        // Returning false lets the Handler also run its own handleMessage for every message.
        return false;
    }
}
