/*
 * Runs an audio playlist screen: it builds or loads a playlist, lists it in a RecyclerView, and
 * sends play, pause, stop, seek, next and previous requests to a bound AudioService by starting it
 * with action intents. onStart binds the playback and cache services and registers three local
 * broadcast receivers, and onStop releases all of them, so the service fields and receivers are
 * live only between those two calls. When the track arrays need expanding, a separate playlist
 * manager service loads, expands and saves the list in the background and answers with PLAYLIST_*
 * broadcasts, which replace the playlist field, sync it into the playback service and refresh the
 * adapter. Shuffle and repeat modes persist in a private preferences file. The context menu routes
 * track actions by group id to system sounds (behind write-settings and storage permission
 * checks), sharing, cache downloads and a track-info dialog filled by a background metadata task.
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
 * Implements the adapter's two callback interfaces, so row taps arrive in onItemClick and
 * long-press menus are built by createContextMenu, with the list position as the only key between
 * adapter and activity.
 */
public class Audioplayer_1608749161_bc34d0f852 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuCreator {

    /**
     * Preferences file holding REPEAT_MODE and PLAYLIST_MODE. The list scroll position is stored
     * through getPreferences instead, which is a separate per-activity file, so the two sets of
     * keys never mix.
     */
    private static final String PREF_FILE_NAME = "com.ixlerel.dev17714.app1085604.AudioActivity";
    /**
     * Single playlist file name shared by the load, save and expand requests to the playlist
     * manager and by the reload PendingIntent built for download-then-play, so all of them read
     * and write the same saved list.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1608749161_bc34d0f852_playlist.json";
    /**
     * Cache index file that the cache service loads as soon as it connects, after switching its
     * current file.
     */
    private static final String CACHE_FILENAME = "Audioplayer_1608749161_bc34d0f852_cache.dat";

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog: 2 displays the
     * gathered track info, 3 is the wait dialog whose prepare step starts the fetch.
     */
    private static final int DIALOG_TRACK_INFO_2 = 2;
    private static final int DIALOG_TRACK_INFO_WAIT = 3;

    private static boolean defaultFlag = true;
    /**
     * Shared settings helper whose only shown use is deciding whether the parent screen is
     * reachable.
     */
    private static AndromoActivity.AndromoSettings helper = new AndromoActivity.AndromoSettings();

    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private Playlist playlist;
    /**
     * True when the playlist is expandable, which keeps the refresh menu item; survives recreation
     * under the NeedRefreshAction key.
     */
    private boolean refreshPending;
    /**
     * Set when a refresh animation was requested before the menu item existed, so
     * onCreateOptionsMenu starts the animation once the item is inflated; saved as
     * StartProgressWhenActionReady.
     */
    private boolean progressWhenReady;

    /**
     * Whether the track arrays must be expanded through the playlist manager; when false the
     * playlist is built directly from resources in onCreate.
     */
    private boolean playlistExpandable;

    /**
     * Re-read from podcast preferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton, pauseButton;
    private SeekBar seekBar;
    /**
     * -1 means not yet resolved; onCreate fills it from AppInfo.getNameResId and the share code
     * passes it to AppInfo.getAppName for the fallback text.
     */
    int accentColor = -1;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Sound type of a pending set-sound request (1 ringtone, 2 notification, 3 alarm) or -1; it
     * also serves as the runtime permission request code, so onRequestPermissionsResult can tell
     * which sound to set.
     */
    private int pendingPermRequest = -1;
    /**
     * List position of the item whose sound is pending, or -1. It is set and cleared together with
     * pendingPermRequest; onActivityResult continues only when both differ from -1.
     */
    private int pendingPermType = -1;
    /**
     * Starting tint for play, pause, prev, next and time labels; applyColors replaces it when a
     * color is passed or the toolbar theme attribute resolves, and otherwise this initial value
     * stays.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for inactive shuffle and repeat indicators; applyColors starts it equal to primaryColor
     * and replaces it from the toolbar theme when one resolves.
     */
    private int secondaryColor = -536870913;
    /**
     * Background color of the controls bar, taken from the toolbar swatch when it is not -1.
     */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; saved as StatusText
     * and compared with the no_track string to decide whether the title may be overwritten.
     */
    private String statusText;

    private ActionController trackInfoConnection;
    private CacheStatusTask cacheTask;

    private Toast toast = null;

    /**
     * Set only by the service connection callbacks; true means audioService was delivered through
     * the binder.
     */
    private boolean serviceBound = false;
    /**
     * Set whenever bindService is called for the audio service, so onStart does not bind twice
     * while a connection is pending and onStop still unbinds a bind whose callback never arrived.
     */
    private boolean bindRequested = false;

    private boolean autoPlayPending;
    private boolean configRetained;

    /**
     * These four flags gate both the entries added in createContextMenu and their handling in
     * onContextItemSelected, so turning one off hides the entry and ignores a stale selection.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    /**
     * Gates the share entry of the long-press menu; the toolbar share item is gated separately by
     * shareMenuEnabled.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the paused-time blink; false means the next tick hides the current time label.
     */
    private boolean titleBlinkOn = false;
    /**
     * Holds bindService's return value first, then tracks the connection callbacks, so a bind that
     * failed is neither unbound in onStop nor skipped in the next onStart.
     */
    private boolean cacheBound;
    /**
     * Created on the activity's thread, so the Runnables posted from background metadata callbacks
     * run on the UI thread where dialogs and fields may be touched.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * Track to start from the AutoPlayTrack intent extra, -1 for none; consumed and reset by
     * whichever comes first of the service connection or updateAdapter once both service and
     * playlist exist.
     */
    private int autoPlayTrack = -1;

    /**
     * True while the track-info dialog is open; the dialog's OK and cancel handlers clear it, and
     * onSaveInstanceState stores it so the dialog's state survives recreation.
     */
    boolean showingTrackInfo;
    View trackInfoView;
    /**
     * Vertical scroll of the track-info ScrollView, captured on save and reapplied by a posted
     * scrollTo when the dialog is prepared again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    /**
     * The trackInfo strings hold the prepared dialog content; an empty or null value hides that
     * section in onPrepareDialog.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a fetch is in progress, and it is saved as
     * a Parcelable so a recreated activity can restart the fetch.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, kept so the wait dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Stream uri whose status lookup last failed; isNewMetadata compares against it to skip
     * repeated fetches. It is volatile so a write from another thread is seen by the UI thread's
     * check.
     */
    volatile String lastBadHtml;

    /**
     * Refresh menu item whose action view shows the refresh animation; null when the item was
     * removed or the menu is not built yet.
     */
    MenuItem refreshMenuItem;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder exposes the service through serviceRef, whose get can return null, so
            // each later use checks audioService first.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // The playback UI is refreshed before the playlist sync below, using whatever playlist
            // the service held at connection time.
            refreshPlaybackUi();

