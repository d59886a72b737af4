/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, keeping the
 * current playlist in a static field shared with the rest of the package through setPlaylist and
 * getPlaylist. Requests arrive as intents whose action picks the job. A cancel request is handled
 * at once in onStartCommand, and the other actions run one after another in onHandleIntent. Every
 * step records a PlaylistStatus in a field and in private SharedPreferences, so other components
 * can poll progress with readStatus and the is* helpers. Outcomes go out as local broadcasts:
 * loaded, not loaded, expanded, saved, or error with the status name.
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

public class Audioplayer_1608750105_77675615eb_PlaylistManager extends IntentService {

	/**
	 * Returns the prefix that ACTION_BASE and BROADCAST_BASE extend with "action." and
	 * "broadcast.".
	 */
	public static String getActionPrefix() {return "com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.";}

    private static final String ACTION_BASE =
        "com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.action.";
    private static final String ACTION_LOAD =
            ACTION_BASE + "LOAD";
    private static final String ACTION_SAVE =
            ACTION_BASE + "SAVE";
    private static final String ACTION_EXPAND =
            ACTION_BASE + "EXPAND";
    private static final String ACTION_CANCEL =
            ACTION_BASE + "CANCEL";

    private static final String BROADCAST_BASE =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            BROADCAST_BASE + "ERROR";

    /**
     * Extras use a shorter prefix without the class segment, so extra keys do not start with
     * getActionPrefix().
     */
    private static final String EXTRA_BASE =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME =
            EXTRA_BASE + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            EXTRA_BASE + "STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_BASE + "PLAYLIST_ID";

    /**
     * Static, so it outlives a single service instance; a successful load or expand replaces it,
     * and EXPAND and SAVE read it as their input.
     */
    private static Playlist playlist;

    static void setPlaylist(Playlist value) {
    	playlist = value;
    }

    static Playlist getPlaylist() {
    	return playlist;
    }

