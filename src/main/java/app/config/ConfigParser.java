/*
 * Turns server JSON into cached client state. parseConfig reads the login USER object into
 * PreferenceManager and the GameConfig passed to the constructor, and builds a ServerConfig from
 * it; parseAvatars then builds the avatar list, and applySettings and parseSettings copy server
 * settings into that same GameConfig. ServerConfig writes through GameConfig.getInstance() rather
 * than this store, so the two must be the same object for parseAvatars to see the current avatar.
 * Each parser catches and prints its own exceptions, so a missing or malformed key stops that
 * parser part way and keeps whatever it had already written. appendMessage is a static helper that
 * adds a chat message to a thread array.
 */
package app.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceManager;

public final class ConfigParser {
    /**
     * Rebuilt from scratch on each parseAvatars call; starts empty.
     */
    public ArrayList<AvatarItem> avatars;
    /**
     * Null until parseConfig reaches the ServerConfig step.
     */
    public ServerConfig config;
    /**
     * The GameConfig that parseConfig, parseAvatars and the settings parsers read and write; set
     * once in the constructor.
     */
    utils.GameConfig store;
    /**
     * Starts empty; nothing in this file fills categories or themes.
     */
    public ArrayList<GiftCategory> categories;
    public ArrayList<ThemeItem> themes;
    /** The last CSNEW reply (the chip store), sent to Store as DATA. */
    public JSONObject storeData;
    /** Special offer {Chips, FreeChips, Price, _id, InAppId} (login USER.CAMPAIGN); empty while there is none. */
    public JSONObject offerData;
    /** The last OPS reply (plans with InAppId, Price, planId). */
    public JSONObject opsData;
    /** The coin store (CNS reply), cached by MiniGame, Activity_hilow and Activity_scratchGame. */
    public JSONObject shopData;
    /**
     * Created once and never replaced, so anyone holding this reference sees later changes to
     * lastShared.
     */
    public final ShareStatus shareStatus = new ShareStatus();
    public JSONArray threads;
    public JSONObject settings;
    public JSONArray history;
    public JSONObject extras;
    public JSONObject promos;
    /**
     * The whole login reply as last parsed by parseConfig; null before the first call.
     */
    public JSONObject root;
    public JSONObject configData;

    /**
     * Starts every list and JSON cache empty so readers get empty values instead of null; root,
     * config and configData are left null.
     */
    public ConfigParser(utils.GameConfig store) {
        this.avatars = new ArrayList<AvatarItem>();
        this.categories = new ArrayList<GiftCategory>();
        this.themes = new ArrayList<ThemeItem>();
        this.storeData = new JSONObject();
        this.threads = new JSONArray();
        this.settings = new JSONObject();
        this.history = new JSONArray();
        this.extras = new JSONObject();
        this.offerData = new JSONObject();
        this.opsData = new JSONObject();
        this.shopData = new JSONObject();
        this.promos = new JSONObject();
        this.store = store;
    }

    /**
     * Finds the first thread whose THREAD_ID equals id and appends a message with body under UID
     * and from under TEXT, marking the thread unread and setting its AVATAR to nickname. When no
     * thread matches, it appends a new unread thread holding just that message. The array is
     * changed in place and the same reference is returned; e.g. with threads a and b and id c, the
     * array grows to three entries.
     */
    public static JSONArray appendMessage(JSONArray json, String id, String body, String from, String nickname) {
        try {
            // Every entry must have THREAD_ID; an entry without it throws, and the catch returns
            // the array unchanged because nothing has been written yet.
            for (int i = 0; i < json.length(); i++) {
                if (json.getJSONObject(i).getString(utils.JsonKeys.THREAD_ID).equals(id)) {
                    JSONObject msg = new JSONObject();
                    msg.put(utils.JsonKeys.UID, body);
                    msg.put(utils.JsonKeys.TEXT, from);
                    // An existing thread's AVATAR is overwritten even when nickname is empty.
                    json.getJSONObject(i).put("unread", true);
                    json.getJSONObject(i).put(utils.JsonKeys.AVATAR, nickname);
                    json.getJSONObject(i).getJSONArray(utils.JsonKeys.MESSAGES).put(msg);
                    // Returns on the first match, so later threads with a duplicate id never get
                    // the message.
                    return json;
                }
            }
            JSONObject newThread = new JSONObject();
            newThread.put(utils.JsonKeys.THREAD_ID, id);
            // Only a new thread skips an empty nickname; nickname must not be null on this path,
            // since the catch handles only JSONException.
            if (!nickname.equals(""))
                newThread.put(utils.JsonKeys.AVATAR, nickname);
            newThread.put("unread", true);
            JSONObject firstMsg = new JSONObject();
            firstMsg.put(utils.JsonKeys.UID, body);
            firstMsg.put(utils.JsonKeys.TEXT, from);
            JSONArray msgArr = new JSONArray();
            msgArr.put(firstMsg);
            newThread.put(utils.JsonKeys.MESSAGES, msgArr);
            json.put(newThread);
        } catch (JSONException e) { e.printStackTrace(); }
        return json;
    }

