package com.welritia.rummy;

import app.config.ClientState;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

import utils.CircularProgress;
import utils.GameConfig;
import utils.MessageSender;
import utils.MessageTypes;

public class PlayingActivity extends Activity implements View.OnClickListener {
    // ── Controls ──────────────────────────────────────────────────────────────
    ImageView backButton;
    Button rateButton;
    Button notificationButton;
    Button themeButton;
    Button actionButton;
    Button autoPlayButton;
    CheckBox autoPlayStartsNew;

    ImageView avatarView;

    // ImageViews
    ImageView dropZone, backCard, bunchFaceUpCards, bunchHand1, dialogIcon, autoButton, undoButton, undoAllButton;
    ImageView discardPileView;
    ImageView bottomUserStar;
    ImageView centerLeftCard, centerRightCard;
    ImageView topSeatHand, farSeatHand;

    ImageView bottomUserProgressRing;

    ImageView leftSeatRing, topSeatRing, farSeatRing;

    // Views
    LinearLayout bottomBar2, handLayout;

    // Frame layouts
    FrameLayout centerLayer, bunchFrame, rightPanel, boardFrame;

    // Custom
    CircularProgress bottomTimer, farProgress, bottomUserProgress, leftProgress, leftProgressTop;

    // TextView
    TextView countLeft, countRight, scoreText, headerText, bottomScoreLabel, messageText2;

    // Dialog
    Dialog activeDialog;

    // ── Timers ────────────────────────────────────────────────────────────────
    Timer countdownTimer;
    Timer refreshTimer;

    private ClientState seat2Player, seat4Player, seat3Player, seat1Player;

    // ── Animations ────────────────────────────────────────────────────────────
    Animation seatPulseAnimation, bunchAnimation, dropZoneAnimation;

    // ── Cards ─────────────────────────────────────────────────────────────────
    int maxCards = 15;
    /**
     * Slot views and x positions share maxCards, so both arrays hold 15 entries.
     */
    ImageView cardViews[] = new ImageView[maxCards];
    int cardTopMargin;
    GameConfig config = GameConfig.getInstance();
    /**
     * Read once when the activity is built and re-read at every new round.
     */
    int sessionLimit = config.lastErrorCode;
    int cardWidth, cardHeight;

    int cardCount = 0;
    int[] cardXPositions = new int[maxCards];
    ArrayList<String> handCards = new ArrayList<>();
    ArrayList<String> discardCards = new ArrayList<>();

    // ── Seat assignments ──────────────────────────────────────────────────────
    int playerIndex = -1, leftIndex = -1, topIndex = -1, farIndex = -1, rightIndex = -1;

    // ── State flags ───────────────────────────────────────────────────────────
    boolean seat1Active = false;
    boolean seat2Active = false;
    boolean seat3Active = false;
    boolean seat4Active = false;

    int cardStartIndex  = 0;
    boolean gotCard = false;
    boolean canTake = false;
    boolean canDraw = true;
    boolean timerStopped = true;

    float turnMillis = 0.0F;
    int tickCount = 0;
    float remainingFraction = 0.0F;
    float progressStep = 0.0F;

    boolean canScroll = false;

    // ── Score labels ──────────────────────────────────────────────────────────
    int seat1Count = 0, seat2Count = 0, bottomCardCount = 0, bonusPoints = 0;

    boolean hintVisible = true;
    boolean blockButtons = false;

    // ── Board ─────────────────────────────────────────────────────────────────
    ImageView cardViews2[][];
    String boardCards[][];
    String boardLastCards[][];
    String boardBackup[][];
    boolean dealComplete, roundStarted, extraTimeShown, timerFinished, hasTimeLeft, reminderPending,
            timerExpired, selectedIndex;

    long durationET;