            // A paused service playing this list restarts the blinking time label that onStop
            // turned off.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                blinkCurrentTime();
            }

            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                // Three outcomes: the service holds an equal non-empty list, which is adopted so
                // both sides share one object and its position; the service holds no list or an
                // empty one, so it is given ours; or it holds a different non-empty list, which is
                // left playing untouched.
                if (p != null && p.size() != 0) {
                    if (playlist.isSamePlaylist(p)) {
                        playlist = p;
                        // Every time the service's list is handed over or adopted, trackIndex is
                        // reset to 0 and auto-resume is turned off; the same pair follows each
                        // setPlaylist call in this activity.
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);

                        // The adapter may still show the activity's former playlist object, so it
                        // is pointed at the adopted one to keep rows and playback state in step.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                }
                // An intent-requested track takes priority over autoPlayPending; both are cleared
                // so the start happens once and updateAdapter does not repeat it.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Indicators are updated after the sync because getShuffleMode and getRepeatMode may
            // fall back to the playlist or service values.
            updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its last reference, which is why
            // playTrack can still reach it and rebind with its intent.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The cache service is switched to its current file before loading this screen's cache
            // file, an order the connection always keeps.
            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile(CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Dropping cacheBound means onStop will not unbind again and the next onStart binds
            // afresh.
            cacheBound = false;
            trackInfoConnection = null;
        }
    };

    // Toggles the current time label while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Does nothing until setCurrentTime or refreshPlaybackUi has looked up the time label.
            if (currentTimeView != null) {
                if (titleBlinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Example: the first tick hides the label and sets the flag, the second shows it
                // and clears it, so the label alternates each blinker period.
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    /**
     * Refreshes seek bar and time label and posts itself again after 1000 ms while the service
     * reports playing; once playback stops, or onStop nulls seekBar, the chain ends on the next
     * tick.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    // A position of -1 from the service means no position is known, so the label
                    // shows 0:00 instead of a formatted value.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared settings helper for the "material" key.
        return helper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // getEventAction and the analytics overrides describe this screen as "Audio" with the
        // resource title.
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1608749161_bc34d0f852_activity_title);
    }

    @Override
    protected void setContentView() {
        // Sets the layout that holds the controls stub, the recycler and the content ad slot.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate inflates the controls stub before any button lookup, because play, pause, prev,
        // next and the indicators live in the inflated layout; it then restores saved state and
        // either builds the playlist directly or asks the playlist manager to load it.
        super.onCreate(savedInstanceState);

        // Get a LocalBroadcastManager instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608749161_bc34d0f852_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is filled with music_controls at runtime; if inflation yields nothing, the
            // stub is hidden so it takes no space.
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout root.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The null checks let fields that were already found be reused; setTrackTitle and
        // updatePlayPauseButtons use the same lazy lookup.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Every control routes to onClick, which dispatches on the view id.
        ImageButton prev = (ImageButton) this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) this.findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }

        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        // improve performance if the RecyclerView size does not change
        this.recyclerView.setHasFixedSize(true);
        // A vertical LinearLayoutManager is stored in a field because saveListPosition and
        // restoreListPosition read and set its first visible position.
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // -1 is the unset marker, so this lookup runs only when no value has been set.
        if (this.accentColor == -1) {
            this.accentColor = AppInfo.getNameResId(this);
        }

        boolean detailShowing;

        // detailShowing becomes true when the info dialog was open or a fetch was under way; it
        // only affects the max age used for the playlist load below.
        if (savedInstanceState != null) {
            detailShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = detailShowing;
            // These keys must match the ones written in onSaveInstanceState exactly, including
            // LastBad7Html, or the values come back null.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                detailShowing = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the last title text so the bar shows it before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            detailShowing = false;
        }

        // Get the Intent that started this activity and extract the AutoPlayTrack extra
        Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on a fresh start, so rotating the screen does not
        // replay the track.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;

        // When the manager is not already loading or expanding, the screen decides how to get its
        // list; otherwise it waits for the manager's broadcast and only restores the flags and
        // animation.
        if (!Audioplayer_1608749161_bc34d0f852_PlaylistManager.isLoadingOrExpanding(this))
        {
            // isExpandable checks the track type and file arrays; a true result routes loading
            // through the manager and enables the refresh item.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749161_bc34d0f852_track_types, R.array.Audioplayer_1608749161_bc34d0f852_track_files);
            if (this.playlistExpandable) {
                this.refreshPending = true;
                // Example: a fresh start with no dialog asks for a saved list no older than
                // 86400000 ms; a restore with the info dialog open or loading passes 0 instead.
                loadPlaylist(!showingTrackInfo && !detailShowing ? 86400000L : 0L); // 24 hrs
            } else {
                // Load the playlist immediately
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // This name and id must match the ones used in expandPlaylist so that isSamePlaylist
                // treats both builds as the same list.
                expander.name = "Audioplayer_1608749161_bc34d0f852/playlist_8";
                // addTracks reads the file, title, description and type arrays in one step; mode
                // and id are set on the returned expander before build so the list starts with the
                // saved shuffle and repeat choices.
                Playlist.PlaylistExpander loaded = expander.addTracks(this, R.array.Audioplayer_1608749161_bc34d0f852_track_files, R.array.Audioplayer_1608749161_bc34d0f852_track_titles, R.array.Audioplayer_1608749161_bc34d0f852_track_descriptions, R.array.Audioplayer_1608749161_bc34d0f852_track_types);
                loaded.buildMode = Playlist.BuildMode.AUTOMATIC;
                loaded.shuffleMode = this.getShuffleMode();
                loaded.repeatMode = this.getRepeatMode();
                // The class name serves as the playlist id, the same id expandPlaylist gives, so
                // both build paths yield lists the service treats as this screen's.
                loaded.id = this.getClass().getName();
                this.playlist = loaded.build();
                updateAdapter();
            }
        }
        else
        {
            if (savedInstanceState == null) {
                // On a fresh start during a manager operation both flags come from the resources;
                // after recreation they were already restored from the bundle.
                this.refreshPending = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608749161_bc34d0f852_track_types, R.array.Audioplayer_1608749161_bc34d0f852_track_files);
            }
            // If an expand is running, the animation is requested now; with no menu yet it is
            // deferred through progressWhenReady.
            if (Audioplayer_1608749161_bc34d0f852_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // volume
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

        // Check the screen orientation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The current display rotation is captured once at creation.
            this.displayRotation = display.getRotation();
        }

        // -1 asks applyColors to derive the primary color from the toolbar theme.
        this.applyColors(-1);
    }

    /**
     * A color of -1 means take the primary color from the toolbar theme, any other value is used
     * directly. The secondary color starts equal to the primary and is replaced by the theme's
     * secondary color when the theme resolves. Playback buttons and time and title labels get the
     * primary tint; shuffle and repeat get the secondary, which updateShuffleIndicator and
     * updateRepeatIndicator may later override for an active mode.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            // A theme id of 0 means the attribute did not resolve, leaving primaryColor at its
            // previous value.
            if (theme != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            this.primaryColor = color;
        }
        this.secondaryColor = this.primaryColor;
        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), this.primaryColor);
        }

        // Play
        ImageView playView = (ImageView) this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Pause
        ImageView pauseView = (ImageView) this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Title
        TextView titleTextView = (TextView) this.findViewById(R.id.track_title);
        if (titleTextView != null) {
            titleTextView.setTextColor(this.primaryColor);
        }

        // Current time
        TextView currentTimeTextView = (TextView) this.findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(this.primaryColor);
        }

        // Previous
        ImageView previousView = (ImageView) this.findViewById(R.id.prev);
        if (previousView != null) {
            previousView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Next
        ImageView nextView = (ImageView) this.findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle
        ImageView shuffleView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Repeat
        ImageView repeatView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Total time
        TextView totalTimeTextView = (TextView) this.findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(this.primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int primaryDark, int titleColor) {
        // A primaryDark of -1 leaves the controls background unchanged, but the tint pass below
        // still runs.
        if (primaryDark != -1) {
            this.controlsColor = primaryDark;
            LinearLayout controlsView = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(this.controlsColor);
            }
        }

        // A titleColor of -1 makes applyColors fall back to the toolbar theme.
        this.applyColors(titleColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private static String getEventAction() {
        // Returns "audio_event"; callers in this class discard the value.
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        // onStart binds the two services and registers the three local receivers, each guarded so
        // a repeated start does not duplicate them, then redraws the playback controls.
        super.onStart();

        // get last player state
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Starting the bind marks it requested at once, so a second onStart before the connection
        // callback does not bind again.
        if (!this.serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action and PLAYER_TYPE 0 travel in the bind intent; BIND_AUTO_CREATE
            // creates the service if it is not running.
            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            // Set the player type
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            // Now, bind to the service
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            // Storing bindService's result means a failed bind is retried at the next onStart and
            // not unbound in onStop.
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Restrict the receiver to messages with our action.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate a new AudioServiceReceiver object
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {

            // Ringtone service results are delivered through a separate receiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate a new SetRingtoneReceiver object
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {

            // Restrict the receiver to messages with our action.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate a new PlaylistManagerReceiver object
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Draws controls from current state even before the service connects; with no service it
        // shows the idle no-track state.
        this.refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are re-fetched on restart: an EXPANDED status triggers a fresh
        // expand, a SAVED status a load with a 24-hour limit, and other statuses do nothing.
        if (this.playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status = Audioplayer_1608749161_bc34d0f852_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 24 hrs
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
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        // The scroll position and current track are written on every pause, so they survive even
        // if the process is later killed.
        super.onPause();

        // Save list position and player state
        this.saveListPosition();

        // Cleared on every pause; onRetainCustomNonConfigurationInstance sets it again when the
        // pause is part of a configuration change.
        this.configRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        // onStop saves the playlist if no manager save or expand is running, cancels the cache
        // task, unbinds both services and unregisters every receiver, then returns the time label
        // to a steady visible state.
        super.onStop();

        // Skipping the save while the manager is saving or expanding keeps this request from
        // overlapping a write the manager is already making.
        if (this.playlistExpandable && !Audioplayer_1608749161_bc34d0f852_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbinding when either flag is set also releases a bind whose connection callback never
        // arrived.
        if (serviceBound || bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }

        if (this.audioServiceReceiver != null) {
            // Unregister Receiver
            broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            // Unregister Receiver
            broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            // Unregister Receiver
            broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Nulling seekBar stops progressRunnable at its next tick, and nulling titleView forces a
        // fresh lookup and title refresh on the next refreshPlaybackUi.
        this.titleView = null;
        this.seekBar = null;
        if (this.blinker != null) {
            this.blinker.stop();
        }
        // The time label is left visible so a blink phase does not leave it hidden while stopped.
        if (this.currentTimeView != null) {
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
        // Collapses the refresh action view and clears the deferred-start flag.
        this.stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // The metadata task is cancelled before super.onDestroy so its callbacks do not open
        // dialogs on a finishing activity.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration-change teardown; onPause clears the flag again.
        this.configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here is read back in onCreate; the scroll offset is saved only when
        // the info dialog is open and its view exists, otherwise onCreate reads the default 0.
        super.onSaveInstanceState(outState);

        if (this.pendingItem != null) {
            // The in-flight item is stored only when a fetch is running, so onCreate can restore
            // it and the managed wait dialog's prepare step can start the fetch again.
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollableView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollableView != null) {
                // The scroll offset is read from the live view at save time, because it changes
                // without any callback into this class.
                this.trackInfoScrollY = scrollableView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.refreshPending);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Seeds the manager with an empty current playlist carrying this screen's name, id and modes,
     * then starts the EXPAND action with the four track array ids and the playlist file.
     * SAVE_AFTER_EXPANDING asks the manager to save the result, and the outcome returns as
     * PLAYLIST_EXPANDED or an ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1608749161_bc34d0f852_PlaylistManager.class);

        // create the "current" playlist object
        Playlist.PlaylistExpander initial = new Playlist.PlaylistExpander(this);
        initial.name = "Audioplayer_1608749161_bc34d0f852/playlist_8";
        initial.buildMode = Playlist.BuildMode.AUTOMATIC;
        initial.shuffleMode = this.getShuffleMode();
        initial.repeatMode = this.getRepeatMode();
        initial.id = this.getClass().getName();
        Audioplayer_1608749161_bc34d0f852_PlaylistManager.setCurrentPlaylist(initial.build());

        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608749161_bc34d0f852_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608749161_bc34d0f852_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608749161_bc34d0f852_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608749161_bc34d0f852_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);

        // The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops
        // it.
        this.startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position. If the service and playlist both exist, a pending autoplay is
     * carried out here.
     */
    private void updateAdapter() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            // The activity is passed three times as context, item click listener and context menu
            // creator.
            RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1608749161_bc34d0f852);
            this.recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListPosition();

        if (this.playlist != null && audioService != null) {
            boolean sameList;
            if (this.autoPlayTrack >= 0) {
                sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: a stopped service plays the requested track; a service paused on
                // another list switches to it; a service paused on this same list keeps its pause
                // and position. In every case the request is consumed.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
                this.autoPlayPending = false;
            } else {
                if (this.autoPlayPending) {
                    sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                        this.playTrack(0);
                    }
                    this.autoPlayPending = false;
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions such as RecyclerView.NO_POSITION are ignored.
        if (position < 0) {
            return;
        }

        this.playTrack(position);

        getEventAction();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Moves the local cursor, then hands the whole playlist to the service and starts the play
     * action with TRACK_INDEX. The item is looked up through the adapter, so a position the
     * adapter cannot resolve, or a missing service, leaves playback alone after the cursor move.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.trackIndex = 0;
            this.audioService.setAutoResume(false);

            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
            startService(intent);

            // Nulling titleView makes the next refreshPlaybackUi re-find the view and replace the
            // title with the service's now-playing text.
            this.titleView = null;

            // Reached after a disconnect, when audioService still holds its old reference; the
            // play intent doubles as the bind intent and the UI refreshes in the connection
            // callback.
            if (!serviceBound) {
                bindRequested = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private SharedPreferences getPrefs()
    {
        // Private mode keeps the mode preferences readable only by this app.
        return this.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the local playlist and the indicator, then stores its enum
     * name under REPEAT_MODE with a synchronous commit. A null or empty toast message shows
     * nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIndicator(repeatMode);

        // Save selected repeat mode.
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Shuffling the local list reorders it in place. The service's list gets the mode too but is
     * reshuffled only when hasSameOrder reports it differs from ours, so a list already in
     * matching order is not shuffled a second time.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = this.audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        // The indicator uses the primary tint for SHUFFLE and the secondary tint otherwise.
        this.updateShuffleIndicator(shuffleMode);

        // Save selected shuffle mode
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * The saved preference wins. getSavedRepeatMode returns null only when getPrefs does, because
     * the stored value defaults to OFF, so the playlist and service fallbacks apply only without a
     * preferences object.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the stored default and final fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = this.getPrefs();
        // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name, so
        // only names written by setRepeatMode should appear under REPEAT_MODE.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = this.getPrefs();
        // Same rule for PLAYLIST_MODE: only ShuffleMode names written by setPlaylistMode parse.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Reads listIndex from the activity's own preferences, defaulting to 0, and scrolls so that
     * row is shown.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, mapping RecyclerView.NO_POSITION to 0, plus the
     * playlist's state name and current index. Calls before the layout manager exists do nothing.
     */
    private void saveListPosition() {
        if (this.layoutManager == null) {
            return;
        }

        int temp = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        final int listIndex = temp == RecyclerView.NO_POSITION ? 0 : temp;
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);

                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.state.name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the toolbar menu: share shown as an always-visible icon when enabled, refresh
        // kept only while refreshPending, and a refresh animation started here if it was requested
        // before the menu existed.
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (this.shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.refreshPending) {
            // The kept item is stored so startRefreshAnimation and stopRefreshAnimation can expand
            // and collapse its action view.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shuffle Mode Menu
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        // Marks the checked radio items from the current modes: SEQUENTIAL checks shuffle off and
        // any other mode checks shuffle on.
        if (shuffleModeMenu != null) {
            SubMenu submenu = shuffleModeMenu.getSubMenu();
            if (submenu != null) {
                int itemId = (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem defaultChoice = submenu.findItem(itemId);
                if (defaultChoice != null) {
                    defaultChoice.setChecked(true);
                }
            }
        }

        // Repeat Mode Menu
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu submenu = repeatModeMenu.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                // Example: ONE_TRACK checks repeat_mode_single, ALL_TRACKS checks repeat_mode_all,
                // and OFF keeps the default repeat_mode_off.
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem defaultChoice = submenu.findItem(itemId);
                if (defaultChoice != null) {
                    defaultChoice.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only when service and playlist exist and the service holds an equal playlist, whatever
     * its playback state; next, previous, the seek bar and the receiver all depend on this check.
     */
    private boolean isPlayingThisPlaylist() {
        if (audioService == null) {
            return false;
        }
        if (playlist == null) {
            return false;
        }
        Playlist serviceList = this.audioService.getPlaylist();
        return playlist.isSamePlaylist(serviceList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean consumed = false;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                // This item only shows a toast and does not scroll the list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.refresh:
                // Save the current list position so we have the same position after updating the list
                this.saveListPosition();
                // Refresh the playlist
                this.expandPlaylist();
                getEventAction();
                this.getActivityTitleForAnalytics();
                consumed = true;
                break;
            case R.id.repeat_mode_all:
                // Without a playlist the repeat choice is not consumed and falls through to super.
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.share: {
                // Share text prefers the service when it has a track: listening_to with the
                // now-playing title unless that equals no_track, followed by a space and the
                // item's web uri. Without a service track it formats the playlist's current item,
                // and an empty result becomes listening_to with the app name.
                String nowPlaying = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackTitle = this.audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                        nowPlaying = this.getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item1 = this.audioService.getCurrentItem();
                    if (item1 != null && item1.hasWebUri()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = this.buildNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.accentColor));
                }
                // A plain-text ACTION_SEND lets the user pick the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                consumed = true;
            } break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop: {
                if (this.audioService != null) {
                    // Stop goes to the service as a started intent, so it works even when the bind
                    // has dropped but the reference remains.
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                consumed = true;
            } break;
            default:
                break;
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    public final void createContextMenu(ContextMenu menu, int position) {
        // Invalid positions or a missing playlist leave the menu empty.
        if (this.playlist == null ||
                !this.playlist.isValidIndex(position)) return;

        // Menu group ids: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
        AudioItem item = this.playlist.getItem(position);
        // A null item at a valid index still gets a generic header and the sound and share
        // entries, just without track info.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs a telephony-capable device, the same check setSystemSound
        // repeats.
        if (this.ringtoneEnabled && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the list position and the group id selects the action. Any menu entry for
        // groups 11 to 19 must also use the position as its id, because createContextMenu only adds
        // groups 1 to 4 and 6.
        int position = item.getItemId();
        // A -1 id is not one of this menu's entries and goes straight to super.
        if (position != -1)
        {
            int groupId = item.getGroupId();
            if (groupId != 6)
            {
                AudioItem audioItem;
                boolean playing;
                switch (groupId)
                {
                    case 1:
                    {
                        // When settings are writable the request goes straight to the storage
                        // permission check; otherwise the write-settings dialog runs first and
                        // onActivityResult continues. The break inside the if leaves the switch.
                        if (this.ringtoneEnabled) {
                            if (this.canWriteSettings()) {
                                this.ensureStoragePermission(1, position);
                                break;
                            }
                            this.ensureWriteSettings(1, position);
                        }
                    } break;
                    case 2:
                    {
                        if (this.notificationEnabled) {
                            if (this.canWriteSettings()) {
                                this.ensureStoragePermission(2, position);
                                break;
                            }
                            this.ensureWriteSettings(2, position);
                        }
                    } break;
                    case 3:
                    {
                        if (this.alarmEnabled) {
                            if (this.canWriteSettings()) {
                                this.ensureStoragePermission(3, position);
                                break;
                            }
                            this.ensureWriteSettings(3, position);
                        }
                    } break;
                    case 4:
                    {
                        if (this.shareEnabled) {
                            // Shares the selected row rather than the playing track; an empty text
                            // falls back to listening_to with the app name.
                            Intent intent = null;
                            if (this.playlist != null) {
                                AudioItem item1 = this.playlist.getItem(position);
                                if (item1 != null) {
                                    String text = this.buildNowPlayingText(item1);
                                    String nowPlaying = text.length() == 0
                                            ? this.getString(R.string.listening_to, AppInfo.getAppName(this, this.accentColor)) : text;
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                this.startActivity(intent);
                            }
                        }
                    } break;
                    case 11:
                    {
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(position);
                            // Only downloadable items that are not live streams can be downloaded;
                            // other items are ignored silently.
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // A fresh request code keeps this PendingIntent from matching and
                                // replacing an earlier one for another track, since PendingIntents
                                // with equal intents and request codes are shared.
                                int id = IdGenerator.next();

                                // Create the Intent
                                Playlist currentPlaylist = this.playlist;
                                String title = audioItem.title;
                                // The PLAY intent the cache fires after the download carries the
                                // track index, player type, playlist id, manager prefix and title
                                // so the service can find the track without this activity.
                                Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);

                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", currentPlaylist.id);
                                }

                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608749161_bc34d0f852_PlaylistManager.getActionPrefix());

                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                                }

                                // Intent used to reload the playlist while the service runs.
                                Intent load = Audioplayer_1608749161_bc34d0f852_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                                // The nested reload intent gets its own request code from
                                // IdGenerator.next for the same reason as the outer one.
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), load, 0));

                                // Create the pending Intent
                                PendingIntent pendingIntent = PendingIntent.getService(this, id, intent, 0);
                                if (pendingIntent != null) {
                                    // A bound cache service starts the download directly;
                                    // otherwise a DOWNLOAD intent carries the uri, autoplay flag
                                    // and play intent to a newly started cache service.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        Intent download = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        download.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                        download.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                        download.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(download);
                                    }

                                    getEventAction();
                                    this.getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } break;
                    case 12:
                    {
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(position);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Queue download and allow it to start later when the active download completes.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.queueDownload(audioItem.uri);
                                } else {
                                    Intent download = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                    download.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                                    startService(download);
                                }
                            }
                        }
                    } break;
                    case 13:
                    {
                        // Cancelling needs the bound cache service; otherwise the selection does
                        // nothing.
                        if (this.playlist != null && this.audioCacheService != null) {
                            audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                this.audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    } break;
                    case 14:
                    {
                        // Groups 14 and 15 both start the selected track, the same as tapping the
                        // row.
                        this.playTrack(position);

                        getEventAction();
                        this.getActivityTitleForAnalytics();
                    } break;
                    case 15:
                    {
                        this.playTrack(position);

                        getEventAction();
                        this.getActivityTitleForAnalytics();
                    } break;
                    case 16:
                    {
                        // Pause is sent only when the service plays this playlist and the selected
                        // row is its current track, so pausing a different row does nothing.
                        playing = this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if (playing) {
                            this.audioService.trackIndex = 0;
                            this.audioService.setAutoResume(false);
                            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    } break;
                    case 17:
                    {
                        // Stop follows the same rule as pause: only the current track of this
                        // playlist.
                        playing = this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if (playing) {
                            this.audioService.trackIndex = 0;
                            this.audioService.setAutoResume(false);
                            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    } break;
                    case 18:
                    {
                        if (this.audioService != null && this.playlist != null) {
                            boolean changed = false;
                            // For the current track the service seeks to 0 and the cached progress
                            // for the uri is reset; for another track only the cached progress is
                            // reset, which needs the cache service. Rows are redrawn only if one
                            // of these ran.
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                                this.audioService.trackIndex = 0;
                                this.audioService.setAutoResume(false);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setProgress2(playlist.getUri(position), 0);
                                }
                                changed = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress2(playlist.getUri(position), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } break;
                    case 19:
                    {
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                // Deletion goes to the bound service directly, or through a DELETE
                                // intent when unbound.
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.deleteCache(audioItem.uri);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                }
                            }
                        }
                    } break;
                    default:
                        return super.onContextItemSelected(item);
                }
            }
            else if (this.playlist != null)
            {
                // Group 6 records the item and shows the wait dialog; its onPrepareDialog starts
                // the metadata fetch.
                AudioItem audioItem = this.playlist.getItem(position);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    showDialog(DIALOG_TRACK_INFO_WAIT);
                }
            }
            // Any handled group or track-info selection reports the event as consumed, while
            // unknown groups were already passed to super.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Checks the storage permission before setting a system sound.
     * @param requestCode The type of set sound request.
     * @param position The position of the selected item.
     */
    private void ensureStoragePermission(int requestCode, int position)
    {
        // The pair is recorded first because the rationale dialog, the permission result and the
        // settings result all read it later instead of receiving the values.
        this.pendingPermRequest = requestCode;
        this.pendingPermType = position;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // When Android says a rationale should be shown, the confirm dialog explains the
            // request and only its OK button asks for the permission; cancel, back or any other
            // button clears the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                // Provide an educational UI
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int button)
                    {
                        switch (button) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermRequest = -1;
                                pendingPermType = -1;
                            } return;
                            // The stored pendingPermRequest becomes the request code, so
                            // onRequestPermissionsResult sees 1, 2 or 3.
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Request the permission.
                                ActivityCompat.requestPermissions(Audioplayer_1608749161_bc34d0f852.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermRequest);
                            } return;
                            default: {
                                pendingPermRequest = -1;
                                pendingPermType = -1;
                            } return;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermRequest = -1;
                        pendingPermType = -1;
                    }
                });
                return;
            }
            // Request the permission.
            // The result is returned via onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestCode);
            return;
        }

        // We already have the write external storage permission so continue setting the sound...
        switch (requestCode) {
            case 1: {
                this.setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
            } break;
            case 2: {
                this.setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
            } break;
            case 3: {
                this.setSystemSound(position, RingtoneManager.TYPE_ALARM);
            } break;
            default:
                break;
        }

        this.pendingPermRequest = -1;
        this.pendingPermType = -1;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        // One listener serves both buttons and tells them apart by the button constant; the cancel
        // listener covers back and outside taps.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Process the system response to permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] data, int[] result)
    {
        // Example: code 2 with a granted result sets the item at pendingPermType as notification
        // sound. An empty result array counts as denied, and the pending pair is cleared for every
        // code, including ones passed to super.
        switch (requestCode)
        {
            case 1: {
                // If the request is cancelled, the result arrays are empty.
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSystemSound(this.pendingPermType, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case 2: {
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSystemSound(this.pendingPermType, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case 3: {
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setSystemSound(this.pendingPermType, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, data, result);
                break;
        }

        this.pendingPermRequest = -1;
        this.pendingPermType = -1;
    }

    /**
     * Asks the user to allow modifying system settings.
     * @param requestCode The type of set sound request.
     * @param position The position of the selected item.
     */
    private void ensureWriteSettings(int requestCode, int position)
    {
        // Records the pending pair so onActivityResult, after the system settings screen returns,
        // can continue to the storage check.
        this.pendingPermRequest = requestCode;
        this.pendingPermType = position;

        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int button)
            {
                switch (button)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                    {
                        pendingPermRequest = -1;
                        pendingPermType = -1;
                    } return;
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        // Open the write settings screen
                        final int ACTION_REQUEST = 50;

                        // OK opens the system write-settings screen for this package; request code
                        // 50 is the value onActivityResult checks.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        Audioplayer_1608749161_bc34d0f852.this.startActivityForResult(intent, ACTION_REQUEST);
                    } return;
                    default:
                    {
                        pendingPermRequest = -1;
                        pendingPermType = -1;
                    } return;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermRequest = -1;
                pendingPermType = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists from API 23; earlier versions grant the permission at
        // install time, so true is returned.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Called with stream metadata; the fields are cleared on the caller's thread, while the dialog
     * work is posted to the UI-thread handler, which also fills the fields and opens the info
     * dialog.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata info) {
        trackInfoTask = null;
        pendingItem = null;

        if (this.handler != null) {
            this.handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(DIALOG_TRACK_INFO_WAIT);
                    setTrackInfo(audioItem, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_2);
                    isNewMetadata(audioItem.uri);
                }
            });
        }
    }

    /**
     * True for a non-null uri other than the last failed one. Example: if lastBadHtml equals the
     * stream's uri, onPrepareDialog skips the fetch and shows the info dialog with empty metadata.
     */
    private boolean isNewMetadata(String newHtml) {
        return newHtml != null && !newHtml.equals(this.lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and cached by the activity until removeDialog,
        // while onPrepareDialog runs before every show, so content is set in onPrepareDialog, not
        // here.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO_2: {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear showingTrackInfo so a later save does
                                // not record the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            } break;
            case DIALOG_TRACK_INFO_WAIT: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the wait dialog cancels the running task and removes the
                        // cached dialog so the next request builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_TRACK_INFO_WAIT);
                        }
                    }
                });
            } break;
            default: {
                dialog = super.onCreateDialog(id);
            } break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section (artist, album, year, server status, description) is shown with its heading
        // and divider only when its text is non-empty; the title falls back to the
        // track_has_no_title string.
        if (id == DIALOG_TRACK_INFO_2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
                    if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
                    if (artistView != null) {
                        artistView.setText(this.trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
                    if (artistLine != null) { artistLine.setVisibility(View.GONE); }
                    if (artistView != null) { artistView.setVisibility(View.GONE); }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
                    if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
                    if (albumView != null) {
                        albumView.setText(this.trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) { albumHeading.setVisibility(View.GONE); }
                    if (albumLine != null) { albumLine.setVisibility(View.GONE); }
                    if (albumView != null) { albumView.setVisibility(View.GONE); }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
                    if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
                    if (yearView != null) {
                        yearView.setText(this.trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) { yearHeading.setVisibility(View.GONE); }
                    if (yearLine != null) { yearLine.setVisibility(View.GONE); }
                    if (yearView != null) { yearView.setVisibility(View.GONE); }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.VISIBLE); }
                    if (shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
                    if (shoutcastView != null) {
                        shoutcastView.setText(this.trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.GONE); }
                    if (shoutcastLine != null) { shoutcastLine.setVisibility(View.GONE); }
                    if (shoutcastView != null) { shoutcastView.setVisibility(View.GONE); }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) { descriptionHeading.setVisibility(View.VISIBLE); }
                    if (descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
                    if (descriptionView != null) {
                        descriptionView.setText(this.trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // Restore the scroll position of the track info
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is applied in a posted Runnable so it runs after the
                            // dialog's layout; only the description branch restores it.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) { descriptionHeading.setVisibility(View.GONE); }
                    if (descriptionLine != null) { descriptionLine.setVisibility(View.GONE); }
                    if (descriptionView != null) { descriptionView.setVisibility(View.GONE); }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_WAIT) {
            // The wait dialog's prepare step starts the actual fetch. Streams read server
            // metadata, assets are opened through AssetFileDescriptor, and any other uri is read
            // as a file. A null pendingItem dismisses the dialog with the "unable to get track info"
            // message, posted so it runs after the show has finished.
            final AudioItem selectedItem = this.pendingItem;
            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    // A stream whose uri matches the last failed lookup skips the fetch and shows
                    // empty metadata straight away.
                    if (this.isNewMetadata(selectedItem.uri)) {
                        this.pendingItem = selectedItem;
                        // The screen's own lookup listener also records a stream whose status
                        // page failed in lastBadHtml.
                        MetadataFetchTask task = new MetadataFetchTask(new Audioplayer_1608749161_bc34d0f852_TrackLookupListener(this, selectedItem));
                        trackInfoTask = task;
                        // The listener receives the server metadata and, as the existing note
                        // says, may record a failed uri.
                        task.execute(new String[]{selectedItem.uri});
                        return;
                    }
                    this.showTrackInfo(selectedItem, TrackMetadata.empty());
                    return;
                }

                this.pendingItem = selectedItem;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        // Tags that can't be read come as null and show as none.
                        final TrackInfo tags = info != null ? info : new TrackInfo();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_TRACK_INFO_WAIT);
                                    trackInfoTitle = tags.title;
                                    trackInfoAlbum = tags.album;
                                    trackInfoArtist = tags.artist;
                                    trackInfoYear = tags.year;
                                    // Files and assets have no server status, so that section is
                                    // blanked and hidden; the description comes from the playlist
                                    // item, not the tags.
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = selectedItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO_2);
                                }
                            });
                        }
                    }
                };
                if (selectedItem.isAsset()) {
                    AssetFetchTask assetTask = new AssetFetchTask(listener);
                    trackInfoTask = assetTask;
                    try {
                        // The asset path includes the playlist folder, if any.
                        String fileName = selectedItem.uri;
                        String folder = (this.playlist != null) ? this.playlist.folder : null;
                        // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a null or
                        // empty folder leaves the uri unchanged.
                        String filePath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Audioplayer_1608749161_bc34d0f852_TrackInfoFailureRunnable(this));
                        }
                        return;
                    }
                }
                // Any item that is neither a stream nor an asset is read as a file path from its
                // uri.
                FileMetadataTask fileTask = new FileMetadataTask(listener);
                trackInfoTask = fileTask;
                fileTask.execute(new String[]{selectedItem.uri});
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Audioplayer_1608749161_bc34d0f852_TrackInfoFailureRunnable(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 50 is the settings request from ensureWriteSettings. If writing is now allowed and
        // a request is pending, the storage permission check follows; if not, the pending pair is
        // dropped. Every result is still passed to super.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermRequest != -1 && this.pendingPermType != -1) {
                    // Check the WRITE_EXTERNAL_STORAGE permission.
                    this.ensureStoragePermission(this.pendingPermRequest, this.pendingPermType);
                }
            } else {
                pendingPermRequest = -1;
                pendingPermType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
        // device without phone service.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * for ringtones a phone. The first failure shows a toast and stops. On success
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type, and
     * reports back through RINGTONE_SET or ERROR broadcasts.
     */
    private void setSystemSound(int position, int soundTypeId) {
        // Can only set if we can write to external storage
        if (!isStorageMounted()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getTypeLabel(soundTypeId)), Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // Get selected item
        AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getTypeLabel(soundTypeId)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!this.hasTelephony() && soundTypeId == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // Start the set ringtone service
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", soundTypeId);
        this.startService(intent);
    }

    /**
     * Maps the three RingtoneManager types to labels used in toasts; any other value throws
     * IllegalArgumentException, and the callers only pass those three.
     */
    private String getTypeLabel(int typeId) {
        switch (typeId) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
        }

        throw new IllegalArgumentException("Invalid type: " + typeId);
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year)" from the non-empty parts, appends a web uri after a
     * space, and falls back to the bare uri when the title is missing. Example: title "Song",
     * artist "A", no album, year "Y" gives "Song (A, Y)". The result is always passed through the
     * listening_to format.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean artistValid = artist != null && artist.length() > 0;
                boolean albumValid = album != null && album.length() > 0;
                boolean yearValid = year != null && year.length() > 0;

                if (artistValid || albumValid || yearValid) {
                    String additionalInfo = title + " (";
                    if (artistValid) {
                        additionalInfo = additionalInfo + artist;
                        if (albumValid) {
                            additionalInfo = additionalInfo + ", " + album;
                        }
                        if (yearValid) {
                            additionalInfo = additionalInfo + ", " + year;
                        }
                    } else if (albumValid) {
                        additionalInfo = additionalInfo + album;
                        if (yearValid) {
                            additionalInfo = additionalInfo + ", " + year;
                        }
                    } else if (yearValid) {
                        additionalInfo = additionalInfo + year;
                    }
                    title = additionalInfo + ")";
                }
                nowPlaying = title;
                if (item.hasWebUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " " + item.uri;
                    } else {
                        nowPlaying = nowPlaying + item.uri;
                    }
                }
            } else {
                // Use the uri if the title is missing
                if (item.uri != null && item.uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }

        return this.getString(R.string.listening_to, nowPlaying);
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();
            // Play hands the whole playlist to the service and starts at the playlist's current
            // index, or 0 with no playlist; nothing happens until the service reference exists.
            if (viewId == R.id.play)
            {
                // resume playing or play from start
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.trackIndex = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventAction();
                    this.getActivityTitleForAnalytics();
                }
            }
            else if (viewId == R.id.pause)
            {
                // pause playing
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop)
            {
                // stop playing
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // previous, if possible
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                // next, if possible
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle)
            {
                // Toggle the shuffle mode.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat)
            {
                // Get current repeat mode.
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                // Perform next action
                switch (repeatMode)
                {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    } break;
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    } break;
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    } break;
                    default:
                        break;
                }
            }
        }
    }

    private void startRefreshAnimation()
    {
        // With no menu item yet, the request is remembered in progressWhenReady and carried out by
        // onCreateOptionsMenu; with an item it starts now and the flag is cleared.
        if (this.refreshMenuItem != null) {
            // Start the animation
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // Stop the animation
        if (this.refreshMenuItem != null) {
            // Collapsing the action view ends the animation; the deferred flag is cleared even
            // when no item exists.
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressWhenReady = false;
    }

    private void refreshPlaybackUi() {
        // if the service exists and is playing, then update
        // the seekbar and title bar display
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // Live controls appear only while the service plays this playlist; otherwise the bar
            // is disabled, times read 0:00, the title becomes no_track, blinking stops and rows
            // are redrawn.
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The service title replaces the label only when the view was dropped, nothing
                    // was recorded yet or the label shows no_track; otherwise the text from
                    // NOW_PLAYING broadcasts stays.
                    if (this.titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int progress = this.audioService.getCurrentPosition();
                    if (progress != -1) {
                        this.seekBar.setProgress(progress);
                        this.setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    // The progress chain is started only while playing; progressRunnable then
                    // keeps rescheduling itself.
                    if (this.audioService.isPlaying()) {
                        seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                        // Only user drags seek, and only when the service plays this list; the
                        // time label shows the dragged value either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(position);
                            }

                            // Modify time label to show preview value
                            setCurrentTime(TimeFormatter.format(position));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // The button state comes from the service and is rechecked against this playlist
                // inside updatePlayPauseButtons.
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }

            // Nothing to do
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTime("0:00");
            this.setTotalTime("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.stopBlinking();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the manager to load the saved list if it is younger than the given age; the answer
     * comes as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSeconds) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.action.LOAD", null, this, Audioplayer_1608749161_bc34d0f852_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
        this.startService(intent);
    }

    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.action.SAVE", null, this, Audioplayer_1608749161_bc34d0f852_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The list must be handed to the manager before the SAVE intent starts, because the intent
        // carries only the file name.
        Audioplayer_1608749161_bc34d0f852_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // A playing flag counts only when the service is playing this screen's list.
        isPlaying = isPlaying && this.isPlayingThisPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            // Play and pause are mutually exclusive: exactly one is visible once both are found.
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // SHUFFLE keeps the current drawable and switches to the primary tint; SEQUENTIAL and
            // any other value reset the icon and use the secondary tint.
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                } break;
                case SHUFFLE: {
                    shuffleIndicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                } break;
                default: {
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                } break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // ONE_TRACK swaps to the repeat-one icon; OFF and the default use the plain icon with
            // the secondary tint, ALL_TRACKS the plain icon with the primary tint.
            switch (repeatMode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                } break;
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                } break;
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                } break;
                default: {
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                } break;
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused so quick taps replace its text instead of queueing a row of
            // messages.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void setTotalTime(String value) {
        // The label is looked up lazily and cached; a missing view makes the call a no-op.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(value);
        }
    }

    private void setCurrentTime(String value) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(value);
        }
    }

    private void setTrackTitle(String value) {
        // statusText is recorded before the view check, so the value survives even when no title
        // view exists yet.
        statusText = value;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(value);
        }
    }

    /**
     * Stops the blinker and leaves the current time visible.
     */
    private void stopBlinking() {
        // Does nothing until the time label has been looked up, since both fields must be
        // non-null.
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean cacheFileExists(String uri) {
        // False for an unbound cache service or a null or empty argument; otherwise the cache
        // service maps it to a path whose existence is checked on disk.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    private void setTrackInfo(AudioItem audioItem, TrackMetadata info) {
        // The empty sentinel is compared by reference; real metadata adds the song title after two
        // line separators and builds a five-line server status block. A status of 0 reads as
        // offline.
        if (info != null && info != TrackMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.title + newLine + newLine + info.getSongTitle();
            } else {
                trackInfoTitle = audioItem.title;
            }
            // Listener counts, peak, maximum and bitrate are filled into their resource strings
            // one per line.
            trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
                    getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
                    getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
                    getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        }
        // Stream info carries no tags, so artist, album and year are blanked and their sections
        // hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    private void resetProgress() {
        // Reuses or finds the seek bar, zeroes it and resets the time label.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    private void blinkCurrentTime() {
        // Starts the periodic blink Runnable; stopBlinking halts it.
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    /**
     * Gives the service a newly loaded list while keeping the playing track current. If the
     * service holds a different object than ours for the same playlist, its current index is
     * reused when it still points at the playing item; otherwise the item is searched in the new
     * list, first by item and then by uri. A service holding an unrelated playlist is left
     * unchanged.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                if (!serviceList.equals(this.playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = serviceList.getCurrentIndex();
                    // Example: the service index is 3 but the playing item now sits at 5 in the
                    // new list, so indexOf returns 5 and the new list becomes current at 5.
                    if (currentIndex == -1 || !AudioItem.areSameTrack(serviceList.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied so the new list reports playing, paused
                // or stopped like the old one.
                newPlaylist.state = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.trackIndex = 0;
        }
    }

    private void updateIndicators() {
        // Shows the effective modes, whose source is explained at getShuffleMode and
        // getRepeatMode.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Evaluated before the playlist field is replaced, so it compares against the old
                // list: true when the service has no list or was playing the old one, and only
                // then is the service given the new one.
                boolean serviceBusy = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Get playlist shuffle/repeat modes
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Retrieve the current playlist and re-assign shuffle/repeat modes
                Playlist mPlaylist = Audioplayer_1608749161_bc34d0f852_PlaylistManager.getCurrentPlaylist();
                if (mPlaylist != null) {
                    playlist = mPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    updateServicePlaylist(playlist);

                    // Update adapter
                    updateAdapter();

                    // Update indicators
                    updateIndicators();

                    // The loaded list is saved again so the file holds the modes just applied.
                    savePlaylistState();

                    if (serviceBusy) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    // After the swap the controls are redrawn and a paused service starts the
                    // blink again.
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        blinkCurrentTime();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved list the manager is asked to build one from the resources.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same update as for a loaded list, without the save, since the expand request
                // already asked the manager to save; the refresh animation stops even when no list
                // was returned.
                boolean serviceBusy = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Get playlist shuffle/repeat modes
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                // Retrieve the current playlist and re-assign shuffle/repeat modes
                Playlist mPlaylist = Audioplayer_1608749161_bc34d0f852_PlaylistManager.getCurrentPlaylist();
                if (mPlaylist != null) {
                    playlist = mPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    updateServicePlaylist(playlist);

                    // Now update adapter
                    updateAdapter();
                    // Update indicators
                    updateIndicators();

                    if (serviceBusy) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }

                stopRefreshAnimation();
                return;
            }
            // Only ERROR broadcasts are handled: the STATUS extra names a PlaylistStatus, and only
            // ERROR_EXPANDING stops the animation. valueOf throws for a name that is not a
            // PlaylistStatus.
            if (!"com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.Audioplayer_1608749161_bc34d0f852.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Updates the controls from the playback service's broadcasts; every broadcast is ignored
     * while the service plays a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name; valueOf throws on anything else,
                // including a missing extra.
                switch (AudioService.PlaybackState.valueOf(value)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Preparing already shows pause and a zeroed bar, so the controls react
                        // before playback begins.
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                    } break;
                    case Stopped:
                    {
                        resetProgress();

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // Stopping blanks the title unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    } break;
                    case Playing:
                    {
                        // A full refresh also reads the new duration and restarts the progress
                        // Runnable.
                        refreshPlaybackUi();

                        updatePlayPauseButtons(true);
                        stopBlinking();
                    } break;
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        // Paused keeps the current position on screen and blinks the time label.
                        blinkCurrentTime();
                    } break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so the playing row's marker follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra moves the bar to 0.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; a real title that arrives while the service is
                // stopped is blanked, matching the Stopped handling above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // Only ERROR broadcasts change anything: their message, if present, replaces the
            // title; TRACK_CHANGED has no effect here.
            if (!"com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /** Synchronizes the cache states of the playlist items with the player state. */
    final class CacheStatusTask extends AsyncTask {
        Audioplayer_1608749161_bc34d0f852 activity;

        /**
         * Rows are redrawn only when the background pass reported a change and the task was not
         * cancelled in the meantime.
         */
        @Override
        protected final void onPostExecute(Object o) {
            Boolean changed = (Boolean) o;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * A cached file is usable only on Wi-Fi, while queued downloads need any connection. Per
         * item: a pinned entry whose file is unusable is unpinned; a downloaded unpinned entry is
         * pinned if usable or reset to NONE; a queued entry is resubmitted when connected; a
         * PLAYING or STREAMING entry that is no longer current becomes STOPPED.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean canUseCache = NetworkUtils.isWifiConnected();
                boolean canDownload = NetworkUtils.isConnected();
                if (activity.audioService != null) {
                    boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // With another list playing, the empty item is used as current, so no row here
                    // counts as the current track.
                    AudioItem currentItem = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // Cancellation is checked on every iteration, so cancelling the task in onStop
                    // ends the pass early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.isSameTrack(currentItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (!(canUseCache && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setPinned(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (canUseCache && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setPinned(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                if (canDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!sameList || !isCurrent)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track of this list gets STREAMING or PLAYING from the
                            // service, PAUSED when paused, and is skipped when neither.
                            if (sameList && isCurrent) {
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
                    // Without a playback service only the pin reconciliation runs; entries that
                    // are neither pinned nor DOWNLOADED are skipped and do not count as changes.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    if (canUseCache && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPinned(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (canUseCache && activity.cacheFileExists(cacheItem.fileName)) {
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
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
