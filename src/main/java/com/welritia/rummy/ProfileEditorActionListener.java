/*
 * Sends a chat line when the keyboard's send action fires on the message field. The trimmed text
 * goes into the local message list at once, with the player's avatar, stored name and a GMT
 * timestamp, so it shows before the server answers. The same text is then sent addressed to the
 * profile's player, the field is cleared and the keyboard is hidden. The steps match
 * ProfileSendClickListener, with the keyboard hide added.
 */
package com.welritia.rummy;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import app.config.ChatMessage;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;

final class ProfileEditorActionListener implements TextView.OnEditorActionListener {
    final Activity_Profile profile;

    ProfileEditorActionListener(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returns true for the send action even when nothing is sent, so the event counts as
        // handled; any other action returns false and gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {

            // Whitespace-only input is ignored, for example "   " trims to length 0.
            if (profile.edtMessage.getText().toString().trim().length() > 0) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.imageUrl = profile.displayConfig.myAvatar;
                chatMessage.message = profile.edtMessage.getText().toString().trim();
                chatMessage.userName = PreferenceManager.getPlayerName();

                DateFormat df;
                df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                // With the zone set to GMT, the Z part of the pattern always prints +0000,
                // whatever the device zone is.
                df.setTimeZone(TimeZone.getTimeZone("GMT"));

                String gmttime = df.format(Calendar.getInstance().getTime());
                Logger.log("<<<<<< CURRENT TIME:: " + gmttime);

                chatMessage.time = gmttime;
                profile.messageArrayList.add(chatMessage);
                // The adapter is null once ProfileCloseChatListener has closed the chat; the line
                // is still added to the list.
                if (profile.chatAdapter != null) {
                    profile.chatAdapter.notifyDataSetChanged();
                }
                JSONObject mObj = new JSONObject();

                try {
                    mObj.put(JsonKeys.toUserId, profile.playerIdString);
                    // Reads the field again instead of reusing chatMessage.message; both hold the
                    // same trimmed text, because nothing changes the field in between.
                    mObj.put(JsonKeys.message, profile.edtMessage.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MessageSender.send(mObj, MessageTypes.pcCode);
                // Clearing has to come after the text is read into the request above.
                profile.edtMessage.setText("");
                InputMethodManager imm = (InputMethodManager) profile.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
                imm.hideSoftInputFromWindow(profile.edtMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
        return false;
    }
}
