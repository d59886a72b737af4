/*
 * Shows a playlist of audio tracks in a RecyclerView with play, pause, previous, next, shuffle and
 * repeat controls, and passes the user's choices to a bound AudioService by starting it with
 * action intents. onStart binds the audio and cache services and registers three local broadcast
 * receivers. onStop undoes all of that, so service broadcasts reach the views only between those
 * two calls. The playlist is either built in onCreate from resource arrays or loaded and expanded
 * by a playlist manager service, whose LOADED and EXPANDED broadcasts replace the playlist field
 * and hand it to the audio service. Shuffle and repeat modes live in shared preferences, and a
 * per-row context menu offers track info, sharing, downloads and set-as-sound actions behind the
 * write-settings and storage permission steps.
 */
package com.ixlerel.dev17714.app1085604;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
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
 * The activity is its own click listener for the control buttons, and it serves as item click
 * listener and context menu creator for the PlaylistAdapter built in refreshList. Every resource,
 * file name and playlist manager hook is reached through the protected getters at the end, so a
 * subclass that overrides them gets the same behaviour on its own data.
 */
public class Audioplayer_1608749277_cb2eec4609 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuCreator {

    // context menu groups
    private static final int MENU_GROUP_SET_AS_RINGTONE = 1;
    /**
     * Group ids let onContextItemSelected tell the actions apart, while each entry's item id
     * carries the row position. createContextMenu only adds the track info, ringtone,
     * notification, alarm and share groups; the other groups are still handled in
     * onContextItemSelected.
     */
    private static final int MENU_GROUP_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_AS_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_LABEL = 14;
    private static final int MENU_GROUP_PLAY_TRACK = 15;
    private static final int MENU_GROUP_AUTO_DOWNLOAD = 11;
    private static final int MENU_GROUP_QUEUE_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PAUSE_TRACK = 16;
    private static final int MENU_GROUP_STOP_TRACK = 17;
    private static final int MENU_GROUP_RESTART_TRACK = 18;
    private static final int MENU_GROUP_DELETE_CACHE = 19;
    /**
     * These three codes serve both as permission request codes and as the switch values in
     * requestFileAccess and onRequestPermissionsResult. Their values match the set-as group ids
     * above, but they are never compared with each other.
     */
    private static final int REQUEST_CODE_SET_AS_RINGTONE = 1;
    private static final int REQUEST_CODE_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_CODE_SET_AS_ALARM_SOUND = 3;
    /**
     * Passed only to startActivityForResult for the system write-settings screen; onActivityResult
     * checks for it before it resumes a deferred set-as request.
     */
    private static final int REQUEST_CODE_MANAGE_WRITE_SETTINGS = 50;

