/*
 * An IntentService that loads playlists from storage, expands the current playlist from
 * string-array resources, and saves playlists, one queued intent at a time on its worker thread.
 * CANCEL requests are caught in onStartCommand on the main thread so they can reach a task that is
 * already running. Each step records a PlaylistStatus in a field and in SharedPreferences, so the
 * static getStatus helpers can read it without a service instance. The static currentPlaylist
 * links the actions: a successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it. Results
 * go out as local broadcasts: loaded, not loaded, expanded, saved or error.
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
 * An {@link IntentService} subclass for loading, expanding and saving
 * playlists on a separate handler thread.
 */
public class Audioplayer_1608749920_efa051ce87_PlaylistManager extends IntentService {
	/**
	 * Set by a CANCEL intent on the main thread and read on the worker thread, hence volatile;
	 * nothing here resets it, so it stays true for the rest of this service instance's life.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Written on the worker thread but cancelled from onStartCommand and onDestroy on the main
	 * thread, so volatile makes the newest task visible there.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Broadcasts carry this value's name, so broadcastError must come after the matching setStatus
	 * call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Assigned in onCreate, which runs before any intent reaches onStartCommand or onHandleIntent.
	 */
	private LocalBroadcastManager broadcastManager;
	
	// The current playlist
	//
	private static Playlist currentPlaylist;
	
	/**
	 * Constructor
	 */
	public Audioplayer_1608749920_efa051ce87_PlaylistManager() {
		// The name passed to super names the IntentService worker thread.
		super("Audioplayer_1608749920_efa051ce87_PlaylistManager");
	}
	
