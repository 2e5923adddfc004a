// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService: the app's service that
// GCMBroadcastReceiver hands each GCM intent to. A registration (REGISTRATION with registration_id, or error)
// goes to onRegistered or onError, a pushed message (RECEIVE) to onMessage; each intent is handled when the
// service is started.
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GCMBaseIntentService extends Service {
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract String[] getSenderIds(Context context);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra("registration_id") != null) onRegistered(this, intent.getStringExtra("registration_id"));
			else onError(this, intent.getStringExtra("error"));
		} else if (intent != null && RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
