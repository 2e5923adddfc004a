/*
 * Shows its message as a short toast over the activity when run; 0 is Toast.LENGTH_SHORT.
 */
package com.welritia.rummy;

import android.widget.Toast;

final class TableToastTask implements Runnable {
final String message;
final PlayingActivity activity;

 TableToastTask(PlayingActivity activity, String message) {
    this.activity = activity;
    this.message = message;
 }

 public final void run() {
    Toast.makeText(this.activity, this.message, 0).show();
 }
}
