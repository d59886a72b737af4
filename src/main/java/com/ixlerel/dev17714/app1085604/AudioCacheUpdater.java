/*
 * Marks one entry of an audio cache file as downloaded on a background worker and reports the
 * result by local broadcast. A SET_DOWNLOADED request needs non-empty filename, key and path
 * extras. The map is read fresh from that file, the entry for the key gets the path, is pinned and
 * set to DOWNLOADED, and the map is written back. The notification channel, foreground handling
 * and CANCEL handling work as in AudioCacheSaver, with the task field carrying the cancel token
 * between threads; sendError and sendCancelled build the ERROR and CANCELLED replies.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	private boolean foreground;
	private LocalBroadcastManager broadcastManager;
	private CancellableTask task;

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);

		final NotificationManager nm = (NotificationManager) getSystemService(AudioCacheUpdater.this.NOTIFICATION_SERVICE);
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
			// Below O no notification is posted and foreground stays false, so the stopForeground
			// at the end of onHandleIntent is skipped.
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
			final String action = intent.getAction();
			// Cancel acts here on the main thread and reaches a load or save on the worker through
			// task; the intent is still queued below, and onHandleIntent does nothing with it.
			if (action != null && action.equals("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.action.CANCEL")) {
				if (task != null) {
					task.cancel();
				}
				stopForeground(true); // true = remove notification
				foreground = false;
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The label lets a cancelled or failed load jump past the update and the save, straight to
		// the foreground cleanup at the end.
		handling:
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.AUDIO_CACHE_FILENAME");
				// The three extras are checked in turn; the first null or empty one sends ERROR,
				// and nothing is read or written.
				if (filename == null || filename.length() <= 0) {
					sendError(intent);
				} else {
					String key = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.KEY");
					if (key == null || key.length() <= 0) {
						sendError(intent);
					} else {
						String path = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.PATH");
						if (path == null || path.length() <= 0) {
							sendError(intent);
						} else {
							// A new map is loaded from the file on each request, so the change is
							// applied to the stored entries.
							AudioCacheMap audioCacheMap = new AudioCacheMap();
							task = new CancelToken();
							// FileNotFoundException must be caught before IOException because it
							// is a subclass; a missing file leaves an empty map, while other read
							// errors send ERROR.
							try {
								audioCacheMap.loadFromFile(this, filename, task);
								// A cancel during loading ends the request with CANCELLED and
								// skips the save, so the file is left unchanged.
								if (task != null && task.isCancelled()) {
									sendCancelled(intent);
									task = null;
									break handling;
								}
								task = null;
							} catch (FileNotFoundException e) {
								// no cache file yet: continue with an empty map
							} catch (IOException e) {
								e.printStackTrace();
								sendError(intent);
								task = null;
								break handling;
							}
							// Path, pin and state are set only after the load has succeeded or
							// found no file, so they are merged into whatever entries were read.
							audioCacheMap.setPath(key, path);
							audioCacheMap.setPinned(key, true);
							audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
							if (filename != null && filename.length() > 0) {
								// A fresh token covers the save, because the load token was
								// cleared after use.
								task = new CancelToken();
								try {
									audioCacheMap.saveToFile(this, filename, task);
									// On cancel, task keeps the cancelled token; on success it is
									// cleared before SAVED is sent.
									if (task.isCancelled()) {
										sendCancelled(intent);
									} else {
										task = null;
										Intent msg = new Intent();
										msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.SAVED");
										msg.addCategory(Intent.CATEGORY_DEFAULT);
										if (intent != null) {
											// Add supplied extras to Intent
											msg.putExtras(intent.getExtras());
										}
										broadcastManager.sendBroadcast(msg);
									}
								} catch (IOException e) {
									// A write failure sends ERROR, and the changes exist only in
									// this local map, which is then discarded.
									e.printStackTrace();
									sendError(intent);
								}
							} else {
								sendError(intent);
							}
						}
					}
				}
			} else if ("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.action.CANCEL".equals(action)) {
				// nothing to do here: cancelling is handled in onStartCommand
			}
		}
		// Every path reaches this point, the labelled breaks included, so the notification is
		// removed after each request.
		if (foreground) {
			stopForeground(true); // true = remove notification
			foreground = false;
		}
	}

	/**
	 * Replies to a request stopped by cancellation and copies its extras so that listeners can
	 * match the request.
	 */
	private void sendCancelled(Intent intent) {
		Intent msg = new Intent();
		msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.CANCELLED");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			// Add supplied extras to Intent
			msg.putExtras(intent.getExtras());
		}
		broadcastManager.sendBroadcast(msg);
	}

	/**
	 * Replies ERROR for invalid extras or failed file access, with the request's extras copied
	 * onto the reply.
	 */
	private void sendError(Intent intent) {
		Intent msg = new Intent();
		msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheUpdater.broadcast.ERROR");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		if (intent != null) {
			// Add supplied extras to Intent
			msg.putExtras(intent.getExtras());
		}
		broadcastManager.sendBroadcast(msg);
	}

}
