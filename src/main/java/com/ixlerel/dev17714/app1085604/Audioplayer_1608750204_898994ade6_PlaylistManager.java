/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught in onStartCommand on the main thread so they can interrupt the
 * job in progress. A loaded or expanded playlist is kept in the static sharedPlaylist, which
 * expand and save read, so a load normally comes before an expand or a save. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, and the static getStatus
 * helpers read that from other components. Results and failures go out as local broadcasts
 * carrying the filename, the playlist id or the status name.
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

public class Audioplayer_1608750204_898994ade6_PlaylistManager extends IntentService {
    // Actions
    private static final String ACTION_LOAD = getActionPrefix()
            + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix()
            + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix()
            + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix()
            + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";

    /**
     * Set by a successful load or expand and read by expand and save; being static, it outlives
     * this service instance and is also reachable through the static accessors below.
     */
    private static Playlist sharedPlaylist = null;

    // Parameters
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Status
    private static final String STATUS = "STATUS";
    private static final String PREFS_INTERNAL =
            "com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager";
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";

    /**
     * Volatile because onHandleIntent runs on the worker thread, while onDestroy reads status and
     * onStartCommand touches loader, expander and cancelled on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // For loading and saving.
    private volatile Playlist.PlaylistLoader loader = null;

    // For expanding.
    private volatile Playlist.PlaylistExpander expander = null;

    // First set to true to exit service as soon as possible.
    private volatile boolean cancelled = false;

    // A simple event broadcast manager.
    private LocalBroadcastManager broadcastManager = null;

    public Audioplayer_1608750204_898994ade6_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audioplayer_1608750204_898994ade6_PlaylistManager");
    }

    static void setSharedPlaylist(final Playlist aPlaylist) {
        sharedPlaylist = aPlaylist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here, before any intent is handled, because every broadcast step uses it without
        // a null check.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * When the service is torn down, a pending or running load is marked cancelled and a pending
     * or running expansion is cancelled; the loader is left alone while status is SAVING, so a
     * save in progress is not flagged.
     */
    @Override
    public void onDestroy() {
        // Cancel loading/saving.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        // Cancel expanding.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
     * cancel can reach the loader or expander of the job already running; the cancel intent is
     * still passed to super and later ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // The flag is never reset, so later loads and expansions handled by this instance
                // are reported as CANCELLED_LOADING and CANCELLED_EXPANDING.
                cancelled = true;

                if (loader != null) {
                    // Cancel loading/saving
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    // Cancel expanding
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handle actions:
     * ACTION_LOAD
     * ACTION_EXPAND
     * ACTION_CANCEL
     * ACTION_SAVE
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 hours, when the extra is absent;
                // createLoadIntent always sets it to 0, which turns off the age check in
                // loadPlaylist.
                final long maxStale
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                Playlist loadedPlaylist;

                // A null or empty filename fails at once with ERROR_LOADING, and no loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    // fail
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxStale);

                    // Cancellation wins over any result: the shared flag, the loader state, or an
                    // expander left over from an earlier expand in this instance all turn the
                    // outcome into CANCELLED_LOADING and drop the loaded playlist.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (loadedPlaylist == null) {
                        // Broadcast not loaded.
                        final Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING if the loader failed, so receivers read
                        // it to tell these cases apart.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        if (loadedPlaylist != null) {
                            // Broadcast playlist loaded.
                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before the broadcast goes out, so a
                            // receiver that calls getSharedPlaylist sees the new one.
                            sharedPlaylist = loadedPlaylist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Take a local reference to the shared playlist for processing.
                final Playlist playlist = sharedPlaylist;
                // Working on a local copy of the reference means a later change to sharedPlaylist
                // does not affect this expansion; with nothing loaded, the expand fails with
                // ERROR_EXPANDING.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                Playlist expandedPlaylist = null;

                final String playlistId = playlist.id;

                // All four ids must name string-array resources, since each is passed straight to
                // getStringArray below.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving follows expansion only when the extra asks for it and the filename is not
                // empty; a null filename passes this test, and savePlaylist then records
                // ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename))
                        && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                // Checked once before the arrays are read, so a cancel that arrived earlier skips
                // the expansion entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Expand sharedPlaylist
                        expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.name);

