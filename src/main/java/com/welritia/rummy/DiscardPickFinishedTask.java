/*
 * Finishes taking a card from the face-up pile on the UI thread. It stops and hides the
 * bunchFaceUpCards view, appends the taken card to handCards and redraws the hand with layoutHand.
 * It then sets the same meld, drop and draw flags that DeckPickFinishedTask sets after a deck
 * draw.
 */
package com.welritia.rummy;

final class DiscardPickFinishedTask implements Runnable {
final String card;
final PlayingActivity activity;

 DiscardPickFinishedTask(PlayingActivity activity, String card) {
    this.activity = activity;
    this.card = card;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if(DiscardPickFinishedTask.this.activity.bunchFaceUpCards.getAnimation() != null) {
               DiscardPickFinishedTask.this.activity.bunchFaceUpCards.clearAnimation();
            }

            DiscardPickFinishedTask.this.activity.canMeld = true;
            DiscardPickFinishedTask.this.activity.bunchFaceUpCards.setVisibility(8);
            DiscardPickFinishedTask.this.activity.handCards.add(DiscardPickFinishedTask.this.card);
            DiscardPickFinishedTask.this.activity.layoutHand();
            DiscardPickFinishedTask.this.activity.dropAllowed = true;
            DiscardPickFinishedTask.this.activity.hasDrawn = true;
            DiscardPickFinishedTask.this.activity.canDraw2 = true;
         }
      });
 }
}
