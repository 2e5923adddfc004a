/*
 * Runs on each broadcast: it loads the notification texts and the "openfrom" extra, then decides
 * whether the app is in front from the running tasks, corrected by process importance. Only for a
 * background app with notifications enabled does it play a sound, vibrate and post a notification
 * through one of two SDK paths. Both paths post with id 0, so a new notification replaces the
 * previous one. Any exception is caught and printed, so a failed broadcast shows nothing.
 */
package utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.welritia.rummy.Login;
import com.welritia.rummy.R;

import java.util.List;
import java.util.Random;

/**
 * When this app is not in front and notifications are enabled, plays a sound, vibrates and posts
 * a notification that opens Login.
 */
public class NotifyUser extends BroadcastReceiver {
	MediaPlayer mediaPlayer;
	NotificationManager notificationManager;
	GameConfig scaler = GameConfig.getInstance();
	private String[] notifyTexts;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			notifyTexts = context.getResources().getStringArray(R.array.notify_user_text);
			// The extra defaults to true when absent, which overwrites the field's initial false
			// on every broadcast; false selects the daily reward text.
			openFrom = intent.getBooleanExtra("openfrom", true);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			boolean foregrounded = false;
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);

			// The app counts as in front if the top activity of any listed task comes from this
			// package.
			for (int z = 0; z < runningTaskInfo.size(); z++) {
				if (runningTaskInfo.get(z).topActivity.getPackageName().toString()
						.equalsIgnoreCase(context.getPackageName().toString())) {
					foregrounded = true;
					break;
				}
			}
			// Since Android 5 the task list holds only this app's own tasks, so the app is in front
			// only while its process is in the foreground too.
			for (ActivityManager.RunningAppProcessInfo p : activityManager.getRunningAppProcesses()) {
				// Only a process of this package running below foreground importance clears the
				// flag; if no such process is listed, the task result stands.
				if (p.processName.equals(context.getPackageName()) && p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) foregrounded = false;
			}

			if (!foregrounded && PreferenceManager.isNotificationEnabled()) { //if it is in background
				try {
					try {
						// The player releases itself on completion. If setup or playback fails, it
						// is released at once and the default notification ringtone plays instead.
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						AssetFileDescriptor afd = context.getResources().openRawResourceFd(com.welritia.rummy.R.raw.chaal);
						mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						// The descriptor can be closed once setDataSource has taken it.
						afd.close();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception ex) {
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						android.media.Ringtone r = RingtoneManager.getRingtone(context, notification);
						r.play();
					}

					// Vibration follows either sound path; a failure here is caught by the outer
					// handler and does not stop the notification.
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			// Below SDK 16, the text is set only when openFrom is false; otherwise the
			// notification has a title and no text.
			if (Build.VERSION.SDK_INT < 16) {
				int randomNum = new Random().nextInt((notifyTexts.length - 1));
				String contentTitle = context.getResources().getString(R.string.app_name);
				String contentText = null;
				if (!openFrom)
					contentText = "Your Daily Reward is ready! Claim your Bonus Chips NOW!";

				PendingIntent contentIntent = createPendingLoginIntent(context);
				Notification.Builder builder = null;
				Notification valueNotification = null;
				if (Build.VERSION.SDK_INT >= 21) {
					Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
							com.welritia.rummy.R.drawable.ic_stat_notify);
					builder = new Notification.Builder(context)
							.setSmallIcon(com.welritia.rummy.R.drawable.ic_stat_notify)
							.setLargeIcon(icon)
							.setContentTitle(contentTitle).setContentText(contentText)
							.setWhen(System.currentTimeMillis())
							.setContentIntent(contentIntent);

				} else {
					builder = new Notification.Builder(context)
							.setSmallIcon(com.welritia.rummy.R.drawable.ic_stat_notify)
							.setContentTitle(contentTitle).setContentText(contentText)
							.setWhen(System.currentTimeMillis())
							.setContentIntent(contentIntent);

				}
				valueNotification = builder.getNotification();
				// The values are Notification.FLAG_AUTO_CANCEL (16) and DEFAULT_SOUND (1) and
				// DEFAULT_VIBRATE (2), so a tap dismisses the notification and the system adds its
				// default sound and vibration.
				valueNotification.flags |= 16;
				valueNotification.defaults |= 1;
				valueNotification.defaults |= 2;
				notificationManager.notify(0, valueNotification);
			}
			else

			{
				int randomNum = new Random().nextInt(notifyTexts.length);
				String contentTitle = context.getResources().getString(R.string.app_name);
				String contentText = null;
				// openFrom picks between the daily reward message and the magic box message;
				// BigTextStyle repeats the same text in the expanded view.
				if (!openFrom)
					contentText = "Your Daily Reward is ready! Claim your Bonus Chips NOW!";
				else
					contentText = "Magic box is full.Collect Now!";

				PendingIntent contentIntent = createPendingLoginIntent(context);
				// setAutoCancel dismisses the notification when it is tapped.
				Notification.Builder builder = new Notification.Builder(context);
				builder.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setSmallIcon(R.drawable.ic_stat_notify)
						.setAutoCancel(true)
						.setContentIntent(contentIntent);
				Notification notification = new Notification.BigTextStyle(builder)
						.bigText(contentText).build();
				notificationManager.notify(0, notification);
			}

		}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 0 and flags 0 mean each call matches the same Login intent, so the system can
	 * hand back the existing PendingIntent.
	 */
	private static PendingIntent createPendingLoginIntent(final Context context) {
		Intent loginIntent = new Intent(context, Login.class);
		return PendingIntent.getActivity(context, 0, loginIntent, 0);
	}

	boolean openFrom = false;
}
