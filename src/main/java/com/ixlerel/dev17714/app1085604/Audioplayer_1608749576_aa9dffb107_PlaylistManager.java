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
 * An {@link IntentService} subclass that manages {@link Playlist}s.
 *
 */

public class Audioplayer_1608749576_aa9dffb107_PlaylistManager
    extends IntentService
{
	
	/**
	 * The platform creates the service through this no-argument constructor. The name given to the
	 * superclass labels the worker thread that runs onHandleIntent.
	 */
	public Audioplayer_1608749576_aa9dffb107_PlaylistManager()
	{
		super("Audioplayer_1608749576_aa9dffb107_PlaylistManager");
	}
	
	/**
	 * The currently loaded {@link Playlist}.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * This is used to communicate status information via broadcasts.
	 */
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Used to load playlists.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;

	/**
	 * Used to expand playlists.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander = null;

	/**
	 * Indicates whether anything has been cancelled. This value is set when a cancel action is received.
	 */
    private volatile boolean cancelled = false;
	
	/**
	 * The current {@link PlaylistStatus} is stored in a member variable here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// ============================================================================
	//
	// CONSTANTS
	//
	// ============================================================================

	/**
	 * The action prefix for actions.
	 * 
	 * @return The action prefix.
	 */
	public static String getActionPrefix()
	{
		// Only the ACTION_ and BROADCAST_ constants start with this prefix. The EXTRA_ keys use a
		// shorter prefix without the class segment, so extra keys cannot be built from it.
		return "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.";
	}
	
	/**
	 * This extra carries the playlist id.
	 * 
	 * @hide
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * This extra carries the playlist file name without extension.
	 * 
	 * @hide
	 */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";

	/**
	 * This extra carries the maximum age for a playlist, specified in milliseconds.
	 * 
	 * @hide
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * This extra carries the "files" resource id needed for expanding playlists.
	 * 
	 * @hide
	 */
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * This extra carries the "titles" resource id needed for expanding playlists.
	 * 
	 * @hide
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * This extra carries the "descriptions" resource id needed for expanding playlists.
	 * 
	 * @hide
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * This extra carries the "track_types" resource id needed for expanding playlists.
	 * 
	 * @hide
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * This extra carries the save-after-expanding flag.
	 * 
	 * @hide
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * This extra carries a {@link PlaylistStatus} value as text (use status.name() to get the string).
	 * 
	 * @hide
	 */
	public static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
	
	/**
	 * This broadcast is sent whenever a {@link Playlist} was loaded successfully.
	 * 
	 * @hide
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * This broadcast is sent whenever the requested {@link Playlist} could not be loaded (for whatever reason).
	 * 
	 * @hide
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * This broadcast is sent whenever a {@link Playlist} was expanded successfully.
	 * 
	 * @hide
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * This broadcast is sent whenever a {@link Playlist} was saved successfully.
	 * 
	 * @hide
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * This broadcast is sent whenever a playlist operation completed with an error.
	 * 
	 * @hide
	 */
	public static final String BROADCAST_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.ERROR";
	
	/**
	 * In order to load a {@link Playlist} an {@link Intent} with this action should be sent to {@link Audioplayer_1608749576_aa9dffb107_PlaylistManager}.
	 * 
	 * @hide
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.LOAD";
	
	/**
	 * The action for "expand" requests.
	 * 
	 * @hide
	 */
	private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.EXPAND";
	
	/**
	 * The action for "save" requests.
	 * 
	 * @hide
	 */
	private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.SAVE";
	
	/**
	 * In order to cancel expanding this action is used.
	 * 
	 * @hide
	 */
	private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.CANCEL";

	/**
	 * The name of the shared preferences holding the status.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager";

	/**
	 * The key under which the status is stored.
	 */
	private static final String KEY_STATUS = "STATUS";
	
	// ============================================================================
	//
	// INTERNAL/UTILS
	//
	// ============================================================================	
	
	/**
	 * Set the "global" reference to the current {@link Playlist}.
	 * 
	 * @param playlist The playlist to store as the current playlist. 
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		// The field is static, so the playlist outlives each service instance. Every successful
		// load or expansion in onHandleIntent also replaces it.
		Audioplayer_1608749576_aa9dffb107_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Returns the current {@link Playlist} (if any). If no playlist has been loaded yet, it returns "null".
	 * 
	 * @return The current Playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		// This is null until a load or expansion has succeeded in this process, or after
		// setCurrentPlaylist(null).
		return Audioplayer_1608749576_aa9dffb107_PlaylistManager.currentPlaylist;
	}
	
	// ============================================================================
	//
	// OVERRIDES
	//
	// ============================================================================	
	
	/**
	 * The service is being created.
	 * 
	 * @hide
	 */
	@Override
	public void onCreate()
	{
		// ========= SUPER =========
		
		super.onCreate();
		
		// ========= WORK =========
		
		// Prepare the LocalBroadcastManager
        this.broadcaster = LocalBroadcastManager.getInstance(this);		
	}
	
	/**
	 * The PlaylistManager Service is being destroyed.
	 * 
	 * @hide
	 */
	@Override
	public void onDestroy()
	{
		// ========= WORK =========
		
		// Cancel a running load unless we are saving.
		if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null &&
				(this.playlistLoader.isRunning() || this.playlistLoader.isPending()))
		{
			// savePlaylist also keeps its writer in playlistLoader. The SAVING check stops a
			// running save from being marked cancelled when the service is destroyed.
			this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		// Unlike the loader, the expander is cancelled whatever the status is.
		if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending()))
		{
			this.playlistExpander.cancel();
		}
		
		// ========= INHERITED BEHAVIOR =========
		
		super.onDestroy();		
	}
	
	/**
	 * Handles the cancel action immediately; everything else is passed on to the worker thread.
	 * 
	 * @param intent The Intent supplied to {@link android.content.Context#startService}, may be null.
	 * @param flags Additional data about this start request.
	 * @param startId A unique integer representing this specific request to start.
	 *            
	 * @return The result of the inherited implementation.
	 * 
	 * @hide
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
	{
		// ========= PROCESS COMMAND =========
		
		if (intent != null)
		{
			// What will we do?
			final String action = intent.getAction();
			
			// Cancel must act here, on the main thread. onHandleIntent takes one intent at a time,
			// so a queued CANCEL would only be seen after the running load or expansion had
			// finished.
			if (Audioplayer_1608749576_aa9dffb107_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				// Quasi-service-global cancellation on user request
				onCancel();
			}
		}
		
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one
	 * Intent is processed at a time.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(Intent)}.
	 * 			  
	 * @hide
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// ========= COMMON DATA =========		

		// Get the action
		String action = intent != null ? intent.getAction() : null;		

		// ========= ACT! =========

		// Are we asked to load a playlist?
		if (Audioplayer_1608749576_aa9dffb107_PlaylistManager.ACTION_LOAD.equals(action))
		{
			// Set the status
			this.setStatus(PlaylistStatus.LOADING);
			
			// Extract the filename
			String filename = intent.getStringExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME);
			
			// Extract the maximum age for a playlist (specified in milliseconds)
			// Default is one day (= 24 * 60 * 60 * 1000)
			long maxAgeMs = intent.getLongExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
			
			// If we got no filename, complain.
			if (filename == null || "".equals(filename))
			{
				// Set the status
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				// Complain!
				broadcastError(filename, null);				
				// Do nothing
				return;
			}
			
			// Load the playlist
			Playlist playlist = this.loadPlaylist(filename, maxAgeMs);

			// Stop if anything got cancelled
			if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) ||
					(this.playlistExpander != null && this.playlistExpander.isCancelled()))
			{
				// Set status
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				// Complain!
				broadcastError(filename, null);				
				// We're done.
				return;
			}			
			
			// Did we get a playlist?
			if (playlist != null)
			{
				// Did we get something?
				if (playlist != null)
				{
					// Prepare the broadcast
					Intent broadcast = new Intent();
					// The playlist is stored globally before the broadcast is sent, so receivers
					// calling getCurrentPlaylist() get this playlist. The filename and id travel
					// as extras.
					broadcast.setAction(Audioplayer_1608749576_aa9dffb107_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
					// IntentFilter matching requires every category of the intent to appear in the
					// filter. Receivers must add CATEGORY_DEFAULT to their filter or they miss
					// this broadcast.
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// Add the playlist to the global storage
					Audioplayer_1608749576_aa9dffb107_PlaylistManager.currentPlaylist = playlist;

					// Include the filename
					broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME, filename);

					// Include the playlist id in the broadcast
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					// Now send the intent
					broadcaster.sendBroadcast(broadcast);
				}
				
				// We're done.
				return;		
			}
			else	// Everything failed. We got no playlist.
			// Build the broadcast
			{
				Intent broadcast = new Intent();
				// This is sent when no playlist came back and nothing was cancelled. Unlike
				// PLAYLIST_LOADED, it carries the status but no id.
				broadcast.setAction(Audioplayer_1608749576_aa9dffb107_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// The status is STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist. When
				// the loader reported failure without an exception, the status is still LOADING.
				broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_STATUS, status.name());
				broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME, filename);

				// Now send the intent
				broadcaster.sendBroadcast(broadcast);
			}
		}
		else
			// Are we asked to expand the current playlist?
			if (Audioplayer_1608749576_aa9dffb107_PlaylistManager.ACTION_EXPAND.equals(action))
			{
				// Set the status
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// We need to have a playlist of track names.
				Playlist xmlPlaylist = Audioplayer_1608749576_aa9dffb107_PlaylistManager.currentPlaylist;			
				
				// Don't expand without a playlist
				if (xmlPlaylist != null)
				{
					// Don't lose the id
					String id = xmlPlaylist.id;
					boolean saveAfterExpanding = false;

					// Get the data: resource ids
					int filesResId = intent.getIntExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					// Like filesResId, each id defaults to 0 when its extra is missing.
					// getStringArray(0) then throws Resources.NotFoundException, which is not
					// caught in this method.
					int titlesResId = intent.getIntExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

					// Get some more data
					String filename = intent.getStringExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME);
					// Only an empty filename turns the save flag off. A null filename passes, and
					// savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					// Prepare the result
					Playlist expandedPlaylist = null;

					// If we got a cancellation request we should not expand
					if (this.cancelled)
					{
						// Set the status
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Complain
						broadcastError(null, xmlPlaylist.id);
						// We're done.
						return;
					}
					else
					{
						// Get the resources
						Resources res = this.getResources();
						if (res != null)
						{
							// The expander is held in a field before build() runs so that
							// onCancel() on the main thread and onDestroy() can cancel it
							// mid-expansion. The result is checked through isCancelled() below.
							this.playlistExpander = new Playlist.PlaylistExpander(xmlPlaylist.id, xmlPlaylist.name);
							if (this.playlistExpander != null)
							{						
								// Get the info: files, titles, descriptions and track types
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// Fill the playlist
								Playlist.PlaylistExpander expander = this.playlistExpander;
								// The expanded playlist keeps the author, description, category
								// and artwork of the playlist it replaces.
								expander.author = xmlPlaylist.author;
								expander.description = xmlPlaylist.description;
								expander.category = xmlPlaylist.category;
								expander.artwork = xmlPlaylist.artwork;
								expandedPlaylist = expander
											.expand(files, titles, descriptions, trackTypes)
											.build();
							}
						}
					}	// cancelled

					// Don't complain on errors if the expansion was cancelled
					if (this.playlistExpander != null && this.playlistExpander.isCancelled())
					{
						// Set the status
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Complain
						broadcastError(null, id);
						
						// We're done.
						return;
					}						

					// Did we get something?
					if (expandedPlaylist != null)
					{
						// Phew! Success!
						this.setStatus(PlaylistStatus.EXPANDED);
						
						// Hand the replaced playlist to the AudioService
						AudioService.onPlaylistExpanded(xmlPlaylist);									
						
						// Broadcast if we can
						if (expandedPlaylist != null)
						{
							// Prepare the broadcast
							Intent broadcast = new Intent();
							// AudioService has already been handed the replaced playlist. The
							// expanded one becomes current before the broadcast, so receivers read
							// it through getCurrentPlaylist().
							broadcast.setAction(Audioplayer_1608749576_aa9dffb107_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Add the playlist to the global storage
							Audioplayer_1608749576_aa9dffb107_PlaylistManager.currentPlaylist = expandedPlaylist;

							// Include the playlist id in the broadcast
							broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							// Now send the intent
							broadcaster.sendBroadcast(broadcast);
						}

						// Should we save the playlist now?
						if (saveAfterExpanding)
						{
							// Use the class function
							savePlaylist(expandedPlaylist, filename);
							
							// We're done.
							return;
						}
					}
					else	// Everything failed. We got no playlist.
					{
						// Set status
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						// Complain
						broadcastError(null, id);
						
						// We're done.
						return;
					}
				}	// xmlPlaylist is null
				else
				{
					// Set status
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					// Complain
					broadcastError(null, null);
					
					// We're done.
					return;
				}
				
			}
			// Are we asked to save the current playlist?
			else if (Audioplayer_1608749576_aa9dffb107_PlaylistManager.ACTION_SAVE.equals(action))
			{
				// Set the status
				this.setStatus(PlaylistStatus.SAVING);
				// Get the data
				String filename = intent.getStringExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME);
				// Save!			
				savePlaylist(Audioplayer_1608749576_aa9dffb107_PlaylistManager.currentPlaylist, filename);
			}
			// Are we asked to cancel?
			else if (Audioplayer_1608749576_aa9dffb107_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand(Intent, int, int)
			}
	}
	
	// ============================================================================
	//
	// CALLBACK
	//
	// ============================================================================
	
	/**
	 * Should be called to cancel all the loader and expander tasks. This causes this service to terminate.
	 * 
	 * @hide
	 */
	private void onCancel()
	{
		// Store the user's intention
		this.cancelled = true;
		// Cancel the playlist loader (if any)
		if (this.playlistLoader != null)
		{
			// Writing the state lets loadPlaylist see isCancelled() once load() returns and skip
			// building the playlist. onHandleIntent then reports CANCELLED_LOADING.
			this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		// Cancel the expansion (if any)
		if (this.playlistExpander != null)
		{
			// This runs on the main thread while build() may still be running on the worker
			// thread.
			this.playlistExpander.cancel();
		}
		// Stop the service
		this.stopSelf();
	}

	// ============================================================================
	//
	// STATICS
	//
	// ============================================================================

	
	/**
	 * Loads the {@link Playlist} from local storage.
	 * 
	 * @param filename The file name of the playlist.
	 * @param maxAgeMs The maximum age for a {@link Playlist}, specified in milliseconds.
	 * 
	 * @return The loaded playlist or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs)
	{
		// Result
		Playlist playlist = null;

		// Create a new PlaylistLoader
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
		{
			// FileNotFoundException must be caught before IOException, of which it is a subclass.
			// In the other order the compiler rejects the second catch as unreachable.
			try
			{
				// The time is taken before loading, so a slow load does not age the playlist. With
				// the default maximum of 86,400,000 ms, a file last modified 25 hours (90,000,000
				// ms) earlier is STALE, and null is returned. A negative maximum accepts any age,
				// like zero.
				long now = System.currentTimeMillis();
				
				// A cancelled or failed load returns null without changing the status. The checks
				// below only skip building.
				playlistLoader.load(this, filename);

				// Did we get cancelled or did loading fail? No need to proceed any further
				if (
						(!playlistLoader.isCancelled()) &&
						(!playlistLoader.hasFailed()) 
					)
				{
					// Reference the playlist
					long playlistAge = now - playlistLoader.timestamp;
					// A positive maximum age rejects playlists that are too old or have a negative age; zero accepts any age.
					if (
							(maxAgeMs > 0) &&
							((playlistAge < 0) ||
							(playlistAge > maxAgeMs))
						)
					{
						// Set status						
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Build the playlist object
						playlist = playlistLoader.getPlaylist(this);
						// Set status
						this.setStatus(PlaylistStatus.FRESH);
						// Hand the loaded playlist to the AudioService
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Set status
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Any other I/O failure maps to ERROR_LOADING, and the caller sees only null.
				e.printStackTrace();
				// Set status
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Done
		return playlist;
	}
	
	/**
	 * Call to save a {@link Playlist}.
	 * 
	 * @param playlist The Playlist to save.
	 * @param filename The file name.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// This stays false for a null playlist, a null or empty filename, or a failed write. All
		// of these end in ERROR_SAVING and an error broadcast.
		boolean success = false;
		
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Set the status
			this.setStatus(PlaylistStatus.SAVING);
			// Store the playlist in local storage with the specified filename
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			// Did we succeed instantiating the Loader?
			if (playlistLoader != null)
			{
				// SAVED and its broadcast follow only when save() returns normally.
				try
				{
					// Save the playlist
					playlistLoader.save(this, filename);
					// Set status
					setStatus(PlaylistStatus.SAVED);
					// Broadcast
					broadcastSaved(filename);
					// Success
					success = true;
				}
				catch (IOException e)
				{
					// The failure is only logged here. success stays false, so the error path
					// below sets ERROR_SAVING.
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
		}
		
		// Complain on errors
		if (!success)
		{
			// Set status
			setStatus(PlaylistStatus.ERROR_SAVING);
			// Broadcast the error
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets {@link #status} and stores it for persistent storage.
	 * 
	 * @param status The new status.
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field is set first because broadcastError reads it for EXTRA_STATUS. Persisting the
		// value lets readStatus report the state without a reference to this instance.
		this.status = status;
		storeStatus(KEY_STATUS, status);
	}
	
	/**
	 * Writes an arbitrary status value to persistent storage as string. If you want to store the current {@link #status} value
	 * to persistent storage, use {@link #setStatus(PlaylistStatus)} instead.
	 * 
	 * @param key The key under which to store the value.
	 * @param status The {@link PlaylistStatus} value to write as a string.
	 */
	private void storeStatus(String key, PlaylistStatus status)
	{
		// Obtain the shared Preferences
        SharedPreferences sp = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // If we got them, edit them!
		if (sp != null)
		{
            SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				// Write the values to disk
				editor.putString(key, status.name());
				// commit() writes synchronously and blocks the calling thread. For every call in
				// this class, that is the worker thread of onHandleIntent.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status string from persistent storage and translates it into a {@link PlaylistStatus} value.
	 * 
	 * @param context The context to use in order to retrieve the status value from persistent storage.
	 * 
	 * @return The {@link PlaylistStatus} value or {@link PlaylistStatus#UNKNOWN} if the status could not be retrieved.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Default result
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// Read all values
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null)
		{
			// Only if we got the value we will read it!
			if (sp.contains(KEY_STATUS))
			{
				String sStatus = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// constant. Renaming or removing a PlaylistStatus constant therefore breaks
				// reading values written earlier.
				result = PlaylistStatus.valueOf(sStatus);
			}
		}
		
		// Done
		return result;
	}
	
	/**
	 * Use this function to find out if a playlist is currently being expanded or not
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		// This reads the persisted status, so callers need no reference to the running service.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Use this function to find out if a playlist is currently being loaded or expanded.
	 * 
	 * @param context The {@link ContextWrapper} to use for reading the status.
	 * 
	 * @return {@code true} if a playlist is currently being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		// Both comparisons use a single read, so they are judged against the same stored value.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Use this function to find out if a playlist is currently being saved or expanded.
	 * 
	 * @param context The {@link ContextWrapper} to use for reading the status.
	 * 
	 * @return {@code true} if a playlist is currently being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	// ============================================================================
	//
	// INTENT CREATION
	//
	// ============================================================================
	
	/**
	 * Creates an {@link Intent} to load a {@link Playlist} asynchronously.
	 * 
	 * @param context The {@link Context} to use to create the intent.
	 * @param filename The filename without extension.
	 * 
	 * @return An {@link Intent} to load a playlist.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// Now create the Intent and fill it.
		Intent result = new Intent(Audioplayer_1608749576_aa9dffb107_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1608749576_aa9dffb107_PlaylistManager.class);
		result.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME, filename);
		// A maximum age of zero accepts playlists of any age
		result.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)0);
		
		return result;
	}	
	
	// ============================================================================
	//
	// BROADCASTING
	//
	// ============================================================================
	
	/**
	 * Call to broadcast {@link #BROADCAST_PLAYLIST_SAVED}.
	 * 
	 * @param filename The filename without extension.
	 */
	private void broadcastSaved(String filename)
	{
		// Prepare the broadcast
		Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1608749576_aa9dffb107_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME, filename);

		// Now send the intent
		broadcaster.sendBroadcast(broadcast);					
	}
	
	/**
	 * Call to broadcast {@link #BROADCAST_ERROR}.
	 * 
	 * @param filename The filename for the operation (load / save). Null means no filename.
	 * @param playlistId The playlist id for the operation (expand). Null means no id.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Prepare the broadcast
		Intent broadcast = new Intent();
		// EXTRA_STATUS is taken from the status field. Callers must call setStatus with the
		// failure status before calling this.
		broadcast.setAction(Audioplayer_1608749576_aa9dffb107_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Include the error status
		broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_STATUS, status.name());
		
		// Include the filename, if known
		if (filename != null)
			broadcast.putExtra(Audioplayer_1608749576_aa9dffb107_PlaylistManager.EXTRA_FILENAME, filename);
		
		// Include the id, if known
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		// Now send the intent
		broadcaster.sendBroadcast(broadcast);					
	}
}
