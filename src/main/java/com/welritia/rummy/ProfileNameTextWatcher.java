/*
 * Keeps the cursor of the name field at the end of its text. The cursor is moved there before each
 * change and again after it.
 */
package com.welritia.rummy;

import android.text.Editable;
import android.text.TextWatcher;

final class ProfileNameTextWatcher implements TextWatcher {
    final Activity_Profile profile;

    ProfileNameTextWatcher(Activity_Profile profile) {
        this.profile = profile;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        profile.name_text.setSelection(profile.name_text.getText().length());
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        profile.name_text.setSelection(profile.name_text.getText().length());
    }
}
