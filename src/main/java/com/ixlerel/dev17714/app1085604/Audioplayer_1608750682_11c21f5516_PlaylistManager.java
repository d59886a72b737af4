/*
 * Loads, expands and saves playlists one intent at a time on the IntentService worker thread, and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the action. Load
 * reads a file through a PlaylistLoader and checks its age. Expand builds a new playlist from four
 * string-array resources plus the current playlist's metadata, and can then save it. Save writes
 * the current playlist. The static currentPlaylist is shared with other classes and replaced on a
 * successful load or expand. Every step records its status both in a field and in
 * SharedPreferences, while cancel requests arrive on the main thread and flag the running loader
 * or expander.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists in the background.
 */
public class Audioplayer_1608750682_11c21f5516_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.broadcast.ERROR";
	/**
	 * Extras use a shorter prefix than the action and broadcast names, so they do not start with
	 * the value returned by getActionPrefix.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager";
	private static final String PREFKEY_STATUS = "STATUS";

	/**
	 * Static, so the loaded or expanded playlist outlives this service instance and is reachable
	 * through the package-level accessors below.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent writes them on the worker thread; playlistFile holds the loader for both
	 * loading and saving.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel request in onStartCommand and checked by the load and expand branches.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the persisted status; broadcastError reads it, so setStatus must run before each
	 * error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	
    public Audioplayer_1608750682_11c21f5516_PlaylistManager() {
        super("Audioplayer_1608750682_11c21f5516_PlaylistManager");
    }

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();
    	
		// Created here, before any intent is handled, because every broadcast in the handlers goes
		// through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
    	// Because the loader field also holds the saver, it is left alone while SAVING so a save
    	// in progress is not flagged cancelled; the expander is cancelled in every status.
    	if(status != PlaylistStatus.SAVING) {
			if(playlistFile != null) {
				if(playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if(playlistExpander != null) {
			if(playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            final String action = intent.getAction();
        	if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
        		if(playlistFile != null) {
        			playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        		}
        		if(playlistExpander != null) {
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
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 × 60 × 60 × 1000; createLoadIntent always sends 0, so this
				// default applies only to intents built elsewhere.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // One day

				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
					return;
				}

				Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);

				// The expander check also catches an expansion cancelled earlier in this instance;
				// a cancel wins even when the load itself succeeded, so currentPlaylist is not
				// replaced.
				if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					
					return;
				}

				// A null result covers STALE, NOT_FOUND, ERROR_LOADING and a failed loader, which
				// leaves the status at LOADING; the status extra tells receivers which case
				// occurred.
				if(newPlaylist == null) {
					Intent bIntent = new Intent();
					bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
					bIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(bIntent);

					return;
				}
				
				if(newPlaylist != null) {
					Intent bIntent = new Intent();
					bIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					bIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast is sent, so a receiver calling
					// getCurrentPlaylist sees the new playlist.
					currentPlaylist = newPlaylist;
					bIntent.putExtra(EXTRA_FILENAME, filename);
					bIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					localBroadcastManager.sendBroadcast(bIntent);
				}
            } else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Taken as a local copy so that a concurrent setCurrentPlaylist cannot change the
				// source partway through the expansion.
				Playlist sourcePlaylist = currentPlaylist;
				
				if(sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				Playlist expandedPlaylist = null;
            	// All four resource ids must be supplied, since a missing extra leaves 0, which
            	// names no resource.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For example, a filename of "" disables saving whatever the flag says, while a
                // null filename passes this test and savePlaylist then reports ERROR_SAVING.
                boolean saveExpandedPlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				} else if(sourcePlaylist != null) {
            		Resources res = getResources();
            		if(res != null) {
	            		// The expander takes the id and name here, then copies the source's other
	            		// metadata before the four arrays are expanded into a new playlist.
	            		playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
	            		if(playlistExpander != null) {
		            		String[] filePaths = res.getStringArray(filesResId);
		            		String[] titles = res.getStringArray(titlesResId);
		            		String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							playlistExpander.author = sourcePlaylist.author;
							playlistExpander.artwork = sourcePlaylist.artwork;
							playlistExpander.description = sourcePlaylist.description;
							playlistExpander.language = sourcePlaylist.language;
							expandedPlaylist = playlistExpander.expand(filePaths, titles, descriptions, trackTypes).build();
	            		}
            		}
            	}

				// Checked after expand returns, so a cancel during expansion discards its result
				// instead of replacing currentPlaylist.
				if(playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				}
				
            	if(expandedPlaylist != null) {
            		setStatus(PlaylistStatus.EXPANDED);

            		// AudioService is given the source playlist here; receivers of the broadcast
            		// get the expanded playlist's id.
            		AudioService.onPlaylistExpanded(sourcePlaylist);
            		
            		if(expandedPlaylist != null) {
						Intent bIntent = new Intent();
						bIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						bIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(bIntent);
					}

            		// Runs after the EXPANDED broadcast, so listeners first see EXPANDED and then
            		// either SAVED or an error.
            		if(saveExpandedPlaylist) {
            			savePlaylist(expandedPlaylist, filename);
        			}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, sourcePlaylist.id);
            	}
            } else if (ACTION_SAVE.equals(action)) {
				// A null currentPlaylist or an empty filename ends in ERROR_SAVING and an error
				// broadcast from savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
	}

	/**
	 * Deserializes a playlist.
	 * @param filename Playlist filename.
	 * @param maxAgeMillisecs Maximum age of the playlist. A playlist that is older than this age will be ignored. Value 0 (zero) or less means no check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Assigned to the shared field before loading starts, so a cancel arriving mid-load can
		// mark this loader CANCELLED.
		playlistFile = new Playlist.PlaylistLoader();
		if(playlistFile != null) {
			try {
				// Captured before load so time spent reading the file does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if(playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// Stopped loading, cancelled
				} else {
					long ageMillis = now - playlistFile.timestamp;
					// With maxAgeMillisecs = 86400000 and timestamp 90000000 ms ago, the
					// playlist is STALE. A negative age means a modification time in the future,
					// which is also STALE. A limit of 0 or less skips the check.
					if(maxAgeMillisecs > 0 && (ageMillis < 0 || ageMillis > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only a fresh file is turned into a playlist and passed to AudioService;
						// a stale one returns null.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so it must be caught first to report
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Serializes and saves a playlist.
	 * @param filename Playlist filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Any failed precondition, or an IOException below, falls through to the ERROR_SAVING tail
		// at the end.
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Stored in the shared field while status is SAVING, which makes onDestroy leave this
			// save alone.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if(playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				
				// Returning here keeps the error tail for the failure paths only.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The status is kept both in memory and persisted, so the static helpers can read progress
	 * from other components without a reference to this instance.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREFKEY_STATUS, status);
	}
	
	private void saveStatusPref(String prefKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(prefKey, status.name());
				// commit writes before returning, so a readStatus call made right after sees the
				// new status.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever written; stored values are always PlaylistStatus
	 * names written by saveStatusPref, so valueOf can parse them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(PREFKEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	/**
	 * True only while an expansion is in progress, as last persisted by setStatus.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		if(readStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the persisted status once and compares that single snapshot against both values.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same single-read check as isLoadingOrExpanding, but matching SAVING and EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The explicit component targets this service, and the age limit of 0 turns off the staleness
	 * check in loadPlaylist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608750682_11c21f5516_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Do not check the age
		return intent;
	}

	/**
	 * Carries only the filename; receivers wanting the playlist use getCurrentPlaylist.
	 */
	private void broadcastSaved(String filename) {
		Intent bIntent = new Intent();
		bIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(bIntent);
	}
	
	/**
	 * The filename and id extras are added only when present, so receivers must expect either or
	 * both to be missing.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent bIntent = new Intent();
		bIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		bIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		if(fileName != null) {
			bIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if(playlistId != null) {
			bIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(bIntent);
	}

	/**
	 * Matches the start of every ACTION_ and BROADCAST_ name, so receivers can recognise this
	 * service's intents by prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev17714.app1085604.Audioplayer_1608750682_11c21f5516.PlaylistManager.";
	}
	
}
