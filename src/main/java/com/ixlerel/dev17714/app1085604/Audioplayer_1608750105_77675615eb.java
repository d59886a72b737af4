/*
 * Runs an audio playlist screen: it builds or loads a Playlist, lists it in a RecyclerView through
 * PlaylistAdapter, and drives playback through a bound AudioService while an AudioCacheService
 * tracks downloads. onStart binds both services and registers three local broadcast receivers.
 * onStop saves an expandable playlist, then unbinds and unregisters them, so code that needs the
 * service checks audioService for null. Expandable playlists come back from the playlist manager
 * service as broadcasts, are read through its static getPlaylist, and then pass through
 * syncServicePlaylist and refreshAdapter. Shuffle and repeat choices live in private preferences
 * and are copied into both the activity's playlist and the service's.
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

/**
 * Registers itself as the click listener for every transport button and as the adapter's row-click
 * and context-menu callback. Taps reach onClick or onItemClick, and long presses reach
 * createContextMenu and then onContextItemSelected, with the row position as the item id.
 */
public class Audioplayer_1608750105_77675615eb extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {
    private static boolean enabled = true;
    /**
     * Shared by every instance of this screen; only isParentReachable reads it, asking whether the
     * parent is reachable under the material style.
     */
    private static AndromoActivity.AndromoSettings settings = new AndromoActivity.AndromoSettings();
    /**
     * Starts as -1 and is replaced once in onCreate with AppInfo.getNameResId; the share paths
     * later pass it to AppInfo.getAppName to build fallback text.
     */
    int toolbarTheme = -1;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved and
     * restored across recreation, and several paths compare it with the no_track string to decide
     * whether the title may be overwritten or cleared.
     */
    private String statusText;
    /**
     * Holds the toolbar swatch color once onToolbarSwatchReady reports one other than -1; that
     * color then paints the controls bar background.
     */
    private int swatchColor;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Background cache reconciliation task; onStop cancels it with interruption and drops the
     * reference, so a stopped screen runs no pass.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Refreshed from PodcastPreferences on every onStart; starts as STREAM.
     */
    private PlayerType playerType = PlayerType.STREAM;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1608750105_77675615eb_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onToolbarSwatchReady(final int swatch, final int titleTextColor) {
        // A swatch of -1 leaves the bar background alone, but the text color still goes to
        // applyColorScheme, where -1 in turn means take the colors from the toolbar theme.
        if (swatch != -1) {
            swatchColor = swatch;
            LinearLayout contentHost = (LinearLayout) findViewById(R.id.music_controls);
            if (contentHost != null) {
                contentHost.setBackgroundColor(swatchColor);
            }
        }

        applyColorScheme(titleTextColor);
    }

    /**
     * Formats the lowercased type string into the pattern, so "Audio" becomes "audio" and the
     * result is always "audio_event".
     */
    private static String getEventKey() {
        return String.format("%s_event", "Audio".toLowerCase());
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return settings.isReachable(this, "material");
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Supplies the screen layout; audio_main must contain the recycler view, because onCreate uses
     * it without a null check.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager is fetched first because onStart registers and onStop unregisters
        // every receiver through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1608750105_77675615eb_activity_title);

        // Later lookups of music_controls, including the LinearLayout cast in
        // onToolbarSwatchReady, reach whatever view holds that id after this inflation.
        ViewStub contentHostStub = (ViewStub) findViewById(R.id.music_controls);
        if (contentHostStub != null) {
            contentHostStub.setLayoutResource(R.layout.music_controls);
            // The inflated layout keeps the id it declares itself.
            contentHostStub.setInflatedId(View.NO_ID);
            View contentHost = contentHostStub.inflate();
            // If inflation returned nothing, the stub is hidden so it takes no space.
            if (contentHost == null) {
                contentHostStub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields because setPlayButtonVisible toggles
        // them often. The prev, next, shuffle and repeat buttons are only wired here and are
        // looked up again by id when they are recolored.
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

        // The recycler is used without a null check here and in playTrack, so the layout must
        // provide it. A fixed size lets it skip measuring its own bounds again when rows change.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // Only filled on the first create of this instance, since the check keeps any value
        // already set.
        if (toolbarTheme == -1) {
            toolbarTheme = AppInfo.getNameResId(this);
        }

        // Set when a track-info lookup was still pending at save time. Together with
        // showingTrackInfo, it turns the playlist reload below into one with a zero maximum age.
        boolean gettingTrackInfo = false;
        // Every key read here mirrors one written by onSaveInstanceState, so a key renamed on one
        // side must be renamed on the other.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // This key is only written when a lookup was pending, so a missing key restores null
            // and leaves gettingTrackInfo false.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Putting the restored text back through setTrackTitle refills the title view and
            // keeps statusText as its source.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these lets onCreateOptionsMenu keep the refresh item and start its spinner
            // after recreation.
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Intent extras are read only on a fresh start, so a rotation does not replay the launch's
        // autoplay request; AutoPlayTrack defaults to -1, meaning no track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // autoPlayPending is reset on every create; while it is false, refreshAdapter and
        // onServiceConnected only act on autoPlayTrack.
        autoPlayPending = false;

        Playlist.PlaylistExpander expander;
        // When the playlist manager is neither loading nor expanding, this screen decides how to
        // get its playlist. When the manager is busy, the screen waits for its broadcast instead
        // of starting a second request.
        if (!Audioplayer_1608750105_77675615eb_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608750105_77675615eb_track_types, R.array.Audioplayer_1608750105_77675615eb_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day is 24*60*60*1000 = 86,400,000 ms, passed as the maximum age of the saved
                // playlist. While a track-info dialog is showing or pending, 0 is passed instead,
                // and the playlist manager service decides what the value means.
                long maxAgeMillisecs = (!showingTrackInfo && !gettingTrackInfo) ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAgeMillisecs);
            } else {
                // A playlist that cannot expand is built synchronously from the four resource
                // arrays. It gets the class name as its id and the saved shuffle and repeat modes,
                // and is shown at once through refreshAdapter.
                expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1608750105_77675615eb/playlist_15";
                expander = expander.addTracks(this, R.array.Audioplayer_1608750105_77675615eb_track_files, R.array.Audioplayer_1608750105_77675615eb_track_titles, R.array.Audioplayer_1608750105_77675615eb_track_descriptions, R.array.Audioplayer_1608750105_77675615eb_track_types);
                expander.buildMode = Playlist.BuildMode.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // On a fresh start while the manager is busy, only the flags are set.
            // needRefreshAction mirrors expandability, so the refresh menu item exists when the
            // manager's broadcast arrives.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1608750105_77675615eb_track_types, R.array.Audioplayer_1608750105_77675615eb_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the manager is expanding, the spinner starts now, or is deferred until the menu
            // exists, and the PLAYLIST_EXPANDED broadcast stops it.
            if (Audioplayer_1608750105_77675615eb_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad is requested here and again in onDelayedAdLoad.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        // Records the current display rotation, keeping -1 when no display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Colors start from the toolbar theme; onToolbarSwatchReady may later recolor everything
        // with the swatch's title color.
        applyColorScheme(-1);
    }

    // A color of -1 takes the colors from the toolbar theme.
    private void applyColorScheme(final int color) {
        // If no toolbar theme resolves, primaryColor keeps its previous value, which on first use
        // is the field's initial value.
        if (color == -1) {
            final int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
            }
        } else {
            primaryColor = color;
        }
        // The secondary color falls back to the primary and is then derived from the themed
        // context. It tints only the shuffle and repeat indicators, and updateShuffleIndicator or
        // updateRepeatIndicator switches an active indicator to primary; every other control and
        // time label takes the primary color.
        secondaryColor = primaryColor;
        final int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), primaryColor);
        }

