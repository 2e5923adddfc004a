package utils;

import android.content.Context;

import java.util.UUID;

/**
 * Gives the device its unique id (sent as SerialNumber), made once and kept in the preferences.
 */
public final class DeviceUtils {

	public static Context appContext;

	public static String getDeviceId2() {
		if (PreferenceManager.getUniqueId().length() <= 0)
			PreferenceManager.setUniqueId(UUID.randomUUID().toString());
		return PreferenceManager.getUniqueId();
	}
}
