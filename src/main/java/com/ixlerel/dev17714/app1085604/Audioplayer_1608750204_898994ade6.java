/*
 * Runs an Android screen that lists a playlist of audio tracks and drives a separately bound
 * playback service through intents. A control bar with a seek bar, time labels and shuffle and
 * repeat indicators mirrors that service's state. The playlist is either built at once from
 * resource arrays or loaded and expanded by a background playlist manager service, whose results
 * arrive as local broadcasts and are then shared with the playback service. Service bindings and
 * the three broadcast receivers are set up in onStart and released in onStop, so every use of the
 * bound services is null-checked. A row's context menu offers track information, sharing, and
 * setting the track as a ringtone, notification or alarm sound after a write-settings and storage
 * permission sequence; track information is fetched by background tasks behind a progress dialog
 * and shown in a second managed dialog.
 */
package com.ixlerel.dev17714.app1085604;

import android.Manifest;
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
import android.media.RingtoneManager;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.dev17714.app1085604.Playlist.RepeatMode;
import com.ixlerel.dev17714.app1085604.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control-bar buttons, its own row click listener
 * and its own context menu builder for the playlist adapter, so all three paths end in methods of
 * this class such as playTrack and onContextItemSelected.
 */
public class Audioplayer_1608750204_898994ade6 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * Starts at -1 as a not-yet-resolved marker; onCreate fills it once from AppInfo.getNameResId,
     * and the share paths pass it to AppInfo.getAppName for their fallback text.
     */
    int appIdentifier = -1;
    /**
     * Set only from playerConnection once the bind completes and cleared in onDestroy. Binding is
     * asynchronous, so every caller checks it for null; between onStop and the next connection it
     * can still hold the last instance.
     */
    private AudioService audioService;

    private static final String ACTIVITY_TYPE = "Audio";

    /**
     * The same file name is given to the playlist manager for loading, saving and expanding, and
     * is wrapped into the load intent used by download-and-play, so all of these refer to one
     * stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1608750204_898994ade6_playlist.json";
    /**
     * Both cache names go to the cache service on connection: CACHE_FILENAME through
     * switchCurrentFile, then CACHE_DIRNAME through loadFile, in that order.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String CACHE_DIRNAME = "Audioplayer_1608750204_898994ade6_cache.dat";

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending sound request.
     */
    private static final int ACT_REQUEST_ANDROID_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Managed dialog ids used with showDialog. The progress dialog comes first and its
     * onPrepareDialog starts the metadata fetch; showTrackInfo then removes it and shows the
     * information dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    // Context menu groups
    private static final int GROUP_RINGTONE = 1;
    /**
     * Each context menu entry carries one of these as its group id and the row position as its
     * item id, and onContextItemSelected dispatches on the group. The ringtone, notification and
     * alarm values double as permission request codes, so onRequestPermissionsResult can tell
     * which sound type was asked for.
     */
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_INFORMATION = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_RESUME = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET_POSITION = 18;
    private static final int GROUP_DELETE_CACHE = 19;

    private static boolean enabled = true;
    private static AndromoSettings andromoSettings = new AndromoSettings();

    /**
     * The sound request in progress while a permission prompt or the settings screen is open: a
     * group id and a row position, each -1 when nothing is pending. Every denial, cancel and
     * permission result clears them.
     */
    private int pendingType = -1;
    private int pendingPosition = -1;
    /**
     * Row to start playing on a fresh launch, from the intent's "AutoPlayTrack" extra; -1 means
     * none. Whichever of the service connection or refreshPlaylistView acts on it first resets it,
     * so the track is started at most once.
     */
    private int autoPlayTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is kept and its text replaced, so quick toggles of shuffle or repeat update a
     * single toast instead of queuing several.
     */
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBinding marks a bind request not yet answered, which keeps onStart and playTrack from
     * binding twice; onStop unbinds when either flag is set and clears both.
     */
    private boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches read by createContextMenu and onContextItemSelected, and shareMenuEnabled
     * by onCreateOptionsMenu; even with ringtoneEnabled on, the ringtone entry still needs a phone
     * radio.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Contents of the track information dialog, written by showTrackInfo, read by onPrepareDialog,
     * and carried across recreation through onSaveInstanceState and onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched; when it is still set at save time, the restored
     * activity knows a fetch was interrupted.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    /**
     * Stream address compared by isNewHtml; a live stream whose address equals it gets no metadata
     * fetch, and the dialog shows the item's own text. It is saved and restored under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Text last given to setTrackTitle, kept even when the title view is missing, so
     * onSaveInstanceState and the checks against the "no track" string see what is meant to be
     * shown.
     */
    private String statusText;
    /**
     * True when the track resource arrays call for expansion; then loading, saving, the refresh
     * menu entry and the restart reload all go through the playlist manager.
     */
    private boolean playlistIsExpandable;
    private boolean autoPlayFirst;
    private boolean needRefreshAction;
    /**
     * Set when the activity is kept across a configuration change and reset in each onPause.
     */
    private boolean retainingInstance;
    /**
     * Set when the refresh animation is asked for before the refresh menu item exists;
     * onCreateOptionsMenu checks it and starts the animation then. It is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private LocalBroadcastManager localBroadcastManager;
    private View trackInfoView;
    private Playlist playlist;
    private ActionController actionController;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SeekBar seekBar;
    private TextView trackTitleView, currentTimeView, totalTimeView;
    private CacheRefreshTask cacheRefreshTask;
    private ImageButton playButton, pauseButton;
    private MenuItem refreshItem;
    private boolean blinkVisible;
    private int swatchColor;
    private int lastRotation;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Created on the thread that builds the activity, so runnables posted from showTrackInfo and
     * the asset-error path run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Binding to the playback service; onStart and playTrack bind with BIND_AUTO_CREATE and onStop
     * unbinds.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is a ServiceBinder whose serviceRef yields the service instance, which
            // the activity then calls directly for state, position and playlist.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceConnected = true;

            // The controls are brought up to date before any playlist decision, so a track already
            // playing from an earlier session shows at once.
            refreshPlaybackState();

            // Display paused state if player has paused
            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startPausedBlink();
            }

            // Playlist hand-off: a missing or empty service playlist is replaced with the local
            // one. When the service already holds the same playlist, the local side adopts the
            // service's instance and gives it to the adapter so both show the same current row. A
            // different playlist is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist sharedPlaylist = audioService.getPlaylist();
                if (sharedPlaylist == null || (sharedPlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                } else {
                    if (playlist.isSamePlaylist(sharedPlaylist)) {
                        playlist = sharedPlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(sharedPlaylist);
                        }
                    }
                }

                // An explicit track from the launching intent wins over autoPlayFirst; both are
                // cleared so a later reconnection does not restart playback.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else {
                    if (autoPlayFirst) {
                        playTrack(0);
                        autoPlayFirst = false;
                    }
                }
            }

            // Indicators follow getShuffleMode and getRepeatMode, which read the saved preferences
            // first, so they match what the options menu shows.
            updateShuffleButton(getShuffleMode());
            updateRepeatButton(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last value, and onStart binds again
            // because serviceConnected is false.
            serviceConnected = false;
        }
    };

    /**
     * True while a cache binding is requested or established: onStart stores bindService's return
     * value, the connection sets it again, and onStop clears it after unbinding.
     */
    private boolean cacheBound;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The current cache file is switched before the directory file is loaded. From here on
            // the download, cancel and delete paths call this bound instance instead of starting
            // the service with intents.
            audioCacheService.switchCurrentFile(CACHE_FILENAME);
            audioCacheService.loadFile(CACHE_DIRNAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // actionController is dropped together with the cache binding.
            actionController = null;
        }
    };

    /**
     * Each tick of the timer flips the current-time label between visible and invisible, giving a
     * blinking time while paused. startPausedBlink starts it, and stopTimeBlink stops it and
     * leaves the label visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // Toggle the current time's visibility
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // The flag flips after it is applied, so ticks alternate; starting from false, the
                // first tick hides the label and the second shows it.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it plays. The position goes to the seek bar, whose
     * maximum refreshPlaybackState set from getDuration, and to the time label through
     * TimeFormatter.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int secs = audioService.getCurrentPosition();
                // -1 from the service means no position yet; the label shows 0:00, and the seek
                // bar, which clamps progress to its range, stays at its start.
                if (secs != -1) {
                    seekBar.setProgress(secs);
                    setCurrentTime(TimeFormatter.format(secs));
                } else {
                    seekBar.setProgress(secs);
                    setCurrentTime("0:00");
                }

                // The updater reposts itself only while the service plays and the seek bar is set,
                // so pausing, stopping or onStop (which nulls seekBar) ends the chain;
                // refreshPlaybackState starts it again.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Whether the parent screen can be navigated to is decided by the shared settings object for
     * the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return andromoSettings.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1608750204_898994ade6_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Yields "audio_event": "Audio" lowercased to "audio" with "_event" appended.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Wires the control bar and list, restores saved state, then either starts the playlist
     * manager or builds a non-expandable playlist directly; service binding waits for onStart.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the receivers registered in onStart and removed in onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608750204_898994ade6_activity_title);

        // The control bar is inflated from a stub; when inflation yields nothing, the stub is
        // hidden so it leaves no empty space.
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id from its own layout.
            vs.setInflatedId(View.NO_ID);
            View inflated = vs.inflate();
            if (inflated == null) {
                vs.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles them
        // repeatedly; prev, next, shuffle and repeat are only wired. Every button routes to
        // onClick, which switches on the view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton topButton = (ImageButton) findViewById(R.id.prev);
        if (topButton != null) {
            topButton.setOnClickListener(this);
        }
        topButton = (ImageButton) findViewById(R.id.next);
        if (topButton != null) {
            topButton.setOnClickListener(this);
        }

        topButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (topButton != null) {
            topButton.setOnClickListener(this);
        }
        topButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (topButton != null) {
            topButton.setOnClickListener(this);
        }

        // The recycler must exist in audio_main: it is used here and in several handlers without a
        // null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only while still -1.
        if (appIdentifier == -1) {
            appIdentifier = AppInfo.getNameResId(this);
        }

        // Restore instance state
        boolean gettingTrackInfo = false;
        // Keys read here match the ones written in onSaveInstanceState; a missing key gives null,
        // false or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved item means a metadata fetch was under way; gettingTrackInfo then makes the
            // playlist load below run with a maximum age of 0 instead of one day.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once, before the service reconnects and
            // refreshPlaybackState may replace it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so recreation after a rotation does
        // not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Load playlist
        autoPlayFirst = false;
        // When the manager is already loading or expanding, as after a rotation, no new request is
        // sent; the broadcast it sends when done delivers the playlist.
        if (!Audioplayer_1608750204_898994ade6_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check if playlist is expandable
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608750204_898994ade6_track_types, R.array.Audioplayer_1608750204_898994ade6_track_files);
            // A load passes a maximum age of DateUtils.DAY_IN_MILLIS (86,400,000 ms), or 0 while
            // the information dialog is open or its fetch was interrupted; the manager decides
            // what that age means for the stored file.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // load playlist if not showing track info/not getting an item's metadata
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // A non-expandable playlist is built at once from resources. The name must match
                // the one used in expandPlaylist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1608750204_898994ade6/playlist_16";
                expander = expander.addTracks(this, R.array.Audioplayer_1608750204_898994ade6_track_files, R.array.Audioplayer_1608750204_898994ade6_track_titles, R.array.Audioplayer_1608750204_898994ade6_track_descriptions, R.array.Audioplayer_1608750204_898994ade6_track_types);
                expander.buildMode = Playlist.BuildMode.AUTOMATIC;
                // The modes come from saved preferences, and the id is this activity's class name.
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start recomputes the expandable flag here; after recreation the bundle
            // has already restored it along with needRefreshAction. If an expansion is running,
            // the refresh animation is restarted or deferred until the menu exists.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608750204_898994ade6_track_types, R.array.Audioplayer_1608750204_898994ade6_track_files);
            }
            if (Audioplayer_1608750204_898994ade6_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation at creation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColors to take the primary color from the toolbar theme.
        applyColors(-1);
    }

    /**
     * Tints the control bar: the primary color for play, pause, prev, next, the title and both
     * time labels, the secondary color for the shuffle and repeat indicators. An argument of -1
     * means use the toolbar theme's primary color; when no toolbar theme is set, the previous
     * primaryColor remains.
     */
    private void applyColors(int backgroundColor) {
        if (backgroundColor == -1) {
            final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = backgroundColor;
        }

        ImageView iv;
        // The secondary color defaults to the primary color and is derived from the theme and the
        // primary color only when a toolbar theme exists.
        secondaryColor = primaryColor;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), primaryColor);
        }
        iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv;
        tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
    }

    /**
     * Called with the toolbar swatch; a color of -1 means no swatch, so only the tints are
     * recomputed from backgroundColor.
     */
    @Override
    protected void onToolbarSwatchReady(final int color, final int backgroundColor) {
        if (color != -1) {
            swatchColor = color;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(swatchColor);
            }
        }
        applyColors(backgroundColor);
    }

    /**
     * Binds both services, registers the three local receivers once per start, then refreshes the
     * controls, which stay disabled until the playback service connects.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Get player type preference
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect service if not already connected
        if (!serviceConnected && !serviceBinding) {
            // The pending flag is set before bindService so a second onStart or a playTrack before
            // the connection does not bind again.
            serviceBinding = true;
            // START action with player type 0.
            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind is tried again on the next
            // onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register receiver once
        if (audioServiceReceiver == null) {
            // Playback service broadcasts: state changes, now-playing text, seek position, track
            // change and errors, all handled by AudioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Results from the ringtone service, which setAsSound starts.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // Playlist manager results: loaded, not loaded, saved, expanded and error, handled by
        // PlaylistManagerReceiver.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Check if playlist is expandable
        if (playlistIsExpandable) {

            AdManager.resume();

            // Get playlist load status
            PlaylistStatus status = Audioplayer_1608750204_898994ade6_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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

    /**
     * The first fully visible row is stored on every pause so refreshPlaylistView can scroll back
     * to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves the playlist, cancels the cache refresh, unbinds both services and unregisters the
     * receivers. The cached title view and seek bar are dropped so the next refresh looks them up
     * again, which also ends the progress updater's chain.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save playlist on stop as long as it isn't busy saving/expanding
        if (playlistIsExpandable && !Audioplayer_1608750204_898994ade6_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager is saving or expanding; an expansion started with
            // SAVE_AFTER_EXPANDING saves on its own.
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbind service
        if (serviceConnected || serviceBinding) {
            // Unbinding also covers a bind still pending, because serviceBinding alone is enough
            // to reach unbindService.
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Unregister receiver
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * A running metadata task is cancelled and its item cleared, and the blink timer is stopped so
     * it no longer toggles the time label.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Marks that the activity is being kept across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the keys onCreate reads back. The dialog's scroll offset is taken live only while the
     * information dialog is showing; otherwise the key is left out and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * The shared template playlist must be set before the service starts, because the manager
     * expands into it. The name matches the one used in onCreate.
     */
    private void expandPlaylist() {
        // The shared playlist carries only the name, modes and id; the manager fills it from the
        // four resource arrays and, because SAVE_AFTER_EXPANDING is true, saves it to
        // PLAYLIST_FILENAME. Completion comes as a PLAYLIST_EXPANDED broadcast, on which
        // PlaylistManagerReceiver adopts the shared playlist.
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608750204_898994ade6_PlaylistManager.class);

        // Setup generic playlist expander
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608750204_898994ade6/playlist_16";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1608750204_898994ade6_PlaylistManager.setSharedPlaylist(expander.build());

        // Setup extras
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608750204_898994ade6_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608750204_898994ade6_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608750204_898994ade6_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608750204_898994ade6_track_types);

        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // The animation starts now if the refresh menu item exists; otherwise onCreateOptionsMenu
        // starts it once the menu is built.
        startService(intent);
        startRefreshAnimation();
    }

    // Playlist
    private void refreshPlaylistView() {
        // Creates the adapter on first use and otherwise swaps in the current playlist, restores
        // the saved scroll position, and, when the service is bound, handles a pending autoplay
        // request.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608750204_898994ade6));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the list's scroll position
        restoreListPosition();

        // Autoplay only interrupts a stopped service or one paused on a different playlist; a
        // playing service, or a pause on this same playlist, is left alone. For example, with
        // autoPlayTrack 2 and the service playing another playlist, nothing starts and
        // autoPlayTrack still drops to -1.
        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else {
                    // Without a pending first-track request nothing more is done.
                    if (!autoPlayFirst) {
                        return;
                    }
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                        playTrack(0);
                    }
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the row as current in the local playlist; then, when the adapter has an item there and
     * the service is bound, gives the service this playlist and sends its play action with the row
     * as TRACK_INDEX. Sending through startService keeps playback running after the activity
     * unbinds. If the service is not bound, only the current row changes.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem entry = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (entry != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view lets refreshPlaybackState write the new track's
            // now-playing text, because it replaces the title whenever no view is cached.
            trackTitleView = null;
            // If the binding is not up yet, the play intent doubles as the bind intent.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }

    /**
     * Named file holding the shuffle and repeat modes; the list position lives in the activity's
     * own file from getPreferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the local playlist and the indicator, persists it with
     * a synchronous commit so getRepeatMode reads it back at once, and toasts only a non-empty
     * message.
     */
    private void applyRepeatMode(RepeatMode repeat, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.repeatMode = repeat;
        }
        updateRepeatButton(repeat);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", repeat.name());
                e.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the shuffle mode on the local playlist and reshuffles it when turning shuffle on, then
     * does the same to the service's playlist. That one is reshuffled only when hasSameOrder
     * reports a different order from the local playlist, or when there is no local playlist. The
     * mode is persisted and the indicator updated either way.
     */
    private void applyShuffleMode(Playlist.ShuffleMode shuffle, String toastText) {
        Playlist sharedPlaylist = null;
        if (playlist != null) {
            playlist.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            sharedPlaylist = audioService.getPlaylist();
        }
        if (sharedPlaylist != null) {
            sharedPlaylist.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null ? !sharedPlaylist.hasSameOrder(playlist) : true) {
                    sharedPlaylist.shuffle();
                }
            }
        }
        updateShuffleButton(shuffle);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffle.name());
                e.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Saved preference first, then the playlist, then the service, then OFF. getSavedRepeatMode
     * returns OFF when the key is absent and null only when getPrefs returns null, so the later
     * fallbacks apply only in that case.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeat = getSavedRepeatMode();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Same order as getRepeatMode, ending in SEQUENTIAL; an absent key already yields SEQUENTIAL
     * from getSavedShuffleMode.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffle = getSavedShuffleMode();
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Reads the stored name back with valueOf. applyRepeatMode writes it from name(), so it
     * matches a constant; any other text would make valueOf throw IllegalArgumentException.
     */
    private RepeatMode getSavedRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            repeat = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return repeat;
    }

    /**
     * Same round trip as the repeat mode, under the key "PLAYLIST_MODE" written by
     * applyShuffleMode.
     */
    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode shuffle = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffle = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffle;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist state and current index when a
     * playlist exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // With no fully visible row, as with an empty list, NO_POSITION comes back and 0 is
            // stored instead.
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                firstVisibleItemPosition = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor e = prefs.edit();
                if (e != null) {
                    e.putInt("listIndex", firstVisibleItemPosition);
                    if (playlist != null) {
                        e.putString("playerState", playlist.state.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    /**
     * Share is pinned as an action with its icon or removed, and refresh is kept only when
     * needRefreshAction is set. If an expansion asked for the animation before the menu existed,
     * it starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, false);
    }

    /**
     * Checks the submenu entries matching the current modes each time the menu opens: any shuffle
     * mode other than SEQUENTIAL checks "on", and any repeat mode other than ONE_TRACK or
     * ALL_TRACKS checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu sub = mi.getSubMenu();
            if (sub != null) {
                ShuffleMode shuffle = getShuffleMode();
                int itemId = shuffle == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subMi = sub.findItem(itemId);
                if (subMi != null) {
                    subMi.setChecked(true);
                }
            }
        }

        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu sub = mi.getSubMenu();
            if (sub != null) {
                RepeatMode repeat = getRepeatMode();
                int itemId;
                switch (repeat) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subMi = sub.findItem(itemId);
                if (subMi != null) {
                    subMi.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles shuffle, repeat, stop, refresh, share and go-to-current. Shuffle choices leave
     * handled false, so the superclass also sees them; repeat choices count as handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    applyRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // The scroll position is saved first so restoreListPosition returns to it once the
            // expanded playlist arrives.
            case R.id.refresh:
                handled = true;
                // Save current list position and expand
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Share text comes from the service's now-playing text, unless it is empty or equals
            // the "no track" string, followed by a web address when the current item has one.
            // Without a service track it comes from the playlist's current item, and empty text
            // falls back to the app's name.
            case R.id.share:
                handled = true;
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasWebUri()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem selectedEntry = playlist.getCurrentItem();
                    text = buildNowPlayingText(selectedEntry);
                }
                if (text.length() == 0) {
                    String appTitle = AppInfo.getAppName(this, appIdentifier);
                    text = getString(R.string.listening_to, appTitle);
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                break;
            // Reports that there is no current track in every case.
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is bound and holds the same playlist as this screen; most UI
     * updates and transport actions are gated on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds a row's menu; an invalid row gets none. The row position becomes every entry's item
     * id so onContextItemSelected can find the track again.
     */
    @Override
    public final void createContextMenu(final ContextMenu menu, final int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem selectedEntry = playlist.getItem(position);
        if (selectedEntry != null) {
            menu.setHeaderTitle(selectedEntry.title);
            menu.add(GROUP_INFORMATION, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry needs a phone radio as judged by isCellularDevice.
        if (ringtoneEnabled && isCellularDevice()) {
            menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The item id holds the row position and the group id the action; entries with
     * INVALID_POSITION (-1) fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        final int position = item.getItemId();
        final int groupId = item.getGroupId();
        if (position != AdapterView.INVALID_POSITION) {
            switch (groupId) {
                // Downloads use the bound cache service when present and otherwise start it with a
                // DOWNLOAD intent; non-downloadable items and live streams are skipped.
                case GROUP_DOWNLOAD: {
                    handled = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable() && !item2.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(item2.uri);
                            } else {
                                Intent startCache = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startCache.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item2.uri);
                                startCache.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                                startService(startCache);
                            }
                        }
                    }
                    break;
                }
                case GROUP_CANCEL_DOWNLOAD: {
                    handled = true;
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                }
                // Same bound-or-intent choice for deleting a cached copy.
                case GROUP_DELETE_CACHE: {
                    handled = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(item2.uri);
                            } else {
                                Intent deleteCache = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteCache.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item2.uri);
                                startService(deleteCache);
                            }
                        }
                    }
                    break;
                }
                // Builds a PendingIntent that starts the playback service's PLAY action for this
                // row and hands it to the cache service with the download. It carries the playlist
                // id, the manager's action prefix, the title when present, and a nested
                // PendingIntent that reloads the playlist from PLAYLIST_FILENAME.
                case GROUP_DOWNLOAD_AND_PLAY: {
                    handled = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isDownloadable() && !item2.type.isLiveStream()) {
                            // Auto-play intent
                            int requestCode = IdGenerator.next();
                            final Playlist plist = playlist;
                            final String title = item2.title;
                            Intent serviceIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);
                            serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
                            serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                            if (plist != null) {
                                serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", plist.id);
                            }
                            serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608750204_898994ade6_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                            }
                            Intent loadPlaylistIntent = Audioplayer_1608750204_898994ade6_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            // Each PendingIntent gets a fresh request code from IdGenerator: with
                            // flags 0, a request matching an existing PendingIntent's component,
                            // action and request code returns that one with its old extras, which
                            // would replay an earlier row.
                            serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
                            if (autoPlayIntent != null) {
                                // The bound service gets the PendingIntent directly; otherwise it
                                // travels as the AUTOPLAY_INTENT extra with AUTOPLAY true.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(item2.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent startCache = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    startCache.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item2.uri);
                                    startCache.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                    startCache.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                    startService(startCache);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Play and resume both start the row through playTrack.
                case GROUP_PLAY: {
                    handled = true;
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                case GROUP_RESUME: {
                    handled = true;
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds; otherwise nothing is sent.
                case GROUP_PAUSE:
                    handled = true;
                    if (audioService != null) {
                        if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_STOP:
                    handled = true;
                    if (audioService != null) {
                        if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the service's current track, the service seeks to 0 and the cached progress
                // is reset; for any other row only the cached progress is reset, which needs the
                // bound cache service. Rows are redrawn only when something changed.
                case GROUP_RESET_POSITION: {
                    handled = true;
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(position), 0);
                            }
                            refresh = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(position), 0);
                                refresh = true;
                            }
                        }
                        if (refresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Sound settings take two permissions in turn: write-settings first, through the
                // system screen when missing, then storage inside requestAndSetRingtone.
                case GROUP_RINGTONE:
                    handled = true;
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestAndSetRingtone(GROUP_RINGTONE, position);
                        } else {
                            requestWriteSettings(GROUP_RINGTONE, position);
                        }
                    }
                    break;
                case GROUP_NOTIFICATION:
                    handled = true;
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestAndSetRingtone(GROUP_NOTIFICATION, position);
                        } else {
                            requestWriteSettings(GROUP_NOTIFICATION, position);
                        }
                    }
                    break;
                case GROUP_ALARM:
                    handled = true;
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestAndSetRingtone(GROUP_ALARM, position);
                        } else {
                            requestWriteSettings(GROUP_ALARM, position);
                        }
                    }
                    break;
                // Shares the row's text built by buildNowPlayingText; a missing item or playlist
                // gives an error toast instead.
                case GROUP_SHARE: {
                    handled = true;
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem entry = playlist.getItem(position);
                            if (entry != null) {
                                String text = buildNowPlayingText(entry);
                                String appTitle;
                                if (text.length() == 0) {
                                    appTitle = AppInfo.getAppName(this, appIdentifier);
                                    text = getString(R.string.listening_to, appTitle);
                                }
                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                }
                // The item is stored before the progress dialog is shown, because onPrepareDialog
                // reads trackInfoItem to choose and start the fetch.
                case GROUP_INFORMATION: {
                    handled = true;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            trackInfoItem = item2;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                }
            }
        }
        return handled || super.onContextItemSelected(item);
    }

    /**
     * Remembers the request, then either asks for storage permission, with a rationale dialog when
     * the platform suggests one, or sets the sound at once. The sound type doubles as the
     * permission request code; pending values are cleared here only on the immediate path, and the
     * prompt paths clear them in their callbacks.
     */
    private void requestAndSetRingtone(int type, int position) {
        pendingType = type;
        pendingPosition = position;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request the permission
                                ActivityCompat.requestPermissions(Audioplayer_1608750204_898994ade6.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // permission denied
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // permission denied
                        pendingType = -1;
                        pendingPosition = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { permission }, type);
            }
        } else {
            // Group ids map to RingtoneManager types; any other value does nothing.
            switch (type) {
                case GROUP_RINGTONE:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case GROUP_NOTIFICATION:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case GROUP_ALARM:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    // do nothing
                    break;
            }
            pendingType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * OK and cancel share one listener, which tells them apart by the button value; a dialog
     * cancelled without a button goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener);
        Dialog dlg = dialogBuilder.create();
        dlg.show();
    }

    /**
     * Request codes 1 to 3 are the ringtone, notification and alarm groups sent by
     * requestAndSetRingtone; an empty result array means the request was cancelled. The position
     * is read before the pending values are cleared, which happens for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case GROUP_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case GROUP_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case GROUP_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Clear the pending request
        pendingType = -1;
        pendingPosition = -1;
    }

    /**
     * Remembers the request and asks whether to open the system write-settings screen for this
     * package; onActivityResult then continues or drops the request.
     */
    private void requestWriteSettings(int type, int position) {
        pendingType = type;
        pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // request the permission
                        Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        startActivityForResult(writeSettingsIntent, ACT_REQUEST_ANDROID_WRITE_SETTINGS_PERMISSION);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // permission denied
                        pendingType = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // permission denied
                pendingType = -1;
                pendingPosition = -1;
            }
        });
    }

    /**
     * Before Android 6.0 (API 23) the write-settings permission is granted at install, so the
     * check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    // Track Info
    void showTrackInfo(final AudioItem originalItem, final TrackMetadata result) {
        // May be called off the UI thread by the fetch callbacks; the task and item are cleared at
        // once and the dialog work is posted to the UI handler.
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                removeDialog(DIALOG_TRACK_INFO_PROGRESS);

                // With metadata, the title gains the stream's current song after a blank line, and
                // a block of server status, listener counts and bitrate is built; without it only
                // the item's title is shown. For example, "Radio" with song "Tune" and a "\n"
                // separator becomes "Radio\n\nTune".
                if (result != null && result != TrackMetadata.empty()) {
                    final String lineSeparator = System.getProperty("line.separator");

                    // Title
                    if (result.getSongTitle().length() > 0) {
                        trackInfoTitle = originalItem.title + lineSeparator + lineSeparator + result.getSongTitle();
                    } else {
                        trackInfoTitle = originalItem.title;
                    }

                    // Shoutcast
                    trackInfoShoutcast =
                            getString((result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                                    + lineSeparator
                                    + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                    + lineSeparator + getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator
                                    + getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator
                                    + getString(R.string.metadata_bitrate, result.bitrate);
                } else {
                    trackInfoTitle = originalItem.title;
                    trackInfoShoutcast = "";
                }

                // Artist, album and year are set empty, so onPrepareDialog hides those sections.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";

                // Description
                trackInfoDescription = originalItem.description;
                // A newly opened dialog starts scrolled to the top.
                trackInfoScrollY = 0;

                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);

                isNewHtml(originalItem.uri);
            }
        });
    }

    /**
     * True for a non-null address different from the last failed one; while lastBadHtml is null,
     * any non-null address counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. The progress dialog
     * is removed after each fetch, while the information dialog keeps the trackInfoView inflated
     * here, which onPrepareDialog fills each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dlg;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_TRACK_INFO_PROGRESS: {
                // Cancelling the progress dialog stops a running fetch and clears the item; with
                // no task running, the cancel only closes the dialog.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                });
                dlg = progressDialog;
                break;
            }
            default: {
                dlg = super.onCreateDialog(id);
            }
        }
        return dlg;
    }

    /**
     * Runs on every showDialog call: it fills the information dialog from the stored fields, or
     * starts the fetch that matches the item's kind for the progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The information dialog is filled only while showingTrackInfo is set.
                if (!showingTrackInfo) {
                    break;
                }
                if (trackInfoView != null) {
                    TextView headingTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (headingTextView != null) {
                        // A missing title shows the "no title" string.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            headingTextView.setText(trackInfoTitle);
                        } else {
                            headingTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each optional section, artist, album, year, station data and description, is
                    // shown with its heading and rule only when its text is non-empty and hidden
                    // entirely otherwise.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out and the content is tall enough to reach trackInfoScrollY.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                            // Returning here skips the rest of the case; the restored scroll
                            // applies only when a description is shown.
                            return;
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_TRACK_INFO_PROGRESS: {
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    // Live streams get server metadata unless their address previously failed, in
                    // which case the item's own text is shown without fetching.
                    if (item.type.isLiveStream()) {

                        // Fetch stream metadata unless this stream failed before
                        if (isNewHtml(item.uri)) {
                            trackInfoItem = item;
                            final MetadataFetchTask.TrackLookupListener listener = new Audioplayer_1608750204_898994ade6_TrackLookupListener(this, item);
                            final MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[] { item.uri });
                        } else {
                            showTrackInfo(item, TrackMetadata.empty());
                        }
                        break;
                    } else {
                        trackInfoItem = item;

                        final TrackInfoCallback listener = new Audioplayer_1608750204_898994ade6_TrackInfoCallback(this, item);

                        // Assets are opened relative to the playlist's folder; for example, folder
                        // "audio" and address "a.mp3" give "audio/a.mp3".
                        if (item.isAsset()) {
                            // Asset file
                            AssetFetchTask assetTask = new AssetFetchTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                String filepath = item.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    filepath = folder + "/" + filepath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filepath);
                                assetTask.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                // An unreadable asset clears the fetch and posts showTrackInfo
                                // with no metadata, so the dialog still opens with the title and
                                // description.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // File
                            FileMetadataTask fileTask = new FileMetadataTask(listener);
                            // Other items are read as files at their address.
                            trackInfoTask = fileTask;
                            fileTask.execute(new String[] { item.uri });
                        }
                        break;
                    }
                } else {
                    // Without an item, the failure runnable is posted to the UI handler.
                    if (handler != null) {
                        handler.post(new Audioplayer_1608750204_898994ade6_TrackInfoFailureRunnable(this));
                    }
                    return;
                }
            }
        }
    }

    /**
     * On return from the write-settings screen, a granted permission resumes the pending sound
     * request at its storage check; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACT_REQUEST_ANDROID_WRITE_SETTINGS_PERMISSION:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingPosition != -1) {
                        requestAndSetRingtone(pendingType, pendingPosition);
                    }
                } else {
                    pendingType = -1;
                    pendingPosition = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing telephony service counts as cellular; only a reported PHONE_TYPE_NONE rules the
     * device out.
     */
    private boolean isCellularDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid row, not a live stream, and
     * for ringtones a phone radio, toasting the first failure; otherwise SetRingtoneService
     * receives the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isCellularDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String buildNowPlayingText(AudioItem item) {
        String val = "";
        if (item != null) {
            String str;
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                // The third detail is read from the item's year field.
                String genre = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;

                // Whatever details exist are joined in parentheses in the order artist, album,
                // year. For example, "Song" with artist "A" and year "1999" gives "Song (A,
                // 1999)".
                if (hasArtist || hasAlbum || hasGenre) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                            if (hasGenre) {
                                title += ", " + genre;
                            }
                        } else if (hasGenre) {
                            title += ", " + genre;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasGenre) {
                            title += ", " + genre;
                        }
                    } else if (hasGenre) {
                        title += genre;
                    }
                    title += ")";
                }

                // Append the item's address when it has one
                if (item.hasWebUri()) {
                    // The address is appended after a space only when the item has a web address.
                    if (title.length() > 0) {
                        str = title + " " + item.uri;
                    } else {
                        str = title;
                    }
                } else {
                    str = title;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                // An untitled item falls back to its address, or to empty text when it has none.
                str = item.uri;
            } else {
                str = "";
            }
            val += str;
        }
        // The result is wrapped in the listening_to format string.
        return getString(R.string.listening_to, val);
    }

    /**
     * Play hands the playlist to the service and sends play for the current row, or 0 without a
     * playlist; pause and stop send their actions. Prev and next go to the service when it plays
     * this playlist and otherwise just move the local current row and redraw.
     */
    @Override
    public final void onClick(View view) {
        switch (view != null ? view.getId() : AdapterView.INVALID_POSITION) {
            // Button Bar
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast.
            case R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each
            // step with a toast.
            case R.id.indicator_repeat:
                RepeatMode repeatMode2 = getRepeatMode();
                switch (repeatMode2) {
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                }
                break;
        }
    }

    /**
     * Expands the refresh action view as a busy indicator when the menu item exists; otherwise
     * sets startProgressWhenReady so onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);

            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the indicator if present and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Re-reads the seek bar each time, then either fills the control bar from the service when it
     * holds this playlist or resets everything to the idle "no track" state.
     */
    private void refreshPlaybackState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's range is the track duration, in the same units getCurrentPosition
                    // reports, so progress equals position.
                    seekBar.setMax(audioService.getDuration());

                    // Status text
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        // The title is replaced only when no view is cached, no status exists or
                        // it shows "no track", so an error message or stream title set by a
                        // broadcast is kept.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Current time
                    int current = audioService.getCurrentPosition();
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setCurrentTime(TimeFormatter.format(current));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // Total time
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Start progress updater
                    if (audioService.isPlaying()) {
                        // Starts the one-second polling chain in progressUpdater while the track
                        // plays.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the old one on each refresh; user drags seek the service
                // only while it holds this playlist, but the label always follows the thumb.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            Audioplayer_1608750204_898994ade6.this.setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Idle state: a disabled bar at 0, the play button shown, both times at 0:00, the
                // "no track" title, blinking stopped and rows redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                String defaultTitle = getString(R.string.no_track);
                setTrackTitle(defaultTitle);
                stopTimeBlink();

                // Update view
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager to load the stored playlist, passing the maximum age; the answer is a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, the latter leading to expandPlaylist.
     */
    private void loadPlaylist(long staleTimeMilliseconds) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.action.LOAD", null, this, Audioplayer_1608750204_898994ade6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", staleTimeMilliseconds);
        startService(intent);
    }

    /**
     * The save intent carries only the file name, so the playlist goes through the manager's
     * shared slot, set just before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.action.SAVE", null, this, Audioplayer_1608750204_898994ade6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1608750204_898994ade6_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Shows one of play and pause; a playing service counts only when it holds this playlist, so
     * playback of another screen's playlist leaves play visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on keeps the current image and uses the primary tint; off or any other value resets
     * the image and uses the secondary tint.
     */
    private void updateShuffleButton(ShuffleMode shuffle) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    ib.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Off shows the plain icon in the secondary tint; one-track shows the repeat-one icon and
     * all-tracks the plain icon, both in the primary tint.
     */
    private void updateRepeatButton(RepeatMode repeat) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeat) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    // This call replaces the filter set on the line before, so primaryColor is
                    // what shows.
                    iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up on first use and cached.
     */
    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTrackTitle(String title) {
        // statusText changes even without a view, so saved state and later checks stay consistent.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops only once the time view has been found, then forces it visible so a stop during the
     * hidden phase does not leave the time hidden.
     */
    private void stopTimeBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startPausedBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Resets the bar and time label to the start, looking the bar up again if onStop dropped it.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True only with a bound cache service and a non-empty name whose path from that service
     * exists on disk.
     */
    private boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Hands the loaded playlist to the audio service, keeping the current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // If the service's playlist differs from the new one and is not the same playlist, it is
        // left as is and the method returns. For another instance of the same playlist, the
        // current row is carried over: the old current row is kept when it still matches the
        // service's item, otherwise the item is searched in the new playlist, then its address.
        // For example, if that item sits at row 5 of the new playlist, row 5 becomes current.
        if (audioService != null && newPlaylist != null) {
            Playlist recentPlaylist = audioService.getPlaylist();
            if (recentPlaylist != null) {
                Playlist.prepare();
                // Callers assign the new playlist to the playlist field before calling, so this
                // compares the service's playlist with the new one; when they are equal, no row
                // search is needed.
                if (!recentPlaylist.equals(playlist)) {
                    if (!recentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = recentPlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSameTrack(recentPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentServiceTrackItem = audioService.getCurrentItem();
                        if (currentServiceTrackItem != null) {
                            // Try to find service item else fall back to original url
                            currentTrack = newPlaylist.indexOf(currentServiceTrackItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentServiceTrackItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // Set the appropriate track if we found a match
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The new playlist takes the service's playback state whenever the service had a
                // playlist.
                newPlaylist.state = audioService.getState();
            }

            // The service gets the new playlist even when it had none before.
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Applies playback service broadcasts to the control bar; everything is ignored unless the
     * service holds this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                // The state name in the extra must match a PlaybackState constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title and the pause button and rewinds the bar
                    // before any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing refreshes everything, which restarts the progress polling.
                    case Playing:
                        refreshPlaybackState();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    // Stopped rewinds the bar and blanks the title unless it already shows "no
                    // track".
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Paused keeps the position and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startPausedBlink();
                        break;
                    default:
                        break;
                }

                // Update view
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Rows are redrawn after any state change so the adapter can show the current
                // row's state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra gives 0.
                    int where = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(where);
                    setCurrentTime(TimeFormatter.format(where));
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the "no track" string; while the service is stopped,
                // non-empty text is blanked unless the title already reads "no track".
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
                //
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                // A service error message replaces the track title.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for the ringtone service's set and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playlist manager results: a loaded or expanded playlist is taken from the manager's
     * shared slot, given the saved modes, synced with the service and shown, and a playlist that
     * could not be loaded is rebuilt by expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced: true when the service has no
                // playlist or holds the old local one, in which case it receives the new playlist
                // below.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist sharedPlaylist = Audioplayer_1608750204_898994ade6_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist runs before the view refresh so the current row it sets
                    // is the one shown.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    // Update shuffle and repeat indicators
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());

                    // Save the updated list with repeat/shuffle mode changes
                    savePlaylist();

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    // The controls are refreshed after the service has the playlist, since
                    // refreshPlaybackState depends on isPlayingPlaylist.
                    refreshPlaybackState();

                    // Display paused state if player has paused
                    if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startPausedBlink();
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A stored playlist that could not be loaded is rebuilt by expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as the loaded case, except that no save is started here, since the
                // expansion was requested with SAVE_AFTER_EXPANDING, and the busy indicator stops
                // even when no shared playlist came back.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Get late-binding shared playlist
                Playlist sharedPlaylist = Audioplayer_1608750204_898994ade6_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    // Update shuffle and repeat indicators
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());

                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                //
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750204_898994ade6.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion error stops the busy indicator; other error states are
                // ignored, and a missing status extra is skipped.
                String statusName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    switch (PlaylistStatus.valueOf(statusName)) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reconciles each row's cache state with the files on disk and with the player, then redraws
     * the list if anything changed. The activity field must be set before execute, since both
     * callbacks read through it.
     */
    final class CacheRefreshTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1608750204_898994ade6 activity;

        @Override
        protected final void onPostExecute(Boolean result) {
            // Nothing is redrawn after cancellation or when no change was reported.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Brings the cache states of the playlist's items in line with the files and the player
        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Pinning depends on isWifiConnected through storageAvailable, and re-queuing
                // depends on isConnected through downloadAllowed.
                boolean storageAvailable = NetworkUtils.isWifiConnected();
                boolean downloadAllowed = NetworkUtils.isConnected();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // The service's current item counts only when it plays this playlist;
                    // otherwise rows are compared against AudioItem.empty().
                    AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // The loop checks isCancelled on every row, so the cancel in onStop ends it
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem entry = activity.playlist.getItem(i);
                        if (entry != null) {
                            String uri = entry.uri;
                            boolean isCurrent = entry.isSameTrack(current);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A pinned entry is unpinned when storageAvailable is false or its
                                // file is gone; an unpinned DOWNLOADED entry is pinned when both
                                // hold and reset to NONE otherwise.
                                if (cacheItem.pinned) {
                                    if (!(storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setPinned(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // Queued downloads are queued again while connected; a PLAYING or
                                // STREAMING mark on a row the service is not playing becomes
                                // STOPPED.
                                if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                    if (entry.isDownloadable() && !entry.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(entry.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current row is marked STREAMING, PLAYING or PAUSED to
                            // match the service; in any other service state it is skipped
                            // unchanged.
                            if (samePlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the playback service only the pinning rules apply.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem entry = activity.playlist.getItem(i);
                        if (entry != null) {
                            String uri = entry.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPinned(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // changed stays false when there is no playlist or no bound cache service.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
