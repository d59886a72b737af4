/*
 * An IntentService that loads, expands and saves playlists on its worker thread, handling one
 * queued intent at a time and reporting each outcome as a local broadcast. Every status change is
 * kept in a volatile field and mirrored into private SharedPreferences, so other components can
 * poll it through readStatus and its helpers. The playlist being worked on lives in a static field
 * shared with the package: a successful load or expansion replaces it, and expanding and saving
 * read it. Cancel requests arrive on the main thread in onStartCommand and mark the active loader
 * or expander cancelled, which the worker checks after each step.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager extends IntentService {
	
	private static final String APPLICATION_ID = "com.ixlerel.dev17714.app1085604";

	/**
	 * SharedPreferences file holding the last status name under PREF_KEY_STATUS, written by
	 * putStatusPref and read by readStatus.
	 */
	private static final String PREF_NAME = APPLICATION_ID + ".Audioplayer_1608750311_e1bdb4ffa7.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";
	private static final String BASE_ACTION_NAME = APPLICATION_ID + ".Audioplayer_1608750311_e1bdb4ffa7.PlaylistManager.action.";
	public static final String ACTION_LOAD = BASE_ACTION_NAME + "LOAD";
	public static final String ACTION_SAVE = BASE_ACTION_NAME + "SAVE";
	public static final String ACTION_EXPAND = BASE_ACTION_NAME + "EXPAND";
	public static final String ACTION_CANCEL = BASE_ACTION_NAME + "CANCEL";
	public static final String BASE_BROADCAST_NAME = APPLICATION_ID + ".Audioplayer_1608750311_e1bdb4ffa7.PlaylistManager.broadcast.";
	public static final String BROADCAST_SAVED = BASE_BROADCAST_NAME + "PLAYLIST_SAVED";
	public static final String BROADCAST_LOADED = BASE_BROADCAST_NAME + "PLAYLIST_LOADED";
	public static final String BROADCAST_LOAD_ERROR = BASE_BROADCAST_NAME + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_EXPANDED = BASE_BROADCAST_NAME + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BASE_BROADCAST_NAME + "ERROR";
	public static final String EXTRA_FILENAME = APPLICATION_ID + ".PlaylistManager.extra.FILENAME";
	/**
	 * A long; a value of zero or below turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = APPLICATION_ID + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * These four extras are string-array resource ids passed to getStringArray during expansion;
	 * each defaults to 0 when absent.
	 */
	public static final String EXTRA_FILES_RES_ID = APPLICATION_ID + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = APPLICATION_ID + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = APPLICATION_ID + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = APPLICATION_ID + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = APPLICATION_ID + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_PLAYLIST_ID = APPLICATION_ID + ".PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_STATUS = APPLICATION_ID + ".PlaylistManager.extra.STATUS";
	
	/**
	 * Unlike BASE_ACTION_NAME this stops before "action.", so it is a prefix of both the action
	 * and the broadcast names.
	 */
	public static String getActionPrefix () {
		return APPLICATION_ID + ".Audioplayer_1608750311_e1bdb4ffa7.PlaylistManager.";
	}

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	/**
	 * Set on the main thread by ACTION_CANCEL and read by the worker between steps.
	 */
	private volatile boolean cancelled;

	/**
	 * Not volatile; shared with the package through the static setter and getter.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist () {
		return currentPlaylist;
	}

	public Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager() {
		super("Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because onCreate runs before any onHandleIntent, which needs it for every
		// broadcast.
		this.localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not marked cancelled, so only load work is abandoned on
		// destroy; an expander is cancelled in any case.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel takes effect while the worker is busy; the cancel
		// intent is still queued by super but matches no branch in onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent a day is allowed; createLoadIntent passes 0, which
				// skips the age check.
				long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS); // 1 day default
				// An empty or missing name fails before any loader is created, with ERROR_LOADING
				// in the error broadcast.
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMs);
				// Cancellation is tested before the null result, so a cancelled load reports
				// CANCELLED_LOADING through BROADCAST_ERROR rather than BROADCAST_LOAD_ERROR.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					// Loading failed, e.g., file not found or stale
					// send playlist not loaded failure broadcast
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_LOAD_ERROR);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING, or still LOADING if the loader reported failure.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(notLoadedIntent);
				} else {
					// Loading succeeded -- send playlist loaded broadcast
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending, so receivers calling getCurrentPlaylist see the new
						// playlist.
						currentPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(loadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever playlist the last load, expansion or
				// setCurrentPlaylist stored.
				Playlist inputPlaylist = currentPlaylist;
				Playlist outputPlaylist = null;
				boolean saveAfterExpanding = false;
				String id = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = "";
				if (inputPlaylist != null ) {
					id = inputPlaylist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// With a null filename "".equals is false, so the flag follows the extra, and
					// savePlaylist then rejects the null name with ERROR_SAVING.
					saveAfterExpanding = (! "".equals(filename)) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylist.id);
					return;
				} else if (inputPlaylist != null) {
					// Check that resources are available
					Resources resources = this.getResources();
					if (resources != null) {
						playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
						if (playlistExpander != null) {
							// All four ids must name string arrays; getStringArray throws
							// Resources.NotFoundException for the default 0, and nothing here
							// catches it.
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypesStrings = resources.getStringArray(trackTypesResId);

							// Metadata is copied from the input playlist so the built playlist
							// keeps it alongside the expanded tracks.
							playlistExpander.description = inputPlaylist.description;
							playlistExpander.author = inputPlaylist.author;
							playlistExpander.artwork = inputPlaylist.artwork;
							playlistExpander.category = inputPlaylist.category;
							outputPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypesStrings).build();
						}
					}
				}
				// A cancel that arrived during expansion wins over any result that was built.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if (outputPlaylist != null) {
					// Now update state field
					updateStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the input playlist, before currentPlaylist is
					// replaced below.
					AudioService.onPlaylistExpanded(inputPlaylist);
					if (outputPlaylist != null) {
						// Expansion was successful -- send playlist expanded broadcast
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_EXPANDED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = outputPlaylist;
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.id);
						localBroadcastManager.sendBroadcast(loadedIntent);
					}
					// savePlaylist moves the status on to SAVED or ERROR_SAVING, so after a save
					// the stored status is no longer EXPANDED.
					if (saveAfterExpanding) {
						// Save the playlist under supplied filename
						savePlaylist(outputPlaylist, filename);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only if its arguments pass its checks; otherwise
				// the status becomes ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
		}
	}

	/**
	 * Returns null on cancel, failure, staleness, a missing file or an I/O error; every case but
	 * cancel and failure also updates the status, and those two leave it at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist audioPlaylist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Captured before loading, so the age is measured from when the request started.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					// Loader was cancelled or failed
					return audioPlaylist;
				}
				long age = now - playlistStore.timestamp;
				// For example, with a one-day limit of 86400000 and a timestamp two days old, age
				// is 172800000, so the playlist is STALE and null is returned; a timestamp in the
				// future gives a negative age and is also stale.
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					// Playlist has expired
					updateStatus(PlaylistStatus.STALE);
				} else {
					// Fresh playlist was found and loaded
					audioPlaylist = playlistStore.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(audioPlaylist);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return audioPlaylist;
	}

	/**
	 * Shared by ACTION_SAVE and save-after-expand; reports SAVED or an error broadcast carrying
	 * only the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);
		// Replaces playlistStore, and with the status at SAVING onDestroy leaves this save alone.
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore == null) {
			return;
		}
		try {
			// perform actual saving
			playlistStore.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field is set first so a broadcast built right after carries the new name.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatusPref(PREF_KEY_STATUS, status);
	}

	private void putStatusPref(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(key, status.name());
			// commit writes synchronously on the worker thread, so a later readStatus sees this
			// value.
			editor.commit();
		}
	}

	/**
	 * A missing key gives UNKNOWN; valueOf throws IllegalArgumentException if the stored string is
	 * not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper applicationContext) {
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs == null || (! prefs.contains(PREF_KEY_STATUS))) {
			returnStatus = PlaylistStatus.UNKNOWN;
		} else {
			String strStatus = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			returnStatus = PlaylistStatus.valueOf(strStatus);
		}
		return returnStatus;
	}

	static boolean isExpanding(ContextWrapper applicationContext) {
		return readStatus(applicationContext) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper applicationContext) {
		PlaylistStatus currentStatus = readStatus(applicationContext);
		return currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper applicationContext) {
		PlaylistStatus currentStatus = readStatus(applicationContext);
		return currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * An explicit intent for this service, meant for startService.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1608750311_e1bdb4ffa7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Make it always fresh
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(savedIntent);
	}

	/**
	 * The status name is always attached; filename and id are added only when non-null, so
	 * receivers must allow for their absence.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

}
