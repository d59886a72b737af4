/*
 * Saves an audio cache map to a file on a background worker and reports the outcome to in-process
 * listeners by local broadcast. onCreate gets the broadcast manager and, on Android O and later,
 * creates a quiet notification channel. onStartCommand runs on the main thread for each request:
 * it puts the service in the foreground and handles CANCEL by cancelling the current token, then
 * the base class queues the intent for onHandleIntent. The task field links the two threads,
 * because onHandleIntent stores its token there so that a cancel or onDestroy can stop a save that
 * is running.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioCacheSaver extends IntentService {

	/**
	 * AudioCacheUpdater uses the same channel id and notification id, so both services post under
	 * one channel and one notification id.
	 */
	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	/**
	 * True only while startForeground is in effect, so stopForeground runs once per start and is
	 * skipped when the service never went foreground.
	 */
	private boolean foreground;
	private LocalBroadcastManager broadcastManager;
	private CancellableTask task;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);

		final NotificationManager nm = (NotificationManager) getSystemService(AudioCacheSaver.this.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; low importance and no lights, vibration, badge or
        // lock-screen display keep the saving notice silent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            nm.createNotificationChannel(notificationChannel);
        }
    }

	@Override
	public void onDestroy() {
		// Cancelling here lets a save still running on the worker thread stop when the service is
		// destroyed.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (foreground) {
			stopForeground(true); // true = remove notification
			foreground = false;
		}
	    super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Below O no notification is posted and foreground stays false.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
						.setContentTitle(getString(R.string.audio_notification_saving))
						.setContentText("")
						.setCategory(Notification.CATEGORY_SERVICE)
						.setSmallIcon(R.drawable.ic_save_white_24dp)
						.setShowWhen(false)
						.build();
				foreground = true;
				startForeground(notificationId, notification);

			}
			String action = intent.getAction();
			// Cancel is handled here on the main thread because the worker may be busy saving; the
			// token that the save holds sees the cancel.
			if (action != null && action.equals("com.ixlerel.dev17714.app1085604.AudioCacheSaver.action.CANCEL")) {
				if (task != null) {
					task.cancel();
				}
				stopForeground(true); // true = remove notification
				foreground = false;
				stopSelf();
			}
		}
		// The base class queues the intent, a CANCEL one included, for onHandleIntent on the
		// worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
		AudioCacheMap audioCacheMap = AudioCacheService.getCacheMap(filename);
		// A missing map, or a null or empty filename, yields ERROR without writing any file; each
		// reply copies the request's extras so a listener can tell which save it answers.
		if (audioCacheMap == null || filename == null || filename.length() <= 0) {
			Intent msg = new Intent();
			msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.ERROR");
			msg.addCategory(Intent.CATEGORY_DEFAULT);
			if (intent != null && intent.getExtras() != null) {
				// Add supplied extras to Intent
				msg.putExtras(intent.getExtras());
			}
			broadcastManager.sendBroadcast(msg);
		} else {
			// The token is stored in task before saving so that onStartCommand or onDestroy can
			// cancel it mid-save.
			CancellableTask token = new CancelToken();
			task = token;
			try {
				audioCacheMap.saveToFile(this, filename, token);
				// Cancellation is checked after saveToFile returns, and a cancelled save is
				// reported as CANCELLED instead of SAVED.
				if (token.isCancelled()) {
					Intent msg = new Intent();
					msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.CANCELLED");
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					if (intent != null) {
						// Add supplied extras to Intent
						msg.putExtras(intent.getExtras());
					}
					broadcastManager.sendBroadcast(msg);
				} else {
					Intent msg = new Intent();
					msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.SAVED");
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					if (intent != null) {
						// Add supplied extras to Intent
						msg.putExtras(intent.getExtras());
					}
					broadcastManager.sendBroadcast(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Intent msg = new Intent();
				msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheSaver.broadcast.ERROR");
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				if (intent != null) {
					// Add supplied extras to Intent
					msg.putExtras(intent.getExtras());
				}
				broadcastManager.sendBroadcast(msg);
			}
		}
		// Each handled intent ends the foreground state, which removes the saving notification.
		if (foreground) {
			stopForeground(true); // true = remove notification
			foreground = false;
		}
	}

}
