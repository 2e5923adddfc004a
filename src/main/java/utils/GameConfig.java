package utils;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Base64;

import app.config.ClientState;
import app.config.ConfigParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App-wide state shared by every screen: one instance, made on first use. It owns the server
 * connection (gameServer) and the parser of server data (tracker). Several fields keep names
 * that do not tell their job; the comments say what they hold.
 */
public final class GameConfig {

	private static GameConfig instance;

	public static synchronized GameConfig getInstance() {
		if (instance == null) instance = new GameConfig();
		return instance;
	}

	/** AES/CBC/PKCS5Padding key (16 chars) and IV of every server message and of the chooseServer answer. */
	public static final String encryptionKey = "W3lr1t1aRummyK3y";
	public static final byte[] encryptionIv = "RummyCardsIv0016".getBytes();
	/** GCM sender id. */
	public static final String senderId = "100000000016";
	/** GCM registration broadcast (Login's filter) and the extras of it and of the push notification's Login intent. */
	public static final String BROADCAST_REGISTRATION_INTENT = "com.welritia.rummy.ON_REGISTERED";
	public static final String KEY_REGISTRATION_ID = "registration_id", KEY_NOTIFICATION_MESSAGE = "notification_message";
	public static int sessionState;

	public ConnectionManager gameServer;
	public ConfigParser tracker;
	public NumberFormat plainFormat = NumberFormat.getInstance();
	public Typeface boldTypeface, loaderTypeface;

	/** Long side (the 1280 axis) and short side (the 720 axis) of the screen, in pixels. */
	public int screenHeight, screenWidth;

	/** authKey: socket.io server URL; locale: client IP; userName: the more-games JSON. */
	public String authKey, locale, serverVersion, clientVersion, osVersion, networkType, resolution, userName, userId;
	public String platform = "android", referrerContent = "", lastResponse = "", referrer, nickname;
	/** Ids of the selected single-deck and double-deck entries. */
	public String singleDeckEntryId = "", doubleDeckEntryId = "";
	public String lastError, lastMessage, country, region, popupData, trackedGamesJson, pendingPurchase, pendingReward, language;
	public String myAvatar, bannerText, serverHost, baseUrl, imageUrl, tokenUrl, leaderboardUrl, profileUrl, shopUrl, supportUrl;
	public String[] blockedCountries;

	/** isRejoinOn: rejoin after a drop (chooseServer REJOIN); isVideoRewardOn: chooseServer VIDEO_REWARD;
	 *  isServerMaintenance: chooseServer MM/AMM; isNotificationOn: at a table. */
	public boolean isRejoinOn, isVideoRewardOn, isServerMaintenance, isBlocked, isMaintenanceLocked, isReconnecting, isNotificationOn;
	public boolean isGameStarted, adReady, facebookLink, isRewardEligible, sfxEnabled, configReceived, isUnregisterPending;
	public boolean compactLayout, isMusicEnabled, isTimedOut, isSyncing, isForceUpdate, hasPopupData, dealsFlag, offerFlag;
	public boolean gamesReportEnabled, gameMissing, gameChecked, gameAvailable, isTableFull, isSpectating, isVideoRewardButtonOn, isLoggedIn;
	/** isFirstRun: table screens hand their join to the playing screen unsent, which sends it and takes the TT reply
	 *  (their other path sends nothing or opens the table with the bare TT, which it drops); isPaused: PrivateTable
	 *  was opened with "open". */
	public boolean isFirstRun = true, isPaused;
	/** Set by Hi-Lo's and the scratch card's home button: MiniGame then closes too, back to the lobby. */
	public boolean isHomePressed;
	/** isTutorialDone: reset by the free-chips and more-games screens; isRated/isVibrationOn: Buy Now was
	 *  taken from the out-of-chips / lost-game panel. */
	public boolean isTutorialDone, isRated, isVibrationOn;
	/** The special deal JSON {Price, Chips, disc, InAppId, _id} that Chips_free "deal" shows. */
	public String specialDeal;

