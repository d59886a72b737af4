/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist from internal
 * storage, building a full playlist from string-array resources, and saving the current playlist.
 * Callers queue work with intents, and results come back as local broadcasts that carry a status
 * name, a file name and a playlist id. The playlist being worked on is kept in a static field that
 * the load, expand and save paths all read or replace. Each status change is also committed to
 * private SharedPreferences, so other components can poll readStatus and its helpers. A cancel
 * intent is caught in onStartCommand on the main thread and flags the tasks the worker is running.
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

public class Audioplayer_1608751624_076a8548e5_PlaylistManager extends IntentService {

    // the current Playlist
    private static Playlist currentPlaylist = null;

    // references for cancelling background tasks
    private volatile boolean cancelled;
    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * This field also holds the loader that savePlaylist creates to write a playlist, not only the
     * one that reads a playlist.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    /**
     * This is the in-memory copy of the status; setStatus keeps it in step with the persisted
     * value, and broadcastError reads it when it sends an error.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String prefsName =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager";

    private static final String actionPrefix =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.";

    private static final String PREFS_KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACKTYPES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1608751624_076a8548e5_PlaylistManager() {
        super("Audioplayer_1608751624_076a8548e5_PlaylistManager");
    }

    /* lifecycle callbacks */

    @Override
    public void onCreate() {
        super.onCreate();

        // get a reference to the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running, loadTask holds the saver, so it is not marked cancelled; this
        // keeps a write from stopping partway.
        if (status != PlaylistStatus.SAVING) {
            if (loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
                loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (expandTask != null && (expandTask.isPending() || expandTask.isRunning()))
            expandTask.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is being cancelled
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs before the intent is queued, so a cancel can reach a task the
            // worker is running now instead of waiting behind it.
            if (Audioplayer_1608751624_076a8548e5_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // set a flag that indicates cancellation
                cancelled = true;

                if (loadTask != null)
                    loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

                if (expandTask != null)
                    expandTask.cancel();

                stopSelf();
            }
        }

        // The cancel intent is still handed to the superclass, so it is queued and later reaches
        // the empty ACTION_CANCEL branch of onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /* accessors */

    /**
     * Sets the current Playlist.
     *
     * @param playlist the playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1608751624_076a8548e5_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Gets the current Playlist.
     *
     * @return the current Playlist
     */
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1608751624_076a8548e5_PlaylistManager.currentPlaylist;
    }

    /* service internal helper methods */

    /**
     * Handle action in the provided background thread with the provided
     * parameters.
     * <p/>
     * The intent actions processed here are loading an old playlist from
     * internal storage, expanding a new one from resources and saving the
     * current playlist to internal storage. Cancellation is handled in
     * onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            // If the extra is missing, the maximum age defaults to 86,400,000 ms, which is one
            // day.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

            // to load the playlist, we need the playlist file name
            if (playlistFileName == null || "".equals(playlistFileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);

                broadcastError(playlistFileName, null);
                return;
            }

            // load the saved playlist
            Playlist playlist = loadPlaylist(playlistFileName, maxAge);

            // The cancelled flag is never cleared in this class, so after one cancel every later
            // load on this instance ends here.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }

            // a running task has been cancelled
            if ((loadTask != null) && (loadTask.isCancelled()) ||
                    (expandTask != null) && (expandTask.isCancelled())) {
                // The condition reads as (loadTask cancelled) or (expandTask cancelled), so a
                // cancelled expander from an earlier intent also ends a load here.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }

            // check if playlist loading has failed
            if (playlist != null) {
                // store the playlist for later use
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // A loaded playlist replaces the shared current playlist before the broadcast
                    // is sent, so receivers can read it through getCurrentPlaylist.
                    Audioplayer_1608751624_076a8548e5_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // notify that a fresh playlist could not be loaded
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
                // still LOADING when the loader reported a failure without throwing.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            Playlist playlist = null;

            setStatus(PlaylistStatus.EXPANDING);

            // Expanding needs a partial playlist already set as current, from a load or from
            // setCurrentPlaylist.
            Playlist partialPlaylist = currentPlaylist;
            if (partialPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, null);
                return;
            }

            String originalPlaylistId = partialPlaylist.id;
            // All four resource ids default to 0, which names no resource, so callers must pass
            // valid string-array ids.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId =
                    intent.getIntExtra(EXTRA_TRACKTYPES_RES_ID, 0);
            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            // A null file name passes this test, so doSave can be true; savePlaylist then rejects
            // the null name and broadcasts an ERROR_SAVING error.
            final boolean doSave =
                    !"".equals(playlistFileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, partialPlaylist.id);
                return;
            } else if (partialPlaylist != null) {
                Resources res = this.getResources();
                if (res != null) {
                    // The expander is stored in the field before the slow work starts, so a cancel
                    // from onStartCommand or onDestroy can reach it.
                    expandTask = new Playlist.PlaylistExpander(partialPlaylist.id,
                            partialPlaylist.name);
                    if (expandTask != null) {
                        String[] filesArray = res.getStringArray(filesResId);
                        String[] titlesArray = res.getStringArray(titlesResId);
                        String[] descArray = res.getStringArray(descriptionsResId);
                        String[] trackTypeArray = res.getStringArray(trackTypesResId);
                        // Carrying these fields over to the expander lets the built playlist keep
                        // the partial playlist's author, description, category and artwork.
                        expandTask.author = partialPlaylist.author;

                        // copy the existing playlist's data to the expander
                        expandTask.description = partialPlaylist.description;
                        expandTask.category = partialPlaylist.category;
                        expandTask.artwork = partialPlaylist.artwork;

                        // The four arrays are handed over as they are, and build() gives the
                        // finished playlist.
                        playlist = expandTask.expand(filesArray,
                                titlesArray,
                                descArray,
                                trackTypeArray).build();
                    }
                }
            }

            // This check runs after expand returns, so a cancel that arrives mid-expansion throws
            // away the built playlist and reports it under the original id.
            if (expandTask != null && expandTask.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                broadcastError(null, originalPlaylistId);
                return;
            }

            // check if playlist expanding has failed
            if (playlist != null) {
                // AudioService gets the partial playlist before the shared current playlist is
                // replaced by the built one.
                setStatus(PlaylistStatus.EXPANDED);

                // hand the partial playlist to the AudioService
                AudioService.onPlaylistExpanded(partialPlaylist);

                // store the playlist for later use
                if (playlist != null) {
                    // notify that a fresh playlist has been expanded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    Audioplayer_1608751624_076a8548e5_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // if requested, save the playlist
                if (doSave) {
                    // Saving runs on the same worker thread right after the expanded broadcast, so
                    // its SAVED or error broadcast follows the EXPANDED one.
                    savePlaylist(playlist, playlistFileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);

                broadcastError(null, originalPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = Audioplayer_1608751624_076a8548e5_PlaylistManager.currentPlaylist;
            final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);

            // If no playlist is current, savePlaylist fails and broadcasts an error.
            savePlaylist(playlist, playlistFileName);
        } else if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * Returns the playlist only when the stored copy is fresh; every other outcome returns null
     * and is recorded in the status.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // The time is taken before loading, so a slow read does not count toward the
                // file's age.
                long now = System.currentTimeMillis();

                loadTask.load(this, fileName);
                if (loadTask.isCancelled() || loadTask.hasFailed()) {
                    return null;
                }

                // reject data older than maxAge
                long staleness = now - loadTask.timestamp;
                // With maxAge 86,400,000 and a timestamp 90,000,000 ms old, the staleness exceeds
                // maxAge and the status becomes STALE. A timestamp in the future gives a negative
                // staleness and is also stale. A maxAge of 0 or less skips the check entirely.
                if (maxAge > 0 && (staleness < 0 || staleness > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // The Playlist object is built only for fresh data, and AudioService is told
                    // before FRESH is returned to the caller.
                    playlist = loadTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException extends IOException, so it must be caught first to give
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Both failure cases, bad input and a failed write, end at the ERROR_SAVING broadcast below;
     * success returns early after SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // without a Playlist or file name, saving fails
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);

            // Reusing the loadTask field with the SAVING status is what onDestroy checks before it
            // cancels the loader.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null)
                return;
            try {
                loadTask.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(fileName);
                return;
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Stuff service status into preferences.
     *
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set before the preference write, because broadcastError reads the field and
        // not the preferences.
        this.status = status;

        saveStatusValue(PREFS_KEY_STATUS, status);
    }

    private void saveStatusValue(String key, final PlaylistStatus status) {
        SharedPreferences prefs =
                getSharedPreferences(Audioplayer_1608751624_076a8548e5_PlaylistManager.prefsName,
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the next step on the
                // worker thread and readStatus sees it.
                editor.commit();
            }
        }
    }

    /* accessors for status of playlist */

    static PlaylistStatus readStatus(ContextWrapper context) {
        // When nothing has been stored yet, the result is UNKNOWN; in this class the key is
        // written only as status.name(), so valueOf maps it back.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(Audioplayer_1608751624_076a8548e5_PlaylistManager.prefsName,
                        Context.MODE_PRIVATE);
        String statusStr;
        if (prefs != null &&
                prefs.contains(PREFS_KEY_STATUS)) {
            statusStr =
                    prefs.getString(PREFS_KEY_STATUS,
                            PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading as well as saving, because an expansion can end with a save.
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // A status of EXPANDING also counts as saving here, since doSave can make the expander
        // write the playlist.
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /* Intent creators */

    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent =
                new Intent(ACTION_LOAD,
                        null,
                        context,
                        Audioplayer_1608751624_076a8548e5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so a load started from
        // this intent accepts a saved playlist of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    /* message broadcasters */

    private void broadcastSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The file name and id are added only when they are non-null, so receivers must allow for
     * either extra being absent.
     */
    private void broadcastError(String fileName, String id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at the time of sending, so callers must call setStatus before this
        // method.
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (id != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Every action and broadcast string above begins with this prefix, so receivers can match on
     * it; the extra keys use a different prefix.
     */
    public static String getActionPrefix() {
        return actionPrefix;
    }
}