	/**
	 * Set current Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Get current Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancel currently running background task which is safe to cancel
		//
		if (this.status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isPending() || playlistLoader.isRunning()) {
					// Set load state to CANCELLED
					//
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel background task if intent is of type CANCEL
		//
		if (intent != null) {
			// IntentService runs queued intents one by one, so a CANCEL queued behind a running
			// LOAD would only be seen after it ended; checking here lets it reach the running
			// loader or expander at once.
			if (
					"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.CANCEL"
					.equals(intent.getAction())
				) {
				cancelled = true;
				if (playlistLoader != null) {
					// Set load state to CANCELLED
					//
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service also leads to onDestroy, which repeats the cancellation
				// checks.
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still queued for onHandleIntent, which does nothing
		// for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Handle an intent representing a background task to be done.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Get intent action
		//
		if (intent != null) {
			final String action = intent.getAction();
			// Load playlist from device storage using filename
			//
			if (
					"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.LOAD"
					.equals(action)
				) {
				setStatus(PlaylistStatus.LOADING);
				Intent broadcast = null;
				String filename =
						intent.getStringExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
				// Without the extra the limit is 86400000 ms, one day; createLoadIntent puts 0,
				// which turns the age check in loadPlaylist off.
				long maxAgeMillisecs = intent.getLongExtra(
							"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS",
							86400000L
						);
				// A null or empty filename ends the load with ERROR_LOADING; a null filename is
				// left out of the error broadcast.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist resultPlaylist =
							loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loading, so a cancel that arrives while loading discards even a
				// playlist that loaded; the expander check also catches an expander left cancelled
				// by an earlier request.
				if (
						isCancelled() ||
						this.playlistLoader != null &&
							this.playlistLoader.isCancelled() ||
						playlistExpander != null &&
							playlistExpander.isCancelled()
					){
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Null here means stale, not found or failed; the status extra tells receivers
				// which, because loadPlaylist already set it.
				if (resultPlaylist == null) {
	 				broadcast = new Intent();
					broadcast.setAction(
							"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(
							Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(
							"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS",
							status.name()
						);
					broadcast.putExtra(
							"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
							filename
						);
					broadcastManager.sendBroadcast(broadcast);
				} else {
					if (resultPlaylist != null) {
						broadcast =
								new Intent(
										"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(
								Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced before the broadcast goes out, so a
						// receiver reading getCurrentPlaylist finds the playlist whose id it was
						// sent.
						setCurrentPlaylist(resultPlaylist);
						broadcast.putExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
								filename
							);
						// Send playlist id instead of the
						// whole Playlist
						//
						broadcast.putExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID",
								resultPlaylist
									.id
							);
						broadcastManager.sendBroadcast(
								broadcast);
					}
				}
			}
			// Expand current playlist
			//
			else if (
					"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.EXPAND"
					.equals(action)
				) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandablePlaylist = getCurrentPlaylist();
				if (expandablePlaylist == null) {
					setStatus(PlaylistStatus
							.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String expandablePlaylistId = 
						expandablePlaylist.id;
				// All four array ids must be supplied; with the default 0,
				// Resources.getStringArray throws Resources.NotFoundException, which is not caught
				// here.
				int filesResId = intent.getIntExtra(
						"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID",
						0);
				int titlesResId = intent
						.getIntExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID",
								0);
				int descriptionsResId = intent
						.getIntExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								0);
				int trackTypesResId = intent
						.getIntExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								0);
				String filename = intent
						.getStringExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
				// A null filename passes the empty-string test, so with the flag set savePlaylist
				// runs and reports ERROR_SAVING, for example when the FILENAME extra is absent but
				// SAVE_AFTER_EXPANDING is true.
				boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false
							);
				Playlist resultPlaylist = null;
				if (isCancelled()) {
					setStatus(PlaylistStatus
							.CANCELLED_EXPANDING);
					broadcastError(null,
							expandablePlaylist.id);
					return;
				}
				else if (expandablePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// The expander gets only the id and name; the other metadata is copied
						// next, so the built playlist keeps them.
						this.playlistExpander = 
							new Playlist.PlaylistExpander(
									expandablePlaylist
										.id,
									expandablePlaylist
										.name
								);
						if (playlistExpander != null) {
							final String[] files = res
								.getStringArray(
										filesResId
									);
							final String[] titles = res
								.getStringArray(
										titlesResId
									);
							final String[]
									descriptions = res
								.getStringArray(
										descriptionsResId
									);
							final String[]
								trackTypes = res
								.getStringArray(
										trackTypesResId
									);
							// Copy info from
							// expandable Playlist
							// to the expander
							//
							playlistExpander.
								description =
								expandablePlaylist.
									description;
							playlistExpander.
								author =
								expandablePlaylist.
									author;
							playlistExpander.
								category =
								expandablePlaylist.
									category;
							playlistExpander.
								artwork =
								expandablePlaylist.
									artwork;
							resultPlaylist = 
									playlistExpander
									.expand(
											files, 
											titles, 
											descriptions,
											trackTypes
										).build();
						}
					}
				}
				// A cancel from onStartCommand or onDestroy during expand is detected only after
				// expand and build return, and the result is then discarded.
				if (
						playlistExpander != null &&
						playlistExpander.isCancelled()
					) {
					setStatus(PlaylistStatus
							.CANCELLED_EXPANDING);
					broadcastError(null,
							expandablePlaylistId);
					return;
				}
				if (resultPlaylist == null) {
					setStatus(PlaylistStatus
							.ERROR_EXPANDING);
					broadcastError(null,
							expandablePlaylistId);
				} else {
					setStatus(PlaylistStatus
							.EXPANDED);
					// AudioService is handed the playlist as it was before expansion, and this
					// happens before currentPlaylist is replaced.
					AudioService
						.onPlaylistExpanded(
								expandablePlaylist
							);
					if (resultPlaylist != null) {
						Intent broadcast =
								new Intent(
										"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
									);
						broadcast.addCategory(
								Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(resultPlaylist);
						// Send playlist id instead of the
						// whole Playlist
						//
						broadcast.putExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID",
								resultPlaylist
								.id
							);
						broadcastManager.sendBroadcast(
								broadcast);
					}
					// Saving follows the expanded broadcast, so receivers get PLAYLIST_EXPANDED
					// first and then PLAYLIST_SAVED or ERROR.
					if (saveAfterExpanding) {
						savePlaylist(
								resultPlaylist,
								filename
							);
					}
				}
			} else if (
					"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.SAVE"
					.equals(action)
				) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent
						.getStringExtra(
								"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
				// With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
				Playlist current = getCurrentPlaylist();
				savePlaylist(current, filename);
			} else if (
					"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.CANCEL"
					.equals(action)
				) {
				// Handled in onStartCommand()
				//
			}
		}
	}
	
	/**
	 * Loads a playlist from the device's storage
	 */
	private Playlist loadPlaylist(
				String filename,
				long maxAgeMillisecs
			) {
		Playlist resultPlaylist = null;
		// A new loader each call replaces the field, so a cancel reaches the loader that is
		// working now.
		playlistLoader =
				new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// load.
				long time = System.currentTimeMillis();
				playlistLoader
					.load(this, filename);
				if (
						playlistLoader.isCancelled() ||
						playlistLoader.hasFailed()
					) {
					// A cancelled load that did not fail returns null and leaves status at
					// LOADING; the caller's cancel check then sets CANCELLED_LOADING.
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus
								.ERROR_LOADING);
					}
					return resultPlaylist;
				}
				// Example: with maxAgeMillisecs 86400000 and a timestamp 90000000 ms before time,
				// diff is 90000000, over the limit, so the status is STALE and null is returned; a
				// negative diff means a timestamp later than now.
				long diff = time - playlistLoader.
						timestamp;
				if ( // Max age has been set
					maxAgeMillisecs > 0 &&
					(
						// Too young
						//
						diff < 0 ||
						// Too old
						//
						diff >
							maxAgeMillisecs
					)
				) {
					setStatus(PlaylistStatus
							.STALE);
				} else {
					resultPlaylist =
							playlistLoader
							.getPlaylist(this);
					setStatus(PlaylistStatus.
							FRESH);
					// AudioService hears of the load before onHandleIntent sends PLAYLIST_LOADED.
					AudioService.
						onPlaylistLoaded(resultPlaylist);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus
						.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus
						.ERROR_LOADING);
			}
		}
		return resultPlaylist;
	}
	
	/**
	 * Save a playlist to device storage
	 */
	private void savePlaylist(
			Playlist playlist,
			String filename
		) {
		if (playlist != null &&
				filename != null && 
				!"".equals(filename)
			) {
			setStatus(PlaylistStatus.SAVING);
			// The save goes through the loader field, which is why onDestroy checks for SAVING
			// before marking that loader cancelled.
			this.playlistLoader =
					new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) return;
			try {
				this.playlistLoader
					.save(this, filename);
				setStatus(PlaylistStatus
						.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus
						.ERROR_SAVING);
				broadcastError(filename, null);
			}
		} else {
			setStatus(PlaylistStatus
					.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Save current status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every change is persisted, so the static queries see the status even with no service
		// instance running.
		saveStatus("STATUS", status);
	}
	
	/**
	 * Save a status key-value pair in shared preferences
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings =
				getSharedPreferences(
						"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new value can be read
				// once setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Whether a cancel request has been received
	 */
	private boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Get status
	 */
	static PlaylistStatus getStatus(
				ContextWrapper context
			) {
		// UNKNOWN is returned when no status was ever stored; valueOf would throw
		// IllegalArgumentException for a stored string that is not an enum name, but setStatus
		// only writes names.
		PlaylistStatus result = PlaylistStatus.
				UNKNOWN;
		SharedPreferences prefs =
				context.getSharedPreferences(
						"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager",
						Context.MODE_PRIVATE
					);
		if (prefs != null) {
			if (
					prefs.contains("STATUS")
				) {
				result = PlaylistStatus.valueOf(
						prefs.getString(
								"STATUS",
								PlaylistStatus.UNKNOWN.name()
							)
					);
			}
		}
		return result;
	}
	
	/**
	 * Whether currently expanding
	 */
	static boolean isExpanding(
				ContextWrapper context
			) {
		// These helpers read the persisted status, not the field, so callers need only a context.
		return
			getStatus(context) ==
				PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Whether currently loading or expanding
	 */
	static boolean isLoadingOrExpanding(
				ContextWrapper context
			) {
		PlaylistStatus status =
				getStatus(context);
		return
			status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Whether currently saving or expanding
	 */
	static boolean isSavingOrExpanding(
				ContextWrapper context
			) {
		PlaylistStatus status =
				getStatus(context);
		return
			status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Creates a load intent for use with startService()
	 */
	static Intent createLoadIntent(
				Context context,
				String filename
			) {
		// The explicit component makes startService deliver to this class; a max age of 0 disables
		// the staleness check, so any stored playlist loads.
		final Intent result =
				new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.LOAD",
						null,
						context,
						Audioplayer_1608749920_efa051ce87_PlaylistManager.class);
		result.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", filename);
		result.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return result;
	}
	
	/**
	 * Sends a broadcast that the playlist has been saved
	 */
	private void broadcastSaved(
				String filename
			) {
		Intent broadcast = new Intent();
		broadcast.setAction(
				"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(
				Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
				filename
			);
		broadcastManager.sendBroadcast(
				broadcast);
	}
	
	/**
	 * Sends an error broadcast carrying the current status
	 */
	private void broadcastError(
				String filename,
				String playlistId
			) {
		// The status comes from the field, so setStatus must run first; the filename and playlist
		// id extras are added only when non-null.
		Intent broadcast = new Intent();
		broadcast.setAction(
				"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(
				Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS",
				status.name()
			);
		if (filename != null) {
			broadcast.putExtra(
					"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
					filename
				);
		}
		if (playlistId != null) {
			broadcast.putExtra(
					"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID",
					playlistId
				);
		}
		broadcastManager.sendBroadcast(
				broadcast);
	}
	
	/**
	 * Gets PlaylistManager's action prefix
	 */
	public static String getActionPrefix() {
		// Every action and broadcast name used here begins with this prefix; the extra keys use a
		// different prefix.
		return
			"com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.";
	}
}
