/*
 * Runs playlist loading, expansion and saving as queued background work, one request at a time,
 * and reports each outcome through local broadcasts. onHandleIntent sends each action to
 * loadPlaylist, the expansion block or savePlaylist. Every step records its PlaylistStatus in a
 * volatile field and in shared preferences, so other components can poll it through readStatus and
 * the is… helpers. The last loaded or expanded playlist lives in the static currentPlaylist, which
 * expansion and saving then read. A cancel request is caught in onStartCommand on the calling
 * thread and flags the running loader or expander.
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

/*
 * Expand playlists.
 * 
 * Load playlists.
 * 
 * Save playlists.
 * 
 * Keep the status of the current operation in the shared preferences.
 * 
 */

public class Audioplayer_1608750798_abe5f948c0_PlaylistManager extends IntentService
{
	// Action that can be called on this service to load the playlist
	private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.action.LOAD";
	
	// Extra parameter for the filename of the playlist to load.
	private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
	/**
	 * Age limit for a loaded file; a value of zero or less turns the check off in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// Action that can be called on this service to expand the playlist
	private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.action.EXPAND";

	// Action that can be called on this service to save the current playlist
	private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.action.SAVE";
	
	// Action that can be called on this service to cancel any load or expand operations
	private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.action.CANCEL";

	
	// Extra parameters for expanding a playlist
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * The four resource IDs name string arrays that are read in full and passed in matching order
	 * to PlaylistExpander.expand.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the FILENAME extra is not the empty string; savePlaylist then rejects a
	 * null or empty name.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Extra parameters of the broadcasts
	private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
	/**
	 * Carries the playlist's id field, and for an expansion the id of the new playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
	
	
	// Broadcast when playlist loaded successfully, including the extra values FILENAME and PLAYLIST_ID.
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	// Broadcast when playlist could not be loaded, including the extra values STATUS and FILENAME.
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	
	// Broadcast when the playlist is expanded successfully, including the extra value PLAYLIST_ID.
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	
	// Broadcast when an error occurred, including the STATUS and, where known, the FILENAME and the PLAYLIST_ID
	// of the affected playlist.
	public static final String BROADCAST_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.broadcast.ERROR";
	
	
	/**
	 * Sent by broadcastPlaylistSaved with the FILENAME extra after a save succeeds.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.broadcast.PLAYLIST_SAVED";



	/**
	 * Holds the loader of the current load or save; each call to loadPlaylist or savePlaylist
	 * replaces it. It is volatile because onStartCommand and onDestroy change its state from the
	 * main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel request and never cleared by the code shown, so it stays set for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirror of the last status written to preferences; broadcastError and the not-loaded
	 * broadcast read it, so setStatus must come before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Shared by all requests: a load or expansion stores its result here, and expand and save read
	 * it as their input.
	 */
	private static Playlist currentPlaylist;
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	private LocalBroadcastManager broadcastManager;

	/**
	 * The prefix plus "action.LOAD" gives exactly the ACTION_LOAD string, which createLoadIntent
	 * relies on.
	 */
	public static String getActionPrefix()
	{
		return "com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager.";
	}


	public Audioplayer_1608750798_abe5f948c0_PlaylistManager()
	{
		super("Audioplayer_1608750798_abe5f948c0_PlaylistManager");
	}


