package com.welritia.rummy;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.IOException;

import utils.GameConfig;
import utils.Logger;
import utils.PreferenceManager;

/**
 * Handles push registration, push messages and push errors; every message is reported only through
 * a system notification, never inside the running app.
 */
public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService{
	GameConfig settings= GameConfig.getInstance();
	private MediaPlayer mediaPlayer;

	// Registration callback: broadcasts the new id and stores it
	@Override
	public final void onRegistered(Context context, String registerId) {

		// The broadcast goes out before the id is stored, so receivers get the id even if storing
		// it throws; that exception is only printed.
		Intent intent = new Intent(settings.BROADCAST_REGISTRATION_INTENT);
		intent.putExtra(settings.KEY_REGISTRATION_ID, registerId);
		context.sendBroadcast(intent);

		try {
			PreferenceManager.setRegistrationId(registerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Incoming push message: shows a notification when the app is not in front
	@Override
	public final void onMessage(Context context, Intent intent) {
		
		// time holds the "title" extra and type holds "msgcnt"; time serves as the notification
		// title.
		String msg,time,type = null;
		
		if(intent != null){
			Logger.log("<<<<<<<< GCMIntentService:: "+intent.getExtras().toString());
			
		}
		
		try{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// If this app's process is in the foreground and no other app's task is on top, the
			// message is dropped with no sound or notification. Any exception here falls to the
			// outer catch and drops the message.
			boolean inFront = false;
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				if (p.processName.equals(context.getPackageName()) && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) inFront = true;
			}
			// Before Android 5 the task list holds every app's tasks, so its first task tells
			// which app is on top; since then it holds only this app's own.
			for (ActivityManager.RunningTaskInfo t : am.getRunningTasks(1)) {
				if (!t.topActivity.getPackageName().equals(context.getPackageName())) inFront = false;
			}
			
			if(!inFront){
				if(PreferenceManager.isNotificationEnabled()){
					msg = intent.getExtras().getString("message");
					time = intent.getExtras().getString("title");
					type = intent.getExtras().getString("msgcnt");

					if(time.toString()!=null && time.toString()!=null){
						// An empty title shows nothing; a missing title throws on toString and is
						// swallowed by the outer catch.
						if(time.equals("") || time.equals("")){
						}else{
							try {
								Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								// A new player is made per message and released when playback
								// completes.
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(context, alert);
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
								mediaPlayer.prepare();
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer player) {
										player.release();
									}
								});
								mediaPlayer.start(); 

								Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(500);

							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Sound or vibration failures are caught above, so the notification is
							// still posted; buildNotification reads only indexes 0 (text) and 1
							// (title).
							String data[] = {msg,time,type};
							NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// A fixed id means each new message replaces the previous notification
							// instead of stacking.
							notificationMgr.notify(R.id.notification_id, buildNotification(context, data));
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sender ids used for registration
	@Override
	public final String[] getSenderIds(Context context) {
		return new String[]{settings.senderId};
	}
	
	private Notification buildNotification(Context context, String[] data) {

		Intent notificationIntent  = new Intent(this, Login.class);
		try {
			notificationIntent.putExtra(settings.KEY_NOTIFICATION_MESSAGE, data[1]);
			// CLEAR_TASK drops any existing activities, so Login always opens in a fresh task.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the latest title.
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder notification = new Notification.Builder(this);

		if(android.os.Build.VERSION.SDK_INT >= 21){
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_stat_notify);
			notification = new Notification.Builder(this);
			notification.setSmallIcon(R.drawable.ic_stat_notify)
			.setLargeIcon(icon)		
			.setContentTitle(data[1])
			.setContentText(data[0])
			.setWhen(System.currentTimeMillis())
			.setContentIntent(intent);
		}else{
			notification.setSmallIcon(R.drawable.ic_stat_notify)
			.setContentTitle(data[1])
			.setContentText(data[0])
			.setWhen(System.currentTimeMillis())
			.setContentIntent(intent);
		}

		Notification n = notification.getNotification();
		// Auto-cancel removes the notification when tapped; default sound and vibrate are added on
		// top of the sound and vibration already played.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;

		return n;
	} 

	// Error callback: shows the error text
	@Override
	public final void onError(Context context, String errorId) {
		Toast.makeText(context, errorId, Toast.LENGTH_LONG).show();
	}
}
