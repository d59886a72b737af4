/*
 * Runs playlist jobs one at a time on the service's worker thread: the Intent action picks loading
 * a playlist from a named file, building an expanded playlist from four string-array resources, or
 * saving the in-memory playlist to a file. One playlist is held in a static field shared by all
 * instances. It is replaced only after a successful load or expansion, and expansion reads it, so
 * something must load or set it first. Each step records a status in a volatile field and in
 * private shared preferences, where the static helpers read it back. Results go out as local
 * broadcasts carrying the filename, playlist id or status name, while cancel requests are acted on
 * in onStartCommand on the calling thread.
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
 * An {@link IntentService} subclass to load, expand and optionally save playlists. It also
 * maintains a single loaded playlist in memory.
 */
public class Audioplayer_1608747796_43d4e0243f_PlaylistManager extends IntentService {

    /**
     * The action and broadcast names below all begin with this text, and getActionPrefix exposes
     * it; the extra keys use a different prefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.";

    /**
     * Request actions. LOAD, EXPAND and SAVE are handled in onHandleIntent, while CANCEL takes
     * effect in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcasts, sent through LocalBroadcastManager with CATEGORY_DEFAULT. NOT_LOADED
     * means the load returned no playlist without being cancelled; ERROR covers the other failures
     * and cancellations.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager.broadcast.ERROR";

    /**
     * Keys used both on incoming request Intents and on outgoing broadcasts; FILENAME, PLAYLIST_ID
     * and STATUS appear in both directions.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it is shared by every instance and outlives a destroyed service within the same
     * process; setCurrentPlaylist is the only writer.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because these fields are written on the worker thread in onHandleIntent and read on
     * the main thread in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel request, and nothing clears it, so later loads and expansions on this
     * instance report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1608747796_43d4e0243f_PlaylistManager() {
        super("Audioplayer_1608747796_43d4e0243f_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1608747796_43d4e0243f_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so it must exist before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loadTask holds the loader that is writing the file (see savePlaylist), so
        // its state is left alone; a running expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if (loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
                loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here rather than in the worker queue, so the flag and task states change
            // while a long load or expansion is still running instead of after it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // stop loading playlist
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                // stop expanding playlist
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        // The super call queues every intent, CANCEL included, for onHandleIntent, which ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoading sees LOADING during the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename gives ERROR_LOADING; a null filename is left out of
                // the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // The cancel flag, the loader's state or an earlier expander's state all count as
                // a cancel. This local hides the field for the rest of the branch.
                boolean cancelled = this.cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled());
                if (cancelled) {
                    // This overrides any status loadPlaylist set, even FRESH, and the loaded
                    // playlist is not stored.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1608747796_43d4e0243f_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // The status comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING, or
                    // still LOADING when the loader reported failure without throwing.
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared playlist, which is expanded and then replaced.
                final Playlist currentPlaylist = loadedPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String pid = currentPlaylist.id;

                // All four ids go to Resources.getStringArray in expandPlaylist; an absent extra
                // yields 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(Audioplayer_1608747796_43d4e0243f_PlaylistManager.EXTRA_FILENAME);
                // A null filename passes this test, so with the save flag set, savePlaylist then
                // rejects it and reports ERROR_SAVING.
                final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(Audioplayer_1608747796_43d4e0243f_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist;
                // At this point cancelled still means the field, because the local of the same
                // name is declared further down.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    playlist = expandPlaylist(currentPlaylist, filesResId, titlesResId, descsResId, typesResId);
                }

                // From here the local hides the field, and only the expander's own state is
                // checked.
                boolean cancelled = expandTask != null && expandTask.isCancelled();
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pid);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the source playlist. The expanded one becomes current only
                    // in the lines that follow.
                    AudioService.onPlaylistExpanded(currentPlaylist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1608747796_43d4e0243f_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs after the EXPANDED broadcast and reports its own SAVED or
                    // ERROR broadcast.
                    if (doSave) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, pid);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none is loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = loadedPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the load succeeds and is fresh enough; every other case
     * returns null and leaves the reason in status. The field gets a new loader on each call, so a
     * cancel request targets the current load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask != null) {
            try {
                // Taken before loading, so time spent reading the file does not add to the age.
                long nowMillis = System.currentTimeMillis();
                loadTask.load(this, filename);
                boolean cancelled = loadTask.isCancelled();
                boolean error = loadTask.hasFailed();
                if (!cancelled && !error) {
                    long ageMillis = nowMillis - loadTask.timestamp;
                    // Example with maxAgeMillis 86400000: a timestamp two hours old gives
                    // ageMillis 7200000, so the playlist is FRESH. A timestamp later than now
                    // gives a negative age and is STALE.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        loadedPlaylist = loadTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loadedPlaylist);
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
        return loadedPlaylist;
    }

    /**
     * Returns null if resources are unavailable. The four arrays are passed to the expander in
     * files, titles, descriptions, types order.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descsResId, int typesResId) {
        Playlist expandedPlaylist = null;
        Resources resources = getResources();
        if (resources != null) {
            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (expandTask != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descsResId);
                String[] media = resources.getStringArray(typesResId);
                // Copied so the expanded playlist keeps the source's author, description,
                // category and artwork.
                expandTask.author = playlist.author;
                expandTask.description = playlist.description;
                expandTask.category = playlist.category;
                expandTask.artwork = playlist.artwork;
                expandedPlaylist = expandTask.expand(files, titles, descriptions, media).build();
            }
        }
        return expandedPlaylist;
    }

    /**
     * Replaces loadTask with a loader wrapping the playlist, which is why onDestroy leaves the
     * loader alone while SAVING. Success broadcasts SAVED; bad arguments or an IOException fall
     * through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again because after an expansion the status is EXPANDED, not SAVING.
            setStatus(PlaylistStatus.SAVING);
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask == null) {
                return;
            }
            try {
                loadTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field serves this instance's broadcasts; the preference serves readStatus for other
     * components. commit writes synchronously on the worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. Enum.valueOf throws IllegalArgumentException
     * if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as saving here as well.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Preference file and key shared by persistStatus and readStatus.
     */
    private static final String SETTINGS_FILE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608747796_43d4e0243f.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    static Intent createLoadIntent(Context context, String filename) {
        // Creates an Intent
        Intent intent = new Intent(Audioplayer_1608747796_43d4e0243f_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1608747796_43d4e0243f_PlaylistManager.class);
        intent.putExtra(Audioplayer_1608747796_43d4e0243f_PlaylistManager.EXTRA_FILENAME, filename);
        // A maximum age of 0 skips the staleness check, so any playlist the loader reads without
        // error is used.
        intent.putExtra(Audioplayer_1608747796_43d4e0243f_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Always carries the current status name, so callers set the status before calling this.
     * Filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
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
