/*
 * Runs playlist loading, expanding and saving as queued background work and reports each outcome
 * by local broadcast. Callers start the service with a LOAD, EXPAND, SAVE or CANCEL intent. LOAD,
 * EXPAND and SAVE run one at a time on the IntentService worker thread through onHandleIntent,
 * while CANCEL acts at once in onStartCommand by raising a flag and cancelling the active loader
 * or expander. The loaded or expanded playlist is kept in a static field that other code reads
 * with getCurrentPlaylist, and it is set before the matching broadcast goes out. Every status
 * change is written to shared preferences so other components can query progress through the
 * static getStatus helpers.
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
 * Each intent handed to onHandleIntent runs on a single worker thread in arrival order, so a LOAD
 * sent before an EXPAND finishes first; onStartCommand and onDestroy run on the main thread, which
 * is why the fields shared with the worker are volatile.
 */
public class Audioplayer_1608751341_530925255a_PlaylistManager extends IntentService {
    /**
     * Expander of the most recent EXPAND, kept in a field so a cancel request from the main thread
     * can reach it while it runs.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Loader of the most recent LOAD or save; onDestroy and onStartCommand write its state
     * directly to mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Set by a CANCEL intent; nothing in this class clears it, so it stays set for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Latest status, read by the broadcast helpers to fill EXTRA_STATUS; setStatus also copies it
     * into shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;
    /**
     * Shared by every instance in the process and outlives the service; a successful load or
     * expansion replaces it, and ACTION_SAVE and ACTION_EXPAND read it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1608751341_530925255a_PlaylistManager() {
        super("Audioplayer_1608751341_530925255a_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override public void onCreate() {
        super.onCreate();

        // The service context is attached before onCreate, so the broadcaster obtained here is
        // ready for the broadcast helpers, which all run later.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader working while status is SAVING is left alone, so a save under way when the
        // service is destroyed is not marked cancelled; the expander is cancelled whenever it is
        // pending or running.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning() ||
                playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread because onHandleIntent would only reach this intent
            // after the queued work ahead of it had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to super, which queues it for onHandleIntent, where it
        // has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, used when the intent carries no max-age
                // extra; createLoadIntent puts 0 instead, which turns the age check off.
                final long oneDayMillis = 24 * 60 * 60 * 1000;
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, oneDayMillis);

                // A null or empty filename ends the request with ERROR_LOADING and an error
                // broadcast that carries no playlist id.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Cancellation is checked after loading and wins over any result, so a playlist
                // read just before a cancel is neither made current nor broadcast as loaded,
                // although loadPlaylist has already passed it to AudioService.onPlaylistLoaded.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                        (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                    return;
                }

                // Reached when loadPlaylist returned null; EXTRA_STATUS then carries the current
                // status, for example STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
                broadcastPlaylistNotLoaded(filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Local copy: the static playlist is replaced once the expanded one is broadcast
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = currentPlaylist.id;

                // A missing resource id extra reads as 0; all four ids are passed to
                // getStringArray below.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so with EXTRA_SAVE_AFTER_EXPANDING true and no
                // filename, savePlaylist is still called and reports ERROR_SAVING; an empty
                // filename skips saving.
                final boolean saveToFile = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;
                // A cancel that arrived before this point ends the request before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Assigned to the field before expanding so a CANCEL handled on the main
                        // thread can call cancel on this expander while expand runs.
                        playlistBuilder = new Playlist.PlaylistExpander(
                                currentPlaylist.id, currentPlaylist.name);
                        if (playlistBuilder != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            final Playlist.PlaylistExpander builder = playlistBuilder;
                            // Metadata is copied from the current playlist; id and name go through
                            // the constructor, and tracks come from the four resource arrays.
                            builder.author = currentPlaylist.author;
                            builder.category = currentPlaylist.category;
                            builder.description = currentPlaylist.description;
                            builder.artwork = currentPlaylist.artwork;
                            expandedPlaylist = builder.
                                    expand(files, titles, descriptions, trackTypes).
                                    build();
                        }
                    }
                }

                // Cancellation is tested before the result, so a cancelled expansion reports
                // CANCELLED_EXPANDING whatever build returned.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Receives the local copy, which is the playlist as it was before expansion;
                    // the broadcast right after replaces the static current playlist with the
                    // expanded one.
                    AudioService.onPlaylistExpanded(currentPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    // Saving happens after the expanded broadcast, so listeners see
                    // PLAYLIST_EXPANDED before any PLAYLIST_SAVED or save error.
                    if (saveToFile) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with none, or with no filename, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action) ){
                // Cancellation is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Time is taken before reading, so the age below does not include how long the
                // load itself took.
                final long currentTime = System.currentTimeMillis();

                playlistFile.load(this, filename);
                // A load that is cancelled or failed without throwing falls through to the final
                // return null without setting a new status.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long fileAge = currentTime - playlistFile.timestamp;
                    // Example: maxAge 86,400,000 and a file stamped 90,000,000 ms ago gives
                    // fileAge 90,000,000, which is over the limit, so the result is STALE; a stamp
                    // later than now gives a negative age, also STALE; a maxAge of 0 or less skips
                    // the check.
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    final Playlist playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before the playlist is returned, and so before the
                    // cancel check and broadcast in onHandleIntent.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Writes the playlist through a PlaylistLoader built around it, then broadcasts
     * PLAYLIST_SAVED, or broadcasts ACTION_ERROR with ERROR_SAVING if an input is missing or the
     * write throws an IOException.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so while this runs onDestroy sees status SAVING and
            // leaves it alone, whereas a CANCEL sets this saver's state to CANCELLED.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }

    }

    /**
     * Each status change is both kept in memory for broadcasts and persisted, so setStatus must be
     * called before any broadcast helper that reads status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor settingsEditor = prefs.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the worker moves on
                // and a later getStatus call from another component sees it.
                settingsEditor.commit();
            }
        }
    }

    /**
     * Reads the last persisted status, or UNKNOWN if none was ever written; the stored text must
     * be a PlaylistStatus constant name, since valueOf throws IllegalArgumentException for any
     * other.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.
                        getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * isLoading and isSaving both report true while the status is EXPANDING, so during an
     * expansion a caller sees both at once.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds a LOAD intent with max age 0, so the file is loaded whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1608751341_530925255a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Force reloading
        return intent;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The static playlist is set before sending so receivers can fetch it with
        // getCurrentPlaylist; the intent itself carries only the id.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Status comes from the field, so it reflects the last setStatus on this worker.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // As with a load, the expanded playlist becomes current before listeners hear of it.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must treat both extras
     * as optional; EXTRA_STATUS is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Extra keys use a shorter package-and-class prefix than the actions and do not start with the
     * text getActionPrefix returns.
     */
    public static final String EXTRA_PLAYLIST =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";

