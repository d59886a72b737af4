/*
 * Loads, expands and saves one shared playlist in the background, one queued request at a time,
 * and reports each outcome through local broadcasts. onHandleIntent picks a path by intent action:
 * loadPlaylist, building a larger playlist from four resource string arrays, or savePlaylist. Each
 * step records a PlaylistStatus in a volatile field and also in private shared preferences, so
 * other components can read it through getStatus and its helpers. The static currentPlaylist is
 * shared by every instance; it is replaced after a successful load or expand, and a save writes
 * whatever it holds. A cancel request is handled in onStartCommand on the main thread, which sets
 * a flag and cancels the active loader or expander so the worker thread sees it at its next check.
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

public class Audioplayer_1608749161_bc34d0f852_PlaylistManager extends IntentService {
    /**
     * Name of the shared-preferences file that holds the persisted status; getStatus reads the
     * same file from any ContextWrapper.
     */
    private static final String PREFS_KEY = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Actions handled by onHandleIntent; ACTION_CANCEL is also checked in onStartCommand before
     * the intent is queued.
     */
    public static final String ACTION_BASE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.action";
    public static final String ACTION_LOAD = ACTION_BASE + ".LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + ".SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + ".CANCEL";

    /**
     * Returns a fixed prefix that ends in a dot; unlike ACTION_BASE, it has no ".action" segment.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.";
    }

    public static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     */
    private static final String BROADCAST_BASE_ACTION = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE_ACTION + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE_ACTION + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE_ACTION + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE_ACTION + ".PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_BASE_ACTION + ".ERROR";

    /**
     * Static so it outlives each service instance: the next request may run on a new instance,
     * which still sees the last loaded or expanded playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy cancel these on the main thread while
     * onHandleIntent uses them on the worker thread. cancelled is set only by a cancel request and
     * is not cleared afterwards, so later requests handled by the same instance also see it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile boolean cancelled;

    public Audioplayer_1608749161_bc34d0f852_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super(Audioplayer_1608749161_bc34d0f852_PlaylistManager.class.getSimpleName());
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, so it must be set here before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is not marked cancelled, so the save is left to finish; the
        // expander is cancelled in every case if it is still pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a request
        // already being handled instead of waiting behind it. The cancel intent is still passed to
        // super and queued, and onHandleIntent then does nothing with it.
        if (intent != null) {
            final String action = intent.getAction();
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

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the limit is one day (86,400,000 ms); createLoadIntent passes 0,
                // which turns off the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Check if filename is valid
                if (filename == null || "".equals(filename)) {
                    // Null and empty names both end as ERROR_LOADING; broadcastError leaves out
                    // the filename extra when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loading because a cancel can arrive during the load;
                // playlistBuilder may be one left over from an earlier expand in this instance.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                // A null result comes from a stale, missing, unreadable or failed load;
                // EXTRA_STATUS carries whatever status was set last, which stays LOADING when the
                // loader failed without throwing.
                if (playlist == null) {
                    Intent msg = new Intent();
                    msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    msg.addCategory(Intent.CATEGORY_DEFAULT);
                    msg.putExtra(EXTRA_STATUS, status.name());
                    msg.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(msg);

                    return;
                }

                if (playlist != null) {
                    final Intent msg = new Intent();
                    msg.setAction(BROADCAST_PLAYLIST_LOADED);
                    msg.addCategory(Intent.CATEGORY_DEFAULT);

                    // Set before the broadcast so that receivers calling getCurrentPlaylist
                    // already see the new playlist.
                    currentPlaylist = playlist;

                    msg.putExtra(EXTRA_FILENAME, filename);
                    msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(msg);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String existingPlayListId = null;

                // This local copy hides the static field, so the whole expand works on one
                // snapshot even if the static field changes meanwhile.
                final Playlist currentPlaylist = Audioplayer_1608749161_bc34d0f852_PlaylistManager.currentPlaylist;
                boolean writeAfterExpanding = false;

                if (currentPlaylist != null) {
                    existingPlayListId = currentPlaylist.id;

                    // A missing id defaults to 0, and getStringArray(0) throws
                    // Resources.NotFoundException, which this method does not catch.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save flag is read only when the filename is not empty. A null filename
                    // still passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        writeAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Build the expanded playlist from the resource arrays
                    Playlist playlist = null;
                    // Catches a cancel that came in before the expander was created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        if (currentPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander takes the current playlist's id and name and copies
                                // its description, author, artwork and category, so the result
                                // keeps these and gets its tracks from the four resource arrays.
                                this.playlistBuilder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                                if (this.playlistBuilder != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    playlistBuilder.description = currentPlaylist.description;
                                    playlistBuilder.author = currentPlaylist.author;
                                    playlistBuilder.artwork = currentPlaylist.artwork;
                                    playlistBuilder.category = currentPlaylist.category;
                                    playlist = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Checked after build because onStartCommand or onDestroy can cancel the
                    // expander while expand runs.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, currentPlaylist.id);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the snapshot taken before expanding; the expanded
                        // playlist replaces the static field only in the next step.
                        AudioService.onPlaylistExpanded(currentPlaylist);

                        if (playlist != null) {
                            final Intent msg = new Intent();
                            msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);

                            Audioplayer_1608749161_bc34d0f852_PlaylistManager.currentPlaylist = playlist;

                            msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(msg);
                        }

                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVING, then to SAVED or ERROR_SAVING.
                        if (writeAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // existingPlayListId equals the snapshot's id here, so the error names the
                        // playlist that could not be expanded.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, existingPlayListId);
                    }
                } else {
                    // No playlist has been loaded yet, so the error carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves the static playlist as it stands; a null playlist or a missing filename
                // ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the load was not cancelled, did not fail and passes the age
     * check; in every other case it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The current time is read before load, so time spent loading does not add to the
                // computed age.
                final long currentMillisecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long ageMillisecs = currentMillisecs - playlistFile.timestamp;
                    // With a limit of 86,400,000 ms and a timestamp 90,000,000 ms old, the age
                    // exceeds the limit, so the status is STALE and null is returned. A timestamp
                    // later than now gives a negative age and is also stale. A limit of 0 or less
                    // skips the check.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told only about fresh playlists, before the caller sends
                        // the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND apart from other I/O errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A save needs a playlist and a non-empty filename; otherwise nothing is written.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Stored in playlistFile, so with status SAVING onDestroy leaves it alone, while a cancel
        // request still sets its state to CANCELLED.
        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here so the field and the persisted copy stay in step;
     * commit writes synchronously, so the value is stored before the next step runs.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS_KEY, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted value, which outlives the service; returns UNKNOWN when nothing was ever
     * written. valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Like the helpers around it, this reads the persisted status, so it works from any
     * ContextWrapper without a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds a LOAD request aimed at this service with a maximum age of 0, so the load skips the
     * age check and never ends as STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(Audioplayer_1608749161_bc34d0f852_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1608749161_bc34d0f852_PlaylistManager.class);
        intent.putExtra(Audioplayer_1608749161_bc34d0f852_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1608749161_bc34d0f852_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent msg = new Intent();
        msg.setAction(BROADCAST_PLAYLIST_SAVED);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(msg);
    }

    /**
     * Each error broadcast carries the current status name so receivers can tell which stage
     * failed; filename and id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent msg = new Intent();
        msg.setAction(BROADCAST_ERROR);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            msg.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(msg);
    }
}
