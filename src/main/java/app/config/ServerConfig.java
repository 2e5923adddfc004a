/*
 * Builds a snapshot of the login user object: its ids and strings, the STATS numbers and the FLAGS
 * strings, plus the GameConfig and PreferenceManager writes noted on the class. It fetches
 * GameConfig.getInstance() itself instead of taking one, while ConfigParser.parseConfig constructs
 * it from the same USER object it reads. All reads sit in one try, so the first missing required
 * key stops everything after it; the optString and optInt reads default to empty and 0.
 */
package app.config;

import org.json.JSONObject;

import utils.PreferenceManager;

/**
 * Reads the same user object as parseConfig, and also writes myAvatar and adShownCount into the
 * GameConfig instance and two PreferenceManager values.
 */
public final class ServerConfig {
    public String tag;
    boolean controls;
    String locale;
    public String uid;
    boolean premium;
    String tst;
    long expiry;
    String note;
    String region;
    public String bannerUrl;
    int rewardC;
    String creditTime;
    String gut;
    String hint;
    boolean autoRenew;
    String bannerText;
    int rewardB;
    public boolean verified;
    utils.GameConfig store;
    int gems;
    boolean challenged;
    int levelMax;
    int coins;

    public ServerConfig(JSONObject json) {
        // store must be set before the try because the AVATAR step writes through it.
        store = utils.GameConfig.getInstance();
        try {
            this.uid = json.getString(utils.JsonKeys.UID);
            this.gut = json.getString(utils.JsonKeys.SESSION_ID);
            this.tst = json.getString(utils.JsonKeys.AUTH_TOKEN);
            this.creditTime = json.getString(utils.JsonKeys.GAME_NAME);
            this.note = json.optString(utils.JsonKeys.NOTE);
            this.region = json.getString(utils.JsonKeys.SESSION_KEY);
            this.hint = json.optString(utils.JsonKeys.HINT);
            this.expiry = json.getLong(utils.JsonKeys.LOAD_TIME);
            this.coins = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.ROOM_COUNT);
            this.gems = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.SEAT_COUNT);
            this.bannerUrl = json.getString(utils.JsonKeys.AVATAR);
            // myAvatar changes only if every key before AVATAR was present.
            this.store.myAvatar = this.bannerUrl;
            // An absent AD_SHOWN_COUNT sets adShownCount to 0 rather than keeping the old count.
            this.store.adShownCount = json.getJSONObject(utils.JsonKeys.STATS).optInt(utils.JsonKeys.AD_SHOWN_COUNT);
            // A missing CG_VALUE or CI_VALUE stops the parse before the STATS level and reward
            // numbers and the FLAGS booleans are read.
            PreferenceManager.setCgValue(json.getString(utils.JsonKeys.CG_VALUE));
            PreferenceManager.setCiValue(json.getString(utils.JsonKeys.CI_VALUE));
            this.levelMin = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.LEVEL_MIN);
            this.levelMax = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.LEVEL_MAX);
            this.rewardA = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.FIRST_REWARD);
            this.rewardB = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.SECOND_REWARD);
            this.rewardC = json.getJSONObject(utils.JsonKeys.STATS).getInt(utils.JsonKeys.THIRD_REWARD);
            this.bannerText = json.optString(utils.JsonKeys.BANNER_TEXT);
            // Each FLAGS value is read as a string, and only exactly "1" gives true, so "0" or
            // "yes" give false.
            this.premium = json.getJSONObject(utils.JsonKeys.FLAGS).getString(utils.JsonKeys.PREMIUM).equals("1");
            this.autoRenew = json.getJSONObject(utils.JsonKeys.FLAGS).getString(utils.JsonKeys.AUTO_RENEW).equals("1");
            this.challenged = json.getJSONObject(utils.JsonKeys.FLAGS).getString(utils.JsonKeys.CHALLENGED).equals("1");
            this.controls = json.getJSONObject(utils.JsonKeys.FLAGS).getString(utils.JsonKeys.CONTROLS).equals("1");
            this.verified = json.getJSONObject(utils.JsonKeys.FLAGS).getString(utils.JsonKeys.VERIFIED).equals("1");
            this.locale = json.getString(utils.JsonKeys.ID);
        } catch (Exception e) { e.printStackTrace(); }
    }

    int levelMin;
    int rewardA;
}
