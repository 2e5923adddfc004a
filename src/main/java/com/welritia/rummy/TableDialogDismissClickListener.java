/*
 * Click listener that closes the dialog it was built with and does nothing else on click.
 */
package com.welritia.rummy;

import android.app.Dialog;
import android.view.View;

final class TableDialogDismissClickListener implements View.OnClickListener {
final Dialog dialog;
final PlayingActivity activity;

 TableDialogDismissClickListener(PlayingActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
 }

 public final void onClick(View view) {
    this.dialog.dismiss();
 }
}
