/*
 * Shows a playlist of audio tracks in a RecyclerView under a control bar (play/pause,
 * previous/next, shuffle, repeat, seek bar) and drives playback by sending start intents to a
 * bound AudioService. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by the playlist manager service, whose results come back as local
 * broadcasts to PlaylistManagerReceiver. Services are bound and receivers registered in onStart,
 * and released in onStop, so audioService and cacheService can be null outside that window and
 * many handlers test for it. Playback state arrives as local broadcasts that update the seek bar,
 * times and title. A per-track context menu offers track info dialogs, sharing, cache actions and
 * setting a track as ringtone, notification or alarm sound after permission checks.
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
 * Rows of PlaylistAdapter report taps to onItemClick and long presses to createContextMenu,
 * because the activity passes itself as both listeners when it creates the adapter.
 */
public class Audioplayer_1608748718_8eaef7c6eb extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
    /**
     * Static, so one instance is shared by every instance of this activity; isParentReachable
     * passes it this activity and a fixed key.
     */
    private static AndromoActivity.AndromoSettings parentChecker = new AndromoActivity.AndromoSettings();
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    int trackInfoScrollY, defaultArtResId = -1;
    /**
     * Text of the track info dialog (dialog id 2), filled by showTrackInfo and drawn by
     * onPrepareDialog; onSaveInstanceState and onCreate carry these strings across recreation so a
     * dialog that was open is refilled from the same values.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog (id 3) is up; onPrepareDialog
     * reads it to start the lookup, and showTrackInfo or a cancel clears it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * trackInfoTask is the running lookup that a cancel of dialog 3 or onDestroy stops;
     * lastTrackInfoHtml is the value isNewTrackInfoHtml compares a live stream's uri against
     * before fetching metadata again.
     */
    TrackInfoTask trackInfoTask; volatile String lastTrackInfoHtml;
    private String statusText;
    /**
     * startProgressWhenReady records a spinner requested before the refresh menu item existed;
     * needRefreshAction decides whether that menu item is kept; playlistExpandable selects
     * load/expand over building from resource arrays; showingTrackInfo is true while dialog 2
     * should be shown.
     */
    private boolean retainingInstance, autoPlayPending, startProgressWhenReady, needRefreshAction, playlistExpandable, cacheServiceBound; boolean showingTrackInfo;
    protected RecyclerView trackList; protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    private Playlist playlist;
    private ActionController playlistSession;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, titleView;
    private ImageButton playButton, pauseButton;
    /**
     * pendingRequestCode holds the sound type waiting for a permission (1 ringtone, 2
     * notification, 3 alarm) and pendingTrackIndex the track; -1 in either means nothing is
     * waiting. The two colours keep their literal default until applyToolbarColors replaces them.
     */
    private int toolbarSwatchColor, pendingRequestCode = -1, pendingTrackIndex = -1, primaryColor = 0xDFFFFFFF, secondaryColor = 0xDFFFFFFF;
    /**
     * Replaced in onStart with the type read from PodcastPreferences.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * The four show*Menu flags gate both the context menu entries and their handlers in
     * onContextItemSelected. blinkVisible is the state the blink timer applies to the current-time
     * view on its next tick.
     */
    private boolean serviceBound = false, serviceBinding = false, showRingtoneMenu = true, showNotificationMenu = true, showAlarmMenu = true, showShareMenu = true, showShareOption = true, blinkVisible = false;
    private final Handler handler = new Handler();
    private AudioCacheService cacheService;
    /**
     * autoPlayTrackIndex comes from the launching intent's AutoPlayTrack extra; -1 means no track
     * was requested. displayRotation is the display rotation read at the end of onCreate.
     */
    private int autoPlayTrackIndex = -1, displayRotation = -1;
    @Override protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }
    @Override public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Audioplayer_1608748718_8eaef7c6eb_activity_title); }
    @Override protected String getActivityTypeForAnalytics() { return "Audio"; }
    @Override protected boolean isDetailActivity() { return false; } @Override protected boolean isToolbarEnabled() { return true; } @Override protected boolean getHandleCustomWindowColor() { return false; }
    @Override protected void setContentView() { setContentView(R.layout.audio_main); }
    @Override protected void onUserLeaveHint() {}
    /**
     * Order matters here: the control bar stub is inflated before buttons are looked up, the
     * RecyclerView is set up before any playlist is handed to refreshTrackList, and saved state is
     * read before the expandability checks that depend on showingTrackInfo and
     * pendingTrackInfoItem.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1608748718_8eaef7c6eb_activity_title);
        // setInflatedId(View.NO_ID) lets the inflated layout keep the id from its own layout file,
        // which onToolbarSwatchReady later looks up as R.id.music_controls.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) viewStub.setVisibility(View.GONE);
        }
        // Play and pause are kept in fields because setPlayPauseVisible swaps their visibility;
        // the null check keeps a reference already found.
        if (playButton == null) playButton = (ImageButton) this.findViewById(R.id.play); if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) this.findViewById(R.id.pause); if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev); if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next); if (nextButton != null) nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle); if (shuffleButton != null) shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat); if (repeatButton != null) repeatButton.setOnClickListener(this);
        // The layout must contain this view, since setHasFixedSize is called on it without a null
        // check and later code also reads trackList directly.
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true); layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);
        // -1 marks the app-name resource as not yet resolved.
        if (defaultArtResId == -1) defaultArtResId = AppInfo.getNameResId(this);
        // Restores the values written by onSaveInstanceState under the same keys; statusText is
        // shown at once so the title survives a rotation before the service reconnects.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // The AutoPlayTrack extra is read only on first creation, so a recreated activity does not
        // start the requested track again.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // While the playlist manager is already loading, no second load is sent; the activity
        // waits for its broadcast. On a fresh start the expandability is worked out from the track
        // type and file arrays, and if an expansion is running the refresh spinner is shown.
        if (Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.isBusyLoading(this)) {
            if (savedInstanceState == null) needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608748718_8eaef7c6eb_track_types, R.array.Audioplayer_1608748718_8eaef7c6eb_track_files);
            if (Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.isExpanding(this)) startRefreshSpinner();
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608748718_8eaef7c6eb_track_types, R.array.Audioplayer_1608748718_8eaef7c6eb_track_files);
            if (playlistExpandable) {
                // A restored track info dialog reuses whatever playlist is already saved.
                needRefreshAction = true; boolean useCache = showingTrackInfo || pendingTrackInfoItem != null;
                // For a normal first launch useCache is false and maxAgeMillis is
                // DateUtils.DAY_IN_MILLIS, that is 86,400,000 ms; with a restored dialog it is 0.
                long maxAgeMillis = useCache ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            } else {
                // Non-expandable playlists are built at once from the resource arrays. They use
                // the same name and id as requestPlaylistExpand.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1608748718_8eaef7c6eb/playlist_5";
                Playlist.PlaylistExpander sourcedExpander = expander.addTracks(this, R.array.Audioplayer_1608748718_8eaef7c6eb_track_files, R.array.Audioplayer_1608748718_8eaef7c6eb_track_titles, R.array.Audioplayer_1608748718_8eaef7c6eb_track_descriptions, R.array.Audioplayer_1608748718_8eaef7c6eb_track_types);
                sourcedExpander.buildMode = Playlist.BuildMode.AUTOMATIC;
                sourcedExpander.shuffleMode = getShuffleMode();
                sourcedExpander.repeatMode = getRepeatMode();
                // The class name is the playlist id, and it is also what autoplay intents send as
                // PLAYLIST_ID.
                sourcedExpander.id = getClass().getName();
                // audioService is normally still null here, so refreshTrackList stops before its
                // autoplay step and onServiceConnected handles any requested track once the
                // service binds.
                playlist = sourcedExpander.build();
                refreshTrackList();
            }
        }
        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The default display may be missing, in which case displayRotation stays -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
        applyToolbarColors(-1);
    }
    // -1 takes the colour from the toolbar theme.
    private void applyToolbarColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = toolbarColor;
        }
        secondaryColor = primaryColor;
        // The theme is looked up again because the branch above may not have run; secondaryColor
        // is only derived when a toolbar theme exists.
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) trackTitle.setTextColor(primaryColor);
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) currentTime.setTextColor(primaryColor);
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView ishuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (ishuffle != null) ishuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        ImageView irepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (irepeat != null) irepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) totalTime.setTextColor(primaryColor);
    }
    /**
     * A statusBarColor of -1 leaves the control bar background unchanged; the toolbar colour,
     * which may itself be -1, is passed on so applyToolbarColors can fall back to the theme.
     */
    @Override protected void onToolbarSwatchReady(int statusBarColor, int toolbarColor) {
        if (statusBarColor != -1) {
            toolbarSwatchColor = statusBarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) musicControls.setBackgroundColor(toolbarSwatchColor);
        }
        applyToolbarColors(toolbarColor);
    }
    /**
     * "Audio" lowercased plus "_event" gives "audio_event".
     */
    private static String getAnalyticsEventName() { return "Audio".toLowerCase() + "_event"; }
    /**
     * Binds both services and registers the three local receivers, each guarded so a second
     * onStart without an onStop in between does nothing twice; onStop undoes each step and resets
     * the guards.
     */
    @Override public void onStart() {
            super.onStart();
            playbackSource = PodcastPreferences.getPlayerType(this);
            // serviceBinding marks a bind in flight, so a start before onServiceConnected arrives
            // does not bind again; the intent carries the START action and a player type of 0.
            if (!serviceBound && !serviceBinding) {
                serviceBinding = true; Intent playbackIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class); playbackIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                bindService(playbackIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            // cacheServiceBound keeps bindService's result, so onStop only unbinds when binding
            // was accepted.
            if (!cacheServiceBound) cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            if (audioReceiver == null) {
                // The filters are registered with LocalBroadcastManager, so only broadcasts sent
                // through the same in-process manager reach these receivers.
                IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED"); filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED"); filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED"); filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED"); filter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR"); filter.addCategory(Intent.CATEGORY_DEFAULT);
                audioReceiver = new AudioServiceReceiver(); if (audioReceiver != null) localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
            if (ringtoneReceiver == null) {
                IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET"); ringtoneFilter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR"); ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
                ringtoneReceiver = new SetRingtoneReceiver(); if (ringtoneReceiver != null) localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
            if (playlistReceiver == null) {
                IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_LOADED"); playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_SAVED"); playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); playlistFilter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.ERROR"); playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
                playlistReceiver = new PlaylistManagerReceiver(); if (playlistReceiver != null) localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
            // Before the playback service connects, this shows the empty state: disabled seek bar,
            // "0:00" times and the no_track title.
            updatePlaybackUi();
        } @Override protected void onRestart() { super.onRestart(); if (playlistExpandable) {
        // On a restart of an expandable playlist, the manager's last status picks the next step:
        // EXPANDED asks for a fresh expansion, SAVED reloads the saved file if it is no older than
        // a day, and any other status does nothing.
        AdManager.resume();
        PlaylistStatus status = Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            requestPlaylistExpand();
        } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    } } @Override public void onResume() { super.onResume(); }
    @Override public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Stores the list scroll position before the activity may be killed; retainingInstance is
     * cleared, having been set by onRetainCustomNonConfigurationInstance.
     */
    @Override public void onPause() { super.onPause(); saveListState(); retainingInstance = false; }
    @Override public void onDelayedAdLoad() { super.onDelayedAdLoad(); AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout)); }
    /**
     * Mirrors onStart in reverse, so the next onStart binds and registers again from a clean
     * state.
     */
    @Override public void onStop() {
        super.onStop();
        // An expandable playlist is saved on the way out unless the manager is already saving.
        if (playlistExpandable && !Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.isBusySaving(this)) savePlaylist();
        if (cacheTask != null) { cacheTask.cancel(true); cacheTask = null; }
        // A completed or still pending binding is unbound; the flags reset so onStart binds again.
        if (serviceBound || serviceBinding) { unbindService(playbackConnection); serviceBound = false; serviceBinding = false; }
        if (cacheServiceBound) { unbindService(cacheConnection); cacheServiceBound = false; }
        if (audioReceiver != null) { localBroadcastManager.unregisterReceiver(audioReceiver); audioReceiver = null; }
        if (ringtoneReceiver != null) { localBroadcastManager.unregisterReceiver(ringtoneReceiver); ringtoneReceiver = null; }
        if (playlistReceiver != null) { localBroadcastManager.unregisterReceiver(playlistReceiver); playlistReceiver = null; }
        // Cached views are dropped so they are looked up again; a null titleView also makes
        // updatePlaybackUi refresh the title from the service on the next start.
        titleView = null; seekBar = null; stopRefreshSpinner();
    } @Override public void onDestroy() {
        // Stops any running track info lookup so it cannot deliver into a destroyed activity, and
        // stops the blink timer.
        if (trackInfoTask != null) { trackInfoTask.cancel(true); trackInfoTask = null; }
        pendingTrackInfoItem = null;
        audioService = null;
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy(); }
    /**
     * Set when the framework asks for an instance to retain across a configuration change; onPause
     * clears it again.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        // The dialog scroll position is only read when the info dialog is shown and its view
        // exists; otherwise the key is left out and onCreate reads 0. Every key written here
        // matches a read in onCreate.
        super.onSaveInstanceState(outState); if (pendingTrackInfoItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem); outState.putString("LastBad7Html", lastTrackInfoHtml); outState.putBoolean("ShowingTrackInfo", showingTrackInfo); if (showingTrackInfo && trackInfoView != null) { View scrollView = trackInfoView.findViewById(R.id.scrollview); if (scrollView != null) { trackInfoScrollY = scrollView.getScrollY(); outState.putInt("TrackInfoScrollY", trackInfoScrollY); } } outState.putString("TrackInfoTitle", trackInfoTitle);  outState.putString("TrackInfoAlbum", trackInfoAlbum); outState.putString("TrackInfoArtist", trackInfoArtist); outState.putString("TrackInfoYear", trackInfoYear); outState.putString("TrackInfoShoutcast", trackInfoShoutcast); outState.putString("TrackInfoDescription", trackInfoDescription); outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Hands the manager a playlist built without tracks but with this activity's name, id and
     * current modes, then sends EXPAND with the resource array ids and the playlist file name; the
     * result arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, which stops the
     * spinner started here.
     */
    private void requestPlaylistExpand() { Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608748718_8eaef7c6eb/playlist_5";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = this.getClass().getName();
        // The manager is given the playlist through its static current-playlist slot; the receiver
        // later reads the expanded result back with getCurrentPlaylist.
        Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608748718_8eaef7c6eb_track_files);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608748718_8eaef7c6eb_track_titles);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608748718_8eaef7c6eb_track_descriptions);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608748718_8eaef7c6eb_track_types);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748718_8eaef7c6eb_playlist.json");
        // The PLAYLIST_EXPANDED handler does not call savePlaylist itself; saving after expansion
        // is requested here through this extra.
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }
    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved scroll position and finally tries a pending autoplay.
     */
    private void refreshTrackList() {
            if (trackList == null) return;
            if (trackList.getAdapter() == null) {
                trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608748718_8eaef7c6eb));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }
            restoreListScrollPosition();
            // Autoplay waits until both a playlist and a bound service exist; if the service
            // connects later, onServiceConnected handles the pending index instead.
            if (playlist == null || audioService == null) return;
            if (autoPlayTrackIndex >= 0) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // A requested track plays only if the service is stopped, or paused on another
                // playlist. The index is dropped either way, so each request is tried at most
                // once.
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) playTrackAt(autoPlayTrackIndex);
                autoPlayTrackIndex = -1;
            } else if (autoPlayPending) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) playTrackAt(0);
            } else return;
            autoPlayPending = false;
        } @Override public final void onItemClick(int trackIndex) {
            // Negative indexes are ignored; any other index goes through playTrackAt, which checks
            // it against the adapter.
            if (trackIndex < 0) return; playTrackAt(trackIndex);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        } private void playTrackAt(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        // trackList is read without a null check, so this needs the view found in onCreate.
        AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (selectedItem == null) {
            return;
        }
        if (audioService != null) {
            // The same hand-off (setPlaylist, trackIndex set to 0, auto-resume off) comes before
            // other commands to the service in this class.
            audioService.setPlaylist(playlist); audioService.trackIndex = 0; audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", trackIndex);
            // titleView is cleared so the next updatePlaybackUi takes the new now-playing text; if
            // the service is not bound, binding again delivers the refresh through
            // onServiceConnected instead.
            startService(intent); titleView = null;
            if (!serviceBound) { serviceBinding = true; bindService(intent, playbackConnection, BIND_AUTO_CREATE); }
            else updatePlaybackUi();
        }
    } private SharedPreferences getPlayerPreferences() { return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", Context.MODE_PRIVATE); }
    /**
     * Applies the mode to the service, the local playlist and the indicator, then stores its enum
     * name under REPEAT_MODE in a fixed preference file, separate from this activity's own
     * getPreferences file; commit writes synchronously. Menu calls pass a null message, so only
     * the control bar button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode); SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }
    /**
     * The local playlist is reshuffled when SHUFFLE is chosen; the service's playlist is
     * reshuffled only when its order differs from the local one. When onServiceConnected has made
     * both the same object, the first shuffle already changed it, hasSameOrder is true and it is
     * not shuffled twice. The mode is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) { playlist.shuffleMode = shuffleMode; if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle(); }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !audioPlaylist.hasSameOrder(this.playlist) : true)) audioPlaylist.shuffle();
        }
        updateShuffleIndicator(shuffleMode); SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) { SharedPreferences.Editor edit = preferences.edit(); if (edit != null) { edit.putString("PLAYLIST_MODE", shuffleMode.name()); edit.commit(); } }
        if (message != null && message.length() > 0) showToast(message);
    }
    /**
     * The saved value wins: loadSavedRepeatMode falls back to OFF's name when nothing is stored,
     * so the playlist and service fallbacks are reached only when the preferences object is null.
     * A stored string that names no constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) repeatMode = playlist.repeatMode;
            else if (audioService != null) repeatMode = audioService.getRepeatMode();
            else repeatMode = Playlist.RepeatMode.OFF;
        } return repeatMode;
    } private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) shuffleMode = playlist.shuffleMode;
            else if (audioService != null) shuffleMode = audioService.getShuffleMode();
            else shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        } return shuffleMode;
    } private Playlist.RepeatMode loadSavedRepeatMode() { SharedPreferences preferences = getPlayerPreferences(); return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null; }
    /**
     * Same scheme as the repeat mode: SEQUENTIAL's name is the default, and an unknown stored name
     * throws from valueOf.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() { SharedPreferences preferences = getPlayerPreferences(); return preferences != null ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null; }
    /**
     * Reads the index saveListState wrote, defaulting to 0, and scrolls the list to it.
     */
    private void restoreListScrollPosition() { SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) { int listIndex = preferences.getInt("listIndex", 0); if (layoutManager != null) layoutManager.scrollToPosition(listIndex); }
    } private void saveListState() {
        // Stores the first fully visible row; RecyclerView.NO_POSITION, as with an empty list or
        // no row fully visible, is stored as 0.
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition(); if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) { SharedPreferences.Editor editor = preferences.edit(); if (editor != null) { editor.putInt("listIndex", listIndex);
                    // The playlist's state name and current index are written beside the scroll
                    // position in the same commit.
                    if (playlist != null) { editor.putString("playerState", playlist.state.name()); editor.putInt("currentTrack", playlist.getCurrentIndex()); }
                    editor.commit();
                }
            }
        }
    } @Override public boolean onCreateOptionsMenu(Menu menu) {
                // The share item is forced into the toolbar when showShareOption is set and
                // removed otherwise; the refresh item is kept only when needRefreshAction is true.
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareOption) {
                    MenuItem shareItem = menu.findItem(R.id.share);
                    if (shareItem != null) {
                        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        if (shareItem != null) { shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); shareItem.setIcon(R.drawable.ic_share_black_24dp); }
                    }
                } else {
                    menu.removeItem(R.id.share);
                }
                // refreshMenuItem is what startRefreshSpinner and stopRefreshSpinner expand and
                // collapse; a spinner asked for before the menu existed is started now.
                if (needRefreshAction) {
                    refreshMenuItem = menu.findItem(R.id.refresh);
                    if (startProgressWhenReady) { startRefreshSpinner(); }
                } else { refreshMenuItem = null; menu.removeItem(R.id.refresh); }
                return super.onCreateOptionsMenu(inflater, menu, false);
            }
    /**
     * Checks the submenu entries that match the current modes; any shuffle mode other than
     * SEQUENTIAL checks shuffle_mode_on.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
            MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
            if (shuffleModeItem != null) {
                SubMenu sm = shuffleModeItem.getSubMenu();
                if (sm != null) { MenuItem item = sm.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on); if (item != null) item.setChecked(true); }
            } MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
            if (repeatModeItem != null) {
                SubMenu sm = repeatModeItem.getSubMenu();
                if (sm != null) {
                    // For example ONE_TRACK checks repeat_mode_single, ALL_TRACKS checks
                    // repeat_mode_all, and OFF or any other value checks repeat_mode_off.
                    Playlist.RepeatMode rm = getRepeatMode(); int id;
                    switch (rm) {
                        case ONE_TRACK:
                            id = R.id.repeat_mode_single;
                                break;
                        case ALL_TRACKS:
                            id = R.id.repeat_mode_all;
                            break;
                        case OFF:
                        default:
                            id = R.id.repeat_mode_off;
                                break;
                    }
                    MenuItem item = sm.findItem(id); if (item != null) item.setChecked(true);
                }
            }
        return super.onPrepareOptionsMenu(menu);
    } @Override public boolean onOptionsItemSelected(MenuItem item) {
                // Items that return true are fully handled here; the shuffle items break instead,
                // so super.onOptionsItemSelected also runs and its result is returned, and the
                // repeat items fall through to it when there is no playlist.
                int id = item.getItemId();
                switch (id) {
                    // The scroll position is saved before a refresh so the rebuilt list can return
                    // to it.
                    case R.id.refresh: {
                        saveListState();
                        requestPlaylistExpand();
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                        return true;
                    }
                    case R.id.stop:
                        if (audioService != null) {
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                        return true;
                    // With a track in the service, the text is listening_to with the now-playing
                    // text, followed by a space and the item's uri when it has a web uri; for a
                    // title "S" and uri "U" it is the listening_to text for "S", a space, then
                    // "U". Without one, the local current item is described by buildListeningText;
                    // an empty result falls back to the app name.
                    case R.id.share: {
                        String message = "";
                        if (audioService != null && audioService.hasTrack()) {
                            String title = audioService.getNowPlayingText();
                            // The no_track placeholder is not shared as a title.
                            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                                message = getString(R.string.listening_to, title);
                            }
                            AudioItem selectedTrack = audioService.getCurrentItem();
                            if (selectedTrack != null && selectedTrack.hasWebUri()) {
                                if (message.length() > 0) message += " ";
                                message += selectedTrack.uri;
                            }
                        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                            message = buildListeningText(playlist.getCurrentItem());
                        }
                        // When the service has a track but neither a usable title nor a web uri,
                        // the playlist branch is skipped and the text falls back to the app name
                        // here.
                        if (message.length() == 0) {
                            message = getString(R.string.listening_to, AppInfo.getAppName(this, defaultArtResId));
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(intent);
                        return true;
                    }
                    // Shuffle and repeat choices from the options menu pass a null message, so no
                    // toast is shown.
                    case R.id.shuffle_mode_on:
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                        break;
                    case R.id.shuffle_mode_off:
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                        break;
                    // Repeat choices need a local playlist; without one they do nothing here and
                    // fall through to the superclass.
                    case R.id.repeat_mode_off:
                        if (playlist != null) {
                            setRepeatMode(Playlist.RepeatMode.OFF, null);
                            return true;
                        }
                        break;
                    case R.id.repeat_mode_single:
                        if (playlist != null) {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                            return true;
                        }
                        break;
                    case R.id.repeat_mode_all:
                        if (playlist != null) {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                            return true;
                        }
                        break;
                    // This entry only shows the no_current_track toast.
                    case R.id.goto_current_track:
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        return true;
                    default:
                        break;
                } return super.onOptionsItemSelected(item);
            } private boolean isPlayingCurrentPlaylist() { return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()); }
    /**
     * Entries are told apart by group id (6 track info, 1 ringtone, 2 notification sound, 3 alarm
     * sound, 4 share), and each item id carries the track index, which onContextItemSelected reads
     * back. An invalid index adds nothing, not even a header.
     */
    @Override public final void createContextMenu(ContextMenu menu, final int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) { menu.setHeaderTitle(audioItem.title); menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info); }
            else menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The ringtone entry is only offered when hasTelephony reports a phone radio.
            if (showRingtoneMenu && hasTelephony()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * Dispatches on the group id set when the menu was built and uses the item id as the track
     * index; each handled group returns true, and unknown groups go to the superclass.
     */
    @Override public boolean onContextItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 is not a track index, so it is left to the superclass.
        if (itemId == -1) return super.onContextItemSelected(item);
        int groupId = item.getGroupId();
        switch (groupId) {
            // Sound-setting groups first need permission to change system settings; when it is
            // missing, requestWriteSettingsAndSet asks for it and resumes through
            // onActivityResult.
            case 1:
                if (showRingtoneMenu) {
                    if (canWriteSettings()) setAudioWithPermission(1, itemId);
                    else requestWriteSettingsAndSet(1, itemId);
                }
                break;
            case 2:
                if (showNotificationMenu) {
                    if (canWriteSettings()) setAudioWithPermission(2, itemId);
                    else requestWriteSettingsAndSet(2, itemId);
                }
                break;
            case 3:
                if (showAlarmMenu) {
                    if (canWriteSettings()) setAudioWithPermission(3, itemId);
                    else requestWriteSettingsAndSet(3, itemId);
                }
                break;
            case 4:
                // Shares a text built from the selected track, with a toast when the item or
                // playlist is missing.
                if (showShareMenu) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            String message = buildListeningText(selectedItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, AppInfo.getAppName(this, defaultArtResId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND); shareIntent.setType("text/plain"); shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;
            // Only records the track and shows the progress dialog; onPrepareDialog for dialog 3
            // then starts the lookup.
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null) { pendingTrackInfoItem = trackItem; showDialog(3); }
                }
                break;
            // Downloads a track and plays it when done: a PLAY intent for the service is wrapped
            // in a PendingIntent and passed to the cache service, directly when bound or through a
            // DOWNLOAD start intent otherwise. Live streams and items that are not downloadable
            // are skipped without a message.
            case 11:
                if (playlist != null) {
                    int requestCode; AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        requestCode = IdGenerator.next();
                        // The playlist, uri and title are copied into locals before the intents
                        // are built.
                        Playlist autoplayPlaylist = playlist; String autoplayUri = audioItem.uri; String autoplayTitle = audioItem.title;
                        Intent startIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);

                        startIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", itemId);
                        startIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if (autoplayPlaylist != null) {
                            startIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", autoplayPlaylist.id);
                        }
                        startIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.getActionPrefix());
                        if (autoplayTitle != null && !autoplayTitle.isEmpty()) {
                            startIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", autoplayTitle);
                        }
                        Intent loadPlaylistIntent = Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.createLoadIntent(this, "Audioplayer_1608748718_8eaef7c6eb_playlist.json");
                        // A fresh request code keeps this PendingIntent distinct from the autoplay
                        // one, since PendingIntents with equal intents and equal request codes are
                        // treated as the same and extras are not compared.
                        PendingIntent loadPlaylistPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0);
                        startIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPendingIntent);

                        // The autoplay PendingIntent has its own fresh request code for the same
                        // reason; a null result shows the unable-to-start toast.
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, startIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service gets the uri, two flags and the PendingIntent
                            // directly; without one the same request goes out as a DOWNLOAD start
                            // intent with AUTOPLAY set to true.
                            if (cacheService != null) {
                                cacheService.startDownload(autoplayUri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent2 = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent2.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", autoplayUri).putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                downloadIntent2.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent2);
                            }
                            getAnalyticsEventName(); getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                } break;
            // Queues a download without playback, through the bound cache service or a DOWNLOAD
            // start intent with AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(audioItem.uri);
                        } else {
                            Intent queueIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            queueIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri).putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                            startService(queueIntent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; there is no start-intent route for it.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 both start the chosen track through playTrackAt.
            case 14: {
                playTrackAt(itemId); getAnalyticsEventName(); getActivityTitleForAnalytics();
                break;
            }
            case 15: {
                playTrackAt(itemId); getAnalyticsEventName(); getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop only act when the chosen track is current in the playlist the service
            // is playing; otherwise nothing happens.
            case 16: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.trackIndex = 0; audioService.setAutoResume(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass()); startService(pauseIntent);
                } break;
            }
            case 17: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.trackIndex = 0; audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass()); startService(stopIntent);
                } break;
            }
            // Resets a track's progress: for the service's current track it also seeks to 0, while
            // for any other track the cached progress is zeroed only when the cache service is
            // bound. The list is redrawn only if something was reset.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean reset = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.trackIndex = 0; audioService.setAutoResume(false); audioService.seekTo(0);
                        if (cacheService != null) cacheService.setProgress2(playlist.getUri(itemId), 0);
                        reset = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUri(itemId), 0);
                        reset = true;
                    }
                    // trackList is read without a null check here.
                    if (reset) { RecyclerView.Adapter adapter = trackList.getAdapter(); if (adapter != null) adapter.notifyDataSetChanged(); }
                } break;
            }
            // Deletes the cached copy, through the bound service or a DELETE start intent.
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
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
     * The first argument is the sound type code (1 ringtone, 2 notification, 3 alarm), stored as
     * pending so a permission answer can resume the request. Without storage permission it asks,
     * possibly after a rationale dialog, and returns; with it, the code is mapped to a
     * RingtoneManager type, so 2 becomes TYPE_NOTIFICATION, and the pending values are cleared.
     */
    private void setAudioWithPermission(int i, int trackIndex) {
        pendingRequestCode = i; pendingTrackIndex = trackIndex;
        boolean hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface di, int which) { switch (which) {
                    // Any other button than the positive one, or a cancel, drops
                    // the pending request. The sound type doubles as the request code, so
                    // onRequestPermissionsResult can map it back.
                    case DialogInterface.BUTTON_POSITIVE: ActivityCompat.requestPermissions(Audioplayer_1608748718_8eaef7c6eb.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode); break;
                    default: pendingRequestCode = -1; pendingTrackIndex = -1; break;
                } } }, new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface di) { pendingRequestCode = -1; pendingTrackIndex = -1; } });
            } else {
                // The sound type code is the permission request code, matching the cases in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, i);
            } return;
        }
        // Codes other than 1, 2 and 3 set nothing but still clear the pending values.
        switch (i) {
            case 1: setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE); break;
            case 2: setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
            case 3: setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM); break;
        } pendingRequestCode = -1; pendingTrackIndex = -1;
    }
    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers dismissal by back press or a touch outside.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }
    /**
     * An empty grantResults, as for an interrupted request, counts as a denial. The pending values
     * are cleared after every result, including codes passed to the superclass.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) { switch (requestCode) {
        case 1: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE); break;
        case 2: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
        case 3: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM); break;
        default: super.onRequestPermissionsResult(requestCode, permissions, grantResults); break;
    } pendingRequestCode = -1; pendingTrackIndex = -1; }
    /**
     * Opens the system screen that grants this app's package the right to change system settings,
     * with request code 50. onActivityResult checks again on return: if the right is now granted
     * and both pending values are set it resumes through setAudioWithPermission, otherwise it
     * clears them.
     */
    private void requestWriteSettingsAndSet(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode; pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { switch (which) {
            case DialogInterface.BUTTON_POSITIVE: { Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS); intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604")); startActivityForResult(intent, 50); break; }
            default: pendingRequestCode = -1; pendingTrackIndex = -1; break;
        } } }, new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) { pendingRequestCode = -1; pendingTrackIndex = -1; } });
    }
    /**
     * Before Android M there is no runtime check for writing settings, so the result is true.
     */
    private boolean canWriteSettings() { boolean result; if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) result = true; else result = Settings.System.canWrite(this); return result; }
    /**
     * Runs when a lookup completes; the task and pending item are cleared at once, and the dialog
     * work is posted to handler, which was created with the activity and so runs the Runnable on
     * its thread.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            // Removes the progress dialog, then fills the dialog fields. Metadata other than
            // TrackMetadata.empty() fills trackInfoShoutcast with a status line (online when
            // metadata.status is not 0), current and unique listeners, peak listeners, maximum
            // listeners and bitrate, each but the last ending in a line separator; otherwise that
            // block is empty and its section is hidden.
            handler.post(new Runnable() { @Override public void run() { removeDialog(3); if (metadata != null && metadata != TrackMetadata.empty()) { String lineSeparator = System.getProperty("line.separator");
                                // With a song title, the title reads title, two line separators,
                                // then the song title. For example, "T" and "D" give "T", a blank
                                // line, then "D".
                                if (metadata.getSongTitle().length() > 0) { trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + metadata.getSongTitle(); } else { trackInfoTitle = audioItem.title; } trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator; trackInfoShoutcast += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator; trackInfoShoutcast += getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator; trackInfoShoutcast += getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator; trackInfoShoutcast += getString(R.string.metadata_bitrate, metadata.bitrate); } else { trackInfoTitle = audioItem.title; trackInfoShoutcast = ""; }
                            // Artist, album and year are blanked, so onPrepareDialog hides their
                            // sections, and the scroll position starts at the top.
                            trackInfoArtist = ""; trackInfoAlbum = ""; trackInfoYear = ""; trackInfoDescription = audioItem.description; trackInfoScrollY = 0; showingTrackInfo = true;
                            showDialog(2); isNewTrackInfoHtml(audioItem.uri);
                        } });
        }
    } private boolean isNewTrackInfoHtml(String currentTrackInfoHtml) { return currentTrackInfoHtml != null && !currentTrackInfoHtml.equals(lastTrackInfoHtml); }
    /**
     * Dialog 2 is the track info dialog and dialog 3 the lookup progress dialog; any other id goes
     * to the superclass.
     */
    @SuppressWarnings("deprecation") @Override protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog; switch (dialogId) {
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position. Both OK and cancel clear
                // showingTrackInfo, so a closed dialog is not restored after recreation.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null); dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int whichButton) { showingTrackInfo = false; } }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) { showingTrackInfo = false; }
                }).create(); break;
            case 3:
                // An indeterminate progress dialog shown while the metadata task runs.
                ProgressDialog pd = new ProgressDialog(this); dialog = pd; pd.setMessage(getString(R.string.getting_track_info)); pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling stops the lookup and clears its state only while a task exists.
                    @Override public void onCancel(DialogInterface dialog) { if (trackInfoTask != null) { trackInfoTask.cancel(true); trackInfoTask = null; pendingTrackInfoItem = null; removeDialog(3); } }
                }); break;
            default: dialog = super.onCreateDialog(dialogId); break;
        } return dialog;
    }
    /**
     * Runs on every showDialog, not only on creation: dialog 2 is refilled from the trackInfo
     * fields, and dialog 3 starts the metadata lookup for pendingTrackInfoItem.
     */
    @SuppressWarnings("deprecation") @Override protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // An empty title falls back to track_has_no_title. Each of the five sections (artist,
            // album, year, stream status, description) shows its heading, line and text when its
            // value is non-empty and hides all three otherwise. The saved scroll position is
            // applied only when a description is shown, posted so it runs after the view is laid
            // out.
            if (showingTrackInfo && trackInfoView != null) { TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text); if (titleText != null) { if (trackInfoTitle != null && trackInfoTitle.length() > 0) titleText.setText(trackInfoTitle); else titleText.setText(getString(R.string.track_has_no_title)); } View artistSep = trackInfoView.findViewById(R.id.artist_heading); View artistSep2 = trackInfoView.findViewById(R.id.artist_line); TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text); if (trackInfoArtist != null && trackInfoArtist.length() > 0) { if (artistSep != null) artistSep.setVisibility(View.VISIBLE); if (artistSep2 != null) artistSep2.setVisibility(View.VISIBLE); if (artistText != null) { artistText.setText(trackInfoArtist); artistText.setVisibility(View.VISIBLE); } } else { if (artistSep != null) artistSep.setVisibility(View.GONE); if (artistSep2 != null) artistSep2.setVisibility(View.GONE); if (artistText != null) artistText.setVisibility(View.GONE); } View albumSep = trackInfoView.findViewById(R.id.album_heading); View albumSep2 = trackInfoView.findViewById(R.id.album_line); TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text); if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) { if (albumSep != null) albumSep.setVisibility(View.VISIBLE); if (albumSep2 != null) albumSep2.setVisibility(View.VISIBLE); if (albumText != null) { albumText.setText(trackInfoAlbum); albumText.setVisibility(View.VISIBLE); } } else { if (albumSep != null) albumSep.setVisibility(View.GONE); if (albumSep2 != null) albumSep2.setVisibility(View.GONE); if (albumText != null) albumText.setVisibility(View.GONE); } View yearSep = trackInfoView.findViewById(R.id.year_heading); View yearSep2 = trackInfoView.findViewById(R.id.year_line); TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text); if (trackInfoYear != null && trackInfoYear.length() > 0) { if (yearSep != null) yearSep.setVisibility(View.VISIBLE); if (yearSep2 != null) yearSep2.setVisibility(View.VISIBLE); if (yearText != null) { yearText.setText(trackInfoYear); yearText.setVisibility(View.VISIBLE); } } else { if (yearSep != null) yearSep.setVisibility(View.GONE); if (yearSep2 != null) yearSep2.setVisibility(View.GONE); if (yearText != null) yearText.setVisibility(View.GONE); } View shoutcastSep = trackInfoView.findViewById(R.id.shoutcast_heading); View shoutcastSep2 = trackInfoView.findViewById(R.id.shoutcast_line); TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text); if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) { if (shoutcastSep != null) shoutcastSep.setVisibility(View.VISIBLE); if (shoutcastSep2 != null) shoutcastSep2.setVisibility(View.VISIBLE); if (shoutcastText != null) { shoutcastText.setText(trackInfoShoutcast); shoutcastText.setVisibility(View.VISIBLE); } } else { if (shoutcastSep != null) shoutcastSep.setVisibility(View.GONE); if (shoutcastSep2 != null) shoutcastSep2.setVisibility(View.GONE); if (shoutcastText != null) shoutcastText.setVisibility(View.GONE); } View descriptionSep = trackInfoView.findViewById(R.id.description_heading); View descriptionSep2 = trackInfoView.findViewById(R.id.description_line); TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text); if (trackInfoDescription != null && trackInfoDescription.length() > 0) { if (descriptionSep != null) descriptionSep.setVisibility(View.VISIBLE); if (descriptionSep2 != null) descriptionSep2.setVisibility(View.VISIBLE); if (descriptionText != null) { descriptionText.setText(trackInfoDescription); descriptionText.setVisibility(View.VISIBLE); final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview); if (scrollView != null) { scrollView.post(new Runnable() { @Override public void run() { scrollView.scrollTo(0, trackInfoScrollY); } }); } } } else { if (descriptionSep != null) descriptionSep.setVisibility(View.GONE); if (descriptionSep2 != null) descriptionSep2.setVisibility(View.GONE); if (descriptionText != null) descriptionText.setVisibility(View.GONE); }
            }
        } else if (dialogId == 3) {
            // With no pending item there is nothing to show, so the progress dialog is removed
            // and the failure reported.
            final AudioItem item = pendingTrackInfoItem; if (item != null) { if (item.type.isLiveStream()) {
                // isNewTrackInfoHtml is true when the uri is non-null and differs from
                // lastTrackInfoHtml; only then is stream metadata fetched in the background, and
                // the return leaves the progress dialog up until the listener calls back.
                // Otherwise empty metadata is shown at once.
                if (isNewTrackInfoHtml(item.uri)) {
                    pendingTrackInfoItem = item;
                    MetadataFetchTask.TrackLookupListener listener = new Audioplayer_1608748718_8eaef7c6eb_TrackLookupListener(this, item);
                    MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
                    trackInfoTask = metadataTask;
                    metadataTask.execute(new String[]{item.uri});
                    return;
                } showTrackInfo(item, TrackMetadata.empty());
            } else { pendingTrackInfoItem = item;
                // Files that are not live streams are read for tags; assets go through an
                // AssetFileDescriptor and anything else through its uri.
                TrackInfoCallback metadataListener = new Audioplayer_1608748718_8eaef7c6eb_TrackInfoCallback(this, item);
                if (item.isAsset()) {
                    // Assets are opened under the playlist folder when one is set: folder "audio"
                    // and uri "a.mp3" give "audio/a.mp3", while a null or empty folder gives
                    // "a.mp3". If opening throws IOException, the task and pending item are
                    // cleared and the progress dialog is removed through handler.
                    AssetFetchTask assetTask = new AssetFetchTask(metadataListener); trackInfoTask = assetTask; try { String assetFile = item.uri; String assetFolder = playlist != null ? playlist.folder : null; assetFile = (assetFolder != null && !"".equals(assetFolder)) ? (assetFolder + "/" + assetFile) : assetFile; AssetFileDescriptor afd = getAssets().openFd(assetFile);
                        assetTask.execute(new AssetFileDescriptor[]{afd}); return;
                    } catch (IOException e) { e.printStackTrace(); trackInfoTask = null; pendingTrackInfoItem = null; if (handler != null) { handler.post(new Runnable() { @Override public void run() { removeDialog(3); } }); } return; } }
                // Non-asset items are looked up by their uri in the background.
                FileMetadataTask fileTask = new FileMetadataTask(metadataListener); trackInfoTask = fileTask; fileTask.execute(new String[]{item.uri});
            } }
            else { if (handler != null) { handler.post(new Audioplayer_1608748718_8eaef7c6eb_TrackInfoFailureRunnable(this)); } }
        }
    } @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { if (requestCode == 50) { if (canWriteSettings()) { if (pendingRequestCode != -1 && pendingTrackIndex != -1) setAudioWithPermission(pendingRequestCode, pendingTrackIndex); } else { pendingRequestCode = -1; pendingTrackIndex = -1; } } super.onActivityResult(requestCode, resultCode, data); }
    /**
     * A null TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports no telephony.
     */
    private boolean hasTelephony() { TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; }
    /**
     * Checks in order: external storage mounted, a playlist, a valid index with an item, not a
     * live stream, and a phone radio for ringtones; each failure shows its own toast. A passing
     * track goes to SetRingtoneService with the item, the playlist folder and the RingtoneManager
     * type. getSoundTypeName, used for the messages, throws IllegalArgumentException for any other
     * type.
     */
    private void setRingtoneOrSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null; if (playlist != null) { if (playlist.isValidIndex(trackIndex)) audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) { Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show(); return; } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) { Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show(); return; } else { Intent intent = new Intent(this, SetRingtoneService.class); intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", audioItem); intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder); intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", type); startService(intent); return; } } else { Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); return; } } Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    } private String getSoundTypeName(int type) { switch (type) { case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound); case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound); case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone); default: throw new IllegalArgumentException("Invalid type: " + type); } }
    /**
     * Only MEDIA_MOUNTED passes; a read-only mount or missing storage fails.
     */
    private static boolean isExternalStorageMounted() { return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); }
    /**
     * A title gains a bracket of whichever of album, artist and year are non-empty, in that order
     * and comma separated: "T" with album "A" and year "Y" gives "T (A, Y)", and with only artist
     * "R" gives "T (R)". A web uri is appended after a space. Without a title the uri alone is
     * used; the result is always passed through listening_to.
     */
    private String buildListeningText(AudioItem audioItem) { String result = ""; if (audioItem != null) { String title = audioItem.title; if (title != null && title.length() > 0) { String album = audioItem.album; String artist = audioItem.artist; String year = audioItem.year; boolean hasAlbum = album != null && album.length() > 0; boolean hasArtist = artist != null && artist.length() > 0; boolean hasYear = year != null && year.length() > 0; if (hasAlbum || hasArtist || hasYear) { String albumInfo = title + " ("; if (hasAlbum) { albumInfo += album; if (hasArtist) albumInfo += ", " + artist; if (hasYear) albumInfo += ", " + year; } else if (hasArtist) { albumInfo += artist; if (hasYear) albumInfo += ", " + year; } else if (hasYear) albumInfo += year; albumInfo += ")"; title = albumInfo; } if (audioItem.hasWebUri()) { if (title.length() > 0) result = title + " "; result += audioItem.uri; } else result = title; } else { String uri = audioItem.uri; if (uri != null && uri.length() > 0) result = audioItem.uri; } } return getString(R.string.listening_to, result);
    } @Override public void onClick(View v) {
            // Buttons are told apart by view id; each command to the service is a start intent
            // with the service's own action string.
            if (v == null) return;
            int id = v.getId();
            // Play hands the local playlist to the service and asks for its current index, or 0
            // when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist); audioService.trackIndex = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    getAnalyticsEventName(); getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous goes to the service only when it is playing this playlist; otherwise
                // only the local current index moves and the list is redrawn, and no playback
                // starts.
                if (isPlayingCurrentPlaylist()) {
                    Intent skipIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(skipIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous(); RecyclerView.Adapter adapter = trackList.getAdapter(); if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Next follows the same rule as previous, moving the local index with a MANUAL
                // advance reason.
                if (isPlayingCurrentPlaylist()) {
                    Intent skipIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(skipIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL); RecyclerView.Adapter adapter = trackList.getAdapter(); if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
                // state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast at each step.
                Playlist.RepeatMode rm = getRepeatMode();
                switch (rm) {
                    case OFF: setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
                    case ONE_TRACK: setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
                    case ALL_TRACKS: setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
                    default: break;
                }
            }
        } private void startRefreshSpinner() { if (refreshMenuItem != null) { android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem); startProgressWhenReady = false; } else startProgressWhenReady = true; }
    /**
     * startRefreshSpinner expands the refresh item's action view, or, when the menu is not built
     * yet, sets startProgressWhenReady so onCreateOptionsMenu starts it later; this method
     * collapses the view and clears that request.
     */
    private void stopRefreshSpinner() { if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem); startProgressWhenReady = false; }
    /**
     * Receives the playback service from the binding made in onStart or playTrackAt;
     * onServiceDisconnected only clears serviceBound.
     */
    private final ServiceConnection playbackConnection = new ServiceConnection() {
        // Takes the service from the binder's serviceRef, marks it bound and refreshes the UI
        // before syncing playlists, so the controls reflect the service at once.
        @Override public void onServiceConnected(ComponentName className, IBinder service) { audioService = (AudioService) ((ServiceBinder) service).serviceRef.get(); serviceBound = true;
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) { if (blinkTimer != null) blinkTimer.stop(); } }
            // If the service has no playlist or an empty one, the local playlist is given to it;
            // if it already plays the same playlist, the activity adopts the service's instance.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist(); if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist); audioService.trackIndex = 0; audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(audioPlaylist)) {
                    // After this, the list, the activity and the service share one Playlist
                    // object, so current index and shuffle order seen in the list match what the
                    // service plays.
                    playlist = audioPlaylist; audioService.trackIndex = 0; audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter(); if (adapter != null) adapter.setPlaylist(audioPlaylist);
                }
                // A pending auto-play runs here without the stopped or paused check that
                // refreshTrackList applies.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex); autoPlayTrackIndex = -1; autoPlayPending = false;
                } else if (autoPlayPending) { playTrackAt(0); autoPlayPending = false;
                }
            } updateShuffleIndicator(getShuffleMode()); updateRepeatIndicator(getRepeatMode());
        } @Override public void onServiceDisconnected(ComponentName className) { serviceBound = false; }
    };
    /**
     * The cache service is bound in onStart; on connect it switches to a fixed current file and
     * loads this activity's own cache file, in that order. A disconnect clears the bound flag and
     * playlistSession.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        // The binder's serviceRef is read and used without a null check.
        @Override public void onServiceConnected(ComponentName className, IBinder service) { cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get(); cacheServiceBound = true;
            cacheService.switchCurrentFile("audio_cache.dat");
            cacheService.loadFile("Audioplayer_1608748718_8eaef7c6eb_cache.dat");
        } @Override public void onServiceDisconnected(ComponentName className) { cacheServiceBound = false; playlistSession = null; }
    };
    /**
     * Each tick flips the current-time view: with blinkVisible false the view becomes INVISIBLE
     * and the flag turns true, so the next tick shows it again. Nothing happens before the view
     * has been looked up.
     */
    private final BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override public void run() { if (currentTimeView != null) { if (blinkVisible) currentTimeView.setVisibility(View.VISIBLE); else currentTimeView.setVisibility(View.INVISIBLE); blinkVisible = !blinkVisible; } }
    });
    /**
     * The seek bar is looked up first and everything else depends on it: without one, nothing is
     * updated.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // With no service, or a service playing another playlist, the controls show an empty
            // state and the blink starts on the current time.
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false); seekBar.setProgress(0); setPlayPauseVisible(false);
                setCurrentTime("0:00"); setTotalTime("0:00"); setTrackTitle(getString(R.string.no_track));
                showCurrentTimeView(); RecyclerView.Adapter adapter = trackList.getAdapter(); if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The seek bar uses the service's position units. A value of -1 from
                    // getCurrentPosition or getDuration means unknown and shows "0:00".
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is cached or the
                    // shown text is empty or the placeholder, so text set by a broadcast is not
                    // overwritten on every refresh.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) setTrackTitle(audioService.getNowPlayingText());
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition); setCurrentTime(TimeFormatter.format(currentPosition));
                    } else { seekBar.setProgress(0); setCurrentTime("0:00"); }
                    int maxPosition = audioService.getDuration();
                    if (maxPosition != -1) setTotalTime(TimeFormatter.format(maxPosition));
                    else setTotalTime("0:00");
                    // While playing, progressUpdater is posted to run after 1000 ms and then
                    // reposts itself.
                    if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                } else { seekBar.setProgress(0); }
                // A fresh listener is set on each refresh. User drags always update the time
                // label, but seek the service only when it plays this playlist.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { if (fromUser) { if (audioService != null) { if (isPlayingCurrentPlaylist()) audioService.seekTo(progress); setCurrentTime(TimeFormatter.format(progress)); } } }
                    @Override public void onStartTrackingTouch(SeekBar seekBar) {} @Override public void onStopTrackingTouch(SeekBar seekBar) {}
                }); setPlayPauseVisible(audioService.isPlaying());
            }
        }
    }
    /**
     * Asks the manager to load the saved playlist file if it is no older than maxAgeMillis; the
     * answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
     * request an expansion.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.action.LOAD", null, this, Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748718_8eaef7c6eb_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    } private void savePlaylist() {
        // Publishes the local playlist through the manager's static slot, then sends SAVE with the
        // same file name that loadPlaylist reads.
        Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.action.SAVE", null, this, Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608748718_8eaef7c6eb_playlist.json");
        Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    } private void setPlayPauseVisible(boolean visible) {
            // Pause shows only when playback is requested and the service plays this playlist;
            // play shows in every other case, so exactly one of the two is visible once both are
            // found.
            final boolean playing = visible && isPlayingCurrentPlaylist();
            if (playButton == null) playButton = (ImageButton) this.findViewById(R.id.play);
            if (playButton != null) {
                if (playing) playButton.setVisibility(View.GONE);
                else playButton.setVisibility(View.VISIBLE);
            } if (pauseButton == null) pauseButton = (ImageButton) this.findViewById(R.id.pause);
            if (pauseButton != null) {
                if (playing) pauseButton.setVisibility(View.VISIBLE);
                else pauseButton.setVisibility(View.GONE);
            }
        } private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) { ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
            // SHUFFLE only retints the icon with primaryColor; SEQUENTIAL and any other value also
            // reset the drawable and use secondaryColor.
            if (imageButton != null) { switch (shuffleMode) {
                    case SEQUENTIAL: imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp)); imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN); break;
                    case SHUFFLE: imageButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); break;
                    default: imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp)); imageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN); break;
                }
            }
        } private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
            // ONE_TRACK switches to the repeat-one icon; ONE_TRACK and ALL_TRACKS end tinted with
            // primaryColor, while OFF and others use secondaryColor.
            ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
            if (imageView == null) return;
            switch (repeatMode) {
                case OFF: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp)); imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN); break;
                case ONE_TRACK: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp)); imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); break;
                case ALL_TRACKS: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp)); imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN); break;
                default: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp)); imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN); break;
            }
        } private void showToast(String message) { if (message != null && message.length() > 0) { if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); if (toast != null) { toast.setText(message); toast.show(); } } }
    /**
     * Both time setters look their view up once, cache it and skip silently when it is missing.
     */
    private void setTotalTime(String total) { if (totalTimeView == null) totalTimeView = (TextView) this.findViewById(R.id.time_total); if (totalTimeView != null) totalTimeView.setText(total); }
    private void setCurrentTime(String current) { if (currentTimeView == null) currentTimeView = (TextView) this.findViewById(R.id.time_current); if (currentTimeView != null) currentTimeView.setText(current); }
    /**
     * statusText is updated even when no title view exists, so the text is still saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) titleView = (TextView) this.findViewById(R.id.track_title);
        if (titleView != null) { titleView.setText(title);  }
    }
    /**
     * Starts the blink and makes the view visible, but only after setCurrentTime has cached the
     * view.
     */
    private void showCurrentTimeView() { if (blinkTimer != null && currentTimeView != null) { blinkTimer.start(); currentTimeView.setVisibility(View.VISIBLE); } }
    /**
     * Needs a bound cache service to turn the cached file name into a path before checking that
     * the file exists.
     */
    private boolean isCachedFilePresent(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getFilePath(fileName)).exists();
    }
    // Keeps the service's current track when the service already plays the loaded playlist.
    private void attachPlaylistToService(Playlist loadedPlaylist) {
        // Nothing happens without a service or a loaded playlist.
        if (audioService == null || loadedPlaylist == null) return;
        Playlist remotePlaylist = audioService.getPlaylist();
        if (remotePlaylist != null) {
            Playlist.prepare();
            // When the service holds an object not equal to the activity's playlist and it is not
            // the same playlist as the loaded one, the service is left alone and the method
            // returns.
            if (!remotePlaylist.equals(playlist)) {
                if (!remotePlaylist.isSamePlaylist(loadedPlaylist)) return;
                int index = remotePlaylist.getCurrentIndex();
                // The service playlist's current index is kept while its item matches the
                // service's current item; otherwise the current item is searched in the loaded
                // playlist, first as an item and then by uri. For example, a stale index 3 whose
                // item is found at 5 in the loaded playlist gives 5; an item not found gives -1,
                // which is not applied.
                if (index == -1 || !AudioItem.areSameTrack(remotePlaylist.getItem(index), audioService.getCurrentItem())) {
                    AudioItem targetItem = audioService.getCurrentItem();
                    if (targetItem != null) {
                        index = loadedPlaylist.indexOf(targetItem); if (index == -1) index = loadedPlaylist.indexOfUri(targetItem.uri);
                    } else index = -1;
                }
                if (loadedPlaylist.isValidIndex(index)) loadedPlaylist.setCurrentIndex(index);
            }
            // The loaded playlist takes over the service's playback state.
            loadedPlaylist.state = audioService.getState();
        }
        // Reached also when the service had no playlist, so the loaded playlist is handed over in
        // that case too.
        audioService.setPlaylist(loadedPlaylist); audioService.trackIndex = 0;
    }
    /**
     * Reposts every 1000 ms while the service plays; the loop ends when the service is gone, when
     * onStop has cleared seekBar, or when playback stops.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override public void run() {
            if (audioService == null) return;
            if (seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else { seekBar.setProgress(position); setCurrentTime("0:00"); } if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
/**
 * Reconciles the cache service's records with the tracks of the current playlist on a background
 * thread and reports whether anything changed, so onPostExecute can redraw the list.
 */
