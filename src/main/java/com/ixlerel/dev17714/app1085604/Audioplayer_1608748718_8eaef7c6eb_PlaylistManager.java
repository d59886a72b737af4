/*
 * Runs playlist loading, expanding and saving as queued jobs of an IntentService, chosen by each
 * incoming intent's action. onHandleIntent takes one intent at a time on a worker thread and
 * either calls loadPlaylist, builds an expanded playlist from string-array resources, or calls
 * savePlaylist. Outcomes are recorded through setStatus in shared preferences and announced by
 * local broadcasts. The static currentPlaylist is shared with the rest of the app: expand and save
 * read it, and successful loads and expansions replace it. A CANCEL intent is handled in
 * onStartCommand on the main thread, so it can stop the loader or expander of a job that is
 * already running.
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

public class Audioplayer_1608748718_8eaef7c6eb_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager";

    /* ACTION_* are intended for use with startService(Intent) to invoke the service. */
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    /*
     * EXTRA_* are used with various ACTION_* intents.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";

    /* BROADCAST_* are sent to notify of PlaylistManager events
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
    /**
     * Set in onCreate, which the framework runs before any intent reaches onHandleIntent, so every
     * broadcast helper can use it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the last value given to setStatus. The worker thread writes it and onDestroy reads
     * it on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned on the worker thread and cancelled from the main thread in onStartCommand and
     * onDestroy; volatile makes the newest reference visible there.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared for this instance. LOAD checks it after
     * loading and EXPAND checks it before building.
     */
    private volatile boolean cancelled;

    /**
     * readStatus uses the same preference file name, so other components can read the status
     * without the service running.
     */
    private static final String PREF_NAME = ACTION_PREFIX;
    private static final String PARAM_STATUS = "STATUS";

    /**
     * Static so it outlives each short-lived service instance and can be reached through the
     * static accessors below.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1608748718_8eaef7c6eb_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1608748718_8eaef7c6eb_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; an expansion is always cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            // Cancelling a load means writing CANCELLED into the loader's state, as in
            // onStartCommand. Only a pending or running loader is touched.
            if (this.loader != null &&
                (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (this.expander != null &&
            (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker,
        // which is what lets a cancel reach a running job.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, so it later reaches onHandleIntent,
        // which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                // createLoadIntent passes 0 instead.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

                // A null or empty filename fails before any loader is created, with ERROR_LOADING
                // and no filename extra in the broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Any of the three cancel signals wins over the result. loadPlaylist may already
                // have set ERROR_LOADING for a cancelled loader; this replaces it with
                // CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // Reached when loadPlaylist returns null, so the status extra carries the
                    // reason: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastPlaylistNotLoaded(playlist, filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared playlist, so the rest of the expansion works on one
                // object even if currentPlaylist is replaced meanwhile.
                final Playlist sourcePlaylist = currentPlaylist;
                final String playlistId;
                final int filesResId;
                final int titlesResId;
                final int descriptionsResId;
                final int trackTypesResId;
                final int saveAfterExpandingFlag;
                final String filename;

                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = sourcePlaylist.id;
                }

                // Each id must name a string-array resource. A missing extra yields 0, and
                // getStringArray throws Resources.NotFoundException for it.
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // && binds tighter than ?:, so the flag is 1 only for a non-empty filename with
                // the save extra true. A null filename passes the empty test, and savePlaylist
                // then reports ERROR_SAVING.
                saveAfterExpandingFlag = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                        ? 1
                        : 0;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else if (sourcePlaylist != null) {
                    Resources r = getResources();
                    if (r != null) {
                        this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                        if (this.expander != null) {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] trackTypes = r.getStringArray(trackTypesResId);
                            this.expander.author = sourcePlaylist.author;
                            this.expander.artwork = sourcePlaylist.artwork;
                            this.expander.copyright = sourcePlaylist.copyright;
                            this.expander.link = sourcePlaylist.link;
                            // build is called on the expander that expand returns, not necessarily
                            // on this.expander.
                            Playlist.PlaylistExpander expander = this.expander.expand(files, titles, descriptions, trackTypes);
                            playlist = expander.build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                }
                else {
                    playlist = null;
                }

                // A cancel from onStartCommand during expand or build shows up here as
                // CANCELLED_EXPANDING, with the source playlist id attached.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the source playlist. The broadcast below then replaces
                    // currentPlaylist with the expanded one, before any save.
                    AudioService.onPlaylistExpanded(sourcePlaylist);
                    broadcastPlaylistExpanded(playlist);
                    if (saveAfterExpandingFlag == 1) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds when the job runs. savePlaylist reports
                // ERROR_SAVING when it is null.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        long now;
        long age;
        Playlist playlist = null;

        // Kept in a field so onStartCommand and onDestroy can cancel this load.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }

        try {
            // Taken before the load, so age is measured from the moment loading started.
            now = System.currentTimeMillis();
            this.loader.load(this, filename);
            // A loader cancelled or failed during load sets ERROR_LOADING and returns null.
            if (this.loader.isCancelled() || this.loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            } else {
                // For example, now 10,000 and timestamp 4,000 give age 6,000. With a maximum of
                // 5,000 the result is STALE and null. A timestamp later than now gives a negative
                // age, which is also STALE.
                age = now - this.loader.timestamp;
                // A non-positive maximum age accepts a playlist of any age.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only a fresh playlist is read out of the loader and returned. Every other
                    // path returns null.
                    playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The playlist is wrapped in a loader to use its save. this.loader now points at this
        // saver, which onDestroy leaves alone while the status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            // Success returns here. Only an IOException falls through to the error status and
            // broadcast below.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The status is also persisted, so the static readStatus helpers see it from any
        // component.
        saveStatus(PARAM_STATUS, status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                edit.putString(name, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows each setStatus call.
                edit.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PARAM_STATUS)) {
            // Only saveStatus writes this key, using name(), so valueOf gets back a constant. A
            // missing key leaves UNKNOWN.
            status = PlaylistStatus.valueOf(settings.getString(PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as busy here and in isBusySaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context packageContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 accepts a playlist of any age, because loadPlaylist only checks age
        // when the limit is positive.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Besides broadcasting, this replaces the shared playlist. It only happens for a
            // non-null playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(Playlist playlist, String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status that the load path set just before, telling receivers why nothing was
        // loaded.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // A successful expansion replaces the shared playlist here, before any
            // save-after-expanding.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the specific status first, so receivers can tell error, cancel and save
        // failures apart. The filename and id extras are added only when non-null.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        // The trailing dot makes this a prefix for the action strings and for the broadcast
        // strings, which are built from ACTION_PREFIX + ".broadcast".
        return ACTION_PREFIX + ".";
    }
}
