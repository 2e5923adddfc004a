package com.welritia.rummy;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.MessageSender;

final class BoardMovesTask implements Runnable {
final JSONArray moves;
final ArrayList indexes;
final ArrayList cards;
final PlayingActivity activity;

 BoardMovesTask(PlayingActivity activity, JSONArray moves, ArrayList indexes, ArrayList cards) {
    this.activity = activity;
    this.moves = moves;
    this.indexes = indexes;
    this.cards = cards;
 }

 /**
  * Applies moves in order. indexes[i] gives the cell through access$2300 and cards[i] its card.
  * moves supplies only the count, so both lists need at least moves.length() entries.
  */
 public final void run() {
    for(int i = 0; i < this.moves.length(); ++i) {
       int[] position = PlayingActivity.indexToCoords(((Integer)this.indexes.get(i)).intValue());
       this.activity.updateBoard(false, position[0], position[1], (String)this.cards.get(i));
       // The card has already left the hand, so updateBoard does not count it as laid this turn.
       this.activity.boardLastCards[position[0]][position[1]] = (String)this.cards.get(i);
       // Checked after the last move, so the whole batch is on the board. If the hand is empty
       // and the board is valid, an "SB" request with the hand and playerIndex is sent once.
       if(i == this.moves.length() - 1 && this.activity.handCards.size() <= 0 && this.activity.isValidMeldBoard()) {
          JSONArray hand = this.activity.buildHandJson();

          try {
             JSONObject request = new JSONObject();
             request.put("c", hand);
             request.put("uIndex", this.activity.playerIndex);
             MessageSender.send(request, "SB");
          } catch (Exception e) {
             e.printStackTrace();
          }
       }
    }

    this.activity.canMeld2 = true;
    this.activity.setSortButton(true, true);
    this.activity.layoutHand();
    this.activity.magnifier.reset();
    (new Handler()).postDelayed(new Runnable() {
         public final void run() {
            BoardMovesTask.this.activity.canDraw2 = true;
            BoardMovesTask.this.activity.actionLocked = false;
            BoardMovesTask.this.activity.setButtonsState(true, 11);
         }
      }, 250L);
 }
}