	@Override public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override public void onDestroy()
	{
		// While a save is in progress playlistFile is the saving loader, so it is left alone here
		// and the file write is not interrupted; an expansion is cancelled in every case.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null)
				if (playlistFile.isPending() || playlistFile.isRunning())
					playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null)
			if (playlistExpander.isPending() || playlistExpander.isRunning())
				playlistExpander.cancel();
		super.onDestroy();
	}


	/**
	 * Runs on the main thread as soon as an intent arrives, before the intent waits in the queue.
	 * A cancel can therefore reach a job that is already running, which onHandleIntent would only
	 * see after that job ends.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if (ACTION_CANCEL.equals(intent.getAction()))
			{
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				this.stopSelf();
			}
		}
		// The cancel intent still goes to the queue, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}


	
	@Override protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is 86,400,000 ms, one day, when the caller sets no limit.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);

				Playlist playlist = null;
				if ((filename != null) && (!"".equals(filename)))
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Cancellation is checked after loading, so a cancelled load reports
				// CANCELLED_LOADING even if a playlist was read.
				if ((cancelled) ||
						((playlistFile != null) && (playlistFile.isCancelled())) ||
						((playlistExpander != null) && (playlistExpander.isCancelled())))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					if (playlist != null)
					{
						if (playlist != null)
						{
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1608750798_abe5f948c0_PlaylistManager.currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						// The STATUS extra gives the reason set in loadPlaylist, such as
						// NOT_FOUND, STALE or ERROR_LOADING. If the loader failed without
						// throwing, it stays LOADING.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Takes a snapshot so that a change to currentPlaylist by another caller cannot
				// affect this expansion halfway through.
				final Playlist tmpPlaylist = currentPlaylist;	// Work on the current playlist.
				if (tmpPlaylist != null)
				{
					String playlistID = tmpPlaylist.id;
					// A missing extra gives 0, and getStringArray then fails for a resource ID
					// that does not exist.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
	
					if (cancelled)
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tmpPlaylist.id);
						return;
					}
					else
					{
						if (tmpPlaylist != null)
						{
							final Resources resources = this.getResources();
							if (resources != null)
							{
								// The new playlist expander uses the same playlistID as the current playlist.
								playlistExpander = new Playlist.PlaylistExpander(tmpPlaylist.id, tmpPlaylist.name);

								if (playlistExpander != null)
								{
									// Expand the playlist from the resource arrays.
									String[] filesArray = resources.getStringArray(filesResID);
									String[] titlesArray = resources.getStringArray(titlesResID);
									String[] descriptionsArray = resources.getStringArray(descriptionsResID);
									String[] trackTypesArray = resources.getStringArray(trackTypesResID);
									
									playlistExpander.description = tmpPlaylist.description;
									playlistExpander.author = tmpPlaylist.author;
									playlistExpander.artwork = tmpPlaylist.artwork;
									playlistExpander.category = tmpPlaylist.category;
									
									playlist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
								}
							}
						}
					}
					
					
					// Checked again here because onStartCommand may have cancelled the expander
					// while expand was running.
					if ((playlistExpander != null) && (playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else
					{
						if (playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the playlist as it was before expansion;
							// currentPlaylist is replaced with the expanded one only below.
							AudioService.onPlaylistExpanded(tmpPlaylist);
							if (playlist != null)
							{
								final Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audioplayer_1608750798_abe5f948c0_PlaylistManager.currentPlaylist = playlist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(expandedIntent);
							}
							if (saveAfterExpanding)
								savePlaylist(playlist, filename);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Always the current playlist is saved.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds right now, which may be null; savePlaylist
				// then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}


	/**
	 * Returns the playlist only when the file loads and is fresh enough, and returns null
	 * otherwise; the reason is left in status. Example: with a one-day limit and a file timestamp
	 * one hour old, fileAge is 3,600,000 and the status becomes FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null)
		{
			try
			{
				final long now = System.currentTimeMillis();

				// Load the playlist from local file.
				playlistFile.load(this, filename);

				if (! playlistFile.isCancelled() && ! playlistFile.hasFailed())
				{
					// Check the age of the file.
					long fileAge = ((long) now) - playlistFile.timestamp;
					// A negative age, meaning a timestamp later than now, counts as STALE unless
					// the check is turned off.
					if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs))
					{
						// File exists on device, but is not too old.
						// Load it.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// Notify file was too old.
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException because FileNotFoundException is its subclass;
				// otherwise a missing file would be reported as ERROR_LOADING.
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



	/**
	 * Every path that does not save sends an ERROR_SAVING broadcast, including a null playlist, an
	 * empty filename and an IOException during the write.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces any earlier loader with one that wraps the playlist to write. Together with
			// the SAVING status, this keeps onDestroy and onStartCommand acting on this object.
			playlistFile = new Playlist.PlaylistLoader(playlist);

			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e) { e.printStackTrace(); }
			}
			else
			{
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}




	/**
	 * Writes both the field and the stored copy, so code in this service and code in other
	 * components calling readStatus see the same value.
	 */
	private void setStatus(PlaylistStatus _status)
	{
		status = _status;
		saveStatusPref("STATUS", _status);
	}



	private void saveStatusPref(String key, PlaylistStatus _status)
	{
		// Must use the same name as readStatus.
		final SharedPreferences sp = this.getSharedPreferences("com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
		{
			final SharedPreferences.Editor spe = sp.edit();
			if (spe != null)
			{
				spe.putString(key, _status.name());
				// commit writes synchronously, so a readStatus call right after this returns sees
				// the new value.
				spe.commit();
			}
		}
	}



	/**
	 * Reads the status stored by saveStatusPref under key "STATUS" and returns UNKNOWN when
	 * nothing is stored yet; valueOf expects a name that saveStatusPref wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = context.getSharedPreferences("com.ixlerel.dev17714.app1085604.Audioplayer_1608750798_abe5f948c0.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
			if (sp.contains("STATUS"))
				status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}



	/**
	 * Depends on the stored status, so it reflects the last status set by any instance of this
	 * service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}



	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}



	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}





	/**
	 * Builds an explicit intent to this service with the age check turned off by a max age of 0,
	 * so a file of any age loads as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1608750798_abe5f948c0_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// Do not enforce

		return intent;
	}



	private void broadcastPlaylistSaved(String filename)
	{
		final Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
	}



	/**
	 * The STATUS extra is taken from the status field, so the caller sets the status first; null
	 * values for filename or playlistID are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(errorIntent);
	}
}
