/*
 * Finishes drawing a card from the deck on the UI thread. It stops the backCard animation, appends
 * the drawn card to handCards, hides backCard (8 is View.GONE) and redraws the hand. It then sets
 * the flags that let the player meld, drop and draw again.
 */
package com.welritia.rummy;

final class DeckPickFinishedTask implements Runnable {
final String card;
final PlayingActivity activity;

 DeckPickFinishedTask(PlayingActivity activity, String card) {
    this.activity = activity;
    this.card = card;
 }

 public final void run() {
    this.activity.runOnUiThread(new Runnable() {
         public final void run() {
            if(DeckPickFinishedTask.this.activity.backCard.getAnimation() != null) {
               DeckPickFinishedTask.this.activity.backCard.clearAnimation();
            }

            DeckPickFinishedTask.this.activity.canMeld = true;
            DeckPickFinishedTask.this.activity.handCards.add(DeckPickFinishedTask.this.card);
            DeckPickFinishedTask.this.activity.backCard.setVisibility(8);
            DeckPickFinishedTask.this.activity.layoutHand();
            DeckPickFinishedTask.this.activity.dropAllowed = true;
            DeckPickFinishedTask.this.activity.hasDrawn = true;
            DeckPickFinishedTask.this.activity.canDraw2 = true;
         }
      });
 }
}
