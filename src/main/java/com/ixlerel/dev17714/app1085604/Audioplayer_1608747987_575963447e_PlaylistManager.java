/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, one intent at
 * a time, and reports each outcome through LocalBroadcastManager. A static loadedPlaylist links
 * the actions: LOAD stores a minimal playlist, EXPAND reads it and replaces it with the expanded
 * one, and SAVE writes whatever it holds, so EXPAND and SAVE depend on an earlier LOAD. Every
 * status change is also written to SharedPreferences, so other components can query progress
 * through the static readers without binding to the service. Cancel requests are handled on the
 * main thread in onStartCommand by setting flags that the worker checks after loading or
 * expanding.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.ixlerel.dev17714.app1085604.Playlist.PlaylistExpander;
import com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608747987_575963447e_PlaylistManager extends IntentService {
    private static final String APP_PACKAGE_NAME = "com.ixlerel.dev17714.app1085604";
	/**
	 * Also serves as the SharedPreferences file name and as the prefix of every broadcast action.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747987_575963447e.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    private static final String EXTRA_FILENAME = APP_PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    /**
     * A missing extra defaults to one day; zero or a negative value turns the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = APP_PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = APP_PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = APP_PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    public static final String BROADCAST_FAILURE = BROADCAST_PREFIX + ".ERROR";
    public static final String EXTRA_PLAYLIST_ID = APP_PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = APP_PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

    private LocalBroadcastManager broadcastManager;
	private static final String PREF_FILENAME = ACTION_PREFIX;
    private static final String KEY_STATUS = "STATUS";
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Only ever set to true, so after one cancel every later load or expand in the same service
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives this service instance and is shared with callers of the accessors
	 * below.
	 */
	private static Playlist loadedPlaylist;
	static void setLoadedPlaylist(Playlist what) {
		loadedPlaylist = what;
	}
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	public Audioplayer_1608747987_575963447e_PlaylistManager() {
		super("Audioplayer_1608747987_575963447e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this, so it must exist before the first intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// It's fine to stop the loader here if the state isn't SAVING
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				// The loader is cancelled by writing its state field directly.
				loader.state = PlaylistLoader.LoadState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the current status is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();									
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel reaches a
			// running load or expand at once instead of waiting behind it; super still queues the
			// intent, and onHandleIntent then returns without work.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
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
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist minimalPlaylist = null;
				// An empty or missing filename ends the load with ERROR_LOADING and a failure
				// broadcast carrying that status.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastSaved(filename, null);
					return;
				} else {
					minimalPlaylist = loadPlaylist(filename, maxAgeMillis);
				}
				// Loading runs synchronously, so cancellation can only be seen once loadPlaylist
				// returns.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastSaved(filename, null);
				} else if (minimalPlaylist != null) {
					// Broadcast the minimal playlist
					if (minimalPlaylist != null) {
						// Minimal playlist loaded
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so receivers calling getLoadedPlaylist
						// already see it.
						loadedPlaylist = minimalPlaylist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, minimalPlaylist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
				} else {
					// Broadcast the reason if we didn't load a minimal playlist
					// Minimal playlist not loaded
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status is whatever loadPlaylist left, for example NOT_FOUND for a
					// missing file or STALE for an old one; a loader that failed without an
					// exception leaves LOADING.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works only on a playlist a previous LOAD stored.
				final Playlist minimalPlaylist = loadedPlaylist;
				String playlistId = null;
				if (minimalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastSaved(null, null);
				} else {
					playlistId = minimalPlaylist.id;
					// All four resource ids must be supplied; a missing one defaults to 0, which
					// getStringArray cannot resolve.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test; savePlaylist then rejects it
					// and reports ERROR_SAVING.
					final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastSaved(null, minimalPlaylist.id);
						return;
					} else {
						if (minimalPlaylist != null) {
					        final Resources resources = getResources();
					        if (resources != null) {
						        // Kept in the field so onStartCommand and onDestroy can cancel it
						        // while expand runs.
						        expander = new PlaylistExpander(minimalPlaylist.id, minimalPlaylist.name);
						        if (expander != null) {
							        final String[] files = resources.getStringArray(filesResId);		    			        
							        final String[] titles = resources.getStringArray(titlesResId);
							        final String[] descs = resources.getStringArray(descriptionsResId);
							        final String[] types = resources.getStringArray(trackTypesResId);
							        
									// Metadata is carried over from the minimal playlist before
									// the tracks are expanded.
									expander.description = minimalPlaylist.description;
									expander.copyright = minimalPlaylist.copyright;
									expander.author = minimalPlaylist.author;
									expander.artwork = minimalPlaylist.artwork;
							        
									playlist = expander.expand(files, titles, descs, types).build();
								}
					        }
						}
					}
					// Checked before the null test so a cancelled expand is reported as cancelled,
					// not as an error.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastSaved(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
					        // AudioService is given the minimal playlist, before loadedPlaylist is
					        // replaced.
					        AudioService.onPlaylistExpanded(minimalPlaylist);
							if (playlist != null) {
								final Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing the minimal playlist here means a later SAVE writes
								// the expanded one.
								loadedPlaylist = playlist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(expandedIntent);
							}
							if (doSave) {
								// Runs after the expanded broadcast; savePlaylist sends its own
								// saved or failure broadcast.
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastSaved(null, playlistId);
						}
					}
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null loadedPlaylist, with no LOAD done yet, ends as ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
				return;
			}
		}
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist minimalPlaylist = null;
		loader = new PlaylistLoader();
        if (loader != null) {
	        try {
	            // Taken before loading so the time the load takes does not count toward the file's
	            // age.
	            final long now = System.currentTimeMillis();	                
				loader.load(Audioplayer_1608747987_575963447e_PlaylistManager.this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
	                final long modMillis = loader.timestamp;
					final long ageMillis = now - modMillis;
	                
				    // With maxAgeMillis 86,400,000 and a file written two days ago, ageMillis is
				    // 172,800,000, so the status becomes STALE and null is returned; a timestamp
				    // in the future gives a negative age and is also stale, and maxAgeMillis 0
				    // accepts any age.
				    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
				    	// Playlist is stale
					    setStatus(PlaylistStatus.STALE);
				    } else {
			            // Build the minimal playlist
				    	minimalPlaylist = loader.getPlaylist(this);
				    	setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(minimalPlaylist);
				    }
				}
			} catch (FileNotFoundException e) {
				// Not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Any I/O failure other than a missing file ends here.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        // Null when the file is stale, missing, unreadable, or the loader was cancelled or failed.
        return minimalPlaylist;			
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		// A null playlist, or a null or empty filename, skips straight to the failure branch.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field while status is SAVING tells onDestroy to leave this save
			// running.
			loader = new PlaylistLoader(playlist);
	        if (loader != null) {
				try {
					loader.save(Audioplayer_1608747987_575963447e_PlaylistManager.this, filename);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
		}

        if (saved) {
	        setStatus(PlaylistStatus.SAVED);
			// The one-argument overload sends PLAYLIST_SAVED; the two-argument one sends the
			// failure broadcast.
			broadcastSaved(filename);
        } else {
	        setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastSaved(filename, null);
        }
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The field serves this instance; the persisted copy serves readStatus in other
		// components.
		putStatus(KEY_STATUS, newStatus);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus right after sees the new value.
                editor.commit();
            }
        }
    }
    
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
// The stored string always comes from an enum name(), so valueOf can map it back.
return PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        
        return status;
    }

    public static String getActionPrefix() {
        // The trailing dot lets callers append an action suffix directly.
        return ACTION_PREFIX + ".";
    }

    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted status, not the field, so they work without a service
        // instance.
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Intent createLoadIntent(Context context, String filename) {
    	final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608747987_575963447e_PlaylistManager.class);
    	loadIntent.putExtra(EXTRA_FILENAME, filename);
    	// Max age 0 disables the staleness check, so the file is accepted whatever its age.
    	loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }
	
	private void broadcastSaved(String filename) {
		// Playlist saved
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}
	
	/**
	 * Sends BROADCAST_FAILURE with the current status name; filename and playlist id are added
	 * only when non-null.
	 */
	private void broadcastSaved(String filename, String playlistId) {
		// Report a failure along with the current status
		final Intent notSavedIntent = new Intent();
		notSavedIntent.setAction(BROADCAST_FAILURE);
		notSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notSavedIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			notSavedIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			notSavedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(notSavedIntent);
	}
}
