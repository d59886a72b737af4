/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. LOAD reads a file through
 * Playlist.PlaylistLoader and rejects it when it is older than the max age. On success it stores
 * the playlist in the static field that setPlaylist and getPlaylist share with other code. EXPAND
 * builds a full playlist from that stored one and four string-array resources, and can save it
 * afterwards; SAVE writes the stored playlist to a file, so either needs a LOAD or setPlaylist
 * first. Each stage writes a PlaylistStatus both to a field and to shared preferences, so the
 * static readStatus helpers can report progress to other components. A CANCEL intent is acted on
 * at once in onStartCommand on the main thread, by flagging whichever loader and expander the
 * worker may be running.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1608750425_2d12c52bc5_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is this prefix plus a suffix; getActionPrefix exposes it so
     * other code can build or match these names.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750425_2d12c52bc5.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750425_2d12c52bc5.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Set on the worker thread by loadPlaylist and savePlaylist and read on the main thread by
     * onStartCommand and onDestroy, hence volatile; it holds whichever loader was created last.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Created for each expansion and kept in a field, so a cancel on the main thread can reach the
     * expander while expand runs on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    /**
     * Static, so the playlist outlives each service instance; it is replaced only after a
     * successful load or expansion, and both EXPAND and SAVE read it.
     */
    private static Playlist playlist;

    /**
     * Mirrors the last value passed to setStatus; the broadcasts read it to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by a CANCEL intent on the main thread; onHandleIntent checks it after loading and before
     * expanding.
     */
    private volatile boolean cancelled;

    public Audioplayer_1608750425_2d12c52bc5_PlaylistManager()
    {
        super("Audioplayer_1608750425_2d12c52bc5_PlaylistManager");
    }

    static void setPlaylist(final Playlist playlist)
    {
        Audioplayer_1608750425_2d12c52bc5_PlaylistManager.playlist = playlist;
    }

    static Playlist getPlaylist()
    {
        return playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader created by savePlaylist is left alone while the status is SAVING, so destroying
        // the service does not mark a running save as cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId)
    {
        // Runs on the main thread before the intent is queued for the worker, so a cancel takes
        // effect while a load or expansion is still running rather than after it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Cancel loading and expanding
            cancelled = true;

            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

            if (expander != null)
                expander.cancel();

            stopSelf();
        }

        // The cancel intent is still passed on and queued; onHandleIntent has an empty branch for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // Obtain the expiration age (optional, defaults to 24 h)
                final long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A missing or empty filename skips loading and is reported as ERROR_LOADING
                // below.
                if (filename != null && !"".equals(filename))
                {
                    // Returns null on cancel, failure, stale cache, missing file or read error,
                    // with the reason left in status.
                    Playlist result = loadPlaylist(filename, maxAge);

                    // Checked before the result, so a load that finished around the time of a
                    // cancel is reported as CANCELLED_LOADING and the shared playlist is not
                    // replaced.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (result != null)
                    {
                        // Signal that the playlist was loaded
                        if (result != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            // The static field is updated before the broadcast, so receivers that
                            // call getPlaylist see the new playlist.
                            playlist = result;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent
                                    .putExtra(EXTRA_PLAYLIST_ID,
                                            result.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Signal that the playlist was NOT loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(
                                Intent.CATEGORY_DEFAULT);
                        // The status comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent
                                .putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once, so the whole expansion works on the same playlist even if setPlaylist
                // runs meanwhile.
                final Playlist unexpandedPlaylist = playlist;
                if (unexpandedPlaylist != null)
                {
                    final String id = unexpandedPlaylist.id;

                    // All four array IDs default to 0, which names no resource, so callers must
                    // supply every one or getStringArray throws Resources.NotFoundException.
                    final int filesResID = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename; a null filename passes this
                    // test, and savePlaylist then rejects it and broadcasts ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist result = null;
                    // A cancel that arrives before expansion starts returns here without creating
                    // an expander.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    }
                    else if (unexpandedPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field before expand is called, so onStartCommand or
                            // onDestroy can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(
                                    unexpandedPlaylist.id,
                                    unexpandedPlaylist.name);
                            if (expander != null)
                            {
                                String[] files = res
                                        .getStringArray(filesResID);
                                String[] titles = res
                                        .getStringArray(titlesResID);
                                String[] descriptions = res
                                        .getStringArray(descriptionsResID);
                                String[] trackTypes = res
                                        .getStringArray(trackTypesResID);
                                // The expanded playlist takes its id and name from the
                                // constructor and these fields from the unexpanded one.
                                expander.description = unexpandedPlaylist.description;
                                expander.artwork = unexpandedPlaylist.artwork;
                                expander.author = unexpandedPlaylist.author;
                                expander.category = unexpandedPlaylist.category;
                                result = expander.expand(files, titles,
                                        descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during expand takes priority over any result it built.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }

                    if (result != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the playlist as it was before expansion, not
                        // result.
                        AudioService.onPlaylistExpanded(unexpandedPlaylist);

                        // Signal that the playlist was expanded
                        if (result != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            playlist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    result.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs on the same worker thread right after the EXPANDED
                        // broadcast, so status moves on to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            // Save the expanded playlist
                            savePlaylist(result, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else
                {
                    // Nothing has been loaded or set, so there is no playlist id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static playlist holds; if it is null, or the filename is
                // missing or empty, savePlaylist reports ERROR_SAVING.
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Handled by onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, final long maxAge)
    {
        Playlist playlist = null;
        // Kept in the field so a cancel on the main thread can reach the load in progress.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Taken before loading, so the age is measured from the start of the request.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the loader reports cancelled without failing, status stays LOADING here, and
                // onHandleIntent turns it into CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Check for stale cache
                    final long age = now - loader.timestamp;
                    // A maxAge of 0 or less turns the check off, and a negative age (a timestamp
                    // in the future) counts as stale. With the default 86,400,000 ms, a timestamp
                    // 90,000,000 ms old gives STALE and a null result.
                    if (maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fe)
            {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;

        // For a null playlist or a missing or empty filename, nothing is written and the method
        // falls through to the error path.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader used for loading; onDestroy does not cancel it while status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    saved = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                return;
            }
        }

        // An IOException leaves saved false, which gives ERROR_SAVING and an error broadcast
        // carrying the filename.
        if (saved)
        {
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change is written both to the field and to shared preferences.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes before returning, on the worker thread, so the stored status is in
                // place before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * @return The current status of this PlaylistManager
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // Returns UNKNOWN when no status has been stored yet. The stored value outlives the
        // service instance, so it shows the last status written even after the service has
        // stopped.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));

        return result;
    }

    /**
     * These helpers read the persisted status, so any component with a context can query it
     * without binding to the service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates an intent for loading a playlist
     */
    static Intent createLoadIntent(Context context, final String filename)
    {
        // Explicit intent for this service; the filename must be non-empty, or the load ends in
        // ERROR_LOADING.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1608750425_2d12c52bc5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Disable cache expiration by using max age of 0
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void broadcastSaved(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status so receivers can tell which stage failed; the filename and
        // playlist id are added only when they are non-null.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

}
