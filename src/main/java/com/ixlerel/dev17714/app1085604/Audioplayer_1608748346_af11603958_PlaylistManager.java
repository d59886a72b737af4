/*
 * Handles LOAD, EXPAND and SAVE requests for a playlist one at a time on the IntentService worker
 * thread. It keeps the latest loaded or expanded playlist in a static field and records each
 * step's status both in a volatile field and in SharedPreferences. Every outcome is announced as a
 * local broadcast. CANCEL is handled earlier, in onStartCommand on the main thread: it flags the
 * running loader or expander so that the job under way stops. EXPAND needs a playlist already
 * loaded, and rebuilds it from four string-array resources, optionally saving it afterwards.
 * Static helpers let other components read the saved status and build load intents.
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
 * Runs in the background loading, expanding or saving a playlist.
 */
public class Audioplayer_1608748346_af11603958_PlaylistManager extends IntentService {
    /**
     * Process-wide playlist that LOAD and EXPAND replace on success, and that EXPAND and SAVE read
     * from.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * The loader, expander and status are written on the worker thread and read on the main thread
     * by onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status;
    /**
     * Only ever set to true, so once a CANCEL arrives, every later intent handled by this instance
     * also sees it.
     */
    private volatile boolean cancelled;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1608748346_af11603958_PlaylistManager() {
        super("Audioplayer_1608748346_af11603958_PlaylistManager");
        // Each new instance starts at UNKNOWN; the stored preference changes only through
        // setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts go through LocalBroadcastManager, so only receivers in this process get them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is under way, a running or pending loader is stopped by writing CANCELLED
        // into its state directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect even while onHandleIntent is still busy with an earlier intent.
        if (intent != null && "com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed to super, so it is also queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
                // The max age defaults to 86400000 when the extra is missing. createLoadIntent
                // passes 0, which turns off the staleness check in loadPlaylist.
                long longExtra = intent.getLongExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                // A missing or empty file name fails at once with ERROR_LOADING, without creating
                // a loader.
                if (stringExtra == null || "".equals(stringExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, null);
                    return;
                }
                Playlist loaded = loadPlaylist(stringExtra, longExtra);
                // Cancellation is checked before the result is looked at, so a playlist that
                // loaded fully is still thrown away if a cancel arrived meanwhile.
                if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(stringExtra, null);
                    return;
                } else if (loaded != null) {
                    if (loaded != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The new playlist becomes current before the broadcast, so receivers that
                        // call getCurrentPlaylist see it.
                        currentPlaylist = loaded;
                        loadedIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", stringExtra);
                        loadedIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The status sent here is whatever loadPlaylist left. It is STALE, NOT_FOUND
                    // or ERROR_LOADING, or still LOADING when the loader reported failure without
                    // throwing.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    PlaylistStatus playlistStatus = status;
                    notLoadedIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS", playlistStatus.name());
                    notLoadedIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", stringExtra);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist expanded = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Works from a snapshot of the current playlist. With none loaded, it ends below
                // with ERROR_EXPANDING and an error carrying no file name or id.
                Playlist current = currentPlaylist;
                if (current != null) {
                    String id = current.id;
                    // A missing extra gives id 0, which is passed unchanged to getStringArray.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding;
                    // Saving needs the flag and a file name that isn't empty. A null name passes
                    // this test, but savePlaylist then rejects it with ERROR_SAVING.
                    if ((!"".equals(fileName)) && intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    } else {
                        saveAfterExpanding = false;
                    }
                    // Returns early on a cancel that came before any resource arrays were read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before expand runs, so
                            // onStartCommand and onDestroy can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(current.id, current.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander newExpander = expander;
                                // Carry the current playlist's properties over to the expanded one
                                newExpander.description = current.description;
                                newExpander.author = current.author;
                                newExpander.category = current.category;
                                newExpander.artwork = current.artwork;
                                // Expands from the four parallel arrays, then builds the new
                                // playlist.
                                expanded = newExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    } else {
                        expanded = null;
                    }
                    // The expander's own cancel flag decides here, and a cancelled expansion is
                    // reported even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist as it was before expansion; the field is
                        // replaced only after this call.
                        AudioService.onPlaylistExpanded(current);
                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expanded;
                            expandedIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The expanded playlist is saved, so the status moves on from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. A null playlist or file name ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME"));
            } else {
                "com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    /**
     * Loads a file through a new loader stored in the shared field, so cancels can reach it. It
     * returns the playlist only when the loader neither failed nor was cancelled and the saved
     * timestamp is fresh enough; otherwise it returns null and leaves a status. With maxAgeMillis
     * 86400000 and a timestamp 90000000 ms before the clock reading, the age is 90000000, which is
     * over the limit, so the status is STALE and the result is null.
     */
    private Playlist loadPlaylist(String str, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent reading the file doesn't add to
                // the age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, str);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = currentTimeMillis - loader.timestamp;
                    // A negative age, meaning a timestamp in the future, also counts as stale; a
                    // max age of 0 or less accepts any age.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException notFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes a playlist to the named file through a new loader that replaces the loader field. On
     * success it broadcasts PLAYLIST_SAVED and returns. Invalid arguments or an IOException fall
     * through to ERROR_SAVING and an error broadcast carrying the file name.
     */
    private void savePlaylist(Playlist playlist, String str) {
        if (playlist != null && str != null && !"".equals(str)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, str);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", str);
                    broadcastManager.sendBroadcast(intent);
                    return;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(str, null);
    }

    /**
     * Sets the in-memory status and also stores it, so other components can read it through
     * readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String str, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(str, playlistStatus.name());
                // commit writes synchronously, so the status is stored before the worker goes on.
                edit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored string that names no enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager", Context.MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit LOAD intent for this service with max age 0, so the file is accepted
     * however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.action.LOAD", null, context, Audioplayer_1608748346_af11603958_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", str);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Every error broadcast carries the current status name; the file name and playlist id are
     * added only when not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Prefix shared by every action and broadcast string this service uses.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17714.app1085604.Audioplayer_1608748346_af11603958.PlaylistManager.";
    }
}