    /**
     * Handles the audio service's local broadcasts on the main thread. Every broadcast is dropped
     * unless this screen's playlist isSamePlaylist with the one the service holds, so a different
     * list's playback never changes these views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String strAction = intent.getAction();
            if (!isActivePlaylistStarted()) return;
            if ("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED".equals(strAction)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so the sender must always
                // supply a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // While preparing, the pause button shows, the seek bar goes to 0 and the time
                    // reads 0:00 while it blinks, until Playing arrives and refills the views.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        updatePlayPause(true);
                        startBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // seekBar is cleared in onStop, so it is looked up again here before it is
                        // reset. A Stopped broadcast after a restart would otherwise find a null
                        // field.
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPause(false);
                        startBlink();
                        // A stored no_track message is kept. Any other title is blanked once
                        // playback stops, and the NOW_PLAYING_TEXT_CHANGED branch below follows
                        // the same rule.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setStatusText("");
                        break;

                    case Playing:
                        // updatePlaybackViews reads the duration and position from the service
                        // again and starts the one-second progress loop while the service reports
                        // playing.
                        refreshingUiFlag();
                        updatePlaybackViews();
                        updatePlayPause(true);
                        startBlink();
                        break;

                    case Paused:
                        // stopBlink stops the timer and forces the time visible, so a paused track
                        // shows a fixed position.
                        updatePlayPause(false);
                        stopBlink();
                        break;

                    default:
                        break;
                }

                // toggle play/pause button or refresh icon if needed
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // The rows are redrawn after every state name that parses, the default branch
                // included, so each row's icon can follow the new state.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED".equals(strAction)) {
                if (seekBar != null) {
                    // The position uses the same unit as the seek bar maximum, which
                    // updatePlaybackViews takes from getDuration, so it maps straight onto the
                    // bar. TimeFormatter builds the matching text.
                    int pos = intent.getIntExtra("com.ixlerel.dev17714.app1085604.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    seekBarMissingFlag();
                }
            }
            else if ("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(strAction)) {
                nowPlayingFlag();
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to no_track. A real title is blanked instead
                // when the service is already stopped and the status shown is not no_track, which
                // matches the Stopped branch.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setStatusText(text);
            }
            else if ("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED".equals(strAction)) {

            }
            else if ("com.ixlerel.dev17714.app1085604.broadcast.ERROR".equals(strAction)) {
                // Only a non-null error message replaces the status text; a missing one leaves the
                // title unchanged.
                String text = intent.getStringExtra("com.ixlerel.dev17714.app1085604.extra.ERROR_MESSAGE");
                if (text != null) {
                    setStatusText(text);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            preparePlaybackFlag();
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (!"com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET".equals(strAction)) {
                "com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR".equals(strAction);
            }
        }
    }

    /**
     * Its actions are built from getPlaylistManagerPrefix, the same prefix onStart uses for the
     * filter, so the two must stay in step.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ((getPlaylistManagerPrefix() + "broadcast.PLAYLIST_LOADED").equals(strAction)) {
                // wasPlaying is computed before the playlist field is replaced, so it compares
                // against the old list. It holds when the service is bound and either has no
                // playlist or has one that isSamePlaylist with the old list. Example: a bound
                // service with a null playlist gives !(false || false), which is true.
                boolean wasPlaying = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

                // The modes are resolved before the swap. Saved preferences therefore win over
                // whatever the loaded file carried, and the old list's modes apply only when
                // getPrefs returns null.
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

                // getLastPlaylist reads the list the manager class published. On null this
                // broadcast changes nothing.
                Playlist pl = getLastPlaylist();
                if (pl != null) {
                    // replace current playlist
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // When the service is bound, syncServicePlaylist hands it the new list,
                    // carrying over the current index and playback state, unless the service is on
                    // a different playlist.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());
                    // The loaded list is published again through setLastPlaylist and written back
                    // by a SAVE request to the manager service.
                    savePlaylistFile();
                    if (wasPlaying) {
                        // This is reached only when the service was bound at the start of the
                        // broadcast, so audioService is non-null here on the main thread.
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    refreshingUiFlag();
                    updatePlaybackViews();
                    seekBarMissingFlag();

                    // This keeps the time display fixed when the service is paused on this list,
                    // as onServiceConnected does.
                    if (audioService != null && isActivePlaylistStarted()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        stopBlink();
                    }
                    // The result is not used.
                    preparePlaybackFlag();
                }
            }
            else if ((getPlaylistManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(strAction)) {
                // When no saved list could be loaded, the manager is asked to rebuild it from the
                // resource arrays. The refresh progress starts inside startPlaylistExpand.
                startPlaylistExpand();
            }
            else if ((getPlaylistManagerPrefix() + "broadcast.PLAYLIST_EXPANDED").equals(strAction)) {
                // This branch swaps the list the same way as PLAYLIST_LOADED but does not save it
                // here, because the expand request already set SAVE_AFTER_EXPANDING.
                boolean wasPlaying = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));

                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

                Playlist pl = getLastPlaylist();
                if (pl != null) {
                    // replace current playlist
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                    preparePlaybackFlag();
                }
                // stopRefresh runs whether or not a list was published, so the refresh action view
                // collapses once any expand result arrives.
                stopRefresh();
            }
            else if ((getPlaylistManagerPrefix() + "broadcast.PLAYLIST_SAVED").equals(strAction)) {

            }
            else if ((getPlaylistManagerPrefix() + "broadcast.ERROR").equals(strAction)) {
                // valueOf throws if the status name is not a PlaylistStatus. Of the listed
                // statuses only ERROR_EXPANDING has an effect.
                String error = intent.getStringExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.STATUS");
                if (error != null) {
                    switch(PlaylistStatus.valueOf(error)) {
                        case ERROR_LOADING:
                            // not used
                            break;

                        case ERROR_EXPANDING:
                            // A failed expand still has to collapse the refresh action view that
                            // startPlaylistExpand opened.
                            stopRefresh();
                            break;

                        case ERROR_SAVING:
                            // not used
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs in the background to bring each cache entry's pinned flag and state into line with the
     * network, the files on disk and the service's current track. It returns Boolean true when
     * anything changed, and onPostExecute then redraws the list. activity must be set before
     * execute, because doInBackground reads the activity's fields from the worker thread.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1608749277_cb2eec4609 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean result = false;
            if (playlist != null && activity.audioCacheService != null) {
                // Keeping a file pinned needs Wi-Fi, while queued downloads only need a
                // connection. Example: on mobile data allowCaching is false and allowDownloads is
                // true.
                final boolean allowCaching = NetworkUtils.isWifiConnected();
                final boolean allowDownloads = NetworkUtils.isConnected();

                if (activity.audioService != null) {
                    // isSame decides whether the service's current item belongs to this list. When
                    // it does not, currentItem is AudioItem.empty() and isCurrent depends on
                    // isSameTrack against that.
                    boolean isSame = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isSame ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        // Checking isCancelled on each item lets the cancel(true) in onStop end
                        // the pass early instead of walking the whole list.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrent = item.isSameTrack(currentItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem ci = activity.audioCacheService.getItem(uri);
                                // A pinned entry is unpinned when Wi-Fi is gone or its file is
                                // missing. An unpinned DOWNLOADED entry is pinned when both hold
                                // and is reset to NONE otherwise. Example: on mobile data with the
                                // file present, a pinned entry becomes unpinned.
                                if (ci.pinned) {
                                    if (!allowCaching || !activity.hasCachedFile(ci.fileName)) {
                                        activity.audioCacheService.setPinned(uri, false);
                                        result = true;
                                    }
                                }
                                else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (allowCaching && activity.hasCachedFile(ci.fileName)) {
                                        activity.audioCacheService.setPinned(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }

                                // QUEUED entries are queued again when a connection exists, but
                                // only for downloadable items that are not live streams.
                                final CacheItem.CacheState state = ci.state;
                                if (allowDownloads && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)) {
                                    // an item that is not the current one can't be playing or streaming
                                    if (!isSame || !isCurrent) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The current track's entry is set to STREAMING, PLAYING or PAUSED
                            // from the service whatever its download state. This runs even for
                            // items that are not downloaded. A stopped service leaves the entry as
                            // it is.
                            if (isSame && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    result = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a bound audio service no current track is known, so only the pinning
                    // rules above run.
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem ci = activity.audioCacheService.getItem(uri);
                                if (ci.pinned) {
                                    if (!allowCaching || !activity.hasCachedFile(ci.fileName)) {
                                        activity.audioCacheService.setPinned(uri, false);
                                        result = true;
                                    }
                                }
                                else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (allowCaching && activity.hasCachedFile(ci.fileName)) {
                                        activity.audioCacheService.setPinned(uri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService cache = activity.audioCacheService;
            }
            // The boolean is autoboxed to Boolean, which onPostExecute casts back.
            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object o) {
            Boolean result = (Boolean) o;
            // The list is redrawn only when this pass changed some entry and the task was not
            // cancelled.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    private static boolean defaultEnabled = true;
    /**
     * One settings object is shared by every instance; isParentReachable queries it.
     */
    private static AndromoActivity.AndromoSettings settings = new AndromoActivity.AndromoSettings();

    /**
     * Holds the running lookup so that cancelling the progress dialog, or onDestroy, can cancel
     * it. showTrackInfo clears it once a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewHtml treats a uri equal to this value as not new. The value survives recreation through
     * the saved-state bundle under LastBad7Html.
     */
    volatile String lastBadHtml;
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private Audioplayer_1608749277_cb2eec4609.CacheSyncTask cacheSyncTask;

    /**
     * Row index from the starting intent's AutoPlayTrack extra, or -1 for none. It is used up by
     * onServiceConnected or refreshList, whichever first finds both the playlist and the service.
     */
    private int autoPlayTrack = -1;
    /**
     * Asks for track 0 to start once the service and the list are both ready. onCreate resets it
     * to false, and both consumers clear it after acting.
     */
    private boolean startPlaybackPending;
    /**
     * True when the track arrays need the manager's expand step. Only then do onStop save the list
     * and onRestart reload or re-expand it.
     */
    private boolean playlistExpandable;
    private boolean retaining;

    // views
    protected RecyclerView recyclerView;
    /**
     * saveScroll and restoreScroll use it to save and restore the first fully visible row.
     */
    protected LinearLayoutManager layoutManager;

