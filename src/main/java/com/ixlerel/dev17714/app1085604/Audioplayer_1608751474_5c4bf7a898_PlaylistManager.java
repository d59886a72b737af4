/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A load reads a stored playlist
 * through a Playlist.PlaylistLoader and accepts it only if its timestamp is within the allowed
 * age. An expand builds a fuller playlist from four string-array resources through a
 * Playlist.PlaylistExpander and may then save it. The resulting playlist is kept in a static
 * field, so an expand or save works on whatever the last successful load or expand left there.
 * Each status change is also written to private SharedPreferences, where readStatus and its
 * helpers read it; cancel intents are handled in onStartCommand before they are queued.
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

/** An {@link IntentService} subclass for loading, expanding and saving playlists in a background thread.
 */
public class Audioplayer_1608751474_5c4bf7a898_PlaylistManager extends IntentService {

	public Audioplayer_1608751474_5c4bf7a898_PlaylistManager() {
        super("Audioplayer_1608751474_5c4bf7a898_PlaylistManager");
    }

	/**
	 * Shared by every instance of the service. A successful load or expand replaces it, and
	 * setCurrentPlaylist can set it from outside; expand and save requests read it.
	 */
	private static Playlist currentPlaylist = null;
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy, on the
	 * main thread, read it to cancel the current job.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Set by a cancel intent and checked by the load and expand paths before they publish a
	 * result.
	 */
	private volatile boolean cancelled;
	/**
	 * The last status set on this instance; broadcastError sends its name, so it must be set
	 * before an error is broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Get the broadcast manager instance
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

	/**
	 * A save in progress is left running, so a stored file is not cut off halfway; loads and
	 * expansions are cancelled.
	 */
	@Override
	public void onDestroy() {
		// Cancel the storage unless it is saving, and cancel a running builder.
		if (status != PlaylistStatus.SAVING && playlistStorage != null
				&& (playlistStorage.isPending() || playlistStorage.isRunning()))
			playlistStorage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
			playlistBuilder.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// an earlier intent is still being handled on the worker thread. The cancel intent is
		// still passed to super, and onHandleIntent then ignores it.
		if (intent != null) {
			String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (playlistStorage != null) playlistStorage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if (playlistBuilder != null) playlistBuilder.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME_EXTRA_ID);
				// Without the extra the limit is one day (86,400,000 ms); createLoadIntent always
				// sends 0, which turns the age check off.
				long maxAge = intent.getLongExtra(MAX_AGE_EXTRA_ID, DEFAULT_MAX_AGE_MILLISECS);
				
				Playlist loadedPlaylist = null;
				// A null or empty name fails before any loader is created; the error broadcast
				// then has no filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Notify error loading playlist.
					broadcastError(filename, null);
					return;
				}
				else {
					loadedPlaylist = loadPlaylist(filename, maxAge);
				}
				// A cancel flagged on the service, the loader or the builder stops the result from
				// being published, even if the load itself finished.
				if (!cancelled && (playlistStorage == null || !playlistStorage.isCancelled()) && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
					if (loadedPlaylist != null) {
						// Notify playlist loading completed.
						if(loadedPlaylist != null) {
						    Intent loadedIntent = new Intent();
						    loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
						    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

	                        // Set before the broadcast so receivers that call getCurrentPlaylist
	                        // already see the new playlist.
	                        currentPlaylist = loadedPlaylist;
		                    loadedIntent.putExtra(FILENAME_EXTRA_ID, filename);
		                    loadedIntent.putExtra(PLAYLIST_ID_EXTRA_ID, loadedPlaylist.id) ;
		                    broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else {
						// Notify error loading playlist
						Intent errorIntent = new Intent();
	                    // The status tells receivers why nothing was returned, e.g. NOT_FOUND,
	                    // STALE or ERROR_LOADING as set in loadPlaylist.
	                    errorIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
	                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    errorIntent.putExtra(STATUS_EXTRA_ID, status.name());
	                    errorIntent.putExtra(FILENAME_EXTRA_ID, filename);
	    				broadcastManager.sendBroadcast(errorIntent);
					}
				}
				else {
					// Notify loading cancelled.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist toExpand = currentPlaylist;
				String playlistId = null;
				Playlist expanded = null;
				if (toExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Notify expanding error
					broadcastError(null, null);
				}
				else {
					playlistId = toExpand.id;
					// Each id defaults to 0 when absent, so callers must supply all four array
					// resources for getStringArray to find them.
					int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA_ID, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA_ID, 0);
					String filename = intent.getStringExtra(FILENAME_EXTRA_ID);
					// Saving needs the flag set and a filename that is not empty; a null filename
					// passes here, but savePlaylist then reports ERROR_SAVING.
					boolean save = (!"".equals(filename) &&
							(intent.getBooleanExtra(SAVE_EXTRA_ID, false)));

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Notify expanding canceled
						broadcastError(null, toExpand.id);
						return;
					}
					else {
						expanded = expandPlaylist(toExpand, filesResId, titlesResId,
								descriptionsResId, trackTypesResId);
					}

					// Checked after expansion, so a cancel that arrives while the builder runs
					// discards its result.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Notify expanding canceled
						broadcastError(null, playlistId);
					}
					else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(toExpand);
						// Notify playlist expanding completed.
						if(expanded != null) {
						    Intent expandedIntent = new Intent();
						    expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
						    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

	                        // Replaced before the broadcast, so receivers that call
	                        // getCurrentPlaylist get the expanded playlist.
	                        currentPlaylist = expanded;
	                        expandedIntent.putExtra(PLAYLIST_ID_EXTRA_ID, expanded.id);
		    				broadcastManager.sendBroadcast(expandedIntent);            
						}
	
						// Runs after the expanded broadcast, so receivers hear about the expansion
						// before the saved or error broadcast.
						if (save)
							savePlaylist(expanded, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Notify expanding error
						broadcastError(null, playlistId);
					}
				}
			}
			else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(FILENAME_EXTRA_ID);
				// Saves whatever the last load or expand left; if that is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (CANCEL_ACTION.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Returns the stored playlist only when it loads and is fresh enough, and null otherwise. Each
	 * outcome leaves its own status: FRESH, STALE, NOT_FOUND or ERROR_LOADING. The loader is kept
	 * in a field so that a cancel or onDestroy can mark it cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		playlistStorage = new Playlist.PlaylistLoader();
		if (playlistStorage != null) {
			try {
				// Taken before the load, so the time spent reading the file does not count towards
				// the playlist's age.
				long currentTs = System.currentTimeMillis(); 
				playlistStorage.load(this, filename);
				if (playlistStorage.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistStorage.isCancelled() || playlistStorage.hasFailed())
					return result;
				long lastUpdatedTs = playlistStorage.timestamp;
				long deltaT = currentTs - lastUpdatedTs;
				// Example: with maxAge 86,400,000 ms, a playlist saved 2 hours ago gives deltaT
				// 7,200,000 and is fresh; one saved 25 hours ago is stale. A timestamp later than
				// now gives a negative deltaT and counts as stale unless maxAge is 0 or less.
				if (maxAge <= 0 || (deltaT >= 0 && deltaT <= maxAge)) {
					result = playlistStorage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
				else
					setStatus(PlaylistStatus.STALE);
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Copies the source playlist's id, name and metadata onto a new builder, then expands it with
	 * the four resource arrays and builds the result. Returns null if the resources or the
	 * playlist are missing.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Playlist result = null;
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] trackTypes;
		Resources res = getResources();
		if (res != null && playlist != null) {
		    // Kept in a field so onStartCommand and onDestroy can cancel the expansion while it
		    // runs.
		    playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
		    if (playlistBuilder == null) {
		        return null;
		    }
		    files = res.getStringArray(filesResId);
	        titles = res.getStringArray(titlesResId);
	        descriptions = res.getStringArray(descriptionsResId);
	        trackTypes = res.getStringArray(trackTypesResId);

		    playlistBuilder.description = playlist.description;
		    playlistBuilder.category = playlist.category;
		    playlistBuilder.artwork = playlist.artwork;
		    playlistBuilder.language = playlist.language;
		    result = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
		}
		
		return result;
	}
	
	/**
	 * The only early exit is the success path; every failed check or IOException falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; because the status is already SAVING, onDestroy will not
			// cancel this loader.
			playlistStorage = new Playlist.PlaylistLoader(playlist);
			if (playlistStorage == null) {
				return;
			}
			try {
				playlistStorage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Notify playlist saving completed.
				broadcastSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Notify playlist save error
		broadcastError(filename, null);
	}

	/**
	 * Updates both the field and the stored copy, so the status can be read both here and by other
	 * components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Save, so the status can be read again by readStatus().
		saveStatus(STATE_KEY, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPref = getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, which is acceptable on the worker thread and means
				// readStatus sees the new value at once.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet, for example before the first request.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains(STATE_KEY)) {
			String stateString = sharedPref.getString(STATE_KEY, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(stateString);
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * True while a load or an expansion is in progress.
	 */
	static boolean isBusy(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING ||
				status ==  PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Unlike isBusy, counts saving instead of loading; both treat expanding as active.
	 */
	static boolean isWorking(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Builds an explicit load intent for this service. Its max age of 0 makes loadPlaylist accept
	 * a stored playlist of any age.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(LOAD_ACTION, null, ctx, Audioplayer_1608751474_5c4bf7a898_PlaylistManager.class);
		// Add the filename as an extra
		intent.putExtra(FILENAME_EXTRA_ID, filename);
		// Add the max. age
		intent.putExtra(MAX_AGE_EXTRA_ID, 0l);
		return intent;
	}

	private void broadcastSaved(String filename) {
	    // Notify playlist saved
	    Intent intent = new Intent();
	    intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);

	    intent.putExtra(FILENAME_EXTRA_ID, filename);
	    broadcastManager.sendBroadcast(intent);  
	}

	/**
	 * Always sends the current status name; filename and playlist id are added only when they are
	 * not null.
	 */
	private void broadcastError(String filename, String playlistId) {
	    // Notify error
	    Intent errorIntent = new Intent();
	    errorIntent.setAction(ERROR_BROADCAST_ACTION);
	    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    errorIntent.putExtra(STATUS_EXTRA_ID, status.name());
	    if(filename != null)
		    errorIntent.putExtra(FILENAME_EXTRA_ID, filename);
	    if (playlistId != null)
		    errorIntent.putExtra(PLAYLIST_ID_EXTRA_ID, playlistId);
	    broadcastManager.sendBroadcast(errorIntent);  
	}
	
	private static final String PREFS_ID = "com.ixlerel.dev17714.app1085604.Audioplayer_1608751474_5c4bf7a898.PlaylistManager";

    /**
     * Equal to PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED", so it shares the prefix returned by
     * getActionPrefix.
     */
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = "com.ixlerel.dev17714.app1085604.Audioplayer_1608751474_5c4bf7a898.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String PREFS_PREFIX = "com.ixlerel.dev17714.app1085604.";
    /**
     * Action names use the full PREFS_ID with a trailing dot; getActionPrefix returns this so
     * receivers can build matching action strings.
     */
    private static final String PACKAGE_PREFIX = PREFS_ID + ".";
    // Extras use a shorter prefix than the actions
    private static final String EXTRA_PREFIX = PREFS_PREFIX + "PlaylistManager.";
    private static final String LOAD_ACTION = PACKAGE_PREFIX + "action.LOAD";
    private static final String FILENAME_EXTRA_ID = EXTRA_PREFIX + "extra.FILENAME";
    private static final String MAX_AGE_EXTRA_ID = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID_EXTRA_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXPAND_ACTION = PACKAGE_PREFIX + "action.EXPAND";
    private static final String SAVE_ACTION = PACKAGE_PREFIX + "action.SAVE";
    private static final String CANCEL_ACTION = PACKAGE_PREFIX + "action.CANCEL";
    private static final String SAVE_EXTRA_ID = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Key for the status within the SharedPreferences file named PREFS_ID.
     */
    private static final String STATE_KEY = "STATUS";
    private static final String STATUS_EXTRA_ID = EXTRA_PREFIX + "extra.STATUS";
    private static final String ERROR_BROADCAST_ACTION = PACKAGE_PREFIX + "broadcast.ERROR";
	private static final String PLAYLIST_LOADED_BROADCAST_ACTION = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_ID_EXTRA_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	/**
	 * One day in milliseconds: 60 × 60 × 24 × 1000 = 86,400,000.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 60l * 60l * 24l * 1000l; 

    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }
}
