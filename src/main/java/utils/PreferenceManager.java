package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stored player data and settings (SharedPreferences "rummy"); AppInitializer gives the context.
 * Strings read "" until set.
 */
public final class PreferenceManager {

	static Context context;
	/** Written from the server settings (GGC). */
	public static String appName, facebookAppId;
	/** Facebook share parameter. */
	public static String playerId = "";
	/** Object id of the chips sent by a Facebook game request. */
	public static final String giftObjectId = "rummy_chips";

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("rummy", Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	private static void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** The player's server id. */
	public static String getPlayerId() { return get("playerName"); }
	public static void setPlayerId(String value) { put("playerName", value); }
	/** Display name, sent as the player id. */
	public static String getPlayerName() { return get("playerId"); }
	public static void setPlayerName(String value) { put("playerId", value); }
	/** Facebook id; not empty means a Facebook login. */
	public static String getFacebookId() { return get("authToken"); }
	public static void setFacebookId(String value) { put("authToken", value); }
	/** Facebook access token. */
	public static String getSessionKey() { return get("sessionKey"); }
	public static void setSessionKey(String value) { put("sessionKey", value); }
	/** E-mail address. */
	public static String getEmail() { return get("email"); }
	public static void setEmail(String value) { put("email", value); }
	/** Login type. */
	public static String getGameName() { return get("loginType"); }
	public static void setGameName(String value) { put("loginType", value); }
	/** Device id, made by DeviceUtils. */
	public static String getUniqueId() { return get("uniqueId"); }
	static void setUniqueId(String value) { put("uniqueId", value); }
	public static String getRegistrationId() { return get("registrationId"); }
	public static void setRegistrationId(String value) { put("registrationId", value); }
	public static String getLastDiscardedVersion() { return get("discardedVersion"); }
	public static void setLastDiscardedVersion(String value) { put("discardedVersion", value); }
	public static void setCgValue(String value) { put("cgValue", value); }
	public static void setCiValue(String value) { put("ciValue", value); }
	public static void setIsFree(String value) { put("isFree", value); }
	/** Share link of the app (login CI_VALUE). */
	public static String getCiValue() { return get("ciValue"); }

	/** Whether the optional update dialog was dismissed once. */
	public static boolean isPopupShown() { return prefs().getBoolean("popupShown", false); }
	public static void markPopupShown() { prefs().edit().putBoolean("popupShown", true).commit(); }
	public static boolean isMuted() { return prefs().getBoolean("muted", false); }
	public static void setMuted(boolean value) { prefs().edit().putBoolean("muted", value).commit(); }
	public static boolean isVibrateOn() { return prefs().getBoolean("vibrate", true); }
	public static boolean isNotificationEnabled() { return prefs().getBoolean("notification", true); }

	public static boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
