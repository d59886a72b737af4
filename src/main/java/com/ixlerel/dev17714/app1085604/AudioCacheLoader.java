/*
 * A client starts it with a FILENAME extra and listens for an action ending in LOADED, CANCELLED,
 * FILE_NOT_FOUND or ERROR. onStartCommand runs on the main thread, so a CANCEL reaches the running
 * token there while onHandleIntent is still busy.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache map file on a worker thread, one request at a time, and registers the map under the
 * file's name with AudioCacheService before it reports LOADED. Every broadcast carries the request's
 * extras back. CANCEL stops the load in progress.
 */
public class AudioCacheLoader extends IntentService {

	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the worker thread and read on the main thread by onStartCommand and onDestroy.
	 */
	private CancellableTask task;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if (task != null) {
			task.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.ixlerel.dev17714.app1085604.AudioCacheLoader.action.CANCEL".equals(intent.getAction())) {
			if (task != null) {
				task.cancel();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL is also queued by super.onStartCommand, but it has already acted, so here it is
		// dropped.
		if ("com.ixlerel.dev17714.app1085604.AudioCacheLoader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		String filename = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.FILENAME");
		// This stays ERROR for a missing or empty name and for any IOException but
		// FileNotFoundException.
		String result = "ERROR";
		if (filename != null && filename.length() > 0) {
			AudioCacheMap audioCacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
			task = new CancelToken();
			try {
				audioCacheMap.loadFromFile(this, filename, task);
				// A cancelled loadFromFile returns before filling the map, so that map is never
				// registered.
				if (task.isCancelled()) {
					result = "CANCELLED";
				} else {
					AudioCacheService.registerCacheMap(filename, audioCacheMap);
					result = "LOADED";
				}
			} catch (FileNotFoundException e) {
				result = "FILE_NOT_FOUND";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent msg = new Intent();
		msg.setAction("com.ixlerel.dev17714.app1085604.AudioCacheLoader.broadcast." + result);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// Echoing the extras tells a listener which file the broadcast is about.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			msg.putExtras(extras);
		}
		broadcastManager.sendBroadcast(msg);
	}

}
