/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load reads a stored playlist and keeps it only
 * if it is young enough. An expand builds a new playlist from the current one plus four
 * string-array resources and may then save it. A save writes the current playlist to a named file.
 * The last loaded or expanded playlist sits in a static field shared across instances, and each
 * status is kept both in a field and in shared preferences so static helpers can read it without
 * the service. Cancel requests are acted on in onStartCommand, ahead of the queue, by setting
 * flags the worker checks.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608749778_4c391f005a_PlaylistManager extends IntentService {
	
	// Actions
	
	private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.CANCEL";
	
	// Extras
	
	private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
	
	// Broadcasts
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.ERROR";
	
	// Constants

	private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.";
	/**
	 * Drops the trailing dot of the prefix, so the preferences file name is the prefix without its
	 * final separator.
	 */
	private static final String PREFERENCES_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before
	 * widening to long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	private static final String KEY_STATUS = "STATUS";

    // Fields
    
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value passed to setStatus; volatile because onDestroy and broadcastError
	 * may read it on the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand on the main thread and read by the worker; nothing here clears it
	 * for the life of this instance.
	 */
	private volatile boolean cancelled;
	// Keep single instance of PlaylistLoader and PlaylistExpander in order to be able to cancel operations in progress.
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so the playlist outlives a single service instance; replaced by successful loads and
	 * expands and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName != null && !"".equals(fileName)) {
					Playlist result = loadPlaylist(fileName, maxAgeMillis);
					// A cancel can land while load() runs, so the check comes after the call; an
					// expander cancelled earlier also marks this load as cancelled.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (result != null) {
						if (result != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
					} else {
                        // A null result without cancellation carries the status loadPlaylist left:
                        // STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader stopped
                        // without an exception.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(broadcast);
                    }
				} else {
					// A null or empty file name is rejected before any loader is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// Missing extras default to 0, and the ids are passed to getStringArray with
					// no further check.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name is excluded here; a null name still yields true, and
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist result = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new expander is stored in the field before work starts so
							// onStartCommand and onDestroy can cancel it mid-expansion.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander playlistExpander = expander;
								// The expander starts from the current playlist's id and name and
								// copies its other metadata, so the built result keeps them.
								playlistExpander.author = playlist.author;
								playlistExpander.description = playlist.description;
								playlistExpander.category = playlist.category;
								playlistExpander.artwork = playlist.artwork;
								result = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after expand() returns, because a cancel from the main thread can
					// arrive while it runs.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (result != null) {
	                        Intent broadcast = new Intent();
	                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        currentPlaylist = result;
	                        broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
	                        broadcastManager.sendBroadcast(broadcast);
	                    }
						// Saving uses the expanded result, so status passes from EXPANDED through
						// SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(result, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Uses whatever playlist is current; if none has been loaded or expanded yet,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Should normally get handled in onStartCommand().
			}
		}
	}

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Each call creates a fresh loader and stores it in playlistStore so a cancel can reach it.
	 * Returns the playlist only when loading neither fails nor is cancelled and the stored
	 * timestamp is within maxAgeMillis; otherwise it returns null and leaves a status describing
	 * why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistStore = new Playlist.PlaylistLoader();
		Playlist.PlaylistLoader loader = playlistStore;
		Playlist result = null;
		if (loader != null) {
			try {
				// Read before load(), so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long lastModifiedAgeMillis = now - playlistStore.timestamp;
					// A max age of zero or less accepts any age. With the default of 86,400,000
					// ms, a timestamp 90,000,000 ms old gives STALE; a timestamp in the future
					// gives a negative age and also STALE.
					if (maxAgeMillis <= 0 || (lastModifiedAgeMillis >= 0 && lastModifiedAgeMillis <= maxAgeMillis)) {
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING before touching storage.
	 * The playlist is wrapped in a new loader that replaces playlistStore, so the save target is
	 * what a cancel would hit, though onDestroy leaves it alone while status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * The field serves the running instance; the preferences copy lets the static helpers read the
	 * status from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		Context context = this;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so a getStatus call that follows sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. Stored values always come from enum names
	 * through setStatus, which is what valueOf expects.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS)) {
			String value = preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(value);
		}
		return status;
	}
	
	/**
	 * These helpers read the persisted status, not the field, so they work without a reference to
	 * the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 switches off the freshness check, so playlists loaded through this intent are
	 * never STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1608749778_4c391f005a_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1608749778_4c391f005a_PlaylistManager.class);
		intent.putExtra(Audioplayer_1608749778_4c391f005a_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1608749778_4c391f005a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1608749778_4c391f005a_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1608749778_4c391f005a_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, since every outcome is sent through it, only
		// within this app process.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while status is SAVING, so a save in progress is not cut off
		// when the service is destroyed.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect on the
		// work already running instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued, but onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Always carries the current status name so receivers learn which step failed; the file name
	 * and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
	}
	
}