    // menu items
    private MenuItem refreshItem;

    /**
     * Remembers a startRefresh call made before the options menu existed. onCreateOptionsMenu
     * replays it once refreshItem is found, and the flag also survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh menu item is kept. onCreate sets it only for expandable lists.
     */
    private boolean needRefresh;

    // track info fields
    private View trackInfoView;
    /**
     * Scroll offset of the description; onSaveInstanceState captures it while the dialog shows,
     * and onPrepareDialog reapplies it.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched. onPrepareDialog reads it for the progress dialog, and
     * it is parceled on save so a recreated screen can start the lookup again.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from showTrackInfo until the dialog is confirmed or cancelled. onPrepareDialog fills
     * the info views only while it holds.
     */
    boolean showingTrackInfo;

    // control fields
    private Playlist playlist;
    /**
     * Null until the audio service connects, and set back to null in onDestroy.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Takes bindService's result in onStart and turns true again on connect; onStop unbinds only
     * while it is set.
     */
    private boolean cacheBound;
    private ActionController actionController;
    /**
     * Looked up on demand and cleared in onStop, so a view from before the stop is not reused.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setStatusText. It is compared with the no_track string to decide whether
     * a new title may replace it or blank it, and it survives recreation.
     */
    private String statusText;
    /**
     * One Toast is created on first use and reused for every showToast message; only its text
     * changes.
     */
    private Toast toast = null;

    // theme resolved fields
    private int primaryColor = -536870913;
    /**
     * Tint for the inactive shuffle and repeat states. applyColors derives it from primaryColor
     * through the toolbar theme.
     */
    private int secondaryColor = -536870913;

    // misc
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * -1 until onCreate sets it from AppInfo.getNameResId. The share texts pass it to
     * AppInfo.getAppName.
     */
    int accentColor = -1;
    /**
     * Together with pendingRingtoneType it holds a set-as request across the permission and
     * write-settings round trips, with -1 meaning none. pendingRingtoneType holds the row position
     * given by onContextItemSelected, which setAsSound receives as its first argument.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;
    /**
     * serviceBound follows the connection callbacks. bindRequested marks a bindService call
     * already made, so onStart does not bind twice, and onStop unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for the toolbar share item and the row menu entries, all true at start; the row
     * switches are checked again when an entry is chosen.
     */
    private boolean showShare = true;
    private boolean shareEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    /**
     * Toggled by the blink runnable; its value decides the visibility set on the next tick.
     */
    private boolean blinkOn = false;
    /**
     * Created together with the activity on the main thread, so the runnables posted to it may
     * touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int swatchColor;
    private int lastRotation = -1;

    /**
     * Binding callbacks for the audio service. On connect it reconciles the service's playlist
     * with this screen's, runs any pending auto-play and refreshes the indicators.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder exposes the service through serviceRef. The cast assumes this connection
            // is only used for AudioService binds, as onStart and playTrack do.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // The views are refreshed before the playlist is reconciled, so at first they show
            // whatever the service was already doing.
            updatePlaybackViews();
            seekBarMissingFlag();

            // sync UI icon with countdown timer
            if (audioService != null && isActivePlaylistStarted()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                stopBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service list that isSamePlaylist with this one is adopted, so screen
                // and service share the same object, index and order. A different non-empty list
                // is left playing and this screen's list is not handed over.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.trackIndex = 0;
                        // preparePlaybackFlag returns false, so auto-resume is switched off here.
                        audioService.setAutoResume(preparePlaybackFlag());
                        preparePlaybackFlag();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An absent or empty service list is replaced by this screen's list.
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(preparePlaybackFlag());
                }
                preparePlaybackFlag();
                // A track from the starting intent takes priority over a pending start of track 0.
                // Both requests are cleared once one has played.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    // have played a track, no further action required
                    startPlaybackPending = false;
                }
                else if (startPlaybackPending) {
                    playTrack(0);
                    startPlaybackPending = false;
                }
            }

            // The indicators are refreshed even without a playlist. The resolve methods then fall
            // back to the saved preferences.
            updateShuffleIndicator(resolveShuffleMode());
            updateRepeatIndicator(resolveRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // On every connect the cache switches to audio_cache.dat before loading this screen's
            // own cache file, so the two calls run in that order.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.switchCurrentFile("audio_cache.dat");
            audioCacheService.loadFile(getCacheFileName());
            preparePlaybackFlag();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            actionController = null;
            preparePlaybackFlag();
        }
    };

    // toggles the current time view on and off
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            // Each tick applies blinkOn and then flips it, so the time alternates between visible
            // and invisible. Nothing happens while currentTimeView is still null, and it stays
            // null until setCurrentTime first looks it up.
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * The text is stored even when the title view cannot be found, so later comparisons with
     * no_track see it. The view is looked up again after playTrack or onStop clear the field.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * The time view is cached on first use. startBlink, stopBlink and the blink runnable only act
     * once this field is set.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * The total-time view is looked up the same way, on first use.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Null or empty messages are ignored. The single Toast is shown again with new text, so
     * repeated taps reuse one object.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * OFF and any other mode show the plain repeat icon in secondaryColor. ALL_TRACKS shows the
     * same icon in primaryColor, and ONE_TRACK shows the repeat-one icon in primaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                default:
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * SHUFFLE only changes the tint and keeps the icon already on the button, while SEQUENTIAL and
     * any other mode also reset the icon.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleBtn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleBtn != null) {
            switch (mode) {
                case SEQUENTIAL:
                default:
                    shuffleBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleBtn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleBtn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible when both exist. Pause shows only when
     * playing is true and this list is the service's active one. Example: playing true while the
     * service holds a different list still shows play.
     */
    private void updatePlayPause(boolean playing) {
        final boolean started = playing && isActivePlaylistStarted();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (started) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (started) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the seek bar, times, title and play/pause state from the service. Without a bound
     * service, or with another list active, everything resets to 0:00 and no_track and the time
     * starts blinking.
     */
    private void updatePlaybackViews() {
        // The seek bar is looked up on each call, because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isActivePlaylistStarted()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the track duration, so positions from POSITION_CHANGED
                    // and progressRunnable map onto it one to one.
                    seekBar.setMax(audioService.getDuration());
                    // The now-playing text replaces the title only when nothing meaningful is
                    // shown yet: no title view cached, no status text, or no_track.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setStatusText(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getCurrentPosition();
                    // -1 means the service has no position, so the bar and the time go back to
                    // zero.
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

                    // This starts the one-second refresh in progressRunnable, which reposts itself
                    // while the service keeps playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call. Only touch changes count, and seekTo is sent
                // only while this list is active, though the time text follows the finger either
                // way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean from_touch) {
                        if (from_touch && audioService != null) {
                            if (isActivePlaylistStarted()) audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPause(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPause(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setStatusText(getString(R.string.no_track));
                startBlink();
                // The rows are redrawn so they match the reset, inactive state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing until currentTimeView has been looked up. Otherwise it shows the view at once
     * and leaves the toggling to blinkTimer.
     */
    private void startBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the timer and leaves the time visible, whatever phase the blink was in.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Polls the service once a second. It stops rescheduling as soon as isPlaying is false, the
     * seek bar field is null or the service is gone.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null) {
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
                    // Rescheduling happens only while playing; PLAYING or STATE_CHANGED later
                    // restarts the loop through updatePlaybackViews.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                    return;
                }
                seekBarMissingFlag();
            }
        }
    };

    /**
     * A color of -1 means primaryColor comes from the toolbar theme, and the old value is kept
     * when that theme attribute is 0. secondaryColor starts as primaryColor and is then derived
     * from the same theme. Play, pause, prev, next, the title and both times get primaryColor;
     * shuffle and repeat get secondaryColor.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        }
        else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // A swatch of -1 leaves the controls background alone. The text colour is always passed on
        // to applyColors, where -1 again means the theme colour.
        if (color != -1) {
            swatchColor = color;
            LinearLayout llMusicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (llMusicControls != null) {
                llMusicControls.setBackgroundColor(swatchColor);
            }
        }
        applyColors(textColor);
    }

    /**
     * Lower-cases the type name and appends _event, which gives audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Applies the mode to the service and to this list, updates the indicator and saves the mode
     * under REPEAT_MODE, which resolveRepeatMode reads first. commit writes synchronously. A toast
     * shows only for non-empty text, so menu choices, which pass null, stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String modeText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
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
        if (modeText != null && modeText.length() > 0) {
            showToast(modeText);
        }
    }

    /**
     * This list is reshuffled every time SHUFFLE is chosen. The service's list is shuffled again
     * only when hasSameOrder reports that its order differs from this list's, so lists that
     * already match are not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String modeText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist apl = audioService != null ? audioService.getPlaylist() : null;
        if (apl != null) {
            apl.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !apl.hasSameOrder(playlist))) {
                apl.shuffle();
            }
        }
        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Saved as PLAYLIST_MODE, the key savedShuffleMode reads.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (modeText != null && modeText.length() > 0) {
            showToast(modeText);
        }
    }

    /**
     * The preference comes first. The playlist and service fallbacks apply only when getPrefs
     * returns null, because savedRepeatMode otherwise defaults to OFF. Example: with nothing
     * stored the result is OFF even when the list is set to ALL_TRACKS.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as resolveRepeatMode: with prefs available the result is the stored name or
     * SEQUENTIAL, and the list and service are consulted only when getPrefs returns null.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Private preferences file for this class and its subclasses alike, holding REPEAT_MODE and
     * PLAYLIST_MODE.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev17714.app1085604.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode name.
     */
    private Playlist.ShuffleMode savedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Before the options menu is built, the request is remembered in startProgressWhenReady and
     * replayed by onCreateOptionsMenu.
     */
    private void startRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view when it exists and always drops any remembered request.
     */
    private void stopRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Uses the activity's own preferences from getPreferences, not the mode file, and defaults to
     * row 0 when saveScroll has not run yet.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    /**
     * -1 from findFirstCompletelyVisibleItemPosition, for example an empty list or no fully
     * visible row, is stored as 0. The playlist state and current index are written alongside when
     * a list exists.
     */
    private void saveScroll() {
        if (layoutManager != null) {
            int visibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visibleItem == -1) visibleItem = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", visibleItem);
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
     * True when the service is bound, this screen has a list, and that list isSamePlaylist with
     * the service's. Broadcast handling, seeking and the prev and next routing are gated on it.
     */
    private boolean isActivePlaylistStarted() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The intent carries only the file name, so the list is published through setLastPlaylist
     * before the SAVE request starts.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(getPlaylistManagerPrefix() + "action.SAVE",
                null, this, getPlaylistManagerClass());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                getPlaylistFileName());
        setLastPlaylist(playlist);
        startService(intent);
    }