    /**
     * Preferences file that holds the status under PREFS_KEY_STATUS; getStatus reads the same file
     * from any context.
     */
    public static final String SHARED_PREFS_FILENAME =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager";

    private static final String PREFS_KEY_STATUS = "STATUS";

    /* Actions */

    /**
     * Loads a Playlist from a file.
     * In the Intent, specify the filename with {@link #EXTRA_FILENAME} and maximum age in
     * milliseconds with {@link #EXTRA_MAX_AGE_MILLISECS} (one day if absent, no limit if not
     * positive). On success, the Playlist becomes the current one and
     * {@link #ACTION_PLAYLIST_LOADED} is broadcasted with {@link #EXTRA_FILENAME} and
     * {@link #EXTRA_PLAYLIST}. Otherwise, for example if the file is older than the maximum age
     * or cannot be read, {@link #ACTION_PLAYLIST_NOT_LOADED} is broadcasted with
     * {@link #EXTRA_STATUS} set to a status such as {@link PlaylistStatus#STALE}.
     *
     * If no filename is given or loading is cancelled, {@link #ACTION_ERROR} is broadcasted,
     * with {@link #EXTRA_STATUS} giving the status.
     *
     * @see #ACTION_ERROR
     * @see #EXTRA_FILENAME
     * @see #EXTRA_MAX_AGE_MILLISECS
     * @see #ACTION_PLAYLIST_LOADED
     * @see #ACTION_PLAYLIST_NOT_LOADED
     */
    public static final String ACTION_LOAD = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.action.LOAD";

    /**
     * Expands the current Playlist, as loaded with {@link #ACTION_LOAD}.
     * In the Intent, specify the string array resource ids with {@link #EXTRA_FILES_RES_ID},
     * {@link #EXTRA_TITLES_RES_ID}, {@link #EXTRA_DESCRIPTIONS_RES_ID} and
     * {@link #EXTRA_TRACK_TYPES_RES_ID}.
     * Optionally, specify whether you want to save the Playlist after it is expanded with
     * {@link #EXTRA_FILENAME} and {@link #EXTRA_SAVE_AFTER_EXPANDING}.
     *
     * On success, {@link #ACTION_PLAYLIST_EXPANDED} is broadcasted with {@link #EXTRA_PLAYLIST}.
     * In case of an error or cancellation, {@link #ACTION_ERROR} will be broadcasted, with
     * {@link #EXTRA_STATUS} giving the status.
     *
     * @see #ACTION_ERROR
     * @see #ACTION_LOAD
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_FILENAME
     * @see #EXTRA_SAVE_AFTER_EXPANDING
     */
    public static final String ACTION_EXPAND = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.action.EXPAND";

    /**
     * Saves the current playlist to the file named by EXTRA_FILENAME and broadcasts
     * ACTION_PLAYLIST_SAVED on success, or ACTION_ERROR with ERROR_SAVING on failure.
     */
    public static final String ACTION_SAVE = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.action.SAVE";

    /**
     * Handled in onStartCommand, where it marks the service cancelled, cancels any loader and
     * expander, and calls stopSelf; it needs no extras.
     */
    public static final String ACTION_CANCEL = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.action.CANCEL";

    /* Broadcasts */

    public static final String ACTION_PLAYLIST_LOADED = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent with EXTRA_STATUS and EXTRA_FILENAME when loading returned no playlist and was not
     * cancelled.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Sent with EXTRA_PLAYLIST holding the id of the expanded playlist, which is already current
     * when this arrives.
     */
    public static final String ACTION_PLAYLIST_EXPANDED = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent with EXTRA_FILENAME after a save completes without an IOException.
     */
    public static final String ACTION_PLAYLIST_SAVED = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for bad input, cancellation or failed saves; EXTRA_STATUS tells which, and
     * EXTRA_FILENAME or EXTRA_PLAYLIST appear only when known.
     */
    public static final String ACTION_ERROR = "" +
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.broadcast.ERROR";

    /**
     * Each ACTION_ constant starts with this text followed by action. or broadcast., so receivers
     * can match all of them by prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17714.app1085604.Audioplayer_1608751341_530925255a.PlaylistManager.";
    }
}
