/*
 * Undoes a player's placed cards. It rebuilds the 8 by 22 board from boardBackup and redraws it.
 * When seat is this player's playerIndex, it also puts the returned cards back into handCards,
 * removes repeated entries, lays the hand out again and unlocks play one second later. All of this
 * runs on the UI thread.
 */
package com.welritia.rummy;

import android.os.Handler;

import java.util.ArrayList;

final class TakeCardsFinishedTask
implements Runnable {
    private PlayingActivity activity;
    private int seat;
    private ArrayList cards;

    TakeCardsFinishedTask(PlayingActivity activity, int seat, ArrayList cards) {
        this.activity = activity;
        this.seat = seat;
        this.cards = cards;
    }

    public final void run() {
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                // Restore the board from its backup copy
                for (int row = 0; row < 8; ++row) {
                    for (int column = 0; column < 22; ++column) {
                        TakeCardsFinishedTask.this.activity.boardLastCards[row][column] = "";
                        if (!TakeCardsFinishedTask.this.activity.boardBackup[row][column].equals("")) {
                            TakeCardsFinishedTask.this.activity.boardCards[row][column] = TakeCardsFinishedTask.this.activity.boardBackup[row][column];
                            continue;
                        }
                        TakeCardsFinishedTask.this.activity.boardCards[row][column] = "";
                    }
                }
                TakeCardsFinishedTask.this.activity.updateBoard(true, 0,0,"");
                TakeCardsFinishedTask.this.activity.magnifier.clear();
                TakeCardsFinishedTask.this.activity.magnifier.refresh();
                TakeCardsFinishedTask.this.activity.updateBoard(true, 0, 0, "");
                // Only the seat that owns the returned cards changes its hand; for any other seat,
                // only the board is restored.
                if (TakeCardsFinishedTask.this.seat == TakeCardsFinishedTask.this.activity.playerIndex) {
                    int cardIndex;
                    TakeCardsFinishedTask.this.activity.placedCards.clear();
                    String separator = "__";
                    // Put the returned cards back into the hand
                    int targetIndex = TakeCardsFinishedTask.this.activity.cardStartIndex;
                    int sourceIndex = 0;
                    while (targetIndex < TakeCardsFinishedTask.this.activity.cardStartIndex + TakeCardsFinishedTask.this.cards.size()) {
                        if (targetIndex < TakeCardsFinishedTask.this.activity.handCards.size() && sourceIndex < TakeCardsFinishedTask.this.cards.size()) {
                            TakeCardsFinishedTask.this.activity.handCards.set(targetIndex, (String)TakeCardsFinishedTask.this.cards.get(sourceIndex));
                        }
                        ++targetIndex;
                        ++sourceIndex;
                    }
                    // An entry containing "Blank" is cut down to its text before the first "__",
                    // so it can compare equal to other entries later.
                    for (cardIndex = 0; cardIndex < TakeCardsFinishedTask.this.activity.handCards.size(); ++cardIndex) {
                        if (!TakeCardsFinishedTask.this.activity.handCards.get(cardIndex).contains("Blank")) continue;
                        TakeCardsFinishedTask.this.activity.handCards.set(cardIndex, TakeCardsFinishedTask.this.activity.handCards.get(cardIndex).split(separator)[0]);
                    }
                    ArrayList uniqueCards = new ArrayList();
                    cardIndex = 0;
                    while (cardIndex < TakeCardsFinishedTask.this.activity.handCards.size()) {
                        int uniqueIndex = 0;
                        boolean isDuplicate = false;
                        while (cardIndex < uniqueCards.size()) {
                            if (TakeCardsFinishedTask.this.activity.handCards.get(cardIndex).equals(uniqueCards.get(uniqueIndex))) {
                                isDuplicate = true;
                            }
                            ++uniqueIndex;
                        }
                        if (!isDuplicate) {
                            uniqueCards.add(TakeCardsFinishedTask.this.activity.handCards.get(cardIndex));
                        }
                        ++cardIndex;
                    }
                    TakeCardsFinishedTask.this.activity.handCards = new ArrayList();
                    int copyIndex = 0;
                    while (copyIndex < uniqueCards.size()) {
                        ((ArrayList) TakeCardsFinishedTask.this.activity.handCards).add(uniqueCards.get(copyIndex));
                        ++copyIndex;
                    }
                    // Drop any cards that are still present more than once
                    Object[] cardArray = TakeCardsFinishedTask.this.activity.handCards.toArray();
                    int cardCount = cardArray.length;
                    for (int arrayIndex = 0; arrayIndex < cardCount; ++arrayIndex) {
                        Object card = cardArray[arrayIndex];
                        if (TakeCardsFinishedTask.this.activity.handCards.indexOf(card) == TakeCardsFinishedTask.this.activity.handCards.lastIndexOf(card)) continue;
                        TakeCardsFinishedTask.this.activity.handCards.remove(TakeCardsFinishedTask.this.activity.handCards.lastIndexOf(card));
                    }
                    TakeCardsFinishedTask.this.activity.layoutHand();
                    // One second after the hand is laid out, actions, buttons (setButtonsState
                    // with 8), drawing and touch dispatch are unlocked. The Handler is created in
                    // this run, so it posts to the UI thread.
                    new Handler().postDelayed(new Runnable(){

                        @Override
                        public final void run() {
                            TakeCardsFinishedTask.this.activity.actionLocked = false;
                            TakeCardsFinishedTask.this.activity.setButtonsState(true, 8);
                            TakeCardsFinishedTask.this.activity.canDraw2 = true;
                            TakeCardsFinishedTask.this.activity.dispatchTouch = true;
                        }
                    }, 1000L);
                }
            }
        });
    }

}
