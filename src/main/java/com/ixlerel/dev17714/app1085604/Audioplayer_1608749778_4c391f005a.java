/*
 * Shows a playlist of audio tracks in a RecyclerView above a bar of playback controls, and drives
 * playback by sending intents to a bound audio service while following that service's local
 * broadcasts. onStart binds the player and cache services and registers three local receivers;
 * onStop unbinds and unregisters them, so the service link and receivers exist only between those
 * two calls. The playlist is either built at once from resource arrays or, when expandable,
 * obtained from a playlist manager service that loads, expands and saves a JSON file and reports
 * back by broadcast. Shuffle and repeat choices persist in shared preferences and are pushed to
 * both this screen's playlist and the service's. A per-row context menu sets a track as ringtone,
 * notification or alarm sound after a write-settings and storage permission chain, shares track
 * text, drives the cache service, and opens a track info dialog filled by background fetch tasks.
 */
package com.ixlerel.dev17714.app1085604;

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

/**
 * Acts as the click listener for the control buttons, the row tap listener and the row context
 * menu builder, so the adapter receives this same instance three times when it is created in
 * bindAdapter.
 */
public class Audioplayer_1608749778_4c391f005a extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
    /**
     * Display rotation recorded at the end of onCreate; stays -1 when no display was returned.
     */
    private int lastRotation = -1;
    /**
     * Palette color from onToolbarSwatchReady, used as the background of the controls bar; only
     * set when that callback receives a color other than -1.
     */
    private int swatchColor;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved
     * under "StatusText", restored in onCreate, and compared against the no_track string to decide
     * whether a new title should replace it.
     */
    private String statusText;
    /**
     * Single toast reused by showToast, so a quick series of shuffle or repeat taps replaces the
     * text of one toast instead of queueing several.
     */
    private Toast toast = null;
    /**
     * Tint colors for the controls, replaced by applyToolbarColors in onCreate and again when the
     * toolbar swatch is ready. The primary color tints play, pause, previous, next and the text
     * views; the secondary color tints the shuffle and repeat indicators while their mode is off.
     */
    private int primaryColor = -536870913, secondaryColor = -536870913;
    private SeekBar seekBar;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected; guards against issuing a
     * second bind.
     */
    private boolean serviceBound = false;
    /**
     * True from the moment bindService is called until onStop. onStart binds only when this and
     * serviceBound are both false, and onStop unbinds when either is true, so a bind still in
     * flight is also undone.
     */
    private boolean bindPending = false;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * Cached lazily; updateControlButtons keeps exactly one of play and pause visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Switches for the four context menu entries and the share toolbar action. Each entry flag is
     * checked twice: when the menu is built and again when the chosen entry is handled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Receivers are null while unregistered. onStart registers only those that are null and onStop
     * unregisters and nulls them, so each is registered at most once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;

    /**
     * Track info dialog state. These fields are saved and restored across recreation so
     * onPrepareDialog can refill dialog 2 without fetching again.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Item whose info is being fetched while progress dialog 3 is up; non-null on restore means a
     * fetch was interrupted and dialog 3 will fetch again. pendingTask is the running fetch,
     * cancelled by the dialog's cancel listener and by onDestroy.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Compared by isDifferentFromLast against a live stream's uri; a live stream's metadata is
     * fetched only when the two differ. Marked volatile and saved with the instance state.
     */
    volatile String lastErrorHtml;

    /**
     * Ringtone flow state kept across the permission dialog, the system settings screen and the
     * permission result. The request code is 1, 2 or 3 (ringtone, notification, alarm) and the
     * second field holds the track's list position, not a RingtoneManager type; -1 in either means
     * nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;

    /**
     * Refreshed in onStart from PodcastPreferences.getPlayerType.
     */
    private PlayerType streamType = PlayerType.STREAM;

    private static boolean defaultFlag = true;

    /**
     * Runs when the player service binds: caches the service, refreshes the controls, resumes
     * blinking if the service is paused on this playlist, reconciles the two playlists and then
     * starts any pending autoplay.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Later steps check audioService for null before touching it, so a binder whose
            // reference yields no service leaves the screen in its idle state apart from
            // serviceBound.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The controls are refreshed before reconciliation so they show the service's actual
            // position and state as soon as the connection exists.
            refreshPlaybackUi();

            if (audioService != null && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState state = audioService.getState();

                if (state == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // Three cases: the service has no playlist or an empty one, so it gets this screen's
            // playlist; it already holds the same playlist, so this screen adopts the service's
            // instance and rebinds the adapter to it, keeping the service's current index and
            // state; or it plays another playlist, which is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // Sharing the service's object means later index changes on either side are
                    // seen by both.
                    playlist = servicePlaylist;
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    @SuppressWarnings("unchecked")
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // A track index passed in the launch intent wins over the generic pending flag,
                // which plays the first track. Both are consumed here so a later reconnection does
                // not start playback again; bindAdapter consumes them the same way when the
                // service was already connected.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Both indicators are redrawn after reconciliation; the modes come from preferences
            // first, so they reflect the user's last choice rather than the adopted playlist.
            updateShuffleButton(getShuffleMode());
            updateRepeatButton(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

    };

    /**
     * Connection to the cache service; on connect it calls switchCurrentFile and then loadFile
     * with this screen's own cache file name, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            cacheService.switchCurrentFile("audio_cache.dat");
            cacheService.loadFile("Audioplayer_1608749778_4c391f005a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // activeLoader is dropped with the connection so nothing keeps using a loader tied to
            // the lost service.
            cacheServiceBound = false;
            activeLoader = null;
        }
    };

    /**
     * Static, so every instance of this activity shares it; isParentReachable is its only user
     * here.
     */
    private static AndromoActivity.AndromoSettings settings = new AndromoActivity.AndromoSettings();

    /**
     * Only the fully mounted state counts; a read-only mount returns false, and setAsSystemSound
     * refuses to proceed in that case.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Handles the player service's local broadcasts. Every broadcast is dropped while the service
     * holds a different playlist or none, so another screen's playback never changes these
     * controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);

                // PlaybackState.valueOf throws when the state extra is missing or not a constant
                // name, so a STATE_CHANGED broadcast must always carry a valid state.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the pause button, stops the blink and resets position and
                    // time so a new track starts from 0:00.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControlButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                    }
                    break;

                    // Playing repeats the full refresh so the seek bar gets the new duration and
                    // the progress updater starts ticking.
                    case Playing: {
                        refreshPlaybackUi();
                        updateControlButtons(true);
                        stopBlinking();
                    }
                    break;

                    // Paused swaps back to the play button and blinks the current time.
                    case Paused: {
                        updateControlButtons(false);
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                    break;

                    // seekBar is re-found because onStop nulls it. The title is blanked unless it
                    // already shows the no_track text, so that message survives a stop.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updateControlButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;

                    default:
                        break;
                }
                // Every state change redraws the rows so each row's playing or paused marker
                // follows the service.
                @SuppressWarnings("unchecked")
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    /**
     * Handles the playlist manager's replies: a load or expansion result replaces the playlist, a
     * failed load falls back to expanding from resources, and an expansion error hides the refresh
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist loadedPlaylist;
            String action = intent.getAction();

            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, against the old one. It is true only
                // when the service exists and either holds no playlist or holds the same playlist
                // as before; a null service yields false, so the later setPlaylist call never runs
                // without a service.
                boolean servicePlaylistMatches = !(audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are captured first because getRepeatMode and getShuffleMode fall back to
                // the current playlist; the loaded playlist's own stored modes are then
                // overwritten with the user's current choices.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                loadedPlaylist = Audioplayer_1608749778_4c391f005a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service gets the new list (with its current track kept selected) before
                    // the adapter is rebound, so rows drawn by bindAdapter already reflect the
                    // service's index.
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    // A freshly loaded playlist is written back at once; savePlaylist hands it to
                    // the manager's current slot before starting the save.
                    savePlaylist();
                    // When the service was on the old copy of this playlist it is switched to the
                    // new object with its index field reset to 0.
                    if (servicePlaylistMatches) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load that found no usable file, for example one older than the requested
                // maximum age, is answered by building the playlist again from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, without the save, because expandPlaylist already asks
                // the manager to save after expanding.
                boolean servicePlaylistMatches = !(audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                loadedPlaylist = Audioplayer_1608749778_4c391f005a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    if (servicePlaylistMatches) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                // The spinner is hidden whether or not an expanded playlist could be fetched.
                hideRefreshAction();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws if the status extra holds a name that is not a PlaylistStatus
                    // constant; a missing extra skips the switch.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                            break;

                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            // Only an expansion error needs the spinner hidden; saving and loading
                            // errors leave the screen unchanged.
                            hideRefreshAction();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is looked up under the "material" key of the shared
        // settings.
        return settings.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Analytics title is the same string resource used for the toolbar title.
        return getString(R.string.Audioplayer_1608749778_4c391f005a_activity_title);
    }

    private static String getAnalyticsEventName() {
        // Produces "audio_event": the lower-cased type name followed by "_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    private Playlist playlist;

    private AudioService audioService;
    private ActionController activeLoader;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle inState) {
        // Steps run in order: inflate the controls, wire the buttons, set up the list, restore
        // saved state, read the autoplay request, choose the playlist source, then set up volume,
        // ad, rotation and colors.
        super.onCreate(inState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1608749778_4c391f005a_activity_title);

        //
        // Inflate bottom controls into stub
        //
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout rather than taking one
            // from the stub.
            controlStub.setInflatedId(ViewStub.NO_ID);
            View inflated = controlStub.inflate();
            if (inflated == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        //
        // Initialize bottom control UI
        //
        if (playButton == null) {
            // Buttons are looked up only after the stub above has been inflated, since they live
            // in the inflated controls layout.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The layout must contain the recycler view; a missing one throws on the next call.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // True when a restored state was showing track info or had a fetch pending; it only
        // selects a maximum age of 0 for the playlist load further down.
        boolean isPlaylistExpanded = false;

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // defaultColor is -1 only on the first creation of this instance; the value from
        // AppInfo.getNameResId is later passed to AppInfo.getAppName for the fallback share text.
        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameResId(this);
        }

        // Keys read here match those written in onSaveInstanceState.
        if (inState != null) {
            showingTrackInfo = inState.getBoolean("ShowingTrackInfo");
            isPlaylistExpanded = showingTrackInfo;
            lastErrorHtml = inState.getString("LastBad7Html");
            pendingItem = (AudioItem) inState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                isPlaylistExpanded = true;
            }
            trackInfoTitle = inState.getString("TrackInfoTitle");
            trackInfoAlbum = inState.getString("TrackInfoAlbum");
            trackInfoArtist = inState.getString("TrackInfoArtist");
            trackInfoYear = inState.getString("TrackInfoYear");
            trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
            trackInfoDescription = inState.getString("TrackInfoDescription");
            trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
            statusText = inState.getString("StatusText");
            // The old title is shown straight away, before the service reconnects and can supply
            // one.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = inState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = inState.getBoolean("NeedRefreshAction");
            playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
        }

        // The autoplay index is read only on a fresh start so a rotation does not replay the
        // track; -1 when the launch intent has no such extra.
        Intent intent = getIntent();
        if (intent != null && inState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is requested asynchronously and arrives
        // as a broadcast, while a fixed playlist is built at once from the four resource arrays
        // with the user's modes and this class's name as its id.
        if (!Audioplayer_1608749778_4c391f005a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749778_4c391f005a_track_types, R.array.Audioplayer_1608749778_4c391f005a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh start accepts a playlist up to one day old; a restored state takes any saved one
                long maxAgeMillis = showingTrackInfo || isPlaylistExpanded ? 0L : 86400000L;
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1608749778_4c391f005a/playlist_13";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Audioplayer_1608749778_4c391f005a_track_files, R.array.Audioplayer_1608749778_4c391f005a_track_titles, R.array.Audioplayer_1608749778_4c391f005a_track_descriptions, R.array.Audioplayer_1608749778_4c391f005a_track_types);
                resourceExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();
                bindAdapter();
            }
        } else {
            // While the manager is busy no new request is made; a fresh start recomputes whether
            // the playlist is expandable, a restored one keeps the saved flag, and an expansion in
            // progress shows the spinner.
            if (inState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749778_4c391f005a_track_types, R.array.Audioplayer_1608749778_4c391f005a_track_files);
            }
            if (Audioplayer_1608749778_4c391f005a_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarColors to take the colors from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * Sets the two tint colors and applies them to every control. A color of -1 takes the primary
     * color from the toolbar theme, leaving the previous value when the theme attribute is
     * missing; the secondary color is derived from the primary through the same theme, or equals
     * it when there is no theme.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resId));
            }
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;
        int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, resId), primaryColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.primaryColor);
        }
    }

    /**
     * Paints the controls bar with the palette color when one is given, then uses the text color
     * as the primary tint; a text color of -1 falls back to the theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int textColor) {
        if (primaryColor != -1) {
            swatchColor = primaryColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same container onCreate uses, once the base activity
        // reports the delayed ad load.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private boolean playlistExpandable;
    private AudioCacheService cacheService;
    private boolean cacheServiceBound;

    /**
     * Starts a playlist expansion: the manager's current slot is seeded with an empty playlist
     * carrying the name, build mode, modes and id, the intent passes the four resource array ids
     * and the JSON file name, and the manager is asked to save after expanding. The result arrives
     * as PLAYLIST_EXPANDED or ERROR, which hide the spinner shown here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608749778_4c391f005a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608749778_4c391f005a/playlist_13";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The seed playlist is placed in the manager's static slot before the service is started.
        Audioplayer_1608749778_4c391f005a_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608749778_4c391f005a_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608749778_4c391f005a_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608749778_4c391f005a_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608749778_4c391f005a_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749778_4c391f005a_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the saved
     * scroll position. When the service is already connected, a pending autoplay is handled here;
     * otherwise it stays pending for onServiceConnected.
     */
    private void bindAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608749778_4c391f005a);
            recyclerView.setAdapter(adapter);
        } else {
            @SuppressWarnings("unchecked")
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        int requestedTrackIndex = -1;
        Playlist servicePlaylist = null;
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                requestedTrackIndex = autoPlayTrackIndex;
                servicePlaylist = audioService.getPlaylist();
                boolean playlistsMatch = playlist.isSamePlaylist(servicePlaylist);
                // The requested track starts only when the service reports isStopped(), or when it
                // is paused on a different playlist. Either way the request is consumed.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(requestedTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                requestedTrackIndex = 0;
                servicePlaylist = audioService.getPlaylist();
                boolean playlistsMatch = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(requestedTrackIndex);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * -1 means no track was requested by the launch intent.
     */
    private int autoPlayTrackIndex = -1;
    boolean autoPlayPending;

    int defaultColor = -1;

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1) for a row no longer bound, are
     * ignored.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Selects the index in the local playlist, then starts playback only when the adapter returns
     * an item and the service reference exists. The service is given this playlist with its index
     * field reset and auto-resume off, and the play intent carries the chosen index.
     */
    private void playTrackAt(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        final AudioItem item = adapter != null ? (AudioItem) ((PlaylistAdapter) adapter).getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            Intent service = new Intent(audioService.getPlayAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass());
            service.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", index);
            startService(service);
            // Clearing the cached title view makes refreshPlaybackUi treat the title as stale and
            // take the service's now-playing text.
            trackTitleView = null;
            // When the connection was lost, the same play intent is used to bind again and
            // bindPending marks the bind as in flight.
            if (!serviceBound) {
                bindPending = true;
                bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private SharedPreferences getAudioPreferences() {
        // A fixed preferences name, separate from the getPreferences file that stores the list
        // scroll position.
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the local playlist and the indicator, stores it with a
     * synchronous commit, then shows the toast when one is given.
     */
    private void applyRepeatMode(Playlist.RepeatMode repeatMode, final String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatButton(repeatMode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Shuffles the activity's list and, unless hasSameOrder reports the same order, the
     * service's list too, then stores the choice.
     */
    private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
        // Choosing SEQUENTIAL only changes the mode and leaves the current order untouched.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's copy is shuffled only when its order differs from the local one.
                // When both are the same object, the shuffle above already changed it,
                // hasSameOrder reports a match and it is not shuffled a second time.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleButton(shuffleMode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Preferences win. Because getSavedRepeatMode returns OFF as a default whenever the
     * preferences object exists, the playlist, service and OFF fallbacks apply only when
     * getSharedPreferences returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: preferences with SEQUENTIAL as default, then the playlist, then
     * the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            // valueOf throws if the stored string is not a RepeatMode constant name.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            // valueOf throws if the stored string is not a ShuffleMode constant name.
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row stored by saveListState in this activity's own preferences file, or to
     * row 0 when none was stored.
     */
    private void restoreListScroll() {
        SharedPreferences instateVars = getPreferences(MODE_PRIVATE);
        if (instateVars != null) {
            int listIndex = instateVars.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row so the list reopens at the same place. When no row is
     * fully visible the call returns -1, which is stored as 0; the playlist state name and current
     * index are written alongside.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences instateVars = getPreferences(MODE_PRIVATE);
            if (instateVars != null) {
                SharedPreferences.Editor editor = instateVars.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share action stays in the toolbar at all times with the share icon; with sharing off
        // it is removed from the menu.
        if (shareActionEnabled) {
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
        // The refresh item is kept only for expandable playlists; if a spinner was requested
        // before the menu existed, it is started now that the item can be found.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current modes each time the menu opens, so
        // they follow changes made with the indicator buttons.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        resId = R.id.repeat_mode_single;
                    }
                    break;

                    case ALL_TRACKS: {
                        resId = R.id.repeat_mode_all;
                    }
                    break;

                    default:
                        break;
                }
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True whenever the service's playlist is the same as this one, whatever the playback state,
     * so a paused or stopped service on this playlist also counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            // ----------------------------------
            // On/Off Sub Menu
            // ----------------------------------
            case R.id.shuffle_mode_off:
                // The shuffle entries leave consumed false, so the base class also receives them
                // after the mode is applied.
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // ----------------------------------
            // Repeat Sub Menu
            // ----------------------------------
            case R.id.repeat_mode_off:
                // Repeat entries act only when a playlist exists; otherwise they go on to the base
                // class.
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding so bindAdapter can restore it when
                // the new playlist arrives.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                }
            }
            consumed = true;
            break;

            // Share text prefers the service's track: listening_to formatted with the now-playing
            // title, then a space and the item's uri when it has a web uri. Without a service
            // track it falls back to describeTrack of the local current item, and with no text at
            // all to listening_to formatted with the app name.
            case R.id.share: {
                String info = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        info += getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.hasWebUri()) {
                        if (info.length() > 0) {
                            info += " ";
                        }
                        info += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    info = describeTrack(playlist.getCurrentItem());
                }
                if (info.length() == 0) {
                    info = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, info);
                startActivity(shareIntent);
            }
            consumed = true;
            break;
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    // Context menu group ids: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
    @Override
    public final void createContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled) {
                if (hasPhoneRadio()) {
                    menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches a context menu choice on its group id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items carry the list position as their item id, set by createContextMenu.
        // An id of -1 is left to the base class.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent;
        switch (item.getGroupId()) {
            case 6: {
                // Remembering the item and showing dialog 3 starts the fetch, which
                // onPrepareDialog performs for the pending item.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
            }
            break;

            // Ringtone, notification and alarm follow the same chain: with write-settings access
            // the storage check runs next, otherwise the user is asked to grant it in system
            // settings. The inner break leaves the switch directly.
            case 1: {
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(1, position);
                        break;
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
            }
            break;

            case 2: {
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(2, position);
                        break;
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
            }
            break;

            case 3: {
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(3, position);
                        break;
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
            }
            break;

            case 4: {
                if (shareMenuEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String info = describeTrack(audioItem);
                            if (info.length() == 0) {
                                info = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, info);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
            break;

            // Downloads a non-live track and plays it afterwards. The play intent is wrapped in a
            // PendingIntent under a fresh id, so it does not replace an earlier one with the same
            // request code, and it carries the playlist id, the manager's action prefix, the title
            // and a second PendingIntent that loads the saved playlist file.
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int jobId = IdGenerator.next();
                        Playlist nowPlaying = playlist;
                        String trackTitle = audioItem.title;
                        intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, Audioplayer_1608749778_4c391f005a.this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if (nowPlaying != null) {
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", nowPlaying.id);
                        }
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608749778_4c391f005a_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", trackTitle);
                        }
                        Intent loadIntent = Audioplayer_1608749778_4c391f005a_PlaylistManager.createLoadIntent(this, "Audioplayer_1608749778_4c391f005a_playlist.json");
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent startIntent = PendingIntent.getService(this, jobId, intent, 0);
                        if (startIntent != null) {
                            // With the cache service bound the download starts directly; otherwise
                            // a DOWNLOAD intent carries the uri, the autoplay flag and the
                            // PendingIntent to the cache service.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true, startIntent);
                            } else {
                                intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", startIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;

            // Queues a download for a non-live track without autoplay, directly or by intent
            // depending on whether the cache service is bound.
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }
            break;

            case 13: {
                // Cancelling needs the bound cache service; with none nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
            }
            break;

            case 14:
            case 15: {
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
            break;

            // Pause and stop act only when the row is the current track of the playlist the
            // service holds, so another row's entry cannot interrupt the track that is playing.
            case 16: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                }
            }
            break;

            case 17: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                }
            }
            break;

            // Resets a track's saved progress to 0. For the current track of the service's
            // playlist the service also seeks to 0; for any other row only the cache progress is
            // reset, which needs the bound cache service. Rows are redrawn only when something was
            // reset.
            case 18: {
                boolean success = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(position), 0);
                        }
                        success = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(position), 0);
                            success = true;
                        }
                    }
                    if (success) {
                        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;

            // Deletes the cached copy, directly when the cache service is bound, otherwise with a
            // DELETE intent.
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(audioItem.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
            }
            break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed, even when its checks made it do
        // nothing.
        return true;
    }

    /**
     * Last step before setting a system sound. The request code and position are remembered first
     * so a later permission result can finish the job. With storage access already granted the
     * sound is set at once and the pending values are cleared; otherwise a rationale dialog or a
     * direct permission request follows, using the request code 1, 2 or 3 so
     * onRequestPermissionsResult knows which sound type was meant.
     */
    private void checkStoragePermissionAndSet(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = position;
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case Dialog.BUTTON_POSITIVE:
                                // The stored code is used at click time; it equals the requestCode
                                // this method was given.
                                ActivityCompat.requestPermissions(Audioplayer_1608749778_4c391f005a.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;

                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, onClickListener, onCancelListener);
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1608749778_4c391f005a.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Request codes map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm.
            switch (requestCode) {
                case 1: {
                    setAsSystemSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                case 2: {
                    setAsSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                case 3: {
                    setAsSystemSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; back or
     * outside taps go to the cancel listener.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Grants the pending sound for request codes 1 to 3 when the first result is granted; an empty
     * result array, which Android sends when the request was interrupted, counts as denied. The
     * pending values are cleared in every case, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Asks the user to allow modifying system settings. OK opens the system write-settings screen
     * for this package with request code 50, whose return is handled in onActivityResult; any
     * other choice or a cancel clears the pending values.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = position;
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        startActivityForResult(intent, 50);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, onClickListener, onCancelListener);
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime check for writing system settings, so access is
        // assumed.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * The result code of the settings screen is not used; canWriteSettings is asked again, and
     * when access is now allowed the remembered request continues with the storage check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    checkStoragePermissionAndSet(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Dialog ids: 2 shows the track info, 3 shows progress while the track info loads
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 3: {
                ProgressDialog p = new ProgressDialog(this);
                dialog = p;
                p.setMessage(getString(R.string.getting_track_info));
                p.setIndeterminate(true);
                p.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so the next showDialog(3) builds and prepares a new one; with no task
                        // running the cancel changes nothing.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;

            case 2: {
                // The view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog clears the flag, so onPrepareDialog leaves
                                // the view unfilled and a recreated activity treats the dialog as
                                // closed.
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
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2, fills the title and shows or hides the artist, album, year, stream and
     * description sections; a section's heading, divider and text are all hidden when its value is
     * null or empty. For dialog 3, starts the fetch that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing title shows the track_has_no_title string instead of an empty
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view = (View) trackInfoView.findViewById(R.id.artist_heading);
                View line = (View) trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = (View) trackInfoView.findViewById(R.id.album_heading);
                line = (View) trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = (View) trackInfoView.findViewById(R.id.year_heading);
                line = (View) trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                line = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = (View) trackInfoView.findViewById(R.id.description_heading);
                line = (View) trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The restored scroll is posted so it runs after the current
                            // preparation, once the description text has been set.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch stream metadata by uri, but only when the uri differs from
            // lastErrorHtml; otherwise the dialog is finished straight away with empty metadata.
            // Other items read the tags from an asset descriptor or from a file path.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isDifferentFromLast(item.uri)) {
                        pendingItem = item;
                        final MetadataFetchTask.TrackLookupListener listener = new Audioplayer_1608749778_4c391f005a_TrackLookupListener(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                        pendingTask = fetchTask;
                        fetchTask.execute(new String[]{item.uri});
                    } else {
                        onTrackInfoLoaded(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    final TrackInfoCallback listener = new Audioplayer_1608749778_4c391f005a_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetFetchTask fetchTask = new AssetFetchTask(listener);
                        pendingTask = fetchTask;
                        try {
                            // Assets are opened relative to the playlist folder: uri "song.mp3"
                            // with folder "audio" becomes "audio/song.mp3"; a null or empty folder
                            // leaves the uri as it is.
                            String assetKey = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                assetKey = folder + "/" + assetKey;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetKey);
                            fetchTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTrackInfoLoaded(item, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        FileMetadataTask fetchTask = new FileMetadataTask(listener);
                        pendingTask = fetchTask;
                        fetchTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch. The removal and the failure
                // toast are posted so they run after showDialog has finished preparing this dialog.
                if (handler != null) {
                    handler.post(new Audioplayer_1608749778_4c391f005a_TrackInfoFailureRunnable(this));
                }
            }
        }
    }

    /**
     * True only for a non-null value that differs from lastErrorHtml; a null uri returns false.
     * With lastErrorHtml null and uri "a", the result is true.
     */
    private boolean isDifferentFromLast(final String errorHtml) {
        return errorHtml != null && !errorHtml.equals(lastErrorHtml);
    }

    /**
     * Finishes a track info request: the pending fields are cleared at once, and on the handler
     * the progress dialog is removed, the info fields are filled and dialog 2 is shown. It is also
     * called from this class for the empty-metadata paths.
     */
    void onTrackInfoLoaded(final AudioItem item, final TrackMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // Only the shared empty() instance, compared by identity, or null counts as
                    // having no metadata. Those cases show just the item title and a blank stream
                    // section.
                    if (metadata == null || metadata == TrackMetadata.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // The system line separator joins the lines; item title "Radio" with song
                        // title "News" gives "Radio", a blank line, then "News".
                        String newline = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status of 0 is shown as offline and any other value as online.
                        trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                                getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, metadata.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, metadata.bitrate);
                    }
                    // Artist, album and year are blanked on every load, so onPrepareDialog hides
                    // those sections; the description comes from the item and the scroll starts at
                    // the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLast(item.uri);
                }
            });
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio; otherwise any phone type but
     * PHONE_TYPE_NONE does.
     */
    private boolean hasPhoneRadio() {
        final TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telMgr == null) || (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Sets a track as a system sound through SetRingtoneService after checks in this order:
     * storage mounted, playlist present, valid index with an item, not a live stream, and for
     * ringtones a phone radio. Each failed check shows its own toast; success passes the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setAsSystemSound(final int position, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Readable name for the three RingtoneManager types; every caller in this class passes one of
     * those three, and any other value throws.
     */
    private String getRingtoneTypeName(final int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * Builds share text as listening_to formatted with the track description. Title "Song" with
     * album "Best" and year "2001" and no artist gives "Song (Best, 2001)"; a web uri is appended
     * after a space. Without a title only the uri is used, and with neither the argument is empty.
     */
    private String describeTrack(final AudioItem audioItem) {
        String info = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (audioItem.hasWebUri()) {
                    if (title.length() > 0) {
                        info += title + " ";
                    }
                    info += audioItem.uri;
                } else {
                    info += title;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    info += audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, info);
    }

    @Override
    public void onClick(final View view) {
        // Control bar clicks; a null view is ignored.
        if (view == null) {
            return;
        }

        switch (view.getId()) {

            // Play hands the playlist to the service and asks for its current index, or 0 when
            // there is no playlist; nothing happens while the service reference is null.
            case R.id.play: {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass());
                    audioIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                    startService(audioIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            }

            case R.id.pause: {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                }
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                }
                break;
            }

            // ----------------------------------
            // File navigation
            // ----------------------------------
            case R.id.prev: {
                // isCurrentPlaylistPlaying being true implies the service reference exists. When
                // the service is on another playlist or none, only the local selection moves and
                // the rows are redrawn, so the highlight changes without starting playback.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            // Next follows the same rule as previous, moving the local selection with a MANUAL
            // advance reason when the service is elsewhere.
            case R.id.next: {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, Audioplayer_1608749778_4c391f005a.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            // ----------------------------------
            // Status indicator actions
            // ----------------------------------
            case R.id.indicator_shuffle: {
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }

            case R.id.indicator_repeat: {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    }
                    break;

                    case ONE_TRACK: {
                        applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    }
                    break;

                    case ALL_TRACKS: {
                        applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    }
                    break;

                    default:
                        break;

                }
                break;
            }
        }
    }

    private void showRefreshAction() {
        // Without a menu item yet, remember to start the progress once the menu is created
        if (refreshItem != null) {
            // The refresh item's action view is expanded while the playlist manager works; the
            // deferred flag is cleared because the request has been served.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh item if the menu exists and always drops a deferred request, so a
     * later menu creation does not start the spinner.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Redraws the seek bar, times, title and buttons from the service. The seek bar is looked up
     * each time because onStop clears it. When the service is not on this playlist everything
     * returns to the idle state with the no_track title.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title replaces the current one only when the cached view was
                    // dropped, no title is set, or the no_track message is showing, so an error
                    // message already on screen stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 means the service does not know it, and 0:00 is
                    // shown.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // The progress updater is started only while the service is playing; it
                    // reschedules itself from then on.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service is on this playlist; the
                        // time label follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });
                updateControlButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControlButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAge milliseconds;
     * the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAge) {
        Intent loadIntent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.LOAD", null, this, Audioplayer_1608749778_4c391f005a_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749778_4c391f005a_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Writes the playlist to the JSON file through the manager, which takes it from its static
     * current slot; the slot is filled before the service is started.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.action.SAVE", null, this, Audioplayer_1608749778_4c391f005a_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749778_4c391f005a_playlist.json");
        Audioplayer_1608749778_4c391f005a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands the given playlist to the service, keeping the service's current track selected in it
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // The service keeps its current track across the swap. When the service's own current
            // index no longer points at the item it is playing, the item is looked up in the new
            // playlist by item and then by uri; an index of -1 or one out of range leaves the new
            // playlist's selection unchanged.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // A different service playlist that does not match the new one belongs to another
                // player, so the method returns before setPlaylist and leaves the service alone. A
                // service playlist that is the current one itself skips the index
                // transfer and is still replaced below.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied so rows drawn from the new playlist show
                // the right state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Shows pause only while playback is reported and the service holds this playlist; in every
     * other case play is shown, so exactly one of the two is visible.
     */
    private void updateControlButtons(final boolean playback) {
        boolean enabled = playback && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (enabled) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (enabled) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private boolean blinkVisible = false;

    // Blinks the current time while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * SHUFFLE keeps the current drawable and tints it with the primary color; SEQUENTIAL and any
     * other mode reset the shuffle icon with the secondary color.
     */
    private void updateShuffleButton(final Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;

                case SHUFFLE: {
                    button.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;

                default: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;

            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; ALL_TRACKS and ONE_TRACK use the primary tint,
     * OFF the secondary one.
     */
    private void updateRepeatButton(final Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;

                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;

                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;

                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            }
        }
    }

    /**
     * Null or empty text is ignored; otherwise the single toast is created once and its text
     * replaced.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached; with no view the text is dropped.
     */
    private void setTotalTime(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view exists, so saved state and the title checks
     * still see the latest text.
     */
    private void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Acts only once the current time view has been looked up, and leaves the time visible after
     * stopping.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * views.
     */
    private final Handler handler = new Handler();
    /**
     * Moves the seek bar and time label to the service's position and reschedules itself every
     * second while the service plays. It stops when the service is gone, when seekBar was cleared
     * by onStop, or when playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // Repeat every second
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Read on each start so a changed player preference takes effect when the screen returns.
        streamType = PodcastPreferences.getPlayerType(this);
        // Binds with a START intent unless already bound or a bind is in flight.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent service = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService's result becomes the bound flag, so a failed bind stays false and is
            // tried again on the next start.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = this.new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = this.new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749778_4c391f005a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = this.new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Draws the controls from whatever is known now; onServiceConnected redraws them once the
        // service arrives.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        // For expandable playlists, coming back re-runs the manager's last completed step: an
        // expanded playlist is expanded again and a saved one is reloaded if no older than one
        // day.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status = Audioplayer_1608749778_4c391f005a_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
        super.onPause();
        // Saving the scroll position here lets bindAdapter restore it after a reload or
        // recreation.
        saveListState();
        configChanging = false;
    }

    @Override
    public void onStop() {
        // The playlist is saved only when the manager is not already saving or expanding, so two
        // writes to the file are not started at once.
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1608749778_4c391f005a_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds whenever a bind exists or is in flight, then clears both flags so onStart binds
        // again.
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        // A running fetch is cancelled so it cannot finish against a destroyed activity; the blink
        // timer is stopped before the base class tears down.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is stored so a recreated activity fetches its info again.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // stored value from the last restore is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Reconciles the cache service's entries for each row with the files on disk and with the
     * service's playback state in the background, returning whether anything changed;
     * onPostExecute then redraws the rows. doInBackground dereferences activity at once, so it has
     * to be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Audioplayer_1608749778_4c391f005a activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            Playlist playlist = activity.playlist;
            // Without a playlist or a bound cache service there is nothing to check, and false is
            // returned.
            if (playlist == null || activity.cacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.cacheService;
                }
                return false;
            }
            // Entries are checked against their files only on Wi-Fi; queued downloads are sent
            // again on any connection.
            boolean cacheAllowed = NetworkUtils.isWifiConnected();
            boolean downloadAllowed = NetworkUtils.isConnected();
            int count;
            boolean changed = false;
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service plays another list, AudioItem.empty() is compared against
                // each row instead of the service's item.
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                count = activity.playlist.size();
                // The loop checks isCancelled before each row so cancel(true) stops it between
                // rows.
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.uri;
                        boolean isCurrent = item.isSameTrack(currentItem);
                        if (activity.cacheService.isDownloaded(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // A pinned entry is unpinned when its file cannot be confirmed:
                            // validPath needs Wi-Fi, a non-empty file name and an existing file.
                            if (cacheItem.pinned) {
                                boolean validPath = cacheAllowed && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                File file;
                                if (validPath) {
                                    file = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                    validPath = file.exists();
                                }
                                if (!validPath) {
                                    activity.cacheService.setPinned(uri, false);
                                    changed = true;
                                }
                            } else {
                                // An unpinned DOWNLOADED entry whose file is confirmed becomes
                                // pinned; otherwise it is reset to NONE. Either way the row has
                                // changed.
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean validPath = cacheAllowed && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                    File file;
                                    if (validPath) {
                                        file = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                        validPath = file.exists();
                                    }
                                    if (!validPath) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.cacheService.setPinned(uri, true);
                                    }
                                    changed = true;
                                }
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // A QUEUED entry is queued again only for a downloadable, non-live
                            // item. A PLAYING or STREAMING entry becomes STOPPED unless it is the
                            // service's current item on this playlist.
                            if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.cacheService.queueDownload(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!samePlaylist || !isCurrent) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The service's current row is marked STREAMING or PLAYING while playing,
                        // or PAUSED while paused; a stopped service leaves the entry as it was.
                        if (samePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no service there is no playback state to mirror, so only the file checks
                // run.
                count = activity.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.uri;
                        if (activity.cacheService.isDownloaded(uri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.pinned) {
                                boolean validPath = cacheAllowed && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                File file;
                                if (validPath) {
                                    file = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                    validPath = file.exists();
                                }
                                if (!validPath) {
                                    activity.cacheService.setPinned(uri, false);
                                    changed = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean validPath = cacheAllowed && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                    File file;
                                    if (validPath) {
                                        file = new File(activity.cacheService.getFilePath(cacheItem.fileName));
                                        validPath = file.exists();
                                    }
                                    if (!validPath) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.cacheService.setPinned(uri, true);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object changed) {
            // Rows are redrawn only when the task was not cancelled and reported a change.
            if (!isCancelled() && (Boolean) changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter<?> adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

}