        final ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        final TextView currentView = (TextView) findViewById(R.id.time_current);
        if (currentView != null) {
            currentView.setTextColor(primaryColor);
        }
        final ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalView = (TextView) findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(primaryColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reading the player type again on each start picks up a change made while the screen was
        // stopped.
        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding marks a bind request still waiting for onServiceConnected, so a second
        // onStart does not issue a duplicate bind, and onStop unbinds in either state. The intent
        // carries the START action and a player type of 0.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playerServiceIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            playerServiceIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(playerServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // cacheServiceBound takes bindService's result, so it is true as soon as the request
            // is accepted, before the connection arrives; onServiceConnected sets it again.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // and nulls all three, giving exactly one registration per start-stop cycle. This one
        // listens for state, now-playing text, position, track and error broadcasts from the
        // service.
        if (audioServiceReceiver == null) {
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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
        // broadcasts, which is how load and expand results reach this screen.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // On a first start audioService is still null, so this shows the idle state, and
        // onServiceConnected runs updateSeekBar again once the service is bound. After a restart,
        // the reference kept from before is used at once.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed on restart. An EXPANDED status runs the
        // expansion again, a SAVED status reloads the file with a one-day maximum age, and other
        // statuses are left alone.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.resume();

            PlaylistStatus status = Audioplayer_1608750105_77675615eb_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // List position and playlist state are saved on every pause, before a stop or recreation
        // can lose them. configChanging, set by onRetainCustomNonConfigurationInstance, is cleared
        // here.
        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is handed to the manager for saving while it is still current, unless the
        // manager is already saving or expanding. expandPlaylist asks for its own result to be
        // saved after expanding.
        if (playlistExpandable && !Audioplayer_1608750105_77675615eb_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling with interruption ends the cache pass's loop at its next isCancelled check
        // and keeps onPostExecute from touching the adapter.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind still in flight, since serviceBinding is set before
        // bindService; audioService itself is kept until onDestroy.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        // Receivers are removed so no broadcast touches the views of a stopped screen; the fields
        // are nulled so onStart registers fresh ones.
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

        // Dropping the cached title view and seek bar forces fresh lookups next time. A null
        // trackTitleView also makes updateSeekBar rewrite the title, and a null seekBar ends the
        // progressUpdater chain.
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner and clears the pending-start flag, so a stopped screen does not
        // start it when the menu is rebuilt.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Before the base class tears down, the lookup task is cancelled, pendingItem is cleared,
        // the service reference is dropped and the blinker is stopped.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Sets configChanging only on a configuration-change teardown, the one case in which the
        // framework asks for this object.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match those read in onCreate. Each value is written even when null,
        // except pendingItem, which is written only while a lookup is pending.
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the open dialog's scroll view, so onPrepareDialog
        // can scroll back there after recreation. When no info dialog is open, no offset is
        // written.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts a full rebuild of the playlist from the resource arrays by the playlist manager
     * service. A fresh shell with the same name, id and current modes goes into the manager's
     * static slot first. The service then receives the resource ids of the files, titles,
     * descriptions and types, plus the file name to save to, and the result arrives later as
     * PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent playlistManagerIntent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1608750105_77675615eb_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1608750105_77675615eb/playlist_15";
        expander.buildMode = Playlist.BuildMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1608750105_77675615eb_PlaylistManager.setPlaylist(expander.build());
        playlistManagerIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1608750105_77675615eb_track_files);
        playlistManagerIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1608750105_77675615eb_track_titles);
        playlistManagerIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1608750105_77675615eb_track_descriptions);
        playlistManagerIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1608750105_77675615eb_track_types);
        playlistManagerIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608750105_77675615eb_playlist.json");
        playlistManagerIntent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistManagerIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist afterwards, then scrolls
     * back to the saved row. With both a playlist and a bound service, it also serves a pending
     * autoplay request; without the service, the request waits for onServiceConnected.
     */
    private void refreshAdapter() {
        if (recycler == null) {
            return;
        }
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1608750105_77675615eb));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // The condition groups as stopped, or paused on a different playlist. For example,
            // with autoPlayTrack 2 and the service paused on this same playlist, nothing plays,
            // yet the request is still consumed by resetting it to -1.
            if (autoPlayTrack >= 0) {
                final boolean mayPlayOnExpire = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !mayPlayOnExpire) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                final boolean mayPlayOnExpire = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !mayPlayOnExpire) {
                    playTrack(0);
                }
            } else {
                // With no autoplay request, the method ends here and leaves the flags untouched.
                return;
            }
            autoPlayPending = false;
        }
    }

    @Override
    public final void onItemClick(final int position) {
        // Negative positions are ignored and play nothing.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves the activity's playlist to the row, hands that playlist to the service and asks the
     * service to play the row. The item lookup goes through the adapter, so nothing starts when
     * the adapter has no item there or audioService is null.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = null;
        final PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // The same reset of trackIndex and auto-resume comes before every playlist handover in
            // this class; the row to play travels in the TRACK_INDEX extra instead.
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar rewrite the title for
            // the new track. If the service is not bound, the same intent is used to bind again;
            // otherwise the seek bar is refreshed at once.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Uses a named preferences file for shuffle and repeat. It is separate from the activity's own
     * getPreferences file, which holds the list position.
     */
    private SharedPreferences getPrefs() {
        String name = "com.ixlerel.dev17714.app1085604.AudioActivity";
        int mode = MODE_PRIVATE;
        final SharedPreferences prefs = getSharedPreferences(name, mode);
        return prefs;
    }

    /**
     * Applies the repeat mode to the service and the playlist, repaints the indicator and stores
     * the enum name with commit, which writes before returning. A null or empty text shows no
     * toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String text) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String key = "REPEAT_MODE";
                String val = repeatMode.name();
                editor.putString(key, val);
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Shuffles the activity's playlist when shuffle is turned on, then applies the same mode to
     * the service's playlist, persists the mode name and shows the optional toast. Turning shuffle
     * off only changes the mode field; no earlier order is restored here.
     */
    private void setPlaylistMode(final Playlist.ShuffleMode playlistMode, final String text) {
        if (playlist != null) {
            playlist.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
                // The condition groups as (a playlist exists and the orders differ) or no playlist
                // exists. The service list is therefore shuffled only when hasSameOrder says it
                // does not already match the list just shuffled above.
                if (playlist != null && !audioServicePlaylist.hasSameOrder(playlist) || playlist == null) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String key = "PLAYLIST_MODE";
                String val = playlistMode.name();
                editor.putString(key, val);
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Because getSavedRepeatMode falls back to OFF when nothing is stored, the playlist and
     * service fallbacks below are only reached when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        // The saved value, defaulting to SEQUENTIAL, wins; the playlist and service fallbacks
        // below only apply when getPrefs returns null.
        Playlist.ShuffleMode playlistMode = getSavedPlaylistMode();
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getShuffleMode();
                } else {
                    playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = getPrefs();
        final String value;
        if (prefs != null) {
            String key = "REPEAT_MODE";
            String defaultValue = Playlist.RepeatMode.OFF.name();
            value = prefs.getString(key, defaultValue);
        } else {
            value = null;
        }
        if (value != null) {
            // Turns the stored name back into the enum; valueOf throws IllegalArgumentException
            // for any string that is not a constant name.
            repeatMode = Playlist.RepeatMode.valueOf(value);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedPlaylistMode() {
        Playlist.ShuffleMode playlistMode = null;
        final SharedPreferences prefs = getPrefs();
        final String value;
        if (prefs != null) {
            String key = "PLAYLIST_MODE";
            String defaultValue = Playlist.ShuffleMode.SEQUENTIAL.name();
            value = prefs.getString(key, defaultValue);
        } else {
            value = null;
        }
        if (value != null) {
            playlistMode = Playlist.ShuffleMode.valueOf(value);
        }
        return playlistMode;
    }

    private void restoreListPosition() {
        // Uses the activity's private preferences file; with no saved index, the list scrolls to
        // row 0.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            String key = "listIndex";
            int defaultValue = 0;
            final int listIndex = prefs.getInt(key, defaultValue);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible, for
            // example on an empty list. That is stored as 0, so restoreListPosition never scrolls
            // to -1.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    String key = "listIndex";
                    int val = listIndex;
                    editor.putInt(key, val);
                    // With a playlist, its playback state name and current index are written
                    // alongside, in the same commit.
                    if (playlist != null) {
                        key = "playerState";
                        String stateVal = playlist.state.name();
                        editor.putString(key, stateVal);
                        key = "currentTrack";
                        int intVal = playlist.getCurrentIndex();
                        editor.putInt(key, intVal);
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is forced into the toolbar with its share icon, or removed entirely when
        // sharing is turned off.
        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            int id = R.id.share;
            menu.removeItem(id);
        }
        // The refresh item is kept only when needRefreshAction is set. Its reference lets
        // startRefreshAnimation and stopRefreshAnimation expand or collapse it, and a start
        // requested before the menu existed is carried out here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            int id = R.id.refresh;
            menu.removeItem(id);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // The submenus act as radio groups, and the item matching the current mode is
                // checked: SEQUENTIAL maps to off, and any other shuffle mode maps to on.
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                final int id = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int id;
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // ONE_TRACK and ALL_TRACKS have their own items; any other repeat mode checks the
                // off item.
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                menuItem = subMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // eventAttempt marks the item as handled. When it stays false, as for both shuffle items
        // or a repeat item with no playlist, the result comes from the base class instead.
        boolean eventAttempt = false;

        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    eventAttempt = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    eventAttempt = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    eventAttempt = true;
                }
                break;
            // This item always shows the no-current-track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                eventAttempt = true;
                break;
            case R.id.share:
                // Builds the share text from the service's now-playing text when the service has a
                // track, skipping the no_track placeholder, then appends the current item's web
                // address after a space. Example: now-playing text T and a web item with uri U
                // give listening_to(T) + " " + U.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    final AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.hasWebUri()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item1.uri;
                    }
                } else {
                    // Without a service track, the playlist's current item is described by
                    // getNowPlayingText; an index of -1 leaves the text empty.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = getNowPlayingText(playlist.getCurrentItem());
                    }
                }
                // An empty text falls back to naming the app, so the share sheet never opens
                // blank.
                if (text.length() == 0) {
                    final String appName = AppInfo.getAppName(this, toolbarTheme);
                    text = getString(R.string.listening_to, appName);
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                eventAttempt = true;
                break;
            case R.id.refresh:
                // The list position is saved before the rebuild, so refreshAdapter can scroll back
                // to it when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                getEventKey();
                getActivityTitleForAnalytics();
                eventAttempt = true;
                break;
            case R.id.stop:
                // Stop is only sent to a bound service, but it always counts as handled.
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                eventAttempt = true;
                break;
        }

        return eventAttempt || super.onOptionsItemSelected(item);
    }

    /**
     * True only when a service is bound and plays a playlist that isSamePlaylist matches with this
     * screen's. Prev, next, seeking, the play and pause buttons and every service broadcast are
     * gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each menu item carries the row position as its id and the action as its group id: 6 for
     * track info, 1 for ringtone, 2 for notification sound, 3 for alarm and 4 for share. An
     * invalid position or a missing playlist adds nothing.
     */
    @Override
    public final void createContextMenu(final ContextMenu menu, final int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            int groupId = 6;
            int order = 0;
            int titleRes = R.string.audio_context_menu_track_info;
            menu.add(groupId, position, order, titleRes);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone choice is offered only when hasCellularService reports a phone radio.
        if (showRingtoneOption && hasCellularService()) {
            int groupId = 1;
            int order = 0;
            int titleRes = R.string.audio_context_menu_ringtone;
            menu.add(groupId, position, order, titleRes);
        }
        if (showNotificationOption) {
            int groupId = 2;
            int order = 0;
            int titleRes = R.string.audio_context_menu_notification_sound;
            menu.add(groupId, position, order, titleRes);
        }
        if (showAlarmOption) {
            int groupId = 3;
            int order = 0;
            int titleRes = R.string.audio_context_menu_alarm_sound;
            menu.add(groupId, position, order, titleRes);
        }
        if (showShareOption) {
            int groupId = 4;
            int order = 0;
            int titleRes = R.string.audio_context_menu_share;
            menu.add(groupId, position, order, titleRes);
        }
    }

    /**
     * The item id is read back as the row position, and -1 is left to the base class; the group id
     * picks the action. Every handled group returns true, even when its action found nothing to
     * do.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        final int position = itemId;
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        switch (groupId) {
            // Ringtone, notification and alarm each take two permission steps. Write-settings
            // comes first when it is missing, and it resumes into the storage step from
            // onActivityResult; the storage step then ends in setRingtoneOrSound.
            case 1:
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            // Shares a description of the long-pressed row, falling back to the app name when the
            // text is empty. A missing item or playlist is reported with a toast.
            case 4:
                if (showShareOption) {
                    Intent activityIntent = null;
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            String nowPlayingText = getNowPlayingText(item1);
                            if (nowPlayingText.length() == 0) {
                                final String appName = AppInfo.getAppName(this, toolbarTheme);
                                nowPlayingText = getString(R.string.listening_to, appName);
                            }
                            activityIntent = new Intent(Intent.ACTION_SEND);
                            activityIntent.setType("text/plain");
                            activityIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (activityIntent != null) {
                        startActivity(activityIntent);
                    }
                }
                break;
            // Stores the row's item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual lookup.
            case 6:
                if (playlist != null) {
                    final AudioItem pendingItem = playlist.getItem(position);
                    if (pendingItem != null) {
                        this.pendingItem = pendingItem;
                        showDialog(GET_TRACK_INFO_DIALOG);
                    }
                }
                break;
            // Groups 11 to 19 act on downloads, playback and the cache for the row, and follow
            // this menu's convention of the row position as the item id.
            case 11:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);
                    // Only downloadable items that are not live streams qualify. A PLAY pending
                    // intent for this row is built and handed to the cache service with autoplay
                    // on. It carries the playlist id, the manager prefix, the title and a nested
                    // pending intent that reloads the saved playlist file.
                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                        // Two separate IdGenerator values serve as request codes, so the load and
                        // play pending intents stay distinct entries instead of one being matched
                        // to the other.
                        final int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String itemTitle = item1.title;
                        Intent playIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1608750105_77675615eb_PlaylistManager.getActionPrefix());
                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", itemTitle);
                        }
                        Intent loadIntent = Audioplayer_1608750105_77675615eb_PlaylistManager.createLoadIntent(this, "Audioplayer_1608750105_77675615eb_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playIntent2 = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playIntent2 != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent with the autoplay extras.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item1.uri, false, true, playIntent2);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item1.uri);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", playIntent2);
                                startService(downloadIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);
                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                        // Queues the row's download without playback, either directly or through a
                        // DOWNLOAD intent with autoplay false.
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(item1.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item1.uri);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it, this does nothing.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            // Both groups just play the row, like a tap.
            case 14:
            case 15:
                playTrack(position);
                getEventKey();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing; any other row is ignored.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    final boolean currentIsPlaylist = playlist.isCurrentIndex(position);
                    if (currentIsPlaylist) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    final boolean currentIsPlaylist = playlist.isCurrentIndex(position);
                    if (currentIsPlaylist) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            // Restarts the row. For the service's current track, it seeks to 0 and clears the
            // stored progress; for any other row, only the stored progress is cleared through the
            // cache service. Rows are redrawn only if something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean needNotifyChange = false;
                    final boolean currentIsPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (currentIsPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(position), 0);
                        }
                        needNotifyChange = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(position), 0);
                        needNotifyChange = true;
                    }
                    if (needNotifyChange) {
                        final RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the row's cached file, either directly or through a DELETE intent when
                // the cache service is not bound.
                if (playlist != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(item1.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item1.uri);
                            startService(intent);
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
     * The pending ringtone-style action (1 ringtone, 2 notification, 3 alarm) and its row, kept
     * across the explanation dialog, the system prompt and the settings screen. -1 means nothing
     * is pending, and the action value doubles as the permission request code.
     */
    private int storageRequestK = -1;
    private int storageRequestL = -1;

    /**
     * When storage permission is already granted, the action runs at once, mapping actions 1, 2
     * and 3 to sound types 1, 2 and 4. Otherwise it asks for the permission, first explaining
     * through a dialog when the system says a rationale should be shown, and
     * onRequestPermissionsResult finishes the job.
     */
    private void requestStoragePermission(final int k, final int l) {
        storageRequestK = k;
        storageRequestL = l;
        final int checkResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            final boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldExplain) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            // The request code is read again from storageRequestK when the user
                            // confirms, matching the case labels in onRequestPermissionsResult.
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1608750105_77675615eb.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestK);
                                break;
                            // Declining, or any other button, clears the pending action so a later
                            // result cannot act on it.
                            case Dialog.BUTTON_NEGATIVE:
                                storageRequestK = -1;
                                storageRequestL = -1;
                                break;
                            default:
                                storageRequestK = -1;
                                storageRequestL = -1;
                                break;
                        }
                    }
                };
                // Dismissing the dialog without a button also clears the pending action.
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        storageRequestK = -1;
                        storageRequestL = -1;
                    }
                };
                showPermissionDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, k);
            }
        } else {
            switch (k) {
                case 1:
                    setRingtoneOrSound(l, 1);
                    break;
                case 2:
                    setRingtoneOrSound(l, 2);
                    break;
                case 3:
                    setRingtoneOrSound(l, 4);
                    break;
                default:
                    break;
            }
            storageRequestK = -1;
            storageRequestL = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The request code is the action number, and the row comes from storageRequestL. An empty
     * grant array, as when the request is interrupted, counts as denied. The pending state is
     * cleared afterwards, whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(storageRequestL, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(storageRequestL, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(storageRequestL, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        storageRequestK = -1;
        storageRequestL = -1;
    }

    /**
     * Request code that onActivityResult matches when the user returns from the write-settings
     * screen.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Records the pending action, then offers to open the system page where the user can allow
     * this package to modify system settings. On return, onActivityResult checks the permission
     * again and continues to the storage step.
     */
    private void requestWriteSettings(final int k, final int l) {
        storageRequestK = k;
        storageRequestL = l;
        final String message = getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        final Intent manageIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI points that settings page at this app's own entry.
                        final Uri packageUri = Uri.parse("package:com.ixlerel.dev17714.app1085604");
                        manageIntent.setData(packageUri);
                        startActivityForResult(manageIntent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        storageRequestK = -1;
                        storageRequestL = -1;
                        break;
                    default:
                        storageRequestK = -1;
                        storageRequestL = -1;
                        break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                storageRequestK = -1;
                storageRequestL = -1;
            }
        };
        showPermissionDialog(message, listener, cancelListener);
    }

    /**
     * Modifying system settings needs this explicit grant only from Android 6.0 (API 23); older
     * versions always report true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * State of the track-info dialog: the lookup paths fill these fields, onPrepareDialog reads
     * them, and onSaveInstanceState and onCreate carry them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * The item whose details are being looked up; if it is present at save time, the lookup state
     * is restored.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task, cancelled when the progress dialog is cancelled or the screen is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * isNewTrack treats a uri equal to this value as not new, so a live stream with that uri gets
     * no metadata fetch. volatile makes a write from any thread visible to the main thread.
     */
    volatile String lastBadHtml;

    /**
     * Posts all dialog work to the main-thread handler, so the caller's thread does not matter.
     * Null or empty metadata shows only the item's title and description. Otherwise the song title
     * is added after a blank line and the stream statistics become five lines. Example: item title
     * R and song S give R, two line separators, then S.
     */
    void fetchTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GET_TRACK_INFO_DIALOG);
                    if (metadata == null || metadata == TrackMetadata.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        final String sep = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + sep + sep + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuffer sb = new StringBuffer();
                        // A status of 0 reads as offline, and any other value as online.
                        String statusDescription = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        sb.append(statusDescription);
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_max_listeners, metadata.maxListeners));
                        sb.append(sep);
                        sb.append(getString(R.string.metadata_bitrate, metadata.bitrate));
                        trackInfoShoutcast = sb.toString();
                    }
                    // Artist, album and year are blanked, so a live-stream dialog hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    final String currentUri = item.uri;
                    isNewTrack(currentUri);
                }
            });
        }
    }

    /**
     * A null uri is never new; any other uri is new unless it equals lastBadHtml.
     */
    private boolean isNewTrack(final String uriFrom) {
        if (uriFrom != null && !uriFrom.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the two managed dialogs this screen uses; other ids go to the base class. The info
     * view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
     * children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Closing clears showingTrackInfo, so the next save does not report the
                        // dialog as open.
                        showingTrackInfo = false;
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                };
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, closeClickListener).setOnCancelListener(cancelListener).create();
                break;
            }
            case GET_TRACK_INFO_DIALOG: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                // When a task is running, cancelling the progress dialog stops the lookup and
                // removes the dialog. The next request then builds a fresh dialog and prepares it
                // again.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                };
                ((ProgressDialog) dialog).setOnCancelListener(cancelListener);
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills each section. For the
     * progress dialog it starts the lookup for pendingItem, so the fetch begins only when that
     * dialog appears.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG:
                // Each of the artist, album, year, stream and description sections is a heading, a
                // rule and a text view. All three are shown when the section's text is non-empty
                // and hidden otherwise. An empty title falls back to the track_has_no_title string
                // instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                            // The scroll is posted so it runs after the new text has been laid
                            // out; scrolling at once could clamp the restored offset to the old
                            // content height.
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
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case GET_TRACK_INFO_DIALOG: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams ask the stream itself for metadata through MetadataFetchTask.
                    // When isNewTrack says the uri is not new, the dialog goes straight to an
                    // empty result.
                    if (item.type.isLiveStream()) {
                        final String currentUri = item.uri;
                        final boolean isNewTrack = isNewTrack(currentUri);
                        if (isNewTrack) {
                            pendingItem = item;
                            final MetadataFetchTask.TrackLookupListener complete = new Audioplayer_1608750105_77675615eb_TrackLookupListener(this, item);
                            final MetadataFetchTask task = new MetadataFetchTask(complete);
                            trackInfoTask = task;
                            String[] params = new String[] {item.uri};
                            task.execute(params);
                        } else {
                            fetchTrackInfo(item, TrackMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        // Files and assets share one callback. It clears the task and the pending
                        // item, then on the main thread replaces the progress dialog with the info
                        // dialog. The title is the tag title when non-empty and the item's title
                        // otherwise.
                        final TrackInfoCallback complete = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo metadata) {
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG);
                                            if (metadata != null && metadata.title != null && metadata.title.length() > 0) {
                                                trackInfoTitle = metadata.title;
                                            } else {
                                                trackInfoTitle = item.title;
                                            }
                                            // A null metadata object blanks artist, album and
                                            // year; a non-null one may still carry nulls, which
                                            // onPrepareDialog treats as empty.
                                            trackInfoArtist = metadata != null ? metadata.artist : "";
                                            trackInfoAlbum = metadata != null ? metadata.album : "";
                                            trackInfoYear = metadata != null ? metadata.year : "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        };
                        // Assets are opened by a path relative to the playlist's folder. Example:
                        // folder sounds and uri a.mp3 open sounds/a.mp3; an empty or missing
                        // folder uses the uri as it is.
                        if (item.isAsset()) {
                            final AssetFetchTask task = new AssetFetchTask(complete);
                            trackInfoTask = task;
                            try {
                                String uri = item.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                final AssetFileDescriptor asset = getAssets().openFd(uri);
                                task.execute(new AssetFileDescriptor[] {asset});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG);
                                            fetchTrackInfo(item,
                                                    TrackMetadata.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other item is read through FileMetadataTask using its uri.
                            final FileMetadataTask task = new FileMetadataTask(complete);
                            trackInfoTask = task;
                            String[] params = new String[] {item.uri};
                            task.execute(params);
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed on the next main-thread turn and the failure reported.
                    if (handler != null) {
                        handler.post(new Audioplayer_1608750105_77675615eb_TrackInfoFailureRunnable(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the write-settings round trip is handled here. When permission is now granted and an
     * action is still pending, the storage step runs next; otherwise the pending action is
     * dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                final boolean hasPermission = canWriteSettings();
                if (hasPermission) {
                    if (storageRequestK != -1 && storageRequestL != -1) {
                        requestStoragePermission(storageRequestK, storageRequestL);
                    }
                } else {
                    storageRequestK = -1;
                    storageRequestL = -1;
                }
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Treats a missing telephony service as having one; otherwise, any phone type other than none
     * counts.
     */
    private boolean hasCellularService() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order, that external storage is mounted, that the row holds an item, that the
     * item is not a live stream and, for type 1, that the device has a phone radio; each failure
     * shows a toast. The item, the playlist folder and the type then go to SetRingtoneService,
     * whose result broadcasts reach SetRingtoneReceiver.
     */
    private void setRingtoneOrSound(final int position, final int ringtoneType) {
        if (!isStorageMounted()) {
            final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            final String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                    final String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
                    Toast.makeText(this,  message, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasCellularService() && ringtoneType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                final Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the sound types used by requestStoragePermission to display names; any value other than
     * 1, 2 or 4 throws.
     */
    private String getRingtoneTypeName(final int type) {
        String name = null;
        switch (type) {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * True only when the external storage state is exactly mounted; read-only media counts as not
     * mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the text given to listening_to: the title, then the non-empty parts of artist, album
     * and year in parentheses, separated by commas, then the web uri after a space. Example: title
     * Song, artist Band, no album and year Y give Song (Band, Y). An item with no title is
     * described by its uri alone, and a null item by an empty string.
     */
    private String getNowPlayingText(final AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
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
                text = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; play, pause and stop need a bound service and do
        // nothing without one.
        if (v == null) {
            return;
        }
        final int id = v.getId();
        // Play hands this screen's playlist to the service and asks for the current index, or 0
        // when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.trackIndex = 0;
                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventKey();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is playing this playlist, the service moves to the previous track
            // itself. Otherwise only the local playlist's position moves and the rows are redrawn,
            // with nothing played.
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            // Next follows the same rule, advancing the local playlist with a MANUAL reason when
            // the service is not playing this playlist.
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between sequential and shuffle, with a toast.
            final Playlist.ShuffleMode playlistMode = getPlaylistMode();
            if (playlistMode == Playlist.ShuffleMode.SEQUENTIAL) {
                final String text = getString(R.string.audio_shuffle_is_on);
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, text);
            } else {
                final String text = getString(R.string.audio_shuffle_is_off);
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, text);
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
            // step with its own toast.
            final Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    final String text1 = getString(R.string.repeating_current_song);
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, text1);
                    break;
                case ONE_TRACK:
                    final String text2 = getString(R.string.repeating_all_songs);
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, text2);
                    break;
                case ALL_TRACKS:
                    final String text3 = getString(R.string.repeat_is_off);
                    setRepeatMode(Playlist.RepeatMode.OFF, text3);
                    break;
            }
        }
    }

    /**
     * If the menu is not built yet, remembers the request so onCreateOptionsMenu can start the
     * spinner once the refresh item exists.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Brings the seek bar, the times, the title and the play or pause button in line with the
     * service. When the service plays this playlist, the bar follows its position and a progress
     * loop starts while it plays. Otherwise the controls fall back to an idle display: the
     * no_track title, a stopped blinker and redrawn rows.
     */
    private void updateSeekBar() {
        final int seekBarId = R.id.seekbar;
        seekBar = (SeekBar) findViewById(seekBarId);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    final int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is taken from the service only when the view was not cached, no
                    // text is set yet, or it still shows no_track. So while the view stays cached,
                    // an error message from a broadcast is not overwritten on every refresh.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        final String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int progress = audioService.getCurrentPosition();
                    // A position of -1 is shown as progress 0 and 0:00.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        final String formattedProgress = TimeFormatter.format(progress);
                        setCurrentTime(formattedProgress);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    progress = audioService.getDuration();
                    if (progress != -1) {
                        final String formattedDuration = TimeFormatter.format(progress);
                        setTotalTime(formattedDuration);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second progress loop only while the service plays; from
                        // there, progressUpdater keeps rescheduling itself.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekbar, int progress,
                            boolean fromUser) {
                        // Only user drags seek, and only within the playlist the service plays;
                        // the time label follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            final String formattedProgress = TimeFormatter.format(progress);
                            setCurrentTime(formattedProgress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekbar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekbar) {
                    }
                };
                seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
                // The button state follows whether the service is playing; setPlayButtonVisible
                // further requires that it is playing this playlist.
                final boolean shouldShow = audioService.isPlaying();
                setPlayButtonVisible(shouldShow);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlinker();
                final RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file with the given maximum
     * age. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * triggers a full expansion.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        final Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.action.LOAD", null, this, Audioplayer_1608750105_77675615eb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608750105_77675615eb_playlist.json");
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The playlist goes to the manager through its static slot before the SAVE request is sent,
     * and the request intent itself carries only the file name.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.action.SAVE", null, this, Audioplayer_1608750105_77675615eb_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME", "Audioplayer_1608750105_77675615eb_playlist.json");
        Audioplayer_1608750105_77675615eb_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    // Moves the loaded playlist to the service's current track and hands it to the service.
    private void syncServicePlaylist(final Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // This runs before equals is called. If the service already holds a playlist
                // equal to this activity's, the realignment below is skipped and only the playback
                // state is copied.
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing a different playlist is left alone, and the method returns
                    // without handing the loaded list over.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when the item there is still the one playing;
                    // otherwise it looks the playing item up in the loaded list, first by item,
                    // then by uri. Example: the service plays uri U, its own index is stale, and U
                    // sits at row 5 of the loaded list, so the loaded list is set to row 5.
                    int track = servicePlaylist.getCurrentIndex();
                    if (track == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(track), audioService.getCurrentItem())) {
                        final AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            track = loadedPlaylist.indexOf(serviceItem);
                            if (track == -1) {
                                track = loadedPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            track = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the loaded list's own
                    // position as it was.
                    if (loadedPlaylist.isValidIndex(track)) {
                        loadedPlaylist.setCurrentIndex(track);
                    }
                }
                loadedPlaylist.state = audioService.getState();
            }
            // The service then takes the loaded list, including when it held no playlist before.
            audioService.setPlaylist(loadedPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * Checks each playlist item's cache state off the main thread, corrects it where needed, and
     * returns whether any row needs redrawing; the activity field must be set before execute.
     * Pinning needs useCache and an existing cache file, and queued items are queued again only
     * when doDownload holds. Playing marks are moved to the item the service is actually playing,
     * and each loop stops early once the task is cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1608750105_77675615eb activity;

        @Override
        protected final Object doInBackground(Object[] arguments) {
            boolean notifyDataSetChanged = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // useCache comes from NetworkUtils.isWifiConnected and doDownload from
                // isConnected. With useCache false, every pinned item is unpinned and every
                // downloaded, unpinned item is reset to NONE.
                boolean useCache = NetworkUtils.isWifiConnected();
                boolean doDownload = NetworkUtils.isConnected();
                if (activity.audioService != null) {
                    boolean audioServicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty is compared
                    // instead, so isSameTrack is expected to match no item.
                    AudioItem audioServiceItem = audioServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    for (int index = 0; index < count && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            final boolean isCurrentItem = item.isSameTrack(audioServiceItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    boolean cacheFileReady = useCache && isCacheFileReady(activity, cacheItem.fileName);
                                    if (!cacheFileReady) {
                                        activity.audioCacheService.setPinned(uri, false);
                                        notifyDataSetChanged = true;
                                    }
                                } else {
                                    final CacheItem.CacheState cacheState = cacheItem.state;
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED) {
                                        boolean cacheFileReady = useCache && isCacheFileReady(activity, cacheItem.fileName);
                                        if (cacheFileReady) {
                                            activity.audioCacheService.setPinned(uri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        notifyDataSetChanged = true;
                                    }
                                }
                                final CacheItem.CacheState cacheState = cacheItem.state;
                                // A queued, downloadable, non-live item is queued again while
                                // doDownload holds. A PLAYING or STREAMING mark on a downloaded
                                // item that is not the service's current one becomes STOPPED.
                                if (doDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable()) {
                                        if (!item.type.isLiveStream()) {
                                            activity.audioCacheService.queueDownload(uri);
                                        }
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!audioServicePlaylist || !isCurrentItem) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        notifyDataSetChanged = true;
                                    }
                                }
                            }
                            // The service's current item gets STREAMING or PLAYING while it plays
                            // and PAUSED while it is paused, whether or not it was downloaded.
                            if (audioServicePlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    notifyDataSetChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    notifyDataSetChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the pinning rules apply; continue skips items whose
                    // state did not change, so they do not count toward a redraw.
                    for (int index = 0, count = activity.playlist.size(); index < count && !isCancelled(); ++index) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.pinned) {
                                    boolean cacheFileReady = useCache && isCacheFileReady(activity, cacheItem.fileName);
                                    if (!cacheFileReady) {
                                        activity.audioCacheService.setPinned(uri, false);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    final CacheItem.CacheState cacheState = cacheItem.state;
                                    if (cacheState == CacheItem.CacheState.DOWNLOADED) {
                                        boolean cacheFileReady = useCache && isCacheFileReady(activity, cacheItem.fileName);
                                        if (cacheFileReady) {
                                            activity.audioCacheService.setPinned(uri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                                notifyDataSetChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService service = activity.audioCacheService;
            }
            return notifyDataSetChanged;
        }

        @Override
        protected final void onCancelled() {
            // Nothing to do.
        }

        @Override
        protected final void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, so the adapter can be notified here; a
            // cancelled task changes nothing.
            final Boolean groupChanged = (Boolean) result;
            if (!isCancelled() && groupChanged) {
                if (activity.recycler != null) {
                    final RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible, making it blink while
     * paused; resetBlinker stops it and leaves the label visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Moves the seek bar and time label to the service's position and posts itself again after
     * 1000 ms while the service plays. The chain ends once playback stops, the service reference
     * is null, or onStop drops the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        final String formattedProgress = TimeFormatter.format(progress);
                        setCurrentTime(formattedProgress);
                    } else {
                        seekBar.setProgress(progress);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Handles playback broadcasts from the service, but only while the service plays this screen's
     * playlist; anything else is ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                // The state extra holds a PlaybackState constant name; valueOf throws for any
                // other string.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Stopped resets the bar and the time, shows the play button and stops the
                    // blinker. The title is cleared unless it already reads no_track or is unset.
                    case Stopped: {
                        if (seekBar == null) {
                            int seekbarId = R.id.seekbar;
                            seekBar = (SeekBar) findViewById(seekbarId);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonVisible(false);
                        resetBlinker();
                        final String trackTitle = statusText;
                        if (trackTitle == null || trackTitle.equals(getString(R.string.no_track))) {
                            // Nothing to do.
                        } else {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing runs updateSeekBar again, which also restarts the progress loop,
                    // then shows pause.
                    case Playing: {
                        updateSeekBar();
                        setPlayButtonVisible(true);
                        resetBlinker();
                        break;
                    }
                    case Paused: {
                        setPlayButtonVisible(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }
                    // Preparing shows the service's now-playing text and the pause button, and
                    // starts the time at 0:00.
                    case Preparing: {
                        if (audioService != null) {
                            final String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        setPlayButtonVisible(true);
                        resetBlinker();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they reflect the new playback
                // state.
                final RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the bar and the label only when the seek bar is cached.
                if (seekBar != null) {
                    final int position = intent.getIntExtra(
                            "com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    final String formattedProgress = TimeFormatter.format(position);
                    setCurrentTime(formattedProgress);
                }
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. While stopped, a non-empty text blanks the title
                // unless it currently reads no_track or is unset, matching the Stopped handling
                // above.
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            final String trackTitle = statusText;
                            if (trackTitle == null || trackTitle.equals(getString(R.string.no_track))) {
                                // Nothing to do.
                            } else {
                                text = "";
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(action)) {
                // An error replaces the title with its message when one is given.
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Registered in onStart so the service's ringtone broadcasts have a receiver; both outcomes
     * are received and ignored.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * visible = true here means playing: the play button is hidden and pause is shown. It is
     * forced to false unless the service plays this playlist. Example: while the service plays
     * another screen's playlist, play stays visible.
     */
    private void setPlayButtonVisible(boolean visible) {
        if (visible) {
            visible = isPlayingThisPlaylist();
        }
        if (playButton == null) {
            final int playId = R.id.play;
            playButton = (ImageButton) findViewById(playId);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            final int pauseId = R.id.pause;
            pauseButton = (ImageButton) findViewById(pauseId);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and any other mode show the shuffle icon tinted with the secondary color; SHUFFLE
     * keeps the current icon and tints it with the primary color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF uses the plain repeat icon in the secondary color. ONE_TRACK switches to the repeat-one
     * icon and ALL_TRACKS back to the plain icon, and both end tinted with the primary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeateMode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeateMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    final int themeColors_primaryColorDeepHarmony = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    repeatIndicator.setColorFilter(themeColors_primaryColorDeepHarmony);
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One reused Toast, so quick taps replace its text instead of queueing several toasts.
     */
    private Toast toast = null;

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
     * These view setters find their view on first use and cache it. A missing view makes them do
     * nothing, except that the title setter still records statusText.
     */
    private void setTotalTime(final String text) {
        if (totalTimeView == null) {
            int resId = R.id.time_total;
            totalTimeView = (TextView) findViewById(resId);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            int resId = R.id.time_current;
            currentTimeView = (TextView) findViewById(resId);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            int resId = R.id.track_title;
            trackTitleView = (TextView) findViewById(resId);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops the blinking and forces the label visible; with no label cached yet, it does nothing.
     */
    private void resetBlinker() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is always reached through recycler, and layoutManager drives the saving and
     * restoring of the scroll position.
     */
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * This screen's playlist; after onServiceConnected it may be the very object the service
     * holds, so changes to it reach the service directly.
     */
    private Playlist playlist;
    private ActionController actionController;
    /**
     * Set from the binder on connection and cleared only in onDestroy, so it can outlive an
     * unbind; its uses guard against null.
     */
    private AudioService audioService;
    /**
     * serviceBound is true from connection until unbind or disconnection; serviceBinding is true
     * from the bind request until onStop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioService = ((AudioService) binder.serviceRef.get());
            serviceBound = true;
            updateSeekBar();
            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.trackIndex = 0;
                            audioService.setAutoResume(false);
                            final RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                    }
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }
            }
            updateShuffleIndicator(getPlaylistMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the bound flag is cleared; audioService still points at the old service.
            serviceBound = false;
        }
    };

    /**
     * Saved across recreation; it decides whether onStop saves the playlist and whether onRestart
     * reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Request to play row 0 once both the playlist and the service are ready; onCreate resets it
     * to false.
     */
    private boolean autoPlayPending;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Starting colors for the controls, used until applyColorScheme resolves the theme colors.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Ids of the two managed dialogs built in onCreateDialog and passed to showDialog and
     * removeDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Created with the activity on the main thread, so posted runnables run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Next visibility the blinker applies to the time label.
     */
    private boolean blinkOn = false;

    /**
     * Set when the spinner was requested before the refresh item existed; saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the refresh item stays in the options menu; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean configChanging;

    /**
     * Receives the playlist manager's results. A load or an expansion replaces the activity's
     * playlist with the manager's, reapplies the saved modes, aligns it with the service and
     * redisplays it. A not-loaded answer falls back to expanding from the resource arrays.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            boolean performReload = false;
            if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist audioServicePlaylist = null;
                if (audioService != null) {
                    audioServicePlaylist = audioService.getPlaylist();
                    // The service's playlist is compared with the old playlist before that
                    // playlist is replaced. performReload is only set while a service is bound,
                    // and the later audioService calls without a null check rely on that.
                    if (audioServicePlaylist == null
                            || audioServicePlaylist.isSamePlaylist(playlist)) {
                        performReload = true;
                    }
                }
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode playlistMode = getPlaylistMode();
                // The loaded playlist is read from the manager's static slot, not from the intent.
                final Playlist loadedPlaylist = Audioplayer_1608750105_77675615eb_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(playlistMode);
                    updateRepeatIndicator(repeatMode);
                    // A loaded playlist is saved straight back; an expanded one is not, since
                    // expandPlaylist asked the manager to save after expanding.
                    savePlaylist();
                    if (performReload) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    updateSeekBar();

                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A not-loaded answer falls back to a full expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist audioServicePlaylist = null;
                if (audioService != null) {
                    audioServicePlaylist = audioService.getPlaylist();
                    if (audioServicePlaylist == null
                            || audioServicePlaylist.isSamePlaylist(playlist)) {
                        performReload = true;
                    }
                }
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode playlistMode = getPlaylistMode();
                final Playlist loadedPlaylist = Audioplayer_1608750105_77675615eb_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;

                    syncServicePlaylist(playlist);

                    refreshAdapter();

                    updateShuffleIndicator(playlistMode);
                    updateRepeatIndicator(repeatMode);
                    if (performReload) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                // The spinner stops after an expansion whether or not a playlist came back.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.ixlerel.dev17714.app1085604.Audioplayer_1608750105_77675615eb.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be a PlaylistStatus constant name; only an expansion error
                // needs handling here, and it stops the spinner.
                final String status = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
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
    }

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioCacheService = ((AudioCacheService) binder.serviceRef.get());
            cacheServiceBound = true;
            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile("Audioplayer_1608750105_77675615eb_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the bound flag and actionController are cleared; audioCacheService keeps its
            // old reference.
            cacheServiceBound = false;
            actionController = null;
        }
    };

    /**
     * True when the cache service is bound, the name is non-empty and a file exists at the path
     * the service builds for it. It is static and takes the activity explicitly, which is how
     * CacheSyncTask calls it.
     */
    static boolean isCacheFileReady(Audioplayer_1608750105_77675615eb activity, final String fileName) {
        return activity.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(activity.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Row to play once the playlist and the service are ready, read from the launching intent. -1
     * means none, and the value returns to -1 after each use.
     */
    private int autoPlayTrack = -1;
    /**
     * Flags for the optional context-menu and toolbar actions; they start true, and nothing in
     * this class changes them.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
}
