/*
 * Drives an audio player screen: it shows a playlist in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for downloads, and keeps the seek bar, time labels, title and
 * controls in step with the service. The playlist is either built at once from resource arrays or,
 * when expandable, loaded or expanded by the playlist manager service, whose result
 * PlaylistManagerReceiver applies from a local broadcast. onStart binds both services and
 * registers three receivers, and onStop undoes each one, so those calls stay paired. Shuffle and
 * repeat modes persist in named preferences. A track's context menu can show its metadata, share
 * it, manage its download, or set it as a ringtone, notification or alarm sound after permission
 * steps.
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
import android.support.v4.view.MenuItemCompat;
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
 * Acts as the click listener for the control buttons and also as the playlist adapter's item-click
 * listener and context-menu creator. setupAdapter passes this activity to PlaylistAdapter in all
 * three roles, so those interface methods are the adapter's way back into the activity.
 */
public class Audioplayer_1608750964_da426eeea0 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {

    private static boolean initialized = true;
    /**
     * Static, so every instance of this activity shares one settings object. isParentReachable
     * returns its isReachable answer for this activity and the key "material".
     */
    private static AndromoActivity.AndromoSettings settings = new AndromoActivity.AndromoSettings();

    /**
     * Both colors are recomputed by applyColors. The initial value survives only if
     * applyColors(-1) finds no toolbar theme, that is, when ThemeUtils.getThemeResId returns 0.
     * updateShuffleIcon and updateRepeatIcon tint active modes with accentColor and inactive ones
     * with inactiveColor.
     */
    private int accentColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * Kept only when onToolbarSwatchReady receives a value other than -1. It then becomes the
     * background of the music controls bar.
     */
    private int swatchColor;

    // Audio stuff
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * serviceBinding marks a bindService call that has not been released yet. onStart binds only
     * when neither flag is set, so it issues no second bind while the first is pending. onStop
     * unbinds when either flag is true and clears both, because a pending bind must also be
     * released. playTrack sets serviceBinding as well when it binds.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Takes bindService's return value in onStart, so a bind that fails is never passed to
     * unbindService in onStop. onServiceConnected sets it true again, and onServiceDisconnected
     * clears it.
     */
    private boolean cacheBound;
    /**
     * Feature switches for the context menu entries and the share option. Each starts true, and no
     * code in this class changes them. createContextMenu adds an entry only when its switch is on,
     * and onContextItemSelected checks the switch again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareOptionEnabled = true;

    // UI stuff
    int themeId = -1;
    /**
     * Cached track title view. playTrack and onStop set it to null. refreshPlaybackUi treats a
     * null titleView as a reason to reload the title from the service, and setTrackTitle then
     * looks the view up again.
     */
    private TextView titleView;
    /**
     * Set by refreshPlaybackUi and cleared in onStop. progressRunnable reschedules itself only
     * while this field is non-null, so clearing it ends the once-a-second progress updates.
     */
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * showToast reuses this one Toast. Quick taps on shuffle or repeat therefore replace the
     * visible message instead of queueing several toasts.
     */
    private Toast toast = null;
    private ActionController cacheBinderRef;
    /**
     * onStop cancels and drops this task before it unbinds the services that the task reads
     * through its activity field.
     */
    private CacheSyncTask cacheTask;

    /**
     * The protected list and its layout manager. saveListState and restoreListPosition read and
     * move the scroll position through layoutManager.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private int rotation = -1;

    /**
     * Receivers are registered with this in-process LocalBroadcastManager in onStart and
     * unregistered in onStop. Each receiver field is null exactly when its receiver is not
     * registered, which is how onStart avoids registering twice.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The playlist the list shows. onCreate builds it, onServiceConnected replaces it with the
     * service's instance when both describe the same playlist, and PlaylistManagerReceiver
     * replaces it with the manager's result. It stays null while the manager is still loading or
     * expanding after onCreate.
     */
    private Playlist playlist;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 when there is none. It
     * is read only on a fresh start and reset to -1 once onServiceConnected or setupAdapter has
     * handled it, so the track starts at most once.
     */
    private int autoPlayIndex = -1;
    /**
     * When true and no autoPlayIndex is set, the first track (index 0) starts once both the
     * playlist and the service are present. onCreate clears it.
     */
    private boolean autoPlayPending;
    /**
     * True when the track arrays need the manager service to build the playlist. It decides
     * whether onStop saves the playlist and whether onRestart reloads it. It is saved in instance
     * state, so a recreated activity keeps it while the manager is busy.
     */
    private boolean playlistExpandable;
    /**
     * Set by showRefreshItem when the refresh menu item does not exist yet. onCreateOptionsMenu
     * then expands the item, and showRefreshItem clears the flag. It is saved in instance state,
     * so a pending progress indicator survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * When false, onCreateOptionsMenu removes the refresh item entirely. onCreate sets it true
     * whenever it finds the playlist expandable.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    /**
     * Holds the refresh item while the menu includes it, and null otherwise. showRefreshItem and
     * hideRefreshItem expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Called back when AudioService binds. It refreshes the controls, reconciles this activity's
     * playlist with the one the service holds, runs any pending auto-play and repaints the mode
     * icons.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries the service through serviceRef. The code below allows get() to
            // yield null: each later use checks audioService first or goes through a method that
            // does.
            ServiceBinder localBinder = (ServiceBinder) binder;
            audioService = (AudioService) localBinder.serviceRef.get();
            serviceBound = true;

            // Runs before the playlist reconciliation below, so the controls first reflect
            // whatever the service is already playing.
            refreshPlaybackUi();

            // If the service is already paused on this playlist, the current time blinks, as
            // AudioServiceReceiver does on a Paused broadcast.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {

                // Reconciliation. If the service holds a non-empty playlist with the same
                // identity, this activity adopts the service's instance, so both share one current
                // index and order. If the service holds nothing or an empty list, it receives this
                // activity's playlist. A non-empty playlist of another identity stays in the
                // service untouched.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                }

                // Auto-play runs only after the playlist is settled with the service. An explicit
                // index wins over autoPlayPending, and both are cleared so a later reconnect does
                // not replay. For example, autoPlayIndex 3 calls playTrack(3) and then resets the
                // index to -1.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Icons are repainted once the service is known. getPlaylistMode and getRepeatMode
            // still answer from the saved preferences whenever those exist.
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();
            updateShuffleIcon(shuffleMode);
            Playlist.RepeatMode repeatMode = getRepeatMode();
            updateRepeatIcon(repeatMode);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; audioService keeps its last reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };

    /**
     * Called back when AudioCacheService binds. It calls switchCurrentFile with "audio_cache.dat"
     * first and then loadFile with this activity's own cache file name, in that order.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder localBinder = (ServiceBinder) binder;
            cacheService = (AudioCacheService) localBinder.serviceRef.get();
            cacheBound = true;

            cacheService.switchCurrentFile("audio_cache.dat");
            cacheService.loadFile("Audioplayer_1608750964_da426eeea0_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With cacheBound false, onStop skips unbindService for this connection.
            cacheBound = false;
            cacheBinderRef = null;
        }
    };

    // toggles the current time view on every tick
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Blink step: each tick flips currentTimeView between visible and invisible.
            // blinkVisible starts false, so the first tick hides the label, the second shows it,
            // and so on. stopBlinking stops the timer and forces the label visible.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread. showTrackInfo and
     * the asset error path use it to touch dialogs and fields on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Progress loop: it copies the service position into the seek bar and the current-time label.
     * It posts itself again 1000 ms later only while the service is playing and seekBar is
     * non-null. A position of -1 shows "0:00". The loop ends by itself when playback stops or when
     * onStop clears seekBar; refreshPlaybackUi starts it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * The last text given to setTrackTitle. It is saved across recreation. refreshPlaybackUi and
     * the receivers compare it with the no_track string to decide whether a real title is showing.
     */
    private String statusText;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. GETTING_TRACK_INFO is
     * present only while a metadata fetch is pending, and TRACK_INFO_SCROLL_Y only while the
     * track-info dialog is visible. onCreate reads missing keys as null, false or 0.
     */
    private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private final static String LAST_BAD7_HTML = "LastBad7Html";
    private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
    private final static String STATUS_TEXT = "StatusText";
    private final static String START_PROGRESS_WHEN_ACTIONBAR_READY = "StartProgressWhenActionReady";
    private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";

