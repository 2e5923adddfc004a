/*
 * Dispatches handler messages for the profile screen by their what code. Each code is checked in a
 * separate if rather than an else-if chain. The branches show or hide the progress overlay; update
 * the name, avatar or profile from the JSON text in obj; add incoming chat lines; or open the
 * store or avatar screens. Unless the screen was opened from the dashboard, every message except
 * 69 is also copied to PlayingActivity's handler when that handler exists and notifications are
 * on.
 */
package com.welritia.rummy;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import app.config.ChatMessage;
import utils.JsonKeys;
import utils.Logger;
import utils.PreferenceManager;

final class ProfileMessageCallback implements Handler.Callback {
    final Activity_Profile profile;

    ProfileMessageCallback(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final boolean handleMessage(final Message msg) {

        // 70 shows the progress overlay with the reconnect text; 71 and 1006 only hide it.
        if (msg.what == 70) {
            profile.showProgress(profile.getString(R.string.Re_establishing_lost_connection));
        }

        if (msg.what == 71 || msg.what == 1006) {
            Activity_Profile.hideProgress(profile);
        }

        if (msg.what == 42) {
            try {
                JSONObject data = new JSONObject(msg.obj.toString());
                // The "" + forces a string even when the username value is a number or another
                // JSON type.
                PreferenceManager.setPlayerName("" + data.getJSONObject(JsonKeys.data).get(JsonKeys.username));
                profile.usernameText.setText("" + data.getJSONObject(JsonKeys.data).get(JsonKeys.username).toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Progress is hidden even when parsing fails.
            Activity_Profile.hideProgress(profile);
        }

        if (msg.what == 22) {
            // load the image
            profile.loadAvatar(profile.displayConfig.baseUrl + profile.displayConfig.myAvatar);
        }

        if (msg.what == 1090) {
            Activity_Profile.hideProgress(profile);
            profile.displayConfig.unreadChatCount = 0;
            try {
                // The chat dialog opens only while isMessageSend is set. ProfileCloseChatListener
                // clears that flag, so a reply after closing only hides progress and resets the
                // count.
                if (profile.isMessageSend) {
                    profile.showBuddyChatDialog(msg.obj.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (msg.what == 1072) {
            // With no adapter the line is ignored, and the unread count is not reset.
            if (profile.chatAdapter != null) {

                profile.displayConfig.unreadChatCount = 0;

                try {
                    JSONObject data = new JSONObject(msg.obj.toString());
                    JSONObject jo_data = data.getJSONObject("data");
                    String from_user_id = jo_data.getString("fuid");
                    // Lines from other senders are skipped. For example, fuid "a" against a
                    // playerIdString of "b" adds nothing.
                    if (from_user_id.equals(profile.playerIdString)) {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.imageUrl = jo_data.getString("pp");
                        chatMessage.message = jo_data.getString("m");
                        chatMessage.userName = jo_data.getString("fun");

                        DateFormat df;
                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        df.setTimeZone(TimeZone.getTimeZone("GMT"));

                        // The stored time is the arrival time on this device, not a time taken
                        // from the payload.
                        String gmttime = df.format(Calendar.getInstance().getTime());
                        Logger.log("<<<<<< CURRENT TIME:: " + gmttime);

                        chatMessage.time = gmttime;
                        profile.messageArrayList.add(chatMessage);
                        if (profile.chatAdapter != null) {
                            profile.chatAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (msg.what == 1004) {
            Activity_Profile.hideProgress(profile);
            try {
                // populateProfile below runs even if this block throws. If parsing fails, it gets
                // the previous profileObject; if the data or picture key is missing, it gets the
                // new object with the old avatar.
                profile.profileObject = new JSONObject(msg.obj.toString());
                String profilePic = profile.profileObject.getJSONObject(JsonKeys.data).getString(JsonKeys.profilePic);
                profile.displayConfig.myAvatar = profilePic;
            } catch (Exception e) {
                e.printStackTrace();
            }

            profile.populateProfile(profile.profileObject);
        }

        if (msg.what == 1065) {
            Activity_Profile.hideProgress(profile);

            try {
                JSONObject sData = new JSONObject(msg.obj.toString());

                // The store payload is kept on the tracker and also passed to Store as a string
                // extra.
                profile.displayConfig.tracker.storeData = sData;

                Intent intent = new Intent(profile, Store.class);
                intent.putExtra("DATA", sData.toString());
                intent.putExtra("isTableScreen", false);
                profile.startActivity(intent);
                profile.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (msg.what == 1025) {
            Activity_Profile.hideProgress(profile);
            Intent in = new Intent(profile.getApplicationContext(), Activity_AvtarSelection.class);
            profile.startActivity(in);
            profile.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            // finish follows startActivity, so the profile screen is removed once avatar selection
            // opens, and the second transition animates the closing screen.
            profile.finish();
            profile.overridePendingTransition(R.anim.none, R.anim.activity_gone);

        }


        // forward to the table screen if it is active
        if (!profile.fromDashboard && msg.what != 69) {
            if (PlayingActivity.gameHandler != null && profile.displayConfig.isNotificationOn) {
                Message m = new Message();
                // The fields are copied into a fresh Message because msg is still being dispatched
                // by this handler and cannot be queued again.
                m.copyFrom(msg);
                PlayingActivity.gameHandler.sendMessage(m);
            }
        }

        // 69 is handled only here and is never forwarded.
        if (msg.what == 69) {
            profile.showBuddyRequestDialog(msg.obj.toString());
        }


        // Returning false lets the Handler also run its own handleMessage for every code.
        return false;
    }
}
