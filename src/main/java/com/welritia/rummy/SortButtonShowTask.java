/*
 * Shows and enables the sort button on the UI thread, but only while the hand holds cards; with an
 * empty hand the button is left as it is.
 */
package com.welritia.rummy;

final class SortButtonShowTask implements Runnable {
final PlayingActivity activity;

 SortButtonShowTask(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if(SortButtonShowTask.this.activity.handCards.size() > 0) {
               SortButtonShowTask.this.activity.sortButton.setVisibility(0);
               SortButtonShowTask.this.activity.setSortButton(true, true);
            }

         }
      });
 }
}
