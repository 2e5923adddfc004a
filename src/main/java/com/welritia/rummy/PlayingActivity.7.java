package com.welritia.rummy;

import app.config.ClientState;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import utils.CircularProgress;
import utils.GameConfig;
import utils.ImageMagnifier;

/**
 * One local seat (the "my" fields) and four other seats, player1 to player4, each with a matching
 * set of views. resetTable and showPlayerInfo update each seat's views as a group.
 */
public class PlayingActivity extends Activity implements View.OnClickListener
{
    ImageView player1Avatar;
    ImageView player4Avatar;
    ImageView player1Status;
    ImageView player4Status;
    ImageView player1Gift;
    ImageView player4Gift;
    ImageView player1Badge;
    ImageView player4Badge;
    ImageView player1Frame;
    ImageView player4Frame;
    CircularProgress player1Timer;
    CircularProgress player4Timer;
    TextView player1Name;
    TextView player4Name;
    TextView countLeftText;
    TextView headerText;
    TextView hintText;
    TextView scoreLabel;
    ProgressBar player1Progress;
    ProgressBar player4Progress;
    ImageView myIndicator;
    ImageView myAvatar;
    ImageView myStatus;
    ImageView myGift;
    ImageView myBadge;
    ImageView myFrame;
    CircularProgress myTimer;
    TextView myName;
    ProgressBar myProgress;
    ImageView flyingCard1;
    ImageView flyingCard2;
    ImageView flyingCard3;
    ImageView flyingCard4;
    ImageView flyingCard5;
    ImageView flyingCard6;
    ImageView flyingCard7;
    ImageView flyingCard8;
    ImageView flyingCard9;
    ImageView flyingCard10;
    Button sortButton;
    ImageView player2Indicator;
    ImageView player3Indicator;
    ImageView player2Avatar;
    ImageView player3Avatar;
    ImageView player2Status;
    ImageView player3Status;
    ImageView player2Gift;
    ImageView player3Gift;
    ImageView player2Badge;
    ImageView player3Badge;
    ImageView player2Frame;
    ImageView player3Frame;
    CircularProgress player2Timer;
    CircularProgress player3Timer;
    TextView player2Name;
    TextView player3Name;
    ProgressBar player2Progress;
    ProgressBar player3Progress;
    FrameLayout tableFrame;
    ImageView drawHint;
    LinearLayout commands;
    TextView chatBadgeText;
    ImageView dropZone;
    FrameLayout boardFrame;
    DisplayImageOptions imageOptions;
    ImageView tableButton1;
    ImageView tableButton2;
    ImageView tableButton3;
    FrameLayout centerFrame;
    ImageMagnifier magnifier;
    Timer refreshTimer;
    LinearLayout handLayout;
    int arrangedBunchCount;
    long turnDuration;
    ImageView tableImage;
    private ClientState player2;
    private ClientState player3;
    private ClientState player4;
    LinearLayout overlayLayout;
    private ClientState myPlayer;
    private ClientState player1;
    Dialog activeDialog;
    TextView statusText;
    Button deckButton;
    ImageView discardImage;
    ImageView bunchBottomArrow1;
    ImageView bunchBottomArrow2;
    ImageView bunchHand;
    ImageView discardPileView;
    ImageView backCard;
    ImageView bunchFaceUpCards;
    TextView scoreText;
    ImageView player1Indicator;
    ImageView player4Indicator;
    /**
     * Fixes the length of handCardViews and cardSelected when the instance is built. Changing it
     * later does not resize those arrays.
     */
    int maxCards = 15;
    int roundCount = 0;
    ArrayList<Integer> cardKeys = new ArrayList<>();
    ArrayList<String> cardUrlRanks = new ArrayList<>();
    ImageView[] handCardViews = new ImageView[maxCards];
    int chatCount = 0;
    GameConfig config = GameConfig.getInstance();
    /**
     * Read once at construction. resetTable reads it again, so each round uses the value current
     * at reset time.
     */
    int gameMode = config.lastExpireTime;
    boolean sortByRank = true;
    boolean multiDeck = true;
    boolean dropAllowed = false;
    ArrayList<String> selectedCards = new ArrayList<>();
    ArrayList<String> handCards = new ArrayList<>();
    ArrayList<String> discardCards = new ArrayList<>();
    int mySeat = -1;
    int player1Seat = -1;
    int player2Seat = -1;
    int player3Seat = -1;
    int player4Seat = -1;
    boolean autoPlay = false;
    boolean canDraw = true;
    boolean canMeld = false;
    boolean declared = false;
    boolean canDiscard = true;
    int pickCount = 0;
    int meldCount = 0;
    int dropCount = 0;
    int discardCount = 0;
    int bonusPoints = 0;
    boolean[] cardSelected = new boolean[maxCards];
    int cardsPerDeal = 52;
    ArrayList<String> discardedCards = new ArrayList<>();
    boolean hasDrawn = false;
    boolean knocked = false;
    boolean finished = false;
    /**
     * These grids are not allocated here and must exist before resetTable or dataFromPhp runs.
     * resetTable walks them as 8 by 22 cells, so each needs at least that size.
     */
    ImageView[][] tableCardViews;
    String[][] newTableCards;
    String[][] savedTableCards;
    String[][] allTableCards;
    /**
     * resetTable clears these lists but does not create them, so they must be allocated before the
     * first reset.
     */
    ArrayList<String> collectedCards;
    int groupCount;
    ArrayList<ArrayList<String>> selectedMelds;
    ArrayList<ArrayList<Integer>> meldIndexes;
    ArrayList<ArrayList<String>> meldGroups;
    String threeCardsShuffle;
    boolean timerRunning;
    boolean sortEnabled;
    boolean dispatchPending;
    boolean botActed;
    boolean dealt;
    boolean actionLocked;
    boolean canReplace;
    String status;
    long holdStart;
    long lastDiscardTime;
    boolean holdActive;
    boolean firstMove;
    boolean canReact;
    boolean drawnThisTurn;

