package utils;

/**
 * Key names of the server messages, of the chooseServer answer and of Intent extras. Names that
 * the code reads for one field hold the same text.
 */
public final class JsonKeys {

	/** Every message: {"en": code, data: {...}, success, MESSAGE}. The login reply's data is the USER object. */
	public static final String data = "data", DATA = data, dataKey = data, USER = data, success = "success", SUCCESS = success;
	public static final String MESSAGE = "MESSAGE", RESPONSE = "RESPONSE";
	/** The player's server id (CUN and SP replies) and entry ids. */
	public static final String id = "_id", ID = id, USER_ID = id;

	/** SP request, built by Login and by ConnectionManager under two names. */
	public static final String PLAYER_NAME = "playerName", playerName = PLAYER_NAME, LOGIN_TYPE = "loginType", loginType = LOGIN_TYPE;
	public static final String PLAYER_ID = "playerId", playerId = PLAYER_ID, ACCESS_TOKEN = "authToken", authToken = ACCESS_TOKEN;
	public static final String REFERRER_CONTENT = "referrer", referrer = REFERRER_CONTENT, SESSION_ID = "sessionId", sessionId = SESSION_ID;
	public static final String SESSION_KEY = "sessionKey", sessionKey = SESSION_KEY, FRIEND_LIST = "friendList", installedGames = FRIEND_LIST;
	/** Fields MessageSender adds. */
	public static final String localeKey = "locale", uniqueIdKey = "uniqueId", clientVersionKey = "clientVersion";
	public static final String serverVersionKey = "serverVersion", networkTypeKey = "networkType", languageKey = "language";
	public static final String registrationIdKey = "registrationId", platformKey = "platform", lastResponseKey = "lastResponse";
	/** FM messages. */
	public static final String userId = "userId", email = "email";

	/** The login reply's USER object. */
	public static final String UID = "UID", AUTH_TOKEN = "AUTH_TOKEN", GAME_NAME = "GAME_NAME", LOAD_TIME = "LOAD_TIME";
	public static final String STATS = "STATS", FLAGS = "FLAGS", CAMPAIGN = "CAMPAIGN", AVATAR = "AVATAR", NOTE = "NOTE", HINT = "HINT";
	public static final String CG_VALUE = "CG_VALUE", CI_VALUE = "CI_VALUE", BANNER_TEXT = "BANNER_TEXT";
	public static final String lastSpinTime = "lastSpinTime", requestTime = "requestTime", active = "active", retries = "retries";
	/** USER.STATS */
	public static final String ROOM_COUNT = "ROOM_COUNT", SEAT_COUNT = "SEAT_COUNT", AD_SHOWN_COUNT = "AD_SHOWN_COUNT";
	public static final String LEVEL_MIN = "LEVEL_MIN", LEVEL_MAX = "LEVEL_MAX", FIRST_REWARD = "FIRST_REWARD";
	public static final String SECOND_REWARD = "SECOND_REWARD", THIRD_REWARD = "THIRD_REWARD";
	/** USER.FLAGS ("1" is on) */
	public static final String PREMIUM = "PREMIUM", AUTO_RENEW = "AUTO_RENEW", CHALLENGED = "CHALLENGED", CONTROLS = "CONTROLS";
	public static final String VERIFIED = "VERIFIED";

	/** Other replies' data. Live chat: itemId "fuid", itemType "m", itemName "fun", itemValue "pp". */
	public static final String value = "value", count = "count", balance = "balance", roomCount = "roomCount";
	public static final String seatCount = "seatCount", enabled = "enabled";
	public static final String itemId = "fuid", itemType = "m", itemName = "fun", itemValue = "pp";
	/** Inbox threads kept by ConfigParser.appendMessage. */
	public static final String THREAD_ID = "THREAD_ID", TEXT = "TEXT", MESSAGES = "MESSAGES";
	public static final String LEVEL_ID = "LEVEL_ID", LEVEL = "LEVEL", LEVEL_TITLE = "LEVEL_TITLE";
	public static final String RULE_ID = "RULE_ID", RULE_TITLE = "RULE_TITLE", THRESHOLD = "THRESHOLD";

