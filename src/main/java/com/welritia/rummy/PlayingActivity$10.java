package com.welritia.rummy;

import android.os.Handler;

import java.util.ArrayList;

final class PlayingActivity$10
implements Runnable {
    private PlayingActivity activity;
    private int seat;
    private ArrayList cards;

    PlayingActivity$10(PlayingActivity activity, int seat, ArrayList cards) {
        this.activity = activity;
        this.seat = seat;
        this.cards = cards;
    }

    /**
     * Restores every board cell from boardBackup. For the local player's seat only, it also writes
     * the given cards back into the hand and re-enables input one second later.
     */
    public final void run() {
        this.activity.runOnUiThread(new Runnable(){

            public final void run() {
                // Restore the board from its backup copy
                for (int row = 0; row < 8; ++row) {
                    for (int column = 0; column < 22; ++column) {
                        // Every boardLastCards cell is emptied. A boardCards cell takes its backup
                        // value, or becomes empty where the backup is empty.
                        PlayingActivity$10.this.activity.boardLastCards[row][column] = "";
                        if (!PlayingActivity$10.this.activity.boardBackup[row][column].equals("")) {
                            PlayingActivity$10.this.activity.boardCards[row][column] = PlayingActivity$10.this.activity.boardBackup[row][column];
                            continue;
                        }
                        PlayingActivity$10.this.activity.boardCards[row][column] = "";
                    }
                }
                PlayingActivity$10.this.activity.updateBoard(true, 0,0,"");
                PlayingActivity$10.this.activity.magnifier.clear();
                PlayingActivity$10.this.activity.magnifier.refresh();
                PlayingActivity$10.this.activity.updateBoard(true, 0, 0, "");
                // Only the seat that owns this device gets its hand rebuilt. Other seats see just
                // the board restore.
                if (PlayingActivity$10.this.seat == PlayingActivity$10.this.activity.playerIndex) {
                    int cardIndex;
                    PlayingActivity$10.this.activity.placedCards.clear();
                    String separator = "__";
                    // Put the returned cards back into the hand
                    int targetIndex = PlayingActivity$10.this.activity.cardStartIndex;
                    int sourceIndex = 0;
                    while (targetIndex < PlayingActivity$10.this.activity.cardStartIndex + PlayingActivity$10.this.cards.size()) {
                        if (targetIndex < PlayingActivity$10.this.activity.handCards.size() && sourceIndex < PlayingActivity$10.this.cards.size()) {
                            PlayingActivity$10.this.activity.handCards.set(targetIndex, (String)PlayingActivity$10.this.cards.get(sourceIndex));
                        }
                        ++targetIndex;
                        ++sourceIndex;
                    }
                    // Any card containing "Blank" keeps only the text before its first "__".
                    for (cardIndex = 0; cardIndex < PlayingActivity$10.this.activity.handCards.size(); ++cardIndex) {
                        if (!PlayingActivity$10.this.activity.handCards.get(cardIndex).contains("Blank")) continue;
                        PlayingActivity$10.this.activity.handCards.set(cardIndex, PlayingActivity$10.this.activity.handCards.get(cardIndex).split(separator)[0]);
                    }
                    ArrayList uniqueCards = new ArrayList();
                    cardIndex = 0;
                    while (cardIndex < PlayingActivity$10.this.activity.handCards.size()) {
                        int uniqueIndex = 0;
                        boolean isDuplicate = false;
                        while (cardIndex < uniqueCards.size()) {
                            if (PlayingActivity$10.this.activity.handCards.get(cardIndex).equals(uniqueCards.get(uniqueIndex))) {
                                isDuplicate = true;
                            }
                            ++uniqueIndex;
                        }
                        if (!isDuplicate) {
                            uniqueCards.add(PlayingActivity$10.this.activity.handCards.get(cardIndex));
                        }
                        ++cardIndex;
                    }
                    PlayingActivity$10.this.activity.handCards = new ArrayList();
                    int copyIndex = 0;
                    while (copyIndex < uniqueCards.size()) {
                        ((ArrayList) PlayingActivity$10.this.activity.handCards).add(uniqueCards.get(copyIndex));
                        ++copyIndex;
                    }
                    // Drop any cards that are still present more than once
                    Object[] cardArray = PlayingActivity$10.this.activity.handCards.toArray();
                    int cardCount = cardArray.length;
                    for (int arrayIndex = 0; arrayIndex < cardCount; ++arrayIndex) {
                        Object card = cardArray[arrayIndex];
                        if (PlayingActivity$10.this.activity.handCards.indexOf(card) == PlayingActivity$10.this.activity.handCards.lastIndexOf(card)) continue;
                        PlayingActivity$10.this.activity.handCards.remove(PlayingActivity$10.this.activity.handCards.lastIndexOf(card));
                    }
                    PlayingActivity$10.this.activity.layoutHand();
                    // Input stays locked for one second after layoutHand. After that, actionLocked
                    // is released and canDraw2 and dispatchTouch are set.
                    new Handler().postDelayed(new Runnable(){

                        @Override
                        public final void run() {
                            PlayingActivity$10.this.activity.actionLocked = false;
                            PlayingActivity$10.this.activity.setButtonsState(true, 8);
                            PlayingActivity$10.this.activity.canDraw2 = true;
                            PlayingActivity$10.this.activity.dispatchTouch = true;
                        }
                    }, 1000L);
                }
            }
        });
    }

}