    /**
     * Scroll offset of the track-info dialog's scroll view. showTrackInfo resets it to 0,
     * onSaveInstanceState captures it while the dialog shows, and onPrepareDialog scrolls back to
     * it.
     */
    int scrollY;

    /**
     * Texts shown in the track-info dialog, filled by showTrackInfo and restored from saved state.
     * An empty or null value hides its row. showTrackInfo always sets artist, album and year to
     * empty strings, so onPrepareDialog hides those rows after a fresh fetch.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose metadata is being fetched. It is non-null from the track-info menu choice
     * until showTrackInfo, an error or a cancel clears it. onSaveInstanceState stores it, so
     * onCreate can tell that a fetch was pending and uses max age 0 when it loads the playlist.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata fetch, kept so that the progress dialog's cancel and onDestroy can
     * cancel it. showTrackInfo clears it when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose metadata fetch reported an error, set by the stream listener's
     * onError and saved across recreation. hasChangedTrackInfo compares against it, so a stream
     * with this uri is shown without a new fetch until another uri fails.
     */
    volatile String lastBad7Html;
    /**
     * True while the track-info dialog is meant to be visible. The dialog's OK button and cancel
     * reset it, and onPrepareDialog fills the view only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * The view inflated by onCreateDialog for the track-info dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    // Permission request codes
    private final static int REQUEST_CODE_SET_RINGTONE = 1;
    /**
     * Request codes 1 to 3 select the sound type in setRingtoneWithPermission and are reused as
     * the runtime permission request codes. This lets onRequestPermissionsResult map each answer
     * back to TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private final static int REQUEST_CODE_SET_NOTIFICATION = 2;
    private final static int REQUEST_CODE_SET_ALARM = 3;

    // Context menu group IDs
    private final static int GROUP_TRACK_INFO = 6;
    /**
     * Context menu group ids. createContextMenu adds items with groups 6, 1, 2, 3 and 4 and uses
     * the track position as the item id. onContextItemSelected switches on the group and reads the
     * position back from the item id.
     */
    private final static int GROUP_SET_AS_RINGTONE = 1;
    private final static int GROUP_SET_AS_NOTIFICATION_SOUND = 2;
    private final static int GROUP_SET_AS_ALARM_SOUND = 3;
    private final static int GROUP_SHARE = 4;
    private final static int GROUP_PLAY_NOW = 14;
    private final static int GROUP_DOWNLOAD = 11;

    // Context menu item IDs
    private final static int MENU_DOWNLOAD_AND_PLAY = GROUP_DOWNLOAD;
    /**
     * onContextItemSelected matches these item-id constants against the group id as well.
     * MENU_DOWNLOAD_AND_PLAY equals GROUP_DOWNLOAD (11). Every case label in that switch must be
     * distinct, so a new constant has to avoid 1 to 4, 6 and 11 to 19.
     */
    private final static int MENU_DOWNLOAD = 12;
    private final static int MENU_STOP_DOWNLOAD = 13;
    private final static int MENU_PLAY = 15;
    private final static int MENU_PAUSE = 16;
    private final static int MENU_STOP = 17;
    private final static int MENU_RESET = 18;
    private final static int MENU_DELETE = 19;

    /**
     * Request code for the system write-settings screen started by requestWriteSettings.
     * onActivityResult uses it to resume the ringtone flow.
     */
    private final static int REQUEST_CODE_ENABLE_WRITE_SETTINGS = 50;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog. Dialog
     * ids and request codes are separate numberings, so TRACK_INFO_DIALOG_ID sharing the value 2
     * with REQUEST_CODE_SET_NOTIFICATION causes no clash.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int PROGRESS_DIALOG_ID = 3;

    /**
     * The pending ringtone request: its request code and track position wait here while a dialog,
     * permission prompt or settings screen is open, and -1 in both means none. Each path that ends
     * the request resets both to -1.
     */
    private int pendingPosition = -1;
    private int permissionRequestCode = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The parent counts as reachable when the shared settings report it for the "material" key.
     */
    @Override protected boolean isParentReachable() {
        return settings.isReachable(this, "material");
    }

