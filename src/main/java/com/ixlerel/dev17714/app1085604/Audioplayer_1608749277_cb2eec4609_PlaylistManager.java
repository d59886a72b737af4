/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast and is also stored in SharedPreferences, so other
 * components can read the status through the static getStatus helpers. The static lastPlaylist
 * links the actions: a successful LOAD or EXPAND replaces it, EXPAND builds on it and SAVE writes
 * it out, so EXPAND and SAVE need an earlier LOAD or setLastPlaylist call. CANCEL is caught on the
 * main thread in onStartCommand and reaches the worker through volatile flags and the task
 * objects.
 */
package com.ixlerel.dev17714.app1085604;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev17714.app1085604.Playlist.PlaylistExpander;
import com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader;
import com.ixlerel.dev17714.app1085604.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608749277_cb2eec4609_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name begins with this prefix, but the extra keys below use a
	 * shorter form without the Audioplayer segment, so matching extras against this prefix would
	 * fail.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.";
	private static final String ACTION_LOAD = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PREFERENCES_NAME = "com.ixlerel.dev17714.app1085604.Audioplayer_1608749277_cb2eec4609.PlaylistManager";
	private static final String STATE_KEY_status = "STATUS";

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader for a LOAD and also the wrapper for a SAVE, because savePlaylist reassigns
	 * it; onDestroy uses the status to tell these two apart.
	 */
	private volatile PlaylistLoader loadTask;
	private volatile PlaylistExpander expandTask;
	/**
	 * Static, so it outlives this service instance and is shared with any caller of
	 * setLastPlaylist or getLastPlaylist.
	 */
	private static Playlist lastPlaylist;
	/**
	 * Mirrors the value last written to SharedPreferences and is put into NOT_LOADED and ERROR
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1608749277_cb2eec4609_PlaylistManager() {
		super("Audioplayer_1608749277_cb2eec4609_PlaylistManager");
	}

	/**
	 * Lets a caller supply the playlist that a later EXPAND or SAVE intent will work on.
	 */
	static void setLastPlaylist(@NonNull
	final Playlist playlist) {
		lastPlaylist = playlist;
	}
	
	@Nullable
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running or pending load is cancelled, but not while saving, since loadTask then holds
		// the save in progress.
		if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
			loadTask.state = LoadState.CANCELLED;
		}
		if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(@Nullable
	final Intent intent,
							  final int flags,
							  final int startId) {
		// CANCEL intents are handled here so they take effect at once instead of waiting in the work queue.
		if (intent != null) {
			// This runs on the main thread before the intent is queued; the CANCEL intent is still
			// passed to super, so it also reaches onHandleIntent later, where it does nothing.
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loadTask != null) {
					loadTask.state = LoadState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
		
	@Override
	protected void onHandleIntent(@Nullable
	final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Load a playlist from a file, unless it is older than the given maximum age.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the limit is 24 h, 86,400,000 ms; createLoadIntent
				// passes 0, which turns the age check off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel seen after loading wins over a result, so even a loaded playlist is
					// dropped and only an error broadcast goes out.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						// Send a broadcast to signal the results of this task
						if (playlist != null) {
							final Intent resultBroadcastIntent = new Intent();
							resultBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// lastPlaylist is set before sending, so a receiver calling
							// getLastPlaylist sees the new playlist.
							lastPlaylist = playlist;
							resultBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
							resultBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(resultBroadcastIntent);
						}
					} else {
						// The status sent here is STALE, NOT_FOUND or ERROR_LOADING. It is still
						// LOADING if load marked the task cancelled or failed without throwing.
						final Intent resultBroadcastIntent = new Intent();
						resultBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
						resultBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(resultBroadcastIntent);
					}
				} else {
					// Reached when the filename extra is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Expand a playlist by using a set of resource arrays
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// Reads the static once, so a concurrent setLastPlaylist cannot swap the playlist
				// halfway through expanding.
				final Playlist localLastPlaylist = lastPlaylist;

				if (localLastPlaylist != null) {
					final String playlistId = localLastPlaylist.id;
					// All four resource IDs must be supplied; a missing one leaves 0, and
					// getStringArray throws Resources.NotFoundException for it.
					final int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null, which passes the empty-string check, so
					// savePlaylist runs and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, localLastPlaylist.id);
						return;
					} else if (localLastPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The new task is stored in the field before expanding so that a
							// CANCEL arriving meanwhile can call cancel on it.
							expandTask = new PlaylistExpander(localLastPlaylist.id, localLastPlaylist.folder);
							if (expandTask != null) {
								final String[] files_expanded = resources.getStringArray(files);
								final String[] titles_expanded = resources.getStringArray(titles);
								final String[] descriptions_expanded = resources.getStringArray(descriptions);
								final String[] trackTypes_expanded = resources.getStringArray(trackTypes);
								
								// The expanded playlist keeps the source playlist's id, folder,
								// author, description, category and artwork, and only its tracks
								// come from the arrays.
								expandTask.author = localLastPlaylist.author;
								expandTask.description = localLastPlaylist.description;
								expandTask.category = localLastPlaylist.category;
								expandTask.artwork = localLastPlaylist.artwork;
												
								newPlaylist = expandTask.expand(files_expanded, titles_expanded, descriptions_expanded, trackTypes_expanded).build();
							}
						}
					}

					// Cancellation is checked before the null result, so a cancelled expand
					// reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
						return;
					} else if (newPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
						return;
					}

					setStatus(PlaylistStatus.EXPANDED);
					// Notify the service of the playlist that was expanded
					AudioService.onPlaylistExpanded(localLastPlaylist);

					if (newPlaylist != null) {
						// Send a broadcast to signal the results of this task
						final Intent resultBroadcastIntent = new Intent();
						resultBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing lastPlaylist means a later SAVE writes the expanded version.
						lastPlaylist = newPlaylist;
						resultBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcaster.sendBroadcast(resultBroadcastIntent);
					}

					// In some cases, also save the newly expanded playlist to a certain file
					if (saveAfterExpanding) {
						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Save the last playlist to a file.
				setStatus(PlaylistStatus.SAVING);
				// Uses whatever lastPlaylist holds now; if it is null or the filename is missing,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL.equals(action)) {
				// CANCEL is handled in onStartCommand().
			}
		}
	}

	@Nullable
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		// A fresh loader for each request, kept in the field so onStartCommand and onDestroy can
		// mark it cancelled.
		loadTask = new PlaylistLoader();
		if (loadTask != null) {
			try {
				// Captured before load, so the age is measured from the moment loading started.
				final long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				// load can flag the task cancelled or failed without throwing. The playlist
				// then stays null and the status stays LOADING.
				if (!loadTask.isCancelled() && !loadTask.hasFailed()) {
					long lastModifiedMillis = loadTask.timestamp;
					final long ageMillis = now - lastModifiedMillis;
					// A non-positive maximum age accepts any file age.
					final boolean stale = (maxAgeMillis > 0) && (ageMillis < 0 || ageMillis > maxAgeMillis);
					if (stale) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist before the LOADED broadcast is sent
						// by onHandleIntent.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(@Nullable
	final Playlist playlist,
							  final String filename) {
		// An empty or null filename and a missing playlist are rejected before any task is
		// created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		
		// Save the playlist to the denoted file
		setStatus(PlaylistStatus.SAVING);
		// The save goes through the loadTask field, so a CANCEL can mark it cancelled, while
		// onDestroy leaves it alone because the status is SAVING.
		loadTask = new PlaylistLoader(playlist);
		if (loadTask == null) {
			return;
		}
		try {
			loadTask.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	private void setStatus(@NonNull
	final PlaylistStatus status) {
		// The field and the stored copy are updated together, so getStatus callers in other
		// components see the same value.
		this.status = status;
		// persistStatus uses commit, which writes synchronously, so the status is stored before
		// the worker thread continues.
		persistStatus(STATE_KEY_status, status);
	}

	private void persistStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences workingPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (workingPreferences != null) {
			final SharedPreferences.Editor editor = workingPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	@NonNull
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences workingPreferences = context
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (workingPreferences != null && workingPreferences.contains(STATE_KEY_status)) {
			result = PlaylistStatus.valueOf(workingPreferences.getString(STATE_KEY_status, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Reads the stored status, so it can answer while the service is not running.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * True only for the two stored states LOADING and EXPANDING.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True only for the two stored states SAVING and EXPANDING.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@NonNull
	static Intent createLoadIntent(final Context context, final String filename) {
		// The explicit component makes onHandleIntent receive the LOAD action.
		final Intent taskIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608749277_cb2eec4609_PlaylistManager.class);
		taskIntent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 makes loadPlaylist accept a file of any age.
		taskIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return taskIntent;
	}

	private void sendSavedBroadcast(final String filename) {
		final Intent resultBroadcastIntent = new Intent();
		resultBroadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(resultBroadcastIntent);
	}

	/**
	 * The current status name goes into the error broadcast so receivers can tell the cause, such
	 * as CANCELLED_LOADING, ERROR_EXPANDING or ERROR_SAVING. The filename and playlist id are
	 * added only when given.
	 */
	private void sendErrorBroadcast(final String filename, final String playlistId) {
		final Intent resultBroadcastIntent = new Intent();
		resultBroadcastIntent.setAction(BROADCAST_ERROR);
		resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			resultBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			resultBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(resultBroadcastIntent);
	}

	/**
	 * Exposes the shared prefix of the action and broadcast names, for example so callers can
	 * match the broadcasts sent here.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
