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
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import utils.Logger;
import utils.MessageSender;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import utils.MessageTypes;
import utils.PreferenceManager;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;
import org.json.JSONException;
import utils.ConnectionManager;
import utils.JsonKeys;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import java.util.List;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.TimerTask;
import java.util.Arrays;
import java.util.Comparator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import app.config.RoomState;
import app.config.ThemeItem;
import java.util.HashSet;
import android.os.Vibrator;
import android.view.animation.LinearInterpolator;
import app.config.ChatMessage;
import java.util.Calendar;
import java.util.Collection;

/**
 * Implementing View.OnClickListener lets this activity be registered as the click handler for its
 * buttons, with every click routed through one onClick(View).
 */
public class PlayingActivity extends Activity implements View.OnClickListener {

    int maxCards = 15;

    /**
     * Runs when the activity object is constructed, before any lifecycle callback. It has to come
     * before sessionLimit, which reads from it.
     */
    GameConfig config = GameConfig.getInstance();

    /**
     * Static, so this field is shared by every instance of the activity. It keeps its value when
     * the activity is recreated, until the process ends.
     */
    public static Handler gameHandler;


    public static long entryTimestamp;

    /**
     * Static and shared across instances; it starts at 1 once per process, not once per activity.
     */
    public static int currentMode = 1;


    ImageView leftUserImageTop;

    ImageView centerLeftCard;

    ImageView centerRightCard;

    ImageView seat1Gift;

    ImageView discardCardImage;

    FrameLayout leftUserFrame;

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


    ImageView rightUserStar;

    ImageView farUserStar;

    ImageView rightUserGift;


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


    ImageView drawHint;

    ImageView gift1Image;

    ImageView gift3Image;

    ImageView gift2Image;

    ImageView gift4Image;

    LinearLayout bottomBar;

    FrameLayout bottomBarFrame;

    ImageView bottomBarIcon;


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


    ImageView autoButton;

    ImageView undoButton;

    ImageView undoAllButton;

    LinearLayout scoreLayout;

    LinearLayout roundLayout;

    LinearLayout tableLayout;

    LinearLayout actionBar;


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

    TextView okButton;


    ImageView backCardRight;

    ImageView openCardImage;

    ImageView closedDeckImage;

    ImageView jokerImage;

    ImageView wildCardImage;

    ImageView arrowImage;

    TextView balanceText;

    TextView balanceText2;

    LinearLayout handLayout2;


    ImageView handBackground;

    ImageView profileImage;

    int roundCount = 0;

    ArrayList<String> selectedCards = new ArrayList<>();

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

    long moveAnimation = 300L;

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
    ArrayList<String> discardCards = new ArrayList<>();

    int discardCount;


    ArrayList<ArrayList<String>> meldGroups;

    ArrayList<Integer> groupIndexes;

    ArrayList<String> groupCards;

    String message;

    int groupCount;

    int cardTotal;

    boolean isSorted;

    ArrayList<String> playerNames;

    boolean canSort;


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

	FrameLayout centerLayer;

	int cardTopMargin;

	private int handDownX;

	private int handDownY;

	FrameLayout.LayoutParams firstCardParams;

	LinearLayout.LayoutParams groupCardParams;

	FrameLayout.LayoutParams groupLayoutParams;

	int boardDownX;

	int boardDownY;

	int groupOffsetX;

	int groupOffsetY;

	TextView statusText;

	Button actionButton;

	ImageView boardOverlay;

	int[] cardXPositions = new int[maxCards];

	boolean moveAllowed = true;

	boolean touchEnabled = true;

	boolean hasDrawn = false;

	boolean dropAllowed = false;

	ImageView[] potCardImages;

	String gameNumber;

	ArrayList<ArrayList<Integer>> meldIndexes;

	ArrayList<ArrayList<String>> meldCards;

	int alertCount;

	int bunchCardIndex;

	boolean stopTimer;

	ArrayList<String> pendingCards;

	boolean cardDropped;

	ArrayList<String> discardedCards = new ArrayList<>();

	boolean autoPlay;

	private int touchOffsetY;

	private int touchOffsetX;

	private final int minDelay;

	boolean actionLocked;

	boolean gameFinished;

	boolean resultShown;

	boolean firstTurn;

	boolean dropRequested;

	boolean exitRequested;

	String lastMessage;

	private long pressTime;

	private boolean dragging;

	private int dropIndex;

	private boolean handShifted;

	boolean discardMatched;

	int boardTargetIndex;

	int boardSourceIndex;

	boolean dragMoved;

	long groupDownTime;

	long groupMoveTime;

	boolean groupDragging;

	boolean groupLayoutHidden;

	int groupColumnOffset;

	boolean tapEnabled;

	ImageView leftUserImage2, leftUserVipTag, leftUserBootAmount, leftUserBootAmountTop, bottomUserVipTag, bottomUserBootAmount, rayBottomImage, rayLeftImage, cardImage, rayRightTopImage, rayLeftTopImage, winBottomImage, winLeftImage, winRightImage, winLeftTopImage, winRightTopImage, rightUserProgressRing, rightUserProgressRingTop, rightUserImageTop, rightUserStarTop, rightUserGiftTop, rightUserVipTag, rightUserVipTagTop, rightUserBootAmount, rightUserBootAmountTop, onlineImage, onlineDot, onlineChipsImage, avatarImage, dropZone, bottomAvatar2, heartIcon, pointImage2, tableInfoLine, backButton, bunchBottomArrow2, leftUserProgressRing, leftUserProgressRingTop;

	TextView rightCardCount, pointStr, deckStr, rightUserNameTop, chatBadgeText, messageCounter, inputLabel, tableNameValue, infoTextAlt, deckLabelText, minimumChipText, minimumChipValue, maintenanceText, buddiesCount;

	ProgressBar rightImageProgressTop;

	LinearLayout rightUser, rightUserTop, pointLayout, bottomTimer2, tableInfoRow1, tableInfoRow2, tableInfoRow3, leftUserTop;

	FrameLayout rightUserFrame, rightUserFrameTop, chatFrame, leftUserFrameTop, boardFrame2, notificationFrame, backFrame, rightPanel, spreadUserFrame;

	Button tableInfoButton, soundButton, controlOptionButton, themeButton, exitNewGameButton, notificationButton, messageButton, exitLobbyButton, switchTableButton, chipsButton, rateButton;

	CheckBox checkBox, controlButton, exitNewGameCheckBox;

	DisplayImageOptions imageOptions;

	Animation slideInRightAnim, slideInLeftAnim, ringScaleAnim, handPointerAnim, progressRotateAnim, winnerUserAnim, flipAnim1, flipAnim2, slideInTopAnim;

	private Animation slideFromTopAnim;

	/**
	 * These seven views are created in code, not taken from the layout, and are added to bootFrame
	 * in onCreate.
	 */
	ImageView[] deckViews = new ImageView[7];

    ProgressBar loadingProgress;

    TextView labelText;

    /**
     * This card is what event 76 sends as the discard.
     */
    String selectedCard;

    TextView countText;

    FrameLayout overlayFrame;

    ImageView deckImage;

    ImageView balanceIcon;

    TextView detailText;


    ImageView bannerImage;

    int cardStartIndex = 0;

    boolean dialogShown = false;

    /**
     * Raised by 1167 and 1164; cleared by 1165 and by a failed 1035.
     */
    boolean waitingForServer = false;

    boolean tableJoined = false;

	ImageView leftTopUserImage;

	ImageView leftTopDealerIcon;

	ImageView leftStatusIcon;

	ImageView leftTopStatusIcon;

	ImageView leftCardsIcon;

	ImageView leftTopCardsIcon;

	ImageView leftGiftIcon;

	ImageView leftTopGiftIcon;

	CircularProgress progressLeft;

	CircularProgress progressTopLeft;

	TextView chatViewLeft;


	ImageView bottomSeatImage;

	ImageView bottomDealerIcon;

	ImageView bottomStatusIcon;

	ImageView bottomCardsIcon;

	TextView chatViewBottom;

	ImageView jokerCardImage;

	ImageView jokerLabelImage;

	ImageView deckCoverImage;

	ImageView openDeckImage;

	Button inviteButton;

	ImageView rightSeatImage;

	ImageView topSeatImage;


	ImageView topDealerIcon;

	ImageView rightStatusIcon;

	ImageView topStatusIcon;

	ImageView rightCardsIcon;

	ImageView topCardsIcon;

	ImageView rightGiftIcon;

	ImageView topGiftIcon;

	TextView chatViewRight;

	TextView chatViewTop;

	TextView chatViewLeftTop;

	FrameLayout layerBunch;

	Button vibrateButton;

	Button chatToggleButton;

	Button helpButton;

	CheckBox chatCheckBox;

	ImageView groupIcon;

	ImageView sortIcon;

	ImageView discardIcon;

	ImageView finishIcon;

	ImageView dropIcon;

	FrameLayout resultLayout;

	ImageView resultBackground;

	ImageView resultTitleImage;

	ImageView resultCloseImage;

	ProgressBar resultProgress;

	FrameLayout scoreboardLayout;

	Button giftButton;

	TextView giftLabel;

	Button notificationBell;


	Button chatBubble;

	ImageView tableInfoIcon;

	ImageView infoIcon;

	ImageView profileFrame;


	ImageView menuBackground;

	Button lobbyButton;

	Button standUpButton;

	FrameLayout topBarLayout;

	ImageView scoreboardBackground;

	ImageView selectedCardImage;

	ImageView dragShadowImage;

	ImageView dropTargetImage;

	TextView scoreboardTitle;

	LinearLayout headerLayout;

	ImageView headerBackground;


	Button friendsButton;

	TextView friendsLabel;


	FrameLayout settingsLayout;

	Button settingsButton;

	ImageView tableBackground;

	ImageView tableLogo;

	ImageView deckShadow;

	ImageView deckSlot;

	ImageView openSlot;

	ImageView jokerSlot;

	ImageView discardSlot;

	ImageView leftSeatImage;

	ImageView leftTopSeatImage;

	int maxCard = 15;

	ImageView[] seatMarkers = new ImageView[7];

	boolean resumed = false;
























































	/**
	 * Set by layoutViews to the chat frame's width and height, 61 and 86 at 1280.
	 */
	int cachedWidth;

	int cachedHeight;




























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



















    FrameLayout tableFrame;





    FrameLayout centerFrame;

    int arrangedBunchCount;

    long turnDuration;

    ImageView tableImage;




    LinearLayout overlayLayout;







    ArrayList<Integer> cardKeys = new ArrayList<>();

    ArrayList<String> cardUrlRanks = new ArrayList<>();


    int chatCount = 0;

    /**
     * Read once at construction. resetTable reads it again, so each round uses the value current
     * at reset time.
     */
    int gameMode = config.lastExpireTime;

    boolean multiDeck = true;






    boolean declared = false;

    int pickCount = 0;

    int meldCount = 0;

    int dropCount = 0;

    boolean knocked = false;

    boolean finished = false;

    /**
     * These grids are not allocated here and must exist before resetTable or dataFromPhp runs.
     * resetTable walks them as 8 by 22 cells, so each needs at least that size.
     */




    /**
     * resetTable clears these lists but does not create them, so they must be allocated before the
     * first reset.
     */
    ArrayList<String> collectedCards = new ArrayList<>();

    ArrayList<ArrayList<String>> selectedMelds = new ArrayList<>();

    String threeCardsShuffle;

    boolean timerRunning;

    boolean sortEnabled;

    boolean dispatchPending;

    boolean botActed;


    boolean canReplace;

    String status;

    long holdStart;

    boolean holdActive;

    Button autoPlayButton;


    ImageView dialogIcon;





    // ── Timers ────────────────────────────────────────────────────────────────
    Timer countdownTimer;




    // ── Animations ────────────────────────────────────────────────────────────


    // ── State flags ───────────────────────────────────────────────────────────
    boolean seat1Active = false;

    boolean seat2Active = false;

    boolean seat3Active = false;

    boolean seat4Active = false;

    boolean gotCard = false;

    boolean canTake = false;

    boolean timerStopped = true;


    float turnMillis = 0.0F;

    int tickCount = 0;

    float remainingFraction = 0.0F;

    float progressStep = 0.0F;


    boolean canScroll = false;

    int seat1Count = 0, seat2Count = 0;


    boolean hintVisible = true;

    boolean blockButtons = false;

    boolean roundStarted, timerFinished, hasTimeLeft, reminderPending, timerExpired, selectedIndex;


    long durationET;


	ImageView avatarFrameTop;

	ImageView avatarFrameFar;

	ImageView bunchHandImage;

	ImageView bunchArrowImage;

	ImageView bunchFaceUpImage;


	/**
	 * These arrays are indexed by the receiving seat. Each set records a flight by one moving
	 * image, and the delayed task in animateMoves treats any of the four as "show on this seat".
	 */
	boolean[] flagsDS = { false, false, false, false, false };

	boolean[] flagsDT = { false, false, false, false, false };

	boolean[] flagsDU = { false, false, false, false, false };

	boolean[] flagsDV = { false, false, false, false, false };


	/**
	 * These grids are read as 8 rows by 22 columns, where "" marks an empty slot and any other
	 * string is a card.
	 */
	String[][] handSlots;

	String[][] groupSlots;

	FrameLayout mainLayout, bottomLayer;

	ArrayList<String> selectedCards2 = new ArrayList<String>();

	boolean canDraw2 = true;

	TextView titleText;


    ImageView bunchBack, bunchFace, potLabelImage;


    FrameLayout discardPile;

    LinearLayout lowerLayout;



    Dialog dialogGc;

    private ClientState topPlayer, rightPlayer;

    int turnIndex             = 0;

    boolean canMeld2          = true;



	FrameLayout rootFrame;



	LinearLayout topLayout;


	LinearLayout bottomLayout;

	boolean canDiscard2;

	public static long minimumChips;

	public static int deckCount = 1;



	ImageView leftPileIcon;

	ImageView rightPileIcon;


	int lastDiscardCount;

	int lastDiscardSeat;

	private ClientState farPlayer;

	private ClientState me;

	private ClientState leftPlayer;

	int leftCardCount = 0;

	int topCardCount = 0;

	int farCardCount = 0;

	int totalCards = 52;

	ArrayList<String> discardHistory = new ArrayList<>();

	boolean extraTime;

	private long tablePoints;

	boolean myTurnStarted;

	boolean myTurnRestored;






































	Button secondaryButton;

	TextView topText;








	boolean seat1MessageShown = false;

	boolean seat2MessageShown = false;

	boolean seat4MessageShown = false;

	boolean seat3MessageShown = false;

	AnimationSet seat1MessageAnim = null;

	AnimationSet seat4MessageAnim = null;

	AnimationSet seat2MessageAnim = null;

	AnimationSet seat3MessageAnim = null;

	boolean wasSwitching = false;

	boolean switchingTable = false;

	int seat1Counter = 0;

	int seat2Counter = 0;

	int seat4Counter = 0;

	int seat3Counter = 0;


	boolean pendingAction = false;

	boolean hasCards;

	boolean discardsSynced;


	ImageView backCardImage;







	AnimationSet[] myDealAnimations;















	// Whether each seat takes part in the current deal
	boolean opponent1Playing = false;

	boolean opponent4Playing = false;

	boolean iAmPlaying = false;

	boolean opponent2Playing = false;

	boolean opponent3Playing = false;


	// Deal animations towards each opponent
	AnimationSet opponent1DealAnimation = null;

	AnimationSet opponent2DealAnimation = null;

	AnimationSet opponent4DealAnimation = null;

	AnimationSet opponent3DealAnimation = null;

	int dealtToOpponent1 = 0;

	int dealtToOpponent4 = 0;

	int dealtToMe = 0;

	int dealtToOpponent2 = 0;

	int dealtToOpponent3 = 0;

	/**
	 * Overwritten at each deal as cardCount times the number of canSort seats.
	 */
	int totalDealCards = 15;

	long dealAnimDuration = 100L;

	boolean cardDragging = false;


	// Card counts per seat
	int myDealtCount = 0;

	int opponent1CardCount = 0;

	int opponent4CardCount = 0;

	int opponent2CardCount = 0;

	int opponent3CardCount = 0;


	boolean turnStarted = true;

	boolean roundEnded = false;



	String pickedDiscardCard = "";

	String lastPickedDiscard;


	boolean dealShown;

	boolean turnActive;

	ArrayList<String> turnMoves = new ArrayList<>();

	boolean timeExtended;

	boolean canPick;

	boolean timeoutWarned;

	boolean showRequested;

	boolean firstMoveOfTurn;

	ImageView turnBanner;



	Dialog buddyRequestDialog;


	LinearLayout magnifiedCardLayout;

	int firstSeatCardCount = 0, fourthSeatCardCount = 0, secondSeatCardCount = 0, thirdSeatCardCount = 0;

	

	boolean gameOver = false, discardShown;



	String lastThrownCard;

    TextView leftChatText;

    TextView leftCountText;

    TextView rightCountText;

    TextView topCountText;

    TextView farCountText;

    TextView myChatText;

    TextView topChatText;

    TextView farChatText;

    TextView rightChatText;

    FrameLayout animationLayer;

    LinearLayout profilePopup;

    TextView profileNameText;

    TextView profileChipsText;

    LinearLayout infoLayout;

    TextView chatCountText;

    TextView footerText;

    FrameLayout contentLayout;


    LinearLayout optionsLayout;

    FrameLayout popupLayout;

    ImageView backgroundImage;

    private Animation popupAnimation;



    /**
     * One timer per chat bubble: 0 self, 1 top, 2 left, 3 right, 4 far.
     */
    Timer[] chatTimers = new Timer[5];

    /**
     * Card name mapped to every target tile it was moved to by other players. Entries are appended
     * here and never removed in this file.
     */
    private HashMap<String, ArrayList<Integer>> movedTiles = new HashMap<String, ArrayList<Integer>>();


    ArrayList<String> placedCards = new ArrayList<String>();

    Timer profileTimer;

	FrameLayout handFrame;


	private int farPlayerX;

	private int topPlayerX;

	private int rightPlayerX;

	private int leftPlayerX;

	int handSlotCount = 0;

	boolean undoAllowed = true;

	int newCardPosition = 0;

	boolean meldReceived = false;



	boolean arrangementValid;

	private int tableOffsetY;

	private int tableOffsetX;

	boolean moveInProgress;

	boolean hasReturnedCards;

	boolean ownCardsReturned;

	FrameLayout cardFrame;

	int extraCount;

	ImageView primaryImage;

	ImageView secondaryImage;


	/** Card held in each grid cell, "" when the cell is empty. */

	/** Grid state as last sent to the server. */
	String[][] syncedCardGrid;

	/** Left edge of each grid column. */
	float[] columnPositions;

	/** Top edge of each grid row. */
	float[] rowPositions;

	ArrayList<String> playedCards;

	ArrayList<Integer> groupPositions;


	public PlayingActivity() {
		// The 8 by 22 board size is also written as literals in the array sizes below and in the
		// index arithmetic and loops of the listeners. All of them must change together.
		rowCount = 8;
		colCount = 22;
		groupCache = new HashMap<>();
		boardViews = new ImageView[8][22];
		boardSnapshot = new String[8][22];
		boardCards = new String[8][22];
		boardLastCards = new String[8][22];
		boardBackup = new String[8][22];
		columnX = new float[22];
		rowY = new float[8];
		potCardImages = new ImageView[13];
		handCodes = new ArrayList<>();
		groupCount = 0;
		gameNumber = "";
		meldGroups = new ArrayList<>();
		meldIndexes = new ArrayList<>();
		meldCards = new ArrayList<>();
		currentStatus = "";
		alertCount = 0;
		bunchCardIndex = 0;
		stopTimer = false;
		pendingCards = new ArrayList<>();
		cardDropped = false;
		canSort = false;
		dispatchTouch = true;
		discardedCards = new ArrayList<>();
		firstDeal = true;
		autoPlay = false;
		touchOffsetY = 0;
		touchOffsetX = 0;
		minDelay = 500;
		actionLocked = false;
		gameFinished = false;
		resultShown = false;
		autoPlayTimer = null;
		lastClickTime = 0L;
		firstTurn = true;
		dropRequested = false;
		extraTimeShown = false;
		exitRequested = false;
		lastMessage = "";
		pressTime = 0L;
		dragging = false;
		dropIndex = -1;
		handShifted = false;

		// Dragging a card of the hand: reorder it in the hand, put it on the board or discard it
		cardTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					// Multi-touch is ignored, and the whole handler returns false if anything
					// throws, so a failing gesture never consumes the event.
					if (event.getPointerCount() <= 1 && touchEnabled && dispatchTouch) {
						// handCards.get(i) relies on the hand list and cardViews sharing the same
						// index for each card.
						for (int i = 0; i < cardViews.length; i++) {
							if (view == cardViews[i] && canSort) {
								// Full drag with board placement and discard only when every turn
								// flag allows it. Otherwise the branch below still allows
								// reordering the hand but never places or discards.
								if (canMeld && hasDrawn && dropAllowed && moveAllowed && !actionLocked) {
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth,
											cardHeight);
									// Returning true on ACTION_DOWN is what keeps the MOVE and UP
									// events of this gesture coming to this listener.
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										setSortButton(false, false);
										pressTime = SystemClock.elapsedRealtime();
										handDownX = (int) event.getRawX();
										handDownY = (int) event.getRawY();
										magnifier.setCard(getCardResId(handCards.get(i)));
										dragging = false;
										setPileVisibility(false, false);
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										int x = (int) event.getRawX();
										int y = (int) event.getRawY();
										int dx = handDownX - x;
										int dy = handDownY - y;
										// A move counts as a drag once the finger leaves the
										// 50-pixel square around the press point on either axis,
										// or 750 ms have passed since the press. Until then a
										// release is handled as a tap.
										if (dx < 50 && dx > -50 && dy < 50 && dy > -50
												&& SystemClock.elapsedRealtime() < pressTime + 750L) {
											dragging = false;
										} else {
											dragging = true;
											if (x > config.scaleHeight(28) && x < config.scaleHeight(921)
													&& y > config.scaleWidth(135) && y < config.scaleWidth(520)) {
												// The card shrinks to a 37:48 size scaled from
												// screenHeight. With integer division, screenHeight
												// 1920 gives width 55 and height 55 * 48 / 37 = 71.
												// With 1280 it gives exactly 37 by 48.
												int width = config.screenHeight * 37 / 1280;
												int height = width * 48 / 37;
												params = new FrameLayout.LayoutParams(width, height);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
												dropIndex = -1;
											} else if (y > config.scaleWidth(720 - cardHeight - 20)) {
												params.topMargin = cardTopMargin;
												cardViews[i].bringToFront();
												for (int m = 0; m < cardViews.length; m++) {
													// Past the last slot's x the card goes to the end.
													// The last card, or the one before it if the dragged
													// card is last, slides into the second-to-last
													// position.
													if (x > cardXPositions[cardViews.length - 1]) {
														if (!handShifted) {
															layoutHand();
														}
														handShifted = true;
														if (i != cardViews.length - 1) {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 1]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														} else {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 2]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														}
														dropIndex = cardViews.length - 1;
													} else if (x > cardXPositions[m] && m < cardViews.length - 1) {
														int next = m + 1;
														if (x < cardXPositions[next]) {
															if (!handShifted) {
																layoutHand();
															}
															handShifted = true;
															// Cards before the gap move one position and cards
															// after keep theirs. Which neighbour moves depends
															// on whether it sits before or after the dragged
															// card's own index i.
															for (int n = 0; n < cardViews.length; n++) {
																if (n < m && next > n) {
																	if (n >= i) {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n];
																		dropIndex = next;
																	} else if (m == 1) {
																		((FrameLayout.LayoutParams) cardViews[0]
																				.getLayoutParams()).leftMargin = cardXPositions[0];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	}
																} else if (next > n) {
																	if (n < i) {
																		((FrameLayout.LayoutParams) cardViews[n]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = next;
																	}
																}
															}
														}
													}
												}
											} else {
												dropIndex = -1;
												if (handShifted) {
													handShifted = false;
												}
												params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
											}
											magnifier.magnifyAt(x, y);
											// x is capped at config.screenHeight before the
											// 10-unit grab offset, so the card cannot be pushed
											// past that value. This also reapplies the params
											// chosen in the branches above.
											params.leftMargin = (x > config.screenHeight ? config.screenHeight : x)
													- config.scaleHeight(10);
											cardViews[i].setLayoutParams(params);
										}
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_CANCEL) {
										if (dragging) {
											magnifier.stopMagnify();
											magnifier.regenerateCache();
										}
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										if (!dragging) {
											try {
												onHandCardTapped(PlayingActivity.this, i);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											setSortButton(true, true);
											// dropIndex may equal handCards.size() and means
											// "after the last card". -1 means the release was not
											// over the hand row.
											if (dropIndex != -1 && handCards.size() > 1
													&& dropIndex <= handCards.size()) {
												if (i != handCards.size()) {
													// Moving left bubbles the card down one slot at a
													// time, so the cards between shift right. For
													// example, i = 5 and dropIndex = 2 swap (5,4),
													// (4,3), (3,2), and the card ends at index 2.
													if (dropIndex < i) {
														for (int m = i; m - 1 >= dropIndex; m--) {
															Collections.swap(handCards, m, m - 1);
														}
													} else if (dropIndex > i) {
														if (dropIndex == handCards.size() - 1) {
															if (!(cardXPositions[handCards.size() - 1] > event.getRawX())) {
																dropIndex++;
															}
														} else if (handCards.size() - 1 == dropIndex) {
															dropIndex++;
														}
														for (int m = i; m + 1 < dropIndex
																&& dropIndex <= handCards.size(); m++) {
															Collections.swap(handCards, m, m + 1);
														}
													}
												}
												layoutHand();
											}
											dropIndex = -1;
											float rawX = event.getRawX();
											float rawY = event.getRawY();
											int[] cell = findCell(PlayingActivity.this, rawX, rawY);
											// A hand card is placed only on an empty cell.
											// getBoardCoordinates returns negative values when the
											// point is outside the grid.
											if (cell[0] >= 0 && cell[1] >= 0 && boardCards[cell[0]][cell[1]].equals("")) {
												// The index is row-major over 22 columns, so row 2,
												// column 5 gives 49. The 22 here and in the other
												// position sums must match the board's column count.
												int startIndex = cell[0] * 22 + cell[1];
												setButtonsState(false, 1);
												sendCardDrop(PlayingActivity.this, startIndex, handCards.get(i));
												updateBoard(false, cell[0], cell[1], handCards.get(i));
												handCards.remove(i);
												if (handCards.size() <= 0) {
													setPileVisibility(false, false);
												}
												// The "SB" message is sent only when the hand is
												// empty and isValidMeldBoard passes. The same
												// payload is built on both board-to-board paths, so
												// keep the three in step.
												if (handCards.size() <= 0 && isValidMeldBoard()) {
													JSONArray jsonArray = buildHandJson();
													try {
														JSONObject simpleObject = new JSONObject();
														simpleObject.put("c", jsonArray);
														simpleObject.put("uIndex", playerIndex);
														simpleObject.put("initDelt", 1);
														MessageSender.send(simpleObject, "SB");
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												layoutHand();
												dragging = false;
												pressTime = 0L;
												magnifier.stopMagnify();
												magnifier.regenerateCache();
											} else if (rawX > config.scaleHeight(1120)
													&& rawX < config.scaleHeight(cardWidth + 1140)
													&& rawY > config.scaleWidth(220)
													&& rawY < config.scaleWidth(cardHeight + 220)) {
												// A release inside this rectangle discards the
												// dragged card instead of returning it to the hand.
												discardCard(handCards.get(i), true);
											} else {
												layoutHand();
												magnifier.stopMagnify();
												magnifier.regenerateCache();
											}
										}
									}
								} else if (!actionLocked) {
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth,
											cardHeight);
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										setSortButton(false, false);
										magnifier.setCard(getCardResId(handCards.get(i)));
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										int x = (int) event.getRawX();
										int y = (int) event.getRawY();
										int dx = handDownX - x;
										int dy = handDownY - y;
										if (dx < 50 && dx > -50 && dy < 50 && dy > -50
												&& SystemClock.elapsedRealtime() < pressTime + 750L) {
											dragging = false;
										} else {
											dragging = true;
											if (x > config.scaleHeight(28) && x < config.scaleHeight(921)
													&& y > config.scaleWidth(135) && y < config.scaleWidth(520)) {
												int width = config.screenHeight * 37 / 1280;
												int height = width * 48 / 37;
												params = new FrameLayout.LayoutParams(width, height);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
												dropIndex = -1;
											} else if (y > config.scaleWidth(720 - cardHeight - 20)) {
												params.topMargin = cardTopMargin;
												cardViews[i].bringToFront();
												for (int m = 0; m < cardViews.length; m++) {
													if (x > cardXPositions[cardViews.length - 1]) {
														if (!handShifted) {
															layoutHand();
														}
														handShifted = true;
														if (i != cardViews.length - 1) {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 1]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														} else {
															((FrameLayout.LayoutParams) cardViews[cardViews.length - 2]
																	.getLayoutParams()).leftMargin = cardXPositions[cardViews.length - 2];
														}
														dropIndex = cardViews.length - 1;
													} else if (x > cardXPositions[m] && m < cardViews.length - 1) {
														int next = m + 1;
														if (x < cardXPositions[next]) {
															if (!handShifted) {
																layoutHand();
															}
															handShifted = true;
															for (int n = 0; n < cardViews.length; n++) {
																if (n < m && next > n) {
																	if (n >= i) {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n];
																		dropIndex = next;
																	} else if (m == 1) {
																		((FrameLayout.LayoutParams) cardViews[0]
																				.getLayoutParams()).leftMargin = cardXPositions[0];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	}
																} else if (next > n) {
																	if (n < i) {
																		((FrameLayout.LayoutParams) cardViews[n]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = m;
																	} else {
																		((FrameLayout.LayoutParams) cardViews[n + 1]
																				.getLayoutParams()).leftMargin = cardXPositions[n + 1];
																		dropIndex = next;
																	}
																}
															}
														}
													}
												}
											} else {
												dropIndex = -1;
												if (handShifted) {
													handShifted = false;
												}
												params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
												params.leftMargin = x - config.scaleHeight(10);
												params.topMargin = y - config.scaleWidth(10);
												cardViews[i].setLayoutParams(params);
											}
											magnifier.magnifyAt(x, y);
											params.leftMargin = (x > config.screenHeight ? config.screenHeight : x)
													- config.scaleHeight(10);
											cardViews[i].setLayoutParams(params);
										}
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_UP) {
										float rawX = event.getRawX();
										float rawY = event.getRawY();
										int[] cell = findCell(PlayingActivity.this, rawX, rawY);
										// In this branch a release on an empty cell never places
										// the card. It only explains which turn condition is
										// missing.
										if (cell[0] >= 0 && cell[1] >= 0 && boardCards[cell[0]][cell[1]].equals("")) {
											if (!hasDrawn) {
												showMessage("Please take card from the deck first");
											}
											if (!isMyTurn) {
												showMessage("Oops it's not your Turn");
											}
										}
										// Every selection mark is cleared after a drag, since the
										// hand order may have changed under it.
										for (int d = 0; d < cardSelected.length; d++) {
											cardSelected[d] = false;
										}
										setSortButton(true, true);
										if (dropIndex != -1 && dropIndex <= handCards.size()) {
											if (i != handCards.size()) {
												if (dropIndex < i) {
													for (int m = i; m - 1 >= dropIndex; m--) {
														Collections.swap(handCards, m, m - 1);
													}
												} else if (dropIndex > i) {
													if (dropIndex == handCards.size() - 1) {
														if (!(cardXPositions[handCards.size() - 1] > event.getRawX())) {
															dropIndex++;
														}
													} else if (handCards.size() - 1 == dropIndex) {
														dropIndex++;
													}
													for (int m = i; m + 1 < dropIndex
															&& dropIndex <= handCards.size(); m++) {
														Collections.swap(handCards, m, m + 1);
													}
												}
											}
											dropIndex = -1;
										}
										layoutHand();
										magnifier.stopMagnify();
										magnifier.regenerateCache();
									}
								}
							}
						}
						return false;
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		};
		draggedCard = "";
		discardMatched = false;
		boardTargetIndex = 0;
		boardSourceIndex = 0;
		dragMoved = false;
		groupDownTime = 0L;
		groupMoveTime = 0L;
		groupDragging = false;
		firstMove = true;
		groupLayoutHidden = true;
		cardPicked = false;
		groupCards = new ArrayList<>();
		groupIndexes = new ArrayList<>();
		groupColumnOffset = 0;

		// Dragging a board card, or a run of board cards after a long press
		cellTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getPointerCount() > 1) {
					return false;
				}
				// While canMeld is set and no card has been drawn, board cards cannot be moved.
				// The touch only shows the message at the end.
				if (!canMeld || hasDrawn) {
					// If any drag condition fails, the cells are laid out again from columnX and
					// rowY and the event is not consumed.
					if (canMeld && dropZone.getVisibility() == View.GONE && dropAllowed && !actionLocked
							&& moveAllowed) {
						for (int row = 0; row < boardViews.length; row++) {
							for (int col = 0; col < boardViews[row].length; col++) {
								if (view == boardViews[row][col] && boardCards[row][col] != null
										&& !boardCards[row][col].equals("")) {
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
											.getLayoutParams();
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										boardDownX = (int) event.getRawX();
										boardDownY = (int) event.getRawY();
										groupCards = findGroupContaining(PlayingActivity.this, boardCards[row][col]);
										// Only a run of two or more cards becomes draggable as a
										// group. A single card takes the per-card path below.
										if (groupCards.size() >= 2) {
											groupIndexes = findCardPositions(PlayingActivity.this, groupCards);
											indexToCoords(groupIndexes.get(0));
											indexToCoords(groupIndexes.get(groupIndexes.size() - 1));
											groupDownTime = SystemClock.elapsedRealtime();
											discardLayout = new LinearLayout(getApplicationContext());
											discardLayout.setOrientation(LinearLayout.HORIZONTAL);
											discardLayout.removeAllViews();
											for (int k = 0; k < groupCards.size(); k++) {
												int[] pos = indexToCoords(groupIndexes.get(k));
												if (k == 0) {
													firstCardParams = (FrameLayout.LayoutParams) boardViews[pos[0]][pos[1]]
															.getLayoutParams();
												}
												// The group overlay holds copies of the run, each 8
												// scaled units larger than the board cell, placed in
												// a horizontal LinearLayout. It stays invisible
												// until a group drag actually starts.
												groupCardParams = new LinearLayout.LayoutParams(
														firstCardParams.width + config.scaleHeight(8),
														firstCardParams.height + config.scaleWidth(8));
												ImageView cardView = new ImageView(getApplicationContext());
												cardView.setBackgroundResource(getCardResId(groupCards.get(k)));
												cardView.setLayoutParams(groupCardParams);
												if (discardLayout != null) {
													discardLayout.addView(cardView);
												}
											}
											indexToCoords(groupIndexes.get(0));
											if (magnifier != null) {
												magnifier.addView(discardLayout);
											}
											groupLayoutParams = (FrameLayout.LayoutParams) discardLayout.getLayoutParams();
											groupLayoutParams.leftMargin = groupCardParams.leftMargin;
											groupLayoutParams.topMargin = groupCardParams.topMargin;
											discardLayout.setVisibility(View.INVISIBLE);
											// The offset between the press point and the first
											// card's margin keeps the run under the finger at the
											// same grip point while it moves.
											groupOffsetX = boardDownX - firstCardParams.leftMargin;
											groupOffsetY = boardDownY - firstCardParams.topMargin;
											groupColumnOffset = indexOfCellCard(PlayingActivity.this, row, col, groupCards);
											// boardSnapshot is boardCards with this run's own
											// cells blanked, so the drop check on release treats
											// the cells the run is leaving as free.
											for (int r = 0; r < 8; r++) {
												for (int c = 0; c < 22; c++) {
													boardSnapshot[r][c] = boardCards[r][c];
												}
											}
											for (int k = 0; k < groupIndexes.size(); k++) {
												int[] pos = indexToCoords(groupIndexes.get(k));
												boardSnapshot[pos[0]][pos[1]] = "";
											}
										}
										boardSourceIndex = row * 22 + col;
										draggedCard = boardCards[row][col];
										originalParams = new FrameLayout.LayoutParams(layoutParams.width,
												layoutParams.height, Gravity.LEFT | Gravity.TOP);
										originalParams.topMargin = layoutParams.topMargin;
										originalParams.leftMargin = layoutParams.leftMargin;
										originalParams.bottomMargin = layoutParams.bottomMargin;
										originalParams.rightMargin = layoutParams.rightMargin;
										// The background is cleared and set again so the cell
										// shows the picked card's image while the magnifier copy
										// follows the finger.
										view.setBackgroundResource(0);
										magnifier.setCard(getCardResId(draggedCard));
										view.setBackgroundResource(getCardResId(draggedCard));
										// discardMatched is set when the picked card equals the
										// one last placed in its cell.
										if (boardLastCards[row][col].equals(draggedCard)) {
											discardMatched = true;
										}
										cardPicked = true;
										return true;
									}
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										int x = (int) event.getRawX();
										int y = (int) event.getRawY();
										int dx = boardDownX - x;
										int dy = boardDownY - y;
										if (dx >= 50 || dx <= -50 || dy >= 50 || dy <= -50
												|| SystemClock.elapsedRealtime() >= groupDownTime + 750L) {
											if (groupCards.size() >= 2) {
												// groupMoveTime is taken once per gesture, on the
												// first move past the tap threshold; firstMove is
												// set back to true on every release path so the next
												// gesture records it again.
												if (firstMove) {
													groupMoveTime = SystemClock.elapsedRealtime();
													firstMove = false;
												}
												// A group drag starts only if the first qualifying
												// move comes more than 700 ms after the press, so a
												// quick drag moves the single card and a press held
												// before moving picks up the whole run.
												if (!groupDragging && groupMoveTime - groupDownTime > 700L) {
													groupDragging = true;
													groupDownTime = 0L;
												}
											}
											if (groupDragging && groupCards.size() >= 2) {
												if (groupLayoutHidden) {
													discardLayout.setVisibility(View.VISIBLE);
													groupLayoutHidden = false;
													layoutParams.height = originalParams.height;
												}
												groupLayoutParams.leftMargin = x - groupOffsetX;
												groupLayoutParams.topMargin = y - groupOffsetY;
												discardLayout.setLayoutParams(groupLayoutParams);
												hideCards(PlayingActivity.this, groupIndexes);
											} else if (!groupDragging) {
												dragMoved = true;
												// Inside this rectangle the card keeps its
												// board-cell size and is magnified. Outside it the
												// card takes full hand size and magnifying stops.
												if (x > config.scaleHeight(28) && x < config.scaleHeight(921)
														&& y > config.scaleWidth(135) && y < config.scaleWidth(520)) {
													magnifier.magnifyAt(x, y);
													FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) view
															.getLayoutParams();
													cardParams.width = originalParams.width;
													cardParams.height = originalParams.height;
													cardParams.leftMargin = x - touchOffsetX;
													cardParams.topMargin = y - touchOffsetY;
													view.setLayoutParams(cardParams);
													return true;
												}
												FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) view
														.getLayoutParams();
												cardParams.width = cardWidth;
												cardParams.height = cardHeight;
												cardParams.leftMargin = x - touchOffsetX;
												cardParams.topMargin = y - touchOffsetY;
												view.setLayoutParams(cardParams);
												magnifier.stopMagnify();
												return true;
											}
										}
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
										// groupLayoutHidden is set back so the next group drag
										// shows its overlay again on the first move.
										groupLayoutHidden = true;
										if (!groupDragging) {
											dragMoved = false;
											groupDownTime = 0L;
											if (moveAllowed) {
												groupMoveTime = 0L;
												groupDownTime = 0L;
												groupDragging = false;
												firstMove = true;
												groupIndexes.clear();
												groupCards.clear();
												float rawX = event.getRawX();
												float rawY = event.getRawY();
												if (rawX > config.scaleHeight(28) && rawX < config.scaleHeight(935)
														&& rawY > config.scaleWidth(135) && rawY < config.scaleWidth(535)) {
													// With gameMode 2, a card for which isBoardMovable
													// is false snaps back to its source cell while
													// allowReturnToHand is set. With gameMode 1 such a
													// card is never moved.
													if (config.session.gameMode == 2) {
														int[] cell = findCell(PlayingActivity.this, rawX, rawY);
														if (cell[0] >= 0 && cell[1] >= 0
																&& boardCards[cell[0]][cell[1]].equals("")) {
															if (allowReturnToHand && !isBoardMovable(draggedCard)) {
																firstMove = true;
																groupMoveTime = 0L;
																groupDownTime = 0L;
																groupDragging = false;
																firstMove = true;
																groupIndexes.clear();
																groupCards.clear();
																view.setLayoutParams(originalParams);
																view.setBackgroundResource(0);
																magnifier.stopMagnify();
																int[] pos = indexToCoords(boardSourceIndex);
																boardViews[pos[0]][pos[1]]
																		.setBackgroundResource(getCardResId(draggedCard));
																boardViews[pos[0]][pos[1]].setVisibility(View.VISIBLE);
																draggedCard = "";
															} else {
																boardCards[row][col] = "";
																boardLastCards[row][col] = "";
																updateBoard(false, cell[0], cell[1], draggedCard);
																view.setLayoutParams(originalParams);
																view.setBackgroundResource(0);
																boardTargetIndex = cell[0] * 22 + cell[1];
																boardLastCards[cell[0]][cell[1]] = draggedCard;
																sendCardMove(PlayingActivity.this, boardTargetIndex, boardSourceIndex,
																		draggedCard);
																if (handCards.size() <= 0 && isValidMeldBoard()) {
																	JSONArray jsonArray = buildHandJson();
																	try {
																		JSONObject simpleObject = new JSONObject();
																		simpleObject.put("c", jsonArray);
																		simpleObject.put("uIndex", playerIndex);
																		simpleObject.put("initDelt", 1);
																		MessageSender.send(simpleObject, "SB");
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
																draggedCard = "";
																firstMove = true;
																groupMoveTime = 0L;
																groupDownTime = 0L;
																groupDragging = false;
																firstMove = true;
																groupIndexes.clear();
																groupCards.clear();
															}
															draggedCard = "";
															firstMove = true;
															groupMoveTime = 0L;
															groupDownTime = 0L;
															groupDragging = false;
															firstMove = true;
															groupIndexes.clear();
															groupCards.clear();
														} else {
															view.setLayoutParams(originalParams);
														}
													} else if (config.session.gameMode == 1) {
														int[] cell = findCell(PlayingActivity.this, rawX, rawY);
														if (cell[0] >= 0 && cell[1] >= 0
																&& boardCards[cell[0]][cell[1]].equals("")
																&& isBoardMovable(draggedCard)) {
															boardCards[row][col] = "";
															boardLastCards[row][col] = "";
															updateBoard(false, cell[0], cell[1], draggedCard);
															view.setLayoutParams(originalParams);
															view.setBackgroundResource(0);
															boardTargetIndex = cell[0] * 22 + cell[1];
															boardLastCards[cell[0]][cell[1]] = draggedCard;
															sendCardMove(PlayingActivity.this, boardTargetIndex, boardSourceIndex,
																	draggedCard);
															if (handCards.size() <= 0 && isValidMeldBoard()) {
																JSONArray jsonArray = buildHandJson();
																try {
																	JSONObject simpleObject = new JSONObject();
																	simpleObject.put("c", jsonArray);
																	simpleObject.put("uIndex", playerIndex);
																	simpleObject.put("initDelt", 1);
																	MessageSender.send(simpleObject, "SB");
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
															draggedCard = "";
															firstMove = true;
															groupMoveTime = 0L;
															groupDownTime = 0L;
															groupDragging = false;
															firstMove = true;
															groupIndexes.clear();
															groupCards.clear();
														} else {
															draggedCard = "";
															firstMove = true;
															groupMoveTime = 0L;
															groupDownTime = 0L;
															groupDragging = false;
															firstMove = true;
															groupIndexes.clear();
															groupCards.clear();
															view.setLayoutParams(originalParams);
														}
													}
													magnifier.stopMagnify();
												} else {
													// A release outside the rectangle first restores the
													// cell's params. If the release is low enough to be
													// over the hand and canTakeBack agrees, the card is
													// taken off the board and appended to the end of the
													// hand.
													view.setLayoutParams(originalParams);
													magnifier.stopMagnify();
													if (rawY > config.scaleWidth(720 - cardHeight - 20)
															&& isBoardMovable(draggedCard)) {
														sendCardAction(PlayingActivity.this, boardSourceIndex, draggedCard);
														removeHandCard(draggedCard);
														handCards.add(draggedCard);
														layoutHand();
														boardCards[row][col] = "";
														boardLastCards[row][col] = "";
														view.setBackgroundResource(0);
														firstMove = true;
														groupMoveTime = 0L;
														groupDownTime = 0L;
														groupDragging = false;
														firstMove = true;
														groupIndexes.clear();
														groupCards.clear();
													}
												}
												magnifier.regenerateCache();
												return true;
											}
										} else if (groupDragging) {
											Logger.log("CARD UP 00");
											float rawX = event.getRawX();
											float rawY = event.getRawY();
											// With canMeld cleared mid-drag, the overlay is
											// removed and the run restored without moving
											// anything.
											if (!canMeld) {
												showGroupCards(PlayingActivity.this);
												magnifier.removeView(discardLayout);
												return false;
											}
											if (rawX > config.scaleHeight(28) && rawX < config.scaleHeight(940)
													&& rawY > config.scaleWidth(135) && rawY < config.scaleWidth(540)) {
												Logger.log("CARD UP 11");
												int[] cell = findCell(PlayingActivity.this, rawX, rawY);
												int targetRow = cell[0];
												// The touched column is shifted left by the offset
												// from getEmptyBoardBackgrounds, so the run's first
												// card lands at targetCol and the rest fill the
												// columns to its right; checking boardSnapshot
												// instead of boardCards lets a run be dropped onto
												// cells it occupies itself.
												int targetCol = cell[1] - groupColumnOffset;
												// The run moves only if its first target cell is
												// empty in the snapshot and hasEmptySlots confirms
												// room for every card. Otherwise each card is
												// written back to its original cell before
												// restoring.
												if (targetRow >= 0 && targetCol >= 0
														&& boardSnapshot[targetRow][targetCol].equals("")
														&& hasEmptySlots(targetRow, targetCol, groupIndexes.size())
														&& canMeld) {
													moveGroup(PlayingActivity.this, groupCards, groupIndexes, targetRow, targetCol);
													magnifier.removeView(discardLayout);
												} else {
													for (int k = 0; k < groupIndexes.size(); k++) {
														int[] pos = indexToCoords(groupIndexes.get(k));
														boardCards[pos[0]][pos[1]] = groupCards.get(k);
													}
													showGroupCards(PlayingActivity.this);
													magnifier.removeView(discardLayout);
												}
											} else {
												Logger.log("CARD UP OUT SIDE....");
												showGroupCards(PlayingActivity.this);
												magnifier.removeView(discardLayout);
												// A release outside the rectangle always puts the
												// run back where it was.
												for (int k = 0; k < groupIndexes.size(); k++) {
													int[] pos = indexToCoords(groupIndexes.get(k));
													boardCards[pos[0]][pos[1]] = groupCards.get(k);
												}
											}
											firstMove = true;
											groupMoveTime = 0L;
											groupDownTime = 0L;
											groupDragging = false;
											firstMove = true;
											groupIndexes.clear();
											groupCards.clear();
										}
									}
								}
							}
						}
						return true;
					}
					// Lay out the board cells again
					for (int row = 0; row < 8; row++) {
						// Any failure while laying out a row ends the handler with false, leaving
						// later rows as they were.
						try {
							float height = cellHeight + 0.0F;
							int cellPixelHeight = (int) height;
							float fraction;
							try {
								fraction = fractionPart(height);
							} catch (Exception e) {
								e.printStackTrace();
								fraction = 0.0F;
							}
							// The value from fractionPart of each width is added to the next
							// column's width. The first column starts from the row height's value,
							// so cell widths can differ by a pixel while margins still come from
							// columnX.
							for (int col = 0; col < 22; col++) {
								float width = cellWidth + fraction;
								int cellPixelWidth = (int) width;
								try {
									fraction = fractionPart(width);
								} catch (Exception e) {
									e.printStackTrace();
								}
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellPixelWidth,
										cellPixelHeight, Gravity.LEFT | Gravity.TOP);
								params.leftMargin = (int) columnX[col];
								params.topMargin = (int) rowY[row];
								boardViews[row][col].setLayoutParams(params);
							}
						} catch (Exception e) {
							return false;
						}
					}
					return false;
				}
				// Reached when canMeld is set but no card has been drawn. Touching any occupied
				// cell only shows the reminder.
				for (int row = 0; row < boardViews.length; row++) {
					for (int col = 0; col < boardViews[row].length; col++) {
						if (view == boardViews[row][col] && boardCards[row][col] != null
								&& !boardCards[row][col].equals("")) {
							showMessage("Please take a card from deck first");
						}
					}
				}
				return false;
			}
		};
		lastTapTime = 0L;
		tapEnabled = true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the content view id
		setContentView(R.layout.play_screen);
		// Written to the GameConfig instance before any view is set up.
		config.isNotificationOn = true;
		dialogHelper = new ProgressDialog2(this);
		// Keeps the display from turning off while this window is shown. The flag ends with the
		// window, so it needs no wake lock and no release call.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// find the widgets by id
		pointLayout = (LinearLayout) findViewById(R.id.point_lin);
		heartIcon = (ImageView) findViewById(R.id.point_lin_image1);
		pointImage2 = (ImageView) findViewById(R.id.point_lin_image2);
		pointStr = (TextView) findViewById(R.id.pointStr);
		deckStr = (TextView) findViewById(R.id.deckStr);
		bottomTimerText1 = (TextView) findViewById(R.id.bottomtimer_txt1);
		bottomTimerText2 = (TextView) findViewById(R.id.bottomtimer_txt2);
		// Padding is scaled from a 720 px reference width, e.g. a screenWidth of 1080 gives
		// 1080*5/720 = 7 px. Integer division truncates, so 480 gives 3 rather than 3.33.
		bottomTimerText1.setPadding(0, (config.screenWidth * 5) / 720, 0, 0);
		// The same amount is negated, which pulls the second line up by as much as the first is
		// pushed down. Java truncates toward zero, so a width of 480 gives -3.
		bottomTimerText2.setPadding(0, (-config.screenWidth * 5) / 720, 0, 0);
		bottomTimer2 = (LinearLayout) findViewById(R.id.bottomtimer);
		// The bottom timer starts hidden, but it gets its click listener now, so it responds as
		// soon as other code shows it.
		bottomTimer2.setVisibility(View.GONE);
		bottomTimer2.setOnClickListener(this);
		centerProgress = (ProgressBar) findViewById(R.id.undoProgress);
		autoButton = (ImageView) findViewById(R.id.automeld);
		undoButton = (ImageView) findViewById(R.id.undo);
		undoAllButton = (ImageView) findViewById(R.id.undoALL);
		// The auto, undo and undo-all buttons start disabled, and nothing in onCreate enables
		// them.
		autoButton.setEnabled(false);
		undoButton.setEnabled(false);
		undoAllButton.setEnabled(false);
		inputLabel = (TextView) findViewById(R.id.midmessage);
		boardFrame = (FrameLayout) findViewById(R.id.FrameLayout1);
		handLayout = (LinearLayout) findViewById(R.id.top_left_linear);
		backButton = (ImageView) findViewById(R.id.back_btn);
		chipsButton = (Button) findViewById(R.id.chip_btn);
		centerLayer = (FrameLayout) findViewById(R.id.buddies_frame);
		rightPanel = (FrameLayout) findViewById(R.id.loader_frame);
		rateButton = (Button) findViewById(R.id.buddies_btn);
		buddiesCount = (TextView) findViewById(R.id.buddies_count);
		statusText = (TextView) findViewById(R.id.standup_text);
		bunchFrame = (FrameLayout) findViewById(R.id.bunch_frame);
		actionButton = (Button) findViewById(R.id.bunch_cards);
		winBottomImage = (ImageView) findViewById(R.id.wincbottom);
		winLeftImage = (ImageView) findViewById(R.id.wincleft);
		winLeftTopImage = (ImageView) findViewById(R.id.winclefttop);
		winRightImage = (ImageView) findViewById(R.id.wincright);
		winRightTopImage = (ImageView) findViewById(R.id.wincrighttop);
		rayBottomImage = (ImageView) findViewById(R.id.rayBottom);
		rayLeftImage = (ImageView) findViewById(R.id.rayLeft);
		rayLeftTopImage = (ImageView) findViewById(R.id.raylefttop);
		cardImage = (ImageView) findViewById(R.id.rayRight);
		rayRightTopImage = (ImageView) findViewById(R.id.rayRighttop);
		discardImage = (ImageView) findViewById(R.id.bunch_open_cards);
		bunchBottomArrow1 = (ImageView) findViewById(R.id.bunch_bottom_arrow1);
		bunchBottomArrow2 = (ImageView) findViewById(R.id.bunch_bottom_arrow2);
		bunchHand1 = (ImageView) findViewById(R.id.bunch_hand1);
		discardPileView = (ImageView) findViewById(R.id.bunch_hand2);
		backCard = (ImageView) findViewById(R.id.bunch_new_cards);
		bunchFaceUpCards = (ImageView) findViewById(R.id.bunch_faceup_cards);

		scoreText = (TextView) findViewById(R.id.middle_text);
		messageText2 = (TextView) findViewById(R.id.bottom_text);
		drawHint = (ImageView) findViewById(R.id.timeout);
		gift1Image = (ImageView) findViewById(R.id.gift1);
		gift2Image = (ImageView) findViewById(R.id.gift2);
		gift3Image = (ImageView) findViewById(R.id.gift3);
		gift4Image = (ImageView) findViewById(R.id.gift4);

		handLayout2 = (LinearLayout) findViewById(R.id.left_user);
		leftUserFrame = (FrameLayout) findViewById(R.id.left_user_frame);
		leftUserProgressRing = (ImageView) findViewById(R.id.left_user_progress_ring);
		leftUserImage2 = (ImageView) findViewById(R.id.left_user_image);
		leftProgress = (CircularProgress) findViewById(R.id.left_user_progress);
		centerLeftCard = (ImageView) findViewById(R.id.left_user_star);
		seat1Gift = (ImageView) findViewById(R.id.left_user_gift);
		leftUserVipTag = (ImageView) findViewById(R.id.left_user_vip_tag);
		leftUserVipTag.setVisibility(View.GONE);//disable vip
		seat1Name = (TextView) findViewById(R.id.left_user_name);
		chatLeft = (TextView) findViewById(R.id.play_chat_left);
		leftUserBootAmount = (ImageView) findViewById(R.id.left_user_boot_amount);
		leftImageProgress = (ProgressBar) findViewById(R.id.left_image_progress);
		countLeft = (TextView) findViewById(R.id.left_user_card_count);
		headerText = (TextView) findViewById(R.id.lefttop_user_card_count);
		rightCardCount = (TextView) findViewById(R.id.right_user_card_count);
		bottomScoreLabel = (TextView) findViewById(R.id.righttop_user_card_count);
		leftUserTop = (LinearLayout) findViewById(R.id.left_user_top);
		leftUserFrameTop = (FrameLayout) findViewById(R.id.left_user_frame_top);
		leftUserProgressRingTop = (ImageView) findViewById(R.id.left_user_progress_ring_top);
		leftUserImageTop = (ImageView) findViewById(R.id.left_user_image_top);
		leftProgressTop = (CircularProgress) findViewById(R.id.left_user_progress_top);
		centerRightCard = (ImageView) findViewById(R.id.left_user_star_top);
		discardCardImage = (ImageView) findViewById(R.id.left_user_gift_top);
		bottomAvatar = (ImageView) findViewById(R.id.left_user_vip_tag_top);
		leftUserNameTop = (TextView) findViewById(R.id.left_user_name_top);
		leftUserBootAmountTop = (ImageView) findViewById(R.id.left_user_boot_amounttop);
		leftImageProgressTop = (ProgressBar) findViewById(R.id.left_image_progress_top);

		rightUser = (LinearLayout) findViewById(R.id.right_user);
		rightUserFrame = (FrameLayout) findViewById(R.id.right_user_frame);
		rightUserProgressRing = (ImageView) findViewById(R.id.right_user_progress_ring);
		rightUserImage = (ImageView) findViewById(R.id.right_user_image);
		bottomTimer = (CircularProgress) findViewById(R.id.right_user_progress);
		rightUserStar = (ImageView) findViewById(R.id.right_user_star);
		rightUserGift = (ImageView) findViewById(R.id.right_user_gift);
		rightUserVipTag = (ImageView) findViewById(R.id.right_user_vip_tag);
		bottomLabel = (TextView) findViewById(R.id.right_user_name);
		chatRight = (TextView) findViewById(R.id.play_chat_right);
		rightUserBootAmount = (ImageView) findViewById(R.id.right_user_boot_amount);
		leftBottomProgress = (ProgressBar) findViewById(R.id.right_image_progress);
		rightUserTop = (LinearLayout) findViewById(R.id.right_user_top);
		rightUserFrameTop = (FrameLayout) findViewById(R.id.right_user_frame_top);
		rightUserProgressRingTop = (ImageView) findViewById(R.id.right_user_progress_ring_top);
		rightUserImageTop = (ImageView) findViewById(R.id.right_user_image_top);
		farProgress = (CircularProgress) findViewById(R.id.right_user_progress_top);
		rightUserStarTop = (ImageView) findViewById(R.id.right_user_star_top);
		rightUserGiftTop = (ImageView) findViewById(R.id.right_user_gift_top);
		rightUserVipTagTop = (ImageView) findViewById(R.id.right_user_vip_tag_top);
		rightUserNameTop = (TextView) findViewById(R.id.right_user_name_top);
		rightUserBootAmountTop = (ImageView) findViewById(R.id.right_user_boot_amounttop);
		rightImageProgressTop = (ProgressBar) findViewById(R.id.right_image_progress_top);

		bottomUser = (LinearLayout) findViewById(R.id.bottom_user);
		bottomSlotFrame = (FrameLayout) findViewById(R.id.bottom_user_frame);

		bottomUserProgressRing = (ImageView) findViewById(R.id.bottom_user_progress_ring);

		bottomUserImage = (ImageView) findViewById(R.id.bottom_user_image);
		bottomUserProgress = (CircularProgress) findViewById(R.id.bottom_user_progress);
		bottomUserStar = (ImageView) findViewById(R.id.bottom_user_star);
		bottomUserGift = (ImageView) findViewById(R.id.bottom_user_gift);
		bottomUserVipTag = (ImageView) findViewById(R.id.bottom_user_vip_tag);

		bottomHintLabel = (TextView) findViewById(R.id.bottom_user_name);
		bottomRightLabel = (TextView) findViewById(R.id.play_chat_bottom);
		bottomUserBootAmount = (ImageView) findViewById(R.id.bottom_user_boot_amount);
		bottomImageProgress = (ProgressBar) findViewById(R.id.bottom_image_progress);

		chatTop = (TextView) findViewById(R.id.play_chat_right_top);
		chatBottom = (TextView) findViewById(R.id.play_chat_left_top);

		// hand card views are looked up by their ids card1, card2, ...
		for (int i = 0; i < maxCards; i++) {
			cardViews[i] = (ImageView) findViewById(getResources().getIdentifier("card" + (i + 1), "id",
					getPackageName()));
			// INVISIBLE keeps each card's place in the layout, so later showing a card does not
			// shift its neighbours.
			cardViews[i].setVisibility(View.INVISIBLE);
			// This passes the value cardTouchListener holds at this moment. Assigning the field
			// later does not reach these views.
			cardViews[i].setOnTouchListener(cardTouchListener);
		}
		sortButton = (Button) findViewById(R.id.sort_card_btn);
		chatFrame = (FrameLayout) findViewById(R.id.chat_frame);
		chatButton = (Button) findViewById(R.id.chat_btn);
		chatBadgeText = (TextView) findViewById(R.id.chat_count);
		notificationFrame = (FrameLayout) findViewById(R.id.notification_frame);
		notificationButton = (Button) findViewById(R.id.notification_btn);
		balanceText2 = (TextView) findViewById(R.id.notification_counter);
		messageFrame = (FrameLayout) findViewById(R.id.message_frame);
		messageButton = (Button) findViewById(R.id.message_btn);
		messageCounter = (TextView) findViewById(R.id.message_counter);

		magnifier = (ImageMagnifier) findViewById(R.id.magnifire1);
		avatarImage = (ImageView) findViewById(R.id.back_card_left);
		backCardRight = (ImageView) findViewById(R.id.back_card_right);
		bootFrame = (FrameLayout) findViewById(R.id.boot_frame);

		bottomBar = (LinearLayout) findViewById(R.id.online_notification);
		bottomBarFrame = (FrameLayout) findViewById(R.id.online_image_back);
		onlineImage = (ImageView) findViewById(R.id.online_image);
		onlineDot = (ImageView) findViewById(R.id.online_dot);
		onlineProgressBar = (ProgressBar) findViewById(R.id.online_progressBar);
		hintText = (TextView) findViewById(R.id.online_name);
		onlineChipsImage = (ImageView) findViewById(R.id.online_chips_image);
		onlineChipsValue = (TextView) findViewById(R.id.online_chips_value);
		dropZone = (ImageView) findViewById(R.id.play_card_preloader);
		dropZone.setVisibility(View.GONE);
		bottomAvatar2 = (ImageView) findViewById(R.id.theme_image);

		spreadUserFrame = (FrameLayout) findViewById(R.id.spread_user_frame);
		for (int i = 0; i < deckViews.length; i++) {
			// Each view is built with the application context. It is attached only when bootFrame
			// exists; with no boot_frame in the layout, the views stay detached and bringToFront
			// has no effect.
			deckViews[i] = new ImageView(getApplicationContext());
			deckViews[i].setImageResource(R.drawable.small_chips);
			if (bootFrame != null)
				bootFrame.addView(deckViews[i]);
			deckViews[i].setVisibility(View.GONE);
			deckViews[i].bringToFront();
		}
		backFrame = (FrameLayout) findViewById(R.id.back_frame);
		backMenuContainer = (LinearLayout) findViewById(R.id.backmenu_container);
		backClose = (ImageView) findViewById(R.id.back_close);
		exitLobbyButton = (Button) findViewById(R.id.exit_loby_btn);
		switchTableButton = (Button) findViewById(R.id.switch_table_btn);
		tableInfoButton = (Button) findViewById(R.id.table_info_btn);
		chatPanel = (FrameLayout) findViewById(R.id.sound_frame);
		checkBox = (CheckBox) findViewById(R.id.sound_check);
		soundButton = (Button) findViewById(R.id.sound_btn);
		controlFrame = (FrameLayout) findViewById(R.id.control_frame);
		controlButton = (CheckBox) findViewById(R.id.control_check);
		controlOptionButton = (Button) findViewById(R.id.control_btn);
		themeButton = (Button) findViewById(R.id.theme_btn);
		exitNewGameFrame = (FrameLayout) findViewById(R.id.exit_new_game_frame);
		exitNewGameCheckBox = (CheckBox) findViewById(R.id.exit_new_game_check);
		exitNewGameButton = (Button) findViewById(R.id.exit_new_game_btn);
		boardFrame2 = (FrameLayout) findViewById(R.id.table_info_frame);
		infoText = (TextView) findViewById(R.id.table_info_title);
		balanceText = (TextView) findViewById(R.id.table_info_name_text);
		tableNameValue = (TextView) findViewById(R.id.table_info_name);
		infoText2 = (TextView) findViewById(R.id.table_info_bootamount_text);
		infoTextAlt = (TextView) findViewById(R.id.table_info_bootamount_value);
		minimumChipText = (TextView) findViewById(R.id.table_info_minimum_chip_text);
		minimumChipValue = (TextView) findViewById(R.id.table_info_minimum_chip_value);
		deckLabelText = (TextView) findViewById(R.id.table_info_deck_text);
		deckTypeText = (TextView) findViewById(R.id.table_info_deck_value);
		tableInfoLine = (ImageView) findViewById(R.id.table_info_line);
		tableInfoRow1 = (LinearLayout) findViewById(R.id.table_info_lin1);
		tableInfoRow2 = (LinearLayout) findViewById(R.id.table_info_lin2);
		tableInfoRow3 = (LinearLayout) findViewById(R.id.table_info_lin3);
		actionBar = (LinearLayout) findViewById(R.id.table_info_lin4);

		maintenanceText = (TextView) findViewById(R.id.maitanance_text);
		// The ten cards that fly from the deck while dealing.
		flyingCard1 = (ImageView) findViewById(R.id.flying_card1);
		flyingCard2 = (ImageView) findViewById(R.id.flying_card2);
		flyingCard3 = (ImageView) findViewById(R.id.flying_card3);
		flyingCard4 = (ImageView) findViewById(R.id.flying_card4);
		flyingCard5 = (ImageView) findViewById(R.id.flying_card5);
		flyingCard6 = (ImageView) findViewById(R.id.flying_card6);
		flyingCard7 = (ImageView) findViewById(R.id.flying_card7);
		flyingCard8 = (ImageView) findViewById(R.id.flying_card8);
		flyingCard9 = (ImageView) findViewById(R.id.flying_card9);
		flyingCard10 = (ImageView) findViewById(R.id.flying_card10);
		// The banner of a time-out throw (TUT).
		turnBanner = (ImageView) findViewById(R.id.turn_banner);
		// Text sizes throughout use COMPLEX_UNIT_PX, so the value from scaleHeight is applied as
		// raw pixels with no density scaling.
		maintenanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		maintenanceText.setVisibility(View.GONE);
		maintenanceText.setTypeface(config.boldTypeface);
		// The horizontal padding scales from screenHeight against 1280 and the vertical padding
		// from screenWidth against 720. For example, 1920x1080 gives 1920*15/1280 = 22 px sides
		// and 1080*15/720 = 22 px top and bottom, since 22.5 truncates to 22.
		maintenanceText.setPadding(config.screenHeight * 15 / 1280, ((config.screenWidth * 15) / 720),
				config.screenHeight * 15 / 1280, (config.screenWidth * 15) / 720);

		boardFrame2.setVisibility(View.GONE);
		slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right2);
		slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
		handPointerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.handpointer);
		progressRotateAnim = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
		alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
		winnerUserAnim = AnimationUtils.loadAnimation(this, R.anim.winner_user_animation);

		slideFromTopAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
		slideInTopAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
		flipAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip1);
		flipAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flip2);
		ringScaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.profile_progress_ring_scale);
		ringScaleAnim.setRepeatCount(1);
		// Only the last call counts, so the ring scale animation repeats without end.
		ringScaleAnim.setRepeatCount(Animation.INFINITE);
		pointStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		deckStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		exitLobbyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		switchTableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		tableInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		controlOptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		themeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		exitNewGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		inputLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		bottomTimerText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(20));
		bottomTimerText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(20));
		bottomTimerText1.setTypeface(config.boldTypeface);
		bottomTimerText2.setTypeface(config.boldTypeface);
		exitLobbyButton.setTypeface(config.boldTypeface);
		switchTableButton.setTypeface(config.boldTypeface);
		tableInfoButton.setTypeface(config.boldTypeface);
		soundButton.setTypeface(config.boldTypeface);
		controlOptionButton.setTypeface(config.boldTypeface);
		themeButton.setTypeface(config.boldTypeface);
		exitNewGameButton.setTypeface(config.boldTypeface);
		inputLabel.setTypeface(config.boldTypeface);
		pointStr.setTypeface(config.boldTypeface);
		deckStr.setTypeface(config.boldTypeface);
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
		optionsBuilder.showImageOnLoading(R.drawable.photo_profile);
		optionsBuilder.showImageOnFail(R.drawable.photo_profile);
		optionsBuilder.showImageForEmptyUri(R.drawable.photo_profile);
		// The options are built once and kept in imageOptions. All three drawable fields of the
		// builder are set to photo_profile.
		imageOptions = optionsBuilder.build();
		chatButton.setTypeface(config.boldTypeface);
		statusText.setTypeface(config.boldTypeface);
		actionButton.setTypeface(config.boldTypeface);
		scoreText.setTypeface(config.boldTypeface);
		messageText2.setTypeface(config.boldTypeface);
		leftUserNameTop.setTypeface(config.boldTypeface);
		seat1Name.setTypeface(config.boldTypeface);
		bottomLabel.setTypeface(config.boldTypeface);
		rightUserNameTop.setTypeface(config.boldTypeface);
		countLeft.setTypeface(config.boldTypeface);
		headerText.setTypeface(config.boldTypeface);
		rightCardCount.setTypeface(config.boldTypeface);
		bottomScoreLabel.setTypeface(config.boldTypeface);
		bottomHintLabel.setTypeface(config.boldTypeface);
		chatBadgeText.setTypeface(config.boldTypeface);
		balanceText2.setTypeface(config.boldTypeface);
		buddiesCount.setTypeface(config.boldTypeface);
		messageCounter.setTypeface(config.boldTypeface);
		chipsButton.setTypeface(config.boldTypeface);
		hintText.setTypeface(config.boldTypeface);
		onlineChipsValue.setTypeface(config.boldTypeface);
		chatLeft.setTypeface(config.boldTypeface);
		chatRight.setTypeface(config.boldTypeface);
		bottomRightLabel.setTypeface(config.boldTypeface);
		chatBottom.setTypeface(config.boldTypeface);
		chatTop.setTypeface(config.boldTypeface);
		infoText.setTypeface(config.boldTypeface);
		infoText2.setTypeface(config.boldTypeface);
		infoTextAlt.setTypeface(config.boldTypeface);
		minimumChipText.setTypeface(config.boldTypeface);
		minimumChipValue.setTypeface(config.boldTypeface);
		deckLabelText.setTypeface(config.boldTypeface);
		deckTypeText.setTypeface(config.boldTypeface);
		balanceText.setTypeface(config.boldTypeface);
		tableNameValue.setTypeface(config.boldTypeface);

		// Runs before any click listener is registered and before the intent data is forwarded at
		// the end of onCreate.
		initMessageHandler();
		// registers button's listener
		backButton.setOnClickListener(this);
		chipsButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		notificationButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		seat1Gift.setOnClickListener(this);
		rightUserGift.setOnClickListener(this);
		discardCardImage.setOnClickListener(this);
		rightUserGiftTop.setOnClickListener(this);
		bottomUserGift.setOnClickListener(this);
		leftUserImage2.setOnClickListener(this);
		leftUserImageTop.setOnClickListener(this);
		rightUserImage.setOnClickListener(this);
		rightUserImageTop.setOnClickListener(this);
		bottomUserImage.setOnClickListener(this);
		discardImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		backFrame.setOnClickListener(this);
		backClose.setOnClickListener(this);
		exitLobbyButton.setOnClickListener(this);
		switchTableButton.setOnClickListener(this);
		tableInfoButton.setOnClickListener(this);
		themeButton.setOnClickListener(this);
		backMenuContainer.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		undoAllButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		// Right padding scales from screen height, e.g. a height of 1920 gives 1920*22/1280 = 33
		// px.
		actionButton.setPadding(0, 0, config.screenHeight * 22 / 1280, 0);
		// These views start hidden and are shown only by other code.
		backCard.setVisibility(View.GONE);
		bunchFaceUpCards.setVisibility(View.GONE);
		backCardRight.setVisibility(View.GONE);
		avatarImage.setVisibility(View.GONE);
		inputLabel.setVisibility(View.GONE);
		centerProgress.setVisibility(View.GONE);

		// The sizes set earlier are applied again here. These calls are the last ones that run, so
		// their values are the ones that stay.
		exitLobbyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		switchTableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		tableInfoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		controlOptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		themeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		exitNewGameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		onlineChipsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		chipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(27));
		leftUserNameTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		seat1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		bottomLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		bottomHintLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		rightUserNameTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		countLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		rightCardCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		bottomScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(22));
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		messageText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		chatBadgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		buddiesCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		balanceText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		messageCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(24));
		chatLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		chatRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		bottomRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		chatBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		chatTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(26));
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(40));
		infoText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		infoTextAlt.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		minimumChipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		minimumChipValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		deckLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		deckTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));
		tableNameValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.scaleHeight(30));

		/* check or uncheck sound */
		if (PreferenceManager.isMuted()) {
			checkBox.setChecked(false);
			SoundManager.muted = true;
		} else {
			checkBox.setChecked(true);
			SoundManager.muted = false;
		}
		// The sound toggle writes the stored preference the sounds read, and SoundManager.muted (TableSoundToggleListener, G9).
		checkBox.setOnCheckedChangeListener(new TableSoundToggleListener(this));

		/*
		 * show the stand-up text while the exit-new-game box is checked
		 */
		if (exitNewGameCheckBox.isChecked()) {
			statusText.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.GONE);
		}
		exitNewGameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					statusText.setVisibility(View.VISIBLE);
				} else {
					statusText.setVisibility(View.GONE);
				}
			}
		});

		/*
		 * check or uncheck the control check box
		 */
		if (config.isTableFull) {
			controlButton.setChecked(true);
		} else {
			controlButton.setChecked(false);
		}

		// The controls toggle keeps config.isTableFull and tells the server (UUS) (ControlsToggleListener).
		controlButton.setOnCheckedChangeListener(new ControlsToggleListener(this));

		// prepareTable runs before resetTable(true), and the loader panel is made visible only
		// after both have finished.
		layoutViews();

		resetTable(true);
		rightPanel.setVisibility(View.VISIBLE);
		// forward the table data received with the intent
		try {
			// A missing extras bundle, a missing DATA string, malformed JSON, or a missing "data"
			// or "Event" key all end in the catch below. In that case no wait message is shown and
			// nothing is sent.
			JSONObject json = new JSONObject(getIntent().getExtras().getString("DATA"));
			JSONObject data = json.getJSONObject("data");
			String event = json.getString("Event");
			// Only the presence of the Rejoin extra is tested; its value is ignored. The status
			// message is shown before the request goes out.
			if (getIntent().hasExtra("Rejoin")) {
				sendMessage(getResources().getString(R.string.Joining_Previous_Table));
			} else {
				sendMessage(getResources().getString(R.string.PleaseWait));
			}
			// The "data" object is forwarded unchanged under the event name taken from the same
			// JSON.
			ConnectionManager.setMessageHandler(gameHandler); // the reply to this screen's first request may come before onResume
			MessageSender.send(data, event);
			// Only for the hallrCode event is a second message sent: nrcCode with an empty body,
			// after the first send.
			if (event.equals(MessageTypes.hallrCode)) {
				MessageSender.send(new JSONObject(), MessageTypes.nrcCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		String n[] = {"c-13-1", "c-1-2", "c-12-2", "c-5-1", "f-12-1", "f-13-2", "f-1-1", "f-7-1", "f-2-1", "f-3-1", "f-4-1"};
		ArrayList<String> deck = new ArrayList<String>();
		for (int i = 0; i < 11; i++)
			deck.add(n[i]);

	}


	// hides the back menu when it is open, otherwise slides it in
	@Override
	public void onBackPressed() {
		if (backFrame.getVisibility() == View.VISIBLE) {
			// Clearing any running animation first stops a previous slide from still playing when
			// the next one starts.
			if (backFrame.getAnimation() != null)
				backFrame.clearAnimation();
			// The menu is set to GONE before the slide-out starts, so it stops taking touches
			// right away.
			backFrame.setVisibility(View.GONE);
			backFrame.startAnimation(slideInLeftAnim);
		} else {
			if (backFrame.getAnimation() != null)
				backFrame.clearAnimation();
			// The menu opens only while backButton is enabled. Otherwise the back press does
			// nothing, even though any running animation has already been cleared.
			if (backButton.isEnabled()) {
				backFrame.setVisibility(View.VISIBLE);
				// Raised above its siblings so the menu draws over the table views in the same
				// parent.
				backFrame.bringToFront();
				backFrame.startAnimation(slideInRightAnim);
			}

		}
	}


    
    // ═════════════════════════════════════════════════════════
    //  MESSAGE HANDLER — incoming server messages
    // ═════════════════════════════════════════════════════════

    private void initMessageHandler() {
        // Handler(Callback) binds to the Looper of the thread that calls this method. All the view
        // updates below assume that thread is the UI thread.
        gameHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Event 70 goes to the gift shop when that screen has a handler. Otherwise this
                // screen shows its reconnect progress instead.
                if (msg.what == 70) {
                    if (Activity_GiftShop.handler != null) {
                        // A fresh copy is sent because the incoming message is still being
                        // dispatched; sending the same instance again would be rejected. copyFrom
                        // carries over what, arg1, arg2, obj and data.
                        Message msgClone = new Message();
                        msgClone.copyFrom(msg);
                        Activity_GiftShop.handler.sendMessage(msgClone);
                    } else {
                        sendMessage(getResources().getString(R.string.Re_establishing_lost_connection));
                    }
                }
                
                if(msg.what == 71) {
					if(Activity_GiftShop.handler != null ) {
						Message msg2 = new Message();
						msg2.copyFrom(msg);
						Activity_GiftShop.handler.sendMessage(msg2);
					}
					
					if(Report.uiHandler != null) {
						Message msg2 = new Message();
						msg2.copyFrom(msg);
						Report.uiHandler.sendMessage(msg2);
					}
					
					// These screens receive a bare what=71 with no payload. Only the gift shop and
					// report screens get a full copy.
					if(Invite.handler != null) {
						Message msg2 = new Message();
						msg2.what = 71;
						Invite.handler.sendMessage(msg2);
					}
					
					if(Invite_playscreen.handler != null) {
						Message msg3 = new Message();
						msg3.what = 71;
						Invite_playscreen.handler.sendMessage(msg3);
					}
					if(Activity_Buddies.uiHandler != null) {
						Message msg4 = new Message();
						msg4.what = 71;
						Activity_Buddies.uiHandler.sendMessage(msg4);
					}
					
					if(Store.handler != null) {
						Message msg5 = new Message();
						msg5.what = 71;
						Store.handler.sendMessage(msg5);
					}
					
					if(Activity_Profile.handler != null) {
						Message msg6 = new Message();
						msg6.what = 71;
						Activity_Profile.handler.sendMessage(msg6);
					}
					
					if(Activity_Inbox.handler != null) {
						Message msg7 = new Message();
						msg7.what = 71;
						Activity_Inbox.handler.sendMessage(msg7);
					}
					
					if(Activity_Notification.messageHandler != null) {
						Message msg8 = new Message();
						msg8.what = 71;
						Activity_Notification.messageHandler.sendMessage(msg8);
					}
					
					if(Chat_screen.messageHandler != null) {
						Message msg9 = new Message();
						msg9.what = 71;
						Chat_screen.messageHandler.sendMessage(msg9);
					}
					
					sendPing();
				}
                
				// isNotificationOn is cleared before finish(), matching every other path that
				// closes this screen.
				if(msg.what==147852){
					   
					  sendPing();
					  config.isNotificationOn = false;
					  finish();
					  overridePendingTransition(R.anim.none, R.anim.activity_gone);
				  }
                
                if (msg.what == 1167) {
                    // If the payload lacks "data" or "Event", the exception is only logged. In
                    // that case no progress is shown and waitingForServer keeps its previous
                    // value.
                    try {
                        JSONObject jData = new JSONObject(msg.obj.toString());

                        JSONObject jcommand = jData.getJSONObject("data");
                        String name = jData.getString("Event");

                        // waitingForServer is raised and progress is shown before the forwarded
                        // command is sent.
                        waitingForServer = true;
                        // The join (JTOF, HALLR) leaves this table: its hand and board go, as a switch's go at
                        // its new table's round start, so the next deal asks for the new hand (SMC).
                        resetTable(false);
                        sendMessage(getResources().getString(R.string.PleaseWait));
                        ConnectionManager.setMessageHandler(gameHandler); // the new table's reply may come before onResume
                        MessageSender.send(jcommand, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Event 1165 clears waitingForServer and sends an empty command under ltCode.
                if (msg.what == 1165) {
					waitingForServer = false;
					sendMessage(getResources().getString(R.string.PleaseWait));
					JSONObject json = new JSONObject();
					MessageSender.send(json, MessageTypes.ltCode);
			   }
                
                if(msg.what==1051){
					sendPing();
					
					Intent gInvite = new Intent(PlayingActivity.this, Invite_playscreen.class);
					gInvite.putExtra(JsonKeys.data, msg.obj.toString());
					startActivity(gInvite);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				}
				
                if (msg.what == 1164) {
                    waitingForServer = true;
                }
                
                // Event 1006 first sends a bare 71 to every open screen, including the gift shop
                // and report, and then parses the join reply.
                if (msg.what == 1006) {
                    sendPing();
                    
                    if (Activity_GiftShop.handler != null) {
                        Message msgClone = new Message();
                        msgClone.what = 71;
                        Activity_GiftShop.handler.sendMessage(msgClone);
                    }

                    if (Report.uiHandler != null) {
                        Message msgClone = new Message();
                        msgClone.what = 71;
                        Report.uiHandler.sendMessage(msgClone);
                    }

                    if (Invite.handler != null) {
                        Message msgClone = new Message();
                        msgClone.what = 71;
                        Invite.handler.sendMessage(msgClone);
                    }

                    if (Invite_playscreen.handler != null) {
						Message msg3 = new Message();
						msg3.what = 71;
						Invite_playscreen.handler.sendMessage(msg3);
					}
					if(Activity_Buddies.uiHandler != null) {
						Message msg4 = new Message();
						msg4.what = 71;
						Activity_Buddies.uiHandler.sendMessage(msg4);
					}
					
					if(Store.handler != null) {
						Message msg5 = new Message();
						msg5.what = 71;
						Store.handler.sendMessage(msg5);
					}
					
					if(Activity_Profile.handler != null) {
						Message msg6 = new Message();
						msg6.what = 71;
						Activity_Profile.handler.sendMessage(msg6);
					}
					
					if(Activity_Inbox.handler != null) {
						Message msg7 = new Message();
						msg7.what = 71;
						Activity_Inbox.handler.sendMessage(msg7);
					}
					
					if(Activity_Notification.messageHandler != null) {
						Message msg8 = new Message();
						msg8.what = 71;
						Activity_Notification.messageHandler.sendMessage(msg8);
					}
					
					if(Chat_screen.messageHandler != null) {
						Message msg9 = new Message();
						msg9.what = 71;
						Chat_screen.messageHandler.sendMessage(msg9);
					}
                    
                    sendPing();
                    try {
                        JSONObject jsonMsg = new JSONObject(msg.obj.toString());
                        if (!jsonMsg.getBoolean("flag")) {
                            // A failed reply that carries "msg" must also carry "errorCode".
                            // Otherwise getString throws and the reply is only logged.
                            if (jsonMsg.has("msg")) {

                                String deco = jsonMsg.getString("msg");
                                String eCode = jsonMsg.getString("errorCode");

                                // Error 1032 always passes true. The other codes pass whether the
                                // right panel is currently visible.
                                if (eCode.equals("1032")) {
                                    showInfoDialog(PlayingActivity.this, deco, true);
                                } else if (eCode.equals("1029")) {
                                    showInfoDialog(PlayingActivity.this, deco, rightPanel.getVisibility() == View.VISIBLE);
                                } else if (eCode.equals("1020")) {
                                    boolean flag = false;
                                    if (rightPanel.getVisibility() == View.VISIBLE)
                                        flag = true;

                                    // With a "Chips" offer, the screen closes only when the right
                                    // panel is visible. The offer screen is opened in both cases.
                                    if (config.tracker.offerData != null) {
                                        if (config.tracker.offerData.has("Chips")) {

                                            if (flag) {
                                            	config.isNotificationOn = false;
                                                finish();
                                                overridePendingTransition(R.anim.none, R.anim.activity_gone);
                                            }

                                            Intent in_offer = new Intent(getApplicationContext(),
                                                    SpecialOfferDontChip.class);
                                            startActivity(in_offer);
                                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                                        } else {
                                            if (rightPanel.getVisibility() == View.VISIBLE)
                                                flag = true;

                                            showInfoDialog(PlayingActivity.this, deco, flag);
                                        }
                                    } else {

                                        if (rightPanel.getVisibility() == View.VISIBLE)
                                            flag = true;

                                        showInfoDialog(PlayingActivity.this, deco, flag);
                                    }

                                } else {
                                    showInfoDialog(PlayingActivity.this, deco, rightPanel.getVisibility() == View.VISIBLE);
                                }
                            }
                        } else {
                            // tableJoined is set before the balance blink and the join handling
                            // run.
                            tableJoined = true;
                            blinkBalance(true);

                            handleTableInfo(PlayingActivity.this, msg.obj.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1007) {
                    onPlayerJoined(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1009) {
                    onPlayerLeft(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1013) {
                	 // The result screen receives its copy before this table is finished and
                	 // reset.
                	 if(ResultScreen.handler!=null){
                    	  Message message2=new Message();
                    	  message2.copyFrom(msg);
                    	  ResultScreen.handler.sendMessage(message2);
                      }
                    startNewRound();
                    resetTable(false);
                } else if (msg.what == 1016) {
                    onCardsReceived(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1010) {
                    // ignored
                } else if (msg.what == 1011) {
                    onCardsDealt(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1012) {
                    onTurnChanged(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1084) {
                    onDeckCardPicked(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1085) {
                    onDiscardCardPicked(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1086) {
                    onCardDiscarded(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1014) {
                    onCardThrown(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1020) {
                    // The interstitial is requested only when none is loaded yet, then 1020 is
                    // handled.
                    if (!config.interstitialAd.isLoaded())
                        config.loadInterstitialAd(getApplicationContext());

                    onWinnerDeclared(PlayingActivity.this, msg.obj.toString());
                }  else if (msg.what == 1044) {
                    onGiftSent(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 69) {
                    onBuddyRequest(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 65) {
                	
        			runOnUiThread(new Runnable() {
        				public void run() {
        					String levelCompleted = getResources().getString(R.string.Chips_have_been_rewarded_for_LevelUp);
        	                // The toast is the level count followed directly by the string. For
        	                // example, levelCount 5 gives "5" plus the reward text, with no
        	                // separator.
        	                String rewardedMessage = config.levelCount + levelCompleted;
        	                Toast.makeText(getApplicationContext(), rewardedMessage + "", Toast.LENGTH_LONG).show();
        				}
        			});
                } else if (msg.what == 30) {
					// ignored
				} else if(msg.what==1004){
					sendPing();
					Intent intent = new Intent(PlayingActivity.this, Activity_Profile.class);
					intent.putExtra(JsonKeys.profileJson, msg.obj.toString());
					intent.putExtra("FromDashboard", false);
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					
				} else if (msg.what == 1008) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject deth = jsonObject.getJSONObject(JsonKeys.data);
                        if (deth.has("keyd")) {
                            if (deth.getJSONObject("keyd") != null) {
                                String format = deth.getJSONObject("keyd").getString("un");
                                String name = "Changed Theme.";
                                // The banner reads "<un> Changed Theme." For example, un "X" shows
                                // "X Changed Theme.".
                                name = format + " " + name;
                                scoreText.setVisibility(View.VISIBLE);
                                scoreText.bringToFront();
                                scoreText.setText(name);

                                // This Handler binds to the current Looper. The banner is hidden
                                // after 4000 ms unless the activity is already finishing.
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing()) {
                                                    scoreText.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }, 4000);
                            }
                        }
                        // A missing data.message throws here, after the theme banner has already
                        // been shown.
                        if (!isAppForeground())
							showNotification(jsonObject.getJSONObject(JsonKeys.data).getString(JsonKeys.message));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1065) {
                    sendPing();
                    Intent _gift = new Intent(PlayingActivity.this, Store.class);
                    _gift.putExtra("DATA", config.tracker.storeData.toString());
					_gift.putExtra("isTableScreen", true);
                    startActivity(_gift);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                } else if (msg.what == 1095) {
                    try {
                        JSONObject jjc = new JSONObject(msg.obj.toString());
                        String name = jjc.getString(JsonKeys.userId);
                        JSONObject jsonCommand = new JSONObject();
                        jsonCommand.put(JsonKeys.userId, name);
                        // A request naming another user is answered with status 1. The player's
                        // own request gets status 0 and shows progress.
                        if (!name.equals(config.session.userId)) {
                            jsonCommand.put(JsonKeys.status, 1);
                        } else {
                            String text = getResources().getString(R.string.PleaseWait);
                            sendMessage(text);
                            jsonCommand.put(JsonKeys.status, 0);
                        }
                        MessageSender.send(jsonCommand, MessageTypes.requestReplyCode);
                        // The counter is decremented once per 1095, and only after the reply is
                        // sent. If parsing fails, the count and badge are left unchanged.
                        config.requestCount--;
                        updateNotifyBadge();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1053) {
					try {
						sendPing();
						JSONObject jData = new JSONObject(msg.obj.toString());

						if (! jData.getBoolean(JsonKeys.flag)) {
							if (jData.has("errorCode")) {
								String deco = jData.getString("msg");
								String eCode = jData.getString("errorCode");

								// For 1053, error codes 1031 and 1038 are treated like 1032. A
								// code not listed here shows no alert, while a reply without
								// errorCode shows its "msg".
								if (eCode.equals("1032") || eCode.equals("1031") || eCode.equals("1038")) {
									showInfoDialog(PlayingActivity.this, deco, true);
								} else if (eCode.equals("1029")) {
									showInfoDialog(PlayingActivity.this, deco, rightPanel.getVisibility() == View.VISIBLE);
								} else if (eCode.equals("1020")) {
									boolean flag = false;
									if (rightPanel.getVisibility() == View.VISIBLE)
										flag = true;

									if (config.tracker.offerData != null) {
										if (config.tracker.offerData.has("Chips")) {

											if (flag) {
												config.isNotificationOn = false;
												finish();
												overridePendingTransition(R.anim.none, R.anim.activity_gone);
											}

											Intent in_offer = new Intent(getApplicationContext(), SpecialOfferDontChip.class);
											startActivity(in_offer);
											overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

										} else {
											if (rightPanel.getVisibility() == View.VISIBLE)
												flag = true;

											showInfoDialog(PlayingActivity.this, deco, flag);
										}
									} else {

										if (rightPanel.getVisibility() == View.VISIBLE)
											flag = true;

										showInfoDialog(PlayingActivity.this, deco, flag);
									}

								}
							} else {
								String deco = jData.getString("msg");
								showInfoDialog(PlayingActivity.this, deco, rightPanel.getVisibility() == View.VISIBLE);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1035) {
					sendPing();
					try{
						JSONObject jData = new JSONObject(msg.obj.toString());						
						if(!jData.getBoolean(JsonKeys.flag)){
							// A failed 1035 clears waitingForServer before any alert is shown.
							waitingForServer = false;
							String deco = jData.getString("msg");
							String eCode = jData.getString("errorCode");

							if(eCode.equals("1032")){
								showInfoDialog(PlayingActivity.this, deco, true);
							}else if(eCode.equals("1029")){
								showInfoDialog(PlayingActivity.this, deco, rightPanel.getVisibility() == View.VISIBLE);

							}else if(eCode.equals("1020")){
								boolean flag=false;
								if(rightPanel.getVisibility()==View.VISIBLE)
									flag=true;

								if(config.tracker.offerData != null){
									if(config.tracker.offerData.has("Chips")){

										if(flag){
											config.isNotificationOn = false;
											finish();
											overridePendingTransition(R.anim.none, R.anim.activity_gone);
										}

										Intent in_offer=new Intent(getApplicationContext(),SpecialOfferDontChip.class);
										startActivity(in_offer);
										overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

									}else{
										if(rightPanel.getVisibility()==View.VISIBLE)
											flag=true;

										showInfoDialog(PlayingActivity.this, deco, flag);
									}
								}else{

									if(rightPanel.getVisibility()==View.VISIBLE)
										flag=true;

									showInfoDialog(PlayingActivity.this, deco, flag);
								}

							}else{
								showInfoDialog(PlayingActivity.this, deco, rightPanel.getVisibility() == View.VISIBLE);
							}
							// After a failed 1035, the back, rate and notification buttons get
							// their normal backgrounds and are re-enabled after 2000 ms.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									runOnUiThread(new Runnable(){
										@Override
										public void run()
										{
											backButton.setBackgroundResource(R.drawable.playingback_btn);
											rateButton.setBackgroundResource(R.drawable.friend);
											notificationButton.setBackgroundResource(R.drawable.notification_btn1);

											backButton.setEnabled(true);
											rateButton.setEnabled(true);
											notificationButton.setEnabled(true);
										}
									});
								}
							},2000);
						}
					}catch(Exception e){
						e.printStackTrace();
						config.isNotificationOn = false;
						finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);
					}
				} else if (msg.what == 75) {
                    onCardsPlaced(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1061) {
                    onThemeChanged(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1088 || msg.what == 1052) {
                    updateMessageBadge();
                    updateNotifyBadge();

                    // Badges refresh for both 1088 and 1052, but the sound plays only while the
                    // app is in the foreground.
                    if (isAppForeground()) {
                        SoundManager.playUserTurn();
                    }
				} else if (msg.what == 1083) {
					updateMessageBadge();
					updateNotifyBadge();	   
				} else if (msg.what==507){
                    try{
                        JSONObject jCommand=new JSONObject();
                        jCommand.put("ThemeId",msg.obj.toString());
                        MessageSender.send(jCommand,MessageTypes.cttCode);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }  else if(msg.what == 1071){ // Server maintenance notice
					maintenanceText.setVisibility(View.VISIBLE);
					maintenanceText.setText(getResources().getString(R.string.Server_is_going_Under_Maintainance_after) + " "+ ConnectionManager.formatTime((int) config.gameServer.countdownSeconds) + " " + getResources().getString(R.string.minutes));
				} else if(msg.what==1063){
					chipsButton.setText(config.formatNumber(config.chips)+"");	
				} else if (msg.what == 53) {
                    updateFriendBadge();
                }  else if (msg.what == 1154) {
                    showProfilePopup(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 1159) {
                    sendMessage(getResources().getString(R.string.Re_establishing_lost_connection));
                } else if (msg.what == 1048) {
                    onChatMessage(PlayingActivity.this, msg.obj.toString());
                }  else if (msg.what == 1057) {
                    sendReply(msg.obj.toString());
                } else if(msg.what == 1068){
                    sendReplyWithSeat(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 72) {
                    onTilesMoved(PlayingActivity.this, msg.obj.toString());
                } else if (msg.what == 74) {
					String payload = msg.obj.toString();
					// The hand size is recorded when 74 arrives, even when autoUpdate is false and
					// the payload is not applied.
					cardStartIndex = handCards.size();
					if (autoUpdate) {		    
						handleTakeCards(PlayingActivity.this, payload);
					}
				} else if (msg.what == 1087) {
					handleOpponentTakeCard(PlayingActivity.this, msg.obj.toString());
				} else if (msg.what == 73) {
					final String payload = msg.obj.toString();
					// Event 73 is applied 200 ms after it arrives. The payload is captured as
					// final so the delayed runnable can read it.
					new Handler().postDelayed(new Runnable() {			
						@Override
						public void run() {
							handleUndo(PlayingActivity.this, payload);
						}
					}, 200L);
				} else if (msg.what == 76) {
                    // selected card
                    try {
                        JSONObject jsonMsg = new JSONObject(msg.obj.toString());
                        JSONObject data = jsonMsg.getJSONObject(JsonKeys.data);
                        // Only the player whose seat matches uIndex sends a discard. With
                        // org.json, putting a null selectedCard drops the "card" key from the
                        // command.
                        if (data.getInt("uIndex") == playerIndex) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(JsonKeys.card, selectedCard);

                            MessageSender.send(jsonObject, MessageTypes.tcodCode);
                            // canMeld is cleared only after the send call returns.
                            canMeld = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1177) {
					try {
						JSONObject jData = new JSONObject(msg.obj.toString());
						JSONObject jcommand = jData.getJSONObject("data");

						int timer = jcommand.getInt("Timer");
						int addTime = jcommand.getInt("addTime");

						// The remaining turn time is Timer minus addTime. For example, Timer 30
						// and addTime 10 give 20.
						config.session.turnTime = timer - addTime;
						// canShow is set on every 1177, but canMeld and actionLocked change only
						// when "si" is present and equals this player's seat. restartTurnTimer
						// runs either way.
						canShow = true;

						if (jcommand.has("si") && jcommand.getInt("si")==playerIndex) {
							canMeld = true;
							actionLocked = false;
						}
						startTurnTimer();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                // Returning false lets the Handler also run its own handleMessage. The base
                // Handler's version does nothing, so the return value has no effect here.
                return false;
            }
        });
    }


	// Animates a card from the board slot at fromIndex to the slot at toIndex.
	private void animateMove(int toIndex, int fromIndex, final String cardName) {
		// indexToCoords yields {row, col}. The row indexes rowY and the col indexes columnX, so
		// each position below is {x, y}.
		final int[] toCoords = indexToCoords(toIndex);
		final int[] fromCoords = indexToCoords(fromIndex);
		int[] toPos = {(int) columnX[toCoords[1]], (int) rowY[toCoords[0]]};
		int[] fromPos = {(int) columnX[fromCoords[1]], (int) rowY[fromCoords[0]]};

		final ImageView animateCard = new ImageView(this);
		animateCard.setVisibility(View.INVISIBLE);
		// When another app is in front, nothing is animated. The card is written straight into its
		// target slot and the method returns before the delayed runnable is posted, so the source
		// slot is left as it is on this path.
		if (!isAppForeground()) {
			updateBoard(false, toCoords[0], toCoords[1], cardName);
			return;
		}
		
		// Each delta is target minus source. For example, a source x of 100 and a target x of 160
		// give a 60 px move to the right. The moving view starts over the source slot because it
		// reuses that slot's layout params.
		final TranslateAnimation anim = new TranslateAnimation(0f, (float) (toPos[0] - fromPos[0]), 0f, (float) (toPos[1] - fromPos[1]));
		anim.setDuration(moveAnimation);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation p1) {
				animateCard.setVisibility(View.VISIBLE);
				// The source slot is emptied only when the animation actually starts, so the card
				// stays visible in place until the moving copy appears.
				boardViews[fromCoords[0]][fromCoords[1]].setBackgroundResource(0);
				boardCards[fromCoords[0]][fromCoords[1]] = "";
			}
			@Override public void onAnimationEnd(Animation p1) {
				updateBoard(true, 0, 0, "");
				magnifier.stopMagnify();
			}
			@Override public void onAnimationRepeat(Animation p1) {}
		});
		
		Handler handler = new Handler();
		// This runs after the same moveAnimation delay as the animation, but separately from the
		// animation listener, so its order against onAnimationEnd is not fixed. It removes the
		// moving copy and then may write the card into its target slot.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				magnifier.regenerateCache();
				magnifier.removeView(animateCard);
				
				boolean isCardExist = true;
				// The target slot is written only when cardName matches no entry in handCards.
				// Every entry is checked; there is no early exit.
				for(int i=0; i<handCards.size(); i++) {
					if(handCards.get(i).equals(cardName)) {
						isCardExist = false;
					}
				}
				
				if(isCardExist)
				updateBoard(false, toCoords[0], toCoords[1], cardName);
				
			}
		}, moveAnimation);

		animateCard.setBackgroundResource(getCardResId(cardName));
		if (boardFrame != null) {
			magnifier.addView(animateCard);
		}
		// The cast requires the source slot to sit in a FrameLayout; any other params type throws
		// ClassCastException.
		animateCard.setLayoutParams((FrameLayout.LayoutParams) boardViews[fromCoords[0]][fromCoords[1]].getLayoutParams());
		animateCard.setVisibility(View.VISIBLE);
		animateCard.startAnimation(anim);
	}

	
	/**
	 * Returns a new array holding every element except the one at index, and leaves the input
	 * untouched. For example, [a, b, c] with index 1 gives [a, c]. An index outside 0..length-1
	 * gives a full copy.
	 */
	private static JSONArray removeIndex(
			JSONArray handCard, int index) {
		JSONArray removed = new JSONArray();
		int size = handCard.length();
		int each = 0; 
		while(each < size) {
		 if(each != index) {
			 try {
			   removed.put(handCard.get(each));
			 } catch (JSONException e) {
			   throw new RuntimeException(e);
		     }
		   }
		   each++;
		}
		return removed;
	}


	/**
	 * Removes only the first matching entry, so a card listed twice loses one copy per call. When
	 * nothing matches, the list is unchanged.
	 */
	private void removeHandCard(String cardName) {
		for (int i = 0; i < placedCards.size(); i++) {
			if (placedCards.get(i).equals(cardName)) {
				placedCards.remove(i);
				break;
			}
		}
	}


	/**
	 * An empty name or "0" clears the friend image. Any exception, including one from a null
	 * session, is only logged.
	 */
	private void loadProfileImage() {
		try {
			if (config.session.name.equals("") || config.session.name.equals("0")) {
				onlineImage.setImageDrawable(null);
				onlineImage.setImageResource(0);
			} else {
				if (config.friendList.length() > 0) {
					for (int index = 0; index < config.friendList.length(); index++) {
						if (config.session.name.equals(config.friendList.getJSONObject(index).getString("uid"))) {
							String profileImageURL = config.baseUrl +
									config.friendList.getJSONObject(index).getString("picture");
							ImageLoader.getInstance().displayImage(profileImageURL, onlineImage);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Element 0 of the running-task list is the most recent task. Any activity of this package on
	 * top counts as foreground, and an empty list makes get(0) throw. From API 21 the platform
	 * limits this list to the caller's own tasks.
	 */
	final boolean isAppForeground() {
		ActivityManager actMan = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = actMan.getRunningTasks(Integer.MAX_VALUE);
		return runningTasks.get(0).topActivity.
				getPackageName().toString().equalsIgnoreCase(getPackageName().
				toString());
	}


	private void showNotification(String msg) {
		try {
			// A fixed ID of 0 means each new notification replaces the previous one.
			int NOTIFICATION_ID = 0;
			Intent intent = new Intent(this, PlayingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("ReloadData", true);
			PendingIntent pending = PendingIntent.getActivity(this, 0,
					intent, 0);
			Notification.Builder notifyBuilder;
			String aName = getResources().getString(R.string.app_name);
			// The large icon is set only on API 21 and later.
			if (Build.VERSION.SDK_INT >= 21) {
				Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_notify);
				notifyBuilder = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_notify)
						.setLargeIcon(largeIcon)
						.setContentTitle(String.valueOf(aName))
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setContentIntent(pending);
			} else {
				notifyBuilder = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_notify)
						.setContentTitle(String.valueOf(aName))
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setContentIntent(pending);
			}
			// getNotification() is the older name of build().
			Notification notification = notifyBuilder.getNotification();
			// With AUTO_CANCEL, the notification is removed when tapped. The default sound and
			// vibration are added on top of the builder settings.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager notificationManager =
					(NotificationManager)
							getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void sendUidRequest(String uid) {
		 try {
		 // The wait text goes to sendMessage before the request is built, so that call happens
		 // even when sending fails. Errors are only logged.
		 String msg = getResources().getString(R.string.PleaseWait);
		 sendMessage(msg);
		 JSONObject msgData = new JSONObject();
		 msgData.put("uid", uid);
		 MessageSender.send(msgData, MessageTypes.mpCode);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	}


	final void sendDataRequest() {
		 try {
		 // The request carries an empty JSON object under ifipCode.
		 JSONObject msgData = new JSONObject();
		 String msg = getResources().getString(R.string.PleaseWait);
		 sendMessage(msg);
		 MessageSender.send(msgData, MessageTypes.ifipCode);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	}


	@Override protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		config.isNotificationOn = true;
		// gameHandler is static, so it outlives this instance. It is created once, but every
		// resume points the server and the ConnectionManager at this activity.
		if (gameHandler == null) {
			initMessageHandler();
		}

		try {
			config.gameServer.activity = this;
			config.gameServer.context = this;
			ConnectionManager.setMessageHandler(gameHandler); 
		} catch (Exception e) {
			e.printStackTrace();
		}

		chipsButton.setText("" + config.formatNumber(config.chips));
		try {
			// Clears all of this app's notifications on resume, including the one posted by
			// showNotification.
			NotificationManager manager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
			manager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PreferenceManager.isNetworkConnected() || config.isRejoinOn) {
		} else {
			Intent maintenanceIntent = new Intent(PlayingActivity.this,
					Maintenance.class);
			maintenanceIntent.putExtra("value", 1);
			maintenanceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(maintenanceIntent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}

		updateFriendBadge();
		updateNotifyBadge();
		updateMessageBadge();
		// The null check on session comes first, so a missing session skips the invite hint
		// instead of throwing.
		if (config.session != null &&
				config.session.email.equals("1") && config.session.phone.equals("1")
				&& isPyramid()) {
			setMessage(true, getResources().getString(R.string.Game_begins_when_Invited_Friends_join_the_Table));
		}

		// resumed is set last, so it stays false if anything above throws.
		resumed = true;

	}


	/**
	 * Counts of zero or less hide the badge.
	 */
	private void updateFriendBadge() {
		if (config.coinCount > 0) {
			buddiesCount.setVisibility(View.VISIBLE);
			buddiesCount.setText("" + config.coinCount);
		} else {
			buddiesCount.setVisibility(View.GONE);
		}
	}


	private void updateNotifyBadge() {
		try {
			if (config.requestCount > 0) {
				notificationButton.setVisibility(View.VISIBLE);
				balanceText2.setVisibility(View.VISIBLE);
				balanceText2.setText("" + config.requestCount);
			} else {
				// The button keeps its layout space (INVISIBLE), while the badge text gives its
				// space up (GONE).
				notificationButton.setVisibility(View.INVISIBLE);
				balanceText2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void updateMessageBadge() {
		try {
			if (config.unreadChatCount > 0) {
				messageFrame.setVisibility(View.VISIBLE);
				messageCounter.setVisibility(View.VISIBLE);
				// Counts above 99 show "..." instead of the number.
				if (config.unreadChatCount > 99) {
					messageCounter.setText("...");
				} else {
					messageCounter.setText("" + config.unreadChatCount);
				}

			} else {
				messageFrame.setVisibility(View.INVISIBLE);
				messageCounter.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Walks the tree from the last child to the first. Nested groups are handled recursively, and
	 * leaf ImageViews lose their image as well as their background. A null container returns at
	 * once.
	 */
	private void clearBackgrounds(ViewGroup container) {
		if (container == null) return;
		try {
			container.setBackgroundResource(0);
		} catch (Exception e) {
		}
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View child = container.getChildAt(i);
			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else if (child != null) {
				try {
					if (child instanceof ImageView) {
						try {
							((ImageView) child).setImageResource(0);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					child.setBackgroundResource(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	 /**
	  * All cleanup after clearBackgrounds shares one try block. The first call that throws, such
	  * as one on a null view, skips every step after it, including the timer cancel and the board
	  * loop.
	  */
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 if (buddyRequestDialog != null && buddyRequestDialog.isShowing()) {
			 buddyRequestDialog.dismiss();
		 }
		 // Root layout
		 try {
			 clearBackgrounds((FrameLayout) this.findViewById(R.id.FrameLayout1));
		 } catch (Exception e) {
		 }
		 config.isNotificationOn = false;
		 try {
			 if (dialogHelper != null) {
				 dialogHelper.release();
				 dialogHelper = null;
			 }
			 // Dismissing a dialog that is still showing avoids leaking its window once the
			 // activity is gone.
			 if (dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
			 }
			 layerBunch.setBackgroundResource(0);
			 headerLayout.setBackgroundResource(0);
			 headerBackground.setBackgroundResource(0);
			 chipsButton.setBackgroundResource(0);
			 topBarLayout.setBackgroundResource(0);
			 friendsButton.setBackgroundResource(0);
			 buddiesCount.setBackgroundResource(0);
			 friendsLabel.setBackgroundResource(0);
			 settingsLayout.setBackgroundResource(0);
			 settingsButton.setBackgroundResource(0);
			 deckImage.setBackgroundResource(0);
			 deckCoverImage.setBackgroundResource(0);
			 openDeckImage.setBackgroundResource(0);
			 jokerCardImage.setBackgroundResource(0);
			 jokerLabelImage.setBackgroundResource(0);
			 discardPileView.setBackgroundResource(0);
			 tableBackground.setBackgroundResource(0);
			 tableLogo.setBackgroundResource(0);
			 deckShadow.setBackgroundResource(0);
			 deckSlot.setBackgroundResource(0);
			 openSlot.setBackgroundResource(0);
			 jokerSlot.setBackgroundResource(0);
			 discardSlot.setBackgroundResource(0);
			 groupIcon.setBackgroundResource(0);
			 discardIcon.setBackgroundResource(0);
			 sortIcon.setBackgroundResource(0);
			 dropIcon.setBackgroundResource(0);
			 finishIcon.setBackgroundResource(0);
			 leftSeatImage.setBackgroundResource(0);
			 leftUserImage2 = (ImageView) findViewById(R.id.left_user_image);
			 progressLeft.setBackgroundResource(0);
			 leftDealerIcon.setBackgroundResource(0);
			 leftStatusIcon.setBackgroundResource(0);
			 leftCardsIcon.setBackgroundResource(0);
			 chatViewLeft.setBackgroundResource(0);
			 leftGiftIcon.setBackgroundResource(0);
			 leftTopSeatImage.setBackgroundResource(0);
			 leftTopUserImage = (ImageView) findViewById(R.id.left_user_image_top);
			 progressTopLeft.setBackgroundResource(0);
			 leftTopDealerIcon.setBackgroundResource(0);
			 leftTopStatusIcon.setBackgroundResource(0);
			 leftTopCardsIcon.setBackgroundResource(0);
			 chatViewLeftTop.setBackgroundResource(0);
			 leftTopGiftIcon.setBackgroundResource(0);
			 rightSeatImage.setBackgroundResource(0);
			 rightUserImage.setBackgroundResource(0);
			 rightDealerIcon.setBackgroundResource(0);
			 rightStatusIcon.setBackgroundResource(0);
			 rightCardsIcon.setBackgroundResource(0);
			 chatViewRight.setBackgroundResource(0);
			 rightGiftIcon.setBackgroundResource(0);
			 topSeatImage.setBackgroundResource(0);
			 rightUserImage.setBackgroundResource(0);
			 topDealerIcon.setBackgroundResource(0);
			 topStatusIcon.setBackgroundResource(0);
			 topCardsIcon.setBackgroundResource(0);
			 chatViewTop.setBackgroundResource(0);
			 topGiftIcon.setBackgroundResource(0);
			 bottomSeatImage.setBackgroundResource(0);
			 bottomUserImage.setBackgroundResource(0);
			 bottomDealerIcon.setBackgroundResource(0);
			 bottomStatusIcon.setBackgroundResource(0);
			 bottomCardsIcon.setBackgroundResource(0);
			 chatViewBottom.setBackgroundResource(0);
			 chatViewLeftTop.setBackgroundResource(0);
			 chatViewTop.setBackgroundResource(0);
			 bottomGiftIcon.setBackgroundResource(0);
			 if (refreshTimer != null) {
				 refreshTimer.cancel();
				 refreshTimer = null;
			 }
			 inviteButton.setBackgroundResource(0);
			 giftButton.setBackgroundResource(0);
			 giftLabel.setBackgroundResource(0);
			 notificationBell.setBackgroundResource(0);
			 balanceText2.setBackgroundResource(0);
			 chatButton.setBackgroundResource(0);
			 chatBubble.setBackgroundResource(0);
			 chatBadgeText.setBackgroundResource(0);
			 tableInfoIcon.setBackgroundResource(0);
			 infoIcon.setBackgroundResource(0);
			 resultLayout.setBackgroundResource(0);
			 resultBackground.setBackgroundResource(0);
			 resultTitleImage.setBackgroundResource(0);
			 resultProgress.setBackgroundResource(0);
			 resultCloseImage.setBackgroundResource(0);
			 profileFrame.setBackgroundResource(0);
			 onlineImage.setBackgroundResource(0);
			 // Every seatMarkers slot must be filled, or this loop throws and the rest of the
			 // cleanup is skipped.
			 for (int i = 0; i < seatMarkers.length; i++) {
				 seatMarkers[i].setBackgroundResource(0);
			 }
			 backMenuContainer.setBackgroundResource(0);
			 menuBackground.setBackgroundResource(0);
			 lobbyButton.setBackgroundResource(0);
			 standUpButton.setBackgroundResource(0);
			 soundButton.setBackgroundResource(0);
			 soundCheckBox.setBackgroundResource(0);
			 vibrateButton.setBackgroundResource(0);
			 vibrateCheckBox.setBackgroundResource(0);
			 themeButton.setBackgroundResource(0);
			 chatToggleButton.setBackgroundResource(0);
			 chatCheckBox.setBackgroundResource(0);
			 helpButton.setBackgroundResource(0);
			 scoreboardLayout.setBackgroundResource(0);
			 scoreboardBackground.setBackgroundResource(0);
			 scoreboardTitle.setBackgroundResource(0);
			 // individual board card views
			 for (int row = 0; row < 8; row++) {
				 for (int col = 0; col < 22; col++) {
					 if (boardViews[row][col].getAnimation() != null) {
						 boardViews[row][col].clearAnimation();
					 }
					 boardViews[row][col].setBackgroundResource(0);
				 }
			 }
			 dragShadowImage.setBackgroundResource(0);
			 dropTargetImage.setBackgroundResource(0);
			 selectedCardImage.setBackgroundResource(0);
			 magnifier.setBackgroundResource(0);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	 }


	// Sizes and positions the views relative to a 1280x720 reference layout.
	private void layoutViews() {
		// Every view field used below, each of the seven deckViews, and the rowY, columnX and
		// boardViews arrays must be assigned before this runs. A null here throws
		// NullPointerException.
		FrameLayout.LayoutParams handParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		// Vertical margins scale config.screenWidth against 720, and widths and horizontal margins
		// scale config.screenHeight against 1280. Multiplying before dividing truncates only once:
		// screenHeight 1920 gives 1920 * 79 / 1280 = 118.
		handParams.topMargin = config.screenWidth * 10 / 720;
		handParams.leftMargin = config.screenHeight * 10 / 1280;
		handLayout.setLayoutParams(handParams);

		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(
				config.screenHeight * 79 / 1280, config.screenHeight * 79 / 1280);
		backButton.setLayoutParams(backButtonParams);

		LinearLayout.LayoutParams chipsButtonParams = new LinearLayout.LayoutParams(
				config.screenHeight * 237 / 1280, config.screenHeight * 79 / 1280);
		chipsButtonParams.leftMargin = config.screenHeight * 9 / 1280;
		chipsButton.setLayoutParams(chipsButtonParams);

		FrameLayout.LayoutParams centerLayerParams = new FrameLayout.LayoutParams(
				config.screenHeight * 90 / 1280, config.screenHeight * 79 / 1280);
		centerLayerParams.topMargin = config.screenWidth * 13 / 720;
		centerLayerParams.leftMargin = config.screenHeight * 340 / 1280;
		centerLayer.setLayoutParams(centerLayerParams);

		FrameLayout.LayoutParams actionFrameParams = new FrameLayout.LayoutParams(
				config.screenHeight * 90 / 1280, config.screenHeight * 79 / 1280,
				Gravity.TOP | Gravity.LEFT);
		actionFrameParams.leftMargin = config.screenHeight * 1064 / 1280;
		actionFrameParams.topMargin = config.screenWidth * 148 / 720;
		messageFrame.setLayoutParams(actionFrameParams);

		FrameLayout.LayoutParams notificationFrameParams = new FrameLayout.LayoutParams(
				config.screenHeight * 90 / 1280, config.screenHeight * 79 / 1280,
				Gravity.TOP | Gravity.LEFT);
		notificationFrameParams.leftMargin = config.screenHeight * 956 / 1280;
		notificationFrameParams.topMargin = config.screenWidth * 148 / 720;
		notificationFrame.setLayoutParams(notificationFrameParams);

		FrameLayout.LayoutParams chipsButtonParams2 = new FrameLayout.LayoutParams(
				config.screenHeight * 79 / 1280, config.screenHeight * 79 / 1280,
				Gravity.CENTER);
		// One params object is shared by three buttons, so a later change to its size or margins
		// moves all three.
		rateButton.setLayoutParams(chipsButtonParams2);
		messageButton.setLayoutParams(chipsButtonParams2);
		notificationButton.setLayoutParams(chipsButtonParams2);

		FrameLayout.LayoutParams chatImageParams = new FrameLayout.LayoutParams(
				config.screenHeight * 35 / 1280, config.screenHeight * 35 / 1280,
				Gravity.TOP | Gravity.RIGHT);
		buddiesCount.setLayoutParams(chatImageParams);
		messageCounter.setLayoutParams(chatImageParams);
		balanceText2.setLayoutParams(chatImageParams);

		// bunchFrameY is passed as the width, and the height keeps the 318:188 shape, giving 477 x
		// 281 at 1920.
		int bunchFrameY = config.screenHeight * 318 / 1280;
		FrameLayout.LayoutParams bunchFrameLp = new FrameLayout.LayoutParams(
				bunchFrameY, bunchFrameY * 188 / 318,
				Gravity.LEFT | Gravity.TOP);

		bunchFrameLp.leftMargin = (int) (config.screenHeight * 953 / 1280);
		bunchFrameLp.topMargin = config.screenWidth * 225 / 720;
		bunchFrame.setLayoutParams(bunchFrameLp);

		FrameLayout.LayoutParams actionButtonParams = new FrameLayout.LayoutParams(
				config.screenHeight * 128 / 1280, config.screenHeight * 128
						/ 1280 * 134 / 128, Gravity.LEFT | Gravity.TOP);
		actionButtonParams.topMargin = config.screenWidth * 21 / 720;
		actionButtonParams.leftMargin = config.screenHeight * 24 / 1280;
		actionButton.setLayoutParams(actionButtonParams);
		FrameLayout.LayoutParams discardImageParams = new FrameLayout.LayoutParams(
				config.screenHeight * 112 / 1280, config.screenHeight * 128
						/ 1280 * 134 / 128, Gravity.RIGHT | Gravity.TOP);
		discardImageParams.topMargin = config.screenWidth * 21 / 720;
		discardImageParams.rightMargin = config.screenHeight * 24 / 1280;
		discardImage.setLayoutParams(discardImageParams);
		FrameLayout.LayoutParams arrowParams1 = new FrameLayout.LayoutParams(
				config.screenHeight * 40 / 1280, config.screenHeight * 40 / 1280
						* 47 / 40, Gravity.BOTTOM | Gravity.LEFT);
		arrowParams1.leftMargin = config.screenHeight * 60 / 1280;
		bunchBottomArrow1.setLayoutParams(arrowParams1);

		FrameLayout.LayoutParams arrowParams2 = new FrameLayout.LayoutParams(
				config.screenHeight * 40 / 1280, config.screenHeight * 40 / 1280
						* 47 / 40, Gravity.BOTTOM | Gravity.RIGHT);
		arrowParams2.rightMargin = config.screenHeight * 60 / 1280;
		bunchBottomArrow2.setLayoutParams(arrowParams2);

		FrameLayout.LayoutParams bunchHandParams = new FrameLayout.LayoutParams(
				config.screenHeight * 80 / 1280, config.screenHeight * 80 / 1280
						* 58 / 80, Gravity.TOP | Gravity.LEFT);
		bunchHandParams.leftMargin = config.screenHeight * 96 / 1280;
		bunchHandParams.topMargin = config.screenWidth * 47 / 720;
		bunchHand1.setLayoutParams(bunchHandParams);

		FrameLayout.LayoutParams discardPileParams = new FrameLayout.LayoutParams(
				config.screenHeight * 80 / 1280, config.screenHeight * 80 / 1280
						* 58 / 80, Gravity.TOP | Gravity.RIGHT);
		discardPileParams.topMargin = config.screenWidth * 47 / 720;
		discardPileView.setLayoutParams(discardPileParams);

		FrameLayout.LayoutParams handParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		// The chained assignment also stores this margin in midRightMargin. The next three blocks
		// do the same for midLeftMargin, handLeftMargin and handRightMargin.
		handParams2.leftMargin = midRightMargin = config.screenHeight * 431 / 1280;
		handLayout2.setLayoutParams(handParams2);

		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		barParams.leftMargin = midLeftMargin = config.screenHeight * 610 / 1280;
		leftUserTop.setLayoutParams(barParams);

		FrameLayout.LayoutParams frameParams4 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		frameParams4.leftMargin = handLeftMargin = config.screenHeight * 789 / 1280;
		rightUser.setLayoutParams(frameParams4);

		FrameLayout.LayoutParams frameParams5 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		frameParams5.leftMargin = handRightMargin = config.screenHeight * 972 / 1280;
		rightUserTop.setLayoutParams(frameParams5);

		FrameLayout.LayoutParams userLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT);
		userLayoutParams.topMargin = config.screenWidth * 545 / 720;
		userLayoutParams.leftMargin = config.screenHeight * 1120 / 1280;
		bottomUser.setLayoutParams(userLayoutParams);

		LinearLayout.LayoutParams emoticonParams = new LinearLayout.LayoutParams(
				config.screenHeight * 162 / 1280, config.screenHeight * 162
						/ 1280 * 128 / 162);
		leftUserFrame.setLayoutParams(emoticonParams);
		leftUserFrameTop.setLayoutParams(emoticonParams);
		rightUserFrame.setLayoutParams(emoticonParams);
		rightUserFrameTop.setLayoutParams(emoticonParams);

		LinearLayout.LayoutParams actionParams4 = new LinearLayout.LayoutParams(
				config.screenHeight * 184 / 1280, config.screenHeight * 184 / 1280);
		bottomSlotFrame.setLayoutParams(actionParams4);

		FrameLayout.LayoutParams actionParams5 = new FrameLayout.LayoutParams(
				config.screenHeight * 155 / 1280, config.screenHeight * 155 / 1280,
				Gravity.CENTER);
		leftUserProgressRing.setLayoutParams(actionParams5);
		leftUserProgressRingTop.setLayoutParams(actionParams5);
		rightUserProgressRing.setLayoutParams(actionParams5);
		rightUserProgressRingTop.setLayoutParams(actionParams5);

		FrameLayout.LayoutParams actionParams6 = new FrameLayout.LayoutParams(
				config.screenHeight * 190 / 1280, config.screenHeight * 190 / 1280,
				Gravity.CENTER);
		bottomUserProgressRing.setLayoutParams(actionParams6);

		FrameLayout.LayoutParams actionParams7 = new FrameLayout.LayoutParams(
				config.screenHeight * 68 / 1280, config.screenHeight * 68 / 1280
						* 56 / 68, Gravity.TOP | Gravity.LEFT);
		actionParams7.topMargin = config.screenWidth * 4 / 720;
		actionParams7.leftMargin = config.screenHeight * 30 / 1280;

		bottomAvatar.setLayoutParams(actionParams7);
		leftUserVipTag.setLayoutParams(actionParams7);
		rightUserVipTag.setLayoutParams(actionParams7);
		rightUserVipTagTop.setLayoutParams(actionParams7);
		bottomUserVipTag.setLayoutParams(actionParams7);

		int giftSize = config.screenHeight * 45 / 1280;
		FrameLayout.LayoutParams giftLp = new FrameLayout.LayoutParams(
				giftSize, giftSize, Gravity.LEFT | Gravity.TOP);
		// Raises the icon above the vertical centre of the 184-reference slot by its own size plus
		// about a sixth of it. At 1280 this is 92 - 45 - 7 = 40, and at 1920 it is 138 - 67 - 11 =
		// 60.
		giftLp.topMargin = (config.screenHeight * 184 / 1280 / 2) - giftSize
				- ((giftSize / 3) / 2);
		seat1Gift.setLayoutParams(giftLp);
		discardCardImage.setLayoutParams(giftLp);

		rightUserGift.setLayoutParams(giftLp);
		rightUserGiftTop.setLayoutParams(giftLp);

		int giftSize2 = config.screenHeight * 55 / 1280;
		FrameLayout.LayoutParams giftLp2 = new FrameLayout.LayoutParams(
				giftSize2, giftSize2, Gravity.LEFT | Gravity.TOP);
		giftLp2.topMargin = config.screenWidth * 56 / 720;
		bottomUserGift.setLayoutParams(giftLp2);

		giftSize = config.screenHeight * 47 / 1280;
		giftSize2 = (giftSize * 60 / 47);
		// A new object is built instead of editing giftLp, which is still attached to seat1Gift,
		// discardCardImage and both avatar frames.
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize2,
				Gravity.TOP | Gravity.RIGHT);
		// The bottom edge sits on the slot's vertical centre: at 1280, 92 - 60 = 32.
		giftLp.topMargin = (config.screenHeight * 184 / 1280 / 2 - giftSize2);
		countLeft.setLayoutParams(giftLp);
		headerText.setLayoutParams(giftLp);
		rightCardCount.setLayoutParams(giftLp);
		bottomScoreLabel.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 100 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftUserImageTop.setLayoutParams(giftLp);
		leftUserImage2.setLayoutParams(giftLp);
		rightUserImage.setLayoutParams(giftLp);
		rightUserImageTop.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 130 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		bottomUserImage.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 80 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftImageProgressTop.setLayoutParams(giftLp);
		leftImageProgress.setLayoutParams(giftLp);
		leftBottomProgress.setLayoutParams(giftLp);
		bottomImageProgress.setLayoutParams(giftLp);
		rightImageProgressTop.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 110 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftUserProgressRing.setLayoutParams(giftLp);
		centerLeftCard.setLayoutParams(giftLp);
		leftUserProgressRingTop.setLayoutParams(giftLp);
		centerRightCard.setLayoutParams(giftLp);
		rightUserProgressRing.setLayoutParams(giftLp);
		rightUserStar.setLayoutParams(giftLp);
		rightUserProgressRingTop.setLayoutParams(giftLp);
		rightUserStarTop.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 105 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		leftProgress.setLayoutParams(giftLp);
		leftProgressTop.setLayoutParams(giftLp);
		bottomTimer.setLayoutParams(giftLp);
		farProgress.setLayoutParams(giftLp);

		giftSize = (int) (config.screenHeight * 135 / 1280);
		giftLp = new FrameLayout.LayoutParams(giftSize, giftSize, Gravity.CENTER);
		bottomUserProgressRing.setLayoutParams(giftLp);
		bottomUserProgress.setLayoutParams(giftLp);
		bottomUserStar.setLayoutParams(giftLp);

		// Each timer is drawn in green at 0x90 alpha over a fully transparent background.
		leftProgress.setForegroundColor(Color.parseColor("#9000FF00"));
		leftProgress.setBackgroundColor(Color.parseColor("#00000000"));
		leftProgress.setPieStyle(true);

		bottomTimer.setForegroundColor(Color.parseColor("#9000FF00"));
		bottomTimer.setBackgroundColor(Color.parseColor("#00000000"));
		bottomTimer.setPieStyle(true);

		bottomUserProgress.setForegroundColor(Color.parseColor("#9000FF00"));
		bottomUserProgress.setBackgroundColor(Color.parseColor("#00000000"));
		bottomUserProgress.setPieStyle(true);

		leftProgressTop.setForegroundColor(Color.parseColor("#9000FF00"));
		leftProgressTop.setBackgroundColor(Color.parseColor("#00000000"));
		leftProgressTop.setPieStyle(true);

		farProgress.setForegroundColor(Color.parseColor("#9000FF00"));
		farProgress.setBackgroundColor(Color.parseColor("#00000000"));
		farProgress.setPieStyle(true);

		// chatFrame_height is passed as the width and chatFrame_width as the height, so the frame
		// is 61 x 86 at 1280. cachedWidth and cachedHeight receive the same pair.
		int chatFrame_height = config.screenHeight * 61 / 1280;
		int chatFrame_width = chatFrame_height * 86 / 61;

		cachedWidth = chatFrame_height;
		cachedHeight = chatFrame_width;

		FrameLayout.LayoutParams emoticonParams2 = new FrameLayout.LayoutParams(
				chatFrame_height, chatFrame_width, Gravity.TOP | Gravity.LEFT);
		emoticonParams2.leftMargin = config.screenHeight * 1170 / 1280;
		emoticonParams2.topMargin = config.screenWidth * 148 / 720;
		chatFrame.setLayoutParams(emoticonParams2);

		FrameLayout.LayoutParams giftImageLp = new FrameLayout.LayoutParams(
				config.screenHeight * 35 / 1280, config.screenHeight * 35 / 1280,
				Gravity.TOP | Gravity.RIGHT);
		giftImageLp.rightMargin = config.screenHeight * 30 / 1280;
		chatBadgeText.setLayoutParams(giftImageLp);

		FrameLayout.LayoutParams giftLp3 = new FrameLayout.LayoutParams(
				config.screenHeight * 80 / 1280, config.screenHeight * 80 / 1280);
		chatButton.setLayoutParams(giftLp3);

		FrameLayout.LayoutParams scoreParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		scoreParams.bottomMargin = config.screenWidth * 75 / 720;
		messageText2.setLayoutParams(scoreParams);

		FrameLayout.LayoutParams scoreParams1 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		scoreParams1.bottomMargin = config.screenWidth * 70 / 720;
		scoreText.setLayoutParams(scoreParams1);

		FrameLayout.LayoutParams scoreParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		scoreParams2.leftMargin = config.screenHeight * 95 / 1280;
		scoreParams2.topMargin = config.screenWidth * 95 / 720;
		statusText.setLayoutParams(scoreParams2);

		FrameLayout.LayoutParams nLp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		nLp.leftMargin = config.screenHeight * 1065 / 1280;
		nLp.topMargin = config.screenWidth * 398 / 720;
		rayBottomImage.setLayoutParams(nLp);

		FrameLayout.LayoutParams j1Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		j1Lp.leftMargin = config.screenHeight * 225 / 1280;
		j1Lp.topMargin = config.screenWidth * 570 / 720;
		rayLeftImage.setLayoutParams(j1Lp);

		FrameLayout.LayoutParams k1Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		k1Lp.leftMargin = config.screenHeight * 169 / 1280;
		k1Lp.topMargin = config.screenWidth * 400 / 720;
		rayLeftTopImage.setLayoutParams(k1Lp);

		FrameLayout.LayoutParams l1Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		l1Lp.leftMargin = config.screenHeight * 193 / 1280;
		l1Lp.topMargin = config.screenWidth * 201 / 720;
		cardImage.setLayoutParams(l1Lp);

		FrameLayout.LayoutParams nLp2 = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		nLp2.leftMargin = config.screenHeight * 1045 / 1280;
		nLp2.topMargin = config.screenWidth * 200 / 720;
		rayRightTopImage.setLayoutParams(nLp2);

		FrameLayout.LayoutParams m5Lp = new FrameLayout.LayoutParams(
				config.screenHeight * 48 / 1280, config.screenHeight * 48 / 1280);
		// All seven deckViews share one params object, so each one's top-left corner starts at the
		// screen midpoint.
		m5Lp.leftMargin = config.screenHeight / 2;
		m5Lp.topMargin = config.screenWidth / 2;
		for (int i = 0; i < deckViews.length; i++) {

			deckViews[i].setLayoutParams(m5Lp);
		}

		backMenuContainer.setPadding(config.screenHeight * 20 / 1280, 0, 0, 0);

		int closeSize = (int) (config.screenHeight * 81 / 1280);
		// Multiplying by 81 / 81 leaves closeSize unchanged, so the close button is square.
		int closeSize2 = (int) (closeSize * 81 / 81);
		LinearLayout.LayoutParams giftLp1 = new LinearLayout.LayoutParams(
				closeSize, closeSize2);
		giftLp1.topMargin = config.screenWidth * 20 / 720;
		giftLp1.bottomMargin = config.screenWidth * 15 / 720;
		backClose.setLayoutParams(giftLp1);

		// menuHeight is the width (220 reference) and menuWidth the height (71). This one object
		// goes to all seven menu rows, and a centred copy of the same size goes to the checkboxes.
		int menuHeight = config.screenHeight * 220 / 1280;
		int menuWidth = menuHeight * 71 / 220;
		LinearLayout.LayoutParams frameAdParams = new LinearLayout.LayoutParams(
				menuHeight, menuWidth);
		frameAdParams.topMargin = config.screenWidth * 10 / 720;
		exitLobbyButton.setLayoutParams(frameAdParams);
		switchTableButton.setLayoutParams(frameAdParams);
		tableInfoButton.setLayoutParams(frameAdParams);
		chatPanel.setLayoutParams(frameAdParams);
		controlFrame.setLayoutParams(frameAdParams);
		themeButton.setLayoutParams(frameAdParams);
		exitNewGameFrame.setLayoutParams(frameAdParams);

		FrameLayout.LayoutParams checkLP = new FrameLayout.LayoutParams(
				menuHeight, menuWidth, Gravity.CENTER);
		controlButton.setLayoutParams(checkLP);
		exitNewGameCheckBox.setLayoutParams(checkLP);
		checkBox.setLayoutParams(checkLP);

		FrameLayout.LayoutParams btnLP2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btnLP2.leftMargin = config.screenHeight * 60 / 1280;

		soundButton.setLayoutParams(btnLP2);
		controlOptionButton.setLayoutParams(btnLP2);
		exitNewGameButton.setLayoutParams(btnLP2);

		exitLobbyButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);
		switchTableButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);
		tableInfoButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);
		themeButton.setPadding(config.screenHeight * 60 / 1280, 0, 0, 0);

		int bottom_w, bottom_h, dr_h;
		bottom_w = (int) (config.screenHeight * 240 / 1280);
		bottom_h = (int) (bottom_w * 76 / 240);
		dr_h = bottom_h;
		FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(
				bottom_w, bottom_h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		bottomLp.topMargin = config.screenWidth * 15 / 720;

		bottomBar.setLayoutParams(bottomLp);

		// bottomBarFrame is the bar height divided by 1.1, and its image is that divided by 1.2,
		// each truncated. At 1280 this gives 76, 69, 57, and at 1920 it gives 114, 103, 85.
		double n = 1.1;
		double d2 = (double) dr_h / n;
		int dr_h2 = (int) d2;
		LinearLayout.LayoutParams bottomBarLp = new LinearLayout.LayoutParams(
				dr_h2, dr_h2);
		bottomBarLp.rightMargin = config.screenHeight * 5 / 1280;
		bottomBarFrame.setLayoutParams(bottomBarLp);

		n = 1.2;
		d2 = (double) dr_h2 / n;
		dr_h2 = (int) d2;

		FrameLayout.LayoutParams bottomBarImageLp = new FrameLayout.LayoutParams(dr_h2,
				dr_h2, Gravity.CENTER);
		onlineImage.setLayoutParams(bottomBarImageLp);

		// dr_h2 is reused for a size on the vertical axis. The chip's margins are half its size,
		// 10 and 5 at 720.
		dr_h2 = config.screenWidth * 10 / 720;
		FrameLayout.LayoutParams chipLp = new FrameLayout.LayoutParams(dr_h2,
				dr_h2, Gravity.BOTTOM | Gravity.RIGHT);
		chipLp.rightMargin = chipLp.bottomMargin = dr_h2 / 2;
		onlineDot.setLayoutParams(chipLp);

		FrameLayout.LayoutParams chipLp2 = new FrameLayout.LayoutParams(dr_h2,
				dr_h2, Gravity.CENTER);
		onlineProgressBar.setLayoutParams(chipLp2);

		dr_h2 = config.screenWidth * 15 / 720;
		LinearLayout.LayoutParams chipLp3 = new LinearLayout.LayoutParams(dr_h2,
				dr_h2);
		chipLp3.rightMargin = config.screenWidth * 5 / 720;
		onlineChipsImage.setLayoutParams(chipLp3);

		FrameLayout.LayoutParams scoreParams4 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		scoreParams4.topMargin = config.screenWidth * 135 / 720;
		scoreParams4.rightMargin = config.screenHeight * 760 / 1280;
		chatLeft.setLayoutParams(scoreParams4);

		FrameLayout.LayoutParams scoreParams5 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		scoreParams5.rightMargin = config.screenHeight * 25 / 1280;
		scoreParams5.bottomMargin = config.screenWidth * 165 / 720;
		bottomRightLabel.setLayoutParams(scoreParams5);

		FrameLayout.LayoutParams scoreParams6 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		scoreParams6.topMargin = config.screenWidth * 135 / 720;
		scoreParams6.leftMargin = config.screenHeight * 1020 / 1280;
		chatRight.setLayoutParams(scoreParams6);

		FrameLayout.LayoutParams scoreParams7 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		scoreParams7.topMargin = config.screenWidth * 135 / 720;
		scoreParams7.rightMargin = config.screenHeight * 350 / 1280;
		chatTop.setLayoutParams(scoreParams7);

		FrameLayout.LayoutParams scoreParams8 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		scoreParams8.topMargin = config.screenWidth * 135 / 720;
		scoreParams8.rightMargin = config.screenHeight * 540 / 1280;
		chatBottom.setLayoutParams(scoreParams8);

		chatLeft.setMaxWidth(config.screenHeight * 300 / 1280);
		bottomRightLabel.setMaxWidth(config.screenHeight * 300 / 1280);
		chatRight.setMaxWidth(config.screenHeight * 250 / 1280);
		chatTop.setMaxWidth(config.screenHeight * 180 / 1280);
		chatBottom.setMaxWidth(config.screenHeight * 180 / 1280);

		// boardFrameHeight is passed as the width, giving 600 x 260 at 1280.
		int boardFrameHeight = config.screenHeight * 600 / 1280;
		int boardFrameWidth = boardFrameHeight * 260 / 600;

		FrameLayout.LayoutParams frameBoard2Params = new FrameLayout.LayoutParams(
				boardFrameHeight, boardFrameWidth, Gravity.CENTER);
		boardFrame2.setLayoutParams(frameBoard2Params);

		// This is 300 x 4 at 1280. The thickness truncates on smaller screens: at 960 it is 225 x
		// 3.
		int dividerHeight = (int) (config.screenHeight * 300 / 1280);
		int dividerWidth = dividerHeight * 4 / 300;
		LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
				dividerHeight, dividerWidth);
		dividerLp.topMargin = config.screenWidth * 7 / 720;
		dividerLp.bottomMargin = config.screenWidth * 10 / 720;

		tableInfoLine.setLayoutParams(dividerLp);

		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLp.topMargin = config.screenWidth * 8 / 720;
		tableInfoRow1.setLayoutParams(buttonLp);
		tableInfoRow2.setLayoutParams(buttonLp);
		tableInfoRow3.setLayoutParams(buttonLp);
		actionBar.setLayoutParams(buttonLp);

		LinearLayout.LayoutParams buttonLp2 = new LinearLayout.LayoutParams(
				config.screenHeight * 250 / 1280, LayoutParams.WRAP_CONTENT);
		infoText2.setLayoutParams(buttonLp2);
		balanceText.setLayoutParams(buttonLp2);
		minimumChipText.setLayoutParams(buttonLp2);
		deckLabelText.setLayoutParams(buttonLp2);

		LinearLayout.LayoutParams buttonLp3 = new LinearLayout.LayoutParams(
				config.screenHeight * 240 / 1280, LayoutParams.WRAP_CONTENT);
		infoTextAlt.setLayoutParams(buttonLp3);
		tableNameValue.setLayoutParams(buttonLp3);
		minimumChipValue.setLayoutParams(buttonLp3);
		deckTypeText.setLayoutParams(buttonLp3);

		int pileCard = (int) (config.screenHeight * 190 / 1280);
		FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(pileCard,
				pileCard, Gravity.CENTER);
		winBottomImage.setLayoutParams(cardLp);

		int pileCard2 = (int) (config.screenHeight * 140 / 1280);
		FrameLayout.LayoutParams cardLp2 = new FrameLayout.LayoutParams(
				pileCard2, pileCard2, Gravity.CENTER);
		winLeftImage.setLayoutParams(cardLp2);
		winLeftTopImage.setLayoutParams(cardLp2);
		winRightImage.setLayoutParams(cardLp2);
		winRightTopImage.setLayoutParams(cardLp2);

		int dropZoneHeight = (int) (config.screenHeight * 100 / 1280);
		FrameLayout.LayoutParams dropZoneParams = new FrameLayout.LayoutParams(
				dropZoneHeight, dropZoneHeight, Gravity.CENTER);
		dropZone.setLayoutParams(dropZoneParams);

		// The panel spans the whole screen: screenHeight across and screenWidth down.
		FrameLayout.LayoutParams rightPanelParams = new FrameLayout.LayoutParams(
				config.screenHeight, config.screenWidth);
		rightPanel.setLayoutParams(rightPanelParams);

		FrameLayout.LayoutParams n3Lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		n3Lp.bottomMargin = config.screenWidth * 5 / 720;
		bottomLabel.setLayoutParams(n3Lp);
		seat1Name.setLayoutParams(n3Lp);
		rightUserNameTop.setLayoutParams(n3Lp);
		leftUserNameTop.setLayoutParams(n3Lp);

		FrameLayout.LayoutParams n3Lp2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		n3Lp2.bottomMargin = config.screenWidth * 12 / 720;
		bottomHintLabel.setLayoutParams(n3Lp2);

		// The magnifier keeps an 881:410 box, with result2 derived from result1 in float. It is
		// 881 x 410 at 1280 and 1321 x 615 at 1920.
		float dest1 = 881, dest2 = 410;
		float result1 = (config.screenHeight * dest1) / 1280;
		float result2 = (result1 * 410) / dest1;

		FrameLayout.LayoutParams magParam = new FrameLayout.LayoutParams(
				(int) result1, (int) result2, Gravity.TOP | Gravity.LEFT);
		// The magnifier's margins are also kept in offsetY and offsetX.
		magParam.topMargin = offsetY = config.screenWidth * 139 / 720;
		magParam.leftMargin = offsetX = config.screenHeight * 10 / 1280;
		magnifier.setLayoutParams(magParam);

		// Cells are 36 x 48 reference pixels, giving 36 x 48 at 1280 and 54 x 72 at 1920.
		dest1 = 36;
		dest2 = 48;
		float preResult1 = ((result1 * dest1) / 881);
		cellWidth = preResult1;
		float preResult2 = ((preResult1 * dest2) / dest1);
		cellHeight = preResult2;

		// Row and column origins of the magnifier grid; fractional pixels are
		// carried over so the cells do not drift.
		dest1 = 3;
		float preTotal = 0;
		float tempCell = 0;
		int returnY = 0;
		int temp;
		// rowY.length must be at least 8, because the cell loop below reads rowY[0] to rowY[7].
		// Row i starts after i cells of cellHeight plus i+1 gaps of 3 reference pixels. At 1280
		// wide there is no fraction to carry, so rowY[1] = 6 + 48 = 54 and rowY[2] = 9 + 96 = 105.
		for (int i = 0; i < rowY.length; i++) {
			temp = (int) (((result2 * dest1) / 410) + preTotal);
			returnY = returnY + temp;
			// If fractionPart throws, the trace is printed and the previous carry is reused, so
			// the loop still fills every entry.
			try {
				tempCell = preTotal = fractionPart((((result2 * dest1) / 410) + tempCell));
			} catch (Exception e) {
				e.printStackTrace();
			}
			rowY[i] = returnY + (cellHeight * i);
			// The first row is pinned at 2 reference pixels instead of the loop's value, which
			// would be 3 at 1280.
			if (i == 0) {
				rowY[i] = 2 * result2 / 410;
			}
		}

		tempCell = 0;
		preTotal = 0;
		returnY = 0;
		dest1 = 4;
		// columnX.length must be at least 22 for the cell loop. Columns use 4 reference-pixel gaps
		// and 36-wide cells, so at 1280 columnX[1] = 8 + 36 = 44 and columnX[2] = 12 + 72 = 84.
		for (int i = 0; i < columnX.length; i++) {
			temp = (int) (((result1 * dest1) / 881) + preTotal);
			returnY = returnY + temp;
			try {
				tempCell = preTotal = fractionPart((((result1 * dest1) / 881) + tempCell));
			} catch (Exception e) {
				e.printStackTrace();
			}
			columnX[i] = returnY + (cellWidth * i);
			// The first column is pinned at 2 reference pixels, as with the first row.
			if (i == 0) {
				columnX[i] = 2 * result1 / 881;
			}
		}
		// Builds an 8 x 22 grid of invisible cells, so boardViews must already hold at least 8
		// rows of 22. Each call creates 176 new ImageViews and overwrites the references in
		// boardViews. When magnifier is null the cells are still created but are never attached to
		// a parent.
		for (int i = 0; i < 8; i++) {
			float preWidth = 0;
			float rowCellHeight = cellHeight + 0.0F;
			// Every cell in a row gets the truncated cellHeight. The fraction of cellHeight seeds
			// the width carry for the row.
			int rowHeight = (int) rowCellHeight;
			try {
				preWidth = fractionPart(rowCellHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int j = 0; j < 22; j++) {
				// Each cell's width is cellWidth plus the fraction left over from the previous
				// cell, then truncated. With cellWidth about 38.42 (screenHeight 1366) the cells
				// come out 38 or 39 pixels wide.
				float addingWidth = (float) (cellWidth + preWidth);
				try {
					preWidth = fractionPart(addingWidth);
				} catch (Exception e) {
					e.printStackTrace();
				}
				boardViews[i][j] = new ImageView(getApplicationContext());

				FrameLayout.LayoutParams fLp = new FrameLayout.LayoutParams(
						(int) addingWidth, rowHeight, Gravity.TOP
								| Gravity.LEFT);
				// Positions are columnX and rowY truncated, independent of the width carry above.
				fLp.leftMargin = (int) columnX[j];
				fLp.topMargin = (int) rowY[i];
				boardViews[i][j].setLayoutParams(fLp);
				if (magnifier != null) {
					magnifier.addView(boardViews[i][j]);
				}
				boardViews[i][j].setVisibility(View.INVISIBLE);
				// All cells share cellTouchListener, so it must be assigned before this method
				// runs. A null value leaves the cells with no touch listener.
				boardViews[i][j].setOnTouchListener(cellTouchListener);
			}
		}

		int autoSize = (int) (config.screenHeight * 90 / 1280);
		FrameLayout.LayoutParams autoLp = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp.topMargin = config.screenWidth * 405 / 720;
		autoLp.leftMargin = config.screenHeight * 950 / 1280;
		autoButton.setLayoutParams(autoLp);

		FrameLayout.LayoutParams autoLp2 = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp2.topMargin = config.screenWidth * 405 / 720;
		autoLp2.leftMargin = config.screenHeight * 1058 / 1280;
		undoButton.setLayoutParams(autoLp2);

		FrameLayout.LayoutParams autoLp3 = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp3.topMargin = config.screenWidth * 490 / 720;
		autoLp3.leftMargin = config.screenHeight * 950 / 1280;
		undoAllButton.setLayoutParams(autoLp3);

		FrameLayout.LayoutParams autoLp4 = new FrameLayout.LayoutParams(
				autoSize, autoSize, Gravity.TOP | Gravity.LEFT);
		autoLp4.topMargin = config.screenWidth * 405 / 720;
		autoLp4.leftMargin = config.screenHeight * 1167 / 1280;
		sortButton.setLayoutParams(autoLp4);

		// At 1280 this gives 846 x 99.
		int centerHeight = config.screenHeight * 850 / 1285;
		int centerWidth = centerHeight * 75 / 640;
		FrameLayout.LayoutParams autoLp5 = new FrameLayout.LayoutParams(
				centerHeight, centerWidth, Gravity.TOP | Gravity.LEFT);
		autoLp5.topMargin = config.screenWidth * 280 / 720;
		autoLp5.leftMargin = config.screenHeight * 20 / 1280;
		inputLabel.setLayoutParams(autoLp5);

		FrameLayout.LayoutParams autoLp6 = new FrameLayout.LayoutParams(
				autoSize, autoSize);
		autoLp6.leftMargin = config.screenHeight * 1058 / 1280;
		autoLp6.topMargin = config.screenWidth * 490 / 720;
		centerProgress.setLayoutParams(autoLp6);

		int closeSize1 = (int) (config.screenHeight * 60 / 1280);
		FrameLayout.LayoutParams layerButtonLp = new FrameLayout.LayoutParams(
				closeSize1, closeSize1, Gravity.RIGHT);
		layerButtonLp.rightMargin = config.scaleWidth(25);
		bottomTimer2.setLayoutParams(layerButtonLp);

		int layoutAyWidth = (int) (config.screenHeight * 150 / 1280);
		FrameLayout.LayoutParams giftLp4 = new FrameLayout.LayoutParams(
				layoutAyWidth, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		giftLp4.topMargin = config.scaleHeight(20);
		// The negative margin pushes the menu 10 reference pixels past the right edge. Java
		// division truncates toward zero, so 1366 gives -10 and 1920 gives -15.
		giftLp4.rightMargin = config.screenHeight * -10 / 1280;
		pointLayout.setLayoutParams(giftLp4);

	}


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
        autoButton.setEnabled(false);
        undoButton.setEnabled(false);
        undoAllButton.setEnabled(false);

        gameMode = config.lastExpireTime;

        // Setting config.session to null here means the deck block further down is skipped on this
        // call, unless the session has been set again by then.
        if (fourPlayerMode) {
            config.session = new ClientState();
            leftPlayer = null;
            seat1Name.setText(getResources().getString(R.string.Invite));
            leftUserImage2.setImageResource(R.drawable.profile_contaibnner);
            seat1Gift.setVisibility(View.GONE);
            leftProgress.setVisibility(View.GONE);
            leftUserVipTag.setVisibility(View.GONE);
            leftUserBootAmount.setVisibility(View.GONE);
            centerLeftCard.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the frame's space, so the seat layout does not
            // shift while the seat is empty.
            leftUserProgressRing.setVisibility(View.INVISIBLE);
            seat1Gift.setImageResource(R.drawable.gift_playing);
            leftImageProgress.setVisibility(View.GONE);

            topPlayer = null;
            bottomLabel.setText(getResources().getString(R.string.Invite));
            rightUserImage.setImageResource(R.drawable.profile_contaibnner);
            rightUserGift.setVisibility(View.GONE);
            bottomTimer.setVisibility(View.GONE);
            rightUserVipTag.setVisibility(View.GONE);
            rightUserBootAmount.setVisibility(View.GONE);
            rightUserStar.setVisibility(View.GONE);
            rightUserProgressRing.setVisibility(View.INVISIBLE);
            rightUserGift.setImageResource(R.drawable.gift_playing);
            leftBottomProgress.setVisibility(View.GONE);

            rightPlayer = null;
            leftUserNameTop.setText(getResources().getString(R.string.Invite));
            leftUserImageTop.setImageResource(R.drawable.profile_contaibnner);
            discardCardImage.setVisibility(View.GONE);
            leftProgressTop.setVisibility(View.GONE);
            bottomAvatar.setVisibility(View.GONE);
            leftUserBootAmountTop.setVisibility(View.GONE);
            centerRightCard.setVisibility(View.GONE);
            leftUserProgressRingTop.setVisibility(View.INVISIBLE);
            discardCardImage.setImageResource(R.drawable.gift_playing);
            leftImageProgressTop.setVisibility(View.GONE);

            farPlayer = null;
            rightUserNameTop.setText(getResources().getString(R.string.Invite));
            rightUserImageTop.setImageResource(R.drawable.profile_contaibnner);
            rightUserGiftTop.setVisibility(View.GONE);
            farProgress.setVisibility(View.GONE);
            rightUserVipTagTop.setVisibility(View.GONE);
            rightUserBootAmountTop.setVisibility(View.GONE);
            rightUserStarTop.setVisibility(View.GONE);
            rightUserProgressRingTop.setVisibility(View.INVISIBLE);
            rightUserGiftTop.setImageResource(R.drawable.gift_playing);
            rightImageProgressTop.setVisibility(View.GONE);

            // The local seat keeps its name and avatar. Only its overlays are hidden and its gift
            // image reset.
            me = null;
            bottomUserBootAmount.setVisibility(View.GONE);
            bottomUserProgress.setVisibility(View.GONE);
            bottomUserStar.setVisibility(View.GONE);
            bottomUserVipTag.setVisibility(View.GONE);
            bottomUserProgressRing.setVisibility(View.INVISIBLE);
            bottomUserGift.setImageResource(R.drawable.gift_playing);

            setMessage(true, getResources().getString(R.string.Waiting_for_opponent));
            config.items.clear();
        }

        bottomTimer2.setVisibility(View.GONE);
        // Dismiss only a dialog that is actually on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dispatchPending = true;
        actionLocked = false;
        canDiscard = true;
        botActed = false;
        bottomTimer2.setVisibility(View.GONE);
        declared = false;
        setButtonsState(false, 13);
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
                if (boardViews[i][j].getAnimation() != null) {
                    boardViews[i][j].clearAnimation();
                }
                boardLastCards[i][j] = "";
                boardBackup[i][j] = "";
                boardCards[i][j] = "";
                boardViews[i][j].setBackgroundResource(0);
                boardViews[i][j].setVisibility(View.GONE);
            }
        }
        // The second pass makes the now-empty cells visible again with no background. The grid
        // keeps its layout but shows no cards.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 22; j++) {
                boardViews[i][j].setBackgroundResource(0);
                boardViews[i][j].setVisibility(View.VISIBLE);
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
        canSort = false;
        dropAllowed = false;
        knocked = false;
        finished = false;
        highlightSeat(-2);
        pickCount = 0;
        discardCount = 0;
        meldCount = 0;
        bonusPoints = 0;
        dropCount = 0;
        autoPlay = false;
        setSortButton(false, false);
        // The deck is built only while a session exists, with its size taken from the table's
        // deck count.
        if (config.session != null) {
            // One deck plays with 52 cards, otherwise two decks with jokers
            if (deckCount == 1) {
                cardsPerDeal = 52;
                multiDeck = false;
            } else {
                multiDeck = true;
                // 108 is two 52-card decks plus 4 extra cards.
                cardsPerDeal = 108;
            }
            setActionCount(cardsPerDeal);
        }
        actionButton.setBackgroundResource(R.drawable.card_bunch);
        chatCount = 0;
        chatBadgeText.setVisibility(View.GONE);
        setSortButton(false, false);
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
        // The last round's winner marks (rays, glow) go, their endless animations cleared first.
        for (ImageView mark : new ImageView[] { rayBottomImage, rayLeftImage, cardImage, rayLeftTopImage, rayRightTopImage, winBottomImage, winLeftImage, winRightImage, winLeftTopImage, winRightTopImage }) {
            mark.clearAnimation();
            mark.setVisibility(View.GONE);
        }

        scoreText.setVisibility(View.GONE);
        dropZone.setVisibility(View.GONE);
        // Every entry of cardViews must be non-null here. All maxCards slots are walked, not
        // just the canSort ones.
        for (int i = 0; i < cardViews.length; i++) {
            if (cardViews[i].getAnimation() != null) {
                cardViews[i].clearAnimation();
            }
            cardViews[i].setVisibility(View.INVISIBLE);
        }

        statusText.setVisibility(View.GONE);
        drawHint.setVisibility(View.INVISIBLE);
        countLeft.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        rightCardCount.setVisibility(View.GONE);
        inputLabel.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setBackgroundResource(R.drawable.d_sort_cards1);
        // Kept in step with the d_sort_cards1 drawable set on the sort button above.
        sortByRank = true;

        bunchBottomArrow1.setVisibility(View.GONE);
        bunchBottomArrow2.setVisibility(View.GONE);
        bunchHand1.setVisibility(View.GONE);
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
     * boardCards. Only cards not listed in mArrayToDrawMeld go into boardLastCards. Cells are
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
                    boardCards[k[0]][k[1]] = image;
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
                    boardLastCards[coords[0]][coords[1]] = v;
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
        return (leftPlayer == null && rightPlayer == null && topPlayer == null && farPlayer == null);
    }


    // Shows name, avatar and gift of the player sitting at the given seat.
    private void showPlayerInfo(int seat) {
        // The local seat is checked first, so a seat number equal to playerIndex and to another seat is
        // treated as the local one. A seat matching no field changes nothing. The matched player
        // object must be non-null, because its name is read first.
        if (seat == playerIndex) {
            bottomHintLabel.setText("" + GameConfig.firstWord(me.userName));
            try {
                // The local avatar always goes through the image loader, with no empty-photo
                // shortcut as the other seats have.
                ImageLoader.getInstance().displayImage(config.buildImageUrl(me.profilePicture), bottomUserImage, imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        PlayingActivity.this.bottomImageProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        PlayingActivity.this.bottomImageProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        PlayingActivity.this.bottomImageProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        PlayingActivity.this.bottomImageProgress.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                bottomUserImage.setImageResource(R.drawable.photo_profile);
            }
            // The local badge is not changed here.
            bottomUserGift.setVisibility(View.VISIBLE);
            return;
        }
        if (seat == leftIndex) {
            seat1Name.setText("" + GameConfig.firstWord(leftPlayer.userName));
            try {
                // An empty photo name uses the bundled photo_profile image and starts no download.
                if (leftPlayer != null && leftPlayer.profilePicture.equals("")) {
                    leftUserImage2.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.buildImageUrl(leftPlayer.profilePicture), leftUserImage2, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.leftImageProgress.setVisibility(View.GONE);
                            // Every callback re-checks the seat. If it was emptied while the image
                            // loaded, the Invite placeholder is put back, so a late image never
                            // lands on an empty seat.
                            if (PlayingActivity.this.leftPlayer == null) {
                                PlayingActivity.this.leftUserImage2.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The loaded image is already on the view here, so background and
                            // drawable are cleared before the placeholder goes back.
                            if (PlayingActivity.this.leftPlayer == null) {
                                PlayingActivity.this.leftUserImage2.setBackgroundResource(0);
                                PlayingActivity.this.leftUserImage2.setImageResource(0);
                                PlayingActivity.this.leftUserImage2.setImageDrawable(null);
                                PlayingActivity.this.leftUserImage2.setImageResource(R.drawable.profile_contaibnner);
                            }
                            PlayingActivity.this.leftImageProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.leftImageProgress.setVisibility(View.GONE);
                            if (PlayingActivity.this.leftPlayer == null) {
                                PlayingActivity.this.leftUserImage2.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.leftImageProgress.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.leftPlayer == null) {
                                PlayingActivity.this.leftUserImage2.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while starting the load leaves the bundled default avatar in
                // place.
                e.printStackTrace();
                leftUserImage2.setImageResource(R.drawable.photo_profile);
            }
            seat1Gift.setVisibility(View.VISIBLE);
            // The badge is only hidden here. When badgeType is 1, its visibility is left as it
            // was, because nothing in this method shows it.
            if (leftPlayer.badgeType != 1) {
                leftUserBootAmount.setVisibility(View.GONE);
                return;
            }
        } else if (seat == rightIndex) {
            leftUserNameTop.setText("" + GameConfig.firstWord(rightPlayer.userName));
            try {
                if (rightPlayer != null && rightPlayer.profilePicture.equals("")) {
                    leftUserImageTop.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.buildImageUrl(rightPlayer.profilePicture), leftUserImageTop, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.leftImageProgressTop.setVisibility(View.GONE);
                            if (PlayingActivity.this.rightPlayer == null) {
                                PlayingActivity.this.leftUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            PlayingActivity.this.leftImageProgressTop.setVisibility(View.GONE);
                            if (PlayingActivity.this.rightPlayer == null) {
                                PlayingActivity.this.leftUserImageTop.setBackgroundResource(0);
                                PlayingActivity.this.leftUserImageTop.setImageResource(0);
                                PlayingActivity.this.leftUserImageTop.setImageDrawable(null);
                                PlayingActivity.this.leftUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.leftImageProgressTop.setVisibility(View.GONE);
                            if (PlayingActivity.this.rightPlayer == null) {
                                PlayingActivity.this.leftUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.leftImageProgressTop.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.rightPlayer == null) {
                                PlayingActivity.this.leftUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                leftUserImageTop.setImageResource(R.drawable.photo_profile);
            }
            discardCardImage.setVisibility(View.VISIBLE);
            if (rightPlayer == null || rightPlayer.badgeType != 1) {
                leftUserBootAmountTop.setVisibility(View.GONE);
                return;
            }
        } else if (seat == farIndex) {
            rightUserNameTop.setText("" + GameConfig.firstWord(farPlayer.userName));
            try {
                if (farPlayer != null && farPlayer.profilePicture.equals("")) {
                    rightUserImageTop.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.buildImageUrl(farPlayer.profilePicture), rightUserImageTop, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.rightImageProgressTop.setVisibility(View.GONE);
                            if (PlayingActivity.this.farPlayer == null) {
                                PlayingActivity.this.rightUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            PlayingActivity.this.rightImageProgressTop.setVisibility(View.GONE);
                            if (PlayingActivity.this.farPlayer == null) {
                                PlayingActivity.this.rightUserImageTop.setBackgroundResource(0);
                                PlayingActivity.this.rightUserImageTop.setImageResource(0);
                                PlayingActivity.this.rightUserImageTop.setImageDrawable(null);
                                PlayingActivity.this.rightUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.rightImageProgressTop.setVisibility(View.GONE);
                            if (PlayingActivity.this.farPlayer == null) {
                                PlayingActivity.this.rightUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.rightImageProgressTop.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.farPlayer == null) {
                                PlayingActivity.this.rightUserImageTop.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                rightUserImageTop.setImageResource(R.drawable.photo_profile);
            }
            rightUserGiftTop.setVisibility(View.VISIBLE);
            if (farPlayer == null || farPlayer.badgeType != 1) {
                rightUserBootAmountTop.setVisibility(View.GONE);
                return;
            }
        } else if (seat == topIndex) {
            bottomLabel.setText("" + GameConfig.firstWord(topPlayer.userName));
            try {
                if (topPlayer != null && topPlayer.profilePicture.equals("")) {
                    rightUserImage.setImageResource(R.drawable.photo_profile);
                } else {
                    ImageLoader.getInstance().displayImage(config.buildImageUrl(topPlayer.profilePicture), rightUserImage, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            PlayingActivity.this.leftBottomProgress.setVisibility(View.GONE);
                            if (PlayingActivity.this.topPlayer == null) {
                                PlayingActivity.this.rightUserImage.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            if (PlayingActivity.this.topPlayer == null) {
                                PlayingActivity.this.rightUserImage.setBackgroundResource(0);
                                PlayingActivity.this.rightUserImage.setImageResource(0);
                                PlayingActivity.this.rightUserImage.setImageDrawable(null);
                                PlayingActivity.this.rightUserImage.setImageResource(R.drawable.profile_contaibnner);
                            }
                            PlayingActivity.this.leftBottomProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            PlayingActivity.this.leftBottomProgress.setVisibility(View.GONE);
                            if (PlayingActivity.this.topPlayer == null) {
                                PlayingActivity.this.rightUserImage.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }

                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            PlayingActivity.this.leftBottomProgress.setVisibility(View.VISIBLE);
                            if (PlayingActivity.this.topPlayer == null) {
                                PlayingActivity.this.rightUserImage.setImageResource(R.drawable.profile_contaibnner);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                rightUserImage.setImageResource(R.drawable.photo_profile);
            }
            rightUserGift.setVisibility(View.VISIBLE);
            if (topPlayer.badgeType != 1) {
                rightUserBootAmount.setVisibility(View.GONE);
            }
        }
    }


    private void startNewRound() {
        int i, j;

        timerStopped = true;
        config.loadInterstitialAd(getApplicationContext());

        // Both loops assume an 8 x 22 board. This pass resets every slot and clears its animation.
        for (i = 0; i < 8; ++i) {
            for (j = 0; j < 22; ++j) {
                if (boardViews[i][j].getAnimation() != null) {
                    boardViews[i][j].clearAnimation();
                }
                boardCards[i][j] = "";
                boardLastCards[i][j] = "";
                boardBackup[i][j] = "";

                boardViews[i][j].setBackgroundResource(0);
                boardViews[i][j].setVisibility(8);
            }
        }

        // This pass runs after the reset, so every slot ends up visible but with no background.
        for (i = 0; i < 8; ++i) {
            for (j = 0; j < 22; ++j) {
                boardViews[i][j].setBackgroundResource(0);
                boardViews[i][j].setVisibility(0);
            }
        }
        roundStarted = false;

        // With this box checked, the round ends here. The player leaves the table, Dashboard is
        // notified if its handler exists, and no countdown is started.
        if (exitNewGameCheckBox.isChecked()) {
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
     * Opponents in the deal that have a player take the current cardCount. Seats that fail the
     * check keep their earlier values.
     */
    final void enableActions() {
        canSort = true;
        roundStarted = true;
        if (backCard.getAnimation() != null) {
            backCard.clearAnimation();
        }
        backCard.setVisibility(8);
        if (opponent1Playing && leftPlayer != null) {
            opponent1CardCount = cardCount;
        }
        if (opponent3Playing && farPlayer != null) {
            opponent3CardCount = cardCount;
        }
        if (opponent2Playing && rightPlayer != null) {
            opponent2CardCount = cardCount;
        }
        if (opponent4Playing && topPlayer != null) {
            opponent4CardCount = cardCount;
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
                        PlayingActivity.this.bunchHand1.startAnimation(handPointerAnim);
                        // The discard pile is shown only when it holds cards.
                        if (PlayingActivity.this.discardCards.size() > 0) {
                            PlayingActivity.this.discardPileView.setVisibility(0);
                            PlayingActivity.this.discardPileView.startAnimation(handPointerAnim);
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
        if (leftUserProgressRing.getAnimation() != null) {
            leftUserProgressRing.clearAnimation();
        }
        if (leftUserProgressRingTop.getAnimation() != null) {
            leftUserProgressRingTop.clearAnimation();
        }
        if (rightUserProgressRing.getAnimation() != null) {
            rightUserProgressRing.clearAnimation();
        }
        if (rightUserProgressRingTop.getAnimation() != null) {
            rightUserProgressRingTop.clearAnimation();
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
        if (rightUserStar.getAnimation() != null) {
            rightUserStar.clearAnimation();
        }
        if (rightUserStarTop.getAnimation() != null) {
            rightUserStarTop.clearAnimation();
        }
        bottomUserProgressRing.setVisibility(8);
        leftUserProgressRing.setVisibility(8);
        leftUserProgressRingTop.setVisibility(8);
        rightUserProgressRing.setVisibility(8);
        rightUserProgressRingTop.setVisibility(8);
        bottomTimer.setVisibility(8);
        farProgress.setVisibility(8);
        bottomUserProgress.setVisibility(8);
        leftProgress.setVisibility(8);
        leftProgressTop.setVisibility(8);
        bottomUserStar.setVisibility(8);
        centerLeftCard.setVisibility(8);
        centerRightCard.setVisibility(8);
        rightUserStar.setVisibility(8);
        rightUserStarTop.setVisibility(8);
        // Only the first matching branch runs, so if two indices are equal the earlier seat wins.
        // A seat matching no index leaves every marker hidden. The right seat uses leftUserProgressRingTop and
        // leftProgressTop, and the top seat uses bottomTimer.
        if (seat == playerIndex) {
            bottomUserProgress.setVisibility(0);
            bottomUserProgressRing.setVisibility(0);
            bottomUserProgressRing.startAnimation(ringScaleAnim);
            bottomUserStar.setVisibility(0);
        } else if (seat == leftIndex) {
            leftProgress.setVisibility(0);
            leftUserProgressRing.setVisibility(0);
            leftUserProgressRing.startAnimation(ringScaleAnim);
            centerLeftCard.setVisibility(0);
        } else if (seat == topIndex) {
            bottomTimer.setVisibility(0);
            rightUserProgressRing.setVisibility(0);
            rightUserProgressRing.startAnimation(ringScaleAnim);
            rightUserStar.setVisibility(0);
        } else if (seat == farIndex) {
            farProgress.setVisibility(0);
            rightUserProgressRingTop.setVisibility(0);
            rightUserProgressRingTop.startAnimation(ringScaleAnim);
            rightUserStarTop.setVisibility(0);
        } else if (seat == rightIndex) {
            leftProgressTop.setVisibility(0);
            leftUserProgressRingTop.setVisibility(0);
            leftUserProgressRingTop.startAnimation(ringScaleAnim);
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
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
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
                                // bottomTimer2 appears once the ring drops below 0.66, and is hidden
                                // again below 0.08. Below 0.08, canDraw is also cleared.
                                if (remainingFraction < 0.66f && !extraTimeShown && canScroll) {
                                    bottomTimer2.setVisibility(View.VISIBLE);
                                }
                                if (remainingFraction < 0.08f) {
                                    extraTimeShown = false;
                                    bottomTimer2.setVisibility(View.GONE);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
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
                            rightUserStar.setRotation(fractionPart(-remainingFraction));
                            rightUserStarTop.setRotation(fractionPart(-remainingFraction));
                        }
                    });
                }
            }, 0L, 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ── Drop-zone visibility ──────────────────────────────────────────────────
    void setDropZoneVisible(boolean visible) {
        if (dropZone.getAnimation() != null) {
            dropZone.clearAnimation();
        }
        if (visible) {
            dropZone.setVisibility(View.VISIBLE);
            dropZone.startAnimation(progressRotateAnim);
            dropZone.bringToFront();
        } else {
            dropZone.setVisibility(View.GONE);
        }
    }


    // ── Score labels ──────────────────────────────────────────────────────────
    final void updateScoreLabels() {
        if (opponent1CardCount > 0) {
            countLeft.setVisibility(View.VISIBLE);
            countLeft.setText("" + opponent1CardCount);
        } else {
            countLeft.setVisibility(View.GONE);
        }

        if (opponent2CardCount > 0) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText("" + opponent2CardCount);
        } else {
            headerText.setVisibility(View.GONE);
        }

        if (opponent4CardCount > 0) {
            rightCardCount.setVisibility(View.VISIBLE);
            rightCardCount.setText("" + opponent4CardCount);
        } else {
            rightCardCount.setVisibility(View.GONE);
        }

        if (opponent3CardCount > 0) {
            bottomScoreLabel.setVisibility(View.VISIBLE);
            bottomScoreLabel.setText("" + opponent3CardCount);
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


	/**
	 * For each seat index in eventSet, an image flies from the sender's seat view to the receiving
	 * seat's view, and the sender's own index is applied straight to its own view. Seats map to
	 * views as playerIndex to bottomUserGift, leftIndex to seat1Gift, topIndex to rightUserGift,
	 * rightIndex to discardCardImage and farIndex to rightUserGiftTop. If fromIndex matches no seat,
	 * nothing moves and every flag stays false.
	 */
	private void animateMoves(int fromIndex, String playerId, ArrayList<Integer> eventSet) {
		// The size scales from a 1280 px reference height with integer division. For example, 1280
		// gives 45 and 1920 gives 67, since 86400 / 1280 is 67.5.
		int sz = (config.screenHeight * 45) / 1280;
		// The delayed task reads these shared arrays when it runs, not when it is posted, so they
		// are cleared here at the start of each call.
		for (int i = 0; i < flagsDS.length; i++) {
			flagsDS[i] = false;
			flagsDT[i] = false;
			flagsDU[i] = false;
			flagsDV[i] = false;
		}
		// setFillAfter leaves each image at the end of its previous flight, so any running
		// animation is cleared and all four images hidden before they are reused as start points.
		if (gift1Image.getAnimation() != null) {
			gift1Image.clearAnimation();
		}
		if (gift3Image.getAnimation() != null) {
			gift3Image.clearAnimation();
		}
		if (gift4Image.getAnimation() != null) {
			gift4Image.clearAnimation();
		}
		if (gift2Image.getAnimation() != null) {
			gift2Image.clearAnimation();
		}

		gift1Image.setVisibility(View.GONE);
		gift3Image.setVisibility(View.GONE);
		gift4Image.setVisibility(View.GONE);
		gift2Image.setVisibility(View.GONE);
		// Each moving image has one animation slot. If a seat appears twice in eventSet, the later
		// entry overwrites the layout and the animation, so at most four flights start per call.
		TranslateAnimation animGiftBottom = null; // gift1Image
		TranslateAnimation animGiftLeft = null;   // gift3Image
		TranslateAnimation animGiftTop = null;    // gift4Image
		TranslateAnimation animGiftRight = null;  // gift2Image
		if (fromIndex == playerIndex) {
			// Each element is unboxed for the int comparison, so a null element throws
			// NullPointerException.
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					ImageLoader.getInstance().displayImage(playerId, bottomUserGift);
				} else if (eventSet.get(i) == topIndex) {
					flagsDS[topIndex] = true;
					// Gravity 51 is TOP|LEFT (48|3), so the margins place the image in absolute
					// pixels from the frame's top-left, at the sender's position.
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(bottomUserGift);
					layoutParams1.topMargin = getScreenY(bottomUserGift);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams1);
					ImageLoader.getInstance().displayImage(playerId, gift1Image);
					// TranslateAnimation takes deltas from the start point, so target minus sender
					// gives the flight. For example, a sender at x 100 and a target at x 400 moves
					// the image 300 px right.
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(rightUserGift) - getScreenX(bottomUserGift), 0.0f, getScreenY(rightUserGift) - getScreenY(bottomUserGift));
				} else if (eventSet.get(i) == leftIndex) {
					flagsDT[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(bottomUserGift);
					layoutParams2.topMargin = getScreenY(bottomUserGift);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams2);
					ImageLoader.getInstance().displayImage(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(bottomUserGift), 0.0f, getScreenY(seat1Gift) - getScreenY(bottomUserGift));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(bottomUserGift);
					layoutParams3.topMargin = getScreenY(bottomUserGift);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					ImageLoader.getInstance().displayImage(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(bottomUserGift), 0.0f, getScreenY(discardCardImage) - getScreenY(bottomUserGift));
				} else if (eventSet.get(i) == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(bottomUserGift);
					layoutParams4.topMargin = getScreenY(bottomUserGift);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					ImageLoader.getInstance().displayImage(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(rightUserGiftTop) - getScreenX(bottomUserGift), 0.0f, getScreenY(rightUserGiftTop) - getScreenY(bottomUserGift));
				}
			}
		} else if (fromIndex == leftIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(seat1Gift);
					layoutParams1.topMargin = getScreenY(seat1Gift);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					ImageLoader.getInstance().displayImage(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(seat1Gift), 0.0f, getScreenY(bottomUserGift) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == topIndex) {
					flagsDS[topIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(seat1Gift);
					layoutParams2.topMargin = getScreenY(seat1Gift);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					ImageLoader.getInstance().displayImage(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(rightUserGift) - getScreenX(seat1Gift), 0.0f, getScreenY(rightUserGift) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(seat1Gift);
					layoutParams3.topMargin = getScreenY(seat1Gift);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					ImageLoader.getInstance().displayImage(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(seat1Gift), 0.0f, getScreenY(discardCardImage) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(seat1Gift);
					layoutParams4.topMargin = getScreenY(seat1Gift);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					ImageLoader.getInstance().displayImage(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(rightUserGiftTop) - getScreenX(seat1Gift), 0.0f, getScreenY(rightUserGiftTop) - getScreenY(seat1Gift));
				} else if (eventSet.get(i) == leftIndex) {
					ImageLoader.getInstance().displayImage(playerId, seat1Gift);
				}
			}
		} else if (fromIndex == topIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(rightUserGift);
					layoutParams1.topMargin = getScreenY(rightUserGift);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					ImageLoader.getInstance().displayImage(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(rightUserGift), 0.0f, getScreenY(bottomUserGift) - getScreenY(rightUserGift));
				} else if (eventSet.get(i) == topIndex) {
					ImageLoader.getInstance().displayImage(playerId, rightUserGift);
				} else if (eventSet.get(i) == leftIndex) {
					flagsDS[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(rightUserGift);
					layoutParams2.topMargin = getScreenY(rightUserGift);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					ImageLoader.getInstance().displayImage(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(rightUserGift), 0.0f, getScreenY(seat1Gift) - getScreenY(rightUserGift));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(rightUserGift);
					layoutParams3.topMargin = getScreenY(rightUserGift);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					ImageLoader.getInstance().displayImage(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(rightUserGift), 0.0f, getScreenY(discardCardImage) - getScreenY(rightUserGift));
				} else if (eventSet.get(i) == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(rightUserGift);
					layoutParams4.topMargin = getScreenY(rightUserGift);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					ImageLoader.getInstance().displayImage(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(rightUserGiftTop) - getScreenX(rightUserGift), 0.0f, getScreenY(rightUserGiftTop) - getScreenY(rightUserGift));
				}
			}
		} else if (fromIndex == farIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				if (eventSet.get(i) == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(rightUserGiftTop);
					layoutParams1.topMargin = getScreenY(rightUserGiftTop);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					ImageLoader.getInstance().displayImage(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(rightUserGiftTop), 0.0f, getScreenY(bottomUserGift) - getScreenY(rightUserGiftTop));
				} else if (eventSet.get(i) == farIndex) {
					ImageLoader.getInstance().displayImage(playerId, rightUserGiftTop);
				} else if (eventSet.get(i) == leftIndex) {
					flagsDS[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(rightUserGiftTop);
					layoutParams2.topMargin = getScreenY(rightUserGiftTop);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					ImageLoader.getInstance().displayImage(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(rightUserGiftTop), 0.0f, getScreenY(seat1Gift) - getScreenY(rightUserGiftTop));
				} else if (eventSet.get(i) == rightIndex) {
					flagsDU[rightIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(rightUserGiftTop);
					layoutParams3.topMargin = getScreenY(rightUserGiftTop);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					ImageLoader.getInstance().displayImage(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(discardCardImage) - getScreenX(rightUserGiftTop), 0.0f, getScreenY(discardCardImage) - getScreenY(rightUserGiftTop));
				} else if (eventSet.get(i) == playerIndex) {
					flagsDV[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(rightUserGiftTop);
					layoutParams4.topMargin = getScreenY(rightUserGiftTop);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					ImageLoader.getInstance().displayImage(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(rightUserGiftTop), 0.0f, getScreenY(bottomUserGift) - getScreenY(rightUserGiftTop));
				}
			}
		} else if (fromIndex == rightIndex) {
			for (int i = 0; i < eventSet.size(); i++) {
				int evt = eventSet.get(i).intValue();
				if (evt == playerIndex) {
					flagsDT[playerIndex] = true;
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams1.leftMargin = getScreenX(discardCardImage);
					layoutParams1.topMargin = getScreenY(discardCardImage);
					gift3Image.setVisibility(ImageView.VISIBLE);
					gift3Image.setLayoutParams(layoutParams1);
					ImageLoader.getInstance().displayImage(playerId, gift3Image);
					animGiftLeft = new TranslateAnimation(0.0f, getScreenX(bottomUserGift) - getScreenX(discardCardImage), 0.0f, getScreenY(bottomUserGift) - getScreenY(discardCardImage));
				} else if (evt == topIndex) {
					flagsDS[topIndex] = true;
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams2.leftMargin = getScreenX(discardCardImage);
					layoutParams2.topMargin = getScreenY(discardCardImage);
					gift1Image.setVisibility(ImageView.VISIBLE);
					gift1Image.setLayoutParams(layoutParams2);
					ImageLoader.getInstance().displayImage(playerId, gift1Image);
					animGiftBottom = new TranslateAnimation(0.0f, getScreenX(rightUserGift) - getScreenX(discardCardImage), 0.0f, getScreenY(rightUserGift) - getScreenY(discardCardImage));
				} else if (evt == leftIndex) {
					flagsDU[leftIndex] = true;
					FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams3.leftMargin = getScreenX(discardCardImage);
					layoutParams3.topMargin = getScreenY(discardCardImage);
					gift4Image.setVisibility(ImageView.VISIBLE);
					gift4Image.setLayoutParams(layoutParams3);
					ImageLoader.getInstance().displayImage(playerId, gift4Image);
					animGiftTop = new TranslateAnimation(0.0f, getScreenX(seat1Gift) - getScreenX(discardCardImage), 0.0f, getScreenY(seat1Gift) - getScreenY(discardCardImage));
				} else if (evt == farIndex) {
					flagsDV[farIndex] = true;
					FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(sz, sz, 51);
					layoutParams4.leftMargin = getScreenX(discardCardImage);
					layoutParams4.topMargin = getScreenY(discardCardImage);
					gift2Image.setVisibility(ImageView.VISIBLE);
					gift2Image.setLayoutParams(layoutParams4);
					ImageLoader.getInstance().displayImage(playerId, gift2Image);
					animGiftRight = new TranslateAnimation(0.0f, getScreenX(rightUserGiftTop) - getScreenX(discardCardImage), 0.0f, getScreenY(rightUserGiftTop) - getScreenY(discardCardImage));
				} else if (evt == rightIndex) {
					ImageLoader.getInstance().displayImage(playerId, discardCardImage);
				}
			}
		}
		// The 500 ms duration must match the 500 ms postDelayed below, and setFillAfter keeps each
		// image at its target seat until that delayed task clears it. Changing one timing without
		// the other cuts the flight short or leaves the image parked at its target.
		if (animGiftBottom != null) {
			animGiftBottom.setDuration(500L);
			animGiftBottom.setFillAfter(true);
			gift1Image.startAnimation(animGiftBottom);
		}
		if (animGiftLeft != null) {
			animGiftLeft.setDuration(500L);
			animGiftLeft.setFillAfter(true);
			gift3Image.startAnimation(animGiftLeft);
		}
		if (animGiftTop != null) {
			animGiftTop.setDuration(500L);
			animGiftTop.setFillAfter(true);
			gift4Image.startAnimation(animGiftTop);
		}
		if (animGiftRight != null) {
			animGiftRight.setDuration(500L);
			animGiftRight.setFillAfter(true);
			gift2Image.startAnimation(animGiftRight);
		}
		// after the flight, hide the moving images and show the image on each receiving seat
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				// This hands the view work to the UI thread whichever looper the Handler was
				// posted on.
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (gift1Image.getAnimation() != null) {
							gift1Image.clearAnimation();
						}
						if (gift3Image.getAnimation() != null) {
							gift3Image.clearAnimation();
						}
						if (gift4Image.getAnimation() != null) {
							gift4Image.clearAnimation();
						}
						if (gift2Image.getAnimation() != null) {
							gift2Image.clearAnimation();
						}
						gift1Image.setVisibility(ImageView.GONE);
						gift3Image.setVisibility(ImageView.GONE);
						gift4Image.setVisibility(ImageView.GONE);
						gift2Image.setVisibility(ImageView.GONE);
						// The -1 check keeps an unassigned seat from indexing the five-slot flag
						// arrays. Any of the four flags marks the seat as a receiver.
						if (playerIndex != -1 && (flagsDS[playerIndex] || flagsDT[playerIndex] || flagsDU[playerIndex] || flagsDV[playerIndex])) {
							ImageLoader.getInstance().displayImage(playerId, bottomUserGift);
						}
						if (leftIndex != -1 && (flagsDS[leftIndex] || flagsDT[leftIndex] || flagsDU[leftIndex] || flagsDV[leftIndex])) {
							ImageLoader.getInstance().displayImage(playerId, seat1Gift);
						}
						if (topIndex != -1 && (flagsDS[topIndex] || flagsDT[topIndex] || flagsDU[topIndex] || flagsDV[topIndex])) {
							ImageLoader.getInstance().displayImage(playerId, rightUserGift);
						}
						if (rightIndex != -1 && (flagsDS[rightIndex] || flagsDT[rightIndex] || flagsDU[rightIndex] || flagsDV[rightIndex])) {
							ImageLoader.getInstance().displayImage(playerId, discardCardImage);
						}
						if (farIndex != -1 && (flagsDS[farIndex] || flagsDT[farIndex] || flagsDU[farIndex] || flagsDV[farIndex])) {
							ImageLoader.getInstance().displayImage(playerId, rightUserGiftTop);
						}
					}
				});
			}
		}, 500L);
	}


	/**
	 * Undo, undo-all and auto are enabled only once cards are canSort. Sort is enabled only when no
	 * card is selected. Disabling switches all of them to the greyed drawables and shows the
	 * progress bar unless seatIndex is 13.
	 */
	void setButtonsState(boolean enabled, int seatIndex) {
		if (enabled) {
			if (canSort) {
				undoButton.setEnabled(true);
				undoAllButton.setEnabled(true);
				autoButton.setEnabled(true);
				autoButton.setBackgroundResource(R.drawable.btnauto);
				undoAllButton.setBackgroundResource(R.drawable.undoall);
				undoButton.setBackgroundResource(R.drawable.btnundo);
				centerProgress.setVisibility(View.GONE);
			}
			if (countSelected() == 0) {
				setSortButton(true, true);
			}
		} else {
			setSortButton(false, false);
			undoButton.setEnabled(false);
			undoAllButton.setEnabled(false);
			autoButton.setEnabled(false);
			autoButton.setBackgroundResource(R.drawable.btnauto2);
			undoAllButton.setBackgroundResource(R.drawable.undoall2);
			undoButton.setBackgroundResource(R.drawable.btnundo2);
			if (seatIndex != 13) {
				centerProgress.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * key is compared with String.equals, so a null key returns false, while a null element in
	 * cardKeys throws.
	 */
	private boolean containsCardKey(String key) {
		for (int idx = 0; idx < cardKeys.size(); idx++) {
			if (cardKeys.get(idx).equals(key)) {
				return true;
			}
		}
		return false;
	}


	// true when the row has `needed` empty slots in a row starting at startCol
	private boolean hasEmptySlots(int row, int startCol, int needed) {
		int emptyCount = 0;
		// The scan stops at the first non-empty slot and never looks past column 21. When needed
		// is zero or less it can never return true. An exception at one column is logged, and the
		// scan moves to the next column without counting it.
		for (; startCol < 22; startCol++) {
			try {
				// For an empty boardSnapshot array this check is false, so the method returns false at
				// once.
				if (boardSnapshot.length > 0 && boardSnapshot[row][startCol].equals("")) {
					if (++emptyCount == needed) {
						return true;
					}
					continue;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	/**
	 * Groups are stretches of non-empty slots ended by an empty slot. The grid is valid only if at
	 * least one group exists and every group passes; an empty grid returns false.
	 */
	private boolean isValidMeldGrid() {
		ArrayList groups = new ArrayList<>();
		ArrayList currentSet = new ArrayList<>();
		boolean anyValid = false;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 22; col++) {
				if (!boardLastCards[row][col].equals("")) {
					currentSet.add(boardLastCards[row][col].toString());
				} else if (currentSet.size() > 0) {
					groups.add(currentSet);
					currentSet = new ArrayList<>();
				}
			}
		}
		if (groups.size() > 0) {
			int idx = 0;
			anyValid = false;
			while (idx < groups.size()) {
				// && binds tighter than ||, so a group fails when it has fewer than three cards,
				// more than one joker, or passes neither run check.
				if (((ArrayList) groups.get(idx)).size() < 3 || countJokers((ArrayList) groups.get(idx)) > 1
						|| !isValidRun((ArrayList) groups.get(idx)) && !isRun((ArrayList) groups.get(idx))) {
					return false;
				}
				idx++;
				anyValid = true;
			}
		}
		return anyValid;
	}


	/**
	 * This rebuilds meldGroups as a side effect, even when it returns false. Groups end at an
	 * empty slot or at column 21, so a meld never spans two rows. A board with no cards returns
	 * false.
	 */
	final boolean isValidMeldBoard() {
		meldGroups = new ArrayList<ArrayList<String>>();
		ArrayList<String> currentSet = new ArrayList<String>();
		boolean anyValid = false;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 22; col++) {
				if (!boardCards[row][col].equals("")) {
					currentSet.add(boardCards[row][col]);
				} else {
					if (currentSet.size() > 0) {
						meldGroups.add(currentSet);
					}
					currentSet = new ArrayList<String>();
				}
				if (col == 21) {
					if (currentSet.size() > 0) {
						meldGroups.add(currentSet);
					}
					currentSet = new ArrayList<String>();
				}
			}
		}
		if (meldGroups.size() > 0) {
			int idx = 0;
			anyValid = false;
			while (idx < meldGroups.size()) {
				if (meldGroups.get(idx).size() < 3 || !isValidRun(meldGroups.get(idx)) && !isRun(meldGroups.get(idx))) {
					return false;
				}
				idx++;
				anyValid = true;
			}
		}
		return anyValid;
	}


	/**
	 * Only neighbours are compared, so a duplicate is found only if sortCards puts cards with
	 * equal stripped values next to each other.
	 */
	private boolean hasDuplicateRank(ArrayList<String> cardList) {
		ArrayList<String> sorted = sortCards(cardList, true);
		for (int idx = 0; idx < sorted.size() - 1; idx++) {
			if (stripCardSuffix(sorted.get(idx)).equals(stripCardSuffix(sorted.get(idx + 1)))) {
				return true;
			}
		}
		return false;
	}


	/**
	 * A run needs three or more cards, at most one joker and one suit. After any joker is placed
	 * by arrangeJokers, each card must be exactly one rank above the previous one.
	 */
	private static boolean isValidRun(ArrayList<String> cards) {
		if (cards.size() < 3) return false;
		if (countJokers(cards) > 1) return false;
		// toHighAce results are written into this copy, never into the caller's list.
		ArrayList<String> copy = new ArrayList<String>();
		for (int i = 0; i < cards.size(); i++) {
			copy.add(cards.get(i));
		}
		if (!isSameSuit(copy)) return false;
		ArrayList<String> arranged = copy;
		if (countJokers(arranged) == 1) {
			arranged = arrangeJokers(arranged);
		}
		// an ace after queen and king counts as the high ace
		if (hasQueenAndKing(arranged) && containsAce(arranged)) {
			for (int i = 0; i < arranged.size(); i++) {
				// Every rank-1 card is raised, not only the last one in the list.
				if (getCardRank(arranged.get(i)) == 1) {
					arranged.set(i, toHighAce(arranged.get(i)));
				}
			}
		}
		int jokerCount = countJokers(arranged);
		// A joker still present after arrangeJokers fails the run, so a one-joker run is valid
		// only if arrangeJokers replaces it.
		if (jokerCount > 0) return false;
		int consecutive = 0;
		// Only ascending neighbours count, so order matters. For example, 5,6,7 gives 2 + 1 = 3,
		// which equals the size and passes, while 5,7,6 gives 1 + 1 = 2 and fails.
		for (int i = 0; i < arranged.size() - 1; i++) {
			if (getCardRank(arranged.get(i)) + 1 == getCardRank(arranged.get(i + 1))) {
				consecutive++;
			}
		}
		return consecutive + 1 == arranged.size();
	}


	/**
	 * A joker in first place takes its suit from the second card, so a list starting with a joker
	 * needs at least two cards. A joker matches any suit, and an empty list throws.
	 */
	private static boolean isSameSuit(ArrayList<String> list) {
		String prevSuit;
		if (getCardSuit(list.get(0)).equals("j")) {
			prevSuit = getCardSuit(list.get(1));
		} else {
			prevSuit = getCardSuit(list.get(0));
		}
		String currSuit;
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			currSuit = getCardSuit(list.get(i));
			flag = currSuit.equals(prevSuit) || currSuit.equals("j");
			if (!flag) {
				return false;
			}
		}
		return flag;
	}


	/**
	 * Orders cards by rank only. Jokers rank 0, so they sort ahead of every numbered card.
	 */
	final class CardValueComparator implements Comparator<Object> {

		private CardValueComparator() {
		}

		@Override
		public final int compare(Object obj, Object obj1) {
			String s = (String) obj;
			String s1 = (String) obj1;
			return getCardRank(s).compareTo(getCardRank(s1));
		}

	}


	/**
	 * Accepts three or four cards of equal rank in differing suits, with at most one joker.
	 * Anything isSequence accepts is rejected first. Example: c-5, j, f-5 puts c-5 and the joker
	 * in set, and 2 + 1 equals 3 cards, so it passes.
	 */
	private boolean isRun(ArrayList<String> list) {
		ArrayList<String> cardList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			cardList.add(list.get(i));
		}
		ArrayList<String> set = new ArrayList<String>();
		ArrayList<String> run= new ArrayList<String>();
		ArrayList<String> joker = new ArrayList<String>();
		
		if (cardList.size() > 4) {
			return false;
		}
		if (countJokers(cardList) >= 2) {
			return false;
		}
		if (isValidRun(cardList) == true) {
			return false;
		}
		for (int i = 0; i < cardList.size(); i++) {
			if (!cardList.get(i).contains("j")) {
				run.add(cardList.get(i));
			}else {
				joker.add(cardList.get(i));
			}
		}
		// Only adjacent non-joker pairs are compared, so the cards are expected to arrive grouped
		// by rank.
		for (int i = 0; i < run.size()-1; i++) {
			String prevSuit = getCardSuit(run.get(i));
			String currSuit = getCardSuit(run.get(i+1));
			if (!prevSuit.equals(currSuit)) {
				if(getCardRank(run.get(i))==getCardRank(run.get(i+1))) {
					set.add(run.get(i));
				}
			}
		}
		if (joker.size()>0) {
			for (int i = 0; i < joker.size(); i++) {
				set.add(joker.get(i));
			}
		}

		if(set.size()+1 == cardList.size()) {
			return true;
		}else if(set.size() == (cardList.size())-1 && set.size()>=2) {
			return true;
		}else {
			return false;
		}
	}


	/**
	 * Selected cards use the drawable "card_select_<suit>_<rank>", and every joker shares
	 * card_select_j_1. A name without "-" is looked up as the drawable name itself.
	 */
	private void setCardImage(boolean selected, int index) {
		if (selected == true) {
			ImageView img = cardViews[index];
			String card = handCards.get(index);
			if (card.contains("-")) {
				if (card.contains("j")) {
					card = "card_select_j_1";
				} else {
					String[] temp = card.split("-");
					card = "card_select_" + temp[0] + "_" + temp[1];
				}
			}
			img.setBackgroundResource(getResources().getIdentifier(card, "drawable", getPackageName()));
		} else {
			cardViews[index].setBackgroundResource(getCardResId(handCards.get(index)));
		}
	}


	/**
	 * pickedDiscardCard must be non-null here. Every path that accepts the discard clears the draw, meld
	 * and drop flags and ends the turn. Only the first hand entry equal to card is removed, so a
	 * duplicate stays in hand.
	 */
	private void discardCard(String card, boolean makeChanges) {
		if (pickedDiscardCard.equals(card)) {
			showMessage("You can't discard card which taken from open deck or swiped.");
			for (int i = 0; i < cardSelected.length; i++) {
				cardSelected[i] = false;
			}
			layoutHand();
			setPileVisibility(false, false);
		} else {
			boolean validBoard = isValidMeldBoard();
			if (validBoard) {
				JSONArray handArr = buildHandJson();
				// Only modes 1 and 2 send anything on a valid board; any other mode leaves the
				// turn open.
				if (config.session.gameMode == 2) {
					// Before the first accepted spread, the board's groups are scored against the
					// 30-point opening rule. Once it is met, allowReturnToHand is cleared and
					// later discards skip this check.
					if (allowReturnToHand) {
						roundCount = 0;
						meldGroups = new ArrayList<ArrayList<String>>();
						ArrayList<String> lstValue = new ArrayList<String>();
						// Cells are read row by row across the 8 x 22 board. Each empty cell
						// closes the current group, and only groups of three or more cards are
						// scored.
						for (int i = 0; i < 8; i++) {
							for (int j = 0; j < 22; j++) {
								if (!boardLastCards[i][j].equals("")) {
									lstValue.add(boardLastCards[i][j].toString());
								} else {
									if (lstValue.size() > 2) {
										meldGroups.add(lstValue);
									}
									lstValue = new ArrayList<String>();
								}
							}
						}
						if (meldGroups.size() > 0) {
							for (int k = 0; k < meldGroups.size(); k++) {
								if (isValidRun(meldGroups.get(k)) || isRun(meldGroups.get(k))) {
									roundCount += calculateScore(meldGroups.get(k));
								}
							}
						}
						// Below 30 points, the discard passes only when placedCards is empty, and
						// it is then sent with initDelt 0.
						if (roundCount < 30) {
							if (!isValidMeldGrid()) {
								if (placedCards.size() > 0) {
									Logger.log("<<<< we cant menipilate 222222");
									showMessage("we can't manipulate before your first meld");
									for (int i = 0; i < cardSelected.length; i++) {
										cardSelected[i] = false;
									}
									layoutHand();
									setPileVisibility(false, false);
								} else {
									try {
										selectedCard = card;
										canMeld = false;
										dropAllowed = false;
										canDraw2 = false;
										setPileVisibility(false, false);
										for (int i = 0; i < cardSelected.length; i++) {
											cardSelected[i] = false;
										}
										JSONObject json = new JSONObject();
										json.put("c", handArr);
										json.put("uIndex", playerIndex);
										json.put("initDelt", 0);
										MessageSender.send(json, "SB");
										showLoader(true);
										if (makeChanges) {
											discardImage.setBackgroundResource(getCardResId(card));
											discardImage.setVisibility(View.VISIBLE);
											bunchFaceUpCards.setVisibility(View.GONE);
											for (int i = 0; i < handCards.size(); i++) {
												if (handCards.get(i).equals(card)) {
													handCards.remove(i);
													break;
												}
											}
											layoutHand();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								showMessage("You have to Spread at least 30 points for the initial spread");
								for (int i = 0; i < cardSelected.length; i++) {
									cardSelected[i] = false;
								}
								layoutHand();
								setPileVisibility(false, false);
							}
						} else {
							Logger.log("<<<HIT:" + isMeldValid());
							// With 30 or more points, every group must also pass isMeldValid
							// before the discard is sent with initDelt 1.
							if (isMeldValid()) {
								try {
									selectedCard = card;
									canMeld = false;
									dropAllowed = false;
									canDraw2 = false;
									setPileVisibility(false, false);
									for (int i = 0; i < cardSelected.length; i++) {
										cardSelected[i] = false;
									}
									JSONObject json = new JSONObject();
									json.put("c", handArr);
									json.put("uIndex", playerIndex);
									json.put("initDelt", 1);
									MessageSender.send(json, "SB");
									showLoader(true);
									if (makeChanges) {
										discardImage.setBackgroundResource(getCardResId(card));
										discardImage.setVisibility(View.VISIBLE);
										bunchFaceUpCards.setVisibility(View.GONE);
										for (int i = 0; i < handCards.size(); i++) {
											if (handCards.get(i).equals(card)) {
												handCards.remove(i);
												break;
											}
										}
										layoutHand();
									}
									allowReturnToHand = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Logger.log("<<<< we cant menipilate 11111");
								showMessage("we can't manipulate before your first meld");
								for (int i = 0; i < cardSelected.length; i++) {
									cardSelected[i] = false;
								}
								layoutHand();
								setPileVisibility(false, false);
							}
						}
					} else {
						try {
							selectedCard = card;
							canMeld = false;
							dropAllowed = false;
							canDraw2 = false;
							setPileVisibility(false, false);
							for (int i = 0; i < cardSelected.length; i++) {
								cardSelected[i] = false;
							}
							JSONObject json = new JSONObject();
							json.put("c", handArr);
							json.put("uIndex", playerIndex);
							json.put("initDelt", 1);
							MessageSender.send(json, "SB");
							showLoader(true);
							if (makeChanges) {
								discardImage.setBackgroundResource(getCardResId(card));
								discardImage.setVisibility(View.VISIBLE);
								bunchFaceUpCards.setVisibility(View.GONE);
								for (int i = 0; i < handCards.size(); i++) {
									if (handCards.get(i).equals(card)) {
										handCards.remove(i);
										break;
									}
								}
								layoutHand();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (config.session.gameMode == 1) {
					try {
						selectedCard = card;
						canMeld = false;
						dropAllowed = false;
						canDraw2 = false;
						setPileVisibility(false, false);
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
						JSONObject json = new JSONObject();
						json.put("c", handArr);
						json.put("uIndex", playerIndex);
						MessageSender.send(json, "SB");
						showLoader(true);
						if (makeChanges) {
							discardImage.setBackgroundResource(getCardResId(card));
							discardImage.setVisibility(View.VISIBLE);
							bunchFaceUpCards.setVisibility(View.GONE);
							for (int i = 0; i < handCards.size(); i++) {
								if (handCards.get(i).equals(card)) {
									handCards.remove(i);
									break;
								}
							}
							layoutHand();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any card in boardLastCards means the player has started a spread that the board
				// check rejected.
				if (countSpreadCards() > 0) {
					if (makeChanges) {
						layoutHand();
					}
					showMessage("Invalid spread, Please make valid spread");
					for (int i = 0; i < cardSelected.length; i++) {
						cardSelected[i] = false;
					}
					layoutHand();
					setPileVisibility(false, false);
				} else {
					Logger.log("<<<<<<EMITCARD 88");
					if (validBoard) {
						dropAllowed = false;
						canMeld = false;
						canDraw2 = false;
						JSONObject json = new JSONObject();
						try {
							json.put(JsonKeys.discardedCard, card);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showLoader(true);
						MessageSender.send(json, MessageTypes.tcodCode);
						setPileVisibility(false, false);
						if (makeChanges) {
							discardImage.setBackgroundResource(getCardResId(card));
							discardImage.setVisibility(View.VISIBLE);
							bunchFaceUpCards.setVisibility(View.GONE);
							for (int i = 0; i < handCards.size(); i++) {
								if (handCards.get(i).equals(card)) {
									handCards.remove(i);
									break;
								}
							}
							layoutHand();
						}
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
					} else if (isHandEmpty()) {
						dropAllowed = false;
						canMeld = false;
						canDraw2 = false;
						JSONObject json = new JSONObject();
						try {
							json.put(JsonKeys.discardedCard, card);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showLoader(true);
						MessageSender.send(json, MessageTypes.tcodCode);
						setPileVisibility(false, false);
						if (makeChanges) {
							discardImage.setBackgroundResource(getCardResId(card));
							discardImage.setVisibility(View.VISIBLE);
							bunchFaceUpCards.setVisibility(View.GONE);
							for (int i = 0; i < handCards.size(); i++) {
								if (handCards.get(i).equals(card)) {
									handCards.remove(i);
									break;
								}
							}
							layoutHand();
						}
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
					} else {
						if (makeChanges) {
							layoutHand();
						}
						showMessage("Invalid spread, Please make valid spread");
						for (int i = 0; i < cardSelected.length; i++) {
							cardSelected[i] = false;
						}
						layoutHand();
						setPileVisibility(false, false);
					}
				}
			}
		}
	}


	/**
	 * Every group of cards on the board must have at least three cards and must not
	 * touch a card in the same row of boardCards.
	 */
	private boolean isMeldValid() {
		ArrayList<String> uniSpread = new ArrayList<String>();
		Logger.log("<<<<hit card :" + Arrays.deepToString(boardLastCards));
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 22; j++) {
				if (!boardLastCards[i][j].equals("")) {
					uniSpread.add(boardLastCards[i][j].toString());
				} else {
					// A group of one or two cards makes the whole board invalid. Zero just means
					// two empty cells in a row.
					if (uniSpread.size() != 2 && uniSpread.size() != 1) {
						if (uniSpread.size() >= 3) {
							// The cell just before the group. Example: a group in columns 3 to 5
							// closes at j = 6, giving 6 - 3 - 1 = 2.
							int backInd = j - uniSpread.size() - 1;
							if (backInd >= 0) {
								if (!boardCards[i][backInd].equals("")) {
									return false;
								}
							}
							if (!boardCards[i][j].equals("")) {
								return false;
							}
						}
						uniSpread = new ArrayList<String>();
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}


	/**
	 * True only when every cell of boardCards is the empty string. Cells must never be null.
	 */
	private boolean isHandEmpty() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 22; j++) {
				if (!boardCards[i][j].equals("")) {
					return false;
				}
			}
		}
		return true;
	}


	private int countSpreadCards() {
		int count = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 22; j++) {
				if (!boardLastCards[i][j].equals("")) {
					count++;
				}

			}
		}
		return count;
	}


	/**
	 * Each board card is sent with a flat slot number "tn" = row * 22 + column, so row 2, column 5
	 * gives 49. Returns null if building the array fails.
	 */
	final JSONArray buildHandJson() {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray();
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 22; j++) {
					if (!boardCards[i][j].equals("")) {
						String card = boardCards[i][j];
						JSONObject obj = new JSONObject();
						obj.put("tn", i * 22 + j);
						obj.put("c", card);
						jsonArray.put(obj);
					}
				}
			}
			return jsonArray;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Drops the third dash part, so "c-5-1" becomes "c-5". Names with two or four parts are
	 * returned unchanged.
	 */
	private static String stripCardSuffix(String card) {
		if (card.contains("-")) {
			String[] parts = card.split("-");
			if (parts.length == 3) {
				card = parts[0] + "-" + parts[1];
			}
		}
		return card;
	}


	private static int countJokers(ArrayList<String> list) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).contains("j")) {
				count++;
			}
		}
		return count;
	}


	/**
	 * Any name containing "j" counts as a joker. Otherwise the part after the first dash must be
	 * numeric, or Integer.valueOf throws.
	 */
	private static Integer getCardRank(String card) {
		if (card.contains("j")) {
			return 0;
		} else {
			String[] parts = card.split("-");
			return Integer.valueOf(parts[1]);
		}
	}


	private static String getCardSuit(String card) {
		if (card.contains("j")) {
			return "j";
		} else {
			String[] parts = card.split("-");
			return parts[0];
		}
	}


	private int countSelected() {
		int count = 0;
		for (int i = 0; i < cardSelected.length; i++) {
			if (cardSelected[i])
				count++;
		}
		return count;
	}


	/**
	 * Sorts by suit (c, f, jokers, k, l) when sortGroup is set, else by rank.
	 */
	private ArrayList<String> sortCards(ArrayList<String> handCards, boolean sortGroup) {
		ArrayList<String> tempCardName = new ArrayList<String>();
		if(sortGroup==true) {
			Collections.sort(handCards);
			ArrayList<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < handCards.size(); i++) {
				if (handCards.get(i).startsWith("c")) {
					// The name's digits are joined into one number so that rank then copy digit
					// sort together. Example: "c-12-1" becomes 121 and is rebuilt as "c-12-1",
					// while "c-5-1" becomes 51. The copy index must be a single digit for this
					// rebuild to hold.
					order.add(Integer.valueOf(handCards.get(i).replace("-", "").replace("c", "").replace("__Blank", "")));
				}
			}
			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("c-" + objStr);

			}
			order = new ArrayList<Integer>();
			for (int i = 0; i < handCards.size(); i++) {
				if (handCards.get(i).startsWith("f")) {
					order.add(Integer.valueOf(
							handCards.get(i).replace("-", "").replace("f", "").replace("__Blank", "")));
				}
			}
			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("f-" + objStr);

			}
			for (int i = 0; i < handCards.size(); i++) {
				if (handCards.get(i).contains("j")) {
					tempCardName.add(handCards.get(i));
				}
			}
			order = new ArrayList<Integer>();
			for (int i = 0; i < handCards.size(); i++) {
				if (handCards.get(i).startsWith("k")) {
					order.add(Integer.valueOf(
							handCards.get(i).replace("-", "").replace("k", "").replace("__Blank", "")));
				}
			}
			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("k-" + objStr);

			}
			order = new ArrayList<Integer>();
			for (int i = 0; i < handCards.size(); i++) {
				if (handCards.get(i).startsWith("l")) {
					order.add(Integer.valueOf(
							handCards.get(i).replace("-", "").replace("l", "").replace("__Blank", "")));
				}
			}

			Collections.sort(order);
			for (int i = 0; i < order.size(); i++) {
				String objStr = String.valueOf(order.get(i));
				int length = objStr.length();
				int index = 1;
				if (length == 3) {
					index = 2;
					objStr = objStr.substring(0, index) + "-" + objStr.charAt(index);
				} else {
					objStr = objStr.charAt(0) + "-" + objStr.charAt(index);
				}
				tempCardName.add("l-" + objStr);
			}
		} else {
			try {
				// Sort list using CardValueComparator
				Collections.sort(handCards, new CardValueComparator());
			}catch (Exception e) {
				e.printStackTrace();
			}
			tempCardName.addAll(handCards);
		}
		return tempCardName;
	}


	/**
	 * Get slot width for given card count
	 */
	private int getSlotWidth(int cardCount) { 
		if (cardCount == 15) {
			return (5 * config.screenHeight) / 1280;
		} else if (cardCount == 14) {
			return (10 * config.screenHeight) / 1280;
		} else if (cardCount == 13) {
			return (50 * config.screenHeight) / 1280;
		} else if (cardCount == 12) {
			return (80 * config.screenHeight) / 1280;
		} else if (cardCount == 11) {
			return (110 * config.screenHeight) / 1280;
		} else if (cardCount == 10) {
			return (140 * config.screenHeight) / 1280;
		} else if (cardCount == 9) {
			return (170 * config.screenHeight) / 1280;
		} else if (cardCount == 8) {
			return (200 * config.screenHeight) / 1280;
		} else if (cardCount == 7) {
			return (230 * config.screenHeight) / 1280;
		} else if (cardCount == 6) {
			return (260 * config.screenHeight) / 1280;
		} else if (cardCount == 5) {
			return (290 * config.screenHeight) / 1280;
		} else if (cardCount == 4) {
			return (310 * config.screenHeight) / 1280;
		} else if (cardCount == 3) {
			return (340 * config.screenHeight) / 1280;
		} else if (cardCount == 2) {
			return (370 * config.screenHeight) / 1280;
		} else if (cardCount == 1) {
			return (400 * config.screenHeight) / 1280;
		} else {
			return (212 * config.screenHeight) / 1280;
		}
	}


	
	/**
	 * Layout all cards in hand at initial position
	 */
	final void layoutHand() {
		try {
			if (handCards.size() <= 0) {
				for (int i = 0; i < cardViews.length; i++) {
					cardViews[i].setVisibility(View.GONE);
				}
				return;
			}
			int slotWidth = getSlotWidth(cardCount);
			int xOffset = cardWidth / 4;
			// Each card short of cardCount shifts the whole hand right by a quarter card width.
			// The shift never goes negative.
			int gapCount = cardCount - handCards.size();

			if (gapCount < 0)
				gapCount = 0;

			int gapHeight = (70 * config.screenHeight) / 1280;

			if (handCards.size() > 0) {
				cardXPositions[0] = slotWidth + (gapCount * xOffset);
				// All 15 slots get a position, each 70/1280 of the screen height to the right of
				// the previous one, so the cards overlap.
				for (int j = 1; j < cardXPositions.length; j++) {
					cardXPositions[j] = cardXPositions[j - 1] + gapHeight;
				}
			}
			// hide all cardviews
			for (int j = 0; j < cardViews.length; j++) {

				if (cardViews[j].getAnimation() != null) {
					cardViews[j].clearAnimation();
				}

				cardViews[j].setVisibility(View.INVISIBLE);
				// Views are raised in index order so each card draws over the one before it.
				// backFrame is then raised above all of them.
				cardViews[j].bringToFront();

			}
			
			backFrame.bringToFront();
			for (int j = 0; j < cardSelected.length; j++) {
				cardSelected[j] = false;
			}
			selectedCards2.clear();
			for (int i = 0; i < handCards.size(); i++) {
				// set image
				if ((i < cardXPositions.length) && (i < 16)) {
					FrameLayout.LayoutParams params;
					params = new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.LEFT | Gravity.TOP);
					params.leftMargin = cardXPositions[i];
					params.topMargin = cardTopMargin;
					cardSelected[i] = false;
					setCardImage(cardSelected[i], i);
					cardViews[i].setLayoutParams(params);
					cardViews[i].setVisibility(View.VISIBLE);
				} else {
					break;
				}
			}
			refreshSelection(false, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Absolute screen coordinates, not positions within the parent layout.
	 */
	private static int getScreenX(ImageView img) {
		int[] arrayOfInt = new int[2];
		img.getLocationOnScreen(arrayOfInt);
		int i = arrayOfInt[0];
		return i;
	}


	private static int getScreenY(ImageView img) {
		int[] arrayOfInt = new int[2];
		img.getLocationOnScreen(arrayOfInt);
		int i = arrayOfInt[1];
		return i;
	}


	/**
	 * Animates a card picked by the player at the given seat, from the open
	 * pile (isbunch) or from the deck, to that player's seat. The seat's label
	 * shows the count the pick raised.
	 */
	private void animateDrawCard(final String card, final boolean isbunch,final int position) {
		updateScoreLabels();
		try {
			int px = 0, py = 0;

			// If position matches no seat index, px and py stay 0 and the card flies toward the
			// top-left corner. If two indices are equal, the first matching branch wins.
			if (position == leftIndex) {
				px = config.scaleHeight(545);
				py = config.scaleWidth(35);
			} else if (position == rightIndex) {
				px = config.scaleHeight(725);
				py = config.scaleWidth(35);
			} else if (position == farIndex) {
				px = config.scaleHeight(907);
				py = config.scaleWidth(35);
			} else if (position == topIndex) {
				px = config.scaleHeight(1088);
				py = config.scaleWidth(35);
			}

			if (isbunch) {
				FrameLayout.LayoutParams params;
				try {

					// The height comes from the 130-wide size before the width is cut to 112. For
					// example, screenHeight 1280 gives h=156 and w=112, and 1920 gives h=234 and
					// w=168.
					int w = config.screenHeight * 130 / 1280;
					int h = w * 156 / 130;
					w = config.screenHeight * 112 / 1280;

					params = new FrameLayout.LayoutParams(w, h, Gravity.LEFT
							| Gravity.TOP);
					params.topMargin = getScreenY(discardImage);
					params.leftMargin = getScreenX(discardImage);
					bunchFaceUpCards.setLayoutParams(params);

					try {

						bunchFaceUpCards
								.setBackgroundResource(getCardResId(card));

						if (bunchFaceUpCards.getAnimation() != null)
							bunchFaceUpCards.clearAnimation();
						bunchFaceUpCards.setVisibility(View.VISIBLE);
						bunchFaceUpCards.bringToFront();

						// TranslateAnimation offsets are relative to the view's laid-out spot, so
						// the start position is subtracted from the seat target. The extra 40 is
						// scaled by screenHeight/1280 on x and screenWidth/720 on y.
						int toX = px - getScreenX(discardImage)
								- (config.screenHeight * 40 / 1280);
						int toY = py - getScreenY(discardImage)
								- (config.screenWidth * 40 / 720);

						ScaleAnimation scaleAnim = new ScaleAnimation(1.000f,
								0.500f, 1.000f, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f);
						scaleAnim.setDuration(500);
						scaleAnim.setFillAfter(false);

						TranslateAnimation anim = createTranslate(toX, toY);

						AnimationSet set = new AnimationSet(true);
						set.addAnimation(scaleAnim);
						set.addAnimation(anim);
						bunchFaceUpCards.startAnimation(set);

						// The 500 ms delay matches the 500 ms scale and translate. Because
						// fill-after is off, the view is hidden as soon as it snaps back.
						Handler handler = new Handler();
						android.os.Handler handler2 = handler;
						handler2.postDelayed(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										if (bunchFaceUpCards.getAnimation() != null)
											bunchFaceUpCards.clearAnimation();
										bunchFaceUpCards
												.setVisibility(View.GONE);

										// the pile now shows the card below the picked one
										if (discardCards.size() > 0) {
											// An empty pile falls back to the blank card image.
											String lastCard = discardCards
													.get(discardCards.size() - 1);
											discardImage
													.setBackgroundResource(getCardResId(lastCard));
										} else {
											discardImage
													.setBackgroundResource(R.drawable.blankcard);
										}

										// This refresh runs only after the animation. If setup
										// throws, it is never reached, because every exception is
										// logged and swallowed.
										layoutHand();
									}
								});
							}
						}, 500);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				FrameLayout.LayoutParams params;
				try {

					int w = config.screenHeight * 130 / 1280;
					int h = w * 156 / 130;
					w = config.screenHeight * 112 / 1280;

					params = new FrameLayout.LayoutParams(w, h, Gravity.LEFT
							| Gravity.TOP);
					params.topMargin = getScreenY(actionButton);
					params.leftMargin = getScreenX(actionButton);
					backCard.setLayoutParams(params);

					try {

						backCard.setBackgroundResource(R.drawable.card_2);

						if (backCard.getAnimation() != null)
							backCard.clearAnimation();
						backCard.setVisibility(View.VISIBLE);

						int x1 = getScreenX((View) actionButton);
						int y1 = getScreenY((View) actionButton);
						int x2 = (px - x1 - (config.screenHeight * 40 / 1280));
						int y2 = (py - y1 - (config.screenWidth * 40 / 720));

						ScaleAnimation scaleAnim = new ScaleAnimation(1.000f,
								0.500f, 1.000f, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f,
								Animation.RELATIVE_TO_SELF, 0.500f);
						scaleAnim.setDuration(500);
						scaleAnim.setFillAfter(false);

						TranslateAnimation anim = createTranslate(x2, y2);
						AnimationSet set = new AnimationSet(true);
						set.addAnimation(scaleAnim);
						set.addAnimation(anim);
						backCard.startAnimation(set);

						Handler handler = new Handler();
						Handler handler2 = handler;
						handler2.postDelayed(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										if (backCard.getAnimation() != null)
											backCard.clearAnimation();
										backCard.setVisibility(View.GONE);
										// The deck card is hidden before the hand refresh, so the
										// flying copy never overlaps the new hand.
										layoutHand();
									}
								});
							}
						}, 500);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	/** Animates the given card view onto the discard pile, then shows the card there. */
	private void animateCardToPile(final String card, final ImageView cardView) {
		try {
			// A full 360-degree turn ends in the card's original orientation.
			int angel = 360;
			int dur = 600;

			ScaleAnimation scaleAnim = new ScaleAnimation(1.000f, 1.000f,
					1.000f, 1.000f, Animation.RELATIVE_TO_SELF, 0.500f,
					Animation.RELATIVE_TO_SELF, 0.500f);
			scaleAnim.setDuration(dur);
			scaleAnim.setFillAfter(false);

			float pivotX = 0.5f;
			float pivotY = 0.5f;
			
			int x1 = getScreenX(cardView);
			int y1 = getScreenY(cardView);
			int x2 = getScreenX(discardImage);
			int y2 = getScreenY(discardImage);
			int offsetX = (config.screenHeight * 15 / 1280);
			int offsetY = (config.screenWidth * 15 / 720);

			// The translation is the pile position minus the card position, less a 15-unit offset
			// scaled like the 40-unit one above.
			x2 -= x1;
			x2 -= offsetX;
			y2 -= y1;
			y2 -= offsetY;
			TranslateAnimation anim = new TranslateAnimation(0, x2, 0, y2);
			anim.setDuration(dur);
			anim.setFillAfter(false);

			RotateAnimation rotateAnim = new RotateAnimation(0, angel,
					Animation.RELATIVE_TO_SELF, pivotX,
					Animation.RELATIVE_TO_SELF, pivotY);
			rotateAnim.setDuration(dur);
			rotateAnim.setFillAfter(false);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(rotateAnim);
			set.addAnimation(scaleAnim);
			set.addAnimation(anim);
			cardView.startAnimation(set);
			cardView.bringToFront();

			final String finalCard = card;

			// Show at pile after animation
			new Handler().postDelayed(new Runnable() {
				public void run() {
					discardImage
							.setBackgroundResource(getCardResId(finalCard));
					discardImage.setVisibility(View.VISIBLE);
					bunchFaceUpCards.setVisibility(View.GONE);
					layoutHand();
					canDraw2 = true;
					dispatchTouch = true;
					hasDrawn = false;

				}
			}, 600);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * True only if the chain has some card of rank 12 and some card of rank 13, wherever they sit.
	 * An empty chain gives false.
	 */
	private static boolean hasQueenAndKing(ArrayList<String> chain) {
		int c = 0, c2 = 0;
		for (int j = 0; j < chain.size(); j++) {
			if (getCardRank(chain.get(j)) == 12) {
				c = 1;
				break;
			}
		}

		for (int j = 0; j < chain.size(); j++) {
			if (getCardRank(chain.get(j)) == 13) {
				c2 = 1;
				break;
			}
		}

		if (c == 1 && c2 == 1)
			return true;
		else
			return false;
	}


	/**
	 * True if any card has rank 1. An empty chain gives false.
	 */
	private static boolean containsAce(ArrayList<String> chain) {
		int c = 0;
		for (int j = 0; j < chain.size(); j++) {
			if (getCardRank(chain.get(j)) == 1) {
				c = 1;
				break;
			}
		}

		if (c == 1)
			return true;
		else
			return false;
	}


	/** Animates a card discarded by the player at the given seat onto the discard pile. */
	private void animateDiscard(final String card, final int position) {
		try {
			int px = 0, py = 0;

			if (position == leftIndex) {
				px = (config.scaleHeight(545));
				py = (config.scaleWidth(35));
			} else if (position == rightIndex) {
				px = (config.scaleHeight(725));
				py = (config.scaleWidth(35));
			} else if (position == farIndex) {
				px = (config.scaleHeight(907));
				py = (config.scaleWidth(35));
			} else if (position == topIndex) {
				px = (config.scaleHeight(1088));
				py = (config.scaleWidth(35));
			}

			backCardRight.setBackgroundResource(getCardResId(card));

			if (backCardRight.getAnimation() != null)
				backCardRight.clearAnimation();
			backCardRight.setVisibility(View.VISIBLE);

			// The flying card is 10 scaled units larger than the cached card size and starts at
			// the seat position.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					cachedWidth + (int) (config.screenHeight * 10 / 1280),
					cachedHeight + (int) (config.screenWidth * 10 / 720),
					Gravity.LEFT | Gravity.TOP);
 
			params.leftMargin = px;
			params.topMargin = py;
			backCardRight.setLayoutParams(params);

			int angel = 360;
			int dur = 600;

			// The card grows to 1.2 times its size around its centre while it travels.
			ScaleAnimation scaleAnim = new ScaleAnimation(1.000f, 1.200f,
					1.000f, 1.200f, Animation.RELATIVE_TO_SELF, 0.500f,
					Animation.RELATIVE_TO_SELF, 0.500f);
			scaleAnim.setDuration(dur);
			scaleAnim.setFillAfter(false);

			int x1 = getScreenX((View) discardImage);
			int y1 = getScreenY((View) discardImage);
			float pivotX = 0.500f;
			float pivotY = 0.500f;
			// The card moves from the seat to the pile, so the delta is pile minus seat.
			int x2 = x1 - px;
			int y2 = y1 - py;
			TranslateAnimation anim1 = new TranslateAnimation(0, x2, 0, y2);
			anim1.setDuration(dur);
			anim1.setFillAfter(false);

			RotateAnimation anim2 = new RotateAnimation(0, angel,
					Animation.RELATIVE_TO_SELF, pivotX,
					Animation.RELATIVE_TO_SELF, pivotY);
			anim2.setDuration(dur);
			anim2.setFillAfter(false);

			AnimationSet set1 = new AnimationSet(true);

			set1.addAnimation(anim2);
			set1.addAnimation(scaleAnim);
			set1.addAnimation(anim1);

			backCardRight.startAnimation(set1);
			backCardRight.bringToFront();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (backCardRight.getAnimation() != null)
								backCardRight.clearAnimation();

							backCardRight.setVisibility(View.GONE);
							discardImage.setVisibility(View.VISIBLE);
							discardImage
									.setBackgroundResource(getCardResId(card));

						}
					});
				}
			}, 600);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sums getLeft up the parent chain until a direct child of the root. The result is relative to
	 * the root, ignores scroll and translation, and reads 0 before layout.
	 */
	private int getScreenX(View v) {
		return ((v.getParent() == v.getRootView()) ? v.getLeft() : v.getLeft()
				+ getScreenX((View) v.getParent()));
	}


	private int getScreenY(View v) {
		return ((v.getParent() == v.getRootView()) ? v.getTop() : v.getTop()
				+ getScreenY((View) v.getParent()));
	}


	/**
	 * The 500 ms duration must stay in step with the scale animations and the 500 ms postDelayed
	 * calls that hide the view.
	 */
	private static TranslateAnimation createTranslate(float toX, float toY) {
		TranslateAnimation ta = new TranslateAnimation(0, toX, 0, toY);
		ta.setDuration(500);
		ta.setFillAfter(false);
		return ta;
	}


	int getCardResId(String card) {
		// Returning 0 clears the view's background instead of setting an image.
		if (card.contains("Blank") || card.equals(""))
			return 0;

		String resName;
		// Any card containing both "-" and "j" maps to "j1". Otherwise "a-b" becomes "ab", and any
		// parts after the second are dropped.
		if (card.contains("-"))
			if (card.contains("j"))
				resName = "j1";
			else {
				String[] parts = card.split("-");
				resName = parts[0] + parts[1];
			}
		else if (card.contains("hit_border"))
			resName = "hit_border";
		else
			resName = card;
		// An unknown resource name yields 0.
		return getResources().getIdentifier(resName, "drawable",
				getPackageName());
	}


	void sendMessage(final String msg) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// Concatenating with "" shows a null message as the text "null" instead of
					// failing.
					dialogHelper.showMessage("" + msg);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	final void sendPing() {
		try {
			dialogHelper.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




    @Override
    public void onClick(View view)
    {
        // While actionLocked is true every click is dropped here, before any throttle runs. This
        // code only sets it, in the undo-all branch, so it stays locked until something else
        // clears it.
        if (actionLocked)
        {
            return;
        }
        if(view==discardImage)

        {
            // The discard image has its own 1000 ms throttle on lastClickTime. It then falls
            // through to the shared throttle below and matches no later branch, so a discard tap
            // also stamps lastTapTime and holds off other buttons for a second.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
            {

                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            if(canMeld && canSort)
            {
                // A discard needs exactly one selected card and a completed draw. The index check
                // keeps get() in range if the selection outlives a shrunken hand.
                if(countSelected() == 1 && hasDrawn && handCards.size()>0&&firstSelectedIndex()<handCards.size())
                {
                    discardCard(handCards.get(firstSelectedIndex()), false);
                }
                else if(countSelected() == 0 && discardCards.size()>0 && discardPileView.getVisibility()==View.VISIBLE && drawnThisTurn)
                {
                    drawnThisTurn=false;
                    showLoader(true);
                    MessageSender.send(new JSONObject(), MessageTypes.pftcCode);
                    setPileVisibility(false,false);
                }
            }
        }
        // This 1000 ms throttle is shared by every view. lastTapTime is updated before the
        // blockButtons and menu checks, so a dropped tap still blocks the next tap on any button
        // for a second. elapsedRealtime is monotonic, so wall-clock changes do not affect it.
        if ((SystemClock.elapsedRealtime() - lastTapTime) < 1000)
        {
            return;
        }
        lastTapTime = SystemClock.elapsedRealtime();
        // blockButtons affects only the back, rate and notification buttons. Every other view is
        // still handled.
        if(blockButtons&&(view==backButton||view==rateButton||view==notificationButton))
        {
            return;
        }
        // While the menu is open, the table's own buttons are ignored
        if(backFrame.getVisibility()==View.VISIBLE&&(view==backButton||view==rateButton||view==notificationButton||view==chatButton||view==sortButton||view==seat1Gift||view==rightUserGift||view==bottomUserGift||view==leftUserImage2
                ||view==rightUserImage||view==bottomUserImage||view==discardImage||view==actionButton||view==undoButton||view==undoAllButton||view==autoButton))
        {
            return;
        }
        if (view == bottomTimer2)
        {
            extraTimeShown=true;
            // Clearing a running show animation before GONE lets the hide animation start cleanly
            // instead of competing with it.
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(slideInLeftAnim);

            // dialogGc is a field and is replaced on each tap, so only the most recent dialog is
            // reachable through it.
            dialogGc = new Dialog(PlayingActivity.this,R.style.Theme_Transparent);
            dialogGc.setContentView(R.layout.activity_dialog);
            TextView dialogTitle = (TextView) dialogGc.findViewById(R.id.dialog_title);
            LinearLayout dialog_linear = (LinearLayout)dialogGc.findViewById(R.id.dialog_linear);
            dialog_linear.setVisibility(View.GONE);
            LinearLayout extraLinear = (LinearLayout)dialogGc.findViewById(R.id.extraLinear);
            extraLinear.setVisibility(View.VISIBLE);
            dialogTitle.setTypeface(config.boldTypeface);
            TextView dialogMessage = (TextView) dialogGc.findViewById(R.id.dialog_message);
            dialogMessage.setTypeface(config.boldTypeface);
            TextView dialogCancel = (TextView) dialogGc.findViewById(R.id.btnCancel);
            LinearLayout dialogTwo = (LinearLayout)dialogGc.findViewById(R.id.btnTwo);
            TextView txtOne = (TextView) dialogGc.findViewById(R.id.txtOne);
            TextView txtTwo = (TextView) dialogGc.findViewById(R.id.txtTwo);
            ImageView imgIcon = (ImageView)dialogGc.findViewById(R.id.chip_icon);
            txtOne.setTypeface(config.boldTypeface);
            txtTwo.setTypeface(config.boldTypeface);
            dialogCancel.setTypeface(config.boldTypeface);
            dialogTitle.setText("Extra 15 seconds?");
            dialogMessage.setText("Would you like to add 15 seconds time to your current turn?");
            // Text and layout sizes scale from a 1280 px height and 720 px width reference, with
            // integer division. For example, screenHeight 1920 gives a 1920*36/1280 = 54 px title,
            // and screenWidth 1080 gives a 1080*360/720 = 540 px frame height.
            dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*36/1280));
            dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*28)/1280);
            dialogCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
            txtOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
            txtTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);

            dialogMessage.setPadding(config.scaleHeight(10),0,config.scaleHeight(10),0);

            // Price of the extra time
            txtTwo.setText(" " + GameConfig.formatLargeNumber(config.tableValue*config.elapsedTime/100L));

            FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_frame1).getLayoutParams();
            lpt.height = ((config.screenWidth*360)/720);
            lpt.width = ((config.screenHeight*600)/1280);

            LinearLayout.LayoutParams lptline = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_line).getLayoutParams();
            lptline.height = ((config.screenWidth*8)/720);
            lptline.width = ((config.screenHeight*400)/1280);

            FrameLayout.LayoutParams lptmsg = (FrameLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_message).getLayoutParams();
            lptmsg.rightMargin = ((config.screenHeight*5)/1280);
            lptmsg.leftMargin = ((config.screenHeight*5)/1280);

            FrameLayout.LayoutParams lptextra = (FrameLayout.LayoutParams)dialogGc.findViewById(R.id.extraLinear).getLayoutParams();
            lptextra.bottomMargin = ((config.screenWidth*30)/720);

            LinearLayout.LayoutParams lply = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.btnCancel).getLayoutParams();
            lply.width = ((config.screenHeight*180)/1280);
            lply.height = ((config.screenWidth*60)/720);

            LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.btnTwo).getLayoutParams();
            lpl.width = ((config.screenHeight*180)/1280);
            lpl.height = ((config.screenWidth*60)/720);
            lpl.leftMargin = ((config.screenHeight*30)/1280);

            LinearLayout.LayoutParams lp1  = (LinearLayout.LayoutParams) imgIcon.getLayoutParams();
            lp1.height = lp1.width = config.scaleHeight(24);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_title).getLayoutParams();
            llp.topMargin = ((config.screenWidth*30)/720);

            // Cancel closes; Yes asks the server for the extra time (AT) (ExtraTimeCancelClickListener/ExtraTimeRequestClickListener).
            dialogCancel.setOnClickListener(new ExtraTimeCancelClickListener(PlayingActivity.this));
            dialogTwo.setOnClickListener(new ExtraTimeRequestClickListener(PlayingActivity.this));

            // A dialog must not be shown on a finishing activity, because the window token may
            // already be gone.
            if(!PlayingActivity.this.isFinishing())
            {
                dialogGc.show();
            }
        }

        else if(view==undoButton)
        {
            Logger.log("<< isTOucard 22:"+canDraw2);
            // canDraw2 is cleared before sending, so repeated taps send only one undo until it is
            // set true again.
            if(canMeld && hasDrawn && canDraw2 )
            {
                try
                {
                    canDraw2 = false;
                    MessageSender.send(new JSONObject(),MessageTypes.undoCode);
                    setButtonsState(false,2);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(view==undoAllButton)

        {
            Logger.log("<< isTOucard 33:"+canDraw2);

            if(canMeld && hasDrawn  && canDraw2 )
            {
                try
                {
                    // cardStartIndex takes the hand size from before the undo-all request, so hand
                    // positions can be compared once the server replies.
                    cardStartIndex = handCards.size();
                    JSONObject object = new JSONObject();
                    object.put("isUndo", 1);
                    MessageSender.send(object, "RVC");
                    setButtonsState(false,3);
                    // Unlike single undo, undo-all also sets actionLocked, so every later click
                    // returns at the top of onClick.
                    canDraw2 = false;
                    actionLocked = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        else if(view==backButton)
        {
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.VISIBLE);
            backFrame.bringToFront();
            backFrame.startAnimation(slideInRightAnim);
        }
        else if(view==chipsButton)
        {
            // The store opens only after its data has arrived. Before that, the tap shows a wait
            // message and requests the data instead.
            if(config.tracker.storeData.length()>0){
                Intent buddleintituser = new Intent(PlayingActivity.this,Store.class);
                buddleintituser.putExtra("DATA", config.tracker.storeData.toString());
                buddleintituser.putExtra("isTableScreen",true);
                startActivity(buddleintituser);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
            else
            {
                sendMessage(getResources().getString(R.string.PleaseWait));
                MessageSender.send(new JSONObject(),MessageTypes.csnewCode);
            }
        }
        else if(view==rateButton)
        {
            Intent buddleint = new Intent(PlayingActivity.this,Activity_Buddies.class);
            buddleint.putExtra("isFromTable", true);
            startActivity(buddleint);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
        else if(view==notificationButton)
        {
            // Notifications open only when there is at least one pending request.
            if(config.requestCount>0)
            {
                Intent intent2 = new Intent(PlayingActivity.this,Activity_Notification.class);
                intent2.putExtra("isFromTable", true);
                startActivity(intent2);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        }
        else if(view==messageButton)
        {
            Intent intentah = new Intent(PlayingActivity.this,Activity_Inbox.class);
            intentah.putExtra("isFromTable", true);
            startActivity(intentah);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }

        else if(view==chatButton)
        {
            // Chat opens only when the menu is GONE, not merely INVISIBLE. Opening it resets the
            // unread count and hides the badge.
            if(backFrame.getVisibility()==View.GONE)
            {
                chatCount=0;
                chatBadgeText.setVisibility(View.GONE);
                Intent intent2 = new Intent(PlayingActivity.this,Chat_screen.class);
                intent2.putExtra("openFrom",false);
                startActivity(intent2);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        }
        else if(view==sortButton)
        {
            try
            {
                // The flag is flipped first so sortCards gets the new order. If parsing a card
                // fails, the flag is flipped back, so it still matches the unchanged hand and
                // button image.
                sortByRank ^= true;
                handCards = sortCards(handCards,sortByRank);
                layoutHand();

                if (sortByRank)
                {
                    sortButton.setBackgroundResource(R.drawable.sort_cards);
                }
                else
                {
                    sortButton.setBackgroundResource(R.drawable.sort_cards1);
                }

            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                sortByRank ^= true;
            }
        }
        else if(view == seat1Gift)
        {
            // Each gift button is paired with a seat: seat1Gift with leftIndex, and
            // discardCardImage with rightIndex and rightPlayer. If the seat's ClientState is null,
            // the NullPointerException is caught and the tap does nothing.
            try
            {
                if(leftPlayer.userName != null)
                {
                    openGiftShop(leftIndex,leftPlayer.userName);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == rightUserGift)
        {
            try
            {
                if(topPlayer.userName != null)
                {
                    openGiftShop(topIndex,topPlayer.userName);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == bottomUserGift)
        {
            try
            {
                if(me.userName != null)
                {
                    openGiftShop(playerIndex,me.userName);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == rightUserGiftTop)
        {
            try
            {
                if(farPlayer.userName != null)
                {
                    openGiftShop(farIndex,farPlayer.userName);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == discardCardImage)
        {
            try
            {
                if(rightPlayer.userName != null)
                {
                    openGiftShop(rightIndex,rightPlayer.userName);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == leftUserImage2)
        {
            // Tapping an avatar requests that player's details by user id. An empty seat sends the
            // general data request instead.
            if(leftPlayer!=null){
                sendUidRequest(leftPlayer.userId);
            }
            else{
                sendDataRequest();
            }
        }
        else if(view == rightUserImage)
        {
            if(topPlayer!=null){
                sendUidRequest(topPlayer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view == bottomUserImage)
        {
            if(me!=null){
                sendUidRequest(me.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view == rightUserImageTop)
        {
            if(farPlayer!=null){
                sendUidRequest(farPlayer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view == leftUserImageTop)
        {
            if(rightPlayer!=null){
                sendUidRequest(rightPlayer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view==actionButton)
        {
            // Both piles are hidden and the screen is marked busy before the request, so a second
            // tap cannot draw again. Nothing happens unless the closed deck is visible.
            if(canMeld&&this.canSort && bunchHand1.getVisibility()==View.VISIBLE) {
                setPileVisibility(false,false);
                showLoader(true);
                MessageSender.send(new JSONObject(), MessageTypes.pfpCode);
            }
        }
        else if(view==backClose)
        {
            if(backFrame.getAnimation()!=null){
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(slideInLeftAnim);
        }
        else if(view==exitLobbyButton)
        {
            // In a game, the menu is closed first and leaving needs confirmation. Only the Exit
            // button finishes the activity.
            if(hasCards)
            {
                if(backFrame.getAnimation()!=null){
                    backFrame.clearAnimation();
                }
                backFrame.setVisibility(View.GONE);
                backFrame.startAnimation(slideInLeftAnim);

                final Dialog dialogG = new Dialog(PlayingActivity.this,R.style.Theme_Transparent);
                dialogG.setContentView(R.layout.activity_dialog);
                TextView dialogTitle = (TextView) dialogG.findViewById(R.id.dialog_title);
                dialogTitle.setTypeface(config.boldTypeface);
                TextView dialogMessage = (TextView) dialogG.findViewById(R.id.dialog_message);
                dialogMessage.setTypeface(config.boldTypeface);
                TextView dialogButton1 = (TextView) dialogG.findViewById(R.id.dialog_btn1);
                TextView dialogButton2 = (TextView) dialogG.findViewById(R.id.dialog_btn2);
                dialogButton1.setTypeface(config.boldTypeface);
                dialogButton2.setTypeface(config.boldTypeface);
                dialogButton1.setText("Exit");
                dialogButton2.setText("Cancel");
                dialogTitle.setText("Exit Table");
                dialogMessage.setText("If you leave the table you will lose your chips. Are you sure to exit the table?");
                dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*36/1280));
                dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*28)/1280);
                dialogButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
                dialogButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
                dialogMessage.setPadding(config.scaleHeight(10),0,config.scaleHeight(10),0);

                FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams)dialogG.findViewById(R.id.dialog_frame1).getLayoutParams();
                lpt.height = ((config.screenWidth*360)/720);
                lpt.width = ((config.screenHeight*600)/1280);

                LinearLayout.LayoutParams lptline = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_line).getLayoutParams();
                lptline.height = ((config.screenWidth*8)/720);
                lptline.width = ((config.screenHeight*400)/1280);

                FrameLayout.LayoutParams lptmsg = (FrameLayout.LayoutParams)dialogG.findViewById(R.id.dialog_message).getLayoutParams();
                lptmsg.rightMargin = ((config.screenHeight*5)/1280);
                lptmsg.leftMargin = ((config.screenHeight*5)/1280);

                FrameLayout.LayoutParams lptlinear = (FrameLayout.LayoutParams)dialogG.findViewById(R.id.dialog_linear).getLayoutParams();
                lptlinear.bottomMargin = ((config.screenWidth*30)/720);

                LinearLayout.LayoutParams lply = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_btn1).getLayoutParams();
                lply.width = ((config.screenHeight*152)/1280);
                lply.height = ((config.screenWidth*60)/720);

                LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_btn2).getLayoutParams();
                lpl.width = ((config.screenHeight*152)/1280);
                lpl.height = ((config.screenWidth*60)/720);
                lpl.leftMargin = ((config.screenHeight*30)/1280);

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_title).getLayoutParams();
                llp.topMargin = ((config.screenWidth*30)/720);

                // Exit leaves the table: LT, the lobby told (LeaveTableClickListener).
                dialogButton1.setOnClickListener(new LeaveTableClickListener(PlayingActivity.this, dialogG));
                dialogButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialogG.dismiss();
                    }
                });

                // Same rule as the extra-time dialog: no show while finishing.
                if(!PlayingActivity.this.isFinishing())
                {
                    dialogG.show();
                }
            }
            else
            {
                // Outside a game, exit needs no confirmation. The countdown and its score text are
                // cleared only when a timer exists. Dashboard is notified only if its handler is
                // alive.
                headerText.setVisibility(View.GONE);
                headerText.setText("");
                if(countdownTimer!=null)
                {
                    countdownTimer.cancel();
                    countdownTimer = null;
                    scoreText.setText("");
                    scoreText.setVisibility(View.GONE);
                }
                canDraw = false;
                sendMessage(getResources().getString(R.string.PleaseWait));
                MessageSender.send(new JSONObject(), MessageTypes.ltCode);
                if (Dashboard.uiHandler != null)
                {
                    Message m = new Message();
                    m.what = 5018;
                    Dashboard.uiHandler.sendMessage(m);
                }
                config.isMaintenance = true;
            }
        }
        else if(view==switchTableButton)
        {
            headerText.setText("");
            headerText.setVisibility(View.INVISIBLE);
            scoreText.setText("");
            scoreText.setVisibility(View.INVISIBLE);
            sendMessage(getResources().getString(R.string.Switching_Table));
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(slideInLeftAnim);

            // The three header buttons are greyed and disabled for the switch. blockButtons also
            // guards these same three.
            canDraw = true;
            backButton.setBackgroundResource(R.drawable.playingback_btn2);
            rateButton.setBackgroundResource(R.drawable.rate_icon2);
            notificationButton.setBackgroundResource(R.drawable.notification_btn2);
            backButton.setEnabled(false);
            rateButton.setEnabled(false);
            notificationButton.setEnabled(false);
            // The board is reset as 8 rows by 22 columns, so boardCards, boardLastCards and
            // boardViews must each be at least that large.
            for (int i=0;i<8;i++)
            {
                for (int j=0;j<22;j++)
                {
                    boardCards[i][j]="";
                    boardLastCards[i][j]="";
                    boardViews[i][j].setBackgroundResource(0);
                }
            }
            magnifier.clear();
            autoUpdate = false;
            MessageSender.send(new JSONObject(),MessageTypes.swtCode);
        }
        else if(view==tableInfoButton)
        {
            try
            {
                // The info panel shows only while a session exists and hides itself after 3000 ms.
                // Each tap posts its own hide, so an earlier tap's hide can cut a later display
                // short.
                if(config.session != null)
                {
                    if(backFrame.getAnimation()!=null){
                        backFrame.clearAnimation();
                    }
                    backFrame.setVisibility(View.GONE);
                    backFrame.startAnimation(slideInLeftAnim);
                    boardFrame2.setVisibility(View.VISIBLE);
                    minimumChipValue.setText(":   "+config.formatNumber(minimumChips));
                    tableNameValue.setText(":   "+config.tableInfo.tableName);
                    infoTextAlt.setText(":   "+config.formatNumber(config.tableValue));
                    // currentMode 1 is shown as single deck, and any other value as multi deck.
                    deckTypeText.setText(":   "+(currentMode==1?"Single Deck":"Multi Deck"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boardFrame2.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view==themeButton)
        {
            if(backFrame.getAnimation()!=null){
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(slideInLeftAnim);

            startActivity(new Intent(getApplicationContext(), Activity_ThemeSelection.class));
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }

        else if(view==backFrame)
        {
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(slideInLeftAnim);
        }
        else if(view==autoButton)
        {
            // The hand is submitted only when findMelds returns at least one meld and
            // findPlacements returns a non-empty result. After that, all selections are cleared
            // and the hand is laid out again.
            if(canMeld && hasDrawn)
            {
                try
                {
                    ArrayList<ArrayList<String>> melds = findMelds(handCards);

                    if (melds.size() > 0)
                    {
                        ArrayList<ArrayList<String>> wildMap = findPlacements(melds);
                        if (wildMap.size() > 0)
                        {
                            canMeld2 = false;
                            canDraw2 = false;
                            setPileVisibility(false,false);
                            submitMeld(melds, wildMap);
                            setButtonsState(false, 4);
                            for (int i = 0; i < cardSelected.length; i++)
                            {
                                cardSelected[i] = false;
                            }
                            layoutHand();
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The melds are flattened in order into one array of {"c": card, "tn": entry}, where each card
     * is paired with the same position in wildMap. For example, melds [[A,B],[C]] with wildMap
     * [[x,y],[z]] give [{c:A,tn:x},{c:B,tn:y},{c:C,tn:z}]. wildMap must have at least as many
     * lists as melds, and each list must be at least as long as the matching meld. Otherwise get()
     * throws, the catch swallows it, and nothing is sent.
     */
    private void submitMeld(ArrayList<ArrayList<String>> melds,
                            ArrayList<ArrayList<String>> wildMap)
    {
        try
        {
            JSONArray c = new JSONArray();
            for (int i = 0; i < melds.size(); i++)
            {
                for (int j = 0; j < melds.get(i).size(); j++)
                {
                    JSONObject o = new JSONObject();
                    o.put("c",melds.get(i).get(j));
                    o.put("tn",wildMap.get(i).get(j));
                    c.put(o);
                }
            }
            JSONObject d = new JSONObject();
            d.put("c",c);
            d.put("uIndex",playerIndex);
            MessageSender.send(d,MessageTypes.dcCode);
            // Busy is set only after the send returns. If building or sending throws, the screen
            // is not marked busy.
            showLoader(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


	/**
	 * Looks for a free stretch on the 8 x 22 board for every set and returns
	 * the board indexes its hand cards would take.
	 */
	private ArrayList<ArrayList<String>> findPlacements(
			ArrayList<ArrayList<String>> sets) {
		// Flattens the board row by row into 176 cells, with "B" for an empty cell so the scan can
		// count free stretches.
		ArrayList<String> gappedCards = new ArrayList<String>();
		ArrayList<ArrayList<String>> positionList = new ArrayList<ArrayList<String>>();
		ArrayList<String> position = new ArrayList<String>();
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 22; c++) {
				if (boardCards[r][c].equals("")) {
					gappedCards.add("B");
				} else {
					gappedCards.add(boardCards[r][c]);

				}
			}
		}

		for (int i = 0; i < sets.size(); i++) {
			int index = -1;
			int gap = 0;
			for (int x = 0; x < gappedCards.size(); x++) {
				if (gappedCards.get(x).equals("B")) {
					gap++;
					// a gap never runs over the end of a board row
					if ((x + 1) % 22 == 0 && x > 0) {
						// This reset comes before the size check below, so a stretch that ends in
						// a row's last column is never accepted.
						gap = 0;
					}
				} else {
					gap = 0;
				}

				// A set needs its own size plus four free cells in a row. With x the last free
				// cell, a set of 3 needs the 7 cells x-6..x, and its cards go to x-4..x-2, leaving
				// two empty cells on each side.
				if (gap == (sets.get(i).size() + 4)) {
					index = x;
					break;
				}
			}

			if (index != -1 && gap == (sets.get(i).size() + 4)) {
				int place = 0;
				for (int u = 0; u < sets.get(i).size(); u++) {
					for (int t = 0; t < handCards.size(); t++) {
						if (sets.get(i).get(u)
								.equals(handCards.get(t))) {
							// Only cards found in handCards are placed and counted by place, so a
							// card missing from the hand shifts the ones after it left.
							int a = index - (sets.get(i).size() - place) - 1;
							// Writing the card into the scan list keeps later sets from taking the
							// same cells.
							gappedCards.set(a, sets.get(i).get(u));
							position.add("" + a);
							place++;
							break;

						}
					}

				}
				// Each position is a flat index, row * 22 + column, kept as a string.
				positionList.add(position);
				position = new ArrayList<String>();
			} else {
				// A set with no room is taken out of sets, so positionList lines up with it by
				// index.
				sets.remove(i--);
			}

		}
		return positionList;
	}


	private void openGiftShop(int position, String millis) {

		// -1 means no gift position, so nothing is opened.
		if (position == -1) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(),
				Activity_GiftShop.class);
		intent.putExtra(JsonKeys.GIFT_POSITION, position);
		intent.putExtra("name",
				millis);
		startActivity(intent);
		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
	}


	/**
	 * Both piles always end up hidden with their animations cleared. Only discardVisisibility
	 * together with showBunch brings the discard card back, on top and animating.
	 */
	private void setPileVisibility(boolean discardVisisibility,
			boolean showBunch) {
		if (discardVisisibility) {
			if (bunchHand1.getAnimation() != null) {
				bunchHand1.clearAnimation();
			}

			if (discardPileView.getAnimation() != null) {
				discardPileView.clearAnimation();
			}

			bunchHand1.setVisibility(View.GONE);
			discardPileView.setVisibility(View.GONE);

			if (showBunch) {
				discardPileView.setVisibility(View.VISIBLE);
				discardPileView.bringToFront();
				discardPileView.startAnimation(handPointerAnim);
				return;
			}
		} else {
			if (bunchHand1.getAnimation() != null) {
				bunchHand1.clearAnimation();
			}
			bunchHand1.setVisibility(View.GONE);
			if (discardPileView.getAnimation() != null) {
				discardPileView.clearAnimation();
			}
			discardPileView.setVisibility(View.GONE);

		}
	}


	/**
	 * Scores leftover cards, and each card's value depends on the whole list. Jokers score 10. An
	 * ace scores 10 when the list passes containsAce and hasQueenAndKing, or has a rank of 10 or
	 * more and no 2. Every non-joker scores 11 when all cards are aces, or all are aces or jokers
	 * with at most one joker. Otherwise a card scores cardPoints. An empty list scores 0.
	 * Examples: ace, 5, 7 gives 1+5+7 = 13; ace and jack give 10+10 = 20; two aces give 22.
	 */
	private static int calculateScore(ArrayList<String> remainingSetsCards) {
		int points = 0;

		for (int i = 0; i < remainingSetsCards.size(); i++) {

			if (getCardSuit(remainingSetsCards.get(i)).equals("j")) {
				points = points + 10;

			} else if (containsAce(remainingSetsCards)
					&& hasQueenAndKing(remainingSetsCards)) {

				if (getCardRank(remainingSetsCards.get(i)).intValue() == 1) {
					points = points + 10;
				} else {
					points = points + cardPoints(remainingSetsCards.get(i));
				}
			} else if (containsAce(remainingSetsCards)) {

				boolean hasQxxK = false;
				boolean noTwo = true;
				for (int j = 0; j < remainingSetsCards.size(); j++) {
					if (getCardRank(remainingSetsCards.get(j)).intValue() >= 10) {
						hasQxxK = true;
						break;
					}
				}
				for (int j = 0; j < remainingSetsCards.size(); j++) {
					if (getCardRank(remainingSetsCards.get(j)).intValue() == 2) {
						noTwo = false;
						break;
					}
				}

				if (hasQxxK && noTwo) {
					if (getCardRank(remainingSetsCards.get(i)).intValue() == 1) {
						points = points + 10;
					} else {
						points = points + cardPoints(remainingSetsCards.get(i));
					}
				} else {

					int aces = 0;
					for (int j = 0; j < remainingSetsCards.size(); j++) {
						if (getCardRank(remainingSetsCards.get(j)).intValue() == 1) {
							aces++;
						}
					}

					if (aces == remainingSetsCards.size()) {
						points = points + 11;
					} else {

						boolean raise = false;
						if (countJokers(remainingSetsCards) <= 1) {
							int emptyCount = 0;
							for (int j = 0; j < remainingSetsCards.size(); j++) {
								if (getCardSuit(remainingSetsCards.get(j))
										.equals("j")) {
									emptyCount++;
								} else if (getCardRank(
										remainingSetsCards.get(j)).intValue() == 1) {
									emptyCount++;
								}
							}
							if (remainingSetsCards.size() == emptyCount) {
								raise = true;
							}
						}

						if (raise) {
							points = points + 11;
						} else {
							points = points
									+ cardPoints(remainingSetsCards.get(i));
						}
					}
				}

			} else {

				int aces = 0;
				for (int j = 0; j < remainingSetsCards.size(); j++) {
					if (getCardRank(remainingSetsCards.get(j)).intValue() == 1) {
						aces++;
					}
				}

				if (aces == remainingSetsCards.size()) {
					points = points + 11;
				} else {

					boolean raise = false;
					if (countJokers(remainingSetsCards) <= 1) {
						int emptyCount = 0;
						for (int j = 0; j < remainingSetsCards.size(); j++) {
							if (getCardSuit(remainingSetsCards.get(j)).equals(
									"j")) {
								emptyCount++;
							} else if (getCardRank(remainingSetsCards.get(j))
									.intValue() == 1) {
								emptyCount++;
							}
						}
						if (remainingSetsCards.size() == emptyCount) {
							raise = true;
						}
					}

					if (raise) {
						points = points + 11;
					} else {
						points = points + cardPoints(remainingSetsCards.get(i));
					}

				}
			}

		}

		return points;

	}


	/**
	 * Ranks 10 and up score 10, including a high ace stored as 14. Others score their rank, so a
	 * low ace scores 1.
	 */
	private static int cardPoints(String str) {

		int points = 0;

		if (getCardRank(str).intValue() >= 10) {
			points = 10;
		} else {
			points = getCardRank(str);
		}
		return points;
	}


	/**
	 * Returns a copy with one joker turned into a concrete card. A leading joker becomes one rank
	 * below the next card, and a trailing one becomes one rank above the card before it. Otherwise
	 * the first joker becomes one rank above its left neighbour. A leading or trailing joker next
	 * to an ace is left as is. Needs at least two cards; with no joker, st stays 0 and st - 1 is
	 * out of range.
	 */
	private static ArrayList<String> arrangeJokers(ArrayList<String> sequence) {

		ArrayList<String> cards = new ArrayList<String>();

		for (int i = 0; i < sequence.size(); i++) {
			cards.add(sequence.get(i));
		}

		int st = 0;
		if (getCardSuit(cards.get(st)).equals("j")) {

			if (getCardRank(cards.get(st + 1)).intValue() != 1) {
				String nCard = cards.get(st + 1);
				String nsuit = getCardSuit(nCard);
				int nrank = getCardRank(nCard) - 1;
				String l = "" + nCard.charAt(2);
				cards.set(st, "" + nsuit + "-" + nrank + "-" + l);
			}
		} else if (getCardSuit(cards.get((cards.size() - 1))).equals("j")) {

			if (getCardRank(cards.get(cards.size() - 2)).intValue() != 1) {

				cards.set(
						cards.size() - 1,
						nextHighRankCard(cards.get(cards.size() - 2)));
			}
		} else {
			for (int i = 0; i < sequence.size(); i++) {
				if (getCardSuit(cards.get(i)).equals("j")) {
					st = i;
					break;
				}
			}

			cards.set(st, nextHighRankCard(cards.get(st - 1)));
		}

		return cards;
	}


	private static String nextHighRankCard(String str1) {

		String suit = getCardSuit(str1);
		int rank = getCardRank(str1) + 1;
		String l = "" + str1.charAt(2);

		return suit + "-" + rank + "-" + l;

	}


	/**
	 * In reset mode r, c and str are ignored and every view is redrawn from boardCards. All views
	 * are hidden first so cells emptied since the last draw disappear. Otherwise str is removed
	 * from every cell, so a moved card is never shown twice, then placed at r, c. An empty string
	 * marks an empty cell.
	 */
	final void updateBoard(boolean isResetOrReset, int r, int c, String str) {

		if (isResetOrReset) {
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 22; j++) {

					boardViews[i][j].setVisibility(View.GONE);
					boardViews[i][j].setBackgroundResource(0);
				}
			}

			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 22; j++) {
					if (!boardCards[i][j].equals("")) {
						boardViews[i][j].setBackgroundResource(getCardResId(boardCards[i][j]));
						boardViews[i][j].setVisibility(View.VISIBLE);
					}
				}
			}
			return;
		}

		for (int ri = 0; ri < 8; ri++) {

			for (int ci = 0; ci < 22; ci++) {

				if (boardCards[ri][ci].equals(str)) {

					boardCards[ri][ci] = "";
				}
			}
		}

		boardViews[r][c].setBackgroundResource(getCardResId(str));
		boardCards[r][c] = str;
		boardViews[r][c].setVisibility(View.VISIBLE);

		// During a meld, a hand card dropped on a cell not yet recorded in boardLastCards is
		// recorded there and enables discarding.
		if (canMeld && boardLastCards[r][c].equals("")) {
			if (containsHandCard(str)) {
				canDiscard2 = true;
				boardLastCards[r][c] = str;
			}
		}
	}


	/**
	 * Returns 0 when nothing is selected, the same as when slot 0 is selected.
	 */
	private int firstSelectedIndex() {
		int pos = 0;

		for (int i = 0; i < cardSelected.length; i++) {

			if (cardSelected[i]) {
				pos = i;
				break;
			}
		}

		return pos;
	}


	/**
	 * Clickability changes on the calling thread. The background is posted to the UI thread and
	 * picked from four images by turn and sort order.
	 */
	void setSortButton(boolean enable, boolean isTurn) {

		sortButton.setClickable(enable);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (isTurn) {
					if (sortByRank) {
						sortButton
								.setBackgroundResource(R.drawable.sort_cards);
					} else {
						sortButton
								.setBackgroundResource(R.drawable.sort_cards1);
					}
				} else {
					if (sortByRank) {
						sortButton
								.setBackgroundResource(R.drawable.d_sort_cards);
					} else {
						sortButton
								.setBackgroundResource(R.drawable.d_sort_cards1);
					}
				}
			}
		});
	}


	/**
	 * Inverse of the row * 22 + column flat index: 47 gives row 2, column 3.
	 */
	static int[] indexToCoords(int index) {

		int res[] = {0, 0};

		res[0] = index / 22;
		res[1] = index % 22;

		return res;
	}


	/**
	 * Also clears every card selection. The text hides after 4 seconds. new Handler() binds to the
	 * calling thread's Looper, so this must run on a thread that has one.
	 */
	private void showMessage(String prefixMsg) {

		if (inputLabel.getVisibility() == View.VISIBLE) {
			inputLabel.setVisibility(View.GONE);
		}
		inputLabel.bringToFront();
		inputLabel.setText("" + prefixMsg);
		inputLabel.setVisibility(View.VISIBLE);

		for (int i = 0; i < cardSelected.length; i++) {

			cardSelected[i] = false;
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				inputLabel.setVisibility(View.GONE);
			}
		}, 4000);
	}


	/**
	 * Rank 14 puts the ace after the king when sorting; findMelds turns it back to 1.
	 */
	private static String toHighAce(String str) {
		String str1 = "" + str.charAt((str.length() - 1));
		return getCardSuit(str) + "-" + 14 + "-" + str1;
	}


	/**
	 * Splits a hand into melds: first same-suit runs with the ace high, then runs with the ace
	 * low, then same-rank sets. Jokers are taken out and never appear in a meld. The input list is
	 * copied, not changed, and fewer than three cards give an empty list.
	 */
	private ArrayList<ArrayList<String>> findMelds(ArrayList<String> arr) {

		if (arr.size() < 3) {

			return new ArrayList<ArrayList<String>>();
		}

		ArrayList<ArrayList<String>> melds = new ArrayList<ArrayList<String>>();
		ArrayList<String> handCards = new ArrayList<String>();
		ArrayList<String> jokers = new ArrayList<String>();

		for (int i = 0; i < arr.size(); i++) {
			handCards.add(arr.get(i));
		}

		for (int i = 0; i < handCards.size(); i++) {
			if (getCardSuit(handCards.get(i)).equals("j")) {
				jokers.add(handCards.get(i));
			}
		}

		for (int i = 0; i < jokers.size(); i++) {
			for (int j = 0; j < handCards.size(); j++) {
				if (handCards.get(j).equals(jokers.get(i))) {
					handCards.remove(j);
					break;
				}
			}
		}

		ArrayList<String> seqs = new ArrayList<String>();
		ArrayList<ArrayList<String>> pureSequences = new ArrayList<ArrayList<String>>();

		// With ace, queen and king of one suit the ace is first tried as the high card
		if (hasQueenAndKing(handCards)) {
			if (containsAce(handCards)) {
				if (hasPureSequence(handCards)) {

					for (int i = 0; i < handCards.size(); i++) {
						if (getCardRank(handCards.get(i)).intValue() == 1) {
							handCards.set(i,
									toHighAce(handCards.get(i)));
						}
					}

					// Aces were rewritten as rank 14, so after sorting they follow the king and
					// can close a queen-king-ace run.
					handCards = sortCards(handCards, true);

					ArrayList<String> seqs1 = new ArrayList<String>();
					for (int i = 0; i < handCards.size() - 1; i++) {

						String str = handCards.get(i);
						String str1 = handCards.get(i + 1);

						if (getCardRank(str) == getCardRank(str1)) {
							if (getCardSuit(str).equals(getCardSuit(str1))) {
								seqs1.add(handCards.get(i + 1));
							}
						}
					}

					// Same-rank, same-suit repeats are moved to the end so they don't split a run
					// in the adjacent-pair walk below.
					if (seqs1.size() > 0) {

						for (int i = 0; i < handCards.size(); i++) {

							for (int j = 0; j < seqs1.size(); j++) {
								if (handCards.size() > 0) {

									if (handCards.get(i).equals(seqs1.get(j))) {

										handCards.remove(i);
									}
								}

							}
						}
						handCards.addAll(seqs1);
					}

					// A card joins the current group while the next card is one rank higher in the
					// same suit. The last card is added only when it extends a group. Groups of
					// three or more that pass isValidRun become melds.
					for (int i = 0; i < handCards.size() - 1; i++) {

						String str = handCards.get(i);
						String str1 = handCards.get(i + 1);

						if (getCardRank(str) + 1 == getCardRank(str1)) {
							if (getCardSuit(str).equals(getCardSuit(str1))) {

								seqs.add(str);
								if (str1
										.equals(handCards.get(handCards.size() - 1))) {
									seqs.add(str1);
									pureSequences.add(seqs);
									seqs = new ArrayList<String>();
								}

							} else {
								seqs.add(str);
								pureSequences.add(seqs);
								seqs = new ArrayList<String>();
							}
						} else {
							seqs.add(str);
							pureSequences.add(seqs);
							seqs = new ArrayList<String>();
						}
					}

					ArrayList<ArrayList<String>> finalSeqsHere = new ArrayList<ArrayList<String>>();
					for (int i = 0; i < pureSequences.size(); i++) {
						if (pureSequences.get(i).size() >= 3) {
							if (isValidRun(pureSequences.get(i))) {
								finalSeqsHere.add(pureSequences.get(i));
							}
						}
					}

					// Taking melded cards out of handCards keeps the later passes from using them
					// again.
					for (int i = 0; i < finalSeqsHere.size(); i++) {
						melds.add(finalSeqsHere.get(i));

						for (int j = 0; j < finalSeqsHere.get(i).size(); j++) {
							for (int k = 0; k < handCards.size(); k++) {
								if (finalSeqsHere.get(i).get(j)
										.equals(handCards.get(k))) {

									handCards.remove(k);
									break;
								}
							}
						}
					}

					// Changing the Ace to 1
					for (int i = 0; i < melds.size(); i++) {
						for (int j = 0; j < melds.get(i).size(); j++) {
							if (getCardRank(melds.get(i).get(j)).intValue() == 14) {

								String str1 = melds.get(i).get(j);
								String l = "" + str1.charAt(str1.length() - 1);

								String newStr = getCardSuit(str1) + "-" + 1
										+ "-" + l;
								melds.get(i).set(j, newStr);

								break;
							}
						}
					}

				}
			}
		}
		seqs.clear();
		ArrayList<ArrayList<String>> finalSeqs = new ArrayList<ArrayList<String>>();

		// Aces left over from the high-ace pass go back to rank 1 before the low-ace pass.
		for (int i = 0; i < handCards.size(); i++) {
			if ((getCardRank(handCards.get(i)).intValue() == 14)) {

				String str1 = handCards.get(i);
				String l = "" + str1.charAt(str1.length() - 1);
				String newStr = getCardSuit(str1) + "-" + 1 + "-" + l;

				handCards.set(i, newStr);
			}
		}

		ArrayList<String> result = sortCards(handCards, true);
		Logger.log("<< getcard main33:" + result);
		ArrayList<String> seqs1 = new ArrayList<String>();
		for (int i = 0; i < result.size() - 1; i++) {

			String str = result.get(i);
			String str1 = result.get(i + 1);

			if (getCardRank(str) == getCardRank(str1)) {

				if (getCardSuit(str).equals(getCardSuit(str1))) {
					seqs1.add(result.get(i + 1));
				}
			}
		}
		Logger.log("<< getcard main same card :" + seqs1);
		if (seqs1.size() > 0) {

			for (int i = 0; i < result.size(); i++) {

				for (int j = 0; j < seqs1.size(); j++) {
					if (result.size() > 0) {

						if (result.get(i).equals(seqs1.get(j))) {

							result.remove(i);
						}
					}

				}
			}
			result.addAll(seqs1);
		}

		for (int i = 0; i < result.size() - 1; i++) {

			String str = result.get(i);
			String str1 = result.get(i + 1);

			if (getCardRank(str) + 1 == getCardRank(str1)) {
				if (getCardSuit(str).equals(getCardSuit(str1))) {

					seqs.add(str);
					if (str1.equals(result.get(result.size() - 1))) {
						seqs.add(str1);
						finalSeqs.add(seqs);
						seqs = new ArrayList<String>();
					}

				} else {
					seqs.add(str);
					finalSeqs.add(seqs);
					seqs = new ArrayList<String>();
				}

			} else {
				seqs.add(str);
				finalSeqs.add(seqs);
				seqs = new ArrayList<String>();
			}

		}
		Logger.log("<< getcard main44:" + finalSeqs);
		ArrayList<ArrayList<String>> finalSeqsHere = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < finalSeqs.size(); i++) {
			if (finalSeqs.get(i).size() >= 3) {
				if (isValidRun(finalSeqs.get(i))) {
					finalSeqsHere.add(finalSeqs.get(i));
				}
			}
		}

		for (int i = 0; i < finalSeqsHere.size(); i++) {
			melds.add(finalSeqsHere.get(i));

			for (int j = 0; j < finalSeqsHere.get(i).size(); j++) {
				for (int k = 0; k < result.size(); k++) {
					if (finalSeqsHere.get(i).get(j).equals(result.get(k))) {

						result.remove(k);
						break;
					}
				}
			}
		}

		seqs.clear();
		ArrayList<ArrayList<String>> finalBuckets = new ArrayList<ArrayList<String>>();
		ArrayList<String> allCardsNow5 = sortCards(result, true);
		ArrayList<String> seqs3 = new ArrayList<String>();

		for (int i = 0; i < allCardsNow5.size() - 1; i++) {

			String str = allCardsNow5.get(i);
			String str1 = allCardsNow5.get(i + 1);

			if (getCardRank(str) == getCardRank(str1)) {
				if (getCardSuit(str).equals(getCardSuit(str1))) {
					seqs3.add(allCardsNow5.get(i + 1));
				}
			}
		}

		try {
			if (seqs3.size() > 0) {

				for (int i = 0; i < seqs3.size(); i++) {

					if (allCardsNow5.size() > 0) {

						for (int j = allCardsNow5.size() - 1; j >= 0; j--) {

							if (allCardsNow5.get(j).equals(seqs3.get(i))) {

								allCardsNow5.remove(j);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Same-rank, same-suit repeats were dropped above, so a set bucket holds at most one copy
		// of each card.
		allCardsNow5 = sortCards(allCardsNow5, false);

		for (int i = 0; i < allCardsNow5.size() - 1; i++) {

			String str = allCardsNow5.get(i);
			String str1 = allCardsNow5.get(i + 1);

			if (getCardRank(str) == getCardRank(str1)) {
				seqs.add(str);

				if (str1.equals(allCardsNow5.get(allCardsNow5.size() - 1))) {
					seqs.add(str1);
					finalBuckets.add(seqs);
					seqs = new ArrayList<String>();
				}

			} else {
				seqs.add(str);
				finalBuckets.add(seqs);
				seqs = new ArrayList<String>();
			}
		}

		ArrayList<ArrayList<String>> finalSets = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < finalBuckets.size(); i++) {
			if (finalBuckets.get(i).size() >= 3) {
				ArrayList<String> faceCards = finalBuckets.get(i);
				// removeDuplicates edits the bucket in place and returns it, so the meld added
				// below is the pruned list.
				faceCards = removeDuplicates(faceCards);
				if (faceCards.size() >= 3) {
					if (isRun(faceCards)) {
						finalSets.add(finalBuckets.get(i));
					}
				}
			}
		}

		for (int i = 0; i < finalSets.size(); i++) {
			melds.add(finalSets.get(i));

			for (int j = 0; j < finalSets.get(i).size(); j++) {
				for (int k = 0; k < allCardsNow5.size(); k++) {
					if (finalSets.get(i).get(j)
							.equals(allCardsNow5.get(k))) {

						allCardsNow5.remove(k);
						break;
					}
				}
			}
		}

		Logger.log("<< getcard main66:" + melds);
		return melds;
	}


	/** True when one suit holds an ace together with a queen and a king. */
	private static boolean hasPureSequence(ArrayList<String> alcards) {

		boolean pure = false;
		ArrayList<String> allSpades = new ArrayList<String>();
		ArrayList<String> allDiamonds = new ArrayList<String>();
		ArrayList<String> allClubs = new ArrayList<String>();
		ArrayList<String> allHearts = new ArrayList<String>();

		// Cards with any other suit letter, including "j", go into no group and are ignored.
		for (int l = 0; l < alcards.size(); l++) {
			if (getCardSuit(alcards.get(l)).equals("l")) {
				allSpades.add(alcards.get(l));
			} else if (getCardSuit(alcards.get(l)).equals("f")) {
				allDiamonds.add(alcards.get(l));
			} else if (getCardSuit(alcards.get(l)).equals("c")) {
				allClubs.add(alcards.get(l));
			} else if (getCardSuit(alcards.get(l)).equals("k")) {
				allHearts.add(alcards.get(l));
			}
		}

		if (allSpades.size() > 0) {
			if (containsAce(allSpades)) {
				if (hasQueenAndKing(allSpades)) {
					pure = true;
					return pure;
				}
			}
		}

		if (allDiamonds.size() > 0) {
			if (containsAce(allDiamonds)) {
				if (hasQueenAndKing(allDiamonds)) {
					pure = true;
					return pure;
				}
			}
		}

		if (allClubs.size() > 0) {
			if (containsAce(allClubs)) {
				if (hasQueenAndKing(allClubs)) {
					pure = true;
					return pure;
				}
			}
		}

		if (allHearts.size() > 0) {
			if (containsAce(allHearts)) {
				if (hasQueenAndKing(allHearts)) {
					pure = true;

				}
			}
		}

		return pure;

	}


	/** Drops a card whose suit repeats the suit of the card after it. */
	private static ArrayList<String> removeDuplicates(
			ArrayList<String> otherCards) {

		// Works in place on the given list and compares only neighbours, so equal suits that
		// aren't adjacent both stay.
		for (int i = 0; i < otherCards.size() - 1; i++) {

			String suit = getCardSuit(otherCards.get(i));

			if (suit.equals(getCardSuit(otherCards.get(i + 1)))) {
				otherCards.remove(i);
			}
		}

		return otherCards;
	}


	// Builds the info dialog once, then shows it with the given message.
	static void showInfoDialog(final PlayingActivity activity, String message, final boolean finishOnOk) {
		// The views are built only on the first call and reused afterwards. Later calls just
		// update the message and the OK listener.
		if (activity.dialog == null) {
			activity.dialog = new Dialog(activity, com.welritia.rummy.R.style.Theme_Transparent);
			activity.dialog.setContentView(com.welritia.rummy.R.layout.activity_dialog);
			// The dialog cannot be cancelled, so OK is the only way to close it.
			activity.dialog.setCancelable(false);
			TextView titleView = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_title);
			titleView.setTypeface(activity.config.boldTypeface);
			activity.messageText = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_message);
			activity.messageText.setTypeface(activity.config.boldTypeface);
			activity.okButton = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn1);
			TextView noButton = (TextView) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn2);
			activity.okButton.setTypeface(activity.config.boldTypeface);
			noButton.setTypeface(activity.config.boldTypeface);
			activity.okButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.OK));
			noButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.No));
			noButton.setVisibility(View.GONE);
			titleView.setText(activity.getResources().getString(com.welritia.rummy.R.string.Info));
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled values are raw pixels.
			titleView.setTextSize(0, activity.config.scaleWidth(36));
			activity.messageText.setTextSize(0, activity.config.scaleWidth(28));
			activity.okButton.setTextSize(0, activity.config.scaleWidth(24));
			noButton.setTextSize(0, activity.config.scaleWidth(24));
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_frame1)
					.getLayoutParams();
			frameParams.height = activity.config.scaleHeight(360);
			frameParams.width = activity.config.scaleWidth(600);
			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_line)
					.getLayoutParams();
			lineParams.height = activity.config.scaleHeight(8);
			lineParams.width = activity.config.scaleWidth(400);
			FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_message)
					.getLayoutParams();
			messageParams.rightMargin = activity.config.scaleWidth(15);
			messageParams.leftMargin = activity.config.scaleWidth(15);
			((FrameLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_linear).getLayoutParams()).bottomMargin = activity.config.scaleHeight(30);
			LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn1)
					.getLayoutParams();
			okParams.width = activity.config.scaleWidth(152);
			okParams.height = activity.config.scaleHeight(60);
			LinearLayout.LayoutParams noParams = (LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_btn2)
					.getLayoutParams();
			noParams.width = activity.config.scaleWidth(152);
			noParams.height = activity.config.scaleHeight(60);
			noParams.leftMargin = activity.config.scaleWidth(30);
			((LinearLayout.LayoutParams) activity.dialog.findViewById(com.welritia.rummy.R.id.dialog_title).getLayoutParams()).topMargin = activity.config.scaleHeight(30);
		}
		// A null message shows as the text "null" here rather than throwing.
		activity.messageText.setText(String.valueOf(message));
		// The listener is replaced on every call, so OK always uses the finishOnOk value from the
		// latest call. It dismisses the dialog, and when that flag is set it also finishes the
		// activity.
		activity.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.dialog.dismiss();
				if (finishOnOk) {
					activity.finish();
				}
			}
		});
		// Showing a dialog on a finishing activity can throw a window-token error, so it is
		// skipped. If the dialog is already up, only its message text changes.
		if (!activity.isFinishing() && activity.dialog != null && !activity.dialog.isShowing()) {
			activity.dialog.show();
		}
	}


	// Restores the table (seats, players, discard pile and turn) from the server's table info response.
	static void handleTableInfo(final PlayingActivity activity, String response) {
		activity.sendPing();
		try {
			activity.canMeld = false;
			JSONObject object = new JSONObject(response);
			// When flag is false nothing is restored; only the reconnect view is shown.
			if (object.getBoolean("flag")) {
				// Sent before any data is parsed, so it goes out even if parsing below throws.
				MessageSender.send(new JSONObject(), MessageTypes.tableJoinedCode);
				activity.rightPanel.setVisibility(View.GONE);
				activity.backButton.setBackgroundResource(com.welritia.rummy.R.drawable.playingback_btn2);
				activity.rateButton.setBackgroundResource(com.welritia.rummy.R.drawable.rate_icon2);
				activity.notificationButton.setBackgroundResource(com.welritia.rummy.R.drawable.notification_btn2);
				// These stay disabled until the delayed task at the end enables them 2000 ms
				// later. If an exception occurs first, that task is not posted.
				activity.backButton.setEnabled(false);
				activity.rateButton.setEnabled(false);
				activity.notificationButton.setEnabled(false);
				activity.exitNewGameCheckBox.setChecked(false);
				activity.statusText.setVisibility(View.GONE);
				activity.canDraw = false;
				activity.config.tableInfo = new RoomState(response);
				// The session names the table it sits at: invitations and the same-table check read it.
				activity.config.session.tableId = activity.config.session.currentTableId = activity.config.tableInfo.id;
				activity.config.session.gut = activity.config.tableInfo.guid;
				activity.config.session.deck = activity.config.tableInfo.deck;
				activity.meldGroups.clear();
				// minimumChips and deckCount are static, so the value is shared by all instances
				// of this activity.
				if (object.getJSONObject("data").has("minc")) {
					minimumChips = object.getJSONObject("data").getLong("minc");
				}
				if (object.getJSONObject("data").has("deck")) {
					deckCount = object.getJSONObject("data").getInt("deck");
					// The table's deck (1 normal, 2 the two-deck game with the 30-point opening) is its game mode.
					activity.config.session.gameMode = currentMode = deckCount;
					activity.deckStr.setText("Deck   : " + deckCount);
				}
				if (object.getJSONObject("data").has("points")) {
					activity.tablePoints = object.getJSONObject("data").getLong("points");
					activity.pointStr.setText("Points : " + GameConfig.formatLargeNumber(activity.tablePoints));
				}
				// getInt throws when this key is missing, which ends the restore in the catch
				// below.
				activity.config.tableValue = object.getJSONObject("data").getInt(JsonKeys.KEY_TABLE_VALUE);
				JSONArray players = object.getJSONObject("data").getJSONArray("pi");
				// Only finds the own seat. playerIndex is not reset first, so if the own id is
				// absent it keeps its previous value (initially -1). Then no seat branch below
				// matches and the other indices stay as they were.
				for (int index = 0; index < players.length(); index++) {
					// Empty objects in pi stand for empty seats and are skipped here and in the
					// loop below.
					if (players.getJSONObject(index).length() > 0 && players.getJSONObject(index).getJSONObject("ui")
							.getString("_id").equals(PreferenceManager.getPlayerName())) {
						activity.playerIndex = players.getJSONObject(index).getInt("si");
					}
				}
				// the other seats are placed relative to the own seat
				if (activity.playerIndex == 0) {
					// Every branch follows left = own+1, right = own+2, far = own+3, top = own+4,
					// wrapping over seats 0 to 4. Example: own seat 3 gives left 4, right 0, far
					// 1, top 2.
					activity.leftIndex = 1;
					activity.rightIndex = 2;
					activity.farIndex = 3;
					activity.topIndex = 4;
				} else if (activity.playerIndex == 1) {
					activity.leftIndex = 2;
					activity.rightIndex = 3;
					activity.farIndex = 4;
					activity.topIndex = 0;
				} else if (activity.playerIndex == 2) {
					activity.leftIndex = 3;
					activity.rightIndex = 4;
					activity.farIndex = 0;
					activity.topIndex = 1;
				} else if (activity.playerIndex == 3) {
					activity.leftIndex = 4;
					activity.rightIndex = 0;
					activity.farIndex = 1;
					activity.topIndex = 2;
				} else if (activity.playerIndex == 4) {
					activity.leftIndex = 0;
					activity.rightIndex = 1;
					activity.farIndex = 2;
					activity.topIndex = 3;
				}
				activity.refreshSeats();
				// Only 1 or 2 decks are mapped; any other value keeps the previous totalCards and
				// allowReturnToHand.
				if (activity.config.tableInfo.deck == 1) {
					activity.totalCards = 52;
					activity.allowReturnToHand = false;
				} else if (activity.config.tableInfo.deck == 2) {
					activity.totalCards = 108;
					activity.allowReturnToHand = true;
				}
				activity.setActionCount(activity.totalCards);
				for (int index = 0; index < players.length(); index++) {
					if (players.getJSONObject(index).length() > 0) {
						int seat = players.getJSONObject(index).getInt("si");
						if (seat == activity.playerIndex) {
							activity.me = new ClientState();
							activity.me.seatIndex = players.getJSONObject(index).getInt("si");
							activity.me.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.me.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.me.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.me.status = players.getJSONObject(index).getString("s");
							activity.me.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.me.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.me.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
							// Overrides the deck-based value set above, so for the own seat
							// initDelt decides. The order of these two steps matters.
							if (players.getJSONObject(index).getBoolean("initDelt")) {
								activity.allowReturnToHand = false;
							} else {
								activity.allowReturnToHand = true;
							}
							activity.extraTime = players.getJSONObject(index).getBoolean("extraTime");
						} else if (seat == activity.leftIndex) {
							activity.leftPlayer = new ClientState();
							activity.leftPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.leftPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.leftPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.leftPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.leftPlayer.status = players.getJSONObject(index).getString("s");
							activity.leftPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.leftPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.leftPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						} else if (seat == activity.topIndex) {
							activity.topPlayer = new ClientState();
							activity.topPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.topPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.topPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.topPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.topPlayer.status = players.getJSONObject(index).getString("s");
							activity.topPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.topPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.topPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						} else if (seat == activity.farIndex) {
							activity.farPlayer = new ClientState();
							activity.farPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.farPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.farPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.farPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.farPlayer.status = players.getJSONObject(index).getString("s");
							activity.farPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.farPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.farPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						} else if (seat == activity.rightIndex) {
							activity.rightPlayer = new ClientState();
							activity.rightPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.rightPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.rightPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.rightPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.rightPlayer.status = players.getJSONObject(index).getString("s");
							activity.rightPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.rightPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.rightPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						}
						// Runs for every non-empty seat, even one that matches none of the five
						// indices.
						activity.showPlayerInfo(seat);
					}
				}
				activity.setMessage(false, "");
				// A private table hides the table switch and is renamed. The waiting message
				// appears only while one player is seated.
				if (activity.config.tableInfo.ip == 1) {
					if (activity.config.tableInfo != null && activity.config.tableInfo.players == 1
							&& activity.isPyramid()) {
						activity.setMessage(true,
								activity.getResources()
								.getString(com.welritia.rummy.R.string.Game_begins_when_Invited_Friends_join_the_Table));
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.sortButton.setVisibility(View.GONE);
							}
						});
					}
					activity.switchTableButton.setVisibility(View.GONE);
					activity.config.tableInfo.tableName = "Private Table";
				} else {
					activity.switchTableButton.setVisibility(View.VISIBLE);
					if (activity.config.tableInfo != null && activity.config.tableInfo.players == 1
							&& activity.isPyramid()) {
						activity.setMessage(true,
								activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_opponent));
					}
				}
				// Only PLAYING and DECLARING restore cards and turn. Of the other states, only
				// boot collection and the round timer get handling; the rest show nothing extra.
				if (!activity.config.tableInfo.timestamp.equals(JsonKeys.STATE_PLAYING)
						&& !activity.config.tableInfo.timestamp.equals(JsonKeys.STATE_DECLARING)) {
					if (activity.config.tableInfo.timestamp.equals("CollectingBootValue")) {
						// me is null when the own id was not found in pi.
						if (activity.me != null && activity.me.status.equals("")) {
							activity.setMessage(true,
									activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_next_round));
							activity.sortButton.setVisibility(View.GONE);
							activity.setButtonsState(false, 6);
						}
					} else if (activity.config.tableInfo.timestamp.equals("RoundTimerStarted")) {
						activity.startNewRound();
					}
				} else {
					activity.autoUpdate = true;
					JSONArray timedCards = new JSONArray();
					JSONArray plainCards = new JSONArray();
					activity.discardedCards.clear();
					JSONObject gameData = object.getJSONObject(JsonKeys.KEY_GAME_DATA);
					ArrayList list = null;
					ArrayList turnNumbers = new ArrayList<>();
					ArrayList cards = new ArrayList<>();
					ArrayList uniqueCards = new ArrayList<>();
					// lastDiscardSeat and lastDiscardCount change only when dc has at least one
					// card. Otherwise values from an earlier call remain and feed the counters at
					// the end.
					if (gameData.has("dc")) {
						JSONObject discardData = gameData.getJSONObject("dc");
						JSONArray discardArray = discardData.getJSONArray("c");
						if (discardArray.length() > 0) {
							discardData.getInt("uIndex");
							activity.lastDiscardSeat = discardData.getInt("uIndex");
							activity.lastDiscardCount = 0;
							for (int index = 0; index < discardArray.length(); index++) {
								uniqueCards.add(discardArray.getJSONObject(index).getString("c"));
								// Entries carrying both tt and ft are timed; all others are plain.
								// Only plain entries count toward lastDiscardCount, which is later
								// subtracted from the last discarder's hand size.
								if (discardArray.getJSONObject(index).has("tt") && discardArray.getJSONObject(index).has("ft")) {
									timedCards.put(discardArray.getJSONObject(index));
								} else {
									plainCards.put(discardArray.getJSONObject(index));
									activity.lastDiscardCount++;
								}
							}
							// Removes duplicate cards before they go to restoreMelds. The HashSet
							// does not keep the original order.
							HashSet set = new HashSet<>();
							set.addAll(uniqueCards);
							uniqueCards.clear();
							uniqueCards.addAll(set);
							// merge timed cards with the same card, keeping the latest turn
							JSONArray mergedCards = new JSONArray();
							for (int index = 0; index < timedCards.length(); index++) {
								int mergedIndex = 0;
								int found;
								while (true) {
									if (mergedIndex >= mergedCards.length()) {
										found = 0;
										break;
									}
									if (timedCards.getJSONObject(index).getString("c")
											.equals(mergedCards.getJSONObject(mergedIndex).getString("c"))) {
										// A later timed entry for an already merged card
										// overwrites only tt. Its ft and other fields stay those
										// of the first entry.
										mergedCards.getJSONObject(mergedIndex).put("tt", timedCards.getJSONObject(index).getInt("tt"));
										found = 1;
										break;
									}
									mergedIndex++;
								}
								if (found == 0) {
									mergedCards.put(timedCards.getJSONObject(index));
								}
							}
							// Works on a copy so that removals below leave mergedCards intact.
							// removeAt returns a new array, which replaces remainingCards.
							JSONArray remainingCards = new JSONArray(mergedCards.toString());
							for (int index = 0; index < plainCards.length(); index++) {
								for (int remainingIndex = 0; remainingIndex < remainingCards.length(); remainingIndex++) {
									if (plainCards.getJSONObject(index).getString("c")
											.equals(remainingCards.getJSONObject(remainingIndex).getString("c"))) {
										// A plain entry takes the turn number of the timed entry
										// for the same card. That timed entry is then consumed, so
										// it is not appended again below.
										plainCards.getJSONObject(index).put("tn", remainingCards.getJSONObject(remainingIndex).getInt("tt"));
										remainingCards = removeIndex(remainingCards, remainingIndex);
									}
								}
							}
							// Timed entries with no plain counterpart become new entries holding
							// only tn and c. They are appended after all plain ones.
							for (int index = 0; index < remainingCards.length(); index++) {
								JSONObject card = new JSONObject();
								card.put("tn", remainingCards.getJSONObject(index).get("tt"));
								card.put("c", remainingCards.getJSONObject(index).get("c"));
								plainCards.put(card);
							}
							JSONArray allCards = new JSONArray(plainCards.toString());
							for (int index = 0; index < allCards.length(); index++) {
								// Every entry must carry tn by now. getString turns a numeric tn
								// into text, which is parsed back to an Integer below. A missing
								// tn throws, and the catch at the end abandons the rest of the
								// restore.
								turnNumbers.add(allCards.getJSONObject(index).getString("tn"));
								cards.add(allCards.getJSONObject(index).getString("c"));
								activity.discardedCards.add(allCards.getJSONObject(index).getString("c"));
							}
							list = new ArrayList<>();
							for (int index = 0; index < turnNumbers.size(); index++) {
								list.add(Integer.valueOf(Integer.valueOf((String) turnNumbers.get(index)).intValue()));
							}
						}
					}
					// restoreMelds gets the de-duplicated discarded cards. spcd is read again
					// right after to know which cards are melded.
					activity.restoreMelds(object.getJSONObject(JsonKeys.KEY_GAME_DATA).getJSONArray("spcd"), uniqueCards);
					JSONArray meldArray = object.getJSONObject(JsonKeys.KEY_GAME_DATA).getJSONArray("spcd");
					ArrayList<String> meldCards = new ArrayList<>();
					for (int index = 0; index < meldArray.length(); index++) {
						meldCards.add(meldArray.getJSONObject(index).getString("c"));
					}
					// cards and list are filled in the same loop, so index i in both refers to the
					// same entry. Without dc data, cards is empty and list, still null, is never
					// read.
					for (int index = 0; index < cards.size(); index++) {
						int turnNumber = (Integer) list.get(index);
						String card = (String) cards.get(index);
						activity.discardHistory.add(card);
						// getGridPosition maps the turn number to a row and column on the board.
						int[] position = indexToCoords(turnNumber);
						activity.boardCards[position[0]][position[1]] = card;
						// boardCards gets every discarded card, while boardLastCards gets only
						// those not listed in spcd.
						if (!canPlay(meldCards, card)) {
							activity.boardLastCards[position[0]][position[1]] = card;
						}
					}
					activity.updateBoard(true, 0, 0, "");
					if (activity.config.tableInfo.tags.size() > 0) {
						activity.discardCards.clear();
						for (int index = 0; index < activity.config.tableInfo.tags.size(); index++) {
							activity.discardCards.add(activity.config.tableInfo.tags.get(index));
						}
						// The last open card is shown as the top of the discard pile.
						String card = activity.discardCards.get(activity.discardCards.size() - 1);
						activity.discardImage.setBackgroundResource(activity.getCardResId(card));
						activity.discardImage.setVisibility(View.VISIBLE);
						activity.bunchFaceUpCards.setVisibility(View.GONE);
						activity.canSort = true;
					}
					if (object.getJSONObject("data").has("pl")) {
						// When present, pl replaces the deck-based total, and the deck is built
						// again with it.
						activity.totalCards = object.getJSONObject("data").getInt("pl");
						activity.setActionCount(activity.totalCards);
					}
					// The turn is restored only in PLAYING with tos present. The timer and turn
					// flags are set only when timeLeft is at least 5; below that no turn timer is
					// started here.
					if (activity.config.tableInfo.timestamp.equals(JsonKeys.STATE_PLAYING) && object.getJSONObject("data").has("tos")) {
						activity.canSort = true;
						int turnSeat = object.getJSONObject("data").getInt("tos");
						if (turnSeat == activity.playerIndex) {
							activity.myTurnRestored = true;
							activity.myTurnStarted = true;
							if (activity.me != null && activity.config.tableInfo.timer >= 5) {
								activity.canDiscard = false;
								activity.canShow = false;
								activity.highlightSeat(turnSeat);
								activity.startTurnTimer();
								activity.canMeld = true;
								activity.isMyTurn = true;
								activity.dispatchTouch = true;
							}
							// Runs whether or not the timer was started.
							activity.setButtonsState(true, 17);
							// The own status then adjusts the flags. An empty status turns melding
							// off, declare or show enables every action, and p resumes normal
							// play.
							if (activity.me != null && activity.me.status.equals("")) {
								activity.canMeld = false;
							} else if (activity.me != null && (activity.me.status.equals(JsonKeys.STATUS_DECLARE)
									|| activity.me.status.equals(JsonKeys.STATUS_SHOW))) {
								activity.canMeld = true;
								activity.hasDrawn = true;
								activity.isMyTurn = true;
								activity.canDraw2 = true;
								activity.actionLocked = false;
								activity.canSort = true;
								activity.dropAllowed = true;
								activity.dispatchTouch = true;
							} else if (activity.me != null && activity.me.status.equals("p")) {
								activity.resumePlaying();
							}
						} else if (turnSeat == activity.leftIndex) {
							if (activity.leftPlayer != null && activity.config.tableInfo.timer >= 5) {
								activity.canShow = false;
								activity.canDiscard = false;
								activity.highlightSeat(turnSeat);
								activity.startTurnTimer();
								activity.canMeld = false;
								activity.isMyTurn = false;
							}
						} else if (turnSeat == activity.topIndex) {
							if (activity.topPlayer != null && activity.config.tableInfo.timer >= 5) {
								activity.canShow = false;
								activity.canDiscard = false;
								activity.highlightSeat(turnSeat);
								activity.startTurnTimer();
								activity.canMeld = false;
								activity.isMyTurn = false;
							}
						} else if (turnSeat == activity.farIndex) {
							if (activity.farPlayer != null && activity.config.tableInfo.timer >= 5) {
								activity.canShow = false;
								activity.canDiscard = false;
								activity.highlightSeat(turnSeat);
								activity.startTurnTimer();
								activity.canMeld = false;
								activity.isMyTurn = false;
							}
						} else if (turnSeat == activity.rightIndex && activity.rightPlayer != null
								&& activity.config.tableInfo.timer >= 5) {
							activity.canShow = false;
							activity.canDiscard = false;
							activity.highlightSeat(turnSeat);
							activity.startTurnTimer();
							activity.canMeld = false;
							activity.isMyTurn = false;
						}
					}
					activity.layoutHand();
					MessageSender.send(new JSONObject(), MessageTypes.gameStateRestoredCode);
					if (activity.exitNewGameCheckBox.isChecked()) {
						activity.statusText.setVisibility(View.VISIBLE);
					} else {
						activity.statusText.setVisibility(View.GONE);
					}
				}
				// The last discarder's shown count drops by the plain entries in the pile.
				// Example: 13 cards with lastDiscardCount 2 shows 11. A result of 0 is written and
				// made visible directly.
				if (activity.leftPlayer != null && activity.leftPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.leftIndex) {
						activity.opponent1CardCount = activity.leftPlayer.cardCount - activity.lastDiscardCount;
						activity.updateScoreLabels();
						if (activity.opponent1CardCount == 0) {
							activity.countLeft.setVisibility(View.VISIBLE);
							activity.countLeft.setText("0");
						}
					} else {
						activity.opponent1CardCount = activity.leftPlayer.cardCount;
						activity.updateScoreLabels();
					}
				}
				if (activity.rightPlayer != null && activity.rightPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.rightIndex) {
						activity.opponent2CardCount = activity.rightPlayer.cardCount - activity.lastDiscardCount;
						activity.updateScoreLabels();
						if (activity.opponent2CardCount == 0) {
							activity.headerText.setVisibility(View.VISIBLE);
							activity.headerText.setText("0");
						}
					} else {
						activity.opponent2CardCount = activity.rightPlayer.cardCount;
						activity.updateScoreLabels();
					}
				}
				if (activity.topPlayer != null && activity.topPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.topIndex) {
						activity.opponent4CardCount = activity.topPlayer.cardCount - activity.lastDiscardCount;
						activity.updateScoreLabels();
						if (activity.opponent4CardCount == 0) {
							activity.rightCardCount.setVisibility(View.VISIBLE);
							activity.rightCardCount.setText("0");
						}
					} else {
						activity.opponent4CardCount = activity.topPlayer.cardCount;
						activity.updateScoreLabels();
					}
				}
				if (activity.farPlayer != null && activity.farPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.farIndex) {
						activity.opponent3CardCount = activity.farPlayer.cardCount - activity.lastDiscardCount;
						activity.updateScoreLabels();
						if (activity.opponent3CardCount == 0) {
							activity.bottomScoreLabel.setVisibility(View.VISIBLE);
							activity.bottomScoreLabel.setText("0");
						}
					} else {
						activity.opponent3CardCount = activity.farPlayer.cardCount;
						activity.updateScoreLabels();
					}
				}
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.backButton.setEnabled(true);
						activity.rateButton.setEnabled(true);
						activity.notificationButton.setEnabled(true);
					}
				}, 2000L);
			} else {
				activity.rightPanel.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the catch too, so the progress dialog is hidden even when parsing fails.
		activity.sendPing();
	}


	/**
	 * Handles a player taking a seat at the table.
	 */
	static void onPlayerJoined(PlayingActivity activity, String s) {
		try {
			JSONObject object = new JSONObject(s);
			// Messages without a true "flag" are ignored entirely. A missing required key such as
			// "si", "un" or "_ivip" throws, and the catch drops the event.
			if (object.getBoolean("flag")) {
				JSONObject jsonObject = object.getJSONObject("data");
				String string = jsonObject.getString("_id");
				// ignore the own user and joins without a table
				if (activity.config.tableInfo == null || string.equals(PreferenceManager.getPlayerName())) {
					return;
				}
				int seat = jsonObject.getInt("si");
				if (seat == activity.leftIndex) {
					// The seat object is assigned before its fields are read, so if "un" or
					// "_ivip" is missing, the seat keeps a partly filled ClientState and
					// playerCount is not incremented.
					activity.leftPlayer = new ClientState();
					activity.leftPlayer.seatIndex = jsonObject.getInt("si");
					activity.leftPlayer.userId = string;
					activity.leftPlayer.userName = jsonObject.getString("un");
					activity.leftPlayer.vip = jsonObject.getInt("_ivip");
					activity.leftPlayer.status = "";
					activity.leftPlayer.state = 5;
					// "pp" is optional. Without it the seat gets an empty picture string rather
					// than null.
					if (jsonObject.has("pp")) {
						activity.leftPlayer.profilePicture = jsonObject.getString("pp");
					} else {
						activity.leftPlayer.profilePicture = "";
					}
				} else if (seat == activity.rightIndex) {
					activity.rightPlayer = new ClientState();
					activity.rightPlayer.seatIndex = jsonObject.getInt("si");
					activity.rightPlayer.userId = string;
					activity.rightPlayer.userName = jsonObject.getString("un");
					activity.rightPlayer.vip = jsonObject.getInt("_ivip");
					activity.rightPlayer.status = "";
					activity.rightPlayer.state = 5;
					if (jsonObject.has("pp")) {
						activity.rightPlayer.profilePicture = jsonObject.getString("pp");
					} else {
						activity.rightPlayer.profilePicture = "";
					}
				} else if (seat == activity.farIndex) {
					activity.farPlayer = new ClientState();
					activity.farPlayer.seatIndex = jsonObject.getInt("si");
					activity.farPlayer.userId = string;
					activity.farPlayer.userName = jsonObject.getString("un");
					activity.farPlayer.vip = jsonObject.getInt("_ivip");
					activity.farPlayer.status = "";
					if (jsonObject.has("pp")) {
						activity.farPlayer.profilePicture = jsonObject.getString("pp");
					} else {
						activity.farPlayer.profilePicture = "";
					}
				} else if (seat == activity.topIndex) {
					activity.topPlayer = new ClientState();
					activity.topPlayer.seatIndex = jsonObject.getInt("si");
					activity.topPlayer.userId = string;
					activity.topPlayer.userName = jsonObject.getString("un");
					activity.topPlayer.vip = jsonObject.getInt("_ivip");
					activity.topPlayer.status = "";
					activity.topPlayer.state = 5;
					if (jsonObject.has("pp")) {
						activity.topPlayer.profilePicture = jsonObject.getString("pp");
					} else {
						activity.topPlayer.profilePicture = "";
					}
				}
				// Incremented for every accepted join, even when "si" matches none of the four
				// seat indices.
				activity.config.tableInfo.players = activity.config.tableInfo.players + 1;
				activity.showPlayerInfo(seat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Handles a player leaving a seat; clears that seat or, for the own seat, leaves the table.
	 */
	static void onPlayerLeft(PlayingActivity activity, String s) {
		try {
			JSONObject object = new JSONObject(s);
			int seat = object.getJSONObject("data").getInt("si");
			// Decremented before the seat is resolved, so it drops for the own seat and for
			// unmatched seats too. If config.table is null, this throws and the whole event is
			// ignored.
			activity.config.tableInfo.players = activity.config.tableInfo.players - 1;
			if (seat == activity.leftIndex) {
				activity.leftUserImage2.setBackgroundResource(0);
				activity.leftUserImage2.setImageResource(0);
				activity.leftUserImage2.setImageDrawable(null);
				activity.leftPlayer = null;
				activity.seat1Name.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.leftUserImage2.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.seat1Gift.setVisibility(View.GONE);
				activity.seat1Gift.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.leftProgress.setVisibility(View.GONE);
				activity.centerLeftCard.setVisibility(View.GONE);
				activity.leftUserBootAmount.setVisibility(View.GONE);
				activity.leftUserProgressRing.setVisibility(View.GONE);
				activity.leftUserVipTag.setVisibility(View.INVISIBLE);
				activity.leftImageProgress.setVisibility(View.GONE);
				if (activity.leftUserProgressRing.getAnimation() != null) {
					activity.leftUserProgressRing.clearAnimation();
				}
				if (activity.centerLeftCard.getAnimation() != null) {
					activity.centerLeftCard.clearAnimation();
				}
				activity.leftUserProgressRing.setVisibility(View.GONE);
				activity.leftProgress.setVisibility(View.GONE);
				activity.centerLeftCard.setVisibility(View.GONE);
				if (activity.chatLeft.getAnimation() != null) {
					activity.chatLeft.getAnimation().cancel();
					activity.chatLeft.getAnimation().reset();
				}
				// The shown flag is reset only when a message animation object exists, so it keeps
				// its value if no message animation was ever created.
				if (activity.seat1MessageAnim != null) {
					activity.seat1MessageAnim.cancel();
					activity.seat1MessageAnim.reset();
					activity.seat1MessageShown = false;
				}
				activity.seat1Counter = 0;
				activity.refreshSeats();
				activity.chatLeft.setVisibility(View.GONE);
			} else if (seat == activity.topIndex) {
				activity.rightUserImage.setBackgroundResource(0);
				activity.rightUserImage.setImageResource(0);
				activity.rightUserImage.setImageDrawable(null);
				activity.topPlayer = null;
				activity.bottomLabel.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.rightUserImage.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.rightUserGift.setVisibility(View.GONE);
				activity.rightUserGift.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.bottomTimer.setVisibility(View.GONE);
				activity.rightUserStar.setVisibility(View.GONE);
				activity.rightUserBootAmount.setVisibility(View.GONE);
				activity.rightUserProgressRing.setVisibility(View.GONE);
				activity.rightUserVipTag.setVisibility(View.INVISIBLE);
				activity.leftBottomProgress.setVisibility(View.GONE);
				if (activity.rightUserProgressRing.getAnimation() != null) {
					activity.rightUserProgressRing.clearAnimation();
				}
				if (activity.rightUserStar.getAnimation() != null) {
					activity.rightUserStar.clearAnimation();
				}
				activity.rightUserProgressRing.setVisibility(View.GONE);
				activity.bottomTimer.setVisibility(View.GONE);
				activity.rightUserStar.setVisibility(View.GONE);
				if (activity.chatRight.getAnimation() != null) {
					activity.chatRight.getAnimation().cancel();
					activity.chatRight.getAnimation().reset();
				}
				if (activity.seat4MessageAnim != null) {
					activity.seat4MessageAnim.cancel();
					activity.seat4MessageAnim.reset();
					activity.seat4MessageShown = false;
				}
				activity.seat4Counter = 0;
				activity.refreshSeats();
				activity.chatRight.setVisibility(View.GONE);
			} else if (seat == activity.rightIndex) {
				activity.leftUserImageTop.setBackgroundResource(0);
				activity.leftUserImageTop.setImageResource(0);
				activity.leftUserImageTop.setImageDrawable(null);
				activity.rightPlayer = null;
				activity.leftUserNameTop.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.leftUserImageTop.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.discardCardImage.setVisibility(View.GONE);
				activity.discardCardImage.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.leftProgressTop.setVisibility(View.GONE);
				activity.centerRightCard.setVisibility(View.GONE);
				activity.leftUserBootAmountTop.setVisibility(View.GONE);
				activity.leftUserProgressRingTop.setVisibility(View.GONE);
				activity.bottomAvatar.setVisibility(View.INVISIBLE);
				activity.leftImageProgressTop.setVisibility(View.GONE);
				if (activity.leftUserProgressRingTop.getAnimation() != null) {
					activity.leftUserProgressRingTop.clearAnimation();
				}
				if (activity.centerRightCard.getAnimation() != null) {
					activity.centerRightCard.clearAnimation();
				}
				activity.leftUserProgressRingTop.setVisibility(View.GONE);
				activity.leftProgressTop.setVisibility(View.GONE);
				activity.centerRightCard.setVisibility(View.GONE);
				if (activity.chatBottom.getAnimation() != null) {
					activity.chatBottom.getAnimation().cancel();
					activity.chatBottom.getAnimation().reset();
				}
				if (activity.seat2MessageAnim != null) {
					activity.seat2MessageAnim.cancel();
					activity.seat2MessageAnim.reset();
					activity.seat2MessageShown = false;
				}
				activity.seat2Counter = 0;
				activity.refreshSeats();
				activity.chatBottom.setVisibility(View.GONE);
			} else if (seat == activity.farIndex) {
				activity.rightUserImageTop.setBackgroundResource(0);
				activity.rightUserImageTop.setImageResource(0);
				activity.rightUserImageTop.setImageDrawable(null);
				activity.farPlayer = null;
				activity.rightUserNameTop.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.rightUserImageTop.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.rightUserGiftTop.setVisibility(View.GONE);
				activity.rightUserGiftTop.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.farProgress.setVisibility(View.GONE);
				activity.rightUserStarTop.setVisibility(View.GONE);
				activity.rightUserBootAmountTop.setVisibility(View.GONE);
				activity.rightUserProgressRingTop.setVisibility(View.GONE);
				activity.rightUserVipTagTop.setVisibility(View.INVISIBLE);
				activity.rightImageProgressTop.setVisibility(View.GONE);
				if (activity.rightUserProgressRingTop.getAnimation() != null) {
					activity.rightUserProgressRingTop.clearAnimation();
				}
				if (activity.rightUserStarTop.getAnimation() != null) {
					activity.rightUserStarTop.clearAnimation();
				}
				activity.rightUserProgressRingTop.setVisibility(View.GONE);
				activity.farProgress.setVisibility(View.GONE);
				activity.rightUserStarTop.setVisibility(View.GONE);
				if (activity.chatTop.getAnimation() != null) {
					activity.chatTop.getAnimation().cancel();
					activity.chatTop.getAnimation().reset();
				}
				if (activity.seat3MessageAnim != null) {
					activity.seat3MessageAnim.cancel();
					activity.seat3MessageAnim.reset();
					activity.seat3MessageShown = false;
				}
				activity.seat3Counter = 0;
				activity.refreshSeats();
				activity.chatTop.setVisibility(View.GONE);
			} else if (seat == activity.playerIndex) {
				// the own user left the seat
				MessageSender.send(new JSONObject(), MessageTypes.ltCode);
				Intent intent = new Intent(activity.getApplicationContext(), PlayingActivity.class);
				// CLEAR_TOP with REORDER_TO_FRONT brings the existing instance forward instead of
				// stacking a second table screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.overridePendingTransition(com.welritia.rummy.R.anim.from_righttoleft,
						com.welritia.rummy.R.anim.none);
				try {
					((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The leave flags apply only when the reported user id is the own id, not just
				// when the seat number matches.
				if (object.getJSONObject("data").getString("uid").equals(PreferenceManager.getPlayerName())) {
					// Read before the reason and auto checks below clear switchingTable, so
					// wasSwitching records the state the table had before this leave.
					if (activity.switchingTable) {
						activity.wasSwitching = true;
					}
					activity.config.inGame = false;
					if (object.getJSONObject("data").has(JsonKeys.KEY_LEAVE_REASON)) {
						activity.config.leftWithReason = true;
						activity.switchingTable = false;
					}
					if (object.getJSONObject("data").has("auto") && object.getJSONObject("data").getInt("auto") == 1) {
						activity.config.autoLeft = true;
						activity.switchingTable = false;
					}
					// Checked after the reason and auto checks, so "swt" == 1 wins and keeps the
					// screen open even if either of those keys is present; any other leave closes it,
					// also after an earlier switch.
					activity.switchingTable = object.getJSONObject("data").has("swt") && object.getJSONObject("data").getInt("swt") == 1;
					if (!activity.switchingTable) {
						final PlayingActivity target = activity;
						// autoLeft is only ever set to true in this method, so once set it keeps
						// choosing the 1000 ms delay over 500 ms.
						if (activity.config.autoLeft) {
							// A Handler built with no arguments binds to the calling thread's
							// Looper, so this branch has to run on a Looper thread such as the
							// main thread.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									target.finish();
								}
							}, 1000L);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									target.finish();
								}
							}, 500L);
						}
					}
				}
			}
			// For tableType 1 with one player left, the invite message shows only while waiting
			// for invites. Otherwise nothing is shown, because the else branch is not reached.
			if (activity.config.tableInfo.ip == 1 && activity.config.tableInfo.players == 1) {
				if (activity.isPyramid() && !activity.isFinishing()) {
					activity.setMessage(true,
							activity.getResources()
							.getString(com.welritia.rummy.R.string.Game_begins_when_Invited_Friends_join_the_Table));
					return;
				}
			} else if (activity.config.tableInfo.players == 1 && !activity.isFinishing() && seat != activity.playerIndex) {
				activity.setMessage(true, activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_opponent));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Handles the own hand cards sent by the server.
	 */
	static void onCardsReceived(PlayingActivity activity, String s) {
		// Loading is cleared before parsing, so even a malformed message removes the loader.
		activity.showLoader(false);
		try {
			JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
			// An empty "data" object means no hand was canSort to this user this round.
			if (jsonObject.length() > 0) {
				activity.hasCards = true;
				JSONArray jsonArray = jsonObject.getJSONArray("cards");
				// This keeps the server count, taken before local discards are removed. For
				// example, 13 cards sent with 1 already discarded leaves cardCount at 13 and
				// handCards at 12.
				activity.cardCount = jsonArray.length();
				activity.layoutCardSlots(activity.cardCount);
				activity.handCards.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					activity.handCards.add(jsonArray.getString(i));
				}
				// drop cards that were already discarded locally
				if (activity.discardedCards.size() > 0 && !activity.discardsSynced) {
					for (int i = 0; i < activity.discardedCards.size(); i++) {
						for (int j = 0; j < activity.handCards.size(); j++) {
							if (activity.handCards.get(j).equals(activity.discardedCards.get(i))) {
								activity.handCards.remove(j);
							}
						}
					}
				}
				activity.handCards = activity.sortCards(activity.handCards, true);
				for (int i = 0; i < activity.handCards.size(); i++) {
					// Views are indexed by the filtered hand, so only the first handCards.size()
					// views receive a card image.
					activity.cardViews[i].setBackgroundResource(activity.getCardResId(activity.handCards.get(i)));
				}
				// A null gameState throws here, and the catch leaves the card images set but the
				// views unchanged.
				if (activity.config.tableInfo.timestamp.equals(JsonKeys.STATE_STARTING)
						|| activity.config.tableInfo.timestamp.equals(JsonKeys.STATE_RESUMING)) {
					// Clearing the state means views are shown and arranged only on the first hand
					// after starting or resuming. Later hands only update the images.
					activity.config.tableInfo.timestamp = "";
					for (int i = 0; i < activity.handCards.size(); i++) {
						activity.cardViews[i].setVisibility(View.VISIBLE);
					}
					activity.layoutHand();
					activity.setMessage(false, "");
				}
				return;
			}
			activity.setMessage(true, activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_next_round));
			activity.sortButton.setVisibility(View.GONE);
			activity.hasCards = false;
			activity.setButtonsState(false, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Handles the deal of the cards to all seats in the list "s" of the data
	static void onCardsDealt(final PlayingActivity activity, String s) {
		activity.touchEnabled = true;
		activity.roundEnded = false;
		activity.canSort = false;
		// A countdown left from before is cancelled and its text hidden before the deal starts.
		if (activity.countdownTimer != null) {
			activity.countdownTimer.cancel();
			activity.countdownTimer = null;
			activity.scoreText.setText("");
			activity.scoreText.setVisibility(View.GONE);
		}
		// Card size scales from a 1280-wide layout and keeps the 104:134 ratio. With integer
		// division, a 1920-pixel screen gives 156 by 201.
		int cardWidth = activity.config.screenHeight * 104 / 1280;
		int cardHeight = cardWidth * 134 / 104;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight,
				Gravity.TOP | Gravity.LEFT);
		params.topMargin = activity.getScreenY(activity.actionButton);
		params.leftMargin = activity.getScreenX(activity.actionButton);
		activity.backCard.setLayoutParams(params);
		activity.backCard.bringToFront();
		try {
			JSONArray jsonArray = new JSONObject(s).getJSONObject("data").getJSONArray("s");
			// Each seat's cards ("cc"): the own hand (SMC) comes after the deal.
			activity.cardCount = new JSONObject(s).getJSONObject("data").optInt("cc", activity.cardCount);
			ArrayList<Integer> seats = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				seats.add(Integer.valueOf(jsonArray.getInt(i)));
			}
			activity.opponent1Playing = false;
			activity.opponent4Playing = false;
			activity.iAmPlaying = false;
			activity.opponent2Playing = false;
			activity.opponent3Playing = false;
			for (int i = 0; i < seats.size(); i++) {
				if (seats.get(i).intValue() == activity.leftIndex) {
					activity.opponent1Playing = true;
				}
				if (seats.get(i).intValue() == activity.topIndex) {
					activity.opponent4Playing = true;
				}
				if (seats.get(i).intValue() == activity.playerIndex) {
					activity.iAmPlaying = true;
				}
				if (seats.get(i).intValue() == activity.farIndex) {
					activity.opponent3Playing = true;
				}
				if (seats.get(i).intValue() == activity.rightIndex) {
					activity.opponent2Playing = true;
				}
			}
			// An empty "s" throws here. The catch then returns with every playing flag already
			// cleared and no animation started.
			int firstSeat = jsonArray.getInt(0);
			activity.opponent1DealAnimation = null;
			activity.opponent4DealAnimation = null;
			activity.opponent2DealAnimation = null;
			activity.opponent3DealAnimation = null;
			activity.dealtToOpponent1 = 0;
			activity.dealtToOpponent4 = 0;
			activity.dealtToMe = 0;
			activity.dealtToOpponent3 = 0;
			activity.dealtToOpponent2 = 0;
			activity.dealtCount = 0;
			// Total cards leaving the deck in this deal; for example, 13 per player at 4 seats
			// gives 52.
			activity.totalDealCards = activity.cardCount * seats.size();
			activity.totalCards -= activity.totalDealCards;
			activity.setActionCount(activity.totalCards);
			// Cards are requested only when this seat is in the deal and holds nothing yet. A deal
			// with cards already held does not ask again.
			if (activity.iAmPlaying && activity.handCards.size() <= 0) {
				MessageSender.send(new JSONObject(), MessageTypes.smcCode);
			}
			// In the background no flights run, so each canSort opponent gets its full count at once
			// and the deal is marked complete.
			if (!activity.isAppForeground()) {
				// No animations in the background: hand out the cards at once
				if (activity.opponent1Playing) {
					activity.opponent1CardCount = activity.cardCount;
					activity.updateScoreLabels();
				}
				if (activity.opponent2Playing) {
					activity.opponent2CardCount = activity.cardCount;
					activity.updateScoreLabels();
				}
				if (activity.opponent4Playing) {
					activity.opponent4CardCount = activity.cardCount;
					activity.updateScoreLabels();
				}
				if (activity.opponent3Playing) {
					activity.opponent3CardCount = activity.cardCount;
					activity.updateScoreLabels();
				}
				activity.canSort = true;
				activity.dealShown = true;
				activity.setActionCount(activity.totalCards);
				activity.revealBunch();
				activity.dealShown = true;
				return;
			}
			// Deal origin in a 1280 by 720 layout. On that screen, startX is 975 and startY is
			// 269.
			int startX = activity.config.screenHeight * 975 / 1280;
			int startY = activity.config.screenWidth * 269 / 720;
			int offsetX = activity.config.scaleHeight(30);
			int offsetY = activity.config.scaleWidth(30);
			if (activity.opponent4Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				// With fillAfter false the card snaps back after each flight, so the same view can
				// start the next flight from the deck.
				scale.setFillAfter(false);
				// Distance from the origin to topPlayer's seat, less the offset. On a 1280-wide
				// screen, dx is 1088 - 975 - offsetX = 113 - offsetX. Opponents 3, 1 and 2 below
				// use 908, 545 and 726 and share the row at y 35.
				float dx = activity.config.screenHeight * 1088 / 1280 - startX - offsetX;
				float dy = activity.config.screenWidth * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent4DealAnimation = new AnimationSet(true);
				activity.opponent4DealAnimation.addAnimation(scale);
				activity.opponent4DealAnimation.addAnimation(move);
			}
			if (activity.opponent3Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				float dx = activity.config.screenHeight * 908 / 1280 - startX - offsetX;
				float dy = activity.config.screenWidth * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent3DealAnimation = new AnimationSet(true);
				activity.opponent3DealAnimation.addAnimation(scale);
				activity.opponent3DealAnimation.addAnimation(move);
			}
			if (activity.opponent1Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				float dx = activity.config.screenHeight * 545 / 1280 - startX - offsetX;
				float dy = activity.config.screenWidth * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent1DealAnimation = new AnimationSet(true);
				activity.opponent1DealAnimation.addAnimation(scale);
				activity.opponent1DealAnimation.addAnimation(move);
			}
			if (activity.opponent2Playing) {
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				float dx = activity.config.screenHeight * 726 / 1280 - startX - offsetX;
				float dy = activity.config.screenWidth * 35 / 720 - startY - offsetY;
				TranslateAnimation move = new TranslateAnimation(0.0F, dx, 0.0F, dy);
				move.setDuration(activity.dealAnimDuration);
				move.setFillAfter(false);
				activity.opponent2DealAnimation = new AnimationSet(true);
				activity.opponent2DealAnimation.addAnimation(scale);
				activity.opponent2DealAnimation.addAnimation(move);
			}
			if (activity.iAmPlaying) {
				activity.myDealtCount = 0;
				ScaleAnimation scale = new ScaleAnimation(1.0F, 0.8F, 1.0F, 0.8F,
						Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				scale.setDuration(activity.dealAnimDuration);
				scale.setFillAfter(false);
				int[] dxs = new int[activity.cardCount];
				int[] dys = new int[activity.cardCount];
				for (int i = 0; i < activity.cardCount; i++) {
					dxs[i] = activity.cardXPositions[i] - startX;
					dys[i] = activity.cardTopMargin - startY;
				}
				TranslateAnimation[] moves = new TranslateAnimation[activity.cardCount];
				for (int i = 0; i < moves.length; i++) {
					moves[i] = new TranslateAnimation(0.0F, dxs[i], 0.0F, dys[i]);
					moves[i].setDuration(activity.dealAnimDuration);
					moves[i].setFillAfter(false);
				}
				// One set per hand slot, each holding only its translation.
				activity.myDealAnimations = new AnimationSet[activity.cardCount];
				for (int i = 0; i < activity.myDealAnimations.length; i++) {
					activity.myDealAnimations[i] = new AnimationSet(true);
					activity.myDealAnimations[i].addAnimation(moves[i]);
					activity.myDealAnimations[i].getAnimations().get(0)
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									activity.myDealtCount++;
									// Each finished flight to the hand starts the next one on the
									// same moving card. Card i lands on cardXPositions[i] until all
									// cardCount flights have run.
									if (activity.myDealtCount < activity.myDealAnimations.length) {
										activity.backCard.startAnimation(
												activity.myDealAnimations[activity.myDealtCount]);
									}
								}
							});
				}
			}
			activity.backCard.setVisibility(View.VISIBLE);
			// Only the first seat in "s" gets a flight started here. That seat is in the list, so
			// when it equals playerIndex, iAmPlaying is true and myDealAnimations has been built.
			if (firstSeat == activity.playerIndex) {
				if (activity.myDealtCount < activity.myDealAnimations.length) {
					activity.backCard.startAnimation(activity.myDealAnimations[activity.myDealtCount]);
				}
				if (activity.isAppForeground()) {
					SoundManager.playCardDealing();
				}
			} else if (firstSeat == activity.leftIndex) {
				activity.backCard.startAnimation(activity.opponent1DealAnimation);
				if (activity.isAppForeground()) {
					SoundManager.playCardDealing();
				}
			} else if (firstSeat == activity.topIndex) {
				activity.backCard.startAnimation(activity.opponent4DealAnimation);
				if (activity.isAppForeground()) {
					SoundManager.playCardDealing();
				}
			} else if (firstSeat == activity.rightIndex) {
				activity.backCard.startAnimation(activity.opponent2DealAnimation);
				if (activity.isAppForeground()) {
					SoundManager.playCardDealing();
				}
			} else if (firstSeat == activity.farIndex) {
				activity.backCard.startAnimation(activity.opponent3DealAnimation);
				if (activity.isAppForeground()) {
					SoundManager.playCardDealing();
				}
			}
			if (activity.opponent4DealAnimation != null) {
				// The first child is the scale animation. Its end marks one card arrived at this
				// opponent and raises the shown count.
				activity.opponent4DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent4CardCount++;
								activity.updateScoreLabels();
							}
						});
			}
			if (activity.opponent3DealAnimation != null) {
				activity.opponent3DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent3CardCount++;
								activity.updateScoreLabels();
							}
						});
			}
			if (activity.opponent1DealAnimation != null) {
				activity.opponent1DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent1CardCount++;
								activity.updateScoreLabels();
							}
						});
			}
			if (activity.opponent2DealAnimation != null) {
				activity.opponent2DealAnimation.getAnimations().get(0)
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								activity.opponent2CardCount++;
								activity.updateScoreLabels();
							}
						});
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	// Handles the change of the seat whose turn it is ("nt") and the cards on the board ("spcd")
	static void onTurnChanged(final PlayingActivity activity, String s) {
		activity.touchEnabled = true;
		// The deal is settled before the first turn, as a pick settles it: the hand and the deck take taps from here on.
		if (!activity.canSort) {
			activity.enableActions();
		}
		activity.scoreText.setVisibility(View.GONE);
		activity.showLoader(false);
		try {
			// The discard flight card is hidden after 1000 ms, longer than the 500 ms pick flight,
			// so a flight still running can finish first. Handler() binds to the calling thread's
			// looper, so this handler must run on a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.bunchFaceUpCards.setVisibility(View.INVISIBLE);
				}
			}, 1000L);
			activity.cardDragging = false;
			activity.setPileVisibility(false, false);
			JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
			int turnSeat = jsonObject.getInt("nt");
			// The received grid is cleared every turn, so a board position missing from "spcd"
			// ends up empty.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 22; col++) {
					activity.boardBackup[row][col] = "";
				}
			}
			if (jsonObject.has("spcd") && jsonObject.getJSONArray("spcd").length() > 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("spcd");
				ArrayList<String> cards = new ArrayList<>();
				ArrayList<Integer> tableNumbers = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					cards.add(jsonArray.getJSONObject(i).getString("c"));
					tableNumbers.add(Integer.valueOf(jsonArray.getJSONObject(i).getInt("tn")));
				}
				for (int i = 0; i < cards.size(); i++) {
					int tableNumber = jsonArray.getJSONObject(i).getInt("tn");
					String card = jsonArray.getJSONObject(i).getString("c");
					// A position outside the 8 by 22 grid throws. The catch then ends the handler
					// before selection, turn state and timers are updated.
					int[] position = indexToCoords(tableNumber);
					activity.boardBackup[position[0]][position[1]] = card;
				}
				// Only in the background is the grid copied into boardCards and redrawn at once.
				// In the foreground, boardCards is left unchanged here.
				if (!activity.isAppForeground()) {
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 22; col++) {
							activity.boardCards[row][col] = activity.boardBackup[row][col];
						}
					}
					activity.updateBoard(true, 0, 0, "");
				}
			}
			activity.backCard.setVisibility(View.INVISIBLE);
			// Selection marks are cleared on every turn change.
			for (int i = 0; i < activity.cardSelected.length; i++) {
				activity.cardSelected[i] = false;
			}
			if (turnSeat != activity.playerIndex) {
				activity.isMyTurn = false;
				activity.setButtonsState(false, 13);
			}
			if (turnSeat == activity.playerIndex) {
				activity.turnActive = true;
				activity.timeExtended = false;
				activity.isMyTurn = true;
				activity.setButtonsState(true, 17);
				activity.firstMoveOfTurn = true;
				activity.turnMoves.clear();
				activity.showRequested = false;
				activity.dropRequested = false;
				activity.pickedDiscardCard = "";
				activity.drawnThisTurn = true;
				activity.declared = false;
				for (int row = 0; row < 8; row++) {
					for (int col = 0; col < 22; col++) {
						activity.boardLastCards[row][col] = "";
					}
				}
				// Returning here skips startTurnTimer and startCountdown, so no timer runs for a
				// seat whose state is null. The same holds for each opponent branch below.
				if (activity.me == null) {
					return;
				}
				// With an empty hand, the cards are requested and the loader stays up. The pick
				// and discard handlers hide it on their next reply.
				if (activity.handCards.size() <= 0) {
					activity.showLoader(true);
					MessageSender.send(new JSONObject(), MessageTypes.smcCode);
				}
				activity.prepareMyTurn();
				// The notification is shown only in the background. Sound and the 500 ms vibration
				// happen only in the foreground, and the vibration also needs the vibrate
				// preference.
				if (!activity.isAppForeground()) {
					activity.showNotification(activity.getResources()
							.getString(com.welritia.rummy.R.string.Its_your_turn_please_take_your_turn));
				}
				if (activity.isAppForeground()) {
					SoundManager.playUserTurn();
				}
				if (PreferenceManager.isVibrateOn() && activity.isAppForeground()) {
					((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
				}
			} else if (turnSeat == activity.leftIndex) {
				activity.bottomTimer2.setVisibility(View.GONE);
				if (activity.leftPlayer == null) {
					return;
				}
				activity.leftProgress.setVisibility(View.VISIBLE);
			} else if (turnSeat == activity.topIndex) {
				activity.bottomTimer2.setVisibility(View.GONE);
				if (activity.topPlayer == null) {
					return;
				}
				activity.bottomTimer.setVisibility(View.VISIBLE);
			} else if (turnSeat == activity.farIndex) {
				activity.bottomTimer2.setVisibility(View.GONE);
				if (activity.farPlayer == null) {
					return;
				}
				activity.farProgress.setVisibility(View.VISIBLE);
			} else if (turnSeat == activity.rightIndex) {
				activity.bottomTimer2.setVisibility(View.GONE);
				if (activity.rightPlayer == null) {
					return;
				}
				activity.leftProgressTop.setVisibility(View.VISIBLE);
			}
			// Reached when the seat's state is present, or when turnSeat matches no known seat.
			// The warning flag is reset once per turn.
			activity.timeoutWarned = false;
			activity.turnStarted = true;
			activity.highlightSeat(turnSeat);
			activity.startTurnTimer();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	// Handles a card picked from the closed deck by seat "si"
	static void onDeckCardPicked(final PlayingActivity activity, String s) {
		activity.showLoader(false);
		activity.scoreText.setVisibility(View.GONE);
		// A pick can arrive while the deal flights are still running. The deal is settled first,
		// before the pick changes any count.
		if (!activity.canSort) {
			activity.enableActions();
		}
		try {
			JSONObject object = new JSONObject(s);
			// A reply with flag false only shows its message, on the UI thread. Flag true or
			// absent goes on to the pick.
			if (object.has("flag") && !object.getBoolean("flag")) {
				final String message = object.getString("msg");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			JSONObject jsonObject = object.getJSONObject("data");
			int seat = jsonObject.getInt("si");
			final String card = jsonObject.getString("c");
			activity.backCard.setBackgroundResource(com.welritia.rummy.R.drawable.card_2);
			activity.totalCards--;
			activity.setActionCount(activity.totalCards);
			// At zero or below, the deck shows a blank card and no number.
			if (activity.totalCards <= 0) {
				activity.actionButton.setBackgroundResource(com.welritia.rummy.R.drawable.blankcard);
				activity.actionButton.setText("");
			}
			if (seat == activity.playerIndex) {
				// A deck pick clears pickedDiscardCard, which a discard pick sets.
				activity.pickedDiscardCard = "";
				activity.backCard.setBackgroundResource(activity.getCardResId(card));
				activity.cardDragging = false;
				activity.setPileVisibility(false, false);
				// Same idea at a larger size: 1280 gives 112 by 156, and 1920 gives 168 by 234.
				// Multiplying left to right truncates at each step.
				int cardHeight = activity.config.screenWidth * 130 / 1280 * 156 / 130;
				int cardWidth = activity.config.screenWidth * 112 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight,
						Gravity.TOP | Gravity.LEFT);
				params.topMargin = activity.getScreenY(activity.actionButton);
				params.leftMargin = activity.getScreenX(activity.actionButton);
				activity.backCard.setLayoutParams(params);
				activity.backCard.bringToFront();
				try {
					activity.backCard.setBackgroundResource(activity.getCardResId(card));
					if (activity.backCard.getAnimation() != null) {
						activity.backCard.clearAnimation();
					}
					activity.backCard.setVisibility(View.VISIBLE);
					// The target is the next free hand slot, cardXPositions[handCards.size()]. The card
					// joins handCards only after the flight, so the size does not count it yet.
					// With maxCards (15) cards already held, the index is out of range, the catch
					// below returns, and the card is never added.
					TranslateAnimation animation = createTranslate(
							activity.cardXPositions[activity.handCards.size()] - activity.getScreenX(activity.actionButton),
							activity.cardTopMargin - activity.getScreenY(activity.actionButton));
					activity.backCard.startAnimation(animation);
					// The card joins handCards only after the 500 ms flight. Until then, the hand
					// size does not count it.
					// The drawn card joins the hand and the meld, drop and discard flags are set (DeckPickFinishedTask).
					new Handler().postDelayed(new DeckPickFinishedTask(activity, card), 500L);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			if (seat == activity.leftIndex) {
				activity.opponent1CardCount++;
				activity.animateDrawCard(card, false, seat);
				return;
			}
			if (seat == activity.topIndex) {
				activity.opponent4CardCount++;
				activity.animateDrawCard(card, false, seat);
				return;
			}
			if (seat == activity.farIndex) {
				activity.opponent3CardCount++;
				activity.animateDrawCard(card, false, seat);
				return;
			}
			if (seat == activity.rightIndex) {
				activity.opponent2CardCount++;
				activity.animateDrawCard(card, false, seat);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	// Handles a card picked from the discard pile by seat "si"
	static void onDiscardCardPicked(final PlayingActivity activity, String s) {
		activity.showLoader(false);
		try {
			JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
			int seat = jsonObject.getInt("si");
			final String card = jsonObject.getString("c");
			for (int i = 0; i < activity.discardCards.size(); i++) {
				if (card.equals(activity.discardCards.get(i))) {
					activity.discardCards.remove(i);
				}
			}
			// The last entry is the top, matching the append in onCardDiscarded. An empty pile
			// shows a blank card.
			if (activity.discardCards.size() > 0) {
				String topCard = activity.discardCards.get(activity.discardCards.size() - 1);
				activity.discardImage.setBackgroundResource(activity.getCardResId(topCard));
			} else {
				activity.discardImage.setBackgroundResource(com.welritia.rummy.R.drawable.blankcard);
			}
			activity.discardImage.setVisibility(View.VISIBLE);
			if (seat == activity.playerIndex) {
				activity.cardDragging = false;
				// pickedDiscardCard is cleared at the start of each own turn and by a deck pick.
				// lastPickedDiscard is cleared by neither.
				activity.pickedDiscardCard = card;
				activity.lastPickedDiscard = card;
				activity.setPileVisibility(false, false);
				int cardHeight = activity.config.screenWidth * 130 / 1280 * 156 / 130;
				int cardWidth = activity.config.screenWidth * 112 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight,
						Gravity.TOP | Gravity.LEFT);
				params.topMargin = activity.getScreenY((View) activity.discardImage);
				params.leftMargin = activity.getScreenX((View) activity.discardImage);
				activity.bunchFaceUpCards.setLayoutParams(params);
				try {
					activity.bunchFaceUpCards.setBackgroundResource(activity.getCardResId(card));
					if (activity.bunchFaceUpCards.getAnimation() != null) {
						activity.bunchFaceUpCards.clearAnimation();
					}
					activity.bunchFaceUpCards.setVisibility(View.VISIBLE);
					// Same next-free-slot rule as the deck pick: with 15 cards held, the index is
					// out of range and the card is not added.
					TranslateAnimation animation = createTranslate(
							activity.cardXPositions[activity.handCards.size()]
									- activity.getScreenX((View) activity.discardImage),
							activity.cardTopMargin - activity.getScreenY((View) activity.discardImage));
					activity.bunchFaceUpCards.startAnimation(animation);
					activity.bunchFaceUpCards.bringToFront();
					new Handler().postDelayed(new DiscardPickFinishedTask(activity, card), 500L);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			if (seat == activity.leftIndex) {
				activity.opponent1CardCount++;
				activity.animateDrawCard(card, true, seat);
				return;
			}
			if (seat == activity.topIndex) {
				activity.opponent4CardCount++;
				activity.animateDrawCard(card, true, seat);
				return;
			}
			if (seat == activity.farIndex) {
				activity.opponent3CardCount++;
				activity.animateDrawCard(card, true, seat);
				return;
			}
			if (seat == activity.rightIndex) {
				activity.opponent2CardCount++;
				activity.animateDrawCard(card, true, seat);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	// Handles a card discarded by seat "si"
	static void onCardDiscarded(PlayingActivity activity, String s) {
		int index = 0;
		activity.showLoader(false);
		try {
			JSONObject object = new JSONObject(s);
			// Any reply carrying "flag" is dropped, whether true or false. Only a broadcast
			// without it changes the pile and the counts.
			if (object.has("flag")) {
				if (object.getBoolean("flag")) {
					return;
				}
			} else {
				JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
				String card = jsonObject.getString("c");
				int seat = jsonObject.getInt("si");
				// Appended as the new top, which onDiscardCardPicked reads as the last entry.
				activity.discardCards.add(card);
				if (seat == activity.leftIndex) {
					activity.opponent1CardCount--;
					// Counts are clamped so a discard never shows a negative number.
					if (activity.opponent1CardCount <= 0) {
						activity.opponent1CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				} else if (seat == activity.topIndex) {
					activity.opponent4CardCount--;
					if (activity.opponent4CardCount <= 0) {
						activity.opponent4CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				} else if (seat == activity.playerIndex) {
					// The first matching card is removed. cardViews is indexed like handCards,
					// so the view at the same index is the one animated. A card not in the hand
					// removes nothing.
					for (; index < activity.handCards.size(); index++) {
						if (card.equals(activity.handCards.get(index))) {
							activity.handCards.remove(index);
							activity.animateCardToPile(card, activity.cardViews[index]);
							break;
						}
					}
				} else if (seat == activity.rightIndex) {
					activity.opponent2CardCount--;
					if (activity.opponent2CardCount <= 0) {
						activity.opponent2CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				} else if (seat == activity.farIndex) {
					activity.opponent3CardCount--;
					if (activity.opponent3CardCount <= 0) {
						activity.opponent3CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				}
				// Runs for every seat, including the local one.
				activity.updateScoreLabels();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	/**
	 * Handles a card-thrown message: clears every card selection, records the card, lowers the
	 * thrower's count or updates my hand, then flies the turn banner to the centre.
	 * ThrowFinishedTask is posted only if the whole message parses.
	 */
	static void onCardThrown(PlayingActivity activity, String s) {
		activity.highlightSeat(-2);
		activity.statusText.setVisibility(View.GONE);
		// This is declared outside the try so the unknown-seat branch below can leave it at 0.
		int bannerTop = 0;
		for (int i = 0; i < activity.cardSelected.length; i++) {
			activity.cardSelected[i] = false;
		}
		try {
			JSONObject data = new JSONObject(s).getJSONObject("data");
			String card = data.getString("ctth");
			activity.lastThrownCard = card;
			int seat = data.getInt("si");
			// The value is discarded, but a missing or non-integer "cc" still throws and abandons
			// the whole handler, banner included.
			data.getInt("cc");
			// An empty card name skips the discard pile, counts and throw animation, yet the
			// banner below still plays.
			if (!card.equals("")) {
				activity.discardCards.add(card);
				if (seat == activity.leftIndex) {
					activity.opponent1CardCount--;
					// Counts are clamped so a throw the client did not expect never drives an
					// opponent's count below zero.
					if (activity.opponent1CardCount <= 0) {
						activity.opponent1CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				} else if (seat == activity.topIndex) {
					activity.opponent4CardCount--;
					if (activity.opponent4CardCount <= 0) {
						activity.opponent4CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				} else if (seat == activity.playerIndex) {
					activity.discardShown = false;
					activity.isMyTurn = false;
					activity.magnifier.stopMagnify();
					activity.magnifier.resetMagnify();
					activity.magnifier.removeView(activity.magnifiedCardLayout);
					activity.dropAllowed = false;
					activity.hasDrawn = false;
					// blank placeholders carry a "__" suffix that is stripped here
					for (int i = 0; i < activity.handCards.size(); i++) {
						if (activity.handCards.get(i).contains("Blank")) {
							ArrayList<String> handCards = activity.handCards;
							handCards.set(i, handCards.get(i).split("__")[0]);
						}
					}
					boolean found = false;
					// Only the first equal card is removed. The view index matches the list
					// position before removal, because cardViews is not shifted.
					for (int i = 0; i < activity.handCards.size(); i++) {
						if (card.equals(activity.handCards.get(i))) {
							activity.handCards.remove(i);
							activity.animateCardToPile(card, activity.cardViews[i]);
							found = true;
							break;
						}
					}
					// A thrown card that is not in the hand is shown straight on the discard pile
					// instead of being animated from a view.
					if (!found) {
						activity.discardImage.setBackgroundResource(activity.getCardResId(card));
						activity.discardImage.setVisibility(View.VISIBLE);
						activity.drawHint.setVisibility(View.GONE);
						activity.discardShown = true;
					}
					// lay out the 8 x 22 grid, carrying the fractional part of each width to the next cell
					for (int row = 0; row < 8; row++) {
						try {
							// The carry for the first column starts from the fractional part of
							// the row height, not from zero.
							float height = activity.cellHeight + 0.0F;
							int rowHeight = (int) height;
							float carry;
							try {
								carry = fractionPart(height);
							} catch (Exception e) {
								e.printStackTrace();
								carry = 0.0F;
							}
							for (int col = 0; col < 22; col++) {
								// Adding the carried fraction keeps the integer widths from
								// drifting. With cellWidth 57.4 and carry 0, the widths are 57, 57
								// and 58, totalling 172 against 172.2.
								float width = activity.cellWidth + carry;
								int colWidth = (int) width;
								try {
									carry = fractionPart(width);
								} catch (Exception e) {
									e.printStackTrace();
								}
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(colWidth, rowHeight, Gravity.LEFT | Gravity.TOP);
								// columnX needs at least 22 entries, rowY at least 8, and
								// boardViews must be at least 8 x 22.
								params.leftMargin = (int) activity.columnX[col];
								params.topMargin = (int) activity.rowY[row];
								activity.boardViews[row][col].setLayoutParams(params);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failure stops all remaining rows. Rows already laid out keep their
							// new params.
							break;
						}
					}
				} else if (seat == activity.rightIndex) {
					activity.opponent2CardCount--;
					if (activity.opponent2CardCount <= 0) {
						activity.opponent2CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				} else if (seat == activity.farIndex) {
					activity.opponent3CardCount--;
					if (activity.opponent3CardCount <= 0) {
						activity.opponent3CardCount = 0;
					}
					activity.animateDiscard(card, seat);
				}
				activity.updateScoreLabels();
				activity.updateBoard(true, 0, 0, "");
			}
			activity.turnBanner.setVisibility(View.VISIBLE);
			activity.turnBanner.bringToFront();
			// Banner sizes are scaled from a 1280 x 720 design and keep the 608:116 aspect. A
			// 1920-wide screen gives 912 x 174, using integer division.
			int bannerWidth = activity.config.screenWidth * 608 / 1280;
			int bannerHeight = bannerWidth * 116 / 608;
			int bannerLeft;
			int targetLeft;
			int targetTop;
			if (seat == activity.leftIndex) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 493 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.topIndex) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 1036 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.playerIndex) {
				// Only my seat places the banner near the bottom. The other seats use the same top
				// (65/720) and differ only in left offset.
				bannerTop = activity.config.screenHeight * 635 / 720;
				bannerLeft = activity.config.screenWidth * 1140 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.farIndex) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 854 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else if (seat == activity.rightIndex) {
				bannerTop = activity.config.screenHeight * 65 / 720;
				bannerLeft = activity.config.screenWidth * 675 / 1280;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.LEFT | Gravity.TOP);
				params.topMargin = bannerTop;
				params.leftMargin = bannerLeft;
				activity.turnBanner.setLayoutParams(params);
				targetLeft = activity.config.screenWidth / 2 - bannerWidth / 2;
				targetTop = activity.config.screenHeight / 2 - bannerHeight / 2;
			} else {
				targetLeft = 0;
				targetTop = 0;
				bannerLeft = 0;
			}
			AnimationSet set = new AnimationSet(true);
			// This moves the banner from its seat position to the screen centre.
			TranslateAnimation animation = new TranslateAnimation(0.0F, targetLeft - bannerLeft, 0.0F, targetTop - bannerTop);
			// The pivot is the parent's top-left corner (RELATIVE_TO_PARENT 0), so the banner
			// grows outward from there while it moves.
			set.addAnimation(new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F));
			set.addAnimation(animation);
			// Fill-after keeps the banner centred at full size once the 1000 ms animation ends.
			set.setFillAfter(true);
			set.setDuration(1000L);
			if (activity.isSoundEnabled()) {
				SoundManager.playTimeout();
			}
			activity.turnBanner.startAnimation(set);
			// The 1500 ms delay is longer than the 1000 ms banner animation. new Handler() binds
			// to the calling thread's looper, so this must run on a looper thread.
			new Handler().postDelayed(new ThrowFinishedTask(activity), 1500L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Ends the round: disables the top buttons and swaps their images, marks every player with "w"
	 * true as a winner, and posts ShowResultTask 2 s later with the full player array.
	 */
	static void onWinnerDeclared(PlayingActivity activity, String s) {
		activity.gameOver = true;
		activity.blockButtons = true;
		// The animation is cleared first so a running or filled-after animation does not keep
		// drawing the frame after it is hidden.
		if (activity.controlFrame.getAnimation() != null) {
			activity.controlFrame.clearAnimation();
		}
		activity.controlFrame.setVisibility(View.GONE);
		activity.backButton.setBackgroundResource(com.welritia.rummy.R.drawable.playingback_btn2);
		activity.rateButton.setBackgroundResource(com.welritia.rummy.R.drawable.rate_icon2);
		activity.notificationButton.setBackgroundResource(com.welritia.rummy.R.drawable.notification_btn2);
		activity.backButton.setEnabled(false);
		activity.rateButton.setEnabled(false);
		activity.notificationButton.setEnabled(false);
		activity.bottomTimer2.setVisibility(View.GONE);
		activity.highlightSeat(-2);
		try {
			JSONArray players = new JSONObject(s).getJSONArray("data");
			for (int i = 0; i < players.length(); i++) {
				// More than one entry may have "w" true, and each matching seat gets its own rays
				// and glow.
				if (players.getJSONObject(i).getBoolean("w")) {
					int seat = players.getJSONObject(i).getInt("si");
					if (seat == activity.playerIndex) {
						activity.rayBottomImage.setVisibility(View.VISIBLE);
						// This gives one full turn about the view's own centre every 4 s,
						// repeating forever at constant speed.
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.rayBottomImage.startAnimation(animation);
						activity.winBottomImage.setVisibility(View.VISIBLE);
						// All winners' glow views share the single winnerUserAnim instance.
						activity.winBottomImage.startAnimation(activity.winnerUserAnim);
					}
					if (seat == activity.leftIndex) {
						activity.rayLeftImage.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.rayLeftImage.startAnimation(animation);
						activity.winLeftImage.setVisibility(View.VISIBLE);
						activity.winLeftImage.startAnimation(activity.winnerUserAnim);
					}
					if (seat == activity.rightIndex) {
						activity.rayLeftTopImage.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.rayLeftTopImage.startAnimation(animation);
						activity.winLeftTopImage.setVisibility(View.VISIBLE);
						activity.winLeftTopImage.startAnimation(activity.winnerUserAnim);
					}
					if (seat == activity.topIndex) {
						activity.cardImage.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.cardImage.startAnimation(animation);
						activity.winRightImage.setVisibility(View.VISIBLE);
						activity.winRightImage.startAnimation(activity.winnerUserAnim);
					}
					if (seat == activity.farIndex) {
						activity.rayRightTopImage.setVisibility(View.VISIBLE);
						Animation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
						animation.setDuration(4000L);
						animation.setInterpolator(new LinearInterpolator());
						animation.setRepeatCount(Animation.INFINITE);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						activity.rayRightTopImage.startAnimation(animation);
						activity.winRightTopImage.setVisibility(View.VISIBLE);
						activity.winRightTopImage.startAnimation(activity.winnerUserAnim);
					}
				}
				// Every entry must have a "cards" array. Otherwise the loop throws and
				// ShowResultTask is never posted.
				JSONArray cards = players.getJSONObject(i).getJSONArray("cards");
				ArrayList<String> list = new ArrayList<>();
				for (int j = 0; j < cards.length(); j++) {
					list.add(cards.getString(j));
				}
			}
			new Handler().postDelayed(new ShowResultTask(activity, players), 2000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The win sound plays even when the message failed to parse.
		if (activity.isSoundEnabled()) {
			SoundManager.playWinner();
		}
	}


	static void onGiftSent(PlayingActivity activity, String s) {
		try {
			JSONObject data = new JSONObject(s).getJSONObject("data");
			JSONArray sentTo = data.getJSONArray("SentTo");
			int fromSeat = data.getInt("FromSeat");
			if (fromSeat == activity.playerIndex) {
				activity.config.chips = data.getLong("uc");
				activity.chipsButton.setText("" + GameConfig.formatLargeNumber(activity.config.chips));
			}
			ArrayList<Integer> list = new ArrayList<>();
			for (int i = 0; i < sentTo.length(); i++) {
				list.add(Integer.valueOf(sentTo.getInt(i)));
			}
			String giftId = data.getString("GiftId");
			for (int i = 0; i < activity.config.tracker.categories.size(); i++) {
				for (int j = 0; j < activity.config.tracker.categories.get(i).gifts.size(); j++) {
					if (activity.config.tracker.categories.get(i).gifts.get(j).id.equals(giftId)) {
						activity.animateMoves(fromSeat, activity.config.baseUrl + activity.config.tracker.categories.get(i).gifts.get(j).image, list);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the buddy-request dialog and sizes it in scaled design units. Both listeners receive
	 * the whole parsed message.
	 */
	static void onBuddyRequest(PlayingActivity activity, String s) {
		try {
			JSONObject object = new JSONObject(s);
			String message = object.getJSONObject(JsonKeys.DATA).getString(JsonKeys.USER_NAME) + " " + activity.getResources()
					.getString(com.welritia.rummy.R.string.wants_to_be_friend_of_you_Would_you_like_to_be);
			// This replaces any earlier dialog reference without dismissing that dialog.
			activity.buddyRequestDialog = new Dialog(activity, com.welritia.rummy.R.style.Theme_Transparent);
			activity.buddyRequestDialog.setContentView(com.welritia.rummy.R.layout.activity_dialog);
			TextView titleView = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_title);
			titleView.setTypeface(activity.config.boldTypeface);
			TextView messageView = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_message);
			messageView.setTypeface(activity.config.boldTypeface);
			TextView acceptButton = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn1);
			TextView declineButton = (TextView) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn2);
			acceptButton.setTypeface(activity.config.boldTypeface);
			declineButton.setTypeface(activity.config.boldTypeface);
			acceptButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.Accept));
			declineButton.setText(activity.getResources().getString(com.welritia.rummy.R.string.Decline));
			titleView.setText(activity.getResources().getString(com.welritia.rummy.R.string.BuddyRequest));
			messageView.setText(String.valueOf(message));
			// Sizes are set in pixels from scaledWidth, so text scales with screen width rather
			// than with the user's font setting.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaleWidth(36));
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaleWidth(30));
			acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaleWidth(24));
			declineButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.config.scaleWidth(24));
			// The params are changed in place, and these casts depend on each view's parent type
			// in activity_dialog.
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_frame1)
					.getLayoutParams();
			frameParams.height = activity.config.scaleHeight(360);
			frameParams.width = activity.config.scaleWidth(600);
			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_line)
					.getLayoutParams();
			lineParams.height = activity.config.scaleHeight(8);
			lineParams.width = activity.config.scaleWidth(400);
			FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_message)
					.getLayoutParams();
			messageParams.rightMargin = activity.config.scaleWidth(5);
			messageParams.leftMargin = activity.config.scaleWidth(5);
			((FrameLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_linear).getLayoutParams()).bottomMargin = activity.config.scaleWidth(30);
			LinearLayout.LayoutParams acceptParams = (LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn1)
					.getLayoutParams();
			acceptParams.width = activity.config.scaleWidth(152);
			acceptParams.height = activity.config.scaleHeight(60);
			LinearLayout.LayoutParams declineParams = (LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_btn2)
					.getLayoutParams();
			declineParams.width = activity.config.scaleWidth(152);
			declineParams.height = activity.config.scaleHeight(60);
			declineParams.leftMargin = activity.config.scaleWidth(30);
			((LinearLayout.LayoutParams) activity.buddyRequestDialog.findViewById(com.welritia.rummy.R.id.dialog_title).getLayoutParams()).topMargin = activity.config.scaleHeight(30);
			acceptButton.setOnClickListener(new BuddyRequestAcceptClickListener(activity, object));
			declineButton.setOnClickListener(new BuddyRequestDeclineClickListener(activity, object));
			// Showing a dialog on a finishing activity can fail with a bad window token, so it is
			// skipped then.
			if (!activity.isFinishing()) {
				activity.buddyRequestDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Handles tiles placed on the board. Other players' tiles fly in from their seat. The player's
     * own tiles animate from the hand only when more than one is placed.
     */
    static void onCardsPlaced(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray cards = json.getJSONObject("data").getJSONArray("c");
            int userIndex = json.getJSONObject("data").getInt("uIndex");
            int startMargin = activity.midLeftMargin;
            if (userIndex != activity.playerIndex) {
                // tiles of another player fly in from that player's seat
                if (userIndex == activity.rightIndex) {
                    startMargin = activity.handRightMargin;
                } else if (userIndex == activity.leftIndex) {
                    startMargin = activity.midRightMargin;
                } else if (userIndex == activity.farIndex) {
                    startMargin = activity.handLeftMargin;
                } else if (userIndex == activity.topIndex) {
                    startMargin = activity.midLeftMargin;
                }
                // Start point is given in a 1280x720 reference layout and scaled with integer
                // division. A 1920x1080 screen gives startX 97 and startY 75.
                int startX = activity.config.screenWidth * 65 / 1280;
                int startY = activity.config.screenHeight * 50 / 720;
                // The seat's tile count drops by the number of placed tiles and is clamped at 0.
                if (userIndex == activity.rightIndex) {
                    activity.opponent2CardCount -= cards.length();
                    if (activity.opponent2CardCount <= 0) {
                        activity.opponent2CardCount = 0;
                    }
                    activity.updateScoreLabels();
                    // The count label is forced visible only when the count reaches zero.
                    if (activity.opponent2CardCount == 0) {
                        activity.headerText.setVisibility(View.VISIBLE);
                        activity.headerText.setText("" + activity.opponent2CardCount);
                    }
                } else if (userIndex == activity.leftIndex) {
                    activity.opponent1CardCount -= cards.length();
                    if (activity.opponent1CardCount <= 0) {
                        activity.opponent1CardCount = 0;
                    }
                    activity.updateScoreLabels();
                    if (activity.opponent1CardCount == 0) {
                        activity.countLeft.setVisibility(View.VISIBLE);
                        activity.countLeft.setText("" + activity.opponent1CardCount);
                    }
                } else if (userIndex == activity.farIndex) {
                    activity.opponent3CardCount -= cards.length();
                    if (activity.opponent3CardCount <= 0) {
                        activity.opponent3CardCount = 0;
                    }
                    activity.updateScoreLabels();
                    if (activity.opponent3CardCount == 0) {
                        activity.bottomScoreLabel.setVisibility(View.VISIBLE);
                        activity.bottomScoreLabel.setText("" + activity.opponent3CardCount);
                    }
                } else if (userIndex == activity.topIndex) {
                    activity.opponent4CardCount -= cards.length();
                    if (activity.opponent4CardCount <= 0) {
                        activity.opponent4CardCount = 0;
                    }
                    activity.updateScoreLabels();
                    if (activity.opponent4CardCount == 0) {
                        activity.rightCardCount.setVisibility(View.VISIBLE);
                        activity.rightCardCount.setText("" + activity.opponent4CardCount);
                    }
                }
                ArrayList<String> cardNames = new ArrayList<>();
                for (int index = 0; index < cards.length(); index++) {
                    cardNames.add(cards.getJSONObject(index).getString("c"));
                }
                for (int index = 0; index < cards.length(); index++) {
                    int tileNumber = cards.getJSONObject(index).getInt("tn");
                    String card = cards.getJSONObject(index).getString("c");
                    // cell[0] is the row and indexes rowY. cell[1] is the column and indexes
                    // columnX.
                    int[] cell = indexToCoords(tileNumber);
                    ImageView view = new ImageView(activity);
                    view.setVisibility(View.INVISIBLE);
                    if (activity.isAppForeground()) {
                        // The view sits at leftMargin = startMargin, so startMargin is subtracted
                        // to turn the absolute board position into a view-relative offset.
                        TranslateAnimation animation = new TranslateAnimation(startX,
                                activity.columnX[cell[1]] - startMargin + activity.offsetX,
                                startY, activity.rowY[cell[0]] + activity.offsetY);
                        animation.setDuration(100L);
                        animation.setAnimationListener(new PlaceCardAnimationListener(activity, view, cell, card));
                        view.setBackgroundResource(activity.getCardResId(card));
                        if (activity.boardFrame != null) {
                            activity.boardFrame.addView(view);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.height = (int) activity.cellHeight;
                        layoutParams.width = (int) activity.cellWidth;
                        layoutParams.leftMargin = startMargin;
                        view.setVisibility(View.VISIBLE);
                        view.startAnimation(animation);
                    } else {
                        activity.updateBoard(false, cell[0], cell[1], card);
                        activity.boardFrame.removeView(view);
                    }
                }
                activity.magnifier.refresh();
                return;
            }
            // A single own tile only turns the buttons back on here. Hand and board updates below
            // happen only for two or more tiles.
            if (cards.length() == 1) {
                activity.setButtonsState(true, 12);
            }
            if (cards.length() > 1) {
                activity.setTouchEnabled(false);
                ArrayList<Integer> handPositions = new ArrayList<>();
                ArrayList<Integer> tileNumbers = new ArrayList<>();
                ArrayList<String> cardNames = new ArrayList<>();
                for (int index = 0; index < cards.length(); index++) {
                    // Hand positions must be read before the cards leave handCards at the next
                    // loop, or the lookups would no longer find them.
                    handPositions.add(Integer.valueOf(activity.indexOfHandCard(cards.getJSONObject(index).getString("c"))));
                    tileNumbers.add(Integer.valueOf(cards.getJSONObject(index).getInt("tn")));
                    cardNames.add(cards.getJSONObject(index).getString("c"));
                    activity.placedCards.add(cards.getJSONObject(index).getString("c"));
                }
                for (int index = 0; index < cardNames.size(); index++) {
                    // ArrayList.remove(Object) drops only the first equal entry, so one duplicate
                    // card name is removed per placed tile.
                    activity.handCards.remove(cardNames.get(index));
                }
                // own tiles shrink and move from the hand to their board cells
                for (int index = 0; index < cards.length(); index++) {
                    AnimationSet set = new AnimationSet(false);
                    int[] cell = indexToCoords(tileNumbers.get(index).intValue());
                    // Shrinks to 40% around the tile's centre while it moves.
                    ScaleAnimation scale = new ScaleAnimation(1.0F, 0.4F, 1.0F, 0.4F,
                            Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    scale.setDuration(100L);
                    scale.setFillAfter(false);
                    // Distance from the tile's hand slot to its board cell. The scaled 40 and 43
                    // offsets are subtracted to line the shrunken tile up with the cell.
                    float deltaX = getScreenX(activity.boardViews[cell[0]][cell[1]])
                            - activity.cardXPositions[handPositions.get(index).intValue()]
                            - activity.config.scaleWidth(40);
                    float deltaY = getScreenY(activity.boardViews[cell[0]][cell[1]]) - activity.cardTopMargin
                            - activity.config.scaleHeight(43);
                    TranslateAnimation move = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
                    move.setDuration(activity.animDuration - 200L);
                    move.setFillAfter(false);
                    set.addAnimation(scale);
                    set.addAnimation(move);
                    set.setFillAfter(false);
                    activity.cardViews[handPositions.get(index).intValue()].startAnimation(set);
                }
                // Runs after 100 ms, the same length as the scale and the default move animation.
                // Touch stays disabled until then.
                new Handler().postDelayed(new BoardMovesTask(activity, cards, tileNumbers, cardNames), 100L);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Applies a theme change. Chips are updated only when the seat index is the player's own.
     */
    static void onThemeChanged(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            String themeId = json.getJSONObject(JsonKeys.DATA).getString("ThemeId");
            long chips = json.getJSONObject(JsonKeys.DATA).getLong(JsonKeys.CHIPS);
            if (json.getJSONObject(JsonKeys.DATA).getInt(JsonKeys.SEAT_INDEX) == activity.playerIndex) {
                activity.config.chips = chips;
                activity.chipsButton.setText("" + GameConfig.formatLargeNumber(activity.config.chips));
            }
            // The theme id is stored and applied whichever seat sent it.
            activity.config.themeId = themeId;
            activity.applyTheme();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Fills and shows the profile popup, then hides it through a timer.
     */
    static void showProfilePopup(PlayingActivity activity, String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            activity.hintText.setText("" + data.getString("un"));
            activity.onlineChipsValue.setText("" + GameConfig.formatLargeNumber(data.getLong("chips")));
            String picture = data.getString("pp");
            // uploaded pictures are stored as relative paths
            String pictureUrl = picture.contains("uploads") ? activity.config.baseUrl + picture : picture;
            ImageLoader.getInstance().displayImage(pictureUrl, activity.onlineImage, activity.imageOptions,
                    new ProfilePopupImageListener(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the popup opens even when the response fails to parse and
        // the old name and chips remain.
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.bottomBar.startAnimation(activity.slideFromTopAnim);
        // Only one hide timer exists at a time. Reopening the popup restarts the 5 s wait.
        if (activity.autoPlayTimer != null) {
            activity.autoPlayTimer.cancel();
            activity.autoPlayTimer = null;
        }
        activity.autoPlayTimer = new Timer();
        activity.autoPlayTimer.scheduleAtFixedRate(new ProfilePopupHideTask(activity), 5000L, 5000L);
    }


    /**
     * Records a chat message in the shared history and shows it in the sender's bubble.
     */
    static void onChatMessage(PlayingActivity activity, String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            String text = data.getString("text");
            int senderIndex = data.getInt("si");
            String senderName = data.getString("fu");
            String picture = data.getString("pp");
            // Side 0 marks the player's own message, and 1 marks anyone else's.
            int side = senderIndex == activity.playerIndex ? 0 : 1;
            String pictureUrl = picture.contains("uploads") ? activity.config.baseUrl + picture : picture;
            Calendar now = Calendar.getInstance();
            // Hour and minute are joined unpadded, so 9:05 gives "9:5".
            String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
            ChatMessage message = new ChatMessage();
            message.message = text;
            message.userName = senderName;
            message.side = side;
            message.time = time;
            message.imageUrl = pictureUrl;
            // Stored for every sender, even one whose seat matches no bubble below.
            activity.config.chatMessages.add(message);
            // Own messages leave chatCount and the other bubbles untouched.
            if (senderIndex == activity.playerIndex) {
                activity.bottomRightLabel.setVisibility(View.VISIBLE);
                activity.bottomRightLabel.setText(String.valueOf(text));
                if (activity.chatTimers[0] != null) {
                    activity.chatTimers[0].cancel();
                    activity.chatTimers[0] = null;
                }
                activity.chatTimers[0] = new Timer();
                activity.chatTimers[0].scheduleAtFixedRate(new OwnChatHideTask(activity), 3000L, 3000L);
                return;
            }
            // Only one opponent bubble is visible at a time. The other three are hidden and
            // cleared, and the unread counter is raised.
            if (senderIndex == activity.topIndex) {
                activity.chatLeft.setVisibility(View.GONE);
                activity.chatLeft.setText("");
                activity.chatBottom.setVisibility(View.GONE);
                activity.chatBottom.setText("");
                activity.chatTop.setVisibility(View.GONE);
                activity.chatTop.setText("");
                activity.chatCount++;
                activity.chatBadgeText.setVisibility(View.VISIBLE);
                activity.chatBadgeText.setText("" + activity.chatCount);
                activity.chatRight.setVisibility(View.VISIBLE);
                activity.chatRight.setText(String.valueOf(text));
                if (activity.chatTimers[1] != null) {
                    activity.chatTimers[1].cancel();
                    activity.chatTimers[1] = null;
                }
                activity.chatTimers[1] = new Timer();
                activity.chatTimers[1].scheduleAtFixedRate(new ChatRightHideTask(activity), 3000L, 3000L);
                return;
            }
            if (senderIndex == activity.leftIndex) {
                activity.chatRight.setVisibility(View.GONE);
                activity.chatRight.setText("");
                activity.chatBottom.setVisibility(View.GONE);
                activity.chatBottom.setText("");
                activity.chatTop.setVisibility(View.GONE);
                activity.chatTop.setText("");
                activity.chatCount++;
                activity.chatBadgeText.setVisibility(View.VISIBLE);
                activity.chatBadgeText.setText("" + activity.chatCount);
                activity.chatLeft.setVisibility(View.VISIBLE);
                activity.chatLeft.setText(String.valueOf(text));
                if (activity.chatTimers[2] != null) {
                    activity.chatTimers[2].cancel();
                    activity.chatTimers[2] = null;
                }
                activity.chatTimers[2] = new Timer();
                activity.chatTimers[2].scheduleAtFixedRate(new ChatLeftHideTask(activity), 3000L, 3000L);
                return;
            }
            if (senderIndex == activity.rightIndex) {
                activity.chatRight.setVisibility(View.GONE);
                activity.chatRight.setText("");
                activity.chatLeft.setVisibility(View.GONE);
                activity.chatLeft.setText("");
                activity.chatTop.setVisibility(View.GONE);
                activity.chatTop.setText("");
                activity.chatCount++;
                activity.chatBadgeText.setVisibility(View.VISIBLE);
                activity.chatBadgeText.setText("" + activity.chatCount);
                activity.chatBottom.setVisibility(View.VISIBLE);
                activity.chatBottom.setText(String.valueOf(text));
                if (activity.chatTimers[3] != null) {
                    activity.chatTimers[3].cancel();
                    activity.chatTimers[3] = null;
                }
                activity.chatTimers[3] = new Timer();
                activity.chatTimers[3].scheduleAtFixedRate(new ChatBottomHideTask(activity), 3000L, 3000L);
                return;
            }
            if (senderIndex == activity.farIndex) {
                activity.chatRight.setVisibility(View.GONE);
                activity.chatRight.setText("");
                activity.chatLeft.setVisibility(View.GONE);
                activity.chatLeft.setText("");
                activity.chatBottom.setVisibility(View.GONE);
                activity.chatBottom.setText("");
                activity.chatCount++;
                activity.chatBadgeText.setVisibility(View.VISIBLE);
                activity.chatBadgeText.setText("" + activity.chatCount);
                activity.chatTop.setVisibility(View.VISIBLE);
                activity.chatTop.setText(String.valueOf(text));
                if (activity.chatTimers[4] != null) {
                    activity.chatTimers[4].cancel();
                    activity.chatTimers[4] = null;
                }
                activity.chatTimers[4] = new Timer();
                activity.chatTimers[4].scheduleAtFixedRate(new ChatTopHideTask(activity), 3000L, 3000L);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Acknowledges a request by echoing its request id back as the reply id.
     */
    static void sendReply(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject reply = new JSONObject();
            reply.put(JsonKeys.REPLY_ID, json.getString("msg"));
            MessageSender.send(reply, MessageTypes.cotCode);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Acknowledges a request and adds the target user id and that user's seat.
     */
    static void sendReplyWithSeat(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject reply = new JSONObject();
            reply.put(JsonKeys.REPLY_ID, json.getString("msg"));
            reply.put(JsonKeys.TARGET_USER_ID, json.getString(JsonKeys.TARGET_USER_ID));
            String seatKey = JsonKeys.TARGET_SEAT;
            // Only the self, left and top players are checked, so users in other seats also get 0,
            // and 0 cannot be told apart from a real seat 0.
            String userId = json.getString(JsonKeys.TARGET_USER_ID);
            // seat index of the player with this user id, 0 if none matches
            reply.put(seatKey,
                    activity.me != null && activity.me.userId.equals(userId) ? activity.playerIndex
                    : activity.leftPlayer != null && activity.leftPlayer.userId.equals(userId) ? activity.leftIndex
                    : activity.topPlayer != null && activity.topPlayer.userId.equals(userId) ? activity.topIndex : 0);
            MessageSender.send(reply, MessageTypes.cotCode);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Applies tile moves. Other players' moves are animated and recorded. The player's own moves
     * re-enable drawing and, in mode 2, update the board model.
     */
    static void onTilesMoved(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            int userIndex = json.getJSONObject(JsonKeys.DATA).getInt("uIndex");
            int ownIndex = activity.playerIndex;
            int index = 0;
            if (userIndex != ownIndex) {
                JSONArray cards = json.getJSONObject(JsonKeys.DATA).getJSONArray("c");
                for (; index < cards.length(); index++) {
                    String card = cards.getJSONObject(index).getString("c");
                    int toTile = cards.getJSONObject(index).getInt("tt");
                    int fromTile = cards.getJSONObject(index).getInt("ft");
                    ArrayList<Integer> tiles = new ArrayList<>();
                    // Appends to the card's existing list, or starts a new one when the key is
                    // absent or mapped to null.
                    if (activity.movedTiles.containsKey(card) && activity.movedTiles.get(card) != null) {
                        tiles = activity.movedTiles.get(card);
                    }
                    tiles.add(Integer.valueOf(toTile));
                    activity.movedTiles.put(card, tiles);
                    activity.animateMove(toTile, fromTile, card);
                }
                // The follow-up runs 750 ms after all opponent moves have started.
                new Handler().postDelayed(new MagnifierResetTask(activity), 750L);
                return;
            }
            // Touch is disabled here and is not re-enabled in this method.
            activity.canDraw = true;
            activity.canDraw2 = true;
            activity.setTouchEnabled(false);
            activity.setButtonsState(true, 25);
            JSONArray cards = json.getJSONObject(JsonKeys.DATA).getJSONArray("c");
            // In other modes boardCards is not changed by the player's own moves here.
            if (currentMode == 2) {
                for (int i = 0; i < cards.length(); i++) {
                    String card = cards.getJSONObject(i).getString("c");
                    int toTile = cards.getJSONObject(i).getInt("tt");
                    int fromTile = cards.getJSONObject(i).getInt("ft");
                    int[] toCell = indexToCoords(toTile);
                    int[] fromCell = indexToCoords(fromTile);
                    // The source is cleared before the target is set, so a move onto the same tile
                    // keeps the card.
                    activity.boardCards[fromCell[0]][fromCell[1]] = "";
                    activity.boardCards[toCell[0]][toCell[1]] = card;
                    Logger.log("<<<<<< TOTILE:" + toTile + ":FROM TILE:" + fromTile);
                }
            }
            Logger.log("<<<< after move initial array:" + Arrays.deepToString(activity.boardCards));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


	// Cards with "tt"/"ft" were moved on the table; the others were taken back from table slot "tn".
	static void handleTakeCards(PlayingActivity activity, String response) {
		try {
			activity.meldReceived = true;
			JSONObject object = new JSONObject(response);
			JSONArray cards = object.getJSONObject(JsonKeys.DATA).getJSONArray("c");
			activity.hasReturnedCards = false;
			if (cards.length() > 0) {
				int userIndex = object.getJSONObject(JsonKeys.DATA).getInt("uIndex");
				ArrayList<String> takenCards = new ArrayList<>();
				ArrayList<Integer> takenPositions = new ArrayList<>();
				JSONArray taken = new JSONArray();
				JSONArray moved = new JSONArray();
				for (int i = 0; i < cards.length(); i++) {
					if (cards.getJSONObject(i).has("tt") && cards.getJSONObject(i).has("ft")) {
						moved.put(cards.getJSONObject(i));
					} else {
						activity.hasReturnedCards = true;
						taken.put(cards.getJSONObject(i));
					}
				}
				// keep only the last target of each moved card
				JSONArray merged = new JSONArray();
				for (int i = 0; i < moved.length(); i++) {
					boolean found = false;
					for (int j = 0; j < merged.length(); j++) {
						if (moved.getJSONObject(i).getString("c").equals(merged.getJSONObject(j).getString("c"))) {
							merged.getJSONObject(j).put("tt", moved.getJSONObject(i).getInt("tt"));
							found = true;
							break;
						}
					}
					if (!found) {
						merged.put(moved.getJSONObject(i));
					}
				}
				// Matching works on a copy parsed from text, so dropping entries here leaves
				// merged untouched.
				JSONArray remaining = new JSONArray(merged.toString());
				for (int i = 0; i < taken.length(); i++) {
					for (int j = 0; j < remaining.length(); j++) {
						// A taken card that was also moved gets that move's final "tt" as its
						// "tn", and the move is dropped, so the card leaves from the cell it ended
						// in instead of being slid there first.
						if (taken.getJSONObject(i).getString("c").equals(remaining.getJSONObject(j).getString("c"))) {
							taken.getJSONObject(i).put("tn", remaining.getJSONObject(j).getInt("tt"));
							remaining = removeIndex(remaining, j);
						}
					}
				}
				for (int i = 0; i < remaining.length(); i++) {
					String card = remaining.getJSONObject(i).getString("c");
					int to = remaining.getJSONObject(i).getInt("tt");
					activity.animateMove(remaining.getJSONObject(i).getInt("ft"), to, card);
				}
				// Table moves get 250 ms before their completion runnable runs.
				new Handler().postDelayed(new MagnifierResetTask(activity), 250L);
				JSONArray takenCopy = new JSONArray(taken.toString());
				for (int i = 0; i < takenCopy.length(); i++) {
					// Only taken entries that received or carried a "tn" are returned; others are
					// dropped here.
					if (takenCopy.getJSONObject(i).has("tn") && takenCopy.getJSONObject(i).has("c")) {
						takenCards.add(takenCopy.getJSONObject(i).getString("c"));
						takenPositions.add(Integer.valueOf(takenCopy.getJSONObject(i).getInt("tn")));
					}
				}
				if (takenPositions.size() > 0 && takenCards.size() > 0) {
					activity.arrangementValid = false;
					if (userIndex == activity.playerIndex) {
						activity.ownCardsReturned = true;
						if (object.getJSONObject(JsonKeys.DATA).getInt("isUndo") == 0) {
							activity.undoAllowed = false;
							activity.moveAllowed = false;
						}
						for (int i = 0; i < takenCards.size(); i++) {
							activity.handCards.add(takenCards.get(i) + "__Blank");
						}
						activity.layoutHand();
						activity.magnifier.removeView(activity.overlayLayout);
						for (int i = 0; i < takenCards.size(); i++) {
							AnimationSet set = new AnimationSet(false);
							int[] cell = indexToCoords(takenPositions.get(i).intValue());
							// Only cells that still hold a card are cleared and animated; an empty
							// cell is left alone and gets no animation.
							if (!activity.boardCards[cell[0]][cell[1]].equals("")) {
								activity.boardBackup[cell[0]][cell[1]] = "";
								activity.boardCards[cell[0]][cell[1]] = "";
								ScaleAnimation animation = new ScaleAnimation(1.0F, 3.0F, 1.0F, 3.0F, 1, 0.5F, 1, 0.5F);
								animation.setDuration(activity.animDuration);
								animation.setFillAfter(false);
								// The i-th returned card flies to hand slot cardStartIndex + i
								// while scaling 1 to 3 around its own centre.
								float deltaX = activity.cardXPositions[activity.cardStartIndex + i]
										- getScreenX(activity.boardViews[cell[0]][cell[1]]) - activity.tableOffsetX;
								float deltaY = activity.cardTopMargin + activity.tableOffsetY + activity.cellHeight / 2.0F
										- (getScreenY(activity.boardViews[cell[0]][cell[1]]) + activity.cardHeight);
								TranslateAnimation translation = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
								translation.setDuration(activity.animDuration);
								translation.setFillAfter(false);
								set.addAnimation(animation);
								set.addAnimation(translation);
								set.setFillAfter(false);
								activity.boardViews[cell[0]][cell[1]].startAnimation(set);
							}
						}
						for (int i = 0; i < takenCards.size(); i++) {
							activity.addCardToHand(takenCards.get(i));
						}
					} else {
						if (!activity.isAppForeground()) {
							for (int i = 0; i < takenCards.size(); i++) {
								int[] cell = indexToCoords(takenPositions.get(i).intValue());
								activity.boardBackup[cell[0]][cell[1]] = "";
								activity.boardCards[cell[0]][cell[1]] = "";
							}
						}
						// topPlayerX is the default when uIndex matches no seat; a seat's card
						// count rises only when its ClientState is set.
						int targetX = activity.topPlayerX;
						if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.leftIndex) {
							targetX = activity.leftPlayerX;
							if (activity.leftPlayer != null) {
								activity.opponent1CardCount += takenPositions.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.rightIndex) {
							targetX = activity.rightPlayerX;
							if (activity.rightPlayer != null) {
								activity.opponent2CardCount += takenPositions.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.farIndex) {
							targetX = activity.farPlayerX;
							if (activity.farPlayer != null) {
								activity.opponent3CardCount += takenPositions.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.topIndex) {
							targetX = activity.topPlayerX;
							if (activity.topPlayer != null) {
								activity.opponent4CardCount += takenPositions.size();
							}
						}
						activity.updateScoreLabels();
						// Opponents' cards fly to a fixed height of 50 px in a 720-high layout,
						// scaled to the screen; 1080 gives 75.
						int targetY = activity.config.screenHeight * 50 / 720;
						for (int i = 0; i < takenCards.size(); i++) {
							int[] cell = indexToCoords(takenPositions.get(i).intValue());
							activity.boardBackup[cell[0]][cell[1]] = "";
							activity.boardCards[cell[0]][cell[1]] = "";
							AnimationSet set = new AnimationSet(false);
							// A 1 to 1 scale changes nothing; only the translation moves the card.
							ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
							animation.setDuration(activity.animDuration);
							animation.setFillAfter(false);
							int viewX = getScreenX(activity.boardViews[cell[0]][cell[1]]);
							int viewY = getScreenY(activity.boardViews[cell[0]][cell[1]]);
							TranslateAnimation translation = new TranslateAnimation(0.0F, targetX - viewX, 0.0F, -(viewY - targetY));
							translation.setDuration(activity.animDuration);
							translation.setFillAfter(false);
							set.addAnimation(animation);
							set.addAnimation(translation);
							set.setFillAfter(false);
							activity.boardViews[cell[0]][cell[1]].startAnimation(set);
						}
					}
					// Completion runs once the animDuration animations end, 300 ms by default.
					new Handler().postDelayed(new TakeCardsFinishedTask(activity, userIndex, takenCards), activity.animDuration);
				}
				return;
			}
			// An empty card list re-enables undo and clears moveInProgress; alert 7 is shown only
			// to the player the message names.
			activity.undoAllowed = true;
			activity.moveInProgress = false;
			if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.playerIndex) {
				activity.showAlert(true, 7);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	// Another player picks a single card from the table.
	static void handleOpponentTakeCard(PlayingActivity activity, String response) {
		try {
			JSONObject object = new JSONObject(response);
			int targetX = activity.topPlayerX;
			int userIndex = object.getJSONObject(JsonKeys.DATA).getInt("uIndex");
			// The local player's own pick is not handled here; only opponents' picks are animated.
			if (userIndex != activity.playerIndex) {
				String card = object.getJSONObject(JsonKeys.DATA).getJSONObject("c").getString("c");
				int position = object.getJSONObject(JsonKeys.DATA).getJSONObject("c").getInt("tn");
				if (userIndex == activity.rightIndex) {
					targetX = activity.rightPlayerX;
					activity.opponent2CardCount++;
				} else if (userIndex == activity.leftIndex) {
					targetX = activity.leftPlayerX;
					activity.opponent1CardCount++;
				} else if (userIndex == activity.farIndex) {
					targetX = activity.farPlayerX;
					activity.opponent3CardCount++;
				} else if (userIndex == activity.topIndex) {
					targetX = activity.topPlayerX;
					activity.opponent4CardCount++;
				}
				activity.updateScoreLabels();
				// End point is 65 px right of the seat and 50 px down in a 1280 x 720 layout,
				// scaled to the screen.
				int endX = activity.config.screenWidth * 65 / 1280;
				int endY = activity.config.screenHeight * 50 / 720;
				activity.resetTableSelection();
				int[] cell = indexToCoords(position);
				ImageView view = new ImageView(activity);
				view.setVisibility(View.INVISIBLE);
				if (activity.isAppForeground()) {
					// The view sits at leftMargin targetX, so subtracting targetX makes the
					// animation start over the table cell.
					TranslateAnimation animation = new TranslateAnimation(activity.columnX[cell[1]] - targetX + activity.tableOffsetX, endX,
							activity.rowY[cell[0]] + activity.tableOffsetY, endY);
					animation.setDuration(500L);
					animation.setAnimationListener(new TakeCardAnimationListener(activity, view, cell));
					view.setBackgroundResource(activity.getCardResId(card));
					if (activity.boardFrame != null) {
						activity.boardFrame.addView(view);
					}
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
					layoutParams.height = (int) activity.cellHeight;
					layoutParams.width = (int) activity.cellWidth;
					layoutParams.leftMargin = targetX;
					view.setVisibility(View.VISIBLE);
					view.startAnimation(animation);
					return;
				}
				// In the background no animation runs; the cell is emptied at once.
				activity.boardViews[cell[0]][cell[1]].setBackgroundResource(0);
				activity.boardCards[cell[0]][cell[1]] = "";
				activity.boardBackup[cell[0]][cell[1]] = "";
				activity.boardFrame.removeView(view);
				activity.magnifier.refresh();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	static void handleUndo(PlayingActivity activity, String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (object.getJSONObject(JsonKeys.DATA).getJSONArray("c").length() > 0) {
				int userIndex = object.getJSONObject(JsonKeys.DATA).getInt("uIndex");
				// In mode 2 the player's own saved layout is rolled back: the card goes back to
				// "ft" and "tt" is emptied.
				if (userIndex == activity.playerIndex && currentMode == 2) {
					for (int i = 0; i < object.getJSONObject(JsonKeys.DATA).getJSONArray("c").length(); i++) {
						if (object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("tt")
								&& object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("ft")) {
							String card = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getString("c");
							int to = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("tt");
							int from = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("ft");
							int[] toCell = indexToCoords(to);
							int[] fromCell = indexToCoords(from);
							activity.boardBackup[fromCell[0]][fromCell[1]] = card;
							activity.boardBackup[toCell[0]][toCell[1]] = "";
						}
					}
				}
				// Stays true only when no entry has both "tt" and "ft"; then every entry is read
				// for "tn", and one without it throws and ends the handler.
				boolean onlyTakenCards = true;
				for (int i = 0; i < object.getJSONObject(JsonKeys.DATA).getJSONArray("c").length(); i++) {
					if (object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("tt")
							&& object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).has("ft")) {
						int to = object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("tt");
						activity.animateMove(object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getInt("ft"), to,
								object.getJSONObject(JsonKeys.DATA).getJSONArray("c").getJSONObject(i).getString("c"));
						onlyTakenCards = false;
					}
				}
				// Runs after animDuration + 250 ms, 550 ms by default, so the table moves have
				// time to play first.
				new Handler().postDelayed(new UndoFinishedTask(activity, userIndex), activity.animDuration + 250L);
				Logger.log("<<<<< undo 22");
				if (onlyTakenCards) {
					Logger.log("<<<<< undo 33");
					JSONArray cards = object.getJSONObject(JsonKeys.DATA).getJSONArray("c");
					ArrayList<String> undoCards = new ArrayList<>();
					ArrayList<Integer> undoPositions = new ArrayList<>();
					for (int i = 0; i < cards.length(); i++) {
						undoCards.add(cards.getJSONObject(i).getString("c"));
						undoPositions.add(Integer.valueOf(cards.getJSONObject(i).getInt("tn")));
					}
					for (int i = 0; i < undoPositions.size(); i++) {
						int[] cell = indexToCoords(undoPositions.get(i).intValue());
						activity.boardBackup[cell[0]][cell[1]] = "";
						activity.boardCards[cell[0]][cell[1]] = "";
					}
					if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.playerIndex) {
						activity.handCards.addAll(undoCards);
						Logger.log("<<<<< undo 11");
						for (int i = 0; i < undoCards.size(); i++) {
							activity.addCardToHand(undoCards.get(i));
							AnimationSet set = new AnimationSet(false);
							int[] cell = indexToCoords(undoPositions.get(i).intValue());
							ScaleAnimation animation = new ScaleAnimation(1.0F, 2.5F, 1.0F, 2.5F, 1, 0.5F, 1, 0.5F);
							animation.setDuration(activity.animDuration);
							animation.setFillAfter(false);
							// Every card undone in one message aims at the same slot, the last
							// index of handCards after addAll, so they overlap on arrival.
							float deltaX = activity.cardXPositions[activity.handCards.size() - 1]
									- getScreenX(activity.boardViews[cell[0]][cell[1]]) - activity.tableOffsetX;
							float deltaY = activity.cardTopMargin + activity.tableOffsetY + activity.cellHeight
									- (getScreenY(activity.boardViews[cell[0]][cell[1]]) + activity.cardHeight);
							TranslateAnimation translation = new TranslateAnimation(0.0F, deltaX, 0.0F,
									deltaY - activity.config.scaleHeight(100));
							translation.setDuration(activity.animDuration);
							translation.setFillAfter(false);
							set.addAnimation(animation);
							set.addAnimation(translation);
							set.setFillAfter(false);
							set.setAnimationListener(new OwnUndoAnimationListener(activity));
							activity.boardViews[cell[0]][cell[1]].startAnimation(set);
						}
					} else {
						int targetX = activity.topPlayerX;
						if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.leftIndex) {
							targetX = activity.leftPlayerX;
							if (activity.leftPlayer != null) {
								activity.opponent1CardCount += undoCards.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.rightIndex) {
							targetX = activity.rightPlayerX;
							if (activity.rightPlayer != null) {
								activity.opponent2CardCount += undoCards.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.farIndex) {
							targetX = activity.farPlayerX;
							if (activity.farPlayer != null) {
								activity.opponent3CardCount += undoCards.size();
							}
						} else if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.topIndex) {
							targetX = activity.topPlayerX;
							if (activity.topPlayer != null) {
								activity.opponent4CardCount += undoCards.size();
							}
						}
						activity.updateScoreLabels();
						int targetY = activity.config.screenHeight * 50 / 720;
						AnimationSet[] sets = new AnimationSet[undoCards.size()];
						for (int i = 0; i < undoCards.size(); i++) {
							int[] cell = indexToCoords(undoPositions.get(i).intValue());
							sets[i] = new AnimationSet(false);
							ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 1.0F, 1, 0.5F, 1, 0.5F);
							// Opponent undo animations run 100 ms shorter than animDuration, 200
							// ms by default, and the completion runnable uses the same delay.
							animation.setDuration(activity.animDuration - 100L);
							animation.setFillAfter(false);
							int viewX = getScreenX(activity.boardViews[cell[0]][cell[1]]);
							int viewY = getScreenY(activity.boardViews[cell[0]][cell[1]]);
							int deltaX = targetX - viewX + activity.config.scaleWidth(30);
							TranslateAnimation translation = new TranslateAnimation(0.0F, deltaX, 0.0F, -(viewY - targetY));
							translation.setDuration(activity.animDuration - 100L);
							translation.setFillAfter(false);
							sets[i].addAnimation(animation);
							sets[i].addAnimation(translation);
							sets[i].setFillAfter(false);
							sets[i].setAnimationListener(new OpponentUndoAnimationListener(activity));
							activity.boardViews[cell[0]][cell[1]].startAnimation(sets[i]);
						}
					}
					new Handler().postDelayed(new UndoTakenCardsFinishedTask(activity, userIndex), activity.animDuration - 100L);
				}
				return;
			}
			// An empty card list gives the player on turn undo, undo-all and auto back, as a real undo
			// does, and shows alert 9 whoever uIndex names.
			if (object.getJSONObject(JsonKeys.DATA).getInt("uIndex") == activity.playerIndex) {
				activity.canDraw2 = true;
				activity.setButtonsState(true, 9);
			}
			activity.showAlert(true, 9);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	static void onCardDrawn(PlayingActivity activity, int userIndex, int position) {
		if (userIndex == activity.playerIndex && activity.handCards.size() > 0) {
			activity.handCards = activity.sortCards(activity.handCards, activity.sortByRank);
			// Gravity 51 is Gravity.TOP | Gravity.LEFT, so leftMargin and topMargin place the card
			// from the top-left corner.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
			int[] positions = activity.cardXPositions;
			// position and newCardPosition count from 1; this line runs outside the try, so a
			// position of 0 indexes -1 and the exception reaches the caller.
			int slot = position - 1;
			params.leftMargin = positions[slot];
			params.topMargin = activity.cardTopMargin;
			activity.cardViews[slot].setLayoutParams(params);
			activity.cardViews[slot].setVisibility(View.VISIBLE);
			activity.cardViews[slot].setBackgroundResource(R.drawable.card_2);
			int newSlot = activity.newCardPosition - 1;
			try {
				activity.resetTableSelection();
				if (activity.handCards.size() > 0) {
					if (activity.cardViews[newSlot].getAnimation() != null) {
						activity.cardViews[newSlot].clearAnimation();
					}
					activity.cardSelected[newSlot] = false;
					activity.handCards = activity.sortCards(activity.handCards, activity.sortByRank);
					FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
					newParams.leftMargin = activity.cardXPositions[newSlot];
					newParams.topMargin = activity.cardTopMargin;
					activity.cardViews[newSlot].setLayoutParams(newParams);
					activity.cardViews[newSlot].setVisibility(View.VISIBLE);
					activity.cardViews[newSlot].startAnimation(activity.flipAnim2);
					// The listener is attached to the shared flipAnim2, replacing any listener
					// set by an earlier draw.
					activity.flipAnim2.setAnimationListener(new CardRevealAnimationListener(activity, newSlot));
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}


	/**
	 * Half a turn is 180 degrees, so this is turns * 360; 0.25 gives 90.
	 */
	static float turnsToDegrees(float turns) {
		double degrees = turns * 180.0F;
		return (float) (degrees / 0.5);
	}


	// Selects or deselects a hand card; a quick second tap on the single selected card throws it.
	static void onHandCardTapped(PlayingActivity activity, int index) {
		int startX = activity.getSlotWidth(activity.cardCount);
		int slotStep = activity.cardWidth / 4;
		// cardCount can be smaller than the hand; the shift is then clamped to zero.
		int emptySlots = activity.cardCount - activity.handCards.size();
		if (emptySlots < 0) {
			emptySlots = 0;
		}
		int spacing = activity.config.screenHeight * 70 / 1280;
		if (activity.handCards.size() > 0) {
			// Hand positions are recomputed on every tap: the first card is shifted a quarter card
			// width for each unused slot, and the rest follow at screenHeight * 70 / 1280, which is
			// 70 px on a 1280-wide screen.
			activity.cardXPositions[0] = startX + emptySlots * slotStep;
			for (int i = 1; i < activity.cardXPositions.length; i++) {
				int[] positions = activity.cardXPositions;
				positions[i] = positions[i - 1] + spacing;
			}
		}
		// A selected card is raised by screenWidth * 15 / 720, 15 px on a 720-high screen, 22 px
		// on 1080.
		int lift = activity.config.screenWidth * 15 / 720;
		// Tapping an unselected card clears every other selection first, so at most one card is
		// selected at a time.
		if (!activity.cardSelected[index]) {
			for (int i = 0; i < activity.handCards.size(); i++) {
				if (activity.cardSelected[i]) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
					params.leftMargin = activity.cardXPositions[i];
					params.topMargin = activity.cardTopMargin;
					activity.cardViews[i].setLayoutParams(params);
					activity.cardViews[i].setVisibility(View.VISIBLE);
					activity.cardSelected[i] = false;
					activity.setCardImage(false, i);
				}
			}
			activity.selectedCards.clear();
			if (!activity.cardSelected[index]) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
				params.leftMargin = activity.cardXPositions[index];
				params.topMargin = activity.cardTopMargin - lift;
				activity.cardViews[index].setLayoutParams(params);
				activity.cardViews[index].setVisibility(View.VISIBLE);
				activity.cardSelected[index] = true;
				activity.selectedCards.add(activity.handCards.get(index));
				activity.setCardImage(true, index);
			}
			if (activity.countSelected() == 1) {
				activity.setPileVisibility(true, true);
			} else {
				activity.setPileVisibility(false, false);
			}
		} else if (SystemClock.elapsedRealtime() - activity.lastTapTime < 400L && activity.countSelected() == 1) {
			if (activity.handCards.size() > 0) {
				activity.discardCard(activity.handCards.get(index), false);
			}
		} else {
			for (int i = 0; i < activity.handCards.size(); i++) {
				if (activity.cardSelected[i]) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.cardWidth, activity.cardHeight, 51);
					params.leftMargin = activity.cardXPositions[i];
					params.topMargin = activity.cardTopMargin;
					activity.cardViews[i].setLayoutParams(params);
					activity.cardViews[i].setVisibility(View.VISIBLE);
					activity.cardSelected[i] = false;
					activity.setCardImage(false, i);
				}
			}
			activity.backFrame.bringToFront();
			activity.setPileVisibility(false, false);
			activity.selectedCards.clear();
		}
		activity.lastTapTime = SystemClock.elapsedRealtime();
		if (activity.countSelected() == 0) {
			activity.setSortButton(true, true);
			return;
		}
		activity.setSortButton(false, false);
	}


	/** Returns {row, column} of the grid cell under the given point, -1 where none matches. */
	static int[] findCell(PlayingActivity activity, Float x, Float y) {
		float[] columnEdges = new float[activity.columnX.length];
		int[] rowEdges = new int[activity.rowY.length];
		int[] cell = new int[2];
		for (int column = 0; column < columnEdges.length; column++) {
			// Edges are shifted right by scaleX(10) so hits line up with the drawn cards rather
			// than the raw column positions.
			columnEdges[column] = activity.config.scaleHeight(10) + (int) activity.columnX[column];
		}
		int column = 0;
		int row;
		while (true) {
			int last = columnEdges.length - 1;
			row = -1;
			// Past the second-to-last edge the loop gives up with column -1 unless the last-column
			// test below matched first.
			if (column >= last) {
				column = -1;
				break;
			}
			// The last column has no right-hand edge entry, so its width is taken from the first
			// column's width (edge 1 minus edge 0).
			if (x >= columnEdges[columnEdges.length - 1] && x >= columnEdges[columnEdges.length - 1] && x <= columnEdges[columnEdges.length - 1] + (columnEdges[1] - columnEdges[0])) {
				column = 21;
				break;
			}
			if (x >= columnEdges[column] && x <= columnEdges[column + 1]) {
				break;
			}
			column++;
		}
		for (int index = 0; index < rowEdges.length; index++) {
			// Row edges are shifted down by scaleY(139), the offset of the grid from the top of
			// the screen.
			rowEdges[index] = activity.config.scaleWidth(139) + (int) activity.rowY[index];
		}
		for (int index = 0; index < rowEdges.length - 1; index++) {
			// The last row is measured like the last column, using the first row's height.
			if (y >= rowEdges[rowEdges.length - 1] && y >= rowEdges[rowEdges.length - 1] && y <= rowEdges[rowEdges.length - 1] + (rowEdges[1] - rowEdges[0])) {
				row = 7;
				break;
			}
			if (y >= rowEdges[index] && y <= rowEdges[index + 1]) {
				row = index;
				break;
			}
		}
		cell[0] = row;
		cell[1] = column;
		return cell;
	}


	static void sendCardDrop(PlayingActivity activity, int groupNumber, String card) {
		try {
			activity.placedCards.add(card);
			JSONObject cardObject = new JSONObject();
			// Here "c" holds an array of one card object; sendCardAction sends a single object
			// instead.
			cardObject.put("c", card);
			cardObject.put("tn", groupNumber);
			JSONArray cards = new JSONArray();
			cards.put(cardObject);
			JSONObject payload = new JSONObject();
			payload.put("c", cards);
			payload.put("uIndex", activity.playerIndex);
			MessageSender.send(payload, "DC");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	/** Returns the cards of the run of two or more adjacent cards on the grid that holds the given card. */
	static ArrayList findGroupContaining(PlayingActivity activity, String card) {
		ArrayList groups = new ArrayList<>();
		ArrayList currentGroup = new ArrayList<>();
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				// A run is closed only by an empty cell, so cards at the end of one row and the
				// start of the next count as one run.
				if (!activity.boardCards[row][column].equals("")) {
					currentGroup.add(activity.boardCards[row][column]);
				} else if (currentGroup.size() > 0) {
					groups.add(currentGroup);
					currentGroup = new ArrayList<>();
				}
				// Flushes the run that reaches the final cell, which no following empty cell would
				// close.
				if (row == 7 && column == 21 && !activity.boardCards[7][21].equals("") && currentGroup.size() > 0) {
					groups.add(currentGroup);
					currentGroup = new ArrayList<>();
				}
			}
		}
		ArrayList result = new ArrayList<>();
		if (groups.size() > 0) {
			for (int group = 0; group < groups.size(); group++) {
				// Single cards are not a group; only runs of two or more are searched.
				if (((ArrayList) groups.get(group)).size() >= 2) {
					for (int index = 0; index < ((ArrayList) groups.get(group)).size(); index++) {
						if (((String) ((ArrayList) groups.get(group)).get(index)).equals(card)) {
							result.addAll((Collection) groups.get(group));
						}
					}
				}
			}
		}
		return result;
	}


	/** Returns the grid positions (row * 22 + column) of the given cards. */
	static ArrayList findCardPositions(PlayingActivity activity, ArrayList cards) {
		ArrayList positions = new ArrayList<>();
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				for (int index = 0; index < cards.size(); index++) {
					if (activity.boardCards[row][column].equals(cards.get(index))) {
						// Position is row * 22 + column, e.g. row 2, column 5 gives 49.
						positions.add(Integer.valueOf(row * 22 + column));
					}
				}
			}
		}
		return positions;
	}


	static int indexOfCellCard(PlayingActivity activity, int row, int column, ArrayList cards) {
		String card = activity.boardCards[row][column];
		for (int index = 0; index < cards.size(); index++) {
			if (((String) cards.get(index)).equals(card)) {
				return index;
			}
		}
		// A card not in the list also gives 0, the same as a match at the first index.
		return 0;
	}


	static void hideCards(PlayingActivity activity, ArrayList positions) {
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				for (int index = 0; index < positions.size(); index++) {
					int[] cell = indexToCoords(((Integer) positions.get(index)).intValue());
					activity.boardViews[cell[0]][cell[1]].setVisibility(View.INVISIBLE);
				}
			}
		}
	}


	/**
	 * Checks against the grid as last sent to the server, not the current local grid.
	 */
	static boolean isSyncedCard(PlayingActivity activity, String card) {
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				if (activity.boardBackup[row][column].equals(card)) {
					return true;
				}
			}
		}
		return false;
	}


	static void sendCardMove(PlayingActivity activity, int toPosition, int fromPosition, String card) {
		try {
			// Drawing and the turn controls are turned off and the waiting state is shown before
			// the move is sent.
			activity.canDraw2 = false;
			activity.setButtonsState(false, 25);
			activity.showLoader(true);
			JSONObject payload = new JSONObject();
			JSONObject move = new JSONObject();
			JSONArray moves = new JSONArray();
			move.put("tt", toPosition);
			move.put("ft", fromPosition);
			move.put("c", card);
			moves.put(move);
			payload.put("c", moves);
			payload.put("uIndex", activity.playerIndex);
			MessageSender.send(payload, MessageTypes.mcCode);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	static void sendCardAction(PlayingActivity activity, int groupNumber, String card) {
		try {
			JSONObject cardObject = new JSONObject();
			cardObject.put("tn", groupNumber);
			cardObject.put("c", card);
			JSONObject payload = new JSONObject();
			payload.put("c", cardObject);
			payload.put("uIndex", activity.playerIndex);
			MessageSender.send(payload, MessageTypes.tcbCode);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}


	static void showGroupCards(PlayingActivity activity) {
		for (int row = 0; row < 8; row++) {
			for (int column = 0; column < 22; column++) {
				for (int index = 0; index < activity.groupIndexes.size(); index++) {
					int[] cell = indexToCoords(activity.groupIndexes.get(index).intValue());
					activity.boardViews[cell[0]][cell[1]].setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/** Moves a group of cards to consecutive cells starting at (row, column) and reports the move to the server. */
	static void moveGroup(PlayingActivity activity, ArrayList cards, ArrayList fromPositions, int row, int column) {
		ArrayList toPositions = new ArrayList<>();
		// Old cells are cleared before placing, so a target cell that overlaps a source cell keeps
		// its new card.
		for (int index = 0; index < fromPositions.size(); index++) {
			int[] cell = indexToCoords(((Integer) fromPositions.get(index)).intValue());
			activity.boardCards[cell[0]][cell[1]] = "";
		}
		// Cards fill consecutive columns of the same row in list order; cards and fromPositions
		// are paired by index.
		for (int index = 0; index < cards.size(); index++) {
			activity.updateBoard(false, row, column, (String) cards.get(index));
			toPositions.add(Integer.valueOf(row * 22 + column));
			column++;
		}
		try {
			// Dropping a group back onto its own starting cell sends nothing and leaves the synced
			// grid unchanged.
			if (!toPositions.get(0).equals(fromPositions.get(0))) {
				JSONObject payload = new JSONObject();
				JSONArray moves = new JSONArray();
				for (int index = 0; index < fromPositions.size(); index++) {
					JSONObject move = new JSONObject();
					move.put("tt", toPositions.get(index));
					move.put("ft", fromPositions.get(index));
					move.put("c", cards.get(index));
					moves.put(move);
				}
				payload.put("c", moves);
				payload.put("uIndex", activity.playerIndex);
				MessageSender.send(payload, MessageTypes.mcCode);
				// Only the source cells are cleared in the synced grid after the move is sent.
				for (int index = 0; index < fromPositions.size(); index++) {
					int[] cell = indexToCoords(((Integer) fromPositions.get(index)).intValue());
					activity.boardBackup[cell[0]][cell[1]] = "";
				}
			}
			Logger.log("<<<<after group move:" + Arrays.deepToString(activity.boardBackup));
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// ─── Helpers the pieces call that no piece holds ───

	/** The centre progress wheel while the server's answer to a move (SB, PFP, PFTC) is awaited. */
	void showLoader(boolean show) {
		centerProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The hand takes no touch while the player's own cards fly to the board; it does again once they have landed. */
	void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		if (!enabled) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					touchEnabled = true;
				}
			}, animDuration);
		}
	}

	/** Redraws the name, picture and gift of every seated player. */
	void refreshSeats() {
		ClientState[] players = { me, leftPlayer, rightPlayer, farPlayer, topPlayer };
		int[] seats = { playerIndex, leftIndex, rightIndex, farIndex, topIndex };
		for (int i = 0; i < seats.length; i++) {
			if (players[i] != null) {
				showPlayerInfo(seats[i]);
			}
		}
	}

	boolean isSoundEnabled() {
		return !PreferenceManager.isMuted();
	}

	/** Alerts 7 and 9: an undo the server had nothing to return for. */
	void showAlert(boolean show, int code) {
		if (show) {
			showMessage("Nothing to undo");
		}
	}

	void addCardToHand(String card) {
		if (!handCards.contains(card)) {
			handCards.add(card);
		}
	}

	boolean containsHandCard(String card) {
		return handCards.contains(card);
	}

	/** Clears the selection of the hand's cards. */
	void resetTableSelection() {
		selectedCards.clear();
		for (int i = 0; i < cardSelected.length; i++) {
			cardSelected[i] = false;
		}
	}

	/** Sort is offered only while no hand card is selected. */
	void refreshSelection(boolean selected, String card) {
		setSortButton(!selected, isMyTurn);
	}

	/** A board card can be moved or taken back only when it was laid this turn (not yet on the server's board). */
	boolean isBoardMovable(String card) {
		return !isSyncedCard(this, card);
	}

	/** The balance blinks while the player's chips are too few for the table. */
	void blinkBalance(boolean blink) {
		if (blink) {
			chipsButton.startAnimation(alphaAnim);
		} else {
			chipsButton.clearAnimation();
		}
	}

	/** The opponents' closed hands (the card backs left and right of the deck). */
	void bunchForOthers(boolean show) {
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		avatarImage.setVisibility(visibility);
		backCardRight.setVisibility(visibility);
	}

	/** Lays the melds of a restored game (TT gameData.spcd [{c, tn}]) on the board. */
	void restoreMelds(JSONArray melds, ArrayList<String> discarded) throws JSONException {
		for (int i = 0; i < melds.length(); i++) {
			JSONObject meld = melds.getJSONObject(i);
			int[] cell = indexToCoords(meld.getInt("tn"));
			boardCards[cell[0]][cell[1]] = meld.getString("c");
			boardBackup[cell[0]][cell[1]] = meld.getString("c");
		}
		updateBoard(true, 0, 0, "");
	}

	/** The player's turn on a restored game: draw, meld and discard are allowed again. */
	void resumePlaying() {
		prepareMyTurn();
		startTurnTimer();
	}

	void prepareMyTurn() {
		canMeld = true;
		canDraw = true;
		canDraw2 = true;
		showLoader(false);
		setButtonsState(true, 17);
		revealBunch();
	}

	/** The next seat's turn after an undo: the turn controls go back to the player on turn. */
	void advanceTurn() {
		setButtonsState(isMyTurn, 9);
	}

	/** The theme the server confirmed (CTT): its table picture, as the theme shop lists it, shows in the table's theme view. */
	void applyTheme() {
		for (ThemeItem theme : config.tracker.themes) {
			if (theme.code.equals(config.themeId)) {
				ImageLoader.getInstance().displayImage(config.baseUrl + theme.tbLink, bottomAvatar2);
			}
		}
	}
}