    /**
     * maxCacheAgeMillis limits how old the saved file may be. onCreate passes one day, or 0 when
     * the info dialog is being restored; onRestart passes one day.
     */
    private void loadPlaylist(long maxCacheAgeMillis) {
        Intent intent = new Intent(getPlaylistManagerPrefix() + "action.LOAD",
                null, this, getPlaylistManagerClass());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                getPlaylistFileName());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillis);
        startService(intent);
    }

    /**
     * Has the manager service rebuild the list from the resource arrays and save it afterwards.
     * The list published first is built without the arrays, which travel as extras. name
     * must stay equal to the one used in onCreate.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent(getPlaylistManagerPrefix() + "action.EXPAND",
                null, getApplicationContext(), getPlaylistManagerClass());
        // The expander is built without tracks, with the same name, build mode, modes and id that
        // onCreate uses for a fixed list.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.name = getPlaylistFolder();
        pe.buildMode = Playlist.BuildMode.AUTOMATIC;
        pe.shuffleMode = resolveShuffleMode();
        pe.repeatMode = resolveRepeatMode();
        // The id is the runtime class name, so a subclass gets its own playlist id.
        pe.id = this.getClass().getName();
        setLastPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILES_RES_ID",
                getTrackFilesResId());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TITLES_RES_ID",
                getTrackTitlesResId());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                getTrackDescriptionsResId());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                getTrackTypesResId());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.FILENAME",
                getPlaylistFileName());
        intent.putExtra("com.ixlerel.dev17714.app1085604.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh action shows progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // broadcast collapses it.
        startRefresh();
    }

    /**
     * Creates the adapter on first use; otherwise it swaps the adapter's list. A pending auto-play
     * then fires only if the service is stopped, or is paused on a different list. Because &&
     * binds tighter than ||, a stopped service plays even when it is already on this list.
     * autoPlayTrack is consumed either way.
     */
    private void refreshList() {
        final RecyclerView rv = recyclerView;
        // Called before onCreate sets recyclerView would return here without doing anything.
        if (rv == null) return;
        if (rv.getAdapter() == null) {
            rv.setAdapter(new PlaylistAdapter(
                    this, this, this, playlist, getRowLayoutResId()));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) rv.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The scroll is restored on every refresh, after PLAYLIST_LOADED and PLAYLIST_EXPANDED
        // too, using the index saveScroll last stored.
        restoreScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                // Without a pending start nothing more is done, and startPlaybackPending is
                // already false.
                if (!startPlaybackPending) {
                    return;
                }
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
                    playTrack(0);
                }
            }
            startPlaybackPending = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Plays the track at the given index in the playlist.
     * If the service is not bound the connection is established here.
     * @param index the index of the track to play
     */
    private void playTrack(int index) {
        // The index is set on the list first, and the item is then read from the adapter at the
        // same index. Nothing is sent unless that item and the service both exist. Example: while
        // the service is still connecting, only the list's current index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);

            // The service is started with its play action and TRACK_INDEX, so playback continues
            // after this screen unbinds.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", index);
            startService(intent);
            // titleView is cleared so that the next setStatusText looks the title view up again.
            titleView = null;
            // When not bound, the play intent is also used to bind. updatePlaybackViews then waits
            // for onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackViews();
        }
    }

    /**
     * Resolves the cache entry's file name to a path through the cache service and checks that the
     * file exists. It is false when the service is unbound or the name is null or empty.
     */
    private boolean hasCachedFile(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Builds the share text: the title, then album, artist and year in parentheses joined by
     * commas, then the uri for web items, all wrapped in the listening_to string. Example: title
     * Song, artist A, year 1999 and no album give Song (A, 1999). Without a title the uri alone is
     * used.
     */
    private String getListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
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
                    }
                    else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // A web uri is appended after a space, so the shared text carries a link to the
                // track.
                if (item.hasWebUri()) {
                    if (title.length() > 0) title += " ";
                    title += item.uri;
                }
                text = title;
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Clears the lookup fields at once, then posts the dialog work to handler so it runs on the
     * main thread whichever thread the lookup callback uses.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // Metadata counts only when it is neither null nor the shared empty instance,
                    // which is compared by reference. A non-empty song title is added below the
                    // item title after a blank line.
                    if (result != null && result != TrackMetadata.empty()) {
                        String sep = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + sep + sep + result.getSongTitle();
                        }
                        else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero status selects the online text. The listener counts, peak,
                        // maximum and bitrate are then formatted one per line.
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + sep +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + sep +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + sep +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always cleared on this path, so onPrepareDialog
                    // hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * A null uri is never new. Otherwise it counts as new when it differs from lastBadHtml, and
     * onPrepareDialog uses that to skip the network lookup for that uri.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Creates the two managed dialogs when they are first shown; their contents are filled each
     * time in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // reset show dialog switch after closing dialog
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // reset show dialog switch after closing dialog
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup and removes the
                // dialog, so the next showDialog builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * For the info dialog it fills each section, or hides its heading, line and text when the
     * value is empty. For the progress dialog it starts the right lookup for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tvText;
                View vSep, vHeading;
                // title line
                tvText = (TextView) trackInfoView.findViewById(R.id.title_text);
                // An empty title shows track_has_no_title rather than hiding the row.
                if (tvText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tvText.setText(trackInfoTitle);
                    }
                    else {
                        tvText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // artist
                vHeading = trackInfoView.findViewById(R.id.artist_heading);
                vSep = trackInfoView.findViewById(R.id.artist_line);
                tvText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (vHeading != null) vHeading.setVisibility(View.VISIBLE);
                    if (vSep != null) vSep.setVisibility(View.VISIBLE);
                    if (tvText != null) {
                        tvText.setText(trackInfoArtist);
                        tvText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vHeading != null) vHeading.setVisibility(View.GONE);
                    if (vSep != null) vSep.setVisibility(View.GONE);
                    if (tvText != null) tvText.setVisibility(View.GONE);
                }
                // album
                vHeading = trackInfoView.findViewById(R.id.album_heading);
                vSep = trackInfoView.findViewById(R.id.album_line);
                tvText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (vHeading != null) vHeading.setVisibility(View.VISIBLE);
                    if (vSep != null) vSep.setVisibility(View.VISIBLE);
                    if (tvText != null) {
                        tvText.setText(trackInfoAlbum);
                        tvText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vHeading != null) vHeading.setVisibility(View.GONE);
                    if (vSep != null) vSep.setVisibility(View.GONE);
                    if (tvText != null) tvText.setVisibility(View.GONE);
                }
                // year
                vHeading = trackInfoView.findViewById(R.id.year_heading);
                vSep = trackInfoView.findViewById(R.id.year_line);
                tvText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (vHeading != null) vHeading.setVisibility(View.VISIBLE);
                    if (vSep != null) vSep.setVisibility(View.VISIBLE);
                    if (tvText != null) {
                        tvText.setText(trackInfoYear);
                        tvText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vHeading != null) vHeading.setVisibility(View.GONE);
                    if (vSep != null) vSep.setVisibility(View.GONE);
                    if (tvText != null) tvText.setVisibility(View.GONE);
                }
                // shoutcast
                vHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                vSep = trackInfoView.findViewById(R.id.shoutcast_line);
                tvText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (vHeading != null) vHeading.setVisibility(View.VISIBLE);
                    if (vSep != null) vSep.setVisibility(View.VISIBLE);
                    if (tvText != null) {
                        tvText.setText(trackInfoShoutcast);
                        tvText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (vHeading != null) vHeading.setVisibility(View.GONE);
                    if (vSep != null) vSep.setVisibility(View.GONE);
                    if (tvText != null) tvText.setVisibility(View.GONE);
                }
                // description
                vHeading = trackInfoView.findViewById(R.id.description_heading);
                vSep = trackInfoView.findViewById(R.id.description_line);
                tvText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (vHeading != null) vHeading.setVisibility(View.VISIBLE);
                    if (vSep != null) vSep.setVisibility(View.VISIBLE);
                    if (tvText != null) {
                        tvText.setText(trackInfoDescription);
                        tvText.setVisibility(View.VISIBLE);
                        // restore vertical scroll
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out, and trackInfoScrollY then restores the offset saved before
                            // recreation.
                            sv.post(new Runnable() {
                                @Override
                                public final void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (vHeading != null) vHeading.setVisibility(View.GONE);
                    if (vSep != null) vSep.setVisibility(View.GONE);
                    if (tvText != null) tvText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams fetch stream metadata by uri, unless the uri equals lastBadHtml; then
            // the dialog opens with empty metadata. Other items read file details from an asset or
            // a file.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;
                        TrackLookupCallback trackLookupCallback = new TrackLookupCallback(this, item);
                        MetadataFetchTask trackInfoLoader = new MetadataFetchTask(trackLookupCallback);
                        trackInfoTask = trackInfoLoader;
                        trackInfoLoader.execute(new String[]{item.uri});
                    }
                    else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else {
                    trackInfoItem = item;
                    FileInfoCallback trackFileInfoCallback = new FileInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetFetchTask assetFetchTask = new AssetFetchTask(trackFileInfoCallback);
                        trackInfoTask = assetFetchTask;
                        try {
                            String uri = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            String resource;
                            // Assets open relative to the playlist folder when one is set.
                            // Example: folder x/y and uri a.mp3 open x/y/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                resource = folder + "/" + uri;
                            }
                            else {
                                resource = uri;
                            }
                            assetFetchTask.execute(new AssetFileDescriptor[]{getAssets().openFd(resource)});
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new AssetErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        FileMetadataTask fileMetadataTask = new FileMetadataTask(trackFileInfoCallback);
                        trackInfoTask = fileMetadataTask;
                        fileMetadataTask.execute(new String[]{item.uri});
                    }
                }
            }
            else {
                // A progress dialog prepared with no item to look up, for example after
                // recreation, posts NullItemRunnable.
                if (handler != null) {
                    handler.post(new NullItemRunnable(this));
                }
            }
        }
    }

    /**
     * Cancels any lookup, drops the service reference and stops the blink timer before the
     * activity goes away.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        stopBlink();
        super.onDestroy();
    }

    /**
     * Back from the write-settings screen, a granted setting resumes the deferred request through
     * requestFileAccess; a refusal discards it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // deferred request for file access
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    requestFileAccess(pendingRequestCode, pendingRingtoneType);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE counts as lacking it.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * position is a playlist row. The checks run in order: storage, playlist, row, live stream,
     * telephony. Each failure shows a toast and returns. On success SetRingtoneService receives
     * the item, the folder and the RingtoneManager type.
     */
    private void setAsSound(int position, int sound) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // report unable to set sound for live stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundName(sound)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && sound == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_TYPE", sound);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // report no external storage
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundName(sound)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the request, then either asks for WRITE_EXTERNAL_STORAGE or, when it is already
     * granted, acts at once and clears the stored request. A rationale dialog comes first when
     * Android advises one. The answer arrives in onRequestPermissionsResult under the same request
     * code.
     */
    private void requestFileAccess(int requestCode, int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1608749277_cb2eec4609.this,
                                        new String[]{permission}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        }
        else {
            // have permission, do the thing
            switch (requestCode) {
                // ringtoneType carries the row position given by onContextItemSelected, and it
                // goes to setAsSound as the position.
                case REQUEST_CODE_SET_AS_RINGTONE:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_SET_AS_NOTIFICATION_SOUND:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_SET_AS_ALARM_SOUND:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Both buttons share clickListener, which tells them apart by its which argument. Dismissing
     * the dialog goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * A grant for any of the three set-as codes applies the stored row. Every path, including
     * denials and unknown codes, ends by clearing the pending request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_SET_AS_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_CODE_SET_AS_NOTIFICATION_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_CODE_SET_AS_ALARM_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Before Android M the write-settings permission is granted at install, so only M and later
     * need the user's consent.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * After the user agrees, it opens the system write-settings page for this package;
     * onActivityResult continues with REQUEST_CODE_MANAGE_WRITE_SETTINGS.
     */
    private void requestWriteSettings(int requestCode, int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev17714.app1085604"));
                        startActivityForResult(intent, REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    /**
     * Set-as actions need external storage mounted; setAsSound checks this first.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundName(int sound) {
        switch (sound) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + sound);
        }
    }

    // keeps the playlist held by the service in step with a newly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a different object, it must still pass isSamePlaylist, or
                // the method returns early and leaves the service untouched. The current index
                // then carries over: the service list's index if its item is still the service's
                // current item, else the item's position in the new list, first by identity and
                // then by uri. Example: service index 3, but the current track is now at 5, gives
                // 5.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int current = servicePlaylist.getCurrentIndex();
                    if (current == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(current), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            current = newPlaylist.indexOf(currentItem);
                            if (current == -1) {
                                current = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            current = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(current)) {
                        newPlaylist.setCurrentIndex(current);
                    }
                }
                // The new list copies the service's playback state, including when the service
                // list is this screen's own object.
                newPlaylist.state = audioService.getState();
            }
            // Every setPlaylist call in this class is followed by resetting trackIndex to 0; keep
            // the two together.
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * The refresh item is kept only when needRefresh holds, and a remembered startRefresh is
     * replayed once it is found. The share item is forced onto the toolbar when showShare holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShare) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefresh();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Each time the menu opens, the submenu items matching the resolved modes are checked. Repeat
     * uses the off item for OFF and for any mode other than the two listed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // determine current shuffle mode
                final Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                int checkId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(checkId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // determine current repeat mode
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                int checkId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                MenuItem item = subMenu.findItem(checkId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The shuffle choices leave handled false, so super also sees them. The repeat choices count
     * as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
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
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            // Uses the service's now-playing text when it has a track, with the current item's web
            // uri appended. Otherwise it builds text from this list's current item, and finally
            // falls back to the app name.
            case R.id.share:
                // set intent text based on what is currently played
                String listeningText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasWebUri()) {
                        if (listeningText.length() > 0) listeningText += " ";
                        listeningText += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningText = getListeningText(playlist.getCurrentItem());
                }
                if (listeningText.length() == 0) {
                    listeningText = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                }
                // actual share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.refresh:
                // The scroll is saved before a forced re-expand, so restoreScroll can put the list
                // back after PLAYLIST_EXPANDED.
                saveScroll();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                // This option always shows the no-current-track toast and does not move the list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Each entry's item id is the row position, which onContextItemSelected reads back. The
     * ringtone entry appears only on devices with telephony.
     */
    @Override
    public final void createContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(MENU_GROUP_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_SET_AS_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * A position of -1 goes to super. Otherwise the group id picks the action. Unlisted groups
     * fall to super, and every listed group returns true even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);

        AudioItem playItem;
        int groupId = item.getGroupId();
        switch (groupId) {
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(position);
                    if (trackInfoItem != null) {
                        // create dialog to show item info
                        this.trackInfoItem = trackInfoItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case MENU_GROUP_SET_AS_RINGTONE:
                if (!ringtoneEnabled) break;
                // Write-settings is asked for first. Storage permission follows only once
                // write-settings is granted, by way of onActivityResult.
                if (canWriteSettings()) {
                    requestFileAccess(REQUEST_CODE_SET_AS_RINGTONE, position);
                }
                else {
                    requestWriteSettings(REQUEST_CODE_SET_AS_RINGTONE, position);
                }
                break;

            case MENU_GROUP_SET_AS_NOTIFICATION_SOUND:
                if (!notificationEnabled) break;
                if (canWriteSettings()) {
                    requestFileAccess(REQUEST_CODE_SET_AS_NOTIFICATION_SOUND, position);
                }
                else {
                    requestWriteSettings(REQUEST_CODE_SET_AS_NOTIFICATION_SOUND, position);
                }
                break;

            case MENU_GROUP_SET_AS_ALARM_SOUND:
                if (!alarmEnabled) break;
                if (canWriteSettings()) {
                    requestFileAccess(REQUEST_CODE_SET_AS_ALARM_SOUND, position);
                }
                else {
                    requestWriteSettings(REQUEST_CODE_SET_AS_ALARM_SOUND, position);
                }
                break;

            case MENU_GROUP_SHARE:
                if (!shareEnabled) break;
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem shareItem = playlist.getItem(position);
                    if (shareItem != null) {
                        String shareText = getListeningText(shareItem);
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            case MENU_GROUP_PLAY_LABEL:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case MENU_GROUP_PLAY_TRACK:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Without a bound cache service, the deletion is sent to it as a DELETE intent
            // instead.
            case MENU_GROUP_DELETE_CACHE:
                if (playlist != null) {
                    AudioItem item_trash = playlist.getItem(position);
                    if (item_trash != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(item_trash.uri);
                        }
                        else {
                            Intent eraseIntent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            eraseIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", item_trash.uri);
                            startService(eraseIntent);
                        }
                    }
                }
                break;

            case MENU_GROUP_AUTO_DOWNLOAD:
                if (playlist != null) {
                    playItem = playlist.getItem(position);
                    if (playItem != null && playItem.isDownloadable() && !playItem.type.isLiveStream()) {
                        // Two ids from IdGenerator give the play and load PendingIntents different
                        // request codes, so one does not replace the other.
                        int id = IdGenerator.next();
                        Playlist playPlaylist = playlist;
                        String title = playItem.title;

                        // create Intent that will play current song following manual download
                        Intent playIntent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
                        if (playPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_ID", playPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_MANAGER_PREFIX",
                                getPlaylistManagerPrefix());

                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.TITLE", title);
                        }

                        // create Intent that will manually load last playlist if service has been killed
                        Intent loadIntent = createPlaylistLoadIntent(
                                getPlaylistFileName());
                        playIntent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        // The download starts with autoplay so that playPendingIntent can run
                        // after it. The bound cache service is called directly; otherwise a
                        // DOWNLOAD intent carries the same uri and PendingIntent.
                        PendingIntent playPendingIntent = PendingIntent.getService(this, id, playIntent, 0);
                        if (playPendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(playItem.uri, false, true, playPendingIntent);
                            }
                            else {
                                Intent intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", playItem.uri);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case MENU_GROUP_QUEUE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem qItem = playlist.getItem(position);
                    // Only downloadable items that are not live streams can be queued. AUTOPLAY
                    // false marks a plain download with nothing to play afterwards.
                    if (qItem != null && qItem.isDownloadable() && !qItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(qItem.uri);
                        }
                        else {
                            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.FROM_URI", qItem.uri);
                            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem canItem = playlist.getItem(position);
                    if (canItem != null) {
                        audioCacheService.cancelDownload(canItem.uri);
                    }
                }
                break;

            case MENU_GROUP_STOP_TRACK:
                // Stop, and pause below, act only on the row that is current in the active list;
                // other rows are ignored.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_PAUSE_TRACK:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_RESTART_TRACK:
                if (audioService != null && playlist != null) {
                    // Restart seeks the current track to 0, and when the cache is bound it resets
                    // the row's saved progress. Either change triggers a redraw.
                    boolean playNow = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playNow) {
                        // restart the current track from the beginning
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress2(playlist.getUri(position), 0);
                        playNow = true;
                    }
                    if (playNow) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Resolved from getTitleResId, so a subclass reports its own title.
        return getString(getTitleResId());
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean isParentReachable() {
        // Asks the shared settings whether the parent screen can be reached, passing the key
        // material.
        return settings.isReachable(this, "material");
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
     * Sets up the views and controls and restores the track-info and refresh state. It then gets
     * the playlist in one of three ways: load or expand through the manager, build it here from
     * the arrays, or wait for a load already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(getTitleResId());

        // The stub is inflated with NO_ID, so the inflated layout keeps its own id. It is hidden
        // if inflation returns nothing.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // setup controls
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

        // now the rest
        final ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        final ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        final ImageButton shuffleMode = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleMode != null) {
            shuffleMode.setOnClickListener(this);
        }
        final ImageButton repeatMode = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatMode != null) {
            repeatMode.setOnClickListener(this);
        }

        // create the playlist recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // recyclerView is used here without a null check, so the layout must contain
        // R.id.recycler.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppInfo.getNameResId(this);
        }

        // check whether we're recreating a previously destroyed instance
        boolean showingExtItem;

        // showingExtItem is true when the info dialog was open or a lookup was in progress; it
        // forces a fresh load below.
        if (savedInstanceState != null) {
            showingTrackInfo = showingExtItem = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showingExtItem = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            showingExtItem = false;
        }
        Intent startingIntent = getIntent();
        // The auto-play extra is read only on a fresh start, so a recreated screen does not play
        // the track again.
        if (startingIntent != null && savedInstanceState == null) {
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }
        startPlaybackPending = false;

        // When the manager is not busy, an expandable list is loaded from its file, and a fixed
        // list is built here and shown at once.
        if (!isPlaylistLoadingOrExpanding()) {
            // is this playlist expandable?
            playlistExpandable = Playlist.isExpandable(this, getTrackTypesResId(),
                    getTrackFilesResId());
            if (playlistExpandable) {
                needRefresh = true;
                // cache file is only valid for 24 hours
                long maxAge = (DateUtils.DAY_IN_MILLIS * 1L);
                // Restoring the info dialog or a lookup forces maxAge 0.
                if (showingTrackInfo || showingExtItem) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else {
                // build playlist if not expandable
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.name = getPlaylistFolder();
                // addTracks returns the expander to keep configuring, so pe is reassigned.
                pe = pe.addTracks(this, getTrackFilesResId(),
                        getTrackTitlesResId(), getTrackDescriptionsResId(),
                        getTrackTypesResId());
                pe.buildMode = Playlist.BuildMode.AUTOMATIC;
                pe.shuffleMode = resolveShuffleMode();
                pe.repeatMode = resolveRepeatMode();
                pe.id = this.getClass().getName();
                playlist = pe.build();
                refreshList();
            }
        }
        else {
            // loading or expansion occurring, start refresh when ready
            // but only if we haven't just been recreated
            if (savedInstanceState == null) {
                // is this playlist expandable?
                needRefresh = playlistExpandable = Playlist.isExpandable(this, getTrackTypesResId(),
                        getTrackFilesResId());
            }
            // An expand already underway shows the refresh progress; a plain load does not.
            if (isPlaylistExpanding()) {
                startRefresh();
            }
        }

        // set media volume control to STREAM_MUSIC
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // The rotation at creation is stored in lastRotation.
        Display rotationDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (rotationDisplay != null) {
            lastRotation = rotationDisplay.getRotation();
        }

        // With -1, the colours come from the toolbar theme until onToolbarSwatchReady supplies a
        // text colour.
        applyColors(-1);
    }

    /**
     * Binds both services and registers the receivers. Each step is guarded by its field, so a
     * repeated onStart does not repeat it. The views are then refreshed, and they show no_track
     * until the audio service connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);

        // binding to the audio service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev17714.app1085604.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev17714.app1085604.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind is tried again on the next
            // onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Initialize the intent filter and each action
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register the receiver
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev17714.app1085604.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev17714.app1085604.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register the receiver
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(getPlaylistManagerPrefix() + "broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(getPlaylistManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(getPlaylistManagerPrefix() + "broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(getPlaylistManagerPrefix() + "broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(getPlaylistManagerPrefix() + "broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Register the receiver
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updatePlaybackViews();
    }

    @Override
    protected void onRestart() {
        // After returning from the background, an expandable list is re-expanded when the manager
        // status is EXPANDED, or reloaded with the one-day limit when it is SAVED.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status = getPlaylistStatus();
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist((DateUtils.DAY_IN_MILLIS * 1L));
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
        // The scroll position is saved on every pause, so restoreScroll finds it after a restart
        // or recreation.
        saveScroll();
        retaining = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, then undoes
     * everything onStart set up. Clearing titleView and seekBar forces fresh lookups after a
     * restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !isPlaylistSavingOrExpanding()) {
            savePlaylistFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // bindRequested counts too, because bindService was called even if the connection never
        // completed, and it must still be unbound.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefresh();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onCreate reads back: the pending lookup item, the info texts and scroll, the
        // refresh flags and the status text. The scroll is read from the view only while the
        // dialog shows; otherwise the key is missing and onCreate uses 0.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Play hands this list to the service and starts its current index, or 0 without a list. Prev
     * and next go through the service only when this list is active; otherwise they move this
     * list's index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        final int id = v.getId();

        if (id == R.id.play)
        {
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
        }
        else if(id == R.id.pause)
        {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev)
        {
            if (isActivePlaylistStarted()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if(id == R.id.next)
        {
            if (isActivePlaylistStarted()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            final Playlist.ShuffleMode mode = resolveShuffleMode();
            // Tapping the shuffle indicator toggles between SEQUENTIAL and SHUFFLE, starting from
            // the resolved mode and showing a toast for each change.
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            final Playlist.RepeatMode mode = resolveRepeatMode();
            // Tapping the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
            // a toast for each step.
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

    private static boolean refreshingUiFlag() {
        return true;
    }

    private static boolean seekBarMissingFlag() {
        return false;
    }

    private static boolean nowPlayingFlag() {
        return true;
    }

    private static boolean preparePlaybackFlag() {
        // Always false; onServiceConnected passes this value to setAutoResume.
        return false;
    }

    // dialog types
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids used with showDialog, removeDialog and onCreateDialog for the managed dialogs.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // What is bound to this screen's id. The screens of the ids without their own activity extend
    // this one and return their own values.

    protected int getTitleResId() {
        return R.string.Audioplayer_1608749277_cb2eec4609_activity_title;
    }

    protected int getTrackFilesResId() {
        return R.array.Audioplayer_1608749277_cb2eec4609_track_files;
    }

    protected int getTrackTitlesResId() {
        return R.array.Audioplayer_1608749277_cb2eec4609_track_titles;
    }

    protected int getTrackDescriptionsResId() {
        return R.array.Audioplayer_1608749277_cb2eec4609_track_descriptions;
    }

    protected int getTrackTypesResId() {
        return R.array.Audioplayer_1608749277_cb2eec4609_track_types;
    }

    protected int getRowLayoutResId() {
        return R.layout.audio_list_row_audioplayer_1608749277_cb2eec4609;
    }

    protected String getPlaylistFileName() {
        // Playlist file named in load, save and expand requests and in the reload PendingIntent.
        return "Audioplayer_1608749277_cb2eec4609_playlist.json";
    }

    protected String getCacheFileName() {
        // This screen's cache file, loaded each time the cache service connects.
        return "Audioplayer_1608749277_cb2eec4609_cache.dat";
    }

    protected String getPlaylistFolder() {
        // Used as the expander's name in onCreate and startPlaylistExpand.
        return "Audioplayer_1608749277_cb2eec4609/playlist_9";
    }

    protected Class<? extends Service> getPlaylistManagerClass() {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.class;
    }

    protected String getPlaylistManagerPrefix() {
        // Prefix for every manager action and broadcast; the receiver filter and the request
        // intents both build on it.
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.getActionPrefix();
    }

    protected Playlist getLastPlaylist() {
        // Reads the list last published through the manager class, which savePlaylistFile and
        // startPlaylistExpand set.
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.getLastPlaylist();
    }

    protected void setLastPlaylist(Playlist playlist) {
        Audioplayer_1608749277_cb2eec4609_PlaylistManager.setLastPlaylist(playlist);
    }

    protected PlaylistStatus getPlaylistStatus() {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.getStatus(this);
    }

    protected boolean isPlaylistExpanding() {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.isExpanding(this);
    }

    protected boolean isPlaylistLoadingOrExpanding() {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.isLoadingOrExpanding(this);
    }

    protected boolean isPlaylistSavingOrExpanding() {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.isSavingOrExpanding(this);
    }

    protected Intent createPlaylistLoadIntent(String filename) {
        return Audioplayer_1608749277_cb2eec4609_PlaylistManager.createLoadIntent(this, filename);
    }
}