    private void startNewRound() {
        int i, j;

        timerStopped = true;
        config.loadInterstitialAd(getApplicationContext());

        // Both loops assume an 8 x 22 board. This pass resets every slot and clears its animation.
        for (i = 0; i < 8; ++i) {
            for (j = 0; j < 22; ++j) {
                if (cardViews2[i][j].getAnimation() != null) {
                    cardViews2[i][j].clearAnimation();
                }
                boardCards[i][j] = "";
                boardLastCards[i][j] = "";
                boardBackup[i][j] = "";

                cardViews2[i][j].setBackgroundResource(0);
                cardViews2[i][j].setVisibility(8);
            }
        }

        // This pass runs after the reset, so every slot ends up visible but with no background.
        for (i = 0; i < 8; ++i) {
            for (j = 0; j < 22; ++j) {
                cardViews2[i][j].setBackgroundResource(0);
                cardViews2[i][j].setVisibility(0);
            }
        }
        roundStarted = false;

        // With this box checked, the round ends here. The player leaves the table, Dashboard is
        // notified if its handler exists, and no countdown is started.
        if (autoPlayStartsNew.isChecked()) {
            canTake = false;
            sendMessage(getResources().getString(R.string.LeavingTable));
            MessageSender.send(new JSONObject(), MessageTypes.ltCode);

            if (Dashboard.uiHandler != null) {
                Message msg = new Message();
                msg.what = 5018;
                Dashboard.uiHandler.sendMessage(msg);
            }
            config.isMaintenance = true;
            return;
        }

        gotCard = false;
        // A running countdown is cancelled before a new one is made, so two timers never decrement
        // sessionLimit together.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            scoreText.setText("");
            scoreText.setVisibility(8);
        }

        blockButtons = false;

        backButton.setBackgroundResource(R.drawable.playingback_btn);
        rateButton.setBackgroundResource(R.drawable.friend);
        notificationButton.setBackgroundResource(R.drawable.notification_btn1);
        backButton.setEnabled(true);
        rateButton.setEnabled(true);
        notificationButton.setEnabled(true);

        sessionLimit = config.lastErrorCode;

        scoreText.setVisibility(0);
        setMessage(false, "");
        scoreText.setText(getResources().getString(R.string.NewGamestartsin) + sessionLimit
                + getResources().getString(R.string.seconds));
        countdownTimer = new Timer();
        // The first tick runs at once, so the shown value drops by one almost immediately. With
        // lastErrorCode 10, the label goes from 10 to 9. At 0 or below the timer stops and the
        // label is hidden.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            public final void run() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        PlayingActivity.this.sessionLimit -= 1;
                        if (PlayingActivity.this.sessionLimit <= 0) {
                            if (PlayingActivity.this.countdownTimer != null) {
                                PlayingActivity.this.countdownTimer.cancel();
                                PlayingActivity.this.countdownTimer = null;
                            }
                            PlayingActivity.this.scoreText.setVisibility(8);
                        }

