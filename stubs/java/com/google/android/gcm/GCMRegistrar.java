// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar: the checks pass, and
// register stores a made-up local registration id in SharedPreferences and broadcasts it as the platform does.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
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

	/** Makes up a registration id and, as the platform does, broadcasts it to the app's GCM receiver. */
	public static void register(Context context, String... senderIds) {
		String id = "local-" + UUID.randomUUID();
		prefs(context).edit().putString("regId", id).commit();
		context.sendBroadcast(new Intent(GCMBaseIntentService.REGISTRATION).setPackage(context.getPackageName()).putExtra("registration_id", id));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}
}
