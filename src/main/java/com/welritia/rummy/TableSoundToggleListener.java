/*
 * Sound switch listener: checked unmutes and unchecked mutes. Each change writes the value both
 * through PreferenceManager.setMuted and to the static SoundManager.muted field, so the two always
 * agree.
 */
package com.welritia.rummy;

import android.widget.CompoundButton;

import utils.PreferenceManager;

final class TableSoundToggleListener
implements CompoundButton.OnCheckedChangeListener {
    private PlayingActivity activity;

    TableSoundToggleListener(PlayingActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            PreferenceManager.setMuted(false);
            SoundManager.muted = false;
            return;
        }
        PreferenceManager.setMuted(true);
        SoundManager.muted = true;
    }
}
