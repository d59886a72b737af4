/*
 * Runs playlist load, save and expand jobs one at a time on the IntentService worker thread, and
 * reports their outcomes through local broadcasts. onStartCommand sees a cancel request on the
 * main thread before it is queued, and marks the running loader or expander so the worker notices
 * once the current step returns. The current playlist sits in a static field shared by all jobs: a
 * load or expand replaces it, and save and expand read it. A save or expand therefore needs an
 * earlier successful load or a setCurrentPlaylist call. Each status change is also written to
 * SharedPreferences, so other components can ask for progress through readStatus.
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

public class Audioplayer_1608751222_f331404d81_PlaylistManager extends IntentService {

	/**
	 * Both the request actions and the broadcast actions below are built on this prefix.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608751222_f331404d81.PlaylistManager.";
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";

	static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String SHARED_PREFS_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608751222_f331404d81.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Mirrors the last value passed to updateStatus. It is volatile because onDestroy reads it on
	 * the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader for the latest load or save. Each call replaces it, so a cancel reaches
	 * only the most recent one.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Once set, nothing in this class clears it. Every later load or expand handled by the same
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so the playlist outlives a single service instance and stays readable through
	 * getCurrentPlaylist after the service stops.
	 */
	private static Playlist currentPlaylist;

	
	public Audioplayer_1608751222_f331404d81_PlaylistManager() {
		super("Audioplayer_1608751222_f331404d81_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1608751222_f331404d81_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1608751222_f331404d81_PlaylistManager.currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone, so only a pending or running load
		// is marked cancelled here. A pending or running expander is cancelled whatever the
		// status.
		if (this.status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() 
					|| playlistStore.isRunning()) {
				playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() 
					|| playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread, unlike onHandleIntent, so it can reach a job that is
			// already busy on the worker.
			if (ACTION_CANCEL.equals(action)) {
				this.cancelRequested = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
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
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means one day (86400000 ms). createLoadIntent sends 0, which
				// turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs); // <= 0: never stale
					// Cancellation is checked only after loadPlaylist returns, because the cancel
					// arrives from another thread. The expander flag also counts here, so a
					// cancelled earlier expand turns this load into CANCELLED_LOADING as well.
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// A null playlist covers not found, stale and failed loads. The status name
					// that loadPlaylist set tells receivers which of these happened.
					if (playlist == null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					} else {
						if (playlist != null) {
							final Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast goes out, so receivers calling
							// getCurrentPlaylist already see the new playlist.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current. A null playlist or a missing filename ends
				// in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				final Playlist templatePlaylist = currentPlaylist;
				if (templatePlaylist != null) {
					// process expands to many tracks
					final String templatePlaylistId = templatePlaylist.id;
					Playlist expPlaylist = null;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename does not equal "", so when the flag is true a save is still
					// attempted and then reported as ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelRequested) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylist.id);
						return;
					} else if (templatePlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander starts from the template's id and name. The template's
							// other fields are copied onto it before expanding, and the four
							// resource arrays are passed to expand together.
							playlistExpander = new Playlist.PlaylistExpander(templatePlaylist.id, templatePlaylist.name);
							if (playlistExpander != null) {
								final String[] filenames = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								playlistExpander.description = templatePlaylist.description;
								playlistExpander.artwork = templatePlaylist.artwork;
								playlistExpander.author = templatePlaylist.author;
								playlistExpander.category = templatePlaylist.category;
								expPlaylist = playlistExpander.expand(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Catches a cancel that arrived through onStartCommand while expand was
					// running.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylistId);
						return;
					}
					if (expPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the template playlist. The expanded one only
						// becomes current on the next lines.
						AudioService.onPlaylistExpanded(templatePlaylist);
						if (expPlaylist != null) {
							final Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, expPlaylist.id);
							broadcaster.sendBroadcast(i);
						}
						if (saveAfterExpanding) {
							// Goes through the normal save path, which moves the status from
							// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							savePlaylist(expPlaylist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templatePlaylistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				
			}
		}
	}

	/**
	 * Returns null on cancel, failure, a stale file or a missing file, and sets a matching status
	 * in each case except a plain cancel. Example: with maxAgeMillisecs 86400000 and a file
	 * written 25 hours ago, age is 90000000, which exceeds the limit, so the status becomes STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// A new PlaylistLoader for each load, kept in the field so a cancel can reach it.
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so the time the load itself takes is not added
				// to the file's age.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					if (playlistStore.hasFailed()) {
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				final long age = now - playlistStore.timestamp;
				if (maxAgeMillisecs > 0L) {
					// A negative age means the stored timestamp lies in the future, and that also
					// counts as stale.
					if (age < 0L || age > maxAgeMillisecs) {
						updateStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				playlist = playlistStore.getPlaylist(this);
				updateStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Success returns early. A null playlist, an empty or null filename, or an IOException all
	 * fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(p);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Each change is kept in the field and also persisted, so the in-memory and stored status stay
	 * in step.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, status); 
	}
	
	private void persistStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made right after this sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored, so callers can tell "never ran" apart
	 * from any real state.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Lets callers ask whether a job that replaces currentPlaylist is in progress, using the last
	 * persisted status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}
	
	/**
	 * The max age of 0 accepts a stored playlist however old it is.
	 */
	static Intent createLoadIntent(Context ctx, String playlistFilename) {
		final Intent intent = new Intent(ACTION_LOAD , null, ctx, Audioplayer_1608751222_f331404d81_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // never stale
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The status carried here is whatever updateStatus set last, so receivers learn which kind of
	 * failure or cancel happened. Filename and playlist id are added only when they are known.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	
}