    /**
     * Parent class names come from the activity_000_classes string array resource.
     */
    @Override
    public String [] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @return The title for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1608750964_da426eeea0_activity_title);
    }

    /**
     * @return The activity type for analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Empty override, so the superclass's onUserLeaveHint never runs for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets up the controls, restores the saved dialog and refresh state, and obtains the playlist.
     * The playlist is built right away from resources, requested from the manager service, or left
     * for a manager broadcast when the manager is already busy. The services are bound later, in
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608750964_da426eeea0_activity_title);

        // The music controls are inflated into the ViewStub before any button lookup, because
        // findViewById finds the play, pause and other buttons only after inflation.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated root keeps the id from its own layout. onToolbarSwatchReady
            // later looks up R.id.music_controls as a LinearLayout to color it.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are kept in fields because updatePlayButtons toggles their
        // visibility on every state change. The other buttons only need their click listener.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler. Unlike the buttons, it is used without a null
        // check here and in playTrack and the receivers.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // themeId stays -1 until it is filled here. The share actions pass it to
        // AppInfo.getAppName for the fallback text.
        if (themeId == -1) {
            themeId = AppInfo.getNameResId(this);
        }

        // isGettingTrackInfo records that a metadata fetch was pending when the state was saved,
        // detected by a non-null GETTING_TRACK_INFO parcel.
        boolean isGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);

            trackInfoItem  = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                isGettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState
                    .getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                    .getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            // A saved title is shown right away. refreshPlaybackUi may replace it once onStart
            // runs.
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // The refresh-progress and expandability flags come back from the bundle. The branch
            // below recomputes playlistExpandable when the manager service is idle.
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTIONBAR_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // The auto-play extra is read only when there is no saved state, so a recreated activity
        // does not start the track a second time.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager service is neither loading nor expanding, this activity decides how to
        // obtain the playlist. Otherwise it waits for the manager's broadcast and only restores
        // the refresh state.
        if (!Audioplayer_1608750964_da426eeea0_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1608750964_da426eeea0_track_types,
                    R.array.Audioplayer_1608750964_da426eeea0_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age passed to the manager: 0 while track info is showing or being fetched,
                // otherwise 86400000 ms, that is 24 hours. The ternary applies to the whole ||
                // expression.
                loadPlaylist(showingTrackInfo || isGettingTrackInfo
                        ? 0L : 86400000L);
            }
            else {
                // Playlists that need no expansion are built synchronously from the four resource
                // arrays. The name is the same string expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1608750964_da426eeea0/playlist_22";
                Playlist.PlaylistExpander configured = expander
                        .addTracks(this,
                                R.array.Audioplayer_1608750964_da426eeea0_track_files,
                                R.array.Audioplayer_1608750964_da426eeea0_track_titles,
                                R.array.Audioplayer_1608750964_da426eeea0_track_descriptions,
                                R.array.Audioplayer_1608750964_da426eeea0_track_types);
                // These build settings mirror expandPlaylist, so both paths produce playlists with
                // the same name, modes and id. The modes come from the saved preferences when they
                // exist.
                configured.buildMode = Playlist.BuildMode.AUTOMATIC;
                configured.shuffleMode = getPlaylistMode();
                configured.repeatMode = getRepeatMode();
                configured.id = getClass().getName();
                playlist = configured.build();

                // audioService is still null during onCreate, so setupAdapter only attaches the
                // list and restores its position. Its auto-play branch is skipped, and
                // onServiceConnected handles auto-play later.
                setupAdapter();
            }
        }
        else {
            // With the manager busy, a fresh start still computes whether the playlist is
            // expandable, while a recreated activity keeps its restored flags. The playlist stays
            // null until the manager broadcasts its result.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1608750964_da426eeea0_track_types,
                        R.array.Audioplayer_1608750964_da426eeea0_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the manager is expanding, the refresh item shows progress. refreshMenuItem is
            // still null during onCreate, so the request is deferred through
            // startProgressWhenReady.
            if (Audioplayer_1608750964_da426eeea0_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            rotation = display.getRotation();
        }

        // Passing -1 asks applyColors for the toolbar theme's colors; onToolbarSwatchReady may
        // apply other colors later.
        applyColors(-1);
    }

    /**
     * Derives the accent and inactive colors and tints the controls. A color of -1 means the
     * toolbar theme's primary color is used; any other value becomes the accent as it is. Because
     * -1 is the sentinel, a passed color equal to -1 is never applied directly.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int toolbarThemeId10 = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId10 != 0) {
                Context toolbarThemeContext10 = ThemeUtils.getThemedContext(this, toolbarThemeId10);
                accentColor = ThemeUtils.getPrimaryColor(toolbarThemeContext10);
            }
        }
        else {
            accentColor = color;
        }
        // inactiveColor falls back to the accent. When a toolbar theme exists, it is replaced by
        // that theme's secondary color for the accent.
        inactiveColor = accentColor;
        int toolbarThemeId3 = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeId3 != 0) {
            Context toolbarThemeContext3 = ThemeUtils.getThemedContext(this, toolbarThemeId3);
            inactiveColor = ThemeUtils.getSecondaryColor(toolbarThemeContext3,
                    accentColor);
        }

        // The playback buttons, title and both time labels use the accent. The shuffle and repeat
        // indicators get inactiveColor here, and updateShuffleIcon and updateRepeatIcon switch
        // them to the accent for active modes.
        ImageView playBtn = (ImageView)findViewById(R.id.play);
        if (playBtn != null) {
            playBtn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseBtn = (ImageView)findViewById(R.id.pause);
        if (pauseBtn != null) {
            pauseBtn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView txtTitle = (TextView)findViewById(R.id.track_title);
        if (txtTitle != null) {
            txtTitle.setTextColor(accentColor);
        }

        TextView txtCur = (TextView)findViewById(R.id.time_current);
        if (txtCur != null) {
            txtCur.setTextColor(accentColor);
        }

        ImageView prevBtn = (ImageView)findViewById(R.id.prev);
        if (prevBtn != null) {
            prevBtn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextBtn = (ImageView)findViewById(R.id.next);
        if (nextBtn != null) {
            nextBtn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView txtTotal = (TextView)findViewById(R.id.time_total);
        if (txtTotal != null) {
            txtTotal.setTextColor(accentColor);
        }
    }

    /**
     * A swatch of -1 leaves the controls' background unchanged. The accent is applied either way,
     * and an accent of -1 makes applyColors reload the theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if(controls != null) {
                controls.setBackgroundColor(this.swatchColor);
            }
        }
        applyColors(accentColor);
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds AudioService and AudioCacheService and registers the playback, ringtone and
     * playlist-manager receivers. It then refreshes the controls from whatever audioService
     * currently holds, and onServiceConnected refreshes them again once the bind completes.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The bind uses the START action, player type 0 and BIND_AUTO_CREATE, which creates the
        // service when needed. serviceBinding is set first so that a repeated onStart does not
        // bind again while this bind is pending.
        if (!serviceBound && !serviceBinding) {

            serviceBinding = true;

            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);

        }
        // cacheBound takes bindService's result. A failed bind therefore leaves the flag false,
        // and onStop skips unbindService, which throws for a connection that was never bound.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Playback broadcasts for state, now-playing text, position, track and error changes all
        // go to AudioServiceReceiver. That receiver ignores them unless the service plays this
        // playlist.
        if (audioServiceReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, broadcastFilter);
            }
        }

        // Playlist manager results: loaded, not loaded, saved, expanded and error.
        // PlaylistManagerReceiver turns them into a playlist swap, an expansion or a progress
        // update.
        if (playlistManagerReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, broadcastFilter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Only for expandable playlists, the manager's stored status decides the next step on return.
     * EXPANDED triggers a fresh expansion, SAVED triggers a load with a max age of 86400000 ms,
     * and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.resume();

            PlaylistStatus status = Audioplayer_1608750964_da426eeea0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores the list position on every pause, so setupAdapter's restoreListPosition can return to
     * it after recreation or a playlist swap.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down what onStart set up. Before that, it saves an expandable playlist through the
     * manager, unless the manager is already saving or expanding.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1608750964_da426eeea0_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The cache sync task is cancelled before the services are unbound, so it does not keep
        // running against them.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing these views ends the progress loop and makes refreshPlaybackUi reload the title
        // from the service on the next start.
        titleView = null;
        seekBar = null;

        hideRefreshItem();
    }

    /**
     * Cancels a running metadata fetch, drops the service reference and stops the blink timer, all
     * before super.onDestroy.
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
     * retainingConfig is set here and cleared again in onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info and refresh state that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // A pending fetch is saved as its AudioItem parcel. onCreate sees it and, when it loads
        // the playlist, uses max age 0.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(Audioplayer_1608750964_da426eeea0.GETTING_TRACK_INFO, trackInfoItem);
        }

        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.LAST_BAD7_HTML, lastBad7Html);

        savedInstanceState.putBoolean(Audioplayer_1608750964_da426eeea0.SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is captured only while the dialog shows and its view exists. Otherwise
        // the key is absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                savedInstanceState.putInt(Audioplayer_1608750964_da426eeea0.TRACK_INFO_SCROLL_Y,
                        scrollY);
            }
        }

        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.TRACK_INFO_DESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(Audioplayer_1608750964_da426eeea0.START_PROGRESS_WHEN_ACTIONBAR_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(Audioplayer_1608750964_da426eeea0.NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(Audioplayer_1608750964_da426eeea0.PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(Audioplayer_1608750964_da426eeea0.STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the manager service to expand the playlist from the resource arrays and save it to the
     * playlist JSON file. The manager gets a playlist with this activity's name, modes and id but
     * no tracks; the track arrays travel as resource ids in the intent. Completion arrives as
     * PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audioplayer_1608750964_da426eeea0_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608750964_da426eeea0/playlist_22";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1608750964_da426eeea0_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1608750964_da426eeea0_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1608750964_da426eeea0_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1608750964_da426eeea0_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1608750964_da426eeea0_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                "Audioplayer_1608750964_da426eeea0_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Refresh progress is shown now. hideRefreshItem runs when the expanded playlist or an
        // expanding error arrives.
        showRefreshItem();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then starts
     * a pending auto-play, but only if the service is stopped or is paused on some other
     * playlist. In any other state nothing is started, and autoPlayIndex is consumed either way.
     */
    private void setupAdapter() {
        // Without a list view there is nothing to attach, and autoPlayIndex is left untouched.
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once. After that it only receives the new playlist, so the list
        // keeps one adapter instance across playlist swaps.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1608750964_da426eeea0));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The position saved by saveListState is restored after every attach or swap.
        restoreListPosition();

        // Worked example: with autoPlayIndex 3 and the service paused on another playlist, track 3
        // starts. If the service is paused on this same playlist or already playing, nothing
        // starts. The index is reset to -1 in every case, and autoPlayPending is cleared whenever
        // either auto-play request was handled.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else if (autoPlayPending) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Starts playback of the given track. It sets the playlist cursor, hands the playlist to the
     * service and sends the play action with the index through startService. If the service is not
     * bound yet, it binds with the same intent so onServiceConnected updates the controls;
     * otherwise the controls refresh at once.
     */
    private void playTrack(int position) {
        // The cursor moves even when the adapter has no item at that position or the service is
        // missing; in that case nothing else happens.
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(position) : null;
        if (item == null || audioService == null) {
            return;
        }
        audioService.setPlaylist(playlist);
        audioService.trackIndex = 0;
        audioService.setAutoResume(false);

        Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
        startService(intent);
        // Clearing titleView makes refreshPlaybackUi fetch the new track's title from the service.
        titleView = null;
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshPlaybackUi();
        }
    }

    /**
     * A preferences file with a fixed name for the shuffle and repeat modes. The list position
     * instead uses getPreferences, which is tied to this activity class.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * Applies a shuffle mode to this playlist and to the one the service plays, repaints the
     * indicator, stores the mode under PLAYLIST_MODE and shows the message when it is non-empty.
     * Choosing SHUFFLE reshuffles even when shuffle was already on.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playingPlaylist = null;
        if (audioService != null) {
            playingPlaylist =  audioService.getPlaylist();
        }
        if (playingPlaylist != null) {
            playingPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // If the service holds the same order (for example the very instance adopted in
                // onServiceConnected), it was already shuffled above and is not shuffled a second
                // time.
                if (playlist == null || !playingPlaylist.hasSameOrder(playlist)) {
                    playingPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        // commit writes synchronously, so getSavedPlaylistMode sees the new mode right after this
        // call, for example in onPrepareOptionsMenu.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on this playlist, repaints the indicator and stores
     * the mode under REPEAT_MODE. Unlike shuffle, no reordering is involved.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved lookup falls back to OFF, so while preferences are available it never returns
     * null. The playlist and service branches below are reached only if getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Follows the same order as getRepeatMode: the saved value first, with SEQUENTIAL as its
     * default, then the playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = getSavedPlaylistMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string names no RepeatMode constant.
     * Stored values must therefore stay the enum names written by setRepeatMode; the same holds
     * for PLAYLIST_MODE below.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode repeatMode = prefs != null ? Playlist.RepeatMode
                .valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedPlaylistMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode playlistMode = prefs != null ? Playlist.ShuffleMode
                .valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
        return playlistMode;
    }

    /**
     * Scrolls to the index stored under listIndex in this activity's own preferences, or to 0 when
     * nothing was saved.
     */
    private void restoreListPosition() {

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // Stores the first fully visible row. When no row is fully visible, NO_POSITION
            // becomes 0, so restoreListPosition scrolls to the top.
            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstItem == RecyclerView.NO_POSITION) firstItem = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Inflates the list options menu. When share is enabled, it is shown as an always-visible
     * action with its icon; the refresh item is kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is remembered for showRefreshItem, and a progress request made before
        // the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshItem();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Each time the menu opens, checks the submenu entries matching the current modes. Any shuffle
     * mode other than SEQUENTIAL checks shuffle_mode_on. OFF and any unlisted repeat mode check
     * repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleMenu = shuffleMode.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode playlistMode = getPlaylistMode();
                int id = playlistMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleModePref = shuffleMenu.findItem(id);
                if (shuffleModePref != null) {
                    shuffleModePref.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatMenu = repeatMode.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch(mode){
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatModePref = repeatMenu.findItem(id);
                if (repeatModePref != null) {
                    repeatModePref.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles option items. When stopEvent is true the event is consumed; otherwise the superclass
     * gets it. The shuffle cases leave stopEvent false, so they run and still pass the item to
     * super, and the repeat cases consume it only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean stopEvent = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                stopEvent = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.shuffle_mode_on:
                stopEvent = false;
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                stopEvent = false;
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Without a playlist, the repeat choice is ignored here and falls through to the
            // superclass.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    stopEvent = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    stopEvent = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    stopEvent = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            // Share text with a track in the service: the listening_to string around the
            // now-playing text, unless that text is no_track, plus the item's web uri after a
            // space. Without a service track, the text comes from this playlist's current item. An
            // empty result falls back to listening_to with the app name.
            case R.id.share:
                stopEvent = true;
                String tx = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        tx = getString(R.string.listening_to, title);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasWebUri()) {
                        if (tx.length() > 0) {
                            tx += " ";
                        }
                        tx += item2.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    tx = getNowPlayingText(playlist.getCurrentItem());
                }
                String text = tx.length() == 0 ? getString(R.string.listening_to,
                        AppInfo.getAppName(this, this.themeId)) : tx;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                break;
            // Stop reaches the service as an intent through startService, like the other playback
            // controls.
            case R.id.stop:
                stopEvent = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // The list position is saved before expanding. After PLAYLIST_EXPANDED, setupAdapter's
            // restoreListPosition then returns to where the user was.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                stopEvent = true;
                break;
        }
        return stopEvent || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is bound and plays a playlist with this playlist's identity. Most
     * control updates and every playback broadcast are gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the long-press menu, for a valid position only. The item id of every entry is the
     * track position, which onContextItemSelected reads back. The ringtone entry also needs
     * telephony, and the track-info entry needs a non-null item.
     */
    @Override
    public final void createContextMenu(ContextMenu menu, int position) {
        AudioItem item;
        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(GROUP_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(GROUP_SET_AS_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(GROUP_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches a context menu choice by its group id, with the track position in the item id. An
     * id of -1 or an unknown group goes to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int order = item.getItemId();
        if (order == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(order);
                    if (selectedItem != null) {
                        trackInfoItem = selectedItem;
                        // the track info is fetched while the progress dialog is being prepared
                        showDialog(PROGRESS_DIALOG_ID);
                    }
                }
                break;
            // Each set-as choice first needs permission to change system settings. With it, the
            // storage permission step follows. Without it, the user is sent to the settings screen
            // and onActivityResult resumes from there.
            case GROUP_SET_AS_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(REQUEST_CODE_SET_RINGTONE, order);
                    }
                    else {
                        requestWriteSettings(REQUEST_CODE_SET_RINGTONE, order);
                    }
                }
                break;
            case GROUP_SET_AS_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(REQUEST_CODE_SET_NOTIFICATION, order);
                    }
                    else {
                        requestWriteSettings(REQUEST_CODE_SET_NOTIFICATION, order);
                    }
                }
                break;
            case GROUP_SET_AS_ALARM_SOUND:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(REQUEST_CODE_SET_ALARM, order);
                    }
                    else {
                        requestWriteSettings(REQUEST_CODE_SET_ALARM, order);
                    }
                }
                break;
            // Shares one track's text, built by getNowPlayingText. A missing item or playlist
            // shows an error toast instead.
            case GROUP_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(order);
                        if (selectedItem != null) {
                            String tx = getNowPlayingText(selectedItem);
                            String text = tx.length() == 0 ? getString(R.string.listening_to,
                                    AppInfo.getAppName(this, this.themeId)) : tx;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Download and play: builds a PLAY intent for this track, adds a pending load intent
            // for the manager, and wraps it in a PendingIntent that is handed to the cache
            // service. Live streams and items that are not downloadable are skipped.
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(order);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Fresh request codes from IdGenerator keep each PendingIntent distinct;
                        // PendingIntents that differ only in extras would otherwise match and be
                        // reused.
                        int requestCode = IdGenerator.next();
                        Playlist selectedPlaylist = playlist;
                        String title = selectedItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", order);
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if (selectedPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID",
                                    selectedPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1608750964_da426eeea0_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                        }

                        // The manager's load intent for the playlist JSON file travels inside the
                        // play intent as its own PendingIntent.
                        Intent managerIntent = Audioplayer_1608750964_da426eeea0_PlaylistManager
                                .createLoadIntent(this, "Audioplayer_1608750964_da426eeea0_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), managerIntent, 0));

                        PendingIntent playPendingIntent = PendingIntent.getService(this,
                                requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // A bound cache service starts the download directly. Otherwise the
                            // cache service is started with a DOWNLOAD intent carrying the uri,
                            // AUTOPLAY true and the play PendingIntent.
                            if (cacheService != null) {
                                cacheService.startDownload(selectedItem.uri, false, true,
                                        playPendingIntent);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", selectedItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT",
                                        playPendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // A plain download is queued on the bound cache service, or sent as a DOWNLOAD intent
            // with AUTOPLAY false. Live streams and non-downloadable items are skipped.
            case MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(order);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(selectedItem.uri);
                        }
                        else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", selectedItem.uri);
                            cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Stopping a download needs the bound cache service; this case has no intent path.
            case MENU_STOP_DOWNLOAD:
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(order);
                    if (selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Both play entries share playTrack, which also moves the playlist cursor.
            case GROUP_PLAY_NOW:
                playTrack(order);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case MENU_PLAY:
                playTrack(order);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only on the row that is the current track of the playlist the
            // service is playing. Any other row does nothing.
            case MENU_PAUSE:
                if (audioService != null && playlist != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isSamePlaylist && playlist.isCurrentIndex(order)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case MENU_STOP:
                if (audioService != null && playlist != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isSamePlaylist && playlist.isCurrentIndex(order)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            // For the current track of the playing playlist, reset makes the service seek to 0 and
            // resets the stored progress when the cache is bound. For any other row, only the
            // stored progress is reset, and only with a bound cache. The list is redrawn when
            // either of these happened.
            case MENU_RESET:
                if (audioService != null && playlist != null) {
                    boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean shouldProcess = isSamePlaylist && playlist.isCurrentIndex(order);
                    if (shouldProcess) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(order), 0);
                        }
                    }
                    else if (cacheService != null) {
                        shouldProcess = true;
                        cacheService.setProgress2(playlist.getUri(order), 0);
                    }
                    if (shouldProcess) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Delete removes the cached copy through the bound service or, without a binding,
            // through a DELETE intent.
            case MENU_DELETE:
                if (playlist != null) {
                    AudioItem deletingItem = playlist.getItem(order);
                    if (deletingItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(deletingItem.uri);
                        }
                        else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", deletingItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Second permission step. It stores the request and position, then asks for
     * WRITE_EXTERNAL_STORAGE, first showing a rationale dialog when the platform says one is
     * needed. If the permission is already granted, it sets the sound right away and clears the
     * pending request. For example, REQUEST_CODE_SET_ALARM (3) with the permission granted calls
     * setAsRingtone(position, TYPE_ALARM).
     */
    private void setRingtoneWithPermission(int requestCode, int position) {
        permissionRequestCode = requestCode;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored permissionRequestCode is used, so
                                // onRequestPermissionsResult maps the answer back to the sound
                                // type.
                                ActivityCompat.requestPermissions(Audioplayer_1608750964_da426eeea0.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingPosition = -1;
                    }
                };
                showConfirmDialog(message, listener, cancelListener);
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        }
        else {
            switch (requestCode) {
                case REQUEST_CODE_SET_RINGTONE:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_SET_NOTIFICATION:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_SET_ALARM:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            permissionRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Both buttons share clickListener and are told apart by which. Cancelling the dialog, for
     * example with back, triggers cancelListener instead.
     */
    private void showConfirmDialog(final String message,
                                          DialogInterface.OnClickListener clickListener,
                                          DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Maps the request code to the sound type and uses the stored pendingPosition. An empty
     * grantResults array, as when the request is interrupted, counts as not granted. The pending
     * request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SET_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_CODE_SET_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_CODE_SET_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        permissionRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * First permission step: asks the user to allow changing system settings and opens the system
     * screen for this package. The result comes back to onActivityResult under
     * REQUEST_CODE_ENABLE_WRITE_SETTINGS. Declining or cancelling clears the pending request.
     */
    private void requestWriteSettings(int requestCode, int position) {
        permissionRequestCode = requestCode;
        pendingPosition = position;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri is written out literally, so it must match the
                        // application id for the settings screen to open on this app.
                        intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        startActivityForResult(intent, REQUEST_CODE_ENABLE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequestCode = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                pendingPosition = -1;
            }
        };
        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * From API 23 on, the right to change system settings is checked with
     * Settings.System.canWrite. Below that level, the method returns true without a check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Clears the pending task and item at once, then posts the dialog work to the handler, so that
     * work runs on the main thread whichever thread calls this. The progress dialog is replaced by
     * the track-info dialog, with the title and stream status text filled in.
     */
    void showTrackInfo(final AudioItem selectedItem, TrackMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            final TrackMetadata metadata2 = metadata;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG_ID);
                    // Metadata counts as present only when it is non-null and is not the object
                    // returned by TrackMetadata.empty(); the comparison uses !=.
                    if (metadata2 != null && metadata2 != TrackMetadata.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // Worked example: item title "Radio" and song title "Tune" give "Radio",
                        // two line separators, then "Tune". An empty song title leaves just
                        // "Radio".
                        if (metadata2.getSongTitle().length() > 0) {
                            trackInfoTitle = selectedItem.title + lineSeparator
                                    + lineSeparator + metadata2.getSongTitle();
                        }
                        else {
                            trackInfoTitle = selectedItem.title;
                        }
                        // Stream status text: online or offline from status (nonzero means
                        // online), then current and unique listeners, peak listeners, maximum
                        // listeners and bitrate, one per line.
                        trackInfoShoutcast = getString(metadata2.status != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners,
                                metadata2.currentListeners, metadata2.uniqueListeners)
                                + lineSeparator
                                + getString(R.string.metadata_peak_listeners,
                                metadata2.peakListeners)
                                + lineSeparator
                                + getString(R.string.metadata_max_listeners,
                                metadata2.maxListeners)
                                + lineSeparator
                                + getString(R.string.metadata_bitrate, metadata2.bitrate);
                    }
                    else {
                        trackInfoTitle = selectedItem.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always emptied and the scroll is reset, so the
                    // dialog shows only the title, status and description for a new item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = selectedItem.description;
                    scrollY = 0;

                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    hasChangedTrackInfo(selectedItem.uri);
                }
            });
        }
    }

    /**
     * True when the uri is non-null and differs from the last uri whose fetch failed. A null uri
     * gives false, so a stream without a uri is shown with empty metadata and no fetch.
     */
    private boolean hasChangedTrackInfo(String uri) {
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * Builds the two managed dialogs. The track-info dialog wraps a freshly inflated view kept in
     * trackInfoView, and its OK button and cancel clear showingTrackInfo. The indeterminate
     * progress dialog stops the fetch when cancelled.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        if (id == Audioplayer_1608750964_da426eeea0.TRACK_INFO_DIALOG_ID) {
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView =
                    factory.inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Audioplayer_1608750964_da426eeea0.this.showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Audioplayer_1608750964_da426eeea0.this.showingTrackInfo = false;
                        }
                    })
                    .create();
        }
        else if (id == PROGRESS_DIALOG_ID) {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel stops and forgets the fetch and removes the dialog, so it is rebuilt
                    // next time. If no task is running, nothing further is done.
                    if (Audioplayer_1608750964_da426eeea0.this.trackInfoTask != null) {
                        Audioplayer_1608750964_da426eeea0.this.trackInfoTask.cancel(true);
                        Audioplayer_1608750964_da426eeea0.this.trackInfoTask = null;
                        Audioplayer_1608750964_da426eeea0.this.trackInfoItem = null;
                        removeDialog(PROGRESS_DIALOG_ID);
                    }
                }
            });
        }
        else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog, it copies the stored texts
     * into the view and hides each section whose text is null or empty. For the progress dialog,
     * it starts the metadata fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Without showingTrackInfo or a view, the dialog keeps its previous contents.
        if (id == Audioplayer_1608750964_da426eeea0.TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView body;
                View header;
                View line;

                // An empty title falls back to track_has_no_title. Each section below is shown or
                // hidden together with its heading and divider line.
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    }
                    else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                // ARTIST
                header = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // ALBUM
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // YEAR
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // SHOUTCAST
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // DESCRIPTION
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                body = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoDescription);
                        body.setVisibility(View.VISIBLE);
                        final ScrollView scrollView2 = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView2 != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out.
                            scrollView2.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView2.scrollTo(0, scrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == PROGRESS_DIALOG_ID) {
            // Starts the metadata fetch for trackInfoItem: streams use MetadataFetchTask, assets
            // use AssetFetchTask, other files use FileMetadataTask. Every path ends either in
            // the track-info dialog or in an error toast that removes the progress dialog.
            final AudioItem selectedItem = trackInfoItem;
            if (selectedItem != null) {
                // A stream is fetched only when its uri has not just failed. The error callback
                // records the uri and still shows the dialog, with empty metadata.
                if (selectedItem.type.isLiveStream()) {
                    if (hasChangedTrackInfo(selectedItem.uri)) {
                        trackInfoItem = selectedItem;
                        MetadataFetchTask.TrackLookupListener streamListener = new MetadataFetchTask.TrackLookupListener() {
                            @Override
                            public void onResult(TrackMetadata metadata) {
                                showTrackInfo(selectedItem, metadata);
                            }

                            @Override
                            public void onError(String uri, int code) {
                                lastBad7Html = uri;
                                showTrackInfo(selectedItem, TrackMetadata.empty());
                            }
                        };
                        MetadataFetchTask fetchTask = new MetadataFetchTask(streamListener);
                        trackInfoTask = fetchTask;
                        fetchTask.execute(new String[]{selectedItem.uri});
                        return;
                    }
                    // A stream whose last fetch failed skips the fetch and shows empty metadata at
                    // once.
                    showTrackInfo(selectedItem, TrackMetadata.empty());
                    return;
                }
                // The callback for both file tasks is built from this activity and the item.
                // trackInfoItem is set again, so onSaveInstanceState keeps the fetch marked as
                // pending.
                trackInfoItem = selectedItem;
                TrackInfoCallback fileListener = new Audioplayer_1608750964_da426eeea0_TrackInfoCallback(this, selectedItem);
                if (selectedItem.isAsset()) {
                    AssetFetchTask assetTask = new AssetFetchTask(fileListener);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = selectedItem.uri;
                        // Worked example: folder "music" and uri "a.mp3" open "music/a.mp3"; a
                        // null or empty folder opens "a.mp3".
                        String folder = (playlist != null) ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException ex) {
                        // openFd throws an IOException, for example for a missing asset. The
                        // pending state is cleared, and on the UI thread a toast replaces the
                        // progress dialog.
                        ex.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(PROGRESS_DIALOG_ID);
                                    Toast.makeText(
                                            Audioplayer_1608750964_da426eeea0.this,
                                            getString(R.string.error_cant_get_track_info_for,
                                                    selectedItem.title), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                FileMetadataTask fileTask = new FileMetadataTask(fileListener);
                trackInfoTask = fileTask;
                fileTask.execute(new String[]{selectedItem.uri});
                return;
            }
            // With no pending item, the progress dialog is removed and an error toast shows.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(PROGRESS_DIALOG_ID);
                        Toast.makeText(Audioplayer_1608750964_da426eeea0.this,
                                R.string.error_cant_get_track_info, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * On return from the settings screen, the permission is checked again rather than relying on
     * resultCode. If it is now allowed and a request is still pending, the storage permission step
     * follows; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Audioplayer_1608750964_da426eeea0.REQUEST_CODE_ENABLE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingPosition != -1) {
                    setRingtoneWithPermission(permissionRequestCode, pendingPosition);
                }
            }
            else {
                permissionRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as phone-capable. Only PHONE_TYPE_NONE, a device without a
     * phone radio, turns the ringtone option off.
     */
    private boolean isPhoneCapable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Sets the selected track as ringtone, notification or alarm sound.
     */
    private void setAsRingtone(int order, int type) {

        // Checks, in order: external storage is mounted, a playlist exists, the index is valid
        // with an item, the item is not a live stream, and for ringtones the device is
        // phone-capable. Each failure shows its own toast. SetRingtoneService does the work and
        // receives the item, the playlist folder and the sound type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(order)
                        ? playlist.getItem(order) : null;
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used by setAsRingtone have a label; any other type
     * throws IllegalArgumentException.
     */
    private String getRingtoneLabel(int type) {

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }

        throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
    }

    /**
     * @return true if external storage is mounted, false otherwise.
     */
    private static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Builds share text as listening_to around the title, optional details and web uri. Worked
     * example: title "Song", album "LP" and artist "Band" give "Song (LP, Band)". With only a year
     * Y the result is "Song (Y)", and a web uri U then adds " U". Without a title, the uri alone
     * is used; a null item yields listening_to around an empty string.
     */
    private String getNowPlayingText(AudioItem selectedItem) {

        String text = "";
        if (selectedItem != null) {
            String title = selectedItem.title;
            if (title != null && title.length() > 0) {
                String album = selectedItem.album;
                String artist = selectedItem.artist;
                String year = selectedItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String add = title + " (";
                    if (hasAlbum) {
                        add += album;
                        if (hasArtist) {
                            add += ", " + artist;
                        }
                        if (hasYear) {
                            add += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        add += artist;
                        if (hasYear) {
                            add += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        add += year;
                    }
                    add += ")";
                    title = add;
                }

                if (selectedItem.hasWebUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += selectedItem.uri;
                }
                text = title;
            }
            else {
                String uri = selectedItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = selectedItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Routes the control buttons to the service through intents. Without a bound service, play,
     * pause and stop do nothing.
     */
    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int id = view.getId();

        // Play hands over this playlist and its current index, or 0 when there is no playlist. The
        // controls then change through AudioServiceReceiver as state broadcasts arrive.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", playlist != null
                        ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            // Previous and next go through the service when it plays this playlist. Otherwise only
            // this playlist's cursor moves and the list is redrawn, without starting playback.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE. Any current mode other than
            // SEQUENTIAL counts as shuffled, so the tap turns shuffle off.
            Playlist.ShuffleMode mode = getPlaylistMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with
            // its own toast.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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
     * Expands the refresh item's action view as a progress indicator. If the menu does not exist
     * yet, it sets startProgressWhenReady so onCreateOptionsMenu does it later.
     */
    private void showRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the indicator and drops any deferred request.
     */
    private void hideRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Rebuilds the playback controls from the service. When the service plays this playlist, it
     * enables seeking, shows duration, position and title, and starts the progress loop while
     * playing. Otherwise it disables the seek bar, shows 0:00 and the no_track title, stops
     * blinking and redraws the list.
     */
    private void refreshPlaybackUi() {
        // The seek bar is looked up anew on each call because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when no view is cached yet, no title is known, or
                    // the no_track text shows. A title set by a broadcast therefore survives later
                    // refreshes.
                    if (titleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // A value of -1 from getCurrentPosition or getDuration shows 0:00.
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Only user drags seek, and only while the service plays this playlist. The
                // progress loop's setProgress calls arrive with fromUser false and are ignored.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                boolean isPlayingOrLoading = audioService.isPlaying();
                updatePlayButtons(isPlayingOrLoading);
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager service to load the playlist JSON file, passing maxAgeMilliseconds as the
     * MAX_AGE_MILLISECS extra. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
     * and the latter starts an expansion.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.action.LOAD", null,
                this,
                Audioplayer_1608750964_da426eeea0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608750964_da426eeea0_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * The playlist is handed to the manager through setCurrentPlaylist before the SAVE intent is
     * sent, because the intent carries only the file name. This order must be kept.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.action.SAVE", null,
                this,
                Audioplayer_1608750964_da426eeea0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608750964_da426eeea0_playlist.json");
        Audioplayer_1608750964_da426eeea0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Shows the pause button while playing the current playlist, the play button otherwise.
     */
    private void updatePlayButtons(boolean isPlaying) {

        // The pause button shows only when the service is playing and what it plays is this
        // playlist. For example, while another playlist plays, the play button still shows here.
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL, and any other mode except SHUFFLE, resets the drawable and dims it with
     * inactiveColor. SHUFFLE keeps the drawable and tints it with accentColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. ALL_TRACKS and OFF use the plain repeat
     * drawable; ALL_TRACKS ends with the accent tint and OFF with the inactive tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (repeatMode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Empty messages are skipped. The single Toast is created on first use and gets new text each
     * time after that.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) return;
        if (toast == null) {
            toast = Toast.makeText(Audioplayer_1608750964_da426eeea0.this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Both time setters look up their label once and cache it; a missing label makes them do
     * nothing.
     */
    private void setTotalTime(String total) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    private void setCurrentTime(String current) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(current);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the text is still saved and
     * compared later.
     */
    private void setTrackTitle(String title) {

        statusText = title;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Stopping also forces the label visible, so a pause that ended mid-blink leaves no hidden
     * time.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * True only with a bound cache service and a non-empty name whose path, resolved by the
     * service, exists on disk. CacheSyncTask calls it from its background work.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then zeroes the bar and the time label.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track and state.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds a playlist not equal to this one but with the same identity, the
        // new playlist takes over the service's current track. The service's index is reused if
        // its item is still the service's current item; otherwise the item is searched by value
        // and then by uri. A playlist of another identity leaves the service alone.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Worked example: the service's list has index 2, but the item at 2 is not its
                    // current item X. If X is found at 5 in the new list, the index becomes 5. An
                    // item found nowhere gives -1, and the new cursor is set only for a valid
                    // index.
                    if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service already held a playlist,
                // before the new one is handed over.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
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
     * Applies the manager service's results. A loaded or expanded playlist replaces this playlist
     * with the saved modes applied, syncs with the service and rebinds the list. A load that found
     * nothing starts an expansion, and an expanding error stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isLoaded = "com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action);
            boolean assignToService = true;
            if (isLoaded) {
                // Evaluated against the playlist held before the swap below, since && binds
                // tighter than ||. The service gets the loaded list unless the service is missing
                // or plays a playlist of another identity.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    assignToService = false;
                }
                // The modes are read before the playlist is replaced and are then written onto the
                // loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Audioplayer_1608750964_da426eeea0_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateModeIcons();
                    // The loaded playlist, now carrying the current modes, is saved back through
                    // the manager. The PLAYLIST_SAVED broadcast that follows needs no handling
                    // below.
                    savePlaylist();
                    if (assignToService) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            // A NOT_LOADED result starts an expansion, which shows refresh progress.
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            // An expanded result follows the loaded path without a separate save, since
            // expandPlaylist already set SAVE_AFTER_EXPANDING, and then ends the refresh progress.
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    assignToService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist expandedPlaylist = Audioplayer_1608750964_da426eeea0_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateModeIcons();
                    if (assignToService) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                hideRefreshItem();
                return;
            }
            // Only ERROR passes this test. Its STATUS extra must name a PlaylistStatus constant,
            // since valueOf throws otherwise. ERROR_EXPANDING ends the refresh progress, and
            // saving or loading errors are ignored.
            if (!"com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev17714.app1085604.Audioplayer_1608750964_da426eeea0.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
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

    /**
     * Mirrors playback broadcasts into the controls, and ignores every broadcast unless the
     * service plays this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws for a missing
                // or unknown name. Preparing shows the new title and the pause button with
                // progress zeroed. Stopped clears progress and the title. Playing rebuilds the
                // controls and restarts the progress loop. Paused shows play and starts blinking.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayButtons(false);
                        stopBlinking();
                        // The title is blanked only when a real title shows; the no_track text
                        // stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change, so rows can reflect the playing
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Position updates move the seek bar and the label directly; a missing extra counts as
            // 0.
            if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            // Worked example: the text "Song", arriving while the service is stopped and a real
            // title shows, becomes "" and clears the title. A missing or empty text shows
            // no_track.
            if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            // Only ERROR passes this test; its message, when present, replaces the title.
            if (!"com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist items in line with the files and the player.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute. The task reads the playlist, both services and the list
         * through this field without a null check.
         */
        Audioplayer_1608750964_da426eeea0 activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Runs on the UI thread. The list is redrawn only when the background pass reported a
            // change and the task was not cancelled.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Background pass over every playlist item, which stops early when cancelled.
         * storageAvailable holds the Wi-Fi check and downloadAllowed the general connectivity
         * check; both are read once per run.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean storageAvailable = NetworkUtils.isWifiConnected();
                boolean downloadAllowed = NetworkUtils.isConnected();
                if (activity.audioService != null) {
                    boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // For another playlist the current item is AudioItem.empty(), so no row counts
                    // as current.
                    AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameTrack(currentItem);
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                // A pinned flag is cleared when storage is unavailable or the
                                // file is gone. A DOWNLOADED state without the flag is checked
                                // against the file and either confirmed or reset to NONE.
                                if (cacheItem.pinned) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setPinned(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setPinned(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are queued again on the cache service while
                                // connected. Items marked PLAYING or STREAMING that are not the
                                // service's current track are set to STOPPED.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrent)) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING while the service plays,
                            // and PAUSED while it is paused. In any other service state the track
                            // is skipped with continue, and changed is not set for it.
                            if (isSamePlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without a playback service, only the pinned and downloaded states are
                    // reconciled, by the same rule as above. Rows that are already consistent are
                    // skipped with continue.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setPinned(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setPinned(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
