/*
 * Runs playlist work one intent at a time on an IntentService worker thread and reports each
 * outcome as a local broadcast: LOAD reads a playlist file, EXPAND rebuilds the current playlist
 * from four string-array resources, and SAVE writes it. The loaded or expanded result is kept in
 * the static currentPlaylist, which EXPAND and SAVE read, so a LOAD or setCurrentPlaylist must
 * come first. Every status change is committed to SharedPreferences, so other components can query
 * progress through readStatus and the isX helpers. CANCEL is acted on in onStartCommand, on the
 * main thread, by flagging the running loader or expander.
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
 * Loads, expands and saves playlists in the background. <br>
 */
public class Audioplayer_1608750587_e9fcdfee6f_PlaylistManager extends IntentService {
    /**
     * Actions this service accepts; each starts with getActionPrefix().
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.action.CANCEL";

    /**
     * Local broadcasts it sends; ERROR and PLAYLIST_NOT_LOADED carry EXTRA_STATUS, the name of the
     * status at the time of sending.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * 86400000 ms is 24 hours, used only when a LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never cleared here, so once set, every later LOAD or EXPAND handled
     * by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /**
     * Static, so it outlives each short-lived service instance and can be read and set from other
     * classes.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Every action and broadcast name above starts with this prefix, but the extra keys do not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17714.app1085604.Audioplayer_1608750587_e9fcdfee6f.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any intent is handled, so broadcaster is set before the first send.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel any loading or expanding that is still running when the service is destroyed
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            // While SAVING, the loader is the one writing the file, so it is left to finish.
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents reach onHandleIntent only after earlier ones finish, so cancelling here, on the
        // main thread, is what lets CANCEL stop work that is already running. The intent is still
        // passed on to super and later reaches onHandleIntent, which ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            // Tell PlaylistLoader and PlaylistExpander to stop
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before the read so isLoadingOrExpanding reports it for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);

                final String fname = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent passes 0, which turns off the age check in loadPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                final Playlist playlist;
                // A null or empty name reports ERROR_LOADING, and a null name is left out of the
                // error broadcast.
                if (fname != null && !"".equals(fname)) {
                    playlist = loadPlaylist(fname, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fname, null);
                    return;
                }

                // Checked after loading, so a playlist that finished loading is still discarded if
                // any cancel arrived meanwhile. That includes an expander left cancelled by an
                // earlier EXPAND in this instance. currentPlaylist then stays as it was.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(fname, null);
                    return;
                }

                // The receiver learns why from EXTRA_STATUS: NOT_FOUND, STALE or ERROR_LOADING.
                // After a failed read the status is ERROR_LOADING.
                if (playlist == null) {
                    sendNotLoadedBroadcast(fname);
                } else {
                    // Playlist has been loaded, so keep it and broadcast its file name and ID
                    if (playlist != null) {
                        Intent localIntent = createLoadedIntent();
                        // currentPlaylist is replaced only on a successful load.
                        currentPlaylist = playlist;

                        localIntent.putExtra(EXTRA_FILENAME, fname);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcaster.sendBroadcast(localIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is read once, so a concurrent setCurrentPlaylist cannot change
                // the playlist partway through expansion.
                final Playlist playlistToExpand = currentPlaylist;

                String playlistId = null;
                Playlist expanded = null;
                Resources res;

                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.id;
                    // Callers must pass all four ids; a missing one defaults to 0, which is not a
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    final int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String fname = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a null name gives !"".equals(null), which is true, so autoSave can
                    // be true, but savePlaylist then rejects the null name and reports
                    // ERROR_SAVING.
                    final boolean autoSave = !"".equals(fname) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before expand runs, so
                            // onStartCommand and onDestroy can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                            if (expander != null) {
                                final String[] fileNames = res.getStringArray(fileNamesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                expander.author = playlistToExpand.author;
                                expander.description = playlistToExpand.description;
                                expander.category = playlistToExpand.category;
                                expander.artwork = playlistToExpand.artwork;

                                expanded = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel takes precedence over a finished expansion, whose result is
                    // discarded.
                    if (expander != null && expander.isCancelled()) {
                        // Expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is given the playlist as it was before expansion.
                        AudioService.onPlaylistExpanded(playlistToExpand);

                        if (expanded != null) {
                            Intent localIntent = createExpandedIntent();

                            // The expanded playlist replaces the current one, so a later SAVE
                            // writes it.
                            currentPlaylist = expanded;

                            localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                            broadcaster.sendBroadcast(localIntent);
                        }

                        if (autoSave) {
                            // The saved broadcast follows the expanded one, and the status moves
                            // on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(expanded, fname);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a file name
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // A null current playlist, or a null or empty name, ends as ERROR_SAVING.
                final Playlist playlistToSave = currentPlaylist;
                final String fname = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlistToSave, fname);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist;
        // The new loader replaces the field so a CANCEL arriving during load reaches it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the read, so the time spent loading does not count
                // toward the age.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);

                // Only use the playlist if loading was neither cancelled nor failed and it isn't too old
                if (loader.isCancelled() || loader.hasFailed()) {
                    // After a cancel, the status stays LOADING here, and the caller's cancel check
                    // then sets CANCELLED_LOADING.
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    playlist = null;
                } else {
                    final long age = now - loader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 25 hours old, age is 90000000,
                    // so the result is STALE. A timestamp in the future gives a negative age and
                    // is also STALE, while a maxAge of 0 or less accepts any age.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        } else {
            playlist = null;
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fname) {
        // success stays false for a null playlist, a null or empty name, or an IOException, and
        // any of these ends in one ERROR_SAVING broadcast.
        boolean success = false;
        if (playlist != null && fname != null && !"".equals(fname)) {
            setStatus(PlaylistStatus.SAVING);

            // The loader field now wraps the playlist being saved, and onDestroy leaves it alone
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fname);

                setStatus(PlaylistStatus.SAVED);

                success = true;
                sendSavedBroadcast(fname);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(fname, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds the status extra on broadcasts, while the stored copy is what other
        // components read.
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edits = prefs.edit();
            if (edits != null) {
                edits.putString(key, status.name());
                // commit writes synchronously, so a readStatus that follows on another thread sees
                // the new value.
                edits.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException for a
        // stored name that is not a PlaylistStatus constant, and setStatus only ever stores
        // constant names.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            final String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * These helpers read the committed status and not the field, so they work from any component
     * without a reference to this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String fname) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608750587_e9fcdfee6f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fname);
        // A max age of 0 makes loadPlaylist accept a saved copy of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private Intent createLoadedIntent() {
        return new Intent(ACTION_PLAYLIST_LOADED)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }

    private Intent createNotLoadedIntent() {
        return new Intent(ACTION_PLAYLIST_NOT_LOADED)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATUS, status.name());
    }

    private void sendNotLoadedBroadcast(String fname) {
        Intent localIntent = createNotLoadedIntent();
        localIntent.putExtra(EXTRA_FILENAME, fname);

        broadcaster.sendBroadcast(localIntent);
    }

    private Intent createExpandedIntent() {
        return new Intent(ACTION_PLAYLIST_EXPANDED)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }

    private Intent createSavedIntent() {
        return new Intent(ACTION_PLAYLIST_SAVED)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void sendSavedBroadcast(String fname) {
        Intent localIntent = createSavedIntent();
        localIntent.putExtra(EXTRA_FILENAME, fname);

        broadcaster.sendBroadcast(localIntent);
    }

    private Intent createErrorIntent() {
        return new Intent(ACTION_ERROR)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void sendErrorBroadcast(String fname, String playlistId) {
        // The status goes in first, and the file name and id are added only when they are
        // non-null.
        Intent localIntent = createErrorIntent()
                .putExtra(EXTRA_STATUS, status.name());
        if (fname != null) {
            localIntent.putExtra(EXTRA_FILENAME, fname);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(localIntent);
    }

    public Audioplayer_1608750587_e9fcdfee6f_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1608750587_e9fcdfee6f_PlaylistManager");
    }
}