                        // The expander is kept in the field rather than a local so that
                        // onStartCommand and onDestroy can cancel it while expand runs.
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                            final String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                            // Metadata is carried over from the loaded playlist to the
                            // expanded one.
                            expander.author = playlist.author;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expander.artwork = playlist.artwork;

                            // The four arrays go to expand together, and build yields the playlist
                            // that replaces sharedPlaylist on success.
                            expandedPlaylist = expander.expand(files, titles,
                                    descriptions, trackTypes).build();
                        }
                    }
                }

                // Check if expanding was cancelled.
                if (expander != null && expander.isCancelled()) {
                    // Cancellation is checked before the result, so a playlist built by a
                    // cancelled expander is never published.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // Status becomes EXPANDED before AudioService is notified and before the
                    // broadcast, so anyone reading getStatus at that point already sees the new
                    // state.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);

                    if (expandedPlaylist != null) {
                        // Broadcast playlist expanded.
                        final Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        sharedPlaylist = expandedPlaylist;

                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Runs after the expanded broadcast, moving status on to SAVING and then to
                    // SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // Reached when no playlist was built, for example when getResources returned
                    // null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the shared playlist holds; if nothing was loaded, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand;
            }
        }
    }

    /**
     * Loads playlist from disk using filename.
     *
     * @param filename      Filename of playlist to load.
     * @param maxAgeMillisecs Maximum age of playlist expressed in milliseconds.
     * @return Loaded playlist; otherwise null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        // Stored in the field so that a cancel or onDestroy can mark it CANCELLED while load runs.
        loader = new Playlist.PlaylistLoader();
        Playlist returnVal = null;

        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the load
                // began.
                long lastModifiedMillisecs = System.currentTimeMillis();

                loader.load(this, filename);

                // On cancel or failure, null is returned and status stays LOADING; onHandleIntent
                // then reports a cancel as CANCELLED_LOADING and a failure as not loaded.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // loader.load canceled
                } else {
                    // Load was not cancelled; continue...
                    final long staleMillisecs
                            = lastModifiedMillisecs - loader.timestamp;
                    // A non-positive max age accepts any file; otherwise the age must lie between
                    // 0 and the max. With the 86400000 ms default, a file stamped 3 hours ago has
                    // age 10800000 and is FRESH, one stamped 25 hours ago is STALE and null is
                    // returned, and a timestamp later than now gives a negative age and is also
                    // STALE.
                    if (maxAgeMillisecs <= 0 || (staleMillisecs >= 0
                            && staleMillisecs <= maxAgeMillisecs)) {
                        returnVal = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(returnVal);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return returnVal;
    }

    private void savePlaylist(final Playlist aPlaylist, final String filename) {
        // A missing playlist or a null or empty filename is reported as ERROR_SAVING without
        // touching the loader.
        if (aPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            // Set again here because the expand path reaches this method without having set
            // SAVING.
            setStatus(PlaylistStatus.SAVING);

            // Replacing the loader makes the save visible to onDestroy, which skips it because
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(aPlaylist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }

    /**
     * Keeps the field and the stored preference in step: the field feeds the status extra in
     * broadcasts, and the preference feeds getStatus.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS, newStatus);
    }

    private void putStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_INTERNAL,
                MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the caller moves
                // on.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until a status has been stored. The stored value stays after the service
     * stops, so this method and the helpers below report the last recorded state, not whether the
     * service is running.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus returnVal = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_INTERNAL,
                MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // Only putStatus writes this key, and always with an enum name, so valueOf can map it
            // back.
            returnVal = PlaylistStatus.valueOf(
                    prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return returnVal;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);

        return (st == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);

        return ((st == PlaylistStatus.LOADING)
                || (st == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);

        return ((st == PlaylistStatus.SAVING)
                || (st == PlaylistStatus.EXPANDING));
    }

    /**
     * The max age is 0, so a load started through this intent never fails the staleness check.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1608750204_898994ade6_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void sendSavedBroadcast(final String filename) {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendErrorBroadcast(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status name travels with every error so receivers can tell, for example,
        // CANCELLED_LOADING from ERROR_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        // Filename and playlist id are added only when known; the expand paths pass a null
        // filename, and the load and save paths pass a null id.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Static because the constants above call it during class initialisation; the extra keys use
     * their own, separate prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.";
    }
}