                        PlayingActivity.this.scoreText.setText(PlayingActivity.this.getResources().getString(
                                R.string.NewGamestartsin)
                                + PlayingActivity.this.sessionLimit
                                + PlayingActivity.this.getResources().getString(
                                        R.string.seconds));
                    }
                });
            }
        }, 0, 1000L);
    }

    /**
     * Integer math scaled against a 1280 reference. With screenHeight 1280, cards are 109 x 134
     * and step 70 apart, so neighbours overlap by 39. All 15 slots are placed whatever the count;
     * cardCount only reaches getSlotWidth.
     */
    private void layoutCardSlots(int cardCount) {
        int cardWidth = (config.screenHeight * 109) / 1280;
        int cardHeight = ((cardWidth * 134) / 109);
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        int slotWidth = getSlotWidth(cardCount);
        cardXPositions[0] = slotWidth;
        int spacing = (config.screenHeight * 70) / 1280;
        for (int i = 1; i < cardXPositions.length; ++i) {
            cardXPositions[i] = (cardXPositions[i - 1] + spacing);
        }
        cardTopMargin = (config.screenWidth * 590) / 720;

        for (int i = 0; i < cardViews.length; ++i) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    cardWidth, cardHeight, Gravity.LEFT | Gravity.TOP);
            params.leftMargin = cardXPositions[i];
            params.topMargin = cardTopMargin;
            cardViews[i].setLayoutParams(params);
        }
    }

    private void setMessage(boolean show, String msg) {
        // A message is shown only when the hand is empty. Otherwise a show request leaves the
        // current text unchanged.
        if (show) {
            if (handCards.size() <= 0) {
                messageText2.setVisibility(0);
                messageText2.setText(msg);
                return;
            }
            return;
        }
        messageText2.setVisibility(8);
        messageText2.setText("");
    }

    /**
     * Active seats that have a player take the current cardCount. Seat 3 maps to bottomCardCount
     * and seat 4 to bonusPoints. Seats that fail the check keep their earlier values.
     */
    final void enableActions() {
        dealComplete = true;
        roundStarted = true;
        if (backCard.getAnimation() != null) {
            backCard.clearAnimation();
        }
        backCard.setVisibility(8);
        if (seat1Active && seat1Player != null) {
            seat1Count = cardCount;
        }
        if (seat3Active && seat3Player != null) {
            bottomCardCount = cardCount;
        }
        if (seat2Active && seat2Player != null) {
            seat2Count = cardCount;
        }
        if (seat4Active && seat4Player != null) {
            bonusPoints = cardCount;
        }
        updateScoreLabels();
        autoButton.setEnabled(true);
        undoButton.setEnabled(true);
        undoAllButton.setEnabled(true);
    }

    private void revealBunch() {
        bottomUserProgress.setVisibility(0);
        // The Handler binds to the calling thread's looper. After 600 ms, canScroll and
        // reminderPending are set, which turns on the turn timer's seconds countdown and its
        // one-time reminder.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        PlayingActivity.this.canScroll = true;
                        PlayingActivity.this.reminderPending = true;
                        PlayingActivity.this.bunchFaceUpCards.setVisibility(8);
                        PlayingActivity.this.backCard.setVisibility(8);
                        PlayingActivity.this.bunchHand1.setVisibility(0);
                        PlayingActivity.this.bunchHand1.startAnimation(bunchAnimation);
                        // The discard pile is shown only when it holds cards.
                        if (PlayingActivity.this.discardCards.size() > 0) {
                            PlayingActivity.this.discardPileView.setVisibility(0);
                            PlayingActivity.this.discardPileView.startAnimation(bunchAnimation);
                        }
                    }
                });
            }
        }, 600);
    }

    private void highlightSeat(int seat) {
        if (bottomUserProgressRing.getAnimation() != null) {
            bottomUserProgressRing.clearAnimation();
        }
        if (leftSeatRing.getAnimation() != null) {
            leftSeatRing.clearAnimation();
        }
        if (avatarView.getAnimation() != null) {
            avatarView.clearAnimation();
        }
        if (topSeatRing.getAnimation() != null) {
            topSeatRing.clearAnimation();
        }
        if (farSeatRing.getAnimation() != null) {
            farSeatRing.clearAnimation();
        }
        if (bottomUserStar.getAnimation() != null) {
            bottomUserStar.clearAnimation();
        }
        if (centerLeftCard.getAnimation() != null) {
            centerLeftCard.clearAnimation();
        }
        if (centerRightCard.getAnimation() != null) {
            centerRightCard.clearAnimation();
        }
        if (topSeatHand.getAnimation() != null) {
            topSeatHand.clearAnimation();
        }
        if (farSeatHand.getAnimation() != null) {
            farSeatHand.clearAnimation();
        }
        bottomUserProgressRing.setVisibility(8);
        leftSeatRing.setVisibility(8);
        avatarView.setVisibility(8);
        topSeatRing.setVisibility(8);
        farSeatRing.setVisibility(8);
        bottomTimer.setVisibility(8);
        farProgress.setVisibility(8);
        bottomUserProgress.setVisibility(8);
        leftProgress.setVisibility(8);
        leftProgressTop.setVisibility(8);
        bottomUserStar.setVisibility(8);
        centerLeftCard.setVisibility(8);
        centerRightCard.setVisibility(8);
        topSeatHand.setVisibility(8);
        farSeatHand.setVisibility(8);
        // Only the first matching branch runs, so if two indices are equal the earlier seat wins.
        // A seat matching no index leaves every marker hidden. The right seat uses avatarView and
        // leftProgressTop, and the top seat uses bottomTimer.
        if (seat == playerIndex) {
            bottomUserProgress.setVisibility(0);
            bottomUserProgressRing.setVisibility(0);
            bottomUserProgressRing.startAnimation(seatPulseAnimation);
            bottomUserStar.setVisibility(0);
        } else if (seat == leftIndex) {
            leftProgress.setVisibility(0);
            leftSeatRing.setVisibility(0);
            leftSeatRing.startAnimation(seatPulseAnimation);
            centerLeftCard.setVisibility(0);
        } else if (seat == topIndex) {
            bottomTimer.setVisibility(0);
            topSeatRing.setVisibility(0);
            topSeatRing.startAnimation(seatPulseAnimation);
            topSeatHand.setVisibility(0);
        } else if (seat == farIndex) {
            farProgress.setVisibility(0);
            farSeatRing.setVisibility(0);
            farSeatRing.startAnimation(seatPulseAnimation);
            farSeatHand.setVisibility(0);
        } else if (seat == rightIndex) {
            leftProgressTop.setVisibility(0);
            avatarView.setVisibility(0);
            avatarView.startAnimation(seatPulseAnimation);
            centerRightCard.setVisibility(0);
        }
    }

    private void startTurnTimer() {
        scoreText.setVisibility(8);
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            config.pollInterval = (config.pollInterval);
            turnMillis = config.pollInterval * 1000;
            // Progress decreases by this step every 100 ms tick
            progressStep = 1.0F / (turnMillis / 100.0F);

            durationET = (int) (turnMillis / 1000.0F);

            if (selectedIndex) {
                durationET = config.session.elapsedSeconds;
                selectedIndex = false;
            }

            tickCount = 0;
            remainingFraction = 1.0f;
            // Resuming a turn starts the ring at the share of time still left. With pollInterval
            // 30 and elapsedSeconds 12, the fraction is 18/30 = 0.6, and the seconds countdown
            // restarts at 18 if canScroll is set.
            if (timerExpired) {
                float userRemaining = (float) config.pollInterval - config.session.elapsedSeconds;
                remainingFraction = userRemaining / config.pollInterval;
                canDraw = true;
                if (canScroll) {
                    durationET = (int) userRemaining;
                }
                timerExpired = false;
            } else if (!hintVisible) {
                // This removes (pollInterval - elapsedSeconds) * 10 steps. With 30 and 12, that is
                // 180 steps of 1/300, leaving 0.4.
                int totalSteps = (config.pollInterval - config.session.elapsedSeconds) * 10;
                for (int i = 0; i < totalSteps; i++) {
                    remainingFraction -= progressStep;
                }
                hintVisible = true;
            } else {
                remainingFraction = 1.0f;
            }

            refreshTimer = new Timer();
            // The task runs on the Timer's background thread every 100 ms, starting at once. Every
            // view change is posted with runOnUiThread.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    remainingFraction -= progressStep;
                    // ── Time expired ─────────────────────────────────────────
                    if (remainingFraction <= 0) {
                        if (activeDialog != null && activeDialog.isShowing()) {
                            activeDialog.dismiss();
                        }
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        if (canScroll) {
                            canScroll = false;
                            timerFinished = true;
                        }
                    }

                    if (canScroll) {
                        tickCount++;
                        // Ten 100 ms ticks make one second, so durationET drops once per second
                        // while canScroll is true.
                        if (tickCount >= 10) {
                            tickCount = 0;
                            durationET--;
                        }

                        // reminderPending is cleared here, so "RVC" is sent at most once per
                        // reveal. The hand size at that moment is kept in cardStartIndex.
                        if (reminderPending && durationET == 5) {
                            reminderPending = false;
                            cardStartIndex = handCards.size();
                            MessageSender.send(new JSONObject(), "RVC");
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // bottomBar2 appears once the ring drops below 0.66, and is hidden
                                // again below 0.08. Below 0.08, canDraw is also cleared.
                                if (remainingFraction < 0.66f && !extraTimeShown && canScroll) {
                                    bottomBar2.setVisibility(View.VISIBLE);
                                }
                                if (remainingFraction < 0.08f) {
                                    extraTimeShown = false;
                                    bottomBar2.setVisibility(View.GONE);
                                    if (activeDialog != null && activeDialog.isShowing()) {
                                        activeDialog.dismiss();
                                    }
                                }
                            }
                        });

                        if (remainingFraction < 0.08f) {
                            canDraw = false;
                            hasTimeLeft = false;
                        } else {
                            hasTimeLeft = true;
                        }
                    }

                    // Update progress rings on UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomUserProgress.setValue(remainingFraction);
                            leftProgress.setValue(remainingFraction);
                            leftProgressTop.setValue(remainingFraction);
                            bottomTimer.setValue(remainingFraction);
                            farProgress.setValue(remainingFraction);

                            bottomUserStar.setRotation(fractionPart(-remainingFraction));
                            centerLeftCard.setRotation(fractionPart(-remainingFraction));
                            centerRightCard.setRotation(fractionPart(-remainingFraction));
                            topSeatHand.setRotation(fractionPart(-remainingFraction));
                            farSeatHand.setRotation(fractionPart(-remainingFraction));
                        }
                    });
                }
            }, 0L, 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Drop-zone visibility ──────────────────────────────────────────────────
    private void setDropZoneVisible(boolean visible) {
        if (dropZone.getAnimation() != null) {
            dropZone.clearAnimation();
        }
        if (visible) {
            dropZone.setVisibility(View.VISIBLE);
            dropZone.startAnimation(dropZoneAnimation);
            dropZone.bringToFront();
        } else {
            dropZone.setVisibility(View.GONE);
        }
    }

    // ── Score labels ──────────────────────────────────────────────────────────
    final void updateScoreLabels() {
        if (seat1Count > 0) {
            countLeft.setVisibility(View.VISIBLE);
            countLeft.setText("" + seat1Count);
        } else {
            countLeft.setVisibility(View.GONE);
        }

        if (bottomCardCount > 0) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText("" + bottomCardCount);
        } else {
            headerText.setVisibility(View.GONE);
        }

        if (seat2Count > 0) {
            countRight.setVisibility(View.VISIBLE);
            countRight.setText("" + seat2Count);
        } else {
            countRight.setVisibility(View.GONE);
        }

        if (bonusPoints > 0) {
            bottomScoreLabel.setVisibility(View.VISIBLE);
            bottomScoreLabel.setText("" + bonusPoints);
        } else {
            bottomScoreLabel.setVisibility(View.GONE);
        }
    }

    /**
     * A negative count clears the button text.
     */
    private void setActionCount(int count) {
        if (count < 0) {
            actionButton.setText("");
        } else {
            actionButton.setText(String.valueOf(count));
        }
    }

    /**
     * The card is appended to a copy of the hand, so the search always finds it. A card not in the
     * hand gets index handCards.size(), and a null card throws at equals.
     */
    private int indexOfHandCard(String card) {
        ArrayList<String> combined = new ArrayList<>();
        for (int i = 0; i < handCards.size(); ++i) {
            combined.add(handCards.get(i));
        }
        combined.add(card);

        for (int i = 0; i < combined.size(); ++i) {
            if (card.equals(combined.get(i))) {
                return i;
            }
        }
        return 0;
    }

}