	/**
	 * Written on the main thread by a cancel request and read on the worker thread, hence
	 * volatile; once set, it stays set for the life of this instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the persisted status and supplies EXTRA_STATUS in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Kept so cancel and onDestroy can flag the running job; each load and save replaces it with a
	 * new loader.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1608750105_77675615eb_PlaylistManager() {
        super("Audioplayer_1608750105_77675615eb_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so it must exist before onHandleIntent sends
        // anything.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    	// A save in progress is left to finish. A pending or running loader is cancelled by
    	// setting its state field, and the expander through cancel().
    	if (status != PlaylistStatus.SAVING) {
	    	if (loader != null) {
	    		if (loader.isPending() || loader.isRunning()) {
	    			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	    		}
	    	}
    	}
    	if (expander != null) {
    		if (expander.isRunning() || expander.isPending()) {
    			expander.cancel();
    		}
    	}
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is handled here because onHandleIntent runs intents one at a time, and a
			// cancel queued behind a running load would otherwise wait until that load ended.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and it reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Without the extra, the limit is one day, 24 * 60 * 60 * 1000 = 86,400,000 ms;
            	// createLoadIntent passes 0, which turns the age check off.
            	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
            	if (filename != null && !"".equals(filename)) {
	                Playlist pl =
	                		loadPlaylist(filename, maxAgeMillis);
	        		// Cancellation is checked after loading returns, so a cancel during the load
	        		// yields CANCELLED_LOADING and an error broadcast even when a playlist was
	        		// read.
	        		if (!cancelled && (loader == null || !loader.isCancelled()) &&
	        				(expander == null || !expander.isCancelled())) {
	        			if (pl != null) {
		                    if (pl != null) {
		            			Intent broadcast = new Intent();
		            			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		            			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		                    	// The static playlist is set before the broadcast goes out, so
		                    	// receivers that call getPlaylist see the new one.
		                    	playlist = pl;
		            			broadcast.putExtra(EXTRA_FILENAME, filename);
		            			broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		            			broadcastManager.sendBroadcast(broadcast);
		                    }
		                    return;
	                    }
	        			// Reached when nothing was returned; EXTRA_STATUS carries the reason
	        			// loadPlaylist recorded, such as STALE, NOT_FOUND or ERROR_LOADING.
	        			Intent broadcast = new Intent();
	        			broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	        			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        			broadcast.putExtra(EXTRA_STATUS, status.name());
	        			broadcast.putExtra(EXTRA_FILENAME, filename);
	        			broadcastManager.sendBroadcast(broadcast);
	        		} else {
	        			setStatus(PlaylistStatus.CANCELLED_LOADING);
	    				broadcastError(filename, null);
	        		}
            	} else {
            		// A null or empty filename fails at once without reading anything.
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	String unexpandedId = null;
                // Expansion starts from the current static playlist; if it is null, the request
                // ends in ERROR_EXPANDING with no id in the broadcast.
                Playlist unexpanded = playlist;
                Playlist pl = null;
                if (unexpanded != null) {
	                unexpandedId = unexpanded.id;
	            	// All four array ids must be supplied: 0 is not a valid resource id, and
	            	// getStringArray throws Resources.NotFoundException for it.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// A null filename passes this test, but savePlaylist then rejects it and
	            	// reports ERROR_SAVING.
	            	boolean saveAfterExpanding = !"".equals(filename) &&
	            			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                if (cancelled) {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, unexpanded.id);
	                    return;
	                } else {
		                if (unexpanded != null) {
		                    Resources resources = getResources();
		                    if (resources != null) {
		                    	// Only id and name go to the constructor; author, description,
		                    	// category and artwork are copied from the source playlist before
		                    	// expand runs.
		                    	expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.name);
		                    	if (expander != null) {
			                        String[] filenames = resources.getStringArray(filesResId);
			                        String[] titles = resources.getStringArray(titlesResId);
			                        String[] descriptions = resources.getStringArray(descriptionsResId);
			                        String[] trackTypes = resources.getStringArray(trackTypesResId);
			                        expander.author = unexpanded.author;
			                        expander.description = unexpanded.description;
			                        expander.category = unexpanded.category;
			                        expander.artwork = unexpanded.artwork;
		                        	// The arrays are passed in the order files, titles,
		                        	// descriptions, track types, and build() produces the expanded
		                        	// playlist.
		                        	pl = expander.expand(filenames, titles, descriptions, trackTypes).build();
		                    	}
		                    }
		                }
	                }
	                // A cancelled expander wins over a built result, so a cancel late in expansion
	                // still reports CANCELLED_EXPANDING.
	                if (expander != null && expander.isCancelled()) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, unexpandedId);
	                } else if (pl != null) {
	                	setStatus(PlaylistStatus.EXPANDED);
	            		// AudioService is told about the unexpanded playlist, before the static
	            		// field is replaced by the expanded one.
	            		AudioService.onPlaylistExpanded(unexpanded);
	                    if (pl != null) {
	            			Intent broadcast = new Intent();
	            			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	            			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                    	playlist = pl;
	            			broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
	            			broadcastManager.sendBroadcast(broadcast);
	                    }
		                    // The save runs on the same worker thread after the EXPANDED
		                    // broadcast, so status moves on to SAVING and then SAVED or
		                    // ERROR_SAVING.
		                    if (saveAfterExpanding) {
			                    savePlaylist(pl, filename);
		                    }
	                } else {
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, unexpandedId);
	                }
                } else {
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// Saves whatever playlist is current; if it is null, savePlaylist reports
            	// ERROR_SAVING.
            	Playlist saved = playlist;
                savePlaylist(saved,
                	intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand()
            }
        }
    }

	/**
	 * Reads the playlist stored under id with a new loader and returns it only when the read
	 * succeeds and is fresh. Otherwise it returns null with the reason left in status: STALE,
	 * NOT_FOUND or ERROR_LOADING, or LOADING unchanged when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String id, long maxAgeMillis) {
        Playlist result = null;
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
            try {
                // The time is taken before the read, so time spent loading does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
            	loader.load(this, id);
            	if (!loader.isCancelled() && !loader.hasFailed()) {
	                long savedAgo = now - loader.timestamp;
	                // A negative age means timestamp is later than now, for example after a clock
	                // change, and it counts as stale. With maxAgeMillis 86,400,000 and a save made
	                // 25 hours earlier, savedAgo is 90,000,000 and the status becomes STALE.
	                if (maxAgeMillis > 0 &&
	                		(savedAgo < 0 || savedAgo > maxAgeMillis)) {
	                	setStatus(PlaylistStatus.STALE);
	                } else {
	                	// A maxAgeMillis of 0 or less skips the age test and always lands here
	                	// after a good read, and AudioService is told of the fresh playlist.
	                	result = loader.getPlaylist(this);
	                	setStatus(PlaylistStatus.FRESH);
	            		AudioService.onPlaylistLoaded(result);
	                }
            	} else if (!loader.isCancelled()) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Writes the playlist through a loader built around it. A null playlist, a null or empty
	 * filename, or an IOException all end in ERROR_SAVING and an error broadcast with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean ok = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader lets cancel and onDestroy see the saving loader; onDestroy
			// leaves it alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					ok = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			} else {
				return;
			}
		}
		if (!ok) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every change is written straight to preferences, so readStatus in other components sees the
	 * worker's progress without binding to the service.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		persistStatus("STATUS", status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences =
                getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
		    SharedPreferences.Editor editor = preferences.edit();
		    if (editor != null) {
		        editor.putString(key, status.name());
		        // commit() writes synchronously, so the stored status is current by the time the
		        // next step or broadcast happens.
		        editor.commit();
		    }
        }
	}

	private static final String SHARED_PREFERENCES_NAME =
			"com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager";

	/**
	 * Returns UNKNOWN when no status was ever stored. Stored values come only from status.name(),
	 * so valueOf maps them back; any other name would make valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
        	result =
        		PlaylistStatus.valueOf(
					preferences.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
        }
        return result;
	}

	/**
	 * Each helper reads the persisted status afresh and needs only a ContextWrapper, not a running
	 * service.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return
				readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status =
				readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status =
				readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    /**
     * Max age 0 disables the staleness check, so a load from this intent never reports STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1608750105_77675615eb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Always carries the current status name so receivers can tell cancelled, not-found and
	 * failure cases apart; filename and id are added only when non-null.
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
