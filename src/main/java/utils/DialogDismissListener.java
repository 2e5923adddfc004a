/*
 * Click handler for the OK button of the maintenance notice dialog; it dismisses that dialog only
 * if it is non-null and still showing.
 */
package utils;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the given dialog when its button is clicked.
 */
final class DialogDismissListener implements View.OnClickListener {
    final Dialog dialog;
    final ConnectionManager manager;

    DialogDismissListener(ConnectionManager manager, Dialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
