/*
 * Screen that lists one fixed set of audio tracks, plays them through a bound AudioService and
 * mirrors playback in a seek bar, play/pause buttons, time labels and a title line. onCreate
 * builds the playlist directly from resource arrays, unless the sources need expanding; in that
 * case the playlist manager service loads or expands it and its local broadcasts replace the
 * playlist and hand it to the audio service. onStart binds the audio and cache services and
 * registers three local receivers; onStop saves, unbinds and unregisters them again, so the two
 * calls must stay paired. Per-track context actions (share, track info dialog, setting a ringtone,
 * notification or alarm sound through a two-step permission flow, downloads) go to services.
 * Shuffle and repeat choices persist in a named preferences file; the list scroll position goes to
 * the activity's own preferences.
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
 * Serves as three listeners at once: clicks on the player buttons, and row clicks plus context
 * menu creation from PlaylistAdapter. refreshAdapter passes this activity for all three roles when
 * it first creates the adapter.
 */
public class Audioplayer_1608748277_fec77e6726 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {

    /**
     * The activity counts as a list screen and not a detail screen, and it shows a toolbar.
     */
    @Override protected boolean isDetailActivity() { return false; }
    @Override protected boolean isToolbarEnabled() { return true; }
    /**
     * Whether the parent screen can be reached is decided by the one static parentHelper that all
     * instances share, queried with the "material" key.
     */
    @Override protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    /**
     * @return names of the Activity's parent Activities
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activities are named by a string array resource, so they change without code
        // changes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Analytics tag (text description) for the Activity
     *
     * @return A string that identifies the Actvity's content.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        // Analytics use the same string resource as the toolbar title set in onCreate, so the two
        // always agree.
        return getString(R.string.Audioplayer_1608748277_fec77e6726_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * The body is empty and super is not called, so any superclass handling of the user leaving
     * the screen does not run for this activity.
     */
    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        // The base class calls this hook to install the layout; every findViewById in this file
        // relies on audio_main and the inflated music_controls layout.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the content view exists before any of the lookups below.
        super.onCreate(savedInstanceState);

        // Local broadcasts stay inside this process; the same manager instance is used to register
        // the receivers in onStart and to unregister them in onStop.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1608748277_fec77e6726_activity_title);

        // The control bar starts as a ViewStub and is replaced here by the music_controls layout,
        // before any of the buttons below are looked up.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the inflated layout's root declares, so the stub's own id is
            // not copied onto it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // attach our listeners
        if (playButton == null) {
            // Play and pause go into fields because updatePlayPauseButtons later toggles their
            // visibility; the other buttons only need a click listener, so locals are enough. Each
            // null check lets a layout leave a control out.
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

        final ImageButton shufledButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shufledButton != null) {
            shufledButton.setOnClickListener(this);
        }

        final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // There is no null check here, and refreshAdapter, playTrackAt and the receivers all call
        // recyclerView.getAdapter(), so the layout must contain the recycler view.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that adapter changes do not resize the view itself, so
        // notifyDataSetChanged does not trigger a relayout of the parent.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks appColor as unset; the value looked up here is later passed to
        // AppInfo.getAppName when share text falls back to naming the app.
        if (appColor == -1) {
            appColor = AppInfo.getNameResId(this);
        }