final class CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute, because doInBackground dereferences it without a check.
     */
    Audioplayer_1608748718_8eaef7c6eb activity;

    /**
     * Loops over the tracks until the end or a cancel, with two cases depending on whether a
     * playback service is bound; changed becomes true whenever a record is altered.
     */
    @Override
    protected final Object doInBackground(Object[] objectArray) {
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            // onWifi gates keeping or granting pins; autoDownload, true on any connection, gates
            // re-queueing QUEUED items.
            boolean onWifi = NetworkUtils.isWifiConnected();
            boolean autoDownload = NetworkUtils.isConnected();
            // With a service, playback status is also written for the track it is playing.
            if (activity.audioService != null) {
                boolean isAudioSource = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service plays another playlist the current item is compared with an
                // empty item, and isAudioSource also stays false, so no track is treated as
                // playing.
                AudioItem target = isAudioSource ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = activity.playlist.size();
                for (int index = 0; index < trackCount && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if (audioItem == null) {
                        continue;
                    }
                    String uri = audioItem.uri;
                    boolean isCurrentItem = audioItem.isSameTrack(target);
                    if (activity.cacheService.isDownloaded(uri)) {
                        CacheItem cacheItem = activity.cacheService.getItem(uri);
                        // A pinned download stays pinned only on Wi-Fi with its file present, and
                        // is unpinned otherwise; an unpinned DOWNLOADED record is pinned in the
                        // same case, or reset to NONE.
                        if (cacheItem.pinned) {
                            if (!(onWifi && activity.isCachedFilePresent(cacheItem.fileName))) {
                                activity.cacheService.setPinned(uri, false);
                                changed = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            // Both outcomes change the record, so changed is set either way.
                            if (onWifi && activity.isCachedFilePresent(cacheItem.fileName)) {
                                activity.cacheService.setPinned(uri, true);
                            } else {
                                activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                        CacheItem.CacheState state = cacheItem.state;
                        // While connected, QUEUED records are queued again if the track can be
                        // downloaded and is not a live stream.
                        if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                activity.cacheService.queueDownload(audioItem.uri);
                            }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isAudioSource || !isCurrentItem)) {
                            // PLAYING or STREAMING records that no longer belong to the service's
                            // current track are marked STOPPED.
                            activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The service's current track gets STREAMING or PLAYING while it plays, or
                    // PAUSED while paused; in any other service state it is skipped and changed is
                    // not set.
                    if (isAudioSource && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                            }
                        } else {
                            // Skips to the next track without touching the record or the changed
                            // flag.
                            if (!activity.audioService.isPaused()) {
                                continue;
                            }
                            activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                        }
                        changed = true;
                    }
                }
            } else {
                // Without a service only the pin rules run; playback statuses are not touched.
                int trackCount = activity.playlist.size();
                for (int index = 0; index < trackCount && !isCancelled(); index++) {
                    AudioItem audioItem = activity.playlist.getItem(index);
                    if (audioItem == null) {
                        continue;
                    }
                    String uri = audioItem.uri;
                    if (activity.cacheService.isDownloaded(uri)) {
                        CacheItem cacheItem = activity.cacheService.getItem(uri);
                        // Records already in the right state are skipped with continue, so changed
                        // is only set after an actual update.
                        if (cacheItem.pinned) {
                            if (onWifi && activity.isCachedFilePresent(cacheItem.fileName)) {
                                continue;
                            }
                            activity.cacheService.setPinned(uri, false);
                        } else {
                            // Unpinned records that are not DOWNLOADED are left as they are.
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            if (onWifi && activity.isCachedFilePresent(cacheItem.fileName)) {
                                activity.cacheService.setPinned(uri, true);
                            } else {
                                activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Redraws the list only when the task was not cancelled, something changed and the list
     * exists.
     */
    @Override
    protected final void onPostExecute(Object object) {
        // doInBackground returns a boolean that is boxed on return, so this cast holds.
        Boolean changedResult = (Boolean) object;
        if (!isCancelled() && changedResult && activity.trackList != null) {
            RecyclerView.Adapter adapter = activity.trackList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {}
}

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) { } else if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action)) { }
        }
    }
    /**
     * Handles the playlist manager's answers: a loaded or expanded playlist replaces the local
     * one, a missing playlist triggers requestPlaylistExpand, and an expansion error stops the
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) { String action = intent.getAction(); if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // pushToService is computed before the playlist is replaced: it is true when the
                // service has no playlist or is playing the same playlist as the old local one.
                // The saved repeat and shuffle modes are put on the loaded playlist, so a file
                // read from storage does not override the user's choice.
                boolean pushToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)); Playlist.RepeatMode repeatMode = getRepeatMode(); Playlist.ShuffleMode shuffleMode = getShuffleMode(); Playlist loadedPlaylist = Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist; playlist.repeatMode = repeatMode; playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshTrackList(); updateShuffleIndicator(getShuffleMode());
                    // The loaded playlist is saved again right away.
                    updateRepeatIndicator(getRepeatMode()); savePlaylist();
                    // The playlist is handed to the service a second time here, with trackIndex
                    // set to 0.
                    if (pushToService) { audioService.setPlaylist(playlist); audioService.trackIndex = 0; }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) { if (blinkTimer != null) blinkTimer.stop(); }
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { requestPlaylistExpand();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as a load, except the playlist is not saved here and the playback UI is not
                // refreshed.
                boolean pushToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode(); Playlist.ShuffleMode shuffleMode = getShuffleMode(); Playlist loadedPlaylist = Audioplayer_1608748718_8eaef7c6eb_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist; playlist.repeatMode = repeatMode; playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshTrackList();
                    updateShuffleIndicator(getShuffleMode()); updateRepeatIndicator(getRepeatMode());
                    if (pushToService) { audioService.setPlaylist(playlist); audioService.trackIndex = 0; }
                }
                // The spinner stops even when no playlist came back.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608748718_8eaef7c6eb.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The extra carries a PlaylistStatus name; a name that matches no constant makes
                // valueOf throw IllegalArgumentException. Only ERROR_EXPANDING acts, stopping the
                // spinner.
                String statusName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_LOADING: break; case ERROR_SAVING: break;
                        case ERROR_EXPANDING: stopRefreshSpinner(); break;
                        default: break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
        }
    }
    /**
     * Every broadcast is dropped unless the service is playing this activity's playlist, so a
     * service playing another playlist never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) { String action = intent.getAction(); if (!isPlayingCurrentPlaylist()) return;
            // The state name is turned into a PlaybackState; a missing or unknown name makes
            // valueOf throw.
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) { String stateName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE"); intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0); AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the new title, the pause button and a blinking time, and
                    // rewinds the bar to 0.
                    case Preparing: if (audioService != null) { setTrackTitle(audioService.getNowPlayingText()); }
                                    setPlayPauseVisible(true); showCurrentTimeView();
                                    if (seekBar != null) seekBar.setProgress(0);
                                    setCurrentTime("0:00"); break;
                    // seekBar is looked up again if onStop cleared it.
                    case Stopped: if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                                    if (seekBar != null) seekBar.setProgress(0); setCurrentTime("0:00");
                                    setPlayPauseVisible(false); showCurrentTimeView();
                                    // A stopped player clears the title unless it already shows
                                    // the no_track placeholder.
                                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) { setTrackTitle(""); } break;
                    // Paused stops the blink and leaves the time shown steadily.
                    case Paused: setPlayPauseVisible(false); if (blinkTimer != null) blinkTimer.stop(); if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE); break;
                    // Playing runs a full refresh, which also starts progressUpdater again.
                    case Playing: updatePlaybackUi(); setPlayPauseVisible(true); showCurrentTimeView(); break;
                    default: break;
                } RecyclerView.Adapter adapter = trackList.getAdapter(); if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                // The position defaults to 0 when the extra is missing, and is ignored while no
                // seek bar is cached.
                if (seekBar != null) { int position = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0); seekBar.setProgress(position); setCurrentTime(TimeFormatter.format(position)); }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes the no_track placeholder; a real text arriving
                // while the service is stopped and the title is not the placeholder is turned into
                // "", so a stopped player shows no stale title.
                String title = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if (title != null && title.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) title = "";
                } else { title = getString(R.string.no_track); }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) { String error = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE"); if (error != null) setTrackTitle(error); }
        }
    }
}
