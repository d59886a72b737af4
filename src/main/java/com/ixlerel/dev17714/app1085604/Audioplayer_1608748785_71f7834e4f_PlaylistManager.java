/*
 * Runs playlist loading, expansion from string-array resources, and saving one intent at a time on
 * the IntentService worker thread. Results go out as local broadcasts. The current playlist lives
 * in a static field that the static accessors share. Each status change is kept in a volatile
 * field and also written to SharedPreferences, so the static status checks can read it from any
 * context. Cancel intents are caught in onStartCommand on the main thread and set flags that the
 * worker checks after each long step. EXPAND and SAVE act on whatever playlist an earlier LOAD or
 * setLoadedPlaylist stored.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608748785_71f7834e4f_PlaylistManager extends IntentService
{
    /**
     * Besides prefixing actions and broadcasts, this string names the SharedPreferences file
     * holding the status, so changing it loses any status already persisted.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748785_71f7834e4f.PlaylistManager.";

    // Intent actions
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extras
    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";

    // Broadcast intent actions
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers registered in this
     * process see them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    // In-app local broadcast manager
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    // The current playlist
    private static Playlist loadedPlaylist;

    // Playlist file handler
    private volatile Playlist.PlaylistLoader playlistFile;

    // Playlist expander
    private volatile Playlist.PlaylistExpander expander;

    // Current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Cancelled flag
    private volatile boolean cancelled;

    public Audioplayer_1608748785_71f7834e4f_PlaylistManager()
    {
        super("Audioplayer_1608748785_71f7834e4f_PlaylistManager");
    }

    /**
     * The broadcast manager must exist before any intent is handled, because every result path
     * broadcasts through it.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader running while the status is SAVING is left alone, so a save in progress is not
     * flagged cancelled when the service stops. Loads and expansions still pending or running are
     * cancelled.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
        {
            playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the running work at
     * once instead of waiting behind it. The cancel intent is still passed to super and queued,
     * and onHandleIntent treats it as a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (playlistFile != null)
                {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService calls this on its single worker thread, so at most one load, expand or save
     * runs at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist freshLoadedPlaylist = null;

                // A null or empty name ends with ERROR_LOADING. When the name is null, the error
                // broadcast carries no file name extra.
                if (fileName == null || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist result = null;

                // Load the playlist
                result = loadPlaylist(fileName, maxAgeMilliSecs);

                // Cancellation is checked only after loadPlaylist returns. A cancel raised through
                // any of the three sources discards the result and reports CANCELLED_LOADING.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                    (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
                else if (result != null)
                {
                    freshLoadedPlaylist = result;
                }
                else
                {
                    // Couldn't load the playlist
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }

                // Broadcast that a new playlist has been loaded
                if (freshLoadedPlaylist != null)
                {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced only on a successful load, so a failed or
                    // stale load keeps the previous one.
                    loadedPlaylist = freshLoadedPlaylist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the static field, so the rest of the expansion works on one playlist
                // even if another thread replaces it.
                Playlist playlist = loadedPlaylist;

                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;

                // Each id defaults to 0 when absent. Callers must supply all four, since
                // getStringArray throws Resources.NotFoundException for an id that does not exist.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Only the empty string is rejected here. A null name with the flag set still
                // tries to save, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist result = null;

                // Checking the flag before reading resources skips all expansion work when a
                // cancel already arrived.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (playlist != null)
                {
                    Resources resources = getResources();

                    if (resources != null)
                    {
                        // Expand the playlist
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                        if (expander != null)
                        {
                            // Load resources
                            String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Expand the playlist
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.description = playlist.description;
                            expander.link = playlist.link;
                            Playlist expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                .build();
                            result = expandedPlaylist;
                        }
                    }
                }

                // A cancel during expand() throws away the built result instead of publishing it.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (result != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the playlist as it was before expansion. The shared
                    // field is switched to the expanded one just below.
                    AudioService.onPlaylistExpanded(playlist);

                    // Broadcast that a new playlist was expanded
                    if (result != null)
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = result;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Save the expanded playlist
                    if (saveAfterExpanding)
                    {
                        // Saving moves the status on from EXPANDED to SAVING, then to SAVED or
                        // ERROR_SAVING, and sends its own broadcast.
                        savePlaylist(result, fileName);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // Save the current playlist
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Nothing to do here.
                // This action is handled in the onStartCommand method.
            }
        }
    }

    /**
     * Returns a playlist only when the file is fresh enough, and null otherwise, with the reason
     * left in the status. Example: with maxAge 86,400,000 and a timestamp two days old, age is
     * 172,800,000, which exceeds the limit, so the status becomes STALE. A timestamp in the future
     * gives a negative age and is also stale unless maxAge is 0 or less.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs)
    {
        Playlist result = null;
        // The loader goes into the field before load() runs, so onStartCommand can mark it
        // cancelled while loading.
        playlistFile = new Playlist.PlaylistLoader();

        if (playlistFile != null)
        {
            try
            {
                // The time is taken before loading, so the time spent loading does not count
                // toward the file's age.
                long now = System.currentTimeMillis();

                // Initialize the file
                playlistFile.load(this, fileName);

                // Check for cancel
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                {
                    // Returning here leaves the status at LOADING, since no other status is set on
                    // this path.
                    return result;
                }

                long lastModified = playlistFile.timestamp;

                // Check how old the file is, if at all
                long age = now - lastModified;
                if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs))
                {
                    // Load the playlist from the file
                    result = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is told only about playlists that pass the age check.
                    AudioService.onPlaylistLoaded(result);
                }
                else
                {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Success returns early. A null playlist, a null or empty name, or an IOException all fall
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist != null && fileName != null && !"".equals(fileName))
        {
            // The status stays SAVING for the whole write, which is what keeps onDestroy from
            // flagging this loader cancelled.
            setStatus(PlaylistStatus.SAVING);

            // Create the file handler and write the playlist
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile == null)
            {
                return;
            }

            try
            {
                // Write the playlist to a file
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The static checks read the persisted status rather than the instance field, so they need no
     * service instance. If the process died mid-operation, they keep reporting the last written
     * state until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Every transition goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus value)
    {
        SharedPreferences sharedPrefs = getSharedPreferences(getActionPrefix(), Context.MODE_PRIVATE);

        if (sharedPrefs != null)
        {
            SharedPreferences.Editor spEditor = sharedPrefs.edit();

            if (spEditor != null)
            {
                spEditor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the stored status is in
                // place before any broadcast that follows.
                spEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored string is always written with
     * name(), which keeps valueOf from failing on it.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(getActionPrefix(), Context.MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
        {
            result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Lets callers seed the playlist that EXPAND and SAVE act on without running a LOAD.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1608748785_71f7834e4f_PlaylistManager.class);

        result.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 makes loadPlaylist accept the file no matter how old it is.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return result;
    }

    private void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is read when the broadcast is sent, so receivers see the error or cancel
     * state set just before the call. Null name or id extras are left out.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null)
        {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Also names the SharedPreferences file used by persistStatus and readStatus.
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
}
