package com.welritia.rummy;

final class PlayingActivity$49 implements Runnable {
final String card;
final PlayingActivity activity;

 PlayingActivity$49(PlayingActivity activity, String card) {
    this.activity = activity;
    this.card = card;
 }

 /**
  * Completes a draw shown on backCard. The card joins the hand before layoutHand so it is laid
  * out. The meld, drop and draw flags are set afterwards.
  */
 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if(PlayingActivity$49.this.activity.backCard.getAnimation() != null) {
               PlayingActivity$49.this.activity.backCard.clearAnimation();
            }

            PlayingActivity$49.this.activity.canMeld = true;
            PlayingActivity$49.this.activity.handCards.add(PlayingActivity$49.this.card);
            PlayingActivity$49.this.activity.backCard.setVisibility(8);
            PlayingActivity$49.this.activity.layoutHand();
            PlayingActivity$49.this.activity.dropAllowed = true;
            PlayingActivity$49.this.activity.hasDrawn = true;
            PlayingActivity$49.this.activity.canDraw2 = true;
         }
      });
 }
}
