package com.welritia.rummy;

final class PlayingActivity$51 implements Runnable {
final String card;
final PlayingActivity activity;

 PlayingActivity$51(PlayingActivity activity, String card) {
    this.activity = activity;
    this.card = card;
 }

 /**
  * Completes a draw from bunchFaceUpCards. The card joins the hand before layoutHand, and the
  * meld, drop and draw flags are set afterwards.
  */
 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            // The pile view's animation is cleared before the view is hidden.
            if(PlayingActivity$51.this.activity.bunchFaceUpCards.getAnimation() != null) {
               PlayingActivity$51.this.activity.bunchFaceUpCards.clearAnimation();
            }

            PlayingActivity$51.this.activity.canMeld = true;
            PlayingActivity$51.this.activity.bunchFaceUpCards.setVisibility(8);
            PlayingActivity$51.this.activity.handCards.add(PlayingActivity$51.this.card);
            PlayingActivity$51.this.activity.layoutHand();
            PlayingActivity$51.this.activity.dropAllowed = true;
            PlayingActivity$51.this.activity.hasDrawn = true;
            PlayingActivity$51.this.activity.canDraw2 = true;
         }
      });
 }
}
