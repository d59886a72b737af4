/*
 * Loads a playlist from a file, builds an expanded playlist from string-array resources, and saves
 * the in-memory playlist, handling one intent at a time on a worker thread. Results go out as
 * local broadcasts. A static current-playlist field passes work between steps: a successful load
 * or expand sets it, and expand and save read it, so expand needs an earlier load. Each status
 * change is kept in a volatile field and also written to SharedPreferences under "STATUS", so the
 * static query helpers can read it from any ContextWrapper. Cancel intents are acted on in
 * onStartCommand on the main thread, and the worker checks for cancellation once loading or
 * expanding returns.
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

public class Audioplayer_1608749684_47a9909980_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.";
    private static final String KEY_BASE = "com.ixlerel.dev17714.app1085604.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager";

    /**
     * Intent action asking the PlaylistManager to load a playlist from a file.
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Intent action asking the PlaylistManager to expand the playlist
     * currently in memory.
     */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Intent action asking the PlaylistManager to save the playlist
     * currently in memory to a file.
     */
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Intent action asking the PlaylistManager to cancel a playlist
     * being loaded or expanded.
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Load extras: a missing max age defaults to one day, and a value of zero or less turns the
     * age check in loadPlaylist off.
     */
    public static final String EXTRA_FILENAME = KEY_BASE + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = KEY_BASE + "extra.MAX_AGE_MILLISECS";

    /**
     * Expand extras: all four ids are passed to getStringArray, so each must name a real
     * string-array resource, because the default 0 is not a valid resource id.
     */
    public static final String EXTRA_FILES_RES_ID = KEY_BASE + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = KEY_BASE + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = KEY_BASE + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = KEY_BASE + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = KEY_BASE + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Sent with loaded, expanded and error broadcasts; the status name goes with error and
     * not-loaded broadcasts.
     */
    public static final String EXTRA_PLAYLIST_ID = KEY_BASE + "extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS = KEY_BASE + "extra.STATUS";

    public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Set in onCreate; every broadcast this service sends goes through it, so delivery stays
     * within the app.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread. loadPlaylist and savePlaylist each replace loader with a new
     * instance.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so the playlist outlives this service instance and is shared by every instance and
     * caller in the process.
     */
    private static Playlist currentPlaylist = null;
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Mirrored to SharedPreferences by setStatus; error and not-loaded broadcasts report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel intent and cleared nowhere in this class, so it holds for the rest of
     * this instance.
     */
    private volatile boolean cancelled = false;

    public Audioplayer_1608749684_47a9909980_PlaylistManager() {
        // The name passed to IntentService becomes the name of its worker thread.
        super(Audioplayer_1608749684_47a9909980_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Cancel the loader if it is not saving and is still pending or running.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // The loader is skipped while status is SAVING because savePlaylist stores its writing
            // loader in this same field.
            loader.state = com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches the running loader or expander at once instead of waiting behind the work it
            // is meant to stop.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                this.cancelled = true;
                if (loader != null) {
                    loader.state = com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // Also queues the cancel intent itself; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService handles the intents one at a time on a worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Example: with no extra, a file whose timestamp is two days old exceeds the
                // one-day default and loadPlaylist returns null with status STALE.
                final long maxAgeInMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS
                );

                // The error broadcast then carries no filename, since sendErrorBroadcast skips
                // null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

                // Checked after the load so a cancel that arrived during the read is reported as
                // CANCELLED_LOADING even if a playlist came back.
                if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                } else  if (playlist == null) {
                    final Intent errorIntent = new Intent();
                    errorIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra(EXTRA_STATUS, status.name());
                    errorIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(errorIntent);
                } else if (playlist != null) {
                    final Intent resultIntent = new Intent();
                    resultIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one.
                    setCurrentPlaylist(playlist);
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(resultIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                final Playlist inputPlaylist = getCurrentPlaylist();
                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                final String playlistId = inputPlaylist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test; if the extra is true, savePlaylist then
                // rejects it and sends an ERROR_SAVING broadcast.
                final boolean persistAfterExpanding =
                        (!"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                Playlist outputPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, inputPlaylist.id);
                    return;
                } else if (inputPlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Kept in the field so a cancel or onDestroy can stop it while expand
                        // runs.
                        expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
                        if (expander != null) {
                            final String[] filesToExpand = res.getStringArray(filesResId);
                            final String[] titlesToExpand = res.getStringArray(titlesResId);
                            final String[] descriptionsToExpand = res.getStringArray(descriptionsResId);
                            final String[] trackTypesToExpand = res.getStringArray(trackTypesResId);

                            // Metadata not supplied by the resource arrays is copied from the
                            // input playlist.
                            expander.description = inputPlaylist.description;
                            expander.artwork = inputPlaylist.artwork;
                            expander.author = inputPlaylist.author;
                            expander.copyright = inputPlaylist.copyright;

                            outputPlaylist = expander
                                    .expand(filesToExpand, titlesToExpand, descriptionsToExpand, trackTypesToExpand)
                                    .build();
                        }
                    }
                }

                // Cancellation is tested first, so a cancelled expansion is reported as cancelled
                // even when build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (outputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (outputPlaylist != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is handed the input playlist, before the current playlist is
                    // replaced by the output.
                    AudioService.onPlaylistExpanded(inputPlaylist);

                    if (outputPlaylist != null) {
                        final Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(outputPlaylist);
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, outputPlaylist.id);
                        broadcaster.sendBroadcast(resultIntent);
                    }

                    // The save runs after the expanded broadcast and moves status on to SAVED or
                    // ERROR_SAVING.
                    if (persistAfterExpanding) {
                        savePlaylist(outputPlaylist, filename);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or a null or empty filename makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {

        // A new loader per call, stored in the field so a cancel arriving during the read reaches
        // it.
        loader = new Playlist.PlaylistLoader();

        Playlist result = null;

        if (loader != null) {
            try {
                // Taken before the read, so the time the read takes does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed read returns null. A failed read sets ERROR_LOADING here.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Abort.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    final long loadAge =  now - loader.timestamp;
                    // A negative age, meaning a timestamp after now, counts as stale. Example: max
                    // age 86,400,000 and a timestamp 90,000,000 ms earlier gives an age above the
                    // limit, so status becomes STALE and null is returned.
                    if (maxAgeInMillis > 0 && (loadAge < 0 || loadAge > maxAgeInMillis)) {
                        // Abort.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch yields a playlist; AudioService hears of it before the
                        // worker sends the loaded broadcast.
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Any failed check falls through to the error status and broadcast at the end.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replacing the loader field here is why onDestroy leaves the loader alone while
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached on invalid arguments or when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * commit writes synchronously, so getStatus called elsewhere sees the new value once this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS",status);
    }

    private void persistStatus(String key, PlaylistStatus status) {

        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted value, so it reports the last status set by any instance, even after the
     * service is destroyed; UNKNOWN if none was ever stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME,
                MODE_PRIVATE
        );

        if (prefs != null && prefs.contains("STATUS")) {
            final String name = prefs.getString("STATUS", result.name());
            result = PlaylistStatus.valueOf(name);
        }

        return result;
    }

    /**
     * Each of these helpers reads the persisted status once and compares its value.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 turns off the age check, so a saved file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608749684_47a9909980_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    private void sendSavedBroadcast(String filename) {
        final Intent saveIntent = new Intent();
        saveIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        saveIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(saveIntent);
    }

    /**
     * The status name always goes in; filename and playlist id only when not null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Lets callers build or match action strings that use this class's prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
