/*
 * Moves the cursor of the name field to the end of its text each time the field is tapped.
 */
package com.welritia.rummy;

import android.view.View;

final class ProfileNameClickListener implements View.OnClickListener {
    final Activity_Profile profile;

    ProfileNameClickListener(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {

        profile.name_text.setSelection(profile.name_text.getText().length());
    }
}
