/*
 * Loads, expands and saves playlists on the IntentService worker thread, reports each outcome with
 * local broadcasts, and records its progress as a status in private shared preferences. Callers
 * start it with an action intent. onHandleIntent dispatches LOAD, EXPAND or SAVE: loadPlaylist and
 * savePlaylist pass file work to a PlaylistLoader, and expansion uses a PlaylistExpander fed from
 * string-array resources. The static currentPlaylist is shared state: a successful load or expand
 * replaces it, and expand and save read it, so one of those must run before them. Cancel requests
 * arrive through onStartCommand on the main thread and set volatile flags that the worker checks
 * after each step.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev17714.app1085604.Playlist.PlaylistExpander;
import com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader;
import com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608748956_0fccaf3278_PlaylistManager extends IntentService
{
    /**
     * Request actions dispatched in onHandleIntent; each begins with the prefix returned by
     * getActionPrefix.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.action.CANCEL";

    /**
     * Result actions sent through LocalBroadcastManager, so only receivers registered with that
     * in-process manager get them.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions, so getActionPrefix does not match them.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Private preferences file; under PREF_STATUS it stores the name of the latest PlaylistStatus
     * constant.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistLoader playlistLoader;
    private volatile PlaylistExpander playlistExpander;
    
    /**
     * Static so the playlist survives between service instances, since an IntentService stops once
     * its queue is empty.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Only ever set to true, so once a cancel arrives, every later LOAD or EXPAND handled by this
     * same instance reports as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; the error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    
    public Audioplayer_1608748956_0fccaf3278_PlaylistManager()
    {
        // Names the worker thread that runs onHandleIntent.
        super("Audioplayer_1608748956_0fccaf3278_PlaylistManager");
    }
    
    /**
     * Lets other components install a playlist so EXPAND or SAVE can run without a LOAD first.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created here because every send happens in onHandleIntent, which runs only after
        // onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
        // A loader is left running while status is SAVING, so a write in progress is not marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING 
            && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
        {
            playlistLoader.state = LoadState.CANCELLED;
        }
        
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before the intent is queued, so cancellation reaches a running
        // load or expand at once instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            
            if (playlistLoader != null)
                playlistLoader.state = LoadState.CANCELLED; 
            
            if (playlistExpander != null)
                playlistExpander.cancel();
            
            stopSelf();
        }
        
        // The cancel intent is still queued; when onHandleIntent receives it, the CANCEL branch
        // does nothing.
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
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                
                // A missing or empty filename is rejected before any file access, with
                // ERROR_LOADING and no filename in the error broadcast.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
                else
                {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    
                    // Cancellation is checked after the load and overrides its result, so even a
                    // playlist that loaded is discarded and not installed.
                    if (cancelled 
                        || (playlistLoader != null && playlistLoader.isCancelled()) 
                        || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (playlist == null)
                    {
                        // A null playlist covers stale, not found, I/O error and failed loads;
                        // EXTRA_STATUS carries the status set by loadPlaylist so receivers can
                        // tell them apart.
                        final Intent outIntent = new Intent();
                        outIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        outIntent.putExtra(EXTRA_STATUS, status.name());
                        outIntent.putExtra(EXTRA_FILENAME, filename);
                        
                        broadcastManager.sendBroadcast(outIntent);
                    }
                    else if (playlist != null)
                    {
                        final Intent outIntent = new Intent();
                        outIntent.setAction(ACTION_PLAYLIST_LOADED);
                        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // The playlist is installed before the broadcast, so a receiver that calls
                        // getCurrentPlaylist sees the new one.
                        currentPlaylist = playlist;
                        outIntent.putExtra(EXTRA_FILENAME, filename);
                        outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        
                        broadcastManager.sendBroadcast(outIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                
                // Read once into a local, so a concurrent setCurrentPlaylist cannot swap the
                // playlist partway through expansion.
                final Playlist playlist = currentPlaylist;
                
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
                else
                {
                    final String playlistId = playlist.id;
                    // All four resource ids are required: 0 names no resource, and getStringArray
                    // throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Empty filename turns saving off. A null filename still passes this test,
                    // because !"".equals(null) is true, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    Playlist expandedPlaylist = null;
                    
                    // Checked before reading resources, so a cancel that came earlier skips the
                    // expansion work.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        final Resources res = getResources();
                        
                        if (res != null)
                        {
                            // A new expander for each request, kept in the field so onStartCommand
                            // or onDestroy can cancel it during expand.
                            playlistExpander = new PlaylistExpander(playlist.id, playlist.name); 
                                    
                            if (playlistExpander != null)
                            {
                                final String[] files     = res.getStringArray(filesResId);
                                final String[] titles    = res.getStringArray(titlesResId);
                                final String[] descs     = res.getStringArray(descriptionsResId);
                                final String[] trackTypes= res.getStringArray(trackTypesResId);
                                
                                // The constructor takes only id and name, so the other metadata is
                                // copied across by hand.
                                playlistExpander.description = playlist.description; 
                                playlistExpander.author = playlist.author;
                                playlistExpander.artwork = playlist.artwork; 
                                playlistExpander.link = playlist.link;
                                
                                // The four arrays are handed over in this order; the expander
                                // receives files, titles, descriptions and track types as separate
                                // arrays.
                                expandedPlaylist = playlistExpander.expand(files, titles, descs, trackTypes).build();
                            }
                        }
                    }
                    
                    // As with loading, a cancel overrides a finished result.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the playlist as it was before expansion;
                        // currentPlaylist is replaced with the expanded one just after.
                        AudioService.onPlaylistExpanded(playlist);
                        
                        if (expandedPlaylist != null)
                        {
                            final Intent outIntent = new Intent();
                            outIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            currentPlaylist = expandedPlaylist;
                            outIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            
                            broadcastManager.sendBroadcast(outIntent);
                        }
                        
                        // The save runs on the same worker thread after the EXPANDED broadcast, so
                        // its SAVED or error broadcast always comes after it.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else 
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If nothing has been loaded, expanded or set, currentPlaylist is null and
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns the playlist only when the load was not cancelled, did not fail and is fresh enough;
     * otherwise returns null and leaves the reason in status. After a cancel or failure, status
     * stays LOADING.
     */
    private Playlist loadPlaylist(String filename, final long maxAge)
    {
        Playlist playlist = null;
        playlistLoader = new PlaylistLoader();
        
        if (playlistLoader != null)
        {
            try
            {
                // Taken before load, so time spent reading the file does not add to the measured
                // age.
                final long modifiedTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
                {
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before now,
                    // ageDiff is 90000000, which is greater than maxAge, so the result is STALE; a
                    // timestamp later than now gives a negative ageDiff and is also STALE.
                    final long ageDiff = modifiedTime - playlistLoader.timestamp;

                    // a non-positive max age accepts any age
                    if (maxAge > 0 && (ageDiff < 0 || ageDiff > maxAge))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService is told only about fresh playlists; stale ones are never
                        // built.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // Must come before the IOException handler, because FileNotFoundException is a
                // subclass of it.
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
    
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        // Null playlist, null filename and empty filename all end in ERROR_SAVING, with the
        // filename echoed when present.
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in playlistLoader while status is SAVING, which is what makes onDestroy leave
            // it alone.
            playlistLoader = new PlaylistLoader(playlist);
            
            if (playlistLoader == null)
                return;
            
            try
            {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Sent only after save returns without throwing, so SAVED means the write
                // completed.
                sendSavedBroadcast(filename);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }
    
    private void setStatus(final PlaylistStatus status)
    {
        // The field is set first and then persisted, so the next broadcast and other components
        // reading the preferences agree.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }
    
    private void saveStatus(final String item, final PlaylistStatus status)
    {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        if (settings != null)
        {
            final Editor editor = settings.edit();
            
            if (editor != null)
            {
                editor.putString(item, status.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as setStatus returns; its result is not checked.
                editor.commit();
            }
        }
    }
    
    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
     * the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        
        if (settings != null && settings.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        
        return status;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as saving, since an EXPAND request can go on to save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Intent createLoadIntent(Context context, final String filename)
    {
        // Max age 0 takes the non-positive branch in loadPlaylist, so loads started from this
        // intent never report STALE.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608748956_0fccaf3278_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    }
    
    private void sendSavedBroadcast(final String filename)
    {
        final Intent outIntent = new Intent();
        outIntent.setAction(ACTION_PLAYLIST_SAVED);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        outIntent.putExtra(EXTRA_FILENAME, filename);
        
        broadcastManager.sendBroadcast(outIntent);
    }
    
    private void sendErrorBroadcast(final String filename, final String playlistId)
    {
        final Intent outIntent = new Intent();
        outIntent.setAction(ACTION_ERROR);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status as it is at send time, so callers set the status before calling this.
        outIntent.putExtra(EXTRA_STATUS, status.name());
        
        // Filename and playlist id are added only when known, so receivers must allow for either
        // extra being absent.
        if (filename != null)
            outIntent.putExtra(EXTRA_FILENAME, filename);
        
        if (playlistId != null)
            outIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        broadcastManager.sendBroadcast(outIntent);
    }
    
    public static String getActionPrefix()
    {
        // Matches every ACTION_ request and broadcast constant, so receivers can recognize this
        // service's actions by prefix.
        return "com.ixlerel.dev17714.app1085604.Audioplayer_1608748956_0fccaf3278.PlaylistManager.";
    }
}