	/** chooseServer answer: SETTINGS {serverVersionKey, BLOCKED, TRIAL_DAYS, ...}. */
	public static final String SETTINGS = "SETTINGS", TRIAL_DAYS = "TRIAL_DAYS";
	/** Server settings (GGC reply); BLOCKED (force update) is in the chooseServer SETTINGS too. */
	public static final String HEARTBEAT_TIMEOUT = "HEARTBEAT_TIMEOUT", FACEBOOK_APP_ID = "FACEBOOK_APP_ID", APP_NAME = "APP_NAME";
	public static final String BANNER_MESSAGE = "BANNER_MESSAGE", TIMEOUT_MS = "TIMEOUT_MS", BLOCKED = "BLOCKED";
	public static final String SERVER_HOST = "SERVER_HOST", MAX_TABLES = "MAX_TABLES", MAX_PLAYERS = "MAX_PLAYERS";
	public static final String MIN_BUY_IN = "MIN_BUY_IN", CONNECT_TIMEOUT = "CONNECT_TIMEOUT", LAST_ERROR_CODE = "LAST_ERROR_CODE";
	public static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT", RECONNECT_DELAY = "RECONNECT_DELAY";
	public static final String POLL_INTERVAL = "POLL_INTERVAL", BASE_URL = "BASE_URL", IMAGE_URL = "IMAGE_URL";
	public static final String TOKEN_URL = "TOKEN_URL", LEADERBOARD_URL = "LEADERBOARD_URL", PROFILE_URL = "PROFILE_URL";
	public static final String SHOP_URL = "SHOP_URL", SUPPORT_URL = "SUPPORT_URL", HEARTBEAT_INTERVAL = "HEARTBEAT_INTERVAL";
	public static final String PENDING_COUNT = "PENDING_COUNT", LOG_TIME = "LOG_TIME", SYNC_TIME = "SYNC_TIME";
	public static final String PING_TIME = "PING_TIME", SHORT_TIMEOUT = "SHORT_TIMEOUT", MAX_RETRY_DELAY = "MAX_RETRY_DELAY";
	public static final String MAX_COINS = "MAX_COINS";

