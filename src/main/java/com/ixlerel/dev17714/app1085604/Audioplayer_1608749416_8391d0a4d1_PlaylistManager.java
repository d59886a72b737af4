/*
 * Runs playlist work on the worker thread of an IntentService: load, expand and save requests
 * arrive as intents, are handled one at a time in onHandleIntent, and each outcome is sent as a
 * local broadcast carrying a file name, playlist id or status name. A loaded or expanded playlist
 * is kept in a static field that other code in the package reads and sets, so it outlives any one
 * service instance. Each setStatus call writes both a volatile field and private shared
 * preferences, which lets the static readStatus helpers answer from any context. A cancel intent
 * is seen in onStartCommand on the main thread, before queuing, and sets flags that the worker
 * checks after loading or expanding.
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

public class Audioplayer_1608749416_8391d0a4d1_PlaylistManager extends IntentService {
	/**
	 * The action and broadcast names used below start with this text, but the extra keys do not,
	 * so it cannot be used to build those keys.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.";
	}

	/**
	 * Static, so it is shared by every instance; replaced after a successful load or expand and
	 * read as the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist aCurrentPlaylist) {
		currentPlaylist = aCurrentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	public Audioplayer_1608749416_8391d0a4d1_PlaylistManager() {
		super("Audioplayer_1608749416_8391d0a4d1_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish; loading and expanding are cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isRunning() || playlistLoader.isPending())) {
			// playlistLoader also holds the loader created by savePlaylist, which is why the
			// SAVING status guards this line.
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/**
		 * A cancel request stops the loader and the expander.
		 */
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.action.CANCEL".equals(action)) {
				// Set before super.onStartCommand queues the intent, so a worker already busy in
				// onHandleIntent sees the flag at its next check; the queued CANCEL intent itself
				// is ignored by onHandleIntent.
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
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
			if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
				// The default is 86,400,000 ms (24 × 60 × 60 × 1000); createLoadIntent passes 0,
				// which turns the age check in loadPlaylist off.
				final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000*60*60*24);
				// With a null name the error broadcast carries only the status, because
				// broadcastError skips null extras.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				} else {
					final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// Checked even when a playlist came back, so a cancel that lands after loading
					// finishes still reports CANCELLED_LOADING instead of a loaded playlist.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so a receiver that calls getCurrentPlaylist
							// on this broadcast gets the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", fileName);
							broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcaster.sendBroadcast(broadcast);
						}
					} else {
						// Reached for STALE, NOT_FOUND and ERROR_LOADING, and after a failed load,
						// where the status is still LOADING; the status extra tells receivers
						// which case applied.
						final Intent broadcast = new Intent();
						broadcast.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", fileName);
						broadcaster.sendBroadcast(broadcast);
					}
				}
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local, so a later setCurrentPlaylist cannot change which
				// playlist this run expands.
				final Playlist playlistToExpand = currentPlaylist;
				final String playlistId;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.id;
				} else {
					playlistId = null;
				}
				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final int TMP_DEFAULT_RES = 0;
				// Each id must name a string array; the four arrays go to expand in the order
				// files, titles, descriptions, track types.
				final int filesResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", TMP_DEFAULT_RES);
				final int titlesResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", TMP_DEFAULT_RES);
				final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", TMP_DEFAULT_RES);
				final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", TMP_DEFAULT_RES);
				final String saveFileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
				// A null file name passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(saveFileName) &&
						intent.getBooleanExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				final Playlist playlist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
					return;
				} else if (playlistToExpand != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander starts with the source id and name, gets the remaining
						// metadata copied below, and expand(...).build() produces a new Playlist.
						playlistExpander = new Playlist.PlaylistExpander(
								playlistToExpand.id,
								playlistToExpand.name);
						if (playlistExpander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// A local copy of the volatile field, so every call below uses the
							// same expander even if the field is reassigned.
							final Playlist.PlaylistExpander expander = playlistExpander;
							expander.author = playlistToExpand.author;
							expander.description = playlistToExpand.description;
							expander.category = playlistToExpand.category;
							expander.artwork = playlistToExpand.artwork;
							playlist = expander.expand(
									files, titles, descriptions, trackTypes)
									.build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
				// A cancel during expansion is seen only through the expander, because
				// onStartCommand cancels it directly.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the playlist as it was before expansion, not the newly
					// built one.
					AudioService.onPlaylistExpanded(playlistToExpand);
					if (playlist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the optional save, so the SAVE path and receivers both
						// see the expanded playlist.
						currentPlaylist = playlist;
						broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
					if (saveAfterExpanding) {
						savePlaylist(playlist, saveFileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current at the time the queued intent runs, not when it was
				// sent.
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand(Intent,int,int).
			}
		}
	}

	/**
	 * Returns the loaded playlist only when loading completes and it is fresh enough; every other
	 * outcome returns null and leaves a status for the caller to broadcast.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistLoader != null) {
			try {
				// Taken before load, so the time spent loading does not count toward the age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, playlistFileName);
				// Cancelled and failed loads leave the status at LOADING.
				if (playlistLoader.isCancelled()) {
					// Loading was cancelled.
				} else if (playlistLoader.hasFailed()) {
					// Loading failed.
				} else {
					final long age = now - playlistLoader.timestamp;
					// With maxAgeMillisecs 86,400,000 and a timestamp 90,000,000 ms old, age
					// exceeds the limit and the playlist is STALE; a negative age (timestamp in
					// the future) is STALE too, and a limit of 0 or less skips the check.
					if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(Audioplayer_1608749416_8391d0a4d1_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (final FileNotFoundException e) {
				// FileNotFoundException is an IOException, so its catch must come first for a
				// missing file to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty file name; the outcome is sent as either a SAVED
	 * or an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String saveFileName) {
		if (playlist == null || saveFileName == null || "".equals(saveFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from a load, and onDestroy tells the two apart only through
			// the SAVING status.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, saveFileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(saveFileName);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(saveFileName, null);
			}
		}
	}

	/**
	 * The field feeds this instance's broadcasts; the preference lets readStatus report the state
	 * from other components.
	 */
	private void setStatus(PlaylistStatus aStatus) {
		status = aStatus;
		putStatus("STATUS", aStatus);
	}

	private void putStatus(String prefStatus, PlaylistStatus aStatus) {
		final SharedPreferences prefs =
				getSharedPreferences("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefStatus, aStatus.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; otherwise maps the stored enum name back
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs =
				context.getSharedPreferences("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus ps = readStatus(context);
		// EXPANDING also counts as loading here.
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}

	/**
	 * Max age 0 means a file loaded through this intent is never rejected as stale.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		final Intent i = new Intent(
				"com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.action.LOAD",
				null, context,
				Audioplayer_1608749416_8391d0a4d1_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", fileName);
		i.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return i;
	}

	private void broadcastSaved(String fileName) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", fileName);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Reads the status field, so callers must call setStatus before this; the status extra is
	 * always set, while file name and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749416_8391d0a4d1.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}
}
