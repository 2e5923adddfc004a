/*
 * Dispatches each message on the leaderboard screen's handler by its what code, parsing the JSON
 * text in msg.obj and writing the results into fields of the owning Leaderboard: the player
 * arrays, dialogs, friend and thread ids and the chat list. Several codes work as pairs. 501
 * stores a friend and asks for that friend's table info, and 1073 turns such a reply into a
 * dialog. 500 sets awaitingReply and asks for a chat thread, 1090 opens the chat only while that
 * flag holds, and 1072 appends live messages to it. The click listeners attached here read owner
 * fields later, so those fields must be set before the user taps.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.LeaderboardAdapter;
import app.config.ChatMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;

/**
 * Handles every server message for this screen. Each code is checked with its own if, not else-if.
 * It always returns false.
 */
final class LeaderboardMessageHandler implements Handler.Callback {
    /**
     * The Leaderboard whose fields every branch reads and writes; the handler keeps no state of
     * its own between messages.
     */
    final Leaderboard owner;

    LeaderboardMessageHandler(Leaderboard leaderboard) {
        owner = leaderboard;
    }

    /**
     * Returning false lets the Handler go on to run its own handleMessage after this callback, as
     * Android's Handler does with a Callback that does not claim the message.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // Codes 70 and 71 show and hide the reconnect wait dialog.
        if (msg.what == 70)
            owner.showLoading(owner.getString(R.string.Re_establishing_lost_connection));
        // Any code 71 hides the dialog, whether or not a code 70 showed it.
        if (msg.what == 71) {
            owner.hideLoading();
        }
        // Code 1037 carries the leaderboard in data.resp.
        if (msg.what == 1037) {

            // The loading dialog is hidden before parsing, so it disappears even when the reply
            // then fails to parse.
            owner.hideLoading();
            try {
                String jsonString = msg.obj.toString();

                JSONObject json = new JSONObject(jsonString);
                JSONObject data = json.getJSONObject(JsonKeys.DATA);

                // A missing resp array throws here, before any array is replaced, so the list
                // keeps showing the previous reply.
                JSONArray responseArray = data.getJSONArray("resp");
                if (responseArray.length() > 0) {
                    // All eight arrays are recreated with the reply's length. Index i in each
                    // refers to the same player, and code 509 relies on this.
                    owner.ids = new String[responseArray.length()];
                    owner.names = new String[responseArray.length()];
                    owner.userIds = new String[responseArray.length()];
                    owner.pictures = new String[responseArray.length()];
                    owner.chipAmounts = new String[responseArray.length()];
                    owner.ranks = new String[responseArray.length()];

                    owner.fbIds = new String[responseArray.length()];
                    owner.statuses = new String[responseArray.length()];

                    // If an entry throws partway, the owner arrays are already the new ones, and
                    // entries from that index on stay null while the old adapter keeps its old
                    // arrays. Code 509 then indexes these new arrays.
                    for (int i = 0; i < responseArray.length(); i++) {
                        owner.emptyText.setVisibility(View.GONE);
                        // ids is filled from the value stored under JsonKeys.chips in each entry.
                        owner.ids[i] = responseArray.getJSONObject(i).getString(JsonKeys.chips);
                        owner.names[i] = responseArray.getJSONObject(i).getString(JsonKeys.FRIEND_NAME);
                        owner.userIds[i] = responseArray.getJSONObject(i).getString(JsonKeys.USER_ID);
                        owner.fbIds[i] = responseArray.getJSONObject(i).getString(JsonKeys.FB_ID);
                        owner.pictures[i] = responseArray.getJSONObject(i).getString(JsonKeys.PICTURE);
                        owner.chipAmounts[i] = responseArray.getJSONObject(i).getJSONObject(JsonKeys.CHIP_INFO).getString(JsonKeys.CHIP_AMOUNT);
                        // A missing key in any entry throws before setAdapter, so the list is not
                        // updated for that reply.
                        owner.ranks[i] = responseArray.getJSONObject(i).getJSONObject(JsonKeys.RANK_INFO).getString(JsonKeys.RANK);
                        owner.statuses[i] = responseArray.getJSONObject(i).getString(JsonKeys.STATUS);
                    }

                    if (owner.ids != null && owner.names != null && owner.userIds != null && owner.pictures != null && owner.chipAmounts != null && owner.ranks != null) {

                        boolean fbFilter = false;

                        // The adapter's flag follows the checked radio button, not filterFriends.
                        if (owner.radioGroup.getCheckedRadioButtonId() == R.id.radio0)
                            fbFilter = true;
                        else
                            fbFilter = false;

                        // The adapter gets the arrays themselves plus the activity, isFromTable
                        // and statuses; fbIds is not passed and stays only on the owner, for code
                        // 509.
                        owner.listAdapter = new LeaderboardAdapter(owner.ids, owner.names, owner.userIds, owner.pictures, owner.chipAmounts, owner.ranks, fbFilter, owner, owner.isFromTable, owner.statuses);
                        owner.leaderboardList.setAdapter(owner.listAdapter);
                    } else {
                        owner.emptyText.setVisibility(View.VISIBLE);
                        owner.leaderboardList.setAdapter(null);
                    }
                } else {
                    // An empty resp shows the empty text and clears the list.
                    owner.emptyText.setVisibility(View.VISIBLE);
                    owner.leaderboardList.setAdapter(null);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Code 1065 carries store data and opens the Store screen with it.
        if (msg.what == 1065) {
            owner.hideLoading();
            try {
                String jsonString = msg.obj.toString();
                JSONObject json = new JSONObject(jsonString);

                // The store reply is cached on the tracker, so LeaderboardBuyChipsClickListener can open Store later
                // without asking again.
                owner.gameState.tracker.storeData = json;

                Intent intent = new Intent(owner, Store.class);
                // The reply is passed to Store as its JSON text, and isTableScreen false marks the
                // Store as opened from this screen rather than from a table.
                intent.putExtra("DATA", json.toString());
                intent.putExtra("isTableScreen", false);
                owner.startActivity(intent);
                owner.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Code 1090 resets unreadChatCount. The chat screen opens only while awaitingReply is set,
        // and LeaderboardChatCloseClickListener clears it on close.
        if (msg.what == 1090) {
            // 1090 also hides the loading dialog that code 500 showed before sending its request.
            owner.hideLoading();
            owner.gameState.unreadChatCount = 0;
            if (owner.awaitingReply) {
                owner.showMessageScreen(msg.obj.toString());
            }
        }
        // Code 1073 carries a friend's table info: a success flag, then data with the table type
        // and boot value.
        if (msg.what == 1073) {
            owner.hideLoading();

            try {
                String reponseJson = msg.obj.toString();
                JSONObject json = new JSONObject(reponseJson);
                // A missing success key throws, and the catch below takes any Exception, so no
                // dialog appears for such a reply.
                boolean success = json.getBoolean(JsonKeys.SUCCESS);
                if (success) {
                    JSONObject data = json.getJSONObject(JsonKeys.DATA);
                    // A table with no_knock and type 0 gets the user info dialog. Anything else
                    // gets the generic table dialog built below.
                    if (data.has("no_knock") && data.getInt(JsonKeys.TABLE_TYPE) == 0) {
                        owner.showUserInfoDialog(msg.obj.toString());
                    } else {

                        // The whole reply text is passed to LeaderboardGoToTableClickListener,
                        // which parses it again on click to read data's user id for the join.
                        String reponse = msg.obj.toString();

                        String message = "";
                        int type = 0;
                        final long bootvalue;

                        json = new JSONObject(reponse);
                        JSONObject data1 = json.getJSONObject(JsonKeys.DATA);

                        // The boot value is captured for LeaderboardGoToTableClickListener, which compares it with
                        // gameState.chips.
                        long bootValue = data1.getLong(JsonKeys.BOOT_VALUE);
                        bootvalue = bootValue;

                        // For example, type 0 without no_knock reaches here and gets GoToTable and
                        // Cancel; type 2 gets only OK, whatever no_knock says.
                        type = data1.getInt(JsonKeys.TABLE_TYPE);

                        // Each 1073 reply builds a new Dialog and overwrites tableInfoDialog, so
                        // the close and GoToTable listeners dismiss whichever dialog was stored
                        // last.
                        owner.tableInfoDialog = new Dialog(owner, R.style.Theme_Transparent);
                        owner.tableInfoDialog.setContentView(R.layout.activity_dialog);
                        // The dialog cannot be cancelled with Back, so only b1 or b2 closes it.
                        owner.tableInfoDialog.setCancelable(false);

                        TextView title = (TextView) owner.tableInfoDialog.findViewById(R.id.dialog_title);
                        title.setTypeface(owner.gameState.boldTypeface);
                        TextView msgTextView = (TextView) owner.tableInfoDialog.findViewById(R.id.dialog_message);
                        msgTextView.setTypeface(owner.gameState.boldTypeface);
                        TextView b1 = (TextView) owner.tableInfoDialog.findViewById(R.id.dialog_btn1);
                        TextView b2 = (TextView) owner.tableInfoDialog.findViewById(R.id.dialog_btn2);
                        b1.setTypeface(owner.gameState.boldTypeface);
                        b2.setTypeface(owner.gameState.boldTypeface);

                        title.setText("User Info");
                        // A non-zero table type shows only the OK button (b2) and hides GoToTable.
                        if (type != 0) {

                            // friendName is the one stored by the last code 501 message.
                            message = "" + owner.friendName + " playing on a private table. You can not join private table!";
                            msgTextView.setText(String.valueOf(message));

                            b2.setText(R.string.OK);
                            b1.setVisibility(View.GONE);
                        } else {
                            // The boot value is appended directly after the resource text and
                            // followed by a period, so a boot value of 500 makes the message end
                            // in "500.".
                            message = owner.getResources().getString(R.string.This_user_playing_on_a_table_with_intial_boot_value_of) + data1.get(JsonKeys.BOOT_VALUE) + ".";
                            msgTextView.setText(String.valueOf(message));

                            b1.setText(R.string.GoToTable);
                            b2.setText(R.string.cancel);
                        }

                        // Sizes are set in pixels, as returned by owner.scaleWidth.
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.scaleWidth(36));
                        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.scaleWidth(30));
                        b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.scaleWidth(24));
                        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.scaleWidth(24));

                        // These layout params are changed in place before show(), so the first
                        // layout of the dialog already uses them.
                        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) owner.tableInfoDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
                        lp1.height = owner.scaleHeight(360);
                        lp1.width = owner.scaleWidth(600);

                        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) owner.tableInfoDialog.findViewById(R.id.dialog_line).getLayoutParams();
                        lp2.height = owner.scaleHeight(8);
                        lp2.width = owner.scaleWidth(400);

                        if (type != 0) {
                            owner.tableInfoDialog.findViewById(R.id.dialog_message).getLayoutParams();
                            lp2.rightMargin = owner.scaleWidth(5);
                            lp2.leftMargin = owner.scaleWidth(5);
                        } else {
                            owner.tableInfoDialog.findViewById(R.id.dialog_message).getLayoutParams();
                            lp2.rightMargin = owner.scaleWidth(5);
                            lp2.leftMargin = owner.scaleWidth(5);
                        }
                        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)
                                owner.tableInfoDialog.findViewById(R.id.dialog_linear).getLayoutParams();
                        lp4.bottomMargin = owner.scaleHeight(30);

                        // b1 keeps these sizes even when it is GONE, so they take effect only for
                        // type 0 tables.
                        LinearLayout.LayoutParams lpB1 = (LinearLayout.LayoutParams)
                                owner.tableInfoDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
                        lpB1.width = owner.scaleWidth(152);
                        lpB1.height = owner.scaleHeight(60);

                        LinearLayout.LayoutParams lpB2 = (LinearLayout.LayoutParams)
                                owner.tableInfoDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
                        lpB2.width = owner.scaleWidth(152);
                        lpB2.height = owner.scaleHeight(60);
                        // The left margin is the gap between the two buttons when both are
                        // visible.
                        lpB2.leftMargin = owner.scaleWidth(30);

                        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams)
                                owner.tableInfoDialog.findViewById(R.id.dialog_title).getLayoutParams();
                        lp5.topMargin = owner.scaleHeight(30);

                        // b1 stays without a listener when hidden, but setting it anyway costs
                        // nothing; it captures this reply's boot value and text, not later ones.
                        b1.setOnClickListener(new LeaderboardGoToTableClickListener(owner, bootvalue, reponse));

                        b2.setOnClickListener(new LeaderboardTableInfoCloseClickListener(owner));

                        // A dialog is not shown on an activity that is finishing, whose window may
                        // already be going away.
                        if (!owner.isFinishing()) {
                            owner.tableInfoDialog.show();
                        }
                    }
                } else {
                    // An unsuccessful reply shows the server's message in a one-button dialog.
                    String message = json.getString(JsonKeys.MESSAGE);
                    owner.showMessageDialog(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Code 501 stores the friend's id and name for later dialogs and the join, then requests
        // that friend's table info.
        if (msg.what == 501) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                // friendId is kept for the table info request and any later join.
                owner.friendId = json.getString(JsonKeys.FRIEND_ID).toString();

                owner.friendName = json.getString(JsonKeys.FRIEND_NAME).toString();

                owner.requestFriendTableInfo(owner.friendId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // arg1 is a list position into fbIds and userIds. An out-of-range position or a missing
        // array is caught and ignored.
        if (msg.what == 509) {
            try {
                int position = msg.arg1;
                // The request type is always the constant JsonKeys.REQUEST_TYPE, which
                // LeaderboardGameRequestCallback later maps to "ask" or "send".
                owner.sendGameRequest(owner.fbIds[position], owner.userIds[position], JsonKeys.REQUEST_TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Code 500 opens a chat thread for a tapped friend.
        if (msg.what == 500) {

            // The loading dialog stays up until the 1090 reply hides it.
            owner.showLoading(owner.getResources().getString(R.string.PleaseWait));

            try {
                // awaitingReply is set before the request is sent, so the 1090 reply is allowed to
                // open the chat screen.
                owner.awaitingReply = true;
                JSONObject json = new JSONObject(msg.obj.toString());
                // threadId is kept so code 1072 can match live messages against it.
                owner.threadId = json.getString(JsonKeys.RESPONSE_THREAD_ID).toString();
                json.getString(JsonKeys.FRIEND_NAME);

                JSONObject data = new JSONObject();
                data.put(JsonKeys.THREAD_ID, owner.threadId);
                // Only the thread id is sent, under THREAD_ID, as a gcthCode message.
                MessageSender.send(data, MessageTypes.gcthCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!owner.isFromTable) {

            // Code 1006 is handled here only when the screen was not opened from a table.
            if (msg.what == 1006) {
                owner.hideLoading();
                try {
                    JSONObject res = new JSONObject(msg.obj.toString());
                    if (res.getBoolean(JsonKeys.SUCCESS)) {
                        if (!owner.gameState.isNotificationOn) {
                            // Without notifications, a new PlayingActivity is started with the
                            // full reply as DATA and this screen finishes.
                            Intent i = new Intent(owner.getApplicationContext(), PlayingActivity.class);
                            i.putExtra("DATA", msg.obj.toString());
                            owner.startActivity(i);
                            owner.overridePendingTransition(R.anim.none, R.anim.activity_gone);
                            owner.finish();
                        } else {

                            Message msg1 = new Message();
                            // A copy is sent because the incoming Message belongs to the current
                            // dispatch and is recycled after it.
                            msg1.copyFrom(msg);

                            // With no playing screen handler, the reply is dropped, but this
                            // screen still finishes.
                            if (PlayingActivity.gameHandler != null) {
                                PlayingActivity.gameHandler.sendMessage(msg1);
                            }

                            owner.finish();
                            owner.overridePendingTransition(R.anim.none, R.anim.activity_gone);

                        }
                    } else {
                        // A failed join shows the server's message and leaves the screen open.
                        String message = res.getString(JsonKeys.MESSAGE);
                        owner.showMessageDialog(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // From a table with notifications on, every message is copied to the playing screen,
        // whatever its code.
        if (owner.isFromTable) {
            // This forwarding comes after the code checks above, so a message such as 1037 is both
            // handled here and passed on.
            if (PlayingActivity.gameHandler != null) {
                if (owner.gameState.isNotificationOn) {
                    Message msg1 = new Message();
                    msg1.copyFrom(msg);
                    PlayingActivity.gameHandler.sendMessage(msg1);
                }
            }
        }

        // Code 1072 carries one live chat message in data.
        if (msg.what == 1072) {

            // Live messages are appended only while the chat screen has an adapter, and only when
            // fuid matches the open threadId.
            if (owner.messageAdapter != null) {
                owner.gameState.unreadChatCount = 0;
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // The message's data object replaces the outer one, and the keys fuid, pp, m
                    // and fun are read from it.
                    json = json.getJSONObject("data");

                    // fuid is compared with the threadId that code 500 stored, so messages from
                    // other threads are dropped.
                    if (json.getString("fuid").equals(owner.threadId)) {
                        ChatMessage cm = new ChatMessage();
                        cm.imageUrl = json.getString("pp");
                        cm.message = json.getString("m");
                        cm.userName = json.getString("fun");

                        // The arrival time is stamped locally in GMT, in the format parseDate
                        // reads.
                        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        // In GMT the Z pattern prints +0000 as the offset.
                        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Calendar cal = Calendar.getInstance();
                        String formattedTime = dateFormatter.format(cal.getTime());

                        Logger.log("<<<<<< CURRENT TIME:: " + formattedTime);

                        cm.time = formattedTime;

                        // messages is the list the chat adapter shows, so notifyDataSetChanged
                        // redraws it with the new entry.
                        owner.messages.add(cm);

                        if (owner.messageAdapter != null) {
                            owner.messageAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (msg.what == 69) {
            // creates popup when request comes
            owner.showBuddyRequestDialog(msg.obj.toString());
        }

        return false;
    }
}
