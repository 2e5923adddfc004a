/*
 * Lifts a card off a board cell. When the animation starts, the floating view shows, the magnifier
 * resets, and the cell's image, boardCards and boardLastCards entries are emptied. At the end the
 * cell is emptied again and the floating view is removed.
 */
package com.welritia.rummy;

import android.view.animation.Animation;
import android.widget.ImageView;

final class TakeCardAnimationListener implements Animation.AnimationListener {
final ImageView view;
final int[] position;
final PlayingActivity activity;

 TakeCardAnimationListener(PlayingActivity activity, ImageView view, int[] position) {
    this.activity = activity;
    this.view = view;
    this.position = position;
 }

 public final void onAnimationRepeat(Animation animation) {

 }

 public final void onAnimationStart(Animation animation) {
    this.view.setVisibility(0);
    this.activity.boardViews[this.position[0]][this.position[1]].setBackgroundResource(0);
    this.activity.boardCards[this.position[0]][this.position[1]] = "";
    this.activity.boardLastCards[this.position[0]][this.position[1]] = "";
    this.activity.magnifier.reset();
 }

 public final void onAnimationEnd(Animation animation) {
    // Repeating the clear at the end leaves the cell empty whatever was written to it during the
    // animation.
    this.activity.boardViews[this.position[0]][this.position[1]].setBackgroundResource(0);
    this.activity.boardCards[this.position[0]][this.position[1]] = "";
    this.activity.boardLastCards[this.position[0]][this.position[1]] = "";
    this.activity.boardFrame.removeView(this.view);
 }
}
