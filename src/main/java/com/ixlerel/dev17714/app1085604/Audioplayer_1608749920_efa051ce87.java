/*
 * Shows one audio playlist in a RecyclerView with a control bar and drives playback through a
 * bound AudioService, whose state changes come back as local broadcasts to AudioServiceReceiver.
 * The playlist is either built at once from resource arrays or, when Playlist.isExpandable says
 * so, loaded or expanded by the playlist manager service, whose broadcasts to
 * PlaylistManagerReceiver replace currentPlaylist. onStart binds the audio and cache services and
 * registers the receivers, and onStop undoes both. Long-press actions fetch track info into
 * managed dialogs, share a track, manage cache downloads, or set a sound through a write-settings
 * then storage permission chain kept in pendingRequestCode and pendingTrackIndex.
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
 * Acts as click listener for the control bar buttons and as the PlaylistAdapter item-click and
 * context-menu callbacks, so a row tap ends in playTrackAt and a long press ends in
 * createContextMenu, with the chosen entry coming back through onContextItemSelected.
 */
public class Audioplayer_1608749920_efa051ce87 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
    private static boolean sFirstRun = true;
    /**
     * One settings object shared by every instance of this activity; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.AndromoSettings sAndromoSettings = new AndromoActivity.AndromoSettings();
    /**
     * Swatch colour from onToolbarSwatchReady, used as the control bar background; it is only set
     * when a swatch colour other than -1 arrives.
     */
    private int toolbarColor;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and refreshPlaybackUi and the service receiver compare it with the
     * no_track string to decide whether the title may be overwritten or blanked.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it still holds
     * the service after onServiceDisconnected or onStop; uses here null-check it instead of
     * consulting serviceBound.
     */
    private AudioService audioService;
    /**
     * Registered in onStart only while null, then unregistered and reset to null in onStop, so
     * null means not registered; the ringtone and playlist manager receivers below follow the same
     * rule.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Takes the result of bindService in onStart and is set true again on connection; a failed
     * bind leaves it false, and onStop unbinds only when it is true.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Local broadcast manager obtained in onCreate; every receiver in this class is registered and
     * unregistered through it, so only broadcasts sent inside this app process reach them.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Cache reconciliation task; onStop cancels it with interruption and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog, inflated anew each time dialog 2 is created;
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text. It is reset to 0 whenever new info is shown, saved
     * while the dialog is visible, and applied by a posted scrollTo once the description has been
     * set.
     */
    int trackInfoScrollY;
    /**
     * The six track info strings are what dialog 2 displays. fillTrackInfo sets them, they are
     * saved and restored with the instance state so a recreated dialog shows the same text, and
     * any that is null or empty hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info the progress dialog should fetch. Non-null means a fetch is pending or
     * running; it is saved as a Parcelable so onCreate can tell that a fetch was under way, and it
     * is cleared when the fetch completes, fails or is cancelled.
     */
    AudioItem pendingInfoItem;
    /**
     * The running info fetch, whichever of the three task types it is; it is cancelled when the
     * progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream's uri before fetching its metadata: when they are equal,
     * onPrepareDialog skips the fetch and shows empty metadata. Being volatile, a value written on
     * one thread is seen by the UI thread that reads it.
     */
    volatile String lastBad7Html;
    /**
     * True when the track resources describe a playlist the playlist manager must expand; it
     * decides whether onStop saves to file and whether onRestart reloads, and it is kept across
     * recreation.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played as soon as both the playlist and the service are available;
     * whichever of onServiceConnected and setupAdapter acts on it clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set when the framework asks for a non-configuration instance, which happens when the
     * activity is torn down for recreation, and reset in onPause.
     */
    private boolean activityRetained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item, or null when the menu has not been created yet or needRefreshAction
     * removed it; startRefreshIndicator falls back to a flag while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before refreshMenuItem existed;
     * onCreateOptionsMenu acts on it, and it is saved so the request survives recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps its refresh item; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is on screen. The dialog's OK button and cancel listener
     * clear it, and it is saved so onCreate can treat the info as pending.
     */
    boolean showingTrackInfo;
    /**
     * The playlist the adapter shows. It is replaced when the service already holds a matching
     * playlist and on load or expand broadcasts that carry a playlist; many methods compare it
     * with the service's playlist through isSamePlaylist.
     */
    private Playlist currentPlaylist;
    private ActionController actionController;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Holds what AppInfo.getNameResId returns, with -1 meaning not fetched yet; it is later passed
     * to AppInfo.getAppName for the share text used when no track text is available.
     */
    int defaultColor = -1;
    /**
     * The pending sound request: 1 ringtone, 2 notification, 3 alarm, with the row it applies to
     * in pendingTrackIndex. Both outlast the permission dialogs and the system settings screen,
     * and -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the visible one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * Tint for play, pause, prev, next, the title, the times and active shuffle or repeat
     * indicators; secondaryColor tints inactive indicators. applyColors replaces both starting
     * values.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBindPending is set when bindService is called and serviceBound when the connection
     * arrives. onStop unbinds if either is set, so a bind still waiting for its connection is
     * released too, and onStart skips binding while either is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /**
     * Gates for the context-menu entries and the share action item; all of them start true.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuItem = true;
    /**
     * Next visibility the blink runnable applies to the current-time view.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it, such as the dialog
     * swaps in showTrackInfo, run on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, read only on first creation, with
     * -1 meaning none; whichever of onServiceConnected and setupAdapter finds both playlist and
     * service resets it to -1 after acting.
     */
    private int pendingAutoPlayTrack = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // audioService is checked for null in the steps below before it is used.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // The control bar is refreshed first, so seek bar, times and title reflect the service
            // before any playlist is exchanged.
            refreshPlaybackUi();
            // A service paused on this playlist starts the blinking time display again, so a
            // screen reopened during a pause shows that state.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (currentPlaylist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service already holds a non-empty playlist. If it is the same playlist, the
                // activity adopts the service's instance, so both share one object with the
                // service's current index and order, and the adapter is rebound to it.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    boolean updated = currentPlaylist.isSamePlaylist(servicePlaylist);
                    // A different playlist in the service is left alone, so opening this screen
                    // does not replace what the service is playing.
                    if (updated) {
                        currentPlaylist = servicePlaylist;
                        // Every hand-off to the service in this class sets trackIndex to 0 and
                        // turns auto resume off.
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so it gets this activity's
                    // playlist.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                }
                // An explicit track from the launch intent wins over the play-first flag, and both
                // are cleared so auto-play happens once. Unlike setupAdapter, this path plays
                // without checking whether the service is busy.
                if (pendingAutoPlayTrack >= 0) {
                    playTrackAt(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn with the current modes, which getPlaylistShuffleMode and
            // getPlaylistRepeatMode read from preferences first.
            updateShuffleIndicator(getPlaylistShuffleMode());
            updateRepeatIndicator(getPlaylistRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Switches the cache service to the shared audio_cache.dat file and then loads this
            // activity's own cache file, in that order, on each connection.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile("Audioplayer_1608749920_efa051ce87_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            actionController = null;
        }
    };

    // toggles the current time view on and off while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {
                // Each tick applies blinkVisible and then flips it, so the time view alternates
                // between visible and invisible. stopBlinking and onStop force it back to VISIBLE,
                // so stopping mid-cycle does not leave the time hidden; a null time view skips the
                // tick without flipping.
                @Override
                public void run() {
                    if (timeCurrentView != null) {
                        if (blinkVisible) {
                            timeCurrentView.setVisibility(View.VISIBLE);
                        } else {
                            timeCurrentView.setVisibility(View.INVISIBLE);
                        }
                        blinkVisible = !blinkVisible;
                    }
                }
            }
    );

    /**
     * Polls the service position once a second. It reposts itself only while isPlaying is true and
     * seekBar is non-null, so a pause, or onStop nulling seekBar, ends the loop. A position of -1
     * shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Asks the shared settings with the key material.
        return sAndromoSettings.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1608749920_efa051ce87_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onStart, which registers every receiver through this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1608749920_efa051ce87_activity_title);
        // The control bar is inflated from the music_controls layout into the stub. With the
        // inflated id set to NO_ID the inflated root keeps the id from its own layout; if
        // inflation yields nothing the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControlView = stub.inflate();
            if (musicControlView == null)
                stub.setVisibility(View.GONE);
        }
        // Control buttons are looked up and routed to onClick. Each lookup is null-checked, so a
        // control bar layout lacking any of these ids still works; play and pause are kept in
        // fields because setPlayButtonsVisible toggles them later.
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
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // The recycler is used without a null check here and in many methods, so audio_main must
        // contain R.id.recycler. Fixed size tells RecyclerView that adapter changes do not alter
        // its own size.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Fetched once; any value other than -1 is kept.
        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameResId(this);
        }
        // Becomes true when the track info dialog was showing or an info fetch was running before
        // recreation; it changes the playlist load age limit below.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;
            // Restores the state written in onSaveInstanceState; the keys must match the ones used
            // there.
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title is restored at once, before the service connects and refreshPlaybackUi may
            // replace it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = getIntent();
        // Only on first creation: a recreated activity has saved state and so does not auto-play
        // the launch track again.
        if (intent != null && savedInstanceState == null) {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // The play-first flag starts cleared on every creation.
        autoPlayPending = false;
        // When the playlist manager is not already loading or expanding, the playlist is set up
        // here. Otherwise a job from an earlier instance is still running and its broadcast
        // delivers the playlist, so only the flags and the refresh indicator are set.
        if (!Audioplayer_1608749920_efa051ce87_PlaylistManager.isLoadingOrExpanding(this)) {
            // first determine if we even have an expandable playlist
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749920_efa051ce87_track_types, R.array.Audioplayer_1608749920_efa051ce87_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The saved playlist file may be up to 86400000 ms old, which is 24 × 60 × 60 ×
                // 1000, one day; when track info is showing or pending, a maximum age of 0 is
                // passed instead. The answer comes back to PlaylistManagerReceiver.
                loadPlaylist(showingTrackInfo || trackInfoPending ? 0L : 86400000L);
            } else {
                // we have a normal playlist so build it
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // A plain playlist is built synchronously from the four parallel resource arrays,
                // with the saved shuffle and repeat modes and the class name as id, then handed to
                // the adapter.
                builder.name = "Audioplayer_1608749920_efa051ce87/playlist_14";
                builder = builder.addTracks(
                        this,
                        R.array.Audioplayer_1608749920_efa051ce87_track_files,
                        R.array.Audioplayer_1608749920_efa051ce87_track_titles,
                        R.array.Audioplayer_1608749920_efa051ce87_track_descriptions,
                        R.array.Audioplayer_1608749920_efa051ce87_track_types
                );
                builder.buildMode = Playlist.BuildMode.AUTOMATIC;
                builder.shuffleMode = getPlaylistShuffleMode();
                builder.repeatMode = getPlaylistRepeatMode();
                builder.id = getClass().getName();
                currentPlaylist = builder.build();
                setupAdapter();
            }
        } else {
            // On first creation the expandable flag is still computed, so the refresh item appears
            // while the earlier job finishes.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749920_efa051ce87_track_types, R.array.Audioplayer_1608749920_efa051ce87_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expand in progress shows the refresh indicator; a load does not.
            if (Audioplayer_1608749920_efa051ce87_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyColors take the primary colour from the toolbar theme.
        applyColors(-1);
    }

    /**
     * A primaryColor of -1 means read the colour from the toolbar theme; if the theme attribute is
     * absent the field keeps its earlier value. Since an opaque white ARGB int is also -1, white
     * cannot be forced through this parameter. The secondary colour is derived from the theme and
     * the primary, or equals the primary without a theme.
     */
    private void applyColors(int primaryColor) {
        if (primaryColor == -1) {
            int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
            }
        } else {
            this.primaryColor = primaryColor;
        }

        this.secondaryColor = this.primaryColor;
        int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), this.primaryColor);
        }

        // Play, pause, prev, next, the title and both times take the primary colour; the shuffle
        // and repeat buttons take the secondary one until their update methods retint them.
        final ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.primaryColor);
        }
        final TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.primaryColor);
        }
        final ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(this.primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int primaryDarkColor) {
        // -1 means no swatch colour, so the control bar background is left unchanged; the dark
        // colour goes to applyColors, which falls back to the theme for -1 as well.
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(primaryDarkColor);
    }

    /**
     * Returns the string audio_event.
     */
    private static String getEventKey() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor waiting for a bind, so an onStop and onStart pair does
        // not bind twice. The START intent carries player type 0, and BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            final Intent intent = new Intent(
                    "com.ixlerel.dev17714.app1085604.audio.action.START",
                    null,
                    this,
                    AudioService.class
            );
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // A failed bind leaves cacheServiceBound false, so onStop skips unbinding.
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // State, now-playing text, position, track change and error broadcasts all go to one
        // receiver, which ignores them unless the service holds this playlist.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // Results of load, save and expand requests from the playlist manager.
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If audioService is still null, as on the first start before the connection arrives, this
        // shows the idle state; onServiceConnected refreshes again.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the stopped state, an expandable playlist is fetched again according to
        // the manager's status: EXPANDED expands it once more, SAVED loads the file with the
        // one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status = Audioplayer_1608749920_efa051ce87_PlaylistManager.getStatus(this);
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
        // The list scroll position is stored on every pause so setupAdapter can scroll back to it.
        saveListPosition();
        activityRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again when the base class signals a delayed ad load.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * An expandable playlist is saved unless a save is already running. The cache sync is
     * cancelled, the services unbound and every receiver from onStart unregistered. The seek bar
     * and title view are dropped so they are looked up again, which also stops progressUpdater.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1608749920_efa051ce87_PlaylistManager.isSavingOrExpanding(this)) {
            // The manager is not given a save while it is already saving or expanding.
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds when either flag is set, covering a bind not yet connected; both flags are reset
        // so the next onStart binds again.
        if (serviceBound || serviceBindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        // Each receiver is removed and nulled so onStart registers a fresh one.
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
        // The blink is stopped and the time forced visible, so it is not left invisible when the
        // screen returns.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        if (timeCurrentView != null) {
            timeCurrentView.setVisibility(View.VISIBLE);
        }
        // Dropping trackTitleView makes the next refreshPlaybackUi that finds a track in this
        // playlist rewrite the title with the service's now-playing text.
        trackTitleView = null;
        seekBar = null;
        // The refresh indicator is collapsed because, with the receiver unregistered, this
        // instance will not see an expand result.
        stopRefreshIndicator();
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled and the pending item dropped before the base class tears
        // down; onSaveInstanceState has already stored the item when the activity is being
        // recreated.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the activity as being recreated; the base class still supplies the retained
        // object.
        activityRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the item whose track info is being fetched
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        // Saved even when null; a Bundle accepts null strings and getString returns null for them
        // later.
        outState.putString("LastBad7Html", lastBad7Html);
        // whether the track info dialog has to be shown again
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read only while the dialog shows and its view exists; otherwise
        // the key is absent and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // save the last strings we displayed
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // These flags let onCreate restore the refresh indicator and menu state without waiting
        // for the playlist manager.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // All restoring happens in onCreate; this override only calls the base class.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The manager receives an empty playlist with the same name and id through setCurrentPlaylist
     * before startService, together with the resource array ids to expand from. It saves the
     * result to the JSON file and answers with PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(
                "com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1608749920_efa051ce87_PlaylistManager.class
        );
        // The builder is set up like the direct build in onCreate, so the expanded playlist keeps
        // the same name, id and modes.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1608749920_efa051ce87/playlist_14";
        builder.buildMode = Playlist.BuildMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistShuffleMode();
        builder.repeatMode = getPlaylistRepeatMode();
        builder.id = this.getClass().getName();
        Audioplayer_1608749920_efa051ce87_PlaylistManager.setCurrentPlaylist(builder.build());
        // The manager gets resource ids rather than the arrays and reads them on its side.
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1608749920_efa051ce87_track_files
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1608749920_efa051ce87_track_titles
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1608749920_efa051ce87_track_descriptions
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1608749920_efa051ce87_track_types
        );
        // The same JSON file name is used by loadPlaylist, savePlaylistToFile and the auto-play
        // load intent, so all of them refer to one file.
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                "Audioplayer_1608749920_efa051ce87_playlist.json"
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );
        // The refresh indicator runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
        // PlaylistManagerReceiver.
        startService(intent);
        startRefreshIndicator();
    }

    /**
     * Needs recyclerView; without it nothing happens, auto-play included.
     */
    private void setupAdapter() {
        if (recyclerView == null)
            return;
        // The adapter is created once and afterwards only given the new playlist, so view holders
        // survive a playlist swap.
        if (recyclerView.getAdapter() == null) {
            final RecyclerView.Adapter adapter = new PlaylistAdapter(
                    this,
                    this,
                    this,
                    currentPlaylist,
                    R.layout.audio_list_row_audioplayer_1608749920_efa051ce87
            );
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        // Scrolls to the row stored by saveListPosition, or to row 0 when none was stored.
        restoreListPosition();
        // Auto-play needs both playlist and service; otherwise the flags stay set for
        // onServiceConnected. A pending track plays only when the service is stopped, or paused on
        // a different playlist. Example: pending track 2 with the service paused on this same
        // playlist clears the pending value without playing.
        if (currentPlaylist != null && audioService != null) {
            if (pendingAutoPlayTrack >= 0) {
                boolean active = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPaused() && !active) {
                    playTrackAt(pendingAutoPlayTrack);
                }
                pendingAutoPlayTrack = -1;
            } else if (autoPlayPending) {
                // The play-first flag follows the same rule with track 0; when neither request is
                // pending the method returns without touching autoPlayPending.
                boolean active = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPaused() && !active) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
            return;
        playTrackAt(position);
        getEventKey();
        getActivityTitleForAnalytics();
    }

    private void playTrackAt(int trackIndex) {
        // The playlist's current index is set first, so adapter and service agree on it even if
        // nothing is sent below.
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter; with no adapter, no item or no service the method stops
        // after moving the current index.
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            final Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
            );
            // The service gets this activity's playlist just before, so the track index in the
            // intent refers to it.
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes refreshPlaybackUi write the service's
            // now-playing text.
            trackTitleView = null;
            // Without a live connection the same play intent is used to bind, and
            // onServiceConnected refreshes the UI; otherwise it is refreshed now.
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(
                        intent,
                        audioServiceConnection,
                        BIND_AUTO_CREATE
                );
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE, separate from the per-activity
     * file getPreferences uses for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "com.ixlerel.dev17714.app1085604.AudioActivity",
                Context.MODE_PRIVATE
        );
    }

    /**
     * Applies the mode to the service, the playlist and the indicator, then stores its enum name
     * with commit, which writes synchronously. Menu callers pass a null message, so only the
     * indicator button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * currentPlaylist is shuffled first. The service's playlist is shuffled only when its order
     * differs from currentPlaylist, so when both are one object, as after onServiceConnected
     * adopted it, it is not shuffled twice. Switching to SEQUENTIAL only sets the mode on both.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean shuffle;
                if (currentPlaylist != null) {
                    shuffle = !servicePlaylist.hasSameOrder(currentPlaylist);
                } else {
                    shuffle = true;
                }
                if (shuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * getSavedRepeatMode falls back to OFF when no value is stored, so the playlist, service and
     * OFF fallbacks here are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getPlaylistRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getPlaylistRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode getPlaylistShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Returns the stored enum name; valueOf throws IllegalArgumentException if the stored string
     * is not a RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()
            ));
        }
        return null;
    }

    /**
     * Reads the enum name under PLAYLIST_MODE; valueOf throws if it is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()
            ));
        }
        return null;
    }

    /**
     * Reads listIndex from this activity's own preferences, with 0 as default.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when there is none, as with an empty list, together
     * with the playlist's state name and current track.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.state.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is shown as a toolbar action with its icon, or removed when sharing is
        // turned off.
        if (showShareMenuItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // For expandable playlists the refresh item is kept and a progress request made before the
        // menu existed is honoured now; otherwise the item is removed and the field cleared, so
        // startRefreshIndicator stores a flag instead.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Delegates to the base class's three-argument variant with the inflater and false.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry matching the current modes each time the menu opens: any
        // shuffle mode other than SEQUENTIAL checks on, and any repeat mode other than ONE_TRACK
        // or ALL_TRACKS checks off.
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
            if (shuffleSubmenu != null) {
                MenuItem item = shuffleSubmenu.findItem(
                        getPlaylistShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on
                );
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatSubmenu = repeatItem.getSubMenu();
            if (repeatSubmenu != null) {
                final Playlist.RepeatMode repeatMode = getPlaylistRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = repeatSubmenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share:
                // Share text prefers the service: its now-playing text unless empty or the
                // no_track string, plus the item's uri when it is a web uri, joined by a space.
                // Without a service track it uses the playlist's current item, and when still
                // empty the app name, each wrapped in the listening_to format.
                String shareString = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        shareString = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem nowPlayingItem = audioService.getCurrentItem();
                    if (nowPlayingItem != null && nowPlayingItem.hasWebUri()) {
                        if (shareString.length() > 0) {
                            shareString += " ";
                        }
                        shareString += nowPlayingItem.uri;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    shareString = buildNowPlayingText(currentPlaylist.getCurrentItem());
                }
                if (shareString.length() == 0) {
                    shareString = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(share);
                handled = true;
                break;
            // This entry shows the no-current-track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the scroll position, then runs expansion again, which shows the refresh
            // indicator.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // Repeat entries count as handled only when a playlist exists; otherwise the base
            // class gets them.
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Shuffle entries leave handled false, so after the mode is set the item also goes to
            // the base class.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Stop goes to the service's own stop action; the item counts as handled even without
            // a service.
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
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
     * Compares only playlist identity through isSamePlaylist; it does not look at whether the
     * service is actually playing.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Each entry carries the action as its group id and the row position as its item id, and
     * onContextItemSelected reads both back: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
     * share. An invalid position leaves the menu empty, and the ringtone entry needs telephony.
     */
    @Override
    public final void createContextMenu(ContextMenu menu, final int position) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position; -1 means the entry is not a row action and goes to the
        // base class. Every group handled below returns true, even when it did nothing.
        int adapterPosition = item.getItemId();
        if (adapterPosition == -1)
            return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 6:
                // track info
                if (currentPlaylist != null) {
                    AudioItem trackInfoItem = currentPlaylist.getItem(adapterPosition);
                    if (trackInfoItem != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog for the
                        // progress dialog reads it to start the fetch.
                        pendingInfoItem = trackInfoItem;
                        showDialog(3);
                    }
                }
                return true;
            case 1:
                // ringtone
                if (showRingtoneOption) {
                    // Setting a sound first needs write-settings access; when it is missing,
                    // requestWriteSettingsThenSet opens the system screen and onActivityResult
                    // continues with the storage permission step. Groups 2 and 3 follow the same
                    // chain.
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(1, adapterPosition);
                    } else {
                        requestWriteSettingsThenSet(1, adapterPosition);
                    }
                }
                return true;
            case 2:
                // notification sound
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(2, adapterPosition);
                    } else {
                        requestWriteSettingsThenSet(2, adapterPosition);
                    }
                }
                return true;
            case 3:
                // alarm sound
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        requestStoragePermissionThenSet(3, adapterPosition);
                    } else {
                        requestWriteSettingsThenSet(3, adapterPosition);
                    }
                }
                return true;
            case 4:
                // share
                if (showShareOption) {
                    // Sharing a row builds the text from that row's item, not from the playing
                    // track; a missing item or playlist shows an error and sends nothing.
                    Intent intent = null;
                    if (currentPlaylist != null) {
                        AudioItem shareItem = currentPlaylist.getItem(adapterPosition);
                        if (shareItem != null) {
                            String shareString = buildNowPlayingText(shareItem);
                            if (shareString.length() == 0) {
                                shareString = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareString);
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
                return true;
            case 11:
                // download into the cache and play afterwards
                if (currentPlaylist != null) {
                    AudioItem acAndPlayItem = currentPlaylist.getItem(adapterPosition);
                    // Only downloadable, non-live items are handled; others are ignored without a
                    // message.
                    if (acAndPlayItem != null && acAndPlayItem.isDownloadable() && !acAndPlayItem.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code from IdGenerator.next().
                        // Extras do not count when PendingIntents are matched, so a reused code
                        // with flags 0 could hand back an earlier intent that still carries its
                        // old track and title.
                        final int autoPlayRequestCode = IdGenerator.next();
                        final Playlist playlist = currentPlaylist;
                        final String autoPlayTitle = acAndPlayItem.title;
                        // The PLAY intent carries the row index, player type 0, the playlist id,
                        // the manager's action prefix, the title when non-empty, and a
                        // PendingIntent wrapping createLoadIntent for the same JSON playlist file.
                        Intent intent = new Intent(
                                "com.ixlerel.dev17714.app1085604.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class
                        );
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", adapterPosition);
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", playlist.id);
                        }
                        intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608749920_efa051ce87_PlaylistManager.getActionPrefix());
                        if (autoPlayTitle != null && !autoPlayTitle.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", autoPlayTitle);
                        }
                        final Intent loadIntent = Audioplayer_1608749920_efa051ce87_PlaylistManager.createLoadIntent(
                                this,
                                "Audioplayer_1608749920_efa051ce87_playlist.json"
                        );
                        intent.putExtra(
                                "com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0)
                        );
                        final PendingIntent autoPlayPendingIntent = PendingIntent.getService(
                                this,
                                autoPlayRequestCode,
                                intent,
                                0
                        );
                        if (autoPlayPendingIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent carrying the auto-play PendingIntent starts the cache
                            // service.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(acAndPlayItem.uri, false, true, autoPlayPendingIntent);
                            } else {
                                final Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", acAndPlayItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
                                startService(downloadIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            case 12:
                // download into the cache
                if (currentPlaylist != null) {
                    AudioItem cacheItem = currentPlaylist.getItem(adapterPosition);
                    // Queues a plain download under the same eligibility rule; when unbound, a
                    // DOWNLOAD intent with AUTOPLAY false is sent.
                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(cacheItem.uri);
                        } else {
                            final Intent intent = new Intent(
                                    "com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                            );
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", cacheItem.uri);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                return true;
            case 13:
                // Cancelling needs a bound cache service; there is no intent path here.
                if (currentPlaylist != null && audioCacheService != null) {
                    AudioItem cacheItem = currentPlaylist.getItem(adapterPosition);
                    if (cacheItem != null) {
                        audioCacheService.cancelDownload(cacheItem.uri);
                    }
                }
                return true;
            // Both entries play the row through playTrackAt.
            case 14:
            case 15:
                // play
                playTrackAt(adapterPosition);
                getEventKey();
                getActivityTitleForAnalytics();
                return true;
            case 16:
                // pause
                if (audioService != null && currentPlaylist != null) {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds; otherwise the entry does nothing.
                    if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(adapterPosition)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()
                        ));
                    }
                }
                return true;
            case 17:
                // stop
                if (audioService != null && currentPlaylist != null) {
                    if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(adapterPosition)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass()
                        ));
                    }
                }
                return true;
            case 18:
                // rewind to the start
                if (audioService != null && currentPlaylist != null) {
                    boolean changed = false;
                    // Rewind seeks the service to 0 when the row is its current track and resets
                    // the stored progress; for any other row only the stored progress is reset,
                    // which needs the cache service. Example: long-pressing row 5 while the
                    // service plays row 2 of this playlist resets only row 5's stored progress.
                    // The list is then redrawn.
                    if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(adapterPosition)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(currentPlaylist.getUri(adapterPosition), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress2(currentPlaylist.getUri(adapterPosition), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case 19:
                // delete the cached file
                if (currentPlaylist != null) {
                    AudioItem clearItem = currentPlaylist.getItem(adapterPosition);
                    // Deletes the cached file directly when bound, otherwise through a DELETE
                    // intent.
                    if (clearItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(clearItem.uri);
                        } else {
                            final Intent intent = new Intent(
                                    "com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                            );
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", clearItem.uri);
                            startService(intent);
                        }
                    }
                }
                return true;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The request is remembered first so the rationale dialog, the permission result or the
     * settings round trip can resume it. With storage permission already granted, the sound is set
     * at once and the pending values cleared. Codes 1, 2 and 3 map to ringtone, notification and
     * alarm.
     */
    private void requestStoragePermissionThenSet(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, the request waits for the dialog: OK asks for the
            // permission with the stored code, which onRequestPermissionsResult then matches,
            // while Cancel, any other button or dismissal clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1608749920_efa051ce87.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingRequestCode
                                        );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
                return;
            } else {
                // Without a rationale the permission is requested directly, and the result arrives
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode
                );
            }
            return;
        }
        switch (requestCode) {
            case 1:
                setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by the which argument; dismissal
        // by back or an outside touch goes to the cancel listener.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 set the sound for the remembered row only when the first result is a grant,
        // so an empty result array counts as denial. Other codes go to the base class. The pending
        // request is cleared in every case.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Explains why write-settings access is needed; OK opens the system screen for this app with
     * request code 50, and any other choice or dismissal clears the pending request.
     */
    private void requestWriteSettingsThenSet(int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionRationale(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                                startActivityForResult(writeSettingsIntent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        // Before Android M the method reports true without asking; from M on
        // Settings.System.canWrite decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Clears the task and pending item at once, then posts the dialog swap to the main-thread
     * handler, so fetch callbacks may call it. The progress dialog is removed rather than
     * dismissed, so the next showDialog(3) creates and prepares a fresh one.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, metadata);
                    // reset the scrolled position
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBad7Html(item.uri);
                }
            });
        }
    }

    /**
     * True only for a non-null url that differs from lastBad7Html. Example: with lastBad7Html
     * null, any non-null url gives true; a null url gives false.
     */
    private boolean differsFromLastBad7Html(String url) {
        if (url != null) {
            if (!url.equals(lastBad7Html)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 2 gets a newly inflated info view; OK and cancel both clear showingTrackInfo,
            // so a later save records it as closed.
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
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
            // Dialog 3 is an indeterminate progress dialog. Cancelling it stops the running fetch
            // and removes the dialog so the next showDialog(3) prepares a new one; with no task
            // running, cancelling only closes it.
            case 3: {
                final ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 3:
                // Chooses the fetch: a live stream whose uri differs from lastBad7Html goes to
                // MetadataFetchTask, one that matches gets empty metadata at once, an asset is
                // read by AssetFetchTask through its file descriptor, and any other item by
                // FileMetadataTask from its uri. Each fetch uses a new task, since an AsyncTask
                // can execute only once.
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (differsFromLastBad7Html(item.uri)) {
                            pendingInfoItem = item;
                            MetadataFetchTask.TrackLookupListener mc = new TrackLookupAdapter(this, item);
                            // need to set a new instance of the task each time
                            final MetadataFetchTask mcTask = new MetadataFetchTask(mc);
                            trackInfoTask = mcTask;
                            mcTask.execute(item.uri);
                            // The break leaves the switch, so showTrackInfo below runs only for a
                            // stream matching lastBad7Html.
                            break;
                        }
                        showTrackInfo(item, TrackMetadata.empty());
                    } else {
                        pendingInfoItem = item;
                        TrackInfoCallback mc = new TrackInfoCallbackAdapter(this, item);
                        if (item.isAsset()) {
                            final AssetFetchTask assetsTask = new AssetFetchTask(mc);
                            trackInfoTask = assetsTask;
                            try {
                                // Asset paths are prefixed with the playlist folder when it is set
                                // and non-empty. Example: folder music and uri a.mp3 give
                                // music/a.mp3.
                                String assetItemUri = item.uri;
                                final String folder = (currentPlaylist != null) ? currentPlaylist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    assetItemUri = folder + "/" + assetItemUri;
                                }
                                assetsTask.execute(getAssets().openFd(assetItemUri));
                            } catch (IOException e) {
                                // When the asset cannot be opened, the item's own title and
                                // description are shown instead of fetched metadata.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            // show the default info
                                            fillTrackInfo(item, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            // need to set a new instance of the task each time
                            final FileMetadataTask fileMetadataTask = new FileMetadataTask(mc);
                            trackInfoTask = fileMetadataTask;
                            fileMetadataTask.execute(item.uri);
                        }
                    }
                } else {
                    // With no item pending, as after a restore, the progress dialog is removed
                    // again and the failure reported. The removal is posted so it runs after this
                    // prepare call.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorTask_1608749920(this));
                    }
                }
                break;
            case 2:
                // Fills the info view only while it is meant to be showing. Each section's
                // heading, divider line and text are hidden when its string is null or empty;
                // fillTrackInfo sets artist, album and year to empty strings, so after a fresh
                // fetch those three sections stay hidden.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        // An empty title gets the track_has_no_title text instead of hiding the
                        // section.
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        // restore the saved scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the new description text has been
                        // laid out.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 50 is the write-settings screen. Its result code is ignored and the access checked
        // again instead; when granted with a request pending, the storage step follows, otherwise
        // the pending request is dropped.
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        requestStoragePermissionThenSet(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * True unless TelephonyManager reports PHONE_TYPE_NONE; a missing manager counts as telephony.
     */
    private boolean hasTelephony() {
        boolean telephony = true;

        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            telephony = false;
        }

        return telephony;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid row, not a live
     * stream, and telephony for ringtones, each failure with its own toast. Passing all,
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type; its
     * result actions are the ones SetRingtoneReceiver is registered for.
     */
    private void setAsRingtoneOrSound(int position, int type) {
        if (isStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem ringItem = currentPlaylist.isValidIndex(position) ? currentPlaylist.getItem(position) : null;
                if (ringItem != null) {
                    if (ringItem.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getTypeLabel(type)
                                ),
                                Toast.LENGTH_LONG
                        ).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", ringItem);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)
                    ),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Throws IllegalArgumentException for anything but the three RingtoneManager types; every
     * caller here passes one of them.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * Requires the MEDIA_MOUNTED state; read-only media fails this check.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the title followed by album, artist and year in parentheses, comma-separated and
     * skipping empty parts, then the uri after a space when it is a web uri. Example: title Song,
     * album LP, no artist, year 1999 give Song (LP, 1999). Without a title the uri alone is used,
     * and the result, even empty, is wrapped in the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String name = item.title;
            if (name != null && name.length() > 0) {
                nowPlaying = name;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean includeAlbum = album != null && album.length() > 0;
                boolean includeArtist = artist != null && artist.length() > 0;
                boolean includeYear = year != null && year.length() > 0;
                if (includeAlbum || includeArtist || includeYear) {
                    nowPlaying += " (";
                    if (includeAlbum) {
                        nowPlaying += album;
                        if (includeArtist) {
                            nowPlaying += ", ";
                            nowPlaying += artist;
                        }
                        if (includeYear) {
                            nowPlaying += ", ";
                            nowPlaying += year;
                        }
                    } else if (includeArtist) {
                        nowPlaying += artist;
                        if (includeYear) {
                            nowPlaying += ", ";
                            nowPlaying += year;
                        }
                    } else if (includeYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (item.hasWebUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        final String nowPlayingText = getString(R.string.listening_to, nowPlaying);
        return nowPlayingText;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            // Play hands this activity's playlist to the service and starts it at the playlist's
            // current index, or 0 without a playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.trackIndex = 0;
                    final Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    intent.putExtra(
                            "com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX",
                            currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0
                    );
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventKey();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Prev and next go to the service when it holds this playlist; otherwise the
                // playlist's current index moves locally and the rows are redrawn, so the next
                // play starts from there.
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                } else if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                } else if (currentPlaylist != null) {
                    currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE, and the repeat button
                // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast naming the
                // new mode.
                final Playlist.ShuffleMode currentMode = getPlaylistShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                final Playlist.RepeatMode currentMode = getPlaylistRepeatMode();
                switch (currentMode) {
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
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise the request is
     * recorded for onCreateOptionsMenu.
     */
    private void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Collapses the action view and drops any recorded request.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up again on each call, because onStop nulls it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Active only when the service holds this playlist. With a track loaded, the bar's
            // maximum is the duration, the title is rewritten when no title view is cached or the
            // status text is null or no_track, a position or duration of -1 shows 0:00, and
            // progressUpdater starts if playing.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if ((trackTitleView == null) || (statusText == null || statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A user drag seeks the service only while it still holds this playlist; the time
                // text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {}

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {}

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser) {
                                    if (audioService != null) {
                                        if (isPlayingThisPlaylist()) {
                                            audioService.seekTo(progress);
                                        }
                                        setCurrentTimeText(TimeFormatter.format(progress));
                                    }
                                }
                            }
                        }
                );
                setPlayButtonsVisible(audioService.isPlaying());
            } else {
                // Idle state: disabled bar, play button shown, zero times, the no_track title, no
                // blinking, and the rows redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonsVisible(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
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
     * Asks the manager to load the saved JSON playlist if it is not older than ageLimit
     * milliseconds; PlaylistManagerReceiver adopts the loaded playlist or, on PLAYLIST_NOT_LOADED,
     * starts an expansion.
     */
    private void loadPlaylist(long ageLimit) {
        final Intent intent = new Intent(
                "com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1608749920_efa051ce87_PlaylistManager.class
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                "Audioplayer_1608749920_efa051ce87_playlist.json"
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS",
                ageLimit
        );
        startService(intent);
    }

    private void savePlaylistToFile() {
        final Intent intent = new Intent(
                "com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1608749920_efa051ce87_PlaylistManager.class
        );
        intent.putExtra(
                "com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                "Audioplayer_1608749920_efa051ce87_playlist.json"
        );
        // The playlist is passed through the manager's static setCurrentPlaylist, set before the
        // service is started with the file name.
        Audioplayer_1608749920_efa051ce87_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * The flag means playing; the pause button shows only when it is true and the service holds
     * this playlist, and the play button otherwise, so exactly one of the two is visible when both
     * exist.
     */
    private void setPlayButtonsVisible(boolean visible) {
        final boolean isPlaying = visible && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL, and any other unlisted mode, restores the shuffle icon with the secondary tint;
     * SHUFFLE keeps the icon and tints it primary.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        final ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                default:
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and unlisted modes show the repeat icon tinted secondary, ONE_TRACK the repeat-one icon
     * tinted primary, and ALL_TRACKS the repeat icon tinted primary.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                default:
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Null or empty messages are ignored; the single toast is created on first use.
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
     * The view is looked up on first use and then cached.
     */
    private void setTotalTimeText(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state and later
     * comparisons see the latest text.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Does nothing until the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinkTimer != null) {
            if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only with a bound cache service and a non-empty name whose path, as the service gives
     * it, exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Real metadata is anything other than the shared TrackMetadata.empty() instance. With a song
     * title, the item title, two line separators and the song title form the heading. The stream
     * status block lists online or offline, online when status is non-zero, then current and
     * unique listeners, peak, maximum and bitrate, one per line. Without metadata only the item
     * title is used and that block is empty.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String crlf = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + crlf + crlf + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            String shoutcastString = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcastString += crlf;
            shoutcastString += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
            shoutcastString += crlf;
            shoutcastString += getString(R.string.metadata_peak_listeners, metadata.peakListeners);
            shoutcastString += crlf;
            shoutcastString += getString(R.string.metadata_max_listeners, metadata.maxListeners);
            shoutcastString += crlf;
            shoutcastString += getString(R.string.metadata_bitrate, metadata.bitrate);
            trackInfoShoutcast = shoutcastString;
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Looks the seek bar up again when it was nulled and resets bar and time to zero.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    // hands the given playlist to the service, keeping the track the service is on
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no playlist in the service, newPlaylist is simply handed over. When the service's
        // playlist equals currentPlaylist no index work is done; when it is a different playlist
        // altogether, the method returns and the service keeps it.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepare();
                if (!oldPlaylist.equals(currentPlaylist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current item is located in newPlaylist: the old index is kept
                    // when it still points at that item, otherwise the item is searched by
                    // identity and then by uri. Example: old index -1 and the item at row 6 of the
                    // new list make row 6 current. An invalid result leaves the index alone.
                    int newCurrentTrack = oldPlaylist.getCurrentIndex();
                    if (newCurrentTrack == -1 || !AudioItem.areSameTrack(oldPlaylist.getItem(newCurrentTrack), audioService.getCurrentItem())) {
                        AudioItem serviceCurrentItem = audioService.getCurrentItem();
                        if (serviceCurrentItem != null) {
                            newCurrentTrack = newPlaylist.indexOf(serviceCurrentItem);
                            if (newCurrentTrack == -1) {
                                newCurrentTrack = newPlaylist.indexOfUri(serviceCurrentItem.uri);
                            }
                        } else {
                            newCurrentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newCurrentTrack)) {
                        newPlaylist.setCurrentIndex(newCurrentTrack);
                    }
                }
                // The new playlist takes the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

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

    /**
     * Empty without calling the base class, so the base class's handling of this hint does not run
     * here.
     */
    @Override
    protected void onUserLeaveHint() {}

    /**
     * Registered in onStart for the ringtone service's result and error actions; both branches are
     * empty, so neither changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded playlist: isPlaying is computed before the swap and is true when the service
            // has no playlist or one matching the old currentPlaylist. The modes are read first
            // too, because the getters can fall back to currentPlaylist. The new playlist takes
            // those modes, is synced to the service, shown, saved back to the file and given to
            // the service when isPlaying; then the UI refreshes and a paused service resumes the
            // blink.
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlaying = (audioService != null) &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                final Playlist.RepeatMode oldRepeatMode = getPlaylistRepeatMode();
                final Playlist.ShuffleMode oldShuffleMode = getPlaylistShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1608749920_efa051ce87_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = oldRepeatMode;
                    currentPlaylist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(currentPlaylist);
                    setupAdapter();
                    updateShuffleIndicator(getPlaylistShuffleMode());
                    updateRepeatIndicator(getPlaylistRepeatMode());
                    savePlaylistToFile();
                    if (isPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.trackIndex = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the playlist is expanded from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded playlist: handled like a load but not saved here, as the expand request
                // already carries SAVE_AFTER_EXPANDING, and the refresh indicator stops even when
                // no playlist came back.
                boolean isPlaying = (audioService != null) &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                final Playlist.RepeatMode oldRepeatMode = getPlaylistRepeatMode();
                final Playlist.ShuffleMode oldShuffleMode = getPlaylistShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1608749920_efa051ce87_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = oldRepeatMode;
                    currentPlaylist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(currentPlaylist);
                    setupAdapter();
                    updateShuffleIndicator(getPlaylistShuffleMode());
                    updateRepeatIndicator(getPlaylistRepeatMode());
                    if (isPlaying) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.trackIndex = 0;
                    }
                }
                stopRefreshIndicator();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749920_efa051ce87.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant. Saving and loading errors
                // return quietly; only an expanding error stops the refresh indicator.
                final String statusString = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service holds this playlist, so another
            // playlist's playback does not change this screen.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must name a PlaybackState constant, as valueOf throws otherwise.
                // Preparing shows the new title, the pause button and zero progress; Stopped
                // resets progress, shows play and blanks the title unless the status is null or
                // no_track; Playing refreshes everything; Paused shows play and starts the blink.
                // The rows are redrawn after any state.
                String playbackStateString = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(playbackStateString)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonsVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        setPlayButtonsVisible(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        setPlayButtonsVisible(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayButtonsVisible(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the bar and time only while the seek bar is cached.
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION",
                            0
                    );
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. Text arriving while the service is stopped blanks
                // the title, unless the current status is null or no_track.
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                // Service error messages replace the title; a missing message leaves it unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // brings the cache states of the playlist items in line with the cache files and the player
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs on a worker thread and reads activity fields directly. storageReady holds whether
         * Wi-Fi is connected and downloadAllowed whether any network is, so a cached file only
         * counts as present while Wi-Fi is up.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean updated = false;
            if ((currentPlaylist != null) && (audioCacheService != null)) {
                boolean storageReady = NetworkUtils.isWifiConnected();
                boolean downloadAllowed = NetworkUtils.isConnected();
                if (audioService != null) {
                    // The current item is the service's only when it holds this playlist;
                    // otherwise AudioItem.empty() is compared against.
                    boolean isActive = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem current = isActive ? audioService.getCurrentItem() : AudioItem.empty();
                    int totalTracks = currentPlaylist.size();
                    for (int i = 0; i < totalTracks; i++) {
                        // Cancellation is checked before each item, so the cancel in onStop ends
                        // the loop between items.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameTrack(current);
                            if (audioCacheService.isDownloaded(uri)) {
                                CacheItem info = audioCacheService.getItem(uri);
                                // A pinned item is unpinned unless Wi-Fi is up and its file
                                // exists. A DOWNLOADED, unpinned item is pinned when its file
                                // exists and set to NONE otherwise. Example: DOWNLOADED, file
                                // present, Wi-Fi up gives pinned and updated true.
                                if (info.pinned) {
                                    boolean exists = storageReady && cachedFileExists(info.fileName);
                                    if (!exists) {
                                        audioCacheService.setPinned(uri, false);
                                        updated = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = storageReady && cachedFileExists(info.fileName);
                                    if (exists) {
                                        audioCacheService.setPinned(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = info.state;
                                // A QUEUED item is queued again when a network exists and the item
                                // is downloadable and not live. An item marked PLAYING or
                                // STREAMING that is not the current track of the active playlist
                                // is set to STOPPED.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        audioCacheService.queueDownload(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isActive || !isCurrent) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The current track of the active playlist takes the service's state:
                            // STREAMING or PLAYING while playing, PAUSED while paused, and no
                            // change when stopped.
                            if (isActive && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the pin and file checks run.
                    int totalTracks = currentPlaylist.size();
                    for (int i = 0; i < totalTracks; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (audioCacheService.isDownloaded(uri)) {
                                CacheItem info = audioCacheService.getItem(uri);
                                if (info.pinned) {
                                    boolean exists = storageReady && cachedFileExists(info.fileName);
                                    if (!exists) {
                                        audioCacheService.setPinned(uri, false);
                                        updated = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = storageReady && cachedFileExists(info.fileName);
                                    if (exists) {
                                        audioCacheService.setPinned(uri, true);
                                    } else {
                                        audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (currentPlaylist != null) {
                AudioCacheService cacheService = audioCacheService;
            }
            return updated;
        }

        @Override
        protected void onCancelled() {}

        @Override
        protected void onPostExecute(Boolean updated) {
            // Rows are redrawn only when the task was not cancelled and changed something.
            if (!isCancelled() && updated && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