    /**
     * Parses jsonStr and copies the USER object into PreferenceManager and the GameConfig: ids and
     * names first, then numeric stats, flags, the ServerConfig, the rfc and rfl strings and the
     * optional keys. One catch covers everything, so bad JSON or the first missing required key
     * ends parsing at that point with all earlier writes kept.
     */
    public final void parseConfig(String jsonStr) {
        try {
            this.root = new JSONObject(jsonStr);
            // The player id is stored before the rejoin check because that check reads it back
            // through getPlayerId.
            PreferenceManager.setPlayerId(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.ID));
            // This only ever turns isRejoinOn on; it is never switched off here.
            if (!this.store.isRejoinOn) {
                // Turns rejoin on when the id appears anywhere in rejoinPlayers; e.g. with list
                // [p1, p7] and id p7, the second pass matches and the loop stops.
                for (int i = 0; i < this.store.rejoinPlayers.size(); i++) {
                    if (this.store.rejoinPlayers.get(i).equals(PreferenceManager.getPlayerId())) {
                        this.store.isRejoinOn = true;
                        break;
                    }
                }
            }
            PreferenceManager.setPlayerName(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.UID));
            PreferenceManager.setEmail(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.SESSION_ID));
            PreferenceManager.setFacebookId(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.AUTH_TOKEN));
            PreferenceManager.setSessionKey(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.SESSION_KEY));
            PreferenceManager.setGameName(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.GAME_NAME));
            // Chips, level and levelProgress arrive as strings and go through parseLong or
            // parseInt, so "12345" becomes 12345; a non-numeric value throws
            // NumberFormatException, which the catch also absorbs.
            this.store.chips = Long.parseLong(this.root.getJSONObject(utils.JsonKeys.USER).getString(utils.JsonKeys.LOAD_TIME));
            this.store.level = Integer.parseInt(this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.STATS).getString(utils.JsonKeys.ROOM_COUNT));
            this.store.levelProgress = Integer.parseInt(this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.STATS).getString(utils.JsonKeys.SEAT_COUNT));
            // _privateTable is required, and its absence stops the rest of the parse, unlike the
            // optional _ftp below.
            this.store.errorCount = Integer.parseInt(this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).getString("_privateTable"));
            // sessionState is a static field, so it is shared across GameConfig instances and
            // keeps its earlier value when _ftp is absent.
            if (this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).has("_ftp"))
                utils.GameConfig.sessionState = this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).getInt("_ftp");
            // ServerConfig copies AVATAR into the GameConfig instance's myAvatar, which
            // parseAvatars compares against, so avatars should be parsed after this.
            this.config = new ServerConfig(this.root.getJSONObject(utils.JsonKeys.USER));
            this.store.pendingPurchase = this.root.getJSONObject(utils.JsonKeys.USER).getString("rfc");
            this.store.pendingReward = this.root.getJSONObject(utils.JsonKeys.USER).getString("rfl");
            // offerData is replaced only when CAMPAIGN is present; otherwise it keeps its earlier
            // value, initially empty.
            if (this.root.getJSONObject(utils.JsonKeys.USER).has(utils.JsonKeys.CAMPAIGN))
                this.offerData = this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.CAMPAIGN);
            if (this.root.getJSONObject(utils.JsonKeys.USER).has("cd"))
                this.store.language = this.root.getJSONObject(utils.JsonKeys.USER).getString("cd");
            if (this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).has("_tracking"))
                this.store.eventLevel = this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).getInt("_tracking");
            // _controls and _challenge set their flags to true only for exactly 1; any other
            // number sets false, and an absent key leaves the previous value.
            if (this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).has("_controls")) {
                if (this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).getInt("_controls") == 1) this.store.isTableFull = true;
                else this.store.isTableFull = false;
            }
            if (this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).has("_challenge")) {
                if (this.root.getJSONObject(utils.JsonKeys.USER).getJSONObject(utils.JsonKeys.FLAGS).getInt("_challenge") == 1) this.store.isSpectating = true;
                else this.store.isSpectating = false;
            }
            // Unlike the flags above, a missing video_reward_btn resets the button to false.
            if (this.root.getJSONObject(utils.JsonKeys.USER).has("video_reward_btn")) {
                this.store.isVideoRewardButtonOn = this.root.getJSONObject(utils.JsonKeys.USER).getBoolean("video_reward_btn");
            } else {
                this.store.isVideoRewardButtonOn = false;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Replaces avatars with a new list built from each entry's AvatarTitle, ID, AvatarImage and
     * AvatarPrice. The list is reset before the loop, so an entry that fails to parse ends the
     * loop with only the entries before it kept.
     */
    public final void parseAvatars(JSONArray json) {
        this.avatars = new ArrayList<AvatarItem>();
        try {
            for (int i = 0; i < json.length(); i++) {
                AvatarItem d = new AvatarItem();
                d.title = json.getJSONObject(i).getString("AvatarTitle");
                d.key = json.getJSONObject(i).getString(utils.JsonKeys.ID);
                d.image = json.getJSONObject(i).getString("AvatarImage");
                d.price = json.getJSONObject(i).getString("AvatarPrice");
                // Any IsPurchase other than 0 counts as purchased.
                if (json.getJSONObject(i).getInt("IsPurchase") == 0) d.purchased = false;
                else d.purchased = true;
                // selected needs the image to equal store.myAvatar and IsPurchase to be exactly 1,
                // so an IsPurchase of 2 is purchased but never selected.
                if (json.getJSONObject(i).getString("AvatarImage").equals(this.store.myAvatar) && json.getJSONObject(i).getInt("IsPurchase") == 1)
                    d.selected = true;
                else d.selected = false;
                this.avatars.add(d);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Takes the newest app version and the force-update flag from the chooseServer SETTINGS.
     */
    public final void applySettings(JSONObject settings) {
        // If serverVersionKey is missing, isBlocked is not updated; parseSettings writes the same
        // isBlocked, so whichever of the two runs last decides its value.
        try {
            this.store.serverVersion = settings.getString(utils.JsonKeys.serverVersionKey);
            this.store.isBlocked = settings.getBoolean(utils.JsonKeys.BLOCKED);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Copies the settings object into GameConfig and the PreferenceManager statics. Keys read with
     * get* are required and read in order, so the first missing one leaves every later field
     * untouched, including the fallbacks at the end; keys read with opt* fall back to 0 instead.
     */
    public final void parseSettings(JSONObject json) {
        try {
            this.store.heartbeatTimeout = json.getInt(utils.JsonKeys.HEARTBEAT_TIMEOUT);
            PreferenceManager.facebookAppId = json.getString(utils.JsonKeys.FACEBOOK_APP_ID);
            PreferenceManager.appName = json.getString(utils.JsonKeys.APP_NAME);
            this.store.bannerText = json.getString(utils.JsonKeys.BANNER_MESSAGE);
            this.store.timeoutMs = json.getInt(utils.JsonKeys.TIMEOUT_MS);
            this.store.isBlocked = json.getBoolean(utils.JsonKeys.BLOCKED);
            this.store.serverHost = json.getString(utils.JsonKeys.SERVER_HOST);
            this.store.maxTables = json.getInt(utils.JsonKeys.MAX_TABLES);
            this.store.maxPlayers = json.getInt(utils.JsonKeys.MAX_PLAYERS);
            this.store.minBuyIn = json.getInt(utils.JsonKeys.MIN_BUY_IN);
            this.store.connectTimeout = json.getLong(utils.JsonKeys.CONNECT_TIMEOUT);
            // elapsedTime, isLoggedIn and startTime are filled from the EXTRA_SEC_FEE_PERCENTAGE,
            // ANDROID_CAMPAIGN and MORE_APP_REWARD keys respectively.
            this.store.elapsedTime = json.getLong("EXTRA_SEC_FEE_PERCENTAGE");
            this.store.isLoggedIn = json.getBoolean("ANDROID_CAMPAIGN");
            utils.Logger.log("<<<<<<MORE APP CAMPAIGN confing:" + this.store.isLoggedIn);
            this.store.startTime = json.getLong("MORE_APP_REWARD");
            this.store.lastErrorCode = json.getInt(utils.JsonKeys.LAST_ERROR_CODE);
            this.store.connectionTimeout = json.getInt(utils.JsonKeys.CONNECTION_TIMEOUT);
            this.store.reconnectDelay = json.getInt(utils.JsonKeys.RECONNECT_DELAY);
            this.store.pollInterval = json.getInt(utils.JsonKeys.POLL_INTERVAL);
            this.store.baseUrl = json.getString(utils.JsonKeys.BASE_URL);
            this.store.imageUrl = json.getString(utils.JsonKeys.IMAGE_URL);
            this.store.tokenUrl = json.getString(utils.JsonKeys.TOKEN_URL);
            this.store.leaderboardUrl = json.getString(utils.JsonKeys.LEADERBOARD_URL);
            this.store.profileUrl = json.getString(utils.JsonKeys.PROFILE_URL);
            this.store.shopUrl = json.getString(utils.JsonKeys.SHOP_URL);
            this.store.supportUrl = json.getString(utils.JsonKeys.SUPPORT_URL);
            this.store.heartbeatInterval = json.getInt(utils.JsonKeys.HEARTBEAT_INTERVAL);
            this.store.pendingCount = json.getInt(utils.JsonKeys.PENDING_COUNT);
            // Without LOG_TIME, magicBoxTop falls back to 960.
            if (json.has(utils.JsonKeys.LOG_TIME)) this.store.magicBoxTop = json.getInt(utils.JsonKeys.LOG_TIME);
            else this.store.magicBoxTop = 960L;
            this.store.lastSyncTime = json.getLong(utils.JsonKeys.SYNC_TIME);
            // playStartTime comes from no key; it is set to 500 only while it is still 0, so an
            // earlier nonzero value survives repeated calls.
            if (this.store.playStartTime == 0) this.store.playStartTime = 500L;
            this.store.lastPingTime = json.getLong(utils.JsonKeys.PING_TIME);
            // optInt gives 0 for a missing or non-numeric key, and the checks below turn any value
            // of 0 or less into a default: e.g. an absent SHORT_TIMEOUT gives 250, and a
            // MAX_RETRY_DELAY of -3 gives 100.
            this.store.shortTimeoutMs = json.optInt(utils.JsonKeys.SHORT_TIMEOUT);
            this.store.maxRetryDelay = json.optInt(utils.JsonKeys.MAX_RETRY_DELAY);
            if (this.store.shortTimeoutMs <= 0) this.store.shortTimeoutMs = 250;
            if (this.store.maxRetryDelay <= 0) this.store.maxRetryDelay = 100;
            // An absent MAX_COINS leaves maxCoins at 0.
            this.store.maxCoins = json.optLong(utils.JsonKeys.MAX_COINS);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** When the player last shared on Facebook. */
    public static final class ShareStatus {
        /**
         * Starts null; nothing in this file sets it.
         */
        public String lastShared;
    }
}
