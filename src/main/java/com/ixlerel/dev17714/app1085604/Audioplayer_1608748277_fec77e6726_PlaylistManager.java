/*
 * Loads, expands and saves a playlist on the service's worker thread, keeping the latest result in
 * a static field and reporting each outcome through local broadcasts. Load reads a file through a
 * PlaylistLoader and checks its age before publishing it. Expand builds a new playlist from the
 * current one plus four string-array resources, and can save it afterwards. Save writes the
 * current playlist. A cancel request is acted on in onStartCommand, which sets a flag and cancels
 * the loader or expander that the worker checks. Every status change is also written to a
 * preference file, so the static helpers can read the status from any context.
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

public class Audioplayer_1608748277_fec77e6726_PlaylistManager extends IntentService {

    /**
     * Shared by the action and broadcast names, and returned by getActionPrefix so receivers can
     * build matching filters.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * These keys are read from incoming intents and also reused as extras on outgoing broadcasts
     * (filename, status, playlist id).
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * setStatus writes the status name under STATUS_PREF_STATUS in this file, and getStatus reads
     * it back, so the value outlives this service instance.
     */
    private static final String STATUS_PREF_FILE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager";
    private static final String STATUS_PREF_STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread; playlistFile is reassigned for both loading and saving.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever assigned true, so once a cancel arrives, any later intent this instance handles
     * also sees it.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1608748277_fec77e6726_PlaylistManager() {
        super("Audioplayer_1608748277_fec77e6726_PlaylistManager");
    }

    /**
     * Static, so it is shared across service instances and with callers of setPlaylist and
     * getPlaylist; a successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;

    static void setPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, playlistFile holds the saver, so it is not marked cancelled; otherwise a
        // pending or running load is stopped.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning())
                playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning())
                playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here rather than in onHandleIntent, because the worker thread is busy with
            // the current intent and would reach this one only afterwards; flipping the loader
            // state and cancelling the expander lets the running work see it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still queued by super, and onHandleIntent ignores it when it
        // arrives.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms (24 hours) when the extra is absent; createLoadIntent
                // passes 0, which turns off the age check in loadPlaylist.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                Playlist localPlaylist = loadPlaylist(filename, maxAgeMillis);
                // The result is published only if no cancel came through the flag, the loader or
                // the expander; any of the three leads to CANCELLED_LOADING.
                if (!cancelled &&
                    (playlistFile == null || !playlistFile.isCancelled()) &&
                    (playlistExpander == null || !playlistExpander.isCancelled())) {

                    if (localPlaylist != null) {
                        if (localPlaylist != null) {
                            // send broadcast with loaded playlist id
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast is sent, so a receiver that calls
                            // getPlaylist gets the new playlist.
                            currentPlaylist = localPlaylist;
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
                            broadcastManager.sendBroadcast(bcastIntent);
                        }
                    } else {
                        // send broadcast with error
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here was set by loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(bcastIntent);
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist localPlaylist;
                // Read into a local once, so a concurrent setPlaylist can't swap the source
                // playlist partway through the expansion.
                Playlist loadedPlaylist = currentPlaylist;
                String loadedPlaylistId = null;
                if (loadedPlaylist != null) {
                    loadedPlaylistId = loadedPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                // A missing extra yields id 0, which getStringArray rejects with
                // Resources.NotFoundException, so callers must supply all four ids.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename disables saving; a null filename passes this test, but
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // expand file entries into a new playlist
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, loadedPlaylist.id);
                    return;
                } else {
                    if (loadedPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander takes the source id and name; title, author,
                            // description and artwork are copied onto it below.
                            playlistExpander = new Playlist.PlaylistExpander(
                                loadedPlaylist.id,
                                loadedPlaylist.name
                            );
                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.title = loadedPlaylist.title;
                                playlistExpander.author = loadedPlaylist.author;
                                playlistExpander.description = loadedPlaylist.description;
                                playlistExpander.artwork = loadedPlaylist.artwork;
                                // The four arrays are passed as parallel lists of file, title,
                                // description and track type, and build() yields the new playlist.
                                localPlaylist =
                                    playlistExpander.expand(files, titles, descriptions, trackTypes)
                                    .build();
                            } else {
                                localPlaylist = null;
                            }
                        } else {
                            localPlaylist = null;
                        }
                    } else {
                        // this should never happen at this point
                        localPlaylist = null;
                    }
                }

                // Cancellation is checked first, so a cancel during expansion reports
                // CANCELLED_EXPANDING even if a playlist was built.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, loadedPlaylistId);
                } else if (localPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the source playlist, not the expanded one.
                    AudioService.onPlaylistExpanded(loadedPlaylist);
                    if (localPlaylist != null) {
                        // send broadcast with expanded playlist id
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = localPlaylist;
                        bcastIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
                        broadcastManager.sendBroadcast(bcastIntent);
                    }
                    // Runs on the same worker thread after the EXPANDED broadcast, so a SAVED or
                    // error broadcast follows it.
                    if (saveAfterExpanding) {
                        savePlaylist(localPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, loadedPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or empty filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded and is fresh; in every other case it returns
     * null with the status set to explain why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Taken before load, so time spent reading the file does not count toward the
                // playlist's age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancel returns with status at LOADING; a failure sets ERROR_LOADING first.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (!playlistFile.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // Example: now=1,000,000 and timestamp=900,000 give age 100,000, which is fresh
                // under the 86,400,000 default; a timestamp later than now gives a negative age,
                // which counts as stale.
                final long age = now - playlistFile.timestamp;
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    loadedPlaylist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                }
            } catch (FileNotFoundException ex) {
                // This catch must stay above the IOException catch because FileNotFoundException
                // is a subclass and would otherwise never be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Every path that does not return after a successful save falls through to ERROR_SAVING and an
     * error broadcast: a null playlist, a null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist localPlaylist, String filename) {
        if (localPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The saver is stored in playlistFile while the status is SAVING, which is what makes
            // onDestroy leave it running.
            playlistFile = new Playlist.PlaylistLoader(localPlaylist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Keeps the in-memory field, which error broadcasts read, and the persisted value, which the
     * static helpers read, in step.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(STATUS_PREF_STATUS, s);
    }

    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences sp = getSharedPreferences(STATUS_PREF_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(key, s.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the matching broadcast goes out.
                ed.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(STATUS_PREF_FILE, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS_PREF_STATUS)) {
            s = PlaylistStatus.valueOf(sp.getString(STATUS_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted status, so it reflects the last state any instance wrote, even after the
     * service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        final PlaylistStatus s = getStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        final PlaylistStatus s = getStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Max age 0 disables the staleness check, so any file that loads is treated as FRESH.
     */
    static Intent createLoadIntent(Context cw, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, cw, Audioplayer_1608748277_fec77e6726_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void sendSavedBroadcast(String filename) {
        // send broadcast with saved playlist
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * The status goes in as it stands now, so callers set it before sending; filename and playlist
     * id are added only when not null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        // send broadcast with error
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) bcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(bcastIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
