package com.ixlerel.dev17714.app1085604;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1608751624_076a8548e5 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
	/**
	 * -1 marks the label as unresolved. onCreate fills it once from AppInfo.getNameResId, and both
	 * share paths pass it to AppInfo.getAppName when a listening_to text needs the app name
	 * instead of a track.
	 */
	int fallbackLabelId = -1;

	/**
	 * Only onToolbarSwatchReady sets it, and only for a swatch other than -1; it then becomes the
	 * background of the inflated music controls bar.
	 */
	private int toolbarSwatchColor;

	// UI refs
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTotalTimeText and setCurrentTimeText on first use and kept
	 * afterwards. Unlike trackTitleView they are never reset, so the blinker and the progress poll
	 * keep the same view objects.
	 */
	private TextView totalTimeView;
	private TextView currentTimeView;
	/**
	 * Fetched again from the layout by every refreshPlaybackUi call and nulled in onStop, so the
	 * progress poll and the POSITION_CHANGED handling skip it until the next refresh looks it up.
	 */
	private SeekBar seekBar;
	/**
	 * Play and pause share one slot: setPlayPauseVisibility shows one of them, and pause only
	 * while the service is playing this playlist.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	// text retention
	private String statusText;

	// data
	private Playlist playlist;

	// audio service data
	private AudioService audioService;
	/**
	 * Built in the constructor. Its connect callback reconciles the activity's playlist with the
	 * one the service already holds and runs any pending auto-play.
	 */
	private ServiceConnection playerConnection;
	/**
	 * onStart binds only while both flags are false, and onStop unbinds when either is true, so a
	 * bind that was requested but has not connected yet is still released.
	 */
	private boolean serviceBound = false;
	private boolean bindingInProgress = false;
	/**
	 * Each receiver field is null exactly when that receiver is not registered: onStart creates
	 * and registers it only if the field is null, and onStop unregisters it and nulls it again.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	// audio cache service data
	private AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection;
	/**
	 * Holds bindService's return value, so it turns true as soon as the bind request is accepted,
	 * before onServiceConnected has supplied audioCacheService. A rejected bind leaves it false,
	 * and the next onStart tries again.
	 */
	private boolean cacheServiceBound;
	private ActionController actionController;

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and dropped in onStop; its background loop checks isCancelled
	 * between tracks.
	 */
	private PlaylistCacheTask playlistCacheTask;

	/**
	 * Receivers registered through LocalBroadcastManager get only intents sent through it inside
	 * this process.
	 */
	private LocalBroadcastManager broadcastManager;

	// Track info dialog data
	private View trackInfoView;
	/**
	 * The scroll offset and the trackInfo strings below describe the track info dialog.
	 * onSaveInstanceState writes them and onCreate reads them back, so onPrepareDialog can refill
	 * the dialog after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The track whose info is being fetched. Non-null means a fetch is due or running; it is saved
	 * as a parcelable, and onCreate treats its presence like a showing dialog when it picks the
	 * playlist's maximum age.
	 */
	AudioItem pendingTrack;
	TrackInfoTask metadataTask;
	/**
	 * isNewHtml compares a live stream's URI with this value, and a match skips the network fetch
	 * and shows the dialog with empty metadata. It is saved and restored under the key
	 * LastBad7Html.
	 */
	volatile String lastBadHtml;

	/**
	 * Keep a ringtone request across the explanation dialog, the system settings screen and the
	 * permission callback. -1 means nothing is pending, and each of those paths resets both fields
	 * to -1 once it finishes or is turned down.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackPosition = -1;

	/**
	 * Ids passed to showDialog: onCreateDialog builds a dialog when none is cached for the id, and
	 * onPrepareDialog refills it on every show. The code 50 identifies the return from the
	 * write-settings screen in onActivityResult.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * True when Playlist.isExpandable reports that the track resource arrays need expanding. The
	 * playlist then comes from the playlist manager, is saved in onStop and reloaded or expanded
	 * again in onRestart, and the refresh action is offered.
	 */
	private boolean playlistExpandable;

	protected LinearLayoutManager layoutManager;
	protected RecyclerView trackList;

	private PlayerType streamType = PlayerType.STREAM;

	private Toast toast = null;
	/**
	 * Tints resolved by applyColorTheme: primary for the transport buttons, the title, the times
	 * and an active shuffle or repeat button; secondary for shuffle and repeat when they are off.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * Asks for track 0 once a playlist and a bound service both exist. onServiceConnected plays it
	 * outright, and refreshPlaylistView plays it only when the service is stopped or is paused on
	 * another list; both clear the flag.
	 */
	private boolean startPlaybackPending;
	private boolean isRetaining;
	/**
	 * Records that the refresh progress was requested while no refresh menu item existed yet.
	 * onCreateOptionsMenu expands the item for it, and the flag is saved with the instance state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * The refresh item of the current menu, or null when the menu has none, in which case
	 * showRefreshAction parks the request in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * These flags gate both the context menu entries and the handling of their selection, so a
	 * false value hides the entry and also ignores a stale selection.
	 */
	private boolean showRingtoneAction = true;
	private boolean showNotificationAction = true;
	private boolean showAlarmAction = true;
	private boolean showShareAction = true;
	private boolean showShareMenuItem = true;

	/**
	 * True from showTrackInfo until the dialog's OK or cancel. It also makes onCreate ask for the
	 * playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;

	// blink timer
	private boolean blinkVisible = false;
	/**
	 * Created once in the constructor. Playback state starts and stops it, and stopTimeBlink
	 * leaves the time view visible.
	 */
	private BlinkTimer blinker;

	// UI thread handler
	private final Handler handler = new Handler();

	// preference file constants
	private static final String PREF_FILE_NAME = "com.ixlerel.dev17714.app1085604" + "." + "AudioActivity";

	private Runnable progressUpdater;
	private int displayRotation = -1;
	/**
	 * Track to auto-play from the AutoPlayTrack extra, read only on a fresh launch. -1 means none,
	 * and it is cleared after the first attempt once both the playlist and the service are
	 * present.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Static, so one checker serves every instance; isParentReachable asks it about the "material"
	 * parent.
	 */
	private static AndromoActivity.AndromoSettings parentChecker = new AndromoActivity.AndromoSettings();

	// constructor
	public Audioplayer_1608751624_076a8548e5() {
		super();

		// The connections, the blink task and the progress runnable are created in the
		// constructor, so they exist before onStart first binds and before anything posts the
		// runnable.
		this.playerConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service) {
				// The service object is read from the binder's serviceRef and can be null, which
				// is why each step below checks audioService again.
				Audioplayer_1608751624_076a8548e5.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
				Audioplayer_1608751624_076a8548e5.this.serviceBound = true;

				// Refreshing before the playlist hand-off shows whatever the service is already
				// doing; isPlayingCurrentPlaylist inside the refresh still compares against the
				// activity's own playlist at this point.
				Audioplayer_1608751624_076a8548e5.this.refreshPlaybackUi();

				if (Audioplayer_1608751624_076a8548e5.this.audioService != null) {
					if (Audioplayer_1608751624_076a8548e5.this.isPlayingCurrentPlaylist()) {
						AudioService.PlaybackState playbackState = Audioplayer_1608751624_076a8548e5.this.audioService.getState();
						if (playbackState == AudioService.PlaybackState.Paused) {
							if (Audioplayer_1608751624_076a8548e5.this.blinker != null) {
								Audioplayer_1608751624_076a8548e5.this.blinker.start();
							}
						}
					}
				}

				if (Audioplayer_1608751624_076a8548e5.this.playlist != null) {
					if (Audioplayer_1608751624_076a8548e5.this.audioService != null) {
						Playlist servicePlaylist = Audioplayer_1608751624_076a8548e5.this.audioService
								.getPlaylist();
						// A service with no tracks adopts this activity's playlist, with
						// trackIndex reset to 0 and auto-resume switched off.
						if (servicePlaylist == null || servicePlaylist.size() == 0) {
							Audioplayer_1608751624_076a8548e5.this.audioService.setPlaylist(Audioplayer_1608751624_076a8548e5.this.playlist);
							Audioplayer_1608751624_076a8548e5.this.audioService.trackIndex = 0;
							Audioplayer_1608751624_076a8548e5.this.audioService
									.setAutoResume(false);
						} else {
							// When the service already holds the same playlist, the activity
							// adopts the service's instance, so both work on one object with one
							// order and one current index, and the adapter is repointed to it. A
							// different playlist in the service is left alone.
							if (Audioplayer_1608751624_076a8548e5.this.playlist
									.isSamePlaylist(servicePlaylist)) {
								Audioplayer_1608751624_076a8548e5.this.playlist = servicePlaylist;
								Audioplayer_1608751624_076a8548e5.this.audioService.trackIndex = 0;
								Audioplayer_1608751624_076a8548e5.this.audioService
										.setAutoResume(false);
								PlaylistAdapter adapter = ((PlaylistAdapter) Audioplayer_1608751624_076a8548e5.this.trackList
										.getAdapter());
								if (adapter != null) {
									adapter.setPlaylist(servicePlaylist);
								}
							}
						}

						// An explicit AutoPlayTrack index wins over startPlaybackPending. Both are
						// cleared after one attempt, so a later reconnect, for example after
						// onStop and onStart, does not restart playback.
						if (Audioplayer_1608751624_076a8548e5.this.autoPlayTrackIndex >= 0) {
							Audioplayer_1608751624_076a8548e5.this
									.playTrackAt(Audioplayer_1608751624_076a8548e5.this.autoPlayTrackIndex);
							Audioplayer_1608751624_076a8548e5.this.autoPlayTrackIndex = -1;
							Audioplayer_1608751624_076a8548e5.this.startPlaybackPending = false;
						} else if (Audioplayer_1608751624_076a8548e5.this.startPlaybackPending) {
							Audioplayer_1608751624_076a8548e5.this.playTrackAt(0);
							Audioplayer_1608751624_076a8548e5.this.startPlaybackPending = false;
						}
					}
				}

				// The buttons are painted from the effective modes, which prefer the saved
				// preferences over the playlist or service values.
				Audioplayer_1608751624_076a8548e5.this
						.updateShuffleButton(Audioplayer_1608751624_076a8548e5.this.getEffectivePlaylistMode());
				Audioplayer_1608751624_076a8548e5.this
						.updateRepeatButton(Audioplayer_1608751624_076a8548e5.this.getEffectiveRepeatMode());
			}

			@Override
			public final void onServiceDisconnected(ComponentName className) {
				// Only the flag is cleared; audioService keeps its last reference until onDestroy
				// nulls it.
				Audioplayer_1608751624_076a8548e5.this.serviceBound = false;
			}
		};

		this.cacheConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service) {
				// Once connected, the cache service is switched to audio_cache.dat and then loads
				// this activity's own cache data file, in that order.
				Audioplayer_1608751624_076a8548e5.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
				Audioplayer_1608751624_076a8548e5.this.cacheServiceBound = true;

				Audioplayer_1608751624_076a8548e5.this.audioCacheService.switchCurrentFile("audio_cache.dat");
				Audioplayer_1608751624_076a8548e5.this.audioCacheService.loadFile("Audioplayer_1608751624_076a8548e5_cache.dat");
			}

			@Override
			public final void onServiceDisconnected(ComponentName className) {
				Audioplayer_1608751624_076a8548e5.this.cacheServiceBound = false;
				// Only actionController is dropped on disconnect; the cache service reference
				// itself is kept.
				Audioplayer_1608751624_076a8548e5.this.actionController = null;
			}
		};

		// Each tick applies blinkVisible and then flips it, so the time alternates while the
		// blinker runs. Paused playback starts it and stopTimeBlink stops it.
		this.blinker = new BlinkTimer(new Runnable() {
			@Override
			public final void run() {
				// Ticks that arrive before the time view has been looked up do nothing and leave
				// blinkVisible unflipped.
				if (Audioplayer_1608751624_076a8548e5.this.currentTimeView != null) {
					if (Audioplayer_1608751624_076a8548e5.this.blinkVisible) {
						Audioplayer_1608751624_076a8548e5.this.currentTimeView.setVisibility(View.VISIBLE);
					} else {
						Audioplayer_1608751624_076a8548e5.this.currentTimeView.setVisibility(View.INVISIBLE);
					}

					Audioplayer_1608751624_076a8548e5.this.blinkVisible = !Audioplayer_1608751624_076a8548e5.this.blinkVisible;
				}
			}
		});

		this.progressUpdater = new Runnable() {
			@Override
			public final void run() {
				// Each run reposts itself only at its end, so these early returns end the polling
				// chain until refreshPlaybackUi posts it again.
				if (Audioplayer_1608751624_076a8548e5.this.audioService == null) {
					return;
				}

				if (Audioplayer_1608751624_076a8548e5.this.seekBar == null) {
					return;
				}

				// getCurrentPosition returns -1 when the service cannot report a position; the
				// time text then falls back to 0:00.
				int position = Audioplayer_1608751624_076a8548e5.this.audioService.getCurrentPosition();
				if (position != -1) { // success
					Audioplayer_1608751624_076a8548e5.this.seekBar.setProgress(position);
					Audioplayer_1608751624_076a8548e5.this
							.setCurrentTimeText(TimeFormatter.format(position));
				} else { // failure
					Audioplayer_1608751624_076a8548e5.this.seekBar.setProgress(position);
					Audioplayer_1608751624_076a8548e5.this.setCurrentTimeText("0:00");
				}

				// Reposted after 1000 ms only while the service is playing, so pausing or stopping
				// ends the poll after at most one more tick.
				if (Audioplayer_1608751624_076a8548e5.this.audioService.isPlaying()) {
					Audioplayer_1608751624_076a8548e5.this.seekBar.postDelayed(
							Audioplayer_1608751624_076a8548e5.this.progressUpdater, 1000);
				}
			}
		};
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1608751624_076a8548e5_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Inflates the controls, wires the clicks, restores dialog and refresh state, then picks the
	 * playlist source. If the playlist manager is busy the activity waits for its broadcast; if
	 * the tracks are expandable it asks the manager to load; otherwise it builds the playlist at
	 * once from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1608751624_076a8548e5_activity_title);

		// inflate ViewStubs
		ViewStub controls = ((ViewStub) findViewById(R.id.music_controls));
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated root keeps whatever id its own layout gives it instead
			// of taking one from the stub.
			controls.setInflatedId(View.NO_ID);
			View controlsView = controls.inflate();
			if (controlsView == null) {
				controls.setVisibility(View.GONE);
			}
		}

		// "play" button
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		// "pause" button
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		// "previous" button
		ImageButton prevButton = ((ImageButton) findViewById(R.id.prev));
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		// "next" button
		ImageButton nextButton = ((ImageButton) findViewById(R.id.next));
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		// shuffle button
		ImageButton shuffleButton = ((ImageButton) findViewById(R.id.indicator_shuffle));
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		// repeat button
		ImageButton repeatButton = ((ImageButton) findViewById(R.id.indicator_repeat));
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// track list
		trackList = (RecyclerView) findViewById(R.id.recycler);
		// The list's own size does not depend on its contents, so adapter changes need no relayout
		// of the RecyclerView itself.
		trackList.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(this.layoutManager);

		// Resolved once; -1 is the unresolved marker.
		if (fallbackLabelId == -1) {
			fallbackLabelId = AppInfo.getNameResId(this);
		}

		// check for saved state; track info shown or being fetched before the restart
		boolean restoringTrackInfo = false;
		// Restoring track info covers both a dialog that was showing and a fetch that was still
		// pending. For an expandable playlist, either one makes the load below use a maximum age
		// of 0.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = restoringTrackInfo;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingTrack != null) {
				restoringTrackInfo = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// Applied at once, so the title line shows the last text before the service reconnects
			// and refreshPlaybackUi runs.
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitleText(this.statusText);
			}

			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Read only on a fresh launch, so a recreated activity does not auto-play the track a
		// second time.
		if (intent != null && savedInstanceState == null) {
			this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		this.startPlaybackPending = false;
		// Three cases: the manager is idle and the tracks expand; the manager is idle and they do
		// not; or the manager is still loading, and the activity waits for the PLAYLIST_LOADED or
		// PLAYLIST_EXPANDED broadcast.
		if (!Audioplayer_1608751624_076a8548e5_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1608751624_076a8548e5_track_types,
					R.array.Audioplayer_1608751624_076a8548e5_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day, passed as the load's maximum age.
				// It becomes 0 when track info is showing or being restored.
				long maxAgeMillis = 86400000;
				if (this.showingTrackInfo || restoringTrackInfo) {
					maxAgeMillis = 0;
				}
				requestPlaylistLoad(maxAgeMillis);
			} else {
				// create and fill playlist from static resource xml files
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// A static playlist gets a fixed name and the activity's class name as its id, and
				// takes its shuffle and repeat modes from the effective, preference-first values.
				expander.name = "Audioplayer_1608751624_076a8548e5/playlist_26";
				Playlist.PlaylistExpander filledExpander = expander.addTracks(this,
						R.array.Audioplayer_1608751624_076a8548e5_track_files,
						R.array.Audioplayer_1608751624_076a8548e5_track_titles,
						R.array.Audioplayer_1608751624_076a8548e5_track_descriptions,
						R.array.Audioplayer_1608751624_076a8548e5_track_types);
				filledExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
				filledExpander.shuffleMode = getEffectivePlaylistMode();
				filledExpander.repeatMode = getEffectiveRepeatMode();
				filledExpander.id = getClass().getName();
				this.playlist = filledExpander.build();

				// audioService is still null in onCreate because binding starts in onStart, so any
				// pending auto-play here waits for onServiceConnected.
				refreshPlaylistView();
			}
		} else {
			// While the manager is busy, a fresh launch works out expandability and the refresh
			// need again, and a recreated activity keeps the values restored from the bundle.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1608751624_076a8548e5_track_types,
						R.array.Audioplayer_1608751624_076a8548e5_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// If an expansion is already running, the refresh progress is shown now, or deferred
			// until the menu exists.
			if (Audioplayer_1608751624_076a8548e5_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		// set volume control for current stream type
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// set up ads
		AdManager.loadContentAd(this,
				((LinearLayout) findViewById(R.id.contentAdLayout)));
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
		// -1 makes applyColorTheme resolve colors from the toolbar theme; onToolbarSwatchReady
		// calls it again with the toolbar's own item color.
		applyColorTheme(-1);
	}

	/**
	 * -1 means primary is derived from the toolbar theme; any other value is used as primary
	 * directly. With -1 and a theme attribute that resolves to 0, primaryColor keeps its previous
	 * value. Secondary starts equal to primary and is replaced by the theme's secondary color,
	 * derived from primary, whenever the attribute resolves.
	 */
	private void applyColorTheme(int swatchColor) {
		if (swatchColor == -1) {
			// resolve primary color from the toolbar theme
			int attr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (attr != 0) {
				this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, attr));
			}
		} else {
			// set primary color
			this.primaryColor = swatchColor;
		}

		// set secondary color
		this.secondaryColor = this.primaryColor;
		int attr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (attr != 0) {
			this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, attr), this.primaryColor);
		}

		// set play/pause button tint
		ImageView playBtn = (ImageView) findViewById(R.id.play);
		if (playBtn != null) {
			playBtn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseBtn = (ImageView) findViewById(R.id.pause);
		if (pauseBtn != null) {
			pauseBtn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		// set track title text fill color
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(this.primaryColor);
		}

		// set track current time text fill color
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(this.primaryColor);
		}

		// set previous button tint
		ImageView prevBtn = (ImageView) findViewById(R.id.prev);
		if (prevBtn != null) {
			prevBtn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		// set next button tint
		ImageView nextBtn = (ImageView) findViewById(R.id.next);
		if (nextBtn != null) {
			nextBtn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		// set shuffle button tint
		ImageView shufBtn = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shufBtn != null) {
			// Shuffle and repeat start in the secondary tint, and updateShuffleButton and
			// updateRepeatButton switch them to primary when they are on.
			shufBtn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		// set repeat button tint
		ImageView rptBtn = (ImageView) findViewById(R.id.indicator_repeat);
		if (rptBtn != null) {
			rptBtn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		// set track total time text fill color
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(this.primaryColor);
		}
	}

	/**
	 * A swatch of -1 leaves the controls background untouched. The item color goes to
	 * applyColorTheme, where -1 again means the theme is used.
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarSwatchColor, int defaultToolbarItemColor) {
		if (toolbarSwatchColor != -1) {
			this.toolbarSwatchColor = toolbarSwatchColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.toolbarSwatchColor);
			}
		}
		applyColorTheme(defaultToolbarItemColor);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Lowercases the analytics type, giving "audio_event".
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Reads the player type, binds the audio and cache services if they are not already bound,
	 * registers the three local receivers, and then refreshes the controls; onStop reverses each
	 * of these steps.
	 */
	@Override
	public void onStart() {
		super.onStart();

		this.streamType = PodcastPreferences.getPlayerType(this);

		// start audio service
		if (!this.serviceBound && !this.bindingInProgress) {
			// Set before bindService, so a second onStart before the connection arrives cannot
			// bind twice. onServiceConnected sets serviceBound but leaves this flag, and onStop
			// clears both.
			this.bindingInProgress = true;
			Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
			bindService(intent, this.playerConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheServiceBound) {
			this.cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), this.cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// register broadcast receivers
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
			// An IntentFilter matches an intent whose categories are all in the filter. With
			// DEFAULT added, broadcasts carrying that category match, and broadcasts with no
			// category match anyway.
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
			}
		}

		// Runs after registration so the controls are rebuilt from the service state; seekBar and
		// trackTitleView, nulled in onStop, are looked up here again.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists react: an EXPANDED status runs the expansion again, a SAVED
		// status reloads with a one-day maximum age, and any other status does nothing here.
		if (this.playlistExpandable) {
			AdManager.resume();

			PlaylistStatus status = Audioplayer_1608751624_076a8548e5_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		// Saves the scroll position and the current track each time the activity leaves the
		// foreground, so refreshPlaylistView can scroll back later.
		super.onPause();

		saveListPosition();

		this.isRetaining = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// setup background ad
		AdManager.loadContentAd(this,
				((LinearLayout) findViewById(R.id.contentAdLayout)));
	}

	@Override
	public void onStop() {
		super.onStop();

		// The manager is asked to save the playlist first, while this.playlist still holds the
		// latest current index, unless a save is already running.
		if (this.playlistExpandable) {
			if (!Audioplayer_1608751624_076a8548e5_PlaylistManager.isSaving(this)) {
				requestPlaylistSave();
			}
		}

		if (this.playlistCacheTask != null) {
			this.playlistCacheTask.cancel(true);
			this.playlistCacheTask = null;
		}

		// Unbinding while bindingInProgress is set releases a bind that never reached
		// onServiceConnected; both flags are reset so that onStart binds afresh.
		if (this.serviceBound || this.bindingInProgress) {
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindingInProgress = false;
		}
		if (this.cacheServiceBound) {
			unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
		}

		if (this.audioServiceReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Dropping these views makes the next refreshPlaybackUi look them up again, and its title
		// check then pulls the service's now-playing text.
		this.trackTitleView = null;
		this.seekBar = null;

		// Restarted by onServiceConnected after the rebind in onStart when playback is paused.
		if (this.blinker != null) {
			this.blinker.stop();
		}

		hideRefreshAction();
	}

	@Override
	public void onDestroy() {
		// Cancels any running metadata fetch. When state is being saved, onSaveInstanceState has
		// already stored pendingTrack by this point.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.pendingTrack = null;
		this.audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.isRetaining = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys mirror those read in onCreate. The dialog's scroll offset is read from the live
		// view only while it is showing; otherwise TrackInfoScrollY is left out and onCreate reads
		// its default of 0.
		super.onSaveInstanceState(outState);

		// save metadata task state
		if (this.pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrack);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);

		// save status dialog state
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		// save refresh state
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

		// save playlist refresh state
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		// save now playing text
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts a manager EXPAND run. A playlist with no tracks, carrying the name, id and modes, is
	 * handed over through the static setCurrentPlaylist; the intent then names the four track
	 * resource arrays and the JSON file to save to afterwards. The result comes back as
	 * PLAYLIST_EXPANDED or as an ERROR broadcast.
	 */
	private void expandPlaylist() {
		Intent i = new Intent(
				"com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
				Audioplayer_1608751624_076a8548e5_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Audioplayer_1608751624_076a8548e5/playlist_26";
		expander.buildMode = Playlist.BuildMode.AUTOMATIC;
		expander.shuffleMode = getEffectivePlaylistMode();
		expander.repeatMode = getEffectiveRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1608751624_076a8548e5_PlaylistManager.setCurrentPlaylist(expander.build());
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1608751624_076a8548e5_track_files);
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1608751624_076a8548e5_track_titles);
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1608751624_076a8548e5_track_descriptions);
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1608751624_076a8548e5_track_types);
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
				"Audioplayer_1608751624_076a8548e5_playlist.json");
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(i);
		// Shows the refresh progress now, or defers it through startProgressWhenReady if the menu
		// is not built yet.
		showRefreshAction();
	}

	/**
	 * Creates the adapter on the first call and repoints it afterwards, restores the saved scroll,
	 * and then runs any pending auto-play. Playback starts only if the service is stopped, or is
	 * paused on a different playlist. Example: with the service paused on this same list and
	 * autoPlayTrackIndex 3, nothing plays, yet the index is reset to -1. With no service yet, both
	 * pending values stay for onServiceConnected.
	 */
	private void refreshPlaylistView() {
		if (this.trackList == null) {
			return;
		}

		if (this.trackList.getAdapter() == null) {
			this.trackList
					.setAdapter(new PlaylistAdapter(this, this, this, this.playlist,
							R.layout.audio_list_row_audioplayer_1608751624_076a8548e5));
		} else {
			PlaylistAdapter adapter = ((PlaylistAdapter) this.trackList.getAdapter());
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}

		restoreListPosition();

		if (this.playlist != null && this.audioService != null) {
			if (this.autoPlayTrackIndex >= 0) {
				Playlist samplePlaylist = this.audioService.getPlaylist();
				boolean isSamePlaylist = this.playlist.isSamePlaylist(samplePlaylist);
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !isSamePlaylist)) {
					playTrackAt(this.autoPlayTrackIndex);
				}

				this.autoPlayTrackIndex = -1;
				this.startPlaybackPending = false;
			} else if (this.startPlaybackPending) {
				Playlist samplePlaylist = this.audioService.getPlaylist();
				boolean isSamePlaylist = this.playlist.isSamePlaylist(samplePlaylist);
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !isSamePlaylist)) {
					playTrackAt(0);
				}
				this.startPlaybackPending = false;
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}

		playTrackAt(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Marks the position as current in the activity's playlist, then hands the whole playlist to
	 * the service and starts its play action with TRACK_INDEX set. It returns after only updating
	 * the index when the adapter has no item there or no service is connected yet. When not bound,
	 * the same play intent is used to bind, so onServiceConnected refreshes the controls.
	 */
	private void playTrackAt(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}

		PlaylistAdapter adapter = ((PlaylistAdapter) this.trackList.getAdapter());
		AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
		if (item == null) {
			return;
		}

		if (this.audioService == null) {
			return;
		}

		this.audioService.setPlaylist(this.playlist);
		this.audioService.trackIndex = 0;
		this.audioService.setAutoResume(false);

		Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
				this.audioService.getClass());
		intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
		startService(intent);
		// Clearing the title view makes the next refreshPlaybackUi replace the title with the new
		// track's now-playing text.
		this.trackTitleView = null;

		if (!this.serviceBound) {
			this.bindingInProgress = true;
			bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}

	/**
	 * One private preferences file, named from the package plus .AudioActivity, holds the shuffle
	 * and repeat choices.
	 */
	private SharedPreferences getPlayerPrefs() {
		return getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service, the playlist and the button, then stores it with a
	 * synchronous commit; because getEffectiveRepeatMode reads the preferences first, the stored
	 * value is what later code sees. Null or empty toast text shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = mode;
		}
		updateRepeatButton(mode);

		SharedPreferences playerPrefs = getPlayerPrefs();
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shuffles the activity's list when the mode becomes SHUFFLE and sets the mode on both lists.
	 * The service's list is shuffled only when hasSameOrder against the activity's list returns
	 * false. Switching to SEQUENTIAL only sets the mode fields; no list is reordered here.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toast) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				boolean sameAsCurrentMode = false;
				if (this.playlist != null) {
					sameAsCurrentMode = servicePlaylist.hasSameOrder(this.playlist);
				}
				if (!sameAsCurrentMode) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleButton(mode);

		SharedPreferences playerPrefs = getPlayerPrefs();
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Because loadSavedRepeatMode falls back to OFF when nothing is stored, the playlist and
	 * service branches are reached only when getPlayerPrefs returns null. A first run therefore
	 * reports OFF, not the playlist's own mode.
	 */
	private Playlist.RepeatMode getEffectiveRepeatMode() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.repeatMode;
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * As with repeat, the stored default of SEQUENTIAL means the playlist and service fallbacks
	 * apply only when there is no preferences object.
	 */
	private Playlist.ShuffleMode getEffectivePlaylistMode() {
		Playlist.ShuffleMode mode = loadSavedPlaylistMode();
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.shuffleMode;
			} else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences playerPrefs = getPlayerPrefs();

		String modeName = (playerPrefs != null ? playerPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()) : null);

		// The stored name must match a RepeatMode constant; valueOf throws
		// IllegalArgumentException for any other text.
		return (playerPrefs != null ? Playlist.RepeatMode.valueOf(modeName) : null);
	}

	private Playlist.ShuffleMode loadSavedPlaylistMode() {
		SharedPreferences playerPrefs = getPlayerPrefs();

		String modeName = (playerPrefs != null ? playerPrefs.getString(
				"PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()) : null);

		return (playerPrefs != null ? Playlist.ShuffleMode.valueOf(modeName) : null);
	}

	/**
	 * getPreferences(0) opens this activity's own private preferences, separate from the player
	 * file; a missing listIndex scrolls to 0.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int index = preferences.getInt("listIndex", 0);

			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListPosition() {
		if (this.layoutManager != null) {
			// The first fully visible row is saved. NO_POSITION, for example with an empty list or
			// a row taller than the view, saves 0. The playlist state name and the current track
			// go into the same commit.
			int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.state.name());
						int trackIndex = this.playlist.getCurrentIndex();
						editor.putInt("currentTrack", trackIndex);
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Share is forced into the toolbar or removed, as showShareMenuItem says. The refresh item is
	 * kept only when needRefreshAction is set, and a progress request made before the menu existed
	 * is replayed now. The base overload receives the inflater along with false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.showShareMenuItem) {
			MenuItem shareIcon = menu.findItem(R.id.share);
			if (shareIcon != null) {
				// SHOW_AS_ACTION_ALWAYS keeps share in the toolbar.
				shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareIcon != null) {
					shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareIcon
							.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries matching the effective modes are checked.
		// Any shuffle mode other than SEQUENTIAL checks the on entry, and a repeat mode other than
		// ALL_TRACKS or ONE_TRACK checks off.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id = (getEffectivePlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				MenuItem modeItem = subMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode mode = getEffectiveRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode) {
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				default:
					break;
				}
				MenuItem modeItem = subMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handled stays false for unmatched ids and for repeat choices made without a playlist, so
		// the base class also gets those items.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.share:
			// Sharing
			String shareText = "";
			// The share text prefers the service's now-playing text, unless it is empty or the
			// no-track placeholder, and appends the current item's URI when that is a web URI.
			// Example: text "Song" and a web URI U give the listening_to text for Song, then a
			// space, then U.
			if (this.audioService != null && this.audioService.hasTrack()) {
				String trackTitle = this.audioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
					shareText = getString(
							R.string.listening_to,
							trackTitle);
				}
				AudioItem currentTrack = this.audioService.getCurrentItem();
				if (currentTrack != null && currentTrack.hasWebUri()) {
					if (shareText.length() > 0) {
						shareText = shareText + " ";
					}
					shareText = shareText + currentTrack.uri;
				}
			} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
				// With no playing track, the playlist's current item is formatted by
				// buildShareText instead.
				AudioItem currentTrack = this.playlist.getCurrentItem();
				shareText = buildShareText(currentTrack);
			}
			String safeShareText;
			// Empty text falls back to the listening_to string filled with the app name.
			if (shareText.length() == 0) {
				String appName = AppInfo.getAppName(this, this.fallbackLabelId);
				safeShareText = getString(R.string.listening_to,
						appName);
			} else {
				safeShareText = shareText;
			}
			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.setType("text/plain");
			shareIntent
					.putExtra("android.intent.extra.TEXT", safeShareText);
			startActivity(shareIntent);

			handled = true;
			break;
		// This entry always answers with the no-current-track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF,
						null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
			break;
		// Shuffle choices need no playlist and leave handled false, so the base class sees them as
		// well.
		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.refresh:
			// The scroll position is saved before the expansion result replaces the list.
			saveListPosition();
			expandPlaylist();

			getEventName();
			getActivityTitleForAnalytics();

			handled = true;
			break;
		// Stop is sent as a service intent and does nothing when no service is connected.
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(intent);
			}

			handled = true;
			break;
		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when there is a service and a playlist that isSamePlaylist reports equal to the
	 * service's; many controls and the AudioServiceReceiver act only while this holds.
	 */
	private boolean isPlayingCurrentPlaylist() {
		if (this.audioService == null) {
			return false;
		}

		if (this.playlist == null) {
			return false;
		}

		boolean isSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		return isSamePlaylist;
	}

	/**
	 * Each entry uses the track position as item id and an action code as group id, which
	 * onContextItemSelected decodes: 6 track info, 1 ringtone, 2 notification sound, 3 alarm, 4
	 * share. Invalid positions add nothing, and the ringtone entry needs a cellular device.
	 */
	@Override
	public final void createContextMenu(ContextMenu menu, int position) {
		if (this.playlist != null) {
			if (this.playlist.isValidIndex(position)) {
				AudioItem item = this.playlist
						.getItem(position);

				if (item != null) {
					menu.setHeaderTitle(item.title);

					menu.add(6, position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (this.showRingtoneAction
						&& isCellularDevice()) {
					menu.add(1, position, 0,
							R.string.audio_context_menu_ringtone);
				}

				if (this.showNotificationAction) {
					menu.add(2, position, 0,
							R.string.audio_context_menu_notification_sound);
				}

				if (this.showAlarmAction) {
					menu.add(3, position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (this.showShareAction) {
					menu.add(4, position, 0,
							R.string.audio_context_menu_share);
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// The item id is the track position, and -1 goes to the base class; the group id picks the
		// action.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		StringBuilder shareText = null;

		switch (item.getGroupId()) {
		// Track info: storing the track and showing the progress dialog is enough, because
		// onPrepareDialog starts the fetch.
		case 6:
			if (this.playlist != null) {
				AudioItem audioItem = this.playlist
						.getItem(position);

				if (audioItem != null) {
					this.pendingTrack = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		// Queues a download of a downloadable, non-live track, directly when the cache service is
		// bound and otherwise through a DOWNLOAD intent with AUTOPLAY false.
		case 12:
			if (this.playlist != null) {
				AudioItem audioItem = this.playlist
						.getItem(position);

				if (audioItem != null) {
					if (audioItem.isDownloadable()) {
						if (!audioItem.type.isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService
										.queueDownload(audioItem.uri);
							} else {
								Intent intent = new Intent(
										"com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.ixlerel.dev17714.app1085604.extra.FROM_URI",
										audioItem.uri);
								intent.putExtra(
										"com.ixlerel.dev17714.app1085604.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
			}
			break;
		// Groups 14 and 15 both just play the track.
		case 14:
			playTrackAt(position);

			getEventName();
			getActivityTitleForAnalytics();
			break;
		// Download and then play: builds a PLAY intent for AudioService carrying the position,
		// player type 0, playlist id, manager action prefix and title, plus a nested pending
		// intent that reloads the saved playlist JSON. Each PendingIntent gets a fresh IdGenerator
		// request code, because PendingIntent matching ignores extras and a reused code would
		// return the earlier intent.
		case 11:
			if (this.playlist != null) {
				AudioItem audioItem = this.playlist
						.getItem(position);

				if (audioItem != null) {

					if (audioItem.isDownloadable()) {
						if (!audioItem.type.isLiveStream()) {
							int pendingIntentId = IdGenerator.next();

							Playlist curPlaylist = this.playlist;
							String trackTitle = audioItem.title;
							Intent autoPlayIntent = new Intent(
									"com.ixlerel.dev17714.app1085604.audio.action.PLAY",
									null, this, AudioService.class);
							autoPlayIntent
									.putExtra(
											"com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX",
											position);
							autoPlayIntent.putExtra(
									"com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE",
									0);
							if (curPlaylist != null) {
								autoPlayIntent
										.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID",
												curPlaylist.id);
							}
							autoPlayIntent
									.putExtra(
											"com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX",
											Audioplayer_1608751624_076a8548e5_PlaylistManager
													.getActionPrefix());
							if (trackTitle != null && !trackTitle.isEmpty()) {
								autoPlayIntent
										.putExtra(
												"com.ixlerel.dev17714.app1085604.extra.TITLE",
												trackTitle);
							}
							Intent loadIntent = Audioplayer_1608751624_076a8548e5_PlaylistManager
									.createLoadIntent(
											this,
											"Audioplayer_1608751624_076a8548e5_playlist.json");
							autoPlayIntent
									.putExtra(
											"com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT",
											PendingIntent.getService(this,
													IdGenerator.next(),
													loadIntent, 0));
							PendingIntent playbackIntent = PendingIntent
									.getService(this, pendingIntentId,
											autoPlayIntent, 0);
							if (playbackIntent != null) {
								// The play pending intent reaches the cache service either through
								// a direct startDownload call when bound, or inside a DOWNLOAD
								// intent with AUTOPLAY true.
								if (this.audioCacheService != null) {
									this.audioCacheService.startDownload(
											audioItem.uri,
											false,
											true,
											playbackIntent);
								} else {
									Intent intent = new Intent(
											"com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.ixlerel.dev17714.app1085604.extra.FROM_URI",
											audioItem.uri);
									intent.putExtra(
											"com.ixlerel.dev17714.app1085604.extra.AUTOPLAY",
											true);
									intent.putExtra(
											"com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT",
											playbackIntent);
									startService(intent);
								}

								getEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(
										this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			break;
		case 15:
			playTrackAt(position);

			getEventName();
			getActivityTitleForAnalytics();
			break;
		// Cancelling needs a bound cache service; without one nothing happens.
		case 13:
			if (this.playlist != null) {
				if (this.audioCacheService != null) {
					AudioItem audioItem = this.playlist
							.getItem(position);

					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.uri);
					}
				}
			}
			break;
		// Pause applies only to the row that is the current track of the playlist the service is
		// playing.
		case 16:
			if ((this.audioService != null) && (this.playlist != null)
					&& (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
					&& (this.playlist.isCurrentIndex(position))) {
				this.audioService.trackIndex = 0;
				this.audioService.setAutoResume(false);
				Intent intent = new Intent(this.audioService.getPauseAction(),
						null, this, this.audioService.getClass());
				startService(intent);
			}
			break;
		// Stop uses the same guard as pause.
		case 17:
			if ((this.audioService != null) && (this.playlist != null)
					&& (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
					&& (this.playlist.isCurrentIndex(position))) {
				this.audioService.trackIndex = 0;
				this.audioService.setAutoResume(false);
				Intent intent = new Intent(this.audioService.getStopAction(),
						null, this, this.audioService.getClass());
				startService(intent);
			}
			break;
		// Resets saved progress to 0. The service's current track is also sought to 0, and the
		// cache record is zeroed when the cache service is bound; the list is redrawn when
		// anything changed.
		case 18:
			if ((this.audioService != null) && (this.playlist != null)) {
				boolean progressChanged = false;
				if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
						&& (this.playlist.isCurrentIndex(position))) {
					this.audioService.trackIndex = 0;
					this.audioService.setAutoResume(false);
					this.audioService.seekTo(0);
					if (this.audioCacheService != null) {
						this.audioCacheService.setProgress2(this.playlist.getUri(position),
								0);
					}

					progressChanged = true;
				} else if (this.audioCacheService != null) {
					this.audioCacheService.setProgress2(this.playlist.getUri(position),
							0);

					progressChanged = true;
				}

				if (progressChanged) {
					RecyclerView.Adapter adapter = this.trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Deletes the cached file, directly or through a DELETE intent when the cache service is
		// not bound.
		case 19:
			if (this.playlist != null) {
				AudioItem audioItem = this.playlist
						.getItem(position);

				if (audioItem != null) {
					if (this.audioCacheService != null) {
						this.audioCacheService.deleteCache(audioItem.uri);
					} else {
						Intent intent = new Intent(
								"com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.ixlerel.dev17714.app1085604.extra.FROM_URI",
								audioItem.uri);
						startService(intent);
					}
				}
			}
			break;
		// The ringtone, notification and alarm entries first need the write-settings permission;
		// setRingtoneWithPermission then checks storage, and there groups 1, 2 and 3 become
		// ringtone types 1, 2 and 4.
		case 1:
			if (this.showRingtoneAction) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(1, position);
				} else {
					requestWriteSettings(1, position);
				}
			}
			break;
		case 2:
			if (this.showNotificationAction) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(2, position);
				} else {
					requestWriteSettings(2, position);
				}
			}
			break;
		case 3:
			if (this.showAlarmAction) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(3, position);
				} else {
					requestWriteSettings(3, position);
				}
			}
			break;
		// Shares one item. An empty built text falls back to the app-name variant, and a missing
		// item or playlist shows an error toast instead.
		case 4:
			if (this.showShareAction) {
				Intent shareIntent = null;

				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						shareText = new StringBuilder(
								buildShareText(audioItem));
						String str = ( shareText.length() == 0 ?
								getString(R.string.listening_to,
										AppInfo.getAppName(this, this.fallbackLabelId))
								: shareText.toString() );
						shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("text/plain");
						shareIntent.putExtra("android.intent.extra.TEXT",
								str);
					} else {
						Toast.makeText(
								this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}

			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Records the request, then ensures WRITE_EXTERNAL_STORAGE. The permission request code is the
	 * ringtone group (1, 2 or 3), so onRequestPermissionsResult knows which sound to set. When
	 * already granted, 1 maps to 1, 2 to 2 and 3 to 4; an alarm choice, for example, calls
	 * setAsRingtoneOrSound(position, 4). Other types do nothing.
	 */
	private void setRingtoneWithPermission(int ringtoneType, int trackIndex) {
		this.pendingRingtoneType = ringtoneType;
		this.pendingTrackPosition = trackIndex;

		if (ContextCompat.checkSelfPermission(
				this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				// show explanation to user and then request permission after user confirmation
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both dialog buttons share this listener; only OK requests the
								// permission, and anything else drops the pending request.
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									Audioplayer_1608751624_076a8548e5.this.pendingRingtoneType = -1;
									Audioplayer_1608751624_076a8548e5.this.pendingTrackPosition = -1;
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Audioplayer_1608751624_076a8548e5.this,
											new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
											Audioplayer_1608751624_076a8548e5.this.pendingRingtoneType);
									break;
								default:
									Audioplayer_1608751624_076a8548e5.this.pendingRingtoneType = -1;
									Audioplayer_1608751624_076a8548e5.this.pendingTrackPosition = -1;
								}

							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRingtoneType = -1;
								pendingTrackPosition = -1;
							}
						}
						);
			} else {
				// no explanation needed; request the permission
				ActivityCompat.requestPermissions(this,
						new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
						ringtoneType);
			}
		} else {
			// permission already granted
			switch (ringtoneType) {
			case 1:
				setAsRingtoneOrSound(trackIndex, 1);
				break;
			case 2:
				setAsRingtoneOrSound(trackIndex, 2);
				break;
			case 3:
				setAsRingtoneOrSound(trackIndex, 4);
				break;
			default:
				break;
			}

			this.pendingRingtoneType = -1;
			this.pendingTrackPosition = -1;
		}
	}

	/**
	 * One click listener serves OK and Cancel and tells them apart by which; back or an outside
	 * tap goes to the cancel listener.
	 */
	private void showPermissionRationale(String message,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		// Grant arrays are empty when the request is cancelled, so the length is checked first.
		// The pending fields are cleared after every result, including codes passed on to the base
		// class.
		switch (requestCode) {
		case 1: {
			// if request is cancelled, the result arrays are empty
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				setAsRingtoneOrSound(this.pendingTrackPosition, 1);
			}
		}
			break;
		case 2: {
			// if request is cancelled, the result arrays are empty
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				setAsRingtoneOrSound(this.pendingTrackPosition, 2);
			}
		}
			break;
		case 3: {
			// if request is cancelled, the result arrays are empty
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				setAsRingtoneOrSound(this.pendingTrackPosition, 4);
			}
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		this.pendingRingtoneType = -1;
		this.pendingTrackPosition = -1;
	}


	/**
	 * Always shows the explanation first. OK opens the system write-settings screen for this
	 * package, and its return is handled in onActivityResult with code 50.
	 */
	private void requestWriteSettings(int ringtoneType, int trackIndex) {
		this.pendingRingtoneType = ringtoneType;
		this.pendingTrackPosition = trackIndex;

		showPermissionRationale(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							Audioplayer_1608751624_076a8548e5.this.pendingRingtoneType = -1;
							Audioplayer_1608751624_076a8548e5.this.pendingTrackPosition = -1;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							final Intent intentApp = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intentApp.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
							startActivityForResult(intentApp, REQUEST_CODE_WRITE_SETTINGS);
							break;
						default:
							Audioplayer_1608751624_076a8548e5.this.pendingRingtoneType = -1;
							Audioplayer_1608751624_076a8548e5.this.pendingTrackPosition = -1;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingTrackPosition = -1;
					}
				}
				);
	}

	/**
	 * Before Android M there is no runtime write-settings grant, so the check passes.
	 */
	@SuppressLint({ "NewApi" })
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Clears the fetch state at once, so a recreation after this point does not restart the fetch.
	 * The dialog work is then posted to the handler, which belongs to the thread that created the
	 * activity.
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		this.metadataTask = null;
		this.pendingTrack = null;

		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public final void run() {
					Audioplayer_1608751624_076a8548e5.this
							.removeDialog(DIALOG_GETTING_TRACK_INFO);

					// empty() is compared by identity; null or that value gives a title-only
					// dialog with no stream status section.
					if (metadata != null && metadata != TrackMetadata.empty()) {
						String newline = System.getProperty("line.separator");
						// A non-empty song title goes under the item title after a blank line:
						// "Radio" and "Tune" give Radio, an empty line, then Tune.
						if (metadata.getSongTitle().length() > 0) {
							Audioplayer_1608751624_076a8548e5.this.trackInfoTitle = (item.title + newline + newline + metadata
									.getSongTitle());
						} else {
							Audioplayer_1608751624_076a8548e5.this.trackInfoTitle = item.title;
						}
						// A nonzero status reads as online; listener counts and bitrate
						// follow on separate lines.
						Audioplayer_1608751624_076a8548e5.this.trackInfoShoutcast = (getString(metadata.status != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline) + newline +
								Audioplayer_1608751624_076a8548e5.this
										.getString(
												R.string.metadata_current_listeners,
												Integer.valueOf(metadata.currentListeners),
												Integer.valueOf(metadata.uniqueListeners))
								+ newline +
								Audioplayer_1608751624_076a8548e5.this.getString(
										R.string.metadata_peak_listeners,
										Integer.valueOf(metadata.peakListeners))
										+ newline +
										Audioplayer_1608751624_076a8548e5.this.getString(
												R.string.metadata_max_listeners,
												Integer.valueOf(metadata.maxListeners))
												+ newline +
												Audioplayer_1608751624_076a8548e5.this.getString(
														R.string.metadata_bitrate,
														Integer.valueOf(metadata.bitrate)));
					} else {
						Audioplayer_1608751624_076a8548e5.this.trackInfoTitle = item.title;
						Audioplayer_1608751624_076a8548e5.this.trackInfoShoutcast = "";
					}

					// Artist, album and year are always blank here, so onPrepareDialog hides those
					// sections. The description comes from the playlist item, and the scroll
					// starts at the top.
					Audioplayer_1608751624_076a8548e5.this.trackInfoArtist = "";
					Audioplayer_1608751624_076a8548e5.this.trackInfoAlbum = "";
					Audioplayer_1608751624_076a8548e5.this.trackInfoYear = "";
					Audioplayer_1608751624_076a8548e5.this.trackInfoDescription = item.description;
					Audioplayer_1608751624_076a8548e5.this.trackInfoScrollY = 0;
					Audioplayer_1608751624_076a8548e5.this.showingTrackInfo = true;
					Audioplayer_1608751624_076a8548e5.this
							.showDialog(DIALOG_TRACK_INFO);

					Audioplayer_1608751624_076a8548e5.this.isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * False for a null URI, so a live track without a URI goes straight to empty metadata.
	 */
	private boolean isNewHtml(String html) {
		return ((html != null) && (!html.equals(this.lastBadHtml)));
	}

	/**
	 * The info dialog keeps its inflated view in trackInfoView for onPrepareDialog and for saving
	 * the scroll, and OK or cancel clears showingTrackInfo. Cancelling the progress dialog aborts
	 * a running fetch and removes the dialog, so the next show builds it afresh.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO:
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Audioplayer_1608751624_076a8548e5.this.showingTrackInfo = false;
						}
					}).setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Audioplayer_1608751624_076a8548e5.this.showingTrackInfo = false;
						}
					}).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));

			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (Audioplayer_1608751624_076a8548e5.this.metadataTask != null) {
								Audioplayer_1608751624_076a8548e5.this.metadataTask.cancel(true);
								Audioplayer_1608751624_076a8548e5.this.metadataTask = null;
								Audioplayer_1608751624_076a8548e5.this.pendingTrack = null;
								Audioplayer_1608751624_076a8548e5.this
										.removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * For the info dialog, each section is shown only when its text is non-empty; otherwise it is
	 * hidden together with its heading and divider. An empty title shows the no-title text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView titleText = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// update some UI elements based on info availability
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll is applied in a posted runnable so it runs after
							// the new text is laid out; it is restored only when a description is
							// present.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView
											.scrollTo(0,
													Audioplayer_1608751624_076a8548e5.this.trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The fetch starts from this prepare step, so showing the dialog again after
			// recreation, with pendingTrack restored, starts a new fetch. Live streams use a
			// network metadata task, assets an asset descriptor and everything else a file task;
			// the stream result ends in showTrackInfo, the tags of the other two in the tag
			// callback.
			final AudioItem track = this.pendingTrack;

			if (track != null) {
				if (track.type.isLiveStream()) {
					if (isNewHtml(track.uri)) {
						this.pendingTrack = track;
						MetadataFetchTask.TrackLookupListener listener = new Audioplayer_1608751624_076a8548e5_TrackLookupListener(this, track);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						this.metadataTask = fetchTask;
						fetchTask.execute(new String[] { track.uri });
					} else {
						// A URI equal to lastBadHtml skips the network and shows empty metadata
						// right away.
						showTrackInfo(track, TrackMetadata.empty());
					}
				} else {
					this.pendingTrack = track;
					TrackInfoCallback listener = new Audioplayer_1608751624_076a8548e5_TrackInfoCallback(this, track);
					if (track.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(listener);
						this.metadataTask = assetTask;
						try {
							String trackUri = track.uri;
							// Assets are opened under the playlist folder when one is set: folder
							// "audio" and URI "a.mp3" give "audio/a.mp3". A null or empty folder
							// uses the URI alone.
							String assetFolder = (this.playlist != null) ? this.playlist.folder : null;
							String trackPath = assetFolder != null && !"".equals(assetFolder)
									? assetFolder + "/" + trackUri : trackUri;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(trackPath) });
						} catch (IOException e) {
							e.printStackTrace();
							this.metadataTask = null;
							this.pendingTrack = null;
							if (this.handler != null) {
								this.handler.post(new Runnable() {
									@Override
									public final void run() {
										Audioplayer_1608751624_076a8548e5.this.showTrackInfo(
												track,
												null);
									}
								});
							}
						}
					} else {
						FileMetadataTask fileTask = new FileMetadataTask(listener);
						this.metadataTask = fileTask;
						fileTask.execute(new String[] { track.uri });
					}
				}
			} else if (this.handler != null) {
				// Without a pending track the progress dialog is removed, and the failure reported,
				// from a posted task, not during its own prepare call.
				this.handler.post(new Audioplayer_1608751624_076a8548e5_TrackInfoFailureRunnable(this));
			}
		}
	}

	/**
	 * The settings screen's result code is not used; the permission is checked again instead, and
	 * a pending request moves on to the storage permission step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_WRITE_SETTINGS:
			if (canWriteSettings()) {
				// permission granted
				if (this.pendingRingtoneType != -1
						&& this.pendingTrackPosition != -1) {
					setRingtoneWithPermission(this.pendingRingtoneType,
							this.pendingTrackPosition);
				}
			} else {
				// permission denied
				this.pendingRingtoneType = -1;
				this.pendingTrackPosition = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when no TelephonyManager is available or the phone type is not NONE. A device without a
	 * phone radio gets false, which hides the ringtone entry and refuses ringtone type 1.
	 */
	private boolean isCellularDevice() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null)
				|| (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Checks, in order: external storage is mounted, there is a playlist, the index is valid, the
	 * track is not live, and for type 1 the device is cellular; each failure shows its own toast.
	 * On success it starts SetRingtoneService with the item, the playlist folder and the type (1
	 * ringtone, 2 notification, 4 alarm).
	 */
	private void setAsRingtoneOrSound(int position, int type) {
		if (isExternalStorageMounted()) {
			if (this.playlist != null) {
				AudioItem item = (this.playlist.isValidIndex(position)) ? this.playlist
						.getItem(position) : null;

				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if ((isCellularDevice()) || (type != 1)) {
							Intent setSoundIntent = new Intent(this,
									SetRingtoneService.class);
							setSoundIntent
									.putExtra(
											"com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM",
											item);
							setSoundIntent
									.putExtra(
											"com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER",
											this.playlist.folder);
							setSoundIntent
									.putExtra(
											"com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE",
											type);
							startService(setSoundIntent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the service types 1, 2 and 4 to display names and throws for any other value, so
	 * callers must pass the mapped type, not the menu group.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Only the exact "mounted" state passes; read-only media does not.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Formats a track as its title plus whichever of artist, album and year exist, in parentheses;
	 * a web URI is appended after a space, and the result is wrapped in listening_to. Example:
	 * title "Song", artist "Band" and album "Live" give Song (Band, Live); album only gives Song
	 * (Live). Without a title the URI is used alone, and with neither the format gets an empty
	 * string.
	 */
	private String buildShareText(AudioItem audioItem) {
		String shareTrackTitle = "";
		if ((audioItem != null)
				&& (audioItem.title != null)
				&& (audioItem.title.length() > 0)) {
			String trackTitle = audioItem.title;
			String trackArtist = audioItem.artist;
			String trackAlbum = audioItem.album;
			String trackYear = audioItem.year;
			boolean hasArtist = (trackArtist != null)
					&& (trackArtist.length() > 0);
			boolean hasAlbum = (trackAlbum != null)
					&& (trackAlbum.length() > 0);
			boolean hasYear = (trackYear != null)
					&& (trackYear.length() > 0);
			if ((hasArtist) || (hasAlbum) || (hasYear)) {
				StringBuilder metaDataBuilder = new StringBuilder(trackTitle);
				metaDataBuilder.append(" (");
				if (hasArtist) {
					metaDataBuilder.append(trackArtist);
					if (hasAlbum) {
						metaDataBuilder.append(", ").append(trackAlbum);
						if (hasYear) {
							metaDataBuilder.append(", ").append(trackYear);
						}
					} else if (hasYear) {
						metaDataBuilder.append(", ").append(trackYear);
					}
				} else if (hasAlbum) {
					metaDataBuilder.append(trackAlbum);
					if (hasYear) {
						metaDataBuilder.append(", ").append(trackYear);
					}
				} else {
					metaDataBuilder.append(trackYear);
				}
				metaDataBuilder.append(")");

				trackTitle = metaDataBuilder.toString();
			}
			if (audioItem.hasWebUri()) {
				StringBuilder safeTitleBuilder;
				if (trackTitle.length() > 0) {
					safeTitleBuilder = new StringBuilder(trackTitle);
					safeTitleBuilder.append(" ").append(audioItem.uri);
				} else {
					safeTitleBuilder = new StringBuilder(audioItem.uri);
				}
				shareTrackTitle = safeTitleBuilder.toString();
			} else {
				shareTrackTitle = trackTitle;
			}
		} else if ((audioItem != null)
				&& (audioItem.uri != null)
				&& (audioItem.uri.length() > 0)) {
			shareTrackTitle = audioItem.uri;
		}
		return getString(R.string.listening_to, shareTrackTitle);
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
	 * Previous and next go to the service only while it plays this list; otherwise they just move
	 * the playlist's current index and redraw the rows. Shuffle toggles, and repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		final int id = view.getId();
		if (id == R.id.play) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);

				this.audioService.trackIndex = 0;
				Intent playIntent = new Intent(this.audioService.getPlayAction(), null,
						this, this.audioService.getClass());
				playIntent
						.putExtra(
								"com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX",
								(this.playlist != null ? this.playlist.getCurrentIndex()
										: 0));
				playIntent
						.putExtra(
								"com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE",
								0);
				startService(playIntent);

				getEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (this.audioService != null) {
				Intent scheduleIntent = new Intent(this.audioService.getPauseAction(), null,
						this, this.audioService.getClass());
				startService(scheduleIntent);
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent scheduleIntent = new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass());
				startService(scheduleIntent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingCurrentPlaylist()) {
				Intent scheduleIntent = new Intent(this.audioService.getPreviousAction(), null,
						this, this.audioService.getClass());
				startService(scheduleIntent);
			} else {
				if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				Intent scheduleIntent = new Intent(this.audioService.getNextAction(), null,
						this, this.audioService.getClass());
				startService(scheduleIntent);
			} else {
				if (this.playlist != null) {
					this.playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			if (getEffectivePlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode curMode = getEffectiveRepeatMode();
			switch (curMode) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * When the menu is built, expanding the refresh item's action view shows the progress;
	 * otherwise the request is parked in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (this.refreshMenuItem != null) {
			MenuItemCompat.expandActionView(this.refreshMenuItem);

			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}
	}

	/**
	 * Collapses the refresh item if it exists and drops any parked request.
	 */
	private void hideRefreshAction() {
		if (this.refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(this.refreshMenuItem);
		}

		this.startProgressWhenReady = false;
	}

	/**
	 * Two states. Without a service playing this playlist, the bar is disabled and everything
	 * reads 0:00 and no-track; otherwise the bar follows the service. The title is replaced by the
	 * service text only when the title view was dropped, no text exists, or the title shows the
	 * no-track placeholder, so text set by the receivers stays through other refreshes.
	 */
	private void refreshPlaybackUi() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar == null) {
			return;
		}

		if (this.audioService == null || !isPlayingCurrentPlaylist()) {
			this.seekBar.setEnabled(false);
			this.seekBar.setProgress(0);
			setPlayPauseVisibility(false);
			setCurrentTimeText("0:00");
			setTotalTimeText("0:00");
			setTrackTitleText(getString(R.string.no_track));
			stopTimeBlink();
			RecyclerView.Adapter adapter = this.trackList.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			this.seekBar.setEnabled(true);

			if (this.audioService.hasTrack()) {
				int duration = this.audioService.getDuration();
				// The bar's max is the duration and its progress is the position, both taken from
				// the service, so a drag sends the same units back through seekTo.
				this.seekBar.setMax(duration);

				if (this.trackTitleView == null
						|| this.statusText == null
						|| this.statusText
								.equals(getString(R.string.no_track))) {
					setTrackTitleText(this.audioService.getNowPlayingText());
				}

				int pos = this.audioService.getCurrentPosition();
				if (pos != -1) { // success
					this.seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.format(pos));
				} else { // failure
					this.seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int totalDuration = this.audioService.getDuration();
				if (totalDuration != -1) {
					setTotalTimeText(TimeFormatter.format(totalDuration));
				} else {
					setTotalTimeText("0:00");
				}

				// Posting here restarts the one-second poll, which keeps itself going only while
				// playback continues.
				if (this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.progressUpdater, 1000);
				}
			} else {
				this.seekBar.setProgress(0);
			}

			this.seekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public final void onProgressChanged(final SeekBar seekBar,
								final int progress,
								final boolean fromUser) {
							// Only user drags seek, and only on this playlist; the time text
							// follows the thumb either way.
							if (fromUser && Audioplayer_1608751624_076a8548e5.this.audioService != null) {
								if (isPlayingCurrentPlaylist()) {
									Audioplayer_1608751624_076a8548e5.this.audioService
											.seekTo(progress);
								}

								Audioplayer_1608751624_076a8548e5.this
										.setCurrentTimeText(TimeFormatter.format(progress));
							}
						}

						@Override
						public final void onStartTrackingTouch(final SeekBar seekBar) {
						}

						@Override
						public final void onStopTrackingTouch(final SeekBar seekBar) {
						}
					});

			setPlayPauseVisibility(this.audioService.isPlaying());
		}
	}


	/**
	 * Asks the manager to load the saved JSON playlist, passing maxAgeMillis as the maximum age.
	 * Success arrives as PLAYLIST_LOADED; PLAYLIST_NOT_LOADED makes the receiver start an
	 * expansion.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent i = new Intent(
				"com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.LOAD",
				null, this,
				Audioplayer_1608751624_076a8548e5_PlaylistManager.class);
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
				"Audioplayer_1608751624_076a8548e5_playlist.json");
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(i);
	}

	private void requestPlaylistSave() {
		Intent i = new Intent(
				"com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.action.SAVE",
				null, this,
				Audioplayer_1608751624_076a8548e5_PlaylistManager.class);
		i.putExtra(
				"com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
				"Audioplayer_1608751624_076a8548e5_playlist.json");
		// The playlist to save is handed over through the static setter before the service starts,
		// so the service sees this instance.
		Audioplayer_1608751624_076a8548e5_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(i);
	}

	private void setPlayPauseVisibility(boolean playing) {
		// playing is forced to false unless the service plays this playlist, so playback of
		// another list still shows the play button.
		playing = (playing) && (isPlayingCurrentPlaylist());

		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			if (playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			if (playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateShuffleButton(Playlist.ShuffleMode mode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (mode) {
			case SHUFFLE:
				// With shuffle on, the button keeps its current drawable and just takes the
				// primary tint; off restores the shuffle icon in the secondary tint.
				shuffleButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case SEQUENTIAL:
			default:
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				shuffleButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * ONE_TRACK shows the repeat-one icon and ALL_TRACKS the plain repeat icon, both in the
	 * primary tint; OFF shows the plain icon in the secondary tint.
	 */
	private void updateRepeatButton(Playlist.RepeatMode mode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (mode) {
			case ONE_TRACK:
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				repeatImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				repeatImage.setColorFilter(
						ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				repeatImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
				break;
			case OFF:
			default:
				repeatImage.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				repeatImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is created lazily and reused, with its text replaced for each new message.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(msg);
				this.toast.show();
			}
		}
	}

	private void setTotalTimeText(String formatted) {
		if (this.totalTimeView == null) {
			this.totalTimeView = ((TextView) findViewById(R.id.time_total));
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(formatted);
		}
	}

	private void setCurrentTimeText(String formatted) {
		if (this.currentTimeView == null) {
			this.currentTimeView = ((TextView) findViewById(R.id.time_current));
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(formatted);
		}
	}

	/**
	 * statusText is updated even when no view is found, so the saved state and the checks in
	 * refreshPlaybackUi and the receivers see the latest text.
	 */
	private void setTrackTitleText(String str) {
		this.statusText = str;

		if (this.trackTitleView == null) {
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(str);
		}
	}

	/**
	 * Stops only once the time view is known, and forces the view visible so a blink that ended on
	 * the hidden phase does not leave the time invisible.
	 */
	private void stopTimeBlink() {
		if (this.blinker != null) {
			if (this.currentTimeView != null) {
				this.blinker.stop();
				this.currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Reconciles cache records with the files on disk and with playback. With a service, pinned
	 * entries whose file is gone are unpinned, downloaded entries are pinned or reset to NONE,
	 * queued ones are queued again when a connection exists, stale PLAYING or STREAMING marks
	 * become STOPPED, and the current track gets PLAYING, STREAMING or PAUSED. Without a service
	 * only the pin checks run. The result says whether rows need redrawing.
	 */
	final class PlaylistCacheTask extends AsyncTask {
		/**
		 * Must be set before execute; the task reads the activity's playlist, services and list
		 * through it.
		 */
		Audioplayer_1608751624_076a8548e5 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean reloadNeeded = false;
			if (this.activity.playlist != null
					&& this.activity.audioCacheService != null) {
				// canStream reflects a Wi-Fi connection and canDownload any connection.
				boolean canStream = NetworkUtils.isWifiConnected();
				boolean canDownload = NetworkUtils.isConnected();
				if (this.activity.audioService != null) {
					boolean samePlaylist = this.activity.playlist
							.isSamePlaylist(this.activity.audioService.getPlaylist());
					// When the service plays another list, the empty item stands in for the
					// current track, and the samePlaylist checks below keep its rows from being
					// marked.
					AudioItem currentTrack = (samePlaylist) ? this.activity.audioService
							.getCurrentItem() : AudioItem.empty();
					int count = this.activity.playlist.size();
					// The loop stops early once the task is cancelled, leaving later rows
					// unchecked.
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = this.activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean currentPlaying = item.isSameTrack(currentTrack);
							if (this.activity.audioCacheService.isDownloaded(uri)) {
								CacheItem cacheItem = this.activity.audioCacheService
										.getItem(uri);
								// check pinned state
								if (cacheItem.pinned) {
									// When canStream is false the file counts as missing, so a
									// pinned entry is unpinned.
									boolean exists = (canStream) && (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0);
									if (exists) {
										File file = new File(
												this.activity.audioCacheService
														.getFilePath(cacheItem.fileName));
										exists = file.exists();
									}

									if (!exists) {
										// unpin cache item
										this.activity.audioCacheService.setPinned(uri, false);
										reloadNeeded = true;
									}
								} else {
									// An unpinned DOWNLOADED entry is pinned if its file is
									// present and reset to NONE if not; both count as a change.
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										boolean exists = (canStream) && (cacheItem.fileName != null)
												&& (cacheItem.fileName.length() > 0);
										if (exists) {
											File file = new File(
													this.activity.audioCacheService
															.getFilePath(cacheItem.fileName));
											exists = file.exists();
										}
										if (exists) {
											// pin cached item
											this.activity.audioCacheService.setPinned(uri, true);
										} else {
											// remove cached item
											this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
										}
										reloadNeeded = true;
									}
								}
								// check cached state
								CacheItem.CacheState state = cacheItem.state;
								// Example: a QUEUED row with any connection is queued again, while
								// a PLAYING row that is not the service's current track becomes
								// STOPPED.
								if (canDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable()) {
										if (!item.type.isLiveStream()) {
											// continue waiting
											this.activity.audioCacheService.queueDownload(item.uri);
										}
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!samePlaylist || !currentPlaying)) {
									// set current playing items to finished
									this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									reloadNeeded = true;
								}
							}

							// The service's current track gets its live state written while
							// playing or paused, so each such pass asks for a redraw.
							if (samePlaylist && currentPlaying) {
								// update "playing" state for playing cache items
								if (this.activity.audioService.isPlaying()) {
									if (this.activity.audioService.isStreaming()) {
										this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
									} else {
										this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
									}
									reloadNeeded = true;
								} else if (this.activity.audioService.isPaused()) {
									// update "paused" state
									this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
									reloadNeeded = true;
								}
							}
						}
					}
				} else {
					// Without a service only the pin checks run: unchanged entries are skipped
					// with continue, and every other downloaded entry counts as a change.
					int count = this.activity.playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = this.activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (this.activity.audioCacheService.isDownloaded(uri)) {
								CacheItem cacheItem = this.activity.audioCacheService
										.getItem(uri);
								// check pinned state
								if (cacheItem.pinned) {
									boolean exists = (canStream) && (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0);
									if (exists) {
										File file = new File(
												this.activity.audioCacheService
														.getFilePath(cacheItem.fileName));
										exists = file.exists();
									}

									if (!exists) {
										// unpin cache item
										this.activity.audioCacheService.setPinned(uri, false);
									} else {
										continue;
									}
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}

									boolean exists = (canStream) && (cacheItem.fileName != null)
											&& (cacheItem.fileName.length() > 0);
									if (exists) {
										File file = new File(
												this.activity.audioCacheService
														.getFilePath(cacheItem.fileName));
										exists = file.exists();
									}
									if (exists) {
										// pin cached item
										this.activity.audioCacheService.setPinned(uri, true);
									} else {
										// remove cached item
										this.activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								reloadNeeded = true;
							}
						}
					}
				}
			} else if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}
			return Boolean.valueOf(reloadNeeded);
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Redraws the list only if the task was not cancelled, something changed and the list
		 * still exists.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			boolean reloadNeeded = ((Boolean) result).booleanValue();
			if ((!isCancelled()) && (reloadNeeded) && (this.activity.trackList != null)) {
				RecyclerView.Adapter adapter = this.activity.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else {
				if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action)) {

				}
			}
		}

	}

	/**
	 * Turns playlist manager broadcasts into a new current playlist: LOADED and EXPANDED install
	 * the manager's playlist, NOT_LOADED starts an expansion, and an expansion ERROR hides the
	 * progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the swap: the service should get the new list when it holds none
				// or holds the activity's current one, and a service busy with another playlist is
				// left alone.
				final boolean needServiceUpdate = Audioplayer_1608751624_076a8548e5.this.audioService != null
						&& (Audioplayer_1608751624_076a8548e5.this.audioService.getPlaylist() == null || Audioplayer_1608751624_076a8548e5.this.audioService
								.getPlaylist().isSamePlaylist(Audioplayer_1608751624_076a8548e5.this.playlist));

				// The modes are read before the swap and written into the new playlist, so the
				// user's effective choices outlast a reload.
				Playlist.RepeatMode oldMode = Audioplayer_1608751624_076a8548e5.this.getEffectiveRepeatMode();
				Playlist.ShuffleMode oldShuffleMode = Audioplayer_1608751624_076a8548e5.this
						.getEffectivePlaylistMode();

				Playlist newPlaylist = Audioplayer_1608751624_076a8548e5_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					Audioplayer_1608751624_076a8548e5.this.playlist = newPlaylist;
					Audioplayer_1608751624_076a8548e5.this.playlist.repeatMode = oldMode;
					Audioplayer_1608751624_076a8548e5.this.playlist.shuffleMode = oldShuffleMode;
					// applyPlaylist carries the service's current track over into the new list
					// before the adapter shows it.
					applyPlaylist(Audioplayer_1608751624_076a8548e5.this.playlist);

					Audioplayer_1608751624_076a8548e5.this.refreshPlaylistView();

					Audioplayer_1608751624_076a8548e5.this
							.updateShuffleButton(Audioplayer_1608751624_076a8548e5.this
									.getEffectivePlaylistMode());
					Audioplayer_1608751624_076a8548e5.this
							.updateRepeatButton(Audioplayer_1608751624_076a8548e5.this
									.getEffectiveRepeatMode());

					// The installed playlist is saved back through the manager right away.
					Audioplayer_1608751624_076a8548e5.this.requestPlaylistSave();
					if (needServiceUpdate) {
						Audioplayer_1608751624_076a8548e5.this.audioService
								.setPlaylist(Audioplayer_1608751624_076a8548e5.this.playlist);
						Audioplayer_1608751624_076a8548e5.this.audioService.trackIndex = 0;
					}

					// The controls are refreshed with the new list, and a paused service gets its
					// time blinking again.
					Audioplayer_1608751624_076a8548e5.this.refreshPlaybackUi();

					if (Audioplayer_1608751624_076a8548e5.this.audioService != null) {
						if (Audioplayer_1608751624_076a8548e5.this.isPlayingCurrentPlaylist()) {
							AudioService.PlaybackState playbackState = Audioplayer_1608751624_076a8548e5.this.audioService
									.getState();
							if (playbackState == AudioService.PlaybackState.Paused) {
								if (Audioplayer_1608751624_076a8548e5.this.blinker != null) {
									Audioplayer_1608751624_076a8548e5.this.blinker.start();
								}
							}
						}
					}
				}
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// start expanding playlist if playlist cannot be loaded
				expandPlaylist();
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Installs the playlist as a load does, without the extra save request, since the
				// expansion intent already asked for saving. The progress is hidden whether or not
				// a playlist arrived.
				final boolean needServiceUpdate = Audioplayer_1608751624_076a8548e5.this.audioService != null
						&& (Audioplayer_1608751624_076a8548e5.this.audioService.getPlaylist() == null || Audioplayer_1608751624_076a8548e5.this.audioService
								.getPlaylist().isSamePlaylist(Audioplayer_1608751624_076a8548e5.this.playlist));

				Playlist.RepeatMode oldMode = Audioplayer_1608751624_076a8548e5.this.getEffectiveRepeatMode();
				Playlist.ShuffleMode oldShuffleMode = Audioplayer_1608751624_076a8548e5.this
						.getEffectivePlaylistMode();

				Playlist newPlaylist = Audioplayer_1608751624_076a8548e5_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					Audioplayer_1608751624_076a8548e5.this.playlist = newPlaylist;
					Audioplayer_1608751624_076a8548e5.this.playlist.repeatMode = oldMode;
					Audioplayer_1608751624_076a8548e5.this.playlist.shuffleMode = oldShuffleMode;
					applyPlaylist(Audioplayer_1608751624_076a8548e5.this.playlist);

					Audioplayer_1608751624_076a8548e5.this.refreshPlaylistView();

					Audioplayer_1608751624_076a8548e5.this
							.updateShuffleButton(Audioplayer_1608751624_076a8548e5.this
									.getEffectivePlaylistMode());
					Audioplayer_1608751624_076a8548e5.this
							.updateRepeatButton(Audioplayer_1608751624_076a8548e5.this
									.getEffectiveRepeatMode());

					if (needServiceUpdate) {
						Audioplayer_1608751624_076a8548e5.this.audioService
								.setPlaylist(Audioplayer_1608751624_076a8548e5.this.playlist);
						Audioplayer_1608751624_076a8548e5.this.audioService.trackIndex = 0;
					}
				}

				hideRefreshAction();
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608751624_076a8548e5.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status name must match a PlaylistStatus constant or valueOf throws; only an
				// expansion error changes the UI, by hiding the progress.
				String statusString = intent
						.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshAction();
						break;
					case ERROR_LOADING:
						break;
					case ERROR_SAVING:
						break;
					default:
						break;
					}
				}
			}
		}

		/**
		 * Hands newPlaylist to the service while keeping its position; the caller has already set
		 * this.playlist to newPlaylist, so the equals check compares the old list with the new
		 * one. The old index is kept if it points at the service's current item; otherwise that
		 * item is searched for in the new list, first as an item and then by URI. Example: no old
		 * index and the item at 5 in the new list make 5 current. A service holding another
		 * playlist keeps it.
		 */
		private void applyPlaylist(Playlist newPlaylist) {
			if (Audioplayer_1608751624_076a8548e5.this.audioService != null
					&& newPlaylist != null) {
				Playlist oldPlaylist = Audioplayer_1608751624_076a8548e5.this.audioService
						.getPlaylist();
				if (oldPlaylist != null) {
					Playlist.prepare();
					if (!oldPlaylist.equals(Audioplayer_1608751624_076a8548e5.this.playlist)) {
						if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
							return;
						}
						int oldIndex = oldPlaylist.getCurrentIndex();
						if (oldIndex == -1 || !AudioItem.areSameTrack(oldPlaylist.getItem(oldIndex),
								Audioplayer_1608751624_076a8548e5.this.audioService.getCurrentItem())) {
							AudioItem item = Audioplayer_1608751624_076a8548e5.this.audioService
									.getCurrentItem();
							if (item != null) {
								oldIndex = newPlaylist.indexOf(item);
								if (oldIndex == -1) {
									oldIndex = newPlaylist
											.indexOfUri(item.uri);
								}
							} else {
								oldIndex = -1;
							}
						}
						if (newPlaylist.isValidIndex(oldIndex)) {
							newPlaylist.setCurrentIndex(oldIndex);
						}
					}
					newPlaylist.state = Audioplayer_1608751624_076a8548e5.this.audioService
							.getState();
				}

				Audioplayer_1608751624_076a8548e5.this.audioService.setPlaylist(newPlaylist);
				Audioplayer_1608751624_076a8548e5.this.audioService.trackIndex = 0;
			}
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service is playing this activity's playlist,
			// including error and now-playing text.
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
				// The state name must match a PlaybackState constant.
				AudioService.PlaybackState state = AudioService.PlaybackState
						.valueOf(stateString);
				switch (state) {
				// Preparing already shows pause and resets the position, before playback actually
				// begins.
				case Preparing:
					if (Audioplayer_1608751624_076a8548e5.this.audioService != null) {
						setTrackTitleText(Audioplayer_1608751624_076a8548e5.this.audioService
								.getNowPlayingText());
					}
					setPlayPauseVisibility(true);
					stopTimeBlink();
					if (Audioplayer_1608751624_076a8548e5.this.seekBar != null) {
						Audioplayer_1608751624_076a8548e5.this.seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				case Playing:
					refreshPlaybackUi();
					setPlayPauseVisibility(true);
					stopTimeBlink();
					break;
				// The blinker runs only while paused; Preparing, Playing and Stopped stop it
				// through stopTimeBlink.
				case Paused:
					setPlayPauseVisibility(false);
					if (Audioplayer_1608751624_076a8548e5.this.blinker != null) {
						Audioplayer_1608751624_076a8548e5.this.blinker.start();
					}
					break;
				case Stopped:
					// The bar is looked up again because onStop may have dropped it.
					if (Audioplayer_1608751624_076a8548e5.this.seekBar == null) {
						Audioplayer_1608751624_076a8548e5.this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
					}
					if (Audioplayer_1608751624_076a8548e5.this.seekBar != null) {
						Audioplayer_1608751624_076a8548e5.this.seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					setPlayPauseVisibility(false);
					stopTimeBlink();
					// A real title is blanked on stop, while a null or no-track status is left as
					// it is.
					if ((Audioplayer_1608751624_076a8548e5.this.statusText == null)
							|| (Audioplayer_1608751624_076a8548e5.this.statusText
									.equals(getString(R.string.no_track)))) {
					} else {
						setTrackTitleText("");
					}
					break;
				default:
					break;
				}

				// Every state change redraws the rows so the per-track indicators follow.
				RecyclerView.Adapter adapter = Audioplayer_1608751624_076a8548e5.this.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions apply only while the bar is known; a missing extra reads as 0.
				if (Audioplayer_1608751624_076a8548e5.this.seekBar != null) {
					int position = intent.getIntExtra(
							"com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
					Audioplayer_1608751624_076a8548e5.this.seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else {
				if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent
							.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no-track placeholder. While the service is stopped
					// and a real status is showing, the new text is replaced by an empty string,
					// matching the Stopped handling.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = getString(R.string.no_track);
					} else if (Audioplayer_1608751624_076a8548e5.this.audioService != null
							&& Audioplayer_1608751624_076a8548e5.this.audioService.getState() == AudioService.PlaybackState.Stopped
							&& Audioplayer_1608751624_076a8548e5.this.statusText != null
							&& !Audioplayer_1608751624_076a8548e5.this.statusText
									.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}

					setTrackTitleText(nowPlayingText);
					return;
				}
				if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
					return;
				}
				if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
					String error = intent
							.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
					// Error messages go into the title line; a missing message changes nothing.
					if (error != null) {
						setTrackTitleText(error);
					}
				}
			}
		}
	}
}
