/*
 * Handles the "no" button of a confirmation dialog. It copies uid, name and username from the data
 * object of the given message into a new request with blocked set to 0, sends it, and then
 * dismisses the dialog.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

final class ProfileConfirmNoListener implements View.OnClickListener {
    final Activity_Profile profile;
    final JSONObject object;
    final Dialog dialog;

    ProfileConfirmNoListener(Activity_Profile profile, JSONObject object, Dialog dialog) {
        this.profile = profile;
        this.object = object;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            JSONObject blockObj = new JSONObject();
            // getJSONObject and getString throw when a key is missing; the catch then skips the
            // send but not the dismiss below.
            blockObj.put(JsonKeys.uid, object.getJSONObject(JsonKeys.data).getString(JsonKeys.uid));
            blockObj.put(JsonKeys.name, object.getJSONObject(JsonKeys.data).getString(JsonKeys.name));
            blockObj.put(JsonKeys.username, object.getJSONObject(JsonKeys.data).getString(JsonKeys.username));
            // Zero is the only value that differs from ProfileConfirmYesListener, which sends 1.
            blockObj.put(JsonKeys.blocked, 0);

            MessageSender.send(blockObj, MessageTypes.hallrCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the dialog closes even when nothing was sent.
        dialog.dismiss();
    }
}