	/** CSNEW reply: data.chipStore[{CHIP_AMOUNT, ID, Price, InAppId}]. */
	public static final String CHIP_AMOUNT = "CHIP_AMOUNT";
	/** Buddy request push (69) and its HALLR answer, as Store and Invite read and send them. */
	public static final String USER_NAME = "USER_NAME", SENDER_ID = "SENDER_ID", STATUS = "STATUS";
	public static final String userName = "userName", requestedBy = "requestedBy", decision = "decision";
	/** UFF: {userId, updateType, updateFlag}; facebookShare is an updateType value. */
	public static final String updateType = "updateType", updateFlag = "updateFlag", facebookShare = "facebookShare";
	/** SCFB (Facebook game requests sent): {FRIEND_IDS: [ids], reqId}. */
	public static final String FRIEND_IDS = "FRIEND_IDS";
	/** Table lobby: FTAJ {tableCode, tableType, deck}, GTI {tableId, joinMode, modeKey}, CPT {TableData: {BOOT_VALUE, deck}}
	 *  and its reply data.tableId, VA {USER_NAME, USER_ID, tableId, INVITE_STATUS}. */
	public static final String tableCode = "tableCode", tableType = "tableType", tableId = "tableId", joinMode = "joinMode";
	public static final String modeKey = "mode", BOOT_VALUE = "BOOT_VALUE", INVITE_STATUS = "INVITE_STATUS";
	/** OPS reply data[{IN_APP_ID, PRICE, planId}]; STORE_TYPE is the HP StoreType of these plans. */
	public static final String planId = "planId", PRICE = "Price", IN_APP_ID = "InAppId", STORE_TYPE = "other_plans";
	/** Profile (MP reply data, also the profileJson extra): {playerId, userName, deviceType, chips, coins, cd, profilePicture,
	 *  facebookId, counters: {level, levelProgress, chipLevel, biggestHand, handsPlayed, handsWon, friendCount},
	 *  relation: {vip, buddyStatus, blockStatus, giftStatus}}. */
	public static final String profileJson = "profileJson", deviceType = "deviceType", chips = "chips", coins = "coins";
	public static final String profilePicture = "profilePicture", profilePic = profilePicture, facebookId = "facebookId";
	public static final String counters = "counters", level = "level", levelProgress = "levelProgress", chipLevel = "chipLevel";
	public static final String biggestHand = "biggestHand", handsPlayed = "handsPlayed", handsWon = "handsWon", friendCount = "friendCount";
	public static final String relation = "relation", vip = "vip", buddyStatus = "buddyStatus", blockStatus = "blockStatus", giftStatus = "giftStatus";
	/** UUN {newName} and its reply data.userName; AB, RB, BU, UBU {targetId}. */
	public static final String newName = "newName", username = userName, targetId = "targetId";
	/** Buddy chat: GCTH {chatUserId} (Leaderboard: THREAD_ID) asks a thread; PC {chatUserId, message} sends a line. */
	public static final String chatUserId = "chatUserId", targetUserId = chatUserId, toUserId = chatUserId, message = "message";
	public static final String MESSAGE_THREAD_ID = chatUserId, MESSAGE_TEXT = message, RESPONSE_THREAD_ID = "ToUserId";
	/** The buddy-request push's sender (uid, name) and its HALLR answer as Profile and Leaderboard read and send them. */
	public static final String uid = requestedBy, name = USER_NAME, blocked = decision, REQUEST_ID = requestedBy, ACCEPT_FLAG = decision;
	/** Upload reply {success, imageUrl}; the uploaded picture is then set by UA {AvatarImage}. */
	public static final String imageUrl = "imageUrl", imageKey = "AvatarImage";
	/** LB {Filter} reply data.resp[{chips, _id, userName, facebookId, pp, presence: {CHIP_AMOUNT: online "0"/"1"}, gameInfo: {level}, STATUS: platform}]. */
	public static final String FILTER_FRIENDS = "friends", FILTER_GLOBAL = "global", FB_ID = facebookId, PICTURE = itemValue;
	public static final String CHIP_INFO = "presence", RANK_INFO = "gameInfo", RANK = level;
	/** Leaderboard row actions: info and chat {userId, userName} or {ToUserId, userName}, gift {userId, gift: "send"}; JTOF {tableId, friend_id}. */
	public static final String FRIEND_ID = userId, FRIEND_NAME = userName, giftKey = "gift", giftValue = "send", REQUEST_TYPE = giftValue;
	public static final String TABLE_TYPE = tableType;
	public static final String shareUrl = "https://play.google.com/store/apps/details?id=com.welritia.rummy";
	/** Chat: Chat_screen's extras and history rows, the private table chat's target. */
	public static final String CHAT_HISTORY = "chatHistory", SENDER_NAME = "senderName", TARGET_USER_ID = "targetUserId";
	/** Inbox (GGCH reply data.messages[{fu, fun, pp, m, cd, rs 0 unread / 1 read, flag "1" news}]), its chat (GCTH {ToUserId},
	 *  PC {ToUserId, m}) and DCM {ToUserId}. */
	public static final String messagesKey = "messages", senderIdKey = "fu", picKey = "pp", messageKey = "m", readStatusKey = "rs";
	public static final String flagKey = "flag", friendIdKey = "ToUserId", recipientIdKey = friendIdKey;
	/** Notifications: NRD reply data {requests[{t, requestId, tbid, sfid, s, m}], sent[]}, HALLR {requestId, action},
	 *  SCFB {receiverIds, reqId, t: ask/send}; a refusal's text is msg. */
	public static final String type = "t", requestId = "requestId", action = "action", receiverIds = "receiverIds";
	public static final String typeJoin = "join", typeAccept = "accept", typeChip = "chips", typeReject = "reject", askFor = "askfor";
	/** Players to invite (IFIP reply data.DATA "[{USER_NAME, _id, PHOTO}]"), MJTR {ReceiverIds, tableId, deck, gut}. */
	public static final String PHOTO = "PHOTO", TABLE_ID = tableId;
	/** Buddies: BFL (RF reply) data {ff[{_id, chips, presence{online}, fbId, gameInfo{count}, pp, userName}], sent[ids]}, BUL reply
	 *  data[{pp, userName, _id}], IU reply data {un, pp, _id, buddyStatus 0/1}, BTI {_id} and its reply data {no_knock, private,
	 *  BOOT_VALUE, _id}, GCTH {ToUserId}, PC {chatUserId, message}, UBU {blockedUserId}, SCFB {receiverIds, reqId, t}. The buddy
	 *  request push (69) is data {SENDER_ID, USER_NAME, requestedBy, ...}, answered by HALLR {SENDER_ID, STATUS} or {requestedBy, decision}. */
	public static final String idKey = id, usernameKey = name, joinedKey = "chips", presenceKey = "presence";
	public static final String onlineKey = "online", nameKey = "fbId", gameInfoKey = "gameInfo", countKey = count, successKey = success;
	public static final String bootValueKey = BOOT_VALUE, bootValue = bootValueKey, privateKey = TABLE_TYPE, buddyStatusKey = buddyStatus;
	public static final String receiverId = chatUserId, blockedUserId = "blockedUserId", content = "content";
	public static final String RECIPIENTS = receiverIds, titleKey = "title", infoTitleKey = "Info", profileKey = profileJson, extra = "extra";
	public static final String sender = data, accept = STATUS, REQUESTER_ID = requestedBy, DECISION = decision, avatar = picKey, ACCEPTED = decision;
	/** Activity_Winner extras: the screen mode (MagicBox puts winnerType, scratch winnerType) and the amount
	 *  (MagicBox winnerChips, scratch prizeAmount); tournament result data {RANK, WIN_CHIPS}. */
	public static final String MODE = "winnerType", winnerType = MODE, BONUS = "winnerChips", winnerChips = BONUS, prizeAmount = BONUS;
	public static final String WIN_CHIPS = "WIN_CHIPS";
	/** Mini-games: SHL/HLACT data {GAME_ID, AMOUNT, PLAY_MODE, COINS}, HLACT {GAME_ID, CHOICE}; GSCB data {coinBalance, ticket,
	 *  scratchType}, SCRES {cardNumber, ticket} and its data.rewards; CNS data.planList[{planId, coins, Price, sku}]. */
	public static final String GAME_ID = "GAME_ID", AMOUNT = "AMOUNT", PLAY_MODE = "PLAY_MODE", COINS = "COINS", CHOICE = "CHOICE";
	public static final String coinBalance = "coinBalance", ticket = "ticket", scratchType = "scratchType", cardNumber = "cardNumber", rewards = "rewards";
	public static final String planList = "planList", sku = "sku";
	/** Lucky draw: GMLC/CLC/CLIC data.luckyD {gp, gfc, invitedFriends, gfic, cards}; LWL data {lCard, winners}. */
	public static final String invitedFriends = "invitedFriends", cards = "cards", winners = "winners";
	/** LDCW (lucky-draw result cached for the first-time popup): drawResult {lCard, winnerList}. */
	public static final String drawResult = "drawResult", winnerList = winners;
	/** The playing screen: TT {flag, msg, errorCode, data {bv, pl, pi[...]}, gameData {dc, spcd}}, TT table states, the
	 *  player states of pi[].s, LT's reason, CTT's reply {CHIPS, si}, the chat reply (COT) ids and the discard (TCOD c). */
	public static final String flag = "flag", msg = "msg", errorCode = "errorCode", card = "c", discardedCard = card;
	public static final String KEY_TABLE_VALUE = "bv", KEY_GAME_DATA = "gameData", KEY_LEAVE_REASON = "reason", CHIPS = "CHIPS";
	public static final String STATE_PLAYING = "PLAYING", STATE_DECLARING = "DECLARING", STATE_STARTING = "RoundTimerStarted";
	public static final String STATE_RESUMING = "CollectingBootValue", STATUS_DECLARE = "DECLARE", STATUS_SHOW = "SHOW";
	public static final String SEAT_INDEX = "si", TARGET_SEAT = "tsi", REPLY_ID = REQUEST_ID;
	/** Table buddy request (69) as the table answers it with HALLR; ResultScreen and Activity_Profile extras. */
	public static final String requestBy = SENDER_ID, accepted = STATUS, status = STATUS;
	/** WD (the round's result) rows: w (winner), pp, USER_NAME, points, rw, dc, ef, cards. */
	public static final String IS_WINNER = "w", PROFILE_PIC = "pp";
	/** Extra of the gift shop: the receiver's seat at the table. */
	public static final String GIFT_POSITION = "GIFT_POSITION";
	/** Special offer (login CAMPAIGN, tracker.offerData): {Chips, FreeChips, Price, _id, InAppId}; New_special_offer
	 *  reads it from its extra offerExtra, also with planId, originalPrice and firstTimeOffer. */
	public static final String offerExtra = "offerExtra", baseChips = "Chips", bonusChips = "FreeChips", price = PRICE;
	public static final String packId = IN_APP_ID, originalPrice = "originalPrice", firstTimeOffer = "firstTimeOffer";
	/** CGS/CGR platform; daily-reward share link token. */
	public static final String np = "np", TOKEN = "token";
}
