/*
 * Shows the activity's statusText while the attached checkbox is checked and hides it when
 * unchecked, reacting to each checked-state change.
 */
package com.welritia.rummy;

import android.widget.CompoundButton;

final class StandUpToggleListener
implements CompoundButton.OnCheckedChangeListener {
    private PlayingActivity activity;

    StandUpToggleListener(PlayingActivity activity) {
        this.activity = activity;
    }

    /**
     * The status text follows the checkbox: 0 is View.VISIBLE and 8 is View.GONE.
     */
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.activity.statusText.setVisibility(0);
            // Returning here stops the hide call below from running when the box is checked.
            return;
        }
        this.activity.statusText.setVisibility(8);
    }
}