        boolean gettingTrackInfo = false;
        // Restores exactly the keys written in onSaveInstanceState; the key strings, including
        // "LastBad7Html", must match there character for character or the values read back as
        // null, false or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // The pending item is stored only while a track info fetch was running, so a non-null
            // value here means a fetch was under way when the activity was torn down.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingTrackItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // setTrackTitle also writes statusText back, so the restored text becomes the title
            // line again and later comparisons against the no_track placeholder keep working.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These flags are restored so the refresh action and its spinner come back as they
            // were, even while the manager is still busy and the branch below skips recomputing
            // them.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        // The AutoPlayTrack extra is read only on a fresh start; after recreation (for example a
        // rotation) the same intent is still attached, and reading it again would restart the
        // track. -1 means no track requested.
        if (intent != null && savedInstanceState == null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every creation; refreshAdapter and onServiceConnected start track 0 only
        // while this flag is set, and clear it once they do.
        autoPlayPending = false;

        // While PlaylistManager is idle there are two cases. If some source tracks need expanding,
        // the playlist comes from PlaylistManager. Otherwise it is built right here from the
        // resource arrays.
        if (!Audioplayer_1608748277_fec77e6726_PlaylistManager.isLoadingOrExpanding(this)) {
            // PlaylistManager idle
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608748277_fec77e6726_track_types, R.array.Audioplayer_1608748277_fec77e6726_track_files);

            // An expandable source cannot be built locally, so the saved playlist is requested
            // from the manager; its LOADED or NOT_LOADED broadcast later sets the playlist or
            // starts an expansion.
            if (playlistExpandable) {
                // only try to refresh source playlist if we have tracks in a playlist source
                needRefreshAction = true; // show refresh action

                // The value goes to the manager as MAX_AGE_MILLISECS: 0 while a track info dialog
                // was shown or being fetched, else 86400000 ms, which is 24 hours.
                loadPlaylistAfter((showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L);
            } else {
                // build the playlist directly from the source
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The name and id match the ones launchExpandPlaylist uses, so both paths build
                // the same playlist identity for isSamePlaylist checks against the service's list.
                expander.name = "Audioplayer_1608748277_fec77e6726/playlist_2";
                final Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1608748277_fec77e6726_track_files,
                        R.array.Audioplayer_1608748277_fec77e6726_track_titles,
                        R.array.Audioplayer_1608748277_fec77e6726_track_descriptions,
                        R.array.Audioplayer_1608748277_fec77e6726_track_types);
                // The modes come from getShuffleMode and getRepeatMode, which read the saved
                // preferences first; playlist is still null here, so on a missing preferences
                // object they fall back to the service or to SEQUENTIAL and OFF.
                tracks.buildMode = Playlist.BuildMode.AUTOMATIC;
                tracks.shuffleMode = this.getShuffleMode();
                tracks.repeatMode = this.getRepeatMode();
                tracks.id = this.getClass().getName();
                // Built synchronously, so refreshAdapter can create the adapter at once, without
                // waiting for a broadcast.
                playlist = tracks.build();

                refreshAdapter();
            }
        } else {

            // While the manager is busy, the flags are computed only on a fresh start; on
            // recreation they already came from the bundle above.
            if (savedInstanceState == null) {
                // only try to refresh source playlist if we have tracks in a playlist source
                needRefreshAction = Playlist.isExpandable(this, R.array.Audioplayer_1608748277_fec77e6726_track_types, R.array.Audioplayer_1608748277_fec77e6726_track_files);
                playlistExpandable = needRefreshAction;
            }

            // If the menu does not exist yet, startRefreshSpinner only sets progressWhenReady, and
            // onCreateOptionsMenu starts the spinner when the refresh item appears.
            if (Audioplayer_1608748277_fec77e6726_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // While this screen is in front, the hardware volume keys change the music stream that the
        // service plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation is recorded once, at creation; a null display leaves the field at
        // -1.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the primary color from the toolbar theme, because no
        // palette swatch exists yet.
        applyThemeColors(-1);
    }

    /**
     * colorPrimary -1 means "resolve from the toolbar theme attribute". If that attribute is 0,
     * primaryColor keeps its previous value, which starts at the field's initial color.
     * secondaryColor equals primary unless the themed context supplies its own derived value.
     * Play, pause, prev, next and the text views get primary; shuffle and repeat get secondary
     * whatever their mode, so the indicator update methods must run afterwards to show an active
     * mode again.
     */
    private void applyThemeColors(int colorPrimary) {
        if (colorPrimary == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                colorPrimary = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.primaryColor = colorPrimary;
            }
        } else {
            this.primaryColor = colorPrimary;
        }

        // Secondary defaults to primary and is replaced only when a toolbar theme exists to derive
        // it from.
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        // Each view is looked up again, because this runs both at creation and whenever
        // onToolbarSwatchReady delivers a color; a missing view is skipped.
        ImageView pv = (ImageView) findViewById(R.id.play);
        if (pv != null) {
            pv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        pv = (ImageView) findViewById(R.id.pause);
        if (pv != null) {
            pv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }

        pv = (ImageView) findViewById(R.id.prev);
        if (pv != null) {
            pv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        pv = (ImageView) findViewById(R.id.next);
        if (pv != null) {
            pv.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        pv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (pv != null) {
            pv.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        pv = (ImageView) findViewById(R.id.indicator_repeat);
        if (pv != null) {
            pv.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
    }

    /**
     * Background color of the control bar, taken from the toolbar swatch; it keeps its default
     * when the swatch reports -1.
     */
    private int controlsColor;

    /**
     * color -1 means no swatch was found, so the bar background is left alone; colorPrimary goes
     * to applyThemeColors either way, where -1 again means "use the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int color, int colorPrimary) {
        if (color != -1) {
            controlsColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColors(colorPrimary);
    }

    /**
     * Lowercases the type label and appends a suffix, which gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Called when the Activity is visible to the user.
     */
    @Override
    public void onStart() {
        // playerSource is read on every start, so a player type changed in preferences elsewhere
        // is picked up when the screen returns.
        super.onStart();

        playerSource = PodcastPreferences.getPlayerType(this);

        // serviceBinding is set before bindService so that a second onStart, or playTrackAt, does
        // not bind again while the first bind is still running; onStop clears both flags.
        if (!serviceBound && !serviceBinding) {
            // Bind to AudioService
            serviceBinding = true;
            // The START action and player type 0 go with the bind intent; BIND_AUTO_CREATE creates
            // the service if it is not running.
            final Intent audioIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);

            bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheBound takes bindService's return value, so it is true once the bind request is
        // accepted, before onServiceConnected sets it again; onStop uses it to decide whether to
        // unbind.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // nulls the field, so one start/stop pair registers it exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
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

        // Listens for the ringtone service's success and error broadcasts while the screen is
        // visible.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Covers every manager result: LOADED and EXPANDED replace the playlist, NOT_LOADED starts
        // an expansion, and ERROR can stop the spinner.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // audioService is cleared only in onDestroy, so after a stop and start this uses the
        // reference from the earlier binding; before the first connection it takes the disabled
        // branch and shows no_track.
        refreshSeekBarState();
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed when the screen comes back; a playlist built
        // from resources does not change between visits.
        super.onRestart();

        // check to see if we need to refresh a source playlist
        if (playlistExpandable) {
            AdManager.resume();

            // EXPANDED starts a new expansion, SAVED reloads the file with a 24-hour max age, and
            // any other status does nothing here.
            final PlaylistStatus status = Audioplayer_1608748277_fec77e6726_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                // source playlist expanded, launch async refresh
                launchExpandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistAfter(86400000L);
            }
        }
    }

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the Activity is no longer in the foreground.
     */
    @Override
    public void onPause() {
        // State is saved on pause, not on stop, so it is written even if the process is killed
        // while in the background.
        super.onPause();

        // Writes the first fully visible row and, when a playlist exists, its state and current
        // index to the activity's own preferences.
        savePlayerState();

        // Cleared on every pause and set again only by onRetainCustomNonConfigurationInstance,
        // which the framework calls when the activity is recreated for a configuration change.
        configRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Called when the Activity is no longer visible.
     */
    @Override
    public void onStop() {
        // Order on stop: save the playlist, stop the cache task, unbind both services, unregister
        // the receivers, drop cached views, stop the spinner.
        super.onStop();

        // An expandable playlist is saved when the screen leaves view, unless PlaylistManager is
        // saving or expanding it.
        if (playlistExpandable) {
            // The save is skipped while the manager is itself saving or expanding, so this request
            // does not overlap one the manager already has.
            if (!Audioplayer_1608748277_fec77e6726_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }

        // cancel active cache sync task
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from AudioService.
        if (serviceBound || serviceBinding) {
            // Unbinds once bindService was called, even if onServiceConnected has not run yet.
            // Both flags are reset so the next onStart binds again.
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // Unbinds the cache service only if the bind was accepted in onStart, because unbinding a
        // connection that was never bound throws.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        // Each receiver is unregistered and nulled, so the next onStart registers a new one.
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

        // Dropping these references makes setTrackTitle and refreshSeekBarState look the views up
        // again; a null trackTitleView also makes refreshSeekBarState reset the title from the
        // service.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh action view and clears progressWhenReady, so a pending spinner
        // request does not survive the stop.
        stopRefreshSpinner();
    }

    /**
     * Called when the activity is finishing or being torn down by the system.
     */
    @Override
    public void onDestroy() {
        // Cancels a running track info fetch so its result does not arrive on a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // On recreation the pending item has already been written to the bundle by
        // onSaveInstanceState, so clearing it here does not lose the fetch request.
        pendingTrackItem = null;

        audioService = null;

        // Stops the blinking current-time view so the timer stops firing for a destroyed screen.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        configRetained = true;

        // call super's method and return relayed results
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Called before the Activity is destroyed by the system.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Every value saved here is read back in onCreate under the same key.
        super.onSaveInstanceState(savedInstanceState);

        // Saved only when a fetch is pending; an absent key reads back as null, which onCreate
        // treats as "no fetch in progress".
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Scroll position is captured only while the info dialog shows; otherwise the key is
        // absent and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        // The dialog strings are kept even when no dialog is showing, so a dialog restored after
        // recreation can be filled again in onPrepareDialog.
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // Keeps a spinner request that is still waiting for the menu, plus the menu and expansion
        // flags, across recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // The last title text, so onCreate can show it again before the service reconnects.
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Set true by onServiceConnected, false by onServiceDisconnected and onStop.
     */
    private boolean serviceBound = false; // only bind once at start, unbind at stop
    /**
     * True from the bindService call until onStop; onServiceConnected does not clear it, so both
     * flags can be true at once.
     */
    private boolean serviceBinding = false;

    /**
     * True when the resource track types include sources that need expanding; it chooses manager
     * loading over a local build and makes onStop and onRestart save or refresh the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both a playlist and the service are available.
     */
    private boolean autoPlayPending;

    private boolean configRetained;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until the options menu has been created, and also when the refresh action was removed;
     * the spinner methods check it before touching the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * starts the spinner and clears the flag.
     */
    private boolean progressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    // track info dialog values
    boolean showingTrackInfo;
    /**
     * The list this screen shows; after onServiceConnected it can be the same object the service
     * holds, so index and mode changes reach both.
     */
    private Playlist playlist;
    private ActionController cacheBinding;

    /**
     * Feature switches for the context and options menus; onContextItemSelected checks them again
     * before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * When the service connects, the activity refreshes its views, starts the pause blink,
     * reconciles its playlist with the service's, runs any pending auto-play and repaints the mode
     * indicators.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The service comes from the ServiceBinder's serviceRef reference and is cast to
            // AudioService; if the reference gives null, the audioService checks below skip the
            // playlist work.
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            serviceBound = true;

            // set up initial view state
            refreshSeekBarState();

            // A paused track from this playlist makes the current time blink, as the Paused
            // broadcast would.
            if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // Three cases: the service holds this same non-empty playlist, so its instance is
            // adopted; the service holds nothing or an empty list, so ours is handed over; or it
            // holds another playlist, which is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();

                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    // Adopting the service's instance means both sides share one current index and
                    // one shuffle order, so the list shows what the service is actually playing.
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;

                        // trackIndex and auto-resume are cleared so the next play starts from
                        // the top and not from a stored position.
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    // The service gets our playlist without a play command, so nothing starts
                    // until a track is chosen or auto-play below runs.
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                }

                // The track index from the launch intent plays once and is then cleared, so a
                // later reconnection does not restart it.
                if (autoPlayIndex >= 0) {
                    playTrackAt(autoPlayIndex);

                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);

                    autoPlayPending = false;
                }
            }

            // The indicators are repainted from preferences after each connection, because
            // applyThemeColors may have left them in secondaryColor.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps the old reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * True while the cache service is bound; onStop checks it to decide whether to unbind.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * On each connection the cache service switches to the shared "audio_cache.dat" file and then
     * loads this screen's own cache file, in that order.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // Taken from the ServiceBinder reference, like the audio service; CacheSyncTask and
            // the download actions use the bound instance when it is set and fall back to service
            // intents otherwise.
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();

            cacheBound = true;

            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile("Audioplayer_1608748277_fec77e6726_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing cacheBound here means onStop will not try to unbind a connection the system
            // already dropped.
            cacheBound = false;
            cacheBinding = null;
        }
    };

    /**
     * Timer that makes the current time blink
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick shows the current-time view if blinkVisible is set and hides it otherwise,
        // then flips the flag, so it alternates visible and invisible until stopBlink makes it
        // visible again.
        @Override
        public void run() {
            // currentTimeView is set only after setCurrentTimeText has run once; before that each
            // tick does nothing.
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
     * Service that handles background audio playback.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Static, so every instance of this screen shares one settings helper.
     */
    private static AndromoActivity.AndromoSettings parentHelper = new AndromoActivity.AndromoSettings();
    /**
     * Set in onCreate and used by onStart and onStop, so it is never null while receivers are
     * registered or removed.
     */
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog, restored after layout in onPrepareDialog; it is reset to
     * 0 whenever new track info is loaded.
     */
    int trackInfoScrollY;

    /**
     * The dialog's text values, filled by startTrackInfoLoad, by the asset-failure fallback or by
     * the metadata callbacks; onPrepareDialog hides each row whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched; set from the context menu, used when the progress dialog
     * is prepared, and saved across recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The fetch task currently running, kept so the progress dialog's cancel and onDestroy can
     * stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against an item's URI by isHtmlChanged; volatile makes a write on one thread
     * visible to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * Background pass that brings the cache service's entries in line with the files on disk, the
     * network and what the audio service is playing; onPostExecute rebinds the list when anything
     * changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        Audioplayer_1608748277_fec77e6726 activity;

        /**
         * allowCache requires Wi-Fi and allowAuto any connection. Without a bound audio service
         * only the pinning rules run; with one, the queue and playback states are reconciled too.
         * The loop stops early on cancel and returns the partial itemChanged flag.
         */
        @Override
        protected final Boolean doInBackground(final Object[] params) {

            boolean itemChanged = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                // Wi-Fi alone keeps pinned files; on mobile data every pinned downloaded item is
                // unpinned.
                boolean allowCache = NetworkUtils.isWifiConnected();
                boolean allowAuto = NetworkUtils.isConnected();

                // With no audio service there is no current track to compare against, so this pass
                // checks only downloaded items and returns.
                if (activity.audioService == null) {
                    int len = activity.playlist.size();
                    for (int i = 0; i < len && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String path = track.uri;

                            // Rules for a downloaded item: pinned with no Wi-Fi, unpin; pinned on
                            // Wi-Fi but the file is missing, unpin; unpinned with state
                            // DOWNLOADED, pin if the file exists, else reset to NONE.
                            if (activity.audioCacheService.isDownloaded(path)) {
                                CacheItem item = activity.audioCacheService.getItem(path);
                                if (item.pinned) {

                                    // Example: on mobile data allowCache is false, so a pinned
                                    // item is unpinned without its file even being checked.
                                    if (!allowCache) {
                                        activity.audioCacheService.setPinned(path, false);
                                        itemChanged = true;
                                    } else {
                                        boolean fileExists = false;

                                        if (activity.audioCacheService != null) {
                                            if (item.fileName != null && item.fileName.length() > 0) {
                                                File file = new File(activity.audioCacheService.getFilePath(item.fileName));
                                                fileExists = file.exists();
                                            }
                                        }

                                        if (!fileExists) {
                                            activity.audioCacheService.setPinned(path, false);
                                            itemChanged = true;
                                        }
                                    }

                                } else {

                                    if (item.state == CacheItem.CacheState.DOWNLOADED) {

                                        boolean fileExists = false;

                                        // The file is checked only on Wi-Fi, so on mobile data
                                        // fileExists stays false and an unpinned DOWNLOADED item
                                        // is reset to NONE even if its file is present.
                                        if (allowCache) {
                                            if (activity.audioCacheService != null) {
                                                if (item.fileName != null && item.fileName.length() > 0) {
                                                    File file = new File(activity.audioCacheService.getFilePath(item.fileName));
                                                    fileExists = file.exists();
                                                }
                                            }
                                        }

                                        if (fileExists) {
                                            activity.audioCacheService.setPinned(path, true);
                                        } else {
                                            activity.audioCacheService.setStatus(path, CacheItem.CacheState.NONE);
                                        }
                                        itemChanged = true;
                                    }

                                }
                            }
                        }
                    }

                    // Leaves early here so the service-dependent steps below never run without a
                    // service.
                    return itemChanged;
                }

                // Only the service's own playlist can have a current track; for any other list a
                // placeholder item is compared, so isCurrent is decided against it.
                boolean isActivePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = (isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
                int len = activity.playlist.size();

                for (int i = 0; i < len && !isCancelled(); i++) {
                    final AudioItem track = activity.playlist.getItem(i);
                    if (track != null) {
                        final String path = track.uri;
                        // Decides whether this row is the service's current item, which controls
                        // the playing-state rules below.
                        final boolean isCurrent = track.isSameTrack(current);

                        if (activity.audioCacheService.isDownloaded(path)) {
                            CacheItem item = activity.audioCacheService.getItem(path);
                            if (item.pinned) {

                                if (!allowCache) {
                                    activity.audioCacheService.setPinned(path, false);
                                    itemChanged = true;
                                } else {
                                    boolean fileExists = false;

                                    if (activity.audioCacheService != null) {
                                        if (item.fileName != null && item.fileName.length() > 0) {
                                            File file = new File(activity.audioCacheService.getFilePath(item.fileName));
                                            fileExists = file.exists();
                                        }
                                    }

                                    if (!fileExists) {
                                        activity.audioCacheService.setPinned(path, false);
                                        itemChanged = true;
                                    }
                                }

                            } else {

                                if (item.state == CacheItem.CacheState.DOWNLOADED) {

                                    boolean fileExists = false;

                                    if (allowCache) {
                                        if (activity.audioCacheService != null) {
                                            if (item.fileName != null && item.fileName.length() > 0) {
                                                File file = new File(activity.audioCacheService.getFilePath(item.fileName));
                                                fileExists = file.exists();
                                            }
                                        }
                                    }

                                    if (fileExists) {
                                        activity.audioCacheService.setPinned(path, true);
                                    } else {
                                        activity.audioCacheService.setStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    itemChanged = true;
                                }

                            }

                            // The state read here decides whether a queued download resumes or a
                            // stale playing state is reset.
                            final CacheItem.CacheState state = item.state;
                            // Queued items resume only with a connection, and only if downloadable
                            // and not live streams, which cannot be cached.
                            if (allowAuto && state == CacheItem.CacheState.QUEUED) {
                                // resume downloading queued item
                                if (track.isDownloadable() && !track.type.isLiveStream()) {
                                    activity.audioCacheService.queueDownload(track.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!isActivePlaylist || !isCurrent) {
                                    // reset cache state based upon current playlist and audio state
                                    activity.audioCacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                                    itemChanged = true;
                                }
                            }
                        }

                        // The current track of the active playlist is marked STREAMING, PLAYING or
                        // PAUSED from the service's state, whether or not it is downloaded; this
                        // marks a change on every run while it plays or is paused.
                        if (isActivePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(path, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(path, CacheItem.CacheState.PLAYING);
                                }
                                itemChanged = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(path, CacheItem.CacheState.PAUSED);
                                itemChanged = true;
                            }
                        }

                    }
                }

            }

            return itemChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * A cancelled task skips the UI update; otherwise a change rebinds the whole list, because
         * pin and state changes alter how each row is drawn.
         */
        @Override
        protected final void onPostExecute(final Boolean result) {

            if (!isCancelled()) {
                if (result && activity.recyclerView != null) {
                    // item changed - update row in list (rebind, not just item update)
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Rotation of the default display at creation, -1 when no display was returned.
     */
    int displayRotation = -1;

    /**
     * Row to play once the playlist and service are both ready; -1 means none.
     */
    private int autoPlayIndex = -1;

    /**
     * Starts a background expansion of the source playlist in the manager service and shows the
     * refresh spinner; the EXPANDED broadcast or an ERROR_EXPANDING status later stops it.
     */
    private void launchExpandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608748277_fec77e6726_PlaylistManager.class);

        // No tracks are added to this expander; it carries only the name, modes and id, and the
        // manager gets the track arrays as resource ids in the intent.
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608748277_fec77e6726/playlist_2";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.id = this.getClass().getName();

        // The empty shell is stored in the manager before the EXPAND request starts, so the shell
        // is already there when the service handles the request.
        Audioplayer_1608748277_fec77e6726_PlaylistManager.setPlaylist(expander.build());

        // Passing resource ids instead of strings lets the manager read the arrays itself from
        // resources.
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608748277_fec77e6726_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608748277_fec77e6726_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608748277_fec77e6726_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608748277_fec77e6726_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748277_fec77e6726_playlist.json");
        // The manager writes the expanded list to the JSON file itself, which is why the EXPANDED
        // handler does not call savePlaylistToFile.
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Started and not bound: the reply comes only as broadcasts to PlaylistManagerReceiver.
        startService(intent);

        // Runs after the request is sent; if the menu is not built yet, the spinner is deferred
        // through progressWhenReady.
        startRefreshSpinner();
    }

    /**
     * Puts the current playlist into the list, restores the saved scroll row, then runs any
     * pending auto-play once the service is available.
     */
    private void refreshAdapter() {

        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter with this activity as row-click listener and
        // context-menu creator; later calls only swap the playlist, which keeps scroll state and
        // listeners.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608748277_fec77e6726));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row saved by savePlayerState, or row 0 if none was saved.
        restoreListIndex();

        // Without a playlist or a service, auto-play stays pending for onServiceConnected.
        if (playlist != null && audioService != null) {

            if (autoPlayIndex >= 0) {
                // Despite its name, replacePlaylist is true when the service already holds this
                // playlist.
                boolean replacePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Plays only when the service is stopped, or paused on some other playlist.
                // Example: the service is paused on this same playlist, so nothing plays and the
                // requested index is still dropped.
                if (audioService.isStopped() || (audioService.isPaused() && !replacePlaylist)) {
                    playTrackAt(autoPlayIndex);
                }

                autoPlayIndex = -1;
            } else {
                // No pending request leaves early, skipping the flag reset below.
                if (!autoPlayPending) {
                    return;
                }

                boolean replacePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !replacePlaylist)) {
                    playTrackAt(0);
                }
            }

            // Cleared when the service is present, whether or not playback started, so the request
            // is attempted only once.
            autoPlayPending = false;
        }
    }

    /**
     * Called when user touches a row in the list.
     *
     * @param row The row that was pressed.
     */
    @Override
    public final void onItemClick(final int row) {

        // RecyclerView reports NO_POSITION, which is -1, for a row no longer bound, so negative
        // rows are ignored.
        if (row < 0) {
            return;
        }

        // start playback
        playTrackAt(row);

        Audioplayer_1608748277_fec77e6726.getEventName();
        getActivityTitleForAnalytics();
    }

    private void playTrackAt(final int index) {
        // The index is set on the local playlist first, so the list highlights the row even when
        // the service is not ready.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter, so an index outside its range, or a missing adapter,
        // gives null and no playback.
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem track = (playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(index) : null);

        // The whole playlist goes to the service each time, with trackIndex 0 and auto-resume off,
        // and the PLAY intent's TRACK_INDEX then names the track to start.
        if (track != null && audioService != null) {

            // start playback immediately
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);

            // The action and class come from the service object, so the command reaches the same
            // service the activity is bound to.
            final Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", index);

            startService(playerIntent);

            // force the title view to be looked up again later
            trackTitleView = null;

            // This happens when the service reference survived an unbind; binding again with the
            // play intent lets onServiceConnected refresh the views, so the early return skips the
            // refresh here.
            if (!serviceBound) {
                // Bind to AudioService
                serviceBinding = true;
                bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            // Re-reads duration, position and title from the service for the new track.
            refreshSeekBarState();
        }
    }

    /**
     * Player type from preferences, refreshed in onStart.
     */
    private PlayerType playerSource = PlayerType.STREAM;

    /**
     * A named file shared under a fixed name for the mode settings, separate from getPreferences,
     * which is private to this activity and holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Updates the service, the local playlist, the indicator and the saved preference in that
     * order; a null or empty message shows no toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                // The enum name is stored, and loadRepeatModePref turns it back with valueOf, so
                // renaming an enum constant breaks reading older saved values.
                prefsEd.putString("REPEAT_MODE", repeatMode.name());
                prefsEd.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the shuffle mode on the local and service playlists, repaints the indicator, saves the
     * choice and optionally shows a toast.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Choosing SEQUENTIAL only changes the mode; it does not restore an earlier order.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's playlist is handled separately, because it may be a different object from
        // the local one.
        Playlist currentPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;

            // The service's list is shuffled only when there is no local playlist or hasSameOrder
            // reports a different order, so a list shared with the local one is not shuffled a
            // second time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true)) {
                currentPlaylist.shuffle();
            }
        }

        // The indicator follows the requested mode even if neither playlist exists.
        updateShuffleIndicator(shuffleMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putString("PLAYLIST_MODE", shuffleMode.name());
                prefsEd.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A saved preference wins. Because loadRepeatModePref supplies OFF as the default, a missing
     * key yields OFF, and the playlist or service fallback runs only when no preferences object is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
        Playlist.RepeatMode mode = loadRepeatModePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                mode = (audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF);
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleModePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                mode = (audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL);
            }
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        final SharedPreferences prefs = getPrefs();
        // Example: nothing saved yet, so getString returns "OFF" and valueOf gives RepeatMode.OFF.
        return (prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null);
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        final SharedPreferences prefs = getPrefs();
        return (prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null);
    }

    /**
     * Uses the activity's own preferences, the same file savePlayerState writes; with no saved
     * value the list scrolls to row 0.
     */
    private void restoreListIndex() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listPosition = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listPosition);
            }
        }
    }

    /**
     * Saves the scroll row, and the playlist's state and current index, only while the layout
     * manager exists.
     */
    private void savePlayerState() {

        if (layoutManager != null) {
            // Returns NO_POSITION when no row is fully visible, for example with an empty list;
            // that case is saved as row 0.
            int listPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listPosition == RecyclerView.NO_POSITION) {
                listPosition = 0;
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor prefsEd = prefs.edit();
                if (prefsEd != null) {
                    prefsEd.putInt("listIndex", listPosition);

                    if (playlist != null) {
                        // Enum name plus index, so the values can be stored as plain preference
                        // types.
                        prefsEd.putString("playerState", playlist.state.name());
                        prefsEd.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // Commit the edits!
                    prefsEd.commit();
                }
            }
        }
    }

    /**
     * Builds the options menu and adjusts the share and refresh items before passing the menu to
     * the base class's own variant.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is enabled the share item always shows as a toolbar action with its icon;
        // otherwise it is removed.
        if (shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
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

        // The refresh item is kept only for expandable playlists; a spinner requested earlier
        // starts now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // This is the base class's variant that takes the inflater and a flag, not the framework's
        // one-argument method.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the radio item for the current mode each time the menu opens; any mode other than
        // SEQUENTIAL checks "on".
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
            if (shuffleSubmenu != null) {
                int itemId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                final MenuItem checkItem = shuffleSubmenu.findItem(itemId);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatSubMenu = repeatItem.getSubMenu();

            if (repeatSubMenu != null) {
                final Playlist.RepeatMode mode = getRepeatMode();

                int itemId = R.id.repeat_mode_off;
                // ONE_TRACK and ALL_TRACKS map to their items, and any other mode checks "off".
                switch (mode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                final MenuItem checkItem = repeatSubMenu.findItem(itemId);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * consumed decides whether the superclass sees the item too; anything unhandled falls through
     * to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean consumed = false;

        switch (item.getItemId()) {

            // The scroll position and state are saved before the expansion, which will replace the
            // playlist when it finishes.
            case R.id.refresh:
                savePlayerState();

                launchExpandPlaylist();

                Audioplayer_1608748277_fec77e6726.getEventName();
                getActivityTitleForAnalytics();

                consumed = true;
                break;

            // Shares plain text with whatever app the user picks.
            case R.id.share:
                String nowPlaying = "";

                // The share text comes from the service's now-playing text, unless that text is
                // the "no track" placeholder. A web URL is appended. With no service
                // track, it comes from the playlist's current item. If it ends up empty, it names
                // the app.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }

                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null && selectedItem.hasWebUri()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += selectedItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    final AudioItem selectedItem = playlist.getCurrentItem();
                    nowPlaying = describeNowPlaying(selectedItem);
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                }

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);

                consumed = true;
                break;

            // Stops through a STOP service intent; without a service the item is still consumed.
            case R.id.stop:
                // completely stop playback
                if (audioService != null) {

                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);

                }

                consumed = true;
                break;

            // Repeat items are consumed only while a playlist exists; without one they go to
            // super.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            // The shuffle items change the mode but leave consumed false, so
            // super.onOptionsItemSelected is called as well.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Always shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            default:
                break;
        }

        // Items already handled are not passed to super.
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service exists and its playlist counts as the same playlist as this
     * screen's; most UI updates depend on this test.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The item id carries the row position and the group id carries the action, so
     * onContextItemSelected can decode both from one MenuItem.
     */
    @Override
    public final void createContextMenu(ContextMenu menu, int position) {

        // An invalid row leaves the menu empty.
        boolean validPosition = (playlist != null && playlist.isValidIndex(position));
        if (!validPosition) {
            return;
        }

        AudioItem selectedItem = playlist.getItem(position);

        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.title);
            // Track info appears only when the row has an item; the header falls back to a generic
            // title otherwise.
            menu.add(CONTEXT_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs canSetRingtone, so devices without a phone radio do not
        // see it.
        if (ringtoneEnabled && canSetRingtone()) {
            // add/set ringtone menu item
            menu.add(CONTEXT_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            // add/set notification sound menu item
            menu.add(CONTEXT_GROUP_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            // add/set alarm sound menu item
            menu.add(CONTEXT_GROUP_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            // add/set share menu item
            menu.add(CONTEXT_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Decodes position from the item id and action from the group id; handled groups return true,
     * anything else goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // -1 means the item was not added by createContextMenu.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        final int menuType = item.getGroupId();

        switch (menuType) {

            // The two-step permission flow: the system write-settings permission first, then
            // storage; each step records the action and row so the last step can apply the sound.
            case CONTEXT_GROUP_SET_RINGTONE:
                if (ringtoneEnabled) {

                    // Without WRITE_SETTINGS the user is sent to the system screen, and
                    // onActivityResult resumes with the storage step.
                    if (!canWriteSettings()) {
                        requestSettingsPermissionForAction(RINGTONE_REQUEST_CODE, position);
                    } else {
                        requestStoragePermissionForAction(RINGTONE_REQUEST_CODE, position);
                    }
                }
                break;

            case CONTEXT_GROUP_SET_NOTIFICATION:
                if (notificationEnabled) {

                    if (!canWriteSettings()) {
                        requestSettingsPermissionForAction(NOTIFICATION_REQUEST_CODE, position);
                    } else {
                        requestStoragePermissionForAction(NOTIFICATION_REQUEST_CODE, position);
                    }
                }
                break;

            case CONTEXT_GROUP_SET_ALARM:
                if (alarmEnabled) {

                    if (!canWriteSettings()) {
                        requestSettingsPermissionForAction(ALARM_REQUEST_CODE, position);
                    } else {
                        requestStoragePermissionForAction(ALARM_REQUEST_CODE, position);
                    }
                }
                break;

            // Shares the chosen row's description, falling back to the app name when that text is
            // empty.
            case CONTEXT_GROUP_SHARE:
                if (shareEnabled) {

                    Intent shareIntent = null;

                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {

                            String nowPlaying = describeNowPlaying(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

                        } else {
                            final String message = this.getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            // Downloads the track and plays it when the download ends; live streams and items that
            // cannot be downloaded are skipped.
            case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(position);
                    if (selectedAudioItem != null && selectedAudioItem.isDownloadable() && !selectedAudioItem.type.isLiveStream()) {

                        // Each PendingIntent gets its own request code from IdGenerator, so a new
                        // one does not match and reuse an earlier one with different extras.
                        final int requestId = IdGenerator.next();

                        final Playlist p = playlist;
                        final String title = selectedAudioItem.title;

                        final Intent playerIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);
                        playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
                        playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);

                        if (p != null) {
                            // playlist owner
                            playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", p.id);
                        }

                        // add extras to create new playlist (if needed)
                        playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608748277_fec77e6726_PlaylistManager.getActionPrefix());

                        if (title != null && !title.isEmpty()) {
                            playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                        }

                        // Gives the audio service a way to ask the manager to load this screen's
                        // playlist file, so it can rebuild the list when it needs to.
                        final Intent actionIntent = Audioplayer_1608748277_fec77e6726_PlaylistManager.createLoadIntent(this, "Audioplayer_1608748277_fec77e6726_playlist.json");
                        PendingIntent loadIntent = PendingIntent.getService(this, IdGenerator.next(), actionIntent, 0);
                        playerIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", loadIntent);

                        // Flag 0 means an existing matching PendingIntent is reused as it is; the
                        // unique requestId keeps the match from happening.
                        final PendingIntent playIntent = PendingIntent.getService(this, requestId, playerIntent, 0);
                        if (playIntent != null) {
                            // The bound cache service is called directly; otherwise a DOWNLOAD
                            // intent with AUTOPLAY and the play intent starts the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(selectedAudioItem.uri, false, true, playIntent);
                            } else {
                                final Intent downloadIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", selectedAudioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", playIntent);

                                startService(downloadIntent);
                            }

                            Audioplayer_1608748277_fec77e6726.getEventName();
                            getActivityTitleForAnalytics();

                        } else {
                            final String message = this.getString(R.string.error_unable_to_start_audio_service);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }

                    }
                }
                break;

            // Queues a download without playing; live streams are skipped, as above.
            case CONTEXT_GROUP_DOWNLOAD:
                if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(position);
                    if (selectedAudioItem != null && selectedAudioItem.isDownloadable() && !selectedAudioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(selectedAudioItem.uri);
                        } else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", selectedAudioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);

                            startService(downloadIntent);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; without it nothing happens.
            case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(position);
                    if (selectedAudioItem != null) {
                        audioCacheService.cancelDownload(selectedAudioItem.uri);
                    }
                }
                break;

            // Showing the progress dialog starts the fetch, because onPrepareDialog reads
            // pendingTrackItem.
            case CONTEXT_GROUP_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(position);
                    if (selectedAudioItem != null) {
                        // Must be set before showDialog, since onPrepareDialog runs inside that
                        // call and reads it.
                        pendingTrackItem = selectedAudioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            // Play and resume both restart the row through playTrackAt.
            case CONTEXT_GROUP_PLAY:
            case CONTEXT_GROUP_RESUME:
                playTrackAt(position);

                Audioplayer_1608748277_fec77e6726.getEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause applies only to the row that is current in the active playlist; any other row
            // is ignored.
            case CONTEXT_GROUP_PAUSE:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);

                    final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;

            case CONTEXT_GROUP_STOP:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);

                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;

            // Resets playback progress: the current row of the active playlist also seeks to 0;
            // any other row clears only the cache service's saved progress, and only while that
            // service is bound.
            case CONTEXT_GROUP_RESET:
                if (audioService != null && playlist != null) {
                    boolean updatePlaylist = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(position), 0);
                        }

                        updatePlaylist = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(position), 0);

                        updatePlaylist = true;
                    }

                    if (updatePlaylist) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
                break;

            // Deletes the cached file, directly or through a DELETE intent to the cache service.
            case CONTEXT_GROUP_REMOVE_DOWNLOAD:
                if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(position);
                    if (selectedAudioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(selectedAudioItem.uri);
                        } else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", selectedAudioItem.uri);

                            startService(downloadIntent);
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
     * The action and row waiting for a permission result, carried across the dialogs, the settings
     * screen and the permission callback; -1 means none.
     */
    private int permissionRequestCode = -1;
    private int permissionRequestValue = -1;

    /**
     * These codes serve both as the permission request code and as the action id, so
     * onRequestPermissionsResult can tell which sound type to set.
     */
    private static final int RINGTONE_REQUEST_CODE = 1;
    private static final int NOTIFICATION_REQUEST_CODE = 2;
    private static final int ALARM_REQUEST_CODE = 3;
    /**
     * Chosen outside the 1 to 3 range so onActivityResult can tell the settings screen's result
     * from the sound actions.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids; they share no values with the item ids, which carry row positions.
     */
    private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;

    /**
     * Download and playback groups handled in onContextItemSelected.
     */
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_RESUME = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_RESET = 18;
    private static final int CONTEXT_GROUP_REMOVE_DOWNLOAD = 19;

    /**
     * Applies the sound action at once if storage permission is granted; otherwise shows a
     * rationale or asks, and onRequestPermissionsResult finishes with the saved action and row.
     */
    private void requestStoragePermissionForAction(final int action, final int position) {

        // Stored before any dialog, because the dialog callbacks and the permission result read
        // these fields instead of the arguments.
        permissionRequestCode = action;
        permissionRequestValue = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // True when the user has already denied once, so an explanation comes before the
            // system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // provide an additional rationale to the user

                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            // OK requests the permission with the stored code; cancel or any other
                            // button clears the pending action.
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1608748277_fec77e6726.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        permissionRequestCode = -1;
                                        permissionRequestValue = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog counts as cancel and clears the pending
                            // action.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                permissionRequestValue = -1;
                            }
                        });

            } else {
                // request the permission. The result will be received in onRequestPermissionResult()
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
            }

        } else {

            // Already have the permission; do the appropriate action.
            switch (action) {
                case RINGTONE_REQUEST_CODE:
                    applySoundAction(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case NOTIFICATION_REQUEST_CODE:
                    applySoundAction(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case ALARM_REQUEST_CODE:
                    applySoundAction(position, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            permissionRequestCode = -1;
            permissionRequestValue = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by whichButton.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {

        // Built from the support library's AlertDialog for a consistent look.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int action, String[] permissions, int[] grantResults) {

        // action is the request code given to requestPermissions; the sound codes apply the saved
        // row only when the first result is granted, and other codes go to super.
        switch (action) {
            case RINGTONE_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, counts as not
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySoundAction(permissionRequestValue, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case NOTIFICATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySoundAction(permissionRequestValue, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case ALARM_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applySoundAction(permissionRequestValue, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(action, permissions, grantResults);
                break;
        }

        // Cleared after every result, granted or not.
        permissionRequestCode = -1;
        permissionRequestValue = -1;
    }

    /**
     * Explains why write-settings access is needed, then opens the system screen for this package;
     * onActivityResult continues from there.
     */
    private void requestSettingsPermissionForAction(final int action, final int position) {

        permissionRequestCode = action;
        permissionRequestValue = position;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The package: URI opens the settings page for this app directly.
                                final Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                                startActivityForResult(settingsIntent, WRITE_SETTINGS_REQUEST_CODE);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionRequestValue = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionRequestValue = -1;
                    }
                });
    }

    /**
     * Before Android M the permission is granted at install time, so the check always passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Called with fetched stream metadata, or empty metadata; fills the dialog strings on the UI
     * thread and replaces the progress dialog with the info dialog.
     */
    void startTrackInfoLoad(final AudioItem item, final TrackMetadata metadata) {

        // Cleared before posting, so the progress dialog's cancel listener then finds no task to
        // cancel.
        trackInfoTask = null;
        pendingTrackItem = null;
        // Posted through the handler, which was created on the main thread, so dialogs are touched
        // only from the UI thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    final String lineSeparator = System.getProperty("line.separator");

                    // No metadata: the title is the item's title and the statistics row stays
                    // hidden.
                    if (metadata == null || metadata == TrackMetadata.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: item "Station" with song title "Song" gives "Station", two line
                        // separators, then "Song".
                        final String md_title = metadata.getSongTitle();

                        if (md_title.length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + md_title;
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Status (online when the status is not 0, offline when it is), listener
                        // counts, peak, maximum and bitrate, one per line.
                        final StringBuilder sb = new StringBuilder();
                        sb.append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator);
                        sb.append(getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)).append(lineSeparator);
                        sb.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(lineSeparator);
                        sb.append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(lineSeparator);
                        sb.append(getString(R.string.metadata_bitrate, metadata.bitrate));

                        trackInfoShoutcast = sb.toString();
                    }
                    // Stream metadata has no artist, album or year, so these rows are hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // Set before showDialog so onPrepareDialog fills the view.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isHtmlChanged(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URL that differs from lastBadHtml; a null URL gives false.
     */
    private boolean isHtmlChanged(final String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * Creates the track info and progress dialogs.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        // The framework calls this only the first time each managed id is shown, until
        // removeDialog discards the dialog.
        Dialog dlg = null;

        switch (id) {
            // The view is kept in a field because onPrepareDialog and onSaveInstanceState need it
            // after creation.
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(Audioplayer_1608748277_fec77e6726.this).
                        inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                dlg = builder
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

            // Indeterminate wait shown while a fetch runs.
            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog progress = new ProgressDialog(Audioplayer_1608748277_fec77e6726.this);

                dlg = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                // Cancelling stops the task and drops the pending item, so the info dialog will
                // not open afterwards.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // If the task already finished, cancel does nothing here;
                        // startTrackInfoLoad has already removed the dialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }

                    }

                });

                break;
            }

            default:
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;
    }

    /**
     * Runs before every showing of a managed dialog, so the info view is refilled and each showing
     * of the progress dialog starts a new fetch.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {

        // super runs first, then the dialog-specific preparation below.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Filled only while showingTrackInfo is set; the OK button and cancel clear that
                // flag.
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows track_has_no_title.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each field has a heading, a divider and a text view that are shown or hidden
                    // together; an empty value hides all three.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if(artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if(artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if(albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if(albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if(yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if(yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    // The stream statistics row appears only for live streams that returned
                    // metadata.
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if(descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // Scroll is restored only when a description exists, which is the part
                            // that can overflow.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll applies after layout; before layout the
                                // scroll view has no height to scroll in.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if(descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if(descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // The fetch starts each time this dialog is prepared. Live streams use
                // MetadataFetchTask and report back through startTrackInfoLoad; assets are read
                // through a file descriptor, and everything else goes to FileMetadataTask. Both
                // report their tags through TrackInfoDialogCallback.
                final AudioItem item = pendingTrackItem;
                // No pending item posts TrackInfoFailureNotifier instead of fetching.
                if (item != null) {
                    final boolean live = item.type.isLiveStream();

                    if (live) {
                        // A URL different from lastBadHtml is fetched as stream metadata;
                        // otherwise the dialog opens with empty metadata and only the item's
                        // title.
                        if (isHtmlChanged(item.uri)) {
                            pendingTrackItem = item;

                            TrackLoadListener listener = new TrackLoadListener(this, item);

                            final MetadataFetchTask task = new MetadataFetchTask(listener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        } else {
                            // Runs synchronously within prepare, and posts the dialog swap through
                            // the handler.
                            startTrackInfoLoad(item, TrackMetadata.empty());
                        }

                    } else {
                        pendingTrackItem = item;

                        // One callback serves both file tasks and receives their tags.
                        TrackInfoDialogCallback listener = new TrackInfoDialogCallback(this, item);

                        // Assets are opened through a file descriptor, while other items are
                        // handed to FileMetadataTask as a URI string.
                        if (item.isAsset()) {
                            final AssetFetchTask task = new AssetFetchTask(listener);
                            trackInfoTask = task;

                            AssetFileDescriptor afd = null;
                            try {
                                String path = item.uri;
                                // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a
                                // null or empty folder uses the URI as it is.
                                final String folder = (playlist != null) ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                // openFd throws IOException when the path is missing or cannot be
                                // opened as a descriptor; the catch then shows the dialog with the
                                // item's basic fields.
                                afd = getAssets().openFd(path);

                                task.execute(afd);
                            } catch (final IOException e) {
                                e.printStackTrace();

                                // Clears the pending state, as startTrackInfoLoad does, so cancel
                                // and recreation do not try the fetch again.
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);

                                            trackInfoTitle = item.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;

                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            final FileMetadataTask task = new FileMetadataTask(listener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        }

                    }
                } else {
                    // Without a pending item there is nothing to fetch; the notifier handles the
                    // dialog on the UI thread.
                    if (handler != null) {
                        handler.post(new TrackInfoFailureNotifier(this));
                    }

                }

                break;
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called after the write-settings screen closes; the result code is not used, because
        // canWriteSettings is checked directly.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {

            // Continues to the storage step only when both the action and the row survived;
            // otherwise the request ends.
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionRequestValue != -1) {
                    requestStoragePermissionForAction(permissionRequestCode, permissionRequestValue);
                }
            } else {
                permissionRequestCode = -1;
                permissionRequestValue = -1;
            }

        }
        // super runs for every request code, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager is allowed; only PHONE_TYPE_NONE, a device with no phone radio,
     * blocks ringtones.
     */
    private boolean canSetRingtone() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks external storage, a valid row, a non-live item and, for ringtones, a phone radio, in
     * that order; the first failure shows a toast and returns. Otherwise SetRingtoneService gets
     * the item, the playlist folder and the type.
     */
    private void applySoundAction(final int position, final int type) {

        // The storage check comes first, so even an invalid row reports missing storage.
        if (!isExternalStorageMounted()) {
            final String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            return;
        }

        AudioItem item = null;
        if (playlist != null) {
            // An invalid position leaves item null, which shows error_could_not_get_selected_item.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if (item != null) {
                // A live stream has no fixed file, so it cannot become a sound.
                if (item.type.isLiveStream()) {
                    final String message = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                    return;
                }

                // Only the ringtone type needs a phone radio; notification and alarm sounds are
                // still allowed.
                if (!canSetRingtone()) {
                    if (type == RingtoneManager.TYPE_RINGTONE) {
                        final String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                        return;
                    }
                }

                // The folder goes along so the service can resolve asset paths the same way
                // onPrepareDialog does.
                final Intent service = new Intent(this, SetRingtoneService.class);
                service.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", item);
                service.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                service.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", type);

                startService(service);
            } else {
                final String message = this.getString(R.string.error_could_not_get_selected_item);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            final String message = this.getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts.
     */
    private String getTypeLabel(final int ringtoneType) {
        String typeLabel = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeLabel =  getString(R.string.alarm_sound);
                break;

            // Callers pass only the three types above; any other value is a programming error and
            // throws.
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeLabel;
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount is not enough.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The text takes the form "Title (Artist, Album, Year)", leaving out whatever is empty. For
     * example, a title, no artist, "Best" and "1999" give "Title (Best, 1999)". A web URL is
     * appended after a space. Without a title the URL is used. The result always goes
     * through the listening_to string.
     */
    private String describeNowPlaying(final AudioItem selectedItem) {

        // Starts empty, so a null item or one with neither title nor URI puts an empty string into
        // the listening_to template.
        String nowPlaying = "";

        if (selectedItem != null) {

            if (selectedItem.title != null && selectedItem.title.length() > 0) {

                final String title = selectedItem.title;
                final String artist = selectedItem.artist;
                final String album = selectedItem.album;
                final String year = selectedItem.year;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                nowPlaying = title;
                // Example: artist "A", no album, year "2000" gives "Title (A, 2000)"; commas go
                // only between present parts.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";

                    if (hasArtist) {
                        nowPlaying += artist;

                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }

                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }

                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }

                    } else if (hasYear) {
                        nowPlaying += year;

                    }

                    nowPlaying += ")";
                }

                // A web URI is added after the title text, separated by one space.
                if (selectedItem.hasWebUri()) {
                    // add file path
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += selectedItem.uri;
                }

            } else {
                // Without a title the URI stands in; a null or empty URI leaves the text empty.
                final String path = selectedItem.uri;
                if (path != null && path.length() > 0) {
                    nowPlaying = selectedItem.uri;
                }
            }
        }

        // Every path, including the empty one, goes through the listening_to string.
        return getString(R.string.listening_to, nowPlaying);
    }

    ////////////////////////////////////////////////////////////
    // UI SPECIFIC
    ////////////////////////////////////////////////////////////

    private ImageButton playButton;
    /**
     * These views are looked up lazily and cached; onStop drops the seek bar and the title view so
     * they are looked up again.
     */
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Last text given to setTrackTitle, compared with the no_track placeholder to decide whether
     * stopping should blank the title.
     */
    private String statusText;

    /**
     * -1 until onCreate sets it.
     */
    int appColor = -1;

    /**
     * Default tint until applyThemeColors resolves the theme colors.
     */
    private int primaryColor = 0xDFFFFFFF;

    private int secondaryColor = 0xDFFFFFFF;

    /**
     * Which visibility the next blink tick applies.
     */
    private boolean blinkVisible = false;

    /**
     * Updates the controls from the audio service's broadcasts; everything is ignored unless the
     * service is playing this screen's playlist, so another screen's playback does not change
     * these views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts for other playlists arrive too, because all screens share the same action
            // names.
            String action = intent.getAction();

            boolean isActivePlaylist = (audioService != null ? isPlaylistActive() : false);
            if (!isActivePlaylist) {
                return;
            }

            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {

                final String state = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);

                // valueOf needs the state extra to name a PlaybackState constant exactly.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Playing refreshes the seek bar, which restarts the progress updater, shows
                    // pause and stops any blinking.
                    case Playing:
                        refreshSeekBarState();

                        updatePlayPauseButtons(true);

                        stopBlink();
                        break;

                    // Paused shows play and starts blinking the current time.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // Stopped resets the bar and time and shows play; the title is blanked unless
                    // it already shows the placeholder.
                    case Stopped:
                        // The cached seek bar may be null after onStop, so it is looked up again
                        // before resetting it.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        stopBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Preparing takes the title from the service and shows pause before playback
                    // really starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        stopBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    default:
                        break;
                }

                // Rows reflect playback state, so every state change rebinds the list.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored while the seek bar is not cached, which is the case
                // after onStop until refreshSeekBarState runs again.
                if (seekBar != null) {
                    final int currentPosition = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }

            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Update the songTitleView.
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");

                // Example: empty text shows no_track; text arriving while the service is stopped
                // blanks the title, unless the placeholder is already shown.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    // only clear the title if we have been explicitly stopped
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        // A stopped service keeps its last text, so the title is cleared here
                        // instead.
                        text = "";
                    }
                }

                // Goes through setTrackTitle so statusText stays in step with what the view shows.
                setTrackTitle(text);

            } else if (!"com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {

                // The error text replaces the title; a missing message leaves the title as it was.
                final String error = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }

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
     * Hands the new playlist to the audio service, keeping the service's current track selected.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist skips positioning and simply takes the new one below.
            final Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                // Runs on every sync before the comparisons, as the note below requires.
                Playlist.prepare();

                // When the service holds a list that matches neither the activity's playlist nor
                // newPlaylist, nothing is handed over, so another screen's playback is left alone.
                // Playlist.prepare is called before these comparisons and must stay
                // first.
                if (!svcPlaylist.equals(playlist)) {
                    // Reaching this point means the service holds another copy of this playlist,
                    // so its playing position must be moved onto the new copy.
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // try to position playlist at playlist from service
                    int index = svcPlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the item being
                    // played; otherwise the item is found in the new list by equality, then by
                    // URI. Example: after an expansion adds a track in front, the playing track is
                    // found one index further on.
                    if (index == -1 || !AudioItem.areSameTrack(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            // Equality is tried first; the URI match catches copies rebuilt from
                            // the same source.
                            index = newPlaylist.indexOf(serviceItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index that is not found, -1, leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state so the row and control states
                // stay correct.
                newPlaylist.state = audioService.getState();
            }

            // Handed over even when the service had no playlist; trackIndex 0 resets the service's
            // own track position.
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Applies the manager's results: a loaded or expanded playlist replaces the local one, a
     * missing file starts an expansion, and errors can stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // LOADED: replaces the playlist, syncs the service, refreshes the list and indicators,
            // saves the file, and re-reads the service state.
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service's list with
                // the old local playlist; a service without a playlist also qualifies.
                boolean autoPlay = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // The modes are read before the replacement, so saved preferences, or the old
                // playlist's modes, carry over to the loaded list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager hands the result over through a static slot; null leaves everything
                // as it was.
                final Playlist p = Audioplayer_1608748277_fec77e6726_PlaylistManager.getPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Must come before refreshAdapter, so any auto-play there sees the service
                    // already holding this list.
                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Saves the list straight back through the manager after applying it.
                    savePlaylistToFile();

                    // Hands the list to the service again when it was idle or already playing this
                    // list.
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    refreshSeekBarState();

                    // Blinks if the newly synced service is paused on this list.
                    boolean isActivePlaylist = (audioService != null ? isPlaylistActive() : false);
                    if (audioService != null && isActivePlaylist && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file yet, so the source is expanded instead.
                launchExpandPlaylist();

            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // EXPANDED does the same as LOADED, except that nothing is saved here, because the
                // EXPAND request already asked the manager to save.
                boolean autoPlay = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist p = Audioplayer_1608748277_fec77e6726_PlaylistManager.getPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Keeps the playing track selected in the expanded list.
                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Same reuse rule as for LOADED, computed against the old playlist before the
                    // replacement.
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }

                // Stops even when no playlist came back, so the spinner does not spin forever.
                stopRefreshSpinner();

            } else if (!"com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.broadcast.ERROR".equals(action)) {
                // extract the status from the intent extras
                final String status = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");

                // A missing status leaves the spinner alone.
                if (status != null) {
                    // valueOf needs the status extra to name a PlaylistStatus constant exactly.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        // Saving and loading errors return without changing anything on screen.
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            // source playlist expansion error
                            stopRefreshSpinner();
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
     * Expands the refresh item's action view as the busy indicator, or remembers the request until
     * onCreateOptionsMenu has the item.
     */
    private void startRefreshSpinner() {

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            // The menu is not built yet; onCreateOptionsMenu will see the flag and start the
            // spinner.
            progressWhenReady = true;
        }
    }

    /**
     * Always clears the deferred request, even when no menu item exists yet.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service: the active playlist
     * enables and fills them, and anything else disables and resets them.
     */
    private void refreshSeekBarState() {

        // Looked up again on every call, because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

            // Only this screen's playlist drives the bar; another screen's playback leaves it
            // disabled.
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);

                // The bar's maximum is the track duration, so progress values are positions in the
                // same unit the service reports.
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when it is unknown or still the placeholder, so
                    // an error or status line already shown stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // -1 means no position yet, so the bar shows 0 and "0:00".
                    final int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    // A duration of -1 shows "0:00" as the total.
                    final int trackLength = audioService.getDuration();
                    if (trackLength != -1) {
                        setTotalTimeText(TimeFormatter.format(trackLength));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // The progress updater runs only while playing; it keeps rescheduling itself
                    // every second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is set again on every refresh; only the last one set is used.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // setProgress calls from code also arrive here with fromUser false, so
                        // only a user's drag seeks the service.
                        if (fromUser && audioService != null) {
                            if (isPlaylistActive()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Pause shows only if the service is playing; updatePlayPauseButtons also checks
                // the active playlist.
                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                // No service or another playlist: the bar cannot be dragged, and everything shows
                // zero and no_track.
                seekBar.setEnabled(false);

                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlink();

                // Rebinds the rows so none of them still shows a playing state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Polls the service once a second while it plays and moves the bar and current time along.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // Stops the loop when the service reference has been cleared in onDestroy.
            if (audioService == null) {
                return;
            }

            // A null bar after onStop ends the loop without rescheduling.
            if (seekBar != null) {
                final int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText("0:00");
                }

                // Reschedules only while playing; pausing or stopping ends the loop until
                // refreshSeekBarState starts it again.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * One reused Toast, so a rapid series of messages replaces the text instead of queueing
     * several toasts.
     */
    private Toast toast = null;

    /**
     * Asks the manager to load the saved playlist file; the argument goes along as
     * MAX_AGE_MILLISECS.
     */
    private void loadPlaylistAfter(long milliseconds_before_24hr_expire) {

        // Started and not bound; the outcome arrives as LOADED or NOT_LOADED.
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.action.LOAD", null, this, Audioplayer_1608748277_fec77e6726_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748277_fec77e6726_playlist.json");
        // onCreate passes 0 or 86400000 ms (24 hours), and onRestart passes 24 hours.
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", milliseconds_before_24hr_expire);

        startService(intent);
    }

    /**
     * Saves the current playlist to this screen's JSON file through the manager service.
     */
    private void savePlaylistToFile() {

        // Uses the same file name as the LOAD and EXPAND requests, so a later load reads what this
        // writes.
        final Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748277_fec77e6726.PlaylistManager.action.SAVE", null, this, Audioplayer_1608748277_fec77e6726_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748277_fec77e6726_playlist.json");

        // store the local playlist into the PlaylistManager module
        Audioplayer_1608748277_fec77e6726_PlaylistManager.setPlaylist(playlist);

        // The playlist is stored in the manager before this request starts, so it is already there
        // when SAVE is handled.
        startService(intent);
    }

    /**
     * Pause shows only while playing on the active playlist, and play shows otherwise. Example:
     * the service plays another screen's list, so this screen shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Folding the active-playlist test in here means callers need only pass the service's
        // playing flag.
        boolean isActivePlaylist = isPlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isActivePlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isActivePlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on keeps the current icon with the primary tint; sequential, or any other mode,
     * resets the icon and uses the secondary tint.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {

        final ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            // The switch reads the enum, so a null mode would throw; getShuffleMode returns a
            // value from preferences, the playlist or the default.
            switch (shuffleMode) {
                case SHUFFLE:
                    button.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Repeat-one uses its own icon; repeat-all uses the normal icon with the primary tint, and off
     * uses it with the secondary tint.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {

        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            // ONE_TRACK and ALL_TRACKS are tinted primary to show they are active.
            switch (repeatMode) {
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case OFF:
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Called when one of the player buttons are clicked.
     */
    @Override
    public void onClick(View view) {
        // Handles the control-bar buttons: play, pause and stop send service intents; prev and
        // next go to the service only for the active playlist, and otherwise move the local
        // cursor; the repeat and shuffle indicators cycle the modes.
        if (view == null) {
            return;
        }

        // IDs are compared with if/else and not a switch, which keeps working when resource ids
        // are not compile-time constants.
        int viewId = view.getId();

        // Play hands this playlist to the service and starts at its current index, or at 0 when
        // there is no playlist.
        if (viewId == R.id.play) {
            if (audioService != null) {
                // Setting the playlist first means pressing play after viewing another screen
                // switches the service to this list.
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;

                final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // TRACK_INDEX is the playlist's current index, so play starts the highlighted row.
                playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);

                // start playing the audio stream
                startService(playIntent);

                Audioplayer_1608748277_fec77e6726.getEventName();
                getActivityTitleForAnalytics();
            }

        } else if (viewId == R.id.pause) {
            // Pause goes through the service's own pause action, so the service broadcasts Paused
            // and the receiver updates the buttons.
            if (audioService != null) {
                // pause the stream
                final Intent playerIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(playerIntent);
            }

        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                // completely stop playback
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }

        } else if (viewId == R.id.prev) {
            // The active playlist moves through the service, which broadcasts the new track.
            if (isPlaylistActive()) {
                // tell audio-service to do the previous command
                final Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(previousIntent);

            } else {
                // Without active playback only the list's cursor moves, and the rows are rebound
                // to show it.
                if (playlist != null) {
                    playlist.previous();

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final String message = this.getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.next) {
            // Next mirrors previous; the local cursor advances with the MANUAL reason.
            if (isPlaylistActive()) {
                // tell service to do the next command
                final Intent playerIntent2 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(playerIntent2);

            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final String message = this.getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.indicator_repeat) {
            // determine the next repeat mode
            final Playlist.RepeatMode repeatMode = getRepeatMode();

            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each new
            // mode.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }

        } else if (viewId == R.id.indicator_shuffle) {

            // Toggles between the two shuffle modes; any mode other than SEQUENTIAL counts as on.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the shared toast gets the new text and is shown
     * again.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            // Created once with empty text; setText fills it on each call.
            if (toast == null) {
                toast = Toast.makeText(Audioplayer_1608748277_fec77e6726.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Looks the view up once and caches it; a missing view ignores the text.
     */
    private void setTotalTimeText(final String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * Caches the view that the blink timer and stopBlink use as well.
     */
    private void setCurrentTimeText(final String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Stores the text even when the view is missing, so statusText always holds the last requested
     * title.
     */
    private void setTrackTitle(final String song) {
        // statusText is what onSaveInstanceState saves and what the placeholder checks compare
        // against.
        this.statusText = song;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(song);
        }
    }

    /**
     * Does nothing until the current-time view has been looked up; otherwise it stops the timer
     * and leaves the view visible, whatever the last tick did.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

}
