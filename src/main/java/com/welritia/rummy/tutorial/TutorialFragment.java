/*
 * Builds the seven pages of a card-game tutorial shown in a ViewPager, sizing their views in code
 * from the screen metrics, and runs looping demo animations on pages 1, 2 and 4. create2 stores a
 * page index in the arguments, onCreate reads it back, and onCreateView inflates and styles the
 * matching layout; pages 1, 2 and 4 also build a 4×16 grid of cells plus a row of cards and record
 * their positions in static fields. A static Handler, given codes 1, 2 or 4, returns those views
 * to rest and schedules a chain of Runnables that slide cards into grid cells with a hand pointer;
 * the last Runnable reschedules the whole chain. Because views, positions and animations are all
 * static, the most recently built view of each page is the one animated, and a page's view must
 * exist before its code is sent.
 */
package com.welritia.rummy.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritia.rummy.R;

import utils.GameConfig;
import utils.Logger;

/** > RESPONSIBLE FOR HOLDING PAGER FRAGMENT */
public final class TutorialFragment extends Fragment
{
    /**
     * Factory for a page. The index goes into the argument Bundle under "page" rather than into a
     * field, so onCreate can read it back through getArguments, which the framework keeps when it
     * recreates a fragment.
     */
    public static Fragment create2(int pageIndex)
    {
        TutorialFragment fragment2 = new TutorialFragment();

        Bundle args = new Bundle();
        args.putInt("page", pageIndex);

        fragment2.setArguments(args);

        Logger.log("_TUT_FRAGMENT create()");
        return fragment2;
    }

    /**
     * Index of the tutorial page this instance shows, read in onCreate and switched on in
     * onCreateView; 0 to 6 get their own layout, any other value returns the first layout
     * unstyled.
     */
    private int pageIndex;

    /**
     * Screen metrics and scaling helpers from which every size and font in this class is derived;
     * read when the class loads, because the static base sizes below depend on its screenHeight.
     */
    private static GameConfig scale = GameConfig.getInstance();
    /**
     * Static message handler that starts or restarts a page's loop. It is created once, by the
     * first instance constructed, and other code reaches it through this field. Codes 1, 2 and 4
     * match the page indices whose views are built by setSecondScreen2, setThirdScreen and
     * setFifthScreen.
     */
    public static Handler callbackHandler;

    /**
     * Bottom-row card views of pages 1, 2 and 4, looked up by the ids card1..cardN and replaced
     * each time that page's view is created; the layoutRow methods and the sequences act on
     * whatever these hold at the time.
     */
    static ImageView[] row1Cards, row2Cards, row3Cards;
    /**
     * Pointer images that follow the moving cards: 21 and 22 on page 1, 31 to 33 on page 2, 51 to
     * 53 on page 4. Each one is made visible only by its own step and hidden again by the next
     * step or a reset.
     */
    static ImageView hand21View, hand22View, hand31View, hand32View, hand33View, hand51View, hand52View, hand53View;

    /**
     * Card size in pixels. Only setSecondScreen2 assigns these statics; the page 2 and page 4
     * set-up methods declare local copies with the same formula, while layoutRow and the sequences
     * read these statics.
     */
    static int cardWidth, cardHeight;

    /**
     * Extra size, 20% of the card size, given to the cards that animate so they start enlarged;
     * the enlarged card's top is raised by cardHeightPad, and the move steps start their vertical
     * distance from that raised top. For a 109×134 card the pads are 21 and 26.
     */
    static int cardWidthPad, cardHeightPad;

    /**
     * Top margin of each bottom row: scaleWidth(590) rescaled by 458/590, or 465/590 for row 3, so
     * 458 or 465 when scaleWidth(590) returns 590.
     */
    static int row1Top;
    static int row2Top;
    static int row3Top;

    /**
     * Left margin of each card slot, built from a start value plus a fixed step of
     * screenHeight*70/1280; the lengths match the 14, 12 and 14 cards of the three rows.
     */
    static int[] row1XPositions = new int[14], row2XPositions = new int[12], row3XPositions = new int[14];
    /**
     * Width of the card-grid frame, 894/1280 of screenHeight: 894 px when screenHeight is 1280,
     * 502.875 when it is 720. baseHeight keeps the frame's 894:279 ratio, so 279 at the first of
     * those sizes.
     */
    private static final float baseWidth = scale.screenHeight * 894f / 1280f;
    private static final float baseHeight = ((baseWidth * 279) / 894);

    /**
     * Size of one grid cell: 52/894 of the frame width, with height in a 52:65 ratio, so 52×65 for
     * an 894-wide frame and 29.25×36.5625 for a 502.875-wide one. These floats feed the cell
     * layout and the scale factors of the card animations.
     */
    final static float cellWidth = ((baseWidth * 52) / 894);
    final static float cellHeight = ((cellWidth * 65) / 52);

    // sequence2 -------------
    static int middleFrameTop2, middleFrameLeft2;
    /**
     * These and middleFrameTop2/Left2 hold the frame margins recorded by each page's set-up; the
     * sequences add them to a cell's frame-relative offset to express that cell in the same margin
     * coordinates as the bottom-row cards.
     */
    static int middleFrameTop3, middleFrameLeft3;
    static int middleFrameTop5, middleFrameLeft5;

    /**
     * Cell views of the page 1 grid, 4 rows by 16 columns, created in code by setSecondScreen2;
     * only a few cells get a card image, the rest stay empty placeholders.
     */
    static final ImageView[][] grid2Views = new ImageView[4][16];
    static final String[][] grid2Names = new String[4][16];

    /**
     * Left offset of each grid column and top offset of each row inside the frame, kept as floats
     * so the sub-pixel remainder of the gap carry is not lost; filled by the page's set-up method.
     */
    static final float[] cellX2 = new float[16];
    static final float[] cellY2 = new float[4];

    /**
     * Page 1 animations: the first group moves row card 0 into cell (1,1), the second moves row
     * card 13 into cell (1,13). They live in statics so that a reset can cancel and rewind them.
     */
    static ScaleAnimation seq2ScaleAnim;
    static TranslateAnimation seq2MoveAnim;
    static AnimationSet seq2AnimSet;
    static TranslateAnimation seq2HandMoveAnim;

    static ScaleAnimation seq2ScaleAnim2;
    static TranslateAnimation seq2MoveAnim2;
    static AnimationSet seq2AnimSet2;
    static TranslateAnimation seq2HandMoveAnim2;

    /**
     * Handler holding the pending steps of the page 1 loop; each restart clears its queue and
     * replaces it, so a restart does not leave a second chain of steps running on the old handler.
     */
    static Handler sequence2Handler;

    // sequence3 -------------
    static final ImageView[][] grid3Views = new ImageView[4][16];
    static final String[][] grid3Names = new String[4][16];

    static final float[] cellX3 = new float[16];
    static final float[] cellY3 = new float[4];

    /**
     * Page 2 animations: three groups move cards 0, 1 and 2 of row 2 into cells (1,1), (1,2) and
     * (1,3), each with its own hand movement.
     */
    static ScaleAnimation seq3ScaleAnim;
    static TranslateAnimation seq3MoveAnim;
    static AnimationSet seq3AnimSet;
    static TranslateAnimation seq3HandMoveAnim;

    static ScaleAnimation seq3ScaleAnim2;
    static TranslateAnimation seq3MoveAnim2;
    static AnimationSet seq3AnimSet2;
    static TranslateAnimation seq3HandMoveAnim2;

    static ScaleAnimation seq3ScaleAnim3;
    static TranslateAnimation seq3MoveAnim3;
    static AnimationSet seq3AnimSet3;
    static TranslateAnimation seq3HandMoveAnim3;

    /**
     * Handler holding the pending steps of the page 2 loop, cleared and replaced on each restart
     * in the same way as sequence2Handler.
     */
    static Handler sequence3Handler;

    // sequence5 ----------
    static final ImageView[][] grid5Views = new ImageView[4][16];
    static final String[][] grid5Names = new String[4][16];

    static final float[] cellX5 = new float[16];
    static final float[] cellY5 = new float[4];

    /**
     * Page 4 animations: the first two slide grid cells (1,6) and (1,11) down to (3,7) and (3,8)
     * inside the frame without scaling; the third group shrinks row card 13 and moves it into cell
     * (3,9).
     */
    static TranslateAnimation seq5MoveAnim;
    static TranslateAnimation seq5HandMoveAnim;
    static TranslateAnimation seq5MoveAnim2;
    static TranslateAnimation seq5HandMoveAnim2;
    static ScaleAnimation seq5ScaleAnim;
    static TranslateAnimation seq5MoveAnim3;
    static AnimationSet seq5AnimSet;
    static TranslateAnimation seq5HandMoveAnim3;

    /**
     * Handler holding the pending steps of the page 4 loop, cleared and replaced on each restart.
     */
    static Handler sequence5Handler;

    /**
     * Duration in ms of every card and hand animation. Steps are scheduled 1225 ms apart, so each
     * 1000 ms step finishes about 225 ms before the next one starts.
     */
    private final int stepDelay = 1000;
    /**
     * Delay of the first step in every loop. Steps then follow at 1675 and 2900 ms, so step n
     * starts at 450 + 1225·(n−1) ms, and the restart lands where the next step would: 2900 ms for
     * page 1, 4125 ms for pages 2 and 4.
     */
    private final int startDelay = 450;

    /**
     * Pulsing animation for a text view of the last page, loaded from resources each time that
     * page's view is built.
     */
    Animation heartbeatAnim;

