/*
 * Lands a moving card on the board: the floating view appears when the animation starts, and when
 * it ends the target cell takes the card's image and value and the floating view is removed.
 */
package com.welritia.rummy;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Moves a card onto a board cell. position holds the row and column into boardViews and
 * boardCards.
 */
final class PlaceCardAnimationListener implements Animation.AnimationListener {
final String card;
final ImageView view;
final int[] position;
final PlayingActivity activity;

 PlaceCardAnimationListener(PlayingActivity activity, ImageView view, int[] position, String card) {
    this.activity = activity;
    this.view = view;
    this.position = position;
    this.card = card;
 }

 public final void onAnimationRepeat(Animation animation) {

 }

 public final void onAnimationStart(Animation animation) {
    this.view.setVisibility(0);
 }

 public final void onAnimationEnd(Animation animation) {
    // Image, board value and visibility are set before the temporary view is removed, so the card
    // stays in sight between the two steps.
    this.activity.boardViews[this.position[0]][this.position[1]].setBackgroundResource(this.activity.getCardResId(this.card));
    this.activity.boardCards[this.position[0]][this.position[1]] = this.card;
    this.activity.boardViews[this.position[0]][this.position[1]].setVisibility(0);
    this.activity.boardFrame.removeView(this.view);
 }
}
