/*
 * Runs playlist work one intent at a time on an IntentService worker thread: it loads a playlist
 * file, expands the current playlist from four string-array resources (optionally saving the
 * result), or saves the current playlist. Each outcome is reported as a local broadcast. Cancel
 * intents are acted on in onStartCommand, on the main thread, so they can stop the loader or
 * expander of an intent that is still being handled. Each status change is kept both in a volatile
 * field and in private shared preferences, so static helpers can read it from any context. The
 * playlist in use lives in a static field that a successful load or expansion replaces.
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

public class Audioplayer_1608750964_da426eeea0_PlaylistManager extends IntentService
{
	public static String getActionPrefix()
	{
		return PLAYLIST_MANAGER_PACKAGE_PREFIX + ".PlaylistManager.";
	}
	
	private static final String PLAYLIST_MANAGER_PACKAGE_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0";
	private static final String PREFERENCES_KEY = PLAYLIST_MANAGER_PACKAGE_PREFIX + ".PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";
	/**
	 * Used only when a load intent has no max-age extra; 24 * 60 * 60 * 1000 = 86,400,000 ms,
	 * which fits in an int before widening to long.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000; // 1 day
	
	// Public interface:
	
	// Intent actions:
	public static final String PLAYLIST_ACTION_PREFIX = PLAYLIST_MANAGER_PACKAGE_PREFIX + ".PlaylistManager.action.";
	public static final String ACTION_LOAD = PLAYLIST_ACTION_PREFIX + "LOAD";
	public static final String ACTION_EXPAND = PLAYLIST_ACTION_PREFIX + "EXPAND";
	public static final String ACTION_SAVE = PLAYLIST_ACTION_PREFIX + "SAVE";
	public static final String ACTION_CANCEL = PLAYLIST_ACTION_PREFIX + "CANCEL";
	
	// Intent extra keys:
	public static final String PREFIX = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = PREFIX + "STATUS";
	
	// Intent broadcasts:
	public static final String PLAYLIST_BROADCAST_PREFIX = PLAYLIST_MANAGER_PACKAGE_PREFIX + ".PlaylistManager.broadcast.";
	public static final String PLAYLIST_LOADED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String PLAYLIST_EXPANDED_AND_SAVED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String PLAYLIST_MANAGER_ERROR = PLAYLIST_BROADCAST_PREFIX + "ERROR";
	
	/**
	 * The max age of 0 makes loadPlaylist skip the age check, so a load started this way accepts a
	 * saved playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608750964_da426eeea0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Written on the worker thread by setStatus and read on the main thread by onDestroy, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never cleared in this class, so later load and expand
	 * intents handled by the same instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Static, so it outlives each service instance and is shared with other components through the
	 * setter and getter.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1608750964_da426eeea0_PlaylistManager()
	{
		super("Audioplayer_1608750964_da426eeea0_PlaylistManager");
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
		// While saving, the loader wraps the playlist being written, so it is left alone; only the
		// expander is stopped.
		if (status != PlaylistStatus.SAVING)
		{
			if ((loader != null) && (loader.isRunning() || loader.isPending()))
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// onStartCommand runs before the intent is queued, so this reaches work already in
			// progress; the intent still goes to super and later arrives at onHandleIntent, where
			// it does nothing.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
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
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null)
					{
						// The status sent here is whatever loadPlaylist left: NOT_FOUND, STALE,
						// ERROR_LOADING, or still LOADING when the loader was cancelled or failed
						// without throwing.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					else
					{
						broadcastLoaded(filename, playlist);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Copied into a local so a setCurrentPlaylist call from another thread cannot swap
				// the source during expansion.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// The source id is reported as the playlist id on the error broadcasts below.
					final String folderUri = sourcePlaylist.id;
					// Missing extras default to 0, which is not a valid resource id, so callers
					// must pass all four array ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist;
					if (cancelled)
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						// Returning here skips the status and broadcast steps below, since they
						// were already done.
						return;
					}
					else
					{
						if (sourcePlaylist == null)
						{
							playlist = null;
						}
						else
						{
							Resources resources = getResources();
							if (resources == null)
								playlist = null;
							else
							{
								expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
								if (expander != null)
								{
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The expander starts with only the source id and name, so the
									// remaining metadata is copied across before expanding.
									expander.author = sourcePlaylist.author;
									expander.artwork = sourcePlaylist.artwork;
									expander.description = sourcePlaylist.description;
									expander.copyright = sourcePlaylist.copyright;
									playlist = expander.expand(files, titles, descriptions, trackTypes).build();
								}
								else
									playlist = null;
							}
						}
					}
					// The cancel check comes before the null check, so a cancelled expansion is
					// never reported as an error.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, folderUri);
					}
					else if (playlist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, folderUri);
					}
					else
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the source playlist; broadcastExpanded then replaces
						// currentPlaylist with the expanded one.
						AudioService.onPlaylistExpanded(sourcePlaylist);
						broadcastExpanded(playlist);
						// When saving follows, status goes EXPANDED, then SAVING, then SAVED or
						// ERROR_SAVING, and a second broadcast is sent.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever is current; if nothing is, savePlaylist broadcasts ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns the loaded playlist only when it is fresh enough; otherwise it returns null, with
	 * the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before load, so the age is measured from when loading started.
				long loadedTimestamp = System.currentTimeMillis();
				loader.load(this, filename);
				if ((loader.isCancelled()) || (loader.hasFailed()))
					playlist = null;
				else
				{
					long playlistAge = loadedTimestamp - loader.timestamp;
					// Example: with maxAgeMillis 86,400,000 and a file stamped one hour earlier,
					// the age is 3,600,000, so the playlist is FRESH. A stamp later than now gives
					// a negative age, which counts as STALE unless maxAgeMillis is 0 or less.
					if ((maxAgeMillis <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillis)))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);						
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get NOT_FOUND.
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
		if ((playlist != null) && (filename != null) && ! "".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so onDestroy sees this saving loader while status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException e) { e.printStackTrace(); }
		}
		// Reached for a null playlist, a null or empty filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		writeStatus(PREFERENCE_STATUS, newStatus);
	}
	
	private void writeStatus(String key, PlaylistStatus value)
	{
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (prefs != null)
		{
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null)
	    	{
	        	editor.putString(key, value.name());
	        	// commit writes synchronously, so readStatus in another component sees the new
	        	// status once setStatus returns.
	        	editor.commit();
	    	}
		}
	}
	
	/**
	 * Gives UNKNOWN when no status has been stored yet; stored values come only from writeStatus,
	 * which uses the enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (prefs != null)
			if (prefs.contains(PREFERENCE_STATUS))
				value = PlaylistStatus.valueOf(prefs.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		return value;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the stored status, not the instance field, so it works without a reference to the
	 * running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED_AND_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The static field is updated before sending so that receivers calling
			// getCurrentPlaylist get the expanded playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As in broadcastExpanded, the playlist becomes current before receivers are told.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastError(String filename, String folderUri)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_MANAGER_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status lets receivers tell a cancellation from an error and see which step it
		// happened in.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (folderUri != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, folderUri);
		broadcaster.sendBroadcast(intent);
	}
}
