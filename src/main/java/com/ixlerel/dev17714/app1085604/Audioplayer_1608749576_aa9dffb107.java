/*
 * Runs an audio playlist screen: tracks appear in a RecyclerView, playback goes through a bound
 * AudioService, and an AudioCacheService tracks downloaded copies. onStart binds both services and
 * registers three local broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so the handlers check either service for null before using it. Playlists that
 * need expanding are loaded, expanded and saved by the PlaylistManager service, which answers by
 * broadcast; the result becomes currentPlaylist and is handed to the audio service. Long-press
 * actions show track info in managed dialogs, set a track as ringtone, notification or alarm sound
 * after permission checks, share it, or manage its cached file.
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

import com.ixlerel.dev17714.app1085604.AudioService.PlaybackState;
import com.ixlerel.dev17714.app1085604.Playlist.AdvanceReason;
import com.ixlerel.dev17714.app1085604.Playlist.RepeatMode;
import com.ixlerel.dev17714.app1085604.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the transport and indicator buttons and implements
 * both PlaylistAdapter callbacks, which is why the adapter is built with this activity as its
 * arguments.
 */
public class Audioplayer_1608749576_aa9dffb107 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * Shows currentPlaylist through a PlaylistAdapter. It is set in onCreate, and playTrack,
     * refreshPlaybackUi and the broadcast receivers call getAdapter() on it without a null check,
     * so onCreate must run before any of them.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Root of the track-info dialog layout, inflated each time dialog 2 is created;
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;

    private static boolean firstRun = true;

    private static AndromoSettings settings = new AndromoSettings();
    @Override  protected boolean isParentReachable(){ return settings.isReachable(this, "material"); }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Audioplayer_1608749576_aa9dffb107_activity_title); }
    @Override protected void setContentView() { setContentView(R.layout.audio_main); }

    /**
     * Last primary color from the toolbar swatch other than -1, used as the background of the
     * music controls.
     */
    private int toolbarColor;
    /**
     * Tint for the transport buttons, track title and time labels; applyColors overwrites this
     * starting value from the theme or from the toolbar swatch.
     */
    private int activeColor = 0xdfffffff;
    /**
     * Tint for the shuffle and repeat indicators while their mode is off; applyColors derives it
     * from activeColor.
     */
    private int inactiveColor = 0xdfffffff;

    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set from the return value of bindService in onStart, not only from onServiceConnected, so
     * onStop unbinds even when the connection never completed.
     */
    private boolean cacheBound;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and refreshPlaybackUi and the service receiver compare it with the
     * no_track string to decide whether to overwrite the title.
     */
    private String statusText;
    /**
     * True when the track arrays need the PlaylistManager service to load or expand them; then the
     * playlist is loaded at start, saved in onStop, reloaded on restart and offered for refresh.
     * False means the list is built locally in onCreate.
     */
    private boolean playlistIsExpandable;
    /**
     * Set when the refresh animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts the animation then, and startRefreshAnimation clears the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean needRefreshAction;
    /**
     * When true, track 0 starts once both the playlist and the service are present. onCreate sets
     * it false, and onServiceConnected and updateListView clear it after starting playback.
     */
    private boolean startPlaybackOnLoad;
    private boolean retainingInstance;

    private MenuItem refreshMenuItem;
    private ActionController actionController;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private Playlist currentPlaylist;
    private CacheUpdateTask cacheUpdateTask;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Item whose info the progress dialog (id 3) is fetching; onPrepareDialog starts the fetch for
     * it and the callbacks clear it. It is saved as a Parcelable so a recreated activity still
     * knows the pending item.
     */
    AudioItem gettingTrackInfo;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    /**
     * Texts shown by the track-info dialog (id 2). applyTrackInfo or FileInfoCallback fill them,
     * onSaveInstanceState keeps them, and a null or empty value hides its section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info dialog, captured on save and applied by onPrepareDialog
     * after layout; each new track info resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * True while dialog 2 is up; cleared by its OK button or by cancel. When restored true,
     * onCreate also asks for a playlist load with a max age of 0.
     */
    boolean showingTrackInfo;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * String resource id for the app name, used as fallback share text when nothing else describes
     * a track; -1 means it has not been looked up yet.
     */
    int unknownTrackId = -1;

    /**
     * Context-menu group (1 ringtone, 2 notification, 3 alarm) and list index waiting on a
     * permission. They carry the request across the permission dialog, the system settings screen
     * and onRequestPermissionsResult; -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingPosition = -1;

    /**
     * Created lazily by showToast and reused, so each new message changes the text of the same
     * Toast instead of building another one.
     */
    private Toast toast = null;

    /**
     * serviceBound follows onServiceConnected and onServiceDisconnected; bindingPending is set
     * when bindService is called, so onStart and playTrack do not bind a second time before the
     * connection arrives. onStop unbinds when either is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean bindingPending = false;

    /**
     * Switches for the context-menu entries; each one both adds its entry in createContextMenu and
     * gates the matching action in onContextItemSelected.
     */
    private boolean allowRingtone = true;
    private boolean allowNotificationSound = true;
    private boolean allowAlarmSound = true;
    private boolean allowShare = true;

    /**
     * When true, the share item is shown as an always-visible action with an icon; when false it
     * is removed from the menu.
     */
    private boolean showShareAction = true;

    /**
     * Visibility that the next blink tick applies to the current-time label; each tick flips it.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so posted work runs on the thread that built it; the track-info
     * callbacks use it to show dialogs and toasts.
     */
    private final Handler handler = new Handler();
    /**
     * URI of the last stream whose metadata lookup returned nothing, saved across recreation;
     * isNewHtml returns false for it, so the next request for that stream shows the dialog without
     * a lookup.
     */
    volatile String lastBadHtml;
    private int lastRotation = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. The first of
     * onServiceConnected or updateListView that has both a playlist and a service consumes it and
     * resets it to -1.
     */
    private int autoPlayTrack = -1;


    /**
     * Connection to AudioService; a successful bind arrives here, where the service's playlist and
     * this activity's list are reconciled and any requested autoplay starts.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The binder carries the service reference; the steps below check audioService for
            // null before using it.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist reconciliation, so the controls reflect the service even
            // while currentPlaylist is not loaded yet.
            refreshPlaybackUi();
            // A service paused on this playlist makes the current-time label blink, the same as a
            // Paused broadcast does.
            if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == PlaybackState.Paused) {
                startBlink();
            }
            if (currentPlaylist != null && audioService != null) {
                Playlist v = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this activity's list. When
                // the service already holds the same playlist, this activity adopts the service's
                // instance so both share one current index, order and state. In both cases the
                // track index and auto-resume flag are reset so the service may start playing
                // again.
                if (v == null || v.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                } else if (currentPlaylist.isSamePlaylist(v)) {
                    currentPlaylist = v;
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(v);
                    }
                }
                // An explicit track index wins over startPlaybackOnLoad, and both are cleared so
                // playback starts only once. Both need currentPlaylist; when it is still missing,
                // updateListView starts them once the list arrives.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    startPlaybackOnLoad = false;
                } else if (startPlaybackOnLoad) {
                    playTrack(0);
                    startPlaybackOnLoad = false;
                }
            }
            // The service is now a fallback source for the shuffle and repeat modes, so both icons
            // are drawn again.
            updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference, and the flag lets
            // onStart bind again.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; the reference it stores is also used by CacheUpdateTask and
     * the cache actions of the context menu.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile("Audioplayer_1608749576_aa9dffb107_cache.dat");
        }
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            actionController = null;
        }
    };

    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected boolean getHandleCustomWindowColor() { return false; }
    @Override protected boolean isDetailActivity() { return false; }

    /**
     * Inflates the music controls, wires the buttons and the list, restores saved dialog and
     * status state, then either starts a playlist load through the PlaylistManager or builds the
     * local list at once. Playback itself waits for the service binding made in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608749576_aa9dffb107_activity_title);

        // The controls come from a stub when the layout has one; a layout without it is used as it
        // is.
        ViewStub v = findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.music_controls);
            // The inflated layout keeps its own root id. The stub leaves the
            // hierarchy, so later lookups of music_controls find that root.
            v.setInflatedId(View.NO_ID);
            View inflated = v.inflate();
            if (inflated == null) { v.setVisibility(View.GONE); }
        }

        // Every button is optional, so a layout without one simply gets no listener for it;
        // updatePlayButtons looks the play and pause buttons up again later when they are still
        // null.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Used without a null check here and in later methods, so the layout must contain
        // R.id.recycler.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (unknownTrackId == -1) {
            unknownTrackId = AppInfo.getNameResId(this);
        }

        // needRefreshList becomes true when the track-info dialog was showing or a fetch was
        // pending before recreation; it then makes the playlist load below use a max age of 0.
        boolean needRefreshList = false;
        if (savedInstanceState != null) {
            needRefreshList = savedInstanceState.getBoolean("ShowingTrackInfo", false);
            showingTrackInfo = needRefreshList;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                needRefreshList = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved status text goes back into the title label before any service data
            // arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Read only on a fresh start, so a recreated activity does not start the intent's
            // track a second time.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }

        startPlaybackOnLoad = false;
        // When the PlaylistManager is not already loading or expanding, this chooses between a
        // service load and a local build.
        if (!Audioplayer_1608749576_aa9dffb107_PlaylistManager.isLoadingOrExpanding(this)) {
            // Playlist not loaded
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749576_aa9dffb107_track_types, R.array.Audioplayer_1608749576_aa9dffb107_track_files);
            // The max age passed is 86,400,000 ms, one day, or 0 when needRefreshList is true.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(needRefreshList ? 0L : 86400000L); // load playlist if not refreshed from the network recently
            } else { // load local playlist
                // Local tracks are built at once from the resource arrays with the current shuffle
                // and repeat modes and the class name as playlist id.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1608749576_aa9dffb107/playlist_11";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audioplayer_1608749576_aa9dffb107_track_files, R.array.Audioplayer_1608749576_aa9dffb107_track_titles, R.array.Audioplayer_1608749576_aa9dffb107_track_descriptions, R.array.Audioplayer_1608749576_aa9dffb107_track_types);
                tracks.buildMode = Playlist.BuildMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.id = this.getClass().getName();
                currentPlaylist = tracks.build();
                updateListView();
            }
        } else {
            // Playlist loaded
            if (savedInstanceState == null) {
                // On a fresh start the flags are computed again; after recreation the restored
                // values stand.
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749576_aa9dffb107_track_types, R.array.Audioplayer_1608749576_aa9dffb107_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // An expansion already running shows the refresh animation; PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status stops it.
            if (Audioplayer_1608749576_aa9dffb107_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyColors take its colors from the toolbar theme.
        applyColors( -1 );
    }

    /**
     * A value of -1 selects the theme's primary color as activeColor; any other value is used
     * directly. inactiveColor starts equal to activeColor and becomes the theme's secondary color
     * when a toolbar theme exists. Example: with no toolbar theme (ti is 0) and -1, activeColor
     * keeps its field value and both tints end up equal.
     */
    private void applyColors( int toolbarColor_ ) {

        if(toolbarColor_ == -1){
            int ti = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (ti != 0) {
                activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, ti));
            }
        }else{
            activeColor = toolbarColor_;
        }

        inactiveColor = activeColor;
        int ti = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (ti != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, ti), activeColor);
        }

        ImageView play = findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView track = findViewById(R.id.track_title);
        if (track != null) {
            track.setTextColor(activeColor);
        }
        TextView timeCurrent = findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(activeColor);
        }
        ImageView prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }

    }

    /**
     * A primary color of -1 leaves the controls background unchanged, but the tints are always
     * reapplied, so a toolbarIconColor of -1 falls back to the theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int toolbarIconColor) {
        if (primaryColor != -1) {
            this.toolbarColor = primaryColor;
            LinearLayout v = (LinearLayout) findViewById(R.id.music_controls);
            if (v != null) {
                v.setBackgroundColor(this.toolbarColor);
            }
        }
        applyColors(toolbarIconColor);
    }

    /**
     * Lower-cases "Audio" and appends the suffix, giving "audio_event".
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the player and cache services and registers the three local receivers. Each step is
     * guarded by its flag or null field, so a second onStart without onStop neither binds nor
     * registers twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !bindingPending){
            bindingPending = true;
            Intent service = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            // Binding creates the service if it is not running.
            bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if(!cacheBound){
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null){
            // Covers the service's state, now-playing text, position, track and error broadcasts;
            // AudioServiceReceiver ignores them unless the service holds this playlist.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(setRingtoneReceiver == null){
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if(playlistManagerReceiver == null){
            // Covers the PlaylistManager's replies for load, expand, save and errors;
            // PlaylistManagerReceiver swaps the new list in.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Before the service connects this shows the idle state; onServiceConnected refreshes the
        // controls again.
        refreshPlaybackUi();
    }

    /**
     * Only for a service-managed playlist: it re-reads the stored status, expands again when the
     * last step was an expansion, or requests a load with a one-day max age when the last step was
     * a save.
     */
    @Override
    protected void onRestart() {

        super.onRestart();
        if(playlistIsExpandable){
            AdManager.resume();
            final PlaylistStatus status = Audioplayer_1608749576_aa9dffb107_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            }else if(status == PlaylistStatus.SAVED){
                requestPlaylistLoad(86400000L);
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
        // Stores the scroll position and current track so restoreListPosition can scroll back
        // after recreation.
        saveListPosition();
        retainingInstance = false;

    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    /**
     * Undoes onStart: saves the playlist, cancels the cache task, unbinds both services and
     * unregisters the receivers, then stops the refresh animation and the blink.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(playlistIsExpandable){
            // The save is skipped while the PlaylistManager is already saving or expanding.
            if(!Audioplayer_1608749576_aa9dffb107_PlaylistManager.isSavingOrExpanding(this)){
                requestPlaylistSave();
            }
        }
        if(cacheUpdateTask != null){
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        // bindingPending counts too, so a bind still waiting for its connection is undone.
        if(serviceBound || bindingPending){
            unbindService(playerConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if(cacheBound){
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if(audioServiceReceiver != null){
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null){
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null){
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached title view makes refreshPlaybackUi set the title again on the next
        // start; with seekBar null, progressUpdater stops rescheduling itself.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        blinkTimer.stop();
    }

    @Override
    public void onDestroy() {
        if(trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back, under the same keys; the scroll offset is taken only
     * while the track-info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View contentView = trackInfoView.findViewById(R.id.scrollview);
            if (contentView != null) {
                trackInfoScrollY = contentView.getScrollY();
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Toggles the current-time label on each tick while playback is paused; startBlink and
     * stopBlink start and stop it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
     * Builds a playlist carrying the name, modes and id, without adding tracks here, stores it as
     * the manager's current playlist, then asks the PlaylistManager to fill it from the track
     * resource arrays. The request asks for a save to the JSON file afterwards, and the
     * PLAYLIST_EXPANDED broadcast makes PlaylistManagerReceiver adopt the result.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608749576_aa9dffb107_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608749576_aa9dffb107/playlist_11";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1608749576_aa9dffb107_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608749576_aa9dffb107_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608749576_aa9dffb107_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608749576_aa9dffb107_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608749576_aa9dffb107_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749576_aa9dffb107_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then scrolls
     * to the saved position. With a playlist and a service present, a pending autoplay starts only
     * when the service is stopped, or paused on a different playlist. Example: a service paused on
     * this same playlist with autoPlayTrack 2 is not restarted, and autoPlayTrack is still reset
     * to -1.
     */
    private void updateListView() {
        if(recyclerView == null){
            return;
        }
        if(recyclerView.getAdapter() == null){
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1608749576_aa9dffb107));
        }else{
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        if(currentPlaylist != null && audioService != null) {
            if(autoPlayTrack >= 0){
                boolean currentTrack = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !currentTrack)){
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }else if (startPlaybackOnLoad) {
                boolean currentTrack = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !currentTrack)){
                    playTrack(0);
                }
            }else{
                // Without a pending autoplay nothing more happens.
                return;
            }
            startPlaybackOnLoad = false;
        }
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        String eventName = buildEventName();
        String activityTitle = getActivityTitleForAnalytics();
    }

    /**
     * Sets the playlist's current index, hands the playlist to the service and starts the PLAY
     * action for that index. The service is reached only when the adapter has an item at that
     * position and audioService is set. The title view is dropped so refreshPlaybackUi writes the
     * new track's title.
     */
    private void playTrack(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            // When the connection is gone, it binds again and leaves the controls refresh to
            // onServiceConnected.
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Holds the shuffle and repeat modes; restoreListPosition and saveListPosition use the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getActivityPreferences() {
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and to the activity's playlist, redraws the icon and stores
     * the mode name so getRepeatMode returns it next time. commit writes synchronously on the
     * calling thread. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if(audioService != null){
            audioService.setRepeatMode(mode);
        }
        if(currentPlaylist != null){
            currentPlaylist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        final SharedPreferences prefs = getActivityPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(statusMessage != null && statusMessage.length() > 0){
            showToast(statusMessage);
        }
    }

    /**
     * Shuffles the activity's list when shuffle is turned on, then shuffles the service's list
     * only when hasSameOrder reports a different order from the activity's list, or when the
     * activity has no list. The mode is stored under PLAYLIST_MODE for getShuffleMode.
     */
    private void setShuffleMode(ShuffleMode mode, String statusMessage) {
        if(currentPlaylist != null){
            currentPlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if(audioService != null){
            servicePlaylist = audioService.getPlaylist();
        }
        if(servicePlaylist != null){
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE && (currentPlaylist != null ? !servicePlaylist.hasSameOrder(currentPlaylist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        final SharedPreferences prefs = getActivityPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if(statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Prefers the stored mode; getSavedRepeatMode returns OFF when nothing is stored, so the
     * playlist and service fallbacks are reached only when getActivityPreferences returns null.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Prefers the stored mode; getSavedShuffleMode returns SEQUENTIAL when nothing is stored, so
     * the playlist and service fallbacks are reached only when getActivityPreferences returns
     * null.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * RepeatMode.valueOf throws IllegalArgumentException when the stored string is not the name of
     * a constant.
     */
    private RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getActivityPreferences();
        return prefs != null ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
    }

    private ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getActivityPreferences();
        return prefs != null ? ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible and the layout manager
     * reports -1, along with the playlist state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.state.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item becomes an always-shown action; the refresh item stays only when
     * needRefreshAction is set, and an animation requested earlier starts now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem sharePlaying = menu.findItem(R.id.share);
            if (sharePlaying != null) {
                sharePlaying.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                sharePlaying.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entry that matches the current modes each time the menu opens; any repeat
     * mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem menuItem1 = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL  ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem1 != null) {
                    menuItem1.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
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
                MenuItem menuItem1 = subMenu.findItem(menuItemId);
                if (menuItem1 != null) {
                    menuItem1.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The shuffle cases leave handled false, so the super call also runs and its result is
     * returned for them.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The scroll position is saved before expanding, so updateListView can restore it when
            // the expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                String eventName = buildEventName();
                String activityTitle = getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat changes need a loaded playlist; without one the item goes on to super.
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            // Example: a service track with now-playing text "A - B" and web URI u gives
            // listening_to("A - B") + " " + u; a now-playing text equal to no_track leaves just u.
            // Without a service track the playlist's current item is described, and with nothing
            // at all the app name is used.
            case R.id.share:
                String message = "";
                if(audioService != null && audioService.hasTrack() == true){
                    String status = audioService.getNowPlayingText();
                    if(status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))){
                        message = getString(R.string.listening_to, status);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if(item2 != null && item2.hasWebUri() == true){
                        if(message.length() > 0){
                            message = message + " ";
                        }
                        message = message + item2.uri;
                    }
                }else if(currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1){
                    message = describeNowPlaying(currentPlaylist.getCurrentItem());
                }
                if(message.length() == 0){
                    message = getString(R.string.listening_to, AppInfo.getAppName(this, unknownTrackId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(shareIntent);
                handled = true;
                break;

            // Only the service can stop; without it the item still counts as handled.
            case R.id.stop:
                if(audioService != null){
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                break;

        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * True when the service's playlist is the same playlist as this activity's, whether it is
     * playing, paused or stopped. Transport buttons, the service receiver and the progress display
     * all depend on this check.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The group id names the action and the item id carries the list index, which
     * onContextItemSelected reads back. Nothing is added for an invalid index, and the ringtone
     * entry also needs a phone radio.
     */
    @Override
    public final void createContextMenu(ContextMenu menu, int selectedIndex) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(selectedIndex)) {
            AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
            if (audioItem != null) {
                String title = audioItem.title;
                menu.setHeaderTitle(title);
                menu.add(6, selectedIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasPhoneRadio()) {
                menu.add(1, selectedIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(2, selectedIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(3, selectedIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, selectedIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches by group id; the item id is the list index placed there by createContextMenu, and
     * -1 goes straight to super. Every handled group returns true, even when its preconditions
     * fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        final int selectedIndex = menuItem.getItemId();
        if (selectedIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // Stores the item and shows the progress dialog; onPrepareDialog for id 3 starts the
            // fetch.
            case 6:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
                    if (audioItem != null) {
                        gettingTrackInfo = audioItem;
                        showDialog(3);
                    }
                }
                return true;

            // Setting a sound needs the write-settings right first and then storage permission;
            // each step remembers the group and index so the flow can resume when the system
            // returns.
            case 1:
                if (allowRingtone) {
                    if(canWriteSettings()){
                        ensureStorageAndSet(1, selectedIndex);
                    }else{
                        requestWriteSettingsPermission(1, selectedIndex);
                    }
                }
                return true;

            case 2:
                if (allowNotificationSound) {
                    if(canWriteSettings()){
                        ensureStorageAndSet(2, selectedIndex);
                    }else{
                        requestWriteSettingsPermission(2, selectedIndex);
                    }
                }
                return true;

            case 3:
                if (allowAlarmSound) {
                    if(canWriteSettings()){
                        ensureStorageAndSet(3, selectedIndex);
                    }else{
                        requestWriteSettingsPermission(3, selectedIndex);
                    }
                }
                return true;

            // Shares one row's description; a missing playlist or item shows an error toast
            // instead.
            case 4: {
                Intent shareIntent = null;
                if (allowShare) {
                    if (currentPlaylist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return true;
                    } else {
                        AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
                        String message;
                        if (audioItem != null) {
                            message = describeNowPlaying(audioItem);
                            if(message.length() == 0){
                                message = getString(R.string.listening_to, AppInfo.getAppName(this, unknownTrackId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    return true;
                }
                if (shareIntent != null) { startActivity(shareIntent); }
                return true;
            }

            // Downloads the item and plays it afterwards: a PLAY intent for this index and
            // playlist is wrapped in a PendingIntent and given to the cache service, directly when
            // bound or inside a DOWNLOAD intent otherwise. Live streams and items that are not
            // downloadable are skipped.
            case 11: {
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // A fresh request code per PendingIntent keeps Android from matching an
                        // earlier one with an equal intent, so each download keeps its own play
                        // request.
                        int notificationId = IdGenerator.next();
                        Playlist thisPlaylist = currentPlaylist;
                        String title = audioItem.title;
                        final Intent service = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);
                        service.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", selectedIndex);
                        service.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if(thisPlaylist != null){
                            service.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", thisPlaylist.id);
                        }
                        service.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608749576_aa9dffb107_PlaylistManager.getActionPrefix());
                        if(title != null && !title.isEmpty()){
                            service.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audioplayer_1608749576_aa9dffb107_PlaylistManager.createLoadIntent(this, "Audioplayer_1608749576_aa9dffb107_playlist.json");
                        service.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        final PendingIntent intent = PendingIntent.getService(this, notificationId, service, 0);
                        if (intent != null) {
                            if(audioCacheService != null){
                                audioCacheService.startDownload(audioItem.uri, false, true, intent);
                            }else{
                                final Intent serviceIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", intent);
                                startService(serviceIntent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                        }else{
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            }

            // Queues a download without autoplay, for the same kinds of items as group 11.
            case 12: {
                if (currentPlaylist == null) {
                    return true;
                }
                AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
                    return true;
                }
                if(audioCacheService != null){
                    audioCacheService.queueDownload(audioItem.uri);
                }else{
                    final Intent serviceIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                    serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                }
                return true;
            }

            // Cancelling needs the bound cache service; there is no intent fallback here.
            case 13: {
                if (currentPlaylist == null || audioCacheService == null) {
                    return true;
                }
                AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
                if (audioItem == null) {
                    return true;
                }
                audioCacheService.cancelDownload(audioItem.uri);
                return true;
            }

            // Both groups start the selected row the same way a list click does.
            case 14:
                playTrack(selectedIndex);
                buildEventName();
                getActivityTitleForAnalytics();
                return true;

            case 15:
                playTrack(selectedIndex);
                buildEventName();
                getActivityTitleForAnalytics();
                return true;

            // Pause and stop act only when the selected row is the current track of the playlist
            // the service holds.
            case 16:
                if (audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(selectedIndex)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;

            case 17:
                if (audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(selectedIndex)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;

            // For the service's current track, playback is sought to 0 and the stored progress
            // reset when the cache service is bound; for any other row only the stored progress is
            // reset. The list is redrawn when something changed.
            case 18:
                if (audioService != null && currentPlaylist != null) {
                    boolean changed = false;
                    boolean currentTrack = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrackSelected = currentPlaylist.isCurrentIndex(selectedIndex);
                    if (currentTrack && currentTrackSelected) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(currentPlaylist.getUri(selectedIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress2(currentPlaylist.getUri(selectedIndex), 0);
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

            // Deletes the cached copy through the bound service, or through a DELETE intent when
            // it is not bound.
            case 19: {
                if (currentPlaylist == null) {
                    return true;
                }
                AudioItem audioItem = currentPlaylist.getItem(selectedIndex);
                if (audioItem == null) {
                    return true;
                }
                if(audioCacheService != null){
                    audioCacheService.deleteCache(audioItem.uri);
                }else{
                    final Intent serviceIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                    startService(serviceIntent);
                }
                return true;
            }

            default:
                break;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Second step of setting a sound. With storage permission granted it sets the sound now and
     * clears the pending request; otherwise it asks for permission, with a rationale dialog first
     * when Android suggests one, using the group id as request code so onRequestPermissionsResult
     * can map the answer back.
     */
    private void ensureStorageAndSet(int groupId, int selectedIndex) {
        pendingRequestCode = groupId;
        pendingPosition = selectedIndex;
        // Any other result than PERMISSION_GRANTED means storage access is still missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE and -2 BUTTON_NEGATIVE; only
                            // the positive button requests permission, and any other answer drops
                            // the pending request.
                            case -1:
                                ActivityCompat.requestPermissions(Audioplayer_1608749576_aa9dffb107.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                return;
                            case -2:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, groupId);
            return;
        }
        switch (groupId) {
            case 1:
                setItemAsSound(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setItemAsSound(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setItemAsSound(selectedIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * One click listener serves both buttons and tells them apart by its which argument;
     * cancelling the dialog goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Request codes 1 to 3 are the group ids used by ensureStorageAndSet, and 0 is
     * PackageManager.PERMISSION_GRANTED. An empty result array, which Android delivers when the
     * request is interrupted, or a denial sets nothing; the pending request is cleared either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setItemAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * First step of setting a sound: a dialog explains the need and its positive button opens the
     * system write-settings screen for this package with request code 50, where onActivityResult
     * continues.
     */
    private void requestWriteSettingsPermission(int groupId, int selectedIndex){
        pendingRequestCode = groupId;
        pendingPosition = selectedIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -1:
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        startActivityForResult(intent, 50);
                        break;
                    case -2:
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        });
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M); on earlier versions the check counts
     * as passed.
     */
    private boolean canWriteSettings(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return Settings.System.canWrite(this);
        }else{
            return true;
        }
    }

    /**
     * The task and pending item are cleared at once, while the dialog work is posted to the
     * handler: the progress dialog is removed, the fields are filled, and the info dialog is shown
     * with its scroll reset.
     */
    void onTrackInfoLoaded(final AudioItem item, final TrackMetadata metadata) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog( 3 );
                    applyTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( 2 );
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * False for a null URI or for the last URI whose lookup failed, so onPrepareDialog skips the
     * lookup for it.
     */
    private boolean isNewHtml(String url) {
        return (url == null || url.equals(lastBadHtml)) ? false : true;
    }

    /**
     * Android creates each managed dialog once per id and reuses it; removeDialog(3) forces a new
     * progress dialog, and onPrepareDialog fills dialog 2 on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate( R.layout.audio_track_info, null);

                // OK and cancel both clear showingTrackInfo, so the scroll offset is no longer
                // saved and onPrepareDialog no longer fills the view.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait aborts the fetch and removes the dialog, so the next request
                // builds it afresh.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog( 3 );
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
     * For dialog 2 it fills the title, with a fallback text, and shows artist, album, year, stream
     * stats and description each with its heading and divider only when its text is non-empty. For
     * dialog 3 it starts the fetch that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id){
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll runs after the new text is laid out;
                                // ScrollView limits scrollTo to the content size, which is not
                                // known before layout.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                        break;
                    }
                    break;
                }
                break;
            case 3:
                // With no item an error toast appears; a live stream either looks up its stream
                // metadata or, after an earlier failure for that URI, shows the dialog with empty
                // metadata; an asset is read through a file descriptor; any other item is read
                // from its URI. Each fetch reports to a callback that removes this dialog.
                final AudioItem item = gettingTrackInfo;
                if (item == null) {
                    if (handler == null) {
                    } else {
                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Audioplayer_1608749576_aa9dffb107.this, R.string.error_no_track_selected, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        gettingTrackInfo = item;
                        MetadataFetchTask.TrackLookupListener callback = new TrackInfoMetadataFetchCallback(item);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(callback);
                        trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[]{item.uri});
                        break;
                    }
                    onTrackInfoLoaded(item, TrackMetadata.empty());
                    break;
                } else {
                    gettingTrackInfo = item;
                    TrackInfoCallback callback2 = new FileInfoCallback(item);
                    if (item.isAsset()) {
                        AssetFetchTask task = new AssetFetchTask(callback2);
                        trackInfoTask = task;
                        try {
                            String path = item.uri;
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
                            // or empty folder opens "a.mp3" as it is.
                            String audioFolder = (currentPlaylist != null) ? currentPlaylist.folder : null;
                            if (!(audioFolder == null || "".equals(audioFolder))) {
                                path = audioFolder + "/" + path;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            break;
                        } catch (IOException e2) {
                            // The fetch state is cleared and the failing URI appears in a toast,
                            // with a null URI shown as an empty string.
                            e2.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler == null) {
                                break;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String uri = item.uri;
                                    String[] extras = new String[1];
                                    extras[0] = uri != null ? uri : "";
                                    String msg = getString(R.string.error_could_not_open_path, extras);
                                    Toast.makeText(Audioplayer_1608749576_aa9dffb107.this, msg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        FileMetadataTask fileMetadataTask = new FileMetadataTask(callback2);
                        trackInfoTask = fileMetadataTask;
                        fileMetadataTask.execute( new String[]{item.uri});
                        break;
                    }
                }
                break;
            default :
                break;
        }
    }

    /**
     * Request code 50 returns from the write-settings screen. If the right is now granted and a
     * request is pending, the storage step runs next; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if(canWriteSettings()){
                if(pendingRequestCode != -1 && pendingPosition != -1){
                    ensureStorageAndSet(pendingRequestCode, pendingPosition);
                }
            }else{
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as having a radio; otherwise phone type 0,
     * PHONE_TYPE_NONE, means none.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        return tm.getPhoneType() != 0;
    }

    /**
     * Checks in order for mounted external storage, a playlist, a valid item, an item that is not
     * a live stream, and a phone radio when the type is ringtone, showing a toast for the first
     * check that fails. When all pass, SetRingtoneService receives the item, the playlist folder
     * and the RingtoneManager type.
     */
    private void setItemAsSound(int currentListIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem audioItem = currentPlaylist.isValidIndex(currentListIndex) ? currentPlaylist.getItem(currentListIndex) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", audioItem);
                        service.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                        service.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(service);
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Only the ringtone, notification and alarm types have a label; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Example: title "Song", album "LP", artist "Band", year "1999" give "Song (LP, Band, 1999)".
     * A web URI is appended after a space. With no title, only the URI is used.
     */
    private String describeNowPlaying(AudioItem track) {
        String status = "";
        if (track != null) {

            String title = track.title;
            if (title != null && title.length() > 0) {

                String album = track.album;
                // Holds the artist, which comes after the album inside the parentheses.
                String trackNumber = track.artist;
                String year = track.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasTrackNumber = trackNumber != null && trackNumber.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Example: title "Song" with only year "2001" gives "Song (2001)"; with album "LP"
                // and year "2001" but no artist it gives "Song (LP, 2001)".
                if (hasAlbum || hasTrackNumber || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasTrackNumber) {
                            title = title + ", " + trackNumber;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasTrackNumber) {
                        title = title + trackNumber;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }

                if (track.hasWebUri()) {
                    if (title.length() > 0) {
                        status = title + " ";
                    }
                    status = status + track.uri;
                }else{
                    status = title;
                }
            } else {
                String url = track.uri;
                if (url != null && url.length() > 0) { status = track.uri; }
            }
        }
        // Every result, even an empty status, passes through the listening_to format string.
        return getString(R.string.listening_to, status);
    }

    /**
     * Play hands the activity's playlist to the service and starts its current index, falling back
     * to index 0 when there is no list; pause and stop only forward their action to the service.
     */
    @Override
    public void onClick(View view) {
        if(view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if(audioService != null){
                audioService.setPlaylist(currentPlaylist);
                audioService.trackIndex = 0;
                Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioServiceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                audioServiceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                startService(audioServiceIntent);
                String eventName = buildEventName();
                String activityTitle = getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if(audioService != null){
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if(audioService != null){
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // While the service holds this playlist the step goes to the service; otherwise only
            // the list's current index moves and the rows are redrawn to show it.
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (currentPlaylist != null) {
                currentPlaylist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (currentPlaylist != null) {
                currentPlaylist.next(AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, each with a toast.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                setShuffleMode( ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode( ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
            // toast.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode( RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    return;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; before that it only sets
     * startProgressWhenReady so onCreateOptionsMenu can start the animation.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
            return;
        }
        startProgressWhenReady = true;
    }

    /**
     * Also clears the deferred request, so a later menu build does not start the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * With no service, or a service holding another playlist, the controls are reset to the idle
     * state. Otherwise the seek bar is scaled to the duration, a position or duration of -1 shows
     * "0:00", the title is set only when needed, and progressUpdater is scheduled while playing.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            seekBar.setEnabled(true);

            if(audioService.hasTrack()){
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only when the view was dropped, nothing is stored, or it
                // still shows no_track, so text set by a later broadcast is kept.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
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
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }else{
                seekBar.setProgress(0);
            }

            // Drags by the user seek the service only while it holds this playlist, but the time
            // label follows the drag either way.
            seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }
                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) { }
            });

            updatePlayButtons(audioService.isPlaying());

        }
    }

    /**
     * Reposts itself every 1000 ms while the service plays; the chain ends when playback stops,
     * audioService is null, or onStop has cleared seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime( TimeFormatter.format(position) );
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Asks the PlaylistManager to load the saved JSON playlist with the given max age in
     * milliseconds; the reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
     * start an expansion.
     */
    private void requestPlaylistLoad(long forceLoadIfOlderThanMillis) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.LOAD", null, this, Audioplayer_1608749576_aa9dffb107_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749576_aa9dffb107_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", forceLoadIfOlderThanMillis);
        startService(intent);
    }

    /**
     * The playlist goes through the manager's static current-playlist slot before the SAVE action
     * starts, since the intent carries only the filename.
     */
    private void requestPlaylistSave() {
        Intent i = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.action.SAVE", null, this, Audioplayer_1608749576_aa9dffb107_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608749576_aa9dffb107_playlist.json");
        Audioplayer_1608749576_aa9dffb107_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(i);
    }

    /**
     * Shows exactly one of play and pause; pause only when the flag says playing and the service
     * holds this playlist.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean serviceIsPlaying = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if(serviceIsPlaying){
                playButton.setVisibility(View.GONE);
            }else{
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if(serviceIsPlaying){
                pauseButton.setVisibility(View.VISIBLE);
            }else{
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The active color marks shuffle on; SEQUENTIAL and any other mode reset the icon and use the
     * inactive color.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton indicator_shuffle = findViewById(R.id.indicator_shuffle);
        if (indicator_shuffle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator_shuffle.setImageDrawable(getResources().getDrawable( R.drawable.ic_shuffle_black_24dp) );
                    indicator_shuffle.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator_shuffle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator_shuffle.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp) );
                    indicator_shuffle.setColorFilter( inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * ONE_TRACK gets the repeat-one icon, ONE_TRACK and ALL_TRACKS end up tinted with the active
     * color, and OFF or any other mode uses the inactive color.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView indicator_repeat = findViewById(R.id.indicator_repeat);
        if (indicator_repeat != null) {
            switch (repeatMode) {
                case OFF:
                    indicator_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator_repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator_repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator_repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator_repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator_repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator_repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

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

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is stored even without a view, so the text still reaches the saved state.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
            return;
        }
    }

    /**
     * Stops the blink and leaves the label visible; nothing happens before the label has been
     * looked up.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * The running track-info fetch; the progress dialog's cancel and onDestroy cancel it, and the
     * callbacks clear it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Receives stream metadata for one item. A null result, and any error routed here as null,
     * records the URI in lastBadHtml before the dialog is shown.
     */
    private final class TrackInfoMetadataFetchCallback implements MetadataFetchTask.TrackLookupListener {
        private final AudioItem item;

        TrackInfoMetadataFetchCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onResult(final TrackMetadata metadata) {
            if (metadata == null) {
                lastBadHtml = item.uri;
            }
            onTrackInfoLoaded(item, metadata);
        }

        @Override
        public void onError(String url, int code) {
            onResult(null);
        }
    }

    /**
     * Receives file tags for one item. Missing tags become an empty TrackInfo, the values are
     * copied to finals before posting, the title falls back to the item's own, and the stream
     * section is emptied so it stays hidden.
     */
    private final class FileInfoCallback implements TrackInfoCallback {
        private final AudioItem item;

        FileInfoCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            final TrackInfo tags = trackInfo != null ? trackInfo : new TrackInfo();
            final String title = tags.title, album = tags.album, artist = tags.artist, year = tags.year;
            trackInfoTask = null;
            gettingTrackInfo = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog( 3 );
                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                    trackInfoAlbum = album;
                    trackInfoArtist = artist;
                    trackInfoYear = year;
                    trackInfoShoutcast = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( 2 );
                }
            });
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { }
    }

    /**
     * False without a bound cache service or with a null or empty name; otherwise it checks
     * whether the file at the service's path exists.
     */
    boolean isCachedFile(String downloadDetail) {
        return (audioCacheService == null || downloadDetail == null || downloadDetail.length() <= 0) ? false : new File(audioCacheService.getFilePath(downloadDetail)).exists();
    }

    /**
     * Reconciles cache states with the files on disk and with playback, in the background. The
     * activity field must be set before execute, since doInBackground reads everything through it,
     * and hasChange decides whether onPostExecute redraws the list.
     */
    final class CacheUpdateTask extends AsyncTask<Object, Object, Boolean> {
        Audioplayer_1608749576_aa9dffb107 activity;

        @Override
        protected final void onCancelled() { }

        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist playlist = activity.currentPlaylist;
            boolean hasChange = false;
            if (playlist != null && activity.audioCacheService != null) {
                // Files count as present only on Wi-Fi, and queued downloads are restarted only
                // with a network connection.
                boolean useCache = NetworkUtils.isWifiConnected();
                boolean queue = NetworkUtils.isConnected();
                if (activity.audioService != null) {
                    boolean currentTrack = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service holds another playlist, an empty item is compared instead
                    // of its current item, and currentTrack is false in the checks below.
                    AudioItem playingItem = currentTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.currentPlaylist.getItem(i);
                        if (audioItem != null) {
                            String downloadDetail = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameTrack(playingItem);
                            if (activity.audioCacheService.isDownloaded(downloadDetail)) {
                                CacheItem audioCacheItem = activity.audioCacheService.getItem(downloadDetail);
                                // Example: a pinned item whose file is gone, or whose
                                // cache cannot be read, is unpinned. An item in state DOWNLOADED
                                // but not pinned is pinned if its file exists, and reset to NONE
                                // otherwise.
                                if (audioCacheItem.pinned) {
                                    boolean isPresent = useCache && activity.isCachedFile(audioCacheItem.fileName);
                                    if (!isPresent) {
                                        activity.audioCacheService.setPinned(downloadDetail, false);
                                        hasChange = true;
                                    }
                                } else if (audioCacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useCache && activity.isCachedFile(audioCacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(downloadDetail, true);
                                    } else {
                                        activity.audioCacheService.setStatus(downloadDetail, CacheItem.CacheState.NONE);
                                    }
                                    hasChange = true;
                                }
                                CacheItem.CacheState state = audioCacheItem.state;
                                // QUEUED items go to the download queue again; PLAYING or
                                // STREAMING items that are not the service's current track become
                                // STOPPED.
                                if (queue && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!currentTrack || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(downloadDetail, CacheItem.CacheState.STOPPED);
                                    hasChange = true;
                                }
                            }
                            // The service's current track becomes STREAMING or PLAYING while
                            // playing and PAUSED while paused; when neither applies its state is
                            // left as it is.
                            if (currentTrack && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(downloadDetail, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(downloadDetail, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(downloadDetail, CacheItem.CacheState.PAUSED);
                                }
                                hasChange = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pinned and downloaded states are reconciled.
                    int count = activity.currentPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.currentPlaylist.getItem(i);
                        if (audioItem != null) {
                            String downloadDetail = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(downloadDetail)) {
                                CacheItem audioCacheItem = activity.audioCacheService.getItem(downloadDetail);
                                if (audioCacheItem.pinned) {
                                    if (useCache && activity.isCachedFile(audioCacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPinned(downloadDetail, false);
                                } else {
                                    if (audioCacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (useCache && activity.isCachedFile(audioCacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(downloadDetail, true);
                                    } else {
                                        activity.audioCacheService.setStatus(downloadDetail, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasChange = true;
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            return hasChange;
        }

        /**
         * The list is redrawn only when the task was not cancelled and something changed.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result.booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Example: item title "Radio" and song title "Tune" give "Radio", two line separators, then
     * "Tune". Artist, album and year are always cleared so their sections hide; null or empty
     * metadata leaves just the item title and an empty stats text.
     */
    private void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata == null || metadata == TrackMetadata.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0){
                trackInfoTitle = item.title + newLine + newLine + metadata.getSongTitle();
            }else{
                trackInfoTitle = item.title;
            }
            // Non-zero status is reported as online. Each statistic goes on its own line.
            trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                newLine +
                getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)}) +
                newLine +
                getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.peakListeners)}) +
                newLine +
                getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.maxListeners)}) +
                newLine +
                getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.bitrate)});
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Aligns a freshly loaded playlist with what the service plays, then hands it to the service.
     * If the service holds a different playlist, nothing is handed over. If it holds the same
     * playlist but not an equal object, the loaded list's index moves to the playing item when the
     * service's own index does not match it. The list also takes the service's playback state.
     */
    private void applyServicePlaylist(Playlist servicePlaylist) {
        if (audioService != null && servicePlaylist != null) {
            Playlist relevantServicePlaylist = audioService.getPlaylist();
            if (relevantServicePlaylist != null) {
                Playlist.prepare();
                if (!relevantServicePlaylist.equals(currentPlaylist)) {
                    if (!relevantServicePlaylist.isSamePlaylist(servicePlaylist)) {
                        return;
                    }

                    // same playlist as service
                    int servicePlaylistIndex = relevantServicePlaylist.getCurrentIndex();
                    // Example: the service's list is on index 4 but the playing item sits at 7 in
                    // the loaded list; the search finds 7 by item or by URI, while -1 or any
                    // invalid index leaves the loaded list's index unchanged.
                    if (servicePlaylistIndex == -1 || !AudioItem.areSameTrack(relevantServicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        // does not match track playing
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            servicePlaylistIndex = servicePlaylist.indexOf(audioItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = servicePlaylist.indexOfUri( audioItem.uri );
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // only select the index if it points to a valid item
                    if (servicePlaylist.isValidIndex( servicePlaylistIndex )) {
                        servicePlaylist.setCurrentIndex( servicePlaylistIndex );
                    }
                }
                servicePlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(servicePlaylist);
            audioService.trackIndex = 0;
        }
    }

    private void updateIndicators() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Every action is ignored unless the service holds this playlist. A STATE_CHANGED extra must
     * name a PlaybackState constant, since valueOf throws otherwise.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                String audioState = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(audioState)) {
                    // Preparing already shows the pause button and resets the time display.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        stopBlink();
                        // A stopped service blanks the title unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) { setTrackTitle(""); }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                    return;
                }
                return;
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while the service is stopped any other text blanks
                // the title unless no_track is already shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
                return;
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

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
     * currentTrack is computed against the old list first: it is true when the service exists and
     * holds no playlist or the same one. The stored modes are then applied to the loaded list
     * before it goes to the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean currentTrack = true;
                if (audioService == null) {
                    currentTrack = false;
                } else if (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist)) {
                    currentTrack = false;
                }
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1608749576_aa9dffb107_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    applyServicePlaylist(currentPlaylist);
                    updateListView();
                    updateIndicators();
                    // A loaded list is saved again; the expansion branch skips this because its
                    // request already asked the manager to save afterwards.
                    requestPlaylistSave();
                    if(currentTrack == true){
                        audioService.setPlaylist(currentPlaylist);
                        audioService.trackIndex = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == PlaybackState.Paused) {
                        startBlink();
                    }
                }
                return;
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved playlist to load, the list is built by expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean currentTrack = true;
                if (audioService == null) {
                    currentTrack = false;
                } else if (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist)) {
                    currentTrack = false;
                }
                RepeatMode playerMode = getRepeatMode();
                ShuffleMode listMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1608749576_aa9dffb107_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    currentPlaylist = loadedPlaylist;
                    currentPlaylist.repeatMode = playerMode;
                    currentPlaylist.shuffleMode = listMode;
                    applyServicePlaylist(currentPlaylist);
                    updateListView();
                    updateIndicators();
                    if(currentTrack == true){
                        audioService.setPlaylist(currentPlaylist);
                        audioService.trackIndex = 0;
                    }
                }
                // The animation stops even when no playlist came back.
                stopRefreshAnimation();
                return;
            } else if (!"com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749576_aa9dffb107.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        // Only an expansion error stops the refresh animation; a null status is
                        // ignored.
                        switch (PlaylistStatus.valueOf(status)) {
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
    }


}
