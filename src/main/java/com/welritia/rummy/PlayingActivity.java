package com.welritia.rummy;

import app.config.ClientState;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import utils.CircularProgress;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.ProgressDialog2;

/**
 * Implementing View.OnClickListener lets this activity be registered as the click handler for its
 * buttons, with every click routed through one onClick(View).
 */
public abstract class PlayingActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so this field is shared by every instance of the activity. It keeps its value when
     * the activity is recreated, until the process ends.
     */
    public static Handler gameHandler;
    public static long lastTickTime;
    public static long entryTimestamp;
    /**
     * Static and shared across instances; it starts at 1 once per process, not once per activity.
     */
    public static int currentMode = 1;
    ImageView leftUserImage;
    ImageView leftUserImageTop;
    ImageView centerLeftCard;
    ImageView centerRightCard;
    ImageView seat1Gift;
    ImageView discardCardImage;
    ImageView leftUserFrame;
    ImageView bottomAvatar;
    ImageView leftUserBadge;
    ImageView leftDealerIcon;
    CircularProgress leftProgress;
    CircularProgress leftProgressTop;
    TextView seat1Name;
    TextView leftUserNameTop;
    TextView chatLeft;
    TextView countLeft;
    TextView headerText;
    TextView leftScoreLabel;
    TextView bottomScoreLabel;
    ProgressBar leftImageProgress;
    ProgressBar leftImageProgressTop;
    LinearLayout leftHandContainer;
    LinearLayout topHandContainer;
    FrameLayout leftSlotFrame;
    FrameLayout topSlotFrame;
    FrameLayout rightSlotFrame;
    FrameLayout bottomSlotFrame;
    ImageView bottomUserProgressRing;
    ImageView bottomUserImage;
    ImageView bottomUserStar;
    ImageView bottomUserGift;
    ImageView bottomUserCard1;
    ImageView bottomUserCard2;
    CircularProgress bottomUserProgress;
    TextView bottomHintLabel;
    TextView bottomRightLabel;
    TextView pointText;
    TextView deckText;
    ProgressBar bottomImageProgress;
    ImageView centerPileIcon;
    ImageView centerPileShadow;
    ImageView bottomGiftIcon;
    ImageView centerDeckIcon;
    ImageView centerDeckShadow;
    ImageView pileCard1;
    ImageView pileCard2;
    ImageView pileCard3;
    ImageView pileCard4;
    ImageView pileCard5;
    Button sortButton;
    FrameLayout sortFrame;
    FrameLayout seatFrame;
    ImageView rightUserImage;
    ImageView farUserImage;
    ImageView rightUserStar;
    ImageView farUserStar;
    ImageView rightUserGift;
    ImageView farUserGift;
    ImageView rightAvatarFrame;
    ImageView farAvatarFrame;
    ImageView rightBoardCard;
    ImageView farBoardCard;
    ImageView rightDealerIcon;
    ImageView farDealerIcon;
    CircularProgress bottomTimer;
    CircularProgress farProgress;
    TextView bottomLabel;
    TextView bottomSubLabel;
    TextView chatRight;
    TextView chatTop;
    TextView chatBottom;
    ProgressBar leftBottomProgress;
    ProgressBar farImageProgress;
    LinearLayout rightHandContainer;
    LinearLayout bottomUser;
    FrameLayout mainFrame;
    Button finishButton;
    Button declareButton;
    Button discardButton;
    Button themeButton2;
    Button groupButton;
    CheckBox soundCheckBox;
    CheckBox vibrateCheckBox;
    CheckBox autoPlayCheckBox;
    ImageView drawHint;
    ImageView gift1Image;
    ImageView gift3Image;
    ImageView gift2Image;
    ImageView gift4Image;
    LinearLayout bottomBar;
    FrameLayout bottomBarFrame;
    ImageView bottomBarIcon;
    ImageView chipIcon;
    ImageView chipIconShadow;
    ProgressBar onlineProgressBar;
    TextView hintText;
    TextView onlineChipsValue;
    FrameLayout onlineFrame;
    LinearLayout onlineLayout;
    TextView onlineLabel;
    TextView onlineCountText;
    Button closeButton;
    TextView closeLabel;
    FrameLayout popupFrame;
    Button popupButton;
    TextView popupText;
    FrameLayout exitNewGameFrame;
    Button exitButton;
    TextView exitTitle;
    TextView exitMessage;
    ImageView bunchFaceUpCards;
    ImageView backCard;
    ImageView discardPileView;
    ImageView discardImage;
    ImageView bunchHand1;
    ImageView bunchBottomArrow1;
    FrameLayout bunchFrame;
    FrameLayout boardFrame;
    FrameLayout controlFrame;
    FrameLayout chatPanel;
    FrameLayout bootFrame;
    LinearLayout backMenuContainer;
    ImageView backClose;
    Button menuButton;
    Button chatButton;
    FrameLayout contentFrame;
    int animationIndex;
    com.nostra13.universalimageloader.core.DisplayImageOptions displayConfig;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    Animation scaleAnimation;
    Animation alphaAnim;
    Animation blinkAnimation;
    TextView infoText;
    TextView infoText2;
    TextView infoText3;
    TextView scoreText;
    TextView deckTypeText;
    TextView roundText;
    TextView tableText;
    ImageView divider;
    ImageView autoButton;
    ImageView undoButton;
    ImageView undoAllButton;
    LinearLayout scoreLayout;
    LinearLayout roundLayout;
    LinearLayout tableLayout;
    LinearLayout actionBar;
    TextView timerText;
    TextView bottomTimerText2;
    TextView bottomTimerText1;
    int screenWidth;
    int screenHeight;
    int cardAreaWidth;
    int cardAreaHeight;
    /**
     * A java.util.Timer runs its tasks on its own background thread. Any work that touches views
     * has to be posted back to the main thread.
     */
    Timer timer;
    FrameLayout boardContainer;
    public ProgressDialog2 dialogHelper;
    Dialog dialog;
    Dialog exitDialog;
    ImageMagnifier magnifier;
    AnimationSet[] animationSets;
    Timer refreshTimer;
    LinearLayout handLayout;
    ProgressBar centerProgress;
    int dragStartIndex;
    int dragEndIndex;
    TextView chipsText;
    TextView bonusText;
    long turnStartTime;
    Animation zoomInAnimation;
    Animation zoomOutAnimation;
    FrameLayout dragFrame;
    String currentStatus;
    ImageView dealerImage;
    private ClientState tableState;
    private ClientState roundState;
    private ClientState chatState;
    private int handLeftMargin;
    private int handRightMargin;
    private int midLeftMargin;
    private int midRightMargin;
    private float cellWidth;
    private float cellHeight;
    private int offsetX;
    private int offsetY;
    FrameLayout.LayoutParams frameParams;
    LinearLayout.LayoutParams linearParams;
    LinearLayout discardLayout;
    FrameLayout.LayoutParams dragParams;
    int dragX;
    int dragY;
    int touchX;
    int touchY;
    Dialog infoDialog;
    private Animation shakeAnimation;
    Animation pulseAnimation;
    private ClientState gameState;
    private ClientState playerState;
    Button dropButton;
    private FrameLayout.LayoutParams originalParams;
    Dialog leaveDialog;
    Button showButton;
    TextView messageText;
    TextView messageText2;
    FrameLayout messageFrame;
    Button okButton;
    ImageView avatarView;
    ImageView backCardRight;
    ImageView openCardImage;
    ImageView closedDeckImage;
    ImageView jokerImage;
    ImageView wildCardImage;
    ImageView arrowImage;
    TextView balanceText;
    TextView balanceText2;
    LinearLayout handLayout2;
    LinearLayout actionBarLayout;
    ImageView handBackground;
    ImageView profileImage;
    int maxCards = 15;
    int roundCount = 0;
    ArrayList<Integer> selectedCards = new ArrayList<>();
    ArrayList<String> selectedCardCodes = new ArrayList<>();
    /**
     * Field initializers run in source order, so maxCards must stay declared above this line. The
     * array takes its length from maxCards once, at construction (15 slots); changing maxCards
     * later does not resize it.
     */
    ImageView[] cardViews = new ImageView[maxCards];
    int dealtCount = 0;
    /**
     * Fixed at seven entries, independent of maxCards.
     */
    ImageView[] bunchViews = new ImageView[7];
    Timer dealTimer = null;
    /**
     * Runs when the activity object is constructed, before any lifecycle callback. It has to come
     * before sessionLimit, which reads from it.
     */
    GameConfig config = GameConfig.getInstance();
    /**
     * Copies the int value of config.lastErrorCode once, at construction. Later changes to that
     * field are not seen here.
     */
    int sessionLimit = config.lastErrorCode;
    int cardCount = 0;
    boolean sortByRank = true;
    boolean allowReturnToHand = true;
    boolean isDragging = false;
    /**
     * One entry per card slot, so its length is fixed at maxCards (15) like cardViews.
     */
    int[] cardPositions = new int[maxCards];
    ArrayList<String> handCardList = new ArrayList<>();
    ArrayList<String> openCardList = new ArrayList<>();
    ArrayList<String> closedCardList = new ArrayList<>();
    /**
     * Seat indexes start at -1 until a seat is assigned. That value is outside 0..4, so it cannot
     * index the five-entry per-seat arrays below until it is set.
     */
    int playerIndex = -1;
    int leftIndex = -1;
    int topIndex = -1;
    int farIndex = -1;
    int rightIndex = -1;
    boolean isPaused = false;
    boolean isDealing = false;
    boolean isFinished = false;
    boolean isDeclared = false;
    boolean isDropped = false;
    AnimationSet dealAnimation = null;
    AnimationSet drawAnimation = null;
    AnimationSet discardAnimation = null;
    AnimationSet moveAnimation = null;
    AnimationSet flipAnimation = null;
    int leftCount = 0;
    int topCount = 0;
    int rightCount = 0;
    int bottomCount = 0;
    int farCount = 0;
    int moveCount = 0;
    int dealCount = 0;
    int maxPoints = 15;
    int minPoints = 1;
    long shortAnimDuration = 100L;
    boolean isAnimating = false;
    boolean canDraw = false;
    boolean canDiscard = true;
    boolean autoUpdate = true;
    float touchStartX = 0.0F;
    int touchIndex = 0;
    float touchStartY = 0.0F;
    float touchEndX = 0.0F;
    boolean canMeld = false;
    boolean isMyTurn = false;
    boolean canGroup = true;
    int handWidth = 0;
    int handHeight = 0;
    int cardGap = 0;
    int cardOverlap = 0;
    int bottomCardCount = 0;
    int bonusPoints = 0;
    int rowSize = 5;
    int defaultRoundSize = 5;
    /**
     * Parallel to cardViews: index i marks whether the card in slot i is selected. Both arrays are
     * created with the same length, maxCards.
     */
    boolean[] cardSelected = new boolean[maxCards];
    private long lastTapTime = 0L;
    long lastUpdateTime = 0L;
    long animDuration = 300L;
    int cardsPerDeal = 52;
    ArrayList<String> handCards = new ArrayList<>();
    /**
     * The per-seat flag arrays and seatTimers all hold five entries, so valid seat indexes are 0
     * to 4.
     */
    boolean[] seatActive = {false, false, false, false, false};
    boolean[] seatReady = {false, false, false, false, false};
    boolean[] seatDropped = {false, false, false, false, false};
    boolean[] seatTimedOut = {false, false, false, false, false};
    /**
     * Entries are null until a Timer is stored for that seat.
     */
    Timer[] seatTimers = new Timer[5];
    boolean firstDeal = true;
    boolean isReconnecting = false;
    boolean isLeaving = false;
    boolean isSwitching = false;
    boolean isShowing = false;
    boolean isWaiting = false;
    boolean isStarted = false;
    /**
     * Final with no initializer, so every constructor must assign this exactly once.
     */
    private int colCount;
    /**
     * Final with no initializer, so every constructor must assign this exactly once.
     */
    private int rowCount;
    /**
     * No initializer, so this is null until something assigns it.
     */
    private HashMap<String, ArrayList<Integer>> groupCache;
    ImageView[][] boardViews;
    String[][] boardCards;
    String[][] boardBackup;
    String[][] boardSnapshot;
    String[][] boardLastCards;
    float[] columnX;
    float[] rowY;
    ImageView[] slotImages;
    /**
     * These lists and board arrays have no initializer and stay null until assigned. The lists
     * declared earlier are created empty at construction instead.
     */
    ArrayList<String> discardCards;
    int discardCount;
    String lastDiscard;
    ArrayList<ArrayList<String>> meldGroups;
    ArrayList<ArrayList<Integer>> groupIndexes;
    ArrayList<ArrayList<String>> groupCards;
    String message;
    int groupCount;
    int cardTotal;
    boolean isSorted;
    ArrayList<String> playerNames;
    boolean canSort;
    boolean cardsDealt;
    boolean extraTimeShown;
    ArrayList<String> handCodes;
    boolean isAutoPlay;
    boolean dispatchTouch;
    private int cardWidth;
    private int cardHeight;
    /**
     * Final with no initializer, so every constructor must assign this exactly once; it cannot
     * change afterwards.
     */
    private int minSwipeDistance;
    boolean canReact;
    boolean isDiscarding;
    boolean isDrawing;
    Timer autoPlayTimer;
    private long lastDrawTime;
    boolean isLastRound;
    boolean isTournament;
    boolean canShow;
    boolean isSpectator;
    String lastAction;
    private long lastDiscardTime;
    private boolean cancelled;
    private int scrollOffset;
    private boolean isTouching;
    private View.OnTouchListener cardTouchListener;
    private String draggedCard;
    boolean firstMove;
    int dragFromIndex;
    int dragToIndex;
    boolean isMoved;
    long touchDownTime;
    long touchUpTime;
    boolean cardPicked;
    boolean drawnThisTurn;
    boolean isPickedFromOpen;
    boolean isPickedFromClosed;
    ArrayList<String> movedCards;
    ArrayList<Integer> movedIndexes;
    int turnCount;
    private View.OnTouchListener cellTouchListener;
    private long lastClickTime;
    boolean isClickable;
}
