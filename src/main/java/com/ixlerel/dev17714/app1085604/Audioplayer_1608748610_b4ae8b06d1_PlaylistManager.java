/*
 * Runs playlist loading, expansion and saving on a background intent service, one queued request
 * at a time, and reports each outcome as a local broadcast. A load reads a file through a
 * Playlist.PlaylistLoader, rejects it if it is older than a maximum age, and on success stores it
 * as the static current playlist. An expand builds a new playlist from four resource string arrays
 * and replaces the current one; a save writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so statusOf can read
 * it without reaching the service. Cancel requests take effect in onStartCommand on the main
 * thread instead of waiting in the queue.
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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling all Playlist operations.
 */
public class Audioplayer_1608748610_b4ae8b06d1_PlaylistManager extends IntentService {
    /**
     * The same prefix builds both the request actions and the broadcast actions, and
     * getActionPrefix makes it public.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748610_b4ae8b06d1.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748610_b4ae8b06d1.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev17714.app1085604.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * When this extra is absent the load uses one day; zero or a negative value turns the age
     * check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * The four resource ids default to 0 when missing, and the expand step passes them straight to
     * getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared-preferences key under which setStatus stores the enum name that statusOf reads back.
     */
    private static final String STATUS = "STATUS";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the loaded or expanded playlist is kept after this service instance is destroyed
     * and a later instance can still use it.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set, this flag is never cleared in this instance, so every later load or expand that
     * the same instance handles reports cancellation.
     */
    private volatile boolean cancelled = false;

    private LocalBroadcastManager broadcastManager;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Audioplayer_1608748610_b4ae8b06d1_PlaylistManager() {
        super(Audioplayer_1608748610_b4ae8b06d1_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left running while a save is in progress, so a save is not cut off by
        // destruction; an expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING && null != loader && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A cancel runs on the main thread while the worker may still be busy, so it marks the
            // live loader and expander for that thread to see, and then stops the service.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, cancel included, still goes to super so it is queued; the queued cancel
        // later reaches onHandleIntent and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty file name sets ERROR_LOADING and sends an error broadcast
                // without trying to load.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation wins even when a playlist came back. The expander checked here
                    // is whichever one the last expand in this instance created.
                    if (cancelled || (null != loader && loader.isCancelled()) || (null != expander && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(fileName, null);
                    }
                    else if (playlist != null) {
                        // Broadcast Playlist ready
                        if (playlist != null) {
                            // The current playlist is replaced before the broadcast is sent, so
                            // receivers that call getCurrentPlaylist see the new one.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set current playlist
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }
                    } else { // Error
                        Intent intentBroadcast = new Intent();
                        // Status says why: STALE, NOT_FOUND or ERROR_LOADING. It is also
                        // ERROR_LOADING if the loader failed without throwing.
                        intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        intentBroadcast.putExtra(EXTRA_STATUS, status.name());
                        intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(intentBroadcast);
                    }
                } else { // Error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistExpanded = null;
                // Takes one snapshot of the static field, so a setCurrentPlaylist call during
                // expansion cannot change which playlist is expanded.
                final Playlist playlist = currentPlaylist;
                // Start expand operation
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int resIdDescriptions =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test. With the flag set, savePlaylist then gets
                    // null and reports ERROR_SAVING, e.g. status goes EXPANDED, then ERROR_SAVING,
                    // and the error carries no file name.
                    final boolean saveAfterExpanding =
                            !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrives before expansion starts sends the error with the
                    // original id and builds nothing.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        return;
                    }  else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field so a cancel or onDestroy can
                            // stop it mid-expansion. It takes the id, name and metadata of the
                            // current playlist and adds the entries from the four arrays.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(resIdFiles);
                                final String[] titles = res.getStringArray(resIdTitles);
                                final String[] descriptions = res.getStringArray(resIdDescriptions);
                                final String[] trackTypes = res.getStringArray(resIdTrackTypes);
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                playlistExpanded =
                                        expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // As with loading, cancellation takes priority over a playlist that was built
                    // anyway.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else if (playlistExpanded != null) {
                        // AudioService is given the pre-expansion playlist, while the current
                        // playlist becomes the expanded one.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Mark Playlist as expanded
                        AudioService.onPlaylistExpanded(playlist);

                        // Broadcast Playlist expanded
                        if (playlistExpanded != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Update current playlist
                            currentPlaylist = playlistExpanded;
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }

                        // The save runs in the same worker call, so status goes EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING, and the saved broadcast follows the
                        // expanded one.
                        if (saveAfterExpanding) {
                            // Expand + save
                            savePlaylist(playlistExpanded, fileName);
                        }
                    }
                    else { // Error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                } else { // Error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; if none is loaded, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled, did not fail and is fresh;
     * otherwise it returns null and the status gives the reason. A cancelled load that did not
     * fail leaves the status at LOADING, and the caller then turns that into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist result = null;
        // Playlist instance
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // The age is measured from before the read. E.g. start 1,000,000,000, timestamp
                // 900,000,000 gives age 100,000,000, which is over a one-day limit of 86,400,000,
                // so the file is STALE.
                final long startTimeMillis = System.currentTimeMillis();
                loader.load(this, fileName);
                // Check created date
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long createdAgeMillis =
                            (startTimeMillis - loader.timestamp);
                    // A timestamp later than the start time gives a negative age and also counts
                    // as stale, unless maxAgeMillis is 0 or less, which accepts any age.
                    if (maxAgeMillis > 0 && (createdAgeMillis < 0
                            || createdAgeMillis > maxAgeMillis)) {
                        // File is stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // File is fresh
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Mark Playlist as loaded
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fne) {
                // FileNotFoundException is a subclass of IOException, so its catch must come
                // first; the other order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Wraps the playlist in a new loader and writes it out. A null playlist, a null or empty name,
     * or an IOException falls through to ERROR_SAVING and an error broadcast; the early return
     * after success skips that. Replacing the loader field means onDestroy's SAVING check applies
     * to this loader.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast Playlist saved
                broadcastSaved(fileName);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(fileName, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set first because sendError reads it. commit writes the preferences
        // synchronously, so statusOf sees the new value once this returns.
        this.status = status;
        saveStatus(STATUS, this.status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. Otherwise it rebuilds the enum from the
     * stored name, which setStatus always writes with name().
     */
    static PlaylistStatus statusOf(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return statusOf(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each of these helpers reads the stored status once and tests it, so a status change between
     * two calls can give different answers.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus stat = statusOf(context);
        return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus stat = statusOf(context);
        return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds a load request with a max age of 0, which turns off the stale check, so any file age
     * is accepted.
     */
    static Intent loadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1608748610_b4ae8b06d1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String fileName) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intentBroadcast);
    }

    /**
     * Reports the status currently in the field, so callers set the failure status first. The file
     * name and playlist id are added only when they are non-null.
     */
    private void sendError(String fileName, String playlistId) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_ERROR);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intentBroadcast);
    }

}