	/** freeHiLoCount/freeScratchCount: the day's free hi-lo and scratch plays. */
	public int eventLevel, timeoutMs, attempts, retryCounter, trialDays, pendingCount, cashCount, freeHiLoCount, freeScratchCount;
	public int retryCount, coinCount, queueCount, requestCount, level, levelCount, errorCount, levelProgress;
	public int heartbeatTimeout, maxTables, maxPlayers, minBuyIn, lastErrorCode, connectionTimeout, reconnectDelay;
	public int pollInterval, heartbeatInterval, shortTimeoutMs, maxRetryDelay, adShownCount;
	/** Unread buddy-chat lines; a chat screen that shows the thread clears it. */
	public int unreadChatCount;

	/** magicBoxTop: where the magic box's progress stops. */
	public long chips, miniGameCoins, magicBoxProgress, magicBoxTop, singleDeckEntryChips, doubleDeckEntryChips, lastUpdate;
	public long lastBonusTime, connectTimeout, elapsedTime, startTime, lastSyncTime, playStartTime, lastPingTime, maxCoins;

	/** Entry lists (single deck, double deck) of {id, value}. */
	public ArrayList<HashMap<String, String>> singleDeckEntries = new ArrayList<HashMap<String, String>>(),
			doubleDeckEntries = new ArrayList<HashMap<String, String>>();
	/** Players whose rejoin is on (chooseServer SPECIALS). */
	public ArrayList<String> rejoinPlayers = new ArrayList<String>(), installedPackages = new ArrayList<String>();
	public JSONArray friendList = new JSONArray();
	/** The table's chat (PlayingActivity writes it, Chat_screen shows it). */
	public ArrayList<app.config.ChatMessage> chatMessages = new ArrayList<app.config.ChatMessage>();
	/** 1 when the invite list holds the player's friends rather than the players online (ResultScreen then closes itself). */
	public int maxRetries;
	public JSONObject profileData, gameData;
	/** The tournament result Activity_Winner shows (data {RANK, WIN_CHIPS}). */
	public JSONObject tournamentResult;
	/** The current table (its bet value). */
	public ClientState session = new ClientState();
	/** The playing screen: the table of the last TT answer, its bet, the game mode (1, or 2 with the 30-point opening). */
	public app.config.RoomState tableInfo;
	public int tableValue, lastExpireTime;
	public boolean isMaintenance, autoLeft, inGame, leftWithReason, leaving;
	public String themeId = "";
	public ArrayList<String> items = new ArrayList<String>();
	public com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd();

	private GameConfig() {
		gameServer = new ConnectionManager(this);
		tracker = new ConfigParser(this);
	}

	/** Scales a length on the 1280 (x) axis. */
	public int scaleHeight(int value) {
		return value * screenHeight / 1280;
	}

	/** Scales a length on the 720 (y) axis. */
	public int scaleWidth(int value) {
		return value * screenWidth / 720;
	}

	/** An amount with digit grouping. */
	public String formatNumber(long value) {
		return plainFormat.format(value);
	}

	/** Short form of an amount: 1250000 gives "1.25M"; below 1000 the number itself. */
	public static String formatLargeNumber(long value) {
		String[] units = { "", "K", "M", "B", "T" };
		double v = value;
		int i = 0;
		for (; v >= 1000 && i < 4; i++) v /= 1000;
		return new DecimalFormat("#.##").format(v) + units[i];
	}

	/** A picture's address: server paths (containing "uploads") get baseUrl in front. */
	public String buildImageUrl(String path) {
		return path.contains("uploads") ? baseUrl + path : path;
	}

	/** The first word of a name (seats and result rows show it). */
	public static String firstWord(String name) {
		return name.trim().split("\\s+")[0];
	}

	/** A chat time as the server writes it ("cd", ISO 8601 with milliseconds and zone), or null. */
	public static java.util.Date parseDate(String text) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.US).parse(text.replace("Z", "+0000"));
		} catch (Exception e) {
			return null;
		}
	}

	/** Base64-decodes then decrypts text with the message key and IV. */
	public String decryptBase64(String text) throws Exception {
		return new String(AesCipher.decrypt(encryptionIv, encryptionKey.getBytes("UTF-8"), Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	/** Logs the time since lastUpdate under the given step name. */
	public void trackTiming(String step) {
		Logger.log("timing " + step + ": " + (SystemClock.elapsedRealtime() - lastUpdate) + " ms");
	}

	/** Interstitial ads are not loaded here (the ads stand-in has none). */
	public void loadInterstitialAd(android.content.Context context) {
	}
}
