// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver: takes the platform's GCM
// broadcasts (a registration, a pushed message) and starts the app's <package>.GCMIntentService with them.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
