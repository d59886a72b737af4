/*
 * Shows an audio playlist in a RecyclerView with transport, shuffle and repeat controls, and
 * drives playback by sending intents to a bound AudioService. A plain playlist is built at once
 * from parallel array resources; an expandable one is loaded, or expanded and saved, as a JSON
 * file by the playlist manager service, whose local broadcasts swap in the new Playlist and hand
 * it to the audio service. onStart binds the audio and cache services and registers the receivers;
 * onStop saves an expandable playlist, unbinds and unregisters. Shuffle and repeat modes persist
 * in shared preferences, and context-menu actions lead to sound settings or a track-info dialog.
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
 * Acts as its own click listener for the control buttons and as the adapter's item-click listener
 * and context-menu creator, so the PlaylistAdapter created in refreshAdapter calls straight back
 * into onItemClick and createContextMenu.
 */
public class Audioplayer_1608749684_47a9909980 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
    private static boolean active = true;
    /**
     * Static, so every instance shares one settings object; here it is only asked whether the
     * "material" parent is reachable.
     */
    private static AndromoActivity.AndromoSettings settings = new AndromoActivity.AndromoSettings();

    /**
     * Starts as -1 so onCreate fills it from AppInfo.getNameResId; the value is later handed to
     * AppInfo.getAppName to build the fallback share text.
     */
    int appColor = -1;

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;

    private TextView titleView;
    private SeekBar seekBar;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private MenuItem refreshItem;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private CacheSyncTask syncTask;
    private ActionController actionController;
    /**
     * Vertical scroll of the track-info dialog, written to the saved state while that dialog shows
     * and replayed by onPrepareDialog after recreation; showTrackInfo sets it back to 0 for each
     * new result.
     */
    int trackInfoScrollY;
    /**
     * True when the track arrays describe a playlist that the playlist manager must expand; it
     * decides whether onStop saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Text for the sections of the track-info dialog, filled by setTrackInfoText and saved across
     * recreation; onPrepareDialog hides any section whose string is null or empty, so artist,
     * album and year, which setTrackInfoText sets to empty, stay hidden.
     */
    String trackInfoDescription;
    String trackInfoShoutcast;
    String trackInfoYear;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoTitle;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and list position kept across the settings
     * screen and the runtime permission request; -1 in either means nothing is pending, and
     * cancels, refusals and permission results reset both.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;
    /**
     * Compared with a live stream's uri by isNewTrackInfo to choose between a fresh metadata fetch
     * and empty info, and kept in the saved state.
     */
    volatile String lastBad7Html;
    /**
     * True while the track-info dialog is up; set by showTrackInfo, cleared by the dialog's OK
     * button or cancel, and saved so a recreated activity picks the zero max age in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * Background fetch behind the progress dialog; cancelled when that dialog is cancelled or the
     * activity is destroyed, and cleared by showTrackInfo once it is called.
     */
    TrackInfoTask infoTask;
    /**
     * Item whose details are being fetched; set from the context menu, cleared by showTrackInfo or
     * a cancel, and saved as a parcelable so a recreated activity counts it as showing track info
     * when choosing the playlist age limit.
     */
    AudioItem trackInfoItem;
    /**
     * Root view of the track-info dialog, inflated in onCreateDialog and read by onPrepareDialog
     * and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Each receiver is null while unregistered; onStart creates and registers one only when its
     * field is null, and onStop unregisters it and nulls the field, keeping registrations and
     * removals paired.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Taken from the binder on connect; onServiceDisconnected leaves it set and only onDestroy
     * clears it, so callers check for null or use isPlayingCurrentPlaylist before acting.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * serviceBound marks a live connection and bindPending a bindService call still waiting for
     * one; either makes onStart skip binding and makes onStop unbind, which keeps one bind per
     * start.
     */
    private boolean serviceBound;
    private boolean bindPending;
    /**
     * Set from bindService's return value, so a failed bind leaves it false and the next onStart
     * tries again.
     */
    private boolean cacheBound;
    private Playlist playlist;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;
    /**
     * When true, the next service connection or adapter refresh plays track 0 and then clears it;
     * a pending autoPlayTrackIndex takes precedence.
     */
    private boolean autoPlayFirst;
    /**
     * Set when a refresh spinner is wanted before the refresh menu item exists;
     * onCreateOptionsMenu starts the spinner once the item is found, and the flag survives
     * recreation.
     */
    private boolean startProgressOnReady;
    /**
     * Keeps the refresh item in the options menu; it is set from the expandable check and saved
     * across recreation.
     */
    private boolean refreshPending;
    /**
     * Last text given to setTrackTitle, stored even when the title view is missing; comparing it
     * with the no_track string decides whether later updates may overwrite the title.
     */
    private String statusText;
    private boolean retained;
    /**
     * Background color the toolbar palette gave the control strip.
     */
    private int swatchColor;

    /**
     * Tints for active and inactive controls; applyThemeColors replaces these starting values from
     * the toolbar theme in onCreate, and accentColor keeps its starting value only when no toolbar
     * theme attribute resolves.
     */
    private int accentColor = -536870913;
    private int mutedColor = -536870913;

    /**
     * Feature switches that decide which context-menu entries exist and whether share is shown as
     * a toolbar action; all start true here.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    /**
     * Phase of the paused-state blink, flipped on every blinkTimer tick.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so its posts run on the main thread that built it; showTrackInfo
     * and onPrepareDialog use it to move fetch results into UI work.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at creation.
     */
    private int lastRotation = -1;
    /**
     * Track position asked for by the launching intent's AutoPlayTrack extra, read only on a fresh
     * start; -1 means none, and whichever of the service connection or refreshAdapter acts on it
     * first consumes it.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Lets the base class decide whether the parent screen can be reached, using the shared
     * settings object.
     */
    @Override
    protected boolean isParentReachable() {
        return settings.isReachable(this, "material");
    }

    /**
     * Parent activity class names come from an array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Reports this screen as a list, not a detail screen.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The activity title string doubles as the analytics title and is also read by the click
     * handlers.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1608749684_47a9909980_activity_title);
    }

    /**
     * Supplies the audio_main layout for the base class to install.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Empty override without a super call, so the base class's own leave-hint handling does not
     * run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets up the controls and list, restores saved state, then picks how the playlist arrives:
     * built inline, loaded by the playlist manager, or awaited from a load or expansion already
     * running. Theme colors come last because they tint views inflated above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608749684_47a9909980_activity_title);

        // inflate media controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // Inflating music_controls into the stub must happen before the button lookups below;
        // NO_ID lets the inflated root keep its own id instead of taking the stub's, and a null
        // result hides the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        // The fields are null on a fresh instance, so each button is found once and this activity
        // becomes its click listener; setPlayingControls repeats the lookup later if a field is
        // still null.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        // Prev, next, shuffle and repeat are not cached; onClick tells all six buttons apart by
        // view id.
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        // The recycler must be in the layout: this line and later adapter calls use it without a
        // null check.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        if (appColor == -1) {
            appColor = AppInfo.getNameResId(this);
        }

        // isTrackInfo is true when the dialog was showing or a fetch was under way at save time;
        // it only feeds the max-age choice below.
        boolean isTrackInfo = false;
        if (savedInstanceState != null) {
            //noinspection ConstantConditions
            showingTrackInfo = isTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restores the keys written by onSaveInstanceState; a missing boolean key reads as
            // false and a missing string as null.
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                isTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // setTrackTitle both stores and displays, so the restored title shows before the
            // service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these flags matters when the playlist manager is still busy, because the
            // busy branch below recomputes them only on a fresh start.
            startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The auto-play request is read only on a fresh start, so recreating the activity does not
        // replay it.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;
        // When the playlist manager is idle, an expandable playlist is requested from the saved
        // JSON file and arrives later by broadcast; otherwise the playlist is built here from the
        // four parallel arrays and shown at once.
        if (!Audioplayer_1608749684_47a9909980_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1608749684_47a9909980_track_types, R.array.Audioplayer_1608749684_47a9909980_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                long maxAge = (showingTrackInfo || isTrackInfo) ? 0L : 86400000L; // no max age while track info is shown; otherwise 1 day
                loadPlaylist(maxAge);
            } else {
                // The name and id given here match those in startPlaylistExpansion, with the
                // activity class name as id, so playlists from either path carry the same
                // identity.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Audioplayer_1608749684_47a9909980/playlist_12";
                Playlist.PlaylistExpander filled = builder.addTracks(this,
                        R.array.Audioplayer_1608749684_47a9909980_track_files,
                        R.array.Audioplayer_1608749684_47a9909980_track_titles,
                        R.array.Audioplayer_1608749684_47a9909980_track_descriptions,
                        R.array.Audioplayer_1608749684_47a9909980_track_types);
                filled.buildMode = Playlist.BuildMode.AUTOMATIC;
                // Modes come from getShuffleMode and getRepeatMode, which prefer the saved
                // preferences, so a new playlist starts in the user's last modes.
                filled.shuffleMode = getShuffleMode();
                filled.repeatMode = getRepeatMode();
                filled.id = getClass().getName();
                playlist = filled.build();
                refreshAdapter();
            }
        } else {
            // The manager is already loading or expanding and its broadcast will deliver the
            // playlist; a fresh start derives the flags again while restored flags are kept, and
            // an expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                refreshPending = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1608749684_47a9909980_track_types, R.array.Audioplayer_1608749684_47a9909980_track_files);
            }

            if (Audioplayer_1608749684_47a9909980_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set up ads and request ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Records the current rotation only when a display is available.
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors for the theme default accent; a palette color may replace it
        // later in onToolbarSwatchReady.
        applyThemeColors(-1); // use default
    }

    /**
     * Resolves the accent (the swatch itself, or the toolbar theme's primary color for -1);
     * mutedColor starts equal to it and is replaced by ThemeUtils.getSecondaryColor when a toolbar
     * theme resolves. Transport buttons, title and times take the accent; shuffle and repeat take
     * the muted tint, which updateShuffleIndicator and updateRepeatIndicator later set per mode.
     */
    private void applyThemeColors(int swatch) {
        if (swatch == -1) {
            // reset to default accent
            int toolbarThemeRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeRes != 0) {
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeRes));
            }
        } else {
            accentColor = swatch;
        }

        // Without a toolbar theme the muted tint equals the accent, so inactive indicators look
        // the same as active ones.
        mutedColor = accentColor;

        int toolbarThemeRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeRes != 0) {
            mutedColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeRes), accentColor);
        }

        final ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }

        final TextView curTime = (TextView) findViewById(R.id.time_current);
        if (curTime != null) {
            curTime.setTextColor(accentColor);
        }

        final ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }

    }

    /**
     * A real swatch color (not -1) paints the control strip background; the palette argument then
     * becomes the accent, where -1 resets to the theme default.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int palette) {
        if (color != -1) {
            swatchColor = color;
            LinearLayout mediaControls = (LinearLayout) findViewById(R.id.music_controls);
            if (mediaControls != null)
                mediaControls.setBackgroundColor(swatchColor);
        }
        applyThemeColors(palette);
    }

    /**
     * Lower-cases the literal, giving audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * On connect: takes the service from the binder, refreshes the controls, restarts the blink if
     * this playlist is paused, then reconciles playlists. An empty service receives this
     * activity's playlist; a service already holding the same playlist has its instance adopted
     * here and in the adapter, so both sides share one object. A pending auto-play request is then
     * played, and the indicators redrawn.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackState();

            // A paused track of this playlist blinks its time display.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                switch (audioService.getState()) {
                    case Paused:
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    default:
                        break;
                }
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist service_ = audioService.getPlaylist();
                // An empty service gets this playlist without resuming; auto-resume is turned off
                // each time the playlist is pushed.
                if ((service_ == null) || (service_.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                } else {
                    // Adopting the service's object keeps its current index and state; a different
                    // playlist in the service is left alone.
                    if (playlist.isSamePlaylist(service_)) {
                        playlist = service_;
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(service_);
                        }
                    }
                }

                // The intent's explicit track wins over autoPlayFirst; both are cleared so a
                // reconnect does not play again.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        //disconnect
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService stays set until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each connect switches the service's current file and then loads this activity's own
            // cache file, in that order.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.switchCurrentFile("audio_cache.dat");
            cacheService.loadFile("Audioplayer_1608749684_47a9909980_cache.dat");
        }

        //disconnect
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnect clears the flag and the actionController.
            cacheBound = false;
            actionController = null;
        }
    };

    @Override
    public void onStart() {
        // Binds the audio service with a START action unless a bind is live or pending, binds the
        // cache service unless bound, registers the three local receivers, and draws the playback
        // state from whatever service reference is held.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent playIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // AUDIO STATE
        if (audioServiceReceiver == null) {
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
            // reach these receivers; the null guard stops a second registration.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        // RINGTONE
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        // PLAYLIST MANAGER
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }

        updatePlaybackState();
    }

    @Override
    protected void onRestart() {
        // For expandable playlists an EXPANDED status triggers a fresh expansion and a SAVED
        // status reloads the file with a one-day age limit (86400000 ms = 24 × 60 × 60 × 1000);
        // other statuses do nothing here.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status0 = Audioplayer_1608749684_47a9909980_PlaylistManager.getStatus(this);
            if (status0 == PlaylistStatus.EXPANDED) {
                startPlaylistExpansion();
            } else if (status0 == PlaylistStatus.SAVED) {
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
        // Remembers the list scroll position and the playlist state before leaving the foreground.
        super.onPause();
        saveListState();
        retained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        // Teardown mirrors onStart: saves an expandable playlist unless the manager is already
        // saving or expanding, cancels the cache sync, unbinds both services, unregisters the
        // receivers and stops the spinner.
        super.onStop();

        if (playlistExpandable && !Audioplayer_1608749684_47a9909980_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the cached title view and seek bar makes updatePlaybackState and setTrackTitle
        // look them up again; a null titleView also lets updatePlaybackState overwrite the title
        // from the service, and a null seekBar ends the progressUpdater loop.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels a running info fetch and stops the blink before handing over to the base class.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept for a configuration change; onPause clears the
        // mark.
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys onCreate reads back; the dialog scroll is taken from the live view only
        // while the track-info dialog is showing, otherwise no scroll is saved and onCreate reads
        // 0.
        super.onSaveInstanceState(savedInstanceState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressOnReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts an expansion: an empty playlist with this screen's name, modes and id becomes the
     * manager's current playlist, and the track array ids and JSON file name ride along in the
     * EXPAND intent with save-after-expanding set. The result returns as a PLAYLIST_EXPANDED or
     * ERROR broadcast to PlaylistManagerReceiver, which stops the spinner started here.
     */
    private void startPlaylistExpansion() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608749684_47a9909980_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1608749684_47a9909980/playlist_12";
        builder.buildMode = Playlist.BuildMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1608749684_47a9909980_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608749684_47a9909980_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608749684_47a9909980_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608749684_47a9909980_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608749684_47a9909980_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749684_47a9909980_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call with this activity as listener, otherwise swaps its
     * playlist, then restores the saved scroll. A pending auto-play runs only when the service is
     * stopped, or paused on another playlist, so a track paused in this playlist is not restarted;
     * either way the request is consumed. Example: autoPlayTrackIndex 2 with the service paused on
     * this same playlist plays nothing and resets the index to -1.
     */
    private void refreshAdapter() {
        if (recycler == null)
            return;
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608749684_47a9909980));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();

        // Without a playlist or service the auto-play request stays pending for
        // onServiceConnected.
        if (playlist == null || audioService == null)
            return;

        if (autoPlayTrackIndex >= 0) {
            boolean sameAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
            if ((audioService.isStopped())
                    || (audioService.isPaused() && !sameAudioService)) {
                playTrack(autoPlayTrackIndex);
            }
            autoPlayTrackIndex = -1;
            autoPlayFirst = false;
        } else {
            if (autoPlayFirst) {
                boolean sameAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped())
                        || (audioService.isPaused() && !sameAudioService)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        final String eventName = getEventName();
        final String eventTitle = getActivityTitleForAnalytics();
    }

    /**
     * Marks the position current on the playlist first, so the selection shows even without a
     * service, then pushes the playlist to the service and sends a play intent with TRACK_INDEX.
     * Nothing is sent when the adapter has no item there or no service is held. A lost connection
     * is rebound with the same intent; a live one redraws at once.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing titleView makes the next updatePlaybackState take the title from the
            // service's now-playing text.
            titleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Named file shared by every instance and read by the mode getters; list state uses
     * getPreferences instead, a separate file keyed to this activity class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and the local playlist, redraws the indicator and
     * commits the mode name synchronously; a null or empty message skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shuffles the local playlist, then shuffles the service's copy only when its order differs.
     * When both fields hold the same adopted object the first shuffle already reorders it,
     * hasSameOrder is true, and it is not shuffled twice; with no local playlist the service's
     * list is shuffled whenever shuffle is chosen.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist plistService = (audioService != null ? audioService.getPlaylist() : null);
        if (plistService != null) {
            plistService.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean changed = (playlist != null ? !plistService.hasSameOrder(playlist) : true);
                if (changed)
                    plistService.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Saved preference first, then playlist, service and OFF. getSavedRepeatMode returns OFF when
     * nothing is stored, so the fallbacks run only when getPrefs returns null; a playlist set to
     * ALL_TRACKS with no stored value still yields OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order for shuffle: preference, playlist, service, SEQUENTIAL, with SEQUENTIAL as the
     * stored-value default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string matches no RepeatMode constant;
     * setRepeatMode writes it from mode.name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return (prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null
        );
    }

    /**
     * Stored under PLAYLIST_MODE by setShuffleMode; the same valueOf rule applies.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return (prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null
        );
    }

    /**
     * Scrolls to the row saved by saveListState, or row 0 when nothing was saved.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Saves the first fully visible row, using 0 when the layout manager reports -1 because no row
     * is fully visible, plus the playlist's state name and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
                listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
        // Inflates the menu; share becomes an always-shown action with its icon, or is removed.
        // The refresh item is kept only when refreshPending, and its reference lets
        // startRefreshAnimation expand it; a spinner requested earlier starts now. The base
        // class's three-argument variant finishes the setup.
        MenuInflater inflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressOnReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current shuffle and repeat modes each time the
        // menu opens; SEQUENTIAL maps to off and any other shuffle mode to on.
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu subShuffle = shuffle.getSubMenu();
            if (subShuffle != null) {
                int id = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem sub = subShuffle.findItem(id);
                if (sub != null) {
                    sub.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu subRepeat = repeat.getSubMenu();
            if (subRepeat != null) {
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem sub = subRepeat.findItem(id);
                if (sub != null) {
                    sub.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items and passes the rest to the base class. The shuffle
        // entries apply their mode without setting handled, and the repeat entries count as
        // handled only with a playlist.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh: {
                saveListState();
                startPlaylistExpansion();

                final String eventName = getEventName();
                final String eventTitle = getActivityTitleForAnalytics();

                handled = true;
                break;
            }

            case R.id.share: {
                // Share text comes from the service when it holds a track: listening_to around the
                // now-playing text, skipped when that is the no_track string, plus the item's uri
                // for web items. Otherwise the playlist's current item is described, and empty
                // text falls back to listening_to with the app name. Example: now-playing "X" with
                // web uri U gives the wrapped "X", a space, then U.
                String trackText = "";
                if ((audioService != null) && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null)
                            && (nowPlaying.length() > 0)
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        trackText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentMetadata = audioService.getCurrentItem();
                    if ((currentMetadata != null) && currentMetadata.hasWebUri()) {
                        if (trackText.length() > 0) {
                            trackText += " ";
                        }
                        trackText += currentMetadata.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    trackText = buildListeningText(playlist.getCurrentItem());
                }
                if (trackText.length() == 0) {
                    trackText = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                startActivity(sendIntent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                // Stop goes to the service as an intent; with no service it is still reported
                // handled.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                break;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isPlayingCurrentPlaylist() {
        // True only when a service is held and it plays this same playlist; most UI updates from
        // the service are gated on it.
        return ((audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    @Override
    public final void createContextMenu(ContextMenu menu, int position) {
        // Builds the long-press menu for a row. The group id names the action (6 track info, 1
        // ringtone, 2 notification, 3 alarm, 4 share) and the item id carries the row position,
        // which onContextItemSelected reads back. A missing playlist or invalid position produces
        // no entries; a null item drops the info entry and uses the generic header.
        if (playlist == null)
            return;
        if (!playlist.isValidIndex(position))
            return;
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry needs both the switch and hasPhoneService.
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on group id with the item id as list position; -1 and unknown groups go to
        // the base class, the listed groups return true. Groups 1 to 3 check the write-settings
        // permission first, then storage permission, before a sound is set.
        final int menuItemIndex = item.getItemId();
        if (menuItemIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, menuItemIndex);
                    } else {
                        requestWriteSettingsPermission(1, menuItemIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, menuItemIndex);
                    } else {
                        requestWriteSettingsPermission(2, menuItemIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, menuItemIndex);
                    } else {
                        requestWriteSettingsPermission(3, menuItemIndex);
                    }
                }
                break;
            case 4:
                // Shares the selected row's description built by buildListeningText, with toasts
                // when there is no playlist or no item.
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem itemObj = playlist.getItem(menuItemIndex);
                        if (itemObj != null) {
                            String trackText = buildListeningText(itemObj);
                            if (trackText.length() == 0) {
                                trackText = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, trackText);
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
            case 6: {
                // Remembers the item and shows the progress dialog; onPrepareDialog for id 3
                // starts the fetch.
                if (playlist != null) {
                    AudioItem itemObj = playlist.getItem(menuItemIndex);
                    if (itemObj != null) {
                        trackInfoItem = itemObj;
                        showDialog(3);
                    }
                }
                break;
            }
            case 11: {
                // Downloads a downloadable, non-live track and plays it when done: the play intent
                // with track index, playlist id, the manager prefix and a pending intent that
                // reloads the JSON playlist is wrapped into a PendingIntent for the cache service.
                // Each PendingIntent gets a fresh IdGenerator request code, since PendingIntents
                // differing only in extras would otherwise match one another.
                if (playlist != null) {
                    AudioItem itemObj = playlist.getItem(menuItemIndex);
                    if (itemObj != null) {
                        if (itemObj.isDownloadable()) {
                            if (!itemObj.type.isLiveStream()) {
                                final int intentId = IdGenerator.next();
                                Playlist playlist__ = playlist;
                                String itemTitle = itemObj.title;
                                Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", menuItemIndex);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                                if (playlist__ != null) {
                                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", playlist__.id);
                                }
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608749684_47a9909980_PlaylistManager.getActionPrefix());
                                if ((itemTitle != null) && !itemTitle.isEmpty()) {
                                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", itemTitle);
                                }
                                Intent playlistIntent = Audioplayer_1608749684_47a9909980_PlaylistManager.createLoadIntent(this, "Audioplayer_1608749684_47a9909980_playlist.json");
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), playlistIntent, 0));
                                PendingIntent playPendingIntent = PendingIntent.getService(this, intentId, intent, 0);
                                if (playPendingIntent != null) {
                                    Intent cacheIntent;
                                    // The bound service takes the request directly; without it the
                                    // same request goes out as a DOWNLOAD intent with autoplay
                                    // set.
                                    if (cacheService != null) {
                                        cacheService.startDownload(itemObj.uri, false, true, playPendingIntent);
                                    } else {
                                        cacheIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", itemObj.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        startService(cacheIntent);
                                    }

                                    final String eventName = getEventName();
                                    final String eventTitle = getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 12: {
                // Queues a download without autoplay, through the bound service or a DOWNLOAD
                // intent.
                if (playlist != null) {
                    AudioItem itemObj = playlist.getItem(menuItemIndex);
                    if (itemObj != null) {
                        if (itemObj.isDownloadable()) {
                            if (!itemObj.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(itemObj.uri);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", itemObj.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; there is no intent fallback.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem itemObj = playlist.getItem(menuItemIndex);
                    if (itemObj != null) {
                        cacheService.cancelDownload(itemObj.uri);
                    }
                }
                break;
            }
            case 14: {
                playTrack(menuItemIndex);

                final String eventName = getEventName();
                final String eventTitle = getActivityTitleForAnalytics();

                break;
            }
            case 15: {
                playTrack(menuItemIndex);

                final String eventName = getEventName();
                final String eventTitle = getActivityTitleForAnalytics();

                break;
            }
            case 16: {
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing.
                boolean isCurrentPlaylist = (audioService != null)
                        && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                if (isCurrentPlaylist && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                boolean isCurrentPlaylist = (audioService != null)
                        && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist());
                if (isCurrentPlaylist && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: {
                // Resets listening progress for a row. The current track of the service's playlist
                // is also seeked to 0; another row only has its cached progress cleared, which
                // needs the cache service. Rows are redrawn when anything changed.
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean needUpdate = false;

                    if (isCurrentPlaylist && playlist.isCurrentIndex(menuItemIndex)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(menuItemIndex), 0);
                        }
                        needUpdate = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(menuItemIndex), 0);
                            needUpdate = true;
                        }
                    }

                    if (needUpdate) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Deletes the cached file through the bound service, or with a DELETE intent when
                // unbound.
                if (playlist != null) {
                    AudioItem itemObj = playlist.getItem(menuItemIndex);
                    if (itemObj != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(itemObj.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", itemObj.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Second step of setting a sound. Stores the request, then asks for storage permission,
     * showing a rationale dialog first when the system says one is due; the request code equals
     * the sound type so onRequestPermissionsResult can map it back. With permission already
     * granted the sound is set at once and the pending values cleared.
     */
    private void requestSoundPermission(int type, int menuItemIndex) {
        pendingRequestCode = type;
        pendingPosition = menuItemIndex;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1608749684_47a9909980.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode
                                        );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type
            );
        } else {
            // Maps menu group 1, 2 or 3 to the matching RingtoneManager type.
            switch (type) {
                case 1:
                    setSoundFromItem(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSoundFromItem(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSoundFromItem(menuItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; dismissing the
     * dialog without a button goes to the cancel listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Sets the pending position's sound when the first result is a grant, for request codes 1
        // to 3; other codes go to the base class. Pending values are cleared afterwards whatever
        // the outcome.
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundFromItem(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundFromItem(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundFromItem(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * First step of setting a sound: OK opens the system write-settings screen for this package
     * with request code 50, and onActivityResult resumes from the pending values; refusal or
     * cancel clears them.
     */
    private void requestWriteSettingsPermission(final int type, final int menuItemIndex) {
        pendingRequestCode = type;
        pendingPosition = menuItemIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                });
    }

    /**
     * Below API 23 there is no separate write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        return ((Build.VERSION.SDK_INT < 23) ||
                Settings.System.canWrite(this));
    }

    /**
     * Receives the fetch result, or TrackMetadata.empty() from the fallbacks in onPrepareDialog.
     * The task and item are cleared at once so saved state no longer points at a fetch; the posted
     * runnable then swaps the progress dialog for the info dialog on the main thread, with scroll
     * reset to the top.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfoText(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewTrackInfo(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields. Real metadata (non-null and not the empty instance, compared by
     * reference) appends the song title after a blank line and builds a status, listeners, peak,
     * max and bitrate block; otherwise only the item title is used. Example: item "Radio" with
     * song "Tune" gives "Radio", an empty line, then "Tune".
     */
    private void setTrackInfoText(AudioItem item, TrackMetadata metadata) {
        if ((metadata != null) && (metadata != TrackMetadata.empty())) {
            String sep = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + sep + sep + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            trackInfoShoutcast = ""
                    + getString(metadata.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                    + sep
                    + getString(R.string.metadata_current_listeners,
                    metadata.currentListeners, metadata.uniqueListeners)
                    + sep
                    + getString(R.string.metadata_peak_listeners,
                    metadata.peakListeners)
                    + sep
                    + getString(R.string.metadata_max_listeners,
                    metadata.maxListeners)
                    + sep
                    + getString(R.string.metadata_bitrate,
                    metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every call, so those dialog sections stay hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private boolean isNewTrackInfo(final String html) {
        // A null uri is never new; any non-null uri counts as new while lastBad7Html is null.
        if ((html != null) && !html.equals(lastBad7Html)) {
            return true;
        }
        return false;
    }

    /**
     * Managed dialogs: this runs once per id until removeDialog, while onPrepareDialog runs on
     * each show. Id 2 is the track-info alert whose view is kept in trackInfoView; id 3 the
     * indeterminate progress shown while fetching.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).
                        create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                // Cancelling the progress dialog aborts the fetch and removes the dialog, so the
                // next showDialog(3) builds a new one and fetches again.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Id 2: each section (heading, rule, text) is shown only when its string is non-empty, and the
     * title falls back to track_has_no_title. Id 3: starts the fetch for trackInfoItem, chosen by
     * item kind: live-stream metadata, an asset file descriptor, or file metadata, each task with
     * a listener built from this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Scrolling is posted so it runs after the current pass, once the new text
                        // is in place.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (trackInfoItem != null) {
                final AudioItem item = trackInfoItem;
                if (item.type.isLiveStream()) {
                    // A live stream whose uri matches lastBad7Html skips the fetch and shows the
                    // dialog with empty metadata.
                    if (isNewTrackInfo(item.uri)) {
                        MetadataFetchTask.TrackLookupListener listener_ = null;
                        trackInfoItem = item;
                        listener_ = new Audioplayer_1608749684_47a9909980_TrackLookupListener(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(listener_);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    TrackInfoCallback listener_ = null;
                    trackInfoItem = item;
                    listener_ = new Audioplayer_1608749684_47a9909980_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetFetchTask assetTask = new AssetFetchTask(listener_);
                        infoTask = assetTask;
                        try {
                            String path = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            // Assets are opened relative to the playlist folder when it is set:
                            // folder "music" and uri "a.mp3" open "music/a.mp3".
                            if ((folder != null) && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened the dialog still appears, with empty
                            // metadata.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, TrackMetadata.empty()); //show anyway
                                    }
                                });
                            }
                        }
                    } else {
                        FileMetadataTask fileTask = new FileMetadataTask(listener_);
                        infoTask = fileTask;
                        fileTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                if (handler != null) {
                    // With no item to fetch, the progress dialog is removed with the "unable to get
                    // track info" message.
                    handler.post(new Audioplayer_1608749684_47a9909980_TrackInfoFailureRunnable(this));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 returns from the write-settings screen; the permission is read again rather
        // than taken from resultCode, and a grant continues to the storage step while a refusal
        // drops the pending request.
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if ((pendingRequestCode != -1) && (pendingPosition != -1)) {
                        requestSoundPermission(pendingRequestCode, pendingPosition);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingPosition = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneService() {
        // No telephony manager counts as having phone service; PHONE_TYPE_NONE, as on a device
        // without a phone radio, does not.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and for ringtones that the device has phone service; then
     * SetRingtoneService gets the item, the playlist folder and the type. Each failed check shows
     * its own toast.
     */
    private void setSoundFromItem(int position, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type))
                                , Toast.LENGTH_LONG
                        ).show();
                    } else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi
                                , Toast.LENGTH_LONG
                        ).show();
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type))
                    , Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws, and callers here
     * pass only the three types.
     */
    private String getSoundTypeName(int type) {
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
     * True only when external storage reports MEDIA_MOUNTED; a read-only mount does not count.
     */
    private static boolean isStorageMounted() {
        return (Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState());
    }

    /**
     * Worked example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". With
     * hasWebUri the uri follows after a space. A missing title falls back to the uri alone.
     * The result is always wrapped in the listening_to string, even when the description is empty.
     */
    private String buildListeningText(AudioItem item) {
        String itemDescription = "";
        if (item != null) {
            if (((item.title != null) && (item.title.length() > 0))) {
                String title = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                // Parentheses appear only when at least one of artist, album or year is non-empty;
                // a bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title += ", " + year;
                            }
                        }
                    } else if (hasAlbum) {
                        // Without an artist the album leads: album "B" and year "1999" give "Song
                        // (B, 1999)".
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.hasWebUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                itemDescription = title;
            } else if (((item.uri != null) && (item.uri.length() > 0))) {
                itemDescription = item.uri;
            }
        }
        return getString(R.string.listening_to, itemDescription);
    }

    /**
     * Dispatches the control buttons by view id; each service command is an intent to the
     * service's own class carrying the action the service names.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play) {
            // Play pushes the local playlist to the service and starts the playlist's current
            // index, or 0 when there is no playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                startService(intent);

                final String eventName = getEventName();
                final String eventTitle = getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When the service plays this playlist it moves the track; otherwise only the local
            // current index moves and rows are redrawn, with nothing played.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each
            // new mode.
            switch (getRepeatMode()) {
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
     * Applies service broadcasts to the controls, ignoring all of them unless the service plays
     * this playlist. STATE_CHANGED carries the state as a PlaybackState name; POSITION_CHANGED
     * moves the seek bar; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows its message in the
     * title; TRACK_CHANGED changes nothing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                String type = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(type)) {
                    // Preparing shows the pause button and zeroes progress before any position
                    // arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayingControls(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing redraws everything, which also reschedules the progressUpdater while
                    // the service plays.
                    case Playing:
                        updatePlaybackState();
                        setPlayingControls(true);
                        resetBlink();
                        break;
                    case Paused:
                        setPlayingControls(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Stopped blanks the title unless it already reads no_track, which is kept.
                    case Stopped:
                        resetProgress();
                        setPlayingControls(false);
                        resetBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the adapter reflects the new state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int newPos = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPos);
                    setCurrentTime(TimeFormatter.format(newPos));
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty or missing text becomes no_track; text arriving while the service is
                // stopped becomes empty unless the title already reads no_track. Example: stopped
                // service, title "Song", new text "Next" shows an empty title.
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if ((text != null) && (text.length() != 0)) {
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if (!"com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                String type = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (type != null) {
                    setTrackTitle(type);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives playlist manager results. LOADED and EXPANDED replace the playlist with the
     * manager's current one, keep the user's modes, reconcile it with the service and redraw;
     * NOT_LOADED falls back to an expansion; ERROR stops the spinner for expansion errors.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares the service with the old
                // playlist: resync when the service has none or holds the same playlist.
                boolean shouldResync = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap and copied onto the new playlist, so a reload
                // does not change the user's shuffle or repeat.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1608749684_47a9909980_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // applyPlaylist carries the service's current track position into the new
                    // playlist before the adapter shows it.
                    applyPlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded playlist is written back to the JSON file.
                    savePlaylistToFile();

                    if (shouldResync) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    updatePlaybackState();

                    if (audioService != null) {
                        // A paused track restarts the blink.
                        if (isPlayingCurrentPlaylist()) {
                            switch (audioService.getState()) {
                                case Paused:
                                    if (blinkTimer != null)
                                        blinkTimer.start();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                startPlaylistExpansion();

            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as LOADED without a save, since the expansion request already set
                // save-after-expanding, and the spinner is stopped afterwards even when no
                // playlist came back.
                boolean shouldResync = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audioplayer_1608749684_47a9909980_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyPlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (shouldResync) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }

                stopRefreshAnimation();

            } else if (!"com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws if the status string is not a PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise records the request
     * in startProgressOnReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressOnReady = false;
        } else {
            startProgressOnReady = true;
        }
    }

    /**
     * Collapses the action view if present and drops any deferred start request.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressOnReady = false;
    }

    /**
     * Looks the seek bar up again on every call, since onStop clears it. Without a service playing
     * this playlist it disables the bar and shows zero times, the no_track title and the play
     * button. Otherwise it sets the bar's max to the track duration, fills both times (-1 reads as
     * 0:00), takes the title from the service only when no title view is cached or the title reads
     * no_track, and schedules progressUpdater 1000 ms out while playing.
     */
    private void updatePlaybackState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;
        if ((audioService == null) || !isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            setPlayingControls(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetBlink();
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
            int maxPos = audioService.getDuration();
            seekBar.setMax(maxPos);
            if ((titleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int currentPos = audioService.getCurrentPosition();
            if (currentPos != -1) {
                seekBar.setProgress(currentPos);
                setCurrentTime(TimeFormatter.format(currentPos));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int totalTime = audioService.getDuration();
            if (totalTime != -1) {
                setTotalTime(TimeFormatter.format(totalTime));
            } else {
                setTotalTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }
        // Only user drags act, and only while a service is held: the service seeks when it plays
        // this playlist, and the time label follows the thumb.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && (audioService != null)) {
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
        // Final button state follows the service's playing flag.
        setPlayingControls(audioService.isPlaying());
    }

    /**
     * Asks the manager to load the JSON playlist no older than the given age; PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED comes back to PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeInMillis) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.action.LOAD", null, this, Audioplayer_1608749684_47a9909980_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749684_47a9909980_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * The manager's current playlist is set to this activity's playlist before the SAVE intent
     * starts the service.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749684_47a9909980.PlaylistManager.action.SAVE", null, this, Audioplayer_1608749684_47a9909980_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749684_47a9909980_playlist.json");
        Audioplayer_1608749684_47a9909980_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Exactly one of play and pause is visible: pause only when the caller reports playing and the
     * service holds this playlist, play otherwise; missing buttons are looked up lazily.
     */
    private void setPlayingControls(boolean isNotPaused) {
        final boolean isPlayPauseVisible = (isNotPaused && isPlayingCurrentPlaylist());
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlayPauseVisible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlayPauseVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and unknown modes reset the shuffle icon with the muted tint; SHUFFLE keeps the
     * icon and switches to the accent tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF uses the repeat icon in the muted tint, ONE_TRACK the repeat-one icon in accent,
     * ALL_TRACKS the repeat icon in accent.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(mutedColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Zeroes the seek bar and current time, finding the bar again if it was cleared.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Current and total time views are cached on first use; missing views make these calls do
     * nothing.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * statusText is written before the view check, so it tracks the intended title even without a
     * view.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(text);
    }

    /**
     * Stops the blink and leaves the time visible; it does nothing until currentTimeView has been
     * looked up.
     */
    private void resetBlink() {
        if ((blinkTimer != null) && (currentTimeView != null)) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Field initializer, so the timer exists before onCreate; each tick flips the time label
     * between visible and invisible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {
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
            }
    );

    /**
     * One Toast is reused, so repeated taps replace its text instead of queueing toasts.
     */
    private void showToast(String message) {
        if ((message == null) || (message.length() <= 0))
            return;
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Polls the service position and reschedules itself every 1000 ms while playing; the loop ends
     * when playback stops or onStop nulls the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if ((audioService != null) && (seekBar != null)) {
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Runs off the main thread to reconcile each playlist item's cache record with the files on
     * disk and the playback state; the activity field must be set before execute, and isCancelled
     * is checked per item. onPostExecute redraws rows when any record changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Audioplayer_1608749684_47a9909980 activity;

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean playlistChanged = false;
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                // Both network flags are read once per run.
                boolean isWifi = NetworkUtils.isWifiConnected();
                boolean isDataOn = NetworkUtils.isConnected();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = (isCurrentPlaylist
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty()
                    );
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String path = playlistItem.uri;
                            boolean isCurrent = playlistItem.isSameTrack(currentItem);
                            // A pinned item stays pinned only while Wi-Fi is up and its file
                            // exists; an unpinned DOWNLOADED item is pinned when that holds and
                            // reset to NONE otherwise. Example: pinned item with Wi-Fi off is
                            // unpinned and the list marked changed.
                            if (activity.cacheService.isDownloaded(path)) {
                                CacheItem item = activity.cacheService.getItem(path);
                                if (item.pinned) {
                                    boolean existsLocally = (isWifi && isFileCached(activity, item.fileName));
                                    if (!existsLocally) {
                                        activity.cacheService.setPinned(path, false);
                                        playlistChanged = true;
                                    }
                                } else {
                                    if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean existsLocally = (isWifi && isFileCached(activity, item.fileName));
                                        if (existsLocally) {
                                            activity.cacheService.setPinned(path, true);
                                        } else {
                                            activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                        }
                                        playlistChanged = true;
                                    }
                                }
                                // Reads the state from the record fetched before the updates
                                // above. QUEUED items are queued again when any network is up;
                                // PLAYING or STREAMING records of rows the service is not playing
                                // become STOPPED.
                                CacheItem.CacheState state = item.state;
                                if (isDataOn && (state == CacheItem.CacheState.QUEUED)) {
                                    if (playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(playlistItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    if (!isCurrentPlaylist || !isCurrent) {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                                        playlistChanged = true;
                                    }
                                }
                            }
                            // The service's current track is marked STREAMING, PLAYING or PAUSED
                            // from the live player state.
                            if (isCurrentPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.PLAYING);
                                    }
                                    playlistChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(path, CacheItem.CacheState.PAUSED);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the pin and download checks run.
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.cacheService.isDownloaded(path)) {
                                CacheItem cacheItem = activity.cacheService.getItem(path);
                                if (cacheItem.pinned) {
                                    boolean existsLocally = (isWifi && isFileCached(activity, cacheItem.fileName));
                                    if (!existsLocally) {
                                        activity.cacheService.setPinned(path, false);
                                        playlistChanged = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean existsLocally = (isWifi && isFileCached(activity, cacheItem.fileName));
                                        if (existsLocally) {
                                            activity.cacheService.setPinned(path, true);
                                        } else {
                                            activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                        }
                                        playlistChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return playlistChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean playlistChanged) {
            // A cancelled run leaves the rows as they are.
            if (!isCancelled() && playlistChanged) {
                if (activity.recycler != null) {
                    RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Needs a bound cache service and a non-empty name, then checks that the path returned by
     * getFilePath exists on disk.
     */
    private static boolean isFileCached(Audioplayer_1608749684_47a9909980 activity, String filePath) {
        return ((activity.cacheService != null)
                && (filePath != null)
                && (filePath.length() > 0)
                && (new File(activity.cacheService.getFilePath(filePath))).exists()
        );
    }

    /**
     * Hands a newly loaded playlist to the service. A service list that is not equal to the
     * activity's and is a different playlist is left alone. For the same playlist the current
     * track carries over: the service list's index when it still points at the playing item, else
     * the item's position in the new list by equality, then by uri. Example: index 3 no longer
     * matching the playing item, found at 5 by uri, makes 5 current.
     */
    private void applyPlaylist(Playlist loaded) {
        if ((audioService != null) && (loaded != null)) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                if (!serviceList.equals(playlist)) {
                    if (serviceList.isSamePlaylist(loaded)) {
                        int newIndex = serviceList.getCurrentIndex();
                        if ((newIndex == -1) || !AudioItem.areSameTrack(serviceList.getItem(newIndex), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null) {
                                newIndex = loaded.indexOf(currentItem);
                                if (newIndex == -1) {
                                    newIndex = loaded.indexOfUri(currentItem.uri);
                                }
                            } else {
                                newIndex = -1;
                            }
                        }
                        if (loaded.isValidIndex(newIndex)) {
                            loaded.setCurrentIndex(newIndex);
                        }
                    } else {
                        return;
                    }
                }
                // The new playlist takes the service's playback state before it is handed over.
                loaded.state = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Analytics type label for this screen.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Turns the toolbar on for this screen.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Reports that this screen does not handle custom window colors itself.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