    /**
     * Returns the digits after the decimal point of the float's string form, e.g. 3.25f gives
     * "3.25", then "0.25", then 0.25f. 2.0f gives 0.0f. The sign is dropped, so -3.25f also gives
     * 0.25f.
     */
    private static float fractionPart(float num) {
        String string = String.valueOf(num);
        // split takes a regex, so the dot is escaped. A bare "." would match every character.
        String[] split = string.split("\\.");
        float fractionalPart = Float.valueOf("0." + split[1]);
        return fractionalPart;
    }

    // Clears the table for a new round; when asked, also empties every seat.
    private void resetTable(boolean fourPlayerMode) {
        tableButton1.setEnabled(false);
        tableButton2.setEnabled(false);
        tableButton3.setEnabled(false);

        gameMode = config.lastExpireTime;

        // Setting config.session to null here means the deck block further down is skipped on this
        // call, unless the session has been set again by then.
        if (fourPlayerMode) {
            config.session = null;
            player1 = null;
            player1Name.setText(getResources().getString(R.string.Invite));
            player1Avatar.setImageResource(R.drawable.profile_contaibnner);
            player1Gift.setVisibility(View.GONE);
            player1Timer.setVisibility(View.GONE);
            player1Status.setVisibility(View.GONE);
            player1Badge.setVisibility(View.GONE);
            player1Indicator.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the frame's space, so the seat layout does not
            // shift while the seat is empty.
            player1Frame.setVisibility(View.INVISIBLE);
            player1Gift.setImageResource(R.drawable.gift_playing);
            player1Progress.setVisibility(View.GONE);

            player4 = null;
            player4Name.setText(getResources().getString(R.string.Invite));
            player4Avatar.setImageResource(R.drawable.profile_contaibnner);
            player4Gift.setVisibility(View.GONE);
            player4Timer.setVisibility(View.GONE);
            player4Status.setVisibility(View.GONE);
            player4Badge.setVisibility(View.GONE);
            player4Indicator.setVisibility(View.GONE);
            player4Frame.setVisibility(View.INVISIBLE);
            player4Gift.setImageResource(R.drawable.gift_playing);
            player4Progress.setVisibility(View.GONE);

            player2 = null;
            player2Name.setText(getResources().getString(R.string.Invite));
            player2Avatar.setImageResource(R.drawable.profile_contaibnner);
            player2Gift.setVisibility(View.GONE);
            player2Timer.setVisibility(View.GONE);
            player2Status.setVisibility(View.GONE);
            player2Badge.setVisibility(View.GONE);
            player2Indicator.setVisibility(View.GONE);
            player2Frame.setVisibility(View.INVISIBLE);
            player2Gift.setImageResource(R.drawable.gift_playing);
            player2Progress.setVisibility(View.GONE);

            player3 = null;
            player3Name.setText(getResources().getString(R.string.Invite));
            player3Avatar.setImageResource(R.drawable.profile_contaibnner);
            player3Gift.setVisibility(View.GONE);
            player3Timer.setVisibility(View.GONE);
            player3Status.setVisibility(View.GONE);
            player3Badge.setVisibility(View.GONE);
            player3Indicator.setVisibility(View.GONE);
            player3Frame.setVisibility(View.INVISIBLE);
            player3Gift.setImageResource(R.drawable.gift_playing);
            player3Progress.setVisibility(View.GONE);

            // The local seat keeps its name and avatar. Only its overlays are hidden and its gift
            // image reset.
            myPlayer = null;
            myBadge.setVisibility(View.GONE);
            myTimer.setVisibility(View.GONE);
            myIndicator.setVisibility(View.GONE);
            myStatus.setVisibility(View.GONE);
            myFrame.setVisibility(View.INVISIBLE);
            myGift.setImageResource(R.drawable.gift_playing);

            showWaitingMessage(true, getResources().getString(R.string.Waiting_for_opponent));
            config.items.clear();
        }

        commands.setVisibility(View.GONE);
        // Dismiss only a dialog that is actually on screen.
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        dispatchPending = true;
        actionLocked = false;
        canDiscard = true;
        botActed = false;
        commands.setVisibility(View.GONE);
        declared = false;
        toggleButtons(false, 13);
        drawnThisTurn = true;
        canMeld = false;
        discardedCards.clear();
        magnifier.removeView(overlayLayout);
        holdStart = 0L;
        lastDiscardTime = 0L;
        holdActive = false;
        firstMove = true;
        canReact = true;
        status = "";
        arrangedBunchCount = 0;
        new ArrayList<>();
        sortEnabled = false;
        bunchForOthers(false);
        // Dispose Tables
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 22; j++) {
                // Clear running animations before hiding, so no half-played transform carries into
                // the next round.
                if (tableCardViews[i][j].getAnimation() != null) {
                    tableCardViews[i][j].clearAnimation();
                }
                newTableCards[i][j] = "";
                savedTableCards[i][j] = "";
                allTableCards[i][j] = "";
                tableCardViews[i][j].setBackgroundResource(0);
                tableCardViews[i][j].setVisibility(View.GONE);
            }
        }
        // The second pass makes the now-empty cells visible again with no background. The grid
        // keeps its layout but shows no cards.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 22; j++) {
                tableCardViews[i][j].setBackgroundResource(0);
                tableCardViews[i][j].setVisibility(View.VISIBLE);
            }
        }
        // The cache is rebuilt after the grid is emptied, so the magnifier does not show the
        // previous round's cards.
        magnifier.regenerateCache();
        // A cancelled java.util.Timer cannot schedule again. Nulling it forces a fresh Timer when
        // one is next needed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        canReplace = true;
        turnDuration = 0L;
        timerRunning = false;
        // Magnifying is stopped before the cache is rebuilt a second time, after the other state
        // above was reset.
        magnifier.stopMagnify();
        magnifier.regenerateCache();
        meldIndexes.clear();
        threeCardsShuffle = "";
        roundCount = 0;
        cardUrlRanks.clear();
        collectedCards.clear();
        cardKeys.clear();
        groupCount = 0;
        meldGroups.clear();
        selectedMelds.clear();
        canDraw = true;
        hasDrawn = false;
        dealt = false;
        dropAllowed = false;
        knocked = false;
        finished = false;
        setTurnSeat(-2);
        pickCount = 0;
        discardCount = 0;
        meldCount = 0;
        bonusPoints = 0;
        dropCount = 0;
        autoPlay = false;
        setSortButton(false, false);
        // The deck is built only while a session exists, with its size taken from the session's
        // deck count.
        if (config.session != null) {
            // One deck plays with 52 cards, otherwise two decks with jokers
            if (config.session.deckCount == 1) {
                cardsPerDeal = 52;
                multiDeck = false;
            } else {
                multiDeck = true;
                // 108 is two 52-card decks plus 4 extra cards.
                cardsPerDeal = 108;
            }
            createDeck(cardsPerDeal);
        }
        deckButton.setBackgroundResource(R.drawable.card_bunch);
        chatCount = 0;
        chatBadgeText.setVisibility(View.GONE);
        showResultButtons(false, false);
        // Each flying card's animation is cleared before it is hidden below. INVISIBLE keeps their
        // layout space.
        if (flyingCard1.getAnimation() != null) {
            flyingCard1.clearAnimation();
        }
        if (flyingCard2.getAnimation() != null) {
            flyingCard2.clearAnimation();
        }
        if (flyingCard3.getAnimation() != null) {
            flyingCard3.clearAnimation();
        }
        if (flyingCard4.getAnimation() != null) {
            flyingCard4.clearAnimation();
        }
        if (flyingCard5.getAnimation() != null) {
            flyingCard5.clearAnimation();
        }
        if (flyingCard6.getAnimation() != null) {
            flyingCard6.clearAnimation();
        }
        if (flyingCard7.getAnimation() != null) {
            flyingCard7.clearAnimation();
        }
        if (flyingCard9.getAnimation() != null) {
            flyingCard9.clearAnimation();
        }
        if (flyingCard8.getAnimation() != null) {
            flyingCard8.clearAnimation();
        }
        if (flyingCard10.getAnimation() != null) {
            flyingCard10.clearAnimation();
        }
        flyingCard1.setVisibility(View.INVISIBLE);
        flyingCard2.setVisibility(View.INVISIBLE);
        flyingCard5.setVisibility(View.INVISIBLE);
        flyingCard3.setVisibility(View.INVISIBLE);
        flyingCard4.setVisibility(View.INVISIBLE);
        flyingCard6.setVisibility(View.INVISIBLE);
        flyingCard7.setVisibility(View.INVISIBLE);
        flyingCard9.setVisibility(View.INVISIBLE);
        flyingCard8.setVisibility(View.INVISIBLE);
        flyingCard10.setVisibility(View.INVISIBLE);

        scoreText.setVisibility(View.GONE);
        dropZone.setVisibility(View.GONE);
        // Every entry of handCardViews must be non-null here. All maxCards slots are walked, not
        // just the dealt ones.
        for (int i = 0; i < handCardViews.length; i++) {
            if (handCardViews[i].getAnimation() != null) {
                handCardViews[i].clearAnimation();
            }
            handCardViews[i].setVisibility(View.INVISIBLE);
        }

        statusText.setVisibility(View.GONE);
        drawHint.setVisibility(View.INVISIBLE);
        countLeftText.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        scoreLabel.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setBackgroundResource(R.drawable.d_sort_cards1);
        // Kept in step with the d_sort_cards1 drawable set on the sort button above.
        sortByRank = true;

        bunchBottomArrow1.setVisibility(View.GONE);
        bunchBottomArrow2.setVisibility(View.GONE);
        bunchHand.setVisibility(View.GONE);
        discardPileView.setVisibility(View.GONE);
        discardImage.setBackgroundResource(R.drawable.blankcard);
        backCard.setVisibility(View.GONE);
        bunchFaceUpCards.setVisibility(View.GONE);
        backCard.setBackgroundResource(R.drawable.card_2);
        bunchFaceUpCards.setBackgroundResource(R.drawable.card_2);
        discardCards.clear();
        handCards.clear();
        selectedCards.clear();
        // cardSelected is cleared together with selectedCards, so both selection records start
        // empty.
        for (int i = 0; i < cardSelected.length; i++) {
            cardSelected[i] = false;
        }
    }

    /**
     * Linear search using equals, stopping at the first match. An empty list gives false and a
     * null findString gives false. A null element in the list throws.
     */
    private static boolean canPlay(ArrayList<String> array, String findString) {

        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {

                if (array.get(i).equals(findString)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Each element must carry an int "tn" and a string "c". Every card is written into
     * allTableCards. Only cards not listed in mArrayToDrawMeld go into newTableCards. Cells are
     * overwritten, never cleared first. An empty array writes nothing and does not rebuild the
     * magnifier cache.
     */
    private void dataFromPhp(JSONArray mArray, ArrayList<String> mArrayToDrawMeld) {
        if (mArray.length() > 0) {
            try {
                for (int i = 0; i < mArray.length(); i++) {
                    int tn = mArray.getJSONObject(i).getInt("tn");
                    String image = mArray.getJSONObject(i).getString("c");
                    // The first two entries of the returned array index the table grids.
                    int[] k = indexToCoords(tn);
                    allTableCards[k[0]][k[1]] = image;
                }
                ArrayList<String> demoData = new ArrayList<String>();
                ArrayList<Integer> demoIndex = new ArrayList<Integer>();
                ArrayList<String> demoUrl = new ArrayList<String>();
                for (int i = 0; i < mArray.length(); i++) {
                    demoData.add(i, mArray.getJSONObject(i).getString("c"));
                    demoIndex.add(i, mArray.getJSONObject(i).getInt("tn"));
                    demoUrl.add(i, mArray.getJSONObject(i).getString("c"));
                }
                // Cards already drawn as melds are dropped from both parallel lists
                for (int j = 0; j < mArrayToDrawMeld.size(); j++) {
                    // Walking backwards lets removals happen without skipping the next element,
                    // and every matching copy is removed. E.g. cards [A, B, A] with meld list [A]
                    // leave [B], and the table-number list keeps only B's entry.
                    for (int jj = demoData.size() - 1; jj >= 0; jj--) {
                        if (demoData.get(jj).equals(mArrayToDrawMeld.get(j))) {
                            demoData.remove(jj);
                            // jj is an int, so this removes by position, not by value. That keeps
                            // demoIndex aligned with demoData.
                            demoIndex.remove(jj);
                        }
                    }
                }
                for (int i = 0; i < demoData.size(); i++) {
                    int index = demoIndex.get(i);
                    String v = demoData.get(i);
                    int[] coords = indexToCoords(index);
                    newTableCards[coords[0]][coords[1]] = v;
                }
                magnifier.regenerateCache();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only when all four other seats are empty. The local player is not considered.
     */
    private boolean isPyramid() {
        return (player1 == null && player2 == null && player4 == null && player3 == null);
    }

    // Shows name, avatar and gift of the player sitting at the given seat.
    private void showPlayerInfo(int seat) {
        // The local seat is checked first, so a seat number equal to mySeat and to another seat is
        // treated as the local one. A seat matching no field changes nothing. The matched player
        // object must be non-null, because its name is read first.
        if (seat == mySeat) {
            myName.setText("" + GameConfig.formatName(myPlayer.name));
            try {
                // The local avatar always goes through the image loader, with no empty-photo
                // shortcut as the other seats have.
                ImageLoader.getInstance().displayImage(config.imageUrl(myPlayer.photo), myAvatar, imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        PlayingActivity.this.myProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        PlayingActivity.this.myProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        PlayingActivity.this.myProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        PlayingActivity.this.myProgress.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                myAvatar.setImageResource(R.drawable.photo_profile);
            }
            // The local badge is not changed here.
            myGift.setVisibility(View.VISIBLE);
            return;
        }
        if (seat == player1Seat) {
            player1Name.setText("" + GameConfig.formatName(player1.name));
            try {
                // An empty photo name uses the bundled photo_profile image and starts no download.
                if (player1 != null && player1.photo.equals("")) {
                    player1Avatar.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.imageUrl(player1.photo), player1Avatar, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.player1Progress.setVisibility(View.GONE);
                            // Every callback re-checks the seat. If it was emptied while the image
                            // loaded, the Invite placeholder is put back, so a late image never
                            // lands on an empty seat.
                            if (PlayingActivity.this.player1 == null) {
                                PlayingActivity.this.player1Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The loaded image is already on the view here, so background and
                            // drawable are cleared before the placeholder goes back.
                            if (PlayingActivity.this.player1 == null) {
                                PlayingActivity.this.player1Avatar.setBackgroundResource(0);
                                PlayingActivity.this.player1Avatar.setImageResource(0);
                                PlayingActivity.this.player1Avatar.setImageDrawable(null);
                                PlayingActivity.this.player1Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                            PlayingActivity.this.player1Progress.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.player1Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player1 == null) {
                                PlayingActivity.this.player1Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.player1Progress.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.player1 == null) {
                                PlayingActivity.this.player1Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while starting the load leaves the bundled default avatar in
                // place.
                e.printStackTrace();
                player1Avatar.setImageResource(R.drawable.photo_profile);
            }
            player1Gift.setVisibility(View.VISIBLE);
            // The badge is only hidden here. When badgeType is 1, its visibility is left as it
            // was, because nothing in this method shows it.
            if (player1.badgeType != 1) {
                player1Badge.setVisibility(View.GONE);
                return;
            }
        } else if (seat == player2Seat) {
            player2Name.setText("" + GameConfig.formatName(player2.name));
            try {
                if (player2 != null && player2.photo.equals("")) {
                    player2Avatar.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.imageUrl(player2.photo), player2Avatar, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.player2Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player2 == null) {
                                PlayingActivity.this.player2Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            PlayingActivity.this.player2Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player2 == null) {
                                PlayingActivity.this.player2Avatar.setBackgroundResource(0);
                                PlayingActivity.this.player2Avatar.setImageResource(0);
                                PlayingActivity.this.player2Avatar.setImageDrawable(null);
                                PlayingActivity.this.player2Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.player2Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player2 == null) {
                                PlayingActivity.this.player2Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.player2Progress.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.player2 == null) {
                                PlayingActivity.this.player2Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                player2Avatar.setImageResource(R.drawable.photo_profile);
            }
            player2Gift.setVisibility(View.VISIBLE);
            if (player2 == null || player2.badgeType != 1) {
                player2Badge.setVisibility(View.GONE);
                return;
            }
        } else if (seat == player3Seat) {
            player3Name.setText("" + GameConfig.formatName(player3.name));
            try {
                if (player3 != null && player3.photo.equals("")) {
                    player3Avatar.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.imageUrl(player3.photo), player3Avatar, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.player3Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player3 == null) {
                                PlayingActivity.this.player3Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            PlayingActivity.this.player3Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player3 == null) {
                                PlayingActivity.this.player3Avatar.setBackgroundResource(0);
                                PlayingActivity.this.player3Avatar.setImageResource(0);
                                PlayingActivity.this.player3Avatar.setImageDrawable(null);
                                PlayingActivity.this.player3Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.player3Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player3 == null) {
                                PlayingActivity.this.player3Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.player3Progress.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.player3 == null) {
                                PlayingActivity.this.player3Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                player3Avatar.setImageResource(R.drawable.photo_profile);
            }
            player3Gift.setVisibility(View.VISIBLE);
            if (player3 == null || player3.badgeType != 1) {
                player3Badge.setVisibility(View.GONE);
                return;
            }
        } else if (seat == player4Seat) {
            player4Name.setText("" + GameConfig.formatName(player4.name));
            try {
                if (player4 != null && player4.photo.equals("")) {
                    player4Avatar.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.imageUrl(player4.photo), player4Avatar, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.player4Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player4 == null) {
                                PlayingActivity.this.player4Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (PlayingActivity.this.player4 == null) {
                                PlayingActivity.this.player4Avatar.setBackgroundResource(0);
                                PlayingActivity.this.player4Avatar.setImageResource(0);
                                PlayingActivity.this.player4Avatar.setImageDrawable(null);
                                PlayingActivity.this.player4Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                            PlayingActivity.this.player4Progress.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.player4Progress.setVisibility(View.GONE);
                            if (PlayingActivity.this.player4 == null) {
                                PlayingActivity.this.player4Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.player4Progress.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.player4 == null) {
                                PlayingActivity.this.player4Avatar.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                player4Avatar.setImageResource(R.drawable.photo_profile);
            }
            player4Gift.setVisibility(View.VISIBLE);
            if (player4.badgeType != 1) {
                player4Badge.setVisibility(View.GONE);
            }
        }
    }
}
