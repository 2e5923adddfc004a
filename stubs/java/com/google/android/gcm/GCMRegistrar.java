// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar: the checks pass, and
// register stores a made-up local registration id in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString("regId", "local-" + UUID.randomUUID()).commit();
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}
}