    {

        Logger.log("_TUT_FRAGMENT constructor");

        // The handler is built only while the static field is still null, so the first instance
        // constructed creates it and its Runnables carry that instance; later instances reuse it.
        // The Runnables read only the fixed delays from that instance, so which instance it is
        // does not change the timing.
        if (callbackHandler == null)
        {
            callbackHandler = new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    // msg.what picks which page's loop to restart; any code other than 1, 2 and 4
                    // does nothing. Each branch stops every animation of that page, empties the
                    // old handler's queue, then schedules a fresh chain of steps.
                    switch (msg.what)
                    {
                        case 1:
                        {
                            // Clears the card and hand animations and puts the animated views back
                            // at their resting, enlarged layout; it dereferences row1Cards and the
                            // page 1 hands, so setSecondScreen2 must have run first or a
                            // NullPointerException follows.
                            layoutRow1();
                            // cancel ends a running animation and reset rewinds it to its start;
                            // the null checks cover the first run, when no step has created these
                            // animations yet.
                            if (seq2ScaleAnim != null){seq2ScaleAnim.cancel(); seq2ScaleAnim.reset();}
                            if (seq2MoveAnim != null) {seq2MoveAnim.cancel(); seq2MoveAnim.reset();}
                            if (seq2AnimSet != null) {seq2AnimSet.cancel(); seq2AnimSet.reset();}
                            if (seq2HandMoveAnim != null){seq2HandMoveAnim.cancel(); seq2HandMoveAnim.reset();}
                            if (seq2ScaleAnim2 != null){seq2ScaleAnim2.cancel(); seq2ScaleAnim2.reset();}
                            if (seq2MoveAnim2 != null){seq2MoveAnim2.cancel(); seq2MoveAnim2.reset();}
                            if (seq2AnimSet2 != null){seq2AnimSet2.cancel(); seq2AnimSet2.reset();}
                            if (seq2HandMoveAnim2 != null){seq2HandMoveAnim2.cancel(); seq2HandMoveAnim2.reset();}

                            // Drops steps still pending from an earlier chain; without it a
                            // restart during a running loop would leave two chains firing
                            // interleaved on the same views.
                            if (sequence2Handler != null)
                                sequence2Handler.removeCallbacksAndMessages(null);

                            // Lays the row out again after the cancels, so the first step starts
                            // from the resting positions.
                            layoutRow1();

                            // A new Handler on the calling thread's Looper carries the new chain:
                            // step 1 at 450 ms, step 2 at 1675 ms, and at 2900 ms a restart that
                            // repeats all of this.
                            sequence2Handler = new Handler();
                            sequence2Handler.postDelayed(new SequenceTwoStep1(TutorialFragment.this), startDelay);
                            sequence2Handler.postDelayed(new SequenceTwoStep2(TutorialFragment.this), 1675);
                            sequence2Handler.postDelayed(new SequenceTwoRestart(TutorialFragment.this), 2900);

                            break;
                        }

                        case 2:
                        {
                            // Same reset for page 2, which has three animated cards and three
                            // hands; it needs the views built by setThirdScreen.
                            layoutRow2();
                            if (seq3ScaleAnim != null){seq3ScaleAnim.cancel(); seq3ScaleAnim.reset();}
                            if (seq3MoveAnim != null) {seq3MoveAnim.cancel(); seq3MoveAnim.reset();}
                            if (seq3AnimSet != null) {seq3AnimSet.cancel(); seq3AnimSet.reset();}
                            if (seq3HandMoveAnim != null){seq3HandMoveAnim.cancel(); seq3HandMoveAnim.reset();}
                            if (seq3ScaleAnim2 != null){seq3ScaleAnim2.cancel(); seq3ScaleAnim2.reset();}
                            if (seq3MoveAnim2 != null){seq3MoveAnim2.cancel(); seq3MoveAnim2.reset();}
                            if (seq3AnimSet2 != null){seq3AnimSet2.cancel(); seq3AnimSet2.reset();}
                            if (seq3HandMoveAnim2 != null){seq3HandMoveAnim2.cancel(); seq3HandMoveAnim2.reset();}
                            if (seq3ScaleAnim3 != null){seq3ScaleAnim3.cancel(); seq3ScaleAnim3.reset();}
                            if (seq3MoveAnim3 != null){seq3MoveAnim3.cancel(); seq3MoveAnim3.reset();}
                            if (seq3AnimSet3 != null){seq3AnimSet3.cancel(); seq3AnimSet3.reset();}
                            if (seq3HandMoveAnim3 != null){seq3HandMoveAnim3.cancel(); seq3HandMoveAnim3.reset();}

                            if (sequence3Handler != null)
                                sequence3Handler.removeCallbacksAndMessages(null);

                            layoutRow2();

                            // Page 2 chain: steps at 450, 1675 and 2900 ms and a restart at 4125
                            // ms, so its loop repeats every 4125 ms.
                            sequence3Handler = new Handler();
                            sequence3Handler.postDelayed(new SequenceThreeStep1(TutorialFragment.this), startDelay);
                            sequence3Handler.postDelayed(new SequenceThreeStep2(TutorialFragment.this), 1675);
                            sequence3Handler.postDelayed(new SequenceThreeStep3(TutorialFragment.this), 2900);
                            sequence3Handler.postDelayed(new SequenceThreeRestart(TutorialFragment.this), 4125);

                            break;
                        }

                        case 4:
                        {
                            // The page 4 reset also returns grid cells (1,6) and (1,11) to place,
                            // since the first two steps of this page move grid cells rather than
                            // row cards.
                            layoutRow3();
                            if (seq5MoveAnim != null){seq5MoveAnim.cancel(); seq5MoveAnim.reset();}
                            if (seq5HandMoveAnim != null) {seq5HandMoveAnim.cancel(); seq5HandMoveAnim.reset();}
                            if (seq5MoveAnim2 != null) {seq5MoveAnim2.cancel(); seq5MoveAnim2.reset();}
                            if (seq5HandMoveAnim2 != null){seq5HandMoveAnim2.cancel(); seq5HandMoveAnim2.reset();}
                            if (seq5ScaleAnim != null){seq5ScaleAnim.cancel(); seq5ScaleAnim.reset();}
                            if (seq5MoveAnim3 != null){seq5MoveAnim3.cancel(); seq5MoveAnim3.reset();}
                            if (seq5AnimSet != null){seq5AnimSet.cancel(); seq5AnimSet.reset();}
                            if (seq5HandMoveAnim3 != null){seq5HandMoveAnim3.cancel(); seq5HandMoveAnim3.reset();}

                            if (sequence5Handler != null)
                                sequence5Handler.removeCallbacksAndMessages(null);

                            layoutRow3();

                            // Page 4 chain, with the same 450, 1675, 2900 and 4125 ms schedule as
                            // page 2.
                            sequence5Handler = new Handler();
                            sequence5Handler.postDelayed(new SequenceFiveStep1(TutorialFragment.this), startDelay);
                            sequence5Handler.postDelayed(new SequenceFiveStep2(TutorialFragment.this), 1675);
                            sequence5Handler.postDelayed(new SequenceFiveStep3(TutorialFragment.this), 2900);
                            sequence5Handler.postDelayed(new SequenceFiveRestart(TutorialFragment.this), 4125);

                            break;
                        }
                    }

                    // Returning false lets the Handler's own handleMessage run as well; this
                    // Handler is not subclassed, so that adds nothing.
                    return false;
                }
            });
        }
    }

    // LAYOUT ROWS ---------
    static void layoutRow1()
    {
        // Animations are cleared first so that fillAfter no longer holds the cards and hands at
        // their moved positions when the layout is applied again.
        if (row1Cards[0].getAnimation() != null)
            row1Cards[0].clearAnimation();

        if (row1Cards[13].getAnimation() != null)
            row1Cards[13].clearAnimation();

        if (hand21View.getAnimation() != null)
            hand21View.clearAnimation();

        if (hand22View.getAnimation() != null)
            hand22View.clearAnimation();

        // The two animated cards get fresh params at padded size with their top raised by
        // cardHeightPad, matching how setSecondScreen2 first laid them out; the step translations
        // are measured from exactly this top-left corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth + cardWidthPad, cardHeight + cardHeightPad, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = row1XPositions[0];
        params.topMargin = row1Top - cardHeightPad;
        row1Cards[0].setLayoutParams(params);

        params = new FrameLayout.LayoutParams(cardWidth + cardWidthPad, cardHeight + cardHeightPad, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = row1XPositions[13];
        params.topMargin = row1Top - cardHeightPad;
        row1Cards[13].setLayoutParams(params);

        // HAND 21 ----------
        params = (FrameLayout.LayoutParams) hand21View.getLayoutParams();
        // Hand is scaleHeight(112) wide at an 82:112 aspect, placed half a card in from the card's
        // left edge and a third of a card above the row top. The view's existing params object is
        // changed in place.
        int handWidth = scale.scaleHeight(112);
        int handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = row1XPositions[0] + cardWidth / 2;
        params.topMargin = row1Top - cardHeight / 3;

        // HAND 22 ----------
        params = (FrameLayout.LayoutParams) hand22View.getLayoutParams();
        handWidth = scale.scaleHeight(112);
        handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = row1XPositions[13] + cardWidth / 2;
        params.topMargin = row1Top - cardHeight / 3;

        // Hands stay hidden until their step makes them visible.
        hand21View.setVisibility(View.INVISIBLE);
        hand22View.setVisibility(View.INVISIBLE);
    }

    static void layoutRow2()
    {
        // Same reset as layoutRow1, for page 2's first three row cards and their three hands;
        // needs the views from setThirdScreen.
        if (row2Cards[0].getAnimation() != null)
            row2Cards[0].clearAnimation();

        if (row2Cards[1].getAnimation() != null)
            row2Cards[1].clearAnimation();

        if (row2Cards[2].getAnimation() != null)
            row2Cards[2].clearAnimation();

        if (hand31View.getAnimation() != null)
            hand31View.clearAnimation();

        if (hand32View.getAnimation() != null)
            hand32View.clearAnimation();

        if (hand33View.getAnimation() != null)
            hand33View.clearAnimation();

        // Each animated card is restored at padded size with its top raised by the pad, the start
        // state the page 2 steps measure from.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth + cardWidthPad, cardHeight + cardHeightPad, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = row2XPositions[0];
        params.topMargin = row2Top - cardHeightPad;
        row2Cards[0].setLayoutParams(params);

        params = new FrameLayout.LayoutParams(cardWidth + cardWidthPad, cardHeight + cardHeightPad, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = row2XPositions[1];
        params.topMargin = row2Top - cardHeightPad;
        row2Cards[1].setLayoutParams(params);

        params = new FrameLayout.LayoutParams(cardWidth + cardWidthPad, cardHeight + cardHeightPad, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = row2XPositions[2];
        params.topMargin = row2Top - cardHeightPad;
        row2Cards[2].setLayoutParams(params);

        // HAND 31 ----------
        params = (FrameLayout.LayoutParams) hand31View.getLayoutParams();
        // Hands 31 to 33 point at cards 0, 1 and 2, using the same half-card and third-of-a-card
        // offsets as page 1.
        int handWidth = scale.scaleHeight(112);
        int handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = row2XPositions[0] + cardWidth / 2;
        params.topMargin = row2Top - cardHeight / 3;

        // HAND 32 ----------
        params = (FrameLayout.LayoutParams) hand32View.getLayoutParams();
        handWidth = scale.scaleHeight(112);
        handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = row2XPositions[1] + cardWidth / 2;
        params.topMargin = row2Top - cardHeight / 3;

        // HAND 33 ----------
        params = (FrameLayout.LayoutParams) hand33View.getLayoutParams();
        handWidth = scale.scaleHeight(112);
        handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = row2XPositions[2] + cardWidth / 2;
        params.topMargin = row2Top - cardHeight / 3;

        hand31View.setVisibility(View.INVISIBLE);
        hand32View.setVisibility(View.INVISIBLE);
        hand33View.setVisibility(View.INVISIBLE);
    }

    static void layoutRow3()
    {
        // Page 4 resets one row card and the two grid cells that its first two steps move; needs
        // the views from setFifthScreen.
        if (row3Cards[13].getAnimation() != null)
            row3Cards[13].clearAnimation();

        if (grid5Views[1][6].getAnimation() != null)
            grid5Views[1][6].clearAnimation();

        if (grid5Views[1][11].getAnimation() != null)
            grid5Views[1][11].clearAnimation();

        if (hand51View.getAnimation() != null)
            hand51View.clearAnimation();

        if (hand52View.getAnimation() != null)
            hand52View.clearAnimation();

        if (hand53View.getAnimation() != null)
            hand53View.clearAnimation();

        // Row card 13 gets the padded size and a top raised by cardHeightPad, the start state that
        // SequenceFiveStep3's scale and translation assume.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth + cardWidthPad, cardHeight + cardHeightPad, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = row3XPositions[13];
        params.topMargin = row3Top - cardHeightPad;
        row3Cards[13].setLayoutParams(params);

        // The two moved grid cells return to their frame-relative cell positions, sized with the
        // truncated cell size, e.g. 29×36 for a 29.25×36.5625 cell.
        params = new FrameLayout.LayoutParams((int)cellWidth, (int)cellHeight, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = (int) cellX5[6];
        params.topMargin = (int) cellY5[1];
        grid5Views[1][6].setLayoutParams(params);

        params = new FrameLayout.LayoutParams((int)cellWidth, (int)cellHeight, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = (int) cellX5[11];
        params.topMargin = (int) cellY5[1];
        grid5Views[1][11].setLayoutParams(params);

        // HAND 51 ----------
        params = (FrameLayout.LayoutParams) hand51View.getLayoutParams();
        // Hands 51 and 52 are placed from their grid cells: frame margin plus cell offset, then
        // half a cell right and half a cell up. Hand 53 follows the row-card rule used on the
        // other pages.
        int handWidth = scale.scaleHeight(112);
        int handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = middleFrameLeft5 + (int)cellX5[6] + (int)(cellWidth/2);
        params.topMargin = middleFrameTop5 + (int)cellY5[1] - (int)(cellHeight/2);

        // HAND 52 ----------
        params = (FrameLayout.LayoutParams) hand52View.getLayoutParams();
        handWidth = scale.scaleHeight(112);
        handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = middleFrameLeft5 + (int)cellX5[11] + (int)(cellWidth/2);
        params.topMargin = middleFrameTop5 + (int)cellY5[1] - (int)(cellHeight/2);

        // HAND 53 ----------
        params = (FrameLayout.LayoutParams) hand53View.getLayoutParams();
        handWidth = scale.scaleHeight(112);
        handHeight = (handWidth * 82) / 112;
        params.width = handWidth;
        params.height = handHeight;
        params.leftMargin = row3XPositions[13] + cardWidth / 2;
        params.topMargin = row3Top - cardHeight / 3;

        // All three page 4 hands start hidden; each step shows its own.
        hand51View.setVisibility(View.INVISIBLE);
        hand52View.setVisibility(View.INVISIBLE);
        hand53View.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.log("_TUT_FRAGMENT onCreate() -> " + pageIndex);
        // The index comes from the arguments set by create2; getArguments returns null for a
        // fragment made without them, and this line would then throw.
        pageIndex = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated first as a default so that an index outside 0 to 6 still returns a view; every
        // case below inflates its own layout in its place.
        ViewGroup rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen1, container, false);

        switch (pageIndex)
        {
            // Page 0: a scroll view of scaled height with a top note and three blocks, linear1 to
            // linear3, each holding a note, a card strip and a mark over the strip's corner.
            case 0:
            {
                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen1, container, false);

                ScrollView scroll = (ScrollView) rootView1.findViewById(R.id.scrollView);
                ViewPager.LayoutParams params = (ViewPager.LayoutParams) scroll.getLayoutParams();
                // Height is set in place on the params produced for the container passed to
                // inflate, which these casts expect to be a ViewPager.
                params.height = scale.scaleWidth(560);

                TextView topNote = (TextView) rootView1.findViewById(R.id.topNote);
                // Html.fromHtml lets the leading word of the note take its own color through the
                // font tag.
                topNote.setText(Html.fromHtml("<font color=#ffff00 >Goal : </font>To get rid of cards, Players have to SPREAD minimum of 3 Cards."));
                LinearLayout.LayoutParams paramsLin = (LinearLayout.LayoutParams) topNote.getLayoutParams();
                paramsLin.bottomMargin = scale.scaleWidth(20);
                setNoteStyle(topNote, 40);

                LinearLayout[] linearLayouts = new LinearLayout[3];
                for (int i=0; i<linearLayouts.length; i++)
                {
                    // Ids are found by name at runtime; getIdentifier returns 0 for a missing
                    // name, and the lookups that follow would then throw.
                    linearLayouts[i] = (LinearLayout) rootView1.findViewById(getResources().getIdentifier("linear" + (i + 1), "id", rootView1.getContext().getPackageName()));
                    LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) linearLayouts[i].getLayoutParams();
                    parentParams.height = scale.scaleWidth(100);

                    TextView note = (TextView) linearLayouts[i].findViewById(R.id.note);
                    setNoteStyle(note, 40);

                    View cards = linearLayouts[i].findViewById(R.id.cardLinear);
                    LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) cards.getLayoutParams();
                    // Margins are scaled separately per axis: the bottom one with scaleWidth, the
                    // right one with scaleHeight, the same pairing used throughout this class.
                    cardParams.bottomMargin = scale.scaleWidth(10);
                    cardParams.rightMargin = scale.scaleHeight(20);

                    RelativeLayout.LayoutParams cardMarkParams = (RelativeLayout.LayoutParams) linearLayouts[i].findViewById(R.id.cardMark).getLayoutParams();

                    // The mark is a square of scaleHeight(70); its negative margins push it past
                    // the bottom-right corner of the card strip.
                    int grintWidth = scale.scaleHeight(70);
                    cardMarkParams.width = grintWidth;
                    cardMarkParams.height = grintWidth;

                    cardMarkParams.bottomMargin = scale.scaleWidth(-10);
                    cardMarkParams.rightMargin = scale.scaleHeight(-20);
                }

                break;
            }

            case 1:
            {
                // Page 1 builds its grid and row and stores them in the statics that message code
                // 1 animates.
                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen2, container, false);
                setSecondScreen2(rootView1);

                break;
            }

            case 2:
            {
                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen3, container, false);
                setThirdScreen(rootView1);
                break;
            }

            case 3:
            {
                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen4, container, false);
                setFourthScreen(rootView1);
                break;
            }

            case 4:
            {
                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen5, container, false);
                setFifthScreen(rootView1);
                break;
            }

            case 5:
            {
                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen6, container, false);
                setSixthScreen(rootView1);
                break;
            }

            case 6:
            {
                // Page 6 is the last page: a fixed composition of five bold texts, one of which
                // pulses and acts as a button.
                heartbeatAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.hearbeat_btn);

                rootView1 = (ViewGroup) inflater.inflate(R.layout.tutorial_screen7, container, false);

                FrameLayout tut7frm = (FrameLayout) rootView1.findViewById(R.id.tut7frm);
                LinearLayout tut7lin = (LinearLayout) rootView1.findViewById(R.id.tut7lin);
                TextView tut7txt1 = (TextView) rootView1.findViewById(R.id.tut7txt1);
                TextView tut7txt2 = (TextView) rootView1.findViewById(R.id.tut7txt2);
                TextView tut7txt3 = (TextView) rootView1.findViewById(R.id.tut7txt3);
                TextView tut7txt4 = (TextView) rootView1.findViewById(R.id.tut7txt4);
                TextView tut7txt5 = (TextView) rootView1.findViewById(R.id.tut7txt5);

                tut7txt4.startAnimation(heartbeatAnim);

                tut7txt1.setTypeface(scale.boldTypeface);
                tut7txt2.setTypeface(scale.boldTypeface);
                tut7txt3.setTypeface(scale.boldTypeface);
                tut7txt4.setTypeface(scale.boldTypeface);
                tut7txt5.setTypeface(scale.boldTypeface);

                // Text sizes are in pixels on a 1280 reference, e.g. 30/1280 of screenHeight gives
                // 30 px when screenHeight is 1280.
                tut7txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale.screenHeight * 30 / 1280);
                tut7txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale.screenHeight * 30 / 1280);
                tut7txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale.screenHeight * 40 / 1280);
                tut7txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale.screenHeight * 30 / 1280);
                tut7txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale.screenHeight * 24 / 1280);

                // The factors 1280/1280 and 720/720 cancel, so the frame is exactly screenHeight
                // by screenWidth.
                final int width = scale.screenHeight * 1280 / 1280;
                final int height = scale.screenWidth * 720 / 720;

                tut7frm.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                params.topMargin = scale.screenWidth * 30 / 720;
                tut7lin.setLayoutParams(params);

                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.LEFT | Gravity.TOP);
                // Positions come from a 1280×720 reference: horizontal margins from screenHeight,
                // vertical ones from screenWidth, so 600 and 160 at that reference size.
                params.leftMargin = scale.screenHeight * 600 / 1280;
                params.topMargin = scale.screenWidth * 160 / 720;
                tut7txt3.setLayoutParams(params);

                // The pulsing text gets a fixed box of 200×81 reference units, so the pulse scales
                // a known area.
                final int cWidth = scale.screenHeight * 200 / 1280;
                final int cHeight = scale.screenWidth * 81 / 720;

                params = new FrameLayout.LayoutParams(
                        cWidth,
                        cHeight,
                        Gravity.LEFT | Gravity.TOP);
                params.leftMargin = scale.screenHeight * 700 / 1280;
                params.topMargin = scale.screenWidth * 280 / 720;
                tut7txt4.setLayoutParams(params);

                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.LEFT | Gravity.TOP);
                params.leftMargin = scale.screenHeight * 720 / 1280;
                params.topMargin = scale.screenWidth * 410 / 720;
                tut7txt5.setLayoutParams(params);

                // A tap sends message 159 to TutorialScreen's static handler; if that handler is
                // not set, the tap does nothing.
                tut7txt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = new Message();
                        msg.what = 159;
                        if (TutorialScreen.screenHandler != null)
                        {
                            TutorialScreen.screenHandler.sendMessage(msg);
                        }
                    }
                });

                break;
            }
        }

        return rootView1;
    }

    private void setSecondScreen2(ViewGroup rootView3)
    {
        Logger.log("_TUT_FRAGMENT setSecondScreen()");
        // Builds page 1: a grid frame of 4×16 cells holding two partial card groups, and a row of
        // 14 overlapping cards whose first and last cards are enlarged for the animation.
        FrameLayout frame = (FrameLayout) rootView3.findViewById(R.id.middleFrame);

        TextView txtNote2 = (TextView) rootView3.findViewById(R.id.txtNote);
        setNoteStyle(txtNote2, 30);

        // Frame is baseWidth plus one scaled pixel wide and baseHeight tall; its margins are also
        // saved in middleFrameTop2/Left2, because the steps add them to a cell's offset.
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) frame.getLayoutParams();
        params1.height = (int) baseHeight;
        params1.width = (int) baseWidth+scale.scaleHeight(1);
        middleFrameTop2 = params1.topMargin = scale.scaleWidth(145);
        middleFrameLeft2 = params1.leftMargin = scale.scaleHeight(130);
        frame.setLayoutParams(params1);

        hand21View = (ImageView) rootView3.findViewById(R.id.handAnim21);
        hand22View = (ImageView) rootView3.findViewById(R.id.handAnim22);

        // Grid building sits in one try, so a failure stops the grid and its images while the row
        // set-up after it still runs.
        try
        {
            // Row tops add a gap of 3/279 of the frame height before each row, accumulating only
            // whole pixels and carrying the fraction into the next gap. With a 279-high frame the
            // gap is 3.0 and the cell 65, giving rows at 2, 71, 139 and 207; row 0 is forced to
            // 2/279 of the height.
            float dy = (baseHeight*3)/279;
            float yReplace = 0;
            int yGain = 0;
            for (int i = 0; i < cellY2.length; i++)
            {
                float stepY = dy+yReplace;
                yGain += (int)stepY;
                try
                {
                    // If the fraction cannot be parsed, the previous carry is kept.
                    yReplace = fractionPart(stepY);
                }
                catch (Exception ep)
                {
                    ep.printStackTrace();
                }

                cellY2[i] = yGain+(cellHeight*i);
                if (i == 0)
                    cellY2[i] = (baseHeight*2)/279;
            }

            // Columns use the same carry with a 4/894 gap. For a 502.875-wide frame the gap is
            // 2.25, and the whole-pixel gains run 2, 2, 2, 3, keeping the average at 2.25; column
            // 1 lands at 4 + 29.25 = 33.25, and column 0 is forced to 2/894 of the width, 1.125.
            float dx = (baseWidth*4)/894;
            float xReplace = 0;
            int xGain = 0;
            for (int j = 0; j < cellX2.length; j++)
            {
                float stepX = dx+xReplace;
                xGain += (int)stepX;
                try
                {
                    xReplace = fractionPart(stepX);
                }
                catch (Exception ep)
                {
                    ep.printStackTrace();
                }

                cellX2[j] = xGain+(cellWidth*j);
                if (j == 0)
                    cellX2[j] = (baseWidth*2)/894;
            }

            // Every row uses the truncated cellHeight, while widths carry cellWidth's fraction
            // across a row so the row's total stays close to 16 exact cells. The carry starts from
            // cellHeight's fraction: for a 29.25×36.5625 cell it starts at 0.5625 and the widths
            // run 29, 30, 29, 29, 29, 30.
            for (int i = 0; i < 4; i++)
            {
                float height = cellHeight + 0;
                int aHeight = (int) height;
                float replace;

                try
                {
                    replace = fractionPart(height);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    replace = 0;
                }

                for (int j = 0; j < 16; j++)
                {
                    float baseCellWidth = cellWidth + replace;
                    int fBaseCellWidth = (int) baseCellWidth;

                    try
                    {
                        replace = fractionPart(baseCellWidth);
                    }
                    catch (Exception ep)
                    {
                        ep.printStackTrace();
                    }

                    // Cells use the application context and are added to the frame at their column
                    // and row offsets with top-left gravity.
                    grid2Views[i][j] = new ImageView(rootView3.getContext().getApplicationContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fBaseCellWidth, aHeight, Gravity.LEFT | Gravity.TOP);
                    params.leftMargin = (int) cellX2[j];
                    params.topMargin = (int) cellY2[i];
                    grid2Views[i][j].setLayoutParams(params);

                    frame.addView(grid2Views[i][j]);
                }
            }

            // Only row 1 shows cards, in columns 2–4 and 10–12; step 1 drops a card at (1,1) and
            // step 2 at (1,13), one cell beyond each group.
            grid2Views[1][2].setBackgroundResource(R.drawable.k11);
            grid2Views[1][3].setBackgroundResource(R.drawable.f11);
            grid2Views[1][4].setBackgroundResource(R.drawable.c11);
            grid2Views[1][10].setBackgroundResource(R.drawable.l2);
            grid2Views[1][11].setBackgroundResource(R.drawable.l3);
            grid2Views[1][12].setBackgroundResource(R.drawable.l4);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The only assignment of the static card size: 109 wide and 134 tall when screenHeight is
        // 1280.
        cardWidth = ((scale.screenHeight * 109) / 1280);
        cardHeight = ((cardWidth * 134) / 109);

        // The row starts at scaleHeight(70) and steps by screenHeight*70/1280, which is 70 px at
        // the 1280 reference, less than the 109 px card width, so the cards overlap.
        row1XPositions[0] = scale.scaleHeight(70);
        final int row1GapX = scale.screenHeight * 70 / 1280;
        int fGap1 = row1GapX;
        for (int i=1; i<row1XPositions.length; i++)
        {
            row1XPositions[i] = row1XPositions[i-1]+fGap1;
        }

        row1Top = scale.scaleWidth(590);
        row1Top = (row1Top*458)/590;

        // Pads are 20% of the card size, truncated: 26 and 21 for a 109×134 card.
        cardHeightPad = (int) (cardHeight*0.2);
        cardWidthPad = (int) (cardWidth*0.2);

        row1Cards = new ImageView[14];

        // Drawable for each slot, aligned by index with card1..card14; the two ends are the cards
        // that animate.
        int[] row1CardIds = new int[]{R.drawable.c11, R.drawable.c11, R.drawable.f8, R.drawable.k9, R.drawable.l7, R.drawable.k13, R.drawable.c13,
                R.drawable.f13, R.drawable.f2, R.drawable.f3, R.drawable.c4, R.drawable.c6, R.drawable.k7, R.drawable.l5};

        for (int i=0; i<row1Cards.length; i++)
        {
            row1Cards[i] = (ImageView) rootView3.findViewById(getResources().getIdentifier("card" + (i + 1), "id", rootView3.getContext().getPackageName()));
            FrameLayout.LayoutParams layParent = new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.LEFT | Gravity.TOP);
            layParent.leftMargin = row1XPositions[i];
            layParent.topMargin = row1Top;

            // First and last cards grow by the pads and rise by cardHeightPad, which keeps their
            // bottom at row1Top + cardHeight, level with the other cards.
            if (i == 0 || i == row1Cards.length-1)
            {
                layParent.height = cardHeight+cardHeightPad;
                layParent.width = cardWidth+cardWidthPad;
                layParent.topMargin = row1Top - cardHeightPad;
            }

            row1Cards[i].setLayoutParams(layParent);

            row1Cards[i].setBackgroundResource(row1CardIds[i]);
        }

        // HAND 21 ----------
        params1 = (FrameLayout.LayoutParams) hand21View.getLayoutParams();
        int handWidth1 = scale.scaleHeight(112);
        int handHeight1 = (handWidth1*82)/112;
        params1.width = handWidth1;
        params1.height = handHeight1;
        params1.leftMargin = row1XPositions[0] + cardWidth/2;
        params1.topMargin = row1Top - cardHeight/3;

        // HAND 22 ----------
        params1 = (FrameLayout.LayoutParams) hand22View.getLayoutParams();
        handWidth1 = scale.scaleHeight(112);
        handHeight1 = (handWidth1*82)/112;
        params1.width = handWidth1;
        params1.height = handHeight1;
        params1.leftMargin = row1XPositions[13] + cardWidth/2;
        params1.topMargin = row1Top - cardHeight/3;
    }

    private void setThirdScreen(ViewGroup rootView3)
    {

        // Third page: the same grid as the second page, with row 1 columns 10–13 filled. Below it
        // is a 12-card row whose first three cards are enlarged and animated into columns 1–3.
        TextView txtNote3 = (TextView) rootView3.findViewById(R.id.txtNote);
        // The note is pushed down by scaleWidth(30) inside its frame before the note style is
        // applied.
        FrameLayout.LayoutParams paramsT = (FrameLayout.LayoutParams) txtNote3.getLayoutParams();
        paramsT.topMargin = scale.scaleWidth(30);
        setNoteStyle(txtNote3, 30);

        FrameLayout frame = (FrameLayout) rootView3.findViewById(R.id.middleFrame);

        hand31View = (ImageView) rootView3.findViewById(R.id.handAnim31);
        hand32View = (ImageView) rootView3.findViewById(R.id.handAnim32);
        hand33View = (ImageView) rootView3.findViewById(R.id.handAnim33);

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) frame.getLayoutParams();
        params1.height = (int) baseHeight;
        params1.width = (int) baseWidth+scale.scaleHeight(1);
        // Frame margins are saved in middleFrameTop3/Left3 for the page 2 steps, which add them to
        // a cell's offset.
        middleFrameTop3 = params1.topMargin = scale.scaleWidth(145);
        middleFrameLeft3 = params1.leftMargin = scale.scaleHeight(130);
        frame.setLayoutParams(params1);

        Logger.log("_TUT_FRAME_3 layout change called");

        // IMP -- LOCATION OF FRAME
        final float fX3 = frame.getX();
        final float fY3 = frame.getY();

        try
        {
            // Same carry layout as setSecondScreen2, so cellY3 and cellX3 come out equal to cellY2
            // and cellX2 for the same screen.
            float dy = (baseHeight*3)/279;
            float yReplace = 0;
            int yGain = 0;
            for (int i = 0; i < cellY3.length; i++)
            {
                float stepY = dy+yReplace;
                yGain += (int)stepY;
                try
                {
                    yReplace = fractionPart(stepY);
                }
                catch (Exception ep)
                {
                    ep.printStackTrace();
                }

                cellY3[i] = yGain+(cellHeight*i);
                if (i == 0)
                    cellY3[i] = (baseHeight*2)/279;
            }

            float dx = (baseWidth*4)/894;
            float xReplace = 0;
            int xGain = 0;
            for (int j = 0; j < cellX3.length; j++)
            {
                float stepX = dx+xReplace;
                xGain += (int)stepX;
                try
                {
                    xReplace = fractionPart(stepX);
                }
                catch (Exception ep)
                {
                    ep.printStackTrace();
                }

                cellX3[j] = xGain+(cellWidth*j);
                if (j == 0)
                    cellX3[j] = (baseWidth*2)/894;
            }

            for (int i = 0; i < 4; i++)
            {
                float height = cellHeight + 0;
                int aHeight = (int) height;
                float replace;

                try
                {
                    replace = fractionPart(height);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    replace = 0;
                }

                for (int j = 0; j < 16; j++)
                {
                    float baseCellWidth = cellWidth + replace;
                    int fBaseCellWidth = (int) baseCellWidth;

                    try
                    {
                        replace = fractionPart(baseCellWidth);
                    }
                    catch (Exception ep)
                    {
                        ep.printStackTrace();
                    }

                    grid3Views[i][j] = new ImageView(rootView3.getContext().getApplicationContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fBaseCellWidth, aHeight, Gravity.LEFT | Gravity.TOP);
                    params.leftMargin = (int) cellX3[j];
                    params.topMargin = (int) cellY3[i];
                    grid3Views[i][j].setLayoutParams(params);
                    frame.addView(grid3Views[i][j]);
                }
            }

            // Row 1 columns 10–13 hold the example set; the steps move three row cards into
            // columns 1–3 of the same row.
            grid3Views[1][10].setBackgroundResource(R.drawable.l11);
            grid3Views[1][11].setBackgroundResource(R.drawable.f11);
            grid3Views[1][12].setBackgroundResource(R.drawable.c11);
            grid3Views[1][13].setBackgroundResource(R.drawable.k11);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // These locals shadow the static card size but use the same formula, so they agree with
        // the values setSecondScreen2 stores for the same screen.
        final int cardWidth = ((scale.screenHeight * 109) / 1280);
        final int cardHeight = ((cardWidth * 134) /  109);

        // Row 2 starts at scaleHeight(140), one reference step of 70 further right than rows 1 and
        // 3, and has 12 slots.
        row2XPositions[0] = scale.scaleHeight(140);
        final int row2GapX = scale.screenHeight * 70 / 1280;
        int fGap2 = row2GapX;
        for (int i=1; i<row2XPositions.length; i++)
        {
            row2XPositions[i] = row2XPositions[i-1]+fGap2;
        }

        row2Top = scale.scaleWidth(590);
        row2Top = (row2Top*458)/590;

        row2Cards = new ImageView[12];

        int[] row2CardIds = new int[]{R.drawable.l2, R.drawable.l3, R.drawable.l4, R.drawable.k13, R.drawable.c13,
                R.drawable.f13, R.drawable.f2, R.drawable.f3, R.drawable.c4, R.drawable.c5, R.drawable.c6, R.drawable.k7};

        for (int i=0; i<row2Cards.length; i++)
        {
            row2Cards[i] = (ImageView) rootView3.findViewById(getResources().getIdentifier("card" + (i + 1), "id", rootView3.getContext().getPackageName()));
            FrameLayout.LayoutParams layParent = new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.LEFT | Gravity.TOP);
            layParent.leftMargin = row2XPositions[i];
            layParent.topMargin = row2Top;

            // Each enlarged card's height grows by the pad while its top rises by it, so its
            // bottom stays level with the rest of the row.
            if (i == 0 || i == 1 || i == 2)
            {
                layParent.height = cardHeight+cardHeightPad;
                layParent.width = cardWidth+cardWidthPad;
                layParent.topMargin = row2Top - cardHeightPad;
            }

            row2Cards[i].setLayoutParams(layParent);

            row2Cards[i].setBackgroundResource(row2CardIds[i]);
        }

        // the hands' top offset uses the shared card height stored by the second screen
        // HAND 31 ----------
        params1 = (FrameLayout.LayoutParams) hand31View.getLayoutParams();
        // Hand size follows the same scaleHeight(112) width and 82:112 aspect as every other hand.
        int handWidth1 = scale.scaleHeight(112);
        int handHeight1 = (handWidth1*82)/112;
        params1.width = handWidth1;
        params1.height = handHeight1;
        params1.leftMargin = row2XPositions[0] + cardWidth/2;
        params1.topMargin = row2Top - TutorialFragment.cardHeight/3;

        // HAND 32 ----------
        params1 = (FrameLayout.LayoutParams) hand32View.getLayoutParams();
        handWidth1 = scale.scaleHeight(112);
        handHeight1 = (handWidth1*82)/112;
        params1.width = handWidth1;
        params1.height = handHeight1;
        params1.leftMargin = row2XPositions[1] + cardWidth/2;
        params1.topMargin = row2Top - TutorialFragment.cardHeight/3;

        // HAND 33 ----------
        params1 = (FrameLayout.LayoutParams) hand33View.getLayoutParams();
        handWidth1 = scale.scaleHeight(112);
        handHeight1 = (handWidth1*82)/112;
        params1.width = handWidth1;
        params1.height = handHeight1;
        params1.leftMargin = row2XPositions[2] + cardWidth/2;
        params1.topMargin = row2Top - TutorialFragment.cardHeight/3;
    }

    private void setFourthScreen(ViewGroup rootView4)
    {
        // Page 3 is static: only sizes and fonts are applied, and no code in this class starts an
        // animation for it.
        ScrollView scroll = (ScrollView) rootView4.findViewById(R.id.scrollView);
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) scroll.getLayoutParams();
        params.height = scale.scaleWidth(560);

        TextView txtNote3 = (TextView) rootView4.findViewById(R.id.txtNote);
        setNoteStyle(txtNote3, 30);

        LinearLayout.LayoutParams paramsT = (LinearLayout.LayoutParams) txtNote3.getLayoutParams();
        paramsT.bottomMargin = scale.scaleWidth(20);

        LinearLayout[] linearCards = new LinearLayout[2];
        for (int i=0; i<linearCards.length; i++)
        {
            // cardLinear1 and cardLinear2 each hold three cards and three texts; since the lookups
            // below search inside one block, the same names card1..card3 and text1..text3 in both
            // blocks resolve separately.
            linearCards[i] = (LinearLayout) rootView4.findViewById(getResources().getIdentifier("cardLinear" + (i + 1), "id", rootView4.getContext().getPackageName()));
            RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) linearCards[i].getLayoutParams();
            parentParams.height = scale.scaleWidth(140);

            LinearLayout.LayoutParams childParams;

            // Card children are scaleHeight(110) wide at a 110:140 aspect, fitting inside the
            // block's scaleWidth(140) height.
            final int childWidth = scale.scaleHeight(110);
            final int childHeight = (childWidth*140)/110;
            for (int j=0; j<3; j++)
            {
                childParams = (LinearLayout.LayoutParams) linearCards[i].findViewById(getResources().getIdentifier("card" + (j + 1), "id", rootView4.getContext().getPackageName())).getLayoutParams();
                childParams.width = childWidth;
                childParams.height = childHeight;

                TextView text = (TextView) linearCards[i].findViewById(getResources().getIdentifier("text" + (j + 1), "id", rootView4.getContext().getPackageName()));
                LinearLayout.LayoutParams childTxtParams = (LinearLayout.LayoutParams) text.getLayoutParams();
                childTxtParams.leftMargin = scale.scaleHeight(10);
                childTxtParams.rightMargin = childTxtParams.leftMargin;

                setNoteStyle(text, 40);
            }
        }

        // Connector lines: line1, line2 and line4 are 120 wide and 2 high in scaled units, line1
        // and line2 also sit 69 down; line3 only gets a 2-unit width, so its height comes from the
        // layout.
        RelativeLayout.LayoutParams paramsLine1 = (RelativeLayout.LayoutParams) rootView4.findViewById(R.id.line1).getLayoutParams();
        paramsLine1.width = scale.scaleHeight(120);
        paramsLine1.height = scale.scaleWidth(2);
        paramsLine1.topMargin = scale.scaleWidth(69);

        RelativeLayout.LayoutParams paramsLine2 = (RelativeLayout.LayoutParams) rootView4.findViewById(R.id.line2).getLayoutParams();
        paramsLine2.width = scale.scaleHeight(120);
        paramsLine2.height = scale.scaleWidth(2);
        paramsLine2.topMargin = scale.scaleWidth(69);

        RelativeLayout.LayoutParams paramsLine3 = (RelativeLayout.LayoutParams) rootView4.findViewById(R.id.line3).getLayoutParams();
        paramsLine3.width = scale.scaleHeight(2);

        RelativeLayout.LayoutParams paramsLine4 = (RelativeLayout.LayoutParams) rootView4.findViewById(R.id.line4).getLayoutParams();
        paramsLine4.width = scale.scaleHeight(120);
        paramsLine4.height = scale.scaleWidth(2);

        // The last text shares the horizontal margin scheme of the card texts.
        TextView text7 = (TextView) rootView4.findViewById(R.id.text7);
        RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) text7.getLayoutParams();
        paramsText.leftMargin = scale.scaleHeight(10);
        paramsText.rightMargin = paramsText.leftMargin;

        setNoteStyle(text7, 40);
    }

    private void setFifthScreen(ViewGroup rootView5)
    {
        // Page 4: a grid with two groups in row 1 and a 14-card row whose last card the third step
        // moves into the grid.
        TextView txtNote5 = (TextView) rootView5.findViewById(R.id.txtNote);
        FrameLayout.LayoutParams paramsT = (FrameLayout.LayoutParams) txtNote5.getLayoutParams();
        paramsT.topMargin = scale.scaleWidth(30);
        setNoteStyle(txtNote5, 30);

        FrameLayout frame = (FrameLayout) rootView5.findViewById(R.id.middleFrame);

        hand51View = (ImageView) rootView5.findViewById(R.id.handAnim51);
        hand52View = (ImageView) rootView5.findViewById(R.id.handAnim52);
        hand53View = (ImageView) rootView5.findViewById(R.id.handAnim53);

        // Frame margins are saved in middleFrameTop5/Left5; layoutRow3 and step 3 add them to cell
        // offsets.
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) frame.getLayoutParams();
        params1.height = (int) baseHeight;
        params1.width = (int) baseWidth+scale.scaleHeight(1);
        middleFrameTop5 = params1.topMargin = scale.scaleWidth(145);
        middleFrameLeft5 = params1.leftMargin = scale.scaleHeight(130);
        frame.setLayoutParams(params1);

        try
        {
            // Same carry layout as the other grid pages, producing cellY5 and cellX5.
            float dy = (baseHeight * 3) / 279;
            float yReplace = 0;
            int yGain = 0;
            for (int i = 0; i < cellY5.length; i++)
            {
                float stepY = dy + yReplace;
                yGain += (int) stepY;
                try
                {
                    yReplace = fractionPart(stepY);
                } catch (Exception ep)
                {
                    ep.printStackTrace();
                }

                cellY5[i] = yGain + (cellHeight*i);
                if (i == 0)
                    cellY5[i] = (baseHeight*2)/279;
            }

            float dx = (baseWidth * 4) / 894;
            float xReplace = 0;
            int xGain = 0;
            for (int j = 0; j < cellX5.length; j++)
            {
                float stepX = dx + xReplace;
                xGain += (int) stepX;
                try
                {
                    xReplace = fractionPart(stepX);
                } catch (Exception ep)
                {
                    ep.printStackTrace();
                }

                cellX5[j] = xGain + (cellWidth*j);
                if (j == 0)
                    cellX5[j] = (baseWidth*2)/894;
            }

            for (int i = 0; i < 4; i++)
            {
                float height = cellHeight + 0;
                int aHeight = (int) height;
                float replace;

                try
                {
                    replace = fractionPart(height);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    replace = 0;
                }

                for (int j = 0; j < 16; j++)
                {
                    float baseCellWidth = cellWidth + replace;
                    int fBaseCellWidth = (int) baseCellWidth;

                    try
                    {
                        replace = fractionPart(baseCellWidth);
                    } catch (Exception ep)
                    {
                        ep.printStackTrace();
                    }

                    grid5Views[i][j] = new ImageView(rootView5.getContext().getApplicationContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fBaseCellWidth, aHeight, Gravity.LEFT | Gravity.TOP);
                    params.leftMargin = (int) cellX5[j];
                    params.topMargin = (int) cellY5[i];
                    grid5Views[i][j].setLayoutParams(params);
                    frame.addView(grid5Views[i][j]);
                }
            }

            // Row 1 holds two groups, columns 3–6 and 11–14; steps 1 and 2 slide the end cells
            // (1,6) and (1,11) down to row 3, columns 7 and 8, and step 3 puts a row card into
            // (3,9).
            grid5Views[1][3].setBackgroundResource(R.drawable.l2);
            grid5Views[1][4].setBackgroundResource(R.drawable.l3);
            grid5Views[1][5].setBackgroundResource(R.drawable.l4);
            grid5Views[1][6].setBackgroundResource(R.drawable.l5);
            grid5Views[1][11].setBackgroundResource(R.drawable.j1);
            grid5Views[1][12].setBackgroundResource(R.drawable.k6);
            grid5Views[1][13].setBackgroundResource(R.drawable.c6);
            grid5Views[1][14].setBackgroundResource(R.drawable.f6);

            // HAND 51 ----------
            params1 = (FrameLayout.LayoutParams) hand51View.getLayoutParams();
            int handWidth1 = scale.scaleHeight(112);
            int handHeight1 = (handWidth1*82)/112;
            params1.width = handWidth1;
            params1.height = handHeight1;
            params1.leftMargin = middleFrameLeft5 + row3XPositions[6] - (int)(cellWidth/2);
            params1.topMargin = middleFrameTop5 + row3Top - (int)(cellHeight/2);

            // HAND 52 ----------
            params1 = (FrameLayout.LayoutParams) hand52View.getLayoutParams();
            handWidth1 = scale.scaleHeight(112);
            handHeight1 = (handWidth1*82)/112;
            params1.width = handWidth1;
            params1.height = handHeight1;
            params1.leftMargin = middleFrameLeft5 + row3XPositions[11] - (int)(cellWidth/2);
            params1.topMargin = middleFrameTop5 + row3Top - (int)(cellHeight/2);

            // HAND 53 ----------
            params1 = (FrameLayout.LayoutParams) hand53View.getLayoutParams();
            handWidth1 = scale.scaleHeight(112);
            handHeight1 = (handWidth1*82)/112;
            params1.width = handWidth1;
            params1.height = handHeight1;
            params1.leftMargin = row3XPositions[13] + cardWidth/2;
            params1.topMargin = row3Top - cardHeight/3;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        final int cardWidth = ((scale.screenHeight*109)/1280);
        final int cardHeight = (cardWidth*134)/109;

        // Row 3 uses the same start and step as row 1.
        row3XPositions[0] = scale.scaleHeight(70);
        final int row3GapX = scale.screenHeight*70/1280;
        int fGap3 = row3GapX;
        for (int i=1; i<row3XPositions.length; i++)
        {
            row3XPositions[i] = row3XPositions[i-1]+fGap3;
        }

        row3Top = scale.scaleWidth(590);
        // 465/590 puts this row slightly lower than rows 1 and 2, which use 458/590.
        row3Top = (row3Top*465)/590;

        // Drawable for each slot; the image at index 13 is the card step 3 moves into the grid.
        int[] row3CardImages = new int[]{R.drawable.f12, R.drawable.c11, R.drawable.f8, R.drawable.k9, R.drawable.l9, R.drawable.k13, R.drawable.c13,
                R.drawable.f13, R.drawable.f2, R.drawable.f3, R.drawable.c4, R.drawable.c6, R.drawable.k7, R.drawable.l7};

        row3Cards = new ImageView[14];
        for (int i=0; i<row3Cards.length; i++)
        {
            row3Cards[i] = (ImageView) rootView5.findViewById(getResources().getIdentifier("card" + (i + 1), "id", rootView5.getContext().getPackageName()));
            FrameLayout.LayoutParams layParent = new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.LEFT | Gravity.TOP);
            layParent.leftMargin = row3XPositions[i];
            layParent.topMargin = row3Top;

            // Unlike pages 1 and 2 every card here starts at plain size; layoutRow3 gives card 13
            // its padded size when a loop begins.
            row3Cards[i].setLayoutParams(layParent);

            row3Cards[i].setBackgroundResource(row3CardImages[i]);
        }
    }


    private void setSixthScreen(ViewGroup rootView6)
    {
        // Page 5 is static: a sized scroll view, a middle image and three bulleted notes.
        ScrollView scroll = (ScrollView) rootView6.findViewById(R.id.scrollView);
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) scroll.getLayoutParams();
        params.height = scale.scaleWidth(560);

        TextView txtNote = (TextView) rootView6.findViewById(R.id.note);
        setNoteStyle(txtNote, 30);

        LinearLayout.LayoutParams paramsImage = (LinearLayout.LayoutParams) rootView6.findViewById(R.id.tut_middle_image).getLayoutParams();
        // Middle image is scaleHeight(600) wide at a 600:220 aspect, with equal scaled top and
        // bottom margins.
        final int w = scale.scaleHeight(600);
        int h = (w*220)/600;
        paramsImage.width = w;
        paramsImage.height = h;
        paramsImage.topMargin = scale.scaleWidth(20);
        paramsImage.bottomMargin = paramsImage.topMargin;

        TextView[] noteText = new TextView[3];
        ImageView[] images = new ImageView[3];

        for (int i=0; i<images.length; i++)
        {
            // Bullets dot1..dot3 are squares of scaleHeight(27), each beside the note of the same
            // number.
            images[i] = (ImageView) rootView6.findViewById(getResources().getIdentifier("dot" + (i + 1), "id", rootView6.getContext().getPackageName()));
            LinearLayout.LayoutParams paramsImg = (LinearLayout.LayoutParams) images[i].getLayoutParams();
            paramsImg.width = paramsImg.height = scale.scaleHeight(27);
            paramsImg.topMargin = scale.scaleHeight(5);

            noteText[i] = (TextView) rootView6.findViewById(getResources().getIdentifier("note" + (i + 1), "id", rootView6.getContext().getPackageName()));
            LinearLayout.LayoutParams paramsNote = (LinearLayout.LayoutParams) noteText[i].getLayoutParams();
            paramsNote.leftMargin = scale.scaleHeight(10);

            setNoteStyle(noteText[i], 28);
        }
    }

    /**
     * Applies the shared look of tutorial text: a pixel size of scaleHeight(gSize), so gSize is in
     * reference units, and the bold typeface held by GameConfig.
     */
    private static void setNoteStyle(final TextView textView, final int gSize)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale.scaleHeight(gSize));
        textView.setTypeface(scale.boldTypeface);
    }

    /**
     * Returns the fractional part by taking the digits after the point in the float's string form
     * and parsing them behind "0.": 2.25 gives 0.25, 3.0 gives 0.0. Each caller catches any
     * exception it throws and keeps its earlier carry.
     */
    private static float fractionPart(final float gN)
    {
        return Float.valueOf("0."+String.valueOf(gN).split("\\.")[1]);
    }

    /**
     * First page 1 step: shrinks row card 0 to cell size while sliding it onto grid cell (1,1),
     * with hand 21 travelling alongside.
     */
    static final class SequenceTwoStep1 implements Runnable
    {
        /**
         * Kept only to read stepDelay and startDelay; every other value comes from the statics.
         */
        private final TutorialFragment fragment;

        SequenceTwoStep1(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            Logger.log("_TUT_FRAGMENT : " + cellWidth + " , " + cardWidth);
            Logger.log("_TUT_FRAGMENT : " + cellHeight + " , " + cardHeight);
            // Scale factors map the padded card onto one cell: a 52×65 cell over a 130×160 padded
            // card gives 0.4 and 0.40625.
            final float scaleWidth = cellWidth * 1f / (cardWidth + cardWidthPad);
            final float scaleHeight = cellHeight * 1f / (cardHeight + cardHeightPad);

            // Pivot (0,0) relative to the view keeps its top-left corner fixed while it shrinks,
            // so the translation alone decides where the card lands.
            seq2ScaleAnim = new ScaleAnimation(1f, scaleWidth, 1f, scaleHeight, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            seq2ScaleAnim.setFillAfter(true);
            seq2ScaleAnim.setDuration(fragment.stepDelay);

            // Distance from the card's laid-out top-left to cell (1,1) in margin coordinates:
            // frame margin plus cell offset minus the card's own margin. Vertically the card
            // starts at row1Top - cardHeightPad because it was raised by the pad.
            final float translateHPos = middleFrameLeft2 + cellX2[1] - row1XPositions[0];
            final float translateVPos = middleFrameTop2 + cellY2[1] - (row1Top - cardHeightPad);
            seq2MoveAnim = new TranslateAnimation(0, translateHPos, 0, translateVPos);
            seq2MoveAnim.setFillAfter(true);
            seq2MoveAnim.setDuration(fragment.stepDelay);

            // AnimationSet(false) lets each child keep its own interpolator; fillAfter holds the
            // card in the cell once the 1000 ms end, until layoutRow1 clears it.
            seq2AnimSet = new AnimationSet(false);
            seq2AnimSet.addAnimation(seq2ScaleAnim);
            seq2AnimSet.addAnimation(seq2MoveAnim);
            seq2AnimSet.setFillAfter(true);
            seq2AnimSet.setRepeatCount(Animation.INFINITE);

            // The hand covers the same distance less half a cell on each axis.
            seq2HandMoveAnim = new TranslateAnimation(0, translateHPos - cellWidth / 2,
                    0, translateVPos - cellHeight / 2);
            seq2HandMoveAnim.setFillAfter(true);
            seq2HandMoveAnim.setDuration(fragment.stepDelay);

            // The hand becomes visible only now, having been hidden by layoutRow1.
            hand21View.setVisibility(View.VISIBLE);
            hand21View.startAnimation(seq2HandMoveAnim);
            row1Cards[0].startAnimation(seq2AnimSet);
        }
    }

    /**
     * Second page 1 step: the same shrink and slide for row card 13 into cell (1,13), after hiding
     * hand 21 so only one hand shows.
     */
    static final class SequenceTwoStep2 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceTwoStep2(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            final float scaleWidth2 = cellWidth * 1f / (cardWidth + cardWidthPad);
            final float scaleHeight2 = cellHeight * 1f / (cardHeight + cardHeightPad);

            seq2ScaleAnim2 = new ScaleAnimation(1f, scaleWidth2, 1f, scaleHeight2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            seq2ScaleAnim2.setFillAfter(true);
            seq2ScaleAnim2.setDuration(fragment.stepDelay);

            // At the 1280 reference cellX2[13] is 4·14 + 52·13 = 732, so the card moves to the
            // frame margin plus 732, less its own slot margin.
            final float translateHPos2 = middleFrameLeft2 + cellX2[13] - row1XPositions[13];
            final float translateVPos2 = middleFrameTop2 + cellY2[1] - (row1Top - cardHeightPad);
            seq2MoveAnim2 = new TranslateAnimation(0, translateHPos2, 0, translateVPos2);
            seq2MoveAnim2.setFillAfter(true);
            seq2MoveAnim2.setDuration(fragment.stepDelay);

            seq2AnimSet2 = new AnimationSet(false);
            seq2AnimSet2.addAnimation(seq2ScaleAnim2);
            seq2AnimSet2.addAnimation(seq2MoveAnim2);
            seq2AnimSet2.setFillAfter(true);
            seq2AnimSet2.setRepeatCount(Animation.INFINITE);

            seq2HandMoveAnim2 = new TranslateAnimation(0, translateHPos2 - cellWidth / 2,
                    0, translateVPos2 - cellHeight / 2);
            seq2HandMoveAnim2.setFillAfter(true);
            seq2HandMoveAnim2.setDuration(fragment.stepDelay);

            // Hand 21 is cleared and hidden only if it still holds an animation.
            if (hand21View.getAnimation() != null)
            {
                hand21View.clearAnimation();
                hand21View.setVisibility(View.INVISIBLE);
            }

            hand22View.setVisibility(View.VISIBLE);
            hand22View.startAnimation(seq2HandMoveAnim2);
            row1Cards[13].startAnimation(seq2AnimSet2);
        }
    }

    /**
     * Last item of the page 1 chain: repeats the reset done for message code 1 and posts a new
     * chain, so the loop runs every 2900 ms for as long as its handler keeps its queue.
     */
    static final class SequenceTwoRestart implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceTwoRestart(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            layoutRow1();
            if (seq2ScaleAnim != null){seq2ScaleAnim.cancel(); seq2ScaleAnim.reset();}
            if (seq2MoveAnim != null) {seq2MoveAnim.cancel(); seq2MoveAnim.reset();}
            if (seq2AnimSet != null) {seq2AnimSet.cancel(); seq2AnimSet.reset();}
            if (seq2HandMoveAnim != null){seq2HandMoveAnim.cancel(); seq2HandMoveAnim.reset();}
            if (seq2ScaleAnim2 != null){seq2ScaleAnim2.cancel(); seq2ScaleAnim2.reset();}
            if (seq2MoveAnim2 != null){seq2MoveAnim2.cancel(); seq2MoveAnim2.reset();}
            if (seq2AnimSet2 != null){seq2AnimSet2.cancel(); seq2AnimSet2.reset();}
            if (seq2HandMoveAnim2 != null){seq2HandMoveAnim2.cancel(); seq2HandMoveAnim2.reset();}

            if (sequence2Handler != null)
                sequence2Handler.removeCallbacksAndMessages(null);

            layoutRow1();

            // The new chain reuses the same fragment reference, so its delays match the first run.
            sequence2Handler = new Handler();
            sequence2Handler.postDelayed(new SequenceTwoStep1(fragment), fragment.startDelay);
            sequence2Handler.postDelayed(new SequenceTwoStep2(fragment), 1675);
            sequence2Handler.postDelayed(new SequenceTwoRestart(fragment), 2900);
        }
    }

    /**
     * First page 2 step: row 2 card 0 shrinks into grid cell (1,1) with hand 31.
     */
    static final class SequenceThreeStep1 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceThreeStep1(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            Logger.log("_TUT_FRAGMENT3 : " + cellWidth + " , " + cardWidth);
            Logger.log("_TUT_FRAGMENT3 : " + cellHeight + " , " + cardHeight);
            final float scaleWidth = cellWidth * 1f / (cardWidth + cardWidthPad);
            final float scaleHeight = cellHeight * 1f / (cardHeight + cardHeightPad);

            seq3ScaleAnim = new ScaleAnimation(1f, scaleWidth, 1f, scaleHeight, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            seq3ScaleAnim.setFillAfter(true);
            seq3ScaleAnim.setDuration(fragment.stepDelay);

            // Same distance rule as page 1, using page 2's frame margins, grid and row positions.
            final float translateHPos = middleFrameLeft3 + cellX3[1] - row2XPositions[0];
            final float translateVPos = middleFrameTop3 + cellY3[1] - (row2Top - cardHeightPad);
            seq3MoveAnim = new TranslateAnimation(0, translateHPos, 0, translateVPos);
            seq3MoveAnim.setFillAfter(true);
            seq3MoveAnim.setDuration(fragment.stepDelay);

            seq3AnimSet = new AnimationSet(false);
            seq3AnimSet.addAnimation(seq3ScaleAnim);
            seq3AnimSet.addAnimation(seq3MoveAnim);
            seq3AnimSet.setFillAfter(true);
            seq3AnimSet.setRepeatCount(Animation.INFINITE);

            Logger.log("_TUT_FRAGMENT3 card length : " + row2Cards.length);
            Logger.log("_TUT_FRAGMENT3 card null : " + (row2Cards[0] == null));

            seq3HandMoveAnim = new TranslateAnimation(0, translateHPos - cellWidth / 2,
                    0, translateVPos - cellHeight / 2);
            seq3HandMoveAnim.setFillAfter(true);
            seq3HandMoveAnim.setDuration(fragment.stepDelay);

            hand31View.setVisibility(View.VISIBLE);
            hand31View.startAnimation(seq3HandMoveAnim);
            row2Cards[0].startAnimation(seq3AnimSet);
        }
    }

    /**
     * Second page 2 step: card 1 shrinks into cell (1,2); hands 31 and 33 are cleared and hidden
     * first if they still hold animations.
     */
    static final class SequenceThreeStep2 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceThreeStep2(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            final float scaleWidth2 = cellWidth * 1f / (cardWidth + cardWidthPad);
            final float scaleHeight2 = cellHeight * 1f / (cardHeight + cardHeightPad);

            seq3ScaleAnim2 = new ScaleAnimation(1f, scaleWidth2, 1f, scaleHeight2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            seq3ScaleAnim2.setFillAfter(true);
            seq3ScaleAnim2.setDuration(fragment.stepDelay);

            // Target column 2 sits right after column 1, where step 1 left card 0, so the three
            // cards end side by side.
            final float translateHPos2 = middleFrameLeft3 + cellX3[2] - row2XPositions[1];
            final float translateVPos2 = middleFrameTop3 + cellY3[1] - (row2Top - cardHeightPad);
            seq3MoveAnim2 = new TranslateAnimation(0, translateHPos2, 0, translateVPos2);
            seq3MoveAnim2.setFillAfter(true);
            seq3MoveAnim2.setDuration(fragment.stepDelay);

            seq3AnimSet2 = new AnimationSet(false);
            seq3AnimSet2.addAnimation(seq3ScaleAnim2);
            seq3AnimSet2.addAnimation(seq3MoveAnim2);
            seq3AnimSet2.setFillAfter(true);
            seq3AnimSet2.setRepeatCount(Animation.INFINITE);

            Logger.log("_TUT_FRAGMENT card length : " + row2Cards.length);
            Logger.log("_TUT_FRAGMENT card null : " + (row2Cards[0] == null));

            seq3HandMoveAnim2 = new TranslateAnimation(0, translateHPos2 - cellWidth / 2,
                    0, translateVPos2 - cellHeight / 2);
            seq3HandMoveAnim2.setFillAfter(true);
            seq3HandMoveAnim2.setDuration(fragment.stepDelay);

            if (hand31View.getAnimation() != null)
            {
                hand31View.clearAnimation();
                hand31View.setVisibility(View.INVISIBLE);
            }

            if (hand33View.getAnimation() != null)
            {
                hand33View.clearAnimation();
                hand33View.setVisibility(View.INVISIBLE);
            }

            hand32View.setVisibility(View.VISIBLE);
            hand32View.startAnimation(seq3HandMoveAnim2);
            row2Cards[1].startAnimation(seq3AnimSet2);
        }
    }

    /**
     * Third page 2 step: card 2 shrinks into cell (1,3) after hands 31 and 32 are hidden.
     */
    static final class SequenceThreeStep3 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceThreeStep3(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            final float scaleWidth3 = cellWidth * 1f / (cardWidth + cardWidthPad);
            final float scaleHeight3 = cellHeight * 1f / (cardHeight + cardHeightPad);

            seq3ScaleAnim3 = new ScaleAnimation(1f, scaleWidth3, 1f, scaleHeight3, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            seq3ScaleAnim3.setFillAfter(true);
            seq3ScaleAnim3.setDuration(fragment.stepDelay);

            final float translateHPos3 = middleFrameLeft3 + cellX3[3] - row2XPositions[2];
            final float translateVPos3 = middleFrameTop3 + cellY3[1] - (row2Top - cardHeightPad);
            seq3MoveAnim3 = new TranslateAnimation(0, translateHPos3, 0, translateVPos3);
            seq3MoveAnim3.setFillAfter(true);
            seq3MoveAnim3.setDuration(fragment.stepDelay);

            seq3AnimSet3 = new AnimationSet(false);
            seq3AnimSet3.addAnimation(seq3ScaleAnim3);
            seq3AnimSet3.addAnimation(seq3MoveAnim3);
            seq3AnimSet3.setFillAfter(true);
            seq3AnimSet3.setRepeatCount(Animation.INFINITE);

            Logger.log("_TUT_FRAGMENT card length : " + row2Cards.length);
            Logger.log("_TUT_FRAGMENT card null : " + (row2Cards[0] == null));

            seq3HandMoveAnim3 = new TranslateAnimation(0, translateHPos3 - cellWidth / 2,
                    0, translateVPos3 - cellHeight / 2);
            seq3HandMoveAnim3.setFillAfter(true);
            seq3HandMoveAnim3.setDuration(fragment.stepDelay);

            if (hand31View.getAnimation() != null)
            {
                hand31View.clearAnimation();
                hand31View.setVisibility(View.INVISIBLE);
            }

            if (hand32View.getAnimation() != null)
            {
                hand32View.clearAnimation();
                hand32View.setVisibility(View.INVISIBLE);
            }

            hand33View.setVisibility(View.VISIBLE);
            hand33View.startAnimation(seq3HandMoveAnim3);
            row2Cards[2].startAnimation(seq3AnimSet3);
        }
    }

    /**
     * Last item of the page 2 chain: repeats the reset for message code 2 and posts a new chain,
     * so this loop runs every 4125 ms.
     */
    static final class SequenceThreeRestart implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceThreeRestart(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            layoutRow2();
            if (seq3ScaleAnim != null){seq3ScaleAnim.cancel(); seq3ScaleAnim.reset();}
            if (seq3MoveAnim != null) {seq3MoveAnim.cancel(); seq3MoveAnim.reset();}
            if (seq3AnimSet != null) {seq3AnimSet.cancel(); seq3AnimSet.reset();}
            if (seq3HandMoveAnim != null){seq3HandMoveAnim.cancel(); seq3HandMoveAnim.reset();}
            if (seq3ScaleAnim2 != null){seq3ScaleAnim2.cancel(); seq3ScaleAnim2.reset();}
            if (seq3MoveAnim2 != null){seq3MoveAnim2.cancel(); seq3MoveAnim2.reset();}
            if (seq3AnimSet2 != null){seq3AnimSet2.cancel(); seq3AnimSet2.reset();}
            if (seq3HandMoveAnim2 != null){seq3HandMoveAnim2.cancel(); seq3HandMoveAnim2.reset();}
            if (seq3ScaleAnim3 != null){seq3ScaleAnim3.cancel(); seq3ScaleAnim3.reset();}
            if (seq3MoveAnim3 != null){seq3MoveAnim3.cancel(); seq3MoveAnim3.reset();}
            if (seq3AnimSet3 != null){seq3AnimSet3.cancel(); seq3AnimSet3.reset();}
            if (seq3HandMoveAnim3 != null){seq3HandMoveAnim3.cancel(); seq3HandMoveAnim3.reset();}

            if (sequence3Handler != null)
                sequence3Handler.removeCallbacksAndMessages(null);

            layoutRow2();

            sequence3Handler = new Handler();
            sequence3Handler.postDelayed(new SequenceThreeStep1(fragment), fragment.startDelay);
            sequence3Handler.postDelayed(new SequenceThreeStep2(fragment), 1675);
            sequence3Handler.postDelayed(new SequenceThreeStep3(fragment), 2900);
            sequence3Handler.postDelayed(new SequenceThreeRestart(fragment), 4125);
        }
    }

    /**
     * First page 4 step: grid cell (1,6) slides without scaling to (3,7). Both ends are
     * frame-relative offsets, so no frame margin enters the distance, and hand 51 moves by exactly
     * the same amount.
     */
    static final class SequenceFiveStep1 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceFiveStep1(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            // At the 1280 reference the move is cellX5[7] - cellX5[6] = 396 - 340 = 56 across and
            // cellY5[3] - cellY5[1] = 207 - 71 = 136 down.
            final float translateHPos = cellX5[7] - cellX5[6];
            final float translateVPos = cellY5[3] - cellY5[1];
            seq5MoveAnim = new TranslateAnimation(0, translateHPos, 0, translateVPos);
            seq5MoveAnim.setFillAfter(true);
            seq5MoveAnim.setDuration(fragment.stepDelay);

            Logger.log("_TUT_FRAGMENT3 card length : " + row3Cards.length);
            Logger.log("_TUT_FRAGMENT3 card null : " + (row3Cards[0] == null));

            seq5HandMoveAnim = new TranslateAnimation(0, translateHPos,
                    0, translateVPos);
            seq5HandMoveAnim.setFillAfter(true);
            seq5HandMoveAnim.setDuration(fragment.stepDelay);

            hand51View.setVisibility(View.VISIBLE);
            hand51View.startAnimation(seq5HandMoveAnim);
            grid5Views[1][6].startAnimation(seq5MoveAnim);
        }
    }

    /**
     * Second page 4 step: grid cell (1,11) slides to (3,8), with hands 51 and 53 hidden if they
     * still hold animations.
     */
    static final class SequenceFiveStep2 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceFiveStep2(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            // This move runs leftward: at the 1280 reference cellX5[8] - cellX5[11] = 452 - 620 =
            // -168.
            final float translateHPos2 = cellX5[8] - cellX5[11];
            final float translateVPos2 = cellY5[3] - cellY5[1];
            seq5MoveAnim2 = new TranslateAnimation(0, translateHPos2, 0, translateVPos2);
            seq5MoveAnim2.setFillAfter(true);
            seq5MoveAnim2.setDuration(fragment.stepDelay);

            seq5HandMoveAnim2 = new TranslateAnimation(0, translateHPos2,
                    0, translateVPos2);
            seq5HandMoveAnim2.setFillAfter(true);
            seq5HandMoveAnim2.setDuration(fragment.stepDelay);

            hand52View.setVisibility(View.VISIBLE);

            if (hand51View.getAnimation() != null)
            {
                hand51View.clearAnimation();
                hand51View.setVisibility(View.INVISIBLE);
            }

            if (hand53View.getAnimation() != null)
            {
                hand53View.clearAnimation();
                hand53View.setVisibility(View.INVISIBLE);
            }

            hand52View.startAnimation(seq5HandMoveAnim2);
            grid5Views[1][11].startAnimation(seq5MoveAnim2);
        }
    }

    /**
     * Third page 4 step: row card 13, enlarged by layoutRow3, shrinks into cell (3,9) with hand
     * 53, after hands 51 and 52 are hidden.
     */
    static final class SequenceFiveStep3 implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceFiveStep3(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            // Same scale factors as the other pages, since the card starts at the padded size.
            final float scaleWidth5 = cellWidth * 1f / (cardWidth + cardWidthPad);
            final float scaleHeight5 = cellHeight * 1f / (cardHeight + cardHeightPad);

            seq5ScaleAnim = new ScaleAnimation(1f, scaleWidth5, 1f, scaleHeight5, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            seq5ScaleAnim.setFillAfter(true);
            seq5ScaleAnim.setDuration(fragment.stepDelay);

            // Distance uses page 4's frame margins and row positions, from the raised top row3Top
            // - cardHeightPad to cell (3,9).
            final float translateHPos5 = middleFrameLeft5 + cellX5[9] - row3XPositions[13];
            final float translateVPos5 = middleFrameTop5 + cellY5[3] - (row3Top - cardHeightPad);
            seq5MoveAnim3 = new TranslateAnimation(0, translateHPos5, 0, translateVPos5);
            seq5MoveAnim3.setFillAfter(true);
            seq5MoveAnim3.setDuration(fragment.stepDelay);

            seq5AnimSet = new AnimationSet(false);
            seq5AnimSet.addAnimation(seq5ScaleAnim);
            seq5AnimSet.addAnimation(seq5MoveAnim3);
            seq5AnimSet.setFillAfter(true);
            seq5AnimSet.setRepeatCount(Animation.INFINITE);

            seq5HandMoveAnim3 = new TranslateAnimation(0, translateHPos5 - cellWidth / 2,
                    0, translateVPos5 - cellHeight / 2);
            seq5HandMoveAnim3.setFillAfter(true);
            seq5HandMoveAnim3.setDuration(fragment.stepDelay);

            if (hand51View.getAnimation() != null)
            {
                hand51View.clearAnimation();
                hand51View.setVisibility(View.INVISIBLE);
            }

            if (hand52View.getAnimation() != null)
            {
                hand52View.clearAnimation();
                hand52View.setVisibility(View.INVISIBLE);
            }

            hand53View.setVisibility(View.VISIBLE);

            hand53View.startAnimation(seq5HandMoveAnim3);
            row3Cards[13].startAnimation(seq5AnimSet);
        }
    }

    /**
     * Last item of the page 4 chain: repeats the reset for message code 4 and posts a new chain
     * every 4125 ms.
     */
    static final class SequenceFiveRestart implements Runnable
    {
        private final TutorialFragment fragment;

        SequenceFiveRestart(final TutorialFragment gNReference)
        {
            this.fragment = gNReference;
        }

        @Override
        public void run()
        {
            layoutRow3();
            if (seq5MoveAnim != null){seq5MoveAnim.cancel(); seq5MoveAnim.reset();}
            if (seq5HandMoveAnim != null) {seq5HandMoveAnim.cancel(); seq5HandMoveAnim.reset();}
            if (seq5MoveAnim2 != null) {seq5MoveAnim2.cancel(); seq5MoveAnim2.reset();}
            if (seq5HandMoveAnim2 != null){seq5HandMoveAnim2.cancel(); seq5HandMoveAnim2.reset();}
            if (seq5ScaleAnim != null){seq5ScaleAnim.cancel(); seq5ScaleAnim.reset();}
            if (seq5MoveAnim3 != null){seq5MoveAnim3.cancel(); seq5MoveAnim3.reset();}
            if (seq5AnimSet != null){seq5AnimSet.cancel(); seq5AnimSet.reset();}
            if (seq5HandMoveAnim3 != null){seq5HandMoveAnim3.cancel(); seq5HandMoveAnim3.reset();}

            if (sequence5Handler != null)
                sequence5Handler.removeCallbacksAndMessages(null);

            layoutRow3();

            sequence5Handler = new Handler();
            sequence5Handler.postDelayed(new SequenceFiveStep1(fragment), fragment.startDelay);
            sequence5Handler.postDelayed(new SequenceFiveStep2(fragment), 1675);
            sequence5Handler.postDelayed(new SequenceFiveStep3(fragment), 2900);
            sequence5Handler.postDelayed(new SequenceFiveRestart(fragment), 4125);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.log("_TUT_FRAGMENT onResume() > " + pageIndex);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log("_TUT_FRAGMENT onStart() > " + pageIndex);
    }

    /**
     * Logs each access and returns the framework's view unchanged.
     */
    @Override
    public View getView()
    {
        Logger.log("_TUT_FRAGMENT onView() > " + pageIndex);
        return super.getView();
    }

    /**
     * Only defers to the base class; static fields and the loop handlers are left as they are.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


}
