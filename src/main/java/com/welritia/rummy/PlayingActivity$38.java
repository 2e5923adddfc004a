package com.welritia.rummy;

final class PlayingActivity$38 implements Runnable {
final PlayingActivity activity;

 PlayingActivity$38(PlayingActivity activity) {
    this.activity = activity;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // The sort button reappears (0 is View.VISIBLE) only when the hand holds a card. With
            // an empty hand nothing changes.
            if(PlayingActivity$38.this.activity.handCards.size() > 0) {
               PlayingActivity$38.this.activity.sortButton.setVisibility(0);
               PlayingActivity$38.this.activity.setSortButton(true, true);
            }

         }
      });
 }
}
